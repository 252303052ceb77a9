import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog for monitoring live statusses of involved servers at running
 * a configurable request or one server.<br /> Required information is retrieved
 * via LXMP.<br /><br />
 * This dialog eventually allows to perform the following actions:<ul>
 *	<li> read and display status details of involved servers </li>
 *	<li> collect results from involved servers and write or delete
 *	      those from involved servers </li>
 *	<li> download collected results </li>
 *	<li> mail collected results </li>
 *	<li> delete collected results </li>
 *	<li> kill request scan on involved servers (use with care!) </li>
 *  </ul>
 * Mouse handling of the plan table is done by
 * <code>TableMouseListener</code>.<br />
 */
public class StatConfiguration extends JDialog implements ActionListener,
	javax.swing.event.ListSelectionListener,
	javax.swing.event.ChangeListener,
	WindowListener, TimerListener {
     private LxActionListener  lxa;
     private Configuration     cfgFld;
     private ConfigLib         cfgCur;
     private Folder            lxParent;
     private String            cfgName;
     private Frame             frp;
     private LxmpConnection    lxmp;
     private boolean           bConfigSpecified;
     /**
      * Flag specifying whether this object is valid or not.
      */
     public  boolean           bIsValid;		// object is valid or not
     private String[][]        plnMatrix;
     private LxmpConnection[]  lxmpList;
     private PlanStatus[]      planStatObj;
     private PlanStatus        planStatus;
     private String[]          startTimeDt;
     private String[]          planList       = new String[0];
     private JTable            jTablePlan;
     private JTabbedPane       tabPane;
     private StatusTableModel  statModDesc;
     private DefaultListSelectionModel
                               defListModel;
     boolean                   bMousePressed = false;
     private eSwingButton      btnDownload;
     private eSwingButton      btnMail;
     private eSwingButton      btnDelete;
     private eSwingButton      btnKill;
     private eSwingButton      btnClose;
     private Mailer            mailer;
     private boolean           bMailSendBefore = false;    // whether mail funcion
							   // has been
							   //  performed before
     private boolean           bAlreadyDownloaded = false;
							   			// whether download function
							   // has been performed before
     private boolean           bAlreadyClosed = false;
							   // whether action to close window
							   // has been
							   // done before
     private URLInfo           outputUrlInfo;
     private CustomerDetailsDialog
                               ctDialog;
     private JTable            jTableDesc;
     private String[]          sErrorList;
     String                    sLoadError;    // for possible load errors

     private String            savedTitle;
     private java.awt.Container
                               fCursor;
     private java.awt.Cursor   myCursor = null;	// own cursor
     private eTimer            eTmr = null;
     private static final int  wt = 500;
     private static final int  ht = 350;
     private static int[]      iPlanWidth = { 120, 190, 140 };// column widths
							   // for plantable
     private static int[]      iDescWidth = { 160, 305 };	// column widths
							   // for desctable
     private static final int  NORESIZE   = JTable.AUTO_RESIZE_OFF;
     private static final int  HSCROLL    = ScrollPaneConstants
				   .HORIZONTAL_SCROLLBAR_AS_NEEDED;
     private static final int  VSCROLL    = ScrollPaneConstants
				   .VERTICAL_SCROLLBAR_AS_NEEDED;
     private static final String
			       sTitle = "Service Status";

     // with outputName null the customer details dialog is shown, otherwise
     // the service description is written to outputName
     private String prepareServiceFile(String outputName) {
	// With a null outputName this shows the customer details dialog and returns "eXit" on cancel.
	// Callers compare against that exact text to skip the error dialog, so it must match the
	// checks in actionPerformed.
	String                 ctDetails;
	java.io.OutputStream   os;

	if (outputName == null) {
	   if (ctDialog == null)
	      ctDialog = new CustomerDetailsDialog(
			    javax.swing.JOptionPane.getFrameForComponent(
			    this), "Customer Details", lxParent.lxFolderName);
	   ctDialog.setVisible(true);
	   if (ctDialog.wasCanceled())
	      return("eXit");
	   return(null);
	}
	// This branch is reached only after a call with null has created ctDialog, because Mail and
	// Download always make that call first. The per-server details set in collectOutput are copied
	// into the description here.
	ctDialog.customerDetails.setServerDetails(
	    cfgCur.getServerDetails(ctDialog.customerDetails.strVersionInfo));
	ctDetails=ctDialog.getDetails();
	if (ctDetails == null)
	   return("Failed to create service description.");
	os = new java.io.ByteArrayOutputStream();
	try {
	   os.write(ctDetails.getBytes());
	}
	catch (Exception e) {
	   return("Exception while preparing service description ["+
		  e.getMessage()+"]");
	}
	try {
	      if (!lxmp.writeFile(outputName, "text", os))
		 return("Failed to write service description file.");
	}
	catch (Exception e) {
	   return("Exception while writing service description ["+
		  e.getMessage()+"]");
	}
	return(null);
     }

     // stop timer
     private void stopTimer() {
	if (eTmr != null) {
	   eTmr.stop();
	   eTmr = null;
	}
     }

     // start timer
     private void startTimer() {
	// Stopping first guarantees a single running timer, so this listener never receives ticks from
	// two timers.
	this.stopTimer();
	if (eTmr == null) {
	   eTmr = new eTimer("statConf", 10000);
	   eTmr.addTimerListener(this);
	}
	eTmr.start();
     }

     // cut off domain from plan name
     private String getShortName(String planName) {
	int atPos;

	// The "> 0" test leaves names that start with "@" untouched, while "scan@host" becomes "scan".
	if ((atPos = planName.indexOf("@")) > 0)
	   planName = planName.substring(0, atPos);
	return (planName);
     }

     /**
      * Retrieve status details from a running scan.
      * @param planName plan name
      * @param lxmp <code>LxmpConnection</code> to the server
      * containing running scan
      * @return String specifying an error message in case the
      * status cannot be retrieved.
      */
     private String getPlanStatus(String planName, LxmpConnection lxmp) {
	String errMsg = null;

	try {
	   // The result goes to the planStatus field, not the return value, and callers read the field
	   // right after.
	   this.planStatus = Plan.getPlanStatus(planName, lxmp);
	}
	catch (JHLException e) {
	   errMsg = e.getMessage();
	}
	return(errMsg);
     }

     /**
      * Retrieve output from involved servers of a multi-host scan
      * into file and create a <code>tar</code> file/output which contains
      * all files.
      * @return String containing error message if output could not be generated
      * <code>null</code> otherwise.<br />
      */
     String collectOutput(boolean bMode) {
	StringBuffer             outName;
// true means download, false means mail
	String                   remOutput;
	int                      remSize;
	int                      i;
	java.util.Vector         docList;
	LxmpConnection           myLxmp;
	String                   myName;
	String                   errMsg;
	String                   detailsName;
	String[]                 tmpList;
	String                   wrkName;
	String                   tarOutput;
	PlanStatus               myStatus;

	// Both names share one stem. For example PROFILE "adm", host "srv1" and cfgName "cfgA" give
	// "output/adm@srv1-cfgA.txt" for the description and "output/adm@srv1-cfgA.tar" for the
	// container.
	outName = new StringBuffer();
	outName.append("output/");
	outName.append(LxPortal.PROFILE).append("@");
	outName.append(lxmp.getShortHostName()).append("-");
	outName.append(cfgName);
	tarOutput = new String(outName.toString() + ".tar");
	outName.append(".txt");
	wrkName = outName.toString();
	docList = new java.util.Vector();
	// There is one slot per server, and null means no problem. postOutputHandling shows the filled
	// slots after the thread ends.
	sErrorList = new String[lxmpList.length];
	for (i = 0; i < lxmpList.length; i++) {
	   myLxmp = lxmpList[i];
	   myName = myLxmp.getShortHostName();
	   errMsg = null;
	   // Status is requested only for servers not yet cached. A server still without a status is
	   // marked skipped and left out of the container.
	   if (planStatObj[i] == null) {
	      LxPortal.statusShow("Requesting status details from "+
	      	      		  myName+"...");
	      try {
	         planStatObj[i] = Plan.getPlanStatus(planList[i], myLxmp);
	      }
	      catch (JHLException e) {
	         errMsg = e.getMessage();
	      }
	      if (errMsg != null)
		 sErrorList[i] = "Output of execution on server "+
				 myLxmp.getShortHostName()+" will be skipped.\n"+
				 "Reason: failed to get execution status.\n"+
		 		 "Details: "+errMsg;
	   }
	   if (planStatObj[i] == null) {
	      cfgCur.setServerDetails(myName, "skipped",
	      			      null);
	      continue;
	   }
	   myStatus = planStatObj[i];
	   remOutput = myStatus.getPlanOutput();
	   LxPortal.statusShow("Retrieving output from "+myName+
	   		       "...");
	   errMsg = null;
	   try {
	      remOutput = Plan.getOutputRemoteMulti(remOutput, lxmp, myLxmp);
	   }
	   catch (JHLException e) {
	      errMsg = "Warning: " +
	      	       "exception while fetching output from server "+
		       myName+"\nDetails: "+
		       e.getMessage();
	      remOutput = null;
	   }
	   if (errMsg != null) {
	      cfgCur.setServerDetails(myName, "skipped",
	      			      null);
	      sErrorList[i] = errMsg;
	      continue;
	   }
	   detailsName = makeContainerName(myName, remOutput);
	   cfgCur.setServerDetails(myName,
				   makeStatus(myStatus.getPlanStat()),
				   detailsName);
	   // Each entry has the form "remotePath;nameInContainer", which is the form passed on to
	   // createTar.
	   docList.addElement(remOutput+";"+detailsName);
	}
	// now create additional file with details and add to document list
	LxPortal.statusShow("Preparing output description...");
	// This runs after the loop because setServerDetails above fills the per-server status and
	// container names that prepareServiceFile reads back through getServerDetails.
	errMsg = prepareServiceFile(wrkName);
	if (errMsg != null)
	   return(errMsg);
	remSize = docList.size();
	// At least one server output is needed; the description file alone yields no container.
	if (remSize <= 0)
	   return("No output containers determined.");
	docList.addElement(wrkName+";"+"service_info.xml");
	++remSize;
	tmpList = new String[remSize];
	for (i = 0; i < remSize; i++)
	   tmpList[i] = (String)docList.elementAt(i);
	try {
	   LxPortal.statusShow("Preparing output container...");
	   if (LxmpUtils.createTar(lxmp, tarOutput, tmpList) != true)
	      tarOutput = null;
	}
	catch (JHLException e) {
	   return("Exception while creating output container ["+
		  e.getMessage()+"]");
	}
	if (tarOutput == null)
	   return("Failed to create output container.");
	wrkName = "mailing";
	if (bMode)
	   wrkName = "downloading";
	try {
	   // The container is fetched over HTTP from the main connection's host, the same connection
	   // createTar was given.
	   outputUrlInfo = new URLInfo("http",
		   lxmp.getIPAddress(), lxmp.getHostName(),
		   lxmp.getPort(), "/"+tarOutput, lxmp.isRemote());
	   if (bMode) {
	      LxPortal.statusShow("");
	      if (NetworkUtilities.downLoad(
			javax.swing.JOptionPane.getFrameForComponent(
			this), outputUrlInfo, true, lxmp.getUserID())
	       			!= 1)
	         errMsg = "Failure during download of "+tarOutput;
	      else
	         bAlreadyDownloaded = true;
	   }
	   else {
	      LxPortal.statusShow("Start mail procedure...");
	      errMsg = PlanProgressStatus.sendMail(
			outputUrlInfo, mailer);
	      if (errMsg == null) {
	         // On success a non-null text is still returned, so the run ends with an informational
	         // dialog through sLoadError.
	         errMsg = "Mail sent to SMTP server on "+mailer.smtpServer;
	         bMailSendBefore = true;
	      }
	   }
	}
	catch (Exception e) {
	   errMsg = "Exception while "+wrkName+" "+tarOutput+" ["+
	   	    e.getMessage()+"]";
	}
	return(errMsg);
     }

     /**
      * Callback method for state changes on a tabbedpane.
      * @see javax.swing.event.ChangeListener#stateChanged
      */
     public void stateChanged(javax.swing.event.ChangeEvent e) {
	if (e.getSource() == tabPane) {
	   // Tab 0 is the Service tab. Polling runs only while Details is shown and the selected scan
	   // is not ready.
	   if (tabPane.getSelectedIndex() <= 0) {
	   // back on the service tab
	      this.stopTimer();
	      return;
	   }
	   int  myRow;
			// timer will be stopped via timerTicked() method
	   if ((myRow=jTablePlan.getSelectedRow()) >= 0 &&
	       myRow < planStatObj.length) {
	      this.planStatus = planStatObj[myRow];
	      if (this.planStatus == null ||
		  this.planStatus.isPlanReady() != true)
	      		startTimer();
	   }
	}
     }

     // start thread which prepares output file
     private void startOutputThread(boolean bMode, int iRow) {
	Thread thrLoad;

	// Input stays blocked until postOutputHandling re-enables the dialog on the event thread;
	// closing is then left to windowClosing.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	this.savedTitle = getTitle();
// disable window while operation is running to avoid user interference
	this.setEnabled(false);
	sLoadError = null;
	this.switchCursor(0);
	thrLoad = new LoadThread(this, bMode);
	// The thread is non-daemon, so the JVM does not exit while output is being collected.
	thrLoad.setDaemon(false);
	thrLoad.start();
	if (!bMode) {
	   setTitle(this.savedTitle+
	   	" - window is blocked until mail operation is ready");
	}
     }

     /**
      * <code>WindowListener</code> method called when event of closing the
      * window occurs
      * @see java.awt.event.WindowListener
      */
     public void windowClosing(java.awt.event.WindowEvent e) {
	this.stopTimer();
	if (this.closeConditionally()) {
	   // This guards against closing connections and disposing twice when closing events repeat.
	   if (this.bAlreadyClosed)
	   	return;
	   this.bAlreadyClosed = true;
// don't forget to close other connections!!!
	   this.closeLxmpConnections();
	   this.switchCursor(1);
	   super.dispose();
	}
     }

     // finish thread which collects output
     void postOutputHandling() {
	int i;

	this.setTitle(this.savedTitle);
	LxPortal.statusShow("");
		// unblock window again
	this.setEnabled(true);
	this.switchCursor(1);
				// show collected errors
	if (sErrorList != null) {
	   for (i = 0; i < sErrorList.length; i++) {
	      if (sErrorList[i] != null)
	      		myMsg(sErrorList[i]);
	   }
	   // The list is cleared so the same messages are not shown again after the next run.
	   sErrorList = null;
	}
	if (sLoadError != null)
	      		myMsg(sLoadError);
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
     }

     /**
      * Callback method when certain buttons were pressed
      * @see java.awt.event.ActionListener
      */
     public void actionPerformed(ActionEvent evt) {
	int iRow;
	String evtId;
	String errMsg;

	evtId = evt.getActionCommand();
	// Close is handled before the selection check so the dialog can be closed with no row
	// selected.
	if (evtId.equals("Close")) {
	   if (this.closeConditionally()) {
	   // don't forget to close other connections!!!
	   	this.switchCursor(1);
		this.closeLxmpConnections();
		dispose();
	   }
	   return;
	}
	if ((iRow=jTablePlan.getSelectedRow()) < 0)
// nothing selected, so nothing to do
	   return;
	if (evtId.equals("Kill")) {
	   this.switchCursor(0);
	   this.killScan(iRow);
	   this.switchCursor(1);
	   return;
	}
	if (evtId.equals("Delete")) {
	   if (MessageDialog.okCancelMessage(
			sTitle, "Prepared output will be permanently deleted"+
			" on involved servers.\nDo you want to proceed?",
			this) == MessageDialog.OK_OPTION) {
	   	errMsg = deleteOutput();
	   	if (errMsg != null) {
	      	   myMsg(errMsg);
	   	   return;
	   	}
		else {
	   	   closeLxmpConnections();
// if nothing failed then simply stop and close admin connection
		   myMsg("Delete completed succesfully");
		   dispose();
	   	}
	   }
	   return;
	}
	if (evtId.equals("Mail")) {
	   if (bMailSendBefore && MessageDialog.yesNoMessage(
			sTitle, "Output has been mailed already.\n"+
			"Do you want to mail it again?", this) != 0)
				// 0 means YES
	      return;
	   errMsg = null;
	   if (mailer.isMailSettingsToBeDone()) {
	   	MailWizard mailW = new MailWizard(
			javax.swing.JOptionPane.getFrameForComponent(
							this), this.mailer);
		if (mailW == null) {
			btnMail.setEnabled(false);
			myMsg("Failure while retrieving mail settings.");
			return;
		}
		mailW.setVisible(true);
		if (!mailer.mail()) {
		      btnMail.setEnabled(false);
		      return;
		}
	   }
	   errMsg = prepareServiceFile(null);
	   if (errMsg != null) {
	   	if (!errMsg.equals("eXit"))
		      myMsg(errMsg);
	   	return;
	   }
		   startOutputThread(
				false, iRow);
	   return;
	}
	if (evtId.equals("Download")) {
	   if (bAlreadyDownloaded && MessageDialog.yesNoMessage(
			sTitle, "Output has been downloaded already.\n"+
			"Do you want to download again?", this) != 0)
				// 0 means YES
	      return;
	   errMsg = prepareServiceFile(null);
	   if (errMsg != null) {
	   	if (!errMsg.equals("eXit"))
		      myMsg(errMsg);
	   	return;
	   }
		   startOutputThread(
				true, iRow);
	   return;
	}
     }

     /**
      * <code>WindowListener</code> method called when the window is opened
      * @see java.awt.event.WindowListener
      */
     public void windowOpened(java.awt.event.WindowEvent e) {
     }

     /**
      * <code>WindowListener</code> method called when the window is iconified
      * @see java.awt.event.WindowListener
      */
     public void windowIconified(java.awt.event.WindowEvent e) {
     }

     /**
      * <code>WindowListener</code> method called when the window is deiconified
      * @see java.awt.event.WindowListener
      */
     public void windowDeiconified(java.awt.event.WindowEvent e) {
     }

     /**
      * <code>WindowListener</code> method called when the window is activated
      * @see java.awt.event.WindowListener
      */
     public void windowActivated(java.awt.event.WindowEvent e) {
     }

     /**
      * <code>WindowListener</code> method called when the window is deactivated
      * @see java.awt.event.WindowListener
      */
     public void windowDeactivated(java.awt.event.WindowEvent e) {
     }

     /**
      * <code>WindowListener</code> method called when the window is closed
      * @see java.awt.event.WindowListener
      */
     public void windowClosed(java.awt.event.WindowEvent e) {
     }

     /*
      * Prepare this dialog.
      */
     private void prepareGUI() {
	this.mailer = new Mailer(true);
	this.addWindowListener(this);
	getContentPane().setLayout(new BorderLayout());
	javax.swing.table.DefaultTableColumnModel
			     colMod = new javax.swing.table.
	      				DefaultTableColumnModel();
	javax.swing.table.TableColumn
			     tmpCol = new javax.swing.table.
	      				TableColumn(0, 120);
	tmpCol.setHeaderValue(PlanProgressStatus.descTableTitle[0]);
	javax.swing.table.TableColumn
			     tmpCol2 = new javax.swing.table.
	      				TableColumn(1, 330);
	tmpCol2.setHeaderValue(PlanProgressStatus.descTableTitle[1]);

	colMod.addColumn(tmpCol);
	colMod.addColumn(tmpCol2);

	javax.swing.table.DefaultTableColumnModel
			     colPlan = new javax.swing.table.
	      				DefaultTableColumnModel();
	javax.swing.table.TableColumn
			     tmpColPl = new javax.swing.table.
	      				TableColumn(0, 120);
	tmpColPl.setHeaderValue(PlanProgressStatus.planTitle[0]);
	tmpCol = tmpColPl;
	tmpColPl = new javax.swing.table.
	      				TableColumn(1, 120);
	tmpColPl.setHeaderValue(PlanProgressStatus.planTitle[1]);
	tmpCol2 = tmpColPl;
	javax.swing.table.TableColumn
			     tmpCol3 = new javax.swing.table.
	      				TableColumn(2, 200);
	tmpCol3.setHeaderValue(PlanProgressStatus.planTitle[2]);

	colPlan.addColumn(tmpCol);
	colPlan.addColumn(tmpCol2);
	colPlan.addColumn(tmpCol3);

// create tabbed panel
	tabPane = new javax.swing.JTabbedPane();
	LxPortal.setMainFont(tabPane);
	tabPane.addChangeListener(this);
	eSwingPanelFrame
		     myFrame = new eSwingPanelFrame(sTitle);

	myFrame.setLayout(new BorderLayout());
	Container statPane = new eSwingPanel(true); // done to make tables lighter
	statPane.setLayout(new BorderLayout());
	StatusTableModel
		     scrModGroup = new StatusTableModel(
			plnMatrix, PlanProgressStatus.planTitle);
        DefaultListSelectionModel
	      	     scanSelectModel = new DefaultListSelectionModel();

// create selection model for report table
// making sure that per click just 1 scan is selectable!

	scanSelectModel.setSelectionMode(
		javax.swing.ListSelectionModel.SINGLE_SELECTION);
	defListModel = scanSelectModel;
	scanSelectModel.addListSelectionListener(this);

	jTablePlan = new JTable(scrModGroup, colPlan, scanSelectModel);
	jTablePlan.setAutoResizeMode(NORESIZE);
	jTablePlan.getTableHeader().setReorderingAllowed(false);

	jTablePlan.setPreferredScrollableViewportSize(new Dimension(450, 310));

	JScrollPane      jSP = new JScrollPane(jTablePlan);

	jSP.setHorizontalScrollBarPolicy(HSCROLL);
	jSP.setVerticalScrollBarPolicy(VSCROLL);
        TableView.calcColumnSizes(jTablePlan, iPlanWidth);
	statPane.add(jSP, BorderLayout.CENTER);
	Container descPane = new eSwingPanel(true); // done to make tables lighter
	descPane.setLayout(new BorderLayout());

	String[][] tmpDesc = new String[0][2];
	statModDesc = new StatusTableModel(
		tmpDesc, PlanProgressStatus.descTableTitle);
	jTableDesc = new JTable(statModDesc, colMod);
	jTableDesc.setPreferredScrollableViewportSize(new Dimension(450, 310));

	jSP = new JScrollPane(jTableDesc);
	jTableDesc.setAutoResizeMode(NORESIZE);
	jTableDesc.setRowSelectionAllowed(false);
	jTableDesc.getTableHeader().setReorderingAllowed(false);
	jSP.setHorizontalScrollBarPolicy(HSCROLL);
	jSP.setVerticalScrollBarPolicy(VSCROLL);
        TableView.calcColumnSizes(jTableDesc, iDescWidth);
	descPane.add(jSP, BorderLayout.CENTER);
	tabPane.add(statPane, "Service");
	tabPane.add(descPane, "Details");
	// The Details tab stays disabled until readPlanDetails has a status for the selected row.
	tabPane.setEnabledAt(1, false);
	myFrame.add(tabPane, "Center");
	getContentPane().add(myFrame, "Center");
	eSwingPanel   bPanel = new eSwingPanel(wt, 40, false);
	bPanel.setMinimumSize(new Dimension(wt, 40));
	bPanel.setPreferredSize(new Dimension(wt, 40));
	bPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// prepare buttons
	btnDownload = new eSwingButton("Download", 85, 23);
	btnDownload.setToolTipText("Download the output");
	btnDownload.addActionListener(this);
	btnMail = new eSwingButton("Mail", 85, 23);
	btnMail.setToolTipText("Mail the output");
	btnMail.addActionListener(this);
	btnDelete = new eSwingButton("Delete", 85, 23);
	btnDelete.setToolTipText("Delete generated output and associated"+
				 " temporary scan.");
	btnDelete.addActionListener(this);
	btnKill = new eSwingButton("Kill", 85, 23);
	btnKill.setToolTipText("Kill service");
	btnKill.addActionListener(this);
	btnClose = new eSwingButton("Close", 85, 23);
	btnClose.setToolTipText("Close window");
	btnClose.addActionListener(this);
	bPanel.add(btnDownload);
	bPanel.add(btnMail);
	bPanel.add(btnDelete);
	bPanel.add(btnKill);
	bPanel.add(btnClose);
	// Download and Mail apply only to a configuration, and disableButtons enables them only when
	// bConfigSpecified is set.
	if (!bConfigSpecified) {
	   btnDownload.setVisible(false);
	   btnMail.setVisible(false);
	}
	getContentPane().add(bPanel, "South");
	jTablePlan.setSelectionMode(
		javax.swing.ListSelectionModel.SINGLE_SELECTION);
	jTablePlan.addMouseListener(new TableMouseListener(this));
	tabPane.requestDefaultFocus();
	tabPane.setNextFocusableComponent(btnDownload);
	btnDownload.setNextFocusableComponent(btnMail);
	btnMail.setNextFocusableComponent(btnDelete);
	btnDelete.setNextFocusableComponent(btnKill);
	btnKill.setNextFocusableComponent(btnClose);
	btnClose.setNextFocusableComponent(tabPane);
	// Passing -1 disables Kill, Delete, Download and Mail until a status is known.
	disableButtons(-1);					// not known at this moment
	// The selection listener is already attached, so selecting row 0 loads its details right away.
	setSelectedRow(0);
     }

     private void switchCursor(int iMode) {

	// Mode 0 shows the wait cursor and any other value restores the cursor. myCursor is non-null
	// only while waiting, so a restore without a prior wait does nothing, and nested waits keep
	// the first saved cursor.
	if (iMode == 0) {
// switch to wait cursor
	   if (myCursor == null)
	   	myCursor = LxPortal.LxCursor;
	   fCursor.setCursor(new java.awt.Cursor(
	   				java.awt.Cursor.WAIT_CURSOR));
	   return;
	}
	if (myCursor != null) {
// switch back to normal cursor
	   fCursor.setCursor(myCursor);
	   myCursor = null;
	   }
     }

     private String[][] buildPlanMatrix() {
	String[]	servers = null;
	String[]	planDet;
	String[]	tmpSt;
	String		srvList;
	Vector		tmpList;
	String[][]	planList;
	int		i, j;
	String		hostName;
	int		cntDown = 0;

	// This is the filter passed to getActivePlans, for example "adm@srv1;".
	srvList = LxPortal.PROFILE+"@";
	srvList += LxPortal.sHostName+";";
	tmpList = new Vector();
	Vector rowLxmp = new Vector();
	for (i = 0; i < lxmpList.length; i++) {
	   rowLxmp.addElement(lxmpList[i]);
	   // Rows stay aligned with lxmpList, so servers[i] from getServerList must list servers in
	   // the same order.
	   if (lxmpList[i] == null) {
	      tmpSt = new String[3];
	      if (servers == null)
	      		servers = cfgCur.getServerList();
	      tmpSt[0] = servers[i];
	      tmpSt[1] = "-";
       	      tmpSt[2] = "Not logged-in";
	      if (bConfigSpecified == true)
		 tmpSt[2] = "Server unavailable";
	      tmpList.addElement(tmpSt);
	      continue;
	   }
	   hostName = lxmpList[i].getHostName();
	   planDet = null;
	   try {
	      planDet = Plan.getActivePlans(
			    lxmpList[i], srvList);
	      if (planDet != null) {
	      		planDet = getJustServices(planDet);
	      }
	   }
	   catch (JHLException e) {
	      planDet = new String[2];
	      planDet[0] = "-";
	      planDet[1] = e.getMessage();
	   }
	   tmpSt = new String[3];
	   tmpSt[0] = hostName;
	   if (planDet != null) {
	      // one row per scan: rows after the first repeat the server's connection
	      for (j = 0; j < planDet.length; j += 2) {
		   if (j > 0) {
		      tmpList.addElement(tmpSt);
		      rowLxmp.addElement(lxmpList[i]);
		      tmpSt = new String[3];
		      tmpSt[0] = hostName;
		   }
		   tmpSt[1] = planDet[j];
		   tmpSt[2] = planDet[j+1];
	      }
	   }
	   else {
	      tmpSt[1] = "-";
       	      tmpSt[2] = "No multi-server scans";
	      ++cntDown;
	   }
	   tmpList.addElement(tmpSt);
	}
	lxmpList = (LxmpConnection[]) rowLxmp.toArray(new LxmpConnection[0]);
	planList = null;
	this.planList = null;
	// This returns null when every server with a connection reported no matching scans. Otherwise
	// the per-row arrays are sized to the row count, and index i in planList, planStatObj,
	// startTimeDt and lxmpList (rebuilt above, one entry per row) refers to the same scan.
	if (tmpList.size() > 0 && cntDown < tmpList.size()) {
	   planList = new String[tmpList.size()][3];
	   this.planList = new String[tmpList.size()];
	   planStatObj = new PlanStatus[tmpList.size()];
	   startTimeDt = new String[tmpList.size()];
	   for (i = 0; i < tmpList.size(); i++) {
	      tmpSt = (String[])tmpList.elementAt(i);
	      // planList keeps the full name including the domain for server calls, while the table
	      // shows the shortened name.
	      this.planList[i] = tmpSt[1];
	      planList[i][0] = tmpSt[0];
	      planList[i][1] = getShortName(tmpSt[1]);
	      planList[i][2] = tmpSt[2];
	   }
	}
	return(planList);
     }

     private void fillDetailValues(int iRow) {
	String[][] tmpDet;
	int        i;
	String[]   timeDet;

	// Rows 0 to 10 are filled by index, so descTitle needs at least 11 entries.
	tmpDet = new String[PlanProgressStatus.descTitle.length][2];
	for (i = 0; i < PlanProgressStatus.descTitle.length; i++) {
	   tmpDet[i][0] = PlanProgressStatus.descTitle[i];
	}
	if (this.planStatus == null) {
	   tmpDet[4][1] = "Inactive";
	   return;
	}
	tmpDet[0][1] = this.planStatus.getShortUserProfileName();
	tmpDet[1][1] = this.planStatus.getShortUserService();
	tmpDet[2][1] = this.planStatus.getShortPlanName();
	tmpDet[3][1] = this.planStatus.getPlanSequence();
	tmpDet[4][1] = this.planStatus.getPlanState();
	tmpDet[5][1] = this.planStatus.getShortDescription();
	tmpDet[6][1] = this.planStatus.getQuestion();
	timeDet = this.planStatus.getTimeArray();
	if (timeDet != null) {
	   tmpDet[7][1] = timeDet[0];
	   tmpDet[8][1] = timeDet[1];
	   tmpDet[9][1] = timeDet[2];
	   // The start time is remembered per row so it still shows when a later status no longer
	   // reports it.
	   if (timeDet[0] != null)
	   	startTimeDt[iRow] = timeDet[0];
	   else
		tmpDet[7][1] = startTimeDt[iRow];
	}
	else {
	   tmpDet[7][1] = startTimeDt[iRow];
	   tmpDet[8][1] = "";
	   tmpDet[9][1] = "";
	}
	tmpDet[10][1] = this.planStatus.getPlanOutput();
	if (statModDesc != null) {
	   statModDesc.setDataVector(
	      tmpDet, PlanProgressStatus.descTableTitle);
	   statModDesc.fireTableStructureChanged();
	   statModDesc.fireTableDataChanged();
	   TableView.calcColumnSizes(jTableDesc, iDescWidth);
	}
	disableButtons(iRow);
     }

     private void myMsg(String s) {
	MessageDialog.okMessage(sTitle, s, this);
	this.requestFocus();
     }

     private boolean otherServersReady(int iRow) {
	boolean    bReady = true;
	int        j;

	// Without a configuration, a name containing "@multi@" after position 0 counts as not ready.
	// With a configuration, the state text in column 2 of every other row must be ready, and a
	// single row yields true.
	if (!bConfigSpecified) {
	   if (planList[iRow].indexOf("@multi@") > 0)
	      bReady = false;
	   return(bReady);
	}
	for (j = 0; j < plnMatrix.length; j++) {
	// scanning other servers to see whether all have been processed
	   if (j == iRow)
	   	continue;
	   bReady = PlanStatus.isPlanReady(plnMatrix[j][2]);
	   if (bReady != true)
	   	break;
	}
	return(bReady);
     }

     /**
      * This is called from selection, mouse release and timer callbacks. bNoErrors suppresses
      * dialogs, as used for polling.
      */
     synchronized void readPlanDetails(boolean bNoErrors) {
	boolean    bActivate;
	int        myRow;

	if ((myRow=jTablePlan.getSelectedRow()) < 0 || myRow >= planList.length
		|| planList[myRow] == null) {
	   disableButtons(myRow);
	   tabPane.setEnabledAt(1, false);
	   if (myRow < 0 && !bNoErrors)
	   	myMsg("Please make a selection first.");
	   return;
	}
	bActivate = false;
	this.planStatus = planStatObj[myRow];
	if (this.planStatus == null) {
	   if (!planList[myRow].equals("-"))
		bActivate = true;
	}
	else
	if (this.planStatus.isPlanReady() != true) {
	// immediate retrieval of scan details as if this is the first time
	// so do not use this.planStatus object!
	   this.planStatus = null;
	   bActivate = true;
	}
	if (bActivate) {
// and now retrieve the details...
	   this.switchCursor(0);
	   String errMsg = getPlanStatus(planList[myRow], lxmpList[myRow]);
	   this.switchCursor(1);
	   if (errMsg != null && !bNoErrors)
	   	this.myMsg(errMsg);
	   planStatObj[myRow] = this.planStatus;
	   if (this.planStatus != null) {
	      Object objKey = jTablePlan.getValueAt(myRow, 2);
	      String planState = this.planStatus.getPlanState();
	      if (!((String)objKey).equals(planState)) {
	         // The listener is detached while the cell changes, so setValueAt and the reselection
	         // do not re-enter readPlanDetails through valueChanged.
	         defListModel.removeListSelectionListener(this);
	         jTablePlan.setValueAt(planState, myRow, 2);
	         this.setSelectedRow(myRow);
	         defListModel.addListSelectionListener(this);
	         // plnMatrix is kept in step with the table because otherServersReady reads its state
	         // column.
	         plnMatrix[myRow][2] = planState;
	      }
	      fillDetailValues(myRow);
	   }
	}
	boolean bEnable = false;
	if (this.planStatus != null) {
	   fillDetailValues(myRow);
	   bEnable = true;
	}
	else
	   disableButtons(myRow);
	tabPane.setEnabledAt(1, bEnable);
	return;
     }

     private String makeStatus(int stat) {
	String result;

	switch (stat) {
	   // Only these two status codes count as finished; every other code is reported as
	   // incomplete.
	   case 15:
		result = "normal";
		break;
	   case 16:
		result = "killed";
		break;
	   default:
		result = "incomplete";
		break;
	}
	return(result);
     }

     private void closeLxmpConnections() {
	LxmpConnection l;

	this.stopTimer();
	if (lxmpList != null) {
	   for (int i = 0; i < lxmpList.length; i++) {
	      l = lxmpList[i];
	      if (l != null) {
		 lxmpList[i] = null;
	         // The main connection lxmp is not closed here, only the others. The slots are nulled,
	         // so a second call closes nothing.
	         if (!l.equals(lxmp))
	         	cfgCur.closeLxmpConnection(l.getHostName());
		 l = null;
	      }
	   }
	}
	this.clearLxmpConnection();
     }

     /**
      * This method is to clean-up the LXMP connection to the server in case
      * of involved processes are dying.
      */
     public void clearLxmpConnection() {
	// Afterwards lxmp and cfgCur are null, so no method that uses them may run after this one.
	this.lxmp = null;
	if (cfgFld != null)
	   cfgFld.setActiveData(null);
	if (cfgCur != null) {
	   cfgCur.setLxmpConnection(null);
	   cfgCur = null;
	}
     }

     private void setSelectedRow(int iRow) {

	if (iRow >= 0 && iRow < jTablePlan.getRowCount())
	   jTablePlan.setRowSelectionInterval(iRow, iRow);
	else
	   jTablePlan.clearSelection();
     }

     /**
      * Callback method when row of <code>JTable</code> is selected
      * @see javax.swing.event.ListSelectionListener
      */
     public void valueChanged(javax.swing.event.ListSelectionEvent e) {

	// Selection changes are ignored while the mouse is held down, and mouseReleased reads the
	// details once instead.
	if (bMousePressed || jTablePlan == null)
	   return;

	int myRow = jTablePlan.getSelectedRow();

	if (myRow < 0 || myRow >= jTablePlan.getRowCount())
	// not a possible row in jTablePlan!
	   return;

	readPlanDetails(false);
     }

     /**
      * Standard constructor
      */
     public StatConfiguration(java.awt.Frame frp, Folder lxParent,
     			       LxActionListener lxa, LxmpConnection lxmp) {
	super(frp, "Execution Status of "+
			lxParent.lxFolderName, true);
	this.setVisible(false);	// until ready and therefore check here
	this.frp = frp;
	this.lxa = lxa;
	this.lxmp = lxmp;
	this.setSize(wt, ht);
	this.fCursor = frp;
	LxPortal.setDialogLocation(this);

	String      errMsg;

	// For a configuration, its parent folder becomes this.lxParent and its name forms the output
	// names; otherwise the fixed name "srv" is used. ConfigLib still receives the folder passed
	// in.
	if (lxParent instanceof Configuration) {
	   this.cfgFld = (Configuration)lxParent;
	   this.cfgName = cfgFld.lxFolderName;
	   this.lxParent = (Folder)lxParent.getParentFolder();
	   this.bConfigSpecified = true;
	}
	else {
	   this.lxParent = lxParent;
	   this.bConfigSpecified = false;
	   this.cfgName = "srv";
	}
	this.cfgCur = new ConfigLib(lxParent, this.lxa, this.lxmp);
	if ((errMsg=cfgCur.getInitialError()) != null) {
	   this.myMsg(errMsg);
	   dispose();
	   return;
	}
	// bIsValid becomes true only at the end, so every early return leaves it false for the caller
	// to check.
	this.bIsValid = false;
	this.setResizable(false);
	if (!bConfigSpecified && (errMsg=cfgCur.checkServers(
	   		     0, lxmp.getShortHostName()))!= null) {
	// failed to check servers
	   this.myMsg(errMsg);
	   return;
	}
	this.switchCursor(0);
	lxmpList = cfgCur.getInvolvedServers(bConfigSpecified);
	this.switchCursor(1);
	if (lxmpList == null || lxmpList.length <= 0) {
	   this.myMsg("Unable to determine list of involved"+
		      " servers.");
	   dispose();
	   return;
	}
	// Matrix for all servers
	this.switchCursor(0);
	plnMatrix = buildPlanMatrix();
	this.switchCursor(1);
	if (plnMatrix == null) {
	// stop if no active multi-server scans
	   if (bConfigSpecified)
		while (cfgFld.isFolderLocked())
	      	      cfgFld.setFolderActive(false);
	   errMsg = "Currently no multi-server scans active on logged-in"+
		    " servers.";
	   if (bConfigSpecified)
	   	errMsg = "Currently no service executing for "+cfgFld.lxFolderName;

	   this.closeLxmpConnections();
	   this.myMsg(errMsg);
	   dispose();
	   return;
	}
	// The folder is marked executing only when more than one row exists and it is not already
	// locked.
	if (bConfigSpecified &&
		   plnMatrix.length > 1 &&
		   	!cfgFld.isFolderLocked()) {
	// mark this folder as executing
		cfgFld.setFolderActive(true);
	   }
						// display frame
	this.prepareGUI();
	// Before the GUI exists, the owner frame shows the wait cursor; after that, the dialog itself
	// does.
	this.fCursor = this;
	   this.bIsValid = true;
     }

     private boolean deletePlanOutput(String planName, LxmpConnection lxmp, String planOutput) {
	boolean bResult = false;

	try {
	   // A failed output delete only produces a warning; the result depends on resetPlan alone.
	   if (planOutput != null) {
	      if (!Plan.deleteOutput(lxmp, planOutput))
	   	this.myMsg("Warning: failed to delete on server "+
		      lxmp.getShortHostName()+".");
	   }
	   if (Plan.resetPlan(planName, lxmp,
		(byte)2))
	      bResult = true;
	   else
	      this.myMsg("Warning: failed to delete scan on server "+
		      lxmp.getShortHostName()+".");
	}
	catch (JHLException e) {
	   this.myMsg(e.getMessage());
	}
	return(bResult);
     }

     // timeout of timer
     public void timerTicked(String timerKey) {
	if (eTmr != null) {
	// only when timer is active as after stopTimer() the call may
	// still survive...
	   if (tabPane == null || tabPane.getSelectedIndex() <= 0) {
	      this.stopTimer();
	      return;
	   }
	   // Passing true suppresses error dialogs during periodic polling.
	   readPlanDetails(true);
	}
     }

     private boolean closeConditionally() {
				// if mail or download has been performed and
				// user is closing the window then data will be
				// deleted if user approves (if not, no closing
				// and still operational)
	if (bMailSendBefore || bAlreadyDownloaded) {
	   // Cancel keeps the dialog open. OK deletes the output on all servers, and the message
	   // deleteOutput returns is not shown.
	   if (MessageDialog.okCancelMessage(
				sTitle, "Processed scan results"+
				" on all server(s)"+
				" will be deleted.", this) != MessageDialog.OK_OPTION)
		return(false);
	   deleteOutput();
	}
	return(true);
     }

     private String[] getJustServices(String[] planList) {
	int                  i;
	String               planName;
	java.util.Vector     v;

	// The input is name/state pairs, so its length must be even. A name is kept when it starts
	// with "<configuration>@" or, without a configuration, when it contains "@multi@".
	if (planList == null || planList.length <= 0)
	   return(null);
	v = new java.util.Vector();
	for (i = 0; i < planList.length; i += 2) {
	   planName = planList[i];
	   if (planName == null || planName.length() <= 0)
	   	continue;
	   if (bConfigSpecified) {
	   	if (!planName.startsWith(cfgFld.lxFolderName+"@"))
		   continue;
	   }
	   else
	   if (planName.indexOf("@multi@") < 0)
	   	continue;
	   v.addElement(planName);
	   v.addElement(planList[i+1]);
	}
	if (v.size() <= 0)
	   return(null);
	// The input array itself is returned when nothing was dropped.
	if (v.size() == planList.length)	// no realign needed
	   return(planList);
	planList = new String[v.size()];
	for (i = 0; i < planList.length; i++)
	   planList[i] = (String)v.elementAt(i);
	return(planList);
     }

     private void disableButtons(int iRow) {

	// Kill and Delete start disabled. Delete needs this row and all other rows ready, Download and
	// Mail also need a configuration, and Mail needs mailer.mail() to return true. Kill is enabled
	// only when whichActions gives 2 for a scan that is not ready.
	btnKill.setEnabled(false);
	btnDelete.setEnabled(false);		// prevent from deleting while
						//  still running
	if (iRow >= 0) {
	   planStatus = planStatObj[iRow];
	   if (planStatus != null) {
	      if (planStatus.isPlanReady()) {
		if (otherServersReady(iRow)) {
			btnDelete.setEnabled(true);
			if (bConfigSpecified) {
	   		btnDownload.setEnabled(true);
				if (this.mailer.mail())
			   		btnMail.setEnabled(true);
			   // This return keeps Download enabled; every other path reaches the end, which
			   // disables Download and Mail.
			   return;
			}
		}
	      }
	      else
	      if (PlanStatus.whichActions(planStatus.getPlanStat()) ==
		  2) {
// run status came from returned status description so kill is allowed
		btnKill.setEnabled(true);
	      }
	   }
	}
	btnDownload.setEnabled(false);
	btnMail.setEnabled(false);
     }

     private void killScan(int iRow) {
	PlanStatus status;
	String     planName;
	int        stat;

	// Rows whose plan was already deleted have a null name and are skipped.
	if (iRow < 0 || planList[iRow] == null)
	   return;
	if (MessageDialog.okCancelMessage(
			sTitle, "Killing most likely decreases value of scan"+
			" results.\nDo you want to proceed?", this) != MessageDialog.OK_OPTION)
	   	return;
	planName = planList[iRow];
	try {
	   if (!Plan.abortPlan(planName, lxmpList[iRow])) {
	   	this.myMsg("Kill command failed.");
		return;
	   }
	   else {
		// The listener is detached so table updates do not trigger readPlanDetails in the middle
		// of the kill.
		defListModel.removeListSelectionListener(this);
		String newStatus = new String("Scan is being killed");
		jTablePlan.setValueAt(newStatus, iRow, 2);
		int iTabCount = tabPane.getTabCount();
		if (iTabCount > 0) {
			tabPane.setSelectedIndex(0);
			this.setSelectedRow(iRow);
			if (iTabCount > 1)
				tabPane.setEnabledAt(1, false);
		}
		plnMatrix[iRow][2] = newStatus;
		// The cached status is first changed locally, then replaced when the server already
		// reports 16 or 15, the codes makeStatus calls killed and normal.
		this.planStatus = planStatObj[iRow];
		if (this.planStatus != null)
			this.planStatus.changePlanState(
				(byte)18);
		status = Plan.getPlanStatus(
					planList[iRow], lxmpList[iRow]);
		if (status != null &&
			 ((stat=status.getPlanStat()) == 16
		          || stat == 15))
		{
			planStatObj[iRow] = status;
		// now modify display
			newStatus = new String("Scan is being killed");
			jTablePlan.setValueAt(
				status.getPlanState(), iRow, 2);
		}
		defListModel.addListSelectionListener(this);
	   }
		disableButtons(iRow);
	}
	catch (JHLException e) {
	   defListModel.removeListSelectionListener(this);
	   defListModel.addListSelectionListener(this);
	   this.myMsg(e.getMessage());
	   return;
	}
     }

     /**
      * Delete output generated from all involved servers and then
      * this method also takes care of modification of the corresponding
      * configuration (also in case of single server)
      * @return String specifying an error message if output deletion is not
      * completed or <code>null</code> otherwise.<br />
      */
     private String deleteOutput() {
	int        i;
	int	   j;
	String     result;

	// All slots are checked first so that nothing is deleted when any entry is missing.
	for (i = 0; i < planList.length; i++) {
	   if (lxmpList[i] == null || planList[i] == null ||
		    planStatObj[i] == null) {
		result = "???";
		if (lxmpList[i] == null)
			result = "lxmpList";
		else
		if (planList[i] == null)
			result = "planList";
		else
	   		result = "planStatObj";
	   	return("Internal administration is corrupt ["+
	   		result+"]");
	   }
	}
	// j counts failures, starting from the number of servers. Successful entries are nulled, so a
	// later call stops at the check above.
	j = planList.length;
	for (i = 0; i < planList.length; i++) {
	   if (deletePlanOutput(planList[i], lxmpList[i],
	   			planStatObj[i].getPlanOutput()))
		{
		--j;
		planList[i] = null;
		planStatObj[i] = null;
		// No more active plan on server
		}
	}
	this.cfgCur.deleteExtraProfiles();
	result = null;
	if (j > 0)
	   result = "Warning: delete partially completed [failed on "+
		    j+" server(s)]";

	if (cfgFld != null)
	   cfgFld.setFolderActive(false);
	return(result);
     }

     private String makeContainerName(String hostName, String outputName) {
	int atPos;
	String contName;

	// Everything from the first ".tar" on is appended to the host name. For example "srv1" and
	// "/out/x.tar" give "srv1.tar", and a name without ".tar" passes through unchanged.
	atPos = outputName.indexOf(".tar");
	if (atPos < 0)
	   contName = outputName;
	else
	   contName = hostName+outputName.substring(atPos);
	return(contName);
     }

    static class LoadThread extends Thread {

     final boolean             bDownload;
     final StatConfiguration   owner;

     public LoadThread(StatConfiguration owner, boolean bDownload) {
	super("loadSC");
	this.owner = owner;
	this.bDownload = bDownload;
     }

     public void run() {
	String errMsg;

	try {
	   // This runs off the event thread, and postOutputHandling is queued with invokeLater so the
	   // dialog is updated only on the event thread.
	   errMsg = this.owner.collectOutput(this.bDownload);
	}
	catch (Exception e) {
	   errMsg = e.getMessage();
	   // The class name is used when the exception carries no message.
	   if (errMsg == null)
	   	errMsg = e.getClass().getName();
	   errMsg = "Unexpected exception during load output.\n" +
	   	    errMsg;
	}
	// sLoadError is set before invokeLater so postOutputHandling sees it.
	if (errMsg != null)
	   this.owner.sLoadError = new String(errMsg);
	SwingUtilities.invokeLater(new Runnable() {
	   public void run() {
		owner.postOutputHandling();
	   }
	});
     }
    }

}
// end of StatConfiguration.java
