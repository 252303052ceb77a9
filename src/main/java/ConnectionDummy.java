/*
 * Shows the connections that lxer lists for a host and port in a two-column table of names and
 * checkboxes, so the user can pick which ones go with the current tree node. fillTableCons builds
 * the table at construction and again on Refresh. It asks servDescr to classify each profile and
 * locks the rows it rejects. getAllConnections later maps each checked row back to the
 * ConnectionFolder at the same index in connections, so the table rows and that vector must stay
 * aligned. The New and Existing buttons pass fldCur to lxer, and in service mode a refresh ends
 * with the minimum-connection check.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Table for adding connections name to a node
 */
public class ConnectionDummy extends eSwingPanel {

	Vector connections;
	eChoiceTable tabl = null;
	eSwingButton addnewconn, addexistconn, refresh; 
	public String[] columnNames = {"Connections", "Check"};
	public Object[][] data;
	Frame frame;
	String title;
	Image img;
	String msg1, msg2;
	LxActionListener lxer;
	Object[][] dataOut;
	eSwingPanel mainpanel;
	eSwingPanelFrame p1;
	eSwingPanel p2;
	eSwingPanel p3;
	ServiceDefinition servDescr;
	boolean bServiceMode;
	
	private static final boolean addConnLogic = false;
	
	private String host;
	private int port;
	
	/**
	 * Rebuilds p2's table from a freshly fetched list; when fromRefresh is set, p2 is hidden
	 * during the rebuild and the minimum-connection check runs at the end.
	 */
	void fillTableCons(boolean fromRefresh) {
		if (fromRefresh)
			p2.setVisible(false);
		connections = lxer.getConnectionsList(host, port);
		int i;
		int height;
		if (tabl != null)
			p2.remove(tabl);
		// Groups are reset here because the loop below selects them again, one selectGroup call
		// per profile.
		servDescr.resetGroups();
		// Sized one past the list so the empty case still has slot 0 for the locked placeholder
		// row.
		int[] uneditable = new int[connections.size() + 1];
		if (connections.size() != 0) {
			data = new Object[connections.size()][2];
			for (i = 0; i < connections.size(); i++) {
				// A row whose folder has no profile keeps this value, so it stays locked and
				// unchecked with a blank name.
				int ok = 1; // 1 == uneditable
				Profile prof = ((ConnectionFolder) connections.elementAt(i))
						.getConnectionProfile();
				data[i][0] = prof != null ? Profile.getSelectionName(prof.getProfileName()) : " ";
				boolean selected = false;
				if (prof != null) {
					// A negative level locks the row, level 0 unlocks and pre-checks it, and a
					// positive level unlocks it unchecked.
					int level = servDescr.selectGroup(prof
							.getProfileTemplate(), prof.getProfileType(), 0);
					if (level < 0) {
						ok = 1;
					} else {
						if (level == 0)
							selected = true;
						ok = 0;
					}
				}
				data[i][1] = new Boolean(selected);
				uneditable[i] = ok;
			}
		} else {
			data = new Object[1][2];
			data[0][0] = " ";
			data[0][1] = new Boolean(false);
			uneditable[0] = 1;
		}
		tabl = new eChoiceTable(data, columnNames);
		tabl.fixedCells(uneditable);
		p2.add(tabl, BorderLayout.CENTER);
		// Height is 20 px per connection, clamped to 150..210: 5 connections give 100, raised to
		// 150; 9 give 180; 12 give 240, cut to 210.
		height = 20 * connections.size();
		if (height < 150)
			height = 150;
		else if (height > 210)
			height = 210;
		p2.setBounds(40, 20, 400, height);
		p2.setVisible(true);
		p2.doLayout();
		doLayout();
		if (fromRefresh)
			checkMinimumConnections();
	}

	/*****************************************************************************
	 Constructor of ConnectionDummy to initialize & set display to the panel.
	 *****************************************************************************/
	public ConnectionDummy(LxActionListener lxer, Image img, ServiceDefinition servDescr,
		String host, int port, boolean bService, Frame frame, String title, Folder fldCur) {
		this.host = host;
		this.port = port;
		this.title = title;
		this.frame = frame;
		this.fldCur = fldCur;
		this.servDescr = servDescr;
		bServiceMode = bService;
		setLayout(new BorderLayout());
		msg1 = "Following are your connections.";
		// Panel1 - for add, existing,refresh button
		mainpanel = new eSwingPanel(false);
		mainpanel.setLayout(null);
		p1 = new eSwingPanelFrame(new FlowLayout(),
			"Add connection to current tree node");
		p1.setMinimumSize(new Dimension(400, 50));
		p1.setPreferredSize(new Dimension(400, 50));
		p1.setBounds(40, 180, 400, 50);
		// Panel2 - for Table
		p2 = new eSwingPanel(new BorderLayout(), 400, 100, false);
		p2.setMinimumSize(new Dimension(400, 100));
		p2.setPreferredSize(new Dimension(400, 150));
		p2.setBounds(40, 20, 400, 150);
		// Button for panel1
		addnewconn = new eSwingButton("New");
		addnewconn.setToolTipText("Add new connections");
		addnewconn.addActionListener(new HandleEvents());
		addexistconn = new eSwingButton("Existing");
		addexistconn.setToolTipText("Add existing connections");
		addexistconn.addActionListener(new HandleEvents());
		refresh = new eSwingButton("Refresh");
		refresh.setToolTipText("Refresh connections");
		refresh.addActionListener(new HandleEvents());
		connections = new Vector();
		this.lxer = lxer;
		this.img = img;
		p1.add(addnewconn);
		p1.add(addexistconn);
		p1.add(refresh);
		mainpanel.add(p2);
		add(mainpanel);
		fillTableCons(false);
	}

	/**
	 * Holds the array most recently returned by getAllConnections.
	 */
	ConnectionFolder cFolderAll[];
	Folder fldCur;

	/*****************************************************************************
	 Return connections information selected by the user.
	 *****************************************************************************/
	public ConnectionFolder[] getAllConnections() {
		int i;
		// Row i maps to connections element i. A checked row is kept only if its name is
		// non-blank, which drops profile-less rows and the placeholder row. The method returns
		// null, not an empty array, when nothing qualifies.
		dataOut = tabl.getData();
		if (dataOut != null) {
			if (dataOut.length > 0) {
				String name;
				String selected;
				Vector ss = new Vector();
				for (i = 0; i < dataOut.length; i++) {
					// Comparing the text form with "true" case-insensitively accepts both a
					// Boolean and a string in the cell.
					selected = dataOut[i][1].toString();
					if (selected.equalsIgnoreCase("true")) {
						name = (String) dataOut[i][0];
						if (name != null && name.trim().length() > 0)
							ss.addElement(connections.elementAt(i));
					}
				}
				if (ss.size() <= 0)
					return null;
				cFolderAll = new ConnectionFolder[ss.size()];
				for (i = 0; i < ss.size(); i++)
					cFolderAll[i] = (ConnectionFolder) ss.elementAt(i);
				return cFolderAll;
			} else
				return null;
		} else
			return null;
	}

	/**
	 * Each button gets its own instance, and the event source decides the action.
	 */
	class HandleEvents implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == addnewconn) {
				LxPortal.writeLog(this, "Add New in ConnectionDummy", 64);
				lxer.createNewConnection(true, fldCur);
			} else if (e.getSource() == addexistconn) {
				lxer.addExistingConnection(true, fldCur);
			} else if (e.getSource() == refresh) {
				fillTableCons(true);
			}
		}
	}

	/*****************************************************************************
	 Method having no operation defined.
	 *****************************************************************************/
	public void disableButtons() {
	}
	
	/**
	 * Runs only in service mode; a non-null message from servDescr means the requirement is unmet,
	 * and the rule is appended before it is shown.
	 */
	public void checkMinimumConnections() {
		if (!bServiceMode)
			return;
		String msg = servDescr.checkMinimumConnections();
		if (msg != null) {
			msg += "\nService can be started only when\n"
				+ "- all mandatory connections exist, and\n"
				+ "- one of each is selected.";
			MessageDialog.Message(frame, msg, title, -1, -1);
		}
	}

}
