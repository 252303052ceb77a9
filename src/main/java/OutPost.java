import java.io.IOException;
import java.net.UnknownHostException;

public class OutPost extends Folder
{
  private transient String userID = null;
  private String userName = new String();  // used to auto-login to remote servers
  private String passWord = new String();  // used to auto-login to remote servers

  private transient LxmpConnection lxmpCon; // for each serverReference 1 connection
  /**
   * Set to 0 at the start of each connect attempt.
   */
  private transient int iStatus = 0;
  private transient boolean connectedIcons;
  private transient boolean bUseIPaddr;  // to return an IP address marker with getUserID()
  public transient RepCache repCached;
  public transient ComponentList cl;
  private transient ServerInfo siNew;


  public OutPost (String server, String remApp, int remPort, String userName, String passWord, String user)
  {
    bIsRemoteFolder = true;  // used by context menu in DisplayTree
    this.userName = userName;
    this.passWord = passWord;
    userID = user;
    connectedIcons = false;
    cl = null;
    siNew = new ServerInfo (remApp, server, remPort);
    setServerReference (siNew);   // set parent-server reference
  }

  public OutPost()
  {}


  // log in to the remote server; asks for the remote parameters
  // if no user name or password is stored
  public boolean doLogin() throws Exception
  {
    iStatus = 0;

    try
    {
      // does the server respond ?
      getRemoteHost();
      getRemotePort();
      String remUser = userName;
      String remPass = passWord;

      epicNetLib r = new epicNetLib (this); // supply remote parameters
      r.openEpicConnection();
      r.closeEpicConnection();

      // A login is attempted only when no user ID is held. With an ID already set, the probe above
      // is the whole check.
      if (userID == null)
      {
        // Any earlier connection is closed first, so each outpost holds at most one open LXMP
        // connection.
        if (lxmpCon != null)
          lxmpCon.closeLxmpConnection();

        String newID;
        // Without stored credentials the user is asked through RemoteDialog, and the connection is
        // then opened for the outpost that the dialog returns, not for this one.
        if (remUser == null || remPass == null)
        {

          if (LsPars.DEBUG_MODE)
          {
            LxmpUtils.ConsMesg ("++ OutPost: new RemoteDialog will be called; userName = " +
            this.userName + "; pword = " + (this.passWord == null ? "null" : "***"));
            Thread.dumpStack();
          }

          RemoteDialog rd = new RemoteDialog (LxPortal.parentFrame, null, null);
          rd.setVisible (true);

          String[] remPars = rd.getValues();  // returns null if canceled
          if (remPars == null)
            return false;

          String remApp = remPars[1];
          int remPort = Integer.parseInt (remPars[2]);
          remUser = remPars[3];
          remPass = remPars[4];

          lxmpCon = new LxmpConnection (rd.getOutPost());
          lxmpCon.openLxmpConnection();

          UserManager um = new UserManager (lxmpCon);
          newID = um.remoteLogin (remUser, remPass, "0"); // # --- get user id
          if (newID == null)
          {
            // The code is converted through a string. A non-numeric code raises
            // NumberFormatException, which makes doLogin return false.
            String m = getErrorMessage (Integer.parseInt ("" + um.getErrorCode())); // # --- message
            throw new Exception (m);
          }

          // we now know the serverID of the server that the user belongs to
          // get encrypted password from server
          String pword = lxmpCon.LOC_getEncryptedPassword();
          // This local siNew shadows the field, so newServerReference() still uses the field set
          // by the constructor.
          ServerInfo siNew = new ServerInfo (remApp, remPars[0], remPort);
          setServerReference (siNew);
          LxPortal.addServerInfo (siNew);  // Server component is added at top level

          this.userName = remUser;
          // Only the encrypted form returned by the server is kept, replacing the plain password
          // typed in the dialog.
          this.passWord = pword;  // sets encrypted password

          LxPortal.LxTreeChanged = true;
        }
        else
        {
          lxmpCon = new LxmpConnection (this);
          lxmpCon.openLxmpConnection();
          UserManager um = new UserManager (lxmpCon);
          newID = um.remoteLogin (remUser, remPass, "1"); // # --- get user id
          if (newID == null)
          {
            String m = getErrorMessage (Integer.parseInt ("" + um.getErrorCode())); // # --- message
            // The status is recorded before the throw so that serverNotResponding() reflects this
            // attempt.
            iStatus = lxmpCon.getConnectStatus();
            lxmpCon.closeLxmpConnection();
            throw new Exception (m);
          }
        }

        if (newID != null)
        {
          userID = newID;
          lxmpCon.setUserID (userID);
          setConnectedIcons();

          // draw tree only after activating icons
          FolderTree.repaintTree();
        }
      }
      return true;
    }

    catch (EpicException ee)
    {
      // a server that is not running is reported in the message text
      String m = ee.getMessage();
      // Only this phrase sets iStatus to 2. Other EPIC errors leave iStatus at 0.
      if (m.indexOf ("check if server is running") > 0)
        iStatus = 2;
      setNotConnectedIcons();
      throw new JHLException (m);
    }

    catch (IOException ee)
    {
      setNotConnectedIcons();
      throw new Exception (ee.getMessage());
    }

    catch (NumberFormatException nfe)
    {
      setNotConnectedIcons();
      MessageDialog.okMessage ("Error code from server is not a number");
      return false;
    }
  }

  public void setPassword (String newPword)
  {
    passWord = newPword;
  }

  public String getPassword()
  {
    return passWord;
  }

  /**
   * Return the remote user ID, or null if the server does not respond.
   */
  public String getUserID()
  {
    // Any failure of the server probe clears userID, so no ID is returned for a server that does
    // not answer. The connection itself is not closed.
    try
    {
      isServerUp();
    }
    catch (Exception ee)
    {
      userID = null;
    }
    return userID;
  }

  /**
   * Return the remote server user-id; tags starting with "#IP." query or set the IP address flag.
   */
  public String getUserID (String tag)
  {
    // "#IP.get#" returns " " when the flag is set and null otherwise. "#IP.set#1" sets the flag
    // and any other "#IP.set#" tag clears it. No "#IP." tag ever returns the user ID.
    if (tag != null && tag.startsWith ("#IP."))
    {
      if (tag.equals ("#IP.get#"))
      {
        if (bUseIPaddr)
          return " ";
      }

      else if (tag.startsWith ("#IP.set#"))
      {
        if (tag.equals ("#IP.set#1"))
          bUseIPaddr = true;
        else
          bUseIPaddr = false;
      }

      return null;
    }

    if (userID == null) // implies the folder not yet logged in; try convenient login
      getUserID();

    // getUserID() only probes the server. The login itself happens in getLxmpCon(), whose failures
    // are ignored here, so null is returned.
    if (userID == null)
    {
      // connect to the remote server
      try
      {
        getLxmpCon(); // opens connection to the server
      }
      catch (Exception ee)
      {}
    }

    return userID;
  }


  /*
   disconnect the server via LXMP.
  */
  public void disconnect() throws IOException
  {
    // userID is cleared only if a connection existed. The cache is reset either way.
    iStatus = 0;
    if (lxmpCon != null)
    {
      userID = null;
      lxmpCon.closeLxmpConnection();
      setNotConnectedIcons();
      lxmpCon = null;
    }
    initRepCache();
  }

  // check if the server is up (EPIC)
  public void isServerUp() throws EpicException
  {
    // does remote server respond ?
    try
    {
      epicNetLib r = new epicNetLib (this);
      r.openEpicConnection(); // to check if server is up
      r.closeEpicConnection();
    }
    catch (EpicException ee)
    {
      throw new EpicException (ee.getMessage());
    }
  }

  /*
  Make the outpost active by switching the icons.
  */
  public void setConnectedIcons()
  {
    // The guard makes the repository cache reset only on the switch from not connected to
    // connected, not on every call.
    if (!connectedIcons)
    {
      setSmallIcon ("/html/OutpostConnected_16.gif");
      setIconClose ("/html/OutpostConnected_16.gif");
      setBigIcon ("/html/OutpostConnected_32.gif");
      connectedIcons = true;

      // created for each connection to a remote server
      initRepCache();
    }
  }

  /*
   make a new server reference for the outpost (type serverReference)
  */
  public void newServerReference()
  {
    // siNew is null for an outpost made with the no-argument constructor or after finalize.
    setServerReference (siNew);
    LxPortal.addServerInfo (siNew);
  }

  public String fetchUserID()
  {
    return userID;
  }

  private void initRepCache()
  {
    if (repCached == null)
      repCached = new RepCache();
    else
      repCached.clearCache();
  }

/*
 Return error message based on error code and server portal.
*/
  private String getErrorMessage (int iCode)
  {
    String m = null;
    switch (iCode)
    {
      // Code -1 yields null. doJustLogin replaces null with a default text.
      case 74:
        m = "No permission to create or delete user.";
        break;
      case 73:
        m = "Login to remote server refused.\nReason: incorrect password.";
        break;
      case 72:
        m = "Login to remote server refused.\nReason: user " + userName + " doesn't exist.";
        break;
      case 69:
        m = "Please login into " + LxPortal.sPortalName + " portal.";
        break;
      case 68:
        m = "Please specify all mandatory fields.";
        break;
      case 76:
        m = UserManager.getErrorMesg (76);
        break;
      case -1:
        // don't give message
        break;
      default:
        m = "Error in logging into " + LxPortal.sPortalName + " portal.";
        break;
    }

    return m;
  }

  /*
  Sets the connected state that the icon switches test, e.g. after the tree is read back.
  */
  public void initConnectedState(boolean connected)
  {
    connectedIcons = connected;
  }

  /*
  Make the outpost inactive by switching the icons to NotConnected.
  */
  public void setNotConnectedIcons()
  {
    if (connectedIcons)
    {
      setSmallIcon ("/html/OutpostNotConnected_16.gif");
      setIconClose ("/html/OutpostNotConnected_16.gif");
      setBigIcon ("/html/OutpostNotConnected_32.gif");
      connectedIcons = false;
      FolderTree.collapseNode (this); // collapse remote files under this node
      initRepCache();
    }
  }

  // remove the references from the outpost if it is removed from the tree
  public void finalize()
  {
    setServerReference (null);  // from Folder
    siNew = null;  // local reference to the new server connection info
  }

  // add LXMP connection for opening remote components
  private LxmpConnection getLxmpCon() throws JHLException
  {
    try
    {
      // doLogin assigns lxmpCon only when userID is null.
      if (lxmpCon == null || lxmpCon.isClosed() || userID == null)
        doLogin();  // sets lxmpCon
      return lxmpCon;
    }
    catch (Exception ee)
    {
      throw new JHLException (ee.getMessage());
    }
  }

  // return null if no connection
  public LxmpConnection getLxmpLoginRemote()
  {
    if (lxmpCon == null || lxmpCon.isClosed() || userID == null)
      return null;
    else
      return lxmpCon;
  }

/*
 Make a connection to the outpost, create an LXMP socket,
 perform just a remote login.
 If this was OK, then take over data from the LXMP socket object.
 If connectIcons is true, then switch the OutPost icon to Connected.
 Return error message in case of failure, NULL otherwise.
*/
  public String doJustLogin (boolean connectIcons, int use)
  {
    iStatus = 0;

    // create the LXMP socket of the outpost
    String msg = null;
    // The new connection is built on the side and replaces lxmpCon only after the login succeeds,
    // so a failed attempt leaves the current connection and userID as they were.
    LxmpConnection tmpLxmp = new LxmpConnection (this);
    tmpLxmp.setUserID (null); // to indicate no user home stamp
    try
    {
      if (!tmpLxmp.openLxmpConnection())
        msg = tmpLxmp.getConnectErrorMessage();
    }
    catch (UnknownHostException uhe)
    {
      msg = "Unknown remote host " + getRemoteHost();
    }
    catch (IOException ioe)
    {
      // check if the server is available at all !
      msg = ioe.getMessage();
      iStatus = tmpLxmp.getConnectStatus();
      // With status 2 the IOException text is kept; with any other status the connection's own
      // error message is used.
      if (iStatus != 2)
        msg = tmpLxmp.getConnectErrorMessage();
    }

    catch (Exception ee)
    {
      ee.printStackTrace();
      msg = "Exception: " + ee.getMessage();
    }

    if (msg != null)
      return msg;

    try
    {

      UserManager um = new UserManager (tmpLxmp);
      String userID;
      String pword;

      // This local userID shadows the field, which is set only after all checks pass.
      userID = um.remoteLogin (userName, passWord, (use > 0 ? "1" : null)); // & get userID
      if (userID == null)
      {
        // no success; message must be in error code
        String m = getErrorMessage (um.getErrorCode());
        if (m == null)
          m = "Logon to remote server denied.";
        // Closing here keeps a refused login from holding a server connection.
        tmpLxmp.closeLxmpConnection(); // prevent that user is connected and takes a connection
        return m;
      }

      // With use <= 0 the password is sent with a null flag, and the encrypted form is fetched and
      // stored in its place. With use > 0 the stored password is kept.
      if (use <= 0)
      {
        pword = um.encryptedPassword();
        if (pword == null)
        {
          String m = getErrorMessage (um.getErrorCode());
          if (m == null)
            m = "Unable to verify password.";
          tmpLxmp.closeLxmpConnection(); // prevent that user is connected and takes a connection
          return m;
        }
        passWord = pword; // this sets the encrypted password

        // must save this change in the tree (called by outpost object)
        LxPortal.LxTreeChanged = true;
      }
      this.userID = userID; // this outpost object

      // everything OK
      if (lxmpCon != null)
        lxmpCon.closeLxmpConnection();
      lxmpCon = tmpLxmp;
      lxmpCon.setUserID (this.userID);

      if (connectIcons)
      {
        setConnectedIcons();

        // draw tree only after activating icons
        FolderTree.repaintTree();
      }
    }
    catch (Exception ee)
    {
      ee.printStackTrace();
      msg = "Exception: " + ee.getMessage();
      if (tmpLxmp != lxmpCon)
      {
        try
        {
          tmpLxmp.closeLxmpConnection();
        }
        catch (Exception ce)
        {}
      }
    }
    return msg;
  }

  /*
  Check the server connections state.

  If checkServer, then run isServerUp.
  If the serverUserID is null and not quiet, then give warning, default to set setNotConnectedIcons.
  Set setConnectedIcons if userID != null.
  If userID = null, return false.
  */
  public boolean isServerUpAndConnected (boolean checkServer, boolean quiet)
  {
    // The probe runs only when logged in. A failed probe switches the icons but keeps userID.
    if (checkServer && userID != null)
    {
      try
      {
        isServerUp();
      }
      catch (EpicException ee)
      {
        MessageDialog.okMessage ("Checking Remote Server",
        "EPIC exception: " + ee.getMessage());
        setNotConnectedIcons();
        return false;
      }
    }

    String msg = null;
    if (userID == null)
    {
      if (!quiet)
      {
        msg = "Please connect to the server using rightclick 'Connect'.";
        if (lxmpCon != null)
        {
          if (lxmpCon.getConnectStatus() == 1)
            msg = "Server timed-out during last connect procedure.";
          else
            msg = lxmpCon.getConnectErrorMessage();
        }
        MessageDialog.okMessage (msg);
      }
      setNotConnectedIcons(); // also collapses remote contents tree
      return false;
    }

    setConnectedIcons();
    return true;
  }

  /*
  returns true if the server was not found/connected upon last connect.
  */
  public boolean serverNotResponding()
  {
    boolean bRes = false;
    // Statuses 1 and 2 both count as not responding; 0 is the reset value.
    switch (iStatus)
    {
      case 2:
      case 1:
        bRes = true;
        break;
      default:
        break;
    }
    return bRes;
  }

  public String getUserName()
  {
    return userName;
  }
}
