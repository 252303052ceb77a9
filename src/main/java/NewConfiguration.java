/*
 * Runs a modal wizard that collects a configuration name, optionally lets the user pick a server
 * for each service role, and then shows one card per chosen server with a combo box for each of
 * that server's connections. On finish, it registers the chosen connections through ConfigLib and
 * records a server file name. The constructor makes sure a services/<folder> directory exists and
 * asks ConfigLib for candidate servers; it builds the GUI only when that succeeds, so callers
 * check isSetupValid first. Cards sit in the Screen array: slot 0 is naming, slot 1 is server
 * selection or null, and slots 2 and up are connection screens. actionPerformed finds the visible
 * card and showScreen skips null slots. validateAllServers fills sChosenServers-dependent screens
 * and selList, and the Finish branch reads selList back, so Finish relies on an earlier Next
 * having run validateAllServers.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Wizard dialog to set up a new configuration
 */
public class NewConfiguration
    extends JDialog
    implements ActionListener, KeyListener
{

  /** server connection */
  private LxmpConnection lxmp;

  /** generic action listener */
  private LxActionListener lxAction;

  /** current service folder */
  private ServiceFolder fldCur;

  /**
   * Created in the constructor and used for every server, connection and file operation of the
   * wizard.
   */
  public ConfigLib configLib = null;

  // to enable calling parent to check
  private boolean bValid = true;

  // Generic panel components
  private eSwingButton esbClose;

  private Container contentPane;

  /**
   * Set when Next on the naming card accepts the name; reset to null on Cancel or window close.
   * getFolderName and getServerFileName read it.
   */
  private String sNewConf; // new configuration name

  private CardLayout cardlayout;

  private JPanel MainPnl;

  private JPanel Sub1Pnl;

  private eSwingButPanel btnPnl;

  private int AppWidth;

  private int AppHeight;


  private eSwingTextField estfName;      // name of configuration

  /**
   * Card slots: 0 is naming, 1 is server selection (null when only one server exists), and 2
   * onward hold one connection screen per chosen server. A null slot is skipped by showScreen.
   */
  private JComponent[] Screen = new JComponent[6];

  private String[] sServers;         // list of available servers

  /**
   * Two slots; the second stays null when the service has only one role.
   */
  private eSwingComboBox[] esbServSel;   // list with allowed servers

  /**
   * One row per role: [0] is the chosen server name and [1] is the role text. Row 1's server is
   * null when the same server was picked for both roles.
   */
  private String[][] sChosenServers;

  /**
   * Content width and reduced height, set in addCards and used to size the selection and
   * connection panels.
   */
  private int iWidth;

  private int iHeight;

  /**
   * Rows of {server name, combo box, Vector of ConnectionFolder} for the screen last built by
   * buildScreen; validateAllServers stores each such array in selList.
   */
  private Object[][] objs;

  /**
   * One objs array per connection screen, in screen order; the Finish branch walks it.
   */
  private Vector selList;

  /**
   * Only changes the wording of the missing-connection message.
   */
  private boolean bJustOneServer;

  private boolean DEBUG_MODE;

  private final static String sTitle = "Add New Configuration";


  /**
   * Verify connections for all chosen servers
   * @return any message if a mandatory connection is not available
   */
  private String checkServerConnections()
  {
    // Returns null when every mandatory connection of every chosen server has at least one
    // candidate.
    String sMessage = null;

    // Rows whose server is null (second role sharing the first server) are left out.
    Vector vServers = new Vector(); // cooperating servers
    for (int i = 0; i < sChosenServers.length; i++)
    {
      if (sChosenServers[i][0] != null)
        vServers.addElement(sChosenServers[i][0]);
    } // for i < sChosenServers.length
    if (vServers.size() <= 0)
      return "Internal error [no server determined]";

    // verify connections
    String sServerCheck = null;
    // Each definition row read here is {folder name, Vector of candidates, "m" when mandatory}.
    for (int i = 0; i < vServers.size(); i++)
    {
      String serverName = (String) vServers.elementAt(i); // current server
      Object[][] oConnDef = configLib.getServerConnections(serverName);
      if (oConnDef == null)
        return new StringBuffer().append("No connections found for ").append(
            "server ").append(serverName).toString();

      for (int j = 0; j < oConnDef.length; j++)
      {
        // A mandatory row without candidates adds its folder to a comma-separated list, e.g. "A"
        // then "A, B".
        if (((String) oConnDef[j][2]).equals("m"))
        {
          int iSize = 0;
          Vector vConn = (Vector) oConnDef[j][1];
          if (vConn != null)
            iSize = vConn.size();
          if (iSize <= 0)
          {
            String sFolder = (String) oConnDef[j][0];
            if (sServerCheck == null)
              sServerCheck = sFolder;
            else
            {
              sServerCheck =
                  new StringBuffer().append(sServerCheck).append(", ").append(
                      sFolder).toString();
            }

          } // if iSize <= 0
        } // if mandatory
      } // for size of oConnDef
      // Returns at the first server with a missing mandatory connection, so later servers are not
      // checked.
      if (sServerCheck != null)
      {
        sMessage = new StringBuffer().append("Mandatory connections for ")
            .append(sServerCheck).append(" are not existing.\n").toString();
        if (!bJustOneServer)
        {
          sMessage =
              new StringBuffer().append(sMessage).append(
                  "Please select another server for ").append(serverName)
                  .append(" or\n").append(
                      "define appropriate connection(s) for this service.")
                  .toString();
        }
        else
        {
          sMessage =
              new StringBuffer().append(sMessage).append(
                  "Please define appropriate connection(s) for this ").append(
                  "service.").toString();
        }
        return sMessage;

      } // if any mandatory connection not available
    } // for i < vServers.size
    return sMessage;

  } // method checkServerConnections

  //------------------------------------------------------------------------
  /**
   * Access validation flag
   * @return status of the dialog setup
   */
  public boolean isSetupValid()
  {
    return bValid;
  } // method isSetupValid

  /**
   * Check if a configuration already exists with provided name on the
   * current profile and host.
   * 
   * @param sName from naming screen
   * @return true if such a configuration exists
   */
  private boolean isAlreadyExisting(String sName)
  {
    boolean bExists = false;
    // Lists configurations under the current folder's full path; the name check below works on
    // these entries.
    String sPath = LxPortal.getFullPath(1, 
        fldCur.getSubDirectory());
    String[] sRef = ConfigLib.getConfigurations(sPath, 1, lxmp);
    if (sRef == null)
      return bExists;

    // A single "#error#" entry is read as a listing failure and reported as not existing.
    if ((sRef.length == 1) && (sRef[0].startsWith("#error#")))
      return bExists;

    // Builds name@PROFILE@host and matches it as a prefix, so an entry with any trailing part such
    // as a file suffix still counts.
    String sCkName = new StringBuffer().append(sName).append("@").append(
        LxPortal.PROFILE).append("@").append(LxPortal.sHostName).toString();
    for (int i = 0; i < sRef.length; i++)
    {
      if (sRef[i].startsWith(sCkName))
      {
        bExists = true;
        break;
      } // if
    } // for i < sRef.length
    return bExists;

  } // method isAlreadyExisting

  //------------------------------------------------------------------------
  /**
   * Creates the dialog for a new configuration.
   * 
   * @param owner parent frame
   * @param fldCur current folder in which configuration has to be created
   * @param lxAction generic callback
   * @param lxmp administration connection
   */
  public NewConfiguration(Frame owner, ServiceFolder fldCur,
      LxActionListener lxAction, LxmpConnection lxmp)
  {
    // Modal: the caller blocks until the dialog is hidden.
    super(owner, sTitle, true);
    setSize(400, 300);
    setResizable(false);
    addWindowListener(new java.awt.event.WindowAdapter() {
      // Closing the window behaves like Cancel for the caller, because getFolderName then returns
      // null.
      public void windowClosing(java.awt.event.WindowEvent we) { sNewConf = null; } });

    this.lxAction = lxAction;
    this.lxmp = lxmp;
    this.fldCur = fldCur;
    LxPortal.setDialogLocation(this);

    DEBUG_MODE = LsPars.DEBUG_MODE;
    configLib =
        new ConfigLib(this.fldCur, this.lxAction, this.lxmp);
    String sError = null;

    // An empty or missing subdirectory maps to "general".
    String sFld = fldCur.getSubDirectory();
    if ((sFld == null) || (sFld.equals("")))
      sFld = "general";
    String[][] sList = null;
    try
    {
      // A failed listing leaves sList null, which is treated as "directory not found" and leads to
      // a create attempt.
      sList = lxmp.getServerFileNames("services", "*");
    }
    catch (Exception ex)
    {
    }

    boolean bFound = false;
    if (sList != null)
    {
      for (int i = 0; i < sList.length; i++)
      {
        // Listing rows are read as [0] type, where "d" marks a directory, and [1] name.
        if (sList[i][0].equals("d"))
        {
          if (sList[i][1].equals(sFld))
          {
            bFound = true;
            break;
          }
        } // if directory
      } // for i < sList.length
    } // if there is any definition
    // Creates services/<folder>; a failure is only logged to the console and setup continues.
    if (!bFound)
    { // usually no config directory exists yet
      String sPath = new StringBuffer().append("services").append("/").append(
          sFld).toString();
      boolean bOk = false;
      try
      {
        bOk = lxmp.makeDirectory(sPath);
      }
      catch (Exception ex)
      {
      }

      if (!bOk)
        LxmpUtils.ConsMesg(new StringBuffer().append("Directory ").append(sPath)
            .append(" not created").toString());
    } // if bfound

    // A non-null result aborts setup below; getServerList is read after this check has run.
    sError = configLib.checkServers(0, lxmp.getShortHostName()); // initial servers
    sServers = configLib.getServerList();

    // On error the constructor returns before any GUI is built. The caller must check isSetupValid()
    // before showing the dialog.
    if (sError != null)
    {
      bValid = false;
      myMsg(sError);
      return;
    }  

    else if (sServers == null)
    {
      bValid = false;
      myMsg("Internal error: no server found");
      return;
    }  

    // Debug output shows the host and up to the first two candidate servers, then dumps
    // ConfigLib's connections.
    if (DEBUG_MODE)
    {
      String sAdd = "";
      if (sServers.length > 1)
        sAdd = new StringBuffer().append("; ").append(sServers[1]).toString();

      LxmpUtils.ConsMesg(new StringBuffer().append("NewConfiguration- ")
          .append("serverName = ").append(lxmp.getShortHostName()).append(": ")
          .append(sServers[0]).append(sAdd).toString());
      configLib.printConnections();
      configLib.setDebugMode(true);
    } // if DEBUG_MODE

    bJustOneServer = false;
    // With a single server there is no server-selection card, and messages drop the "select
    // another server" hint.
    if (sServers.length == 1)
    {
      bJustOneServer = true;
    } // only one server available ?

    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout(5, 5));

    // addGUI needs contentPane and a non-null sServers, which is why it runs last.
    addGUI();

    doLayout();

  } // constructor

  //------------------------------------------------------------------------

  public void keyTyped(KeyEvent kev)
  {
    // Backspace always passes; any other character that invalidKey rejects is consumed so it never
    // reaches the field.
    char cChar = kev.getKeyChar();
    if (cChar != '\b')
    {
      if (invalidKey(cChar, "-_ "))
        kev.consume();
    }
  } // method keyTyped

  public void keyPressed(KeyEvent ke)
  {
  } // method keyPressed

  /**
   * iChoice is 0 for one distinct server and 1 for two, and is handed to applyGroupDefinition
   * along with each row index.
   */
  private String validateAllServers(int iStart, int iChoice)
  {
    String sMsg = null;
    // Group definitions must be applied before checkServerConnections reads the per-server
    // connection definitions.
    for (int i = 0; i < sChosenServers.length; i++)
    {
      if (sChosenServers[i][0] != null)
        configLib.applyGroupDefinition(sChosenServers[i][0], iChoice, i);
    } // for i < sChosenServers.length
    sMsg = checkServerConnections();
    if (sMsg != null)
      return sMsg;

    // j counts built screens, so the first chosen server lands in Screen[2] and a second in
    // Screen[3].
    int j = 0;
    Vector vList = new Vector();
    for (int i = 0; i < sChosenServers.length; i++)
    {
      if (sChosenServers[i][0] != null)
      {
        String sTxt = sChosenServers[i][1];
        int iPg = 2 + j;
        JPanel pnl = buildScreen(sChosenServers[i][0], sTxt);
        if (pnl != null)
        {
          Screen[iPg] = pnl;
          Sub1Pnl.add(new StringBuffer().append("Screen[").append(iPg).append(
              "]").toString(), pnl);

          // buildScreen leaves its rows in objs as a side effect; adding the reference here keeps
          // that server's combo boxes for Finish.
          vList.addElement(objs);
        }

        else
        {
          // buildScreen returns null when the server has no connection with candidates, and the
          // wizard cannot proceed.
          sMsg = "Unable to complete GUI";
          return sMsg;
        }
        j++;
      }
    } // for i < sChosenServers.length
    // Clears slots past the new screens so a smaller second pass does not leave stale cards
    // reachable through showScreen.
    for (int k = 2 + j; k < Screen.length; k++)
      Screen[k] = null;
    selList = vList;
    return null;
  } // method validateAllServers

  //------------------------------------------------------------------------
  public String validateName()
  {
    String sErrMsg = null;
    // Names are checked after trimming, so surrounding spaces neither count toward the 30 nor fail
    // the check.
    int iMaxLen = 30; // max. # char. allowed for configuration name
    String sTxt = estfName.getText();
    if (sTxt == null)
      sTxt = "";
    sTxt = sTxt.trim();
    int iLen = sTxt.length();
    if (iLen <= 0)
    {
      sErrMsg = "Please enter a name.";
    }


    else if (iLen > iMaxLen)
    {
      sErrMsg =
          "Name exceeds max. length of " + iMaxLen
              + " characters.\nPlease enter a shorter name.";
    }

    else
    { // valid naming conventions
      // Because the field is non-empty here, invalidKey accepts inner spaces along with letters,
      // digits, '-' and '_'.
      for (int i = 0; i < iLen; i++)
      {
        char c = sTxt.charAt(i);

        if (invalidKey(c, "-_ "))
        {
          // Converts to a 1-based position: a bad character at index 3 is reported as position 4.
          i++;
          sErrMsg =
              new StringBuffer().append("Name contains an invalid character ")
                  .append("at position ").append(i).append(".\n").append(
                      "Please change.").toString();
          break;
        }
      } // for i < invalid len.
    } // valid length
    return sErrMsg;

  } // method validateName

  //------------------------------------------------------------------------
  private boolean invalidKey(char c, String sAdd)
  {
    boolean ret = true;
    if (Character.isLetterOrDigit(c))
    {
      ret = false;
    }
    else
    {
      // Space is allowed only when the field already holds text; when typing, this blocks a
      // leading space, judged by the field's current content rather than the caret position.
      if (sAdd.indexOf(c) >= 0)
      {
        if ((c != ' ') || (estfName.getText().length() > 0))
          ret = false;
      } // a space is only allowed after other text (no leading spaces)
    } // if !LetterOrDigit
    return ret;
  } // method invalidKey

  //------------------------------------------------------------------------
  private JPanel buildScreen(String sActServer, String sServRole)
  {
    // Builds the connection card for one server, or returns null when it has no connection with
    // candidates.
    JPanel pnlScreen = new JPanel(new BorderLayout(5, 5));
    String sLabText = "Select connections ";

    // type of server
    if ((sServRole != null) && (sServRole.length() > 0))
      sLabText =
          new StringBuffer().append(sLabText).append("for ").append(sServRole)
              .append(" ").append(sActServer).append(" ").toString();

    sLabText =
        new StringBuffer().append(sLabText).append(
            "as appropriate for this service.").toString();

    // The loop stops at the first optional row, so the explanatory note is appended once at most.
    boolean bIrregular = false;
    Vector vConn = determineConnections(sActServer);
    if ((vConn != null) && (vConn.size() > 0))
    {
      int iNr = vConn.size();
      for (int i = 0; i < vConn.size(); i++)
      {
        Object[] oMandatory = (Object[]) vConn.elementAt(i);
        bIrregular = ((String) oMandatory[2]).equals("m");
        if (!bIrregular)
        {
          sLabText =
              new StringBuffer()
                  .append(sLabText)
                  .append(
                      " The optional connection is included in the scan process only when explicitly selected.")
                  .toString();
          break;
        } // if any optional
      } // for i

      WrappingLabel lb1 = new WrappingLabel(sLabText);
      lb1.setSize(iWidth - 40, 50);
      JPanel pnlTxt = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
      pnlTxt.add(lb1);
      pnlScreen.add(pnlTxt, BorderLayout.NORTH);

      // for multiple occurrences of connections selection box
      eSwingLabel labSel; // label for selection boxes

      JPanel panel;       // panel for combined label and selection box
      // Rows are stacked by nesting: each row but the last gets a new BorderLayout panel placed in
      // the previous panel's CENTER and itself sits at NORTH. The last row fills the CENTER of the
      // deepest panel, so three rows give pnlScreen>sub1(row0)>sub2(row1, row2).
      JPanel pnlPrev = pnlScreen; // helper panel
      // Height is shared evenly with integer division: a 400x300 dialog gives iWidth 360 and
      // iHeight 215, so three rows get 320 x 58.
      Dimension dim = new Dimension(iWidth - 40, (iHeight - 40) / iNr);
      String sArea = BorderLayout.NORTH;
      int j = vConn.size() - 1;
      Object[] oDef;
      objs = new Object[j + 1][3];
      for (int i = 0; i <= j; i++)
      {
        if (i < j)
        {
          JPanel pnlSub = new JPanel(new BorderLayout(5, 5));
          pnlSub.setPreferredSize(dim);
          pnlPrev.add(pnlSub, BorderLayout.CENTER);
          pnlPrev = pnlSub;
        }
        else
          sArea = BorderLayout.CENTER;

        oDef = (Object[]) vConn.elementAt(i);
        panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

        String sType = "";
        // Optional connections are marked by a leading '*' in their label.
        if (!((String) oDef[2]).equals("m"))
          sType = "*";
        String sLab =
            new StringBuffer().append(sType).append((String) oDef[0])
                .toString();
        sLab =
            new StringBuffer().append(sLab).append(" connection(s)").toString();
        labSel = new eSwingLabel(sLab, 125, 23);
        eSwingComboBox esbChoice = new eSwingComboBox(175, 23);
        esbChoice.setMaximumRowCount(5);
        esbChoice.setAutoscrolls(true);
        Vector vFilter = (Vector) oDef[1];
        objs[i][0] = sActServer;
        objs[i][1] = esbChoice;
        objs[i][2] = vFilter;
        // Items follow vFilter order, so combo index k maps to vFilter element k; Finish relies on
        // this.
        for (int k = 0; k < vFilter.size(); k++)
        {
          ConnectionFolder fldChoice =
              (ConnectionFolder) vFilter.elementAt(k);
          Profile prof = fldChoice.getConnectionProfile();
          esbChoice.addItem(Profile
              .getSelectionName(prof.getProfileName()));
        } // for k < vFilter.size()
        // The skip entry sits at index vFilter.size(), one past the last real candidate.
        if (!((String) oDef[2]).equals("m"))
          esbChoice.addItem("<skip optional connection>");
        panel.add(labSel);
        panel.add(esbChoice);
        pnlPrev.add(panel, sArea);
      } // for # oConn definitions

      return pnlScreen;
    } // if any connections
    else
      return null;

  } // method buildScreen

  //------------------------------------------------------------------------
  public void actionPerformed(ActionEvent ae)
  {
    String sAction = ae.getActionCommand();
    int iPage = -1;
    String sChoice = null;
    int iChoice = -1;
    String sMsg = null;
    // Finish registers connections from every stored screen; ConfigLib's server list is cleared
    // first.
    if (sAction.equalsIgnoreCase("finish"))
    {
      configLib.clearServerList();
      for (int i = 0; i < selList.size(); i++)
      {
        objs = (Object[][]) selList.elementAt(i);
        for (int j = 0; j < objs.length; j++)
        {
          String sActServer = (String) objs[j][0];
          JComboBox esb = (eSwingComboBox) objs[j][1];
          Vector vFilter = (Vector) objs[j][2];
          iChoice = esb.getSelectedIndex();
          // An index equal to vFilter.size() is the skip entry of an optional connection, so
          // nothing is registered.
          if (iChoice < vFilter.size())
          { // otherwise it is an 'optional' choice 
            ConnectionFolder fld = (ConnectionFolder) vFilter.elementAt(iChoice);

            // True when the combo has no skip entry, i.e. for a mandatory connection.
            boolean bOnly = vFilter.size() == esb.getItemCount();
            // The first chosen server is typed "application" and the second "rdbms" only when two
            // distinct servers were chosen; otherwise "other".
            String sType = "other";
            if (sChosenServers.length > 1)
            {
              if (sChosenServers[1][0] != null)
              {
                if (sActServer.equals(sChosenServers[0][0]))
                  sType = "application";
                else if (sActServer.equals(sChosenServers[1][0]))
                  sType = "rdbms";
              } // if there is a second server
            } // if at least 2 servers
            sMsg = configLib.newConnection(sActServer, fld, bOnly, sType);

            // Stops at the first failure and leaves the dialog open; connections registered
            // earlier in this pass stay registered.
            if (sMsg != null)
            {
              myMsg(sMsg);
              return;
            } // if something went wrong
          } // if !"skip optional connection" choice
        } // for j < objs.length
      } // for i < selList.size

      // The file name is derived from sNewConf, which must still be set here.
      configLib.setServerFileName(getServerFileName());
      setVisible(false);
      dispose();
      return;
    } // finish

    else if (sAction.equalsIgnoreCase("cancel"))
    {
      // A null name tells the caller through getFolderName that the wizard was cancelled.
      sNewConf = null;
      setVisible(false);
      lxmp = null;
      dispose();
      return;
    } // cancel

    // obtain current tab card
    for (int i = 0; i < Screen.length; i++)
    {
      if ((Screen[i] != null) && (Screen[i].isShowing()))
      {
        iPage = i;
        break;
      } // if there is a current visible sub panel
    } // for i < Screen.length
    if (iPage < 0)
      return;

    if (sAction.equalsIgnoreCase("<back"))
      showScreen(iPage, -1);

    else if (sAction.equalsIgnoreCase("next>"))
    { // for next
      // Leaving the server-selection card: the chosen servers are recorded, then the connection
      // cards are built and checked.
      if (iPage == 1)
      {
        sChoice = (String) esbServSel[0].getSelectedItem();
        sChosenServers[0][0] = sChoice;
        String sHelp = null;
        int j = 0; // 0 or 1: # servers to consider
        if (esbServSel[1] != null)
        { // there is a 2nd selection box
          sHelp = (String) esbServSel[1].getSelectedItem();
          // Picking one server for both roles clears both role texts and nulls the second server,
          // so later steps handle a single server.
          if (sHelp.equals(sChoice))
          { // same server selected for both roles
            sHelp = null;
            sChosenServers[0][1] = ""; // reset to 'both functions'
            sChosenServers[1][1] = "";
          }

          else
            j++; // two different servers selected
          // A second box exists only when there are two roles, which is also when addCards gave
          // sChosenServers two rows.
          sChosenServers[1][0] = sHelp;
        } // if there is a second server selection

        sMsg = validateAllServers(0, j);
        if (sMsg != null)
        {
          myMsg(sMsg);
          return;
        } // if sMsg
      } // if coming from Servers screen

      else if (iPage == 0)
      {
        // for naming screen
        sMsg = validateName();

        if (sMsg == null)
        {
          sNewConf = estfName.getText().trim();

          // Checks the folder first, then the server-side listing with spaces turned into
          // underscores, matching getServerFileName.
          if (lxAction.checkDuplicateName(fldCur, sNewConf))
          {
            sMsg =
                new StringBuffer().append("Configuration with name ").append(
                    sNewConf).append(" already existing in folder ").append(
                    fldCur.lxFolderName).toString();
          }

          else
          {
            if (isAlreadyExisting(sNewConf.replace(' ', '_')))
              sMsg =
                  new StringBuffer().append("Configuration with name ").append(
                      sNewConf).append(" already existing").toString();
          }

          // With no server-selection card, the next card is a connection card, so those cards must
          // be built before advancing.
          if ((sMsg == null) && (Screen[1] == null))
          { // there is just one server
            sMsg = validateAllServers(1, 0);
          } // if there is just one server
        } // sMsg == null

        if (sMsg != null)
        {
          myMsg(sMsg);
          // Returns focus to the name field so the user can correct it.
          Screen[0].requestFocus();
          estfName.requestFocus();
          return;
        } // if sMsg
      } // iPage == 0

      // Reached only after the page's checks pass; showScreen moves to the next non-null card.
      showScreen(iPage, 1);
    } // for next

  } // method actionPerfomed

  //------------------------------------------------------------------------

  public void keyReleased(KeyEvent ke)
  {
  } // method keyReleased

  //------------------------------------------------------------------------

  private void addGUI()
  {
    setFont(new Font("Dialog", Font.PLAIN, 12));
    // Panel sizes are derived from the dialog's bounds set in the constructor, e.g. 400x300
    // becomes 390x290.
    int locX = getBounds().x;
    int locY = getBounds().y;
    AppWidth = getBounds().width - 10;
    AppHeight = getBounds().height - 10;

    MainPnl = new eSwingPanel(new BorderLayout(5, 0), false);
    MainPnl.setBounds(locX, locY, AppWidth, AppHeight);

    Sub1Pnl = new eSwingPanel(AppWidth, AppHeight - 30, true);
    cardlayout = new CardLayout(5, 5);
    Sub1Pnl.setLayout(cardlayout);
    Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));

    MainPnl.add(Sub1Pnl, BorderLayout.CENTER);

    btnPnl = new eSwingButPanel();
    btnPnl.setSize(AppWidth, 25);
    btnPnl.addSwingButPanelListener(this);

    MainPnl.add(btnPnl, BorderLayout.SOUTH);

    // Cards get a smaller area so they fit inside the bordered card panel.
    addCards(AppWidth - 30, AppHeight - 35);

    contentPane.add(MainPnl);

  } // method addGUI

  //------------------------------------------------------------------------

  private String fixed5(String sText)
  {
    // Pads with spaces and cuts to five characters: "ab" becomes "ab   " and "abcdefg" becomes
    // "abcde".
    sText = sText + "      ";
    return sText.substring(0, 5);
  } // method fixed5

  //------------------------------------------------------------------------
  /**
   * Find out which connections are involved for given server
   */
  private Vector determineConnections(String sActServer)
  {
    // Returns null when the server has no definitions and an empty Vector when none has
    // candidates; buildScreen treats both as "no screen".
    Vector vResult = null;
    Object[][] oConnDef = configLib.getServerConnections(sActServer);
    if (oConnDef == null)
      return vResult;

    vResult = new Vector();
    int iSize;
    Vector vConn;
    for (int i = 0; i < oConnDef.length; i++)
    {
      vConn = (Vector) oConnDef[i][1];
      iSize = 0;
      if (vConn != null)
        iSize = vConn.size();
      if (iSize > 0)
        vResult.addElement(oConnDef[i]);
    } // for i < oConnDef.length
    return vResult;

  } // method determineConnections

  //------------------------------------------------------------------------
  /**
   * Obtain the currently given configuration name.
   * 
   * @return current configuration name
   */
  public String getFolderName()
  {
    // Null until a name passes the naming card, and null again after Cancel or window close.
    return sNewConf;
  } // method getFolderName

  //------------------------------------------------------------------------
  private void addCards(int iWidth, int iHeight)
  {

    String sExpl =
        "This wizard will guide you in creating a configuration "
            + "to execute a service.\nThe first step is to enter a name "
            + "of your choice.\nDepending on the service and the number of "
            + "servers in your tree, you will be able to choose the target "
            + "servers for the service.\nThe wizard will assist you in "
            + "selecting mandatory (and optional) connections per server "
            + "as appropriate.";
    // Intro text shown above the name field on the first card.
    ImageMsgPanel imp = new ImageMsgPanel(null, sExpl, iWidth, 120);

    // naming panel
    JPanel panel = new eSwingPanel(false);
    JPanel pnlTxt;
    Screen[0] = panel;

    panel.add(imp, BorderLayout.NORTH);

    pnlTxt = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 10, 10), false);
    pnlTxt.setSize(iWidth, 60);
    pnlTxt.add(new eSwingLabel("Configuration Name", 120, 23));
    estfName = new eSwingTextField("", 120, 23);
    estfName.addKeyListener(this);
    pnlTxt.add(estfName);
    panel.add(pnlTxt, BorderLayout.CENTER);

    // Button states match the naming card: no Back, Next on, no Finish.
    cardlayout.first(Sub1Pnl);
    btnPnl.setBackEnabled(false);
    btnPnl.setNextEnabled(true);
    btnPnl.setFinishEnabled(false);

    Sub1Pnl.add("Screen[0]", panel);

    // second screen: selecting an appropriate server
    this.iWidth = iWidth;
    // Both values are stored for the later card builders, with the height reduced by a further 40.
    this.iHeight = iHeight - 40;
    // j counts roles: 2 when ConfigLib reports more than one service type, otherwise 1.
    if (sServers.length > 1)
    {
      int iScr = 1;
      int j = 1;
      String sText = "Select server on which this service has to be executed.";
      String[] sTexts = configLib.getServiceTypes();
      if (sTexts.length > 1)
      {
        sText =
            "Select server(s) on which this service has to be executed. "
                + "You can select the same server for both purposes.";
        j++;
      } // 2 server roles

      JComponent compPnl = makeServerSelections(sText, sTexts, sServers);
      Screen[iScr] = (JComponent) compPnl;
      Sub1Pnl.add("Screen[" + iScr + "]", Screen[iScr]);
      // Role texts are filled now; server names are filled when Next leaves the selection card.
      sChosenServers = new String[j][2];
      sChosenServers[0][1] = sTexts[0];
      if (j > 1)
        sChosenServers[1][1] = sTexts[1];
    } // if more than one server
    else
    {
      // The only server is fixed here; an empty role text means it serves both roles.
      Screen[1] = null; // indicate that only one server must be used
      sChosenServers = new String[1][2];
      sChosenServers[0][0] = sServers[0];
      sChosenServers[0][1] = "";         // both calls -> do it on the only server
    } // exactly one server available

    cardlayout.first(Sub1Pnl);

  } // method addCards

  //------------------------------------------------------------------------
  private JPanel makeServerSelections(String sText, String[] sTexts,
      String[] sServers)
  {
    JPanel[] pnl = new JPanel[2]; // for the two selection panels
    esbServSel = new eSwingComboBox[pnl.length]; // set of selection boxes
    String sRole = "";
    JPanel pnlRet = new JPanel(new BorderLayout(5, 5));

    WrappingLabel lb1 = new WrappingLabel(sText);
    lb1.setSize(iWidth - 50, 50);

    pnl[1] = null;
    // Height is shared per role: iHeight 215 with two roles gives (215-70)/2 = 72.
    Dimension dim = new Dimension(iWidth - 40, (iHeight - 70) / sTexts.length);
    for (int i = 0; i < pnl.length; i++)
      esbServSel[i] = null;

    for (int i = 0; i < pnl.length; i++)
    {
      // One box per role, at most two.
      if (i >= sTexts.length)
        break;
      pnl[i] = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
      pnl[i].setPreferredSize(dim);
      sRole = sTexts[i];
      if ((sRole == null) || (sRole.length() <= 0))
        sRole = "Select Server";
      eSwingLabel labSel = new eSwingLabel(sRole, 100, 23);
      eSwingComboBox esbChoice = new eSwingComboBox(140, 23);
      esbChoice.setMaximumRowCount(4);
      esbChoice.setAutoscrolls(true);
      // Every box lists all servers, so the same server may be chosen for both roles.
      for (int k = 0; k < sServers.length; k++)
        esbChoice.addItem(sServers[k]);

      pnl[i].add(labSel);
      pnl[i].add(esbChoice);
      esbServSel[i] = esbChoice;
    } // for i < 2 sTexts

    JPanel pnlTxt = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    pnlTxt.add(lb1);
    pnlRet.add(pnlTxt, BorderLayout.NORTH);
    pnlRet.add(pnl[0], BorderLayout.CENTER);
    if (pnl[1] != null)
      pnlRet.add(pnl[1], BorderLayout.SOUTH);
    return pnlRet;
  } // method makeServerSelections

  //------------------------------------------------------------------------

  private void showScreen(int iCur, int iAdd)
  {
    // Moves by iAdd, then searches in that direction for a non-null slot, e.g. Next from 0 with
    // Screen[1] null lands on 2.
    int iNew = iCur + iAdd;
    if (iNew > iCur)
    {
      for (int i = iNew; i < Screen.length; i++)
      {
        if (Screen[i] != null)
        {
          iNew = i;
          break;
        } // if a screen exists
      } // for i < Screens.length
    } // iNew > iCur

    else
    {
      for (int i = iNew; i >= 0; i--)
      {
        if (Screen[i] != null)
        {
          iNew = i;
          break;
        } // if a screen exists
      } // for i >= 0
    } // iNew < iCur
    btnPnl.setBackEnabled(iNew > 0);

    // Next stays enabled on the first two slots and whenever a card follows; otherwise the card is
    // the last one and only Finish applies.
    if ((iNew < 2) || (Screen[iNew + 1] != null))
    { // server selection may follow
      btnPnl.setNextEnabled(true);
      btnPnl.setFinishEnabled(false);
    }
    else
    { // final screen
      btnPnl.setNextEnabled(false);
      btnPnl.setFinishEnabled(true);
    }

    String sPage = new StringBuffer().append("Screen[").append(iNew).append(
        "]").toString();
    cardlayout.show(Sub1Pnl, sPage);

  } // method showScreen

  //------------------------------------------------------------------------
  private void myMsg(String sMsg)
  {
    // Shows a modal OK message titled like the dialog, with this dialog as parent.
    MessageDialog.okMessage(sTitle, sMsg, this);
  } // method myMsg

  //------------------------------------------------------------------------
  /**
   * Determine the name for the server file
   */
  public String getServerFileName()
  {
    if (sNewConf == null)
      return null;
    // E.g. "My Conf" becomes "My_Conf@" + PROFILE + "@" + host name + ".txt".
    String sFileName =
        new StringBuffer().append(sNewConf.replace(' ', '_')).append("@").append(
            LxPortal.PROFILE).append("@").append(LxPortal.sHostName).append(
            ".txt").toString();
    return sFileName;

  } // method getServerFileName

} // class NewConfiguration
