import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Connection profile data. The profile value string is parsed into name/value pairs only when
 * first requested.
 */
public class ConnectionData
{
	private String profile_name;
	private String profile_interface;
    private String profile_value;
    private String template;
    private String connection_type;
    private Vector  questions;
    private Vector  events;
    private boolean bConnData;
    private String aParams[][];
    
	/**
	 * Set only by the full constructor; the no-argument constructor leaves it false.
	 */
	public boolean isConnectionData()
	{
		return bConnData;
	}
	
	/**
	 * Sets the profile_interface property of the ConnectionData object.
	 */
	public void setInterface(String profile_interface)
	{
		this.profile_interface=profile_interface;
	}
	
	/**
	 * Returns a "string" represenatation of the data present in the object.
	 */
	public String toString()
	{
		// Concatenated without separators; null fields show as "null".
		return profile_name+profile_interface+profile_value+template+connection_type+questions;
	}
	
	/**
	 * Constructor of the class without any parameters. All data must be entered by the use of the 'set' methods 
	 * See the other constructor for a complete explanation of the methods that can be used in this class.
	 *     
	 */
	public ConnectionData()
	{
		
	}
	
	/**
	 * Constructor of the class. It takes the following parameters 
	 * @param prof_name The profile name
	 * @param prof_value The value of the parameter prof_value. This is a string with the following structure: "Parameter=Value";"Parameter1=Value1"
	 * @param template The template value
	 * @param conn_type The value of conn_type
	 * @param vq  Vector with questions. The questions are stored in a class called Question. The number of questions is variable.
	 */
	public ConnectionData(String prof_name,String prof_interface, String prof_value,String template,String conn_type,Vector vq,Vector vEvents,boolean bConnData)
	{
	  this.profile_name=prof_name;
      this.profile_interface=prof_interface;
      this.profile_value=prof_value;
      this.template=template;
      this.connection_type=conn_type;
      this.questions=vq;
      this.events=vEvents;
      aParams = null;
	  this.bConnData = bConnData;
	}
	

	/**
	 * Returns the profile_name property from the ConnectionData object.
	 */
	public String getProfileName()
	{
		return profile_name;
	}

	/**
	 * Sets the profile_name property of the ConnectionData object.
	 */
	public void setProfileName(String profile_name)
	{
		this.profile_name=profile_name;
	}

	/**
	 * Fills aParams from profile_value. It leaves aParams untouched when the value is empty or
	 * holds no valid pair.
	 */
	private void splitProfileValue()
	{
	 if (profile_value == null || profile_value.length() <= 0)
	  return;
	 // split on quote and semicolon characters so values may contain spaces
     StringTokenizer token=new StringTokenizer(profile_value,"\";\"");
     String tmpValue;
     int nParam = 0;
	 int index;
	 Vector v = new Vector();
	 String p1[];
	 
     // Separate value-strings
     nParam = token.countTokens();
     for (int i=0 ; i<nParam ; i++)
     {
      tmpValue=token.nextToken();
      if (tmpValue.startsWith("\""))
       tmpValue = tmpValue.substring(1);
      if (tmpValue.endsWith("\""))
       tmpValue = tmpValue.substring(0,tmpValue.length()-1);
      // The key must be non-empty, so "=v" and tokens without '=' are dropped. The split is at the
      // first '=', so "k=a=b" gives key "k" and value "a=b".
      index = tmpValue.indexOf("=");
      if (index > 0)
      {
       p1 = new String[2];
       p1[1] = tmpValue.substring(index+1);
       p1[0] = tmpValue.substring(0,index);
       v.addElement(p1);
      }
     }
     // The array is created only when at least one pair exists, so callers get null rather than an
     // empty array.
     nParam = v.size();
     if (nParam <= 0)
      return;
     aParams = new String[nParam][2];
     for (int i=0; i<nParam; i++)
     {
      p1 = (String[]) v.elementAt(i);
      aParams[i][0] = p1[0];
      aParams[i][1] = p1[1];
     }
	}
	
	/**
	 * Sets the profile_value property of the ConnectionData object.
	 * The profile_value property is a string and it must be composed like this
	 * Parameter1=Value1;Parameter2=value2
	 */

	public void setProfilevalue(String profile_value)
	{
		this.profile_value=profile_value;
	}


	/**
	 * Returns the questions property from the ConnectionData object.
	 * The questions property is set at initialization time.
	 * The questions are returned as an array of Question.
	 */

	public Question[] getQuestions()
	{
		// questions is set only by the full constructor; it must be non-null here.
		Question[] temp= new Question[questions.size()];
		for (int i=0;i<questions.size();i++)
			temp[i]=(Question)questions.elementAt(i);
		return temp;
	}

	public void setConnection(String connType)
	{
		this.connection_type=connType;
	}
	

	/**
	 * Returns the questions property from the ConnectionData object.
	 * The questions property is set at initialization time.
	 * The questions property is a Vector of questions.
	 */

	public Vector getQuestion()
	{
		return questions;
	}

	/**
	 * Sets the template property of the ConnectionData object.
	 */

	public void setTemplate(String template)
	{
		this.template=template;
	}
	
	/**
	 * Returns the events property from the ConnectionData object.
	 * The events property is set at initialization time.
	 * The events property is an array of Events.
	 */
	public Events[] getEventsArray()
	{
		// events is set only by the full constructor; it must be non-null here.
		Events[] temp= new Events[events.size()];
		for (int i=0;i<events.size();i++)
			temp[i]=(Events)events.elementAt(i);
		return temp;
	}
	
	/**
	 * Parses on the first call and caches the result. A later setProfilevalue does not clear the
	 * cache. When there are no pairs the result is null, and parsing is attempted again on each
	 * call.
	 */
	public String[][] getProfileParams()
	{
	 if (aParams == null)
      splitProfileValue();
	 return aParams;
	}
	
	/**
	 * Returns the events property from the ConnectionData object.
	 * The events property is set at initialization time.
	 * The events property is a Vector of Events.
	 */
	public Vector getEventVector()
	{
		return events;
	}


}
