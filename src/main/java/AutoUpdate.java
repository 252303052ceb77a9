/*
 * Runs a five-card wizard applet that fetches update details, downloads updates to the server and
 * starts their installation. init builds the cards and a shared Back/Next/Close bar.
 * actionPerformed moves between cards, calling enableButtons(direction) before each CardLayout
 * move so the buttons match the card being entered. Slow calls run on AutoThread: mode 1 fetches
 * update details after login, and mode 2 starts a server-side download that eTimer ticks poll
 * through getPercentageDone until markDownloadReady ends it. Fields such as sUpdateDetails, the
 * saved cursor, the timer and the error text are shared by the button handler, the worker thread
 * and the timer callback.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutoUpdate extends eSwingApplet
implements ActionListener, TimerListener {

	private eDesktopListener edtl;

	LxmpConnection lxmpObject;	  // LXMP object

	private Container cPane;
	private Container conPane;
	private Frame frame;

	private eSwingPanel panelMain;
	CardLayout cardlayout;

	JPanel Sub1Pnl;
	private JPanel btnPanel;

	eSwingButton btnClose;
	eSwingButton btnCancel;
	eSwingButton btnNext;
	eSwingButton btnBack;
	private eSwingButton btnInstall;
	eSwingButton btnDownload;

	private eSwingLabel cnt1Lbl;
	private eSwingLabel cnt2Lbl;
	private eSwingLabel cnt3Lbl;
	private eSwingButton cnt1Btn;
	private eSwingButton cnt2Btn;
	private eSwingButton cnt3Btn;

	private eSwingLabel presLbl;

	private ImageMsgPanel updName;

	private int AppWidth;
	private int AppHeight;

	private JDialog detDlg;

	/**
	 * Cards in wizard order: 0 intro, 1 proxy, 2 login, 3 download, 4 install. The indices must
	 * match the order the cards are added to Sub1Pnl, because enableButtons computes the target
	 * index arithmetically while CardLayout moves by insertion order.
	 */
	private JComponent Screen[] = new JComponent[5];

	private final static String sMesgTitle = "Automatic Update";

	private static final int BTN_PANEL_H = 35;

	private final static String MSG_PRES =
		"Updates are already downloaded to your server.";

	private final static String[] sUsrCols ={
		"User Name"};

	private final static String[] sRmtCols ={
		"User Name", "IP Address"};

	private final static String[] sTskCols ={
		"Task", "State"};

	/**
	 * Column widths for the detail dialogs, one entry per column name in the matching array above.
	 */
	private int[] iHdrUser ={ 75 };
	private int[] iRmtUser ={ 75, 100 };
	private int[] iHdrTask ={ 275, 125 };

	private String[][] localUsers;
	private String[][] remoteUsers;
	private String[][] taskDetails;

	/**
	 * Created by getAvailableUpdates only when a progress bar is set; null means no tick handling,
	 * which timerTicked checks first.
	 */
	eTimer eTmr = null;

	private eSwingProgressBar epb1;
	private eSwingProgressBar epb2;
	eSwingProgressBar epb;

	/**
	 * Timer ticks since the worker started; reset at the start of AutoThread.run.
	 */
	int iTmrActive;

	Frame fr;
	/**
	 * Cursor saved before the wait cursor is shown; non-null means it still has to be restored.
	 */
	Cursor myCursor = null;

	/**
	 * Filled from SecureWeb: [0] status text, [1] version suffix (empty when there is none), [2]
	 * size in bytes, [3] value passed to LOC_CheckUpdates and StartInstallation.
	 */
	String[] sUpdateDetails = null;

	private boolean bLoadUpdates;
	/**
	 * True while a server-side download runs and its percentage is polled; destroy uses it to kill
	 * that step.
	 */
	boolean bStatusEnquiry;
	private boolean bWasKilled;
	/**
	 * Error text gathered while polling; null when the download finished without error.
	 */
	private String sErrorReported;

	SecureWeb WebServer;

	/**
	 * Discarding the timer ends polling; the bar is marked complete only if it is shown.
	 */
	private void resetTimer() {
		if ( eTmr != null ) {
			eTmr.stop();
			eTmr = null;
			if ( (epb != null) && epb.isVisible() ) {
				epb.setComplete();
			}
		}
	}

	/**
	 * The running download step is killed first, while the connection is still open, before the UI
	 * is restored and the connection closed; the tool entry disabled in init is re-enabled last.
	 */
	public void destroy() {

		if (bStatusEnquiry) {
			bStatusEnquiry = false;
			lxmpObject.LCM_KillStep();
		}

		if ( myCursor != null ) {
			fr.setCursor(myCursor);
			myCursor = null;
		}

		if ( epb != null ) {
			epb.setVisible(false);
		}

		resetTimer();

		if (lxmpObject != null) {
			lxmpObject.closeServerEnd();
			lxmpObject.closeLxmpConnection();
			lxmpObject = null;
		}

		if ( detDlg != null ) {
			detDlg.dispose();
			detDlg = null;
		}
		
		ToolObj.setToolEnabled(ToolObj.TOOL_AUTO_UPDATE, true);
	}

	/**
	 * Ends a download, whether it completed, failed while polling or was canceled, and restores
	 * the cursor and buttons.
	 */
	private void markDownloadReady() {

		bStatusEnquiry = false;

		if ( epb != null ) {
			epb.setVisible(false);
		}

		resetTimer();

		if ( myCursor != null ) {
			fr.setCursor(myCursor);
			myCursor = null;
		}

		btnCancel.setVisible(false);
		btnBack.setEnabled(true);
		btnClose.setEnabled(true);
		// A cancel is reported like an error, so the wizard stays on the download card with
		// Download re-enabled for a retry.
		if (bWasKilled) {
			sErrorReported = "Download operation was canceled.";
		}
		// On success enableButtons(1) runs before the move, so checkActivity refreshes the counts
		// for the install card.
		if (sErrorReported == null) {
			enableButtons(1);
			cardlayout.next(Sub1Pnl);
		}
		else {
			myMsg(sErrorReported);
			btnDownload.setEnabled(true);
		}
	}

	public void actionPerformed(ActionEvent evt) {

		if (evt.getSource() == btnDownload) {
			// Clearing the kill flag keeps an earlier cancel from being reported when this
			// download finishes.
			bWasKilled = false;
			getAvailableUpdates(2);
		}
		else if (evt.getSource() == btnCancel) {
			boolean bRes = false;
			// myMsg returns 0 for confirmation; the cancel counts only if the server accepts the
			// kill, otherwise polling continues.
			if (myMsg("Are you sure to cancel the download operation?",
					  0) == 0 ) {
				bRes = lxmpObject.LCM_KillStep();
			}
			if (bRes) {
				bWasKilled = true;
				btnCancel.setVisible(false);
				markDownloadReady();
			}
		}
		else if (evt.getSource() == btnNext) {
			if ( Screen[1].isShowing() ) {
				if (!WebServer.validateProxy()) {
					return;
				}
				enableButtons(1);
				cardlayout.next(Sub1Pnl);
			}
			else if ( Screen[2].isShowing() ) {
				// Next does not switch cards here: the buttons are disabled and AutoThread mode 1
				// moves to the download card on success or re-enables the buttons on failure.
				if (!WebServer.checkLoginFields()) {
					return;
				}
				enableButtons(false);
				getAvailableUpdates(1);
			}
			else {
				enableButtons(1);
				cardlayout.next(Sub1Pnl);
			}
		}
		else if (evt.getSource() == btnBack) {
			enableButtons(-1);
			cardlayout.previous(Sub1Pnl);
		}
		else if (evt.getSource() == btnInstall) {
			if (myMsg("This will terminate your session as well as the server components." +
				"\nDo you want to proceed?", 0) != 0 ) {
					return;
			}
			try {
				// Logout step 1 runs before installation starts and step 2 only once
				// StartInstallation reports success.
				edtl.logoutFromTree(1);
				myMsg("Make sure to close all browser sessions\nbefore using the portal again.");
				if ( lxmpObject.StartInstallation(sUpdateDetails[3])) {
					edtl.logoutFromTree(2);
					return;
				}
				myMsg("Failed to start upgrade process.");
			}
			catch (Exception e) {
				myMsg("Failed to start upgrade process.\nDetails: " + e.getMessage());
			}
		}
		else if (evt.getSource() == btnClose) {
			edtl.unloadContent(getIndex());
		}
		else if (evt.getSource() == cnt1Btn) {
			showDetails("Logged-in Users", sUsrCols, localUsers, iHdrUser, 200, 250);
		}
		else if (evt.getSource() == cnt2Btn) {
			showDetails("Remote Users", sRmtCols, remoteUsers, iRmtUser, 250, 250);
		}
		else if (evt.getSource() == cnt3Btn) {
			showDetails("Active Tasks", sTskCols, taskDetails, iHdrTask, 400, 300);
		}
	}

	/**
	 * Called on each eTimer tick (1000 ms set in getAvailableUpdates).
	 */
	public void timerTicked(String sMsg) {

		if ( eTmr != null ) {

			if ( epb.isComplete() ) {
				markDownloadReady();
			}
			else {
				iTmrActive ++;

				if (bStatusEnquiry) {
					int iPerc = getPercentageDone();
					if ( iPerc >= 100 ) {
						markDownloadReady();
						return;
					}
					// Example: after 10 ticks at 25% the step becomes 100 * 10 / 25 = 40; iPerc is
					// never 0 because getPercentageDone raises values at or below 0 to 1.
					epb.setStep(100 * iTmrActive / iPerc);
				}

				epb.progress(iTmrActive);
			}
		}
	}

	/**
	 * Builds the download card: a header relabelled by enableButtons, a label showing MSG_PRES
	 * when updates already sit on the server, the epb2 bar and Cancel/Download buttons shown and
	 * hidden by the download flow.
	 */
	private void makeScreen2(int iW, int iH) {
		updName = new ImageMsgPanel(null, "No updates available", iW, 80);
		updName.setLayout(new FlowLayout(FlowLayout.CENTER));

		Container plb = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		presLbl = new eSwingLabel("", 250, 25);
		plb.add(presLbl);

		epb2 = new eSwingProgressBar(AppWidth - 40, 25);
		epb2.setStepColor(Color.blue);
		epb2.setVisible(false);
		plb.add(epb2);

		final JPanel btnPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		btnPanel1.setPreferredSize(new Dimension(AppWidth, BTN_PANEL_H));

		btnCancel = new eSwingButton("Cancel", 85, 23);
		btnCancel.setToolTipText("Click here to cancel download operation");
		btnCancel.setVisible(false);
		btnCancel.addActionListener(this);

		btnDownload  = new eSwingButton("Download", 85, 23);
		btnDownload.setToolTipText("Click here to download updates to your server");
		btnDownload.addActionListener(this);

		btnPanel1.add(btnCancel);
		btnPanel1.add(btnDownload);

		eSwingPanel PP = new eSwingPanel( new BorderLayout(), false);
		PP.add(updName, BorderLayout.NORTH);
		PP.add(plb, BorderLayout.CENTER);
		PP.add(btnPanel1, BorderLayout.SOUTH);

		Screen[3] = PP;
		Sub1Pnl.add("Screen[3]", PP);
	}

	private String[][] extractUsers( Vector vLst, int nCols ) {

		int iNum = vLst.size();
		if ( nCols == 2 ) {
			iNum /= 2;
		}

		String[][] sResult = new String[iNum][nCols];
		int idx = 0;

		for ( int i = 0; i < iNum; i++ ) {

			sResult[i][0] = (String) vLst.elementAt(idx);
			idx ++;

			if ( nCols == 2 ) {
				sResult[i][1] = (String) vLst.elementAt(idx);
				idx ++;
			}
		}
		return sResult;
	}

	/**
	 * On IOException the error text is recorded and resp stays null, so 100 is returned and
	 * timerTicked ends the download through markDownloadReady, which shows the error.
	 */
	private int getPercentageDone() {

		int iPerc = 0;
		String resp = null;
		LxmpError  xmpErr;

		try {
			resp = lxmpObject.LOC_DownLoadStatus();
		}
		catch (IOException e) {
			xmpErr = lxmpObject.getErrorInfo();
			if (xmpErr != null) {
				sErrorReported = xmpErr.Text;
				if (xmpErr.Details != null) {
					sErrorReported =
						sErrorReported + "\n" + xmpErr.Details.Text;
				}
			}
			else {
				sErrorReported = "Failure to retrieve download status.\nDetails: " + e.getMessage();
			}
		}

		if (resp == null) {
			iPerc = 100;
		}
		else {
			iPerc = new Integer(resp).intValue();
			// Raising values at or below 0 to 1 keeps timerTicked from dividing by zero.
			if (iPerc <= 0) {
				iPerc = 1;
			}
		}
		return iPerc;
	}

	/**
	 * Returns the number of active plans and stores them in taskDetails for the View dialog; when
	 * LOC_ConnectToLDF fails allTasks stays null and 0 is returned.
	 */
	private int getActiveTasks() {

		int count = 0;
		String[] allTasks = null;

		try {
            		if (lxmpObject.LOC_ConnectToLDF()) {
            			allTasks = lxmpObject.LDF_GetAllActivePlans(null);
            		}
		} catch (IOException e) {
			LxmpUtils.ConsMesg("AutoUpdate.getActiveTasks: failure [" + e.getMessage() + "]");
			myMsg("Failed to retrieve active tasks");
		}

		if (allTasks != null && allTasks.length > 0) {

			int iPlnState;
			// Sized for the worst case, then copied into an exact-size taskDetails. Example: 6
			// entries are 3 plans; if 2 are active, taskDetails gets 2 rows.
			String[][] sTasks = new String[allTasks.length][2];

			// entries come in pairs: plan name followed by its state
			for (int i = 0; i < allTasks.length; i+= 2) {
				iPlnState = new Integer(allTasks[i + 1]).intValue();
				if (PlanStatus.isPlanActive(iPlnState)) {
					sTasks[count][0] = allTasks[i];
					sTasks[count][1] = PlanStatus.stateToString(iPlnState);
					count++;
				}
			}

			// taskDetails is replaced only when count is above 0; otherwise older rows stay, but
			// checkActivity then disables cnt3Btn.
			if (count > 0) {
				int idx = 0;
				taskDetails = new String[count][2];
				for (int i=0; i < count; i++) {
					taskDetails[idx][0] = sTasks[i][0];
					taskDetails[idx][1] = sTasks[i][1];
					idx ++;
				}
			}
		}
		return count;
	}

	/**
	 * Sets button states for the card at the showing index plus iDir and is called before the
	 * CardLayout move; if no card is showing, Next, Back and Install are all disabled.
	 */
	void enableButtons(int iDir) {
		boolean bN = false;
		boolean bB = false;
		boolean bI = false;
		int iCur = -1;

		for (int i = 0; i < Screen.length; i++) {
			if ( Screen[i].isShowing() ) {
				iCur = i;
				break;
			}
		}

		if (iCur >= 0) {
			iCur += iDir;
			// Intro card: Next only.
			if (iCur <= 0) {
				bN = true;
			}
			else if (iCur >= (Screen.length - 1)) {
				bI = checkActivity();
				bB = true;
			}
			else {
				bN = true;
				bB = true;

				// Download card: Next is enabled only when updates were found and are already on
				// the server; while bLoadUpdates is true the user must press Download and
				// markDownloadReady moves on.
				if (iCur == 3) {
					// Making epb2 the active bar lets getAvailableUpdates create a timer for the
					// download.
					epb = epb2;
					String sRes = updatesAvailable();
					if (sRes == null) {
						sRes = "No updates necessary or available.";
						bN = false;
					}
					updName.changeLabel(sRes);
					btnDownload.setEnabled(bLoadUpdates);
					if (bLoadUpdates) {
						bN = false;
					}
				}
				else {
					epb = epb1;
				}
			}
		}

		btnNext.setEnabled(bN);
		btnBack.setEnabled(bB);
		btnInstall.setEnabled(bI);
	}

	/**
	 * iTy 1 fetches details, 2 downloads; the initial step is 20 * iTy, so 20 or 40. The timer is
	 * created here but started by the worker's run, and the polling flag and error text are
	 * cleared before the worker starts.
	 */
	private void getAvailableUpdates(int iTy) {

		myCursor = LxPortal.LxCursor;
		fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		if (epb != null) {
				eTmr = new eTimer("au1", 1000);
				eTmr.addTimerListener(this);
				epb.reset();
				epb.setStep(20 * iTy);
				epb.setVisible(true);
		}
		bStatusEnquiry = false;
		sErrorReported = null;
		new AutoThread(this, iTy).start();
	}

	/**
	 * false disables Close, Back and Next during a fetch; true re-enables only Close, leaving Back
	 * and Next to enableButtons(int).
	 */
	void enableButtons(boolean bAll) {
		btnClose.setEnabled(bAll);
		if (!bAll) {
			btnBack.setEnabled(false);
			btnNext.setEnabled(false);
		}
	}

   	/**
   	 * Builds the five cards in index order and shows the first.
   	 */
   	private void addCards( int iW, int iH)
   	{

		ImageMsgPanel updName = new ImageMsgPanel(null,
		"This wizard will guide you through the automatic update process of server components.\n" +
		"Login to the update server is required and you are requested to supply the necessary values.\n\n" +
		"Available updates can be downloaded to your server after which the installation process can be started" +
		" when no activity is taking place on the server.\n\n" +
		"Alternatively, updates are installed when the server components are restarted.", iW, iH);

		eSwingPanel PP = new eSwingPanel( new BorderLayout(), false);
		PP.add(updName, BorderLayout.CENTER);
		Screen[0] = PP;
		Sub1Pnl.add("Screen[0]", PP);

		// The proxy and login cards come from SecureWeb, which later checks their fields through
		// validateProxy and checkLoginFields.
		Screen[1] = WebServer.makeProxyScreen(lxmpObject, iW, iH);
		Sub1Pnl.add("Screen[1]", Screen[1]);

		Screen[2] = WebServer.makeSecureScreen(lxmpObject, iW, iH, null);
		Sub1Pnl.add("Screen[2]", Screen[2]);

		WebServer.setInitialFocus();

		makeScreen2(iW, iH);

		// This assigns the local declared at the top of this method, not the field, so the field
		// keeps the download card header from makeScreen2 that enableButtons relabels.
		updName = new ImageMsgPanel(null,
		"Updates for server components can be installed when\n- no other users are logged-in, and\n" +
		"- no scans are currently executing.\n\n" +
		"When it is not possible to install the updates right now, they will be handled next time that the server components are started.",
		iW, 95);
		updName.setLayout(new FlowLayout(FlowLayout.CENTER));

		Container plb1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		eSwingLabel uNam1 = new eSwingLabel("Logged-in Users", 100, 25);
		// Each View button opens the matching list; checkActivity enables it only when its count
		// is above zero.
		cnt1Btn = makeButton(uNam1.getText());
		eSwingLabel mrg1 = new eSwingLabel("", 30, 25);
		cnt1Lbl = new eSwingLabel("", 10, 25);

		plb1.add(mrg1);
		plb1.add(uNam1);
		plb1.add(cnt1Lbl);
		plb1.add(cnt1Btn);

		Container plb2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		eSwingLabel uNam2 = new eSwingLabel("Remote Users", 100, 25);
		cnt2Btn = makeButton(uNam2.getText());
		eSwingLabel mrg2 = new eSwingLabel("", 30, 25);
		cnt2Lbl = new eSwingLabel("", 10, 25);

		plb2.add(mrg2);
		plb2.add(uNam2);
		plb2.add(cnt2Lbl);
		plb2.add(cnt2Btn);

		Container plb3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		eSwingLabel uNam3 = new eSwingLabel("Active Tasks", 100, 25);
		cnt3Btn = makeButton(uNam3.getText());
		eSwingLabel mrg3 = new eSwingLabel("", 30, 25);
		cnt3Lbl = new eSwingLabel("", 10, 25);

		plb3.add(mrg3);
		plb3.add(uNam3);
		plb3.add(cnt3Lbl);
		plb3.add(cnt3Btn);

		JPanel plUser = new JPanel(new GridLayout(0, 1));
		plUser.setPreferredSize(new Dimension(AppWidth, 110));
		plUser.add(plb1);
		plUser.add(plb2);
		plUser.add(plb3);

		final JPanel btnPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		btnPanel1.setPreferredSize(new Dimension(AppWidth, BTN_PANEL_H));

		btnInstall  = new eSwingButton("Install");
		btnInstall.setToolTipText("Click here to install available updates");
		btnInstall.addActionListener(this);
		btnPanel1.add(btnInstall);

		PP = new eSwingPanel( new BorderLayout(), false);
		PP.add(updName, BorderLayout.NORTH);
		PP.add(plUser, BorderLayout.CENTER);
		PP.add(btnPanel1, BorderLayout.SOUTH);

		Screen[4] = PP;
		Sub1Pnl.add("Screen[4]", PP);

		cardlayout.first(Sub1Pnl);
	}

	/**
	 * iTy is passed as the dialog type; callers treat a return of 0 as yes.
	 */
	public int myMsg( String sMes, int iTy ) {

		return MessageDialog.Message(frame, sMes, sMesgTitle,
						-1, iTy);
	}

   	public void init()
   	{
   		setStyle(sMesgTitle);

   		// get the pointer to the frame
		fr = LxPortal.parentFrame;

		edtl = getDesktopListener();
		
		ToolObj.setToolEnabled(ToolObj.TOOL_AUTO_UPDATE, false);

		// A failure is only logged, so later calls on lxmpObject may run on an unopened
		// connection.
		try {
			lxmpObject = new LxmpConnection();
			lxmpObject.openLxmpConnection();
		}
		catch (Exception ex) {
			LxmpUtils.ConsMesg("AutoUpdate.init: failure to open connection [" + ex.getMessage() + "]");
		}

		cPane = getContentPane();
		conPane = cPane;
		// Walks up the parent chain to the enclosing Frame, used as owner of the message dialogs.
		while (!(conPane instanceof Frame)) {
			conPane = conPane.getParent();
		}
		frame = (Frame) conPane;
		cPane.setLayout( new BorderLayout());

		int nXPos = getBounds().x;
		int nYPos = getBounds().y;
		// 10 px are kept as margin on each dimension.
		AppWidth = getBounds().width - 10;
		AppHeight = getBounds().height - 10;

      		//
      		//  Create the panel for the actual work.
      		//
		WebServer = new SecureWeb(frame, sMesgTitle, AppWidth, BTN_PANEL_H);

		panelMain = new eSwingPanel(new BorderLayout(5, 10), false);
		panelMain.setBounds(nXPos, nYPos, AppWidth , AppHeight);

      		//
		// Create the JPanel that will be the second panel.
		//
		Sub1Pnl = new eSwingPanel( AppWidth, AppHeight - 30, true);

		cardlayout =  new CardLayout(10, 10);
		Sub1Pnl.setLayout(cardlayout);
		Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));

		panelMain.add(Sub1Pnl, BorderLayout.CENTER);

		//
		//  Add the button panel...
		//
		btnPanel = new JPanel();
		btnPanel.setLayout( new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnPanel.setPreferredSize(new Dimension(AppWidth, 30));

		btnClose = new eSwingButton("Close");
		btnClose.setToolTipText("Click here to quit");
		btnClose.addActionListener(this);

		btnNext = new eSwingButton("Next");
		btnNext.setToolTipText("Activate next step");
		btnNext.addActionListener(this);

		btnBack = new eSwingButton("Back");
		btnBack.setEnabled(false);
		btnBack.setToolTipText("Back to previous step");
		btnBack.addActionListener(this);

		btnPanel.add( btnBack );
		btnPanel.add( btnNext );
		btnPanel.add( btnClose );
      		//
      		//Add panel to panel
      		//
      		panelMain.add(btnPanel, BorderLayout.SOUTH);

      		// Cards are 40 px narrower than the applet area and exclude the button bar height.
      		addCards(AppWidth - 40, AppHeight - BTN_PANEL_H);

		cPane.add(panelMain, BorderLayout.CENTER);
   	}

   	/**
   	 * Refreshes the three counts and View buttons; returns true only when users, remote users and
   	 * tasks are all zero.
   	 */
   	private boolean checkActivity() {

   		boolean bRes = false;

		int[] iUsers = getLoggedInUsers();
		cnt1Lbl.setText( "" + iUsers[0] );
		cnt2Lbl.setText( "" + iUsers[1] );

		int iTasks = getActiveTasks();
		cnt3Lbl.setText( "" + iTasks );

		if ( (iUsers[0] == 0) && (iUsers[1] == 0) && (iTasks == 0) ) {
			bRes = true;
		}

		cnt1Btn.setEnabled( iUsers[0] > 0 );
		cnt2Btn.setEnabled( iUsers[1] > 0 );
		cnt3Btn.setEnabled( iTasks > 0 );

		return bRes;
	}

	public int myMsg( String sMes ) {

		return MessageDialog.Message(frame, sMes, sMesgTitle,
						-1, -1);
	}

   	private int[] getLoggedInUsers() {

		int i1, i2;
   		String[] allUsers = null;
   		Vector vLi = new Vector();
   		Vector vR = new Vector();
   		String sLine, sU, sA;
   		StringTokenizer sToken;
   		  		
   		try {
			allUsers = lxmpObject.LOC_UserList(2);
   		}
   		catch (IOException e) {
			LxmpUtils.ConsMesg("AutoUpdate.getLoggedInUsers: failure ["+e.getMessage()+"]");
			myMsg("Failed to retrieve logged-in users");
   		}

		i1 = 0;
		i2 = 0;
		
   		if (allUsers != null && allUsers.length > 0) {
   			for (int i=0; i<allUsers.length; i++) {
   				sLine = allUsers[i];
   				sToken = new StringTokenizer(sLine,";");
   				if (sToken.countTokens() >= 2) {
   					sU = sToken.nextToken();
   					if ( sU.equals("2") || sU.equals("3") ) {
   						sU = sToken.nextToken();
   						if ( ! sU.equals("admin") ) {
   							// remote users are prefixed with '#', followed by their address
   							if ( sU.startsWith("#") ) {
   								vR.addElement(sU.substring(1));
   								sA = "";
   								if ( sToken.hasMoreTokens() ) {
   									sA = sToken.nextToken();
   								}
   								vR.addElement(sA);
   							}
   							else {
   								vLi.addElement(sU);
   							}
   						}
   					}
   				}
   			}
   			
   			i1 = vLi.size();
   			i2 = vR.size();
   			
   			if ( i1 > 0 ) {
   				localUsers = extractUsers(vLi, 1);
   			}
   			if ( i2 > 0 ) {
   				// The vector holds name and address per remote user, so its size is halved to
   				// count users.
   				i2 /= 2;
   				remoteUsers = extractUsers(vR, 2);
   			}
   		}
   		
   		int[] iRet = new int[2];
   		iRet[0] = i1;
   		iRet[1] = i2;
   		
   		return iRet;
   	}

   	/**
   	 * Only one detail dialog exists at a time; an open one is disposed first.
   	 */
   	private void showDetails( String sTitle, String[] sCol, String[][] sCont,
   				int[] iHdr, int iW, int iH ) {

   		if ( detDlg != null ) {
   			detDlg.dispose();
   			detDlg = null;
   		}

   		detDlg = new ViewDetails(this, sTitle, sCol, sCont, iHdr, iW, iH);

		detDlg.setLocation(cPane.getLocationOnScreen().x + 100,
					cPane.getLocationOnScreen().y + 50);
		detDlg.setVisible(true);
   	}

	private void updateCombo(String sVal, eSwingComboBox CB) {

		String sO = (String) CB.getSelectedItem();
		if ( (sO != null) && sO.equals(sVal) ) {
			return;
		}

		int idx = -1;
		for (int i = 0; i < CB.getItemCount(); i++) {
			if ( ((String)CB.getItemAt(i)).equals(sVal) ) {
				idx = i;
				break;
			}
		}
		CB.setSelectedIndex(idx);
	}

	/**
	 * Returns the download card text, or null when no version is reported, and sets bLoadUpdates
	 * and presLbl along the way.
	 */
	private String updatesAvailable() {

		String sRes = null;

		bLoadUpdates = false;
		sUpdateDetails = WebServer.getUpdateDetails();

		if ( (sUpdateDetails != null) && (sUpdateDetails[1] != null) ) {
			int iS = 0;
			String sTxt = "Updates are available for " + LxPortal.sPortalName +
						" version " + LxPortal.sPortalFullVersion + " to version " +
						LxPortal.sPortalMajVersion +"."+ sUpdateDetails[1];
			boolean bFound = false;

			try {
				bFound = lxmpObject.LOC_CheckUpdates(sUpdateDetails[3],
												sUpdateDetails[2]);
			}
			catch (IOException ioe) {}

			if ( ! bFound ) {
				bLoadUpdates = true;
				presLbl.setText("");
				iS = new Integer(sUpdateDetails[2]).intValue();
				// Rounds bytes up to Kbytes: 1500 gives 2, 1024 gives 1, 0 gives 0.
				iS = (iS + 1023) / 1024;
				sRes = sTxt + " (size: " + iS +
						" Kbytes).\n\nPress the Download button to retrieve the updates.";
			}
			else {
				sRes = sTxt +".";
				presLbl.setText(MSG_PRES);
			}
		}

		return sRes;
	}

	private eSwingButton makeButton( String sTitle) {

		eSwingButton eswButton = new eSwingButton( "View", 60, 23);

		eswButton.setToolTipText("View "+ sTitle);
		eswButton.addActionListener(this);

		return eswButton;
	}

	/**
	 * Runs the slow network call outside the button handler and then updates the owner's buttons
	 * and cards.
	 */
	static class AutoThread extends Thread
	{
	int Mode;
	final AutoUpdate owner;

	public AutoThread(AutoUpdate appPanel, int iMod) {

		super( "loadUpdates");
		owner = appPanel;
		Mode = iMod;
		// Mode 1 drops details from an earlier fetch before fetching again.
		if (Mode == 1 ) {
			owner.sUpdateDetails = null;
		}
	}

	/**
	 * Returns error text or null. With no error and an empty version suffix, [0] holds a status:
	 * "OK" means no error, "Version ..." gets a note appended; in both cases the details are
	 * cleared locally and in SecureWeb.
	 */
	private String retrieveUpdates() {

		String sRes = owner.WebServer.getUpdates(owner.lxmpObject);

		owner.sUpdateDetails = owner.WebServer.getUpdateDetails();
		if ( (sRes == null) && (owner.sUpdateDetails[1].length() == 0) ) {
			sRes = owner.sUpdateDetails[0];
			owner.sUpdateDetails = null;
			owner.WebServer.resetUpdateDetails();
			if ( sRes.equals("OK") ) {
				sRes = null;
			}
			else if ( sRes.startsWith("Version ") ) {
				sRes +=
					"\nScan results of your version are not longer processed.\nPlease download and install this new version.";
			}
		}
		return sRes;
	}

	public void run() {

		boolean bDone = false;

		owner.iTmrActive = 0;
		if ( owner.eTmr != null ) {
			owner.eTmr.start();
		}

		String sRes = null;

		if ( Mode == 1 ) {
			sRes = retrieveUpdates();
			bDone = true;
		}
		else {
			sRes = owner.WebServer.loadUpdates(owner.lxmpObject);

			// A null result means the server started the download; the UI is locked except Cancel,
			// and the still-running timer polls until markDownloadReady finishes.
			if ( sRes == null ) {
				owner.btnCancel.setVisible(true);
				owner.btnDownload.setEnabled(false);
				owner.btnBack.setEnabled(false);
				owner.btnClose.setEnabled(false);
				owner.bStatusEnquiry = true;
			}
		        else {
				bDone = true;
			}
		}

		// Stops the bar and timer and restores the cursor once the worker's own call has settled
		// the outcome.
		if ( bDone ) {
			if ( owner.epb != null ) {
				owner.epb.setComplete();
				owner.eTmr.stop();
				owner.eTmr = null;
				owner.epb.setVisible(false);
			}

			if ( owner.myCursor != null ) {
				owner.fr.setCursor(owner.myCursor);
				owner.myCursor = null;
			}
		}

		if (sRes != null) {
			owner.myMsg(sRes);
		}

		// In mode 2 bDone is set only with an error, so only a successful mode 1 fetch reaches the
		// move to the download card; a failed fetch re-enables Back, Next and Close for a retry.
		if ( bDone ) {
			if (Mode == 1) {
				if (sRes != null) {
					owner.btnBack.setEnabled(true);
					owner.btnNext.setEnabled(true);
					owner.btnClose.setEnabled(true);
					return;
				}
				owner.enableButtons(true);
			}
			else if (sRes != null) {
				return;
			}
			owner.enableButtons(1);
			owner.cardlayout.next(owner.Sub1Pnl);
		}
	}
	};
};
