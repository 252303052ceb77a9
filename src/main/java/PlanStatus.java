/*
 * Parses a plan's status report into fields that getters expose. The report is a string array:
 * element 0 holds a numeric state code and the other elements are "key:value" lines. The
 * constructor sets the state through setPlanState, which keeps a display string and its integer
 * code in step, then hands each line to dispatchLine. dispatchLine routes each line by the key's
 * first letter and derives short names with parseName and parseUserService. Static helpers
 * translate between codes and strings and group codes into ready, active, deletable and action
 * classes, and changePlanState only allows moves within the same ready class.
 */
import java.util.StringTokenizer;

public class PlanStatus
{
  public static final String PLN_INACTIVE = "Inactive";
  public static final String PLN_MAINT = "Maintenance";
  public static final String PLN_ERR_MAINT = "Maintenance error";
  public static final String PLN_ERR_EXEC = "Execution error";
  public static final String PLN_ERR_FAILURE = "Execution failure";
  public static final String PLN_ERR_GENERAL = "General failure";
  public static final String PLN_ERR_XFER = "Communication error";
  public static final String PLN_EXECUTE = "Executing";
  public static final String PLN_EXEC_IGNORE = "Step ignored";
  public static final String PLN_EXEC_KILLED = "Step killed";
  public static final String PLN_EXEC_NACK = "Execution error (NACK)";
  public static final String PLN_EXEC_WAIT = "Step waiting";
  public static final String PLN_EXEC_READY = "Step ready";
  public static final String PLN_EXEC_BUSY = "Step busy";
  public static final String PLN_FINISHED = "Execution finished";
  public static final String PLN_KILLED = "Scan killed";
  public static final String PLN_RETRIEVED = "Output retrieved";
  public static final String PLN_BEINGKILLED = "Scan is being killed";

  public static final int PLN_STAT_INACTIVE = 1;
  public static final int PLN_STAT_MAINT = 2;
  public static final int PLN_STAT_ERR_MAINT = 3;
  public static final int PLN_STAT_ERR_EXEC = 4;
  public static final int PLN_STAT_ERR_FAILURE = 5;
  public static final int PLN_STAT_ERR_GENERAL = 6;
  public static final int PLN_STAT_ERR_XFER = 7;
  public static final int PLN_STAT_EXECUTE = 8;
  public static final int PLN_STAT_EXEC_IGNORE = 9;
  public static final int PLN_STAT_EXEC_KILLED = 10;
  public static final int PLN_STAT_EXEC_NACK = 11;
  public static final int PLN_STAT_EXEC_WAIT = 12;
  public static final int PLN_STAT_EXEC_READY = 13;
  public static final int PLN_STAT_EXEC_BUSY = 14;
  public static final int PLN_STAT_FINISHED = 15;
  public static final int PLN_STAT_KILLED = 16;
  public static final int PLN_STAT_RETRIEVED = 17;
  public static final int PLN_STAT_BEINGKILLED = 18;
  public static final int INT_ERROR = 1;
  /**
   * planState and planStateAsInt change together in setPlanState, so the string is always the PLN_
   * text for the PLN_STAT_ code; both stay null and 0 if no code from 1 to 18 was ever set.
   */
  private String planState;
  private int planStateAsInt;
  private String planName;
  private String shortPlanName;
  private String planSequence;
  private String pId;
  private String userProfile;
  private String userService;
  private String shortUserService;
  private String userServiceType;
  private String shortUserProfileName;
  private String startDateTime;
  private String endDateTime;
  private String currentDateTime;
  private String activeStep;
  private String remainingSteps;
  private String iteration;
  private String remainingIterations;
  private String totalSteps;
  private String stepsDone;
  private String shortDescription;
  private String planArguments;
  private String group;
  private String planComponent;
  private String question;
  private String planOutput;

  /**
   * Element 0 must hold the state code, and the other elements are applied in order, so a later
   * line whose key starts with the same letter overwrites the fields set by an earlier one.
   */
  public PlanStatus(String[] paramArrayOfString)
  {
    // totalSteps and stepsDone start as null so that getTotalSteps and getStepsDone fall back to
    // computing from the 'L' line when it omits its fifth and sixth tokens.
    this.totalSteps = null;
    this.stepsDone = null;

    int i = 0;
    try
    {
      i = Integer.parseInt(paramArrayOfString[0]);
    }
    catch (NumberFormatException localNumberFormatException)
    {
      // A code that is not an integer, such as "x", becomes state 1 (Inactive); an integer outside
      // 1 to 18 passes through but setPlanState ignores it.
      i = 1;
    }
    setPlanState(i);
    for (int j = 1; j < paramArrayOfString.length; j++)
      dispatchLine(paramArrayOfString[j]);
  }

  // Each line is "<key>:<value>"; the first letter of the key selects the field.
  private void dispatchLine(String paramString)
  {
    String str1;
    String str2;
    if (paramString == null) {
      return;
    }
    // The key is everything before the first ':' of the trimmed line, so a value may itself
    // contain colons: "S:10:15:00" gives key "S" and value "10:15:00".
    paramString = paramString.trim();
    int i = paramString.indexOf(':');
    str1 = paramString.substring(0, i);

    str2 = paramString.substring(i + 1, paramString.length());
    if ((str1 == null) || (str2 == null)) {
      return;
    }
    str1 = str1.trim();
    str2 = str2.trim();
    // Only the key's first letter counts, with either case, so "Name" and "n" both fill the plan
    // name; keys starting with any other letter are ignored.
    switch (str1.charAt(0))
    {
    case 'n':
    case 'N':
      // The name is split at the last '-', so "daily-job-42" gives name "daily-job" and sequence
      // "42", and hyphens inside the name survive.
      i = str2.lastIndexOf('-');
      this.planName = str2.substring(0, i);
      shortPlanName = parseName(this.planName);
      this.planSequence = str2.substring(i + 1);
      break;
    case 'i':
    case 'I':
      // The value is split at its first and last ';' into profile, service and service type:
      // "p1;host - svc;User:p2" gives profile "p1", service "host - svc" and type "User:p2".
      int j = str2.indexOf(';');
      int k = str2.lastIndexOf(';');
      this.userProfile = str2.substring(0, j);
      this.userService = str2.substring(j + 1, k);
      shortUserService = parseUserService(this.userService);
      this.userServiceType = str2.substring(k + 1, str2.length());
      // A type of the form "User:<name>" replaces the profile, so in the example above the profile
      // becomes "p2" before its short name is taken.
      if (this.userServiceType.startsWith("User:")) {
        this.userProfile = this.userServiceType.substring(5);
      }
      shortUserProfileName = parseName(this.userProfile);
      break;
    case 's':
    case 'S':
      this.startDateTime = str2;
      break;
    case 'e':
    case 'E':
      this.endDateTime = str2;
      break;
    case 't':
    case 'T':
      this.currentDateTime = str2;
      break;
    case 'p':
    case 'P':
      this.pId = str2;
      break;
    case 'l':
    case 'L':
      // Space-separated tokens fill activeStep, iteration, remainingIterations, remainingSteps,
      // totalSteps and stepsDone by position; tokens past the sixth are counted but dropped, and
      // fields beyond the last token keep their previous values.
      StringTokenizer localStringTokenizer = new StringTokenizer(str2, " ");
      int m = 0;
      while (localStringTokenizer.hasMoreTokens())
      {
        String str3 = localStringTokenizer.nextToken();
        switch (m)
        {
        case 0:
          this.activeStep = str3;
          break;
        case 1:
          this.iteration = str3;
          break;
        case 2:
          this.remainingIterations = str3;
          break;
        case 3:
          this.remainingSteps = str3;
          break;
        case 4:
          this.totalSteps = str3;
          break;
        case 5:
          this.stepsDone = str3;
        }
        m++;
      }
      break;
    case 'd':
    case 'D':
      this.shortDescription = str2;
      break;
    case 'a':
    case 'A':
      this.planArguments = str2;
      break;
    case 'g':
    case 'G':
      this.group = str2;
      break;
    case 'c':
    case 'C':
      this.planComponent = str2;
      break;
    case 'q':
    case 'Q':
      this.question = str2;
      break;
    case 'o':
    case 'O':
      this.planOutput = str2;
    }
  }

  /**
   * Returns the trimmed text after the last "- ", so "host - svc" gives "svc"; when "- " is absent
   * or only at index 0 the result is null, not an empty string.
   */
  private String parseUserService(String paramString)
  {
    String str = null;
    if (paramString != null)
    {
      int i = paramString.lastIndexOf("- ");
      if (i > 0)
        str = paramString.substring(i + 2).trim();
    }
    return str;
  }

  /**
   * Ordered start, current, end, taken from the 'S', 'T' and 'E' lines; an entry is null when its
   * line was absent.
   */
  public String getTimeArray()[]
  {
    String[] arrayOfString = new String[3];
    arrayOfString[0] = startDateTime;
    arrayOfString[1] = currentDateTime;
    arrayOfString[2] = endDateTime;
    return arrayOfString;
  }

  public boolean isPlanReady()
  {
    return isPlanReady(planStateAsInt);
  }

  /**
   * Codes 1, 3 to 7 and 15 to 17 count as inactive; every other value, including 2, 18 and codes
   * outside the table, counts as active, so Maintenance (2) is both active and ready.
   */
  public static boolean isPlanActive(int paramInt)
  {
    switch (paramInt)
    {
    case 1:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 15:
    case 16:
    case 17:
      return false;
    }
    return true;
  }

  /**
   * Ready codes are 2 to 7 and 15 to 17; changePlanState relies on this grouping to refuse moves
   * between ready and not-ready codes.
   */
  public static boolean isPlanReady(int paramInt)
  {
    switch (paramInt)
    {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 15:
    case 16:
    case 17:
      return true;
    }
    return false;
  }

  public static boolean isPlanReady(String paramString)
  {
    int i = stateToInt(paramString);

    return isPlanReady(i);
  }

  /**
   * Codes 4 to 7, 15 and 16 give 1 and codes 8 to 14 give 2; all others, including 1 to 3, 17, 18
   * and unknown codes, give 0. The codes that give 1 are the same ones canBeDeleted accepts.
   */
  public static int whichActions(int paramInt)
  {
    switch (paramInt)
    {
    case 4:
    case 5:
    case 6:
    case 7:
    case 15:
    case 16:
      return 1;
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
      return 2;
    }
    return 0;
  }

  public static int whichActions(String paramString)
  {
    int i = stateToInt(paramString);

    return whichActions(i);
  }

  public static String stateToString(int paramInt)
  {
    String str = null;
    switch (paramInt)
    {
    case 1:
      str = "Inactive";
      break;
    case 2:
      str = "Maintenance";
      break;
    case 3:
      str = "Maintenance error";
      break;
    case 4:
      str = "Execution error";
      break;
    case 5:
      str = "Execution failure";
      break;
    case 6:
      str = "General failure";
      break;
    case 7:
      str = "Communication error";
      break;
    case 8:
      str = "Executing";
      break;
    case 9:
      str = "Step ignored";
      break;
    case 10:
      str = "Step killed";
      break;
    case 11:
      str = "Execution error (NACK)";
      break;
    case 12:
      str = "Step waiting";
      break;
    case 13:
      str = "Step ready";
      break;
    case 14:
      str = "Step busy";
      break;
    case 15:
      str = "Execution finished";
      break;
    case 16:
      str = "Scan killed";
      break;
    case 17:
      str = "Output retrieved";
      break;
    case 18:
      str = "Scan is being killed";
    }
    return str;
  }

  public static int stateToInt(String paramString)
  {
      // Matching is exact and case-sensitive against the PLN_ texts, and any other string yields
      // -1, which the ready and action tests treat as not ready and 0.
      int i = -1;
    if (paramString.equals("Inactive"))
      i = 1;
    else if (paramString.equals("Maintenance"))
      i = 2;
    else if (paramString.equals("Maintenance error"))
      i = 3;
    else if (paramString.equals("Execution error"))
      i = 4;
    else if (paramString.equals("Execution failure"))
      i = 5;
    else if (paramString.equals("General failure"))
      i = 6;
    else if (paramString.equals("Communication error"))
      i = 7;
    else if (paramString.equals("Executing"))
      i = 8;
    else if (paramString.equals("Step ignored"))
      i = 9;
    else if (paramString.equals("Step killed"))
      i = 10;
    else if (paramString.equals("Execution error (NACK)"))
      i = 11;
    else if (paramString.equals("Step waiting"))
      i = 12;
    else if (paramString.equals("Step ready"))
      i = 13;
    else if (paramString.equals("Step busy"))
      i = 14;
    else if (paramString.equals("Execution finished"))
      i = 15;
    else if (paramString.equals("Scan killed"))
      i = 16;
    else if (paramString.equals("Output retrieved"))
      i = 17;
    else if (paramString.equals("Scan is being killed"))
      i = 18;
    return i;
  }

  /**
   * An explicit done count from the 'L' line is returned as is; otherwise the count is derived
   * from the active step, which needs an 'L' line to have been parsed.
   */
  public int getStepsDone()
  {
    if (stepsDone != null)
      return new Integer(stepsDone).intValue();
    int i = new Integer(activeStep).intValue();
    if (i > 0) i--;
    // The active step counts as done only in Step ready (13) with no iterations left: active step
    // 3 gives 2 normally and 3 in that case, and active step 0 is not decremented, so it gives 0,
    // or 1 in that case.
    if ((this.planStateAsInt == 13) && (new Integer(this.remainingIterations).intValue() == 0)) i++;
    return i;
  }

  /**
   * Without an explicit total the count is active step plus remaining steps, so "L:4 1 0 6" gives
   * 4 + 6 = 10; this needs the 'L' line to carry at least four tokens.
   */
  public int getTotalSteps()
  {
    if(totalSteps != null)
      return new Integer(totalSteps).intValue();
    else return new Integer(activeStep).intValue() + new Integer(remainingSteps).intValue(); 
  }

  /**
   * Deletion is allowed only for codes 4 to 7, 15 and 16, so Maintenance error (3) and Output
   * retrieved (17) are ready but not deletable.
   */
  public boolean canBeDeleted()
  {
    switch (this.planStateAsInt)
    {
    case 4:
    case 5:
    case 6:
    case 7:
    case 15:
    case 16:
      return true;
    }
    return false;
  }

  public String getPlanName()
  {
    return planName;
  }

  public String getShortPlanName()
  {
    return shortPlanName;
  }

  public String getShortUserProfileName()
  {
    return shortUserProfileName;
  }

  public String getShortUserService()
  {
    return shortUserService;
  }

  public String getShortDescription()
  {
    return shortDescription;
  }

  public String getPlanArguments()
  {
    return planArguments;
  }

  public String getPlanSequence()
  {
    return planSequence;
  }

  public String getPlanState()
  {
    return planState;
  }

  public String getUserProfile()
  {
    return userProfile;
  }

  public String getUserService()
  {
    return userService;
  }

  public String getUserServiceType()
  {
    return userServiceType;
  }

  public String getPID()
  {
    return pId;
  }

  public int getPlanStat()
  {
    return planStateAsInt;
  }

  public String getGroupName()
  {
    return group;
  }

  public String getPlanComponent()
  {
    return planComponent;
  }

  public String getQuestion()
  {
    return question;
  }

  public String getPlanOutput()
  {
    return planOutput;
  }

  /**
   * Produces name;state;profile;service followed directly by the type, with no ';' between those
   * last two; StringBuffer writes a null field as the text "null".
   */
  public String toString()
  {
    String sep = ";";
    StringBuffer tmp = new StringBuffer();
    tmp.append(planName);
    tmp.append(sep);
    tmp.append(planState);
    tmp.append(sep);
    tmp.append(userProfile);
    tmp.append(sep);
    tmp.append(userService);
    tmp.append(userServiceType);
    return new String(tmp);
  }

  /**
   * Keeps the text before the first '@' when that '@' is past index 0, then trims, so "ops@site "
   * gives "ops"; a leading '@' keeps the whole string, and null gives "".
   */
  public String parseName(String name)
  {
    String res = "";
    String aux;
    if(name != null)
    {
      int pos = name.indexOf("@");
      if (pos > 0)
      {
        aux = name.substring(0, pos);
      }
      else
      {
        aux = name;
      }
      res = aux.trim();
    }
    return res;
  }

  /**
   * Readiness is recorded before the change so that a move crossing between ready and not-ready is
   * undone: from 8 to 15 reverts to 8, while from 13 to 12 is kept, and an unknown code changes
   * nothing.
   */
  public void changePlanState(int state)
  {
    int oldState = planStateAsInt;
    boolean oldReady = isPlanReady();

    setPlanState(state);
    if (isPlanReady() != oldReady) {
      setPlanState(oldState);
    }
  }

  /**
   * Codes outside 1 to 18 match no case and leave both fields as they were, so an unknown code
   * from the constructor leaves the state unset.
   */
  private void setPlanState(int paramInt)
  {
    switch (paramInt)
    {
    case 1:
      this.planState = "Inactive";
      this.planStateAsInt = 1;
      break;
    case 2:
      this.planState = "Maintenance";
      this.planStateAsInt = 2;
      break;
    case 3:
      this.planState = "Maintenance error";
      this.planStateAsInt = 3;
      break;
    case 4:
      this.planState = "Execution error";
      this.planStateAsInt = 4;
      break;
    case 5:
      this.planState = "Execution failure";
      this.planStateAsInt = 5;
      break;
    case 6:
      this.planState = "General failure";
      this.planStateAsInt = 6;
      break;
    case 7:
      this.planState = "Communication error";
      this.planStateAsInt = 7;
      break;
    case 8:
      this.planState = "Executing";
      this.planStateAsInt = 8;
      break;
    case 9:
      this.planState = "Step ignored";
      this.planStateAsInt = 9;
      break;
    case 10:
      this.planState = "Step killed";
      this.planStateAsInt = 10;
      break;
    case 11:
      this.planState = "Execution error (NACK)";
      this.planStateAsInt = 11;
      break;
    case 12:
      this.planState = "Step waiting";
      this.planStateAsInt = 12;
      break;
    case 13:
      this.planState = "Step ready";
      this.planStateAsInt = 13;
      break;
    case 14:
      this.planState = "Step busy";
      this.planStateAsInt = 14;
      break;
    case 15:
      this.planState = "Execution finished";
      this.planStateAsInt = 15;
      break;
    case 16:
      this.planState = "Scan killed";
      this.planStateAsInt = 16;
      break;
    case 17:
      this.planState = "Output retrieved";
      this.planStateAsInt = 17;
      break;
    case 18:
      this.planState = "Scan is being killed";
      this.planStateAsInt = 18;
    }
  }
}
