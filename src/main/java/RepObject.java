/**
 * Class for keeping Repository Object information
 */
public class RepObject {
	/**
	 * All eight fields are set only by the constructor and have no setters, so an instance keeps
	 * its values once built.
	 */
	private String treeinfo;
	private String template;
	private String type;
	private String component;
	private String question;
	private String timeout;
	private String group;
	private String description;
	
	public String getdescription ()
	{
		return description;
	}
	
	
	public String toString()
	{
		
		// Lists every field as name = value pairs joined by "; "; a null field prints as "null".
		return "treeinfo = " + treeinfo + "; "+
		"template = " + template + "; " +
		"type = " + type + "; " +
		"component = " + component + "; " +
		"question = " + question + "; " +
		"timeout = " + timeout + "; " +
		"group = " + group + "; " +
		"description = " + description ;
	}
	
	public RepObject(String treeinfo, String template, String type, String component,
	                 String question, String timeout, String group, String description)
	{
		// Arguments are stored as given, null included, with no checks.
		this.treeinfo = treeinfo;
		this.template = template;
		this.type = type;
		this.component = component;
		this.question = question;
		this.timeout = timeout;
		this.group = group;
		this.description = description;
	}

	/**
	 * returns objects component 
	 */
	public String getComponent()
	{
		return this.component;
	}

	/**
	 * returns object type 
	 */
	public String getType()
	{
		return this.type;
	}

	/**
	 * returns object question
	 */
	public String getQuestion()
	{
		return this.question;
	}
	
	/**
	 * returns object group 
	 */
	public String getGroup()
	{
		return this.group;
	}
	
	/**
	 * returns object template
	 */
	public String getTemplate()
	{
		return this.template;
	}

	/**
	 * returns object timeout
	 */
	public String getTimeout()
	{
		return this.timeout;
	}

	/**
	 * returns object treeinfo
	 */
	public String getTreeinfo()
	{
		return this.treeinfo;
	}
}
