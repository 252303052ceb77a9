/*
 * Runs a three-card wizard (welcome message, now-or-later choice, plan progress) that builds a
 * plan for the service in the selected folder and then runs it at once, schedules it for a date,
 * or hands it to a task. init reads the applet parameters, opens the connection, resolves the
 * service and builds the panels, in that order. actionPerformed then moves through the cards,
 * tracking the current card in ScrNo and using busyFlag to block a second Finish while one is
 * running. stop and destroy shut down the progress timer, and destroy also closes the connection.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PlanExecutorApplet extends eSwingApplet implements ActionListener {
    private ImageMsgPanel welcomemsg;

    private NowLater nowlater;

    private PlanProgressComponent planprogress;

    private MultiplePlanCreator mpc;

    private CardLayout cardlayout;

    LxActionListener lxal;

    LxmpConnection lxmpCon;

    ConnectionService connservice;

    Plan plan;

    String sUserName;

    String sService;

    String connname;

    String planname;

    String remainingsteps;

    boolean result;

    private JPanel MainPnl;

    private JPanel Sub1Pnl;

    private JPanel Sub2Pnl;

    private eSwingButPanel btnPnl;

    /**
     * Holds the cards in the same order they are added to the card layout: welcome, NowLater,
     * progress.
     */
    private JComponent[] Screen = new JComponent[3];

    private Image img;

    /**
     * Index of the visible card: 0 is the welcome card and 1 is the date choice. Finish does
     * nothing unless this is 1, and Finish never changes it.
     */
    private int ScrNo = 0;

    String OpenMsg;

    String Title;

    String sPlanMode = null;

    /**
     * Stays -1 until init maps the mode parameter; it is passed to the progress component as its
     * display setting.
     */
    int iPlanShow = -1;

    Container contentpane = getContentPane();

    private long appletIndex;

    private eDesktopListener edtl;

    boolean openCon = false;

    /**
     * True between setButtons(false) and setButtons(true). A Finish pressed while it is set only
     * shows a message.
     */
    boolean busyFlag = false;

    private Folder fldCur;

    public void stop() {
        stopPPCTimer();
    }

    /**
     * This method stops planprogress timer thread if any
     */
    private void stopPPCTimer() {
        if (planprogress != null) {
            planprogress.stopTimerThread();
            planprogress.postponedDelete();
            // Clearing the field makes repeated stop or destroy calls skip the timer shutdown, and
            // makes start find nothing to resume.
            planprogress = null;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    public void destroy() {
        stopPPCTimer();
        if (lxmpCon != null) {
            lxmpCon.closeLxmpConnection();
            lxmpCon = null;
        }
        // Clears the portal status text once the applet is torn down.
        LxPortal.statusShow("");
    }

    public void actionPerformed(ActionEvent ae) {
        String e = ae.getActionCommand();
        // Cancel (in any letter case) and OK both remove this applet from the desktop through the
        // listener, using appletIndex.
        if (e.equalsIgnoreCase("cancel") || e.equals("OK")) {
            edtl.unloadContent(appletIndex);
            return;
        } else if (e == "Next>") {
            nowlater.planname.requestFocus();
            // Next is enabled only on the welcome card, so ScrNo becomes 1 and Finish takes Next's
            // place.
            ScrNo = ScrNo + 1;
            if (ScrNo == 1) {
                btnPnl.setFinishEnabled(true);
                btnPnl.setNextEnabled(false);
                btnPnl.setBackEnabled(true);
            }
            Sub2Pnl.setVisible(true);
            cardlayout.next(Sub1Pnl);
            repaint();
            return;
        } else if (e == "<Back") {
            // From the date card Back returns to the welcome card: Finish and Back are disabled,
            // and okToCancel restores the Cancel label.
            ScrNo = ScrNo - 1;
            if (ScrNo == 1) {
                btnPnl.setFinishEnabled(true);
                btnPnl.setNextEnabled(false);
                btnPnl.setBackEnabled(true);
            } else if (ScrNo == 0) {
                btnPnl.setFinishEnabled(false);
                btnPnl.setNextEnabled(true);
                btnPnl.setBackEnabled(false);
                btnPnl.okToCancel();
            }
            Sub2Pnl.setVisible(true);
            cardlayout.previous(Sub1Pnl);
            repaint();
            return;

        } else if (e == "Finish") {
            if (busyFlag) {
                myMsg("Scan is already in execution state.\nAnother task cannot be executed now.");
                return;
            }
            // Finish acts only on the date and time card.
            if (ScrNo != 1)
                return;
            String errormsg = nowlater.validateName();
            if (errormsg != null) {
                myMsg(errormsg);
                return;
            }
            setButtons(false);
            mpc = new MultiplePlanCreator(nowlater.getPlanName(), lxmpCon);
            // 0 = execute now, 1 = execute at a scheduled date, 2 = create a task
            int iAt = 0;

            String schAt = "now";
            // Choosing Later requires a date. iAt becomes 1, or 2 when the task executor is
            // enabled, and the schedule marker "$" replaces "now".
            if (nowlater.getRadioValue().equals("Later")) {
                if (nowlater.getPlanDate(true) == null) {
                    myMsg("Please choose a date from the calendar.");
                    setButtons(true);
                    return;
                }
                iAt = 1;
                schAt = "$";
                if (LxPortal.useTaskExecutor)
                    iAt = 2;
            }
            String errMssg = null;
            // Passes the service's plan name, the connection profile name and the schedule marker
            // to the creator before the plan is fetched.
            mpc.appendData(planname, connname, schAt);
            try {
                plan = mpc.getPlan("");
                if (plan == null) {
                    errMssg = "Failed to retrieve scan data.";
                }
            } catch (MPCException me) {
                // A creator exception is reported as a name clash and a null plan as a retrieval
                // failure. In both cases the buttons are turned back on so the user can retry.
                errMssg = "Please give another task name.";
            }
            if (errMssg != null) {
                myMsg(errMssg);
                setButtons(true);
                return;
            }
            // For example, plan name "Weekly" and service "Sales" give "Weekly- Sales".
            String sPlanName = nowlater.getPlanName() + "- " + sService;
            if (iAt == 2) {
                // The task id has the form "0;taskname=<plan>@<user>@<host>". If createTask fails,
                // iAt drops to 1, so the plan is scheduled through executePlan with the chosen
                // date instead.
                eTask et = new eTask(new StringBuffer().append("0").append(";taskname=").append(nowlater.getPlanName())
                        .append("@").append(sUserName).append("@").append(LxPortal.sHostName).toString());
                // Task arguments: "<user>@<host>;<plan>- <service>;<mode>".
                String xargs = new StringBuffer().append(sUserName).append("@").append(LxPortal.sHostName).append(";")
                        .append(sPlanName).append(";").append(sPlanMode).toString();
                if (et.createTask(lxmpCon, nowlater.getPlanDate(true), xargs, sService)) {
                    try {
                        // Once the task exists, the plan is closed here and any error from closing
                        // is ignored.
                        plan.closePlan();
                    } catch (Exception ce) {
                    }
                    showTaskStart();
                } else {
                    iAt = 1;
                }
            }
            if (iAt == 0) {
                try {
                    // Immediate run: executePlan gets a null date. The progress component then
                    // takes the button panel and shows progress before the wizard switches to the
                    // last card.
                    result = plan.executePlan(sUserName, sPlanName, sPlanMode, null);
                    planprogress.setReferenceButtonPanel(btnPnl);
                    planprogress.showPlanProgress(plan, iPlanShow, getAppletContext());
                } catch (JHLException je) {
                    je.printStackTrace();
                    myMsg(je.getMessage());
                    setButtons(true);
                    return;
                }
                // The progress card is shown once executePlan has returned.
                btnPnl.setBackEnabled(false);
                Sub2Pnl.setVisible(true);
                cardlayout.last(Sub1Pnl);
                repaint();
            } else {
                if (iAt == 1) {
                    try {
                        // Scheduled run: the date comes from NowLater, and a confirmation dialog
                        // shows the same date as text. When task creation succeeded (iAt still 2),
                        // neither branch runs.
                        result = plan.executePlan(sUserName, sPlanName, sPlanMode, nowlater.getPlanDate(true));
                        showTaskStart();
                    } catch (JHLException je) {
                        je.printStackTrace();
                        myMsg(je.getMessage());
                        setButtons(true);
                        return;
                    }
                }
            }
            // After a successful submit the buttons are turned back on, which clears busyFlag.
            // Cancel becomes OK so the next press unloads the applet, and Finish and Back stay
            // disabled so the plan cannot be sent again from this wizard.
            setButtons(true);
            btnPnl.cancelToOk();
            btnPnl.btnCancel.requestFocus();
            btnPnl.setFinishEnabled(false);
            btnPnl.setBackEnabled(false);
        }
    }

    /**
     * Builds the main panel with the card panel in the center and the button panel to the south,
     * sized from the applet bounds. It also loads the image from parameter 2, which
     * addEnvDetPanels needs, so this method must run first.
     */
    private void addGUI() {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        int x = getBounds().x;
        int y = getBounds().y;
        int wd = getBounds().width - 10;
        int ht = getBounds().height - 10;
        MainPnl = new eSwingPanel(false);
        MainPnl.setLayout(new BorderLayout());
        contentpane.add(MainPnl);
        MainPnl.setBounds(x, y, wd, ht - 35);
        Sub1Pnl = new eSwingPanel(true);
        cardlayout = new CardLayout(5, 5);
        Sub1Pnl.setLayout(cardlayout);
        Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
        MainPnl.add(Sub1Pnl, "Center");
        Sub2Pnl = new eSwingPanel(false);
        Sub2Pnl.setLayout(new GridLayout(0, 1));
        MainPnl.add(Sub2Pnl, "South");
        // The button strip takes the main height less 292. For example, an applet 450 high gives
        // ht 440, a main height of 405 and a strip 113 high.
        Sub2Pnl.setBounds(0, 0, (MainPnl.getBounds()).width, (MainPnl.getBounds()).height - 292);
        btnPnl = new eSwingButPanel();
        btnPnl.setBounds((Sub2Pnl.getBounds()).x, (Sub2Pnl.getBounds()).y, (Sub2Pnl.getBounds()).width,
                (Sub2Pnl.getBounds()).height);
        btnPnl.addSwingButPanelListener(this);
        img = LxPortal.loadImage(getParameter(2));
        Sub2Pnl.add(btnPnl);
    }

    private void addEnvDetPanels() {
        welcomemsg = new ImageMsgPanel(img, OpenMsg, 520, 320);
        nowlater = new NowLater(img, btnPnl);
        // Needs the connection and folder that init sets before calling this method.
        planprogress = new PlanProgressComponent(512, lxmpCon, false, fldCur);
        Screen[0] = welcomemsg;
        Screen[1] = nowlater;
        Screen[2] = planprogress;
        Sub1Pnl.add("Screen[0]", welcomemsg);
        Sub1Pnl.add("Screen[1]", nowlater);
        Sub1Pnl.add("Screen[2]", planprogress);
        // Starts on the welcome card, where Back and Finish stay disabled until Next is pressed.
        cardlayout.first(Sub1Pnl);
        btnPnl.setBackEnabled(false);
        btnPnl.setFinishEnabled(false);
    }

    /**
     * When a plan is already in progress, its display is shown again and the tree menu listener is
     * passed along as well.
     */
    public void start() {
        if (planprogress != null && planprogress.plan != null) {
            planprogress.showPlanProgress(planprogress.plan, iPlanShow, getAppletContext(), lxal);
        }
    }

    private void setButtons(boolean flag) {
        // busyFlag is set before the buttons are disabled and cleared only after they are enabled
        // again. Finish, Back and Cancel always change together.
        if (!flag)
            busyFlag = true;
        btnPnl.setFinishEnabled(flag);
        btnPnl.setBackEnabled(flag);
        btnPnl.setCancelEnabled(flag);
        if (flag)
            busyFlag = false;
    }

    private void myMsg(String msg) {
        MessageDialog.okMessage(Title, msg);
    }

    public void init() {
        Title = getParameter(1);
        setStyle(Title);
        // The connection is built from the applet's outpost. An open failure is shown to the user,
        // and openCon stays false.
        lxmpCon = new LxmpConnection(super.getOutPost());
        try {
            openCon = lxmpCon.openLxmpConnection();
        } catch (Exception e) {
            e.printStackTrace();
            myMsg(e.getMessage());
        }
        lxal = getTreeMenuPane();
        fldCur = (Folder) lxal.getCurrentSelection();
        // The applet's own folder, when present, overrides the tree selection.
        if (super.getFolder() != null)
            fldCur = (Folder) super.getFolder();
        OpenMsg = LxPortal.getWelcomeMsg(getParameter(0), lxmpCon);
        Title = getParameter(1);
        sPlanMode = getParameter(3);
        // Parameter 3 is parsed as an integer: 0 gives "Download" with show value 2, 1 gives
        // "Display" with 1, and anything else, including a missing parameter, gives "Display" with
        // 2. Non-numeric text makes Integer.parseInt throw.
        if (sPlanMode != null) {
            iPlanShow = Integer.parseInt(sPlanMode);
        }
        switch (iPlanShow) {
        case 0: {
            sPlanMode = "Download";
            iPlanShow = 2;
            break;
        }
        case 1: {
            sPlanMode = "Display";
            iPlanShow = 1;
            break;
        }
        default: {
            sPlanMode = "Display";
            iPlanShow = 2;
        }
        }
        edtl = getDesktopListener();
        sUserName = LxPortal.PROFILE;
        connservice = lxal.getCurrentService(fldCur);
        sService = connservice.lxFolderName;
        connname = connservice.getConnectionProfile().getProfileName();
        appletIndex = getIndex();
        planname = connservice.getPlanName();
        addGUI();
        addEnvDetPanels();
        // The main panel is shown only if the connection opened.
        if (openCon)
            MainPnl.setVisible(true);
    }

    private void showTaskStart() {
        MessageDialog.Message(LxPortal.parentFrame, new StringBuffer().append("Task will get executed on ")
                .append(nowlater.getPlanDateString()).append(".").toString(), Title, -1, -1);
    }
}
