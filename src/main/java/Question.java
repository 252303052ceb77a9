/*
 * Holds one question's descriptive data: descriptions, ';'-separated column names, formats and
 * actions, its Answer, presentation type, graph settings and, optionally, program-run details. The
 * shorter constructor sets the common fields, cleans up the detail description and parses the
 * graph list into name/argument pairs. The longer constructor delegates to it and then adds the
 * program fields. Column lists stay as raw strings and are split into arrays only when requested.
 */
import java.util.StringTokenizer;

public class Question
{
  private String version;
  private String short_description;
  private String detail_description;
  private String column_names;
	private	String	col_action;
  private String column_description;
  private String column_format;
  private Answer result;
  private String question_number;
  private int treeinfo;
	private String presentation;
	private String[][] graphinfo;
  private String template;
  private String type;
  private String programName;
  private String programArgument;
  private String questionArgument;
  private String outName;
  private String errorName;
  private String exitCode;
  private String programType;
	private String logInfo;
	private	String	sequenceNumber;
  public final static int DEFAULT = 0;
  public final static int NORMAL = 1;
  public final static int HIDDEN = 2;
  /**
   * StringTokenizer treats this as a separator and skips empty entries, so "a;;b" yields two
   * entries, not three.
   */
  private final static String delimeter = ";";

  public String GetVersion()
  {
     return version;
  }

  public String GetShortDescription()
  {
    return short_description;
  }

  public String[] getColumnNames()
  {
		// Each call returns a freshly split array, or null when no column names were given.
		return getColumns(column_names);
  }

  public String toString()
  {
    // Fields are joined with no separators, and a null field shows as "null".
    return version+short_description+detail_description+column_names+column_description+column_format+result+question_number+presentation;
  }

  public Question()
  {
  }

  //
  //  graphList is a ';'-separated list of name(args) entries.
  //
  public Question(String seqNumber, String vers, String short_desc, String detail_desc, String column_names,
                  String column_desc, String column_format, Answer answer, String quest_num, int treesetting,
                  String why, String graphList, String logInfo)
  {
	  sequenceNumber = seqNumber;
    version = vers;
    short_description = short_desc;
    detail_description = detail_desc;
    // With no detail text, the short description is used; double quotes are then turned into
    // spaces and trimmed, so "\"Disk use\"" becomes "Disk use".
    if (detail_description == null)
      detail_description = short_description;
    if (detail_description != null)
      detail_description = detail_description.replace('"', ' ').trim();
    this.column_names = column_names;
    this.column_description = column_desc;
    this.column_format = column_format;
    result = answer;
    question_number = quest_num;
    treeinfo = treesetting;
    presentation = why;
		this.logInfo = logInfo;
		// Resetting to null means graphinfo stays null when graphList is null.
		graphinfo = null;
    SetGraphInfo(graphList);
  }

	public Question(String seqNumber, String vers, String short_desc, String detail_desc, String column_names,
			String column_desc, String column_format, Answer answer, String quest_num, int treesetting,
			String why, String graphList, String templ, String typ, String prgNam,
			String prgArg, String quesArg, String onam, String enam, String extCod, String prgramTyp, String logInfo)
  {
    // Common fields and graph parsing come from the shorter constructor; only the program-run
    // fields are added here.
    this(seqNumber, vers, short_desc, detail_desc, column_names, column_desc, column_format, answer, quest_num, treesetting, why, graphList, logInfo);

    template      = templ;
    type          = typ;
    programName   = prgNam;
    programArgument = prgArg;
    questionArgument = quesArg;
    outName       = onam;
    errorName     = enam;
    exitCode      = extCod;
    programType   = prgramTyp;
  }

	public	String	getLogInfo()
	{
		return logInfo;
	}

  public String[] getColumnActions()
  {
		// col_action is set only through setAction, so this returns null until that has been
		// called.
		return getColumns(col_action);
  }

  public String GetPresentationType()
  {
    return presentation;
  }

  /**
   * Parses entries like "bar(cpu,mem);pie(disk)" into {{"bar","cpu,mem"},{"pie","disk"}}. The
   * arguments run from the first '(' up to the entry's last character, which is dropped as the
   * closing parenthesis. Each entry must contain '(', or substring(0, -1) throws.
   */
  private void SetGraphInfo(String answer)
  {
    StringTokenizer token;
    String graphtokens[];
    int i;

    token = null;
    graphtokens = null;
    i = 0;

    if (answer != null)
    {
      token = new StringTokenizer(answer, delimeter);
      int tokencount = token.countTokens();
      graphtokens = new String[tokencount];
      // Each token gets one row, holding the name in column 0 and the arguments in column 1.
      graphinfo = new String[tokencount][2];

      //
      //  Each entry is name(args): split it into the name and the args.
      //
      while (token.hasMoreTokens())
      {
        graphtokens[i] = token.nextToken();
        int index = graphtokens[i].indexOf("(");
        graphinfo[i][0] = graphtokens[i].substring(0, index);
        graphinfo[i][1] = graphtokens[i].substring((index + 1), (graphtokens[i].length() - 1));
        i++;
      }
      token = null;
    }
  }

  public Answer getAnswer()
  {
    return result;
  }

  public String[][] GetGraphInfo()
  {
    return graphinfo;
  }

  public String GetDetailDescription()
  {
    return detail_description;
  }

  //
  //  Strips a trailing delimeter from the column names.
  //
  public String GetColumnName()
  {
    // Trimming writes back to the field, so later calls to getColumnNames also see the shortened
    // list; only one trailing ';' is removed.
    if (column_names.endsWith(";"))
      column_names = column_names.substring(0, column_names.length() - 1);
    return column_names;
  }

  public String GetQuestionNumber()
  {
    return question_number;
  }

  //
  //  Splits a ';'-delimited list into its entries; a null list gives null.
  //
  private	String[]	getColumns(String namesList)
  {
		String[]		columnNames = null;
    StringTokenizer tokenizer;
    int             x;

		// A null list gives null, while an empty string gives a zero-length array.
		if (namesList != null) {
			tokenizer = new StringTokenizer(namesList, delimeter);
    	columnNames = new String[tokenizer.countTokens()];
    	x = 0;

    	while (tokenizer.hasMoreTokens()) {
      	columnNames[x] = tokenizer.nextToken();
      	x++;
    	}
		}

		return columnNames;
  }

	public	void	setAction(String rawAction)
	{
		// The raw ';'-delimited action list is stored here and split later by getColumnActions.
		col_action = rawAction;
	}
}
