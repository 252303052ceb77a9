/*
 * Declares callbacks for a folder tree covering drag checks and movement types, moves, clicks,
 * renames and delete checks. Movement and delete checks are overloaded for LxFolder and
 * DefaultMutableTreeNode, and renaming has separate node and folder methods.
 */
import javax.swing.tree.DefaultMutableTreeNode;

public interface LxTreeListener {
	public int getMovementType (LxFolder nodeDragged, LxFolder nodeTarget);
	public void moveNode (DefaultMutableTreeNode nodeDragged, DefaultMutableTreeNode nodeTarget);	    
	public void clickedNode (DefaultMutableTreeNode node);
	public boolean checkDeleteNode (LxFolder folder);
	public boolean renameNode (DefaultMutableTreeNode node, String new_name);
	public boolean checkDeleteNode (DefaultMutableTreeNode node);
	public boolean renameFolder (LxFolder folder, String new_name);
	public boolean checkMovement (LxFolder originFolder, LxFolder destinationFolder);
	public boolean checkMovement  (DefaultMutableTreeNode nodeDragged, DefaultMutableTreeNode nodeTarget);
	public int getMovementType  (DefaultMutableTreeNode nodeDragged, DefaultMutableTreeNode nodeTarget);	    
}
