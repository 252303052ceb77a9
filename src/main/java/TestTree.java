import java.util.Vector;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The tree menu applet (page parameter TREEMENU) on the left of the desktop, and the
 * program's LxActionListener: the menu bar, the dialogs and the applets reach the tree
 * through it.
 */
public class TestTree extends eSwingApplet implements LxActionListener, MenuListener,
		FolderOpenerListener, TrashSetListener {

	/** the highest folder id handed out; each new LxFolder takes the next */
	public static int maxposition = 0;
	/** deletion order of the folders in the Recycle Bin */
	public static int iSeqDeleted = 0;
	/** size of the Connection Wizard window, from its tool bar button */
	public static int cwWidth, cwHeight;

	/** the local server's IP address */
	String MyIPaddress;

	/**
	 * The question names (without ".xml") of a connection's profile, or null when it has none.
	 */
	public static Vector getQuestionsFromProfile(ConnectionFolder connFolder) {
		return null;
	}

	public boolean isNamedItemIsInTrash(String name, String ip, int port) {
		return false;
	}

	public boolean checkDuplicateAddress(Folder parent, String ip, int port) {
		return false;
	}

	// LxActionListener

	public boolean checkDuplicateName(Folder pcd, String newName, Folder parent) {
		return false;
	}

	public void addUndoAction(int mode, Object orgFld, String name) {
	}

	public void doAction(String actionCommand) {
	}

	public void setInitialFocus() {
	}

	public Channel getCurrentChannel() {
		return null;
	}

	public void closeCachedLxmpConnection() {
	}

	public Folder addConnection(Profile profile, Folder parent, LxmpConnection lxmpConn) {
		return null;
	}

	public ConnectionService getCurrentService(Folder connFolder) {
		return null;
	}

	public LxmpConnection openLxmpConnection(Folder connFolder) {
		return null;
	}

	public boolean addExistingConnection(boolean bfnd4next, Folder connFolder) {
		return false;
	}

	public boolean createNewConnection(boolean bInteractive, Folder fld) {
		return false;
	}

	public ConnectionFolder addNewConnection(Profile profile, Folder fldParent, String connName,
			boolean offlineMode, LxmpConnection lxmpConn) {
		return null;
	}

	public Vector getExistingConfigurations(String subDir, String host, int port) {
		return new Vector();
	}

	public OutPost[] getTreeRemoteServers() {
		return null;
	}

	public void showNewFolder(LxFolder fld) {
	}

	public boolean isExists(Folder curFld, String name) {
		return false;
	}

	public boolean checkDuplicateName(Folder pcd, String newName) {
		return false;
	}

	public Vector getConnectionsList(int id, Folder cn) {
		return new Vector();
	}

	public LxFolder getCurrentSelection() {
		return null;
	}

	public void setCurrentSelection(LxFolder fld) {
	}

	public void changeCurrentSelection(LxFolder fld) {
	}

	public Vector getConnectionsList(String host, int port) {
		return new Vector();
	}

	public RepCache getRepCache(LxmpConnection connFile) {
		return null;
	}

	public void updateSharingData(String user) {
	}

	public void removeFromConnectionVector(Object connFolder) {
	}

	public void toggleUndoButton(Object buttonUndo) {
	}

	public boolean deleteFolderInTree(LxFolder delFld, boolean bCheckPrivileges) {
		return false;
	}

	public ShareDetails getShareDetails() {
		return null;
	}

	public OutPost getOutPost(LxFolder fld) {
		return null;
	}

	public void addToConnectionVector(Object connFolder) {
	}

	public ComponentList getComponentList(Folder connFolder) {
		return null;
	}

	public void checkLockedFolders(boolean fShow) {
	}

	// FolderOpenerListener and TrashSetListener

	public void loadApplet(Folder folder) {
	}

	public void setTrash(Folder trash) {
	}

	public void setLxTrash(Folder trash) {
	}

	// MenuListener

	public void menuSelected(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
