import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** Jobs 5 and 6: the tree as the desktop builds it, opening folders, editing, saving. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TreeTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Browser browser;

	@BeforeAll
	static void start() throws Exception {
		server = PortalFixture.server(tempDir);
		browser = PortalFixture.openPortal(server);
		logon();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static void logon() throws Exception {
		PortalFixture.logon(browser, "admin", "admin");
		PortalFixture.click(PortalFixture.dialog("License missing"), "OK");
		PortalFixture.waitFor(() -> PortalFixture.find(browser.window(), JTree.class, JTree::isShowing));
	}

	@Test
	@Order(1)
	void defaultTreeLoadsAndAFolderOpensItsAppletInAFrame() throws Exception {
		Folder scheduler = child(root(), "Scheduler");
		assertTrue(child(root(), "Recycle Bin") != null && child(root(), "Remote Servers") != null);
		EventQueue.invokeLater(() -> tree().loadApplet(scheduler));
		JDesktopPane desk = PortalFixture.find(browser.window(), JDesktopPane.class, d -> true);
		PortalFixture.waitFor(() -> desk.getAllFrames().length == 1);
	}

	@Test
	@Order(2)
	void editsUndoAndSaveSurviveLogoutAndLogon() throws Exception {
		act(root(), "new folder");
		answer("New Folder", "Work");
		Folder work = PortalFixture.waitFor(() -> child(root(), "Work"));
		act(work, "rename");
		answer("Rename", "Works");
		PortalFixture.waitFor(() -> "Works".equals(work.lxFolderName));
		act(work, "delete");
		PortalFixture.click(PortalFixture.dialog("Delete Works?"), "Yes");
		Folder bin = child(root(), "Recycle Bin");
		PortalFixture.waitFor(() -> child(bin, "Works"));
		act(work, "restore");
		PortalFixture.waitFor(() -> child(root(), "Works"));
		act(root(), "new folder");
		answer("New Folder", "Scratch");
		PortalFixture.waitFor(() -> child(root(), "Scratch"));
		EventQueue.invokeAndWait(() -> tree().doAction("undo"));
		assertNull(child(root(), "Scratch"));

		EventQueue.invokeAndWait(() -> tree().doAction("save"));
		assertTrue(Files.size(tempDir.resolve("work/profiles/admin/config.bin")) > 0);
		EventQueue.invokeLater(() -> tree().doAction("logout"));
		PortalFixture.click(PortalFixture.dialog("Logout from"), "Logout");
		logon();
		assertEquals("Works", PortalFixture.waitFor(() -> child(root(), "Works")).lxFolderName);
	}

	@Test
	@Order(3)
	void aMoveTheRightsForbidIsRefused() throws Exception {
		Folder scheduler = child(root(), "Scheduler");   // no move right
		Folder connections = child(root(), "Connections");
		Folder works = child(root(), "Works");
		assertFalse(tree().checkMovement(scheduler, connections));
		assertTrue(tree().checkMovement(works, connections));
		assertFalse(tree().checkMovement(connections, connections));
	}

	static TestTree tree() {
		try {
			Field f = LxPortal.class.getDeclaredField("lxal");
			f.setAccessible(true);
			return (TestTree) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Folder root() {
		return (Folder) PortalFixture.find(browser.window(), JTree.class, JTree::isShowing).getModel().getRoot();
	}

	static Folder child(Folder parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (name.equals(((Folder) parent.getChildAt(i)).lxFolderName))
				return (Folder) parent.getChildAt(i);
		}
		return null;
	}

	/** Selects the folder in the tree and gives the popup menu's command, as a right-click does. */
	static void act(Folder f, String command) throws Exception {
		JTree jtree = PortalFixture.find(browser.window(), JTree.class, JTree::isShowing);
		EventQueue.invokeAndWait(() -> {
			jtree.clearSelection();
			jtree.setSelectionPath(new TreePath(f.getPath()));
		});
		EventQueue.invokeLater(() -> tree().actionPerformed(new ActionEvent(jtree, 0, command)));
	}

	/** Types the answer into the input dialog with that title and presses OK. */
	static void answer(String title, String text) throws Exception {
		JDialog d = PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
		JTextField field = PortalFixture.find(d, JTextField.class, t -> true);
		EventQueue.invokeAndWait(() -> field.setText(text));
		PortalFixture.click(d, "OK");
	}
}
