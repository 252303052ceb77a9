/**
 * Wraps the LxmpConnection given to the constructor. Most methods forward one LOC_ request and
 * rethrow a failure as a JHLException that keeps only the original message. Two pieces of state
 * are shared: the connection, and the loginRefused flag. remoteLogin sets that flag, and
 * getErrorCode reports it once as -1 before falling back to the connection's error record.
 * getErrorDetails and getErrorString read that same record, and getErrorMesg supplies fixed texts
 * for some codes. logout clears LxPortal.USERID on success and drops the connection on an I/O
 * failure, leaving the manager without one.
 */
public class UserManager
{
    private LxmpConnection lxmp = null;
    /**
     * Set by remoteLogin when a login sent without a timezone is treated as refused; getErrorCode
     * reads it and clears it.
     */
    private boolean loginRefused = false;

    public boolean canCreateUser(String username)
            throws JHLException {
        boolean canCreate = false;
        String res;
        try {
            // The reply must be "1" (true) or "0" (false), case ignored; any other text, e.g. "2",
            // becomes an exception quoting it, and a null reply fails inside equalsIgnoreCase.
            res = lxmp.LOC_UserPermit(username);
            if (res.equalsIgnoreCase("1"))
                canCreate = true;
            else if (!res.equalsIgnoreCase("0"))
                throw new JHLException("Error during command LOC_UserPermit [" + res + "]");
        }
        catch (Exception e) {
            // Any Exception from the request or the checks is rethrown with only its message, so
            // the original type and stack are not kept.
            throw new JHLException(e.getMessage());
        }
        return canCreate;
    }
    /**
     * UserManager constructor
     */
    public UserManager(LxmpConnection connection) {
        lxmp = connection;
        }


    /**
     * A pending refusal wins: the first call after it returns -1 and clears the flag, so a second
     * call returns the connection's code instead.
     */
    public int getErrorCode() {
        int Code = 0;
        if (loginRefused) {
            loginRefused = false;
            return -1; }

        LxmpError errRec = null;
        errRec = lxmp.getErrorInfo();
        if (errRec != null) {
            // The record's Code is text, so a non-numeric value makes parseInt throw
            // NumberFormatException, which this method does not catch; with no record the result
            // stays 0.
            Code = Integer.parseInt(errRec.Code);
        }
        return Code;
    }

    /**
     * Login to the server
     * @param username to login
     * @param password to use.
     * @return the server reply
     */
    public String login(String username, String password, String timezone)
      throws JHLException {
        String reply = null;
        try
        {
            // Only IOException is rewrapped; a null reply is passed straight back to the caller.
            reply= lxmp.LOC_Login(username, password, timezone );
        }
        catch(java.io.IOException ex)
        {
            throw new JHLException(ex.getMessage());
        }
        return reply;
    }


  public String remoteLogin(String username, String password, String timezone)
      throws JHLException {
    boolean orig = false;
    String reply = null;

    // Cleared first so that a refusal recorded by an earlier call cannot be reported for this one.
    loginRefused = false;

    // A missing timezone is sent as "0", and orig marks that case; only then are dropped
    // connections and null replies turned into refusals.
    if (timezone == null) {
        timezone = "0";
        orig = true; }

    try
    {
      reply = lxmp.LOC_remoteLogin(username,password,timezone);
    }
    catch(java.io.IOException ex)
    {
      String msg = ex.getMessage();

      // without a timezone, a dropped connection counts as a refused login
      if (orig && msg != null) {
        // The texts leave off their first letter, so "Socket read" and "socket read" both match,
        // and likewise for the connection-reset text.
        if (msg.indexOf("ocket read") >= 0) {
          loginRefused = true;
          // Returns null without throwing; the caller learns of the refusal through getErrorCode
          // returning -1.
          return null; }
        else if (msg.indexOf("onnection reset") >= 0) {
          loginRefused = true;
          return null; } }

      // Reached when a timezone was given, the message is null, or it matches neither text.
      throw new JHLException(ex.getMessage());
    }

      if (reply == null) {
        if (orig) {
          // loginRefused is still false here, so getErrorCode returns the connection's code. Code
          // 76 (the license text in getErrorMesg) leaves the flag unset, so that code stays
          // visible. Any other code, e.g. 72, makes the next getErrorCode return -1.
          if (getErrorCode() != 76)
            loginRefused = true; } }

    return reply;
  }

    /**
     * Get the encrypted password from the server.
     */
    public String encryptedPassword() throws JHLException
    {
        String reply = null;
        try
        {
          reply = lxmp.LOC_getEncryptedPassword();
        }
        catch(java.io.IOException ex)
        {
          throw new JHLException(ex.getMessage());
        }
      return(reply);
    }//end encryptedPassword() method

    /**
     * Validate this local account
     * @throws JHLException
     */
    public boolean localUserId(String uname, String upass) throws JHLException
    {
        boolean userLOEnabled = false;

        try
        {
            userLOEnabled=lxmp.LOC_LocalUserId(uname, upass);
        }
        catch(java.io.IOException ex)
        {
            throw new JHLException(ex.getMessage());
        }
        return userLOEnabled;
    }
    /**
     * Change password of specified user to new password
     * @throws JHLException
     */
    public boolean changePassword(String username, String oldpassword, String newpassword) throws JHLException
    {
        boolean changed=false;
        try
        {
         changed = lxmp.LOC_UserChange(username,oldpassword,newpassword);
        }
        catch(Exception ex)
        {
          throw new JHLException(ex.getMessage());
        }
        return changed;
    }

    /**
     * Change settings of the specified user
     * @throws JHLException
     */
    public boolean changePassword(String username, String xmlPass) throws JHLException
    {
        boolean changed=false;
        try
        {
            // Same request name as the three-argument form, but this overload sends the second
            // argument as a single string.
            changed= lxmp.LOC_UserChange(username,xmlPass);
        }
        catch(Exception ex)
        {
          throw new JHLException(ex.getMessage());
        }
        return changed;
    }

    /**
     * Get the users list
     * @throws JHLException
     */
    public String[] getUsersList() throws JHLException
    {
        String[] Users = null;
        try
        {
           Users=lxmp.LOC_UserList(0);
        }
        catch(java.io.IOException ex)
        {
            throw new JHLException(ex.getMessage());
        }
      return(Users);
    }

    public boolean createUserPermission(String uname, int mode) throws JHLException
    {
        boolean userChange=false;
        try
        {
         // Uses the int overload of LOC_UserChange; any Exception, not only IOException, is
         // rewrapped.
         userChange= lxmp.LOC_UserChange(uname, mode);
        }
        catch(Exception ex)
        {
          throw new JHLException(ex.getMessage());
        }
        return userChange;
    }
    /**
    *  Get the error message corresponding to a Lxmp error code.
    * @param errCode The code.
    * @return The error message
    */
    public static String getErrorMesg(int errCode)
    {
    String message = null;

    // Only 72, 74 and 76 have fixed texts; any other code, e.g. 80, gives "Error code 80".
    switch(errCode) {
      case 72: message = "Specified user doesn't exist."; break;
      case 74: message = "Permission denied to change permission."; break;
      case 76: message = "License missing, invalid or expired."; break;

      default: message = "Error code " + new Integer(errCode).toString(); }

    return(message);
    }

    /**
     * return the error details
     */
     public String getErrorDetails()
     {
       LxmpError errRec = null;
       errRec = lxmp.getErrorInfo();
       String message = null;

       // A missing record or a Comp of at most one character counts as no error, and a placeholder
       // text is returned instead of null.
       if ((errRec == null) || (errRec.Comp.length() <= 1))
           return "UserManager: no error reported";

       // Codes 72 and 76 use the fixed texts from getErrorMesg; every other code, 74 included,
       // returns the server's Text.
       if (errRec.Code.equals("72")) {
         message = UserManager.getErrorMesg(72); }
       else if (errRec.Code.equals("76")) {
         message = UserManager.getErrorMesg(76); }
       else {
         message = errRec.Text; }
      return message;
    }
    /**
     * create a user account
     * @throws JHLException
     */
    public boolean createUser(String uname, String upass) throws JHLException
    {
        boolean userLOEnabled = false;

        try
        {
            userLOEnabled=lxmp.LOC_CreateUser(uname, upass);
        }
        catch(java.io.IOException ex)
        {
            throw new JHLException(ex.getMessage());
        }
      return(userLOEnabled);
    }

  /**
   * Logout
   * @throws JHLException
   */
  public boolean logout() throws JHLException
  {
      boolean uid = true;
      // With no connection or no logged-in user id, nothing is sent and true is returned.
      if ((lxmp == null) || (LxPortal.USERID == null))
          return true;
      try
      {
        uid = lxmp.LOC_LogOut();
        // The user id is cleared only when LOC_LogOut returns normally, whatever boolean it
        // returns.
        LxPortal.USERID = null;
      }
      catch(java.io.IOException ex) {
        // On an I/O failure the connection is closed and the field set to null before the error is
        // rethrown.
        lxmp.closeLxmpConnection();
        lxmp = null;
        throw new JHLException(ex.getMessage()); }

    return uid;

  }//end logout() method

    /**
     * return the error text
     */
     public String getErrorString()
     {
       LxmpError errRec = null;
       errRec = lxmp.getErrorInfo();

       // Same no-error test as getErrorDetails, but null is returned instead of a placeholder.
       if ((errRec == null) || (errRec.Comp.length() <= 1))
           return null;

      return errRec.Text;
    }

    public boolean deleteProfile(String userName, String userKey) throws JHLException
    {
        boolean deleted=false;
        try
        {
            deleted=lxmp.LOC_Delete(userName,userKey);
        }
        catch(Exception ex)
        {
            throw new JHLException(ex.getMessage());
        }
        return deleted;
    }

}//end UserManager class
