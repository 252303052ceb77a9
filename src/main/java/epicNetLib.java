/*
 * A client that talks to a server over TCP sockets with a line-based text protocol and fetches
 * server files over HTTP URL connections. openEpicConnection opens the command socket and, when a
 * user id is set, validates it through localUserId; execCmd then frames single commands on that
 * socket and reads a one-line reply, which createLock, removeLock and isServerFile build on. Reads
 * go through URL connections (GetFile, GetFileBinary). Writes are two-step: WriteFileBinary opens
 * or reuses a socket and prepares the header in fields, and the caller fills the returned buffer
 * and then passes it to Close(OutputStream), which sends the header and bytes. Most public methods
 * report failure through the shared error field rather than by throwing.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

public class epicNetLib
{
  // used in construction of the Protocol Message Header
  public static final String magicWord = "EPIC"; // prot message header delimiter
  public static final String lineEnd = "\r\n"; // argument delimiter within body
  public static final String protoEnd = "\r\n\r\n"; // end of header delimiter
  public static final String cmdStr = "command "; // requested action/verb

  private String hostName; // host which processes EPIC requests
  private String ipAddress;
  private String sCodeBase;
  private int hostPort; // port no on which host is listening
  private boolean remoteServer; // true for a remote server
  
  private OutPost op = null;
  private Socket     epicSocket;
  private PrintWriter outBuffer = null;
  private BufferedReader inBuffer  = null;

  private PrintWriter fileOutBuffer = null;
  private BufferedReader fileInBuffer  = null;

  private Socket     fileSocket;
  private InputStream inStream;
  private OutputStream outStream;
  private OutputStream fileOutStream;

  private BufferedReader FileBuffer;
  private InputStream    FileStream;

  /**
   * Holds the lines of the last multi-line reply; readBuffer clears it before each read, so it
   * never keeps lines from an earlier reply.
   */
  private Vector responseData = new Vector();
	
  private ByteArrayOutputStream byteArrayOutStream;

  /**
   * True while a server lock is held on the command socket; file writes then reuse that socket,
   * and closing the connection or finishing a write releases the lock first.
   */
  private boolean  bLockUsed = false;

  private StringTokenizer st;

  /**
   * These header parts are shared by localUserId and the write path, so whichever of them ran last
   * decides what Close(OutputStream) sends.
   */
  private String CommandString;
  private String ContentLengthString;
  private String fileTypeString;
  private String ArgString;
  private String servReply;
	
  private static final int SOL_VALUE = 65535;

  public String error;

  public String Id;

  /**
   * Passed as the useHostName flag of getURLConnection, not as a blocking mode.
   */
  public static final boolean WAIT   = true,
                              NOWAIT = false;
  private String userID;


  /**
   * Takes host, port and user from LxPortal; ipAddress equals hostName here, so the unknown-host
   * fallbacks in openEpicConnection and GetFileBinary give up at once.
   */
  public epicNetLib()
  {
    remoteServer = false;
    
    hostName = LxPortal.HOSTNAME;
    hostPort = LxPortal.HOSTPORT;
    ipAddress = hostName;
    userID = LxPortal.USERID;
    sCodeBase = null;

  }

  public epicNetLib(URLInfo urlInfo, String acom)
  {
    remoteServer = urlInfo.isRemote();
    
    op = null;
    hostName = urlInfo.getHostName();
    hostPort = urlInfo.getPort();
    ipAddress = urlInfo.getIPAddress();
    userID = acom;
    // Used only by getURLConnection for local servers.
    sCodeBase = "http://"+hostName+":"+hostPort;
    
  }

  public epicNetLib(OutPost op){

    // No user id is kept, so openEpicConnection skips validation; localUserId still asks op for
    // the id when WriteFileBinary calls it.
    remoteServer = true;
    this.op=op;
    this.hostName = op.getRemoteHost();
    this.hostPort = op.getRemotePort();
    this.ipAddress = op.getIPAddress();
    if (op == null)
    		sCodeBase = "http://"+ipAddress+":"+hostPort;
    else sCodeBase = null;
    userID = null;
	
  }

  public void setEpicLocked()
  {
    bLockUsed = true;
  }

  public BufferedReader GetFile(String fileName)
  {
    error = null;
    URLConnection urlConn = null;
    URL url = null;
    try 
    {
      if (!remoteServer) {
        url = new URL(LxPortal.makeURLstring (fileName));
        urlConn = url.openConnection();
      }
      else
      	urlConn = NetworkUtilities.getRemoteURLConnection (new URLInfo("http", ipAddress, hostName, hostPort, fileName, remoteServer), true);
      
      if (urlConn == null)
      {
        return null;
      }
      urlConn.setUseCaches(false);

      // The previous reader is closed and cleared before the new one is set, so an earlier reader
      // is never returned by mistake.
      if (FileBuffer != null)
      {
        Close(FileBuffer);
        FileBuffer = null;
      }

      // An empty or unknown length (0 or -1) leaves FileBuffer null, so the method returns null
      // with error still null, unlike the failure paths, which set it.
      if (!remoteServer) {
	      if (urlConn.getContentLength() > 0)
	      {
	        FileBuffer = new BufferedReader (new InputStreamReader (urlConn.getInputStream()));
	      }
      }
      else
      { 
        if (NetworkUtilities.getRemoteContentLength (urlConn) > 0)
		        FileBuffer = new BufferedReader (new InputStreamReader (NetworkUtilities.getRemoteURLInputStream (urlConn)));	
      }
    }
    catch (MalformedURLException e)
    {
      error = "Malformed URL Exception";
      return null;
    }
    catch (IOException e)
    {
      error = "IO Exception error";
      return null;
    }
    return FileBuffer;
  }


  private String execCmd (String epicCmd) throws EpicException {
    String retval = null;
    try {
      // For "LOCKV" the bytes sent are "EPIC\r\ncommand LOCKV\r\n\r\n". Only one reply line is
      // read; a command with a longer reply must drain the rest itself, as isServerFile does.
      outBuffer.print(magicWord+lineEnd+cmdStr + epicCmd + protoEnd);
      outBuffer.flush();
      retval = inBuffer.readLine();
      // An empty reply line is reported as null, the same as end of stream.
      if ((retval != null) && (retval.length() <= 0))
        retval = null;
    }
    catch (Exception e) {
      // Any failure, including a null outBuffer when no connection is open, is turned into
      // EpicException.
      e.printStackTrace();
      retval = "IO Exception Error";
      if (e.getMessage() != null)
          retval += (": " + e.getMessage());
      throw new EpicException (retval);
    } 
    return retval;
  }
	
  private boolean localUserId (String mode, BufferedReader sockInput, PrintWriter sockOutput) throws EpicException {
    error = null;
    boolean retval = false;
    
    CommandString = "LXMP 2.0"+lineEnd+"LOC.USR_IDENT"+lineEnd;
    String acom = this.userID;
    //batch engine case
    if (op != null) acom = op.getUserID(this.userID);
    // The full request is "LXMP 2.0\r\nLOC.USR_IDENT\r\nA:0\r\nA:<mode>\r\nA:<user>\r\n\r\n"; the
    // blank line ends it.
    ArgString = "A:"+0+lineEnd+
    "A:"+mode+lineEnd+
    "A:"+acom+lineEnd+lineEnd;

    try{
      sockOutput.print(CommandString + ArgString);
      sockOutput.flush();
      readBuffer(sockInput);
      if ( responseData != null && responseData.size() > 0)
      {
        // Validation succeeds only if the first reply line is "ACK" in any case; an empty or
        // different reply gives false.
        if ( ((String)responseData.elementAt(0)).equalsIgnoreCase("ACK"))
                  retval = true;
      }
    }
    catch ( Exception e ){
      throw new EpicException (e.getMessage());
    }
    return retval;
  }

  /* close all connections made to the server */
  public void closeEpicConnection()
  {
    try
    {
      // The lock is released first because removeLock sends its command over outBuffer, which is
      // closed just below.
      if (bLockUsed)
      {
        bLockUsed = false;
        removeLockSilently();
      }
    
      if (inBuffer != null)
      {
        inBuffer.close();
        inBuffer = null;
      }
      if (inStream != null)
      {
        inStream.close();
        inStream = null;
      }
      if (outStream != null)
      {
        outStream.close();
        outStream = null;
      }
      if (outBuffer != null)
      {
        outBuffer.close();
        outBuffer = null;
      }
      if (fileSocket != null)
      {
        fileSocket.close();
        if (!fileSocket.equals(epicSocket))
          fileSocket = null;
      }
      if (epicSocket != null)
      {
        epicSocket.close();
        epicSocket = null;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    if (op!=null) op = null;
  }

  /* create soft lock on server */
  public boolean createLock() throws EpicException
  {
    boolean retval = false;
    // Reports whether the server answered "TRUE"; bLockUsed is not set here, so a caller that
    // wants the lock handled on close or write must call setEpicLocked.
    String data = execCmd("LOCKP 4");
    if (data != null && data.equalsIgnoreCase ("TRUE"))
      retval = true;
    return retval;
  }

  /* release soft lock */
  public boolean removeLock()  throws EpicException
  {
    boolean retval = false;
    String data = execCmd("LOCKV");
    // The flag is cleared once execCmd returns, whatever the reply; if execCmd throws, it stays
    // set.
    bLockUsed = false;
    if (data != null && data.equalsIgnoreCase ("TRUE"))
      retval = true;
    return retval;
  }

  /** opens the EPIC connection and validates the user id on it */
  public boolean openEpicConnection()  throws EpicException
  {
    boolean retval = false;
    // An already open connection gives false, not true, so false alone does not mean the server is
    // unreachable.
    if( epicSocket != null ){ 
      return retval;
    }
    
    try {
      if (!remoteServer)
        epicSocket = new Socket(hostName, hostPort); 
      else
        epicSocket = NetworkUtilities.getRemoteSocket (ipAddress, hostPort);       	
      
      if (epicSocket == null) return false;

      outStream = epicSocket.getOutputStream();
      outBuffer = new PrintWriter(outStream,true);
      inStream	 = epicSocket.getInputStream();
      inBuffer  = new BufferedReader(new InputStreamReader(inStream));
      retval = true;
    }catch(UnknownHostException e) {// fall back to the host name
      try {
        if(ipAddress.equals(hostName)) return false;
        epicSocket = NetworkUtilities.getRemoteSocket (hostName, hostPort);
        if (epicSocket == null) return false;
        outStream = epicSocket.getOutputStream();
        outBuffer = new PrintWriter(outStream,true);
        inStream = epicSocket.getInputStream();
        inBuffer = new BufferedReader(new InputStreamReader(inStream));
        retval = true;
      }catch(UnknownHostException ee) {
        error = "Unable to find host "+hostName;
        throw new EpicException(error);
      }catch (IOException ee) {
        error = hostName+":"+hostPort+" - check if server is running and "+LxPortal.sPortalName+" components are started/active.";
        throw new EpicException(error);
      }
    }catch (IOException e) {
      error = hostName+":"+hostPort+"- check if server is running and "+LxPortal.sPortalName+" components are started/active.";
      throw new EpicException(error);
    }
    
    if ( retval == false ) {
    	LxPortal.writeLog(this,"open Epic [r = "+remoteServer+"] failed: server= "+hostName+"; port = "+hostPort+"; IP = "+ipAddress+"; obj = "+this,64);
        return retval;
    }

    // call userID validation method only if userID is not null
    if (userID != null )
      retval = localUserId (LxPortal.PROFILE, inBuffer, outBuffer);
    else
      retval = true;
    
    // On a rejected user id all socket fields are cleared, so a later openEpicConnection starts
    // fresh instead of returning false at the first check.
    if (retval == false)
    {
      try { epicSocket.close(); } catch (IOException e) { e.printStackTrace(); }
      epicSocket = null;
      inBuffer = null;
      outBuffer = null;
      inStream = null;
      outStream = null;
      String msg = " - session has become invalid. Please 'Logon' again.";
      
      // The advice depends on whether this is the default LxPortal host or another server.
      if (!hostName.equals(LxPortal.HOSTNAME)) msg = " - session has become invalid. Please 'Disconnect' and 'Connect' again to server.";
      
      error = hostName+":"+hostPort+msg;
      throw new EpicException(error);
    }
    
    if (LxPortal.getTraceLevel (1))
      LxPortal.writeLog (this,"open Epic [r = "+remoteServer+"]: server= "+hostName+"; port = "+hostPort+"; IP = "+ipAddress+"; obj = "+this,1);

    return retval;
  }

  private URLConnection getURLConnection(String fileName, boolean useHostName)
  {
    URL url = null;
    URLConnection urlConn = null;
    try
    {
      // Local servers use sCodeBase when set, otherwise the LxPortal URL; useHostName matters only
      // for the remote helper.
      if (!remoteServer) {
        if ( sCodeBase != null )
          url = new URL(sCodeBase + fileName);
        else
          url = new URL(LxPortal.makeURLstring (fileName));
        urlConn = (URLConnection) url.openConnection();
      }
      else {
        urlConn = (URLConnection) NetworkUtilities.getRemoteURLConnection (new URLInfo("http", ipAddress, hostName, hostPort, fileName, remoteServer), useHostName);
      }
      
      if ( urlConn == null )
      {
        return null;
      }
      urlConn.setUseCaches(false);

      // Closes the stream from the previous binary read, so only one such stream is open at a
      // time.
      if ( FileStream != null )
      {
        Close( FileStream );
        FileStream = null;
      }
    }
    catch ( MalformedURLException e )
    {
      error = "Malformed URL Exception";
      return null;
    }
    catch ( IOException e )
    {
      error = "IO Exception";
      return null;
    }
    return urlConn;
  }


  /**
   * Returns false and sets error on a null reader or a failed close.
   */
  public boolean Close(BufferedReader FileBuffer)
  {
    if ( FileBuffer == null )
    {
      error = "null pointer error";
      return false;
    }

    try
    {
      FileBuffer.close();
    }
    catch (IOException e)
    {
      error = "IO Exception error";
      return false;
    }
    return true;
  }

  public boolean Close(InputStream FileStream)
  {
    if ( FileStream == null )
    {
      error = "null pointer error";
      return false;
    }

    try
    {
      FileStream.close();
    }
    catch (IOException e)
    {
      error = "IO Exception error";
      return false;
    }
    return true;
  }

  public boolean Close(OutputStream stream)
  {
    error = null;
    boolean bSuccess = true;
    byte[] bytes = null;
    try
    {
      bytes = ((ByteArrayOutputStream)stream).toByteArray();
      // For a 5-byte buffer, file "a.dat" and type "txt", the header is "LXMP
      // 2.0\r\nLOC.WRITEFILE\r\nC: 5 txt\r\nA:a.dat\r\n\r\n", followed by the 5 bytes. The string
      // is encoded with the platform default charset.
      ContentLengthString = "C: "+ bytes.length;
		
      byte msg[] = new String(CommandString + ContentLengthString +
      fileTypeString + ArgString).getBytes(); 

      fileOutStream.write(msg, 0, msg.length);

      fileOutStream.write(bytes, 0, bytes.length);

      fileOutStream.flush();

      servReply = fileInBuffer.readLine();
      // Only "NACK" counts as failure; any other line counts as success, and a null reply ends in
      // the NullPointerException handler.
      if(servReply.equalsIgnoreCase("NACK") == true)
        bSuccess = false;

      // The lock is released after the write is acknowledged, over the command socket.
      if (bLockUsed)
      {
        removeLockSilently();
      }

      stream.close();

      fileOutStream.close();
      fileInBuffer.close();
      // The write socket is closed only when it is its own socket and not the shared command
      // socket.
      if (fileSocket != null)
        if (!fileSocket.equals(epicSocket))
        {
          fileSocket.close();
          fileSocket = null;
        }
    }
    catch (NullPointerException e)
    {
      error = "NullPointerException error";
      return false;
    }
    catch (IOException e)
    {
      error = "IOException error";
      return false;
    }
    return bSuccess;
  }

  private boolean readBuffer ( BufferedReader inBuffer) {
	
    responseData.removeAllElements();
    // Reads lines until a blank line or end of stream; false means a null reader or a read error,
    // and the vector is empty in those cases.
    if ( inBuffer == null )
    {
      return false;
    }
    try {
      String responseString;
      while ((responseString = inBuffer.readLine()) != null){
        if (responseString.length() > 0)
          responseData.addElement(responseString);
        else break;
      }
      return true;
    }catch (Exception e){
      return false;
    }
  }


  /**
   * Runs closeEpicConnection when the object is garbage collected, releasing any held lock.
   */
  public void finalize()
  {
     closeEpicConnection();
  }
  
  private void removeLockSilently()
  {
    try {
      removeLock ();
    }
    catch (EpicException ee) { ee.printStackTrace(); }
  }
  
  public InputStream GetFileBinary(String fileName)
  {
    error = null;
    URLConnection urlConn = null;
    try 
    {
      // WAIT is passed as useHostName, so the first attempt uses the host name.
      urlConn = getURLConnection (fileName, WAIT);
      if (urlConn == null)
        return null;
      if (!remoteServer) {
        if (urlConn.getContentLength() > 0)
	        FileStream = urlConn.getInputStream();
      }
      else {
        if (NetworkUtilities.getRemoteContentLength (urlConn) > 0)
      		FileStream = NetworkUtilities.getRemoteURLInputStream (urlConn);	
      }
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      error = "Malformed URL Exception";
      return null;
    }
    
    catch (UnknownHostException e)
    {
      e.printStackTrace(); // there is a fall back below
      if(ipAddress.equals(hostName)) return null;
      // retry without the host name
      urlConn = getURLConnection (fileName, NOWAIT);
      try {
        if (NetworkUtilities.getRemoteContentLength (urlConn) > 0)
          FileStream = NetworkUtilities.getRemoteURLInputStream (urlConn);
      }catch(UnknownHostException ee) {
        ee.printStackTrace();
        return null;
      }
    }
    
    catch (IOException e)
    {
      e.printStackTrace();
      error = "IO Exception error";
      return null;
    }
    return FileStream;
  }

  // Opens the file socket and buffers the write header; the data is sent on Close(OutputStream)
  public OutputStream WriteFileBinary(String fileName, String fileType)
  {
    error = null;
    byteArrayOutStream = new ByteArrayOutputStream(); 
    try
    {
      // With the lock held the write reuses the already validated command socket; otherwise a new
      // socket is opened and must pass user validation itself.
      if (!bLockUsed){
        if (!remoteServer) 
          fileSocket = new Socket(hostName, hostPort);
        else
          fileSocket = NetworkUtilities.getRemoteSocket (hostName, hostPort);    	
      }
      else
        fileSocket = epicSocket;
      fileOutStream	 = fileSocket.getOutputStream();
      fileOutBuffer = new PrintWriter(fileOutStream);
      fileInBuffer = new BufferedReader(new InputStreamReader(fileSocket.getInputStream()));
      // validate the user id only on a newly opened socket
      
      boolean retval = true;
      if(!bLockUsed) retval = localUserId (LxPortal.PROFILE, fileInBuffer, fileOutBuffer);
      
      if (retval == false)
      {
        String msg = " - session has become invalid. Please 'Logon' again.";
        
        if (!hostName.equals(LxPortal.HOSTNAME)) msg = " - session has become invalid. Please 'Disconnect' and 'Connect' again to server.";
        
        error = hostName+":"+hostPort+msg;
        throw new EpicException(error);
      }

      // Set after localUserId because that call overwrites CommandString and ArgString; in the
      // other order the identify header would be sent with the file data.
      CommandString = "LXMP 2.0"+lineEnd+"LOC.WRITEFILE"+lineEnd;
      fileTypeString = " "+ fileType+lineEnd;
      ArgString = "A:"+fileName +lineEnd+lineEnd;
			
    }
    catch (UnknownHostException e){
      error = "Unknown host "+hostName;
      return null;
    }
    catch ( IOException e){
      error = "IO Exception Error";
      return null;
    }
    catch(EpicException ee){
      error = "Epic Exception Error";
      return null;
    }
	
    // Nothing has been sent yet; the caller writes into this buffer and must pass it to
    // Close(OutputStream) to send it.
    return byteArrayOutStream;
  }

  //----------------------------------------------------------------------------
  // determines if the server reports the given path as a file or a directory
  //----------------------------------------------------------------------------
  public boolean isServerFile(String filePath) throws EpicException {
    boolean retval = false;
    String cmd = "DIR "+filePath; // request file info
    String fileInfo = execCmd(cmd);
    if((fileInfo != null)&&(fileInfo.length()>0)) {
      // The first character of the reply tells the kind of entry, and only F or D, in either case,
      // gives true.
      char firstChar = fileInfo.charAt(0);
      // F = file
      // D = dir
      if(firstChar == 'F' ||
          firstChar == 'f' ||
          firstChar == 'D' ||
          firstChar == 'd')
        retval=true;

          // Runs for any non-empty reply, not only for F or D, and reads the remaining reply lines
          // up to the blank line so the next execCmd does not read them as its answer.
          readBuffer(inBuffer);
      }
    return retval;
  }
}
