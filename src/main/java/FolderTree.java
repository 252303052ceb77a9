import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree view of the tree menu. There is one tree on the desktop, so the
 * repaint and collapse helpers are static.
 */
public class FolderTree extends JPanel {

	private static JTree tree;

	DefaultTreeModel treeModel;

	public static void repaintTree() {
		if (tree != null)
			tree.repaint();
	}

	public static void collapseNode(LxFolder folder) {
	}

	public void rightClickButton(LxFolder folder, int x, int y) {
	}

	public void expandLxFolder(LxFolder folder) {
	}

	public void openFolder(LxFolder folder) {
	}
}
