/*
 * Runs a modal three-step wizard that lets the user pick remote servers, enter a password for each
 * and log in to them before they are passed to RemoteServers. The cards Welcome, RemoteServers and
 * Authentication are added to one CardLayout in that order, and ctr holds which one is shown (0 to
 * 2), so Next and Previous must move ctr and the layout together. Moving to the third card copies
 * the checked names into selServersList and rebuilds the data array that ServerTableModel and
 * ServersTableRenderer read. Validate starts one ServerThread per row. Successful logins collect
 * in selOutPosts, guarded by its lock and stamped with runId; Finish hands them on and Cancel
 * disconnects them.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RemoteServersDlg extends JDialog implements ActionListener, WindowListener
{

	private eChoiceTable RemoteServersSelTable;
	private String[] serversList=null;//list of existing servers as "server;profile" entries
	Vector selOutPosts = new Vector(5);		//outposts that logged in successfully
	private int runId = 0;	//current validation run; logins from older runs are disconnected
	/**
	 * Lowercased names of the rows checked on the selection card; its order fixes the row indexes
	 * used by data, jpArr and each ServerThread.
	 */
	Vector selServersList;
	
	private String[] columnNames = {  "Server","Select" };

	private eSwingButton finish; 
	private eSwingButton cancel;
	private eSwingCheckBox selectAll;
	/**
	 * dataSend holds the selection table's rows as name and Boolean checked; dataOut is the table
	 * content read back by collectData.
	 */
	private Object[][] dataSend,dataOut;
	String title="Add Remote Servers Wizard";
	String frameTitle = "Add Remote Servers"; 
	private RemoteServers remoteServers;
	
	/**
	 * Rows of the authentication table: name, port, user ID, password and status; it starts empty
	 * and makeAuthentication replaces it.
	 */
	Object[][] data=new String[0][5];
	/**
	 * One password field per authentication row, used only to draw the masked password cell.
	 */
	JPasswordField jpArr[] = null;
	String names[] = {"Server","Port","User ID","Password","Status"};
	private String msg="\nWelcome to the Add Remote Servers Wizard.\n\n"+
	"\nThis wizard helps you in adding one or more remote servers.\n"+
	"With this wizard you can:\n\n" +
	"1. Select remote servers\n" +
	"2. Authenticate and validate servers\n" +
	"   a. Specify password for each selected server\n" +
	"   b. Validate selected server(s)\n" +
	"   c. Press Finish to add server(s) to Tree";
	private JTextPane msgLbl = new JTextPane();
	private JPanel welcomePnl;
	private JPanel authPnl;
	private JPanel centerPnl, btnPnl;
	private eSwingButton nextBtn=new eSwingButton("Next");
	private eSwingButton prevBtn=new eSwingButton("Previous",80,23);
	private eSwingButton validateBtn = new eSwingButton("Validate");
	private CardLayout cLayout;
	ServerTableModel stModel = new ServerTableModel();
	private JTable srvrTbl;
	/**
	 * Index of the card shown: 0 welcome, 1 server selection, 2 authentication.
	 */
	private int ctr=0;

	/**
	 * Scroll pane of the last built authentication table, kept so the next rebuild can remove it.
	 */
	private JScrollPane prevJsp;



	public RemoteServersDlg(Frame f, RemoteServers rs, String[] serverList)
	{
		 // The dialog is modal and owned by the portal's main frame; an exception while building
		 // is shown in a message box rather than thrown.
		 super(LxPortal.parentFrame,true);
		try{
			this.remoteServers=rs;
			serversList=serverList;
			setResizable(false);
			addWindowListener(this);
			setTitle(title);
			Container cp = getContentPane ();
			cp.setLayout(new BorderLayout());


			centerPnl = new JPanel();
			centerPnl.setLayout(new CardLayout(5,5));
			cp.add(centerPnl, BorderLayout.CENTER);
			centerPnl.setBorder(new BevelBorder(BevelBorder.RAISED));
			btnPnl = new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.RIGHT,10,5));

			finish = new eSwingButton("Finish");
			cancel = new eSwingButton("Cancel");
			selectAll = new eSwingCheckBox("Select All");
			selectAll.addActionListener(this);
			nextBtn.addActionListener(this);
			prevBtn.addActionListener(this);
			prevBtn.setEnabled(false);
			cancel.addActionListener(this);
			finish.setEnabled(false);
			finish.addActionListener(this);


			btnPnl.add(prevBtn);
			btnPnl.add(nextBtn);
			btnPnl.add(finish);
			btnPnl.add(cancel);
			cp.add(btnPnl, BorderLayout.SOUTH);


			
			// Cards must be added in the order welcome, selection, authentication, because Next
			// and Previous walk the CardLayout in sequence and ctr assumes that order.
			makeWelcome();
			makeRmtServerPnl();

			// authentication card; its table is built when the card is reached
			authPnl = new JPanel();
			authPnl.setLayout(new BorderLayout());
			JPanel authSouth = new JPanel();
			authSouth.setLayout(new  FlowLayout());
			authSouth.add(validateBtn);
			authSouth.add(new JLabel("Specify password for each server and press Validate"));
			validateBtn.addActionListener(this);
			authPnl.add(authSouth, BorderLayout.SOUTH);
			centerPnl.add(authPnl, "Authentication");

			cLayout = (CardLayout)centerPnl.getLayout();
			cLayout.show(centerPnl, "Welcome");
			setSize(400, 300);


		}catch(Exception ex){ myMesg(ex.getMessage()); }
	}

	public void windowDeactivated( WindowEvent e ){}
	/**
	 * Closing the window takes the same path as Cancel, so logins already made are disconnected.
	 */
	public void windowClosing( WindowEvent e ){ actionPerformed( new ActionEvent( cancel, ActionEvent.ACTION_PERFORMED, "Cancel" ) ); }
		
	private void makeWelcome()
	{
		welcomePnl = new JPanel();
		welcomePnl.setLayout(new BorderLayout(20, 5));
		welcomePnl.setEnabled(false);
		msgLbl.setAlignmentX(LEFT_ALIGNMENT);
		msgLbl.setText(msg);
		msgLbl.setEnabled(false);
		msgLbl.setBackground(SystemColor.inactiveCaptionText);
		welcomePnl.add(msgLbl, BorderLayout.CENTER);
		JPanel p = new JPanel(new GridLayout(5, 1, 10, 5));
		Image wizImg = LxPortal.loadImage("/html/WizardWelcome.jpg");
		p.add(new JLabel(new ImageIcon(wizImg)));
		welcomePnl.add(p, BorderLayout.WEST);
		centerPnl.add(welcomePnl, "Welcome");
		Font f=new Font("Dialog", Font.PLAIN, 12);
		msgLbl.setFont(f);


		welcomePnl.setVisible(true);
	}

	/**
	 * Fills selServersList with the lowercased names of the checked rows, counting a row as
	 * checked when column 1 prints as "true"; returns false with a message when none is checked or
	 * a name lacks the a[b] shape.
	 */
	private boolean collectData()
	{
		selServersList.removeAllElements();
		dataOut =  RemoteServersSelTable.getData();
		for(int i=0; i<dataOut.length; i++)
		{
			if(dataOut[i][1].toString().equalsIgnoreCase("true")) 
				selServersList.addElement(((String)dataOut[i][0]).toLowerCase());
		}
		if( selServersList.size() <=0 ){ myMesg("No server selected, can't proceed."); return false; }
		
		try
		{
			// checks that every entry has the "profile[server]" form
			for(int i=0;i<selServersList.size();i++){
				String rs = (String)selServersList.elementAt(i);
				int indlim = rs.indexOf("["), indlim2 = rs.lastIndexOf("]");
				String server = rs.substring(0, indlim);
				String profile = rs.substring(indlim+1, indlim2);
			}
		}
		catch(Exception e){ myMesg("Error in collecting data : "+e.getMessage()); return false; }

		return true;
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		// The checkbox's action command is its current label, so one control toggles between these
		// two branches; both set column 1 of every row.
		if (command.equals("Select All")){ for(int i=0; i<serversList.length; i++) RemoteServersSelTable.setValueAt(new Boolean(true),i,1); selectAll.setText("Unselect All"); return; }
		else if (command.equals("Unselect All")){ for(int i=0; i<serversList.length; i++) RemoteServersSelTable.setValueAt(new Boolean(false),i,1); selectAll.setText("Select All"); return; }
		else if(ae.getSource() == finish) 
		{ 
			// Raising runId under the lock makes any login still in progress stale, so it
			// disconnects itself instead of being added after Finish.
			synchronized( selOutPosts )
			{
				runId++;
				for(int i=0; i<selOutPosts.size(); i++)
					remoteServers.addOutPost((OutPost)selOutPosts.elementAt(i));
			}

			dispose(); 
			return; 
		}
		else if (ae.getSource() == cancel) 
		{ 
			selServersList = null;
			// Every collected login is disconnected, an error from one not stopping the rest, and
			// the list is emptied.
			synchronized( selOutPosts )
			{
				runId++;
				for(int i=0; i<selOutPosts.size(); i++)
				{
					OutPost op = (OutPost)selOutPosts.elementAt(i);
					try { op.disconnect(); } catch(Exception e) {}
				}

				selOutPosts.removeAllElements(); 
			}
			dispose();
			return; 
		}
		else if (command.equalsIgnoreCase("Next")) 
		{

			// ctr moves first; reaching 2 means leaving the selection card, so the selection is
			// collected and the table built, and a failure rolls ctr back and stays on the current
			// card.
			ctr++;
			
			if( ctr == 2 ) 
			{ 
				if( collectData() ) makeAuthentication(); 
				else{ ctr--;  return; }
			}

			cLayout.next(centerPnl); 
			centerPnl.validate(); 
			validate(); 
			setEnabling(ctr);  
			return; 
		}

		else if (command.equalsIgnoreCase("Previous")) 
		{ 
			ctr--; 
			cLayout.previous(centerPnl); 
			centerPnl.validate(); 
			validate(); 
			setEnabling(ctr); 
			return; 
		}
		else if(command.equalsIgnoreCase("Validate"))
		{
			// Stopping the editor first commits a password still being typed into data; without it
			// the edited row would read as empty.
			CellEditor tce = srvrTbl.getCellEditor();
			if( tce != null ) tce.stopCellEditing();
			if( isAllPWordsEntered() ) validateServers();				
			return;
		}

	}
	public void windowOpened( WindowEvent e )
	{
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres a 400 by 300 dialog, then shifts it 50 right and 80 up; on a 1280 by 1024 screen x
      // = 440 + 50 = 490 and y = 362 - 80 = 282.
      int x = (screenSize.width-400)/2+50,y=(screenSize.height-300)/2-80;
      this.setLocation(new Point(x,y));
	}
	public void windowClosed ( WindowEvent e ) {}
	public void windowDeiconified( WindowEvent e ) {}
	public void windowActivated( WindowEvent e ) {}

	private void myMesg(String message){ MessageDialog.okMessage("Add Existing Servers",message,this); }

	private void makeRmtServerPnl()
	{
		// Each entry is split at ";" and shown as second[first]; for example "alpha;beta" becomes
		// "beta[alpha]". An entry with no ";" makes the second nextToken throw, which the
		// constructor's catch reports.
		dataSend = new Object[serversList.length][2];
		Object[] idd = null;

		for(int i=0;i<serversList.length;i++)
		{
			String x = serversList[i];
			StringTokenizer st = new StringTokenizer(x,";");
			String srvr= st.nextToken();
			String prof = st.nextToken();

			String sewid = new String(prof+"["+srvr+"]");
			dataSend[i][0]= sewid;
			dataSend[i][1] = new Boolean(false);
		}
		// A single server is pre-checked and Select All hidden; with more, the rows are sorted by
		// name.
		if( serversList.length == 1 )
		{
			dataSend[0][1] = new Boolean(true);
			selectAll.setVisible(false);
		}
		else sortRemoteList();
		selServersList = new Vector(1);
		RemoteServersSelTable=new eChoiceTable(dataSend,columnNames);
		JPanel jp1 = new JPanel();
		jp1.setLayout(new BorderLayout());
		jp1.add(RemoteServersSelTable, BorderLayout.CENTER);
		JPanel jp2 = new JPanel();
		jp2.add(selectAll);
		jp1.add(jp2,BorderLayout.SOUTH);
		centerPnl.add(jp1, "RemoteServers");
	}

	/**
	 * Marks every row "Validating...", drops the previous run's logins and raises runId before
	 * creating the threads, so each new ServerThread records the new run number. Finish is enabled
	 * as soon as the threads start, so it hands on only logins completed by the time it is
	 * pressed.
	 */
	private void validateServers()
	{
		srvrTbl.clearSelection();
		finish.setEnabled(false);
		for( int i = 0 ; i < selServersList.size() ; i++ ){ data[ i ][ 4 ] = "Validating..."; }
		stModel.fireTableDataChanged();
		prevBtn.setEnabled(false);
		synchronized( selOutPosts )
		{
			runId++;
			for( int i = 0 ; i < selOutPosts.size() ; i++ )
				try { ((OutPost)selOutPosts.elementAt(i)).disconnect(); } catch(Exception e) {}
			selOutPosts.removeAllElements();
		}
		for( int i = 0 ; i < selServersList.size() ; i++ ) new ServerThread( i ).start();
		prevBtn.setEnabled(true);
		finish.setEnabled(true);

	}
	private void setEnabling(int cnt)
	{
		if (cnt == 0) {prevBtn.setEnabled(false); nextBtn.setEnabled(true);}
		else if (cnt == 2) {nextBtn.setEnabled(false); prevBtn.setEnabled(true);}
		else if (cnt == 1) {prevBtn.setEnabled(true); nextBtn.setEnabled(true);}
		if (cnt < 3) finish.setEnabled(false);
	}

	public Vector getSelectedOutposts()
	{
		// Returns null rather than an empty vector when no login succeeded.
		if( selOutPosts == null || selOutPosts.isEmpty() ) return null;
		return selOutPosts;
	}

	
	//***********************************************************************************
	//****************Validation Panel Section Start
	//****************************************************************
	private void makeAuthentication()
	{ 	
		// Rebuilt on every arrival at this card, so earlier passwords and statuses are cleared;
		// port comes from LxPortal.HOSTPORT and user ID from LxPortal.PROFILE.
		data=new String[selServersList.size()][5];
		// Password fields are reused when the row count is unchanged; only their text is cleared.
		if( jpArr == null || jpArr.length != selServersList.size() )
		{
			jpArr = new JPasswordField[selServersList.size()];
			for( int i = 0 ; i < selServersList.size() ; i++ )
				jpArr[i] = new JPasswordField();
		}
		for(int i=0; i < selServersList.size(); i ++)
		{
			data[i][0]=selServersList.elementAt(i);
			data[i][1]=""+LxPortal.HOSTPORT;
			data[i][2]=LxPortal.PROFILE;
			data[i][3]="";
			data[i][4]="Not Validated";
			jpArr[i].setText("");
		}

		srvrTbl = new JTable(stModel){ 

			// Every cell gets a new ServersTableRenderer so column 3 can show the row's password
			// field.
			public TableCellRenderer getCellRenderer(int row, int column){ return (new ServersTableRenderer()); }
		};	
		
		srvrTbl.getTableHeader().setReorderingAllowed(false);

		TableColumnModel tcm = srvrTbl.getColumnModel();
        if (tcm != null) 
        {
            TableColumn tc;
            tc = tcm.getColumn(0);
            tc.setPreferredWidth(130);
            tc.setMinWidth(100);
            tc = tcm.getColumn(1);
            tc.setPreferredWidth(40);
            tc.setMinWidth(40);
            tc = tcm.getColumn(2);
            tc.setPreferredWidth(70);
            tc.setMinWidth(70);
            tc = tcm.getColumn(3);
            tc.setPreferredWidth(75);
            tc.setMinWidth(70);
            tc = tcm.getColumn(4);
            tc.setPreferredWidth(155);
           	tc.setMinWidth(120);
            // Column 3 is edited through a password field so typed text stays masked.
            tcm.getColumn(3).setCellEditor(new DefaultCellEditor(new JPasswordField()));

        }   		


		JScrollPane neJsp = new JScrollPane(srvrTbl);
		// The old scroll pane is removed so returning to this card does not stack a second table.
		if( prevJsp != null ) authPnl.remove(prevJsp);
		prevJsp = neJsp;
		authPnl.add(neJsp, BorderLayout.CENTER);
		stModel.fireTableDataChanged();
		srvrTbl.sizeColumnsToFit(-1);
	}
	//***********************************************************************************

	public void sortRemoteList()
	{
		// Bubble sort by case-insensitive name; only column 0 is swapped, which keeps rows intact
		// because every check box is still false when this runs.
		boolean sorted=false;
		while(!sorted)
		{
			sorted=true;
			for(int j=0;j<dataSend.length-1;j++)
			{
				if( dataSend[j][0].toString().toLowerCase().compareTo(dataSend[j+1][0].toString().toLowerCase()) > 0 )
				{
					String temp=dataSend[j][0].toString();//set the value of row j in temp variable
					dataSend[j][0]=dataSend[j+1][0];
					dataSend[j+1][0]=temp;
					sorted=false;
				}
			}
		}
	}
	public void windowIconified(WindowEvent e ) { }

	//***************************************************
	//*********************Table model for Server Table
	class ServerTableModel extends AbstractTableModel
	{
    	
        public int getRowCount() 
		{ 
			if( selServersList == null ) return 0;
			return selServersList.size(); 
		}
        public int getColumnCount() { return names.length; }
        public String getColumnName(int col) { return names[col]; }
        public boolean isCellEditable(int row, int column) 
		{
			if(column == 3) { return true; } 
			return false;
		}
        
		public Object getValueAt(int row, int column)
		{
			if(data == null) return "";
			return data[row][column];
		}
        public void setValueAt(Object value, int row, int col) 
		{
			if(data == null) return;
			if(col == 3)
			{
				data[row][3] = value;
				fireTableCellUpdated(row, 3);
			}
		}

	}


	// **************************************************************
	// ********************** Server Thread to Validate the Server
	class ServerThread extends Thread
	{
		int row = 0;
		/**
		 * Captures runId when created; validateServers raises it before creating threads, so a
		 * later change means this result belongs to an abandoned run.
		 */
		int runNo = runId;
		String rs;
		public ServerThread( int rwo ){ super("remServ"); row = rwo; rs = (String)selServersList.elementAt(row); }
		public void run()
		{
			// For "beta[alpha]" the text before "[" is "beta" and the text inside the brackets is
			// "alpha", passed as the OutPost's second and first arguments.
			int indlim = rs.indexOf("["), indlim2 = rs.lastIndexOf("]");
			String server = rs.substring(0, indlim);
			String profile = rs.substring(indlim+1, indlim2);
			OutPost op = new OutPost( profile, server, LxPortal.HOSTPORT, LxPortal.PROFILE, (String)data[row][3], null );
			// doJustLogin returns null on success and otherwise a message that becomes the row's
			// status.
			String msg = op.doJustLogin( true, 0 );
			boolean stale = false;
			// The run check and the add share the lock with Finish, Cancel and validateServers, so
			// a login is added only while its run is current; otherwise it is disconnected outside
			// the lock.
			if( msg == null ){ synchronized( selOutPosts ){ if( runNo == runId ) selOutPosts.addElement(op); else stale = true; } msg = "Login is successful"; }
			if( stale ) try { op.disconnect(); } catch(Exception e) {}
			
			data[row][4] = msg;
			stModel.fireTableDataChanged();
		}
	}

	// **************************************************************
	// ********************** Server Table Renderer
	class ServersTableRenderer extends DefaultTableCellRenderer{
    	
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col)
		{

			
			// Column 3 is drawn with the row's own password field so the stored password shows
			// masked; other columns use the default label.
			if( col == 3 ){ 
				jpArr[row].setText((String)data[row][3]); 	
				return jpArr[row]; 
			}
			return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
		}
	}
	
	/**
	 * Finds the first row whose password is null or empty, selects it and names the text before
	 * "[" in a message, using the whole name when "[" is absent or first; returns true only when
	 * every row has a password.
	 */
	private boolean isAllPWordsEntered()
	{
		
		int rw = -1;
		for( int i = 0 ; i < selServersList.size() ; i ++ )
		{
			
			if( data[ i ][ 3 ] == null || ((String)data[ i ][ 3 ]).length() <= 0)
			{
				rw = i;
				break;
			}
		}
		if( rw < 0 ) return true;
		String svr = (String)data[rw][0];
		int oind = svr.indexOf("[");
		if( oind > 0 ) svr = svr.substring(0,oind);
		
		srvrTbl.setRowSelectionInterval( rw, rw );
		
		myMesg("Please enter password for server "+svr+".");
		
		srvrTbl.setRowSelectionInterval( rw, rw ); 
		
		return false;
	}

}
