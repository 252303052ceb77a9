/*
 * Declares what the folder tree pane offers to other components: command dispatch and undo, focus,
 * selection, connections and their LXMP sessions, duplicate-name checks, sharing and lock checks.
 */
import java.util.Vector;

public interface LxActionListener
{
	public boolean checkDuplicateName(Folder pcd,String newName,Folder parent);
	public void addUndoAction(int mode,Object orgFld,String name);
	/**
	 * LsTopMenu passes here every menu or tool command it does not handle itself, trimmed and in
	 * lower case.
	 */
	public void doAction(String actionCommand);
	/**
	 * LsTopMenu.focusOnTree calls this once a tree pane has been stored.
	 */
	public void setInitialFocus();
	public Channel getCurrentChannel();
    public void closeCachedLxmpConnection();
	public Folder addConnection(Profile profile,Folder parent, LxmpConnection lxmpConn);
    public ConnectionService getCurrentService (Folder connFolder);
    public LxmpConnection openLxmpConnection(Folder connFolder);
    public boolean addExistingConnection(boolean bfnd4next,Folder connFolder);
    public boolean createNewConnection(boolean bInteractive,Folder fld);
    public ConnectionFolder addNewConnection(Profile profile, Folder fldParent, String connName,boolean offlineMode, LxmpConnection lxmpConn);
	public Vector getExistingConfigurations(String userName, String serviceName, int dir);
	public OutPost[] getTreeRemoteServers();
	public void showNewFolder(LxFolder fld);
	public boolean isExists(Folder curFld, String name);
	public boolean checkDuplicateName(Folder pcd,String newName);
	public Vector getConnectionsList(int id,Folder cn);
	public LxFolder getCurrentSelection();
    public void setCurrentSelection(LxFolder fld);
	public void changeCurrentSelection(LxFolder fld);

	public Vector getConnectionsList(String userName,int conType);
	public RepCache getRepCache(LxmpConnection connFile);
	public void updateSharingData(String folder);
	public void removeFromConnectionVector(Object connFolder);
	/**
	 * LsTopMenu calls this after an undo command from a tool button, passing that JButton as an
	 * Object.
	 */
	public void toggleUndoButton(Object buttonUndo);
	public boolean deleteFolderInTree(LxFolder delFld, boolean bCheckPrivileges);
	public ShareDetails getShareDetails();
	public OutPost 		getOutPost(LxFolder fld);

	public void addToConnectionVector(Object connFolder);
	public ComponentList getComponentList(Folder connFolder);
	public void checkLockedFolders(boolean fShow);

}
