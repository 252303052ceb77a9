/*
 * Shows a modal dialog for editing a customized scan and then saves and runs it. A scan is a plan
 * made of rows, each holding a connection, a question, a repeat count, an interval, a start time
 * and an end time. The constructor shows a loading label and starts a thread whose run() calls
 * initialize() to build the widgets and open a connection, then EditCustomChannel() to open the
 * channel's plan and ReadPlan() to fill the table. The table's contents live in two shared
 * structures: the Data array and quesVector, which holds one String[4] per row and must stay
 * aligned with the table rows by index. Button clicks go through actionPerformed: Add and Modify
 * open a ConnectionRecordDialog and merge its results back, Delete prunes Data, quesVector and the
 * model together, Finish validates and writes the plan through WritePlan before executing it, and
 * Cancel cleans the plan.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as the ActionListener for its own buttons and as the Runnable that builds the dialog
 * contents on a separate thread while the modal dialog shows the loading label.
 */
public class CustomChannelEdit implements ActionListener, Runnable {
	/**
	 * Modal dialog created in the constructor; every message box uses it as its parent, and
	 * disposing it ends the edit session.
	 */
	public JDialog jdialog;
	/**
	 * Passed both to the JDialog and to each ConnectionRecordDialog, so the record dialogs block
	 * too.
	 */
	public static final boolean MODAL = true;
	private String Title = new String("Customized Scan"); //$NON-NLS-1$
	private Vector profiles = new Vector();
	/**
	 * ConnectionFolder entries for the current host and port, filled in initialize(); getProfile()
	 * and ReadPlan() search it by profile name, ignoring case.
	 */
	private Vector conxs = new Vector();
	/**
	 * One String[4] per table row: [0] connection profile name, [1] component, [2] question, [3]
	 * status ("OK", "bad" for a connection missing from the tree, or "ID" as returned by the
	 * record dialog). WritePlan and editPlanRecord read entry i for row i, so every add or delete
	 * must keep it aligned with the rows.
	 */
	private Vector quesVector = new Vector();
    private String cbProfileSelected; //current selection
    /**
     * Last profile chosen in a ConnectionRecordDialog; handed to the next dialog as its default
     * and used to refresh the question cache after a missing connection is replaced.
     */
    private Profile pflePrev = null;
    /**
     * Questions cached for one profile, reloaded by findCachedQuestions before each lookup batch;
     * findDescription searches only this array.
     */
    private RepObject ro[] = null;
    /**
     * Set by EditCustomChannel; it chooses between the existing-channel path and the new-channel
     * path in Finish, in Cancel and when the window is closed.
     */
    boolean bChannelExists = false;
	/**
	 * Connection this dialog opens in initialize() from the caller's outpost; LxmpClose() closes
	 * it and sets it to null.
	 */
	LxmpConnection lxmp; // the LxmpConnection
    private String sQuestion;
    /**
     * When true, setValueAt drops writes to column 0.
     */
    boolean fillProfiles = false;
	
    /**
     * The order of these names fixes the column indexes used throughout: 0 connection, 1 question,
     * 2 repeating, 3 interval, 4 start time, 5 end time.
     */
    static final String[] ColumnNames = {"Connection", //$NON-NLS-1$
        "Question", //$NON-NLS-1$
        "Repeating", //$NON-NLS-1$
        "Interval", //$NON-NLS-1$
        "Start Time", //$NON-NLS-1$
        "End Time" //$NON-NLS-1$
    };
	static final int iNrCols = ColumnNames.length;
    /**
     * Header widths filled by TableView.setHeaderWidth; index 1 is then raised to 120, and
     * calcColumnSizes reuses the array each time the columns are resized.
     */
    private int[] iHdrWidth = new int[iNrCols];
    /**
     * Row-by-column backing array for the table. Add, delete, read and edit replace it as a whole
     * and push it into the model with setDataVector.
     */
    Object[][] Data;
    private JPanel panelMain = new JPanel(new BorderLayout(20,10));
	eSwingLabel lblChannel = new eSwingLabel("Customized Scan"); //$NON-NLS-1$
	JTextField txtChannel = new JTextField(20);
	JScrollPane jspTable;
	eSwingButton btnaddRow;
	eSwingButton btndelRow;
	eSwingButton btnEdit;
	eSwingButton btnFinish = new eSwingButton("Finish"); //$NON-NLS-1$
	eSwingButton btnCancel = new eSwingButton("Cancel"); //$NON-NLS-1$
    
    /**
     * Scroll bars appear as needed, and with auto-resize off the computed column widths are kept,
     * so a wide table scrolls sideways.
     */
    int vPolicy =  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    int hPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    int resizeMode = JTable.AUTO_RESIZE_OFF;
    
    /**
     * Table model tied to one CustomChannelEdit; it reads and writes the owner's Data, buttons and
     * flags directly.
     */
    static class myModel extends DefaultTableModel{
    	final CustomChannelEdit owner;
        /**
         * Row last rejected for a start or end time problem, or -1 after a column 0 write. An
         * end-time edit on this same row returns without a new check or store.
         */
        int iRowInError;
        
        public myModel(CustomChannelEdit owner) {
            super();
            this.owner = owner;
            // Starts the table with one empty placeholder row; ReadPlan removes row 0 before
            // loading an existing plan.
            owner.Data = new Object[1][iNrCols];
            setDataVector(owner.Data, ColumnNames);
        }
        
        public DefaultTableModel getModel(){
            return null;
        }

        /**
         * Returns false on every path, so cells are never edited in place; rows change only
         * through ConnectionRecordDialog. Because JTable calls this while handling interaction, it
         * also serves to sync the buttons with the selection: one row enables Modify and Delete,
         * several rows enable only Delete, and none disables both.
         */
        public boolean isCellEditable(int row, int column){
        	int numSelected = owner.JTable1.getSelectedRowCount();
        	if(numSelected == 1){
        		owner.editEnabled(true);
        	}else if (numSelected > 1){
        		owner.btnEdit.setEnabled(false);
        		owner.btndelRow.setEnabled(true);
        	}else
        		owner.editEnabled(false);
        	
            // After ten calls, fromConstructor is cleared and conCount stops increasing.
            if (owner.conCount > 9) // no need to show this callout anymore
                owner.fromConstructor = false;
            else
                owner.conCount++;
            // While the scroll pane is disabled and the name field is empty, focus moves to the
            // name field.
            if(!owner.jspTable.isEnabled())
            {
                if(owner.txtChannel.getText().trim().length() > 0)
                    return false;
                else{
                    owner.txtChannel.requestFocus();
                    return false;
                }
            }
            else
                return false;
        }        
   
        /**
         * The parameter iRowInError shadows the field of the same name; this.iRowInError refers to
         * the field. A value passes the per-column checks below and is stored in owner.Data; then
         * the whole data vector is reset from Data.
         */
        public void setValueAt(Object value, int iRowInError, int column) {
            // Negative indexes, or indexes past the table's current size, are ignored without any
            // message.
            if(iRowInError < 0 || column < 0)
                return;
            int rc = owner.JTable1.getRowCount();
            int cc = owner.JTable1.getColumnCount();
            if (iRowInError >= rc || column >= cc)
                return;
            // Column 0 is stored without validation and resets the remembered error row to -1.
            if (column == 0) {
                this.iRowInError = -1;

                try{
                    if (value != null)
                        if (!owner.fillProfiles)	
                            owner.Data[iRowInError][column] = value;
                }catch(Exception e){ e.printStackTrace(); return; }
            }else {
                // Every column after 0 needs the column to its left filled. Example: a value in
                // column 3 with column 2 empty gives "Please enter a value in column Repeating."
                // If Data lacks the value but the table shows one, the new value is stored without
                // the checks below.
                if (owner.Data[iRowInError][column - 1] == null){
                    if (owner.JTable1.getValueAt(iRowInError, column - 1) == null) {
                        owner.myMsg("Please enter a value in column " + getColumnName(column - 1) + ".", -1); //$NON-NLS-1$ //$NON-NLS-2$
                        owner.DATA_CONSISTENT = false;
                        return;
                    }
                } else {
                    String msg = null;
                    // Repeating and interval accept "-" or a positive int. For example, "" gives
                    // "Please enter value", "0" gives the positive-number message, "-3" gives the
                    // "or just -" message, and "12345678901" overflows int, so parseInt throws and
                    // the valid-number message is shown.
                    if (column == 2 || column == 3) // repetitions or
                                                    // interval
                    {
                        String sVal = (String) value;
                        if(sVal != null){
                            sVal = sVal.trim();
                            if(sVal.length() <= 0)
                                sVal = null;
                        }
                        
                        if(sVal == null){
                            msg = "Please enter value"; //$NON-NLS-1$
                        }else{
                            if(!sVal.equals("-")){ //$NON-NLS-1$
                                try{
                                    int ivalue = Integer.parseInt(sVal);
                                    if(ivalue == 0)
                                        msg = "Please enter a positive number"; //$NON-NLS-1$
                                    else{
                                        if(ivalue < 0)
                                            msg = "Please enter a positive number or just -"; //$NON-NLS-1$
                                    }
                                }catch(NumberFormatException e){
                                    msg = "Please enter a valid number (less than 11 digits)"; //$NON-NLS-1$
                                }
                            }
                        }
                        
                        if (msg != null) {
                            owner.myMsg(msg + " in column " + getColumnName(column) + ".", -1); //$NON-NLS-1$ //$NON-NLS-2$
                            owner.DATA_CONSISTENT = false;
                            return;
                        }
                    } else if (column == 5) { // end time
                        // Compares the new end time with the start time already stored in Data
                        // column 4; on failure the row is remembered and the value is not stored.
                        if(iRowInError == this.iRowInError) // down arrow and no mouse used
                            return;
                        if (!CalDialog.startBeforeEnd((String) owner.Data[iRowInError][4], (String) value)) {
                            owner.DATA_CONSISTENT = false;
                            this.iRowInError = iRowInError;
                            owner.myMsg(iRowInError,"Please select an End Time after Start Time in row "); //$NON-NLS-1$
                            return;
                        }
                    } else if (column == 4) { // start time
                        String sStartTime = (String) value;
                        msg = null;
                        sStartTime = sStartTime.trim();
                        // After trimming, a start time that begins with "-" is rejected.
                        if(sStartTime.startsWith("-")) //$NON-NLS-1$
                            msg = "Incorrect Start Time in row "; //$NON-NLS-1$
                        if (msg != null) {
                            owner.DATA_CONSISTENT = false;
                            this.iRowInError = iRowInError;
                            owner.myMsg(iRowInError, msg);
                            return;
                        }
                    }
                }
                // Reached only when every check above passed, or when the left-column value came
                // from the table rather than Data.
                owner.Data[iRowInError][column] = value;
            }
            
            // Rebuilds the model from Data so the model and the array stay the same.
            setDataVector(owner.Data, ColumnNames);
            fireTableCellUpdated(iRowInError, column);
        }
    }

    /**
     * Runs in field-initialization order. Data is declared above without an initializer, so the
     * one-row array that myModel's constructor assigns to it is kept.
     */
    myModel ccModel = new myModel(this);

    /**
     * Created after ccModel; isCellEditable and setValueAt reach it through owner.JTable1.
     */
    JTable JTable1 = new JTable(ccModel);
	
    /**
     * Channel being edited, set by EditCustomChannel; Cancel or closing the window sets it to null
     * when the channel does not exist yet.
     */
    Channel newChannel;
    /**
     * Plan taken from the channel in EditCustomChannel; it is read by ReadPlan and written by
     * WritePlan.
     */
    Plan plan = null;
    String sDate = null;
    /**
     * When true, Finish saves the plan without executing it.
     */
    private boolean fromEditProp = false;
    /**
     * Set by EditCustomChannel; while true, Finish does not call doOpenPlan before writing.
     */
    private boolean inEditMode = false;
    /**
     * Cleared by the model's validation failures; myMsg(int, String) selects the offending row
     * only while it is true. Finish resets it before saving.
     */
    boolean DATA_CONSISTENT = true;
    LxActionListener lxAxnLis;
    ConnectionRecordDialog conRecordDlg;
    Frame frame;
    Container conPane;
    boolean fromConstructor = true; // called from constructor
    int conCount = 0; // for skipping callouts

	String title = "Customized Scan"; //$NON-NLS-1$
    /**
     * Set after cleanPlan succeeds from Cancel or window closing; exposed through isCancelDone().
     */
    boolean cancelOption = false; 
    /**
     * Channel passed in by the caller. The constructor locks its folder and window closing unlocks
     * it.
     */
    Channel cc;
    /**
     * Result of EditCustomChannel, stored by run() and returned by getCustomChannel().
     */
    Channel custChannel;
    /**
     * Caller's connection; initialize() reads only its host, port and outpost from it and then
     * drops the reference.
     */
    LxmpConnection lxmp1;
    boolean mode; // true when only editing properties
    /**
     * Content pane of jdialog; run() swaps the loading label here for panelMain.
     */
    Container cont;
	private eSwingLabel loadingLbl = new eSwingLabel("Loading..."); //$NON-NLS-1$
	String planTitle = null;
    /**
     * Loaded on first use by getRepCache() and reused for the rest of the dialog.
     */
    private RepCache repCached;
    
    /*
     * Get the repCache.
     * This routine should be used everywhere to get the repCache
     */

	private void getRepCache(){ 
		// Asks lxAxnLis only when nothing is cached yet, so later calls keep the first cache even
		// if lxmp changes.
		if(repCached == null){
            repCached = lxAxnLis.getRepCache(lxmp);
		}
	} 
	
    /**
     * Called from run() on the worker thread. It builds the buttons, opens a fresh connection,
     * loads the connection list and question cache, sets the title and close handler, and lays out
     * the panels. The Modify button is 2 pixels wider in Sun style.
     */
    public void initialize() {
        int buttonW = 90;
        if(LxPortal.bSunStyle)
            buttonW += 2;
        btnaddRow = new eSwingButton("Add Row", 90, 23); //$NON-NLS-1$
        btndelRow = new eSwingButton("Delete Row", 90, 23); //$NON-NLS-1$
        btnEdit = new eSwingButton("Modify Row", buttonW, 23); //$NON-NLS-1$

        loadingLbl.setText("Initializing settings..."); //$NON-NLS-1$
		String host = lxmp1.getHostName();//get the host name
		int port = lxmp1.getPort();
		String sHost = lxmp1.getShortHostName();
		// Opens a new connection to the same outpost instead of reusing the caller's one.
		lxmp = new LxmpConnection(lxmp1.getOutPost());
		lxmp1 = null;

		// A failure to open is ignored, and setup goes on with the connection as it is.
		try {
            loadingLbl.setText("Opening connection..."); //$NON-NLS-1$
			lxmp.openLxmpConnection();
		} catch (Exception e) {
		}
		conxs = lxAxnLis.getConnectionsList(sHost, port);
		getRepCache();
		repCached.setConnections(conxs);//used in LxActionListener.findCachedQuestions
		// For example, short host "srv" on port 1234 gives "Customized Scan - srv:1234". planTitle
		// also becomes the title of each record dialog.
		Title =  "Customized Scan - " + sHost + ":" + lxmp.getPort(); //$NON-NLS-1$ //$NON-NLS-2$
        planTitle = Title;
		jdialog.setTitle(Title); // Free Text + InPort contact name (ie. hostname) + Outpost port;
		frame = LxPortal.parentFrame;
		jdialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// For a channel that does not exist yet, closing only discards newChannel. For an existing
		// channel with a plan, the plan is cleaned first. In every case the connection is closed
		// (the second LxmpClose does nothing once lxmp is null), the channel folder is unlocked
		// and the dialog is hidden.
		jdialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(!bChannelExists)
				{
					newChannel = null;
				}
				else
				{
					if(plan != null)
					{
						try{
							plan.setLxmpConnection(lxmp);
							plan.cleanPlan();
                            cancelOption = true;
						}catch(JHLException je){
							LxPortal.writeLog(this, je.getMessage(), 8);
						}
						LxmpClose();
					}
				}
				LxmpClose();
				cc.setFolderLocked(false);
				jdialog.setVisible(false);
			}
		});

		// With the 500-pixel dialog width set in the constructor, this is 480.
		int wd = jdialog.getSize().width - 20;
        JPanel jpan = new JPanel(new FlowLayout(FlowLayout.CENTER));
        jpan.setSize(wd, 25);
        jpan.add(lblChannel);
        LxPortal.setMainFont(txtChannel);
        jpan.add(txtChannel);
        JPanel jpan1 = new JPanel(new BorderLayout(20, 10));
        jpan1.setSize(wd, 25);
        JPanel tablePanel = new JPanel(new BorderLayout());
        JPanel firstPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
        JPanel thirdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
        btnaddRow.addActionListener(this);
        btndelRow.addActionListener(this);
        btnEdit.addActionListener(this);
        btnCancel.addActionListener(this);
        btnFinish.addActionListener(this);

        jspTable = new JScrollPane(JTable1);
        jspTable.setHorizontalScrollBarPolicy(hPolicy);
        jspTable.setVerticalScrollBarPolicy(vPolicy);
        tablePanel.add(jspTable,BorderLayout.CENTER);
        firstPanel.add(btnEdit);
        firstPanel.add(btnaddRow);
        firstPanel.add(btndelRow);
        thirdPanel.add(btnCancel);
        thirdPanel.add(btnFinish);
        jpan1.add(firstPanel, BorderLayout.WEST);
        jpan1.add(thirdPanel, BorderLayout.EAST);

        // Add, Modify, Delete and Finish start disabled; EditCustomChannel enables Add and Finish
        // once a channel is loaded.
        btnaddRow.setEnabled(false);
        editEnabled(false);
        btnFinish.setEnabled(false);
        btnCancel.setEnabled(true);

        JTable1.setAutoResizeMode(resizeMode);
        JTable1.setColumnSelectionAllowed(false);
        JTable1.getTableHeader().setReorderingAllowed(false);
        JTable1.setPreferredScrollableViewportSize(new Dimension(430,340));
        JTable1.setCellSelectionEnabled(false);
        JTable1.setRowSelectionAllowed(true);
        // Clicks open the record dialog for the selected row; see TableMouseListener for the click
        // count.
        JTable1.addMouseListener(new TableMouseListener(this));
        JPanel mainpan = new JPanel(new FlowLayout(FlowLayout.CENTER,20,10));
        mainpan.add(tablePanel);

        panelMain.add(jpan, BorderLayout.NORTH);
        panelMain.add(mainpan,BorderLayout.CENTER);
        panelMain.add(jpan1,BorderLayout.SOUTH);

        // setHeaderWidth fills iHdrWidth first, so the override of column 1 that follows is the
        // width later used by setColumnsWidth.
        TableView.setHeaderWidth(JTable1, ColumnNames, iHdrWidth);
        iHdrWidth[1] = 120;
        btnaddRow.setToolTipText("Press to add a row"); //$NON-NLS-1$
        btndelRow.setToolTipText("Press to delete a row"); //$NON-NLS-1$
        btnFinish.setToolTipText("Press to finish editing customized scan"); //$NON-NLS-1$
        btnEdit.setToolTipText("Press to start editing selected row"); //$NON-NLS-1$
        btnCancel.setToolTipText("Press to quit without saving the changes"); //$NON-NLS-1$
    }

    /**
     * Finds the description of a given question among the cached questions
     */
    private String findDescription(String component, String question){
        // Matches component and question ignoring case and returns the first hit's description; it
        // returns null when no cache is loaded or nothing matches.
        if(ro == null)
            return null;
        for(int i=0; i<ro.length; i++){
            if(ro[i].getQuestion().equalsIgnoreCase(question) && ro[i].getComponent().equalsIgnoreCase(component))
                return ro[i].getdescription();
        }

        return null;
    }
    
	/**
	 * This will write the records to the plan
	 *
	 */
    private boolean WritePlan() {
        // Checks every row in table order and stops at the first bad row with a message naming its
        // 1-based number. Only when all rows pass are the plan data saved and checked.
        if (JTable1.getRowCount() <= 0) {
            myMsg("Empty scan cannot be saved.", 0); //$NON-NLS-1$
            return false;
        }
        
        PlanWriter pw = new PlanWriter();
        String note = ""; //$NON-NLS-1$
        for (int i = 0; i < JTable1.getRowCount(); i++) {
            note = ""; //$NON-NLS-1$
            // Column 1 must hold a String; "none" marks a connection that offered no questions.
            if (((String) JTable1.getValueAt(i, 1)).equals("none")) { //$NON-NLS-1$
                myMsg(i, "Please select a connection with questions in row "); //$NON-NLS-1$
                return false;
            }
            String sVal = (String) JTable1.getValueAt(i, 4);
            // The second argument is false for the start time and true for the end time.
            if(!ConnectionRecord.validateDateTime(sVal,false)){
                myMsg(i, "Please select a valid Start Time in row "); //$NON-NLS-1$
                return false;
            }
           
            String sEndDate = (String) JTable1.getValueAt(i, 5);
            if(!ConnectionRecord.validateDateTime(sEndDate, true)){
                myMsg(i, "Please select a valid End Time in row "); //$NON-NLS-1$
                return false;
            }
            // The end time must lie after the current time as well as after the start time.
            if(!CalDialog.startBeforeEnd("now", sEndDate)) //$NON-NLS-1$
            {
                myMsg(i,"Please enter an End Time greater than the current time in row "); //$NON-NLS-1$
                return false;
            }
            if(!CalDialog.startBeforeEnd((String) JTable1.getValueAt(i, 4), sEndDate))
            {
                myMsg(i,"Please select End Time after Start Time in row "); //$NON-NLS-1$
                return false;
            }
            // Relies on quesVector entry i belonging to row i; a "bad" entry still points at a
            // connection missing from the tree.
            String sqa[] = (String[])quesVector.elementAt(i);
            if(sqa[3].equals("bad")) //$NON-NLS-1$
            {
                myMsg(i,"Please select an existing connection for row "); //$NON-NLS-1$
                return false;
            }
            try{
                // Arguments in plan order: component, question, connection, repeating, interval, a
                // fixed "0", start, end and an empty note. A failing write is only printed, and
                // the loop goes on.
                pw.writeLine(sqa[1], sqa[2],sqa[0],
                        (String) JTable1.getValueAt(i, 2),
                        (String) JTable1.getValueAt(i, 3), "0", //$NON-NLS-1$
                        (String) JTable1.getValueAt(i, 4),
                        (String) JTable1.getValueAt(i, 5), //Start Time, End Time
                        note);
            } catch(IOException e){ e.printStackTrace(); }
            catch(NullPointerException ne){ ne.printStackTrace(); }
        } //end for loop

        boolean rc;
        try {
            // Save failures come back either as a JHLException or as a false result with details
            // from getErrorDetails.
            plan.setPlanData(pw.getPlanData());
            rc = plan.savePlan();
        } catch (JHLException e) {
            LxPortal.writeLog(this, e.getMessage(), 8);
            myMsg(e.getMessage() + " in save scan.", 0); //$NON-NLS-1$
            return false; // failed
        }

        if (rc == false) {
            String sErr = plan.getErrorDetails();
            myMsg(sErr + " during save scan.", 0); //$NON-NLS-1$
            return false; // failed
        }
        
        int ca[];
        try {
            // checkPlan returns a pair of counts. ca[0] == 0 fails, showing the log when ca[1] is
            // nonzero. A positive ca[0] that differs from ca[1] shows the count and returns
            // whether the log could be read. Any other case succeeds. Examples: {3,3} succeeds;
            // {2,3} reports 2 and then dumps the log.
            ca = plan.checkPlan();
        } catch (JHLException e) {
            LxPortal.writeLog(this, e.getMessage(), 8);
            myMsg(e.getMessage() + " while checking scan.", 0); //$NON-NLS-1$
            return false;
        }
        if (ca == null) {
            myMsg(plan.getErrorDetails(), -1);
            return false;
        }

        if (ca[0] == 0) // checked lines = 0
        {
            if (ca[1] != 0) // lines in error
            {
                // get log file and display it
                dumpLogFile(); // open log file and display whole log
            }
            return false;
        } else if (ca[0] > 0) {
            if (ca[0] != ca[1]) // have problems
            {
                myMsg("Number of valid lines in scan is " + ca[0] + ".", -1); //$NON-NLS-1$ //$NON-NLS-2$
                return dumpLogFile(); // open log file and display whole log
            }
        }

        // success
        return true;
    }

    /**
     * Check if row is selected
     */
        
    private boolean rowIsSelected(int []selectedRows,int row){
        // Linear search of the selected indexes; fine for the small selections a table gives.
        for(int i=0;i<selectedRows.length;i++)
            if(selectedRows[i] == row)
                return true;
            
        return false;
    }

    /**
     * Set the column widths to the default
     *
     */
    private void setColumnsWidth() {
        // Recomputes the widths from the current contents, starting from the header widths in
        // iHdrWidth.
        TableView.calcColumnSizes(JTable1,iHdrWidth);
    }
    
    /**
     * Static nested listener with an explicit owner reference instead of an inner class.
     */
    static class TableMouseListener
    extends MouseAdapter
    {
        final CustomChannelEdit owner;
        
        TableMouseListener(CustomChannelEdit owner){
            this.owner = owner;
        }
    
        public void mouseReleased(MouseEvent e){
            //any mouse button event in table
        }
    
        /**
         * Outside Windows a single click opens the record editor; on Windows it takes a double
         * click. Other click counts are ignored.
         */
        public void mouseClicked(MouseEvent e){
            if(e.getComponent() instanceof JTable){
               int cc = e.getClickCount();
                   if(owner.notWindows()){ // single click
                      if(cc != 1)
                          return;
                   }else // double click
                      if(cc != 2)
                          return;
               owner.editPlanRecord();
                   
            }
        }
    }
	
    /**
     * Opens a ConnectionRecordDialog in edit mode for the selected row, but only when no such
     * dialog is visible. After the modal dialog closes, it merges the returned records and
     * question vector back into Data and the model.
     */
    void editPlanRecord(){
		int selrow = JTable1.getSelectedRow();
		if(selrow < 0)
			return;

        if(conRecordDlg == null || (conRecordDlg != null && !conRecordDlg.isVisible()))
        {
        // A "bad" status means the row's connection is missing, so its old name is kept in badPort
        // to find every row that uses it.
        String qd[] = (String[])quesVector.elementAt(selrow);
        String badPort = null;
        if(qd[3].equals("bad")) //$NON-NLS-1$
           badPort = qd[0];
        if(conRecordDlg != null)
        {
            conRecordDlg.dispose();
            conRecordDlg = null;
        }
        // A new dialog is built each time; any old one was disposed just above.
        conRecordDlg = new ConnectionRecordDialog(frame,planTitle,CustomChannelEdit.MODAL,550,450,lxAxnLis,lxmp,cc);
        int col;
        if(badPort == null)
        {
            // For a known connection the dialog starts from that profile, and falls back to the
            // last profile used when the name is not found.
            Profile pflePass = getProfile(qd[0]);
            if(pflePass == null)
               pflePass = pflePrev;
            conRecordDlg.setPreviousProfile(pflePass);
        }
        conRecordDlg.setRecord(Data,quesVector);
        conRecordDlg.conRecord.setEditMode(selrow);
        // show() blocks because the dialog is modal, so the results below are read only after the
        // user closes it.
        conRecordDlg.show();
        Object record[][] = conRecordDlg.retrieveRecords();
        pflePrev = conRecordDlg.getLastProfile();
		// The whole question vector is replaced by the dialog's copy.
		quesVector = conRecordDlg.retrieveQuestionVector();
		// If the edited row was "bad" and the dialog returned status "ID", a replacement
		// connection was chosen. Every row still naming badPort gets the new connection, status
		// OK, and a description looked up in the cache ("????" when none is found). The cache is
		// fetched at most once, and not at all when pflePrev is null.
		if(badPort != null)
		{
			String sqa[] = (String[])quesVector.elementAt(selrow);
            if(sqa[3].equals("ID")) //$NON-NLS-1$
            {
                String newPort = sqa[0];
                boolean getCache = true;
				if(pflePrev == null) // no need to update anything!
					getCache = false;
                sqa[3] = "OK"; //$NON-NLS-1$
                for(int i=0;i<quesVector.size();i++)
                {
                    sqa = (String[])quesVector.elementAt(i);
					if(badPort.equals(sqa[0]))
					{
						sqa[0] = newPort; //update the qVector too...
                        sqa[3] = "OK"; //$NON-NLS-1$
                        String cName = Profile.getSelectionName(sqa[0]);
						record[i][0] = cName;
                        if(getCache)
                        {
                            getRepCache();
                            ro = (RepObject[])repCached.findCachedQuestions(pflePrev,lxmp);
                            getCache = false; // only one time
                        }
						String qName = findDescription(sqa[1],sqa[2]);
						if(qName == null)
							qName = "????"; //$NON-NLS-1$
						record[i][1] = qName;
                        // Update Data parameter directly since we are not recreating it
                        Data[i][0] = cName;
                        Data[i][1] = record[i][1];
                    }
                }
            }
        }
        int rr = record.length;
        // This local cc shadows the Channel field cc for the rest of the method.
        int cc = record[0].length;
        // Fewer records than rows means rows were deleted in the dialog. Trailing model rows are
        // removed from the end and Data is rebuilt from the records. Example: 5 rows and 3 records
        // remove model rows 4 and 3.
        if(Data.length > record.length) // deleted one or more
        {
           // erase all extra rows of the table
           int extra = Data.length - record.length;
           int tlen = record.length + extra;
           while(tlen > record.length)
           {
              tlen--;
              ccModel.removeRow(tlen);
           }
           Data = new Object[record.length][iNrCols];
           for(int r=0;r<rr;r++)
           {
              for(int c=0;c<cc;c++)
              {
                 this.Data[r][c] = record[r][c];
              }
           }
           
        }
        else
        {
            // Otherwise only the selected row is copied back, and the other returned records are
            // not used.
            for(col=0;col< cc;col++)
                this.Data[selrow][col] = record[selrow][col];
        }
        // Resetting the data vector and firing a structure change resets the columns, so
        // setColumnsWidth has to reapply the widths afterwards.
        ccModel.setDataVector(Data, ColumnNames);
        ccModel.fireTableStructureChanged();
        ccModel.fireTableDataChanged();// no changes but this will recalculate column sizes
        setColumnsWidth();
        // update the row selection
        if(selrow < JTable1.getRowCount())
            JTable1.setRowSelectionInterval(selrow,selrow);
        editEnabled(true);
        }
    }

    private Profile getProfile(String profile)
    {
        // Returns the first connection profile whose name matches, ignoring case, or null when
        // none does.
        Profile pflePass = null;
        for(int i=0;i<conxs.size();i++) 
        {
            Profile pfle = ((ConnectionFolder)conxs.elementAt(i)).getConnectionProfile();
            if(profile.equalsIgnoreCase(pfle.getProfileName()))
            {
                pflePass = pfle;
                break;
            }
        }
        return pflePass;
    }
    
    private boolean dumpLogFile(){
        // Each log line appears as its own message box. The result is false only when getLogFile
        // throws; a null log still counts as success.
        boolean bOk = true;
        
        try{
            String log[] = plan.getLogFile();

              if(log != null){
                for(int i=0;i<log.length;i++){
                    myMsg(log[i],-1);
                }
              }
        } catch(JHLException je){
            LxPortal.writeLog(this, je.getMessage(), 8);
            bOk = false;
        }
        return bOk; //logfile obtained
    }
    
	/**
	 * Close the lxmpconnection
	 */
	void LxmpClose()
	{
		// Setting lxmp to null makes repeated calls harmless.
		if (lxmp != null) {
			lxmp.closeLxmpConnection();
			lxmp = null;
		}
	}
 

    /**
     * Read plan records and make question  details
     */

    private void ReadPlan() {
        // Rebuilds Data, quesVector and the model from the plan's lines. Each line becomes a row
        // only when its connection is missing (and the user agrees to go on) or when the cache has
        // a description for its question. A question entry is added only together with its row,
        // which keeps quesVector aligned with the rows.
        int count;
        Object rec[] = null;
        
        boolean bFound = false;
        if(bChannelExists)
        {
           // Removes the one-row placeholder created by myModel's constructor.
           ccModel.removeRow(0);
           ccModel.fireTableRowsDeleted(0,0);
           ccModel.fireTableDataChanged();
           ccModel.fireTableStructureChanged();
        }
        PlanReader pr = new PlanReader(plan.getPlanData());
        count = pr.getCount();
        // An empty plan leaves the model with no rows.
        if(count <= 0)
           return;
        // connections the user chose to ignore when missing
        Vector ignored = new Vector();
        Vector recVector = new Vector();
        try {
            for (int i = 0; i < count; i++) {
            	bFound = false;
            	Profile pfle = null;
            	// Line fields used here: [0] component, [1] question, [2] connection profile, [3]
            	// repeating, [4] interval, [6] start, [7] end and [8] note. Index 5 is not read.
            	String quesVals[] = pr.readLine(i);
                String cname = Profile.getSelectionName(quesVals[2]);
            	// After a match pfle keeps the matching profile; it is only used when bFound is
            	// true.
            	for(int c=0;c<conxs.size();c++)
            	{
            		pfle = ((ConnectionFolder)conxs.elementAt(c)).getConnectionProfile(); // get profile for this connection
            		if(quesVals[2].equalsIgnoreCase(pfle.getProfileName()))
                    {
            			bFound = true;
                        break;
                    }
            	}
            	
            	if(!bFound)
                {
                    // Each missing connection name is asked about at most once per read; refusing
                    // closes the plan and the dialog and abandons the read.
                    if(!ignoreMissingConnection(cname,ignored))
                    {
                       releasePlan(); // Close it!
                       jdialog.dispose();
                       return;
                    }

            		// Just move the plan elements into the table and update vector too
					makeQuestionDetails(quesVector,quesVals[2],quesVals[0],quesVals[1],"bad"); // "bad" signifies that this connection does not currently
                             // exist so it can uniquely identify itself during a 'missing connection wizard scan'
                    rec = new Object[iNrCols + 1];
                    rec[0] = cname;
                    rec[1] = "???"; //$NON-NLS-1$
                    rec[2] = quesVals[3];
                    rec[3] = quesVals[4];
                    rec[4] = quesVals[6];
                    rec[5] = quesVals[7];
                    // rec has one slot more than the table; Data copies only the first six, while
                    // addRow receives all seven.
                    rec[6] = quesVals[8];
                    recVector.addElement(rec);
            		continue;
            	}
            	else{
                    // For a found connection, lines whose question has no cached description, or
                    // whose profile has no cache at all, are dropped from the table.
                    getRepCache();
            		ro = (RepObject[])repCached.findCachedQuestions(pfle,lxmp);
            		if(ro != null)
            		{
                        String qName = findDescription(quesVals[0],quesVals[1]);
            			if(qName != null)
                        {
            				int iRow = recVector.size();
            				makeQuestionDetails(quesVector,quesVals[2],quesVals[0],quesVals[1],"OK"); //$NON-NLS-1$
            				rec = new Object[iNrCols + 1];
            				rec[0] = cname;
            				rec[1] = qName;
                            rec[2] = quesVals[3];
                            rec[3] = quesVals[4];
                            rec[4] = quesVals[6];
                            rec[5] = quesVals[7];
                            rec[6] = quesVals[8];
                            recVector.addElement(rec);
            			}
                    }
            	}
            }
            // Data is sized to exactly the rows kept.
            Data = new Object[recVector.size()][iNrCols];
            for(int c=0;c<recVector.size();c++)
            {
               Object arr[] = (Object[])recVector.elementAt(c);
               for(int i=0;i<iNrCols;i++)
               {
                  Data[c][i] = arr[i];
               }
               
               ccModel.addRow(arr);
            }
            
            ccModel.fireTableStructureChanged();
            ccModel.fireTableDataChanged();
            setColumnsWidth();
        } catch (NullPointerException e) {
            // A null reference here is only printed, and whatever was built so far stays in place.
            e.printStackTrace();
         }
    }

    /**
     * Dispatches on the event source: Modify, Add, the name field, Finish, Delete and Cancel.
     */
    public void actionPerformed(ActionEvent ae) {
        Object obj = ae.getSource();
        if (obj.equals(btnEdit)) {
            // Modify needs exactly one selected row.
            if (JTable1.getSelectedRow() == -1) {
                myMsg("Please select a row to edit", 1); //$NON-NLS-1$
                return;
            }else{
            	int selrows = JTable1.getSelectedRowCount();
            	if(selrows > 1 ){ // 0 is ok
                    myMsg("Please select just one row to edit",1); //$NON-NLS-1$
                    return;
            	}                		
            }

            editPlanRecord();

        } else if (obj.equals(btnaddRow)) {
            Object record[][] = null;
            int rowCount = JTable1.getRowCount();
            // A new record dialog opens only when none is showing; if one is, record stays null
            // and the method returns at the cancel check below.
            if(conRecordDlg == null || (conRecordDlg != null && !conRecordDlg.isShowing()) ) {
                if(conRecordDlg != null)
                {
                   conRecordDlg.dispose();
                   conRecordDlg = null;
                }
                conRecordDlg = new ConnectionRecordDialog(frame,planTitle,CustomChannelEdit.MODAL,550,450,lxAxnLis,lxmp,cc);
                conRecordDlg.setPreviousProfile(pflePrev);
                conRecordDlg.show();
                record = conRecordDlg.retrieveRecords();
                pflePrev = conRecordDlg.getLastProfile();
            }
            // The dialog's question entries are appended to quesVector here, before the check for
            // a cancelled dialog further down.
            Vector qvect = conRecordDlg.retrieveQuestionVector();
            if(qvect != null)
            {
                for(int c=0;c<qvect.size();c++)
                    quesVector.addElement(qvect.elementAt(c));
            }
            int col = iNrCols;
            Object rec[] = new Object[col];
            Object Data1[][] = Data;
            rowCount = ccModel.getRowCount();
            
            // While a cell is being edited, the row above it must have a value in the same column.
            if (JTable1.getEditingRow() != -1 && JTable1.getEditingColumn() != -1) {
                if (JTable1.getEditingRow() > 0) {
                    if (JTable1.getValueAt(JTable1.getEditingRow() - 1, JTable1.getEditingColumn()) == null) {
                        myMsg("Please enter all values in previous row.", -1); //$NON-NLS-1$
                        return;
                    }
                }
            }

			if(record == null)
				return; // canceled
            // Final Data holds the old rows followed by the new records. Example: with 2 old rows
            // and 3 records, Data gets 5 rows, and rows 2 to 4 come from record[0] to record[2].
            Data = new Object[rowCount + 1][iNrCols];

            for (int i = 0; i < rowCount; i++) {
                for (int i1 = 0; i1 < iNrCols; i1++) {
                    Data[i][i1] = Data1[i][i1];
                }
            }
            
            for(int i=0;i<iNrCols;i++){
               rec[i] = new Object();
            }
            // Placeholder rows keep the model's row count in step; setDataVector then replaces
            // their contents.
            for(int c=0;c<record.length;c++)
            {
               ccModel.addRow(rec);
            }
            
            Data1 = Data;
            Data = new Object[rowCount+ record.length][iNrCols];
            for (int i = 0; i < (rowCount + record.length); i++) {
                for (int i1 = 0; i1 < iNrCols; i1++) {
                    if(i >= rowCount)
                          Data[i][i1] = record[i - rowCount][i1];
                    else
                        Data[i][i1] = Data1[i][i1];

                }
            }
            
            ccModel.setDataVector(Data, ColumnNames);
            ccModel.fireTableStructureChanged();
            ccModel.fireTableDataChanged();// no changes but this will recalculate column sizes
            setColumnsWidth();
        } else if (obj.equals(txtChannel)) {
                // Only warns when the name is blank; nothing is saved here.
                if(txtChannel.getText().trim().length() <= 0)
                    myMsg("Please enter a valid name.",1); //$NON-NLS-1$
                return;
        } else if (obj.equals(btnFinish)) {
            // The name must be non-blank and at most 50 characters, and the table must have at
            // least one row.
            if (txtChannel.getText().trim().length() <= 0) {
                myMsg("Please enter a valid name.", 1); //$NON-NLS-1$
                return;
            }
            if (txtChannel.getText().length() > 50) {
                myMsg("Name must be less than 50 characters.", 1); //$NON-NLS-1$
                return;
            }
            
            if(JTable1.getRowCount() <= 0)
            {
               myMsg("Scan must have at least one row.",0); //$NON-NLS-1$
               return;
            }

            // Connection problems here are only printed, and saving is still attempted.
            try {
                lxmp.openLxmpConnection();
                plan.setLxmpConnection(lxmp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clears any earlier validation failure from the model before saving.
            DATA_CONSISTENT = true;
            if (DATA_CONSISTENT) {
                if (!bChannelExists) {
                    if (makeNewChannel() == false)
                        return;
                } else {
                    if (JTable1.getRowCount() == 0) {
                        myMsg("Scan must have at least one row.", 0); //$NON-NLS-1$
                        return;
                    }
                    // open the channel on Finish
                    if(!inEditMode && plan != null){
                        try{
                            plan.doOpenPlan();
                        }catch(JHLException je){
                            LxPortal.writeLog(this, je.getMessage(), 8);
                            myMsg(je.getMessage(),0);
                            return;
                        }
                    }
                    if (!WritePlan()) // returns true if the plan was written
                        return;
                }

                if (!bChannelExists) {
                    newChannel.setChannelPlan(plan);
                    newChannel.setLxFolderName(plan.getPlanName());
                }
                
                // Unless only properties are being edited, the plan runs under the active profile.
                // Example: plan "Daily" gives the run name "Daily- CustomScan".
                String activeProfile = LxPortal.PROFILE;
                String fName = plan.getPlanName();
                if (!fromEditProp) {
                    try {
                        plan.executePlan(activeProfile, fName + "- CustomScan", "Display",null); //$NON-NLS-1$ //$NON-NLS-2$
                        if(!bChannelExists)
                            myMsg("Customized scan is being executed.\nClick on tree to check the progress and view the output.",1); //$NON-NLS-1$
                    } catch (JHLException e) {
                        LxPortal.writeLog(this, e.getMessage(), 8);
                        myMsg(e.getMessage(), -1);
                        return;
                    }
                }

                // The connection is closed and the dialog disposed only on success; every failure
                // above returns and leaves the dialog open.
                LxmpClose();
                jdialog.dispose();
            } else {
                DATA_CONSISTENT = true;
                return;
            }

            return;

        } else if (obj.equals(btndelRow)) {
            // Builds the new Data without the selected rows, then removes those rows from
            // quesVector and the model from the highest index down, so that lower indexes stay
            // valid. Example: selecting rows 1 and 3 of 5 keeps rows 0, 2 and 4 and removes rows 3
            // and then 1.
            int[] selektedRows = JTable1.getSelectedRows();
            if(selektedRows != null && selektedRows.length > 0)
            {
               Object Data1[][] = Data;
               int rowCount = ccModel.getRowCount();
               try{
                   int irow1 = 0;
                   int icol1 = 0;
                   CustomChannelEdit.this.Data = new Object[rowCount - selektedRows.length][iNrCols];
                
                   int iUpper = rowCount;
                   for(int i=0;i<iUpper;i++)
                   {
                       if(rowIsSelected(selektedRows,i) == true)
                           continue;
                       
                       icol1 = 0;
                       for (int i1 = 0; i1 < iNrCols; i1++) {
                           CustomChannelEdit.this.Data[irow1][icol1] = Data1[i][i1];
                           icol1++;
                       }
                       irow1++; 
                   }       
               }catch(ArrayIndexOutOfBoundsException ex){}

               int i = rowCount;
               
               while (--i >= 0) {
                   if (rowIsSelected(selektedRows,i))
                   {
                       // quesVector entries are removed only where the vector is long enough to
                       // have one.
                       if (quesVector.size() > i)
                           quesVector.removeElementAt(i);
                       ccModel.removeRow(i);
                   }
               }
               
               ccModel.fireTableDataChanged();
               ccModel.fireTableStructureChanged();
               setColumnsWidth();
               // The selection is gone after the removal, so Modify and Delete are disabled.
               editEnabled(false);
          }else
               myMsg("Please select a row to delete",1); //$NON-NLS-1$
        } else if (obj.equals(btnCancel)) {
            // Cleaning errors are shown, but the dialog still closes.
            if (plan != null) {
                try {
                    plan.cleanPlan();
                    cancelOption = true;
                } catch (JHLException e) {
                    LxPortal.writeLog(this, e.getMessage(), 8);
                    myMsg(e.getMessage(),0);
                }
            }

            LxmpClose();
            if(!bChannelExists)
            {
                newChannel = null;
            }
            jdialog.dispose();
            return;
        }
    }

    /**
     * Loads an existing channel for editing. When bmode is true only properties are edited, so
     * Finish reads "Save" and does not execute the plan. The name field shows
     * "folder@profile@host", for example "Scan1@p@h", and is disabled. With a plan present, it
     * opens the connection, sets plan type 1, opens the plan and reads its lines into the table.
     */
    private Channel EditCustomChannel(Channel ch, boolean bmode) {
        fromEditProp = bmode;
        inEditMode = true;
        if(bmode)
            btnFinish.setText("Save"); //$NON-NLS-1$
        else
            btnFinish.setText("Finish"); //$NON-NLS-1$
        bChannelExists = true;
        String title = ch.lxFolderName + "@" + LxPortal.PROFILE + //$NON-NLS-1$
                "@" + LxPortal.sHostName; //$NON-NLS-1$
        txtChannel.setText(title);
        txtChannel.setEnabled(false);
        btnaddRow.setEnabled(true);
        btnFinish.setEnabled(true);
        btnCancel.setEnabled(true);
        jspTable.setEnabled(true);
        newChannel = ch;

        try {
            plan = newChannel.getChannelPlan();
            // With no plan the table keeps its single placeholder row.
            if (plan == null)
            {
            } else {
                lxmp.openLxmpConnection();

                  plan.setLxmpConnection(lxmp);
                 plan.setPlanType(1);

                  try {

                      loadingLbl.setText("Opening customized scan..."); //$NON-NLS-1$
                      // If the plan cannot be opened, the connection is closed and the dialog
                      // disposed, and the channel is still returned.
                      plan.openPlan();
                  } catch (JHLException ne) {
                      // fail case display error message and release lxmp connection
                      LxPortal.writeLog(this, ne.getMessage(), 8);
                      myMsg("Cannot edit now. Try again after some time.\nReason: " + ne.getMessage(), 0); //$NON-NLS-1$
                      LxmpClose();
                      jdialog.dispose();
                      return newChannel;
                 }
                 loadingLbl.setText("Reading customized scan..."); //$NON-NLS-1$
                  ReadPlan();
                  
                  LxPortal.setDialogLocation(jdialog);
            }

        } catch (NullPointerException ne) {
            // Any of these failures shows a message, closes the connection and disposes the
            // dialog.
            ne.printStackTrace();
            myMsg(plan.getErrorDetails(), 0);
            LxmpClose();
            jdialog.dispose();
        } catch (UnknownHostException ue) {
            ue.printStackTrace();
            myMsg("Cannot edit now. Try again after some time.\nReason: " + ue.getMessage(), 0); //$NON-NLS-1$
            LxmpClose();
            jdialog.dispose();
        } catch (IOException ie) {
            ie.printStackTrace();
            myMsg("Cannot edit now. Try again after some time.\nReason: " + ie.getMessage(), 0); //$NON-NLS-1$
            LxmpClose();
            jdialog.dispose();
        }
        return newChannel;
    }
    
    /**
     * Appends one entry in the index layout described at quesVector.
     */
    private void makeQuestionDetails(Vector qVector, String cName, String qCmd,String qParam,String qType){
       String temp[] = new String[4];
       temp[0] = cName;
       temp[1] = qCmd;
       temp[2] = qParam;
       temp[3] = qType;
       qVector.addElement(temp);
    }

	boolean notWindows() {
		// The match is case-sensitive on the JVM's os.name property.
		String OSName = System.getProperty("os.name"); //$NON-NLS-1$
		if (OSName.indexOf("Windows") == -1) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

    /**
     * True once a plan was cleaned by Cancel or by closing the window.
     */
    public boolean isCancelDone()
    {
        return cancelOption;
    }

	private void keyFilter(KeyEvent ke,String extraKeys) {
		// Consumes any key whose character is neither a letter or digit nor listed in extraKeys,
		// so the component never receives it.
		char c = ke.getKeyChar();
		if((Character.isLetterOrDigit(c) == false) && (extraKeys.indexOf(c) == -1)) {
			 ke.consume();
		}
	}

    public void finalize(){
       // Closes the connection if the object is finalized while lxmp is still set.
       LxmpClose();
    }

    void myMsg(int iRow, String msg){
        // While the data are consistent, the offending row is selected and the buttons are
        // disabled during the message. The message gets the 1-based row number and a period: row 0
        // with "Bad row " gives "Bad row 1.".
        if(DATA_CONSISTENT){
               editEnabled(false);
               JTable1.setRowSelectionInterval(iRow,iRow);
        }
        myMsg(msg + (iRow + 1) + ".",-1); //$NON-NLS-1$
        if(DATA_CONSISTENT)
            editEnabled(true);
        
    }
    
    /**
     * Runs on the thread started by the constructor, while the modal dialog already shows the
     * loading label.
     */
    public void run(){
        // Run only this initialization code in the thread!
        initialize(); // initialize CustomChannelEdit and read plan
        custChannel = EditCustomChannel(cc,mode); // create local Channel based on param
		
		// remove entire wait content and display normal content
		synchronized(this){
			// Swaps the loading label for the full panel only after initialization and reading
			// have finished.
			cont.remove(loadingLbl);
			cont.add(panelMain,BorderLayout.CENTER);
			cont.validate();
		}
    }
    
	void myMsg(String msg,int MSG_TYPE)
	{
		// Every message box is parented to jdialog and uses the dialog's title.
		MessageDialog.Message(jdialog,msg,title,MSG_TYPE,-1);
	}

    /**
     * Locks the channel's folder, builds a 500 by 500 modal dialog showing the loading label, and
     * starts the worker thread. setVisible(true) then blocks until the dialog is disposed or
     * hidden, so getCustomChannel() can be read once the constructor returns.
     */
    public CustomChannelEdit(Container frame, LxmpConnection lxmpCon,LxActionListener lxAxnLis,Channel cChannel, boolean mode) {
        this.lxAxnLis = lxAxnLis;
        lxmp1 = lxmpCon;
        cc = cChannel;
        cc.setFolderLocked(true);
        this.mode = mode;
        jdialog = new JDialog(LxPortal.parentFrame,CustomChannelEdit.MODAL);
        jdialog.setSize(500, 500);
        LxPortal.setDialogLocation(jdialog);
        jdialog.setResizable(false);
		cont = jdialog.getContentPane();
		cont.setLayout(new BorderLayout(10,20));
		cont.add(loadingLbl,BorderLayout.CENTER);
		loadingLbl.setHorizontalAlignment(SwingConstants.CENTER);
		Thread t = new Thread(this,"CustomChannelEdit"); //$NON-NLS-1$
		t.start();
        jdialog.setVisible(true);
    } // constructor
	
	private void releasePlan()
	{
        // A failed close is only printed, and the connection is closed anyway.
        try{plan.closePlan();
		}catch(JHLException je){
            System.out.println("++ closePlan failed: " + je.getMessage()); //$NON-NLS-1$
        }
		LxmpClose();
	}
    
    private boolean ignoreMissingConnection(String cname,Vector ignored) // ask to continue if connection is not available
    {
        // Names already accepted earlier in the same read return true without asking again.
        // Otherwise choice 0 means continue, and the name is remembered.
        boolean conti = false;
        for(int i=0;i<ignored.size();i++)
        {
            if(cname.equals((String)ignored.elementAt(i)))
                return true;
        }

        String smsg = "Connection " + cname + " not found in tree.\nDo you want to continue?"; //$NON-NLS-1$ //$NON-NLS-2$
        int choice = MessageDialog.Message(jdialog,smsg,title,1,0);
        if(choice == 0)
        {
            conti = true;
            ignored.addElement(cname);
        }
        return conti;
    }
    
    private boolean checkAllowed(String pName)
    {
        boolean bAllowed = true;
        // a string of regular characters
        String basic = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_"; //$NON-NLS-1$
        int pl = pName.length(); // length of profile
        char rc; // a char from within the pName
        for(int i=0;i<pl;i++)
        {
            rc = pName.charAt(i);
            if(basic.indexOf(rc) == -1) // this is a different character not in basic
            {
                return false;
            }
        }
        
        if(pName.charAt(pl - 1) == '_') // last character is a _
            return false;
        
        return bAllowed;
    }

    private boolean makeNewChannel() 
    {
        return false;
    }

    void editEnabled(boolean bval){
                   // Modify and Delete are always enabled or disabled together here.
                   btnEdit.setEnabled(bval);
                   btndelRow.setEnabled(bval);        	
    }
    
    public Channel getCustomChannel() {
    	// Null until run() has returned from EditCustomChannel.
    	return this.custChannel;
    }
    
} // class
