/*
 * A modal dialog lists the connections of a configuration folder in a table and, when opened in
 * edit mode, lets the user delete, add, change and save them, test them, and then run the
 * configured service on every involved server. The ConfigLib held in cfgCur holds the connection
 * data and does the actual work; the dialog reloads the table from it after each edit and saves
 * through it. A test hands this dialog to cfgCur.testConnections, which reports back through
 * rebuildRow: a non-negative row updates one cell, and a negative row ends the test and restores
 * the buttons. Exec can first ask for companies and a start time, then builds one plan per server
 * on a background thread and passes control back to the event thread through invokeLater for
 * startExecution. While plans are being built, bBuildingPlans makes actionPerformed ignore every
 * button.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as its own action, selection, timer and window listener, so every button reaches
 * actionPerformed and is told apart only by its action command text.
 */
public class ViewConfiguration extends JDialog implements ActionListener,
    ListSelectionListener, TimerListener, WindowListener{
  
  private LxActionListener lxa;
  private Configuration cfgFld;
  /**
   * Read and changed by SelectComp through its owner reference as well as by this dialog.
   */
  ConfigLib cfgCur;
  private Frame frp;
  private JDialog detDlg;
  private LxmpConnection lxmp;
  /**
   * Zero means view-only: the table shows only a Details button. Any other value builds the
   * Delete, Add, Change and Apply buttons and the Now/Later choice, which stay null in view mode.
   */
  private int iModifying;
  
  private JTable jtConfig;
  private eSwingButton viewBtn;
  private eSwingButton execBtn;
  private eSwingButton testBtn;
  /**
   * Created by SelectComp and stored here so setExecEnabled can also switch it; it is null until
   * that dialog has been opened.
   */
  eSwingButton rebBtn;
  private eSwingButton closeBtn;
  private String[][] aPar;
  private MyTableModel dtmConfig;
  /**
   * Row that Delete, Add, Change and the button-state checks act on; -1 when no row is selected.
   */
  private int iSelected;
  /**
   * Selection saved when Test starts and put back by rebuildRow when the test ends.
   */
  private int iSelStart;
  /**
   * Read from the parent ServiceFolder in edit mode; a value above 1 makes Exec ask for a company
   * selection first.
   */
  private int iMaxCompanies = 0;
  /**
   * True while a mouse button is held down on the table in edit mode; valueChanged ignores
   * selection events during that time.
   */
  boolean bMousePressed;
  private eSwingButton delBtn;
  private eSwingButton addBtn;
  private eSwingButton chgBtn;
  private eSwingButton appBtn;
  private String sTitle = "View Configuration";
  private String[] aHdrs;
  private boolean bDebugMode;
  private ListSelectionModel rowSM;
  /**
   * Cursor to restore after a wait cursor, taken from LxPortal.LxCursor and set back to null once
   * restored, so a non-null value means a restore is still owed.
   */
  Cursor myCursor;
  public boolean bIsValid;
  /**
   * Servers involved in the configuration; plans and oServerList are indexed the same way.
   */
  private String[] sServerList;
  // Per server: the missing mandatory connection types, or null when none are missing
  private Object[] oServerList;
  private static final int wt = 500;
  private static final int ht = 350;

  /**
   * Progress bar shown below the table while a test runs, advanced by timerTicked.
   */
  private eSwingProgressBar epbTst;
  private eTimer eTmr = null;
  /**
   * Number of timer ticks since startTimer; passed to the progress bar as its position.
   */
  private int iTmrActive;
  private Cursor waitCursor;
  private ButtonGroup cbg;
  private JRadioButton ch1;
  private JRadioButton ch2;
  /**
   * One plan per entry of sServerList, filled by buildPlans and emptied by removePlans or after a
   * successful start.
   */
  private Plan[] plans;
  /**
   * True when the chosen start time is not immediate; limitExecution receives it, and it selects
   * the final message.
   */
  private boolean bStartLater;
  /**
   * Start value passed to executePlan: "now" unless the Later dialog supplied a relative date.
   */
  private String startTime;
  /**
   * Readable start date from the calendar dialog, used only in the success message.
   */
  private String sFinal;
  /**
   * Constructor error held back so windowOpened can show it once the window is visible.
   */
  private String sReportError;
  /**
   * -1 when every plan was built; otherwise the index at which building stopped, which
   * startExecution passes to removePlans as the number of plans to remove.
   */
  private int iPlansCreated;
  private String sPlansCreated;
  /**
   * Set while the plan-building thread runs; actionPerformed returns at once while it is true.
   */
  private boolean bBuildingPlans;
  /**
   * Key names handed to the company matrix builders; the third one is passed to
   * createExtraProfiles.
   */
  static final String[] sKeys = {"BSE", "PACKAGE_COMB", "BSE_COMPNR"};
  /**
   * Column titles of the company choice table in SelectComp, paired with the widths in iWidth.
   */
  static final String[] columnNames = {"Select", "Company", "Description"};
  static final int[] iWidth = {60, 75, 190};

  /**
   * Column titles and widths for the ViewDetails dialog that shows one connection's parameters.
   */
  private static final String[] aConnHdrs = { "Parameter", "Value" };
  private static int[] iConnWidth = { 150, 275 };


  /**
   * Starts a one-second timer named "valcon" whose ticks move the progress bar, resets the tick
   * count, shows the bar and sets the wait cursor on both dialog and table. The timer is stopped
   * by timerTicked once the bar is complete, or by rebuildRow when the test ends.
   */
  public void startTimer() {
    myCursor = LxPortal.LxCursor;
    waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    eTmr = new eTimer("valcon", 1000);
    eTmr.addTimerListener(this);
    epbTst.reset();
    epbTst.setStep(60);
    iTmrActive = 0;
    eTmr.start();
    epbTst.setVisible(true);
    this.doLayout();
    if (jtConfig != null)
      jtConfig.setCursor(waitCursor);
    this.setCursor(waitCursor);
  }
  
  
  /**
   * Deletes the temporary extra profiles, then handles the first iPlanNr plan slots; a negative
   * count means all. Once execution has been started each plan is aborted on its server; otherwise
   * it is deleted there. A failure is reported and the loop goes on. Each non-null slot is
   * detached from its connection and cleared. For example, when building stopped at index 2, slots
   * 0 and 1 are removed. Exec stays disabled afterwards until a new test enables it.
   */
  private void removePlans(Plan[] plans, int iPlanNr, boolean bExStarted) {
    
    cfgCur.deleteExtraProfiles();
    
    if (iPlanNr < 0)
      iPlanNr = plans.length;
    
    for (int i = 0; i < iPlanNr; i++) {
      Plan plan = plans[i];
      if (plan != null) {
        try {
          if (bExStarted)
            Plan.abortPlan(plan.getUniquePlanName(), plan.getLxmpConnection());
          else
            plan.getLxmpConnection().LDF_DeletePlan();
        } catch (Exception e2) {
          myMsg("Failed to delete scan "+ plan.getPlanName() 
              + " on server " + plan.getLxmpConnection().getShortHostName() + ".\n" 
              + "Reason: " + e2.getMessage());
        }
        plan.setLxmpConnection(null);
        plans[i] = null;
      }
    }
    
    setExecEnabled(false);
  }
 
  
  /**
   * Drops the server connection held by this dialog, by the folder's active data and by cfgCur.
   */
  public void clearLxmpConnection() {
    lxmp = null;
    if (cfgFld != null)
      cfgFld.setActiveData(null);
    if (cfgCur != null)
      cfgCur.setLxmpConnection(null);
  }
  

  /**
   * Returns early in view mode and during construction, because appBtn exists only after the edit
   * buttons are built. Apply depends on pending changes, Delete on the row being optional, Change
   * on other connections of the same type existing, and Add on checkConnectionsPresent.
   */
  private void setModifyButtons() {
    
    if (appBtn == null)
      return;
    
    appBtn.setEnabled(cfgCur.changesPending());
    
    delBtn.setEnabled(cfgCur.optionalConnection(iSelected));
    chgBtn.setEnabled(cfgCur.connectionsOfType(iSelected) != null);
    addBtn.setEnabled(checkConnectionsPresent(iSelected));    
  }

  
  /**
   * Ignored while the mouse is held on the table. Otherwise takes the table's selected row, pins
   * the selection to that single row and updates the Details button, plus the edit buttons in edit
   * mode; an out-of-range row leaves iSelected at -1.
   */
  public void valueChanged(ListSelectionEvent e) {
    
    if (bMousePressed)
      return;
    
    iSelected = -1;
    if (jtConfig != null && viewBtn != null) {
      int rowNr = jtConfig.getSelectedRow();
      if (rowNr >= 0 && rowNr < jtConfig.getRowCount()) {
        jtConfig.setRowSelectionInterval(rowNr, rowNr);
        iSelected = rowNr;
        viewBtn.setEnabled(cfgCur.isConnectionInTree(rowNr));
        if (iModifying != 0)
          setModifyButtons();
      }
    }
  }
  
  
  public ViewConfiguration(Frame fr, Configuration serviceFolder, 
      LxActionListener lxa, LxmpConnection lxmpn, int mode) {
    
    // Modal dialog titled with the folder name; when ConfigLib reports an initial error,
    // construction stops early and bIsValid stays false.
    super(fr, "Configuration " + serviceFolder.lxFolderName, true);
    lxmp = lxmpn;
    this.lxa = lxa;
    frp = fr;
    cfgFld = serviceFolder;
    iModifying = mode;
    iPlansCreated = -1;
    bBuildingPlans = false;

    bIsValid = false;
    setResizable(false);

    if (iModifying != 0)
      sTitle = "Edit Configuration";

    closeBtn = new eSwingButton("Close");
    closeBtn.setToolTipText("Close window");
    closeBtn.addActionListener(this);

    viewBtn = new eSwingButton("Details");
    viewBtn.setToolTipText("View parameters of selected connection");

    viewBtn.setEnabled(false);
    viewBtn.addActionListener(this);

    execBtn = new eSwingButton("Exec");
    execBtn.setToolTipText("Execute scan (on involved servers)");
    execBtn.setEnabled(false);
    execBtn.addActionListener(this);

    testBtn = new eSwingButton("Test");
    testBtn.setToolTipText("Verify all connections (on involved servers)");
    testBtn.addActionListener(this);

    String sErr;

    // All connection data comes from this ConfigLib; if it reports an initial error, the dialog
    // shows the message and disposes itself before building any controls.
    cfgCur = new ConfigLib(cfgFld, lxa, lxmpn);
    sErr = cfgCur.getInitialError();
    if (sErr != null) {
      setVisible(false);
      myMsg(sErr);
      dispose();
      return;
    }

    // Registers the working data on the folder; clearLxmpConnection resets it to null.
    cfgFld.setActiveData(cfgCur);

    bDebugMode = LsPars.DEBUG_MODE;
    
    aHdrs = cfgCur.getColumnHeaders(bDebugMode);
    // Width starts at 500 and grows by 200 when cfgCur returns more than three column headers,
    // e.g. four headers give 700.
    int iExWd = wt;
    if (aHdrs.length > 3)
      iExWd = iExWd + 200;

    // Table height budget: 350 - 35 = 315 in view mode, 215 in edit mode to make room for the
    // instruction text and edit buttons.
    int iHt = ht - 35;
    if (iModifying != 0)
      iHt = iHt - 100;

    setSize(iExWd, ht);
    LxPortal.setDialogLocation(this);

    dtmConfig = new MyTableModel();
    jtConfig = new JTable(dtmConfig); 
    jtConfig.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    jtConfig.setPreferredScrollableViewportSize(new Dimension(iExWd - 50,
                                                              iHt - 80));
    jtConfig.getTableHeader().setReorderingAllowed(false); 
    jtConfig.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jtConfig.setCellSelectionEnabled(false);
    jtConfig.setRowSelectionAllowed(true);
    jtConfig.setEditingRow(0);

    // Only edit mode tracks mouse presses, so only there does valueChanged skip events fired while
    // dragging over rows.
    if (iModifying != 0) {
      jtConfig.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          if (e.getComponent() instanceof JTable)
            bMousePressed = true;
        }
        public void mouseReleased(MouseEvent e) {
          if (e.getComponent() instanceof JTable)
            bMousePressed = false;
        }
      });
    }
    
    // Bepaal de waarden
    aPar = cfgCur.getAllConnections(bDebugMode);

    dtmConfig.setDataVector(aPar, aHdrs);
    TableView.calcColumnSizes(jtConfig, null);
    
    JScrollPane p1 = new JScrollPane(jtConfig);
    p1.setPreferredSize(new Dimension(iExWd - 50, iHt - 68 - 24));
    p1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    p1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    
    JPanel pView = new JPanel(new BorderLayout(5, 3));
    pView.setBorder(new EtchedBorder());
    pView.add(p1, BorderLayout.NORTH);
    rowSM = jtConfig.getSelectionModel();
    rowSM.addListSelectionListener(this);
    // Selecting row 0 after the listener is registered runs valueChanged, which sets iSelected and
    // the Details button; in edit mode the edit buttons are still null here, so setModifyButtons
    // returns without effect.
    jtConfig.setRowSelectionInterval(0,0);
    
    JPanel pPbar = new JPanel(new FlowLayout(FlowLayout.CENTER));
    epbTst = new eSwingProgressBar(300, 25);
    epbTst.setStepColor(Color.blue);
    epbTst.setVisible(false);
    pPbar.add(epbTst);
    
    getContentPane().setLayout(new BorderLayout(0, 0));
    JPanel pSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JPanel tPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
    tPnl.add(pView);
    if (iModifying == 0)
      getContentPane().add(tPnl, BorderLayout.CENTER);
    else {
      
      JPanel pPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
      WrappingLabel wMsg = new WrappingLabel(" ");
      wMsg.setSize(iExWd - 60, 65);
      
      String sExtra = "";
      // Edit mode assumes the folder's parent is a ServiceFolder; its company limit decides
      // whether the instruction mentions extra companies.
      iMaxCompanies = ((ServiceFolder)cfgFld.getParentFolder()).getMaxCompanies();
      if (iMaxCompanies > 1)
        sExtra = "\nWhen applicable, additional companies can be selected after pressing the 'Exec' button.";
      
      wMsg.setTextValue("Adjust connections as appropriate.\n" +
      "Use the 'Test' button to verify connections. When completed succesfully," +
      " the 'Exec' button will be enabled." +
      " Choose when to execute the service (either Now or Later)." +
      sExtra);
      
      pPnl.add(wMsg);
      getContentPane().add(pPnl, BorderLayout.NORTH);

      JPanel pnl = new JPanel(new BorderLayout(10, 1));
      pnl.setBorder(new EtchedBorder()); 
      
      pView.setPreferredSize(new Dimension(iExWd - 50, iHt - 65 - 20));
      pnl.add(tPnl, BorderLayout.NORTH);
      pnl.add(pPbar, BorderLayout.CENTER);
      getContentPane().add(pnl, BorderLayout.CENTER);
      
      delBtn = new eSwingButton("Delete");
      delBtn.setToolTipText("Delete selected connection");
      delBtn.setEnabled(false);
      delBtn.addActionListener(this);

      addBtn = new eSwingButton("Add");
      addBtn.setToolTipText("Add connection");
      addBtn.setEnabled(false);
      addBtn.addActionListener(this);

      chgBtn = new eSwingButton("Change");
      chgBtn.setToolTipText("Change selected connection");
      chgBtn.setEnabled(false);
      chgBtn.addActionListener(this);

      appBtn = new eSwingButton("Apply");
      appBtn.setToolTipText("Save changed configuration");
      appBtn.setEnabled(false);
      appBtn.addActionListener(this);

      Container EastPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
      EastPnl.add(delBtn);
      EastPnl.add(addBtn);
      EastPnl.add(chgBtn);
      EastPnl.add(appBtn);
      EastPnl.add(viewBtn);
      pnl.add(EastPnl, BorderLayout.SOUTH);
      
      iSelected = 0;

      // Now and Later form one group with Later preselected; both stay hidden until
      // setExecEnabled(true) after a successful test.
      cbg = new ButtonGroup();
      ch1 = new JRadioButton("Now", false);
      ch2 = new JRadioButton("Later", true);
      cbg.add(ch1);
      cbg.add(ch2);
      ch2.setVisible(false);
      ch1.setVisible(false);
      
      pSouth.add(ch1);
      pSouth.add(ch2);

    }
    // View mode places Details at the bottom; edit mode already put it in the edit button row and
    // adds Exec and Test here instead.
    if (iModifying == 0)
      pSouth.add(viewBtn);
    else {
      pSouth.add(execBtn);
      pSouth.add(testBtn);
    }
    pSouth.add(closeBtn);
    
    pSouth.requestDefaultFocus();
    getContentPane().add(pSouth, BorderLayout.SOUTH);

    // For each server, stores the missing mandatory connection types, or null, in oServerList;
    // these entries block Test and steer Add towards the missing types.
    if (iModifying != 0) {
      sServerList = cfgCur.getServerList();
      if (sServerList != null) {
        oServerList = new Object[sServerList.length];
        for (int i = 0; i < sServerList.length; i++) {
          // With missing types {"A", "B"} the message reads "Missing mandatory connections for A,
          // B"; with one type the plural "s" is left off. sErr keeps the message of the last such
          // server.
          String[] minc = cfgCur.checkMandatoryConnections(sServerList[i]);
          if (minc != null) {
            String sWhat = "";
            if (minc.length > 1)
              sWhat = "s";
            sErr = "Problem with server " + sServerList[i] +
                ".\nMissing mandatory connection" + sWhat + " for " + minc[0];
            for (int j = 1; j < minc.length; j++)
              sErr = sErr + ", " + minc[j];
          }
          oServerList[i] = minc;
        }
      }
    }

    // Test is possible only when no server lacks a mandatory connection and cfgCur considers all
    // connections valid.
    testBtn.setEnabled(checkConnectionsValid());
    setModifyButtons();
    
    validate();
    bIsValid = true;
    this.addWindowListener(this);

    // A pending error is shown by windowOpened. Without one, the default close action is switched
    // off, so closing runs only through windowClosing.
    if (sErr != null)
      sReportError = sErr;
    else
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
  }
  
  
  public void windowDeactivated(WindowEvent we) {
  }
  

  /**
   * Shows or hides the Now/Later choice together with enabling Exec, and also switches Rebuild
   * once a company dialog has created it.
   */
  private void setExecEnabled(boolean bEnable) {
    ch1.setVisible(bEnable);
    ch2.setVisible(bEnable);
    execBtn.setEnabled(bEnable);
    if (rebBtn != null)
      rebBtn.setEnabled(bEnable);
  }
  
  
  /**
   * Allocates one plan slot per server, marks building as active so button actions are ignored,
   * shows the wait cursor and runs buildPlans on a separate thread, keeping server calls off the
   * event thread.
   */
  private void buildPlansThread() {
    myCursor = LxPortal.LxCursor;
    waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    this.setCursor(waitCursor);
    iPlansCreated = -1;
    plans = new Plan[sServerList.length];
    bBuildingPlans = true;
    new buildPlanThread(this).start();
  }
  
  /**
   * Thread named "BuildPlans" whose only work is calling buildPlans on its owner dialog.
   */
  static class buildPlanThread extends Thread {
    final ViewConfiguration owner;
    public buildPlanThread(ViewConfiguration owner) {
      super("BuildPlans");
      this.owner = owner;
    }
    public void run() {
      owner.buildPlans();
    }
  }
  
  
  /**
   * Closing by the window frame skips the save question and the dispose inside completeDialog; the
   * dispose is done here instead.
   */
  public void windowClosing(WindowEvent e) {
    completeDialog(false);
    super.dispose();          
  }
  
  
  /**
   * False while any server still has missing mandatory types recorded; otherwise cfgCur decides.
   */
  private boolean checkConnectionsValid() {
    
    if (oServerList != null) {
      for (int i = 0; i < oServerList.length; i++) {
        if (oServerList[i] != null)
          return false;
      }
    }
    
    return cfgCur.allConnectionsValid();
  }
  
  
  // Lets the user pick one of the candidate connection folders when there is more than one
  private ConnectionFolder determineConnectionFolder(String sOption, Vector vConns) {
    
    if (vConns != null && vConns.size() > 0) {
      int iNr = 0;
      if (vConns.size() > 1) {
        String sServer = (String)dtmConfig.getValueAt(iSelected, 0);
        ConnectionFolder cFld = null;
        if (sOption.equals("Add"))
          cFld = (ConnectionFolder)vConns.elementAt(0);
        String sGroup = cfgCur.getGroupName(iSelected, cFld);
        SelectConn sc = new SelectConn(this, this, vConns, sServer, sGroup, sOption);
        sc.setVisible(true);
        iNr = sc.getNewConnection();
        if (iNr < 0 || iNr >= vConns.size())
          return null;
      }
      return (ConnectionFolder)vConns.elementAt(iNr);
    }
    
    if (sOption.equals("Add"))
      myMsg("No connections can be added currently.");
    else
      myMsg("No connections of the same type currently existing.");
    return null;
  }
  
  
  /**
   * Column 0 of the row is matched against the server list, and the missing mandatory types for
   * that server are checked again after a connection was added.
   */
  private void updateMandatoryConnections(int iRow) {
    
    if (sServerList != null) {
      String sServer = (String)dtmConfig.getValueAt(iRow, 0);
      for (int j = 0; j < sServerList.length; j++) {
        if (sServer.equals(sServerList[j]))
          oServerList[j] = cfgCur.checkMandatoryConnections(sServer);
      }
    }
  }
  
  
  /**
   * Modal chooser listing the candidates' profile selection names in vector order, so the combo
   * index chosen is also the vector index the caller uses.
   */
  static class SelectConn extends JDialog implements ActionListener {
    
    eSwingComboBox esbConns;
    boolean bCancelled;
    final ViewConfiguration owner;

    public SelectConn(ViewConfiguration owner, Container parent, Vector vNew, String sServer, 
        String sName, String sOption) {
      super(JOptionPane.getFrameForComponent(parent),
          sOption + " Connection on Server " + sServer, true);
      this.owner = owner;
      
      bCancelled = true;
      setResizable(false);
      setSize(400, 200);
      setLocationRelativeTo(parent);
  
      Container cp = getContentPane();
      cp.setLayout(new BorderLayout(10, 5));
      
      Container cTop = new JPanel(new FlowLayout(FlowLayout.CENTER));
      WrappingLabel wrlTxt = new WrappingLabel(" ");
      wrlTxt.setSize(350, 50);
      wrlTxt.setTextValue("Please select one of the " + sName + "-type " +
          "connections available in the tree and presented in the list below.");
      cTop.add(wrlTxt);
      cp.add(cTop, BorderLayout.NORTH);
      
      eSwingButton okBtn = new eSwingButton("Finish");
      okBtn.setToolTipText("Selection completed");
      okBtn.addActionListener(this);

      eSwingButton cancBtn = new eSwingButton("Cancel");
      cancBtn.setToolTipText("Cancel selection");
      cancBtn.addActionListener(this);
      
      esbConns = new eSwingComboBox(150, 24);
      for (int i = 0; i < vNew.size(); i++) {
        ConnectionFolder cFld = (ConnectionFolder)vNew.elementAt(i);
        String sConn = Profile.getSelectionName(
            cFld.getConnectionProfile().getProfileName());
        esbConns.addItem(sConn);
      }

      Container pnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
      pnl.add(esbConns);
      
      cp.add(pnl, BorderLayout.CENTER);
      
      pnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
      pnl.add(cancBtn);
      pnl.add(okBtn);
      cp.add(pnl, BorderLayout.SOUTH);
      
    }
    
    /**
     * Only Finish clears the cancelled flag; Finish and Cancel both close the dialog.
     */
    public void actionPerformed(ActionEvent e) {

      if (e.getActionCommand().equals("Finish")) {
        bCancelled = false;
      }
      
      setVisible(false);
      dispose();
    }
    
    /**
     * -1 after Cancel or closing; otherwise the combo's selected index.
     */
    public int getNewConnection() {

      if (bCancelled) 
        return -1;
      
      return esbConns.getSelectedIndex();
    }
  }

  
  /**
   * Modal company chooser for a connection: it shows previously saved companies, can fetch the
   * full list with Rebuild, and on Finish stores the ticked companies into connection iConNr and
   * saves.
   */
  static class SelectComp extends JDialog implements ActionListener {
    
    boolean bCancelled;
    eChoiceTable tabl;
    JPanel tPnl;
    int iMaxComp;
    int iConNr;
    final ViewConfiguration owner;
    
    /**
     * Hides the panel while the old table is removed and a new one built, so a Rebuild swaps the
     * list in place. fixedRow receives cfgCur.iProfile and the company limit.
     */
    private void makeParamsDialog(Object[][] aCompanies) {
      
      tPnl.setVisible(false);
      if (tabl != null) {
        tPnl.removeAll(); 
      }
      
      tabl = new eChoiceTable(aCompanies, columnNames); 
      
      tabl.fixedRow(owner.cfgCur.iProfile, iMaxComp);
      
      tabl.scrollPane.setPreferredSize(new Dimension(350, 110));
      tabl.table1.setPreferredScrollableViewportSize(new Dimension(300, 90));
      tabl.table1.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
      
      TableView.calcColumnSizes(tabl.table1, iWidth);
      
      JPanel tnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
      tnPnl.add(tabl);
      tPnl.add(tnPnl, BorderLayout.CENTER);
      tPnl.setVisible(true);
      tPnl.doLayout();
    }

    /**
     * Creates the owner's Rebuild button, so the owner can later enable or disable it with Exec.
     */
    public SelectComp(ViewConfiguration owner, Container parent, Object[][] aCompanies, String sOption, 
        int iMax, int iConnNr) {
      
      super(JOptionPane.getFrameForComponent(parent), "Company Selection", true);
      this.owner = owner;
      
      bCancelled = true;
      setResizable(false);
      setSize(400, 250);
      setLocationRelativeTo(parent);
  
      Container cp = getContentPane();
      cp.setLayout(new BorderLayout(10, 5));
      
      iMaxComp = iMax;
      iConNr = iConnNr;
      
      Container cTop = new JPanel(new FlowLayout(FlowLayout.CENTER));
      WrappingLabel wrlTxt = new WrappingLabel(" ");
      wrlTxt.setSize(340, 55);
      wrlTxt.setTextValue("You can select at most "  + iMax + " companies for this service.\n" +
          "Either use/adjust a previous selection, or use the 'Rebuild' button to " +
          "obtain a full list of companies for package combination " + sOption + ".");
      cTop.add(wrlTxt);
      cp.add(cTop, BorderLayout.NORTH);

      owner.rebBtn = new eSwingButton("Rebuild");
      owner.rebBtn.setToolTipText("Fetch all possible companies");
      owner.rebBtn.addActionListener(this);

      eSwingButton okBtn = new eSwingButton("Finish");
      okBtn.setToolTipText("Selection completed");
      okBtn.addActionListener(this);

      eSwingButton cancBtn = new eSwingButton("Cancel");
      cancBtn.setToolTipText("Cancel selection");
      cancBtn.addActionListener(this);

      tPnl = new JPanel(new BorderLayout(5, 5));
      makeParamsDialog(aCompanies);
      
      cp.add(tPnl, BorderLayout.CENTER);
      
      Container pnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
      pnl.add(owner.rebBtn);
      pnl.add(cancBtn);
      pnl.add(okBtn);
      cp.add(pnl, BorderLayout.SOUTH);
      
    }
    
    /**
     * Rebuild fetches all companies under a wait cursor and keeps the dialog open; when none come
     * back, Rebuild is disabled and the last error is shown. Finish stays open unless between 1
     * and iMaxComp companies are ticked. Cancel falls through and closes with bCancelled still
     * true.
     */
    public void actionPerformed(ActionEvent e) {

      if (e.getActionCommand().equals("Rebuild")) {
        owner.myCursor = LxPortal.LxCursor;
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        Object[][] aCompanies = owner.cfgCur.buildCompanyMatrixFull(iConNr, sKeys);
        if (owner.myCursor != null) {
          setCursor(owner.myCursor);
          owner.myCursor = null;
        }
        if (aCompanies != null) {
          makeParamsDialog(aCompanies);
          this.doLayout();
          return;
        }
        owner.rebBtn.setEnabled(false);
        String sError = owner.cfgCur.getLastError();
        if (sError != null)
          myMesg(sError);
        return;
      }
      else if (e.getActionCommand().equals("Finish")) {
        Vector v = getSelectedCompanies();
        if (v == null || v.size() <= 0) {
          myMesg("Please select at least one company.");
          return;
        }
        else if (v.size() > iMaxComp) {
          myMesg("At most " + iMaxComp + " companies can be selected.");
          return;
        }
        bCancelled = false;
        owner.cfgCur.saveParams(iConNr, v);
        owner.cfgCur.saveChanges();
      }

      if (owner.myCursor != null) {
        setCursor(owner.myCursor);
        owner.myCursor = null;
      }
      setVisible(false);
      dispose();
      
    }
    
    private void myMesg(String sMesg) {
      
      MessageDialog.okMessage("Company Selection", sMesg, this);
      requestFocus();
    }
    
    /**
     * Column 0 holds the tick state, compared as the text "true" ignoring case; each ticked row
     * yields a pair of columns 1 and 2, e.g. {true, "100", "Main"} becomes {"100", "Main"}. The
     * result is null when the table is empty or nothing is ticked.
     */
    private Vector getSelectedCompanies() {
      
      Object[][] data = tabl.getData();

      if (data != null && data.length > 0) {
        Vector vSelected = new Vector();
        for (int i = 0; i < data.length; i++) {
          if (data[i][0].toString().equalsIgnoreCase("true")) {
            String[] aRow = {(String)data[i][1], (String)data[i][2]};
            vSelected.addElement(aRow);
          }
        }
        if (vSelected.size() <= 0)
          vSelected = null;
        return vSelected;
        
      } else
        
        return null;
      
    }
  }
    

  /**
   * Dispatches on the button's action command text; every button is ignored while plans are being
   * built in the background.
   */
  public void actionPerformed(ActionEvent ae) {
    
    if (bBuildingPlans) 
      return;
    
    if (ae.getActionCommand().equals("Close")) {
      completeDialog(true);
    }
    
    else if (ae.getActionCommand().equals("Details")) {
      
      int ix = jtConfig.getSelectedRow();
      if (ix < 0 || ix >= jtConfig.getRowCount()) 
        myMsg("Please select a connection first.");
      
      else {
        
        String sName = (String)jtConfig.getValueAt(ix, 1);

        // Making the connection known can change the connection list, so the table is reloaded
        // before anything is shown.
        if (cfgCur.makeConnectionKnown(ix))
          rebuildTable(true);
        
        String sError;
        sError = cfgCur.getLastError();
        if (sError != null)
          myMsg(sError);
        
        else {
          
          sError = cfgCur.getDetailedError(ix);
          if (sError != null) {
            myMsg("Error details of last Test command:\n" + sError);
          }
          
          // When the parameters cannot be fetched, the reason is shown and an empty matrix is
          // used, so the details dialog still opens.
          String[][] aPars = cfgCur.getConnectionMatrix(ix);
          
          if (aPars == null){
            sError = cfgCur.getLastError();
            String sBase = "";
            if (sError != null && sError.length() > 0)
              sBase = "\nDetails: " + sError;
            MessageDialog.okMessage("View Connection", "Unable to fetch connection parameters " +
                sBase, this);
            aPars = new String[0][2];
          }
            
            String sTitle2 = "Connection Parameters of " + sName;
            detDlg = new ViewDetails(this, sTitle2, aConnHdrs, aPars,
                iConnWidth, wt, ht);
            detDlg.setLocation(this.getLocation().x + 100, this.getLocation().y + 50);
            detDlg.setVisible(true);
          }
        
        requestFocus();
      }
    }
    
    else if (ae.getActionCommand().equals("Exec")) {
      // Defaults to an immediate start; only a confirmed Later choice changes these values.
      startTime = "now";
      sFinal = "";
      bStartLater = false;
      
      // Company selection applies only when the service allows several companies and a connection
      // of type "Baan" is found. Cancelling it, or failing to create the temporary profiles, stops
      // Exec before any plan is built.
      if (iMaxCompanies > 1) {
        int iNr = cfgCur.findSpecificConnection("Baan", 0);
        if (iNr >= 0) {
          iNr = selectCompanies(iMaxCompanies, iNr);
          if (iNr < 0)
            return;
          String sMsg = cfgCur.createExtraProfiles(iNr, sKeys[2]);
          if (sMsg != null) {
            myMsg("Error(s) while creating temporary connections:\n" + sMsg);
            cfgCur.deleteExtraProfiles();
            return;
          }
        }
      }
      
      // Cancelling the calendar dialog discards the temporary profiles. A date starting with
      // "now+", or not starting with "now" at all, counts as a later start.
      if (ch2.isSelected()) {
        CalDialog inp = new CalDialog(this);
        if (sServerList.length > 1)
          inp.makeRelativeAbsoluteInvisible();
        startTime = inp.showThis();
        if (startTime == null) {
          cfgCur.deleteExtraProfiles();
          return;
        }
        startTime = inp.getRelativeDate();
        if (startTime.startsWith("now+"))
          bStartLater = true;
        else if (!startTime.startsWith("now"))
          bStartLater = true;
        sFinal = inp.getSpecifiedDate();
      }

      buildPlansThread();
    }

    else if (ae.getActionCommand().equals("Test")) {
      // Every button is disabled and the selection listener removed, so the cell updates made
      // during the test do not change the selection or button states. rebuildRow undoes this when
      // cfgCur reports the end with a negative row. A non-null return ends the test at once.
      iSelStart = iSelected;
      setExecEnabled(false);
      testBtn.setEnabled(false);
      viewBtn.setEnabled(false);
      closeBtn.setEnabled(false);
      if (appBtn != null) {
        appBtn.setEnabled(false);
        delBtn.setEnabled(false);
        chgBtn.setEnabled(false);
        addBtn.setEnabled(false);
      }
      rowSM.removeListSelectionListener(this);
      String sm = cfgCur.testConnections(this);
      if (sm != null)
        rebuildRow(-1, -1, sm);
    }
    
    else if (ae.getActionCommand().equals("Delete")) {
      // After a successful delete, the selection moves to the previous row, stays at 0 when the
      // first row was removed, or becomes -1 on an empty table. For example, deleting row 3
      // selects row 2. The change is saved at once.
      if (cfgCur.deleteConnection(iSelected)) {
        dtmConfig.removeRow(iSelected);
        dtmConfig.fireTableDataChanged();
        dtmConfig.fireTableStructureChanged();
        TableView.calcColumnSizes(jtConfig, null);
        if (iSelected > 0)
          iSelected--;
        else if (dtmConfig.getRowCount() > 0)
          iSelected = 0;
        else
          iSelected = -1;
        if (iSelected >= 0)
          jtConfig.setRowSelectionInterval(iSelected, iSelected);
        testBtn.setEnabled(checkConnectionsValid());
        viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
        
        int iRes = cfgCur.saveChanges();
        if (iRes < 0)
          myMsg(cfgCur.lastSaveError);
        setModifyButtons();
      }
    }
    
    else if (ae.getActionCommand().equals("Add")) {
      Vector vNew = findNewConnections(iSelected);
      ConnectionFolder con = determineConnectionFolder("Add", vNew);
      if (con == null)
        return;

      // A positive result is the new row's index; the missing types are rechecked for the old
      // selected row's server before iSelected moves to the new row.
      int iRes = cfgCur.addConnection(iSelected, con);
      if (iRes > 0) {
        updateMandatoryConnections(iSelected);
        iSelected = iRes;
        rebuildTable(true);
        setExecEnabled(false);
      }
    }
    
    else if (ae.getActionCommand().equals("Change")) {
      Vector v = cfgCur.connectionsOfType(iSelected);
      ConnectionFolder con = determineConnectionFolder("Change", v);
      if (con == null)
        return;

      String sErr = cfgCur.changeConnection(iSelected, con);
      if (sErr != null)
        myMsg(sErr);
      else {
        rebuildTable(true);
        setExecEnabled(false);
      }
    }
    
    else if (ae.getActionCommand().equals("Apply")) {
      // 0 means nothing was saved and no message is shown, a positive value reports success, and a
      // negative value shows the save error.
      int iRes = cfgCur.saveChanges();
      if (iRes != 0) {
        String sMsg = "Changed configuration data was saved succesfully";
        if (iRes < 0)
          sMsg = cfgCur.lastSaveError;
        myMsg(sMsg);
      }
      appBtn.setEnabled(cfgCur.changesPending());
    }

  }
  

  /**
   * Each tick advances the bar to the tick count until the bar reports completion, then stops the
   * timer.
   */
  public void timerTicked(String sName) {
    
    if (eTmr != null && epbTst != null) {
      if (epbTst.isComplete())
        eTmr.stop();
      else {
        iTmrActive++;
        epbTst.progress(iTmrActive);
      }
    }
  }
  
  
  public void windowOpened(WindowEvent we) {
    if (sReportError != null) {
      // Removing the listener before the message stops this call from repeating. It is added back
      // afterwards, so windowClosing still runs completeDialog for this dialog.
      this.removeWindowListener(this);
      myMsg(sReportError);
      sReportError = null;
      this.addWindowListener(this);
    }
  }
  
  
  public void windowClosed(WindowEvent arg0) {
  }
  
  
  public void windowDeiconified(WindowEvent arg0) {
  }
  
  
  public void windowActivated(WindowEvent arg0) {
  }
  

  /**
   * A negative connection index is passed through after showing any pending error. Otherwise the
   * companies are built from saved parameters under a wait cursor and offered in SelectComp, with
   * cfgCur.secKey[1] named as the package combination. The result is -1 when the user cancels.
   */
  private int selectCompanies(int iMax, int iConnNr) {
    
    if (iConnNr < 0) {
      if (cfgCur.getLastError() != null) {
        myMsg(cfgCur.getLastError());
      }
      return iConnNr;
    }
    
    myCursor = LxPortal.LxCursor;
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    Object[][] aCompanies = cfgCur.buildCompanyMatrixFromParams(iConnNr, sKeys);
    
    if (myCursor != null) {
      this.setCursor(myCursor);
      myCursor = null;
    }
    
    if (aCompanies != null && aCompanies.length > 0) {
      SelectComp sc = new SelectComp(this, this, aCompanies, 
          cfgCur.secKey[1], iMax, iConnNr);
      sc.setVisible(true);
      if (sc.bCancelled)
        iConnNr = -1;
    }
    else
      myMsg(cfgCur.getLastError());
    
    return iConnNr;
  }
  
  
  /**
   * Runs on the BuildPlans thread. A plan is made for each listed server; the first null plan
   * records its index and cfgCur's error and stops the loop. An exception marks all slots for
   * removal and supplies a message even when it has none. The result is always handed back to the
   * event thread through invokeLater.
   */
  void buildPlans() {
    
    try {
      int iFail = -1;
      for (int j = 0; j < sServerList.length; j++) {
        if (sServerList[j] != null) {
          plans[j] = cfgCur.makePlan(cfgFld.lxFolderName, sServerList[j]);
          if (plans[j] == null) {
            iPlansCreated = j;
            sPlansCreated = cfgCur.sPlanError;
            break;
          }
        }
      }
    } catch (Exception e) {
      iPlansCreated = plans.length;
      sPlansCreated = e.getMessage();
      if (sPlansCreated == null)
        sPlansCreated = "Unspecified exception while building plan";
    }
    
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        startExecution();
      }
    });
    
  }

  
  /**
   * Back on the event thread: the action block is lifted and the cursor restored. A build failure
   * reports the error and removes the plans built so far.
   */
  void startExecution() {

    bBuildingPlans = false;
    
    if (myCursor != null) {
      this.waitCursor = null;
      setCursor(myCursor);
    }
      waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    if (iPlansCreated >= 0) {
      myMsg(sPlansCreated);
      removePlans(plans, iPlansCreated, false);
      return;
    }
      
    String sScanMg = cfgFld.getParentFolder().lxFolderName;
    
    for (int j = 0; j < plans.length; j++) {
      
      if (sServerList[j] != null) {
        if (plans[j] != null) {
          // A non-null result is a code and a message. Code "0" asks whether to continue, where
          // answer 0 continues; any other code only informs. An abort at this point deletes every
          // plan, since nothing has been started yet.
          String[] aer = plans[j].limitExecution(sScanMg, bStartLater);
          if (aer != null) {
            // Abort unless the user confirms to continue despite the limitation
            boolean bAbort = true;
            String sMsg = aer[1];
            if (aer[0].equals("0")) {
              int iResult = MessageDialog.yesNoMessage(sTitle, sMsg, this);
              if (iResult == 0)
                bAbort = false;
            }
            else
              myMsg(sMsg);
            if (bAbort) {
              removePlans(plans, -1, false);
              return;
            }
          }
        }
      }
    }

    String sDescr = cfgFld.lxFolderName + "- " + sScanMg;
    
    // Plans are started one by one; a thrown error or a false result aborts every plan, because
    // some may already be running.
    for (int iC = 0; iC < plans.length; iC++) {
      if (sServerList[iC] != null) {
        if (plans[iC] != null) {
          Plan p = plans[iC];
          boolean bAdded = false;
          try {
            bAdded = p.executePlan(LxPortal.PROFILE, sDescr, "Download", startTime);
          } catch (JHLException jhle) {
            String sServer = p.getLxmpConnection().getShortHostName();
            myMsg("Failed to start task on server " + sServer + ".\n" +
                "Reason: " + jhle.getMessage());   
            removePlans(plans, -1, true);
            return;
          }
          if (!bAdded) {
            removePlans(plans, -1, true);
            return;
          }
        }
      }
    }

    // Once all plans are started, they are released so completeDialog and later calls no longer
    // touch them.
    for (int j = 0; j < plans.length; j++) {
      if (plans[j] != null) {
        plans[j].setLxmpConnection(null);
        plans[j] = null;
      }
    }
    
    sDescr = "Service execution is initiated as requested.";
    if (bStartLater)
      sDescr = "Service execution will be started at " + sFinal + ".";

    // With more than one server, the folder is marked active before the closing message.
    if (sServerList.length > 1)
      cfgFld.setFolderActive(true);
    myMsg(sDescr);

    completeDialog(true);
  }
  
  
  /**
   * Exec mode, meaning Close or a completed execution, offers to save pending changes and disposes
   * the dialog. From windowClosing, the caller disposes instead. Both paths delete the temporary
   * profiles, drop the connection, restore the cursor and dispose any open details dialog.
   */
  private void completeDialog(boolean bIsExecMode) {

    if (cfgCur != null) {
      cfgCur.deleteExtraProfiles();
      
      if (bIsExecMode) {
        if (cfgCur.changesPending()) {
          int iResult = MessageDialog.yesNoMessage(sTitle, 
              "Do you want to save changes?", this);
          if (iResult == 0 && cfgCur.saveChanges() < 0)
            myMsg(cfgCur.lastSaveError);
        }
      }
      cfgCur.setLxmpConnection(null);
    }

    if (myCursor != null) {
      waitCursor = null;
      setCursor(myCursor);
      if (jtConfig != null)
        jtConfig.setCursor(myCursor);
      myCursor = null;
    }

    setVisible(false);
    if (detDlg != null) {
      detDlg.dispose();
      detDlg = null;
    }
    
    if (bIsExecMode)
      this.dispose();
  }
  
  
  /**
   * True when the row's server still misses a mandatory type, so Add can supply it; otherwise
   * cfgCur decides. Out-of-range rows skip the server lookup.
   */
  private boolean checkConnectionsPresent(int iRow) {
    
    if (iRow >= 0 && iRow < dtmConfig.getRowCount() && sServerList != null) {
      String sName = (String)dtmConfig.getValueAt(iRow, 0);
      for (int j = 0; j < sServerList.length; j++) {
        if (sServerList[j].equals(sName)) {
          if (oServerList[j] != null)
            return true;
        }
      }
    }
    
    return cfgCur.canAddConnections(iRow);
  }

  
  /**
   * Test callback. A row of 0 or more puts the new value into one cell, but only when it changed,
   * selects that row and keeps the wait cursor. A negative row ends the test: the cursor, timer
   * and progress bar are reset, the message is shown, and the saved selection is restored.
   * rebuildTable(false) re-adds the selection listener, and Exec is enabled only when every
   * connection was tested.
   */
  public void rebuildRow(int iNewRow, int iColumn, String sNew) {
    
    if (iNewRow >= 0) {
      String sOld = (String)dtmConfig.getValueAt(iNewRow, iColumn);
      if (sOld == null || !sOld.equals(sNew)) {
        dtmConfig.setValueAt(sNew, iNewRow, iColumn);
        dtmConfig.fireTableCellUpdated(iNewRow, iColumn);
        jtConfig.setRowSelectionInterval(iNewRow, iNewRow);
        this.validate();
      }
      if (waitCursor != null) {
        this.setCursor(waitCursor);
        if (jtConfig != null)
          jtConfig.setCursor(waitCursor);
      }
    }

    else {
      waitCursor = null;
      if (myCursor != null) {
        this.setCursor(myCursor);
        if (jtConfig != null)
          jtConfig.setCursor(myCursor);
        myCursor = null;
      }
      if (eTmr != null) {
        eTmr.stop();
        eTmr = null;
        epbTst.setVisible(false);
      }
      if (sNew != null)
        myMsg(sNew);
      iSelected = iSelStart;
      rebuildTable(false);
      setExecEnabled(cfgCur.allConnectionsTested());
      testBtn.setEnabled(checkConnectionsValid());
      viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
      closeBtn.setEnabled(true);
    }
  }
  
  
  /**
   * For a server with missing mandatory types, the first type that has candidates is returned.
   * Types with none are cleared, and when all are exhausted the server's entry becomes null, which
   * then stops blocking Test. Otherwise candidates of any type come from cfgCur.
   */
  private Vector findNewConnections(int rowNr) {
    
    if (rowNr >= 0 && rowNr < dtmConfig.getRowCount()) {
      if (sServerList != null) {
        String sServer = (String)dtmConfig.getValueAt(rowNr, 0);
        for (int j = 0; j < sServerList.length; j++) {
          if (sServerList[j] != null && sServerList[j].equals(sServer)) {
            if (oServerList[j] != null) {
              String[] aTps = (String[])oServerList[j];
              for (int i = 0; i < aTps.length; i++) {
                if (aTps[i] != null) {
                  Vector v = cfgCur.findNewConnections(rowNr, aTps[i]);
                  if (v != null)
                    return v;
                  aTps[i] = null;
                }
              }
              oServerList[j] = null;
            }
          }
        }
      }
    }
    
    return cfgCur.findNewConnections(rowNr, null);
  }
  
  
  /**
   * Modal message titled with the dialog's title; focus returns here afterwards.
   */
  private void myMsg(String sMesg) {

    MessageDialog.okMessage(sTitle, sMesg, this);
    requestFocus();
  }
  
  
  public void windowIconified(WindowEvent arg0) {
  }

  
  /**
   * A refill reloads all connections with the selection listener removed, so resetting the data
   * and reselecting iSelected does not run valueChanged. The listener is then added back in every
   * case, pairing with its removal at Test. Each call also saves changes and refreshes all
   * buttons.
   */
  private void rebuildTable(boolean bReFill) {
    
    if (bReFill) {
      aPar = cfgCur.getAllConnections(bDebugMode);
      rowSM.removeListSelectionListener(this);
      dtmConfig.setDataVector(aPar, aHdrs);
      dtmConfig.fireTableDataChanged();
      TableView.calcColumnSizes(jtConfig, null);
      jtConfig.setRowSelectionInterval(iSelected, iSelected);
    }
    rowSM.addListSelectionListener(this);
    testBtn.setEnabled(checkConnectionsValid());
    viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
    int iRes = cfgCur.saveChanges();
    if (iRes < 0)
      myMsg(cfgCur.lastSaveError);
    setModifyButtons();
  }

  // End of class ViewConfiguration
}
