/*
 * Holds one scheduled task, parsed from a server line of semicolon-separated name=value pairs or
 * from a definition file of name:value lines. getAllTasks and readTaskDefinition read those
 * sources through the connection. The get methods turn stored minute counts and day specs into
 * display text according to the repeat mode. The create, modify, enable, disable and delete calls
 * send commands and keep any failure in cmdError for getError. The repeat mode is held both as a
 * string and as a TIM_ code, and any setter that changes one must keep the other in step.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class eTask {

	/**
	 * Stays -1 until the constructor parses the leading state field; 0, 1 and 2 match
	 * TSKS_ENABLED, TSKS_DISABLED and TSKS_REMOVED.
	 */
	private int iExecState = -1;
	private int iLastStatus;
	public int iRepeatMode = eTask.TIM_WEEKLY;
    
	private String execState;
	public String taskName;
	public String taskNameShort;
	private String userName;
	public String service;
	public String profile;
	public String profileSpec;
	public String prePlan; 		//name of the pre-plan associated with this task
	private String nextExec;
	private String lastExec;
	public String mailFrom;
	public String mailTo;
	public String repeatMode;
	private String dayTime;
	private String daySpec;
	public String lastError;
	private String lastStatus;
	
	private String ArgVal;
	private LxmpError cmdError;
	/**
	 * Filled only by readTaskDefinition, from the part of profile after the first ';'.
	 */
	public  String servFile; // part of the profile definition after ';'

	private static final int TSKS_ENABLED = 0;
	private static final int TSKS_DISABLED = 1;
	private static final int TSKS_REMOVED = 2;
	private static final int TSKS_DELETE = 3;

	private static final int TSK_MAILDONE = 6;
	private static final int TSK_MOVEDONE = 7;

	private static final int TSK_PLAN_CHECKFAILED = 11;
	private static final int TSK_PLAN_EXECFAILED = 12;

	private static final int TSK_COMPRESSFAILED = 15;
	private static final int TSK_MAILFAILED = 16;
	private static final int TSK_MOVEFAILED = 17;
	
	private static final int TSK_FATALINIT = 20;
	private static final int TSK_FATALEXEC = 21;
	public static final int TIM_HOURLY = 1;
	public static final int TIM_DAILY = 2;
	public static final int TIM_WEEKLY = 4;
	public static final int TIM_MONTHLY = 8;
	public static final int TIM_ONCE = 16;

	/**
	 * Index 0 is Sunday; the daily bitmask in getDaySpec uses the same order, bit value 1 standing
	 * for Sunday.
	 */
	private static String[] sWeekDays = new String[] { 
		"Sunday",
		"Monday",
		"Tuesday", 
		"Wednesday", 
		"Thursday", 
		"Friday",
		"Saturday" 
	};

	/**
	 * Returns null when the list file is absent, reading throws (the exception is swallowed), the
	 * file is empty, or no line yields a taskname.
	 */
	public static eTask[] getAllTasks(LxmpConnection lxc) {

		String[] StrListTasks = null;

		try {
			String pFileTasklst = lxc.LDF_GetTasks();
			if (pFileTasklst != null)
				StrListTasks = LxmpUtils.fileReadintoString(lxc, pFileTasklst);

		}
		catch (Exception e) {}

		if (StrListTasks != null && StrListTasks.length > 0) {

			Vector v = new Vector();
			// every single string found within the array list
			// is split to form a usable object
			for (int j = 0; j < StrListTasks.length; j++) {
				// Each line must start with an integer state field, since the constructor parses
				// it with Integer and nothing here catches the failure.
				eTask t = new eTask(StrListTasks[j]);
				if (t.taskName != null) // invalid task def skipped
					v.addElement(t);
			}

			if (v.size() <= 0)
				return null;

			eTask[] tasks = new eTask[v.size()];

			for (int i = 0; i < v.size(); i++) {
				tasks[i] = (eTask) v.elementAt(i);
			}

			return tasks;

		}
		else
		    return null;
	}

	public String getLastExec() {
		if (lastExec == null)
			return "Undefined";
		else
			return lastExec;
	}

	public boolean enableTask(LxmpConnection lxc) {
		return statusTask(lxc, "enable");
	}

	public boolean disableTask(LxmpConnection lxc) {
		// Execute-once tasks cannot be disabled; cmdError is set so getError reports "command not
		// allowed".
		if (iRepeatMode == TIM_ONCE) {
			setCmdNotAllowed();
			return false;
		}

		return statusTask(lxc, "disable");
	}

	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}

	
	/**
	 * In hourly mode the result is daySpec padded to two characters. Otherwise dayTime counts
	 * minutes after midnight, so "545" gives 9 hours and 5 minutes, shown as "09:05".
	 */
	public String getDayTime() {

		if (iRepeatMode == TIM_ONCE)
			return "";

		if (iRepeatMode == TIM_HOURLY) {
			if (daySpec.length() == 1)
				return "0" + daySpec;

			return daySpec;
		}

		int i = new Integer(dayTime).intValue();
		int hours = i / 60;
		int minutes = i - (hours * 60);

		String hrs = "" + hours;
		String mins = "" + minutes;

		if (hrs.length() < 2)
			hrs = "0" + hrs;

		if (mins.length() < 2)
			mins = "0" + mins;

		return hrs + ":" + mins;

	}

	public String getPlanName() {
		return prePlan;
	}

	public static String getWeekDay(int i) {
		if (0 <= i && i < sWeekDays.length)
			return sWeekDays[i];
		else
			return "day " + i;
	}

	public boolean setMailTo(String t) {
		boolean flg = false;
		String s = t.trim();
		if (!s.equals(mailTo)) {
			mailTo = s;
			flg = true;
		}

		return flg;
	}

	/**
	 * cmdError is cleared first so a success leaves no stale message. A false result carries
	 * either the server's error info or a connection failure.
	 */
	private boolean statusTask(LxmpConnection lxc, String cmd) {
		boolean cmdOK = false;
		cmdError = null;
		try {
			cmdOK = lxc.LDF_StatusTask(taskName, userName, cmd);
			if (!cmdOK)
				cmdError = lxc.getErrorInfo();

		}
		catch (Exception e) {
			setConnectionError();
		}
		return cmdOK;
	}

	/**
	 * Returns an empty string for any other state, including -1 and 3.
	 */
	public String getExecState() {
		String sReturnState = "";
		if (iExecState == TSKS_ENABLED)
			sReturnState = "Enabled";
		else if (iExecState == TSKS_DISABLED)
			sReturnState = "Disabled";
		else if (iExecState == TSKS_REMOVED)
			sReturnState = "Stopped after error";
		return sReturnState;
	}

	public int getDayNbr() {
		return new Integer(daySpec).intValue();
	}

	/**
	 * Disabled and removed states take precedence over any stored next-run time.
	 */
	public String getNextExec() {
		if (iExecState == TSKS_DISABLED)
			return "Disabled";			
		else if (iExecState == TSKS_REMOVED)
			return "Stopped after error";
		
		else if (nextExec == null) 
			return "Undefined";			
		else 
			return nextExec;
	}

	/**
	 * A placeholder task name is sent with the "deleteUser" command. The result is null on
	 * success, otherwise a readable error message.
	 */
	public static String deleteUser(LxmpConnection lxc, String pDelUserId) {
		String r = null; // null means user was deleted
		try {
			if (lxc.LDF_StatusTask("#<empty>#", pDelUserId, "deleteUser"))
				return null;

			r = getError(lxc.getErrorInfo());
		}
		catch (Exception e) {
			r = "server connection failure";
		}
		return r;
	}

	/**
	 * Appends pairs joined by ';', so addArg("service","x") then addArg("profile",null) gives
	 * "service=x;profile=<empty>". ArgVal must be set to "" first, as modifyTask does.
	 */
	private void addArg(String sArg, String sVal) {
		if (sVal == null)
			sVal = "<empty>";
		if (ArgVal.length() > 0)
			ArgVal = ArgVal + ";";
		ArgVal = ArgVal + sArg + "=" + sVal;
	}

	public void setDaySpec(String dayspec) {
		daySpec = dayspec;
	}

	/**
	 * Weekly mode reads daySpec as a weekday index and monthly mode as a day number. Every other
	 * mode, daily included, reads it as a 7-bit weekday mask, so 42 = 2+8+32 gives "Monday,
	 * Wednesday, Friday".
	 */
	public String getDaySpec() {

		if (iRepeatMode == TIM_HOURLY || iRepeatMode == TIM_ONCE) {
			return "";
		}

		int spec = new Integer(daySpec).intValue();
		int count = 0;
		String strDays = "";

		if (iRepeatMode == TIM_WEEKLY) {
			return getWeekDay(spec);
		}

		if (iRepeatMode == TIM_MONTHLY) {
			return "Day " + daySpec;
		}

		for (int i = 1; i < 128; i *= 2) {

			if ((spec & i) != 0) {

				if (strDays.length() <= 0)
					strDays = getWeekDay(count);
				else
					strDays = strDays + ", " + getWeekDay(count);
			}
			count++;
		}

		return strDays;

	}

	/**
	 * The tokenizer is already split on '=' or ':'. Only one or two tokens are accepted, so a
	 * value containing the separator drops the whole pair, and a lone name gets a null value.
	 * Names not matched below are ignored.
	 */
	private static void doToken(eTask t, StringTokenizer tokenizer) {
		String value = null;
		String name = null;

		switch (tokenizer.countTokens()) {
			case 0:
				return;
			case 1:
				name = tokenizer.nextToken();
				break;
			case 2:
				name = tokenizer.nextToken();
				value = tokenizer.nextToken().trim();
				if (value.equals("-")) // for empty fields, Lxmp sends "-"
					value = "";
				break;
			default:
				return;
		}

		if (name == null)
			return;

		// The '#' test runs before trimming, so a name with leading spaces before '#' is not
		// skipped.
		if(name.startsWith("#")) return; // skip lines starting with '#'
		
		name = name.trim();
		
		if (name.equals("taskname")) {
			t.taskName = value;
			// "backup@host" gives "backup"; with no '@', or '@' in first position, the short name
			// is the full name.
			int index = (value == null) ? -1 : value.indexOf("@");
			if (index > 0)
				t.taskNameShort = value.substring(0, index);
			else
				t.taskNameShort = t.taskName;
		}
		else if(name.equals("username")) {
			t.userName = value;
		}
		else if(name.equals("service")) {
			t.service = value;
		}
		else if(name.equals("profile")) {
			t.profile = value;
		}
		else if(name.equals("planname")) {
			t.prePlan = value;
		}
		else if(name.equals("next")) {
			t.nextExec = value;
		}
		else if(name.equals("last")) {
			t.lastExec = value;
		}
		else if(name.equals("mailfrom")) {
			t.mailFrom = value;
		}
		else if(name.equals("mailto")) {
			t.mailTo = value;
		}
		else if(name.equals("repeat")) {
			t.repeatMode = value;
		}
		else if(name.equals("dayspec")) {
			t.daySpec = value;
		}
		else if(name.equals("daytime")) {
			t.dayTime = value;
		}
		else if(name.equals("msg")) {
			t.lastError = value;
		}
		else if(name.equals("status")) {
			t.lastStatus = value; // integer value
			// The value must parse as an integer, or the exception escapes to the constructor's
			// caller.
			t.iLastStatus = new Integer(t.lastStatus).intValue();
		}
		
	}

	public boolean isEnabled() {
		return iExecState == TSKS_ENABLED;
	}

	/**
	 * Recurring tasks must pass a null timeDef, which is sent as "-"; any non-null value makes the
	 * call return false without contacting the server.
	 */
	public boolean createTask(LxmpConnection lxc, String timeDef) {
		boolean cmdOK = false;
		
		if (iRepeatMode != TIM_ONCE) {
			if (timeDef != null)   // timeDef is used only for execute-once tasks
				return false;
			timeDef = "-";
		}

		
		cmdError = null;
		try {
			cmdOK = lxc.LDF_CreateTask(taskName, userName, timeDef);
			if (!cmdOK)
				cmdError = lxc.getErrorInfo();
		}
		catch (Exception e) {
			setConnectionError();
		}
		return cmdOK;
	}

	/**
	 * Defaults are set first so fields missing from the line keep them. An empty string returns
	 * early, leaving iExecState at -1 and iRepeatMode at weekly.
	 */
	public eTask(String task) {
		repeatMode = "week";
		dayTime = "0"; // minutes after midnight
		daySpec = "0"; // weekday, day of month or weekday bits depending on repeat mode
		lastStatus = "undefined";
		iLastStatus = -1;
		mailFrom = "";
		mailTo = "";

		// A "username" field in the line overrides this value.
		userName = LxPortal.PROFILE + "@" + LxPortal.sHostName;

		StringTokenizer tokenizer = new StringTokenizer(task, ";");
		if (tokenizer.countTokens() <= 0)
			return;

		execState = tokenizer.nextToken();
		iExecState = new Integer(execState).intValue();

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			eTask.doToken(this, new StringTokenizer(token, "="));
		}

		// With no status field, iLastStatus stays -1 and the status text becomes empty.
		switch (iLastStatus) {
			case -1:
				lastStatus = "";
				break;
			case TSK_MAILDONE:
				lastStatus = "output was mailed";
				break;
			case TSK_MOVEDONE:
				lastStatus = "output was saved";
				break;
			case TSK_PLAN_CHECKFAILED:
				lastStatus = "incorrect default scan";
				break;
			case TSK_PLAN_EXECFAILED:
				lastStatus = "error during execution";
				break;
			case TSK_COMPRESSFAILED:
				lastStatus = "failed to compress output file";
				break;
			case TSK_MAILFAILED:
				lastStatus = "failed to mail output";
				break;
			case TSK_MOVEFAILED:
				lastStatus = "failed to save output";
				break;
			case TSK_FATALINIT:
				lastStatus = "fatal initialization";
				break;
			case TSK_FATALEXEC:
				lastStatus = "fatal execution error";
				break;
			default:
				lastStatus = "unrecognized execution result";
				break;
		}

		// Derived last so the numeric mode matches the parsed string; an unknown string becomes
		// TIM_ONCE.
		iRepeatMode = eTask.repeatModeToInt(repeatMode);

	}

	/**
	 * Builds a '#'-separated definition such as "time=T#info=P#service=S". Switching to once mode
	 * first lets the delegate accept the non-null definition.
	 */
	public boolean createTask(LxmpConnection lxc, String once_time,
			String preplanname, String profile_name) {

		String tDef = "time=" + once_time + "#info=" + preplanname
				+ "#service=" + profile_name;

		iRepeatMode = eTask.TIM_ONCE;
		repeatMode = "once";

		return createTask(lxc, tDef);
	}	
	
    private void setConnectionError() {
        cmdError = new LxmpError("server connection failure");
    }


	/**
	 * Execute-once tasks return false here without changing cmdError. mailto is sent only when
	 * non-empty, and custinfo always points at the profile's CustomerDetails.txt.
	 */
	public boolean modifyTask(LxmpConnection lxc) {

		if (iRepeatMode == eTask.TIM_ONCE)
			return false;

		boolean cmdOK = false;

		ArgVal = "";

		addArg("service", service);
		addArg("profile", profile);
		addArg("planname", prePlan);
		addArg("mailfrom", mailFrom);
		addArg("repeat", repeatMode);
		addArg("dayspec", daySpec);
		addArg("daytime", dayTime);

		if (mailTo != null && mailTo.length() > 0)
			addArg("mailto", mailTo);

		addArg("custinfo", "profiles/" + LxPortal.PROFILE
				+ "/CustomerDetails.txt");
		cmdError = null;
		try {
			cmdOK = lxc.LDF_ModifyTask(taskName, userName, ArgVal);
			if (!cmdOK)
				cmdError = lxc.getErrorInfo();
		}
		catch (Exception ex) {
			setConnectionError();
		}
		return cmdOK;
	}

	/**
	 * null gives -1, and any unrecognised non-null string gives TIM_ONCE.
	 */
	private static int repeatModeToInt(String sRepMode) {
		int val = -1;
		if (sRepMode != null) {
			if (sRepMode.equals("month"))
				val = eTask.TIM_MONTHLY;
			else if (sRepMode.equals("week"))
				val = eTask.TIM_WEEKLY;
			else if (sRepMode.equals("day"))
				val = eTask.TIM_DAILY;
			else if (sRepMode.equals("hour"))
				val = eTask.TIM_HOURLY;
			else
				val = eTask.TIM_ONCE;
		}
		return val;
	}

	public String getProfile() {
		int index = profile.indexOf("@");
		if (index < 0)
			return profile;
		else
			return profile.substring(0, index);
	}

	public String getLastTaskStatus() {
		return lastStatus;
	}

	public String getUserID() {
		int index = userName.indexOf("@");
		if (index < 0)
			return userName;
		else
			return userName.substring(0, index);
	}

	public boolean setMailFrom(String t) {
		boolean flg = false;
		String s = t.trim();
		if (!s.equals(mailFrom)) {
			mailFrom = s;
			flg = true;
		}
		return flg;
	}

	private void setCmdNotAllowed() {
		cmdError = new LxmpError("command not allowed");
	}

	/**
	 * timDet holds the mode code, day spec and minutes after midnight, in that order. An unknown
	 * mode code is ignored and a negative time leaves dayTime alone. On a weekly task, {TIM_DAILY,
	 * 42, 540} sets "day", "42" and "540" and returns true.
	 */
	public boolean setTimeDetails(int[] timDet) {
		boolean flg = false;

		if (timDet[0] != iRepeatMode) {
			String sMode = null;
			switch (timDet[0]) {
				case TIM_HOURLY: 
					sMode = "hour"; 
					break;
				case TIM_DAILY: 
					sMode = "day"; 
					break;
				case TIM_WEEKLY: 
					sMode = "week";
					break;
				case TIM_MONTHLY: 
					sMode = "month"; 
					break;
				case TIM_ONCE: 
					sMode = "once";
					break;
			}
			if (sMode != null) {
				iRepeatMode = timDet[0];
				repeatMode = sMode;
				flg = true;
			}
		}

		// daySpec must hold an integer here, or parsing throws.
		if (timDet[1] != (new Integer(daySpec).intValue())) {
			daySpec = "" + timDet[1];
			flg = true;
		}

		if ((timDet[2] >= 0) && timDet[2] != (new Integer(dayTime).intValue())) {
			dayTime = "" + timDet[2];
			flg = true;
		}

		return flg;
	}

    public void setRepeatMode(String timeSpec) {
        repeatMode = timeSpec;
    }


	public boolean deleteTask(LxmpConnection lxc) {
		return statusTask(lxc, "delete");
	}

	public String getError() {
		return getError(cmdError);
	}
	
	/**
	 * Known codes map to fixed text, and code 16 passes the server's own text through. An
	 * unparseable or unlisted code, or an empty message, falls back to err.toString().
	 */
	public static String getError(LxmpError err) {
		if(err == null) return "";
		String msg = "";
		int errCode = -1;
		try {
			errCode = Integer.parseInt(err.Code);
		}
		catch(NumberFormatException nfe) {
			// code stays -1, the error text is used below
		}
		
		switch(errCode) {
			case 2:
				msg = "incorrect request [mismatch in arguments]";
				break;
			case 3:
				msg = "duplicate task definition";
				break;
			case 5:
				msg = "server memory error";
				break;
			case 6:
				msg = "task not found";
				break;
			case 7:
				msg = "open file error";
				break;
			case 8:
				msg = "bad task data";
				break;
			case 11:
				msg = "incomplete data received";
				break;
			case 15:
				msg = "protocol error";
				break;
			case 16:
				msg = err.Text;
				break;
			case 17:
				msg = "initialization failure";
				break;
			case 19:
				msg = "connection lost";
				break;
			case 20:
				msg = "connection refused";
				break;
			case 21:
				msg = "task executor inactive";
				break;
			case 24:
				msg = "fatal internal error";
				break;
			case 29:
				msg = "request refused";
			default:
				break;
		}
		
		if(msg.length() <= 0) msg = err.toString();
		
		return msg;
	}

    /**
     * Lines are split on ':', so a value containing ':' is dropped by doToken. Returns null when
     * reading throws, no profile line exists, or profile has no ';' after its first character.
     * "spec;file.txt" gives profileSpec "spec" and servFile "file.txt", and clears profile.
     */
    public static eTask readTaskDefinition(LxmpConnection lxc, String fname) {
    	String[] taskDef = null;
    	
    	try
    	{
    		taskDef = LxmpUtils.fileReadintoString(lxc, fname);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    	eTask tsk = new eTask("");
        
    	for (int j = 0; j < taskDef.length; j++) {
			StringTokenizer tokenizer = new StringTokenizer(taskDef[j], ":");

			if (tokenizer == null || tokenizer.countTokens() <= 0) {
				continue;
			}
			eTask.doToken(tsk, tokenizer);
		}// end for

		// Recomputed here because the constructor returned before deriving it from the empty
		// string.
		tsk.iRepeatMode = eTask.repeatModeToInt(tsk.repeatMode);
		
		if(tsk.profile == null)
			return null;
		
		int pos = tsk.profile.indexOf(";");
		if(pos > 0) {
			tsk.profileSpec = tsk.profile.substring(0,pos);
			tsk.servFile = tsk.profile.substring(pos+1);
			tsk.profile = null;
		}
		else
			tsk = null;
		
		return tsk;
    }
}
