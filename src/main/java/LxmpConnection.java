import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * class LxmpConnection - reads and processes LXMP commands.
 *		-- create an LXMP connection between the client and the
 *			server.
 *		-- encode and decode serverData and send it between
 *			client and server.
 */
public class LxmpConnection
{
	private OutPost	op;

	private String	hostName;		/* name of the HOST (server) to connect to */
	private String	sHostName;		/* short host name of the server (no DOM, case ignored) */
	private String	ipAddress;		/* IP address of the server */
	private int	hostPort;		/* IP address-port that the host listens to */
	private boolean	remoteServer;	/* indicate if connecting to a local or a remote (through HTTP) host */
	private boolean	bUseIPaddr;		/* use IP address instead of host name for HTTP retrieval */
	private LxmpError	errorInfo;	/* cotains any possible error info indicated by the LXMP server */
	protected static String	serverName = null;	/* the server's host name as known at the server's side */
	protected static String	OS = null;			/* the server's Operating System */

	/* LXMP related definitions */
    private static final String magicStr    = "LXMP 2.0";	/* magic number used by various requests */
	private static final int ARGNUM         = 15;		    // max number of args supported
	private static final String  TERMINATOR = "\r\n";	    //line terminator text.

	private static final int  NACK  = 0;
	private static final int  ACK   = 1;
	private static final int  UNDEF = -1;

	private int responseStatus;     // ACK,NACK,UNDEF

	/* trace level definitions */
	public static final int TRACE_NET = 1;
	public static final int TRACE_ERR = 2;
	public static final int TRACE_INP = 4;
	public static final int TRACE_FLW = 8;
	public static final int TRACE_ALL = 15;

	/* connection status definitions */
	public final static int STS_NORMAL = 0;     /* normal = OK = connection was established successfully */
	public final static int STS_TIMEDOUT = 1;   /* timed out = the connection request timed out */
	public final static int STS_NOTRESPONDING = 2;  /* server is not responding = either LS is down */
													/* or we got connect refused */
	public final static int STS_SESSIONINVALID = 3; /* invalid session */
	public final static int STS_UNKNOWN_HOST = 4;   /* could not be mapped to an IP address */

	private int conStatus = STS_NORMAL;

	private int iCryptLogin = -1;		/* login password format: -1 = unknown, 0 = plain, 1 = encoded */

	private static final boolean bDebugging = false;	// should be false in production mode

	private static String	sCodeBase;
	protected static Vector	vOpenCons = new Vector();

	private Socket tcpSocket = null;	// the main communication channel between LS <-> portal server

	private BufferedReader	inBuffer = null;
	private PrintWriter outBuffer = null;

	private boolean connected = false;  // indicates if a connection is active

    private String[]	headers;	/* An array containing lines composing response header */
    private char[] inputData;		/* An array containing input serverData */
    private Vector responseData;	/* An array containing response serverData */

	private boolean	bFirstConnection = false;
	private StringTokenizer st;

	private String userID;          // connection user ID - provides user context info at the server's side

	/**
	*	method getHostName - returns the original host name
	*/
	public String
	getHostName()
	{
		return hostName;
	}

	/**
	*	method LDF_ExistingPlans - returns a list of existing plans at the LDF component (filter egnored)
	*/
	public String[]
	LDF_ExistingPlans()
             throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_EXISTING");

		if (processRequest("LDF_ExistingPlans0", 1) == false)
		    return null;

		String[] result = new String [responseData.size() - 1];
		responseData.removeElementAt(0);		// remove the ACK element
		responseData.copyInto(result);

		return result;
	}

	/**
	*	method LDF_ExistingPlans - returns a list of existing plans at the LDF component using a specified plan filter
	*/
	public String[]
	LDF_ExistingPlans(String planfilter)
             throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_EXISTING");
		headers[1] = makeArg(planfilter);

		if (processRequest("LDF_ExistingPlans1", 2) == false)
		    return null;

		String[] result = new String [responseData.size() - 1];
		responseData.removeElementAt(0);		// remove the ACK element
		responseData.copyInto(result);

		return result;
	}

	/**
	*	method LDF_ExistingPlans - returns a list of existing plans at the LDF component
	*/
	public boolean
	LDF_ExistingPlans(String planfilter, String profilename)
             throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_EXISTING");
		headers[1] = makeArg(planfilter);
		headers[2] = makeArg(profilename);

		return processRequest("LDF_ExistingPlans2", 3);
	}

	/*
      	** method LCM_PutProfile - save instance of profile in server
   		**
    	** param  String - name of the profile
   	   	** param  char[] - String data
     	** returns processRequest()
    */
	public boolean
	LCM_PutProfile(String name, char data[])
             throws java.io.IOException
	{
		String contentType = "text";
		long datalen = getDataLength(data);

		headers[0] = makeCommand("LCM", "PRF_PUT");
		headers[1] = makeContentLength(datalen, contentType);
		headers[2] = makeArg(name);

		clearInputData();
		inputData = new char[(int) datalen];
		inputData  = data.clone();

		return processRequest("LCM_PutProfile", 3, datalen);
    }


	/**
	* method isServerFile - verifies if a server file or directory exists
	*/
	public boolean
	isServerFile(String filename)
				throws EpicException
	{
		boolean isFile = false;
		String respStr = execCmd("DIR " + filename);

		if (respStr != null && respStr.length() > 0)
		{
			char c = respStr.charAt(0);
			if (c == 'F' || c == 'f' || c == 'D' || c == 'd')
				isFile = true;

			flushBuffer(inBuffer);
		}

		return isFile;
	}

	// method LxmpConnection()
	public
	LxmpConnection()
	{
		initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT, false, LxPortal.USERID);
	}

	// method LxmpConnection(hostname, port, user)
	public
	LxmpConnection(String hostname, int port, String user)
	{
		initConnection(hostname, null, port, false, user);
	}

	/**
	*	method LxmpConnection(OutPost op)
	*		connects to the remote host of the given OutPost, or to the local host if op is null
	*/
	public
	LxmpConnection(OutPost op)
	{
		if (op == null)
			initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT, false, LxPortal.USERID);
		else
        	initConnection(op.getRemoteHost(), op.getIPAddress(), op.getRemotePort(), true, op.fetchUserID());

        this.op = op;
        if (this.op != null && this.op.getUserID("#IP.get#") != null)    // initially will be set to false
            bUseIPaddr = true;
	}

	/**
	*	method finalize - called when gc'ed (commands are added here for cleanup)
	*/
	public void
	finalize()
	{
		closeLxmpConnection();
		/* drop the link to the OutPost */
		if (op != null)
			op = null;
	}

	/**
	 *	method initConnection - common code for all constructors
	 */
	private void
	initConnection(
	  String hostname,
	  String ipAddr,
	  int port,
	  boolean remoteHost,
	  String user)
	{
    this.remoteServer = remoteHost;
		this.hostName = hostname;
		this.sHostName = hostname.toLowerCase();
	    this.ipAddress = ipAddr;
	    op = null;
	    if (ipAddress == null)
	        ipAddress = hostName;

		this.hostPort = port;

		this.userID = user;

		this.headers = new String [ARGNUM];
   		this.responseData = new Vector();

		if (sCodeBase == null)
	   		sCodeBase = "http://" + ipAddress + ":" + hostPort;		/* use ip address	*/

	    bUseIPaddr = false;
	}

	/**
	*	method openLxmpConnection - opens a connection to the host using
	*		the host name (this method is used after a close or
	*		instead of method openFirstLxmpConnection)
	*/
	public boolean
	openLxmpConnection()
				throws UnknownHostException, IOException
	{
		if (tcpSocket != null)		// the socket is already open
			return false;

		boolean retVal = false;

		/* default status */
		conStatus = STS_NORMAL;
		boolean sessionInvalid = false;
		boolean bFirstConn = bFirstConnection;
		bFirstConnection = false;

		connected = false;

   		try
   		{
			if (remoteServer == true)
				tcpSocket = NetworkUtilities.getRemoteSocket(ipAddress, hostPort);
			else
	   			tcpSocket = new Socket(hostName, hostPort);

			if (tcpSocket == null)
				return false;

   			InetAddress inetAddr = tcpSocket.getInetAddress();
   			if (ipAddress.equals(hostName))		/* then use obtained IP instead of host name */
				ipAddress = inetAddr.getHostAddress();
			String tmp = inetAddr.getHostName().trim();
			if (tmp != null)
   			{
   				hostName = tmp;
				int pos = tmp.indexOf(".");
				if (pos > 0 && !LxmpUtils.looksLikeIP(tmp))
					sHostName = tmp.substring(0, pos);
				else
					sHostName = tmp;
				sHostName = sHostName.toLowerCase();
   			}

			/* get output and input streams */
  			outBuffer = new PrintWriter(tcpSocket.getOutputStream(), true);
   			inBuffer = new BufferedReader(new InputStreamReader(tcpSocket.getInputStream()));

   			retVal = true;
			connected = true;
			vOpenCons.addElement(this);		// add this too to open alive connections
  		}
		catch (UnknownHostException e)	/* this is either an IP with and error in notation or not pingable host name */
   		{
  			tcpSocket = null;		// just in case anything was allocated
			retVal = false;
			conStatus = STS_UNKNOWN_HOST;

			if (bFirstConn == false && remoteServer == false && ipAddress.equals(hostName) == false)
			{
				// try using hostName
   				try
   				{
					tcpSocket = NetworkUtilities.getRemoteSocket(hostName, hostPort);
					if (tcpSocket != null)
					{
						/* get output and input streams */
  						outBuffer = new PrintWriter(tcpSocket.getOutputStream(), true);
   						inBuffer = new BufferedReader(new InputStreamReader(tcpSocket.getInputStream()));

   						retVal = true;
						connected = true;

						conStatus = STS_NORMAL;		// be optimistic
					}
				}
				catch (UnknownHostException e2)
				{
					e2.printStackTrace();
					LxPortal.writeLog(this, "UnknownHostException: " + e.getMessage(), 64);

					throw e2;
				}
				catch (IOException e2)
				{
					throw e2;
				}
			}
			else
				throw e;
   		}
		catch (IOException e)
   		{
			String servErr;
			tcpSocket = null;		// just in case anything was allocated
			connected = false;
			sessionInvalid = false;

			String excp = e.getMessage();

			if (excp.indexOf("Operation timed out") >= 0)
				conStatus = STS_TIMEDOUT;

			LxPortal.writeLog(this, "IOException: " + excp, 64);

			if (sessionInvalid)
			{
				servErr = sHostName + ":" + hostPort + " - session has become invalid.\n" +
					 "Please 'Login' again to portal.";
				if (remoteServer)
    				servErr = sHostName + ":" + hostPort + " - session has become invalid.\n" +
						"Please 'Connect' again.";
				if (conStatus == STS_NORMAL)
					conStatus = STS_SESSIONINVALID;
			}
			else
			{
				servErr = sHostName + ":" + hostPort + " - check if server is running and " +
					LxPortal.sPortalName + " components are started/active.";
				if (conStatus == STS_NORMAL)
					conStatus = STS_NOTRESPONDING;
			}

			/* create the new exception and throw it */
			IOException e2 = new IOException(servErr);
			throw e2;
		}

		if (retVal == true)
		{
			if (userID != null)
			{
				// Already logged in?
				sessionInvalid = true;
				if (LOC_LocalUserId(LxPortal.PROFILE, userID) == false)
				{
					userID = null;
					closeLxmpConnection();
					conStatus = STS_SESSIONINVALID;
					sessionInvalid = false;
		   			String servErr = sHostName + ":" + hostPort + " - session has become invalid.\n" +
							"Please 'Login' again to portal.";
					IOException e2 = new IOException(servErr);
					throw e2;
	   			}
	   		}

		   	if (LxPortal.getTraceLevel(TRACE_NET) == true)
   			{
   	   			LxPortal.writeLog(this, "open Lxmp [r = " +
	   		   remoteServer + "] " + hostName + ":" + hostPort + " - sHostName = " + sHostName + " - IP = " + ipAddress + " - obj = " + this, TRACE_NET);
			}
		}
		LxmpUtils.DebgMesg("++ open LXMPs = " + vOpenCons.size());
   		return retVal;
	}

	/**
	*	method openFirstLxmpConnection - opens connection to the host
	*		after instantiating
	*/
	public boolean
	openFirstLxmpConnection()
				throws UnknownHostException, IOException
	{
		bFirstConnection = true;

		try
		{
			boolean b = openLxmpConnection();

			bFirstConnection = false;
			return b;
		}
		catch (UnknownHostException e)
		{
			throw e;
		}
		finally
		{
			bFirstConnection = false;
		}
	}

	// method getFile (returns a reader for an input stream which can be
	//	used directly)
	public BufferedReader
	getFile(String filename)
			throws IOException
	{
		LxPortal.writeLog(this, "getFile " + filename, TRACE_ERR);

		BufferedReader retReader = null;
		InputStream stream = null;

		try
  		{
    		if (remoteServer == true)
    			stream = getRemoteInputStream(filename);
    		else
    			stream = getLocalInputStream(filename);
  		}
  		catch (MalformedURLException e)
  		{
  			e.printStackTrace();
			LxPortal.writeLog(this, "MalformedURLException: " + e.getMessage(), 16);
			throw new IOException(e.getMessage());
  		}

	  	if (stream != null)
	  	{
	   		retReader = new BufferedReader(new InputStreamReader(stream));
	  	}

		return retReader;
	}

	/**
	*	method closeFile - closes the reader
	*/
	public boolean
	closeFile(BufferedReader buff)
	{
		boolean bRet = false;

		if (buff != null)
	  	{
    		try
    		{
    			/* close the reader */
       			buff.close();
       			bRet = true;
    		}
    		catch (IOException ioe)
    		{
    		}
   		}

		return bRet;
	}

	public boolean
	closeFile(InputStream stream)
	{
		boolean bRet = false;

		if (stream != null)
	  	{
    		try
    		{
    			/* close the input stream */
       			stream.close();
       			bRet = true;
    		}
    		catch (IOException ioe)
    		{
    		}
   		}

		return bRet;
	}

	/**
	* method getFileStream() - returns es java.io.InputStream for the given file name
	*/
	public InputStream
	getFileStream(String filename)
    		throws IOException
	{
  		InputStream stream = null;

		try
  		{
    		if (remoteServer == true)
    			stream = getRemoteInputStream(filename);
    		else
    			stream = getLocalInputStream(filename);
  		}
  		catch (MalformedURLException e)
  		{
			LxPortal.writeLog(this, "MalformedURLException", 16);
			throw new IOException(e.getMessage());
  		}

  		return stream;
	}

	/**
	*	method getIPAddress
	*/
	public String
	getIPAddress()
	{
		if (ipAddress != null)
			return ipAddress;
		else
			return this.hostName;
	}

	/**
	*	method getHostAndIP - returns "hostname;ipaddress"
	*/
	public String
	getHostAndIP()
	{
		return hostName + ";" + ipAddress;
	}

	/**
	*	method getErrorInfo returns the cause of the error
	*/
	public LxmpError
	getErrorInfo()
	{
		return errorInfo;
	}

	/**
	*	method getErrorText returns the text of the last error
	*/
	public String
	getErrorText()
	{
		if (errorInfo != null)
			return errorInfo.Text;

		return "no error details available";
	}

	/**
	 * method LDF_PlanProgress
	 * 	Input:
	 *		planname  - The name of the LDF plan
	 *	Output:
	 *		progressText - the progress of the plan
	 */
	public String[]
	LDF_PlanProgress(String planname)
             throws IOException
	{
		/* Make necessary LXMP headers */
		headers[0] = makeCommand("LDF", "PLN_PROGRESS");
		headers[1]=	makeArg(planname);

		String[] firstPlans = null;

		if (processRequest("LDF_PlanProgress", 2) == true)
		{
			firstPlans = new String [responseData.size()];
			for (int i=0;i<responseData.size()-1;i++)
			{
				firstPlans[i] = new String((String)responseData.elementAt(i+1));
			}
		}
		return firstPlans;
	}

   /*
   	** method LCM_GetProfileInfo
   	** Input:
   	**		name	   : The name of the profile
   	** Output
   	**	 	null if fail
   	**		Profile Info Text
     */
	public String
	LCM_GetProfileInfo(String name)
		throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_INFO");
		headers[1] = makeArg(name);

		if (processRequest("LCM_GetProfileInfo", 2) == false)
				return null;

		return getFirstAnswer();
	}

	/**
	* method LOC_CheckUpdates
	*/
	public boolean
	LOC_CheckUpdates(String product, String platform)
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("5");		// arg1: 5 = check for updates
		headers[2] = makeArg(product);
		headers[3] = makeArg(platform);

		if (processRequest("LOC_CheckUpdates", 4) == false)
    		return false;

		return true;
	}

    /*
      	** method LDF_GetLogPlan
      	** Input :
      	**		planname : The name of the plan
      	**	Output : The full path of the log file
   	 */
  	public String
  	LDF_GetLogPlan(String planname)
		throws IOException
  	{
  		/* Make necessary LXMP components */
  		headers[0] = makeCommand("LDF", "PLN_LOGFILE");
  		headers[1] = makeArg(planname);

  		if (processRequest("LDF_GetLogPlan", 2) == false)
				return null;

  		return getFirstAnswer();
  	}

	/**
	* method LDF_KillPlan
	*/
	public boolean
	LDF_KillPlan(String planname)
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_KILL");
		headers[1] = makeArg(planname);
		headers[2] = makeArg("plan");

		return processRequest("LDF_KillPlan", 3);
	}

	/**
	* method LDF_LimitPlan
	*	@return -1 on failure, 0 if both answers are "0",
	*		1 if the first answer is not "0", 2 if only the second one is not "0"
	*/
	public int
	LDF_LimitPlan(String planname)
		throws IOException
	{
		int result = -1;

		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_LIMIT");
		headers[1] = makeArg(planname);

		if (processRequest("LDF_LimitPlan", 2) == true && responseData.size() >= 3)
		{
			result = 0;
			if (((String)responseData.elementAt(1)).equals("0"))
			{
				if (!((String)responseData.elementAt(2)).equals("0"))
					result = 2;
			}
			else
				result = 1;
		}

		return result;
	}

	/**
	*	method getSocket(void) returns the underlying socket
	*	use with caution!!!
	*/
	public Socket
	getSocket()
	{
		return tcpSocket;
	}

	// method LCM_KillStep
	public boolean
	LCM_KillStep()
	{
		boolean result = false;

		headers[0] = makeCommand("LCM", "LCM_KILL");

		try
		{
			result = sendHeader(1);
		}
		catch (Exception e)
		{
			System.out.println("++ LCM_KillStep - error: " + e.getMessage());
		}

		if (result == false)
		{
			LxPortal.writeLog(this, "LCM_KillStep failed", TRACE_FLW);
		}
		else
			LxPortal.writeLog(this, "LCM_KillStep successful", TRACE_NET);

		return result;
	}

	// method closeServerResources - closes all open files and ports at the server
	public void
	closeServerResources()
		throws IOException
	{
		headers[0] = makeCommand("LCM", "GEN_CLOSE");
		processRequest("closeServerResources", 1);

		headers[0] = makeCommand("LDF", "GEN_CLOSE");
		processRequest("closeServerResources", 1);
	}

	/**
	* method LOC_UserPermit - check UserPermit set
	*/
	public String
	LOC_UserPermit(String user)
				throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC", "USR_PERMIT");
		headers[1] = makeArg("0");
		headers[2] = makeArg(user);

		if (processRequest("LOC_UserPermit", 3) == false)
			return null;

		return getFirstAnswer();
	}

	/**
	* method LOC_UserList - get users or groups list
	* @param mask - selection mask, sent as a number
	*/
	public String[]
	LOC_UserList(int mask)
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC", "USR_LIST");
		headers[1] = makeArg((new Integer(mask)).toString());
		headers[2] = makeArg("1");

		if (processRequest("LOC_UserList", 3) == false)
				return null;

		String[] result = new String [responseData.size() - 1];
		responseData.removeElementAt(0);		// remove the ACK element
		responseData.copyInto(result);

		return result;
	}

	/**
        * method LOC_UserChange - change a user,
      	**
      	** Input:
      	**
      	**	0      : Changing a user
      	**	name   : Name of the user
      	**      status : enter user's status or password
        */
    	public boolean
    	LOC_UserChange(String name, String title , String newtitle)
                throws IOException
    	{
      	/* Make necessary LXMP components */
      		headers[0] = makeCommand("LOC", "USR_CHANGE");

		headers[1] = makeArg("0");
		headers[2] = makeArg(name);
		headers[3] = makeArg(title);
		headers[4] = makeArg(newtitle);

		if (processRequest("LOC_UserChange3", 5) == false)
			return false;
		return true;

    	}

    	/**
        * method LOC_UserChange - change a user,
      	** 
      	** Input:
      	**
      	**	0      : Changing a user
      	**	name   : Name of the user
      	**      status : enter user's status or password
        */
    	public boolean
    	LOC_UserChange(String name, String status)
                throws IOException
    	{
      	/* Make necessary LXMP components */
      		headers[0] = makeCommand("LOC", "USR_CHANGE");

		headers[1] = makeArg("0");
		headers[2] = makeArg(name);
		headers[3] = makeArg(status);

		if (processRequest("LOC_UserChange2", 4) == false)
			return false;
		return true;

    	}

		/**
        * method LOC_UserChange - change a user
      	** Input:
      	**
      	**	1 : Changing  user permission
      	**
      	**	userName   : Name of the user
      	**      permission : 0 is sent as "0", any other value as "1"
        */
    	public boolean
    	LOC_UserChange(String name, int permission )
                throws IOException
    	{
      		/* Make necessary LXMP components */
      			String perm = null;
		if (permission ==  0)
			perm = "0";
		else
		    	perm = "1";
      			headers[0] = makeCommand("LOC", "USR_CHANGE");
		headers[1] = makeArg("1");
		headers[2] = makeArg(name);
		headers[3] = makeArg(perm);

		if (processRequest("LOC_UserPermission", 4) == false)
			return false;
		return true;
    	}

	/**
   	* method LOC_GetLicense
   	** get the license for the given product
   	** Input:
   	**		product, version, feature (null is sent as empty)
   	** Output
   	**	 	true if the request succeeded
     */
	public boolean
	LOC_GetLicense(String product, String version, String feature)
		throws IOException
	{
		int argNum = 5;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("L");
		headers[2] = makeArg(version);
		headers[3] = makeArg(product);
		if (feature == null)
			feature = "";
		headers[4] = makeArg(feature);

        if (LsPars.DEBUG_MODE == true)	// force license renewal
        {
        	headers[5] = makeArg("force");
        	argNum++;
   		}

		if (processRequest("LOC_GetLicense", argNum) == false)
			return false;

		return true;
	}

	public String[]
	LOC_LicenseServers()
	{
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("l");

		String[] servers = null;

		try
		{
    		if (processRequest("LOC_LicenseServers", 2) == true)
    		{
    			String tmpStr = getFirstAnswer();
    			if (tmpStr != null)
    			{
					// token fields separated by ";"
					StringTokenizer	st1 = new StringTokenizer(tmpStr, ";");
					servers = new String[st1.countTokens()];
					for (int g = 0; g < servers.length; g++)
						servers[g] = st1.nextToken();
    			}
    		}
		}
		catch (IOException e)
		{
		}

		return servers;
	}

	/**
	 * method LOC_DownLoadStatus - getting Checking for upgrades status
   	**
     	** Output
     	**	null - fail
     	**  otherwise the status text
     */
	public String
	LOC_DownLoadStatus()
    		throws IOException
	{
  		/* Make necessary LXMP components */
  		headers[0] = makeCommand("LOC", "AUTO_STAT");

 	 	if (processRequest("LOC_DownLoadStatus", 1) == false)
				return null;

		return getFirstAnswer();
	}

	/**
    * method LOC_ConnectToLDF 
	**/
	public boolean
	LOC_ConnectToLDF()
	{
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("LDF");		// arg1: connect to LDF

		boolean result = false;

		try
		{
			result = processRequest("LOC_ConnectToLDF", 2);
		}
		catch (IOException e)
		{
		}

		return result;
	}

    /*
     ** Returns the last token of the server's port numbers and IP answer,
     ** or an empty string on failure
     **/
    public String
    LOC_getServerAddress()
    {
    	String hName = "";

    	headers[0] = makeCommand("LOC", "PORT_NMBRS_AND_IP");
 	 	try
 	 	{
 	 	    if (processRequest("LOC_getServerAddress", 1) == false)
            {
				return hName;
            }
 	 	}
 	 	catch (Exception e)
 	 	{
 	 	    return hName;
        }

		String list = getFirstAnswer();
		if (list != null)
		{
			StringTokenizer	st1 = new StringTokenizer(list, " ");
			while (st1.hasMoreTokens())
				hName = (String)st1.nextElement();
		}

		return hName;
    }

    /**
    * method getShortHostName - returns the short host name (no domain)
    */
    public String
    getShortHostName()
    {
    	return sHostName;
    }

	/**
	** method LCM_ExistingProfiles - returns all profiles in the database
	**/
    public String
    LCM_ExistingProfiles()
             throws IOException
    {
		/* Make necessary LXMP components */
        headers[0] = makeCommand("LCM", "PRF_EXISTING");

        if (processRequest("LCM_ExistingProfiles", 1) == false)
				return null;

        if (responseData.size() <= 1)
			return null;
		else
        	return getFirstAnswer();
	}

	/**
    * method LOC_Delete
    ** Input:
    **		name   : the user to delete
    **		option : optional extra argument, sent only if not empty
    ** Output:
    **   false: Failed to delete the user on the server
    **   true: User has been deleted successfully on the server
    *******************************************************/
    public boolean
    LOC_Delete(String name, String option)
    		throws IOException
  	{
       	headers[0] = makeCommand("LOC", "USR_DELETE");

       	int i= 3;

  		headers[1] = makeArg("0");
  		headers[2] = makeArg(name);

		if (option != null && option.length() > 0)
		{
			headers[3] = makeArg(option);
			i = 4;
		}

		if (processRequest("LOC_Delete", i) == false)
			return false;
		return true;
  	}

   	/**
   	* method LDF_CreateTask   
   	*
      	** Input:
      	**		planId	   : Plan id
		**		moduleId   : Module id
		**	options : Options
     */
	public boolean
	LDF_CreateTask(String planId, String moduleId, String options)
		throws IOException
	{
		/* Make necessary LXMP components */
		int argNum = 3;

		headers[0] = makeCommand("LDF", "TSK_CREATE");
		headers[1] = makeArg(planId);
		headers[2] = makeArg(moduleId);

		if (options != null)
		{
        	headers[3] = makeArg(options);
        	++argNum;
		}

		return processRequest("LDF_CreateTask", argNum);
	}

	/**
        * method LDF_ModifyTask
     **------------------------------------------
      	** Input:
        **		s1         : The id of the task
      	**		s2   : The content of the task
      	**		s3	   : Option for the task
     **-------------------------------------------
     */
    public boolean
    LDF_ModifyTask(String s1,String s2,String s3)
                throws IOException
    {
      /* Make necessary LXMP components */

		headers[0] = makeCommand("LDF", "TSK_MODIFY");
		headers[1] = makeArg(s1);
		headers[2] = makeArg(s2);
      	headers[3] = makeArg(s3);

		return processRequest("LDF_ModifyTask", 4);
    }

	/**
        * method LDF_GetPlan - get plan details
      	** Input:
        **	s1    : The id of the plan
     **-------------------------------------------
     */
    public String
    LDF_GetPlan(String s1)
                throws IOException
    {
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_GET");
		headers[1]=	makeArg(s1);

		if (processRequest("LDF_GetPlanPredefined1", 2) == false)
			return null;

		return getFirstAnswer();
    }

	/**
        * method LDF_GetPlan - get details of the current plan
     **-------------------------------------------
     */
    public String
    LDF_GetPlan()
                throws IOException
    {
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_GET");

		if (processRequest("LDF_GetPlan0", 1) == false)
				return null;

		return getFirstAnswer();
    }

    /*
     ** method LDF_GetTasks - gets a list of currently existing tasks from the LDF
     ** -----------------------------
     ** Input: none
     **
     ** Output: The tasks in the LDF database
     **-------------------------------------
     */
    public String
    LDF_GetTasks()
       	    throws IOException
    {
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "TSK_EXISTING");

    		if (processRequest("LDF_GetTasks", 1) == false)
				return null;

    		return getFirstAnswer();
    }

	/**
	* method LOC_GetIPFilters
	*/
	public String
	LOC_GetIPFilters()
			throws IOException
	{
		headers[0] = makeCommand("LOC", "IPF_GET");

		if (processRequest("LOC_GetIPFilters", 1) == false)
			return null;

		return getFirstAnswer();
	}

	/**
	** method LDF_CheckPlan
 	**-----------------------------------------------------------
 	** Output:
 	**   modulenumber   : Number of modules as they are found in the plan
 	**   executednumber : Number of executed modules of the plan
 	**   successnumber  : Number of succeessful modules of the plan
 	*/
        
    public int[]
    LDF_CheckPlan() 
             throws IOException
    {
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_CHECK");

		if (processRequest("LDF_CheckPlan", 1) == false)
			return null;

		int plannumber[] = new int[3];
		int i = 0;
		String val = getFirstAnswer();
		if (val == null)
			return null;

		StringTokenizer st1 = new StringTokenizer(val,
							  " ");

		while (st1.hasMoreTokens())
		{
			String no = st1.nextToken();
			plannumber[i++] = (new Integer (no)).intValue();
		}

		return plannumber;
    }

	/**
	 * method closeServerEnd
	 */
	public void
	closeServerEnd()
	{
		headers[0] = makeCommand("LOC", "GEN_STOP");

		clearResponse();
		try
		{
			sendHeader(1);
		}
		catch (IOException e)
		{}
	}

    /**
    * method LCM_GetRepository - get content of a repository and return it
    */
    public String
    LCM_GetRepository(String s1,String option)
              throws IOException
    {
		headers[0] = makeCommand("LCM", "REP_RETRIEVE");
		headers[1] = makeArg(s1);
        headers[2] = makeArg(option);

 	 	if (processRequest("LCM_GetRepository", 3) == false)
			return null;

		if (responseData.size() <= 1)
        {
			errorInfo = new LxmpError("no data from request");
           	return null;
        }

		return getFirstAnswer();
    }

	/**
      	** method LDF_GetAllActivePlans
      	** Output : pairs of (name, status) of the active plans, null if fail
   	 */
  	public String[]
  	LDF_GetAllActivePlans(String profilename)
                throws IOException
  	{
		/* Make necessary LXMP components */
        int argNum = 1;

		headers[0] = makeCommand("LDF", "PLN_ACTIVE");

		if (profilename != null)
		{
			headers[1] = makeArg(profilename);
		  	headers[2] = makeArg(";");
        	argNum += 2;
        }

		if (processRequest("LDF_GetAllActivePlans", argNum) == false)
			return null;

		responseData.removeElementAt(0);		// remove the ACK element

		String[] firstPlans = new String [responseData.size() * 2];

		for (int i=0; i < responseData.size(); i++)
		{
			StringTokenizer st1 = new StringTokenizer((String)responseData.elementAt(i), ";");
			String status = st1.nextToken();
			String name = st1.nextToken();
			if (name != null && status != null)
			{
				firstPlans[i * 2] = name;
				firstPlans[i * 2 + 1] = status;
			}
		}
		return firstPlans;
 	}

    /**
    * method LOC_PrepareDisplay
    */
    public String
    LOC_PrepareDisplay(String s1)
              throws IOException
    {
		headers[0] = makeCommand("LOC", "OUT_DISPLAY");
		headers[1] = makeArg(s1);

    	if (processRequest("LOC_PrepareDisplay", 2) == false)
			return null;

		return getFirstAnswer();
   }

	/**
	**	method LOC_LocalUserId - authenticate
	**	Input:
	**		profile	: the portal session
	**		user : the portal user
	**	Output:
	**		false : command fails,
	**	true : command succeeded.
	*/
	public boolean
    LOC_LocalUserId(String profile , String user)
              throws IOException
    {
		headers[0] = makeCommand("LOC", "USR_IDENT");
		headers[1] = makeArg("0");
		headers[2] = makeArg(profile);
        headers[3] = makeArg(user);

        if (processRequest("LOC_LocalUserId", 4) == false)
			return false;

		return true;
    }

	/**
        * method LDF_RenamePlan
      	** Input : 
        **	oldplanname : old name of the plan
        **	newplanname : new name of the plan
        **	
     *-------------------------------------------*/
    public boolean
    LDF_RenamePlan(String oldplanname,String newplanname) 
                throws IOException
    { 
   		/* Make necessary LXMP components */ 
 		headers[0] = makeCommand("LDF", "PLN_RENAME"); 
		headers[1] = makeArg(oldplanname); 
       	headers[2] = makeArg(newplanname); 

 		if (processRequest("LDF_RenamePlan", 3) == false)
            return false; 
		return true; 
    } 

	/**
	 * method LCM_OpenOutput  
  	**
  	** Input:
  	** 		outname : Name of the output channel
	** Output
	**    false : Failed to open the channel
	**    true : Channel opened successfully */
	public boolean
	LCM_OpenOutput(String outname)
    		throws IOException
	{
   		/* Make necessary LXMP components */
   		headers[0] = makeCommand("LCM", "OUT_OPEN");
		headers[1] = makeArg(outname);

		if (processRequest("LCM_OpenOutput", 2) == false)
			return false;
		return true;  
	}

	/**
      	** method getFirstAnswer() - returns the frirst line of
   	 **   the response.
   	 */
	private String
	getFirstAnswer()
	{
    		if (responseData.size() < 2)
				return null;

		return (String)responseData.elementAt(1);
	}

   	/**
   	** method LOC_VersionDetails
	** 	
    **	@param version - if null return the version info of the server
    **		otherwise, we produce the version of the versionCode presented
    **		by the parameter
	**
   	** Output:
   	**  detailed information about the server
   	*/

	public String
	LOC_VersionDetails(String version)
    		throws IOException
  	{
  			/* Make necessary LXMP components */
  		int ind = 1;

  		headers[0] = makeCommand("LOC", "VERSION");

		if (version != null)
		{
			headers[1] = makeArg(version);
			ind++;
		}

  		if (processRequest("LOC_VersionDetails", ind) == false)
				return null;

  		return getFirstAnswer();
  	}

	/**
  	**	method LCM_GetQuestion
  	**	Input:
  	**			question : the user question
   	**			user : the portal user
   	**	Output:
   	**		the user answer.
  	*/
	public String
	LCM_GetQuestion(String question,String user)
    		throws IOException
  	{
   		/* Make necessary LXMP components */
  		headers[0] = makeCommand("LCM", "QST_GET");
		headers[1] = makeArg(question);
        headers[2] = makeArg(user);

		if (processRequest("LCM_GetQuestion", 3) == false)
				return null;

  		return getFirstAnswer();
  	}

	/**
	**	method LDF_ExecutePlan - executes a LDF plan
	**	Input:
	**		s1 : The name of the plan
	**		s2 : may be an option
	**		s3 : username
	**		s4 : starting step
	**
	**	Output:
	**		false : command fails,
	**	true : command succeeded.
	*/
	public boolean
    LDF_ExecutePlan(String s1,String s2, String s3, String s4)
        throws IOException
    {
		headers[0] = makeCommand("LDF", "PLN_EXEC");
		headers[1] = makeArg(s1);
        headers[2] = makeArg(s2);
        headers[3] = makeArg(s3);
        headers[4] = makeArg(s4);

        if (processRequest("LDF_ExecutePlan", 5) == false)
			return false;

		return true;
    }

	/**
	**	method LDF_OpenPlan - opens a plan
	**	Output:
	**		the first answer, or null if fail (the error text then
	**		includes the plan state if the server reported one)
	*/
	public String
	LDF_OpenPlan(String s1, String s2)
		throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_OPEN");
		headers[1] = makeArg(s1);
		headers[2] = makeArg(s2);

		if (processRequest("LDF_OpenPlan", 3) == false)
		{
			if (errorInfo != null && errorInfo.ExtraInfo != null)
				errorInfo.Text = errorInfo.Text + " - " + getPlanStateString(errorInfo.ExtraInfo);
			return null;
		}

		return getFirstAnswer();
	}

	/**
	**	method getPlanStateString - converts a numeric plan state into its text
	*/
	private String
	getPlanStateString(String state)
	{
		int iState;

		try
		{
			iState = Integer.parseInt(state);
		}
		catch (NumberFormatException e)
		{
			iState = -33;
		}

		return PlanStatus.stateToString(iState);
	}

	/**
	**	method LOC_LoadUpdates - Loads updates
	**	-----------------------------------
	**	Input:
	**		product  : the product
	**		platform : the platform
	**		version  : the version (null is sent as empty)
	*/
	public boolean
	LOC_LoadUpdates(String product, String platform, String version)
		throws IOException
	{
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("4");		// arg1: 4 = load updates
		headers[2] = makeArg(platform);
		headers[3] = makeArg(product);
		if (version == null)
			version = "";
		headers[4] = makeArg(version);

		if (processRequest("LOC_LoadUpdates", 5) == false)
			return false;

		return true;
	}

	/**
	* method LOC_GetUpdates(String platform, String version, String release)
	*	@return a String array of 4 fields taken from the ':' separated answer
	*		(missing fields are empty), or null if fail
	*/
	public String[]
	LOC_GetUpdates(String platform, String version, String release)
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("3");
		headers[2] = makeArg(version);
		headers[3] = makeArg(platform);
		if (release == null)
			release = "";
		headers[4] = makeArg(release);

		if (processRequest("LOC_GetUpdates", 5) == false)
			return null;

		String[] result = {"OK", "", "", ""};

		String tmpStr = getFirstAnswer();
		if (tmpStr != null)
		{
			StringTokenizer	st1 = new StringTokenizer(tmpStr, ":");
			for (int g = 0; g < result.length; g++)
			{
				String tkn = "";
				if (st1.hasMoreTokens())	// no not tokens means empty slot
					tkn = st1.nextToken();
				result[g] = tkn;
			}
		}

		return result;
  	}

	/**
	* method GetUpdateStatus returns a list of updates
	* 	currently downloaded
	*/
	public String[]
	GetUpdateStatus(String host)
	{
 	  	/* Make necessary LXMP components */
  	  	headers[0] = makeCommand("LOC", "AUTO_UPD");
  	  	headers[1] = makeArg("S");
  	  	headers[2] = makeArg(host);
  
  	  	try
  	  	{
			if (processRequest("GetUpdateStatus", 3) == false)
	    		return null;
  		}
  		catch	(IOException e)
  		{
	  		return null;
   		}
   
		String tmpStr = getFirstAnswer();
		String[] resultStr = null;
		if (tmpStr != null)
		{
			try
			{		
		    	resultStr = LxmpUtils.fileReadintoString(this, tmpStr);
		    	if (resultStr.length <= 0)
			 		return null;  	  
		    }
		    catch (JHLException e)
		    {
		     	return null;
		    }
	  	}
	  	return resultStr;
	}

	/**
	* method DeleteUpdateStatus 
	*/
	public void
	DeleteUpdateStatus()
   	{
  	  	/* Make necessary LXMP components */
  	  	headers[0] = makeCommand("LOC", "AUTO_UPD");
  	  	headers[1] = makeArg("D");

  	  	try
  	  	{
			processRequest("DeleteUpdateStatus", 2);
  		}
  		catch	(IOException e)
  		{
   		}
	}

	/**
	* method StartInstallation
	*/
	public boolean
	StartInstallation(String name)
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("I");
		headers[2] = makeArg(name);

		boolean result = false;

		try
		{
			result = processRequest("StartInstallation", 3);
		}
		catch (IOException e)
		{
		}

		return result;
	}
	
	/**
	** method LCM_PutTemplate - save instance of template in server
	*
    ** param  String - name of the template
   	** param  char[] - String data
     ** returns processRequest()
    */
	public boolean
	LCM_PutTemplate(String pname, char data[])
             throws java.io.IOException
	{
		String contentType = "text";
		long datalen = getDataLength(data);

		headers[0] = makeCommand("LCM", "TPL_PUT");
		headers[1] = makeContentLength(datalen, contentType);
		headers[2] = makeArg(pname);

		clearInputData();
		inputData = new char[(int) datalen];
		inputData  = data.clone();

		return processRequest("LCM_PutTemplate", 3, datalen);
    }

   /**
   	** method LOC_PutIPFilters
   	** save instance of IPFilter in server
   	*
    ** param  char[] - String data
   	** returns processRequest()
    */
	public boolean
	LOC_PutIPFilters(char data[])
             throws java.io.IOException
	{
		String contentType = "text";
		long datalen = getDataLength(data);

		headers[0] = makeCommand("LOC", "IPF_PUT");
		headers[1] = makeContentLength(datalen, contentType);

		clearInputData();
		inputData = new char[(int) datalen];
		inputData  = data.clone();

		return processRequest("LOC_PutIPFilters", 2, datalen);
    }

    	/*
      	** method LDF_PutPlan - save instance of plan in server
   
        ** @param   char[] - String data
      	** @returns processRequest() 
     */
  	public boolean
  	LDF_PutPlan(char data[])
                 throws java.io.IOException
  	{
 		String contentType = "text";
		long datalen = getDataLength(data);

 		headers[0] = makeCommand("LDF", "PLN_PUT");
		headers[1] = makeContentLength(datalen, contentType);

 		clearInputData();
		inputData = new char[(int) datalen];
		inputData  = data.clone();

 		return processRequest("LDF_PutPlan", 2, datalen);
  	}

	/**
	** method LOC_CreateTar - sends the given data to create a tar archive at the server
	** @param name - name of the archive
	** @param data - String data
	** @param flag - sent as "1" if true, "0" otherwise
	*/
	public boolean
	LOC_CreateTar(String name, char data[], boolean flag)
		throws java.io.IOException
	{
		String contentType = "text";
		long datalen = getDataLength(data);

		headers[0] = makeCommand("LOC", "TAR_CREATE");
		headers[1] = makeContentLength(datalen, contentType);
		if (flag)
			headers[2] = makeArg("1");
		else
			headers[2] = makeArg("0");
		headers[3] = makeArg(name);

		clearInputData();
		inputData = new char[(int) datalen];
		inputData  = data.clone();

		return processRequest("LOC_CreateTar", 4, datalen);
	}

	/**
	** method LOC_ImportTar - sends the given local file in binary mode to the server
	*/
	public boolean
	LOC_ImportTar(String fileName, String s1, String s2)
		throws IOException
	{
		File file = new File(fileName);

		headers[0] = makeCommand("LOC", "OUT_IMPORT");
		headers[1] = makeContentLength(file.length(), "bin");
		headers[2] = makeArg(s1);
		headers[3] = makeArg(s2);

		return processRequest("LOC_ImportTar", 4, file);
	}

	/**
   	** LCM_GetTemplate - returns a String of a template
   	** @param : String name -name of the template
   	*
   	** @returns The template content
    */
	public String
	LCM_GetTemplate(String name)
    		throws IOException
  	{
   		/* Make necessary LXMP components */
  		headers[0] = makeCommand("LCM", "TPL_GET");
		headers[1] = makeArg(name);

		if (processRequest("LCM_GetTemplate", 2) == false)
				return null;
  		return getFirstAnswer();
 	}

	/**
	** method LOC_DomainName
	** @return the domain name
	*/
	public String
	LOC_DomainName()
    {
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("O");

		String domain = null;

		try
		{
			if (processRequest("LOC_DomainName", 2) == true)
				domain = getFirstAnswer();

			if (domain != null)
				domain = domain.toLowerCase();
		}
		catch (IOException e) {}

		return domain;
	}

	/**
    	* method LOC_CreateUser
      	** Input :
      	*		name: Name of the user
	*		status: status of the user
      	**-----------------------------------------------------------
      	** Output :
      	*		false=>failed to create the user on the server
      	*		true=>user has been created successfully on the server
     */
	public boolean
	LOC_CreateUser(String name,String status)
    		throws IOException
  	{
   		headers[0] = makeCommand("LOC", "USR_CREATE");
		headers[1] = makeArg("0");
        headers[2] = makeArg(name);
        headers[3] = makeArg(status);

		if (processRequest("LOC_CreateUser" , 4) == false)
				return false;
		return true;
  	}

	/**
	* method testMail - returns null on success, otherwise an error text
	*/
	public String
	testMail(String to)
	{
		String result = null;

		headers[0] = makeCommand("LOC", "MAIL_TEST");
		headers[1] = makeArg(to);

		try
		{
			if (processRequest("testMail", 2) == false)
			{
				result = "no error reported";
				if (errorInfo != null)
					result = errorInfo.Text;
			}
		}
		catch (IOException e)
		{
			String errStr = e.getMessage();
			if (errStr == null)
				result = "IO exception reported";
			else
				result = "IO exception reported [" + errStr + "]";
		}

		return result;
	}

   	/**
      	** method LCM_GetTemplatesByType - retrieves all templates attached to the given type.
   	*
      	param  String - description of the type
     ** @returns String - contains na array of templates
     */
    public String
    LCM_GetTemplatesByType(String typDescript)
              throws java.io.IOException
    {
		headers[0] = makeCommand("LCM", "TPL_BY_TYP");
		headers[1] = makeArg(typDescript);

    		if (processRequest("LCM_GetTemplatesByType", 2) == false)
			return null;

		return getFirstAnswer();
    }

   	/**
      	** method LCM_GetEnvironmentValues - get all found items for the specified descriptor
   	*
    ** @param String pattern - the descriptor
     ** @returns the found values
    */
   	public String
   	LCM_GetEnvironmentValues(String pattern)
                throws java.io.IOException
   	{
      	headers[0] = makeCommand("LCM", "SYS_GET1");
    	headers[1] = makeArg(pattern);

    	if (processRequest("LCM_GetEnvironmentValues", 2) == false)
			return null;

		return getFirstAnswer();
  	}

   /**
    * method LCM_ExistingTemplates - gets a list of currently existing templates
    	* from the LCM.
    	*
    		* @return Returns a String containing templates in DB,null if failed.
   	*/
  	public String
  	LCM_ExistingTemplates()
              throws IOException
  	{
		/* Make necessary LXMP components */
 		  headers[0] = makeCommand("LCM", "TPL_EXISTING");

        if (processRequest("LCM_ExistingTemplates", 1) == false)
				return null;

        return getFirstAnswer();
 	}

  	/**
     	** method LCM_GetTypeByTemplate - returns the types of a specified template
  	*
  	*param   String - name of the template
  	*@return  String of types, null if failed
  	*/
   	public String
   	LCM_GetTypeByTemplate(String tpname)
                   throws java.io.IOException
   	{
    	headers[0] = makeCommand("LCM","TYP_SUPPORTED");
  		headers[1] = makeArg(tpname);

   		if (processRequest("LCM_GetTypeByTemplate", 2) == false)
				return null;

   		return getFirstAnswer();
    }

   /**
    * method LCM_GetExistingTypes
    */
   	public String
   	LCM_GetExistingTypes()
                throws IOException
   	{
		/* Make necessary LXMP components */
 		  headers[0] = makeCommand("LCM", "TYP_EXISTING");

 		  if (processRequest("LCM_GetExistingTypes", 1) == false)
				return null;

 		  return getFirstAnswer();
 	}

  	/**
   	** method LCM_GetProfile
   	*
  	** Input:
  	**		profileName   : Name of the profile
  	** Output
  	*	 	null if fail
  	**		Profile instance
    */
 	public String
 	LCM_GetProfile(String profileName)
    		throws IOException
  	{
   		/* Make necessary LXMP components */
  		headers[0] = makeCommand("LCM", "PRF_GET");
		headers[1] = makeArg(profileName);

		if (processRequest("LCM_GetProfile", 2) == false)
				return null;

  		return getFirstAnswer();
   	}

	/**
	 * method writeFile
	 *
	 * @param - data (vector of strings)
	 * @return - 0 for success, 1 on exception, 3 for bad data, 4 if the server write failed
	 */
	public int
	writeFile(Vector data, String name)
	{
		int ret = 3;
		int i;

    	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

    	for (i = 0; i < data.size(); i++)
    	{
        	String dataStr = (String)data.elementAt(i);
      		try
    		{
        		byteStream.write(dataStr.getBytes());
    		}
    		catch (Exception e)
    		{
    			// file contains bad data
    			return 3;
    		}
        	byteStream.write('\n');
    	}

    	try
    	{
			/* NOTE: We always save the data in text mode.
			 * The alternative would be to descriminate between
			 * text and non-text content just by looking for
			 * non-text chars.
			 */
        	ret = 0;

			boolean b = writeFile(name, "text", byteStream);
			if (b == false)
				ret = 4;
    	}
    	catch (Exception e)
    	{
    		ret = 1;
    	}

		return ret;
	}

   /**
    	* method LCM_DeleteOutput - Deletes the channel.
      **-----------------------------------------------------------
    ** Input:	outname  : Name of the channel
    ** Output:   false : Failed to delete the channel
    **           true : Channel deleted successfully
      **-----------------------------------------------------------
   **/
   	public boolean
   	LCM_DeleteOutput(String outname)
                throws IOException
   	{
    	headers[0] = makeCommand("LCM", "OUT_DELETE");
    	headers[1] = makeArg(outname);

    	if (processRequest("LCM_DeleteOutput", 2) == false)
			return false;
    	return true;
   	}

	/**
	** method getURLbase -- returns the code-base value
	** @return base URL name
	*/
	public String
	getURLbase()
	{
		String base;
		if (remoteServer == true || LxPortal.sCodeBase == null)
			base = "http://" + ipAddress + ":" + hostPort;
		else
			base = LxPortal.sCodeBase;
		return base;
	}

	/**
      	** method LDF_ClosePlan
	*/
	public boolean
	LDF_ClosePlan()
    		throws IOException
  	{
		/* Make necessary LXMP components */
  		headers[0] = makeCommand("LDF", "PLN_CLOSE");

  		if (processRequest("LDF_ClosePlan", 1) == false)
      		return false;

  		return true;
  	}

   	/**
      	** method LCM_CreateOutput
      	** 
      	** Input:
     	**   name: the name of the output
      	**-----------------------------------------------------------
      	** Output:
      	**  true if the output was created
     	*/
	public boolean
	LCM_CreateOutput(String name)
    		throws IOException
  	{
    	/* Make necessary LXMP components */
  		headers[0] = makeCommand("LCM", "OUT_CREATE");
    	headers[1] = makeArg(name);

    	if (processRequest("LCM_CreateOutput", 2) == false)
    		return false;

  		return true;
  	}

	/**
	** method LCM_CreateUniqueOutput
	** @return the name of the created output, null if fail
	*/
	public String
	LCM_CreateUniqueOutput()
		throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_UNIQUE");

		if (processRequest("LCM_CreateUniqueOutput", 1) == false)
			return null;

		return getFirstAnswer();
	}

 	/**
    * method LCM_CreateProfile - creates and initializes profile in the DB
    *
    ** param String - the name of the profile
    *param String - the type of the profile
    *name String - the name of the default repository
    *returns processRequest() as a status OK or ERR
    */
	public boolean
	LCM_CreateProfile(String name, String typ, String repName)
    		throws IOException
	{
    	headers[0] = makeCommand("LCM", "PRF_CREATE");
    	headers[1] = makeArg(name);
      	headers[2] = makeArg(typ);
      	headers[3] = makeArg(repName);

  		return (processRequest("LCM_CreateProfile", 4));
	}

  	/**
   	** method LCM_TestProfile 
   	** Input : 
   	**		name	   : The name of the profile
   	*
  	** Output
  	* 	false : test failed 
  	** 	true : test succeeded
    */
	public boolean
	LCM_TestProfile(String name)
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LCM", "PRF_TEST");
		headers[1] = makeArg(name);

		return processRequest("LCM_TestProfile", 2);
	}

   	/**
    	* method LCM_GetOutput
    	**------------------------------------------------------------------
    	** Input:
   		**		name:Name of the channel
      	**-----------------------------------------------------------------
     	** This method returns the channel if exist,otherwise returns null
   	**/
  	public String
  	LCM_GetOutput(String name)
       		throws IOException
  	{
    	headers[0] = makeCommand("LCM", "OUT_GET");
    	headers[1] = makeArg(name);
    	headers[2] = makeArg("1");

    	if (processRequest("LCM_GetOutput", 3) == false)
    		return null;

    	return getFirstAnswer();
  	}

	/**
	* method LCM_SaveLocalOutput
	* @return the first response line, null if fail
	*/
	public String
	LCM_SaveLocalOutput(String s1, String s2, String s3)
		throws IOException
	{
		int argNum = 3;

		headers[0] = makeCommand("LCM", "OUT_SAVE");
		headers[1] = makeArg(s1);
		headers[2] = makeArg(s2);

		if (s3 != null)
		{
			headers[3] = makeArg(s3);
			argNum = 4;
		}

		if (processRequest("LCM_SaveLocalOutput", argNum) == false)
			return null;

		return new String((String)responseData.elementAt(0));
	}

   	/**
    	* method LCM_GetOutputExtended
    	**------------------------------------------------------------------
    	* param name - Name of the channel
      	**-----------------------------------------------------------------
     	* returns the channel if exist, analyzed line by line
   	*/
  	public String[]
  	LCM_GetOutputExtended(String name)
       		throws IOException
  	{
    	headers[0] = makeCommand("LCM", "OUT_GETEXT");
    	headers[1] = makeArg(name);

  		if (processRequest("LCM_GetOutputExtended", 2) == false)
			return null;

  		String[] firstPlans = new String [responseData.size()];

  		for (int i = 0; i < responseData.size() - 1; i++)
  		{
      		firstPlans[i] = new String((String)responseData.elementAt(i +1));
  		}

  		return firstPlans;
  	}

	/**
	* method getOutPost
	*/
	public OutPost
	getOutPost()
	{
    	return op; 
	}

   	/**
    	* method LDF_MovePlan
     **---------------------------------------------
      	** Input : 
        **	planId : The name of the plan
        **	oldprofile  : The profile of the plan before moving
        **	newprofile  : The profile of the plan after moving
    **----------------------------------------------
     */
	public boolean
    LDF_MovePlan(String planname,String oldprofile, String newprofile)
                throws IOException
    {
 		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_MOVE");
		headers[1] = makeArg(planname);
        headers[2] = makeArg(oldprofile);
        headers[3] = makeArg(newprofile);

		if (processRequest("LDF_MovePlan", 4) == false)
			return false;
		return true;
    }

  	/**
    	* method writeFile()
    	**----------------------------------------------
      	** Input: String filename: The name of the file
    	**				String filetype: the name of the filetype
    	**	OutputStream: a ByteArrayOutputStream holding the file data
    	**---------------------------------------------
    	** Output:
   	*		false run time error
   	*			true no error
   	* This method writes the data to a file at the server
   	*/
   	public boolean
   	writeFile(String filename, String fileType, OutputStream os) 
   		throws IOException
   	{
   		boolean bRet = true;
   		String body;
    	
		byte b[] = ((ByteArrayOutputStream)os).toByteArray();

		long dataLength = b.length;

    	body = magicStr + "\r\n" +
      	"LOC" + "." + "WRITEFILE" + "\r\n" +
      	makeContentLength(dataLength, fileType) + "\r\n" +
      		makeArg(filename) + "\r\n" +
      	TERMINATOR;

    	byte[] arr = body.getBytes();
    	OutputStream lxmpOs = null;

    	lxmpOs = tcpSocket.getOutputStream();

    	lxmpOs.write(arr, 0, arr.length);			/* Write the header of LXMP */
    	lxmpOs.write(b, 0, b.length);				// write the file
    	lxmpOs.flush();

    	clearResponse();
    	if (readResponse() &&				/* If there is a response */
      		checkError() == ACK)	/* If status is ACK */
    	{
    		bRet = true;
    	}
    	else
    	{
    		bRet = false;
    	}
    	os.close();

		return bRet;
    }

  	/*
      	** method LDF_StatusTask 
      	**-------------------------------------
      	** Input:
      	**		s1         : The id of the task
      	**		s2   : The status as MSUCCGREEN,MFAILRED,MRESETBROWN, or 1
      	**		s3	   : task option
	** Output -- true : Task status changed to s2
      	**--------------------------------------
   	*/
  	public boolean
  	LDF_StatusTask(String s1,String s2,String s3)
          throws IOException
  	{
  		/* Make necessary LXMP components */
 		headers[0] = makeCommand("LDF", "TSK_STATUS");
		headers[1] = makeArg(s1);
		headers[2] = makeArg(s2);
      	headers[3] = makeArg(s3);
  		return processRequest("LDF_StatusTask", 4);
  	}

	/**
	* method enableLcmPort - allows reusing lcm ports that were opened before
	*/
	public boolean
	enableLcmPort(String name)
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PORT_ENABLE");
		headers[1] = makeArg(name);

    	return processRequest("enableLcmPort", 2);
	}

   /*
    ** method LDF_DeletePlan - deletes the current plan
    **
    ** Output: true: when plan is deleted
    **         false: if the plan is not deleted
    */

    public boolean
    LDF_DeletePlan()
                throws java.io.IOException
    {
        /* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_DELETE");
		return(processRequest("LDF_DeletePlan", 1));
    }

    /*
    ** method LCM_GetEnvironmentDetails
    */
    public String
    LCM_GetEnvironmentDetails(String ques, String option)
		 throws java.io.IOException
    {
    headers[0] = makeCommand("LCM","SYS_GET2");
    headers[1] = makeArg(ques);
    headers[2] = makeArg(option);

    if (processRequest("LCM_GetEnvironmentDetails", 3) == false)
				return null;

    /*
     * If only the ACK line came back, no values were found;
     * "#empty#" tells this apart from a failed request.
     */

     if (responseData.size() == 1)
	     return "#empty#";
    return getFirstAnswer();
    }

   /*
     ** method LDF_ResetPlan
     **-------------------------------------
     ** Input: planname: The name of the plan
     **        resetType: The type of reseting
     **                 0:Normal
     **                 1:Unlock
     **                 2:Forced
     **-------------------------------------
     */
	public boolean
	LDF_ResetPlan(String name, int option)
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_RESET");
		headers[1] = makeArg(name);

        headers[2] = makeArg("0");
        if (option == 1)
				headers[2] = makeArg("1");
		else
			if (option == 2)
					headers[2] = makeArg("2");

       	return processRequest("LDF_ResetPlan", 3);
	}

	/**
	* method LOC_GetPortNumbers()
	*	@return a String array with the port numbers of local server
	*/
	public String[]
	LOC_GetPortNumbers()
		throws IOException
	{
		headers[0] = makeCommand("LOC", "PORT_NMBRS");

		String[] inpData = null;

		if (processRequest("LOC_GetPortNumbers", 1) == false)
			return null;
		else
			inpData = new String[3];

		String tmpStr = getFirstAnswer();
		if (tmpStr == null)
			return null;

		StringTokenizer	st1 = new StringTokenizer(tmpStr, " ");
		inpData[0] = st1.nextToken();
		inpData[1] = st1.nextToken();
		inpData[2] = st1.nextToken();

		return inpData;
  	}

	/**
	* method LCM_RenameProfile
 	*	Input:
  	*		oldprofilename  -  The name of the old profile
  	*		newprofilename  -  The name of the new profile
 	*/
	public boolean
	LCM_RenameProfile(String oldname, String newname)
                    	throws IOException
	{
  		/* Make necessary LXMP components */
		headers[0] = makeCommand("LCM", "PRF_RENAME");
		headers[1] = makeArg(oldname);
  		headers[2] = makeArg(newname);

  		return processRequest("LCM_RenameProfile", 3);
	}

	// method LCM_DeleteProfile
	public boolean
	LCM_DeleteProfile(String name)
			throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_DELETE");
		headers[1] = makeArg(name);

		return processRequest("LCM_DeleteProfile", 2);
	}

	// method LCM_CloseOutput
	public boolean
	LCM_CloseOutput(String item)
			throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_CLOSE");
		headers[1] = makeArg(item);

		return processRequest("LCM_CloseOutput", 2);
	}

	// method LCM_CreateConnection
	public boolean
	LCM_CreateConnection(String name)
			throws IOException
	{
		headers[0] = makeCommand("LCM", "CON_OPEN");
		headers[1] = makeArg(name);

		return processRequest("LCM_CreateConnection", 2);
	}

	// method LCM_DeleteConnection
	public boolean
	LCM_DeleteConnection(String name)
			throws IOException
	{
		headers[0] = makeCommand("LCM", "CON_CLOSE");
		headers[1] = makeArg(name);

		return processRequest("LCM_DeleteConnection", 2);
	}
   
	// method LCM_ExecuteStep
	public boolean
	LCM_ExecuteStep (int stepNum, String action, String whenExp,
		String effectiveDate, String effectiveTime, String stepExpiration)
			throws IOException
	{
		String s = String.valueOf(stepNum);	// LXMP can only take String values
		int maxI = 6;

		headers[0] = makeCommand("LCM", "LCM_EXEC");
		headers[1] = makeArg(s);
		headers[2] = makeArg(action);
		headers[3] = makeArg(whenExp);
		headers[4] = makeArg(effectiveDate);
		headers[5] = makeArg(effectiveTime);
		if (stepExpiration != null)
		{
			headers[maxI++] = makeArg(stepExpiration);
		}

		return processRequest("LCM_ExecuteStep", maxI);
	}

   	/**
   	** method getDataLength()
   	**----------------------------------------------
      	** Input: char data[]: The content of the file
   		*
   	** Output:
   	*	The size of the file
   	*/
   	private long
	getDataLength(char data[])
   	{
    	eCharArrayReader dataReader = new eCharArrayReader(data);
    	
		return dataReader.getCount(); 	
    }

	// method clearResponse - resets the response data before a new request
	private void
	clearResponse()
	{
		responseData.removeAllElements();
		responseStatus = UNDEF;
		errorInfo = null;
	}

	// method clearInputData
	private void
	clearInputData()
	{
		inputData = null;
	}

	// method checkError() - returns 0/-1/1 if status is NACK/UNDEF/ACK

	private int
	checkError()
	{
		int ret_flag = NACK;
		String responseStr = null;

		try
		{
			responseStr = (String) responseData.elementAt(0);
		}
		catch(ArrayIndexOutOfBoundsException e) {}
		if (responseStr != null)
		{
			if (responseStr.equals("ACK"))
				ret_flag = ACK;
			else
			{
				if (responseData.size() > 1)
				{
		 			errorInfo = LxmpError.stringToObject((String)responseData.elementAt(1));
		 			LxmpError cur = errorInfo;

		 			for (int i = 2; i < responseData.size(); i++)
		 			{
						cur.Details = LxmpError.stringToObject((String)responseData.elementAt(i));
						cur = cur.Details;
		 			}
				}

				LxPortal.writeLog(this, "NACK Response = " + errorInfo, TRACE_ERR);

				ret_flag = NACK;
			}
		}
		else
			ret_flag = UNDEF;

		responseStatus = ret_flag;
		return ret_flag;
 	}

	/**
    	* method processRequest - sends the headers and reads the response
    	* @param String errorString - name used in trace messages
    	* @return true if the request was sent and answered with ACK
   	 */
  	private boolean 
	processRequest(String errorString, int headerNum)
       		throws IOException
  	{
  		boolean ret = true;

  		clearResponse();

  		if (sendHeader(headerNum) == false ||
  		(readResponse() == false) ||
  		// if status is not positive return.
  		(checkError() != ACK )
  		)
  		{
   			if (LxPortal.getTraceLevel(TRACE_FLW) == true)
      			LxPortal.writeLog(this, errorString + " failed", TRACE_FLW);

   			ret = false;
  		}
  		else
  		{
   			if (LxPortal.getTraceLevel(TRACE_NET) == true)
      			LxPortal.writeLog(this, errorString + " successful", TRACE_NET);
  		}

  		return ret;
  	}

	/**
   	** method processRequest - sends the headers and the input data, then reads the response
   	** @param String errorString - name used in trace messages
   	** @return true if the request was sent and answered with ACK
   	 */
  	private boolean 
	processRequest(String errorString, int headerNum, long dataLen)
       		throws IOException
  	{
  		boolean ret = true;

  		clearResponse();

  		if ((sendHeader(headerNum) == false) ||
  		(sendInputData(dataLen) == false) ||
  		(readResponse() == false) ||
  		// if status is not positive return.
  		(checkError() != ACK )
  		)
  		{
   			if (LxPortal.getTraceLevel(TRACE_FLW) == true)
      			LxPortal.writeLog(this, errorString + " failed", TRACE_FLW);

   			ret = false;
  		}
  		else
  		{
   			if (LxPortal.getTraceLevel(TRACE_NET) == true)
      			LxPortal.writeLog(this, errorString + " successful", TRACE_NET);
  		}

  		return ret;
  	}

	/**
   	** method processRequest - sends the headers and the given file, then reads the response
   	** @param String errorString - name used in trace messages
   	** @return true if the request was sent and answered with ACK
  	*/
  	private boolean
  	processRequest(String errorString,int headerNum, File fileName) 
          throws IOException
  	{
  		boolean ret = true;

    	clearResponse();

	    long dataLen = fileName.length();

    	if (sendHeader(headerNum) == false ||
		(sendInputFile(fileName, dataLen) == false) ||
		(readResponse() == false) ||
		// if status is not positive return.
        (checkError() != ACK )
    	)
    	{
     		if (LxPortal.getTraceLevel(TRACE_FLW) == true)
      	   LxPortal.writeLog(this, errorString + " failed", TRACE_FLW);

      	ret = false;
    	}
    	else
    	{
      		if (LxPortal.getTraceLevel(TRACE_NET) == true)
         	LxPortal.writeLog(this, errorString + " successful", TRACE_NET);
    	}

    	return ret;
  	}

	/**
	* method makeCommand - builds "component.command"
	* @return the command, or null for an unknown component
	*/
	private String
	makeCommand(String component, String command)
	{
		String ret;

		if (!component.equals("LCM") && !component.equals("LDF") && !component.equals("LOC"))
			ret = null;
		else
			ret = component + "." + command;

		return ret;
	}

  	/**
    	* Method makeContentLength
      	*-------------------------
   		* Input:
   		**		length	    : The length of the file
   		**		contentType : The type of the file : text or binary
     	**-------------------------
    	* Output: String in the format C:length ContentType
     	**-------------------------
     	*/

    private String
  	makeContentLength(long length, String contentType)
    {
      	return ("C:" + length + " " + contentType);

    }
	/**
   	** method makeArg (A : attribute)
   	**     Input:
   		**        attr - The argument that needs to be converted into the
    **                 LXMP format
   	**Output: The representation of attr in LXMP format
    */
  	private String
  	makeArg(String attr)
  	{
  		return("A:" + attr);
    }

   	/**
   	** method sendHeader - sends the magic string, the given number of headers
   	**	and the terminating empty line
   	*
    	*@param int headerNum
   		*
   		*@return false if there is no open connection
    */ 
	private boolean 
	sendHeader(int headerNum) 
		throws IOException
  	{
    	boolean result = false;

		if (connected == false)
			return false;			// there is no writing socket open

		outBuffer.print(magicStr + TERMINATOR);
		if (LxPortal.getTraceLevel(TRACE_ERR) == true)
      		LxPortal.writeLog(this, magicStr, TRACE_ERR);

		String command = headers[0];		// kept to recognise logon requests below

    	for (int i = 0; i < headerNum; i++)
    	{
        	String tmp = headers[i] + TERMINATOR;
       		outBuffer.print(tmp);
			if (LxPortal.getTraceLevel(TRACE_ERR) == true)
			{
				// never trace the password argument of a logon request
				if (i == 3 && ("LOC.USR_LOGON".equals(command) || "LOC.USR_RLOGON".equals(command)))
					LxPortal.writeLog(this, "A:****", TRACE_ERR);
				else
         			LxPortal.writeLog(this, headers[i], TRACE_ERR);
			}

	   		headers[i] = null;
    	}

    	outBuffer.print(TERMINATOR);
    	outBuffer.flush();

		result = true;

	   	return result;
  	}

	/** 
	* method readResponse - reads response lines up to an empty line
	* @return readResponse - false => no response line was read
	*							true => at least one line was read
  	*/	
	private boolean 
	readResponse()
  		throws IOException
  	{
    	boolean result = false;
    	String tmpStr;

		if (connected == false)		// there is no open connection
			return false;

    	while ((tmpStr = inBuffer.readLine()) != null &&
           	tmpStr.length() > 0)
    	{
    		responseData.addElement(tmpStr);
    		result = true;
			if (LxPortal.getTraceLevel(TRACE_ERR) == true)
         		LxPortal.writeLog(this, "Response = " + tmpStr, TRACE_ERR);
    	}

		return result;
  	}

	/**
    * method sendInputData
    *-------------------------
    ** @param long dataLen - length of the inputData data
    **-------------------------
    *@return sendInputData
    */
	private boolean 
	sendInputData(long dataLen)
	  	throws IOException
 	{
    	boolean result = false;

		if (connected == false)		// there is no open connection
			return false;

    	// send inputData
    	outBuffer.print(inputData);
		if (LxPortal.getTraceLevel(TRACE_ERR) == true)
     	{
    		LxPortal.writeLog(this, "Sending Input Data", TRACE_ERR);
    		LxPortal.writeLog(this, new String(inputData), TRACE_ERR);
    	}
    	outBuffer.flush();
		result = true;
    	clearInputData();

    	return result;
  	}

	/** 
	** Method sendInputFile
     **------------------------------------
     ** @param long dataLen - size of data in the file
     ** @param File inputFile - file containing data
     **------------------------------------
     ** Output:
     ** @return true if all dataLen bytes were sent
    */	

	private boolean 
	sendInputFile(File inputFile, long dataLen)
       throws IOException
	{
    	boolean ret = false;

		if (connected == false)		// there is no open connection
			return false;

		if (LxPortal.getTraceLevel(TRACE_ERR) == true)
    		LxPortal.writeLog(this, "Sending Input File " + inputFile.getName() + ": size = " + dataLen, TRACE_ERR);

    	OutputStream lxmpOs = tcpSocket.getOutputStream();

   	 	// send binary file data to server
    	int len = 0;
    	long totalDataLen = 0;
    	BufferedInputStream stream = null;

    	try
    	{
    		stream = new BufferedInputStream(new FileInputStream(inputFile));
    		byte[] binArr = new byte[4096];
    		int idata = 0;

    		while (dataLen > 0)
    		{
    			len = binArr.length;

    			if (len > dataLen)
        			len = (int)dataLen;
    			if (len <= 0)
    				break;

    			idata = stream.read(binArr, 0, len);		// read
    			if (idata <= 0)
    				break;

       			lxmpOs.write(binArr, 0, idata);		// write
       			dataLen -= idata;					// decrement the remaining size
        		totalDataLen += idata;
    		}

    		lxmpOs.flush();
			if (dataLen <= 0)
				ret = true;
    	}
    	catch (Exception exp)
    	{
    		LxmpUtils.ConsMesg("Exception while sending input file " +
    			inputFile.getName() + ": " + exp.getMessage());
		}
		finally
		{
			closeFile(stream);
		}

    	return ret;
  	}
 
	/**
	 *	method getRemoteInputStream
	 */
	private InputStream
	getRemoteInputStream(String filename)
			throws MalformedURLException, UnknownHostException
	{
		InputStream remoteStream = null;

		URLInfo urlInfo = new URLInfo("http", ipAddress, hostName, hostPort, filename, true);
		URLConnection urlConn = NetworkUtilities.getRemoteURLConnection(urlInfo, bUseIPaddr);

	  	/* If connection is found and set usecaches to false. */
    	if (urlConn != null)
	   	{
    		urlConn.setUseCaches(false);
    		int len = NetworkUtilities.getRemoteContentLength(urlConn);
	    	if (len > 0)
    			remoteStream = NetworkUtilities.getRemoteURLInputStream(urlConn);
    		else if (len == -2)
    		{
    			// IO error while retrieving the data
    			throw new MalformedURLException("IO exception while retrieving data via URL " + urlInfo.toString());
			}
			else if (len == -3)
			{
				// failed to read content via URL
    			if (bUseIPaddr == true)
    			{
    				throw new MalformedURLException("Unable to read data via URL " + urlInfo.toString());
    			}

    			// try using the IP address instead
    			URLConnection urlConn2 = NetworkUtilities.getRemoteURLConnection(urlInfo, true);
    			len = NetworkUtilities.getRemoteContentLength(urlConn2);
	    		if (len > 0)
    			{
    	  			remoteStream = NetworkUtilities.getRemoteURLInputStream(urlConn2);
    	  			if (remoteStream != null)
    	  			{
    	  				bUseIPaddr = true;			// will keep this value for all subsequent calls
    	  				// cache it in OutPost too
    	  				if (op != null)
							op.getUserID("#IP.set#1");
    	  			}
    	  			LxmpUtils.ConsMesg("Using IP address " + ipAddress + " instead of host name " + hostName);
    			}
    			else
    				throw new MalformedURLException("Unable to read data via URL " + urlInfo.toString());
			}
		}

		return remoteStream;
	}


   	/**
    	* method getLocalInputStream
     */
  	private InputStream
  	getLocalInputStream(String filename)	
  			throws MalformedURLException, IOException
  	{
    	InputStream localStream = null;
		String strURL;

		if (sCodeBase == null)
			strURL = LxmpUtils.makeURLstring(ipAddress, hostPort, filename);
		else					// allow for prefix dirs to/from CodeBase
			strURL = sCodeBase + filename;
    
    	URLConnection urlConn = (new URL(strURL)).openConnection();

		/* If connection is found and set usecaches to false. */
    	if (urlConn != null)
    	{
	    	urlConn.setDefaultUseCaches(true);
    		urlConn.setUseCaches(false);

    		if (urlConn.getContentLength() > 0)
	      		localStream = urlConn.getInputStream();
    	}

		return localStream;
  	}

	/**
	 *	getServerFileNames - returns a string array of server file names (files from a server directory
	 *	that match filter)
	 *
	 */
	public String[][]
	getServerFileNames(String path, String filter)
					throws EpicException
	{
		return getServerFileNamesAndType(path, filter);
	}

	/**
	*	method getServerFileNamesAndType - returns the types and names of the server files which match the filter
	*/
	private String[][]
	getServerFileNamesAndType(String path, String filter)
		throws EpicException
	{
		String[][] allFileNames = null;
		Vector serverFileNames = new Vector();

		// get the first name in the list

		String respStr = execCmd("DIR " + path);

		if (respStr != null)
		{
			serverFileNames.addElement(respStr);		// put it into the set

			try
			{
				String	tmpStr;
				while ((tmpStr = inBuffer.readLine()) != null && tmpStr.length() > 0)
				{
    				serverFileNames.addElement(tmpStr);	// put each line read into the vector
				}
			}
			catch (Exception e) {}

			allFileNames = ServerFile.serverFileList(serverFileNames, filter);
		}

		return allFileNames;
	}

	/**
	*	method flushBuffer - flushes the input from the given reader
	*/
	private void
	flushBuffer(BufferedReader reader)
	{
		if (reader == null)
			return;

		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				if (line.length() <= 0)		// empty line -> end of reader
					return;
			}
		}
		catch (Exception e) {}
	}

	/**
	** method execCmd
	* @param command String - comamnd that's going to be sent over the socket
	* @return the response String or null if no data was found
	*/
	private	String
	execCmd(String command)
      	  	throws EpicException
	{
		String retVal;

		clearResponse();

    	try
    	{
     		outBuffer.print("EPIC" + TERMINATOR +
      		 "command " + command + TERMINATOR +
      		TERMINATOR);

    		outBuffer.flush();
    		// read response
    		retVal = inBuffer.readLine();
    		if (retVal != null &&
      		retVal.length() <= 0)		// no data found, return null
      			retVal = null;
			else
				errorInfo = new LxmpError(retVal);
    	}
    	catch(Exception e)
    	{
			e.printStackTrace();

			String errStr = "IO Exception Error";
			if (e.getMessage() != null)
				errStr += ": " + e.getMessage();
			throw new EpicException(errStr);
    	}

    	return retVal;
  	}

  	/**
    * method getServerName
    * 	returns the short machine name of the server (no domain)
    * @return String the server's name or null
    **/
	public String
	getServerName()
		throws EpicException
	{
		if (serverName == null)
    	{
			String name = execCmd("HOSTNAME");
			if (name != null && !name.equalsIgnoreCase("FALSE"))	// we did not get null or FALSE
			{
				serverName = name;
      			int index = serverName.indexOf('.');
      			if (index > 0)
      				serverName = serverName.substring(0, index);
			}
    	}

		return serverName;
	}
	
	public static void
	closeAllOpenConnections()
	{
		while (vOpenCons.size() > 0)
		{
			LxmpConnection lc = (LxmpConnection)vOpenCons.lastElement();
			lc.closeLxmpConnection();
			lc = null;
		}
	}
    
   /**
     ** method closeLxmpConnection
   	**	close all streams and socket
   	**	-- make sure nothing is left open
     */
  	public void
  	closeLxmpConnection()
  	{
		if (tcpSocket != null)
		{
			conStatus = STS_NORMAL;

   			try
   	    	{
    			if (inBuffer != null)
   				{
    					inBuffer.close();
    					inBuffer = null;		
    				}
      
   				if (outBuffer != null)
    				{
    					outBuffer.close();
    					outBuffer = null;		
    				}

    				tcpSocket.close();
    				tcpSocket = null;

    				if (LxPortal.getTraceLevel(TRACE_NET) == true)
   						LxPortal.writeLog(this, "close Lxmp: " + this, TRACE_NET);

					connected = false;
   	     	}
   	     	catch   (IOException e)
   	     	{
    			LxPortal.writeLog(this, "IOException in closeLxmpConnection()", TRACE_FLW);
   	     	}
   	     	finally
   	     	{
   	     		// remove it from the open connections
    			if (vOpenCons.contains(this))
					vOpenCons.removeElement(this);
  			}
  			LxmpUtils.DebgMesg("-- open LXMPs = " + vOpenCons.size());
		}
  	}

	// method isClosed
	public boolean
	isClosed()
	{
		if (connected == true)
			return false;

		return true;
	}

	// method isRemote -> remote or local connection ?
	public boolean
	isRemote()
	{
		return remoteServer;
	}

   /**
    * method LOC_GetOutputExtended
    **------------------------------------------------------------------
    ** Input: String name --> name of the channel
  	** param  String hostName - host the output is returned to (required)
  	** param  int    ret_port - port the output is returned to
  	** param  boolean multiCast - adds the "multi" argument
   	**------------------------------------------------------------------
	**/
	public String[]
  	LOC_GetOutputExtended(String name, String hostName, int ret_port, boolean multiCast)
      		throws IOException
  	{
		String MULTICAST_ARG = "multi";
		int ret_udpport = -1;
		String portStr = Integer.toString(ret_port);

		String answer = null;
		if (hostName == null)
		{
			LxPortal.writeLog(this, "LOC_GetOutputExtended failed: hostName is null", TRACE_FLW);
			return null;
		}

		String internalHost = portStr + ":" + hostName;

		/* Make necessary LXMP headers */
		headers[0] = makeCommand("LOC", "OUT_GETEXT");
		headers[1] = makeArg(name);
		headers[2] = makeArg(internalHost);

  		int ind = 3;

		if (multiCast)
		{
			headers[3] = makeArg(MULTICAST_ARG);
			ind = 4;
		}

		if (processRequest("LOC_GetOutputExtendedM", ind) == false)
			return null;

      	String[] firstPlans = new String [responseData.size()];

      	for (int i = 0; i < responseData.size() - 1; i++)
      	{
      		firstPlans[i] = new String((String)responseData.elementAt(i +1));
  		}

  		return(firstPlans);
  	}

   /**
    ** method LOC_GetOutputExtended
     **------------------------------------------------------------------
     ** Input: String name --> name of the channel
   	**------------------------------------------------------------------
	**/
	public String[]
  	LOC_GetOutputExtended(String name)
      		throws IOException
  	{
    	/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC", "OUT_GETEXT");
		headers[1] = makeArg(name);

  		boolean ret_flag = processRequest("LOC_GetOutputExtended1", 2);

  		if (ret_flag == false)
			return null;

  		String[] firstPlans = new String [responseData.size()];

  		for (int i = 0; i < responseData.size() - 1; i++)
  		{
       		firstPlans[i] = new String((String)responseData.elementAt(i +1));
  		}

  		return(firstPlans);
  	}

    
    /**
     * method LOC_getRemoteServers
     * 	@param serverString - 
     * 	@return the response lines after the ACK, null if fail
     */
    public String[]
    LOC_getRemoteServers(String serverString)
		throws IOException
    {
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC","STS_BROADCAST");
		headers[1] = makeArg(serverString);

		if (processRequest("LOC_getRemoteServers", 2) == false)
			return null;

		String[] servers = new String [responseData.size() - 1];

        responseData.removeElementAt(0);		// remove the ACK element
		responseData.copyInto(servers);
		return servers;
	}

	/**
	* method getOStype
	*/
	public String
	getOStype()
	{
		String value = null;

		try
		{
			value = execCmd("UNAME");
		}
		catch (EpicException e) {}

		if (value != null && value.length() > 0)
		{
			int ind = value.indexOf(" ");
			if (ind > 0)
				value = value.substring(0, ind);
		}
		else
			value = "???";

		return value;
	}

	/**
	 ** method getServerOS()
	 * @return "UNIX", "NT" for any other system, or null
	 **/
	public String
	getServerOS()
		throws EpicException
	{
		if (OS == null)
    	{
			OS = execCmd("OSystem");
      		if (OS != null)
      		{
      			if (OS.equals("UNIX") == false)
      				OS = "NT";
      		}
   		}
		return OS;
  	}

	/**
	* method makeDirectory - returns true if the given path was created
	*	successfully
	* @throws EpicException if the MKDIR command could not be sent or read
	*/
	public boolean
	makeDirectory(String path)
		throws EpicException
    	{
		boolean done = false;

		String reply = execCmd("MKDIR " + path);
		if (reply != null && reply.equalsIgnoreCase("TRUE"))
			done = true;

		return done;
	}
  
	/**
	* method copyFile - returns true if the source file was copied successfully
	*	to the destination
	* @throws EpicException if the COPY command could not be sent or read
	*/
	public boolean
	copyFile(String fromName, String toName)
		throws EpicException
	{
		boolean done = false;

		String reply = execCmd("COPY " + fromName + "|" + toName);
		if (reply != null && reply.equalsIgnoreCase("TRUE"))
			done = true;

		return done;
	}

	/**
	* method renameFileDir - returns true if the source file/dir was renamed successfully
	*	to the destination
	* @throws EpicException if the RENAME command could not be sent or read
	*/
	public boolean
	renameFileDir(String fromName, String toName)
		throws EpicException
    	{
		boolean done = false;

		String reply = execCmd("RENAME " + fromName + "|" + toName);
		if (reply != null && reply.equalsIgnoreCase("TRUE"))
			done = true;

		return done;
	}

	/**
	* method deleteFile - returns true if the given path was removed successfully
	* @throws EpicException if the DELETE command could not be sent or read
	*/
	public boolean
	deleteFile(String fpath)
		throws EpicException
    	{
		boolean done = false;

		String reply = execCmd("DELETE " + fpath);
		if (reply != null && reply.equalsIgnoreCase("TRUE"))
			done = true;

		return done;
	}

	/**
	* method PWD - returns the absolute path of the current server directory
	* @throws EpicException if the PWD command could not be sent or read
	*/
	public String
	getPWD()
		throws EpicException
    	{
		String reply = execCmd("PWD");

		return (reply);
	}

	/**
  	** method RMDIR
   	* 
	** @param String dir - name of the directory
    	*@return true if the directory is removed
   	*/
  	private boolean	
	removeDirectory(String dir)
    		throws EpicException
  	{
    	boolean done = false;

		String reply = execCmd("RMDIR " + dir);
		if (reply != null && reply.equalsIgnoreCase("TRUE"))
			done = true;

    	return done;
  	}

	/*
  	** method RMDIRFULLY - deletes recufsively a directory with all the content
   	**
    	** @param String - name of the dir
    */
  	public void
  	removeDirFully(String dir)
                throws EpicException
  	{
      	removeDirContent(dir, 1);       // 1 - then delete the given dir too
  	}

	/**
	** method removeDirContent
  	**-------------------------------
  	*@param String path - the directory 
    	**@param int removeDirToo - if not 0 the directory itself is removed too
   		*-------------------------------
   	* get array of files/paths
     * delete/rmdir-recursively each of them   
     */
    	private void
    	removeDirContent(String path, int removeDirToo)
            throws EpicException
    	{
		try
    	{
	 		String[][] serverFiles = getServerFileNamesAndType(path, "*");
	    	if (serverFiles != null)
	    	{
	     		int len = serverFiles.length;
 		   		for (int i = 0; i < len; i++)
 		   		{
		    		if (serverFiles[i][0].equals("f") == true)
		    			deleteFile(path + "/" + serverFiles[i][1]); // delete the file
		    		else
      					removeDirFully(path + "/" + serverFiles[i][1]);	// rmdir recursively
      	   		}
    	    }

    	    if (removeDirToo == 0)
    	    	return;

			removeDirectory(path);
		}
		catch (EpicException e)
		{
			e.printStackTrace();
			throw new EpicException(e.getMessage());
		}
    }

	/**
    * method LDF_cleanPlan
 	*/
	public boolean
	LDF_CleanPlan()
		throws IOException
	{
		/* Make necessary LXMP components */
		headers[0] = makeCommand("LDF", "PLN_CLEAN");

		return processRequest("LDF_CleanPlan", 1);
	}

	/**
      	** method LCM_PutXML - 
      	** @param   String - filename of the xml
      	** @param   String - content of the XML 
      	** @param   char[] - String data
    	**--------------------------------------------------------------
     	** @return true/false - OK/ERR
     */
	public boolean
	LCM_PutXML(String name, String xmldata, char data[])
		throws IOException
        {
		String contentType = "text";
		long datalen = getDataLength(data);

		headers[0] = makeCommand("LCM", "LCM_PUTXML");
		headers[1] = makeContentLength(datalen, contentType);
		headers[2] = makeArg(name);
        	headers[3] = makeArg(xmldata);

		clearInputData();
		inputData = new char[(int) datalen];
		inputData  = data.clone();

		return processRequest("LCM_PutXML", 4, datalen);
        }

   	/**
   	** method LOC_Login()
   	** @params -> user name, password
   	*
   	** @returns  -> if the login is successful
   		** then it brings back user permissions
    	** if login is not successful then it returns null
     */
    public String
    LOC_Login(String user, String password, String usrType)
              throws java.io.IOException
    {
        headers[0] = makeCommand("LOC", "USR_LOGON");
        headers[1] = makeArg(usrType);
        headers[2] = makeArg(user);
        if (iCryptLogin != 0)
			headers[3] = makeArg("#!" + MimeEncoder.encodeB64(password.getBytes()));
		else
			headers[3] = makeArg(password);
    	
   		if (processRequest("LOC_Login", 4) == false)
   		{
   			if (responseStatus == NACK && iCryptLogin < 0)
			{
				if ((errorInfo != null) && (errorInfo.Code).equals("73"))
				{
					// 73 - most probably we tried logging in
					// with an improper password format type.
					// try again with the plain format.

					iCryptLogin = 0;
					String answer = LOC_Login(user, password, usrType);
					// refused in both formats: a wrong password, not the format
					if (answer == null)
						iCryptLogin = -1;
					return answer;
				}
			}
			return null;
		}

		if (iCryptLogin < 0)
			iCryptLogin = 1;

    	return getFirstAnswer();
    }

	/**
	** method LOC_getEncryptedPassword
	** @returns -> the first answer, null if fail
	*/
	public String
	LOC_getEncryptedPassword()
		throws java.io.IOException
	{
		headers[0] = makeCommand("LOC", "USR_PASSWD");
		headers[1] = makeArg("0");

		if (processRequest("LOC_getEncryptedPassword", 2) == false)
			return null;

		return getFirstAnswer();
	}

	/**
	** method LOC_LogOut
	** @params -> NONE
	** @returns -> true if the request succeeded
	*/
	public boolean
	LOC_LogOut()
		throws java.io.IOException
	{
       	headers[0] = makeCommand("LOC", "USR_LOGOUT");
        headers[1] = makeArg("0");
		
		if (processRequest("LOC_LogOut0", 2) == false)
	   		return false;

	   	return true;
	}

	/**
	** method LOC_LogOut
	** @params -> UserName
	** @returns -> true if the request succeeded
	*/
	public boolean
	LOC_LogOut(String userName)
		throws java.io.IOException
	{
       	headers[0] = makeCommand("LOC", "USR_LOGOUT");
        headers[1] = makeArg("1");
		headers[2] = makeArg(userName);
		
		if (processRequest("LOC_LogOut1", 3) == false)
	   		return false;

	   	return true;
	}

	/**
	*	method getPort()
	*/
	public int
	getPort()
	{
		return hostPort;
	}

   /**
     ** method setUserId
    *
     ** @param String userId
   	** @returns   NONE
    */
  	public void
  	setUserID(String userID)
  	{
    	this.userID = userID;
  	}

  	/**
   	** method getUserID
   	* @param NONE
   	* 
   	 * @return String UserId
   	 */
  	public String
  	getUserID()
  	{
  		return userID;
  	}

	/**
	* method LOC_remoteLogin - register in a remote network
	*	as a user
	* @param user String - the user name
	* @param password String - the password
	* @param netType String - network type; for "0" the password is sent encoded
	*	and, on error 73, once more in plain format
    */
	public String
	LOC_remoteLogin(String user, String password, String netType)
		throws java.io.IOException
	{
		int retries = 0;

		/* Make necessary LXMP components */
		headers[0] = makeCommand("LOC", "USR_RLOGON");
		headers[1] = makeArg(netType);
		headers[2] = makeArg(user);
		if (netType.equals("0"))
			headers[3] = makeArg("#!" + MimeEncoder.encodeB64(password.getBytes()));
		else
		{
			headers[3] = makeArg(password);
			retries = 1;
		}

		while (processRequest("LOC_remoteLogin", 4) == false)
		{
			if (retries != 0 || responseStatus != NACK || errorInfo == null || !errorInfo.Code.equals("73"))
				return null;

			// retry with the plain password format
			headers[0] = makeCommand("LOC", "USR_RLOGON");
			headers[1] = makeArg(netType);
			headers[2] = makeArg(user);
			headers[3] = makeArg(password);
			retries++;
		}

		return getFirstAnswer();
	}

	/**
	* method setHostPort (reset) - resets the connection port number
	*/
	public void
	setHostPort(int portNum)
	{
		hostPort = portNum;

		LxPortal.writeLog(this, "Hostport: " + hostPort, TRACE_NET);
	}

	/**
    	* method setHostName (reset) - resets the short host name
   	*/
  	public void
  	setHostName(String hname)
  	{
  		sHostName = hname;

		if (hname != null)
			sHostName = hname.toLowerCase();
		LxPortal.writeLog(this, "sHostName: " + sHostName, TRACE_NET);
  	}

	/*
	* method getConnectStatus
	*	@return - status of last connect attempt - possible values are:
	*		STS_NORMAL          - normal
	*		STS_SESSIONINVALID  - Session has become invalid (no monitors)
	*		STS_NOTRESPONDING   - Portal server is not responding
	*		STS_TIMEDOUT        - Connection attempt timed out
	*/
 	public int
 	getConnectStatus()
 	{
 		return conStatus;
 	}

	/**
	* method getConnectErrorMessage
	*/
	public String
	getConnectErrorMessage()
	{
		String msg;

		switch (conStatus)
		{
			case STS_TIMEDOUT:
				msg = "Connection request timed-out";
				break;

			case STS_NOTRESPONDING:
				msg = "Server is not responding";
				break;

			case STS_SESSIONINVALID:
				msg = "Session has become invalid";
				break;

			default:
				if (remoteServer)
    				msg = "Unable to connect to remote server";
   				else
   					msg = "Unable to connect to server";
				break;
		}

		return msg;
	}

}
