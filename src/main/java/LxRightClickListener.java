/*
 * Callback for right-clicks, given a tree node, or a node type, popup menu and folder, plus the
 * click coordinates.
 */
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public interface LxRightClickListener {
	public void rightClick(DefaultMutableTreeNode dmt, int x, int y);
	public void rightClick(int iNodeType, JPopupMenu menu, LxFolder objFolder, int x, int y);

}
