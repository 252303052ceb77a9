/*
 * Shows the progress of one server-side scan plan in a Swing panel and runs the actions on its
 * output: display, download, mail, save, delete and rerun. The panel has two tabs, a
 * parameter/value status table and an advanced details table, with a progress bar and button row
 * below them. Polling is a loop: setGUIByPlanStatus starts an eTimer, each tick calls timerTicked,
 * which calls ReadPlanStatus, which calls setGUIByPlanStatus again to stop that timer and possibly
 * start a new one. Display, download and mail run on a LoadThread that calls processOutput and
 * hands results back through fields to postProcessing on the event thread. showPlanProgress must
 * run before any tick or button press, because those use the tables it builds.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Listens to its own six buttons and to its eTimer; one instance tracks one plan at a time in the
 * plan field.
 */
public class PlanProgressComponent extends eSwingPanel implements ActionListener, TimerListener
{
    /**
     * Command codes that requestedAction maps buttons to; processOutput treats every code other
     * than ACT_DISPLAY and ACT_MAIL as a download.
     */
    public static final int ACT_SAVE = 0;
    public static final int ACT_DOWNLOAD = 1;
    public static final int ACT_MAIL = 2;
    public static final int ACT_DISPLAY = 3;
    public static final int ACT_DELETE = 4;
    public static final int ACT_RERUN = 5;
    public static final int ACT_KILL = 6;

    /**
     * Polling intervals in milliseconds, chosen by setGUIByPlanStatus and by the Rerun branch of
     * actionPerformed.
     */
    private static final int TIM_LONG = 7000;			//7sec
    private static final int TIM_MEDIUM = 4000;		//4sec
    private static final int TIM_SHORT = 1 * 1000;	//1sec
    /**
     * Scratch message text reused by several methods, so each use sets it before reading it.
     */
    private String sMsg = null;
    /**
     * Status line text saved by makeOutputWindow and put back, once, by clearStatusLine.
     */
    private String sStatusMsg = null;
    JTabbedPane tabPane;
    eSwingPanelFrame pnlAdvance;
    String Title = "Scan Progress";
    /**
     * All buttons are 70 by 22 pixels; the constructor adds them to the button row, disables them
     * and links their focus order.
     */
    eSwingButton esbRerun = new eSwingButton("Rerun",70,22);
    eSwingButton esbDisplay = new eSwingButton("Display",70,22);
    eSwingButton esbSave = new eSwingButton("Save",70,22);
    eSwingButton esbMail = new eSwingButton("Mail",70,22);
    eSwingButton esbDelete = new eSwingButton("Delete",70,22);
    eSwingButton esbDownload = new eSwingButton("Download",70,22);
    eSwingProgressBar epb;
    eSwingPanelFrame espf = new eSwingPanelFrame("Execute");
    eSwingPanel panelStatus = new eSwingPanel();
    eSwingPanel espButtons = new eSwingPanel();
    /**
     * Plan type codes; showPlanProgress switches on them to decide which buttons are visible, and
     * only CUSTOM_CHANNEL can rerun.
     */
    public static final int CONNECTION_SERVICE = 0;
    public static final int MONITOR_GROUP = 1;
    public static final int CHANNEL = 2;
    public static final int CUSTOM_CHANNEL = 3;
    /**
     * Panel size in pixels: 450 wide (iPPwidth) and 285 high.
     */
    private static final int iPPheight = 285;
    private static final String titleCC = "Customized Scan";
    private static final String titlePP = "Scan Progress";
    private static final String titlePPC = "Scan Progress Component";
    private static final String titleDEL = "Scan Output Delete";
    
    /**
     * When true, postProcessing deletes the output and plan after a load; postponedDelete sets it
     * while a load is running.
     */
    private boolean bDeleteOutputAfterRead;
    /**
     * Set on the event thread by startLoadThread and cleared by postProcessing; actionPerformed
     * rejects every click while it is set.
     */
    private boolean bLoadThreadBusy = false;
    /**
     * Set by postponedDelete; postProcessing then deletes without updating the table and closes
     * lxmpLocal.
     */
    private boolean bTerminating = false;
    private boolean bSaveButtonActive = false;
    /**
     * Set after a successful mail; the next Mail press asks the user before sending again.
     */
    private boolean bMailSendBefore;
    /**
     * Set by getOutputForDisplay and makeOutputWindow on the load thread, and read by
     * postProcessing to choose which buttons to enable.
     */
    private boolean bSetRerun;
    private boolean bSetDelete;
    
    private final boolean DEBUG = false;
    
    private String mailStatus = null;
    private String sOutputError;
    
    private static final int iPPwidth = 450;
    /**
     * Column widths for the two table columns, passed to TableView.calcColumnSizes after each
     * refresh.
     */
    private int[] iPlanWidth = {140, 305};
    private int[] iAdvWidth = {140, 305};
    
    Channel cc;
    Plan plan;
    /**
     * Plan whose output was kept after a load; postponedDelete deletes it silently, using
     * savedPlanType, and clears it.
     */
    Plan deletePlanAfterwards;
    int savedPlanType;
    String planName;
    int planType;
    /**
     * True unless the plan type is CUSTOM_CHANNEL or MONITOR_GROUP; the Display branch of
     * actionPerformed returns at once while it is true.
     */
    private boolean bDisplayForbidden;
    String uniquePlanName;
    String sUserName;
    String sService;
    Container frame;
    /**
     * Frame whose cursor switchCursor swaps between the wait cursor and the saved cursor.
     */
    private Container fCursor = LxPortal.parentFrame;
    private Cursor myCursor;
    /**
     * Output frame built by makeOutputWindow on the load thread; showOutputWindow shows it on the
     * event thread and then clears it.
     */
    private JFrame wActive;
    /**
     * The polling timer; stopTimerThread sets it to null, timerTicked ignores ticks while it is
     * null, and the Rerun branch starts a new timer only when it is null.
     */
    eTimer et = null;
    /**
     * Output name used by Display and Save, and appended to the URL path in processOutput.
     */
    private String sOutName = null;
    private LxmpConnection lxmpCon;
    /**
     * Closed and cleared by postponedDelete, or by postProcessing when terminating.
     */
    private LxmpConnection lxmpLocal;
    AppletContext aplc;
    LxActionListener lxal;
    /**
     * Last status read from the server; Delete, Download and Mail fetch a fresh one when it is
     * null.
     */
    PlanStatus planStatus = null;
    
    JTable jTablePlan;
    /**
     * Rows follow planParameter: 0 name, 1 status text, 2 start, 3 current, 4 end; column 0 is the
     * label and column 1 the value.
     */
    Object[][] planDetails;
    String[] planParameter = {"Scan Name", "Scan Status",
    "Start Date/Time", "Current Date/Time", "End Date/Time"};
    String[] planTitle =     {"Parameter", "Value"};
    StatusTableModel planTabMod;
    JScrollPane jspPlan;
    /**
     * Shared table and scroll settings: fixed column widths, with scrollbars shown only when
     * needed.
     */
    int NORESIZE = JTable.AUTO_RESIZE_OFF;
    int HPOLICY = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    int VPOLICY = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    StatusTableModel advTabMod;
    JTable jTableAdvance;
    JScrollPane jspAdv;
    /**
     * Rows follow the advTitle order; column 1 is filled from PlanStatus by ReadPlanStatus.
     */
    Object[][] advDetails;
    String[] advTitle = {"Scan Sequence","Scan Component","Short Description","Question",
    "User Profile","User Service","User Service Type","PID"};
    
    String tempNameStr = null;
    
    int colWid;
    Mailer mailer;
    /**
     * timerTicked does nothing while this is false; deleteOutputAndPlan clears it during a delete,
     * and Rerun clears it until the new run is set up.
     */
    boolean activePlanCheck = true;
    /**
     * True while an output window or a download details dialog is being built; timer ticks are
     * skipped during that time.
     */
    boolean dlgShow = false;
    eSwingButPanel btnPanelRef=null;
    /**
     * One-shot flag: the finish button of btnPanelRef is disabled only the first time a run is
     * seen as finished.
     */
    boolean start_disable=true;
    private Folder fldCur;

    /**
     * A null channel shows an error dialog and changes no state. Otherwise the channel is stored,
     * because Rerun reads its folderOwner and edits it, and the call is passed on with the
     * channel's plan.
     */
    public void showPlanProgress(final Channel cc, final int planType, final AppletContext aplc,
        final LxActionListener lxal)
    {
        if (cc ==  null) {
            callMessageDialog(titleCC,"This customized scan is in corrupted state.");
            return;
        }
        this.cc = cc;
        this.lxal = lxal;
        showPlanProgress(cc.getChannelPlan(), planType, aplc);
    }

    /**
     * Stores only the listener; cc keeps whatever channel it held before.
     */
    public void showPlanProgress(final Plan plan, final int planType, final AppletContext aplc,
        final LxActionListener lxal)
    {
        this.lxal = lxal;
        showPlanProgress(plan, planType, aplc);
    }

    /**
     * Makes Save visible; setButtons enables it only in finish mode while bSaveButtonActive is
     * still set.
     */
    public void enableSaveButton()
    {
        bSaveButtonActive = true;
        esbSave.setVisible(true);
    }

    /**
     * Binds the panel to a plan. It sets which buttons are visible for the plan type, fills both
     * detail arrays with labels and blank values, and reads the current status. That read may
     * already start the polling timer. It then builds the Details table and the advanced table
     * from the arrays.
     */
    public void showPlanProgress(final Plan plan, final int planType, final AppletContext aplc)
    {
        this.plan = plan;
        this.aplc = aplc;
        this.planType = planType;
        bDisplayForbidden=true;
	if (this.planType == CUSTOM_CHANNEL || this.planType == MONITOR_GROUP) bDisplayForbidden=false;
        
        // The plan needs the connection before any status query made below.
        this.plan.setLxmpConnection(lxmpCon);
        esbRerun.setVisible(false);
        // Download and Mail stay visible only for CONNECTION_SERVICE and unknown types; Rerun is
        // visible only for CUSTOM_CHANNEL.
        switch (planType)
        {
            case CONNECTION_SERVICE:
                esbDisplay.setVisible(false);
                break;
	    case MONITOR_GROUP: 
                esbDisplay.setVisible(true);
                esbDownload.setVisible(false);
                esbMail.setVisible(false);
                break;
            case CUSTOM_CHANNEL:
                esbRerun.setVisible(true);
                esbDisplay.setVisible(true);
                esbDownload.setVisible(false);
                esbMail.setVisible(false);
                break;
            default:
                esbDisplay.setVisible(false);
                break;
        }

        setVisible(true);
        planDetails = new Object[planParameter.length][2];
        advDetails = new Object[advTitle.length][2];

        // Values start as empty strings so that no cell shows null before the first status read.
        int k = 0;
        do
        {
            planDetails[k][0] = planParameter [k];
            planDetails[k][1] = new String("");
        } while (++k < 5);
        for (k=5;k<planParameter.length;k++) {
            planDetails[k][0] = new Object();
            planDetails[k][1] = new String("");
        }
        for(k=0; k<advTitle.length; k++)
        {
            advDetails[k][0] = advTitle [k];
        }

        planDetails[0][1] = "";
        planDetails[1][1] = "Not started";
        planDetails[2][1] = "";

        // The displayed name comes from Plan.parsePlanName; a null at either step leaves the name
        // cell blank.
        tempNameStr = this.plan.getPlanName();
        if (tempNameStr != null)
            tempNameStr = Plan.parsePlanName(tempNameStr);
        if (tempNameStr != null)
            planDetails[0][1] = tempNameStr;

        // A custom scan is queried as a MONITOR_GROUP plan. Active plans are looked up with the
        // key profile@host;planName- (for example u1@h;scanA-), and only a result of exactly two
        // entries sets the first one as the unique plan name. Lookup errors are swallowed, and the
        // plan keeps its previous unique name.
        if (planType == CUSTOM_CHANNEL)
        {
            this.plan.setPlanType(MONITOR_GROUP);
            String[] tempPlans = null;

            try
            {
                String key;
                key = LxPortal.PROFILE + "@" + LxPortal.sHostName +
                    ";" + this.plan.getPlanName() + "-";
                tempPlans = Plan.getActivePlans (lxmpCon, key);
            }
            catch (Exception e) {}

            if ((tempPlans != null) && (tempPlans.length == 2))
                this.plan.setUniquePlanName(tempPlans[0]);
        }

        // Runs before jTablePlan exists, so ReadPlanStatus writes only into the arrays and the
        // progress bar; its single table write is guarded by a null check.
        try {
            ReadPlanStatus();
        }
        catch (JHLException e)
        {
            e.printStackTrace();
            callMessageDialog(titleCC,"Failure preparing scan progress details.\nError: " + e.getMessage());
        }
        try
        {
            // The model is seeded from the arrays, and every row is written again through
            // setValueAt below, which also puts in the parsed name.
            planTabMod = new StatusTableModel(planDetails,planTitle);
            jTablePlan = new JTable(planTabMod);

            jTablePlan.setAutoResizeMode(NORESIZE);
            jTablePlan.setRowSelectionAllowed(true);
            jTablePlan.getTableHeader().setReorderingAllowed(false);
            
            jTablePlan.setPreferredScrollableViewportSize(new Dimension(iPPwidth,50));
            jspPlan = new JScrollPane(jTablePlan);
            
            jspPlan.setHorizontalScrollBarPolicy(HPOLICY);
            jspPlan.setVerticalScrollBarPolicy(VPOLICY);
            
            panelStatus.add(jspPlan,BorderLayout.CENTER);

            if (planDetails[0][1] != null) {
                planDetails[0][1] = Plan.parsePlanName (planDetails[0][1].toString());
            }
            for (k=0;k<planParameter.length;k++) {
                jTablePlan.setValueAt(planDetails[k][0],k,0);
                if (planDetails[k][1]!=null) {
                    jTablePlan.setValueAt(planDetails[k][1],k,1);
                }
            }
            // Structure and data events are fired before the column sizes are computed, so the
            // sizes are based on the new content.
            planTabMod.fireTableStructureChanged();
            planTabMod.fireTableDataChanged();
            TableView.calcColumnSizes(jTablePlan, iPlanWidth);
            createAdvanceTable();
        }
	catch (Exception e)
        {
            e.printStackTrace();
            // getMessage can be null, so a fixed text is used in the dialog instead.
            sMsg = e.getMessage();
            if (sMsg == null) sMsg="no details reported";
            callMessageDialog(titleCC,"Exception during show scan progress.\nError: " + sMsg);
        }
    }

    /**
     * Copies the server status into planDetails, advDetails and the progress bar, then passes the
     * numeric status to setGUIByPlanStatus, which sets the buttons and decides whether polling
     * continues. Without a unique plan name nothing is queried, and custom scans get Rerun enabled
     * so that a run can be started.
     */
    private void ReadPlanStatus() throws JHLException
    {
	// Passed to setGUIByPlanStatus only when the status read succeeds; a null status becomes -2
	// instead.
	int stat = -1;

        if (plan == null) return;
        if (plan.getUniquePlanName() == null)
        {
            if (planType == CUSTOM_CHANNEL)
            {
                esbRerun.setEnabled(true);
                esbRerun.requestFocus();
            }
            return;
        }
        planStatus = Plan.getPlanStatus(plan.getUniquePlanName(), lxmpCon);
        if (planStatus != null)
        {
            stat = planStatus.getPlanStat();
            if (planStatus.getPlanName() != null)
            {
                planDetails[0][1] = Plan.parsePlanName
                    (planStatus.getPlanName());
                if (planDetails[0][1] != null)
                    tempNameStr =  (String) planDetails[0][1];
            }
            String planOutput = planStatus.getPlanOutput();
            if (planOutput != null)
            {
                // The output name is stored both in the plan and in sOutName; Display and Save
                // read sOutName.
                plan.setOutputName(planOutput);
                sOutName = planOutput;
            }
            String state = planStatus.getPlanState();
            // Uses the state text from the server when present, otherwise the text derived from
            // the numeric status.
            if (state == null) state = PlanStatus.stateToString(stat);
            planDetails[1][1] = state;
            String [] times = planStatus.getTimeArray();
            String start = " ";
            if (times != null)
            {
                // Time array index 0 is start, 1 current and 2 end; the start cell shows a single
                // blank when the status is 8 or no start time is given.
                if (stat != 8 && times[0] != null) start = times[0];
                planDetails[2][1] = start;
                planDetails[3][1] = times[1];
                planDetails[4][1] = times[2];
            }
            advDetails[0][1] = planStatus.getPlanSequence();
            advDetails[1][1] = planStatus.getPlanComponent();
            advDetails[2][1] = planStatus.getShortDescription();
            advDetails[3][1] = planStatus.getQuestion();
            advDetails[4][1] = planStatus.getUserProfile();
            advDetails[5][1] = Plan.parsePlanName(planStatus.getShortUserService());
            advDetails[6][1] = planStatus.getUserServiceType();
            advDetails[7][1] = planStatus.getPID();
            if (advTitle.length > 8)
                advDetails[8][1] = planStatus.getPlanArguments();
            // Tab index 1 is Advanced Details, the second tab added in the constructor.
            tabPane.setEnabledAt(1,true);
            int totalSteps = planStatus.getTotalSteps();
            // A ready plan fills the bar and stops polling, although setGUIByPlanStatus, called at
            // the end, may start a new timer depending on the status.
            if (planStatus.isPlanReady())
            {
                epb.setComplete();
                stopTimerThread();

                if (planType == CUSTOM_CHANNEL && jTablePlan != null)
                {
                    String stateAux = planStatus.getPlanState();
                    jTablePlan.setValueAt(stateAux, 1, 1);
                }
            }
            else
            {
                // With no step total the bar is reset to zero; otherwise it is scaled to the total
                // and set to the steps done, for example 3 of 10.
                if (totalSteps <= 0)
                {
                    epb.reset();
                    epb.progress(0);
                }
                else
                {
                    epb.setStep(totalSteps);
                    epb.progress(planStatus.getStepsDone());
                }
            }
        }
	else
	{
            // -2 marks a missing status; setGUIByPlanStatus then shows the "previous task possibly
            // removed" text unless the row still reads "Not started".
            stat=-2;
            tabPane.setEnabledAt(1,false);
	}
	setGUIByPlanStatus(stat,planStatus);
    }

    /**
     * Runs on the load thread. It builds an output frame titled with host, port and plan name, and
     * asks PresentationPanel.makePanel for content. A panel result is stored in wActive, to be
     * shown later by showOutputWindow. A string result disposes the frame, sets bSetDelete and is
     * returned as the error, except "#stop#", which returns null.
     */
    private String makeOutputWindow(String output)
    {
        wActive = null;
        String pName = plan.getPlanName();
        // Pauses timer ticks while the output loads; the status line is swapped to a loading
        // message and restored by clearStatusLine.
        dlgShow = true;
        sStatusMsg = LxPortal.statusGet();
        LxPortal.statusShow("Loading output for task " + pName + "...");
        final JFrame frame = new JFrame
        ("Output : " + lxmpCon.getHostName() +
            "[" + lxmpCon.getPort() + "] - " + pName);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.setLocation(getWidth() / 2, getHeight() / 2);
        frame.setSize(750,500);
        frame.addWindowListener
        ( new java.awt.event.WindowAdapter()
        {
            // Closing the window also restores the status line, in case loading had not restored
            // it yet.
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                clearStatusLine();
                frame.dispose();
            }
        } );

        Object pp = PresentationPanel.makePanel(frame, output, lxmpCon.getURLbase(), true,
            lxmpCon, null);
        clearStatusLine();

        dlgShow = false;
        if (pp instanceof String)
        {
            String sError = (String)pp;
            frame.dispose();
            bSetDelete = true;
            if (!sError.equals("#stop#")) return sError;
        }
        else
        {
            PresentationPanel presPanel = (PresentationPanel) pp;
            frame.getContentPane().add(presPanel, BorderLayout.CENTER);
            wActive = frame;
        }
        return null;
    }

    /**
     * Clears the results of the previous load so postProcessing sees only this run. The busy flag
     * is set on the event thread before the thread starts, so a second click is rejected right
     * away.
     */
    private void startLoadThread(final int iCmd)
    {   
        sOutputError = null;
        mailStatus = null;
        bLoadThreadBusy = true;
        LoadThread loadThread = new LoadThread(this,iCmd);
        loadThread.start();
    }

    /**
     * Thread named "loadPPC" that only runs processOutput for one command off the event thread,
     * keeping a reference to its owner.
     */
    static class LoadThread extends Thread
    {
        final PlanProgressComponent owner;
        final int iCmd;

        public LoadThread(final PlanProgressComponent owner, final int iCmd)
        {
            super("loadPPC");
            this.owner = owner;
            this.iCmd = iCmd;
        }

        public void run()
        {
            owner.processOutput(iCmd);
        }
    }

    /**
     * Uses 450 pixels as the progress bar width.
     */
    public PlanProgressComponent(final LxmpConnection lxmpCon,
	    final boolean bDeleteOutputAfterRead, Folder fld)
    {
        this(450,lxmpCon,bDeleteOutputAfterRead, fld);
    }

    /**
     * Builds the fixed layout: the tab pane (Details, Advanced Details) in the center and the
     * button row, with the progress bar first, in the south. Every button starts disabled and Save
     * starts hidden. The panel itself serves as frame, the parent of all dialogs.
     */
    public PlanProgressComponent(final int colWid, final LxmpConnection lxmpCon,
	    final boolean bDeleteOutputAfterRead, Folder fld)
    {
        this.lxmpCon = lxmpCon;
        frame = this;
        fldCur = fld;

	bDisplayForbidden=false;
        this.bDeleteOutputAfterRead = bDeleteOutputAfterRead;
        bMailSendBefore = false;
        mailer = new Mailer(true);
        this.colWid = colWid;
        tabPane = new JTabbedPane();
        LxPortal.setMainFont(tabPane);
        pnlAdvance = new eSwingPanelFrame("Advanced Details");
        pnlAdvance.setLayout(new BorderLayout());
        panelStatus.setLayout(new BorderLayout());
        epb = new eSwingProgressBar(this.colWid,25);
        espf.setLayout(new BorderLayout());
        // Both tab panels are fixed at 450 by 285 pixels, and the button row at 450 by 80.
        Dimension size = new Dimension(iPPwidth,iPPheight);
        espf.setMinimumSize(size);
        espf.setPreferredSize(size);
        espf.setBounds(0,0,iPPwidth,iPPheight);

        pnlAdvance.setMinimumSize(size);
        pnlAdvance.setPreferredSize(size);
        pnlAdvance.setBounds(0,0,iPPwidth,iPPheight);
        espButtons.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        size = new Dimension(iPPwidth,80);
        espButtons.setMinimumSize(size);
        espButtons.setPreferredSize(size);
        epb.setStepColor(Color.blue);
        espButtons.add(epb);
        esbRerun.setEnabled(false);
        esbRerun.addActionListener(this);
        esbRerun.setToolTipText("Press button to rerun the scan");
        espButtons.add(esbRerun);
        esbSave.setEnabled(false);
        esbSave.addActionListener(this);
        esbSave.setVisible(false);
        esbSave.setToolTipText("Save generated output for later viewing");
        espButtons.add(esbSave);
        esbDisplay.setEnabled(false);
        esbDisplay.addActionListener(this);
        esbDisplay.setToolTipText("Display generated output");
        espButtons.add(esbDisplay);
        esbMail.setEnabled(false);
        esbMail.addActionListener(this);
        esbMail.setToolTipText("Send generated output as mail message");
        espButtons.add(esbMail);
        esbDownload.setEnabled(false);
        esbDownload.addActionListener(this);
        esbDownload.setToolTipText("Download generated output");
        espButtons.add(esbDownload);
        esbDelete.setEnabled(false);
        esbDelete.addActionListener(this);
        esbDelete.setToolTipText("Delete generated output");
        espButtons.add(esbDelete);
        espf.add(panelStatus,BorderLayout.CENTER);
        tabPane.add(espf,"Details");
        tabPane.add(pnlAdvance,"Advanced Details");
        setBounds(0,0,iPPwidth,iPPheight);
        setLayout(new BorderLayout());
        add(tabPane,BorderLayout.CENTER);
        add(espButtons,BorderLayout.SOUTH);

        // Tab order cycles Rerun, Save, Display, Mail, Download, Delete and back to Rerun.
        esbRerun.setNextFocusableComponent(esbSave);
        esbSave.setNextFocusableComponent(esbDisplay);
        esbDisplay.setNextFocusableComponent(esbMail);
        esbMail.setNextFocusableComponent(esbDownload);
        esbDownload.setNextFocusableComponent(esbDelete);
        esbDelete.setNextFocusableComponent(esbRerun);
    }

    /**
     * Safe to call repeatedly. Setting et to null matters, because timerTicked ignores ticks while
     * it is null and Rerun starts a timer only when it is null.
     */
    public void stopTimerThread()
    {
        if(et != null)
        {
            et.stop();
            et = null;
        }
    }

    /**
     * Ends the component's work. It silently deletes any plan kept in deletePlanAfterwards. If a
     * load thread is running, it only sets bDeleteOutputAfterRead, so postProcessing deletes the
     * output and closes the connection when the thread ends. Otherwise it closes lxmpLocal now.
     */
    public void postponedDelete()
    {
        bTerminating = true;

        if(deletePlanAfterwards != null)
        {
            deleteOutputAndPlan(deletePlanAfterwards, savedPlanType, true);
            deletePlanAfterwards = null;
        }
        if(bLoadThreadBusy)
        {
            bDeleteOutputAfterRead = true;
            return;
        }
        if (lxmpLocal != null)
        {
            lxmpLocal.closeLxmpConnection();
            lxmpLocal = null;
        }
    }

    /**
     * Runs on the event thread after processOutput. It checks, in order, the load error, the mail
     * result, bSetDelete, and then whether to keep or delete the output. Each path shows the
     * output window last, after any message dialog.
     */
    void postProcessing()
    {
        bLoadThreadBusy = false;
        // Restores the cursor saved by switchCursor(0) in actionPerformed.
        switchCursor(1);

        if (sOutputError != null)
        {
            callErrorMesg(sOutputError);
            sOutputError = null;

            // bSetRerun means the output is gone, so only Rerun is enabled, and only when it is
            // visible.
            if(bSetRerun)
                setButtons(false, true);
            else
            {
                setButtons(true, false);
                if(bSetDelete)
                {
                    esbDelete.setEnabled(true);
                    esbDelete.requestFocus();
                }
            }
            showOutputWindow();
            return;
        }
        // Holds either a send error or the "Mail sent" confirmation; both are shown through
        // callErrorMesg.
        if(mailStatus != null)
        {
            callErrorMesg(mailStatus);
            mailStatus = null;
        }
        if(bSetDelete)
        {
            esbDelete.setEnabled(true);
            esbDelete.requestFocus();
            showOutputWindow();
            return;
        }
        // Keeping the output: the plan is remembered for postponedDelete, and the finish buttons
        // are enabled again for another action.
        if(bDeleteOutputAfterRead == false)
        {
            deletePlanAfterwards = plan;
            savedPlanType = planType;

            setButtons(true,false);
            if (esbRerun.isVisible()) esbRerun.requestFocus();
            showOutputWindow();
            return;
        }

        // When terminating, the delete result is ignored and only the connection is closed.
        sMsg = deleteOutputAndPlan(plan, planType, false);
        if (bTerminating)
        {
            if (lxmpLocal != null)
            {
                lxmpLocal.closeLxmpConnection();
                lxmpLocal = null;
            }
            showOutputWindow();
            return;
        }
        // After a successful delete the row shows Inactive. A non-custom plan is dropped, so later
        // clicks return early in actionPerformed; a custom plan is kept for Rerun.
        if (sMsg == null)
        {
            jTablePlan.setValueAt(new String("Inactive"), 1, 1);
            if (planType != CUSTOM_CHANNEL)
                plan = null;
        }
        else
        {
            callErrorMesg("Failure while removing scan.\nError: " + sMsg);
        }
        setButtons(false,true);
        showOutputWindow();
    }

    /**
     * Pushes both arrays into their JTables and resizes the columns. Called from timerTicked and
     * updateTableStatus, it needs jTablePlan, planTabMod, jTableAdvance and advTabMod, so
     * showPlanProgress must have built the tables first.
     */
    private void updateTables()
    {
        if (planDetails[0][1] != null)
        {
            planDetails[0][1] = Plan.parsePlanName (planDetails[0][1].toString());
        }
        for (int k=0;k<planParameter.length;k++)
        {
            // Null entries are skipped, so the cell keeps its previous value.
            if (planDetails[k][0] != null)
                jTablePlan.setValueAt(planDetails[k][0],k,0);
            if (planDetails[k][1] != null)
                jTablePlan.setValueAt(planDetails[k][1],k,1);
        }
        planTabMod.fireTableStructureChanged();
        planTabMod.fireTableDataChanged();
        TableView.calcColumnSizes(jTablePlan, iPlanWidth);
        jTablePlan.validate();
	
        if (jTableAdvance != null && advDetails != null)
        {
            for (int k=0;k<advTitle.length;k++)
            {
                jTableAdvance.setValueAt(advDetails[k][0],k,0);
                if (advDetails[k][1] != null)
                    jTableAdvance.setValueAt(advDetails[k][1],k,1);
            }
        }
	advTabMod.fireTableStructureChanged();
	advTabMod.fireTableDataChanged();
	TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
	jTableAdvance.validate();
    }	//updateTables

	/**
	 * Runs on the load thread and fetches the output text named by sOutName. A null result becomes
	 * an error text with the LCM reason, if any, plus a Rerun hint for custom scans, and sets
	 * bSetRerun. An exception sets an error but leaves bSetRerun false.
	 */
	private String getOutputForDisplay()
	{
		String sOutput = null;
		sOutputError = null;
		bSetRerun = false;
		bSetDelete = false;

		try
		{
			sOutput = Plan.getOutputExtended(lxmpCon, sOutName);
			if (sOutput == null)
				sOutputError = getLCMerror(lxmpCon.getErrorInfo());
			
			if (sOutput == null)
			{
				String sText = "Output of previous run is not available any longer.";
				if (sOutputError != null)
					sText += "\n" + sOutputError;
				if (planType == CUSTOM_CHANNEL)
					sText += "\nYou can Rerun the scan.";
				bSetRerun = true;
				sOutputError = sText;
			}
		}
		catch (JHLException e)
		{
			sOutputError = plan.getErrorDetails() + " error while retrieving output.";
			sOutput = null;
			LxmpUtils.ConsMesg(sOutputError);
			e.printStackTrace();
		}
		return sOutput;
	}	//getOutputForDisplay

	/** Show an error message */
	private void callErrorMesg(final String mess)
	{
		MessageDialog.Message(frame, mess ,titlePP, 0, -1);
	}	//callErrorMesg

	/**
	 * Runs on the load thread. Display fetches the output text; the other commands ask the plan
	 * for the output name. Only if no error was recorded does it build an http URL "/"+sOutName on
	 * the connection's host and port, then mail it, open a window for it, or download it. Results
	 * go only into fields, and postProcessing is always posted to the event thread, so the busy
	 * flag is cleared even after an error.
	 */
	void processOutput(final int iCmd)
	{
		String output = null;
		if(iCmd == ACT_DISPLAY)
			output = getOutputForDisplay();
		else
		{
			try
			{
				sOutName = plan.getOutput();
				if(sOutName == null)
					sOutputError = plan.getErrorDetails();
			}
			catch(JHLException e)
			{
				e.printStackTrace();
				sOutputError = "Failed to get output details.\nError: " + e.getMessage();
			}
		}

		if(sOutputError == null)
		{
			URLInfo urlInfo = new URLInfo("http", lxmpCon.getIPAddress(),
				lxmpCon.getHostName(), lxmpCon.getPort(), "/" + sOutName,
				lxmpCon.isRemote());

			if(iCmd == ACT_MAIL)
			{
				// A null result from sendMail means success; it is replaced by a confirmation text
				// naming the SMTP server.
				mailStatus = PlanProgressStatus.sendMail(urlInfo, mailer);
				if(mailStatus == null)
				{
					mailStatus = "Mail sent to SMTP server " + mailer.smtpServer;
					bMailSendBefore = true;
				}
			}
			else if(iCmd == ACT_DISPLAY)
				sOutputError = makeOutputWindow(output);
			else
			{
				// Any result other than 1 from downLoad counts as a failure.
				if (NetworkUtilities.downLoad(LxPortal.parentFrame, urlInfo, true,
						lxmpCon.getUserID()) != 1)
					sOutputError = "Unspecified error during download.";
			}
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				postProcessing();
			}
		});
	}	//processOutput()

	/**
	 * Dispatches button presses. It rejects clicks while a load is busy, stops polling, and
	 * returns if no plan is bound. It then disables every button, Rerun included, before
	 * branching, so each branch re-enables the buttons it needs.
	 */
	public void actionPerformed(final ActionEvent e)
	{
		if(bLoadThreadBusy)
		{
			callMessageDialog("Loading Output",
				"Please wait until previous action is completed.");
			return;
		}

		Object source = e.getSource();
		stopTimerThread();
		if (plan == null) return;
		setButtons(false,false);
		plan.setLxmpConnection(lxmpCon);
		// A source that matches no button gives -1, which matches none of the branches below.
		int iCmd = requestedAction(source);

		// Delete runs on the event thread. For non-custom plans, a user service containing "-
		// Support Portal" also removes the case description for the output. On success, a
		// non-custom plan is dropped and a custom plan gets Rerun back. The success or error text
		// is shown in a dialog.
		if(iCmd == ACT_DELETE)
		{
			PlanStatus ps;
			try
			{
				if(planType != CUSTOM_CHANNEL)
				{
					if (planStatus == null) 
					{
						planStatus = plan.getPlanStatus();
					}
					ps=planStatus;
					if (ps != null && ps.getUserService().lastIndexOf("- Support Portal") != -1)
					{
						if(sOutName != null) {
							DownLoadDetails.deleteCaseDescription(sOutName);
						}
					}
					sMsg = deleteOutputAndPlan(plan, planType, false);
					if (sMsg == null)
					{
						deletePlanAfterwards = null;
						sMsg = "Scan " + plan.getUniquePlanName() 
							+ " is successfully deleted from the server";
						plan = null;
						epb.reset();
					}
				}
				else
				{
					sMsg = deleteOutputAndPlan(plan, planType, false);   

					if (sMsg == null)
					{
						deletePlanAfterwards = null;

						esbRerun.setEnabled(true);
						esbRerun.requestFocus();
						jTablePlan.setValueAt(new String("Inactive"), 1, 1);
						sMsg = "Output is successfully deleted from the server";
						epb.reset();
					}
				}
			}
			catch (JHLException jhle)
			{
				jhle.printStackTrace();
				sMsg = jhle.getMessage();
			}
			if(sMsg != null)
			{
				callMessageDialog(titleDEL, sMsg);
			}
			return;
		}
		else if (iCmd == ACT_MAIL && bMailSendBefore)
		{
			int i = MessageDialog.Message(frame,
				"Output has been mailed already.\nDo you want to mail it again?",
				titlePP, 3, 0);
			if(i != 0)
			{
				setButtons(true,false);
				return;
			}
		}
		
		// Download and Mail need a status for the output name and the user service; failing to get
		// one shows an error and stops here.
		if(iCmd == ACT_DOWNLOAD || iCmd == ACT_MAIL)
		{
			if (planStatus == null)
			{
				sMsg = null;
				try
				{
					planStatus = plan.getPlanStatus();
					if(planStatus == null)
						sMsg = "Failed to get status details [no status delivered].";
				}
				catch (JHLException jhle)
				{
					sMsg = "Failed to get status details [" + jhle.getMessage() + "].";
				}
				if(sMsg != null)
				{
					callErrorMesg(sMsg);
					return;
				}
			}

			// The mail wizard is shown before continuing whenever the mailer reports that its
			// settings still have to be done.
			if(iCmd == ACT_MAIL && mailer.isMailSettingsToBeDone())
			{
				MailWizard mw = new MailWizard(null, mailer);
				mw.setVisible(true);
			}

			sOutName = planStatus.getPlanOutput();
			if (sOutName == null)
			{
				callErrorMesg("Failed to get output details [output undefined].");
				setButtons(true,false);
				return;
			}

			String sUserService;
			sUserService = planStatus.getUserService();
			// Takes the text after the last '-', trimmed; "Scan - Support Portal" gives "Support
			// Portal", and a string without '-' is used whole.
			String service = sUserService.substring
				(sUserService.lastIndexOf("-")+1).trim();

			// Pauses timer ticks while DownLoadDetails is built.
			dlgShow = true;

			DownLoadDetails downLoadDetails = new DownLoadDetails(lxmpCon, service, sOutName);
			
			dlgShow = false;
			// Invalid data returns quietly; data that was not updated shows its error text, if
			// any. Both paths restore the finish buttons.
			if(!downLoadDetails.isValidData())
			{   setButtons(true,false);
				return; 
			}
			if(!downLoadDetails.isUpdated())
			{
				sMsg = downLoadDetails.getErrorText();
				if(sMsg != null) callErrorMesg(sMsg);
				setButtons(true,false);
				return;
			}
			// The wait cursor stays on until postProcessing restores it.
			switchCursor(0);
			startLoadThread(iCmd);
		}
		else if (iCmd == ACT_DISPLAY)
		{
			if(bDisplayForbidden) return;
			if (sOutName == null)
			{
				callErrorMesg("Output could not be retrieved [output structure undefined]");
				setButtons(true,false);
				return;
			}
			switchCursor(0);
			startLoadThread(iCmd);
		}
		else if (iCmd == ACT_SAVE)
		{
			if (sOutName == null)
			{
				callErrorMesg("Output could not be retrieved [output structure undefined]");
				setButtons(true,false);
				return;
			}
			String uniqueName = plan.getUniquePlanName();
			String saveName =  Plan.parsePlanName(uniqueName) + "-" +
				Plan.ExtractSequenceNumber(uniqueName) + "@" +
				LxPortal.PROFILE;
			boolean bok = false;
			sMsg = null;
			try
			{
				switchCursor(0);
				if (lxmpCon.isRemote())
				{
					bok = Plan.saveRemoteOutput(lxmpCon, sOutName, saveName);
				}
				else
				{
					bok = Plan.saveLocalOutput(lxmpCon, sOutName, saveName);
				}
				switchCursor(1);

				// After a successful save, Save is turned off for this run. The success dialog
				// appears only when the follow-up delete returned no message; otherwise that
				// message is shown as an error.
				if (bok)
				{
					bSaveButtonActive = false;
					if (bDeleteOutputAfterRead == true || !DEBUG)
					{
						sMsg = deleteOutputAndPlan(plan, planType, false);
						if (sMsg == null)
						{
							if (planType != CUSTOM_CHANNEL)
								plan = null;
							setButtons(false,true);
						}
					}
					else
					{
						deletePlanAfterwards = plan;
						savedPlanType = planType;

						setButtons(true, false);
					}
					if (sMsg == null)
					{
						callMessageDialog(titlePP, "Output is saved and can be viewed via Master Download.");
						return;
					}
				}
				else
					sMsg = "Output could not be saved [" + 
						plan.getErrorDetails() + "]";
			}
			catch (JHLException jhle)
			{
				switchCursor(1);
				sMsg = "Clean-up of output/scan failed.\nError: " +
					plan.getErrorDetails();
			}
			if (sMsg != null)
			{
				callErrorMesg(sMsg);
				setButtons(true, false);
			}
			return;
		}
		else if(iCmd == ACT_RERUN)
		{
			if(planType != CUSTOM_CHANNEL) return;
			activePlanCheck = false;
			planStatus = null;
			
			
			int retValue = -1;
			boolean sharedMode,
				isModificationNeeded=false;                          
			sharedMode = !cc.folderOwner.equalsIgnoreCase(LxPortal.PROFILE);
			isModificationNeeded = (sharedMode || (fldCur == null) || fldCur.isInNeighborhood())?false:true;
			if(isModificationNeeded)		//modification allowed
			{
				retValue = MessageDialog.Message(this, 
				"Do you want to change the scan before executing it?",
				"Scan Progress Component", -1, 0);
			}
			else
			{
				if(!sharedMode)
				{
					retValue = MessageDialog.Message(this,
					"Shared customized scan cannot be modified.\n" +
					"Scan execution will start directly.", "Scan Progress Component",
					-1, 2);
					if(retValue == 0) retValue = 1;
				}
				else retValue = 1;
			}

			// Starts the run as name+"- CustomScan", resets the row and the bar, and reads the new
			// status. It then starts a TIM_MEDIUM timer only if the status read did not already
			// start one.
			if(retValue == 1) //Execute Directly
			{
				if(plan != null)
				{   
					String profile = LxPortal.PROFILE;
					String name = plan.getPlanName();
					if (profile != null && name != null)
					{
						try
						{
							plan.doOpenPlan();
							plan.executePlan(profile, name + "- CustomScan", "Display",
								null);
							sOutName = plan.getOutputName(); 
							planDetails[1][1] = "Not started";
							epb.reset();
							updateTableStatus();
							activePlanCheck = true;
							if(et != null) return;
							et = new eTimer("et1", TIM_MEDIUM);
							et.addTimerListener(this);
							et.start();
							return;
						}
						catch (JHLException e1)
						{
							callMessageDialog("Scan Progress Component", e1.getMessage());
							return;
						}
					}
				}
				return;
			}
			else if (retValue != 0)  //otherwise allow Rerun again
			{	
				esbRerun.setEnabled(true);
				esbRerun.requestFocus();
				return;
			}
			else  //Edit Page
			{
				int gs = -1;
				CustomChannelEdit customChannelEdit =
					new CustomChannelEdit (this, lxmpCon,lxal, cc, false);
				planStatus=null;
				cc.setFolderLocked(false);
				Channel customChannel = customChannelEdit.getCustomChannel();  
				if(customChannel != null && !customChannelEdit.isCancelDone())
				{    
					 try
                                    {
                                         plan = customChannel.getChannelPlan();
                                         String pname = Plan.parsePlanName (plan.getPlanName());
                                                 jTablePlan.setValueAt(pname,0,1);
                                                 plan.setPlanType(MONITOR_GROUP);
						 activePlanCheck = true;
						
						 planStatus = plan.getPlanStatus();
				 		 if(planStatus != null) gs = planStatus.getPlanStat();
						 if(gs == 3) Plan.resetPlan
							(plan.getUniquePlanName(), lxmpCon);
					}
					catch (JHLException e1)
					{
						LxmpUtils.ConsMesg("PPC JHLE:" + e1.getMessage());
					}
					setGUIByPlanStatus(gs,planStatus);
					epb.reset();
					if(et != null) return;
					et = new eTimer("et1", TIM_SHORT); 
					et.addTimerListener(this);
					et.start();
					return;   
				}
				esbRerun.setEnabled(true);
				esbRerun.requestFocus();
			}
		}
	}

     /**
      * Acts only while status checks are on, no dialog is loading and a timer exists. A full bar
      * ends polling, disables the finish button once, and marks custom scans as finished.
      * Otherwise the status is read again, which replaces or ends the timer through
      * setGUIByPlanStatus, and the advanced table is built if it is missing. Both paths refresh
      * the tables.
      */
     public void timerTicked(String name)
    {
        if (activePlanCheck && dlgShow == false && et != null) 
	{
            if (epb.isComplete())
            {
                stopTimerThread();
		if(start_disable == true)
		{
			start_disable=false;
			if(btnPanelRef != null) btnPanelRef.setFinishEnabled(false);
		}
                if(planType == CUSTOM_CHANNEL)
                    jTablePlan.setValueAt(new String("Execution finished"), 1, 1);
            }
            else
            {
                try
                {
                    ReadPlanStatus();
                }
                catch (JHLException e)
                {
                    stopTimerThread();
                    e.printStackTrace();
                    callErrorMesg("Error while retrieving scan progress.\nError: " + e.getMessage());
                }
				if (jTableAdvance == null)
				{
					createAdvanceTable();
					tabPane.setEnabledAt(1,true);
				}
			}
			updateTables();
        }
    }

	/**
	 * 0 sets the wait cursor and remembers LxPortal.LxCursor, only if nothing is remembered yet.
	 * Any other value restores the remembered cursor once and forgets it, so extra restores do
	 * nothing.
	 */
	private void switchCursor(final int iAction)
	{
		if(iAction == 0)
		{
			if(myCursor == null)
				myCursor = LxPortal.LxCursor;
			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			if(myCursor != null)
			{
				fCursor.setCursor(myCursor);
				myCursor = null;
			}
		}
	}	//switchCursor

	/**
	 * A null error gives null. Errors from other components return their text unchanged. LCM
	 * errors get a "Reason:" prefix and their code; for example text "disk full" with code 5 gives
	 * "Reason: disk full [error 5]". "Unable to generate filelist" is replaced by a fixed message
	 * about the removed container.
	 */
	public static String getLCMerror(LxmpError lxmpError)
	{
		String sError = null;
		if(lxmpError != null)
		{
			sError = lxmpError.Text;
			if(lxmpError.Comp.equals("LCM"))
			{
				if(sError.equals("Unable to generate filelist"))
					sError = "Reason: output container is removed";
				else
					sError = "Reason: " + sError +
						" [error " + lxmpError.Code + "]";							
			}
		}
		return sError;
	}	//getLCMerror

    /**
     * Rebuilds the advanced table from scratch and replaces any earlier scroll pane, so
     * timerTicked can call it again. It uses the Parameter/Value headers and never shows a
     * vertical scrollbar. The User Service Type value is passed through parsePlanName before
     * display.
     */
    private void createAdvanceTable()
    {	
        if (jspAdv != null)
        {
            pnlAdvance.remove(jspAdv);
            jspAdv = null;
        }
        jTableAdvance = null;
        advTabMod = new StatusTableModel(advDetails,planTitle);         
        jTableAdvance = new JTable(advTabMod);
        jTableAdvance.setAutoResizeMode(NORESIZE);
        jTableAdvance.setRowSelectionAllowed(false);
        jTableAdvance.getTableHeader().setReorderingAllowed(false);

        jTableAdvance.setPreferredScrollableViewportSize(new Dimension(iPPwidth,50));
        jspAdv = new JScrollPane(jTableAdvance);

        jspAdv.setHorizontalScrollBarPolicy(HPOLICY);
        jspAdv.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        pnlAdvance.add(jspAdv,BorderLayout.CENTER);
        if (advDetails[6][1]!=null)
        {
            advDetails[6][1]=Plan.parsePlanName
                (advDetails[6][1].toString());  
       }
       for (int k=0;k<advTitle.length;k++)
       {
            jTableAdvance.setValueAt(advDetails[k][0],k,0);
            if (advDetails[k][1]!=null)
                jTableAdvance.setValueAt(advDetails[k][1],k,1);
       }
       advTabMod.fireTableStructureChanged();
       advTabMod.fireTableDataChanged();
       TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
    }	//createAdvanceTable

    /**
     * Always stops the current timer first. It then maps the status code to button states and a
     * status text, which it stores in planDetails[1][1]. A status in the polling group chooses an
     * interval and starts a fresh timer, so each call decides whether polling continues.
     */
    public void setGUIByPlanStatus(final int status,  PlanStatus planStat)
    {
        String mesg = "";
        int interval = -1;

        String startTime = "";
        String endTime = "";
        stopTimerThread();

        mesg = PlanStatus.stateToString(status);
        if (mesg == null) mesg = "";
        if (planStat != null)
        {
            String [] times = planStat.getTimeArray ();
            if (times != null)
            {
                startTime = times [0];
                if (startTime == null) startTime = "";
                endTime = times [2];
                if (endTime == null) endTime = "";
                if (status == 8) startTime = "";
            }
        }
        switch(status)
        {
            // These codes reset the bar, enable only Rerun and show "Inactive".
            case 1:
            case 3:
                epb.reset();
                setButtons(false,true);
                endTime = "";
                startTime = "";
                mesg = "Inactive";
                break;
            // These codes leave only Delete enabled, with focus on it.
            case 4:
            case 5:
            case 6:
            case 7:
                setButtons(false,false);
                esbDelete.setEnabled(true);
                esbDelete.requestFocus();
                break;
            // These codes keep the buttons disabled and poll every TIM_MEDIUM. Status 12 polls
            // every TIM_LONG, and status 13 with all steps done, for example 5 of 5, polls every
            // TIM_SHORT.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                setButtons(false,false);
                interval = TIM_MEDIUM;
                
                if (status == 12) interval = TIM_LONG;
                else if (status == 13 && planStat != null &&
                    planStat.getStepsDone() == planStat.getTotalSteps()) interval = TIM_SHORT;
                break;
            // These codes enable the finish buttons without Rerun and disable the external finish
            // button the first time.
            case 15:
            case 16:
            case 17:
                setButtons(true, false);
                if(start_disable == true)
                {
                    start_disable=false;
                    if(btnPanelRef != null) btnPanelRef.setFinishEnabled(false);
                }
                break;
            // Negative codes show "Not active". -2 from a failed status read shows the removal
            // hint unless the row still reads "Not started", and custom scans get Rerun enabled.
            default:
                epb.reset();
                setButtons(false,false);
		if(status < 0)
		{
			mesg = "Not active";
			if(status < -1 && !planDetails[1][1].equals("Not started"))
				mesg = "No status, previous task possibly removed";
			if(planType == CUSTOM_CHANNEL)
			{
				esbRerun.setEnabled(true);
				esbRerun.requestFocus();
			}
		}
                break;
        }

        planDetails[1][1] = mesg;
        // An interval that is still -1 starts no timer, which ends polling.
        if (interval > 0)
        {
            et = new eTimer("et1", interval);
            et.addTimerListener(this);
            et.start();
        }
    }

    /**
     * Finish mode enables Delete and the visible Display and Download buttons (Mail too when
     * mailer.mail() allows), Rerun according to rerunMode, and Save while bSaveButtonActive. Focus
     * goes to the first of Display, Download, Rerun and Save that was enabled, else to Delete.
     * Otherwise every button is disabled except a visible Rerun, which follows rerunMode and takes
     * the focus.
     */
    private void setButtons (final boolean finishMode, final boolean rerunMode)
    {
        if(finishMode)
        {
	    boolean focused = false;
            esbDelete.setEnabled(true);
            if(esbDisplay.isVisible())
            {
                esbDisplay.setEnabled(true);
		esbDisplay.requestFocus();
		focused = true;
            }
            if(esbDownload.isVisible())
            {
                esbDownload.setEnabled(true);
		if(!focused)
		{
			esbDownload.requestFocus();
			focused = true;
		}
                if (mailer.mail())
                    esbMail.setEnabled(true);
            }
            if(esbRerun.isVisible())
            {
                esbRerun.setEnabled(rerunMode);
		if(!focused && rerunMode)
		{
			esbRerun.requestFocus();
			focused = true;
		}
            }
	    if(bSaveButtonActive)
            {
                esbSave.setEnabled(true);
		if(!focused)
		{
			esbSave.requestFocus();
			focused = true;
		}
            }
	    if(!focused) esbDelete.requestFocus();
        }
        else
        {
            esbDelete.setEnabled(false);
            esbDisplay.setEnabled(false);
            esbDownload.setEnabled(false);
            esbMail.setEnabled(false);
            if (esbRerun.isVisible())
            {
                esbRerun.setEnabled(rerunMode);
                esbRerun.requestFocus();
            }
            esbSave.setEnabled(false);
        }
    }	//setButtons

    /**
     * Used after a rerun starts. It drops the cached status and reads a fresh one; a status code
     * of 3 resets the plan on the server. It then refreshes the tables and blanks every advanced
     * value, since those belong to the earlier run.
     */
    private void updateTableStatus()
    {
        epb.reset();
        planStatus = null;
        int gs = -1;
        try
        {
            ReadPlanStatus();
        }
        catch (JHLException e)
        {
            callMessageDialog("Scan Progress Component", e.getMessage());
            planStatus = null;
        }
        if (planStatus != null) gs = planStatus.getPlanStat();
        if (gs < 0) gs=8;
        if(gs == 3)
        {
            try
            {
                plan.setLxmpConnection(lxmpCon);
                Plan.resetPlan(plan.getUniquePlanName(), lxmpCon);
            }
            catch (JHLException e)
            {
                callMessageDialog("Scan Progress Component", e.getMessage());
            }
        }
        updateTables();
        for (int k=0;k < advTitle.length;k++)
        {
            jTableAdvance.setValueAt(advDetails[k][0],k,0);
            jTableAdvance.setValueAt("",k,1);
        }
        advTabMod.fireTableStructureChanged();
        advTabMod.fireTableDataChanged();
        TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
        jTableAdvance.validate();
    }	//updateTableStatus

    /**
     * Shows the pending output window once and forgets it, so later calls do nothing until another
     * window is built.
     */
    private void showOutputWindow()
    {
        if (wActive != null)
        {
            wActive.setVisible(true);
            wActive.show();
            wActive.toFront();
            wActive = null;
        }
    }	//showOutputWindow

    private void callMessageDialog(final String caption, final String mesg)
    {
        MessageDialog.Message(frame, mesg, caption, -1, -1);
    }	//callMessageDialog

    /**
     * Pauses status checks and stops the timer, then deletes the output. A failure there is only a
     * warning: it is shown unless silent and never returned. A custom plan is then reset in mode 1
     * on its own connection; any other plan is deleted. The method returns that step's error text,
     * or null on success or when silent. Status checks are turned back on, but the timer stays
     * stopped.
     */
    private String deleteOutputAndPlan(final Plan plan, final int planType, final boolean silent)
    {
        String sMsg = null;

        activePlanCheck = false;
        stopTimerThread();

        try
        {
            if (!plan.deleteOutput())
                sMsg = "Warning: error during delete output.\nError: " +
                    plan.getErrorDetails();
        }
        catch (JHLException jhle)
        {
            jhle.printStackTrace();
            sMsg = "Warning: exception during delete output.\nError: " +
                jhle.getMessage();
        }
        if (sMsg != null)
        {
            if (!silent) callErrorMesg(sMsg);
            sMsg = null;
        }
        if (planType == CUSTOM_CHANNEL)
        {
            try
            {
                if (!Plan.resetPlan(plan.getUniquePlanName(), plan.getConnection(), 1))
                {
                    sMsg = plan.getErrorDetails();
                    if(sMsg == null)
                        sMsg ="Unspecified error during reset plan.";
                }
            }
            catch (JHLException jhle1)
            {
                sMsg = jhle1.getMessage();
                if(sMsg == null)
                    sMsg = "Unspecified exception during reset plan.";
            }
        }
        else
        {
            try
            {
                plan.deletePlan();
            }
            catch (JHLException jhle1)
            {
                sMsg = jhle1.getMessage();
                if(sMsg == null)
                    sMsg ="Unspecified exception during delete plan.";
            }
        }
        activePlanCheck = true;
        if (silent) sMsg = null;
        return sMsg;
    }	//deleteOutputAndPlan

    /**
     * Restores the saved status line once; later calls do nothing until makeOutputWindow saves a
     * line again.
     */
    void clearStatusLine()
    {
        if (sStatusMsg != null)
        {
            LxPortal.statusShow(sStatusMsg);
            sStatusMsg = null;
        }
    }

	/**
	 * Optional: while no panel is set, finishing a run changes no external button.
	 */
	public void setReferenceButtonPanel(final eSwingButPanel reference)
	{
		btnPanelRef=reference;
	}

	/**
	 * Display maps to a download when LxPortal.bDownloadTest is set; a source that matches no
	 * button returns -1.
	 */
	private int requestedAction(final Object source)
	{
		int command = -1;

		if(source.equals(esbDownload))
			command = ACT_DOWNLOAD;
		else if (source.equals(esbMail))
			command = ACT_MAIL;
		else if (source.equals(esbDisplay))
		{
			command = ACT_DISPLAY;
			if(LxPortal.bDownloadTest)
				command = ACT_DOWNLOAD;
		}
		else if (source.equals(esbSave))
			command = ACT_SAVE;
		else if (source.equals(esbRerun))
			command = ACT_RERUN;
		else if (source.equals(esbDelete))
			command = ACT_DELETE;

		return command;
	}	//requestedAction
}
