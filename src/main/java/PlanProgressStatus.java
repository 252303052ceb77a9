/*
 * Shows a modal dialog listing the user's active scans on the local server and on each connected
 * outpost, and lets the user download, display, mail, delete or kill the selected scan. initDialog
 * builds the window and finds the first server with scans, and readPlanStatus rebuilds the
 * overview table on every 30-second timer tick or server change. Table rows are kept in step with
 * several parallel arrays and vectors, and a cache of per-plan status objects is shared by all row
 * indexes. Output commands block the timer and the window, run startLoadOutput on a LoadThread,
 * and finish in postOutputHandling on the event thread. Outputs that were handled are remembered
 * in toBeDeleted and removed from their servers when the window closes.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//	TITLE:					PlanProgressStatus (LxPortal)
//	DESCRIPTION:		Handling of executing plans (ie scans)

public class PlanProgressStatus extends BaseClass
															implements	ListSelectionListener,
																					ChangeListener,
																					ActionListener,
																					TimerListener,
																					WindowListener,
																					ItemListener
{
	Container contentPane;
	Container conPane;
	/**
	 * Component whose cursor switchCursor changes. It is the dialog itself by default and the
	 * portal's parent frame while output loads; fCursorSaved keeps the dialog so
	 * postOutputHandling can point back to it.
	 */
	private Container fCursor;
	private Container fCursorSaved;
	/**
	 * Cursor that CURSOR_NORMAL puts back. It is non-null only between a CURSOR_WAIT and the
	 * matching restore.
	 */
	private java.awt.Cursor myCursor = null;
	eSwingPanelFrame pnlMain;
	JTabbedPane tabPane;
	eSwingPanel pnlPlan;
	eSwingPanel pnlDesc;
	JTable jTablePlan;
	StatusTableModel statModPlan;
	/**
	 * Overview rows, each holding the server short name, the plan name cut by parseName and the
	 * state text. Row i lines up with entry i of vectPlanList, vectPlanState, planStatObj and
	 * startTimeDt, so any row added or removed must be added to or removed from all of them.
	 */
	Object[][] dataPlan;
	JScrollPane sPanePlan;
	JTable jTableDesc;
	StatusTableModel statModDesc;
	/**
	 * Details table with one row per descTitle entry: column 0 holds the caption and column 1 the
	 * value that fillDetailValues writes by fixed row index.
	 */
	Object[][] dataDesc;
	JScrollPane sPaneDesc;
	/**
	 * fillDetailValues addresses these rows as indexes 0 to 10 in exactly this order, so inserting
	 * or reordering captions shifts every value it writes.
	 */
	public static final String[] descTitle =
	{
		"User Profile",
		"Service",
		"Scan Name",
		"Sequence",
		"Status",
		"Short Description",
		"Question",
		"Start Date/Time",
		"Current Date/Time",
		"End Date/Time",
		"Output"
	};
	public static final String[] descTableTitle =
	{
		"Parameter",
		"Value"
	};
	public static final String[] planTitle =
	{
		"Server",
		"Scan Name",
		"Status"
	};
	int width;
	int height;
	private String[] planList;
	/**
	 * The middle width is set in initDialog to width-300, so the three columns fill width-30
	 * pixels; a 600-pixel dialog gives 130+300+140 = 570.
	 */
	int[] iPlanWidth = { 130, 0, 140 };
	/**
	 * The second width becomes width-170 in initDialog; for a 600-pixel dialog that is 140+430 =
	 * 570, the same as the overview table.
	 */
	int[] iDtlsWidth = { 140, 0 };
	LxmpConnection lxmp;
	LxmpConnection lxmpLocal;
	/**
	 * One slot per combo box entry, with index 0 the local host. readPlanStatus opens each
	 * connection when it is first needed and closeUsedConnections closes them all.
	 */
	LxmpConnection[] LxmpCons = null;
	/**
	 * Connection handed to the load thread, so the thread keeps using the server the command was
	 * issued against. LoadThread sets it back to null when it is done.
	 */
	LxmpConnection lxmpActive;
	int iActiveServer;
	String sOrgTitle;
	/**
	 * Status of the plan currently being handled. getPlanStatusRetry, readPlanStatus and
	 * readSelectedPlan assign it as a side effect and callers then read it, so the order of these
	 * calls matters.
	 */
	PlanStatus planStatus;
	eSwingPanel pnlButton;
	eSwingButton btnDownload;
	eSwingButton btnDisplay;
	eSwingButton btnDelete;
	eSwingButton btnKill;
	eSwingButton btnMail;
	Frame frame;
	/**
	 * Error text passed from the load thread to postOutputHandling, which shows it once and clears
	 * it.
	 */
	String sDisplayError;
	Mailer mailer;
	eTimer timerCtrl;
	Object[][] rowData;
	/**
	 * startFlag makes the first data-bearing readPlanStatus return before the table model exists.
	 * bJustStarted skips the refresh on the first setVisible. bStopped makes hiding and disposing
	 * happen only once. bMousePressed mutes selection events during a mouse drag. wrongState marks
	 * that no server had scans.
	 */
	boolean startFlag = true,
					bJustStarted = true,
					bStopped = false,
					bMousePressed = false,
					wrongState = false;
	private static final String sTitle = "Scan Overview";
	private static final String pTitle = "Scan Progress";
	/**
	 * Refresh period of the timer in milliseconds, and also the source of the tooltip text built
	 * in initDialog.
	 */
	private static final int MSECS_TIM_ACTIVE = 30000;
	/**
	 * Zero is JTable.AUTO_RESIZE_OFF, and 30 and 20 are the Swing scroll pane values for
	 * horizontal and vertical scroll bars shown as needed.
	 */
	private static final int NORESIZE = 0;
	private static final int HSCROLL = 30;
	private static final int VSCROLL = 20;

	// message kinds for myMesg()
	private static final int INFO = 0;
	private static final int WARNING = 1;
	private static final int RESULT = 2;
	private static final int DELETED = 3;
	private static final int SENDMAIL = 4;

	// requested actions of the buttons
	private static final int DOWNLOAD = 1;
	private static final int MAIL_OUTPUT = 2;
	private static final int INTERNPRS = 3;
	private static final int DELETE_OUT = 4;
	private static final int KILL_PLAN = 6;

	// types for saveDetailsForDelete()
	private static final int DO_NOTHING = 0;
	/**
	 * When passed to saveDetailsForDelete, DO_NOTHING adds a record if it is not yet present, and
	 * DELETE_TASK removes a matching record.
	 */
	private static final int DELETE_TASK = 1;

	// types for switchCursor()
	private static final int CURSOR_WAIT = 0;
	private static final int CURSOR_NORMAL = 1;

	private String mailServer = "";
	/**
	 * Status-line text saved by startLoadOutput before it shows its loading message.
	 * clearStatusLine puts it back once and then clears it.
	 */
	private String mailStatus = null;
	Vector vectPlan;
	/**
	 * Holds the full plan names returned by the server, with the user and host parts still
	 * attached. These names are what Plan.getPlanStatus is called with.
	 */
	Vector vectPlanList;	// Vector containing users active plans
	Vector vectPlanState;
	/**
	 * Each entry is a String[5] holding the plan name, output name, user service, "name-sequence"
	 * and server short name. windowClosing deletes these on the matching server.
	 */
	Vector toBeDeleted = new Vector();
	/**
	 * timerTicked does nothing once this is false, which keeps a late tick from working on a
	 * closing window.
	 */
	boolean window_opened = false;
	eSwingLabel jLbServer;
	eSwingComboBox jCbServer;
	eSwingLabel jLbUpdate = new eSwingLabel("", 120, 23);
	eSwingPanel pnlNorth;
	/**
	 * Index 0 is the local host name and the later entries are the connected outposts' host-and-IP
	 * strings. Anything from the first ';' onward is cut off for display and matching.
	 */
	String[] activeServers;
	LxActionListener lxAction;
	boolean inConstructor = true;
	/**
	 * Status cache parallel to the table rows. A null entry means the status has not been fetched
	 * yet, or that a refresh found the plan new.
	 */
	PlanStatus[] planStatObj = null;
	/**
	 * Holds the previous planStatObj while it is rebuilt, so old entries can be copied by index.
	 */
	PlanStatus[] tempPlanStatus;
	/**
	 * Delete record of the task whose output the load thread handled. postOutputHandling queues it
	 * in toBeDeleted.
	 */
	private String[] sSubTask;
	private boolean bOutputThreadBusy;
	boolean fromServerChange;
	OutPost[] outPost;
	/**
	 * Outposts that reported as up and connected. Element i belongs to combo entry i+1, because
	 * entry 0 is the local host.
	 */
	Vector activeOutPost;
	/**
	 * Last start time seen for each row. It is kept so the Details tab can still show it when a
	 * later status has none.
	 */
	String[] startTimeDt;
	String[] startTimeTemp;
	/**
	 * When true, timer ticks and setVisible skip the refresh. It is set while a command or an
	 * output load is running so that rows do not move under it.
	 */
	boolean bTimerBlocked;
	String remote_User_ID;
	/**
	 * User IDs by combo index. Index 0 is the portal user and the other entries come from the
	 * outposts.
	 */
	String[] remote_User_Id;
	/**
	 * Selection model of the overview table. This listener is removed around selection changes
	 * made in code, so that such a change does not call readSelectedPlan again.
	 */
	DefaultListSelectionModel defListModel;

  private int requestedAction (Object src)
  {
    // Maps the button that fired the event to an action code, and returns -1 for any other source.
    // Display maps to DOWNLOAD instead of INTERNPRS when LxPortal.bDownloadTest is set.
    int dType = -1;
		if (src.equals(btnDownload))
			dType = DOWNLOAD;
		else if (src.equals(btnMail))
			dType = MAIL_OUTPUT;
    else if (src.equals(btnDisplay))
		{
      dType = INTERNPRS;
      if (LxPortal.bDownloadTest)
      	dType = DOWNLOAD;
		}
    else if (src.equals(btnDelete))		// Delete Doc/Do Plan
      dType = DELETE_OUT;
    else if (src.equals(btnKill))
      dType = KILL_PLAN;
    return dType;
  }  // requestedAction()

	// stopTimer() - remove timer
	private void stopTimer()
	{
		// The field is set to null after stopping so that setVisible creates a new timer the next
		// time it is needed, and so that repeated calls do nothing.
		if (timerCtrl != null) {
			timerCtrl.stop();
			timerCtrl = null;
		}
	} // stopTimer()

	// getOldNumber() -- Method to get the last Index of the plan in vectPlanList
	private int getOldNumber(String sPlanName, Vector vectOld)
	{
		// Returns the first position of sPlanName in the previous list, or -1 if the plan is new
		// or the old list is null or empty. readPlanStatus uses this to carry cached statuses and
		// start times over to the new row order.
		int iPlanNo = -1;

		if (vectOld == null || vectOld.size() <= 0)
			return iPlanNo;

		for (int i = 0; i < vectOld.size(); i++)
		{
			if (sPlanName.equals((String) vectOld.elementAt(i)))
			{
				iPlanNo = i;
				break;
			}
		}

		return iPlanNo;
	} // getOldNumber()

	// disableTimer() - method for synchronized access to bTimerBlocked
	private synchronized void disableTimer(boolean flag)
	{
		// Writes the flag under the object's monitor, as isTimerDisabled reads it, so a tick and a
		// button handler see a consistent value.
		bTimerBlocked = flag;
	} // disableTimer()

	// saveDetailsForDelete() - add or remove an entry of toBeDeleted

	private void saveDetailsForDelete(String[] sSaveDetails, int type)
	{
		// Records are matched on "name-sequence", output and server short name. DO_NOTHING adds
		// the record only if no match exists, and any other type removes the first match. A null
		// record does nothing.
		if (sSaveDetails == null)
			return;

		boolean bFound = false;

		for (int i = 0; i < toBeDeleted.size(); i++)
		{
			String[] sCheckDetails = (String[]) toBeDeleted.elementAt(i);

			if (sCheckDetails[3].equals(sSaveDetails[3]) &&
					sCheckDetails[1].equals(sSaveDetails[1]) &&
					sCheckDetails[4].equals(sSaveDetails[4]))
			{
				bFound = true;
				if (type != DO_NOTHING)
					toBeDeleted.removeElementAt(i);
				break;
			}
		}

		// Adding only when no match was found prevents duplicates when the same output is handled
		// twice.
		if (!bFound && type == DO_NOTHING)
			toBeDeleted.addElement(sSaveDetails);

	} // saveDetailsForDelete()

	private String[] saveDetailsForDelete(PlanStatus plan, int type, String shortName)
	{
		// Builds the delete record from the plan. For example, plan "Weekly" with sequence 3 gives
		// "Weekly-3" as the key in slot 3. A negative type only builds the record, which is how
		// startLoadOutput uses it.
		String[] sSaveDetails = new String[5];
	  sSaveDetails[0] = new String(plan.getPlanName());
	  sSaveDetails[1] = new String(plan.getPlanOutput());
	  sSaveDetails[2] = plan.getUserService();
	  sSaveDetails[3] = sSaveDetails[0] + "-" + plan.getPlanSequence();
	  sSaveDetails[4] = new String(shortName);

		if (type >= 0)
			saveDetailsForDelete(sSaveDetails, type);

		return sSaveDetails;
	}

	// overviewTab() - set Tab in overview position

	private void overviewTab()
	{
		// Selects the Scans tab and disables the Details tab, if the tabs exist, so Details cannot
		// be reached until a row has been read again.
		int iTabCount = tabPane.getTabCount();

		if (iTabCount > 0)
		{
			tabPane.setSelectedIndex(0);
			if (iTabCount > 1)
				tabPane.setEnabledAt(1, false);
		}
	} // overviewTab()

	// readSelectedPlan() - show Plan information when a table row is selected

	synchronized void readSelectedPlan()
	{
		// Triggered by a row selection or mouse release. It refreshes the selected row's status
		// when it is missing or not yet ready, updates the row's state text and the buttons, and
		// enables the Details tab only if the plan could be read.
		String sP = null;
		boolean bPlanRead = false;

		if (bOutputThreadBusy)
		{
			myMesg(INFO, "Please wait until previous command is completed");
			return;
		}

		int iPlanSelected = jTablePlan.getSelectedRow();

		// A row with no name, or no selection at all, disables every button and the Details tab. A
		// message is shown only when nothing is selected.
		if (iPlanSelected < 0 || dataPlan[iPlanSelected][1] == null)
		{
			disableButtons(false);
			tabPane.setEnabledAt(1, false);
      if (iPlanSelected < 0)
        myMesg(INFO, "No scan selected for requested action.");
			return;
		}
		else
			bPlanRead = true;

		clearStatusLine();
		planStatus = planStatObj[iPlanSelected];

		// if planStatus[iPlanSelected] == null, retrieve from id
		// else, refresh only when plan is not ready
		boolean bGetStatus = false;

		// A cached status that is already ready is reused without asking the server. Otherwise the
		// status is fetched again so that a running plan shows its current state.
		if (planStatus == null)
			bGetStatus = true;
		else
		{
			if (!planStatus.isPlanReady())
			{
				bGetStatus = true;
				planStatus = null;
			}
		}

		if (bGetStatus)
		{
			try
			{
				sP = vectPlanList.elementAt(iPlanSelected).toString();
				planStatus = Plan.getPlanStatus(sP, lxmp);
			}
			catch (JHLException e)
			{
				sP = e.getMessage();
				myMesg(INFO, sP);
			}

			// The result is stored even when it is null. A null status means the plan could not be
			// read, so its row is removed from the table and from all parallel arrays.
			planStatObj[iPlanSelected] = planStatus;
			if (planStatus == null)
			{
				bPlanRead = false;
				removePlanFromTable(iPlanSelected,false);
			}
			else
			{
				String stateInTable = (String) jTablePlan.getValueAt(iPlanSelected, 2);
				String stateFromPlan = planStatus.getPlanState();
				// The listener is detached while the cell is rewritten and the row reselected,
				// because reselecting would otherwise fire valueChanged and re-enter this
				// synchronized method.
				if (!stateInTable.equals(stateFromPlan))
				{
					defListModel.removeListSelectionListener(this);
					jTablePlan.setValueAt(stateFromPlan, iPlanSelected, 2);
					setSelectedRow(iPlanSelected);
					defListModel.addListSelectionListener(this);
				}
			}
		}

		// The label is reset because updatePPGUI renames the button to "Save" for System Viewer
		// plans, and the new selection may not be one.
		btnDownload.setText("Download");
		updatePPGUI();

		if (bPlanRead)
			tabPane.setEnabledAt(1, true);

	} // readSelectedPlan()

  public void stateChanged (ChangeEvent event)
  {
    // Handles tab changes only. The server combo box is usable on the Scans tab alone, because
    // switching servers rebuilds the table that the Details tab is showing.
    if (event.getSource() != tabPane)
			return;

		clearStatusLine();							// tab or scan has changed

		if (tabPane.getSelectedIndex() == 0)
			jCbServer.setEnabled(true);			// active on Overview only
		else
			jCbServer.setEnabled(false);

    try
    {
			// Return if no row is selected
			int iPlanSelected = jTablePlan.getSelectedRow();
			if (iPlanSelected < 0)
				return;

			// If no plans exist, return
			if (vectPlanList == null || vectPlanList.size() <= 0)
				return;

			// get status
			String sState;
			planStatus = planStatObj[iPlanSelected];
			if (planStatus != null)
				sState = planStatus.getPlanState();
			else
			{
				// When there is no cached status, the state from the last server list is used. A
				// null state leaves the row and the tab untouched.
				sState = (String) vectPlanState.elementAt(iPlanSelected);
				if (sState == null)
					return;
			}
			if (sState != null)
			{
				defListModel.removeListSelectionListener(this);
				jTablePlan.setValueAt(sState, iPlanSelected, 2);
				setSelectedRow(iPlanSelected);
				defListModel.addListSelectionListener(this);
				tabPane.setEnabledAt(1, true);
			}

			if (planStatus == null)
				return;

			// expose plan details on Details Tab
			if (tabPane.getSelectedIndex() <= 0)
				return;

			fillDetailValues (iPlanSelected, null);

    }
    catch (Exception UpdEx)
    {
			// Any failure while refreshing stops the periodic refresh. It does not restart until
			// setVisible runs again.
			stopTimer();
    }
	} // stateChanged()

  /**
   * Method to open new connection using the selected server
   * @param e ItemEvent - the combo box change event to handle
   */
  public void itemStateChanged(ItemEvent e)
  {
    // Reacts only to the combo box gaining a selection. fromServerChange is set while the table is
    // rebuilt so that a nested selection event caused by the rebuild returns at once.
    if(e.getStateChange()==ItemEvent.SELECTED && (e.getSource()==jCbServer))
    {
			if (fromServerChange)
				return;

      if (btnDownload != null)
				btnDownload.setText("Download");

			fromServerChange = true;
      iActiveServer = jCbServer.getSelectedIndex();
      // Passing -1 makes readPlanStatus use the combo's selected index. The connection is opened
      // on first use and lxmp switches to that server.
      readPlanStatus(-1);
			refreshTime();

			if (vectPlanList.size() <= 0)
			{
        String msg= new String("There are no active scans available in ");
        myMesg(INFO, new StringBuffer().append("")
				.append(msg)
				.append(jCbServer.getSelectedItem())
				.toString());
			}

			if (jTablePlan != null && jTablePlan.getRowCount() > 0)
				jTablePlan.clearSelection();

			overviewTab();
			fromServerChange = false;
			updatePPGUI();
    }
  } // itemStateChanged()

  // getTaskIndex() -- get Index in planStatObj[] of sTask[]
  private int getTaskIndex (String[] sTask)
  {
  	// Finds the row whose cached status has the same output name as record slot 1. It returns -1
  	// and logs to the console when the plan is no longer listed or sTask is null.
  	int iTask = -1;

  	if (sTask == null)
  		return iTask;

  	for (int i = 0; i < planStatObj.length; i++)
  	{
  		if (planStatObj[i] != null &&
  		    planStatObj[i].getPlanOutput().equals(sTask[1]))
  		{
  			iTask = i;
  			break;
  		}
  	}

  	if (iTask < 0)
  		LxmpUtils.ConsMesg(new StringBuffer().append("")
  			.append("PPS.getTaskIndex (")
  			.append(sTask[0])
  			.append(", ")
  			.append(sTask[1])
  			.append(") failed")
  			.toString());

  	return iTask;
  } // getTaskIndex()

	public void windowClosing(WindowEvent e)
	{
		// The dialog is built with DO_NOTHING_ON_CLOSE, so this handler decides whether the window
		// really closes. When outputs are queued for deletion, the user must confirm first, and
		// returnId 1 means go ahead.
		boolean terminate = false;
		String sAdmMesg = null;
		int iSize = toBeDeleted.size();

		// Check whether output should be cleaned up

		if (iSize > 0)
		{
			sAdmMesg = buildDeleteDetails();
			ExceptionDialog exDialog = new ExceptionDialog(new StringBuffer().append("")
																														.append("Processed output of ")
																														.append(iSize)
																														.append(" task(s) will be deleted.")
																														.toString(),
																										sAdmMesg, true);
			if (exDialog.returnId == 1)
				terminate = true;
		}
		else
			terminate = true;

		if (terminate)
		{
			window_opened = false;
			clearStatusLine();
			// The timer is stopped before the deletes run, and connections are closed only
			// afterwards, because deleteProcessedTasks uses the open LxmpCons entries.
			stopTimer();					// remove permanent timer
			deleteProcessedTasks();	// delete us and helper tables
			closeUsedConnections();
			super.dispose();
		}
	} // windowClosing()

  // postOutputHandling() -- continue processing output after thread is ready
  void postOutputHandling ()
  {
  	// Runs on the event thread after LoadThread finishes. It undoes what actionPerformed did
  	// before the load: the wait cursor, the blocked title, the disabled window and the blocked
  	// timer. It also reports any error and queues the handled output for deletion on close.
  	boolean refreshGui = true;

  	switchCursor (CURSOR_NORMAL);
  	fCursor = fCursorSaved;
    clearStatusLine();
		setTitle(sOrgTitle);
		setEnabled(true);

		// Perform display postprocessing

    int iPlanSelected = getTaskIndex (sSubTask);

		if (sDisplayError != null)		// error while building output
    {
			myMesg(RESULT, sDisplayError);
			sDisplayError = null;
    }

    lxmp = LxmpCons[iActiveServer];

    // Postponed clean up

    if (sSubTask != null)
    {
    	if (iPlanSelected < 0)		// task has been deleted?
    		saveDetailsForDelete (sSubTask, DO_NOTHING);
    	else
      	saveDetailsForDelete (planStatObj[iPlanSelected], DO_NOTHING, lxmp.getShortHostName());
    }

		// Releases the timer that actionPerformed blocked when the command started. Refreshes
		// resume from the next tick.
		disableTimer(false);
		if (refreshGui)
			updatePPGUI();

		// Set active server as itemStateChanged has changed lxmp

		lxmp = LxmpCons[jCbServer.getSelectedIndex()];
  } // postOutputHandling()

  // closeUsedConnections() - terminates all LxmpConnections

  private void closeUsedConnections()
  {
    // Closes and clears every opened server connection and the local helper connection. lxmp ends
    // up null, so nothing may use it afterwards until readPlanStatus assigns it again.
    if (LxmpCons != null)
		{
		  for (int i = 0; i < LxmpCons.length; i++)
		  {
		  	lxmp = LxmpCons[i];
		    if (lxmp != null)
				{
		      lxmp.closeLxmpConnection();
		      LxmpCons[i] = null;
					lxmp = null;
				}
		  }
		}
    if (lxmpLocal != null)
    {
      lxmpLocal.closeLxmpConnection();
      lxmpLocal = null;
    }
    return;
  } // closeUsedConnections()

	public void setDialogLocation(int iWidth, int iHeight)
	{
		// Centres the window on the screen. For example, a 1280x1024 screen and a 600x400 dialog
		// give the position (340, 312).
		Toolkit theKit = Toolkit.getDefaultToolkit();
		Dimension wndSize = theKit.getScreenSize();

			setLocation(	(wndSize.width - iWidth) / 2,
									(wndSize.height - iHeight) / 2);
	} // setDialogLocation()

  public void actionPerformed(ActionEvent event)
	{
		// Runs a button's command on the selected row. Each branch blocks the timer first, so that
		// a refresh cannot reorder rows between the index lookup and the command, and releases it
		// again on every early return.
		int iPlanSelected = jTablePlan.getSelectedRow();

		// Wait until previous command is completed or no plan is selected

		if (iPlanSelected < 0 || vectPlanList.size() <= 0)
		{
			myMesg(INFO, "No scan selected for requested action.");
			return;
		}

		clearStatusLine();

	  // Get Plan and Action Type
	  String sPlan = vectPlanList.elementAt(iPlanSelected).toString();
	  int dType = requestedAction(event.getSource());

	  if (dType == DELETE_OUT)
	  {
	  	// Delete needs the plan's state and service, so the status is fetched when it is not
	  	// cached. If that fails, the handler stops after releasing the timer.
	  	disableTimer(true);

	  	// We need status to decide which command to use
    	planStatus = planStatObj[iPlanSelected];
    	if (planStatus == null)
    	{
    		if (!getPlanStatusRetry(iPlanSelected))
    		{
					disableTimer(false);
    			return;
    		}
    	}
    	// Delete case description if scan was a Support Portal scan
    	String sCase;
    	// Scans whose user service contains "- Support Portal" also have a local case description,
    	// which is keyed by the output name.
    	if (planStatus.getUserService() != null &&
    			planStatus.getUserService().lastIndexOf("- Support Portal") >= 0)
    	{
				sCase = planStatus.getPlanOutput();
				if (sCase != null)
	  			DownLoadDetails.deleteCaseDescription(sCase);
    	}

    	// The row is removed only when deletePlanOutput reports that the server-side plan was
    	// reset. Otherwise the row stays so the user can see it and try again.
    	if (deletePlanOutput(iPlanSelected))
			{
				removePlanFromTable(iPlanSelected, false);
				disableButtons(false);
			}

			disableTimer(false);
			return;
	  }

    if (dType == DOWNLOAD || dType == MAIL_OUTPUT)
    {
			disableTimer(true);

    	planStatus = planStatObj[iPlanSelected];
			if (planStatus == null)
			{
				if (!getPlanStatusRetry(iPlanSelected))
				{
					disableTimer(false);
					return;
				}
			}

			// Plan state 16 requires the user to accept a warning that output may be incomplete.
			// Cancelling leaves everything as it was.
			if (planStatus.getPlanStat() == 16 &&
					MessageDialog.okCancelMessage(pTitle,
																 new StringBuffer().append("Execution prematurely terminated.\nGenerated output possibly incomplete.").toString(),
																 this) != JOptionPane.OK_OPTION)
			{
				disableTimer(false);
			  return;
			}

    	// Check for existence of output
	    String sOut = planStatus.getPlanOutput();
      if (sOut == null)	// no output exists
      {
				disableButtons(false);
				disableTimer(false);
        myMesg(WARNING, new StringBuffer().append("")
															.append("Output undefined for scan ")
															.append(sPlan)
															.append(".")
															.toString());
				return;
      }

			// Check for System Viewer output

    	String userService = planStatus.getShortUserService();
    	// System Viewer output is not downloaded. It is saved on the server under
    	// "name-sequence@profile", and after a successful save the plan itself is deleted and its
    	// row removed.
    	if (userService.equals("System Viewer") && LxPortal.bDownloadTest == false)
    	{
    		String sStorage = Plan.parsePlanName(sPlan) + "-" + Plan.ExtractSequenceNumber(sPlan) + "@" + LxPortal.PROFILE;
    		String sSaveString = null;
    		switchCursor(CURSOR_WAIT);
				try
				{
					// Remote and local servers use different save calls. Any failure text replaces
					// the success message shown at the end.
					if (lxmp.isRemote())
	  				Plan.saveRemoteOutput(lxmp, sOut, sStorage);		// case output routine
	  			else
	  				Plan.saveLocalOutput(lxmp, sOut, sStorage);		// case output routine
				}
				catch(JHLException e2)
				{
					sSaveString = e2.getMessage();
				}
    		switchCursor(CURSOR_NORMAL);
	  		if (sSaveString == null)	// saving went OK
	  		{
					disableButtons(false);
					if (deletePlanOutput(iPlanSelected))
					{
						removePlanFromTable(iPlanSelected, false);
					}
					sSaveString = new String("Output is saved and can be viewed via Master Download.");
	  		}

				disableTimer(false);
				myMesg(WARNING, sSaveString);
	  		return;
    	}

    	// Prepare download buffer object

			DownLoadDetails dwnload = new DownLoadDetails(lxmp, userService, sOut);
			// DownLoadDetails checks the output for this service before anything is blocked.
			// Invalid data returns silently, while a failed update shows the error text it
			// provides, if any.
			if (!(dwnload.isValidData()))
			{
				disableTimer(false);
				return;
			}
			disableButtons(false);
			if (!(dwnload.isUpdated()))
			{
				disableTimer(false);
				String sWarning = dwnload.getErrorText();
				if (sWarning != null)
					myMesg(WARNING, sWarning);
				return;
			}

			//In case the user has pressed Mail button, check for mail settings
			//available. IF no then open the Mail Wizard to configure mail settings
			//before proceeding further
			if( dType == MAIL_OUTPUT)
			{
				// If mail settings are still missing, the mail wizard is opened first. The wizard
				// is shown modally from the parent frame and then the mail goes ahead.
				if(mailer.isMailSettingsToBeDone())
				{
					//Open the Mail Wizard here
				   MailWizard mw = new MailWizard(JOptionPane.getFrameForComponent(this),mailer);
				   if(mw==null)
				   {
     				 btnDelete.setEnabled(true);
	 				 btnMail.setEnabled(false);
 					 disableTimer(false);
     				 myMesg(WARNING, "Failure while retrieving mail settings.");
					 return;
				   }
				   mw.setVisible(true);
				}//End of if(mailer.isMailSettingsToBeDone()) ...

			}//End of if(  dType == MAIL_OUTPUT) ...


	    // initiate download or mail

			if (dType == MAIL_OUTPUT)
				myMesg(SENDMAIL,"Window is blocked until mail process is ready.");

			// The title, cursor and enabled state are changed here and restored by
			// postOutputHandling. The timer stays blocked until then, so the loaded row index
			// remains valid.
			sOrgTitle = getTitle();		// remember title of dialog
			setTitle(new StringBuffer().append("")
																.append(sOrgTitle)
																.append(" - window is blocked until output is handled")
														 .toString());
			fCursor = LxPortal.parentFrame;
			switchCursor(CURSOR_WAIT);
			setEnabled(false);
			lxmpActive = lxmp;
			// The download or mail runs on a separate thread so the event thread stays free.
			// lxmpActive was set just above so that thread has a fixed connection.
			startLoadThread(iPlanSelected, dType);		// processing loop
    }
    else if (dType == INTERNPRS)
    {
			// Display follows the same blocking pattern as download. startLoadOutput then builds a
			// viewer window instead of a URL.
			disableTimer(true);

			sOrgTitle = getTitle();		// remember title of dialog
			setTitle(new StringBuffer().append("")
                                  .append(sOrgTitle)
                                	.append(" - window is blocked until output view is ready")
														 .toString());
			fCursor = LxPortal.parentFrame;
			switchCursor(CURSOR_WAIT);
			setEnabled(false);
			lxmpActive = lxmp;
			startLoadThread(iPlanSelected, dType);		// processing loop
    }
    else if (dType == KILL_PLAN)
    {
    	// iPlanSelected is already determined

    	if (iPlanSelected < 0)
    		return;

    	// confirm killing of scan

			disableTimer(true);
			// Killing the scan requires confirmation, and cancelling releases the timer and
			// returns.
			if (MessageDialog.okCancelMessage(pTitle,
																				"Killing scan may corrupt output of some steps.",
																				this) != JOptionPane.OK_OPTION)
			{
				disableTimer(false);
				return;
			}

    	try
			{
				disableTimer(true);
    		planStatus = planStatObj[iPlanSelected];
    		// The plan is aborted by its "name-sequence" key. A false result shows a warning and
    		// leaves the row unchanged.
    		if (Plan.abortPlan(new StringBuffer().append("").append(planStatus.getPlanName()).append("-").append(planStatus.getPlanSequence()).toString(), lxmp) == false)
    		{
    			myMesg(WARNING, "Kill scan failed.");
    			disableTimer(false);
          return;
        }
				else
				{
					// Place message into status line

					defListModel.removeListSelectionListener(this);
		      // Until the next refresh the row shows an interim text, and the cached state is set
		      // to 18, which updatePPGUI treats as not killable.
		      jTablePlan.setValueAt(new String("Scan is being killed"), iPlanSelected, 2);
		      setSelectedRow(iPlanSelected);
		      defListModel.addListSelectionListener(this);
		      planStatObj[iPlanSelected].changePlanState(18);

    			PlanStatus planStat = Plan.getPlanStatus(sPlan, lxmp);
					disableTimer(false);

					if (planStat != null)
					{
		      	int planStatint = planStat.getPlanStat();
	      		// A fresh status replaces the cached one only when its state is 16 or 15.
	      		// Otherwise the cache keeps the local state 18.
	      		if (planStatint == 16 ||
		      		planStatint == 15)
		      	{
		      		planStatObj[iPlanSelected] = planStat;
		      	}
					}
					updatePPGUI();
					btnKill.setEnabled(false);

					if (tabPane.getTabCount() > 1)
					{
						overviewTab();
						setSelectedRow(iPlanSelected);
					}
				}
			}
			catch (JHLException e1)
			{
				String s = e1.getMessage();
				if (s == null)
					s = "JHL exception [" + e1.getClass().getName() + "]";
				myMesg(WARNING, s);
			}
			disableTimer(false);
		}
	} // actionPerformed()

	public void windowOpened(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowActivated(WindowEvent e) {}

//	switchCursor() -- Sets or restores curser shape

private void switchCursor(int type)
{
	// Switching to CURSOR_WAIT saves LxPortal.LxCursor, not the component's present cursor, as the
	// one to restore. Restoring only happens when a saved cursor exists, so extra CURSOR_NORMAL
	// calls change nothing.
	if (type == CURSOR_WAIT)
	{
		if (myCursor == null)
			myCursor = LxPortal.LxCursor;
		fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	else
	{
		if (myCursor != null)
		{
			fCursor.setCursor(myCursor);
			myCursor = null;
		}
	}
} // switchCursor()

  // updatePPGUI() - update GUI of PlanProgressStatus
  private synchronized void updatePPGUI ()
  {
		// Sets the buttons from the selected row's status. It does nothing before initDialog has
		// built the table and buttons, and if the status cannot be fetched, getPlanStatusRetry has
		// already disabled the buttons.
		if (jTablePlan == null || btnKill == null)
			return;

  	// Any scans selected?

  	int iPlanSelected = jTablePlan.getSelectedRow();

  	if (iPlanSelected < 0)
  	{
	    disableButtons(false);
	  	return;
  	}

		planStatus = planStatObj[iPlanSelected];
		if (planStatus == null)
		{
			if (!getPlanStatusRetry(iPlanSelected))
				return;
		}

    // Show whether scan is ready for further processing

  	boolean bPlanReady = planStatus.isPlanReady();

    // If the user service type is not defined, only
    // the kill button is set for a running scan

    String sUsrSrv = planStatus.getUserServiceType();
    // With no user service type, a running plan enables only Kill. A ready plan leaves the button
    // states as they were.
    if (sUsrSrv == null)
    {
      if (!bPlanReady)
      	disableButtons(true);
    }
    else
    {
      // Plan cannot be destroyed (yet)
      btnDelete.setEnabled(planStatus.canBeDeleted());

      // canBeDeleted controls Delete for both service types. For a "Download" type, Display is
      // always off and Mail follows Download only when mailer.mail() allows it.
      if (planStatus.getUserServiceType().equals("Download"))
      {
        btnDisplay.setEnabled(false);
	      if (bPlanReady)
	      {
	      	btnDownload.setEnabled(true);
	      	btnKill.setEnabled(false);
          if(mailer.mail()){
  	      btnMail.setEnabled(true);}
	      }
	      else
	      {
	      	btnDownload.setEnabled(false);
          btnMail.setEnabled(false);
				}
      }
      else if (planStatus.getUserServiceType().equals("Display"))
      {
        // For a "Display" type plan, Display is enabled once the plan is ready. Download is
        // enabled only for services ending in "- System Viewer", where the button is renamed
        // "Save" and leads to the server-side save branch of actionPerformed.
        boolean enableDisplay = false;
        boolean enableDownload = false;
        boolean enableMail = false;
        if (bPlanReady)
        {
          enableDisplay = true;
          btnKill.setEnabled(false);

          // Retrieve the user service of the plan
          String userService = planStatus.getUserService();

          if (userService == null)
          {
            enableMail = false;
            enableDownload = false;
          }
          else if (userService.endsWith("- CustomScan"))
          {
            enableMail = false;
            enableDownload = false;
          }
          else if (userService.endsWith("- System Viewer"))
          {
              btnDownload.setText("Save");
              enableDownload = true;
          }

        }

        btnDisplay.setEnabled(enableDisplay);
        btnDownload.setEnabled(enableDownload);
        if(mailer.mail())
        {
 	    	btnMail.setEnabled(enableMail);
        }
      }
    }

    // Check whether it is allowable to kill the scan

    if (!bPlanReady)
    {
      int iState;

  		// Kill is enabled for a running plan unless its state is 1 or the local state 18 set after
  		// a kill request. This stops a second kill while the first one is pending.
  		iState = planStatus.getPlanStat();
      if (iState != 1 && iState != 18)
        btnKill.setEnabled(true);
    }
  } // updatePPGUI()


  /**
   * Function to display a message dialog with the message passed to it in the
   * form of a string
   * @param kind int specifying which category to use to display the message
   * @param s String containing the message to be displayed
   */
  private void myMesg (int kind, String s)
	{
		// Picks the dialog title from the message kind and shows the text in an OK dialog. An
		// unknown kind leaves the title null.
		String t = null;

		switch (kind)
		{
			case INFO:
				t = sTitle; break;
			case WARNING:
				t = pTitle; break;
			case RESULT:
				t = "Scan Result"; break;
	    case DELETED:
				t = "Deleted Processed Scans"; break;
      case SENDMAIL:
				t = "Mail Output"; break;
		}
		MessageDialog.okMessage(t , s, this);
  } // myMesg()

  /**
   * Display a plane message box with the passed message text
   *
   * @param mesg String containing the message to be displayed
   */
  private void plainMesg (String mesg)
  {
    // Shows a message box titled "Scan Status", passing -1 for both numeric arguments.
    MessageDialog.Message(this, mesg, "Scan Status",
                          -1,
                          -1);
  }	 // plainMesg()

	// removePlanFromTable() -- Remove all information on iPlan row

	private void removePlanFromTable(int iPlan, boolean bAdministrate)
	{
		// Remove plan from table

		statModPlan.removeRow(iPlan);

		// Removes row iPlan from the table model and then shrinks every parallel structure by one
		// at the same index: dataPlan, planStatObj, startTimeDt and both vectors. For example,
		// removing row 1 of [A,B,C] leaves [A,C] in all of them.
		Object[][] ppdataPlan;

		if (dataPlan != null)
		{
			ppdataPlan = dataPlan;
			// The new array is one row shorter. Rows before iPlan keep their index and rows after
			// it move up one.
			dataPlan = new Object [ppdataPlan.length-1][3];

			for (int k=0;k<iPlan;k++)
			{
				dataPlan[k] = ppdataPlan[k];
			}
			for (int k=iPlan;k<ppdataPlan.length-1;k++)
			{
				dataPlan[k] = ppdataPlan[k+1];
			}
			statModPlan.setDataVector(dataPlan, planTitle);
		}
		// A structure change resets the column model, so the column widths have to be calculated
		// again afterwards.
		statModPlan.fireTableDataChanged();
		statModPlan.fireTableStructureChanged();

		TableView.calcColumnSizes(jTablePlan, iPlanWidth);

		// Same copy-around-the-gap pattern as dataPlan, using the cached statuses.
		tempPlanStatus = planStatObj;
    int iFill = planStatObj.length;
		planStatObj = new PlanStatus[iFill-1];

		// Remove Start Times Planned for Overview

		String[] sDeleteStartTime;
		sDeleteStartTime = startTimeDt;

    startTimeDt = new String[sDeleteStartTime.length-1];
    for (int i=0;i<iPlan;i++)
    {
      startTimeDt[i] = sDeleteStartTime[i];
    }
    for (int i=iPlan+1;i<sDeleteStartTime.length;i++)
    {
      startTimeDt[i-1] = sDeleteStartTime[i];
    }

		for (int i=0;i<iPlan;i++)
		{
    	planStatObj[i] = tempPlanStatus[i];
		}
		for (int i=iPlan+1;i<iFill;i++)
	 	{
		  planStatObj[i-1] = tempPlanStatus[i];
	 	}

		// Both vectors must lose the same index as the arrays, or later lookups by row would read
		// the wrong plan.
		vectPlanList.removeElementAt(iPlan);

		// Alter status table administration

		vectPlanState.removeElementAt(iPlan);

		// Post process

		if (vectPlanList.size() <= 0 && bAdministrate)
			disableButtons(false);

		// The selection is cleared and the overview tab shown, because the old selected index may
		// now point at a different plan.
		overviewTab();
		setSelectedRow(-1);
		jTablePlan.validate();
	} // removePlanFromTable()

  // deleteProcessedTasks() -- delete tasks from table toBeDeleted

  private void deleteProcessedTasks()
  {
  	// Runs at close. For each server, every queued record whose slot 4 matches that server's short
  	// name is deleted through that server's connection, and each failure is shown as a separate
  	// message.
  	for (int i = 0; i < activeServers.length; i++)
  	{
  		String newServer = getServerName(i);

  		for (int j = 0; j < toBeDeleted.size(); j++)
  		{
  			String[] sToBeDeleted = (String[]) toBeDeleted.elementAt(j);

  			if (sToBeDeleted[4].equals(newServer))
  			{
		  		String sError = postponedDelete(LxmpCons[i], sToBeDeleted[1],
		  																		sToBeDeleted[3], sToBeDeleted[2]);
		  		if (sError != null)
		  			myMesg(DELETED, new StringBuffer().append("")
					.append(sToBeDeleted[0])
					.append(": ")
					.append(sError)
					.toString());
  			}
  		}
  	}
  } // deleteProcessedTasks()

  // getServerName() - Receives name of LxmpConnection and gets short servername
  private String getServerName(int ix)
  {
  	// Cuts the server entry at its first ';' when it is not at the start. For example, "srv;x"
  	// becomes "srv", and a string starting with ';' is returned whole.
  	String newServer = activeServers[ix];
    int idx = newServer.indexOf(";");
    if (idx > 0)
      newServer = newServer.substring(0, idx);
    return newServer;
  } // getServerName()

	// fillDetailValues() -- Display selects scan info on Details table

	private void fillDetailValues(int iPlanSelected, String sState)
	{
    // Fills the Details values from the shared planStatus field, not from the row's cache entry. A
    // null status only marks the state row "Inactive".
    if (planStatus == null)
    {
      dataDesc[4][1] = "Inactive";
      return;
    }

  	dataDesc[0][1] = planStatus.getShortUserProfileName();
		dataDesc[1][1] = planStatus.getShortUserService();
		dataDesc[2][1] = planStatus.getShortPlanName();
		dataDesc[3][1] = planStatus.getPlanSequence();
		// A state passed in by the caller, taken from the last server list, overrides the state
		// held in the status object.
		if (sState != null)
			dataDesc[4][1] = sState;
		else
			dataDesc[4][1] = planStatus.getPlanState();
		dataDesc[5][1] = planStatus.getShortDescription();
		dataDesc[6][1] = planStatus.getQuestion();

    String[] timeArray = planStatus.getTimeArray();
    if (timeArray != null)
    {
      dataDesc[7][1] = timeArray[0];
		  dataDesc[8][1] = timeArray[1];
		  dataDesc[9][1] = timeArray[2];
      // A start time from the server is remembered for the row. When the server gives none, the
      // last remembered value is shown instead.
      if (timeArray[0] != null)
        startTimeDt[iPlanSelected] = timeArray[0];
      else
        dataDesc[7][1] = startTimeDt[iPlanSelected];
    }
    else
    {
      dataDesc[7][1] = startTimeDt[iPlanSelected];

		  dataDesc[8][1] = "";
		  dataDesc[9][1] = "";
    }
		dataDesc[10][1] = planStatus.getPlanOutput();

		// statModDesc does not exist yet during initDialog's first refresh. In that case only the
		// array is filled, and initDialog later builds the model from it.
		if (statModDesc != null)
		{
			statModDesc.setDataVector(dataDesc, descTableTitle);
			statModDesc.fireTableStructureChanged();
		  statModDesc.fireTableDataChanged();
			TableView.calcColumnSizes (jTableDesc, iDtlsWidth);
		}
	} // fillDetailValues()

  /**
   * Function to obtain the Plan Status from the selected server
   * @param connId int specifying which server to use ( local to remote)
   */
  private synchronized void readPlanStatus(int connId)
  {
    // Check for validity of server index passed to function

    if (connId < 0)
			connId = jCbServer.getSelectedIndex();

    // Reloads the active plan list of the server at combo index connId, where -1 means the current
    // selection, and rebuilds all row-parallel structures. Cached statuses, start times and the
    // selected plan are carried over when a plan stays listed.
    if (connId < 0)	// server no longer exists
    	return;

    lxmp = LxmpCons[connId];

    // The connection is opened on first use. Index 0 is the local host, built without an outpost,
    // and a higher index uses outpost connId-1 and updates that outpost's user ID.
    if (lxmp == null)
    {
      OutPost oPost = null;
      if (connId > 0)
			{
        oPost = (OutPost) activeOutPost.elementAt(connId - 1);
        remote_User_Id[connId] = oPost.getUserID(remote_User_Id[connId]);
			}

			lxmp = new LxmpConnection(oPost);
      try
      {
        if (lxmp.openLxmpConnection()==false)
        {
          plainMesg(new StringBuffer().append("")
					.append("Connection cannot be opened to ")
					.append(lxmp.getIPAddress())
					.append(":")
					.append(lxmp.getPort())
					.toString());
          return;
        }
      }
      catch(IOException ioExp)
      {
        stopTimer();
        plainMesg(ioExp.getMessage());
        return;
      }
      LxmpCons[connId] = lxmp;
    }

		try
		{
			// The old cache is kept here because planStatObj is replaced further down, and the old
			// entries are copied from it by index.
			tempPlanStatus = planStatObj;
      // Retrieve Active Plans returns the User Profile In Front
			String filterProfile = LxPortal.PROFILE + "@" + LxPortal.sHostName + ";";
      planList = filterMultiMachinePlans(Plan.getActivePlans(lxmp, filterProfile));

			// An empty or null list clears every row structure and the table, but only if rows
			// existed before. This leaves dataPlan null on a first load, which initDialog reads as
			// "no scans here".
			if (planList==null || planList.length<=0)
			{
				overviewTab();

				if (vectPlanList != null && vectPlanList.size() > 0)
	 			{
	       	planStatObj = new PlanStatus[0];
		    	startTimeDt = new String[0];

		    	vectPlanList.removeAllElements();
		    	vectPlanState.removeAllElements();

       		dataPlan = new Object[0][3];
		 			statModPlan.setDataVector(dataPlan,planTitle);
		 			statModPlan.fireTableDataChanged();
		 			statModPlan.fireTableStructureChanged();

		 			TableView.calcColumnSizes(jTablePlan, iPlanWidth);

		 			disableButtons(false);
		 		}

        if (jTablePlan == null)
          return;

				jTablePlan.validate();
        return;
			}

  		Object[][] ppdataPlan = dataPlan;			//preserve old dataPlan

      Vector vectOld = vectPlanList;

			vectPlanList = new Vector();
			vectPlanState = new Vector();

			// Keep Order of Plans - map each new row to its former index

			int[] ppIno = new int[planList.length/2];
	    for (int j=0;j<planList.length;j+=2)
	    {
		  	vectPlanList.addElement(planList[j]);
				ppIno[j/2] = getOldNumber (	planList[j], vectOld );
		  	vectPlanState.addElement(planList[j+1]);
		  }

			// Write plan names into overview array

  		dataPlan = new Object [vectPlanList.size()][3];
      planStatObj = new PlanStatus[vectPlanList.size()];
  		startTimeTemp = startTimeDt;
      startTimeDt = new String[vectPlanList.size()];
  		// The Details table is recreated with captions only, so values from the previous selection
  		// do not remain.
  		dataDesc   = new Object [descTitle.length][2];

  		for (int j=0;j<descTitle.length;j++)
  		{
  			dataDesc[j][0] = descTitle[j];
  		}

  		String httTemp = lxmp.getShortHostName();

  		for (int i=0;i<vectPlanList.size();i++)
  		{
				dataPlan[i][0] = httTemp;
				String sPlanName = "";
				if (vectPlanList.elementAt(i)!=null)
				{
					sPlanName = parseName(vectPlanList.elementAt(i).toString()); /*parse the plan name from the user profile name*/
				}
				dataPlan[i][1] = sPlanName;
				dataPlan[i][2] = vectPlanState.elementAt(i);
    	}

			// Restore status objects of plans that were already listed

  		if (tempPlanStatus != null && tempPlanStatus.length > 0)
  		{
  			// Statuses of plans that stay listed are reused with the state from the new list. New
  			// plans start with a null cache entry.
  			for (int x=0;x<vectPlanList.size();x++)
  			{
  				int iSaveIx = ppIno[x];
				String ppState = (String) vectPlanState.elementAt(x);
				PlanStatus ppPlan = null;

				if (iSaveIx >= 0)
				{
					ppPlan = tempPlanStatus[iSaveIx];
					if (ppPlan != null)
						ppPlan.changePlanState(PlanStatus.stateToInt(ppState));
				}
				planStatObj[x] = ppPlan;
  			}
  		}

    	// Start times follow the same old-index mapping, and new rows start empty.
    	if (startTimeTemp != null && startTimeTemp.length > 0)
    	{
    		for (int i = 0; i < vectPlanList.size(); i++)
    		{
    			int iSaveIx = ppIno[i];
    			if (iSaveIx >= 0)
    				startTimeDt[i] = startTimeTemp[iSaveIx];
    			else
				  	startTimeDt[i] = "";
    		}
    	}

     	int iOldSelected = -1;

    	if (jTablePlan != null)
    	{
 				// Translates the old selected row into its new position. With ppIno = [1,-1], an
 				// old selection of row 1 becomes row 0, and a plan that vanished clears the
 				// selection.
 				iOldSelected = jTablePlan.getSelectedRow();
	 			if (iOldSelected >= 0)
	 			{
					boolean bFound = false;
					for (int i = 0; i < ppIno.length; i++)
					{
						if (ppIno[i] == iOldSelected)
						{
							iOldSelected = i;
							bFound = true;
							break;
						}
					}
					if (!bFound)
						iOldSelected = -1;
	      }
	    }

			// Without a surviving selection, row 0 is used to fill the Details table. That row
			// always exists here because the list is not empty.
			int iPlanSelected = 0;
			if (iOldSelected >= 0)
				iPlanSelected = iOldSelected;

    	planStatus = planStatObj[iPlanSelected];
   		String sS = (String) vectPlanState.elementAt(iPlanSelected);
   		// If the cached status is missing or not ready, it is fetched, and sS is set to null so
   		// fillDetailValues takes the fresh state rather than the listed one.
   		if (planStatus == null || !planStatus.isPlanReady())
      {
    		planStatus = Plan.getPlanStatus(vectPlanList.elementAt(iPlanSelected).toString(), lxmp);
    		planStatObj[iPlanSelected] = planStatus;
    		sS = null;
    	}
    	fillDetailValues(iPlanSelected, sS);

    	// On the first call with data, the table model has not been built yet. initDialog creates
    	// it from dataPlan, so this call stops here.
    	if (startFlag)
    	{
    		startFlag = false;
    		return;			// Nothing to be done; timer lists overview table
    	}

    	// The model is swapped with the selection listener detached, so the rebuild does not
    	// trigger readSelectedPlan.
    	if (ppdataPlan != null)
    	{
    		// Remove listener, because set in following statements
				defListModel.removeListSelectionListener(this);
				statModPlan.setDataVector(dataPlan,planTitle);
				statModPlan.fireTableStructureChanged();
				statModPlan.fireTableDataChanged();

				TableView.calcColumnSizes(jTablePlan, iPlanWidth);
				defListModel.addListSelectionListener(this);
			}

			if (iOldSelected >= 0)
			{
				if (iOldSelected != jTablePlan.getSelectedRow())
					setSelectedRow(iOldSelected);
				tabPane.setEnabledAt(1, true);
			}
			else
				overviewTab();

    	jTablePlan.validate();
		}
		catch (Exception e)
		{
			// Any failure is logged and stops the refresh timer, and the table keeps whatever
			// state it reached.
			LxmpUtils.ConsMesg(new StringBuffer().append("++ readPlanStatus: exception = ").append(e.getMessage()).toString());
			e.printStackTrace();
			stopTimer();	// remove timer
		}
  } // readPlanStatus()

  // initDialog() - build the dialog and its components

  public void initDialog()
	{
		// Builds the whole window. It reads the size already set on the dialog, searches the
		// servers for scans, and either marks wrongState and returns, or builds tables, buttons
		// and listeners and selects the first row.
		width = super.getWidth();		// dimension of window
		height = super.getHeight();

		setSize(width, height);						// position and size window
		setResizable(false);
		// Sizes the middle columns so both tables fill the dialog width minus 30 pixels.
		iPlanWidth[1] = width-300;			// second column of main table
		iDtlsWidth[1] = width-170;			// second column of details table
		setTitle(sTitle);
		setModal(true);
		setDialogLocation(width, height);

		contentPane = getContentPane();

		// Set reference to Frame

		conPane = contentPane;
		// Climbs the component parent chain until a Frame is reached. That frame is later passed
		// to the download call as its owner.
		while (!(conPane instanceof Frame))
		 	conPane = conPane.getParent();
		frame = (Frame) conPane;

	  contentPane.setLayout(new BorderLayout());
		window_opened = true;

    // Set the LaBEL ( TITLE ) -- Select Server
    jLbServer = new eSwingLabel("Select Server");

		// Tool tip with the timer interval
    int iSecond = MSECS_TIM_ACTIVE / 1000;
    // Builds the tooltip from the refresh period. 30000 ms gives "every 30 seconds", while 1500 ms
    // would give "1" plus ".500", zero-padded to three digits.
    int iMsec = MSECS_TIM_ACTIVE - 1000 * iSecond;
    String sMsec = "";
    
    if (iMsec > 0)
    {
    	sMsec = new StringBuffer().append("").append(iMsec).toString();
    	while (sMsec.length() < 3)
    		sMsec = new StringBuffer().append("0").append(sMsec).toString();
			sMsec = new StringBuffer().append(".").append(sMsec).toString();
   	}
		jLbUpdate.setToolTipText(new StringBuffer().append("")
	    																.append("Server is checked every ")
	    																.append(iSecond)
	    																.append(sMsec)
	    																.append(" seconds")
	    																.toString());
    refreshTime();
    Container cnPane = new eSwingPanel(false);
		cnPane.setLayout(new FlowLayout (FlowLayout.RIGHT));
		cnPane.add(jLbUpdate, BorderLayout.EAST);

    // Create the Combo Box to show to the user possible OutPosts to use
		jCbServer = new eSwingComboBox();
		jCbServer.setBounds(0,0,150,21);
		jCbServer.setToolTipText("Select the server from the existing ones");
		Container cnPane1 = new eSwingPanel(false);
		cnPane1.setLayout(new FlowLayout (FlowLayout.RIGHT));
		cnPane1.add(jLbServer);
		cnPane1.add(jCbServer);

    // Container pnlNorth -- Combo Box with Label out of Tabbed Pane
    pnlNorth = new eSwingPanel(false);
    pnlNorth.setLayout(new BorderLayout(5,5));
    pnlNorth.add(cnPane1, BorderLayout.WEST);
    pnlNorth.add(cnPane, BorderLayout.EAST);

		rowData = new Object [1][2];
		rowData[0][0] = new Object();
		rowData[0][1] = new Object();

		tabPane = new JTabbedPane();
		LxPortal.setMainFont(tabPane);

    // Function which fills the Combo Box with elements and adds the different servers to the existing array activeServers
    getExistingServers();

    // Loop thru combo box
    int k = 0;
    // Tries each server in combo order and stops at the first one whose refresh leaves dataPlan
    // non-null. That server becomes the active one, and k is its index.
    for (k = 0; k < jCbServer.getItemCount(); k++)
    {
      readPlanStatus(k);

      if (dataPlan != null)
      {
        iActiveServer = k;
        break;
      }
		}

    // When no server has scans, a message names the searched servers and the dialog is marked so
    // that setVisible disposes it instead of showing it.
    if (dataPlan == null)
    {
		  wrongState = true;
      String sMsg;
      // With a single entry, the message mentions connected servers only when outposts are
      // configured but none answered. With two entries, the second name is cut at ';'.
      switch (activeServers.length)
      {
        case 1:
          {
            sMsg = "No active scans at this moment.";
            if (outPost != null && outPost.length > 0)  // there is more than one entry possible
            {
              sMsg = new StringBuffer().append("No active scans in ").append(activeServers[0]).append(" and connected servers at this moment.").toString();
            }
            break;
          }
        case 2:
           {
             /* take the second server name up to ';' */
             sMsg = activeServers[1];
             int idx = sMsg.indexOf(";");
             if (idx > 0)
               sMsg = sMsg.substring(0, idx);
             sMsg = new StringBuffer().append("No active scans in ").append(activeServers[0]).append(" and ").append(sMsg).append(" at this moment.").toString();
             break;
           }
        default:
          {
            sMsg = new StringBuffer().append("No active scans in ").append(activeServers[0]).append(" and connected servers at this moment.").toString();
            break;
          }
      }

			myMesg(INFO,  sMsg);

			inConstructor = false;
			return;
		}

		mailer  = new Mailer(true);

    // Set the current selected index to the value retrieved from the selected server

    jCbServer.setSelectedIndex(k);
    // The index is set before the item listener is added, so this start-up selection does not
    // trigger a second reload.
    jCbServer.addItemListener(this);

    // JTabbedPane for Summary Page and Details Page

		pnlMain = new eSwingPanelFrame("Scan Status");
    pnlMain.setLayout(new BorderLayout(5,5));


		// Create panel for summary page

  	pnlPlan = new eSwingPanel(true);
  	pnlPlan.setLayout(new BorderLayout());
		statModPlan = new StatusTableModel(dataPlan,planTitle);

		// create controlling listener
		defListModel = new DefaultListSelectionModel();
		defListModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		defListModel.addListSelectionListener(this);

		// The table uses the shared selection model so that this class can detach its listener
		// around selection changes made in code.
		jTablePlan = new JTable(statModPlan,null,defListModel);
		jTablePlan.setAutoResizeMode(NORESIZE);
		jTablePlan.getTableHeader().setReorderingAllowed(false);
		jTablePlan.setPreferredScrollableViewportSize(new Dimension(width-15, height-50));
		sPanePlan = new JScrollPane(jTablePlan);
		sPanePlan.setHorizontalScrollBarPolicy(HSCROLL);
		sPanePlan.setVerticalScrollBarPolicy(VSCROLL);
		pnlPlan.add(sPanePlan, BorderLayout.CENTER);


		// Create panel for further information

		pnlDesc = new eSwingPanel(true);
		pnlDesc.setLayout(new BorderLayout());
		statModDesc = new StatusTableModel(dataDesc,descTableTitle);
		jTableDesc = new JTable(statModDesc);
		jTableDesc.setPreferredScrollableViewportSize(new Dimension(width-15,height-50));
		sPaneDesc = new JScrollPane(jTableDesc);
		jTableDesc.setAutoResizeMode(NORESIZE);
		jTableDesc.setRowSelectionAllowed(false);
		jTableDesc.getTableHeader().setReorderingAllowed(false);
		sPaneDesc.setHorizontalScrollBarPolicy(HSCROLL);
		sPaneDesc.setVerticalScrollBarPolicy(VSCROLL);
		pnlDesc.add(sPaneDesc, BorderLayout.CENTER);

		tabPane.add(pnlPlan, "Scans");
		tabPane.add(pnlDesc, "Details");
		tabPane.setEnabledAt(1, false);

		// Add both forms to panel
		pnlMain.add(pnlNorth,    BorderLayout.NORTH);
		pnlMain.add(tabPane,     BorderLayout.CENTER);
		contentPane.add(pnlMain, BorderLayout.CENTER);

		// Create Panel with Buttons for unrelated actions
		pnlButton = new eSwingPanel(width, 40, false);

		pnlButton.setMinimumSize(new Dimension(width, 40));
		pnlButton.setPreferredSize(new Dimension(width, 40));
		pnlButton.setLayout(new FlowLayout (FlowLayout.CENTER, 5, 10));

		btnDownload = new eSwingButton("Download");
		btnDownload.setToolTipText("Download the output");
		btnDisplay = new eSwingButton("Display");
		btnDisplay.setToolTipText("Display the output");
		btnMail = new eSwingButton("Mail");
		btnMail.setToolTipText("Mail the output");
		btnDelete = new eSwingButton("Delete");
		btnDelete.setToolTipText("Delete generated output and associated temporary scan.");

		btnKill = new eSwingButton("Kill Scan");
		btnKill.setToolTipText("Kill running scan");
		pnlButton.add(btnDownload);
    pnlButton.add(btnDisplay);
    pnlButton.add(btnMail);
    pnlButton.add(btnKill);
		pnlButton.add(btnDelete);
		contentPane.add(pnlButton, BorderLayout.SOUTH);

		tabPane.addChangeListener(this);
		btnDownload.addActionListener(this);
    btnDisplay.addActionListener(this);
    btnKill.addActionListener(this);
  	btnMail.addActionListener(this);
  	btnDelete.addActionListener(this);

		addWindowListener(this);

		jTablePlan.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A press marks a mouse selection in progress so valueChanged ignores the intermediate events.
    // The release then reads the plan once.
    jTablePlan.addMouseListener(new MouseAdapter()
           														{
 																			public void mousePressed(MouseEvent evt)
 																			{
	  																			if (!(evt.getComponent() instanceof JTable))
	  																				return;
																					bMousePressed= true;
		  																	}
																			public void mouseReleased(MouseEvent evt)
 																			{
	  																			if (!(evt.getComponent() instanceof JTable))
	  																				return;
	  																			bMousePressed = false;
		  																		readSelectedPlan();
		  																	}
	   																	}
 	   																	);

		// All buttons start disabled. Selecting row 0 below fires valueChanged, which reads the
		// plan and enables the buttons that apply.
		disableButtons(false);
		TableView.calcColumnSizes(jTablePlan, iPlanWidth);
		TableView.calcColumnSizes(jTableDesc, iDtlsWidth);

		jCbServer.setNextFocusableComponent(tabPane);
		tabPane.setNextFocusableComponent(btnDownload);
		btnDownload.setNextFocusableComponent(btnDisplay);
		btnDisplay.setNextFocusableComponent(btnMail);
		btnMail.setNextFocusableComponent(btnKill);
		btnKill.setNextFocusableComponent(btnDelete);
		btnDelete.setNextFocusableComponent(jCbServer);

		setSelectedRow(0);

		inConstructor = false;
	} // initDialog()

  private void getExistingServers()
	{
  	// Builds the combo entries, one per reachable server, and sizes LxmpCons to match. Index 0 is
  	// always the local host, and only outposts reporting up and connected get an entry.
  	lxAction = getTreeMenuPane();

    activeServers = null;
    outPost = lxAction.getTreeRemoteServers();
    if (outPost != null)
    {
      // there are outposts configured

      String[] tmp = null;
      int[] iPort = null;
      int count = 0;

      if (outPost.length > 0)
      {
        tmp = new String[outPost.length];
        // Ports are stored one place after their outpost, so that iPort[i] pairs with
        // activeServers[i] and port 0 is the local HOSTPORT.
        iPort = new int[outPost.length+1];
        iPort[0] = LxPortal.HOSTPORT;
				remote_User_Id = new String[outPost.length+1];
				activeOutPost = new Vector();

        for (int i = 0; i < outPost.length; i++)
        {
          if (outPost[i].isServerUpAndConnected(false, true))
          {
          	activeOutPost.addElement(outPost[i]);
            tmp[count] = outPost[i].getHostAndIP();
            iPort[count+1] = outPost[i].getRemotePort();
						remote_User_Id[count+1] = outPost[i].getUserID();
            count++;
          }
        }
      }

			// When no outpost is reachable, this branch is skipped and the local-only fallback
			// below applies.
			if (count > 0)
      {
				int size = 0;
        activeServers = new String[count+1];
        activeServers[size] = LxPortal.sHostName;
        size++;

        for (int i = 0; i < count; i++)
          activeServers[size+i] = tmp[i];

        for (int i = 0; i < activeServers.length; i++)
        {
          String activeServer = activeServers[i];
          int idx = activeServer.indexOf(";");
          if (idx >= 0)
            activeServer = activeServer.substring(0, idx);

          jCbServer.addItem(new StringBuffer().append("").append(activeServer).append(":").append(iPort[i]).toString());
        }
      }
    }

    // The fallback shows only the local host, with no port in its combo text.
    if (activeServers == null)
    {
      activeServers = new String[1];
      activeServers[0] = LxPortal.sHostName;
      jCbServer.addItem(activeServers[0]);
			remote_User_Id = new String[1];
    }

    LxmpCons = new LxmpConnection[activeServers.length];
    for (int i = 0; i < activeServers.length; i++)
       LxmpCons[i] = null;

		remote_User_Id[0] = LxPortal.USERID;
  } // getExistingServers()

	// getPlanStatusRetry() -- Retrieve information for plan iPlan from lxmp server

	private boolean getPlanStatusRetry(int iPlan)
	{
		// Makes a single status request for row iPlan. On success it fills planStatus and the
		// cache and returns true. On failure it disables the buttons, reports the plan name with
		// any error detail on a new line, and returns false.
		String error = null;
		boolean bRet = false;
		String sPlan = vectPlanList.elementAt(iPlan).toString();

		try
		{
			planStatus = Plan.getPlanStatus(sPlan, lxmp);
		}
		catch (JHLException excp)
		{
			error = excp.getMessage();
		}

		if (planStatus == null)
		{
			disableButtons(false);
			if (error == null)
				error = ".";
			else
				error = new StringBuffer().append(".\n").append(error).toString();
			myMesg(WARNING, new StringBuffer().append("")
                                        .append("Failed to obtain status information for scan ")
                                        .append(sPlan)
						      .append(error)
						      .toString());
		}
		else
		{
			planStatObj[iPlan] = planStatus;
			bRet = true;
		}
		return bRet;
	} // getPlanStatusRetry()

	// setSelectedRow() -- Mark a row as selected

	private void setSelectedRow(int iRow)
	{
		// An out-of-range index, such as -1, clears the selection instead of failing.
		if (iRow>=0 && iRow<jTablePlan.getRowCount())
			jTablePlan.setRowSelectionInterval(iRow, iRow);
		else
			jTablePlan.clearSelection();

	} // setSelectedRow()

	public void valueChanged (ListSelectionEvent e) {
		// Ignored during a mouse drag and for any source other than the table's selection model. A
		// valid selected row leads to readSelectedPlan.
		if (bMousePressed)
			return;

		if (e.getSource() != defListModel)
			return;
		if (jTablePlan!=null)
		{
      		int nRow = jTablePlan.getSelectedRow();
			if (nRow>=0 && nRow<jTablePlan.getRowCount())
			{
				readSelectedPlan();
			}
		}
	} // valueChanged()

	// startLoadThread() - Thread to load output of solution

	private void startLoadThread (int iRow, int type)
	{
		// sSubTask is cleared first so that a load ending before it records a task does not queue
		// the previous task for deletion again.
		sSubTask = null;
		LoadThread thread = new LoadThread(this, iRow, type);
		thread.start();
	} // startLoadThread()

  // Constructor
  public PlanProgressStatus()
  {
    // The cursor target defaults to the dialog itself. The default close operation is set to do
    // nothing so that windowClosing can veto closing.
    super(LxPortal.parentFrame, sTitle);
		fCursor = this;
		fCursorSaved = fCursor;
		setDefaultCloseOperation(PlanProgressStatus.DO_NOTHING_ON_CLOSE);
  }

  public void windowClosed(WindowEvent e)
  {

  }

	public void windowDeactivated(WindowEvent e) {}

	// postponedDelete() -- Unsuccessful delete on Processed Tasks termination

  private String postponedDelete (LxmpConnection conn, String out, String name, String service)
  {
  	// Deletes a plan's output and resets its plan through the given connection. It returns null on
  	// full success, or the failure texts joined by "; ". Exceptions from either call count as
  	// failures.
  	String sErrorText = null;
  	boolean found;

  	if (out != null)
  	{
  		found = false;
      try
      {
        found = Plan.deleteOutput(conn, out);
      }
      catch (Exception e2) {}
      if (found == false)
      	sErrorText = "failed to delete output structure";
  	}

  	// If the plan still exists, remove it.

    int dServiceType = 0;

		// The service type code is 0 when there is no service, 1 for services ending in "-
		// CustomScan", and 2 otherwise, the same mapping deletePlanOutput uses.
		if (service != null)
		{
      dServiceType = 2;
      if (service.endsWith("- CustomScan"))
        dServiceType = 1;
		}
		found = false;
    try
    {
      found = Plan.resetPlan(name, conn, dServiceType);
    }
    catch (Exception e1) {}
		if (found == false)
		{
			if (sErrorText == null)
				sErrorText = new String ("failed to delete scan administration.");
			else
				sErrorText += "; failed to delete scan administration.";
		}
		return sErrorText;
  } // postponedDelete()

  private synchronized boolean isTimerDisabled()
  {
  	return bTimerBlocked;
  } // isTimerDisabled()

  public void setVisible(boolean bVisible)
  {
  	// In the wrongState case, the first call disposes the dialog and every call returns without
  	// showing it.
  	if (wrongState)
		{
			if (!bStopped)
			{
				bStopped = true;
  	   	dispose();
  	  }
  	  return;
  	}

		if (bVisible)
		{
			// The first show skips the refresh because initDialog has just loaded the table. Later
			// shows refresh unless a command has blocked the timer.
			if (bJustStarted == true)		// do not start permanent timer
				bJustStarted = false;
			else if (!isTimerDisabled())
	      readPlanStatus(-1);

			// The timer is started before super.setVisible because showing a modal dialog blocks
			// until it is hidden.
			if (timerCtrl == null) {
	    	timerCtrl = new eTimer ("t1", MSECS_TIM_ACTIVE);
	    	timerCtrl.addTimerListener(this);
			}
			timerCtrl.start();
		}
		else
		{
			stopTimer();

			if (bStopped)
				return;

			bStopped = true;
		}
	  // A hide after the first one returns early above, so the window is hidden only once.
	  super.setVisible(bVisible);
	} // setVisible()

  private void refreshTime()
  {
		// Shows the current wall-clock time as HH:mm:ss in the "Last Checked" label.
		SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm:ss");
    myFormat.setLenient(false);
		String sDate = myFormat.format(new Date(), new StringBuffer(),
															new FieldPosition(0)).toString();
		jLbUpdate.setText(new StringBuffer().append("").append("Last Checked: ")
																.append(sDate)
																.toString());
    jLbUpdate.validate();
  } // refreshTime()

  /**
   * Function to parse the plan name passed to it and return the plan name after cutting
   * off the user name and host name
   * @param tags String containing the plan name
   * @return String containing the plan name after cutting off from the user name and
   * host name
   */
  private String parseName(String tags)
  {
    // Cuts a full plan name at its first '@', when that is not at the start, then at the last "-
    // ", and trims. For example, "Weekly - CustomScan@u@h" becomes "Weekly". A null gives "".
    String newStr="";
    int j=-1;
    if (tags != null)
    {
    	j = tags.indexOf("@");
    	if (j>0)
			{
 				newStr = tags.substring(0,j );
			}
			else
	  		newStr = tags;
			j = newStr.lastIndexOf("- ");
			if (j>0)
			{
 				newStr = newStr.substring(0,j);
			}
			newStr = newStr.trim();
    }
    return newStr;
	} // parseName()

  // getServiceName() -- Returns name of service to which sServiceName refers
  private String getServiceName (String sServiceName)
  {
  	// Returns the text after the last '-' with its leading space, so "x - CustomScan" gives "
  	// CustomScan". It returns null for null input or when there is no '-'.
  	String sReturn = null;

  	if (sServiceName != null)
  	{
  		int i = sServiceName.lastIndexOf("-");
  		if (i >= 0)
  			sReturn = sServiceName.substring (i + 1);
  	}
  	return sReturn;
  } // getServiceName()

	// deletePlanOutput() -- delete output of row iPlan on eventual request

	private boolean deletePlanOutput(int iPlan)
	{
		// Deletes the plan's output and resets the plan on the current server. It returns true
		// only when the reset succeeds; a failed output delete only warns.
		boolean bOK = false;
  	PlanStatus plan = planStatObj[iPlan];
    String sPlan = plan.getPlanName();
  	int iResultStat = plan.getPlanStat();

		// Check plan state

    switch (iResultStat)
    {
			// Only these plan states allow deletion. Any other state shows the current state and
			// returns false.
			case 4:
			case 5:
			case 6:
			case 7:
			case 15:
			case 16:
			case 17:

				// stop and remove scan

				String sPlanRemoved = sPlan + "-" + plan.getPlanSequence();
				// The plan's record is removed from the close-time delete queue first, so
				// windowClosing does not try to delete it a second time.
				saveDetailsForDelete(plan, DELETE_TASK, lxmp.getShortHostName());

				try
				{
	        String sOut = plan.getPlanOutput();		// must be outstruct to remove
	        if (sOut != null)
	        {
						if (!Plan.deleteOutput(lxmp, sOut))
		  				plainMesg(new StringBuffer().append("")
											.append("Warning: failed to delete output of scan ")
											.append(sPlan)
											.toString());
					}

					// service type stays 0 if the user service is unknown

					String userService = plan.getUserService();
					int dServiceType = 0;
					if (userService != null)
					{
						if (userService.endsWith("- CustomScan"))
							dServiceType = 1;
						else
							dServiceType = 2;
					}

					if (!Plan.resetPlan(sPlanRemoved, lxmp, dServiceType))
		  		{
		    		plainMesg(new StringBuffer().append("")
										.append("Error occurred while deleting scan ")
										.append(sPlan)
										.append(".")
										.toString());
		  		}
		  		else
		  			bOK = true;
				}
				catch (JHLException e1)
				{
					plainMesg(e1.getMessage());
				}
    		break;
  		default:
	  		plainMesg(new StringBuffer().append("")
                                  .append("Scan ")
                                  .append(sPlan)
	    														.append(" cannot be deleted.\n")
	    														.append("Sstate is ")
	    														.append(plan.getPlanState())
	    														.append(".")
	    														.toString());
  			break;
  	}
  	return bOK;
  } // deletePlanOutput()

  /**
   * Action performed with the timer, which is called back every X seconds to
   * refresh the prgress status table
   */
	public void timerTicked(String label)
	{
		// Runs every MSECS_TIM_ACTIVE milliseconds. It skips while a command has blocked it or
		// after the window began closing, and otherwise reloads the current server and updates the
		// buttons.
		if (isTimerDisabled() || !window_opened)
			return;

    LxPortal.writeLog(this, "within timer ticked", 2);
		readPlanStatus(-1);
		refreshTime();
		// An empty table falls back to the overview tab with all buttons disabled.
		if (jTablePlan.getRowCount()<=0)
		{
			if (tabPane.getSelectedIndex() < 0)
				tabPane.setSelectedIndex(0);
			overviewTab();
			disableButtons(false);
			return;
		}
		int iPlanSelected = jTablePlan.getSelectedRow();
		updatePPGUI();
		if (iPlanSelected >= 0)
		{
			if (!tabPane.isEnabledAt(1)) tabPane.setEnabledAt(1, true);
		}
	} // timerTicked()

	public void windowIconified(WindowEvent e) {}

  /**
   * Sends the output referenced by the URLInfo object by SMTP, using the
   * mail settings of the Mailer.
   * @param urlObject URLInfo of the output to be mailed
   * @param myMail Mailer containing the mail settings
   * @return String containing the mail delivery information message to be displayed
   * to the user
   */
  public static String sendMail(URLInfo urlObject, Mailer myMail)
  {
    // Mails the output described by urlObject through the Mailer's SMTP settings. It returns
    // whatever smtpClient.send returns, a fixed text when settings are incomplete, or the
    // exception text if sending fails.
    String strURL;

		// check settings

		if (!myMail.isMailSettingComplete())
			return "Mail cannot be sent [mail settings are incomplete].";

		// prepare message

		smtpClient smtp = new smtpClient(myMail.smtpServer, myMail.smtpPort,
																		 myMail.mailTo, myMail.mailFrom);
		smtp.setCcAddress("");
		smtp.setSubject(myMail.mailSubject);
		smtp.setBody(myMail.mailBody);	// always body-part

		try
		{
			smtp.setUrlInfo(urlObject);

			// A null result is treated by startLoadOutput as success and replaced with a "Mail
			// sent" message.
			strURL = smtp.send();
		}
	  catch (Exception excp)
	  {
			strURL = "Exception while sending mail to ";
			strURL += myMail.smtpServer;
			strURL = strURL + ".\nDetails: " + excp.getMessage();
	  }
	  return strURL;
  } // sendMail()

  // buildDeleteDetails() -- Message text of processed output to be deleted

  private String buildDeleteDetails()
  {
  	// Lists the queued deletions as "server: name-sequence" lines, grouped in server order, for
  	// the close confirmation dialog.
  	String sDelDetails = "";

  	for (int i = 0; i < activeServers.length; i++)
  	{
  		String shortName = getServerName(i);

	  	for (int j = 0; j < toBeDeleted.size(); j++)
	  	{
	  		String[] sToBeDeleted = (String[]) toBeDeleted.elementAt(j);
	  		if (sToBeDeleted[4].equals(shortName))
	  			sDelDetails += new StringBuffer().append(shortName)
														.append(": ")
														.append(sToBeDeleted[3])
														.append("\n")
														.toString();
	  	}
  	}
  	return sDelDetails;
  } // buildDeleteDetails()

	private void disableButtons (boolean bKill)
	{
		// Turns off every action button. Kill alone follows the argument, which is true when only
		// killing makes sense for a running plan.
		btnDelete.setEnabled(false);
		btnDisplay.setEnabled(false);
		btnDownload.setEnabled(false);
		btnKill.setEnabled(bKill);
		btnMail.setEnabled(false);
		return;
	} // disableButtons()

	// Finalizer -- stops the timer

	public void finalize ()
	{
		// Stops the timer if the object is garbage collected while the timer is still running.
		stopTimer();
	} // finalize()

  private String[] filterMultiMachinePlans(String[] planList)
  {
    // Drops every name/state pair whose name contains "@multi@<profile>@", keeping the pairing
    // intact. It returns null when the input is null or nothing remains, so callers need to check
    // only for null or empty.
    String[] returnValue = null;
    String tableValue;
    Vector tempPlanVector = new Vector();
    Vector tempPlanStateVector = new Vector();

	  if(planList == null)
	  {
	    return returnValue;
	  }

    tableValue = "@"+"multi"+"@"+LxPortal.PROFILE+"@";

   	for (int i = 0; i < planList.length; i+=2)
    {
      if( planList[i].indexOf(tableValue) < 0 )
	    {
		    tempPlanVector.addElement(planList[i]);
		    tempPlanStateVector.addElement(planList[i+1]);
	    }
	  }

	  if(tempPlanVector.size() > 0)	//if some rows remaining after filter then retrieve those rows
	 	{
		  returnValue = new String[2*tempPlanVector.size()];
		  int j=0;
		  for (int i=0;i<returnValue.length;i+=2)
	 			{
		  	returnValue[i]    = (String) tempPlanVector.elementAt(j).toString();
			  returnValue[i+1]  = (String) tempPlanStateVector.elementAt(j).toString();
			  j++;
		  }
	  }

    return returnValue;

  } // filterMultiMachinePlans()

  public void dispose()
  {
  	// Restores the cursor and closes every connection before the window is released.
  	switchCursor(CURSOR_NORMAL);
		closeUsedConnections();
    super.dispose();
  }

  // clearStatusLine() - clear statusarea, if set for an outpost task

  private void clearStatusLine()
  {
		// Puts back the status text saved before a load. It does so once, because the saved text
		// is cleared afterwards.
		if (mailStatus != null)
		{
			LxPortal.statusShow(mailStatus);
			mailStatus = null;
		}
  } // clearStatusLine()

  // startLoadOutput() - load output according to request

	String startLoadOutput (int iPlanSelected, int dType)
	{
		// Runs on LoadThread and uses lxmpActive throughout. It fetches the status if it is not
		// cached, obtains the output, and then downloads, mails or displays it. It returns an
		// error text, or null on success, which postOutputHandling then shows.
		String sResult = null;
		PlanStatus theStatus = planStatObj[iPlanSelected];

		// Check plan status

    if (theStatus == null)
    {
    	String sError2 = null;
    	String sPlan = vectPlanList.elementAt(iPlanSelected).toString();
    	try	// Execute command Plan.getPlanStatus()
    	{
    		theStatus = Plan.getPlanStatus(sPlan, lxmpActive);
    	}
    	catch(JHLException e)
    	{
    		sError2 = e.getMessage();
    	}

  		if (theStatus == null)
  		{
				if (sError2 == null)
					sError2 = ".";
				else
					sError2 = new StringBuffer().append(".\n").append(sError2).toString();
	  		return new StringBuffer().append("")
																.append("Failed to obtain status information for scan ")
																.append(sPlan)
																.append(sError2)
																.toString();
  		}
  		else
    		planStatObj[iPlanSelected] = theStatus;
    }

    URLInfo uInfo = null;
    String sOut = theStatus.getPlanOutput();

    String sLocal = null;
		try
		{
		  // Display uses the extended output call. Download and mail get a server path, which is
		  // turned into an http URL on the same host and port.
		  if (dType != INTERNPRS)
		  {
		    sLocal = Plan.getOutput(sOut, lxmpActive);
		    if (sLocal != null)
			    uInfo = new URLInfo(	"http",
	                          lxmpActive.getIPAddress(),
	                          lxmpActive.getHostName(),
	                          lxmpActive.getPort(),
	                          new StringBuffer().append("").append("/").append(sLocal).toString(),
	                          lxmpActive.isRemote());
		  }
		  else
    	  sLocal = Plan.getOutputExtended(lxmpActive, sOut);
		}
	  catch (JHLException e)
	  {
	  	return e.getMessage();
	  }

	  String sPlan = theStatus.getPlanName();

		if (sLocal == null)
		{
    	return new StringBuffer().append("")
																.append("Output for scan ")
																.append(sPlan)
																.append(" could not be retrieved")
																.toString();
    }

    // The delete record is built but not queued yet; postOutputHandling queues it once the load is
    // over.
    sSubTask = saveDetailsForDelete(theStatus, -1, lxmpActive.getShortHostName());

	  // The current status text is saved before the loading message replaces it, so
	  // clearStatusLine can put it back.
	  mailStatus = LxPortal.statusGet();
    LxPortal.statusShow(new StringBuffer().append("").append("Loading output for task ").append(sPlan).append("...").toString());

    if (dType == DOWNLOAD)
    {
			sResult = null;
	  	// This code treats any return value other than 1 from the download call as failure.
	  	if (NetworkUtilities.downLoad(frame, uInfo, true, lxmpActive.getUserID()) != 1)
			{
				// download terminated abnormally or was not executed
	  		sResult = "Unspecified error during download.";
			}
      return sResult;
    }
    else if (dType == MAIL_OUTPUT)
    {
	    // sendMail only returns null if smtpClient.send does; that case is turned into a success
	    // text naming the SMTP server.
	    sResult = sendMail(uInfo,mailer);

	    if (sResult == null)		// OK
	    	sResult = new StringBuffer().append("Mail sent to SMTP server on ").append(mailer.smtpServer).toString();
	    return sResult;
    }
    else // Can only be INTERNPRS
    {
		  // The viewer is a separate window titled with the server, port and plan. Closing it
		  // disposes only that window.
		  JFrame frame = new JFrame(new StringBuffer().append("Output: ").append(lxmpActive.getShortHostName()).append("[").append(lxmpActive.getPort()).append("] - ").append(sPlan).toString());
			frame.getContentPane().setLayout(new BorderLayout());
			frame.setLocation(this.getWidth()/2, this.getHeight()/2);
      frame.setSize(750, 500);
      frame.addWindowListener(new WindowAdapter()
                              {
                                public void windowClosing(WindowEvent evt)
                                {
                                  frame.dispose();
                                }
                              }
                             );

			Object oBuffer = PresentationPanel.makePanel(frame, sLocal,
												lxmpActive.getURLbase(), true, lxmpActive, null);

			PresentationPanel mainPresPanel = null;

			clearStatusLine();

			sDisplayError = null;
			// makePanel returns either a panel or an error string. For the string "#stop#" the
			// viewer is discarded without a message.
			if (oBuffer instanceof String)
			{
				sDisplayError = (String) oBuffer;

				// Clean up

				frame.dispose();

				if (sDisplayError.equals("#stop#"))
					sDisplayError = null;

        return sDisplayError;
			}
			else
			{
			  mainPresPanel = (PresentationPanel) oBuffer;
			  frame.getContentPane().add(mainPresPanel, java.awt.BorderLayout.CENTER);
			  frame.setVisible(true);
			  frame.show();
			}
			return null;
    }
  } // startLoadOutput()

  private LxmpConnection makeLocalConnection()
  {
    // Opens the local helper connection once and reuses it afterwards. Errors are shown and leave
    // it null, so the next call tries again.
    if (lxmpLocal == null)
    {
			lxmpLocal = new LxmpConnection();
			try
			{
				lxmpLocal.openLxmpConnection();
    	}
	  	catch (UnknownHostException e)
	  	{
	  		myMesg(WARNING, e.getMessage());
	  		lxmpLocal = null;
	  	}
	  	catch (IOException e)
	  	{
	  		myMesg(WARNING, e.getMessage());
	  		lxmpLocal = null;
	  	}
  	}
  	return lxmpLocal;
  } // makeLocalConnection()

  // LoadThread -- class to handle loading of output

  static class LoadThread extends Thread
  {
  	/**
  	 * Runs one output command off the event thread. Whatever the outcome, it hands control back to
  	 * the dialog on the event thread.
  	 */
  	final int iSelected;
  	final int iCmd;
  	final PlanProgressStatus owner;

    public LoadThread (PlanProgressStatus owner, int iRow, int type)
   	{
   			super("loadPPS");
    		this.owner = owner;
    		iSelected = iRow;
    		iCmd = type;
   	}

		public void run()
		{
			String sError = null;

			// Any exception is turned into a message, using the class name when the exception has
			// no text, so postOutputHandling always runs.
			try
			{
				sError = owner.startLoadOutput(iSelected, iCmd);
			}
			catch (Exception e)
			{
      	String sError2 = e.getMessage();
      	if (sError2 == null)
      		sError2 = e.getClass().getName();
      	sError = new StringBuffer().append("Unexpected exception during load output.\n").append(sError2).toString();
			}

			// clean up

			owner.lxmpActive = null;
			// An error found here is passed on through sDisplayError, which postOutputHandling
			// reports as a result dialog.
			if (sError != null)
				owner.sDisplayError = sError;

			// postOutputHandling changes Swing state, so it is queued on the event thread rather
			// than called from this thread.
			SwingUtilities.invokeLater(new Runnable ()
																{
																	public void run ()
																	{
																		owner.postOutputHandling();
																	}
																}
															 );
		}
	}
}
