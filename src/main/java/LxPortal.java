/*
 * Runs a browser applet that first shows a logon panel and, once loadPortal is called, replaces it
 * with a desktop that holds a navigation tree and a menu bar. Session state lives in public static
 * fields. init reads the size and look-and-feel parameters, then starts a load thread. Its run
 * calls initialize, which takes the host from the document base, creates the login connection and
 * the logon panel, and then swaps the loading label for a card panel. Logout, stop, destroy and
 * finalize all end in closeMyConnections, which closes the login connection, every other open
 * connection and the log file. The class also keeps a bitmask-filtered log writer, a per-profile
 * CustomParams.txt settings store, and helpers for URLs, images, dialogs, fonts and status text.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Serves as its own AppletStub and as the Runnable for the load thread. Most settings and session
 * objects are static, so a second instance would share and overwrite them.
 */
public class LxPortal extends JApplet implements AppletStub, Runnable {

    /* ---------------------------------------------------------------------------
     * install configuration customization
     * ---------------------------------------------------------------------------
     */
    
    public static final int CFG_INSTANCE = 1;
    public static final int CFG_DEFINITIONS = 2;
 
    public static boolean bSourceDump = true;
    public static boolean bDownloadTest = false;
    public static final boolean bOnlyStatusConnectedServers = true;
    public static final boolean bDeleteOutputAfterRead = false;
 
    
    /**
     * Root that getFullPath puts in front of every configuration path.
     */
    private static final String sCfgTop = "services";


    /**
     * Null until loadPortal builds it and null again after a full logout. The YES branch of
     * logoutFromTree relies on it being set; the other callers check for null first.
     */
    private eDeskTop deskTop;

    /* ---------------------------------------------------------------------------
     * functionality handling
     * ---------------------------------------------------------------------------
     * navigationtree & navigationbar
     * ---------------------------------
    */

    private JSObject window = null;
    private String treeMenuName;
    /**
     * Built in loadPortal as a one-element array that holds PROFILE.
     */
    private String[] treeMenuParameters = null;
    private String menuBarName;
    /**
     * Filled from the MENUBARPARAMS parameter split on "|". It stays null when that parameter is
     * absent.
     */
    private String[] menuBarParameters = null;

    
    public static Color loginColor = Color.white;
    /**
     * Defaults that the first two tokens of SIZELOGIN can replace in init.
     */
    public static int loginWidth = 695;
    public static int loginHeight = 423;
    /**
     * Desktop size read from SIZEDESKTOP. loadPortal passes it to the page script once the desktop
     * card is shown.
     */
    private static int initPortalWidth = 695;
    private static int initPortalHeight = 423;
    public static LxMenuItem lmiConfig;
    /**
     * Cleared when LIKEWINDOWS is "no" in any letter case. init then avoids the system look and
     * feel on Windows.
     */
    private boolean bWindowsStyle = true;
    /**
     * Last size passed to setSize, seeded by init with the desktop size.
     */
    public static int portalWidth;
    public static int portalHeight;



    
    public static final Cursor LxCursor = new Cursor(java.awt.Cursor.DEFAULT_CURSOR);
    public static int mailOption = -1; 


    /* ---------------------------------------------------------------------------
     * image paths for dialogs and tree view
     * ---------------------------------------------------------------------------
    */

    public static final String sIconAbout = "/html/aboutlogo.jpg";
    public static final String sIconLinkBig = "/html/addlinkbexec.gif";
    public static final String sIconLinkSmall = "/html/addlinksexec.gif";
    public static final String sIconScheduler = "/html/calendar.gif";
    public static final String sIconQuestionSmall = "/html/ConnectionMonitors_16.gif";
    public static final String sIconQuestionBig = "/html/ConnectionMonitors_32.gif";
    public static final String sIconConnectionSmall = "/html/Connections_16.gif";
    public static final String sIconConnectionBig = "/html/Connections_32.gif";
    public static final String sIconEvtCritSmall = "/html/critical16.gif";
    public static final String sIconScanSmall = "/html/CustomizedChannels16.gif";
    public static final String sIconScanBig = "/html/CustomizedChannels32.gif";
    public static final String sIconDocBig = "/html/documentbig.gif";
    public static final String sIconFld = "/html/folder.gif";
    public static final String sIconFldClose = "/html/folderclosesmall.gif";
    public static final String sIconFldOpen = "/html/folderopensmall.gif";
    public static final String sIconHelp = "/html/help16.gif";
    public static final String sIconShareSmall = "/html/neighbour16.gif";
    public static final String sIconShareBig = "/html/neighbour32.gif";
    public static final String sIconNetworkSmall = "/html/network16.gif";
    public static final String sIconNetworkBig = "/html/network32.gif";
    public static final String sIconConnectedSmall = "/html/OutpostConnected_16.gif";
    public static final String sIconConnectedBig = "/html/OutpostConnected_32.gif";
    public static final String sIconNotConnectedSmall = "/html/OutpostNotConnected_16.gif";
    public static final String sIconNotConnectedBig = "/html/OutpostNotConnected_32.gif";
    public static final String sIconDocSmall = "/html/smalldoc.gif";
    public static final String sIconSplash = "/html/splashscreen.jpg";
    public static final String sIconUserSmall = "/html/user16.gif";
    public static final String sIconUserBig = "/html/user32.gif";
    public static final String sIconEvtWarnSmall = "/html/warning16.gif";
    public static final String sIconWelcome = "/html/WizardWelcome.jpg";
    

    /**
     * 0 while the logon panel is shown (set by setLoginSize) and 1 once loadPortal has shown the
     * desktop. setSize picks its resize branch from this value.
     */
    private static int initialState = 0;
     
    
	/** The main font used by this Class */
	public static final Font mainFont = new Font("Dialog",Font.PLAIN,11);
    
	/**
	 * Replaced by a new cache each time the constructor runs.
	 */
	public static RepCache cachedQuestions;

    /**
     * addServerInfo allows duplicates; removeServerInfo drops only the first equal entry.
     */
    public static Vector vAllServers = new Vector();
    /**
     * Cleared only at the end of a loadPortal run that reaches the desktop card.
     */
    boolean loadingFlg = true;
    boolean loggedOn = false;
    public static String HOSTPROTOCOL;
    public static String HOSTNAME;
    public static String sHostName;
    public static int HOSTPORT;
    public static String IPADDRESS;
    public static ServerInfo localServer;
    public static String sCodeBase;
    /**
     * Names the log file and the CustomParams.txt path, so it must be set before initParams or
     * openPortalLogger run.
     */
    public static String PROFILE;
    public static Frame parentFrame = null;
    public static String serverDirectory = null;
    public static String USERID = null;
    /**
     * Set by a confirmed logout. From then on forcedLogout returns at once, so stop does not log
     * out a second time.
     */
    public static boolean ISLOGGEDOUT = false;
 
    public static String sPortalName = "OnePoint Diagnostics";
    public static String sPortalTitle = "OnePoint Diagnostics";      // used as document title
    /**
     * Defaults that setVersionDetails overwrites when it is given a well-formed string.
     */
    public static String sPortalFullVersion = "3.2.*.*";
    public static String sPortalMajVersion = "3.2";
    public static String sPortalMinVersion = "*.*";
  
    /**
     * When this is true at stop or logout, a "save" action is sent to the listener.
     */
    public static boolean LxTreeChanged = false;
    public static boolean bCheckLockedFolders = false;
    private static String statusMsg;
    public static boolean isDefaultConnectionAllowed = false;
    public static boolean useTaskExecutor = true;
    public static boolean portNumberFixed = true;

    /* 
     * set when one of the setup parameters has been changed
     */

    public static boolean SetupChanged = false;

    /* ---------------------------------------------------------------------------
     * web browser relevant settings 
     * ---------------------------------------------------------------------------
     */
    private static AppletContext stAContxt;
    /**
     * Set in initialize; getAppletDocBase and getAppletCodeBase return null before that.
     */
    private static URL docBase;
    private static URL codeBase;

 
    private Container cont;

    /**
     * Holds the cards "logonMainPanel" and "deskTop". Login and logout switch between them by
     * name.
     */
    private CardLayout wizardLayout = new CardLayout();
    private JPanel wizardPanel = new JPanel(wizardLayout);
    
    private JPanel logonMainPanel = new JPanel(new BorderLayout());

    /**
     * Created in initialize. statusShow, passwordChanged and logoutFromTree call it without a null
     * check.
     */
    static front logonPanel;

    /**
     * Created lazily by makeLoginConnection and set back to null by closeMyConnections, so the
     * next logon builds a new connection and a new user manager.
     */
    public static LxmpConnection lxmpLogin = null;;
    static UserManager userManagerLogin = null;


    /**
     * Every use is guarded by a null check, so the portal also runs without a listener.
     */
    private static LxActionListener lxal = null;
    
   
    /**************************************************
     * Debugging levels - may be or'ed to write all of them
     *************************************************/
    public static final int TRACE_FLOW = 0x01;
    /**
     * Each level is a separate bit. For example, a debugLevel of 0x0C enables TRACE_WARNING (0x04)
     * and TRACE_ERROR_LOW (0x08) and nothing else.
     */
    public static final int TRACE_INFORMATION = 0x02;
    public static final int TRACE_WARNING = 0x04;
    public static final int TRACE_ERROR_LOW = 0x08;
    public static final int TRACE_ERROR_MEDIUM = 0x10;
    public static final int TRACE_ERROR_HIGH = 0x20;
    public static final int TRACE_ERROR_CRITICAL = 0x40;

    /** 
     * The list that holds different types of trace information.
     */
    private static Hashtable logInformation = new Hashtable();

    /**
      * Initialise the list with trace information.
      */
    Object obj1 = LxPortal.logInformation.put(new Integer(TRACE_FLOW), "TRACE_FLOW");
    /**
     * Every construction puts the same seven entries into the static map again. The obj fields
     * only keep the previous values that Hashtable.put returns. Until an instance exists the map
     * is empty, and writeLog then prints "null" as the level name.
     */
    Object obj2 = LxPortal.logInformation.put(new Integer(TRACE_INFORMATION), "TRACE_INFORMATION");
    Object obj3 = LxPortal.logInformation.put(new Integer(TRACE_WARNING), "TRACE_WARNING");
    Object obj4 = LxPortal.logInformation.put(new Integer(TRACE_ERROR_LOW), "TRACE_ERROR_LOW");
    Object obj5 = LxPortal.logInformation.put(new Integer(TRACE_ERROR_MEDIUM), "TRACE_ERROR_MEDIUM");
    Object obj6 = LxPortal.logInformation.put(new Integer(TRACE_ERROR_HIGH), "TRACE_ERROR_HIGH");
    Object obj7 = LxPortal.logInformation.put(new Integer(TRACE_ERROR_CRITICAL), "TRACE_ERROR_CRITICAL");

    static StringBuffer commonLog = new StringBuffer();
    /**
     * Bitmask tested by writeLog and getTraceLevel; 0 suppresses all log lines.
     */
    public static int debugLevel = 0;   
    private static final boolean bDebugLevel = false;
    /**
     * initParams sets this to 1 only after the logger has opened; closePortalLogger resets it to
     * 0.
     */
    public static int debugMode = 0;
    public static String debugPath = "";

    
    
    public static String extUserName;
    /**
     * Makes sure the old log is renamed only once per session. closePortalLogger resets it only
     * when a writer was open.
     */
    static boolean logFileRenamed = false;  
    static boolean commonLogWritten = false;  
    static FileWriter logFileWriter;
    /**
     * While this is null, writeLog returns at once, so logging is effectively off.
     */
    static PrintWriter pr = null;
    
    
    
    
    /**
     * Fills the content pane until run swaps in wizardPanel. initialize updates its text to show
     * progress.
     */
    JLabel loadLabel = new JLabel("Loading...");
    /**
     * run compares the current thread with this one to tell the load work apart from plain repaint
     * calls.
     */
    Thread loadThread;

    public static boolean bSunStyle = false;


    /*==============================================================================
     * some utility routines
     *----------------------------------------------------------------------------*/

    public static boolean getDocumentSetting() {
	// Always returns false.
	return false;
    }

    // browser kind as derived from the library path
    private int iBrowser = -4;


	
    /**
     * Logs out and saves before the desktop stops. If the logout throws, the connections and the
     * logger are still closed here and the user is told the tree state may be lost.
     */
    public void stop ()
    {
	try {
	    forcedLogout();
	} catch (Exception e) {
	    // main cleanup may not have happened
	    closeMyConnections();
	    e.printStackTrace();
	    MessageDialog.okMessage("Failure during forced logout [tree state not properly saved]");
	}
	
	// The desktop may never have been built if the user did not get past logon.
	if (deskTop != null) {
	    deskTop.stop();
	}
    }


    
    public static void setActionListener(LxActionListener newLxal)
    {
	lxal = newLxal;
    }



    /**
     * Resize requests coming through the AppletStub interface are ignored. The page size changes
     * only through selfResize and the page script.
     */
    public void appletResize (int newWidth, int newHeight)
    {
    }
	
    /**
     * Passes the width and height as Integer objects to the page script function loginSize.
     */
    private void selfResize (int newWidth, int newHeight)	
    {
	Object obj[] = new Object[2];
	obj[0] = new Integer(newWidth);
	obj[1] = new Integer(newHeight);
	if (window == null) {	// should have set it already, but ...	
	    try {
		window = JSObject.getWindow(this);
	    }
	    catch (Exception ex) {}
	}
	// A failed JSObject.getWindow is swallowed above; this check then skips the resize and leaves
	// only a debug message.
	if (window == null) {
	    LxmpUtils.DebgMesg("++ window == null");
	    return;
	}
	// calls the page's loginSize(..) script function
	window.call("loginSize", obj);
    }

    /**
     * Moves back to the logon stage, so that later setSize calls resize the logon panel as well.
     */
    private void setLoginSize()
    {
	selfResize(loginWidth, loginHeight);
	initialState = 0;
    }
	

    /**
     * Runs on the load thread. It fills the host fields and sCodeBase, opens the login connection
     * object and shows the logon card. Any exception ends up in one dialog and leaves the
     * remaining steps undone.
     */
    private void initialize ()
    {
	
	// data for initial form which may be needed for logon (portal name, version)
	
	try {
	   
	    loadLabel.setText("Initializing settings...");
	    
	    parentFrame = JOptionPane.getFrameForComponent(this); // for pane creation at popups
	    
	    docBase = getDocumentBase(); // comes from html page
	    codeBase = getCodeBase(); // comes from html page
	    stAContxt = getAppletContext();
	    
	    String server = docBase.getHost();
	    int port = docBase.getPort();
	    
	    HOSTPROTOCOL = docBase.getProtocol();
	 
	    // The host is lowercased, so sCodeBase and every URL built from it use the lowercase form.
	    HOSTNAME = server.toLowerCase();
	    sHostName = HOSTNAME;
	    HOSTPORT = port;
	    
	    sCodeBase = HOSTPROTOCOL + "://" + HOSTNAME + ":" + HOSTPORT;
	    
	    loadLabel.setText("Opening connection...");
	    
	    makeLoginConnection ();

	    loadLabel.setText("Preparing logon screen...");

	    
	    // The logon panel receives this applet and is shown as the first card.
	    logonPanel = new front (this);
	    wizardPanel.add(logonPanel,"logonMainPanel");
	    wizardLayout.show(wizardPanel, "logonMainPanel");
	} catch (Exception e) {
	    MessageDialog.okMessage("LxPortal: Exception" + "\n" + "Error: " + e.getMessage());
	}
    }

    public static URL getAppletDocBase()
    {
	return docBase;
    }
	
    public static String statusGet()
    {
	return statusMsg;
    }

    /**
     * Returns null for a null resource. Otherwise exactly one slash joins the code base and the
     * resource, whether or not the resource already starts with "/".
     */
    public static String makeURLstring (String sResource)
    {
	String sUrl = null;
	
	if (sResource != null) {
	    if (sResource.startsWith("/")) {
		sUrl =	sCodeBase + sResource;
	    } else {
		sUrl =	sCodeBase + "/" + sResource;
	    }
	}
	    
	return sUrl;
    }    
   

    /* ---------------------------------------------------------------------------
     * routines for use of/via LxPortal 
     * ---------------------------------------------------------------------------
     * logging
     * ---------------------------------------------------------------------------
    */


    public static void closePortalLogger ()
    {
	// debugMode is reset even when no writer was open, so initParams has to open the logger again
	// to re-enable it.
	if (pr != null) {
	    pr.close();
	    pr = null;
	    logFileRenamed = false;
	}
	debugMode = 0;
    }
		
	
    /**
     * Centres the dialog by its current bounds, so it must already be sized. A 400x300 dialog on a
     * 1024x768 screen goes to (312, 234).
     */
    public static void setDialogLocation(Dialog d)
    {
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
	d.setLocation ((screenSize.width - d.getBounds().width)/2, (screenSize.height - d.getBounds().height)/2);
    }   
	
	public void update(Graphics g) {
		super.paint(g);
	}

    /**
     * Opens Portal-<PROFILE>.log in the given directory. At the first open of a session, the
     * previous log is kept as .olg. Returns false, with a message, when the directory is missing
     * or an exception occurs. debugLevel and debugPath change only on success.
     */
    public static boolean openPortalLogger (String newPath, int logLevel)
    {
	// Adds a trailing separator, so a path given with or without one gives the same file names.
	if (!newPath.endsWith(File.separator)) {
	    newPath += File.separator;
	}
		
	try {
	
	    String sFile =  newPath + "Portal-" + PROFILE + ".log";
	    boolean bRenamed = true;
	    
	    // An open writer is closed first, which also clears logFileRenamed. The log is therefore
	    // rotated again, because the profile may be different.
	    if (pr != null) {    		
			closePortalLogger();
			logFileRenamed = false;	// for next initialisation rename again (profile may have changed)
	    }
	    
	    
	    if (!NetworkUtilities.existsFile(newPath)) {
		
		MessageDialog.okMessage("Logging facility not enabled." + "\n" + "Error: directory " + newPath + " doesn't exist");

		return false;
	    } else {
		    
		// rename old log file at start of a session
	     
		if (!logFileRenamed) {
		    // For profile p1, Portal-p1.log becomes Portal-p1.olg after any older .olg has been
		    // deleted. Only one previous log is kept.
		    String sNewFile = newPath + "Portal-" + PROFILE + ".olg";
		    if (NetworkUtilities.existsFile(sFile)) {	 
			NetworkUtilities.deleteFile(sNewFile);
			// bRenamed stays true when there was no old log. It turns false only when the rename
			// itself fails, and that is then logged below.
			bRenamed = 
			    NetworkUtilities.renameFile(sFile, sNewFile, newPath + "Portal-" + PROFILE + ".*");
		    }
		    logFileRenamed = true;
		}
	    }

	    logFileWriter = NetworkUtilities.WriteASCII(sFile);
	    
	    // If no writer could be created, pr stays null and writeLog drops every message, even
	    // though this method still returns true.
	    if (logFileWriter != null) {
		pr = new PrintWriter(logFileWriter);
	    }

	    // These lines are filtered with the previous debugLevel, because the new level is stored
	    // only after this block.
	    writeLog(pr, "logging for user " + PROFILE + " started", TRACE_INFORMATION);
	    if (!bRenamed) {
		writeLog(pr, "could not rename log file " + sFile + " [user " + PROFILE + "]", TRACE_INFORMATION);
	    }
	    
	} catch (Exception e) {
	    	    
	    MessageDialog.okMessage("error occurred while opening/writing log data [" + e.getMessage() + "]");
	    return false;
	}
	
	debugLevel = logLevel;
	debugPath = newPath;
	
	return true;
    }


    /* ---------------------------------------------------------------------------
     * routines for use of/via LxPortal 
     * ---------------------------------------------------------------------------
     * server identification and logging in/out
     * ---------------------------------------------------------------------------
    */

    public static void removeServerInfo(ServerInfo server)
    {
	// removeElement removes only the first equal entry, so a duplicate added twice needs two
	// calls.
	if (vAllServers.contains(server)) {
	    vAllServers.removeElement(server);
	}
    }

    
    
    /*
      * this method overrides default resizing method
      */
    
    public void setSize(int width, int height)
    {	// window resize
	portalWidth = width;
	portalHeight = height;
	// During logon, the logon panel, the applet, its root pane and any desktop are all resized to
	// the new size and laid out at once. Once the desktop is active, only the applet bounds
	// change.
	if (initialState == 0) {
	    if (logonPanel != null) {   // to allow setting login size as soon as possible during startup
		logonPanel.setBounds(0, 0, width, height);
		logonPanel.doLayout();
		logonPanel.validate();
	    }
	    super.setBounds(0,0, width, height);       // java applet itself
	    super.getRootPane().setSize(width, height);       // java applet itself
	    if (deskTop != null) {
		deskTop.setBounds(0, 0, width, height);  // loaded desktop itself
	    }

	    doLayout();
	    validate();
	    return;
	}

	// normal action when: full desktop active    
	
	super.setBounds(0,0, width, height);       // java applet itself
	doLayout();
	validate();
    }
    
    private void forcedLogout() throws Exception
    {
	// Set by a confirmed logout, which has already closed the network connections.
	if (ISLOGGEDOUT) {
	  //  Connection to the network has already been closed.
	    return;
	}
	    
	// Locked folders are released and unsaved tree changes saved before the user manager logs out,
	// because closing the connections afterwards would prevent both.
	if (lxal != null) {
	    lxal.checkLockedFolders(false);
	    if (LxTreeChanged) {
			lxal.doAction("save");
	    }
	}

	if (userManagerLogin != null) {

		    userManagerLogin.logout();
	}
   
	closeMyConnections();
	
	
    }

    /**
     * Splits at the last space into name and version, then splits the version at its last dot. "My
     * Portal 4.1.7" gives name "My Portal", major "4.1" and minor "7". Input with no space after
     * position 0 changes nothing. A version without a usable dot changes only the name, and the
     * title keeps its old value.
     */
    public static void setVersionDetails (String sInfo)
    {
	
	// expected form: "<portal name> <major version>.<minor version>"
	
	if (sInfo == null) {
	    return;
	}
	
	String sMarket = sInfo.trim();
	
	if (sMarket == null || sMarket.length() <= 0) {
	    return;
	}

	int k = sMarket.lastIndexOf(" ");
	
	if (k <= 0) {
	    return;
	}

	sPortalName = sMarket.substring(0, k);
	
	sMarket = (sMarket.substring(k + 1));
	
	if (sMarket == null) {
	    return;
	}

	sMarket = sMarket.trim();
	
	if (sMarket == null || sMarket.length() <= 0) {
	    return;
	}
	
	k = sMarket.lastIndexOf(".");

	if (k <= 0) {
	    return;
	}
	
	sPortalMajVersion = (sMarket.substring(0, k));
	sPortalMinVersion = (sMarket.substring(k + 1)); 

	sPortalFullVersion = sPortalMajVersion + "." + sPortalMinVersion;

	// The title follows the name only when the whole string was parsed.
	sPortalTitle = sPortalName;
    }    
    
    /**
     * A null class name selects the system look and feel. A null component only changes the
     * UIManager default, and failures are printed rather than thrown.
     */
    public static void setLookAndFeel (Component o, String s)
    {
        if (o != null) {
	    LxmpUtils.DebgMesg("++ LxPortal.setLookAndFeel: o = " + o.getName() + "; h = " + s);
	}
	
	try {
	    if (s == null) {
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } else {
		UIManager.setLookAndFeel(s);
	    }
	    if (o == null) return;
	    SwingUtilities.updateComponentTreeUI(o);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

	/**
	 * Shared teardown for stop, logout, destroy and finalize. It closes the login connection,
	 * every other open connection and the log file.
	 */
	private void closeMyConnections()
	{	
		if (lxmpLogin != null) {
		    lxmpLogin.closeLxmpConnection();
			// Setting this to null lets makeLoginConnection build a new connection and user
			// manager at the next logon.
			lxmpLogin = null;

		}
		LxmpConnection.closeAllOpenConnections();
		closePortalLogger();
		LxmpUtils.DebgMesg("++ LxPortal.closeMyConnections: open LXMPs = " + LxmpConnection.vOpenCons.size());
		System.runFinalization();
		System.gc();
	}    
 
    /**
     * Does nothing when a login connection already exists. Each new connection gets its own
     * UserManager.
     */
    private void makeLoginConnection () throws JHLException, UnknownHostException, IOException
    {
	if (lxmpLogin == null) {
	    lxmpLogin = new LxmpConnection();
	    lxmpLogin.setUserID (null);
	    userManagerLogin = new UserManager(lxmpLogin);
	}
    }

    /**
     * sText must not be null. Text without the "file:" prefix is returned unchanged. For
     * "file:intro.txt", intro.txt is read through the given connection, and each line is returned
     * with a "\n" after it.
     */
    public static String getWelcomeMsg (String sText, LxmpConnection lxCon)
    {
	// text prefixed with "file:" is read from the named file
	
	if (!sText.startsWith("file:")) {
	    return sText;
	}

	String sMarket = sText.substring(5);
	
	String[] sResult;
	
	try {
	    sResult = LxmpUtils.fileReadintoString(lxCon, sMarket);
	} catch (JHLException e) {
	    sResult = null;
	}
	
	// A read that throws JHLException is handled the same way as a null result.
	if (sResult == null) {
	    return "Failed to get introduction text from file " + sMarket;
	}	
	
	String sWelcome = "";
	
	for (int i=0; i<sResult.length; i++) {	// expensive for large amount of lines
	    String sLine = sResult[i];
	    // Every line ends with a line break; a null line counts as empty.
	    if (sLine == null) {
		sLine = "";
	    }
	    sWelcome += sLine + "\n";
	}
	
	return sWelcome;
    }

    /**
     * nChoice is a JOptionPane answer. YES logs out and returns to the logon card. CANCEL logs out
     * and exits the JVM. Any other answer keeps the session and only saves pending tree changes.
     */
    public void logoutFromTree(int nChoice) throws Exception
    {
	if (nChoice != JOptionPane.YES_OPTION) {
	    if (lxal != null) {
		lxal.checkLockedFolders(false);
	    }
	    if (nChoice == JOptionPane.CANCEL_OPTION) {
				userManagerLogin.logout();
				closeMyConnections();
				if (deskTop != null) {
				    deskTop.unloadOthers();
				    deskTop.setVisible(false);
				    deskTop.doLayout();
				}
				// System.exit ends the whole JVM, so the return below is never reached.
				System.exit(0);
				return;
	    }
	    
	    if (LxTreeChanged && lxal != null) {
			lxal.doAction("save");
	    }
	   
	    return;
	}
        
	// log out and return to the logon panel
	    
	lmiConfig = null;
	parentFrame.setCursor(LxCursor);
	if (lxal != null) {
	    lxal.checkLockedFolders(false);
	    
	}    
	
	// Reaching this point with unsaved changes means they are lost; the flag is cleared so the
	// next session starts clean.
	if (LxTreeChanged) {	// still not saved for some reason
	    MessageDialog.okMessage("Termination while tree changes are NOT saved!");
	    LxTreeChanged = false;
	}
	
	userManagerLogin.logout();
	
	// Set before the teardown, so a later stop skips forcedLogout.
	ISLOGGEDOUT = true;
	
	wizardLayout.show(wizardPanel,"logonMainPanel");    // start at the logon panel

	// the next logon builds a new desktop: this one goes with its frames and tree
	deskTop.unloadAll();
	// The desktop is destroyed and removed from the card panel; the next logon builds a new one in
	// loadPortal.
	deskTop.destroy();
	wizardPanel.remove(deskTop);
	deskTop = null;

	// Resets initialState to 0 and asks the page to shrink to the logon size.
	setLoginSize();
	
	Cookies.setDocTitle(this, sPortalTitle); 
	
	closeMyConnections();
	    
			
	// Focus goes back to the logon panel's text entry for the next logon.
	logonPanel.setTextFocus();
    }
    
    public void passwordChanged(String sPWD)
    {
	logonPanel.passwordChanged(sPWD);
    }

    /**
     * Builds the desktop after a logon and shows its card. A JSException from getWindow or any
     * other failure is only logged, and the cursor and layout are still restored. Returns false on
     * every path.
     */
    public boolean loadPortal()
    {
		
	ToolObj.initToolArray();
	
	try {
	    parentFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
	    
	    window = JSObject.getWindow(this);
	    logonPanel.setVisible(false);
	    

	    deskTop = new eDeskTop (this);	
	    
	    deskTop.setParentApplet(this);	// allows communication
	    deskTop.setScriptObject(window);
	    
	    // The desktop's maximum size is the screen size minus 30 pixels of height.
	    Dimension dim = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
	    dim.height -= 30;
	    
	    deskTop.setMaximumSize(dim);
	    
	    wizardPanel.add(deskTop,"deskTop");	    
	    
	    treeMenuName = getParameter("TREEMENU");
	    menuBarName = getParameter("MENUBAR");
	    
	    int param_idx = 0;
	    treeMenuParameters = new String[1];
	    treeMenuParameters[param_idx] = LxPortal.PROFILE;
	    // derive groupmenubar parameters
	    String parameters = getParameter("MENUBARPARAMS");
	    // "a|b|c" gives a three-element array. Without MENUBARPARAMS the array stays null and is
	    // passed on as null.
	    if (parameters != null) {
		StringTokenizer st = new StringTokenizer(parameters, "|");
		menuBarParameters = new String[st.countTokens()];
		param_idx = 0;
		while(st.hasMoreTokens()) {
		    menuBarParameters[param_idx++] = st.nextToken();
		}
	    }
	    
	    // load navigationpanel
	    try {
		// Navigation loads only when both TREEMENU and MENUBAR are given. A failure there is
		// printed, and the desktop is still shown.
		if (menuBarName != null && treeMenuName != null) {
			deskTop.loadNavigation(treeMenuName, treeMenuParameters, menuBarName, menuBarParameters);
		}    
	    } catch (Exception e2) {
	    	LxmpUtils.ConsMesg("Exception while loading portal");
			e2.printStackTrace();
	    }
		
		LxTreeChanged = false;

	    statusShow("Done");
	    
	    wizardLayout.show(wizardPanel,"deskTop");

	    // Switches setSize to its desktop branch before the page is resized to the desktop size.
	    initialState = 1;
	    selfResize(initPortalWidth, initPortalHeight);
	    wizardPanel.doLayout();	    
	    wizardPanel.validate();
		
	    loadingFlg = false;

	    deskTop.requestDefaultFocus();
	    
	} catch (JSException jse) {
	    LxmpUtils.ConsMesg("Internal Failure: could not get JS window [" + jse.getMessage() + "]");
	} catch (Exception e1) {
	    e1.printStackTrace();
	}
    
	
	if (lxal != null) {
	    lxal.setInitialFocus();
	}
	
	parentFrame.setCursor(LxCursor);
	doLayout();	    
	validate();
		
	LxmpUtils.DebgMesg("++ LxPortal.loadPortal ready");
	
	return false;
    }
    

    /* ---------------------------------------------------------------------------
     * miscellaneous routines for use of/via LxPortal 
     * ---------------------------------------------------------------------------
    */

    public LxPortal() {

	super ();

	// bSunStyle is true when the JVM vendor name starts with "sun" in any letter case.
	if (System.getProperty("java.vendor").substring(0,3).equalsIgnoreCase("sun")) {
	    bSunStyle = true;
	}
	
	// iBrowser codes: 1 or 0 when the first library path entry contains one of the two browser
	// names after position 0, -3 for another first entry, -2 for an empty path, -1 when the
	// property is missing. It stays -4 only if this code does not run.
	String sPath = System.getProperty("java.library.path");
	if (sPath != null) {
	    StringTokenizer toks = new StringTokenizer(sPath, ";");
	    if (toks.hasMoreTokens()) {
		String sMark = toks.nextToken();
		if (sMark.indexOf("Netscape") > 0) {
		    iBrowser = 1;
		} else if (sMark.indexOf("Internet Explorer") > 0) {
		    iBrowser = 0;
		} else {
		    iBrowser = -3;
		}
	    } else {
		iBrowser = -2;
	    }
	} else {
	    iBrowser = -1;
	}
	
	extUserName = System.getProperty("user.name");
	
	cachedQuestions = new RepCache();
	
    }

	
    /**
     * Get the currently set main font of this Class
     * @return the MainFont
     */
    public static Font getMainFont() {
	return mainFont;
    }

    /**
     * Set the primary main font of this Class for a named Component
     * @param comp Component needing to have its default font set
     */
    public static void setMainFont(Component comp) {
	comp.setFont(mainFont);
    }

    public static void showDocument(URL url )
    {
	stAContxt.showDocument(url);
    }

    public static void showDocument(URL url, String target ) 
    {
	stAContxt.showDocument(url, target);
    }

    public void destroy() {
	closeMyConnections();
	if (deskTop != null) {
	    deskTop.destroy();
	}
    }

    /**
     * Returns null and shows a message when the URL cannot be built or the image cannot be
     * fetched; callers must allow for a null image.
     */
    public static Image loadImage ( String resPath ) 
    {
        try {        	
	    URL url = new URL( makeURLstring( resPath ) );
	    return stAContxt.getImage(url); 
        } catch (Exception ex) {
	    MessageDialog.okMessage("Failed to load image " + resPath + "\n" + "Error: " + ex.getLocalizedMessage());
	    return null;
        }

    }
   
	
    public static URL getAppletCodeBase()
    {
	return codeBase;
    }

    /**
     * Bit test against debugLevel: with a level of 0x0C, asking for 0x08 gives true and asking for
     * 0x01 gives false.
     */
    public static boolean getTraceLevel(int traceLevel) 
    {
	boolean bOk = false;
		
	if ((debugLevel & traceLevel) != 0) {
	    bOk = true;
        }
		
	return bOk;
    }    

    /**
     * Returns "services" for a null path and "services/a/b" for "a/b".
     */
    public static String getFullPath (int nClient, String sPathBelow)
    {   
	
	String sFullPath =  sCfgTop; 
		
	if (sPathBelow != null) {
	    sFullPath += "/" + sPathBelow;
	}

	return sFullPath;
    }

 

    /**
     * Writes the four settings to the profile's CustomParams.txt, in the same "key = value" form
     * that initParams reads back.
     */
    private static void updateParams()
    {
	if (SetupChanged) {    
	    // Cleared before writing, so a failed write is reported but not repeated on the next call
	    // unless another setting changes.
	    SetupChanged = false;
	    
	    String sFile = "profiles/" + PROFILE + "/CustomParams.txt";
		    
	    Vector vLines = new Vector();
	    		    	    
	    // Produces, for example, "debug = 1, 6, logs". initParams splits this at the two commas
	    // into mode, level and path.
	    vLines.addElement("debug = " + debugMode + ", " +  debugLevel + ", " + debugPath);	    
	    vLines.addElement("defaultconnection = " + isDefaultConnectionAllowed);	    
	    vLines.addElement("taskexecutor = " + useTaskExecutor);	    
	    vLines.addElement("portfixed = " + portNumberFixed);	    

	    int iFromHost = lxmpLogin.writeFile(vLines, sFile);   

	    // writeFile signals failure with a non-zero result.
	    if (iFromHost != 0) {   
		MessageDialog.okMessage("Failed to write " + sFile);
	    }	    
	}
    }

    /**
     * Applies one named setting and sets SetupChanged only when the value really differs. Boolean
     * settings are true only for exactly "1". setupParams(1, "portFixed", "0") with
     * portNumberFixed true clears it and writes the file. Unknown commands are ignored.
     */
    public static void setupParams(int iDoWrite, String command, String settings)
    {
	
	String sSet = "";
	
	if (settings != null) {
	    sSet = settings;
	}
	
	if (command.equals("dbgMode")) {
	    
	    // A null or non-numeric setting throws NumberFormatException here and in the dbgLevel
	    // branch.
	    int iMark = (new Integer(settings)).intValue();

	    if (iMark != debugMode) {
		SetupChanged = true;
		debugMode = iMark;
	    }
	    
	} else if (command.equals("dbgPath")) {
	    
	    if (!sSet.equals(debugPath)) {
		SetupChanged = true;
		debugPath = sSet;
	    }
	    
	} else if (command.equals("dbgLevel")) {
	    
	    int iMark = (new Integer(settings)).intValue();

	    if (iMark != debugLevel) {
		SetupChanged = true;
		debugLevel = iMark;
	    }
	          
	} else if (command.equals("defConnection")) {
	    
	    boolean bMark = true;
	    if (!sSet.equals("1")) {
		bMark = false;
	    }

	    if (bMark != isDefaultConnectionAllowed) {
		SetupChanged = true;
		isDefaultConnectionAllowed = bMark;
	    } 
	    
	} else if (command.equals("tskExecution")) {
	    
	    boolean bMark = true;
	    if (!sSet.equals("1")) {
		bMark = false;
	    }

	    if (bMark != useTaskExecutor) {
		SetupChanged = true;
		useTaskExecutor = bMark;
	    }    
	} else if (command.equals("portFixed")) {
	    
	    boolean bMark = true;
	    if (!sSet.equals("1")) {
		bMark = false;
	    }

	    if (bMark != portNumberFixed) {
		SetupChanged = true;
		portNumberFixed = bMark;
	    }
	}
	
	// With iDoWrite set to 0, changes stay in memory until a later call writes them.
	if (iDoWrite != 0) {
	    updateParams();
	}
    }
    
   
    
    /**
     * return a TitledBorder object.
     * The font of the new component is also set to
     * the same font as the rest of the components.

     * @param title of the titled border
     * @return a Titled Border
     */
    public static TitledBorder makeTitledBorder(String title) {
	TitledBorder tb = new TitledBorder(title);
	if (mainFont != null) {
	    tb.setTitleFont(mainFont);
	}

	return tb;
    }

    /**
     * Needs the applet context and logonPanel from initialize; before that both are null.
     */
    public static void statusShow(String statusMsg)
    {
	LxPortal.statusMsg = statusMsg;

	stAContxt.showStatus (statusMsg);
	logonPanel.setStatus(statusMsg);

	// for debug purposes add time stamp
	if (LsPars.DEBUG_MODE) {
	    // Console copies carry a millisecond timestamp only in debug mode.
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
	    Date d = new Date();
	    String sNow = sdf.format(d);
	    LxmpUtils.ConsMesg("++ statusShow: " + sNow + " - " + statusMsg);
	}
    }
    
    
    public void finalize ()
    {
	closeMyConnections();
	
    }
       
    /**
     * Appends "date;time|class|hash|level|message" and flushes the line at once. A line is written
     * only when a writer is open and traceLevelWanted shares a bit with debugLevel. With a level
     * of 0x06, TRACE_WARNING is written and TRACE_FLOW is dropped.
     */
    public static void writeLog(Object source, String message, int traceLevelWanted)
    {

		if (pr == null) {
			return;
		}
	
		int curTraceLevel = debugLevel;

		try {
			if ((curTraceLevel & traceLevelWanted) <= 0) {
				return;
			}    
		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss.SSS");
			Date d = new Date();
			String sNow = sdf.format(d);
					
			// The name is found only for a single flag; a combined value such as 0x06 prints
			// "null".
			String levelInformation = (String) logInformation.get(new Integer(traceLevelWanted));
			
			
			// Checked again because another thread may have closed the logger since the first
			// check; the catch below handles a write to a closed stream.
			if (pr == null) {
				return;
			}    
	    
			pr.println(sNow + "|" + 
					source.getClass().getName() + "|" +
					source.hashCode() + "|" +
					levelInformation + "|" +
					message);
			pr.flush();
			
		} catch (Exception e) {
			
				//Sometimes this method will be called to write data to the output stream after it has been closed.
		}
    }
    

    /**
     * On the load thread, initializes and then swaps the loading label for the card panel, sized
     * for logon, with focus in the logon text field. Any other thread only repaints. Both paths
     * lock this applet so the swap and the repaints do not overlap.
     */
    public void run()
    {
	
	if (Thread.currentThread().equals(loadThread)) {
	    initialize();
	 
	    synchronized(this) {
		cont.remove(loadLabel);
		cont.add(wizardPanel,"Center");
		try {
		    setLoginSize();
		} catch (Exception e3) {
		    MessageDialog.okMessage("LxPortal.run: Exception" + "\n" + "Error: " + e3.getMessage());
		}
		
		setVisible(true);
		requestFocus();
		cont.requestFocus();
		cont.validate();
		logonPanel.requestDefaultFocus();
		logonPanel.requestFocus();
		logonPanel.setTextFocus();
		repaint();
		
		return;
	    }
	} else {	
	    synchronized(this) {
		repaint();
	    }
	}
    }
    
    /**
     * Reads the page parameters, picks the look and feel, shows the loading label and starts the
     * load thread. cont must be set before the thread starts, because run uses it.
     */
    public void init() {

	setBackground(Color.lightGray);

	String sWindows = getParameter("LIKEWINDOWS"); // look like windows applets yes or no
	if (sWindows != null && sWindows.equalsIgnoreCase("no")) {
	    bWindowsStyle = false;
	}
	
	// SIZELOGIN has the form width|height|colour|height, for example "700|450|0xFFFFFF|480". A
	// non-numeric width or height throws out of init.
	String sParams = getParameter("SIZELOGIN");
	new NetworkUtilities();
	
	if (sParams != null) {
	    StringTokenizer st = new StringTokenizer(sParams, "|");
	    int iSize = st.countTokens();
	    for (int i=0; i<iSize; i++) {
		switch (i) {
		case 0:
		    loginWidth = Integer.parseInt(st.nextToken());
		    break;
		case 1:
		    loginHeight = Integer.parseInt(st.nextToken());
		    break;
		case 2:
		    try {
			// Integer.decode accepts decimal, 0x hex or # hex; a colour it cannot parse falls back
			// to light gray.
			loginColor = new Color((Integer.decode(st.nextToken())).intValue());
		    } catch (NumberFormatException ne) {                    
			loginColor = Color.lightGray;
		    }
		    break;
		case 3:
		    // The fourth token replaces the height only when bSunStyle is true and iBrowser is 1;
		    // a value of 0 or less keeps the height.
		    if (!bSunStyle || iBrowser <= 0) {
			break;
		    }
		    
		    int iNewHeight = Integer.parseInt(st.nextToken());
		    if (iNewHeight > 0) {
			loginHeight = iNewHeight;
		    }
		    
		    break;
		default:
		    break;
		} 
	    }
	}

    // On Windows, the system look and feel is used only when the vendor is Sun-style and
    // LIKEWINDOWS was not "no". Other systems get the cross-platform look.
    if (System.getProperty("os.name").indexOf("Windows") >= 0) {
            if (bSunStyle && bWindowsStyle) {   
		setLookAndFeel(this, UIManager.getSystemLookAndFeelClassName()); // set look & feel of applet itself
	    } else {
		NetworkUtilities.setLookAndFeel(this);
	    }
        } else {
	    setLookAndFeel(this, UIManager.getCrossPlatformLookAndFeelClassName());
	}
	
// ------- desktop size -------------------------------------------------------- 	   

	sParams = getParameter("SIZEDESKTOP");
	// "800|600" sets both desktop values; a single token sets only the width.
	if (sParams != null) {
	    StringTokenizer st = new StringTokenizer(sParams, "|");
	    int iSize = st.countTokens();
	    if (iSize > 0) {
		initPortalWidth = Integer.parseInt(st.nextToken());
		if (iSize > 1) {
		    initPortalHeight = Integer.parseInt(st.nextToken());
		}
	    }
	}

	portalWidth = initPortalWidth;
	portalHeight = initPortalHeight;
	

	
	LxmpUtils.DebgMesg("++ desktop: " + initPortalWidth + " * " + initPortalHeight);
	LxmpUtils.DebgMesg("++ login  : " + loginWidth + " * " + loginHeight);
	
	cont = getContentPane();
	cont.setLayout(new BorderLayout());
	cont.setBackground(Color.lightGray);
	
	loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
	loadLabel.setBackground(Color.lightGray);
	cont.add(loadLabel, BorderLayout.CENTER);
	
    	loadThread = new Thread(this, "LxPortal");
	loadThread.start ();  
    }

    /**
     * Exact "true" and "false" are checked first. After that, any value starting with "t" or "1"
     * is true, so "tru" and "10" give true while "yes" and "" give false. A null argument throws.
     */
    public static boolean booleanValue (String sIn)
    {
	   // 'true' & 'false' in value parameters come back as string values
	
	if (sIn.equals("true")) {
	    return true;
	}
	
	if (sIn.equals("false")) {
	    return false;
	}
	
	if (sIn.startsWith("t") || sIn.startsWith("1")) {
	    return true;
	}

	return false;	
	
    }    

    /**
     * Resets the settings to their defaults, then overrides them from the profile's
     * CustomParams.txt fetched by URL. The logger is opened only when both debugMode and
     * debugLevel are non-zero and a path is set.
     */
    public static void initParams ()
    {
	
	debugMode = 0;
	debugLevel = 0;
	debugPath = "";

	isDefaultConnectionAllowed = false;
	useTaskExecutor = true;
	portNumberFixed = true;
	
	String sFile =  "/profiles/" + PROFILE + "/CustomParams.txt";
	String[] sResult = LxmpUtils.getFileViaURL(makeURLstring(sFile));

	// A two-element result whose first element is null is how a failed fetch reports its error
	// text.
	if (sResult.length == 2 && sResult[0] == null) {
	    MessageDialog.okMessage("Failed to process configuration file " + sFile + ".\nError: " + sResult[1]);
	} else {
	    for (int i=0; i<sResult.length; i++) {
		String sLine = sResult[i];
		int iEQ = sLine.indexOf("=");
		// Lines without "=", or with "=" as the first character, are skipped; keys are trimmed and
		// compared in lowercase.
		if (iEQ > 0) {
		    String sCommand = sLine.substring(0, iEQ).trim().toLowerCase();
		    String sValue = sLine.substring(iEQ + 1).trim();

		    if (sCommand.equals("defaultconnection")) {
			isDefaultConnectionAllowed = booleanValue(sValue);
		    } else if (sCommand.equals("taskexecutor")) {
			useTaskExecutor = booleanValue(sValue);
		    } else if (sCommand.equals("portfixed")) {
			portNumberFixed = booleanValue(sValue);
		    } else if (sCommand.equals("debug")) {
			// The debug value needs two commas: "1, 6, logs" sets mode, level and path. With only
			// one comma just the mode is taken, and a non-numeric part throws.
			int iCOM = sValue.indexOf(",");
			if (iCOM >= 0) {
			    String sMark = sValue.substring(0, iCOM).trim().toLowerCase();
			    debugMode = (new Integer(sMark)).intValue();
			    sValue = sValue.substring(iCOM + 1).trim();
			    iCOM = sValue.indexOf(",");
			    if (iCOM >= 0) {
				sMark = sValue.substring(0, iCOM).trim().toLowerCase();
				debugLevel = (new Integer(sMark)).intValue();
				sValue = sValue.substring(iCOM + 1).trim();
				debugPath = sValue;
			    }
			}
		    }
		}
	    }
	}
	
	// Leaves the method early with logging off when no path is set, and asks the user to choose
	// one.
	if (debugMode != 0 && debugLevel != 0) {
	    if (debugPath == null || debugPath.length() <= 0) {
		debugMode = 0;
		MessageDialog.okMessage("Please select a path for log file via Customize/Log Information tab.");
		return;
	    } else if (openPortalLogger(debugPath, debugLevel)) {
		// If the logger cannot open, debugMode keeps the value read from the file.
		debugMode = 1;  // log requested and possible
	    }
	} else {
	    debugMode = 0;
	}
	
    }    

    public static void addServerInfo (ServerInfo newServerInfo)
    {
	vAllServers.addElement(newServerInfo);
    }

    /**
     * Creates the login connection if needed, opens it and records the local IP address it
     * reports.
     */
    public void openLoginConnection() throws JHLException, UnknownHostException, IOException
    {
	makeLoginConnection();
	if (lxmpLogin != null) {
	    lxmpLogin.openFirstLxmpConnection();
	    IPADDRESS = lxmpLogin.getIPAddress();
	}
    }
}
