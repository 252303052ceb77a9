/*
 * Builds the portal's folder tree at start-up from a saved object file or an XML tree file and
 * then carries out the changes made to it. Commands arrive as action strings from the popup menus
 * and the menu bar and as drag, delete and rename calls from FolderTree; they act on
 * currentSelection. insertFolder and removeFolder update the shared tree model, mark
 * LxPortal.LxTreeChanged and keep the connection list and opener listeners in step. Deleting moves
 * folders into the Recycle Bin unless they are already there; adds, deletes, moves and renames
 * push entries that undo pops last first. Server work mostly uses one cached LxmpConnection,
 * opened by openLxmpConnection and closed by closeCachedLxmpConnection.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The tree menu applet (page parameter TREEMENU) on the left of the desktop, and the
 * program's LxActionListener: the menu bar, the dialogs and the applets reach the tree
 * through it.
 */
public class TestTree extends eSwingApplet implements LxActionListener, MenuListener,
		FolderOpenerListener, TrashSetListener, LxTreeListener, LxRightClickListener,
		ActionListener {

	/** the highest folder id handed out; each new LxFolder takes the next */
	public static int maxposition = 0;
	/** deletion order of the folders in the Recycle Bin */
	public static int iSeqDeleted = 0;
	/** size of the Connection Wizard window, from its tool bar button */
	public static int cwWidth, cwHeight;

	/** the local server's IP address */
	String MyIPaddress;

	/**
	 * Location of the popup menu definitions, made into a URL by LxPortal.makeURLstring; each menu
	 * is later found by matching its label with getMenuName.
	 */
	private static final String POPUP_FILE = "/popupmenu.xml";

	// undo modes: 0 added, 1 deleted, 2 moved, 3 renamed
	private static final int UNDO_ADDED = 0;
	private static final int UNDO_DELETED = 1;
	private static final int UNDO_MOVED = 2;
	private static final int UNDO_RENAMED = 3;

	/**
	 * The view; its treeModel is the model that insertions, removals and renames are announced
	 * through, so the JTree redraws.
	 */
	private FolderTree ft;
	private Folder root;
	/**
	 * Null until setTrash or setLxTrash supplies it; without it deleteFolderInTree removes folders
	 * for good.
	 */
	private Folder trash;
	/**
	 * The first REMOTENEIGHBORHOOD folder met by init's depth-first walk, or null when the tree
	 * has none.
	 */
	private Folder remoteRoot;
	private RemoteServers rs;
	/**
	 * The folder that popup and menu commands act on; set by clicks in the tree, right-clicks,
	 * opening and loadApplet.
	 */
	private LxFolder currentSelection;
	/**
	 * ConnectionFolders registered by insertFolder, each at most once; they stay listed after
	 * removal from the tree until deleteForever drops them.
	 */
	private Vector vConnections = new Vector();
	/**
	 * Undo stack of Object[] entries {mode, folder, name, parent, index}; undo reads only the
	 * first three, and deleteForever matches the folder in slot 1.
	 */
	private Vector vUndo = new Vector();
	/**
	 * Handed over by toggleUndoButton; stays null until then, so every use is checked.
	 */
	private JButton undoButton;
	private Vector popups;
	/**
	 * Catalogue of the local server, made on first use by getComponentList.
	 */
	private ComponentList localCl;
	/**
	 * At most one connection is cached: openLxmpConnection closes the previous one before opening
	 * the next.
	 */
	private LxmpConnection cachedLxmp;
	/**
	 * Read lazily by getShareDetails; setting it to null makes the next call read the sharing data
	 * again.
	 */
	private ShareDetails shareDetails;

	public void init() {
		LxPortal.setActionListener(this);
		LxPortal.localServer = new ServerInfo();
		// The server address comes from the logon when there is one; a null or empty result falls
		// back to LxPortal.IPADDRESS.
		MyIPaddress = LxPortal.lxmpLogin == null ? "" : LxPortal.lxmpLogin.LOC_getServerAddress();
		if (MyIPaddress == null || MyIPaddress.length() == 0)
			MyIPaddress = LxPortal.IPADDRESS;

		// With no tree file at all the user still gets an empty root folder named after the
		// profile.
		root = loadTree();
		if (root == null) {
			MessageDialog.okMessage("Tree", "The tree could not be loaded.");
			root = newFolder(Folder.FOLDER, LxPortal.PROFILE);
		}
		// Shared folders are added before the walk below, so their ids, delete sequences and
		// server references are counted with the rest.
		addSharedFolders();
		root.addTrashSetListener(this);
		root.fillIcons(this, getAppletContext());
		// One depth-first walk finds the largest id and delete sequence so that later ones
		// continue after them; with ids up to 40 the next copyTemplate gives 41.
		for (Enumeration en = root.depthFirstEnumeration(); en.hasMoreElements();) {
			Folder f = (Folder) en.nextElement();
			if (f.getIdNumber() > maxposition)
				maxposition = f.getIdNumber();
			if (f.getDeleteSequence() > iSeqDeleted)
				iSeqDeleted = f.getDeleteSequence();
			// a saved tree keeps the server info of the session that wrote it
			if (!f.isRemoteFolder())
				f.setServerReference(LxPortal.localServer);
			if (remoteRoot == null && f.getFolderType() == Folder.REMOTENEIGHBORHOOD)
				remoteRoot = f;
		}
		// A failure setting up the remote servers is shown but does not stop the tree from being
		// built.
		try {
			if (remoteRoot != null) {
				rs = new RemoteServers(remoteRoot.lxFolderName, this);
				rs.setRoot(remoteRoot);
				rs.setNotConnectedIcons();
			}
		} catch (Exception e) {
			MessageDialog.okMessage("Remote Servers", e.getMessage());
		}

		// The view is made only after the tree is complete; this object serves as both its tree
		// listener and its right-click listener.
		ft = new FolderTree(root, this, this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(ft, BorderLayout.CENTER);
		// Each folder type's right-click menu comes from the popup file; this object is passed
		// twice, in two roles.
		popups = new PopupFiller(LxPortal.makeURLstring(POPUP_FILE), this, this).getAllJPopupMenus();
		checkLockedFolders(true);
		ft.expandLxFolder(root);
	}

	// ------------------------------------------------------------- tree file

	/**
	 * Reads the saved tree, else builds it from the user's tree file, else from the default one.
	 */
	private Folder loadTree() {
		// The user's own config.bin, a saved Folder object, comes first; any other result falls
		// through to the user's XML file, then to the default profile's.
		String sDir = "profiles/" + LxPortal.PROFILE + "/";
		Object obj = new LxObjectWriter(LxObjectWriter.READ).readObject(sDir + "config.bin");
		if (obj instanceof Folder)
			return (Folder) obj;
		Folder f = readTreeFile(sDir + "config.xml");
		if (f == null)
			f = readTreeFile("profiles/default/config.xml");
		return f;
	}

	/**
	 * Only the first element under the document element becomes the root folder; any exception,
	 * such as a missing file, bad XML or a non-numeric type, is logged and gives null so loadTree
	 * can try the next file.
	 */
	private Folder readTreeFile(String sFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With both features off the parser does not load external entities named in the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = factory.newDocumentBuilder().parse(LxPortal.makeURLstring(sFile));
			NodeList nl = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
					return readFolder((Element) nl.item(i));
			}
		} catch (Exception e) {
			LxmpUtils.ConsMesg("++ TestTree: tree file " + sFile + " not read [" + e.getMessage() + "]");
		}
		return null;
	}

	/**
	 * One folder element of the tree file and the folders below it.
	 */
	private Folder readFolder(Element el) {
		// The type attribute must be an integer; otherwise NumberFormatException ends
		// readTreeFile's attempt for the whole file.
		int type = Integer.parseInt(el.getAttribute("type").trim());
		Folder f;
		// Trash, calendar and web folders get their own classes; a web folder takes Web.LINK as
		// its type instead of the attribute value.
		switch (type) {
		case Folder.TRASH:
			f = new Trash(type, el.getAttribute("name"), getAppletContext());
			break;
		case Folder.CALENDER:
			f = new Calender(type, el.getAttribute("name"), getAppletContext());
			break;
		case Folder.WEB:
			f = new Web(Web.LINK, el.getAttribute("name"), getAppletContext());
			break;
		default:
			f = new Folder(type, el.getAttribute("name"), getAppletContext());
		}
		// A folder without an owner attribute belongs to the logged-on profile.
		f.setFolderOwner(el.hasAttribute("owner") ? el.getAttribute("owner") : LxPortal.PROFILE);
		// Padding with spaces makes each right a whole-word match: rights "rename delete" become "
		// rename delete ", which holds " rename " and " delete " but not " move ", so that folder
		// cannot be moved.
		String s = " " + el.getAttribute("rights") + " ";
		f.setRename(s.indexOf(" rename ") >= 0);
		f.setMove(s.indexOf(" move ") >= 0);
		f.setDelete(s.indexOf(" delete ") >= 0);
		f.setRelink(s.indexOf(" relink ") >= 0);
		f.setSmallIcon(el.getAttribute("icon"));
		// Without a closed icon the open icon is used for both states.
		f.setIconClose(el.hasAttribute("iconclose") ? el.getAttribute("iconclose") : el.getAttribute("icon"));
		f.setBigIcon(el.getAttribute("bigicon"));
		f.setTargetType(LxFolder.TARGET_NONE);
		// A link holding "://" after its first character is kept as given; any other, such as
		// "help/index.html", is made into a portal URL.
		if (el.hasAttribute("link")) {
			String link = el.getAttribute("link");
			f.setLinkURL(link.indexOf("://") > 0 ? link : LxPortal.makeURLstring(link));
			f.setTargetType(LxFolder.TARGET_URL);
		}
		// The applet test runs after the link test, so a folder with both attributes targets the
		// applet.
		if (el.hasAttribute("applet")) {
			f.setTargetApplet(el.getAttribute("applet"));
			f.setAppletParameters(el.getAttribute("params"));
			f.setTargetType(LxFolder.TARGET_APPLET);
		}
		// A folder opens only when it has a link or an applet target.
		f.setOpenEnabled(f.getTargetType() != LxFolder.TARGET_NONE);
		// Child elements become child folders in document order, recursively; text and comment
		// nodes are skipped.
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				f.add(readFolder((Element) nl.item(i)));
		}
		return f;
	}

	/**
	 * Writes through a connection of its own rather than the cached one, and closes it after
	 * success or failure; the changed flag is cleared only when the write did not throw.
	 */
	private void saveTree() {
		LxmpConnection lxmp = new LxmpConnection();
		try {
			lxmp.openLxmpConnection();
			new LxObjectWriter(lxmp).writeObject(root, "profiles/" + LxPortal.PROFILE + "/config.bin");
			LxPortal.LxTreeChanged = false;
		} catch (Exception e) {
			MessageDialog.okMessage("Save Tree", e.getMessage());
		}
		lxmp.closeLxmpConnection();
	}

	// ------------------------------------------------------------- statics

	/**
	 * The question names (without ".xml") of a connection's profile, or null when it has none.
	 */
	public static Vector getQuestionsFromProfile(ConnectionFolder connFolder) {
		// v stays null until the first question is found, so a profile with no questions, or a
		// failed read, returns null rather than an empty Vector.
		Vector v = null;
		// The connection goes to the connection's nearest OutPost, or to the local server when it
		// has none.
		LxmpConnection lxmp = new LxmpConnection(nearestOutPost(connFolder));
		try {
			lxmp.openLxmpConnection();
			ConnectionMonitor[] cms = RepositoryReader.getConnectionMonitors(
					connFolder.getConnectionProfile(), lxmp.getHostName(), lxmp);
			for (int i = 0; cms != null && i < cms.length; i++) {
				String q = cms[i].getMonitorQuestion();
				if (q == null)
					continue;
				// "disk.xml" becomes "disk": the last four characters are cut.
				if (q.endsWith(".xml"))
					q = q.substring(0, q.length() - 4);
				if (v == null)
					v = new Vector();
				v.addElement(q);
			}
		} catch (Exception e) {
			LxmpUtils.ConsMesg("++ getQuestionsFromProfile: " + e.getMessage());
		}
		// Closed whether or not the read failed.
		lxmp.closeLxmpConnection();
		return v;
	}

	/**
	 * The walk starts at fld itself, so an OutPost returns itself; null means the folder is on the
	 * local server.
	 */
	private static OutPost nearestOutPost(LxFolder fld) {
		for (LxFolder f = fld; f != null; f = f.getParentFolder()) {
			if (f instanceof OutPost)
				return (OutPost) f;
		}
		return null;
	}

	// ------------------------------------------------------------- checks used by the dialogs

	public boolean isNamedItemIsInTrash(String name, String ip, int port) {
		// Walks the whole Recycle Bin, not only its top level; an OutPost matches only on the same
		// port, and then by name ignoring case or by an exactly equal IP address.
		if (trash == null)
			return false;
		for (Enumeration en = trash.depthFirstEnumeration(); en.hasMoreElements();) {
			Object o = en.nextElement();
			if (!(o instanceof OutPost))
				continue;
			OutPost op = (OutPost) o;
			if (op.getRemotePort() != port)
				continue;
			if (name != null && name.equalsIgnoreCase(op.lxFolderName))
				return true;
			if (ip != null && ip.equals(op.getIPAddress()))
				return true;
		}
		return false;
	}

	/**
	 * Only direct children of parent are compared; both IP address and port must match.
	 */
	public boolean checkDuplicateAddress(Folder parent, String ip, int port) {
		if (parent == null || ip == null)
			return false;
		for (Enumeration en = parent.children(); en.hasMoreElements();) {
			LxFolder f = (LxFolder) en.nextElement();
			if (f instanceof OutPost && ip.equals(f.getIPAddress()) && f.getRemotePort() == port)
				return true;
		}
		return false;
	}

	/**
	 * Names are compared ignoring case among direct children of pcd; the folder given as third
	 * argument is skipped, so renaming "Docs" to "docs" does not clash with itself.
	 */
	public boolean checkDuplicateName(Folder pcd, String newName, Folder parent) {
		if (pcd == null || newName == null)
			return false;
		for (Enumeration en = pcd.children(); en.hasMoreElements();) {
			LxFolder f = (LxFolder) en.nextElement();
			if (f != parent && newName.equalsIgnoreCase(f.lxFolderName))
				return true;
		}
		return false;
	}

	public boolean checkDuplicateName(Folder pcd, String newName) {
		return checkDuplicateName(pcd, newName, null);
	}

	/**
	 * Compares the name with curFld's siblings, leaving curFld itself out.
	 */
	public boolean isExists(Folder curFld, String name) {
		return checkDuplicateName((Folder) curFld.getParent(), name, curFld);
	}

	// ------------------------------------------------------------- menu and tool bar commands

	public void doAction(String actionCommand) {
		// Commands not listed here are ignored.
		eDesktopListener edl = getDesktopListener();
		if (actionCommand.equals("save")) {
			saveTree();
		} else if (actionCommand.equals("undo")) {
			undo();
		} else if (actionCommand.equals("logout")) {
			logout();
		} else if (actionCommand.equals("minimize all")) {
			edl.minimizeAll();
		} else if (actionCommand.equals("cascade windows")) {
			edl.cascadeWins();
		} else if (actionCommand.equals("close all")) {
			edl.unloadAll();
		}
	}

	/**
	 * Logout returns to the logon panel, Exit ends the program, Cancel stays and saves a changed
	 * tree.
	 */
	private void logout() {
		// The choice maps to JOptionPane codes: Logout (0) to YES_OPTION, Exit (1) to
		// CANCEL_OPTION, and Cancel or closing the dialog (-1) to NO_OPTION.
		Object[] options = { "Logout", "Exit", "Cancel" };
		int n = JOptionPane.showOptionDialog(LxPortal.parentFrame, "Logout from " + LxPortal.sPortalName
				+ " or exit the program?", "Logout", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		int nChoice = JOptionPane.NO_OPTION;
		if (n == 0)
			nChoice = JOptionPane.YES_OPTION;
		else if (n == 1)
			nChoice = JOptionPane.CANCEL_OPTION;
		// Lock checks, saving a changed tree and closing the cached connection happen only for
		// Logout and Exit.
		if (nChoice != JOptionPane.NO_OPTION) {
			checkLockedFolders(false);
			if (LxPortal.LxTreeChanged)
				saveTree();
			closeCachedLxmpConnection();
		}
		try {
			// The desktop is told in every case, Cancel included, with the code chosen above.
			getDesktopListener().logoutFromTree(nChoice);
		} catch (Exception e) {
			MessageDialog.okMessage("Logout", e.getMessage());
		}
	}

	/**
	 * The button is kept so later changes to the undo stack can switch it on and off.
	 */
	public void toggleUndoButton(Object buttonUndo) {
		undoButton = (JButton) buttonUndo;
		undoButton.setEnabled(vUndo.size() > 0);
	}

	/**
	 * Parent and index are taken at the time of the call, which for deletes is after the folder is
	 * already in the Recycle Bin; undo instead uses the previous parent and index stored on the
	 * folder.
	 */
	public void addUndoAction(int mode, Object orgFld, String name) {
		LxFolder f = (LxFolder) orgFld;
		vUndo.addElement(new Object[] { new Integer(mode), f, name, f.getParentFolder(),
				new Integer(f.getParent() == null ? 0 : f.getParent().getIndex(f)) });
		LxPortal.LxTreeChanged = true;
		if (undoButton != null)
			undoButton.setEnabled(true);
	}

	private void undo() {
		if (vUndo.size() == 0)
			return;
		Object[] u = (Object[]) vUndo.lastElement();
		vUndo.removeElementAt(vUndo.size() - 1);
		Folder f = (Folder) u[1];
		switch (((Integer) u[0]).intValue()) {
		case UNDO_ADDED:
			// An added folder is removed only while it still has a parent.
			if (f.getParent() != null)
				removeFolder(f);
			break;
		case UNDO_DELETED:
			// Puts the folder back from the Recycle Bin to its previous parent and index.
			restoreFolder(f);
			break;
		case UNDO_MOVED:
			// Clearing the old parent means an older move entry for the same folder does nothing
			// unless another move sets it again.
			if (f.getOldParent() != null) {
				removeFolder(f);
				insertFolder(f, (Folder) f.getOldParent(), f.getPrevIndex());
				f.setOldParent(null);
			}
			break;
		case UNDO_RENAMED:
			// u[2] holds the name before the rename; nodeChanged redraws the row.
			f.setLxFolderName((String) u[2]);
			ft.treeModel.nodeChanged(f);
			break;
		}
		// Undoing is itself a change that the next save must write.
		LxPortal.LxTreeChanged = true;
		if (undoButton != null)
			undoButton.setEnabled(vUndo.size() > 0);
	}

	public void setInitialFocus() {
		if (ft != null)
			ft.setTreeFocus();
	}

	/**
	 * Every Configuration in the whole tree, Recycle Bin included, checks its lock state;
	 * afterwards the global flag asking for this check is cleared.
	 */
	public void checkLockedFolders(boolean fShow) {
		if (root == null)
			return;
		for (Enumeration en = root.depthFirstEnumeration(); en.hasMoreElements();) {
			Object o = en.nextElement();
			if (o instanceof Configuration)
				((Configuration) o).checkLockedState(fShow);
		}
		LxPortal.bCheckLockedFolders = false;
	}

	// ------------------------------------------------------------- selection

	public LxFolder getCurrentSelection() {
		return currentSelection;
	}

	public void setCurrentSelection(LxFolder fld) {
		currentSelection = fld;
	}

	/**
	 * Selecting in the view also fires FolderTree's selection listener, which calls clickedNode
	 * and refreshes the shortcut icons.
	 */
	public void changeCurrentSelection(LxFolder fld) {
		currentSelection = fld;
		ft.selectFolder(fld);
	}

	public void showNewFolder(LxFolder fld) {
		ft.selectFolder(fld);
	}

	public Channel getCurrentChannel() {
		if (currentSelection instanceof Channel)
			return (Channel) currentSelection;
		return null;
	}

	/**
	 * The service folder with the profile of the connection it belongs to.
	 */
	public ConnectionService getCurrentService(Folder connFolder) {
		// Climbs from connFolder itself to the nearest ConnectionService; returns null when there
		// is none.
		LxFolder f = connFolder;
		while (f != null && !(f instanceof ConnectionService))
			f = f.getParentFolder();
		if (f == null)
			return null;
		// The profile of the nearest enclosing ConnectionFolder that has one is set on the clone,
		// not on the folder in the tree.
		ConnectionService cs = (ConnectionService) f.clone();
		for (LxFolder p = f.getParentFolder(); p != null; p = p.getParentFolder()) {
			if (p instanceof ConnectionFolder && ((ConnectionFolder) p).getConnectionProfile() != null) {
				cs.setConnectionProfile(((ConnectionFolder) p).getConnectionProfile());
				break;
			}
		}
		return cs;
	}

	public OutPost getOutPost(LxFolder fld) {
		return nearestOutPost(fld);
	}

	/**
	 * Only direct children of the remote root that are OutPosts; an empty array when there is no
	 * remote root.
	 */
	public OutPost[] getTreeRemoteServers() {
		Vector v = new Vector();
		if (remoteRoot != null) {
			for (Enumeration en = remoteRoot.children(); en.hasMoreElements();) {
				Object o = en.nextElement();
				if (o instanceof OutPost)
					v.addElement(o);
			}
		}
		OutPost[] ops = new OutPost[v.size()];
		v.copyInto(ops);
		return ops;
	}

	// ------------------------------------------------------------- connections

	public LxmpConnection openLxmpConnection(Folder connFolder) {
		// A failed open is shown, but the connection object is still cached and returned, so
		// callers get it unopened.
		closeCachedLxmpConnection();
		cachedLxmp = new LxmpConnection(getOutPost(connFolder));
		try {
			cachedLxmp.openLxmpConnection();
			if (cachedLxmp.getOutPost() == null) // a local connection names the server as the logon did
				cachedLxmp.setHostName(LxPortal.lxmpLogin.getShortHostName());
		} catch (Exception e) {
			MessageDialog.okMessage("Connection", e.getMessage());
		}
		return cachedLxmp;
	}

	/**
	 * Can be called with nothing open; the field is cleared either way.
	 */
	public void closeCachedLxmpConnection() {
		if (cachedLxmp != null)
			cachedLxmp.closeLxmpConnection();
		cachedLxmp = null;
	}

	public Folder addConnection(Profile profile, Folder parent, LxmpConnection lxmpConn) {
		// The folder is named from the profile name through Profile.getSelectionName, and an undo
		// entry is kept only when a folder was made.
		ConnectionFolder cf = addNewConnection(profile, parent,
				Profile.getSelectionName(profile.getProfileName()), false, lxmpConn);
		if (cf != null)
			addUndoAction(UNDO_ADDED, cf, "");
		return cf;
	}

	/**
	 * A connection folder for the profile, with the connection services that fit its template
	 * and the questions the repository marks as default.
	 */
	public ConnectionFolder addNewConnection(Profile profile, Folder fldParent, String connName,
			boolean offlineMode, LxmpConnection lxmpConn) {
		// Nothing is added when profile or parent is null.
		if (profile == null || fldParent == null)
			return null;
		ConnectionFolder cf = new ConnectionFolder(ConnectionFolder.SIMPLE);
		cf.setLxFolderName(connName);
		cf.setConnectionProfile(profile);
		cf.setSmallIcon(LxPortal.sIconConnectionSmall);
		cf.setIconClose(LxPortal.sIconConnectionSmall);
		cf.setBigIcon(LxPortal.sIconConnectionBig);
		setUserRights(cf);
		cf.setTargetType(LxFolder.TARGET_NONE);
		// Server info is copied from the parent before services and monitors are added.
		cf.copyServerInfo(fldParent);
		// Offline, or without a connection, the folder is added with no services and no monitors.
		if (!offlineMode && lxmpConn != null) {
			// Services come from the catalogue of the parent's server, chosen by the profile's
			// template and type; each is copied through copyTemplate, which gives it a new id.
			ComponentList cl = getComponentList(fldParent);
			ConnectionService[] css = cl == null ? null : cl.getConnectionServicesByTemplateAndType(
					profile.getProfileTemplate(), profile.getProfileType());
			for (int i = 0; css != null && i < css.length; i++)
				cf.add(copyTemplate(css[i], cf));
			// Only monitors marked TREEINFO_DEFAULT are added here; addConnectionMonitors offers
			// the TREEINFO_NORMAL ones later.
			ConnectionMonitor[] cms = RepositoryReader.getConnectionMonitors(profile,
					lxmpConn.getHostName(), ConnectionMonitor.TREEINFO_DEFAULT, lxmpConn);
			for (int i = 0; cms != null && i < cms.length; i++)
				cf.add(makeMonitor(cms[i], cf));
		}
		// Appended last; insertFolder registers it in vConnections when its folder type is
		// CONNECTION.
		insertFolder(cf, fldParent, fldParent.getChildCount());
		return cf;
	}

	/**
	 * Changes and returns the given monitor itself; it may be deleted but not moved.
	 */
	private ConnectionMonitor makeMonitor(ConnectionMonitor cm, Folder parent) {
		cm.presetParams(null);
		cm.setDelete(true);
		cm.setMove(false);
		cm.copyServerInfo(parent);
		return cm;
	}

	/**
	 * Connection folders reached through the parent: new ones go to the nearest folder that
	 * may hold connections.
	 */
	private Folder connectionParent(Folder fld) {
		// Walks up from fld itself to the first FOLDER, SUBFOLDER or REMOTESERVER; a configuration
		// in a service in a connection inside folder "Servers" gives "Servers", and a null fld
		// gives root.
		LxFolder f = fld;
		while (f != null) {
			int t = ((Folder) f).getFolderType();
			if (t == Folder.FOLDER || t == Folder.SUBFOLDER || t == Folder.REMOTESERVER)
				return (Folder) f;
			f = f.getParentFolder();
		}
		return root;
	}

	public boolean createNewConnection(boolean bInteractive, Folder fld) {
		Folder parent = connectionParent(fld);
		// One cached connection to the parent's server serves the dialog and the new folder, and
		// is closed once both are done.
		LxmpConnection lxmp = openLxmpConnection(parent);
		ParamDialog pd = new ParamDialog(LxPortal.parentFrame, lxmp);
		pd.setVisible(true);
		Profile p = pd.getProfile();
		boolean bRet = false;
		// True only when a profile with a name was chosen and a folder was made for it.
		if (p != null && p.getProfileName() != null)
			bRet = addConnection(p, parent, lxmp) != null;
		closeCachedLxmpConnection();
		return bRet;
	}

	public boolean addExistingConnection(boolean bfnd4next, Folder connFolder) {
		Folder parent = connectionParent(connFolder);
		LxmpConnection lxmp = openLxmpConnection(parent);
		ParamDialog pd = new ParamDialog(LxPortal.parentFrame, lxmp, this, parent);
		pd.setVisible(true);
		Profile[] ps = pd.getProfiles();
		boolean bRet = false;
		// Each chosen profile is added on its own; true when at least one was added.
		for (int i = 0; ps != null && i < ps.length; i++) {
			if (ps[i] != null && addConnection(ps[i], parent, lxmp) != null)
				bRet = true;
		}
		closeCachedLxmpConnection();
		return bRet;
	}

	public void addToConnectionVector(Object connFolder) {
		// Duplicates are kept out by equals.
		if (!vConnections.contains(connFolder))
			vConnections.addElement(connFolder);
	}

	public void removeFromConnectionVector(Object connFolder) {
		vConnections.removeElement(connFolder);
	}

	/**
	 * The connections on the named server (host name, short name or address) and port, -1 for
	 * any port; connections in the Recycle Bin are left out.
	 */
	public Vector getConnectionsList(String host, int port) {
		// Connections in the Recycle Bin and those no longer under root, though still listed, are
		// skipped; port -1 accepts any port.
		Vector v = new Vector();
		for (int i = 0; i < vConnections.size(); i++) {
			ConnectionFolder cf = (ConnectionFolder) vConnections.elementAt(i);
			if (isInTrash(cf) || cf.getRoot() != root)
				continue;
			if ((port == -1 || cf.getRemotePort() == port) && isSameHost(host, cf))
				v.addElement(cf);
		}
		return v;
	}

	/**
	 * With id 1 all connections of the tree, else those in the folder.
	 */
	public Vector getConnectionsList(int id, Folder cn) {
		// id 1 returns a copy of the whole list, Recycle Bin included; otherwise only registered
		// connections that are direct children of cn.
		if (id == 1)
			return (Vector) vConnections.clone();
		Vector v = new Vector();
		for (Enumeration en = cn.children(); en.hasMoreElements();) {
			Object o = en.nextElement();
			if (vConnections.contains(o))
				v.addElement(o);
		}
		return v;
	}

	/**
	 * Lower-cased and cut at the first dot unless it looks like an IP address: "Host.Dept" gives
	 * "host", while a dotted address stays whole, and so does a name starting with a dot.
	 */
	private static String shortName(String h) {
		h = h.toLowerCase();
		int pos = h.indexOf('.');
		if (pos > 0 && !LxmpUtils.looksLikeIP(h))
			h = h.substring(0, pos);
		return h;
	}

	/**
	 * Cheap checks come first, short names or an exact IP address; a local folder also matches
	 * this machine's two host names; last, both names are resolved through DNS and their addresses
	 * compared, and any lookup failure gives false.
	 */
	private boolean isSameHost(String host, LxFolder f) {
		if (host == null)
			return false;
		String s = shortName(host);
		if (s.equals(shortName(f.getRemoteHost())) || host.equals(f.getIPAddress()))
			return true;
		if (!f.isRemoteFolder() && (s.equals(shortName(LxPortal.HOSTNAME)) || s.equals(shortName(LxPortal.sHostName))))
			return true;
		try {
			String ip = InetAddress.getByName(host).getHostAddress();
			String ip2 = f.getIPAddress();
			// When the folder has no IP address, or its address field only repeats the host name,
			// the host name is resolved.
			if (ip2 == null || ip2.equals(f.getRemoteHost()))
				ip2 = InetAddress.getByName(f.getRemoteHost()).getHostAddress();
			return ip.equals(ip2);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The configuration folders of a service directory on the server, also those in the Recycle
	 * Bin.
	 */
	public Vector getExistingConfigurations(String subDir, String host, int port) {
		// Walks the whole tree, Recycle Bin included; the stored path must equal subDir + "/" +
		// file name, so subDir "svc/cfg" with file "a.xml" needs path "svc/cfg/a.xml".
		Vector v = new Vector();
		for (Enumeration en = root.depthFirstEnumeration(); en.hasMoreElements();) {
			Object o = en.nextElement();
			if (!(o instanceof Configuration))
				continue;
			Configuration c = (Configuration) o;
			if (c.getServerFilePath().equals(subDir + "/" + c.getServerFileName())
					&& (port == -1 || c.getRemotePort() == port) && isSameHost(host, c))
				v.addElement(c);
		}
		return v;
	}

	/**
	 * Each remote OutPost keeps its own cache; all local connections share one portal-wide cache;
	 * both are made on first use.
	 */
	public RepCache getRepCache(LxmpConnection connFile) {
		OutPost op = connFile.getOutPost();
		if (op != null) {
			if (op.repCached == null)
				op.repCached = new RepCache();
			return op.repCached;
		}
		if (LxPortal.cachedQuestions == null)
			LxPortal.cachedQuestions = new RepCache();
		return LxPortal.cachedQuestions;
	}

	/**
	 * The catalogue of the folder's server: the local one for null.
	 */
	public ComponentList getComponentList(Folder connFolder) {
		OutPost op = connFolder == null ? null : getOutPost(connFolder);
		if (op == null) {
			if (localCl == null)
				localCl = new ComponentList(LxPortal.sCodeBase);
			return localCl;
		}
		if (op.cl == null)
			op.cl = new ComponentList(LxPortal.HOSTPROTOCOL + "://" + op.getRemoteHost() + ":"
					+ op.getRemotePort());
		return op.cl;
	}

	// ------------------------------------------------------------- sharing

	public ShareDetails getShareDetails() {
		// A read that gives anything but ShareDetails, such as no file yet, starts with empty
		// sharing data.
		if (shareDetails == null) {
			Object o = new LxObjectWriter(LxObjectWriter.READ).readObject(LxObjectWriter.SHR_FILENAME);
			shareDetails = (o instanceof ShareDetails) ? (ShareDetails) o : new ShareDetails();
		}
		return shareDetails;
	}

	/**
	 * The user's shares are gone from the sharing data: read it again when next needed.
	 */
	public void updateSharingData(String user) {
		// Dropping the cache makes the next getShareDetails read the data again.
		shareDetails = null;
		FolderTree.repaintTree();
	}

	/**
	 * The folders other users share with this one (or with Everyone), from the sharing data, in a
	 * Neighborhood folder that is made anew at each load.
	 */
	private void addSharedFolders() {
		// The loop runs backwards so a removal does not shift children not yet visited; any
		// Neighborhood folder from a saved tree is dropped before the new one is built.
		for (int i = root.getChildCount() - 1; i >= 0; i--)
			if (((Folder) root.getChildAt(i)).getFolderType() == Folder.NEIGHBORHOOD)
				root.remove(i);
		Folder hood = newFolder(Folder.NEIGHBORHOOD, "Shared Folders");
		ShareDetails sd = getShareDetails();
		for (Enumeration users = sd.getAllUserNames(); users.hasMoreElements();) {
			Vector paths = sd.getSharedFolders((String) users.nextElement());
			for (int i = 0; i < paths.size(); i++) {
				// Each entry is a node path; its last node is the shared folder.
				javax.swing.tree.TreeNode[] path = (javax.swing.tree.TreeNode[]) paths.elementAt(i);
				Folder f = (Folder) path[path.length - 1];
				// The user's own folders are left out; the rest are included when shared with this
				// profile or with Everyone.
				if (!LxPortal.PROFILE.equals(f.getFolderOwner()) && (f.getShareUserByName(LxPortal.PROFILE) != null
						|| f.getShareUserByName("Everyone") != null)) {
					// Each folder is detached from the tree it came with and shown under its share
					// name.
					f.removeFromParent();
					f.setLxFolderName(f.getShareName());
					hood.add(f);
				}
			}
		}
		// Every folder in the Neighborhood, the Neighborhood itself included, is marked as such.
		for (Enumeration en = hood.depthFirstEnumeration(); en.hasMoreElements();)
			((Folder) en.nextElement()).setNeighborhood(true);
		// An empty Neighborhood is not added.
		if (hood.getChildCount() > 0)
			root.add(hood);
	}

	private void updateShared(Folder f, int mode) {
		// Sharing data is written only when the folder, a child of it or an ancestor is shared; a
		// non-null result is an error text to show.
		if (f.isShare() || f.hasSharedChild() != null || f.getSharedParent() != null) {
			String msg = LxObjectWriter.updateSharedFolder(f, mode);
			if (msg != null)
				MessageDialog.okMessage("Sharing", msg);
		}
	}

	// ------------------------------------------------------------- folder operations

	private Folder newFolder(int type, String name) {
		// A plain folder with the standard folder icons, no target, and the rights of
		// setUserRights.
		Folder f = new Folder(type, name, getAppletContext());
		f.setSmallIcon(LxPortal.sIconFldOpen);
		f.setIconClose(LxPortal.sIconFldClose);
		f.setBigIcon(LxPortal.sIconFld);
		f.setTargetType(LxFolder.TARGET_NONE);
		setUserRights(f);
		return f;
	}

	private void setUserRights(Folder f) {
		f.setFolderOwner(LxPortal.PROFILE);
		f.setRename(true);
		f.setMove(true);
		f.setDelete(true);
	}

	/**
	 * isNodeAncestor is also true for the node itself, so the trash is excluded explicitly: the
	 * Recycle Bin itself is not in the trash, only what lies below it.
	 */
	private boolean isInTrash(LxFolder f) {
		return trash != null && f != trash && f.isNodeAncestor(trash);
	}

	private void insertFolder(Folder f, Folder parent, int index) {
		// An index out of range goes to the end: a saved index 7 into a folder that now has 3
		// children inserts at 3.
		if (index > parent.getChildCount() || index < 0)
			index = parent.getChildCount();
		// Under a remote parent the folder takes the parent's server info.
		if (parent.isRemoteFolder())
			f.copyServerInfo(parent);
		// Inserting through the model tells the view; the walk below then covers the whole
		// inserted subtree.
		ft.treeModel.insertNodeInto(f, parent, index);
		for (Enumeration en = f.depthFirstEnumeration(); en.hasMoreElements();) {
			Folder c = (Folder) en.nextElement();
			c.setOpenerListener(this);
			if (c instanceof ConnectionFolder && c.getFolderType() == Folder.CONNECTION)
				addToConnectionVector(c);
		}
		LxPortal.LxTreeChanged = true;
	}

	private void removeFolder(Folder f) {
		// Removal through the model tells the view; the shortcut icons are rebuilt because the
		// removed folder may be among them.
		ft.treeModel.removeNodeFromParent(f);
		ft.showShortCuts(ft.getSelectedFolder());
		LxPortal.LxTreeChanged = true;
	}

	/**
	 * Adds a new folder to the selected folder, with a name given by the user.
	 */
	private void addUserFolder(Folder f, Folder parent) {
		// The undo entry is made after the insert, and selecting the new folder also makes it the
		// current selection through the selection listener.
		insertFolder(f, parent, parent.getChildCount());
		addUndoAction(UNDO_ADDED, f, "");
		ft.expandLxFolder(parent);
		ft.selectFolder(f);
	}

	/**
	 * Asks again until the trimmed name is not empty and not used by another child of parent,
	 * ignoring case; cancelling returns null.
	 */
	private String askName(String title, String name, Folder parent, Folder self) {
		while (true) {
			name = (String) JOptionPane.showInputDialog(LxPortal.parentFrame, "Name", title,
					JOptionPane.PLAIN_MESSAGE, null, null, name);
			if (name == null)
				return null;
			name = name.trim();
			if (name.length() == 0)
				MessageDialog.okMessage(title, "Name must be at least one character.");
			else if (checkDuplicateName(parent, name, self))
				MessageDialog.okMessage(title, name + " already exists in the folder " + parent.lxFolderName);
			else
				return name;
		}
	}

	public boolean deleteFolderInTree(LxFolder delFld, boolean bCheckPrivileges) {
		Folder f = (Folder) delFld;
		// Root, Recycle Bin and remote root can never be deleted.
		if (f == root || f == trash || f == remoteRoot)
			return false;
		if (bCheckPrivileges && !f.canDelete()) {
			MessageDialog.okMessage("Delete", "You are not allowed to delete " + f.lxFolderName + ".");
			return false;
		}
		if (f.isFolderLocked()) {
			MessageDialog.okMessage("Delete", f.lxFolderName + " is in use.");
			return false;
		}
		// Without a Recycle Bin, or for a folder already in it, the folder is removed for good.
		if (trash == null || isInTrash(f)) {
			deleteForever(f);
			return true;
		}
		Folder parent = (Folder) f.getParent();
		// The index is read before removal, while the folder is still a child; parent and index
		// are what restoreFolder later uses.
		f.setPrevIndex(parent.getIndex(f));
		removeFolder(f);
		f.setPrevParent(parent);
		insertFolder(f, trash, trash.getChildCount());
		updateShared(f, LxObjectWriter.SHR_DELETE);
		addUndoAction(UNDO_DELETED, f, "");
		return true;
	}

	private void restoreFolder(Folder f) {
		// A folder with no previous parent is left as it is.
		Folder parent = (Folder) f.getPrevParent();
		if (parent == null)
			return;
		// When the old parent has left the tree or is itself in the Recycle Bin, the folder goes
		// back under root.
		if (parent.getRoot() != root || isInTrash(parent))
			parent = root;
		removeFolder(f);
		// Clearing the previous parent also turns off the Restore menu item for this folder.
		f.setPrevParent(null);
		insertFolder(f, parent, f.getPrevIndex());
	}

	/**
	 * Removes a folder for good; configuration files owned by the user go with it.
	 */
	private void deleteForever(Folder f) {
		// Each folder of the subtree leaves the connection list, an owned configuration deletes
		// its server file through a cached connection opened for it, and its undo entries are
		// dropped so undo cannot bring it back.
		for (Enumeration en = f.depthFirstEnumeration(); en.hasMoreElements();) {
			Folder c = (Folder) en.nextElement();
			removeFromConnectionVector(c);
			if (c instanceof Configuration && ((Configuration) c).isOwnerOfServerFile()) {
				String msg = ((Configuration) c).deleteConfiguration(openLxmpConnection(c));
				closeCachedLxmpConnection();
				if (msg != null)
					MessageDialog.okMessage("Delete Configuration", msg);
			}
			for (int i = vUndo.size() - 1; i >= 0; i--) {
				if (((Object[]) vUndo.elementAt(i))[1] == c)
					vUndo.removeElementAt(i);
			}
		}
		removeFolder(f);
		if (undoButton != null)
			undoButton.setEnabled(vUndo.size() > 0);
	}

	// ------------------------------------------------------------- opening

	/**
	 * Opens a folder: remote ones only while their server is connected.
	 */
	void openFolder(LxFolder folder) {
		// Folders in the Recycle Bin do not open; below a remote server they open only while it is
		// up and connected, though the server folder itself always opens.
		if (isInTrash(folder))
			return;
		OutPost op = getOutPost(folder);
		if (op != null && folder != op && !op.isServerUpAndConnected(false, false))
			return;
		currentSelection = folder;
		folder.openFolder(LxFolder.SHOW_ONLY);
	}

	public void loadApplet(Folder folder) {
		// setActive(true) returning true is read as the folder already being open; after a load
		// failure it is set back to inactive.
		if (folder.setActive(true)) {
			MessageDialog.okMessage(folder.lxFolderName, folder.lxFolderName + " is already open.");
			return;
		}
		currentSelection = folder;
		try {
			getDesktopListener().loadApplet(folder, getOutPost(folder));
		} catch (Exception e) {
			folder.setActive(false);
			MessageDialog.okMessage("Fatal error while loading applet " + folder.getTargetApplet()
					+ " [" + e.getMessage() + "]");
		}
	}

	public void setTrash(Folder trash) {
		this.trash = trash;
	}

	public void setLxTrash(Folder trash) {
		this.trash = trash;
	}

	// ------------------------------------------------------------- tree listener

	public void clickedNode(DefaultMutableTreeNode node) {
		currentSelection = (LxFolder) node;
	}

	/**
	 * 0 moves the folder, 1 deletes it into the Recycle Bin, -1 refuses.
	 */
	public int getMovementType(LxFolder nodeDragged, LxFolder nodeTarget) {
		// Dragging onto the Recycle Bin gives 1, onto another folder 0, and any refused movement
		// -1.
		if (!checkMovement(nodeDragged, nodeTarget))
			return -1;
		return nodeTarget == trash ? 1 : 0;
	}

	public int getMovementType(DefaultMutableTreeNode nodeDragged, DefaultMutableTreeNode nodeTarget) {
		return getMovementType((LxFolder) nodeDragged, (LxFolder) nodeTarget);
	}

	public boolean checkMovement(LxFolder originFolder, LxFolder destinationFolder) {
		Folder o = (Folder) originFolder;
		Folder d = (Folder) destinationFolder;
		// Root, Recycle Bin and remote root never move, and nothing moves into or out of the
		// Recycle Bin by dragging.
		if (o == root || o == trash || o == remoteRoot || isInTrash(o) || isInTrash(d))
			return false;
		// Dropping on the Recycle Bin needs only the delete right; deleteFolderInTree applies its
		// own checks afterwards.
		if (d == trash)
			return o.canDelete();
		// isNodeDescendant is true for the folder itself and its subtree, so a folder cannot be
		// dropped onto itself or below itself, nor onto its current parent.
		if (!o.canMove() || o.getParent() == d || o.isNodeDescendant(d) || o.isFolderLocked())
			return false;
		// Only FOLDER, SUBFOLDER and REMOTESERVER folders accept a drop.
		int t = d.getFolderType();
		if (t != Folder.FOLDER && t != Folder.SUBFOLDER && t != Folder.REMOTESERVER)
			return false;
		// folders stay on their own server
		return getOutPost(o.getParentFolder()) == getOutPost(d);
	}

	public boolean checkMovement(DefaultMutableTreeNode nodeDragged, DefaultMutableTreeNode nodeTarget) {
		return checkMovement((LxFolder) nodeDragged, (LxFolder) nodeTarget);
	}

	public void moveNode(DefaultMutableTreeNode nodeDragged, DefaultMutableTreeNode nodeTarget) {
		Folder f = (Folder) nodeDragged;
		Folder target = (Folder) nodeTarget;
		// A drop on the Recycle Bin deletes with the privilege check and no question.
		if (getMovementType(f, target) == 1) {
			deleteFolderInTree(f, true);
			return;
		}
		Folder parent = (Folder) f.getParent();
		// The index is read before removal; old parent and index let undo put the folder back.
		f.setPrevIndex(parent.getIndex(f));
		removeFolder(f);
		f.setOldParent(parent);
		insertFolder(f, target, target.getChildCount());
		updateShared(f, LxObjectWriter.SHR_MOVED);
		addUndoAction(UNDO_MOVED, f, "");
	}

	public boolean checkDeleteNode(LxFolder folder) {
		// Asks first; any answer but yes leaves the folder in place.
		if (MessageDialog.yesNoMessage("Delete", "Delete " + folder.lxFolderName + "?") != MessageDialog.YES_OPTION)
			return false;
		return deleteFolderInTree(folder, true);
	}

	public boolean checkDeleteNode(DefaultMutableTreeNode node) {
		return checkDeleteNode((LxFolder) node);
	}

	/**
	 * Names are not checked here: askName checks them before the rename command calls in.
	 */
	public boolean renameFolder(LxFolder folder, String new_name) {
		Folder f = (Folder) folder;
		if (!f.canRename()) {
			MessageDialog.okMessage("Rename", "You are not allowed to rename " + f.lxFolderName + ".");
			return false;
		}
		String old = f.lxFolderName;
		f.setLxFolderName(new_name);
		ft.treeModel.nodeChanged(f);
		addUndoAction(UNDO_RENAMED, f, old);
		// A shared folder is written to the sharing data again so the share follows the new name.
		if (f.isShare()) {
			String msg = LxObjectWriter.addSharedFolder(f);
			if (msg != null)
				MessageDialog.okMessage("Sharing", msg);
		}
		return true;
	}

	public boolean renameNode(DefaultMutableTreeNode node, String new_name) {
		return renameFolder((LxFolder) node, new_name);
	}

	// ------------------------------------------------------------- popup menus

	/**
	 * The popup menu named after the kind of folder.
	 */
	private String getMenuName(Folder f) {
		// Anything in the Recycle Bin gets the "deleted" menu whatever its type; each name must
		// equal a menu label in the popup file.
		if (isInTrash(f))
			return "deleted";
		switch (f.getFolderType()) {
		case Folder.FOLDER:
		case Folder.SUBFOLDER:
			return "folder";
		case Folder.TRASH:
			return "trash";
		case Folder.CONNECTION:
			return "connection";
		case Folder.REMOTENEIGHBORHOOD:
			return "remoteservers";
		case Folder.REMOTESERVER:
			return "remoteserver";
		case Folder.SERVICE:
			return "service";
		case Folder.CONFIGURATION:
			return "configuration";
		default:
			return "item";
		}
	}

	public void rightClick(DefaultMutableTreeNode dmt, int x, int y) {
		Folder f = (Folder) dmt;
		OutPost op = getOutPost(f);
		// Folders below a disconnected remote server get no menu; the server folder itself still
		// does.
		if (op != null && op != f && !op.isServerUpAndConnected(false, false))
			return;
		String name = getMenuName(f);
		// When no menu has this label, nothing is shown.
		for (int i = 0; popups != null && i < popups.size(); i++) {
			JPopupMenu menu = (JPopupMenu) popups.elementAt(i);
			if (name.equals(menu.getLabel())) {
				rightClick(f.getFolderType(), menu, f, x, y);
				return;
			}
		}
	}

	/**
	 * Enables the items of the menu by the rights of the folder and shows it.
	 */
	public void rightClick(int iNodeType, JPopupMenu menu, LxFolder objFolder, int x, int y) {
		// The folder becomes the current selection before the menu shows, so the chosen command
		// acts on it.
		currentSelection = objFolder;
		enableItems(menu.getComponents(), (Folder) objFolder);
		ft.showPopup(menu, x, y);
	}

	/**
	 * Walks into submenus recursively; an item is enabled unless one of the rules below turns it
	 * off.
	 */
	private void enableItems(Component[] items, Folder f) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JMenu) {
				enableItems(((JMenu) items[i]).getMenuComponents(), f);
			} else if (items[i] instanceof JMenuItem) {
				String a = ((JMenuItem) items[i]).getActionCommand();
				boolean b = true;
				if (a.equals("rename"))
					b = f.canRename();
				else if (a.equals("delete"))
					b = f.canDelete();
				else if (a.equals("restore"))
					b = f.getPrevParent() != null;
				else if (a.equals("empty"))
					b = f.getChildCount() > 0;
				else if (a.equals("connect"))
					b = ((OutPost) f).fetchUserID() == null;
				else if (a.equals("disconnect"))
					b = ((OutPost) f).fetchUserID() != null;
				// Rename and Delete are off for a locked folder, whatever the rights say.
				if (f.isFolderLocked() && (a.equals("rename") || a.equals("delete")))
					b = false;
				((JMenuItem) items[i]).setEnabled(b);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		String a = e.getActionCommand();
		// Every command acts on the current selection; with none the command is ignored.
		Folder f = (Folder) currentSelection;
		if (f == null)
			return;
		try {
			// These three commands come from LxMenuItem entries that carry a template folder; a
			// copy of it goes into the selection.
			if (a.equals("9000") || a.equals("9002") || a.equals("9005")) {
				addCatalogueEntry((Folder) ((LxMenuItem) e.getSource()).getFolder(), f);
			} else if (a.equals("open")) {
				openFolder(f);
			} else if (a.equals("new folder") || a.equals("new sub folder")) {
				// "new folder" makes a FOLDER and "new sub folder" a SUBFOLDER, both appended to
				// the selection.
				String s = askName("New Folder", "New Folder", f, null);
				if (s != null)
					addUserFolder(newFolder(a.equals("new folder") ? Folder.FOLDER : Folder.SUBFOLDER, s), f);
			} else if (a.equals("new web link")) {
				newWebLink(f, new Web(Web.LINK, "", getAppletContext()), "Web Link");
			} else if (a.equals("new document")) {
				newWebLink(f, new LxDocument(Folder.DOCUMENT, "", getAppletContext()), "Document");
			} else if (a.equals("new connection")) {
				// The selection moves to the folder that will hold the connection before the
				// Connection Wizard loads, sized by cwWidth and cwHeight.
				currentSelection = connectionParent(f);
				getDesktopListener().loadApplet("Connection Wizard", "ConnWizard", null, cwWidth, cwHeight,
						getOutPost(f));
			} else if (a.equals("existing connection")) {
				addExistingConnection(true, f);
			} else if (a.equals("connection monitors")) {
				addConnectionMonitors((ConnectionFolder) f);
			} else if (a.equals("rename")) {
				// Siblings are checked with the folder itself left out, and an unchanged name does
				// nothing.
				String s = askName("Rename", f.lxFolderName, (Folder) f.getParent(), f);
				if (s != null && !s.equals(f.lxFolderName))
					renameFolder(f, s);
			} else if (a.equals("delete")) {
				checkDeleteNode(f);
			} else if (a.equals("restore")) {
				restoreFolder(f);
			} else if (a.equals("empty")) {
				if (MessageDialog.yesNoMessage("Recycle Bin", "Delete all folders in the Recycle Bin?") == MessageDialog.YES_OPTION) {
					// deleteForever removes the first child each time, so index 0 always names the
					// next one until the bin is empty.
					while (trash.getChildCount() > 0)
						deleteForever((Folder) trash.getChildAt(0));
				}
			} else if (a.equals("properties")) {
				// The profile named admin is treated as owner of every folder.
				boolean bOwner = LxPortal.PROFILE.equals(f.getFolderOwner()) || LxPortal.PROFILE.equals("admin");
				new LxPropDialog(LxPortal.parentFrame, f, bOwner, ft, this).setVisible(true);
				ft.treeModel.nodeChanged(f);
			} else if (a.equals("new remote server")) {
				RemoteDialog rd = new RemoteDialog(LxPortal.parentFrame, this, remoteRoot);
				rd.setVisible(true);
				// The remote server is added through rs, outside the tree model, so the remote
				// root's whole structure is announced as changed.
				if (rd.getValues() != null && rd.getOutPost() != null) {
					rs.addOutPost(rd.getOutPost());
					ft.treeModel.nodeStructureChanged(remoteRoot);
					ft.selectFolder(rd.getOutPost());
				}
			} else if (a.equals("find remote servers")) {
				findRemoteServers();
			} else if (a.equals("connect")) {
				// A non-null result of the login is a message to show; the row is redrawn either
				// way.
				String msg = ((OutPost) f).doJustLogin(true, 1);
				if (msg != null)
					MessageDialog.okMessage("Connect", msg);
				ft.treeModel.nodeChanged(f);
			} else if (a.equals("disconnect")) {
				((OutPost) f).disconnect();
				// The whole subtree of the disconnected server is collapsed.
				FolderTree.collapseNode(f);
				ft.treeModel.nodeChanged(f);
			} else {
				// Everything else is a configuration command, or ignored there.
				configurationAction(a, f);
			}
		} catch (Exception ex) {
			// Any failure of a command is printed and shown under the command's name; the shortcut
			// icons below are rebuilt in any case.
			ex.printStackTrace();
			MessageDialog.okMessage(a, "" + ex.getMessage());
		}
		ft.showShortCuts(ft.getSelectedFolder());
	}

	/**
	 * A copy of a catalogue entry in the selected folder.
	 */
	private void addCatalogueEntry(Folder template, Folder parent) {
		if (template == null)
			return;
		// The copy is made before the name is asked and dropped when the user cancels; the
		// template's name is the default.
		Folder f = copyTemplate(template, parent);
		String s = askName("New " + f.getFolderTypeAsString(f.getFolderType()), f.lxFolderName, parent, null);
		if (s == null)
			return;
		f.setLxFolderName(s);
		addUserFolder(f, parent);
	}

	/**
	 * The menu items and the catalogue hand out shallow clones: give the copy its own id and
	 * rights.
	 */
	private Folder copyTemplate(Folder template, Folder parent) {
		Folder f = (Folder) template.clone();
		// Each copy takes the next id; with maxposition at 41 the copy gets 42.
		f.setIdNumber(++maxposition, 0);
		// Cloning the properties keeps changes to the copy out of the template's properties.
		f.ownedProps = f.ownedProps.clone();
		f.setFolderOwner(LxPortal.PROFILE);
		f.setServerReference(LxPortal.localServer);
		f.copyServerInfo(parent);
		f.setOpener(getAppletContext());
		f.setOpenerListener(this);
		return f;
	}

	private void newWebLink(Folder parent, Folder f, String title) {
		f.setSmallIcon(LxPortal.sIconLinkSmall);
		f.setBigIcon(LxPortal.sIconLinkBig);
		f.setTargetType(LxFolder.TARGET_URL);
		f.setOpenEnabled(true);
		setUserRights(f);
		// The folder is a child of parent only while the dialog is open, added without the tree
		// model so the view is not told; it is removed again before the result is read.
		parent.add(f);
		DocumentDialog dd = new DocumentDialog(LxPortal.parentFrame, "Cache", this, f);
		dd.setTitle(title);
		dd.setDocName("");
		dd.setURL("http://");
		dd.setVisible(true);
		parent.remove(f);
		String[] v = dd.getValues();
		// A null result means the dialog was cancelled: nothing is added.
		if (v == null)
			return;
		// v[0] is the name, v[1] "Yes" to cache a web link, v[2] the URL.
		f.setLxFolderName(v[0]);
		if (f instanceof Web)
			((Web) f).setCache(v[1].equals("Yes"));
		f.setLinkURL(v[2]);
		addUserFolder(f, parent);
	}

	private void addConnectionMonitors(ConnectionFolder cf) {
		LxmpConnection lxmp = openLxmpConnection(cf);
		ConnectionMonitor[] cms = RepositoryReader.getConnectionMonitors(cf.getConnectionProfile(),
				lxmp.getHostName(), ConnectionMonitor.TREEINFO_NORMAL, lxmp);
		closeCachedLxmpConnection();
		Vector v = new Vector();
		for (int i = 0; cms != null && i < cms.length; i++) {
			// Questions whose name already names a child of the connection are left out.
			if (!checkDuplicateName(cf, cms[i].lxFolderName))
				v.addElement(cms[i]);
		}
		if (v.size() == 0) {
			MessageDialog.okMessage("Connection Monitors", "No further questions for " + cf.lxFolderName + ".");
			return;
		}
		ConnMonitorDialog cmd = new ConnMonitorDialog(LxPortal.parentFrame, v, "Connection Monitors",
				"Select the questions to add", cf.lxFolderName, "Question");
		cmd.setVisible(true);
		Vector sel = cmd.getSelectedCM();
		// Each chosen question is added as a monitor with its own undo entry.
		for (int i = 0; sel != null && i < sel.size(); i++)
			addUserFolder(makeMonitor((ConnectionMonitor) sel.elementAt(i), cf), cf);
	}

	private void findRemoteServers() {
		LxmpConnection cl = new LxmpConnection();
		String[] list = null;
		try {
			cl.openLxmpConnection();
			// Uses a connection of its own; a null list, also after a failure, counts as no new
			// servers.
			list = rs.isAnyRemoteServers(this, cl, remoteRoot);
		} catch (Exception e) {
			MessageDialog.okMessage("Find Remote Servers", e.getMessage());
		}
		cl.closeLxmpConnection();
		if (list == null) {
			MessageDialog.okMessage("Find Remote Servers", "No new remote servers found.");
			return;
		}
		new RemoteServersDlg(LxPortal.parentFrame, rs, list).setVisible(true);
		// The dialog changes the servers through rs, outside the model, so the remote root's
		// structure is announced afterwards.
		ft.treeModel.nodeStructureChanged(remoteRoot);
	}

	/**
	 * The configuration items: new and existing configurations of a service folder; view ("33"),
	 * edit and status of a configuration.
	 */
	private void configurationAction(String a, Folder f) {
		// One cached connection serves the whole command and is closed at the end, also for
		// commands that match nothing here.
		LxmpConnection lxmp = openLxmpConnection(f);
		if (a.equals("new configuration")) {
			NewConfiguration nc = new NewConfiguration(LxPortal.parentFrame, (ServiceFolder) f, this, lxmp);
			if (nc.isSetupValid()) {
				nc.setVisible(true);
				// The folder is added only when the dialog produced a server file name and saving
				// the changes did not return a negative value.
				if (nc.getServerFileName() != null && nc.configLib.saveChanges() >= 0)
					addUserFolder(newConfiguration(nc.getFolderName(), nc.getServerFileName()), f);
			}
		} else if (a.equals("existing configuration")) {
			ConfigDialog cd = new ConfigDialog(lxmp, this, ((ServiceFolder) f).getSubDirectory());
			if (cd.getError() != null) {
				MessageDialog.okMessage("Add Configuration", cd.getError());
			} else {
				cd.setVisible(true);
				if (!cd.isCancelled())
					addUserFolder(newConfiguration(cd.getTreeName(), cd.getServerFileName()), f);
			}
		} else if (a.equals("33") || a.equals("edit configuration")) {
			// "33" opens the configuration in mode 0, "edit configuration" in mode 1; the dialog
			// shows only when it set itself up correctly.
			ViewConfiguration vc = new ViewConfiguration(LxPortal.parentFrame, (Configuration) f, this, lxmp,
					a.equals("33") ? 0 : 1);
			if (vc.bIsValid)
				vc.setVisible(true);
		} else if (a.equals("configuration status")) {
			StatConfiguration sc = new StatConfiguration(LxPortal.parentFrame, f, this, lxmp);
			if (sc.bIsValid)
				sc.setVisible(true);
		}
		closeCachedLxmpConnection();
	}

	/**
	 * A configuration folder with document icons that can be renamed, deleted and opened.
	 */
	private Configuration newConfiguration(String name, String file) {
		Configuration c = new Configuration(name, file);
		c.setSmallIcon(LxPortal.sIconDocSmall);
		c.setBigIcon(LxPortal.sIconDocBig);
		c.setRename(true);
		c.setDelete(true);
		c.setOpenEnabled(true);
		return c;
	}

	// MenuListener: the menu bar needs nothing from the tree when its menus open

	public void menuSelected(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
