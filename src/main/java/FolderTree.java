import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree view of the tree menu: the folder tree on top and, below it, shortcut icons for the
 * folders of the selected folder. There is one tree on the desktop, so the repaint and collapse
 * helpers are static.
 */
public class FolderTree extends JPanel {

	private static JTree tree;

	DefaultTreeModel treeModel;

	private LxTreeListener lxtl;
	private LxRightClickListener lxrl;
	private JPanel shortCutPanel;
	private JScrollPane shortCutView;
	/** the component the next popup menu is shown on: the tree or the shortcut view */
	private Component popupInvoker;

	public FolderTree(Folder root, LxTreeListener lxtl, LxRightClickListener lxrl) {
		this.lxtl = lxtl;
		this.lxrl = lxrl;
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		tree.setDoubleBuffered(true);
		tree.setCellRenderer(new FolderTreeCellRenderer());
		tree.setToolTipText("");
		tree.setFont(LxPortal.getMainFont());
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (node != null) {
					FolderTree.this.lxtl.clickedNode(node);
					showShortCuts((LxFolder) node);
				}
			}
		});
		TreeMouseListener tml = new TreeMouseListener(this);
		tree.addMouseListener(tml);
		tree.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				LxFolder fld = getSelectedFolder();
				if (fld == null)
					return;
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					openFolder(fld);
				else if (e.getKeyCode() == KeyEvent.VK_DELETE)
					FolderTree.this.lxtl.checkDeleteNode(fld);
			}
		});

		shortCutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		shortCutView = new JScrollPane(shortCutPanel);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), shortCutView);
		split.setDividerSize(5);
		split.setResizeWeight(0.6);
		split.setContinuousLayout(true);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
		popupInvoker = tree;
	}

	public static void repaintTree() {
		if (tree != null)
			tree.repaint();
	}

	/**
	 * Collapses the folder and everything below it, for example a remote server that lost its
	 * connection.
	 */
	public static void collapseNode(LxFolder folder) {
		if (tree == null || folder == null || folder.getRoot() != tree.getModel().getRoot())
			return;
		TreePath path = new TreePath(folder.getPath());
		for (Enumeration en = folder.depthFirstEnumeration(); en.hasMoreElements();) {
			LxFolder f = (LxFolder) en.nextElement();
			if (f != folder)
				tree.collapsePath(new TreePath(f.getPath()));
		}
		tree.collapsePath(path);
	}

	/**
	 * Right-click on a shortcut icon: x and y are relative to the shortcut view.
	 */
	public void rightClickButton(LxFolder folder, int x, int y) {
		popupInvoker = shortCutView;
		lxrl.rightClick(folder, x, y);
	}

	public void expandLxFolder(LxFolder folder) {
		TreePath path = new TreePath(folder.getPath());
		tree.expandPath(path);
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	public void openFolder(LxFolder folder) {
		((TestTree) lxrl).openFolder(folder);
	}

	/** shows a popup menu where the last right-click happened */
	void showPopup(JPopupMenu menu, int x, int y) {
		menu.show(popupInvoker, x, y);
	}

	LxFolder getSelectedFolder() {
		return (LxFolder) tree.getLastSelectedPathComponent();
	}

	void selectFolder(LxFolder folder) {
		TreePath path = new TreePath(folder.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	void setTreeFocus() {
		tree.requestFocus();
		if (tree.getSelectionCount() == 0)
			tree.setSelectionRow(0);
	}

	/**
	 * Shows one shortcut icon for each folder of the given folder.
	 */
	void showShortCuts(LxFolder folder) {
		shortCutPanel.removeAll();
		if (folder != null) {
			for (Enumeration en = folder.children(); en.hasMoreElements();) {
				shortCutPanel.add(new shortCutImage(this, (LxFolder) en.nextElement()));
			}
		}
		shortCutPanel.revalidate();
		shortCutPanel.repaint();
	}

	/**
	 * Selects on press, opens on double click, moves a folder dragged onto another one and shows
	 * the popup menu on a right-click.
	 */
	static class TreeMouseListener extends MouseAdapter {
		final FolderTree ft;
		DefaultMutableTreeNode pressedNode;

		TreeMouseListener(FolderTree ft) {
			this.ft = ft;
		}

		private DefaultMutableTreeNode nodeAt(MouseEvent e) {
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			return path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
		}

		public void mousePressed(MouseEvent e) {
			pressedNode = nodeAt(e);
			if (pressedNode != null && e.getModifiers() == MouseEvent.BUTTON3_MASK)
				tree.setSelectionPath(new TreePath(pressedNode.getPath()));
		}

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 && e.getModifiers() == MouseEvent.BUTTON1_MASK) {
				DefaultMutableTreeNode node = nodeAt(e);
				if (node != null)
					ft.openFolder((LxFolder) node);
			}
		}

		public void mouseReleased(MouseEvent e) {
			DefaultMutableTreeNode node = nodeAt(e);
			if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
				if (node != null) {
					ft.popupInvoker = tree;
					ft.lxrl.rightClick(node, e.getX(), e.getY());
				}
			} else if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
				if (pressedNode != null && node != null && node != pressedNode
						&& ft.lxtl.checkMovement(pressedNode, node)) {
					ft.lxtl.moveNode(pressedNode, node);
				}
			}
			pressedNode = null;
		}
	}

	/**
	 * Draws each folder with its own icons and tooltip.
	 */
	static class FolderTreeCellRenderer extends DefaultTreeCellRenderer {

		public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(jtree, value, selected, expanded, leaf, row, hasFocus);
			if (value instanceof LxFolder) {
				LxFolder fld = (LxFolder) value;
				javax.swing.ImageIcon icon = expanded ? fld.getSmallIcon() : fld.getIconClose();
				if (icon != null)
					setIcon(icon);
				setToolTipText(fld.getLxToolTip());
			}
			return this;
		}
	}
}
