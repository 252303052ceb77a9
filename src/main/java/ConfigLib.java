/*
 * Manages the connection rows of one service configuration. It reads the rows from a
 * colon-separated server file, ties each row to a per-server ServDef, and matches the rows against
 * the connection folders in the tree. It also tests the rows on worker threads, builds company
 * tables and scan plans from them, and writes them back. The constructor reads the file and calls
 * refreshData, which builds remServers through checkServers and then marks rows through
 * checkConnections. Most public methods take a row index into connDefs. A row's iSeq indexes
 * remServers, its servDef and iGroup come from that server's ServiceDefinition, and every edit
 * sets bUpdatesPending so that saveChanges rewrites the file.
 */
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConfigLib {
   /**
    * sName is the server file name and sServerPathName its path; setServerFileName fills both only
    * while no name is set, and readConnDefs and saveChanges pass the path to LxPortal.getFullPath.
    */
   protected String sName;
   protected String sServerPathName;
   /**
    * Rows in file order, then rows added by editing; table views address rows by position here, so
    * inserts and removals shift every later index.
    */
   private Vector  connDefs;
   /**
    * Set by every method that edits rows or parameters; cleared only after saveChanges has written
    * the file without error.
    */
   public  boolean bUpdatesPending;
   /**
    * Main connection, used to read and write the server file; checkServers also gives it to the
    * ServDef whose name equals its short host name.
    */
   private LxmpConnection lxmp;
   /**
    * Number of distinct server names found by readConnDefs; testConnections starts this many
    * threads and checkConnections sizes its lookup by it.
    */
   private int     iNrServers;
   /**
    * Countdown of test threads still running; each thread decrements it under the ConfigLib lock,
    * and the one that reaches zero sends the final rebuildRow.
    */
   int             iServDone;
   /**
    * Text of the last failure from the profile, matrix and row methods; most of them clear it on
    * entry, and getLastError returns it.
    */
   private String  sLastError;
   /**
    * Source of the tree's connection folders, remote server outposts and component lists;
    * checkServers and checkConnections stop early when it is null.
    */
   private LxActionListener lxAction;

   /**
    * Row states kept in ConnDef.iState; refreshData first sets every row to -1, which
    * getAllConnections shows as "State -1" if nothing later replaces it.
    */
   protected static final int ST_CONN_ABSENT = 0;
   protected static final int ST_SERV_ABSENT = 1;
   protected static final int ST_CONN_IN_TREE = 2;
   protected static final int ST_CONN_TESTED = 3;
   protected static final int ST_CONN_TESTING = 4;
   protected static final int ST_CONN_ERROR = 5;
   /**
    * Column counts match the lengths of viewTitleStd and viewTitleDbg, which getAllConnections
    * fills in the same order.
    */
   protected final static int iColumnsStd = 3;
   protected final static int iColumnsDbg = 6;
   static final String viewTitleStd[] = { "Server", "Connection", "State" };
   static final String viewTitleDbg[] =
   { "Server", "Connection", "State", "Type", "Template", "Args" };
   /**
    * The configuration node when one exists; null for a configuration created from a service
    * folder, in which case makeTempConnectionName uses the -unknown suffix.
    */
   Configuration cfgCur;
   private LxFolder lxParent;
   ServiceFolder srvFld;
   /**
    * List handed to ServiceDefinition.getDefinition when the first server entry is built.
    */
   Vector vSrvDefs = new Vector();
   /**
    * One entry per server sequence number, built by checkServers; entry 0 loads its own
    * ServiceDefinition and the others copy it.
    */
   private ServDef remServers[];
   /**
    * Servers in the order they were first seen holding a row, or added by newConnection;
    * setServerDetails derives each server's type from its position here.
    */
   private Vector actServers = new Vector();
   /**
    * Server names indexed by sequence number, filled by checkServers from the rows or, for a new
    * configuration, from the remote and local host names.
    */
   private String servList[];
   /**
    * Both entries are set to the key value by buildCompanyMatrixFromParams; buildCompanyMatrixFull
    * reads entry 0 and replaces entry 1 with the value matched in the environment details.
    */
   public String secKey[] = new String[2];
   /**
    * Table row of the profile's own company: 0 from buildCompanyMatrixFromParams, and the index
    * found by setCompanySelected (or -1) from buildCompanyMatrixFull.
    */
   public int iProfile;
   private boolean bDebugMode = false;
   /**
    * Placeholder folder named #other whose profile is added to each child list; a row naming that
    * profile matches it and counts as tested.
    */
   private ConnectionFolder dumCon;
   private Profile dumPrf;
   /**
    * Service data for the first and the optional second part of the service type; each entry is a
    * pair of display text and group definition string, as read by applyGroupDefinitions.
    */
   private String serviceDescr0[][];
   private String serviceDescr1[][];
   /**
    * Set by saveChanges on a failed write; sPlanError is set by makePlan and sInitError by the
    * constructor path.
    */
   public String lastSaveError;
   public String sPlanError;
   private String sInitError;

   void DebgMesg(String s) {
      LxmpUtils.DebgMesg(s);
   }

   /**
    * Storing a non-null connection only replaces the reference; passing null tears down every
    * server connection and outpost reference held by the rows and server entries.
    */
   public void setLxmpConnection(LxmpConnection newLxmp) {
      lxmp = newLxmp;
      if (newLxmp != null) {
         return;
      }
      // Only connections opened after checkServers ran (bWasOpen false) are closed, so connections
      // found already open are left to their owner.
      if (remServers != null) {
         for (int ii = 0; ii < remServers.length; ii++) {
            ServDef srvd = remServers[ii];
            if (srvd.lxmp == null) {
            } else {
               DebgMesg("++ closeLxmpConnection: " + "h = " +
                  srvd.lxmp.getHostName() + "; bMainConnection = "
                     + srvd.bMainConnection + "; bWasOpen = " + srvd.bWasOpen);
               if (srvd.bWasOpen == false)
                  srvd.lxmp.closeLxmpConnection();
               // Server-side resources are released only through the main connection, whatever
               // happens to the close call.
               if (srvd.bMainConnection) {
                  try {
                     srvd.lxmp.closeServerResources();
                  } catch (Exception e) {
                  }
               }
               srvd.lxmp = null;
               // The outpost is disconnected only when enableConnection logged in through it
               // itself (bDisconnect); the reference is dropped in every case.
               if (srvd.op != null) {
                  if (srvd.bDisconnect) {
                     try {
                        srvd.op.disconnect();
                     } catch (Exception e) {
                     }
                  }
                  srvd.op = null;
               }
            }
         }
      }
      // Rows share outpost references with their server entries, so these are cleared as well to
      // drop every reference to the old session.
      if (connDefs != null) {
         for (int jj = 0; jj < connDefs.size(); jj++) {
            ConnDef connd = (ConnDef) connDefs.elementAt(jj);
            if (connd.op != null) {
               connd.op = null;
            }
         }
      }
   }

   /**
    * Prints each row through ConnDef.toString, with its index, to the console.
    */
   public void printConnections() {
      for (int jj = 0; jj < connDefs.size(); jj++) {
         ConnDef connd = (ConnDef) connDefs.elementAt(jj);
         LxmpUtils.ConsMesg("++ connDef.#" + jj + ": " + connd);
      }
   }

   /**
    * Worker that validates all rows of one server sequence; an exception message reaches the view
    * only when this thread is the last one to finish, otherwise it is printed only.
    */
   static class TestThread extends Thread {
      ViewConfiguration vwCfg;
      int iSeq;
      final ConfigLib configLib;

      public TestThread(ConfigLib configLib, ViewConfiguration vwCfg,
         int iSeq) {
         super("TestThread-" + iSeq);
         this.configLib = configLib;
         this.vwCfg = vwCfg;
         this.iSeq = iSeq;
      }

      public void run() {
         String sErr = null;
         try {
            configLib.executeTest(vwCfg, iSeq);
         } catch (Exception e) {
            sErr = "Unexpected exception [" + e.getMessage() + "]";
            e.printStackTrace();
         }
         int iLeft;
         // The counter is shared by all test threads, so the decrement and its read happen under
         // the ConfigLib monitor; exactly one thread sees the value reach zero.
         synchronized (configLib) {
            iLeft = --configLib.iServDone;
         }
         // Row index -1 tells the view that the whole test run has ended.
         if (iLeft <= 0) {
            vwCfg.rebuildRow(-1, -1, sErr);
         }
      }
   }

   /**
    * Returns the error of the first server whose connection cannot be opened, before any thread
    * starts; otherwise returns null and tests the servers in parallel, one thread per server.
    */
   public String testConnections(ViewConfiguration vwCfg) {
      for (int ii = 0; ii < remServers.length; ii++) {
         ServDef srvd = remServers[ii];
         if (srvd.lxmp == null && srvd.enableConnection(null) == null) {
            return srvd.sLastError;
         }
      }
      vwCfg.startTimer();
      // The countdown is set before any thread starts, so an early finisher cannot reach zero
      // while others are still to be started.
      iServDone = iNrServers;
      for (int ii = 0; ii < iNrServers; ii++) {
         new TestThread(this, vwCfg, ii).start();
      }
      return null;
   }

   /**
    * Tests each row of server iServer in order and writes the row's new state text into column 2
    * of the view; the first failing row ends the run for that server, so later rows of that server
    * keep their state.
    */
   public void executeTest(ViewConfiguration vwCfg, int iServer) {
      String sErrTxt = null;
      for (int ii = 0; ii < connDefs.size(); ii++) {
         ConnDef connDef = (ConnDef) connDefs.elementAt(ii);
         if (connDef.iSeq != iServer) {
         } else {
            String sGroup = connDef.servDef.getGroupName(connDef.iGroup);
            // Rows of the "OS" group and rows already tested are reported valid without a server
            // call.
            if ("OS".equals(sGroup) || connDef.iState == ST_CONN_TESTED) {
               connDef.iState = ST_CONN_TESTED;
               vwCfg.rebuildRow(ii, 2, "Valid");
            } else if (connDef.conFld == null) {
            } else {
               connDef.iState = ST_CONN_TESTING;
               vwCfg.rebuildRow(ii, 2, "Validating");
               // Opens the server connection on first use; if that fails the row is reported "Not
               // Connected" and stays in ST_CONN_TESTING.
               LxmpConnection lxmp = remServers[connDef.iSeq].enableConnection(connDef.ConName);
               if (lxmp == null) {
                  vwCfg.rebuildRow(ii, 2, "Not Connected");
                  return;
               }
               String connName = connDef.ConName;
               connDef.sDetails = null;
               try {
                  // A false result is explained from the server's error info: its text replaces
                  // the generic message, and its detail text is kept in sDetails for
                  // getDetailedError.
                  if (lxmp.LCM_TestProfile(connName) == false) {
                     sErrTxt = "Failure while testing connection " + connName +
                        ".";
                     LxmpError lError = lxmp.getErrorInfo();
                     if (lError != null) {
                        sErrTxt = lError.Text;
                        if (sErrTxt != null) {
                           // The server text "Profile not found" is shown as "Connection not
                           // existing".
                           if (sErrTxt.equals("Profile not found"))
                              sErrTxt = "Connection not existing";
                           vwCfg.rebuildRow(ii, 2, sErrTxt);
                        }
                        if (lError.Details != null) {
                           sErrTxt += "\n" + lError.Details.Text;
                           connDef.sDetails = lError.Details.Text;
                        }
                     }
                  }
               } catch (IOException ie) {
                  sErrTxt =
                     "IOException while testing connection " + connName;
                  String s = ie.getMessage();
                  if (s != null && s.length() > 0)
                     sErrTxt += "\nError: " + s;
               }
               // Any error text marks the row ST_CONN_ERROR and stops testing this server.
               if (sErrTxt != null) {
                  LxmpUtils.ConsMesg(sErrTxt + " [" + connName + "]");
                  connDef.iState = ST_CONN_ERROR;
                  return;
               }
               connDef.iState = ST_CONN_TESTED;
               vwCfg.rebuildRow(ii, 2, "Valid");
            }
         }
      }
   }

   /**
    * Builds a company selection table from the row's stored parameters; sParams[1] names the key
    * parameter and sParams[2] the company parameter of the connection profile.
    */
   public Object[][] buildCompanyMatrixFromParams(int iCon, String sParams[]) {
      // The profile is always read through the first server entry, whatever server the row belongs
      // to.
      ServDef srvd = remServers[0];
      sLastError = null;
      if (connDefs == null || iCon < 0 || iCon >= connDefs.size()) {
         sLastError = "Illegal connection argument";
         return null;
      }
      ConnDef connd = (ConnDef) connDefs.elementAt(iCon);
      if (readProfile(srvd, connd, "companySelection") == false) {
         return null;
      }
      // Parameter names and values are parallel arrays, so a name's index gives its value.
      String pNames[] = connd.prof.getParameters(srvd.lxmp);
      String pValues[] = connd.prof.getValues();
      String sKey = getProfileParam(pNames, pValues, sParams[1]);
      if (sKey == null) {
         sLastError = "Key " + sParams[1] + " not found in connection " +
            connd.ConName;
         return null;
      }
      String sCompany = getProfileParam(pNames, pValues, sParams[2]);
      if (sCompany == null) {
         sLastError = "Key " + sParams[2] + " not found in connection " +
            connd.ConName;
         return null;
      }
      // Both key slots are set here; buildCompanyMatrixFull later reads slot 0 as the environment
      // value to look for.
      secKey[0] = sKey;
      secKey[1] = sKey;
      // vCompany is a flat list of value/description pairs; the first pair starts as the profile's
      // company value twice.
      Vector vCompany = new Vector();
      vCompany.addElement(sCompany);
      vCompany.addElement(sCompany);
      iProfile = 0;
      Vector vParams = connd.vParams;
      if (vParams != null) {
         // A stored value equal to the profile's company only supplies the description of pair 0;
         // any other value adds a pair. Example: company 10 with parameters (10,Main) and
         // (20,Branch) gives pairs (10,Main) and (20,Branch).
         for (int ii = 0; ii < vParams.size(); ii++) {
            String cArgs[] = (String[]) vParams.elementAt(ii);
            if (cArgs[0].equals(sCompany)) {
               vCompany.setElementAt(cArgs[1], 1);
            } else {
               vCompany.addElement(cArgs[0]);
               vCompany.addElement(cArgs[1]);
            }
         }
      }
      // Each table row is {selected flag, value, description}, built from consecutive pairs.
      int iNrCompanies = vCompany.size() / 2;
      Object oTable[][] = new Object[iNrCompanies][3];
      int jj = 0;
      // The first getMaxCompanies rows start selected; with a maximum of 1 and the example above,
      // only row 10 is selected.
      int iMaxSelected = srvFld.getMaxCompanies();
      for (int ii = 0; ii < iNrCompanies; ii++, jj += 2) {
         if (ii < iMaxSelected) {
            oTable[ii][0] = new Boolean(true);
         } else {
            oTable[ii][0] = new Boolean(false);
         }
         oTable[ii][1] = vCompany.elementAt(jj);
         oTable[ii][2] = vCompany.elementAt(jj + 1);
      }
      return oTable;
   }

   /**
    * Returns the profile's matrix data only for rows in the tree, tested or in error; other states
    * and bad indices give null.
    */
   public String[][] getConnectionMatrix(int iCon) {
      sLastError = null;
      if (connDefs == null || iCon < 0 || iCon >= connDefs.size()) {
         return null;
      }
      String sData[][];
      ConnDef connDef = (ConnDef) connDefs.elementAt(iCon);
      if (connDef.iState != ST_CONN_IN_TREE && connDef.iState != ST_CONN_TESTED
            && connDef.iState != ST_CONN_ERROR) {
         return null;
      }
      ServDef srvd = remServers[connDef.iSeq];
      if (readProfile(srvd, connDef, "getConnectionMatrix") == false) {
         return null;
      }
      sData = connDef.prof.getMatrixData(srvd.lxmp);
      return sData;
   }

   /**
    * Returns the server detail text kept by executeTest for the row, or null when the index is out
    * of range or no details were reported.
    */
   public String getDetailedError(int iCon) {
      String s = null;
      if (connDefs == null || iCon < 0 || iCon >= connDefs.size()) {
      } else {
         ConnDef connDef = (ConnDef) connDefs.elementAt(iCon);
         s = connDef.sDetails;
      }
      return s;
   }

   /**
    * Builds a company table from the server's environment details rather than from the stored
    * parameters; sParams[0] names the key parameter, sParams[1] the environment key and sParams[2]
    * the company key.
    */
   public Object[][] buildCompanyMatrixFull(int iCon, String sParams[]) {
      ServDef srvd = remServers[0];
      sLastError = null;
      if (connDefs == null || iCon < 0 || iCon >= connDefs.size()) {
         sLastError = "Illegal connection argument";
         return null;
      }
      ConnDef connd = (ConnDef) connDefs.elementAt(iCon);
      // Uses connd.prof without calling readProfile, so the row's profile must already be loaded,
      // for example by buildCompanyMatrixFromParams, which also sets secKey[0].
      String pNames[] = connd.prof.getParameters(srvd.lxmp);
      String pValues[] = connd.prof.getValues();
      String sKey = getProfileParam(pNames, pValues, sParams[0]);
      if (sKey == null) {
         sLastError = "Key " + sParams[0] + " not found in connection " +
            connd.ConName;
         return null;
      }
      String sEnv = secKey[0];
      String sCompany;
      String sEnvDetails[] = null;
      String sErrText = null;
      try {
         // The server names a file holding the environment details for the template and key; its
         // lines are read into sEnvDetails.
         String sEnvFile =
            srvd.lxmp.LCM_GetEnvironmentDetails(connd.ConTempl, sKey);
         if (sEnvFile == null) {
            sErrText = "Failed to get connection details";
         } else {
            sEnvDetails = LxmpUtils.fileReadintoString(srvd.lxmp, sEnvFile);
         }
      } catch (IOException ie) {
         sErrText = "IO exception while reading connections details";
      } catch (JHLException je) {
         sErrText = "JHL exception while reading connections details";
      }
      // A missing file or an exception both end here; without an exception message the text names
      // the company key.
      if (sEnvDetails == null) {
         if (sErrText == null)
            sErrText = "Failed to collect values for " + sParams[2]; // companies
         sLastError = new String(sErrText);
         return null;
      }
      // Same value/description pair layout as in buildCompanyMatrixFromParams, starting with the
      // profile's company.
      Vector vCompany = new Vector();
      sCompany = getProfileParam(pNames, pValues, sParams[2]);
      vCompany.addElement(sCompany);
      vCompany.addElement(sCompany);
      int iLevel = -1;
      int iFirstEnv = -1;
      String sArray[];
      int ii;
      // Finds the first line with the environment key followed by secKey[0]; its entries sit one
      // level deeper.
      for (ii = 0; ii < sEnvDetails.length; ii++) {
         sArray = matchKey(sEnvDetails[ii], sParams[1] + "=", sEnv);
         if (sArray != null) {
            secKey[1] = sArray[1];
            iFirstEnv = ii + 1;
            // The line's first character encodes its nesting level. Example: a line starting with
            // the character of code 1 gives child level 2.
            iLevel = determineLevel((int) sEnvDetails[ii].charAt(0)) + 1;
            break;
         }
      }
      if (iFirstEnv < 0) {
         sLastError = new String("Value " + sEnv + " not found for key " +
            sParams[1]);
         return null;
      }
      // Collects company entries at exactly the child level; deeper lines are skipped and the
      // first shallower line ends the block.
      for (ii = iFirstEnv; ii < sEnvDetails.length; ii++) {
         int iCurrentLevel = determineLevel((int) sEnvDetails[ii].charAt(0));
         if (iCurrentLevel == iLevel) {
            sArray = matchKey(sEnvDetails[ii], sParams[2] + "=", null);
            if (sArray != null) {
               if (sCompany.equals(sArray[0])) {
                  vCompany.setElementAt(sArray[1], 1);
               } else {
                  vCompany.addElement(sArray[0]);
                  vCompany.addElement(sArray[1]);
               }
            }
         } else if (iCurrentLevel < iLevel) {
            break;
         }
      }
      // All rows start unselected; only the profile's company and the stored parameter values are
      // then marked.
      int iNrCompanies = vCompany.size() / 2;
      Object oTable[][] = new Object[iNrCompanies][3];
      int jj = 0;
      for (ii = 0; ii < iNrCompanies; ii++, jj += 2) {
         oTable[ii][0] = new Boolean(false);
         oTable[ii][1] = vCompany.elementAt(jj);
         oTable[ii][2] = vCompany.elementAt(jj + 1);
      }
      // iProfile records which row holds the profile's own company, or -1 if that company was not
      // in the table.
      iProfile = setCompanySelected(oTable, sCompany);
      Vector vParams = connd.vParams;
      if (vParams != null) {
         for (ii = 0; ii < vParams.size(); ii++) {
            String cArgs[] = (String[]) vParams.elementAt(ii);
            setCompanySelected(oTable, cArgs[0]);
         }
      }
      return oTable;
   }

   /**
    * Looks for sKey in sLine and splits the text behind it at '\u0019' into
    * value and description; if sValue is given, the value must match it.
    */
   private String[] matchKey(String sLine, String sKey, String sValue) {
      int iPos = sLine.indexOf(sKey);
      char cSep[] = new char[1];
      cSep[0] = '\u0019';
      String sSep = new String(cSep);
      if (iPos < 0) {
         return null;
      }
      String sRest = sLine.substring(iPos + sKey.length());
      // With a required value, the text after the key must begin with it and its first token must
      // equal it exactly, so ENV=PROD does not match the value PRO.
      if (sValue != null && !sRest.startsWith(sValue)) {
         return null;
      }
      StringTokenizer st = new StringTokenizer(sRest, sSep);
      if (st.countTokens() <= 0) {
         return null;
      }
      // Example: key CMP= in a line ending CMP=10, then the separator, then Main, gives {10,
      // Main}; without the separator both entries are 10.
      String sFirst = st.nextToken().trim();
      if (sValue != null && !sFirst.equals(sValue)) {
         return null;
      }
      String sArray[] = new String[2];
      sArray[0] = sFirst;
      sArray[1] = sArray[0];
      if (st.hasMoreTokens()) {
         sArray[1] = st.nextToken().trim();
      }
      return sArray;
   }

   /**
    * Characters below the space character are level numbers; any printable first character means
    * level 0. Example: 'A' (65) gives 0, and code 2 gives 2.
    */
   private int determineLevel(int iLevel) {
      if (iLevel >= 32)
         iLevel = 0;
      return iLevel;
   }

   /**
    * Marks the first row whose value equals sName and returns its index; returns -1 and changes
    * nothing when no row matches.
    */
   private int setCompanySelected(Object tabData[][], String sName) {
      int iSel = -1;
      for (int ii = 0; ii < tabData.length; ii++) {
         if (sName.equals((String) tabData[ii][1])) {
         } else {
            continue;
         }
         tabData[ii][0] = new Boolean(true);
         iSel = ii;
         break;
      }
      return iSel;
   }

   public void setDebugMode(boolean bMode) {
      bDebugMode = bMode;
   }

   /**
    * Exact, case-sensitive lookup; returns the first matching index or -1.
    */
   private int getProfileParam(String pNames[], String sKey) {
      int iPos = -1;
      for (int ii = 0; ii < pNames.length; ii++) {
         if (pNames[ii].equals(sKey)) {
            iPos = ii;
            break;
         }
      }
      return iPos;
   }

   /**
    * Returns null when the name is absent, which the callers report as a missing key.
    */
   private String getProfileParam(String pNames[], String pValues[],
         String sKey) {
      String sValue = null;
      int ii = getProfileParam(pNames, sKey);
      if (ii >= 0) {
         sValue = pValues[ii];
      }
      return sValue;
   }

   /** Determine list of servers that are involved in current configuration. */
   public LxmpConnection[] getInvolvedServers(boolean bTotal) {
      // The result is parallel to remServers; entries stay null for servers that are not opened or
      // whose opening fails.
      LxmpConnection remLxmp[] = new LxmpConnection[remServers.length];
      for (int ii = 0; ii < remServers.length; ii++) {
         ServDef srvd = remServers[ii];
         if (srvd.lxmp != null)
            ;
         else {
            // Without bTotal only the local host, and only when it has no outpost, is opened here.
            boolean bEnable = false;
            if (bTotal == true)
               bEnable = true;
            else if (srvd.op == null && srvd.SrvName.equals(LxPortal.sHostName))
               bEnable = true;
            if (bEnable == true) {
               srvd.enableConnection(null);
            }
         }
         remLxmp[ii] = srvd.lxmp;
      }
      return remLxmp;
   }

   /**
    * Returns the shared static title arrays, not copies.
    */
   public String[] getColumnHeaders(boolean bDebugMode) {
      if (bDebugMode) {
         return viewTitleDbg;
      }
      return viewTitleStd;
   }

   /**
    * Only rows from iCurrent on are touched; checkServers passes the index after the current row.
    */
   private void setState(int iSeq, int iState, int iCurrent) {
      for (int ii = iCurrent; ii < connDefs.size(); ii++) {
         ConnDef connD = (ConnDef) connDefs.elementAt(ii);
         if (connD.iSeq == iSeq) {
            connD.iState = iState;
         }
      }
   }

   /**
    * Exact, case-sensitive match on the outpost's remote host; a null list or no match gives null.
    */
   private OutPost determineOutpost(String sHost, OutPost posts[]) {
      if (posts == null) {
         return null;
      }
      for (int ii = 0; ii < posts.length; ii++) {
         OutPost op = posts[ii];
         String shName = op.getRemoteHost();
         if (sHost.equals(shName)) {
            return op;
         }
      }
      return null;
   }

   /**
    * A null group name asks the service definition for any group that still accepts optional
    * connections; an empty result is turned into null, so callers test for null only.
    */
   public Vector findNewConnections(int iSelected, String sGroupName) {
      Vector vectConn = null;
      if (iSelected < 0 || iSelected >= connDefs.size()) {
         return vectConn;
      }
      ConnDef connD = (ConnDef) connDefs.elementAt(iSelected);
      // Rows of an absent server offer no candidates.
      if (connD.iState == ST_SERV_ABSENT)
         ;
      else if (connD.servDef != null) {
         int iNewGroup;
         if (sGroupName == null) {
            iNewGroup = connD.servDef.moreOptionalConnections();
         } else {
            iNewGroup = connD.servDef.findGroup(sGroupName);
         }
         if (iNewGroup >= 0) {
            vectConn = connectionVector(iNewGroup, connD);
            if (vectConn != null && vectConn.size() <= 0)
               vectConn = null;
         }
      }
      return vectConn;
   }

   /**
    * True when findNewConnections finds at least one candidate for any open group.
    */
   public boolean canAddConnections(int iSelected) {
      boolean bNew = false;
      Vector vectConn = findNewConnections(iSelected, null);
      if (vectConn != null && vectConn.size() > 0) {
         bNew = true;
      }
      return bNew;
   }

   public String getInitialError() {
      return sInitError;
   }

   /**
    * Opens the server connection if needed, then loads the row's profile once and keeps it in
    * connd.prof; returns true only when a profile is present.
    */
   private boolean readProfile(ServDef srvd, ConnDef connd, String sCaller) {
      boolean bRetVal = false;
      if (srvd.lxmp != null ||
         (srvd.enableConnection(connd.ConName)) != null) {
         // The cached profile is reused on later calls; changeConnection clears it so that the
         // next call reloads it.
         if (connd.prof == null) {
            try {
               connd.prof =
                  new Profile(connd.ConName, true, connd.ConTempl,
                     connd.ConType, srvd.lxmp);
            } catch (JHLException je) {
               sLastError =
                  setError(connd.SrvName, sCaller, connd.ConName,
                     "connection profile -> " + je.getMessage());
            }
         }
         if (connd.prof != null) {
            bRetVal = true;
         }
      } else {
         sLastError =
            new String("Connection " + connd.ConName + " not operable");
      }
      return bRetVal;
   }

   /**
    * An existing Configuration node reads its rows from the server file; any other folder starts
    * an empty configuration whose rows are added through newConnection.
    */
   public ConfigLib(Folder lxFld, LxActionListener lxAction,
         LxmpConnection remLxmp) {
      this.lxAction = lxAction;
      lxmp = remLxmp;
      // The placeholder profile and folder are built first because checkServerConnections and
      // getServerConnections append dumCon to every child list.
      dumPrf = new Profile("Other RDBMS", "NoRDBMS", "-", "-");
      dumCon = new ConnectionFolder(0);
      dumCon.setLxFolderName("#other");
      dumCon.setConnectionProfile(dumPrf);
      // The configuration's parent is cast to ServiceFolder, so it must be one.
      if (lxFld instanceof Configuration) {
         cfgCur = (Configuration) lxFld;
         sName = cfgCur.getServerFileName();
         sServerPathName = cfgCur.getServerFilePath();
         lxParent = cfgCur.getParentFolder();
         srvFld = (ServiceFolder) lxParent;
         // Reading errors are kept in sInitError, and refreshData is not run for a file that could
         // not be read or had no rows.
         if (connDefs == null) {
            connDefs = new Vector();
            readConnDefs();
            if (sInitError != null)
               return;
         }
         sInitError = refreshData();
      } else {
         cfgCur = null;
         lxParent = lxFld;
         connDefs = new Vector();
         // Only folders of type 14 are accepted as the service folder; any other type leaves
         // srvFld null and records sInitError.
         if (((Folder) lxParent).getFolderType() == 14) {
            srvFld = (ServiceFolder) lxParent;
         } else if (sInitError == null) {
            sInitError =
               "Unexpected parent folder " + lxParent.lxFolderName;
         }
      }
   }

   /**
    * Returns null at once for an empty configuration; otherwise rebuilds the server entries and
    * the row states, returning the first error text.
    */
   private String refreshData() {
      String sErrTxt;
      if (connDefs.size() <= 0) {
         return null;
      }
      // Clearing every state lets checkServers judge each server again instead of keeping an
      // earlier ST_SERV_ABSENT.
      for (int ii = 0; ii < connDefs.size(); ii++) {
         ((ConnDef) connDefs.elementAt(ii)).iState = -1;
      }
      if (vSrvDefs == null) {
         vSrvDefs = new Vector();
      }
      // Passes the field iNrServers, so the server table is built from the sequence numbers found
      // by readConnDefs.
      sErrTxt = checkServers(iNrServers, null);
      if (sErrTxt != null)
         return sErrTxt;
      checkConnections();
      return null;
   }

   /**
    * Only fills the name and path when none exist; the path is the service folder's subdirectory
    * joined with the name.
    */
   public void setServerFileName(String sFileName) {
      if (sName == null) {
         sName = sFileName;
         sServerPathName = srvFld.getSubDirectory() + "/" + sName;
      }
   }

   /**
    * Lines starting with # are skipped, %A% lines add a parameter value to the last row, %D% lines
    * add that value's description, and any other line is server:connection:template:type:args.
    */
   private void readConnDefs() {
      String sArray[] = null;
      ConnDef lastConn = null;
      try {
         sArray =
            LxmpUtils.fileReadintoString(lxmp,
               LxPortal.getFullPath(1, sServerPathName));
      } catch (JHLException e) {
         LxmpUtils.ConsMesg("Node " + cfgCur.lxFolderName +
            ": exception while reading details.");
         String jMsg = e.getMessage();
         if (jMsg != null) {
            LxmpUtils.ConsMesg("Error: " + jMsg);
         }
      }
      // An unreadable file records sInitError and leaves connDefs empty.
      if (sArray == null) { // No file
         sInitError =
            "Failed to read configuration details for node " +
               cfgCur.lxFolderName;
         return;
      }
      for (int ii = 0; ii < sArray.length; ii++) {
         String line = sArray[ii];
         if (line == null || line.length() <= 0) {
         } else {
            // StringTokenizer returns no empty tokens, so an empty field shifts the later fields
            // left, and a value holding a colon keeps only its part before the first colon.
            StringTokenizer st = new StringTokenizer(line, ":");
            if (st == null) {
            } else {
               int totKeys = st.countTokens();
               if (totKeys <= 0) {
               } else {
                  String token = st.nextToken();
                  String sSrvName = token;
                  if (token.startsWith("#")) {
                  } else if (token.startsWith("%A%")) {
                     // Parameter lines before the first row, or without a value, are ignored.
                     if (lastConn == null || totKeys <= 1) {
                     } else {
                        token = st.nextToken();
                        token = token.trim();
                        lastConn.addParamValue(token);
                     }
                  } else if (token.startsWith("%D%")) {
                     if (lastConn == null || totKeys <= 1) {
                     } else {
                        token = st.nextToken();
                        token = token.trim();
                        lastConn.addParamDescr(token);
                     }
                  } else {
                     String sConName = null;
                     String sConTempl = null;
                     String sConType = null;
                     String sConArgs = null;
                     // Fields beyond the fifth are read and dropped; missing fields stay null.
                     for (int jj = 1; jj < totKeys; jj++) {
                        token = st.nextToken();
                        switch (jj) {
                        case 1:
                           sConName = token;
                           break;
                        case 2:
                           sConTempl = token;
                           break;
                        case 3:
                           sConType = token;
                           break;
                        case 4:
                           sConArgs = token;
                           break;
                        default:
                           break;
                        }
                     }
                     // Parameter lines that follow a duplicate go to the existing entry.
                     lastConn = findConnection(connDefs, sSrvName, sConName);
                     if (lastConn != null) {
                        LxmpUtils.ConsMesg("Node " + cfgCur.lxFolderName +
                           " contains duplicate connection " + sConName +
                           " for server " + sSrvName);
                        continue;
                     }
                     lastConn =
                        new ConnDef(sSrvName, sConName, sConType, sConTempl,
                           sConArgs);
                     connDefs.addElement(lastConn);
                  }
               }
            }
         }
      }
      if (connDefs.size() <= 0) {
         LxmpUtils.ConsMesg("Node " + cfgCur.lxFolderName +
            " doesn't contain configuration details.");
         sInitError =
            "File " + sServerPathName +
               " doesn't contain configuration details.";
         return;
      }
      // Sequence numbers follow the first appearance of each server name, ignoring case. Example:
      // rows for A, B and a get 0, 1 and 0, and iNrServers becomes 2.
      iNrServers = 0;
      for (int ii = 0; ii < connDefs.size(); ii++) {
         ConnDef connDef = (ConnDef) connDefs.elementAt(ii);
         if (connDef.iSeq >= 0) {
         } else {
            // The current row gets the next number and setSequence copies it to every later row of
            // the same server.
            connDef.iSeq = iNrServers++;
            setSequence(connDef.SrvName, connDef.iSeq, ii + 1);
         }
      }
      DebgMesg("Node " + cfgCur.lxFolderName + " describes " + iNrServers +
         " servers");
   }

   /**
    * Returns how many later rows received the number; the caller only relies on the assignment.
    */
   private int setSequence(String name, int iSeq, int iCurrent) {
      int iCount = 0;
      for (int ii = iCurrent; ii < connDefs.size(); ii++) {
         ConnDef connD = (ConnDef) connDefs.elementAt(ii);
         if (connD.SrvName.equalsIgnoreCase(name)) {
            connD.iSeq = iSeq;
            iCount++;
         }
      }
      return iCount;
   }

   /**
    * Adds a row for a connection folder of a server already in remServers (exact name), appending
    * it at the end and marking the server active.
    */
   public String newConnection(String sSrvName, ConnectionFolder lxCon,
         boolean bMandatory, String sVersionCode) {
      ConnDef newConn;
      ServDef srvd;
      int iPos = -1;
      if (remServers == null) {
         iPos = -1;
      } else if (remServers.length <= 0) {
         iPos = -1;
      } else {
         for (int ii = 0; ii < remServers.length; ii++) {
            if (remServers[ii].SrvName.equals(sSrvName)) {
               iPos = ii;
               break;
            }
         }
      }
      if (iPos < 0) {
         return "Internal error [server " + sSrvName + " not found]";
      }
      int iActive = -1;
      // A server is added to actServers only once, however many rows are added for it.
      for (int ii = 0; ii < actServers.size(); ii++) {
         srvd = (ServDef) actServers.elementAt(ii);
         if (srvd.SrvName.equals(sSrvName)) {
            iActive = ii;
            break;
         }
      }
      srvd = remServers[iPos];
      if (iActive < 0) {
         actServers.addElement(srvd);
      }
      // The version code is kept as the server type until setServerDetails replaces it.
      srvd.sServerType = sVersionCode;
      Profile prf = lxCon.getConnectionProfile();
      String sTempl = prf.getProfileTemplate();
      String sType = prf.getProfileType();
      newConn =
         new ConnDef(sSrvName, prf.getProfileName(), sType, sTempl, null);
      // New rows start in the tree, point at the server's sequence and definition, and keep their
      // group selection until deleteConnection releases it.
      newConn.iState = ST_CONN_IN_TREE;
      newConn.iSeq = iPos;
      newConn.servDef = srvd.sdGroups;
      newConn.iGroup =
         newConn.servDef.selectGroup(sTempl, sType, 1);
      newConn.op = null;
      newConn.setMandatory(bMandatory);
      newConn.conFld = lxCon;
      connDefs.addElement(newConn);
      bUpdatesPending = true;
      return null;
   }

   /**
    * Lists connection folders of the row's server, other than the row's own folder, whose profile
    * fits group iNrGroup; null when the tree has no folders, possibly empty otherwise.
    */
   public Vector connectionVector(int iNrGroup, ConnDef connD) {
      Vector newConns = null;
      ConnectionFolder lxCon;
      Vector chldList = lxAction.getConnectionsList(connD.SrvName, -1);
      if (chldList == null || chldList.size() <= 0)
         return newConns;
      newConns = new Vector();
      for (int ii = 0; ii < chldList.size(); ii++) {
         Object obj = chldList.elementAt(ii);
         if (obj instanceof ConnectionFolder) {
            lxCon = (ConnectionFolder) obj;
         } else {
            continue;
         }
         // The row's own folder is never offered as a candidate.
         if (lxCon.equals(connD.conFld))
            ;
         else {
            Profile prf = lxCon.getConnectionProfile();
            if (connD.servDef.targetConnection(prf.getProfileTemplate(),
               prf.getProfileType(), iNrGroup) == true) {
               newConns.addElement(lxCon);
            }
         }
      }
      return newConns;
   }

   /**
    * Inserts a row for lxCon right after the selected one, sharing its server, sequence, service
    * definition and outpost; returns the new index or -1 for a bad selection.
    */
   public int addConnection(int iSelected, ConnectionFolder lxCon) {
      ConnDef mConnD, newConn;
      int iAdded = -1;
      if (iSelected >= 0 && iSelected < connDefs.size()) {
      } else {
         return iAdded;
      }
      newConn = (ConnDef) connDefs.elementAt(iSelected);
      Profile prf = lxCon.getConnectionProfile();
      String sTempl = prf.getProfileTemplate();
      String sType = prf.getProfileType();
      mConnD =
         new ConnDef(newConn.SrvName, prf.getProfileName(), sType, sTempl,
            null);
      mConnD.iState = ST_CONN_IN_TREE;
      mConnD.iSeq = newConn.iSeq;
      mConnD.servDef = newConn.servDef;
      mConnD.iGroup =
         mConnD.servDef.selectGroup(sTempl, sType, 1);
      mConnD.op = newConn.op;
      // The new row is mandatory exactly when its group's optional flag is 0.
      int iOpt = mConnD.servDef.optionalGroup(mConnD.iGroup);
      if (iOpt == 0)
         mConnD.setMandatory(true);
      else
         mConnD.setMandatory(false);
      mConnD.conFld = lxCon;
      // Example: selecting row 2 of 5 inserts at 3 and shifts the old rows 3 and 4; selecting row
      // 4 appends at 5.
      iAdded = iSelected + 1;
      if (iAdded < connDefs.size()) {
         connDefs.insertElementAt(mConnD, iAdded);
      } else {
         connDefs.addElement(mConnD);
      }
      bUpdatesPending = true;
      return iAdded;
   }

   /**
    * Closes a server's connection only when it was not open at checkServers time; unknown names do
    * nothing and the server entry keeps its reference.
    */
   public void closeLxmpConnection(String sSrvName) {
      int iPos = -1;
      if (remServers == null) {
      } else if (remServers.length <= 0) {
      } else {
         for (int ii = 0; ii < remServers.length; ii++) {
            if (remServers[ii].SrvName.equals(sSrvName)) {
               iPos = ii;
               break;
            }
         }
      }
      if (iPos < 0)
         return;
      ServDef srvd = remServers[iPos];
      if (srvd.bWasOpen == false)
         srvd.lxmp.closeLxmpConnection();
      return;
   }

   /**
    * Builds one table row per group in the server's group list: {group name, Vector of fitting
    * folders or null, "m", "o" or "?", Integer group index or null}; null when the server, its
    * folders or its groups are missing.
    */
   public Object[][] getServerConnections(String sSrvName) {
      Object oData[][] = null;
      int iPos = -1;
      if (remServers == null) {
         iPos = -1;
      } else if (remServers.length <= 0) {
         iPos = -1;
      } else {
         for (int ii = 0; ii < remServers.length; ii++) {
            if (remServers[ii].SrvName.equals(sSrvName)) {
               iPos = ii;
               break;
            }
         }
      }
      if (iPos < 0)
         return oData;
      ServDef srvd = remServers[iPos];
      ConnectionFolder lxCon;
      Vector chldList = lxAction.getConnectionsList(srvd.SrvName, -1);
      if (chldList == null || chldList.size() <= 0)
         return oData; // No connections found
      // The placeholder folder is added so that it can appear under its group.
      if (dumCon != null)
         chldList.addElement(dumCon);
      int iTabItems = srvd.getNumberOfGroups();
      if (iTabItems <= 0)
         return oData; // No connection types -> early return.
      oData = new Object[iTabItems][4];
      for (int ii = 0; ii < iTabItems; ii++) {
         String sGroup = srvd.sGrpList[ii];
         oData[ii][0] = sGroup;
         int iPos1 = srvd.sdGroups.findGroup(sGroup);
         if (iPos1 >= 0) {
            String sOp = "?";
            // Optional flag 0 shows "m", 1 shows "o" and any other value "?".
            switch (srvd.sdGroups.optionalGroup(iPos1)) {
            case 0:
               sOp = "m";
               break;
            case 1:
               sOp = "o";
               break;
            default:
               sOp = "?";
               break;
            }
            oData[ii][2] = sOp;
            oData[ii][3] = new Integer(iPos1);
         }
      }
      int iLen = chldList.size(); // Loop across found connections
      for (int ii = 0; ii < iLen; ii++) {
         lxCon = (ConnectionFolder) chldList.elementAt(ii);
         Profile prf = lxCon.getConnectionProfile();
         String sTempl = prf.getProfileTemplate();
         String sType = prf.getProfileType();
         // Each folder goes to the table row whose stored group index equals its selected group;
         // folders without a group, or whose group is not listed, are left out.
         int iGrp =
            srvd.sdGroups.selectGroup(sTempl, sType, 1);
         if (iGrp < 0)
            continue;
         // This lookup releases the selection right away, unlike the rows, which keep theirs.
         srvd.sdGroups.deselectGroup(iGrp);
         iPos = -1;
         for (int jj = 0; jj < oData.length; jj++) {
            if (oData[jj][3] == null)
               continue;
            int iToMatch = ((Integer) oData[jj][3]).intValue();
            if (iToMatch == iGrp) {
               iPos = jj;
               break;
            }
         }
         if (iPos < 0)
            continue;
         if (oData[iPos][1] == null) {
            oData[iPos][1] = new Vector();
         }
         ((Vector) oData[iPos][1]).addElement(lxCon);
      }
      return oData;
   }

   /**
    * Records run status and container for an active server and derives its type from its position
    * in actServers; returns an error text for a server that is not active.
    */
   public String setServerDetails(String sSrvName, String sExecStatus,
         String sContainer) {
      int iPos = -1;
      ServDef srvd = null;
      for (int ii = 0; ii < actServers.size(); ii++) {
         srvd = (ServDef) actServers.elementAt(ii);
         if (srvd.SrvName.equals(sSrvName)) {
            iPos = ii;
            break;
         }
      }
      if (iPos < 0) {
         return "Internal error [server " + sSrvName + " not found]";
      }
      srvd.sExecStatus = sExecStatus;
      srvd.sContainer = sContainer;
      String sDbType = "other";
      // Example: with two active servers position 0 is "application" and position 1 "rdbms"; a
      // single active server is "other".
      switch (iPos) {
      case 0: // Application Server
         sDbType = "application";
         if (actServers.size() == 1)
            sDbType = "other";
         break;
      case 1: // The rdbms
         sDbType = "rdbms";
         break;
      default:
         sDbType = "other";
         break;
      }
      srvd.sServerType = sDbType;
      // Version information is fetched once per server entry and kept.
      if (srvd.sVersionInfo == null) {
         srvd.getVersionInfo();
      }
      return null;
   }

   /**
    * Returns one row per active server, {name, type, status, version, container}, plus a last row
    * for the local side built from the parent folder's host and the given version.
    */
   public String[][] getServerDetails(String sVersion) {
      String sTabData[][] = new String[actServers.size() + 1][5];
      for (int ii = 0; ii < actServers.size(); ii++) {
         ServDef srvd = (ServDef) actServers.elementAt(ii);
         sTabData[ii][0] = srvd.SrvName;
         sTabData[ii][1] = srvd.sServerType;
         sTabData[ii][2] = srvd.sExecStatus;
         sTabData[ii][3] = srvd.sVersionInfo;
         sTabData[ii][4] = srvd.sContainer;
      }
      int iPos = sTabData.length - 1;
      sTabData[iPos][0] = lxParent.getRemoteHost();
      sTabData[iPos][1] = "local";
      sTabData[iPos][2] = "normal";
      sTabData[iPos][3] = sVersion;
      sTabData[iPos][4] = null;
      return sTabData;
   }

   public boolean changesPending() {
      return bUpdatesPending;
   }

   /**
    * Write current configuration to the server file.
    */
   public int saveChanges() {
      // Returns 0 when nothing changed, 1 after a successful write and -1 on failure, with
      // lastSaveError set.
      Vector fileData = new Vector();
      String sParams[];
      lastSaveError = null;
      if (bUpdatesPending == false) {
         return 0;
      }
      // The header starts with #, so readConnDefs skips it.
      fileData.addElement("#server:connection:template:type:args");
      for (int ii = 0; ii < connDefs.size(); ii++) {
         ConnDef connD = (ConnDef) connDefs.elementAt(ii);
         // Each row line is followed by its %A%/%D% pairs, so reading the file attaches them to
         // the same row again.
         sParams = connD.fileFormat(-1);
         fileData.addElement(sParams[0]);
         if (connD.vParams != null) {
            for (int jj = 0; jj < connD.vParams.size(); jj++) {
               sParams = connD.fileFormat(jj);
               if (sParams != null) {
                  fileData.addElement(sParams[0]);
                  fileData.addElement(sParams[1]);
               }
            }
         }
      }
      String sFullServer =
         LxPortal.getFullPath(1, sServerPathName);
      int iReturn = 1;
      // The pending flag stays set on failure, so a later save tries again.
      if (lxmp.writeFile(fileData, sFullServer) != 0) {
         iReturn = -1;
         lastSaveError =
            new String("Failure while writing server file " + sFullServer);
      } else {
         bUpdatesPending = false;
      }
      return iReturn;
   }

   /**
    * Offers folders of the row's server that are not yet used by any row: first those with the
    * same template and type, then those fitting the row's original group; returns null when none
    * remain.
    */
   public Vector connectionsOfType(int iSelected) {
      Vector newConns = null;
      ConnectionFolder lxCon;
      if (iSelected < 0 || iSelected >= connDefs.size()) {
         return newConns;
      }
      ConnDef connD = (ConnDef) connDefs.elementAt(iSelected);
      if (connD.iState == ST_SERV_ABSENT)
         ;
      else if (connD.servDef == null)
         ;
      else {
         // A missing child list still yields an empty vector here, which becomes null at the end.
         Vector chldList = lxAction.getConnectionsList(connD.SrvName, -1);
         newConns = new Vector();
         if (chldList != null && chldList.size() > 0) {
            for (int ii = 0; ii < chldList.size(); ii++) {
               Object obj = chldList.elementAt(ii);
               if (obj instanceof ConnectionFolder) {
                  lxCon = (ConnectionFolder) obj;
               } else {
                  continue;
               }
               if (lxCon.equals(connD.conFld))
                  ;
               else {
                  Profile prf = lxCon.getConnectionProfile();
                  String sTemplate = prf.getProfileTemplate();
                  String sType = prf.getProfileType();
                  if (connD.ConTempl.equals(sTemplate) &&
                     connD.ConType.equals(sType)) {
                     newConns.addElement(lxCon);
                  }
               }
            }
            // Looks up the row's group from its stored template and type, releasing the selection
            // at once.
            int iOriginal = connD.servDef.selectGroup(connD.ConTempl,
               connD.ConType, 1);
            connD.servDef.deselectGroup(iOriginal);
            if (iOriginal >= 0) {
               for (int ii = 0; ii < chldList.size(); ii++) {
                  lxCon = (ConnectionFolder) chldList.elementAt(ii);
                  Profile prf = lxCon.getConnectionProfile();
                  String sTemplate = prf.getProfileTemplate();
                  String sType = prf.getProfileType();
                  if (connD.servDef.targetConnection(sTemplate, sType,
                     iOriginal) == true) {
                     if (newConns.contains(lxCon) == false)
                        newConns.addElement(lxCon);
                  }
               }
            }
            // Drops every folder already bound to some row, so no connection is offered twice.
            if (newConns.size() > 0) {
               Vector result = new Vector();
               for (int ii = 0; ii < newConns.size(); ii++) {
                  lxCon = (ConnectionFolder) newConns.elementAt(ii);
                  boolean bFound = false;
                  for (int jj = 0; jj < connDefs.size(); jj++) {
                     ConnDef cdf0 = (ConnDef) connDefs.elementAt(jj);
                     if (lxCon.equals(cdf0.conFld)) {
                        bFound = true;
                        break;
                     }
                  }
                  if (bFound)
                     continue;
                  result.addElement(lxCon);
               }
               newConns = result;
            }
            if (newConns.size() <= 0)
               newConns = null;
         }
      }
      return newConns;
   }

   /**
    * Converts rows to display strings {server, connection, state} and, with bExtra, adds type,
    * template and args (empty when none).
    */
   public String[][] getAllConnections(boolean bExtra) {
      String sTabData[][];
      String sState;
      int iCols = iColumnsStd;
      if (bExtra)
         iCols = iColumnsDbg;
      if (connDefs.size() > 0) { // Convert to display form.
         sTabData = new String[connDefs.size()][iCols];
         for (int ii = 0; ii < connDefs.size(); ii++) {
            ConnDef connd = (ConnDef) connDefs.elementAt(ii);
            sTabData[ii][ 0] = connd.SrvName;
            sTabData[ii][ 1] = Profile.getSelectionName(connd.ConName);
            if (connd.iState == ST_SERV_ABSENT) {
               sState = "Server undefined";
            } else if (connd.iState == ST_CONN_IN_TREE) {
               sState = "Connected";
               // A row in the tree whose outpost has no remote login is shown as "Not Connected".
               if (connd.op != null) {
                  LxmpConnection lxmp = connd.op.getLxmpLoginRemote();
                  if (lxmp == null) {
                     sState = "Not Connected";
                  }
               }
            } else if (connd.iState == ST_CONN_ABSENT) {
               sState = "Connection undefined";
            } else if (connd.iState == ST_CONN_TESTED) {
               sState = "Valid";
            } else if (connd.iState == ST_CONN_TESTING) {
               sState = "Validating";
            } else if (connd.iState == ST_CONN_ERROR) {
               sState = "Inoperable";
            } else {
               sState = "State " + connd.iState;
            }
            sTabData[ii][ 2] = new String(sState);
            if (bExtra) {
               sTabData[ii][3] = new String(connd.ConType);
               sTabData[ii][4] = new String(connd.ConTempl);
               String sArgs = connd.ConArgs;
               if (sArgs == null)
                  sArgs = "";
               sTabData[ii][5] = new String(sArgs);
            }
         }
      } else {
         sTabData = new String[0][iCols];
      }
      return sTabData;
   }

   /**
    * Runs checkServerConnections once per server, on that server's first row; servers marked
    * absent are skipped.
    */
   private void checkConnections() {
      if (lxAction == null) {
         LxmpUtils.ConsMesg("++ checkConnections: lxAction == null");
         return;
      }
      int serverLst[] = new int[iNrServers];
      for (int ii = 0; ii < iNrServers; ii++) {
         serverLst[ii] = 0;
      }
      for (int ii = 0; ii < connDefs.size(); ii++) {
         ConnDef connD = (ConnDef) connDefs.elementAt(ii);
         // serverLst is indexed by sequence number, so a row's iSeq must be below iNrServers.
         if (serverLst[connD.iSeq] != 0)
            continue; // Done already
         serverLst[connD.iSeq] = 1;
         if (connD.iState == ST_SERV_ABSENT)
            continue;
         checkServerConnections(ii);
      }
   }

   /**
    * Matches each row of the server from iPosition on against the tree folders by exact profile
    * name and stores the matching folder in conFld.
    */
   private void checkServerConnections(int iPosition) {
      ConnDef lastD = (ConnDef) connDefs.elementAt(iPosition);
      int iSeq = lastD.iSeq;
      Vector chldList = lxAction.getConnectionsList(lastD.SrvName, -1);
      String sName;
      if (chldList == null)
         chldList = new Vector();
      // The placeholder is appended so that rows naming its profile are matched and marked tested.
      if (dumCon != null)
         chldList.addElement(dumCon);
      for (int ii = iPosition; ii < connDefs.size(); ii++) {
         ConnDef connd = (ConnDef) connDefs.elementAt(ii);
         if (connd.iSeq != iSeq)
            continue;
         for (int jj = 0; jj < chldList.size(); jj++) {
            ConnectionFolder lxCon = (ConnectionFolder) chldList.elementAt(jj);
            Profile prf = lxCon.getConnectionProfile();
            sName = prf.getProfileName();
            // There is no break, so the last matching folder wins; rows without a match keep the
            // state checkServers gave them.
            if (sName.equals(connd.ConName)) {
               connd.iState = ST_CONN_IN_TREE;
               if (dumCon != null) {
                  if (lxCon.equals(dumCon)) {
                     connd.iState = ST_CONN_TESTED;
                  }
               }
               connd.conFld = lxCon;
            }
         }
      }
   }

   /**
    * Returns the mandatory-connection check of the first row for the named server, or null when
    * the server has no rows.
    */
   public String[] checkMandatoryConnections(String sSrvName) {
      for (int ii = 0; ii < connDefs.size(); ii++) {
         ConnDef connd = (ConnDef) connDefs.elementAt(ii);
         if (connd.SrvName.equals(sSrvName))
            ;
         else {
            continue;
         }
         return connd.servDef.checkMandatoryConnections(1);
      }
      return null;
   }

   /**
    * With a folder, names the group that folder's profile would select; without one, the row's
    * stored group; "?group?" for a bad index or an unknown group.
    */
   public String getGroupName(int iSelected, ConnectionFolder lxConnection) {
      ConnDef lastD;
      int iGroup = -1;
      if (iSelected < 0 || iSelected >= connDefs.size())
         ;
      else {
         lastD = (ConnDef) connDefs.elementAt(iSelected);
         if (lxConnection != null) {
            Profile prf = lxConnection.getConnectionProfile();
            String sTemplate = prf.getProfileTemplate();
            String sType = prf.getProfileType();
            iGroup =
                  lastD.servDef.selectGroup(sTemplate, sType, 1);
            lastD.servDef.deselectGroup(iGroup);
         } else {
            iGroup = lastD.iGroup;
         }
         String sGroup = lastD.servDef.getGroupName(iGroup);
         if (sGroup != null) {
            return sGroup;
         }
      }
      return "?group?";
   }

   /**
    * Reapplies a group definition to one server: the first service part by default, or the second
    * part's first or, when iNested is positive, second entry if iValue is positive and a second
    * part exists.
    */
   public void applyGroupDefinition(String sSrvName, int iValue, int iNested) {
      int iPos = -1;
      if (remServers == null) {
      } else if (remServers.length <= 0) {
      } else {
         for (int ii = 0; ii < remServers.length; ii++) {
            if (remServers[ii].SrvName.equals(sSrvName)) {
               iPos = ii;
               break;
            }
         }
      }
      if (iPos < 0)
         return;
      ServDef srvd = remServers[iPos];
      String defData[] = serviceDescr0[0];
      if (iValue > 0 && serviceDescr1 != null) {
         defData = serviceDescr1[0];
         if (iNested > 0)
            defData = serviceDescr1[1];
      }
      srvd.applyGroupDefinitions(defData);
      return;
   }

   /**
    * Returns true only when it had to open the row's server connection now and succeeded; a loaded
    * profile, an open connection or a bad index give false without an error.
    */
   public boolean makeConnectionKnown(int iRow) {
      ConnDef connD;
      ServDef srvd;
      sLastError = null;
      if (connDefs == null || iRow < 0 || iRow >= connDefs.size()) {
         return false;
      }
      connD = (ConnDef) connDefs.elementAt(iRow);
      if (connD.prof != null) {
         return false;
      }
      srvd = remServers[connD.iSeq];
      if (srvd.lxmp != null) {
         return false;
      }
      if (srvd.enableConnection(connD.ConName) == null) {
         sLastError = srvd.sLastError;
         return false;
      }
      return true;
   }

   /**
    * Collects scan data for every grouped row of the named server into a MultiplePlanCreator and
    * builds the plan; returns null and sets sPlanError when no row gives data or plan creation
    * fails.
    */
   public Plan makePlan(String sPlan, String sSrvName) {
      MultiplePlanCreator mpc = null;
      ConnDef connd;
      ServDef srvd;
      sPlanError = null;
      for (int ii = 0; ii < connDefs.size(); ii++) {
         connd = (ConnDef) connDefs.elementAt(ii);
         if (sSrvName.equals(connd.SrvName) == false || connd.iGroup < 0) // a row of no group gives no data
            continue;
         String sData =
            connd.servDef.selectWithinGroup(connd.ConTempl, connd.ConType,
               connd.iGroup, 0);
         if (sData == null)
            continue;
         // The creator is built on the first data found, using that row's server connection.
         if (mpc == null) {
            srvd = remServers[connd.iSeq];
            mpc = new MultiplePlanCreator(sPlan, srvd.lxmp);
         }
         mpc.appendData(sData, connd.ConName, "$");
         // Optional rows (flag 1) add only selector 0 data; the others also add selector 1 and
         // selector 2 data.
         int iOpt = connd.servDef.optionalGroup(connd.iGroup);
         if (iOpt == 1)
            continue;
         sData =
            connd.servDef.selectWithinGroup(connd.ConTempl, connd.ConType,
               connd.iGroup, 1);
         if (sData != null)
            mpc.appendData(sData, connd.ConName, "$");
         sData =
            connd.servDef.selectWithinGroup(connd.ConTempl, connd.ConType,
               connd.iGroup, 2);
         if (sData == null)
            continue;
         String sCon = connd.ConName;
         Vector vParams = connd.vParams;
         if (vParams != null) { // Further parameters use temporary connections.
            for (int jj = 0; jj < vParams.size(); jj++) {
               String sArgs[] = (String[]) vParams.elementAt(jj);
               // Parameter value 0 uses the row's own connection, later values use the names
               // created by createExtraProfiles. Example: three values append selector 2 data
               // three times.
               if (jj > 0) {
                  sCon = connd.makeTempConnectionName(sArgs[0]);
               }
               mpc.appendData(sData, sCon, "$");
            }
         } else {
            mpc.appendData(sData, sCon, "$");
         }
      }
      Plan plan = null;
      String sHost = lxParent.getRemoteHost();
      // With a single active server the plan gets an empty host name.
      if (actServers.size() == 1) {
         sHost = "";
      }
      if (mpc == null) {
         sPlanError = "No scan data for server " + sSrvName;
         return null;
      }
      try {
         plan = mpc.getPlan(sHost);
         mpc.clearLxmpConnection();
      } catch (MPCException e) {
         plan = null;
         sPlanError = e.getMessage();
      }
      return plan;
   }

   /**
    * True for rows in the tree, tested or in error, except rows bound to the placeholder folder.
    */
   public boolean isConnectionInTree(int iSelected) {
      boolean bInTree = false;
      if (connDefs == null || iSelected < 0 || iSelected >= connDefs.size()) {
      } else {
         ConnDef connd = (ConnDef) connDefs.elementAt(iSelected);
         if (dumCon != null && dumCon.equals(connd.conFld))
            ;
         else if (connd.iState == ST_CONN_IN_TREE) {
            bInTree = true;
         } else if (connd.iState == ST_CONN_TESTED) {
            bInTree = true;
         } else if (connd.iState == ST_CONN_ERROR) {
            bInTree = true;
         }
      }
      return bInTree;
   }

   /**
    * A row counts as optional only when it has a service definition and is not mandatory.
    */
   public boolean optionalConnection(int iCurrent) {
      boolean bOptional = false;
      if (iCurrent >= 0 && iCurrent < connDefs.size()) {
         ConnDef connd = (ConnDef) connDefs.elementAt(iCurrent);
         if (connd.servDef != null && connd.bMandatory == false)
            bOptional = true;
      }
      return bOptional;
   }

   /**
    * Removes a row and releases its group selection; later rows move down one index.
    */
   public boolean deleteConnection(int iCurrent) {
      boolean bRmvd = false;
      if (iCurrent >= 0 && iCurrent < connDefs.size()) {
         ConnDef connd = (ConnDef) connDefs.elementAt(iCurrent);
         if (connd.servDef != null) {
            connd.servDef.deselectGroup(connd.iGroup);
         }
         connDefs.removeElementAt(iCurrent);
         bRmvd = true;
         bUpdatesPending = true;
      }
      return bRmvd;
   }

   /**
    * Rebinds a row to another folder of the same server; server, sequence, group and mandatory
    * flag stay as they are.
    */
   public String changeConnection(int iCurrent, ConnectionFolder lxCon) {
      if (iCurrent >= 0 && iCurrent < connDefs.size()) {
         ConnDef connD = (ConnDef) connDefs.elementAt(iCurrent);
         Profile prf = lxCon.getConnectionProfile();
         // Dropping the profile and the parameters makes readProfile reload and forces the values
         // to be chosen again.
         connD.prof = null;
         connD.ConName = prf.getProfileName();
         connD.ConType = prf.getProfileType();
         connD.ConTempl = prf.getProfileTemplate();
         connD.conFld = lxCon;
         connD.iState = ST_CONN_IN_TREE;
         connD.vParams = null;
         bUpdatesPending = true;
      } else {
         return "Invalid selection";
      }
      return null;
   }

   /**
    * For each parameter value from index 1 on, copies the row's profile under a temporary name
    * with the sNoun parameter set to that value; returns the joined error texts or null.
    */
   public String createExtraProfiles(int iCommon, String sNoun) {
      String sRet = null;
      ServDef srvd;
      ConnDef connd;
      int iRetried = -1;
      if (connDefs == null || iCommon < 0 || iCommon >= connDefs.size())
         return sRet;
      connd = (ConnDef) connDefs.elementAt(iCommon);
      // Fewer than two values need no extra profile, since value 0 uses the row's own connection.
      if (connd.vParams == null || connd.vParams.size() <= 1)
         return sRet;
      srvd = remServers[connd.iSeq];
      if (readProfile(srvd, connd, "createProfiles") == false) {
         return sLastError;
      }
      String pNames[] = connd.prof.getParameters(srvd.lxmp);
      int iCompany = getProfileParam(pNames, sNoun);
      if (iCompany < 0) {
         return "Parameter " + sNoun + " not found in connection " +
            connd.ConName;
      }
      // The counter tells deleteExtraProfiles how many names to remove.
      connd.iProfilesCreated = 0;
      for (int ii = 1; ii < connd.vParams.size(); ii++) {
         String sError = null;
         String cArgs[] = (String[]) connd.vParams.elementAt(ii);
         String sNewName = connd.makeTempConnectionName(cArgs[0]);
         try {
            // Init new profile
            connd.prof.copyProfile(sNewName, iCompany, cArgs[0], srvd.lxmp);
            connd.iProfilesCreated++;
         } catch (JHLException je) {
            boolean bRemoved = false;
            LxmpError lErr = srvd.lxmp.getErrorInfo();
            // For the server error the code reports as an existing connection, the old profile is
            // deleted and the same entry is tried once more.
            if (lErr != null && lErr.Comp.equals("LCM") &&
               lErr.Code.equals("61")) {
               sError =
                  "Connection " + sNewName + " already existing on server " +
                     connd.SrvName;
               LxmpUtils.DebgMesg(sError + " [iRetried = " + iRetried + "]");
               // iRetried holds the entry already retried, so a second failure on it is reported
               // instead of deleting again.
               if (iRetried != ii) {
                  try {
                     bRemoved = srvd.lxmp.LCM_DeleteProfile(sNewName);
                  } catch (Exception e) {
                  }
                  if (bRemoved) {
                     iRetried = ii;
                  }
               }
               // Existing connection removed: retry the same entry once.
               if (bRemoved) {
                  ii--;
                  continue;
               }
            } else {
               sError =
                  "JHL exception while creating connection " + sNewName +
                     " on server " + connd.SrvName;
               String s = je.getMessage();
               if (s != null) {
                  sError += " [" + s + "]";
               }
            }
         }
         if (sError != null) {
            if (sRet == null) {
               sRet = sError;
            } else {
               sRet = sRet + "\n" + sError;
            }
         }
         // Reached only when the entry is finished, whether it succeeded or failed, so the next
         // entry may retry once.
         iRetried = -1;
      } // End loop
      return sRet;
   }

   /**
    * Deletes, for every row, as many temporary profiles as createExtraProfiles counted, taking
    * names in order from value 1; failures are only printed.
    */
   public void deleteExtraProfiles() {
      ServDef srvd;
      ConnDef connd;
      for (int iCommon = 0; iCommon < connDefs.size(); iCommon++) {
         connd = (ConnDef) connDefs.elementAt(iCommon);
         if (connd.vParams == null || connd.vParams.size() <= 1) {
         } else {
            srvd = remServers[connd.iSeq];
            if (srvd.lxmp == null) {
            } else {
               // Decrementing before each attempt means a second call deletes nothing more.
               for (int ii = 1; ii < connd.vParams.size() &&
                  connd.iProfilesCreated > 0; ii++) {
                  connd.iProfilesCreated--;
                  String cArgs[] = (String[]) connd.vParams.elementAt(ii);
                  String sNewName = connd.makeTempConnectionName(cArgs[0]);
                  String sError = null;
                  try {
                     boolean bDeleted = srvd.lxmp.LCM_DeleteProfile(sNewName);
                     if (bDeleted) {
                     } else {
                        sError =
                           "failed to delete connection " + sNewName +
                              " on server " + connd.SrvName;
                     }
                  } catch (IOException e) {
                     sError =
                        "IO exception while deleting connection " + sNewName +
                           " on server " + connd.SrvName;
                     String s = e.getMessage();
                     if (s != null) {
                        sError += " [" + s + "]";
                     }
                  }
                  if (sError != null)
                     LxmpUtils.ConsMesg(sError);
               }
            }
         }
      }
      return;
   }

   /**
    * Returns server names by sequence number, or null when no server entries exist.
    */
   public String getServerList()[] {
      String retString[] = null;
      if (remServers == null || remServers.length <= 0)
         ;
      else {
         retString = new String[remServers.length];
         for (int ii = 0; ii < retString.length; ii++) {
            retString[ii] = remServers[ii].SrvName;
         }
      }
      return retString;
   }

   /**
    * True for an empty configuration; otherwise every row must be ST_CONN_TESTED.
    */
   public boolean allConnectionsTested() {
      boolean bValid = true;
      if (connDefs == null || connDefs.size() <= 0)
         ;
      else {
         bValid = true;
         for (int ii = 0; ii < connDefs.size(); ii++) {
            ConnDef connd = (ConnDef) connDefs.elementAt(ii);
            if (connd.iState != ST_CONN_TESTED) {
               bValid = false;
               break;
            }
         }
      }
      return bValid;
   }

   /**
    * False for an empty configuration; otherwise true when no row is ST_CONN_ABSENT or
    * ST_SERV_ABSENT.
    */
   public boolean allConnectionsValid() {
      boolean bValid = false;
      if (connDefs == null || connDefs.size() <= 0)
         ;
      else {
         bValid = true;
         for (int ii = 0; ii < connDefs.size(); ii++) {
            ConnDef connd = (ConnDef) connDefs.elementAt(ii);
            if (connd.iState == ST_CONN_ABSENT) {
               bValid = false;
               break;
            }
            if (connd.iState == ST_SERV_ABSENT) {
               bValid = false;
               break;
            }
         }
      }
      return bValid;
   }

   /**
    * Lists configuration file names in a server folder, keeping plain files whose names end in the
    * profile or default suffix for this host; returns null when nothing matches.
    */
   public static String[] getConfigurations(String sFolder, int iFile,
         LxmpConnection lxmp) {
      String features[][], sStrings[], fileNames[] = null;
      Vector vectFiles;
      String sSuffix, sDefault, ss0;
      try {
         features = lxmp.getServerFileNames(sFolder, "*");
      } catch (EpicException ex) {
         // A listing failure returns one element starting with #error# followed by the exception
         // message.
         sStrings = new String[1];
         sStrings[0] = "#error#";
         ss0 = ex.getMessage();
         if (ss0 != null) {
            sStrings[0] += ss0;
         }
         return sStrings;
      }
      if (features == null)
         return fileNames;
      vectFiles = new Vector();
      sSuffix = "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".txt";
      sDefault = "@default@" + LxPortal.sHostName + ".txt";
      // With iFile 0 every .txt file is kept.
      if (iFile == 0) {
         sSuffix = ".txt";
      }
      for (int ii = 0; ii < features.length; ii++) {
         sStrings = features[ii];
         // Only entries whose type marker is "f" are considered.
         if (sStrings[0].equals("f")) {
         } else {
            continue;
         }
         ss0 = sStrings[1];
         if (ss0.endsWith(sSuffix)) {
            vectFiles.addElement(ss0);
         } else if (ss0.endsWith(sDefault)) {
            vectFiles.addElement(ss0);
         }
      }
      if (vectFiles.size() > 0) {
         fileNames = new String[vectFiles.size()];
         for (int ii = 0; ii < fileNames.length; ii++) {
            fileNames[ii] = (String) vectFiles.elementAt(ii);
         }
      }
      return fileNames;
   }

   public void clearServerList() {
      actServers.removeAllElements();
   }

   /**
    * Matches server and connection names ignoring case; returns the first match or null.
    */
   private ConnDef findConnection(Vector connDefs, String sSrvName,
         String sConName) {
      ConnDef connD = null;
      if (connDefs == null)
         return connD;
      for (int ii = 0; ii < connDefs.size(); ii++) {
         ConnDef connD0 = (ConnDef) connDefs.elementAt(ii);
         if (connD0.SrvName.equalsIgnoreCase(sSrvName) &&
            connD0.ConName.equalsIgnoreCase(sConName)) {
            connD = connD0;
            break;
         }
      }
      return connD;
   }

   /**
    * Finds the first row of server 0 whose group, named by the first server's definition, equals
    * sGroup; sLastError is set only when iRetOnError is non-zero.
    */
   public int findSpecificConnection(String sGroup, int iRetOnError) {
      int iPos = -1;
      ConnDef connd;
      ServDef srvd = (ServDef) remServers[0];
      for (int ii = 0; ii < connDefs.size(); ii++) {
         connd = (ConnDef) connDefs.elementAt(ii);
         String cGrp = srvd.sdGroups.getGroupName(connd.iGroup);
         if (connd.iSeq == 0 && sGroup.equals(cGrp)) {
            iPos = ii;
            break;
         }
      }
      if (iPos < 0 && iRetOnError != 0)
         sLastError =
            new String("Connection for group " + sGroup + " not found");
      return iPos;
   }

   /**
    * Returns the display names of the two entries of the second service part, or one empty string
    * when that part has fewer than two entries.
    */
   public String[] getServiceTypes() {
      String sStrings[];
      if (serviceDescr1 == null) {
         sStrings = new String[1];
         sStrings[0] = "";
      } else if (serviceDescr1.length < 2) {
         sStrings = new String[1];
         sStrings[0] = "";
      } else {
         sStrings = new String[2];
         sStrings[0] = serviceDescr1[0][0];
         sStrings[1] = serviceDescr1[1][0];
      }
      return sStrings;
   }

   /**
    * Logs the method, server, target and status, and returns only the status for the caller to
    * store.
    */
   String setError(String sSrvName, String sMethod, String sTarget,
         String eStatus) {
      String eReason = "ConfigLib." + sMethod + ": srv = " + sSrvName;
      if (sTarget != null) {
         eReason += "; trg = " + sTarget;
      }
      eReason += "; err = " + eStatus;
      LxmpUtils.ConsMesg(eReason);
      return eStatus;
   }

   public String getLastError() {
      return sLastError;
   }

   /**
    * Builds the server entries, binds their connections and outposts, and gives every row its
    * definition, group, mandatory flag and a first state; returns an error text or null.
    */
   public String checkServers(int iNrServers, String sRemote) {
      ConnDef connD;
      ServDef schDefs[], srvd;
      String sHostName = null;
      if (lxAction == null) {
         LxmpUtils.ConsMesg("++ checkServers: lxAction == null");
         return "Internal initialization problem";
      }
      String sErrTxt = getServiceDescription(iNrServers);
      if (sErrTxt != null)
         return sErrTxt;
      OutPost rmtServers[] = lxAction.getTreeRemoteServers();
      // With rows, the names come from the rows by sequence number; without rows, sRemote comes
      // first, then the local host if different, then every other remote server of the tree, so
      // sRemote must be given.
      if (connDefs.size() > 0) {
         servList = new String[iNrServers];
         for (int ii = 0; ii < connDefs.size(); ii++) {
            connD = (ConnDef) connDefs.elementAt(ii);
            servList[connD.iSeq] = connD.SrvName;
         }
      } else {
         Vector srvNames = new Vector();
         sHostName = LxPortal.sHostName;
         srvNames.addElement(sRemote);
         if (sRemote.equals(sHostName) == false) {
            srvNames.addElement(sHostName);
         }
         if (rmtServers != null) {
            for (int ii = 0; ii < rmtServers.length; ii++) {
               String sRmtName = rmtServers[ii].getRemoteHost();
               if (sRmtName.equals(sRemote) || sRmtName.equals(sHostName)) {
                  continue;
               }
               srvNames.addElement(sRmtName);
            }
         }
         iNrServers = srvNames.size();
         servList = new String[iNrServers];
         for (int ii = 0; ii < servList.length; ii++) {
            servList[ii] = (String) srvNames.elementAt(ii);
         }
         actServers.removeAllElements();
      }
      if (bDebugMode) {
         for (int ii = 0; ii < servList.length; ii++) {
            LxmpUtils.ConsMesg("++ server " + ii + ": " + servList[ii]);
         }
      }
      // Server 0 gets the first definition entry and a freshly loaded service definition; the
      // others get the second entry (or the first when only one exists) and a copy of server 0's
      // definition.
      remServers = new ServDef[iNrServers];
      remServers[0] = new ServDef(servList[0], serviceDescr0[0], null, lxmp);
      int iTopDefs = 1;
      if (serviceDescr0.length < 2)
         iTopDefs = 0;
      for (int ii = 1; ii < iNrServers; ii++) {
         remServers[ii] =
            new ServDef(servList[ii], serviceDescr0[iTopDefs],
               remServers[0].sdGroups, lxmp);
      }
      // Without rows every listed server is active; actServers holds ServDef entries as it does
      // when rows exist.
      if (connDefs.size() <= 0)
         for (int ii = 0; ii < remServers.length; ii++)
            actServers.addElement(remServers[ii]);

      // The server named like the main connection's short host uses the main connection; others
      // take their outpost's current login.
      sHostName = lxmp.getShortHostName();
      for (int ii = 0; ii < remServers.length; ii++) {
         srvd = remServers[ii];
         srvd.op = determineOutpost(srvd.SrvName, rmtServers);
         // bWasOpen false marks a connection opened later, which setLxmpConnection(null) and
         // closeLxmpConnection may close.
         srvd.bWasOpen = true;
         if (srvd.SrvName.equals(sHostName)) {
            srvd.lxmp = lxmp;
            srvd.bMainConnection = true;
         } else if (srvd.op != null) {
            srvd.lxmp = srvd.op.getLxmpLoginRemote();
            if (srvd.lxmp == null) {
               srvd.bWasOpen = false;
            }
         }
      }
      Vector vNotInTree = new Vector();
      schDefs = new ServDef[remServers.length];
      for (int ii = 0; ii < connDefs.size(); ii++) {
         boolean bValid = false;
         connD = (ConnDef) connDefs.elementAt(ii);
         srvd = remServers[connD.iSeq];
         ServiceDefinition sDef = srvd.sdGroups;
         connD.servDef = sDef;
         // The first row of each server adds that server to actServers.
         if (schDefs[connD.iSeq] == null) {
            schDefs[connD.iSeq] = srvd;
            actServers.addElement(schDefs[connD.iSeq]);
         }
         // A row is usable when its server has an outpost or is the local host, ignoring case.
         if (connD.iState == ST_SERV_ABSENT) {
         } else {
            connD.op = srvd.op;
            if (connD.op != null) {
               bValid = true;
            } else if (connD.SrvName.equalsIgnoreCase(LxPortal.sHostName)) {
               bValid = true;
            }
         }
         connD.iGroup =
            sDef.selectGroup(connD.ConTempl, connD.ConType, 1);
         int iOpt = sDef.optionalGroup(connD.iGroup);
         if (iOpt == 0)
            connD.setMandatory(true);
         else
            connD.setMandatory(false);
         // The first unusable row of a server marks that row and all later rows of it absent and
         // records the server name once.
         if (bValid == false) {
            if (connD.iState != ST_SERV_ABSENT) {
               connD.iState = ST_SERV_ABSENT;
               setState(connD.iSeq, ST_SERV_ABSENT, ii + 1);
               vNotInTree.addElement(connD.SrvName);
            }
         } else {
            // Usable rows wait in ST_CONN_ABSENT until checkServerConnections finds their folder.
            connD.iState = ST_CONN_ABSENT;
         }
      }
      if (bDebugMode && vNotInTree.size() > 0) {
         if (cfgCur != null) {
            LxmpUtils.ConsMesg("Node " + cfgCur.lxFolderName + ": " +
               vNotInTree.size() + " servers not in tree");
         } else {
            LxmpUtils.ConsMesg("Service " + lxParent.lxFolderName + ": " +
               vNotInTree.size() + " servers not in tree");
         }
         for (int ii = 0; ii < vNotInTree.size(); ii++) {
            LxmpUtils.ConsMesg("Server " + ii + ": " +
               (String) vNotInTree.elementAt(ii));
         }
      }
      return null;
   }

   /**
    * Get group definitions for composite service of this current folder; needed
    * to be able to determine which connection types must be active and which
    * connections can be addded to the service.
    */
   private String getServiceDescription(int iServers) {
      int iQueries = 1;
      // The description is loaded once; later calls return at once.
      if (serviceDescr0 != null) {
         return null;
      }
      ComponentList clst = lxAction.getComponentList((Folder) lxParent);
      if (clst == null) {
         return new String("Failed to retrieve service description for " +
            lxParent.lxFolderName);
      }
      String sServiceType = srvFld.getServiceType();
      // The service type may hold two parts separated by |; the second part's data is optional.
      StringTokenizer st = new StringTokenizer(sServiceType, "|");
      sServiceType = st.nextToken();
      serviceDescr0 = clst.getServiceData(sServiceType);
      serviceDescr1 = null;
      if (st.hasMoreTokens()) {
         iQueries++;
         serviceDescr1 = clst.getServiceData(st.nextToken());
      }
      if (serviceDescr0 == null) {
         return "Service definition for " + lxParent.lxFolderName +
            " not found";
      } else if (iNrServers > iQueries) {
         // Clearing the first description lets a later call load it again.
         serviceDescr0 = null;
         return "More servers than expected in configuration data";
      }
      // Example: type X|Y and a file with two servers give serviceDescr0 from Y and no second
      // part; with one server X and Y stay as loaded.
      if (iServers > 0) {
         if (iNrServers <= 1)
            ;
         else if (serviceDescr1 == null)
            ;
         else {
            serviceDescr0 = serviceDescr1;
            serviceDescr1 = null;
         }
      }
      return null;
   }

   /**
    * Replaces the row's parameter list; out-of-range rows are ignored.
    */
   public void saveParams(int iRow, Vector inParams) {
      ConnDef connd;
      if (connDefs == null || iRow < 0 || iRow >= connDefs.size()) {
         return;
      }
      connd = (ConnDef) connDefs.elementAt(iRow);
      connd.saveParams(inParams);
   }

   /**
    * Per-server state: its group definition, connection, outpost and the details shown by
    * getServerDetails.
    */
   class ServDef {
      String SrvName;
      boolean SrvAppl;
      ServiceDefinition sdGroups;
      LxmpConnection lxmp;
      OutPost op;
      boolean bDisconnect; // We have created the Outpost ->
                           // bDisconnect must be set to true if
                           // connection needs to be closed.
      boolean bWasOpen;
      /**
       * True for the entry using the main connection; only it releases server resources in
       * setLxmpConnection.
       */
      boolean bMainConnection;
      String sLastError;
      String servFile;
      String sDisplay;
      String sDefString;
      String sGrpList[];
      String sServerType;
      String sExecStatus;
      String sVersionInfo;
      String sContainer;

      /**
       * The first server loads its definition from the service file, and later servers copy the
       * given one so that their group selections stay separate.
       */
      public ServDef(String sSrvName, String defData[],
            ServiceDefinition schDef, LxmpConnection lxmpCommon) {
         this.SrvName = sSrvName;
         if (servFile == null)
            servFile = srvFld.getServiceFile();
         if (schDef == null) {
            sdGroups =
               ServiceDefinition.getDefinition(servFile, vSrvDefs, lxmpCommon);
         } else {
            sdGroups = new ServiceDefinition(schDef);
         }
         applyGroupDefinitions(defData);
      }

      /**
       * Remote connections ask the server for version text; the local connection reports the
       * portal's name and version.
       */
      public void getVersionInfo() {
         if (lxmp.isRemote()) {
            sVersionInfo = LxmpUtils.getVersionInfo(lxmp, 2);
         } else { // Local -> portal name and version
            sVersionInfo = LxPortal.sPortalName + " " +
               LxPortal.sPortalFullVersion;
         }
      }

      /**
       * defData[0] is display text and defData[1] holds group=number entries separated by ;.
       * Example: "A=-1;B=2;C=0" makes A mandatory and B optional, skips C, and gives the group
       * list [A, B].
       */
      public void applyGroupDefinitions(String defData[]) {
         sDisplay = defData[0];
         sDefString = defData[1];
         StringTokenizer st = new StringTokenizer(sDefString, ";");
         int iNrDef = st.countTokens();
         if (iNrDef > 0) {
            sGrpList = new String[iNrDef];
         }
         sdGroups.resetGroups();
         String sData, sDef1;
         int iPos, iDef;
         Vector vGroups = new Vector();
         for (int ii = 0; ii < iNrDef; ii++) {
            sData = st.nextToken();
            // Entries without =, or starting with it, are skipped.
            iPos = sData.indexOf("=");
            if (iPos <= 0)
               continue;
            sDef1 = sData.substring(0, iPos);
            try {
               iDef = Integer.parseInt(sData.substring(iPos + 1));
            } catch (NumberFormatException ne) {
               iDef = -13;
            }
            // A value of 0, or one that fails to parse, leaves the group out.
            if (iDef == -13 || iDef == 0)
               continue;
            boolean bMand = false;
            if (iDef < 0)
               bMand = true;
            sdGroups.adjustOptional(sDef1, !bMand);
            vGroups.addElement(sDef1);
         }
         iNrDef = vGroups.size();
         if (iNrDef > 0) {
            sGrpList = new String[iNrDef];
            for (int ii = 0; ii < iNrDef; ii++) {
               sGrpList[ii] = (String) vGroups.elementAt(ii);
            }
         }
         DebgMesg("++ applyGroupDefinitions: " + "file = " + servFile +
            "; sDisplay = " + sDisplay + "; details = " + sDefString);
      }

      /**
       * Returns the existing connection, or opens one: directly for the local host, otherwise
       * through the outpost; returns null with sLastError on failure. sConName is used only in
       * error messages.
       */
      public LxmpConnection enableConnection(String sConName) {
         OutPost op;
         sLastError = null;
         if (lxmp == null) {
            if (SrvName.equalsIgnoreCase(LxPortal.sHostName)) {
               lxmp = new LxmpConnection();
               lxmp = openConnection(lxmp);
            } else {
               op = this.op;
               if (op == null) {
                  sLastError =
                     setError(SrvName, "enableConnection", sConName,
                        "OutPost undefined");
                  return lxmp;
               }
               // An outpost already up gets a new connection over it; otherwise the outpost logs
               // in and its login connection is used, and bDisconnect is set so teardown also
               // disconnects it.
               if (op.isServerUpAndConnected(false, true)) {
                  lxmp = new LxmpConnection(op);
                  lxmp = openConnection(lxmp);
               } else {
                  String sError = op.doJustLogin(false, 1);
                  if (sError != null) {
                     sLastError =
                        setError(SrvName, "enableConnection", sConName, sError);
                     return lxmp;
                  }
                  lxmp = op.getLxmpLoginRemote();
                  if (lxmp != null) {
                     bDisconnect = true;
                  }
               }
            }
            if (lxmp == null) {
               sLastError =
                  setError(SrvName, "enableConnection", sConName,
                     "can't open server connection");
               return lxmp;
            }
            // Version information is fetched once, right after the first successful open.
            if (sVersionInfo == null) {
               getVersionInfo();
            }
         } // if (lxmp == null)
         return lxmp;
      }

      /**
       * Returns null when opening fails, with the host and exception text stored in sLastError.
       */
      private LxmpConnection openConnection(LxmpConnection lxmp) {
         try {
            lxmp.openLxmpConnection();
         } catch (Exception e) {
            sLastError =
               setError(lxmp.getShortHostName(), "openConnection",
                  lxmp.getHostAndIP(), e.getMessage());
            lxmp = null;
         }
         return lxmp;
      }

      /**
       * Counts the groups kept by applyGroupDefinitions; 0 before any list exists.
       */
      public int getNumberOfGroups() {
         int iTot = 0;
         if (sGrpList != null) {
            iTot = sGrpList.length;
         }
         return iTot;
      }
   }

   /**
    * One configuration row: a connection on a server, with its state, sequence number, group,
    * cached profile and company parameter values.
    */
   class ConnDef {
      String SrvName;
      String ConName;
      String ConArgs;
      String sDetails;
      boolean bMandatory;
      int iState;
      int iSeq;
      String ConType;
      String ConTempl;
      /**
       * Each entry is a String[2] of value and description; entry 0 belongs to the row's own
       * profile.
       */
      Vector vParams;
      /**
       * Counts extra profiles made by createExtraProfiles and still to be deleted.
       */
      int iProfilesCreated;
      /**
       * True between a value and its description, so a description line only attaches to the value
       * just read.
       */
      boolean bParamState;
      int iGroup;
      Profile prof;
      OutPost op;
      ConnectionFolder conFld;
      ServiceDefinition servDef;

      public String toString() {
         String sParams = "";
         if (ConArgs != null)
            sParams = ":a=" + ConArgs;
         StringBuffer sb =
            new StringBuffer().append(SrvName).append(":s=").append(iState)
               .append(":i=").append(iSeq).append(":p=").append(ConName)
               .append(":").append(ConTempl).append(" | ").append(ConType)
               .append(":g=").append(iGroup).append(":m=").append(bMandatory)
               .append(sParams);
         return sb.toString();
      }

      /**
       * New rows start ST_CONN_ABSENT with sequence -1 until readConnDefs or the caller sets a
       * number.
       */
      public ConnDef(String sServer, String sProfile, String sType,
            String sTemplate, String sArgs) {
         this.SrvName = sServer;
         this.iState = ST_CONN_ABSENT;
         this.iSeq = -1;
         this.ConName = sProfile;
         this.ConType = sType;
         this.ConTempl = sTemplate;
         this.ConArgs = sArgs;
         prof = null;
         op = null;
         bMandatory = false;
      }

      public void setMandatory(boolean bM) {
         this.bMandatory = bM;
      }

      /**
       * Copies names, flags and group but resets state and sequence; profile, parameters and
       * folder are not taken over.
       */
      public ConnDef(ConnDef cdef) { // Copy constructor
         this.SrvName = cdef.SrvName;
         this.iState = ST_CONN_ABSENT;
         this.iSeq = -1;
         this.ConName = cdef.ConName;
         this.ConType = cdef.ConType;
         this.ConTempl = cdef.ConTempl;
         this.ConArgs = cdef.ConArgs;
         bMandatory = cdef.bMandatory;
         iGroup = cdef.iGroup;
      }

      /**
       * Store a parameter value in the vParams Vector: index 0 holds the value,
       * index 1 its description, which is set by addParamDescr.
       */
      public void addParamValue(String sValue) {
         if (sValue == null || sValue.length() <= 0)
            return;
         if (vParams == null) {
            vParams = new Vector();
         }
         String cArgs[] = new String[2];
         cArgs[0] = sValue;
         vParams.addElement(cArgs);
         bParamState = true; // Receiving values for last entry
         return;
      }

      /**
       * A description without a preceding value, or a second one for the same value, is ignored.
       */
      public void addParamDescr(String sValue) {
         if (sValue == null || sValue.length() <= 0)
            return;
         if (bParamState == false)
            return;
         String cArgs[] = (String[]) vParams.lastElement();
         cArgs[1] = sValue;
         bParamState = false;
         return;
      }

      /**
       * A negative index gives the row line, with a trailing colon and the args if any. Example:
       * srv, con, T, Y without args gives "srv:con:T:Y:". Otherwise it gives the %A%/%D% lines of
       * that value, or null when the index is out of range.
       */
      public String[] fileFormat(int iParam) {
         String pArgs[] = null;
         if (iParam < 0) {
            pArgs = new String[1];
            pArgs[0] =
               SrvName + ":" + ConName + ":" + ConTempl + ":" + ConType + ":";
            if (ConArgs != null)
               pArgs[0] = pArgs[0] + ConArgs;
         } else {
            if (vParams == null || iParam < 0 || iParam >= vParams.size())
               return pArgs;
            pArgs = new String[2];
            String cArgs[] = (String[]) vParams.elementAt(iParam);
            pArgs[0] = "%A%:" + cArgs[0];
            pArgs[1] = "%D%:" + cArgs[1];
         }
         return pArgs;
      }

      /**
       * Example: value 20 in configuration 7 for connection PRD gives c20-7#PRD; without a
       * configuration the suffix is -unknown.
       */
      public String makeTempConnectionName(String cParam) {
         String sSuffix = "-unknown";
         if (cfgCur != null) {
            sSuffix = "-" + cfgCur.getIdNumber();
         }
         String sNewName =
            new String("c" + cParam + sSuffix + "#" + ConName);
         return sNewName;
      }

      /**
       * Marks changes pending when the count differs or a stored pair has no equal pair anywhere
       * in the input; reordering alone is not a change. The caller's vector is then kept as the
       * parameter list.
       */
      public void saveParams(Vector inParams) {
         if (vParams == null || inParams.size() != vParams.size()) {
            bUpdatesPending = true;
         } else {
            String cInp[], cSav[];
            for (int ii = 0; ii < vParams.size(); ii++) {
               int iFound = -1;
               cInp = (String[]) vParams.elementAt(ii);
               for (int jj = 0; jj < inParams.size(); jj++) {
                  cSav = (String[]) inParams.elementAt(jj);
                  // Both value and description must match, so changing only a description marks
                  // the row changed.
                  if (cSav[0].equals(cInp[0]) && cSav[1].equals(cInp[1])) {
                     iFound = ii;
                     break;
                  }
               }
               if (iFound < 0) {
                  bUpdatesPending = true;
                  break;
               }
            } // Loop ends
         }
         this.vParams = inParams;
         return;
      }
   }
}
