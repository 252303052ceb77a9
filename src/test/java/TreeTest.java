/*
 * Checks the folder tree a logged-on admin gets: its default folders and the applet frame a folder
 * opens, folder edits with undo, saving across a logout, the rights that govern moving a folder,
 * and a new web link's URL. The tests run in order on one server and browser, and later tests use
 * the Works folder that the second test saves.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDesktopPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** The tree as the desktop builds it, opening folders, editing, saving. */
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
		PortalFixture.logonToDesktop(browser, "admin", "admin");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	@Order(1)
	void defaultTreeLoadsAndAFolderOpensItsAppletInAFrame() throws Exception {
		// Loading the Scheduler applet must leave exactly one frame on the desktop pane.
		Folder scheduler = PortalFixture.child(PortalFixture.root(), "Scheduler");
		assertTrue(PortalFixture.child(PortalFixture.root(), "Recycle Bin") != null && PortalFixture.child(PortalFixture.root(), "Remote Servers") != null);
		EventQueue.invokeLater(() -> PortalFixture.tree().loadApplet(scheduler));
		JDesktopPane desk = PortalFixture.find(browser.window(), JDesktopPane.class, d -> true);
		PortalFixture.waitFor(() -> desk.getAllFrames().length == 1);
	}

	@Test
	@Order(2)
	void editsUndoAndSaveSurviveLogoutAndLogon() throws Exception {
		PortalFixture.act(PortalFixture.root(), "new folder");
		PortalFixture.answer("New Folder", "Work");
		// work stays the same Folder object through rename, delete and restore, so its name field
		// and the restore action are checked on it directly.
		Folder work = PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), "Work"));
		PortalFixture.act(work, "rename");
		PortalFixture.answer("Rename", "Works");
		PortalFixture.waitFor(() -> "Works".equals(work.lxFolderName));
		PortalFixture.act(work, "delete");
		PortalFixture.click(PortalFixture.dialog("Delete Works?"), "Yes");
		// The deleted folder appears in Recycle Bin under its new name, and restore brings it back
		// to the root.
		Folder bin = PortalFixture.child(PortalFixture.root(), "Recycle Bin");
		PortalFixture.waitFor(() -> PortalFixture.child(bin, "Works"));
		PortalFixture.act(work, "restore");
		PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), "Works"));
		PortalFixture.act(PortalFixture.root(), "new folder");
		PortalFixture.answer("New Folder", "Scratch");
		PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), "Scratch"));
		// the Standard tool bar's Undo button, enabled while there is something to undo
		JButton undo = PortalFixture.find(browser.window(), JButton.class, b -> "Undo".equals(b.getName()));
		assertTrue(undo.isEnabled());
		// Undo takes back the last edit, the Scratch folder, and Works is still found after the
		// logon below.
		EventQueue.invokeLater(undo::doClick);
		PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), "Scratch") == null);

		// Saving runs on the event thread and must leave a non-empty config.bin for admin before
		// the logout, and Works must come back after a fresh logon.
		EventQueue.invokeAndWait(() -> PortalFixture.tree().doAction("save"));
		assertTrue(Files.size(tempDir.resolve("work/profiles/admin/config.bin")) > 0);
		EventQueue.invokeLater(() -> PortalFixture.tree().doAction("logout"));
		PortalFixture.click(PortalFixture.dialog("Logout from"), "Logout");
		PortalFixture.logonToDesktop(browser, "admin", "admin");
		assertEquals("Works", PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), "Works")).lxFolderName);
	}

	@Test
	@Order(3)
	void aMoveTheRightsForbidIsRefused() throws Exception {
		Folder scheduler = PortalFixture.child(PortalFixture.root(), "Scheduler");   // no move right
		Folder connections = PortalFixture.child(PortalFixture.root(), "Connections");
		Folder works = PortalFixture.child(PortalFixture.root(), "Works");
		// Scheduler may not be moved, Works may go into Connections, and Connections cannot go
		// into itself.
		assertFalse(PortalFixture.tree().checkMovement(scheduler, connections));
		assertTrue(PortalFixture.tree().checkMovement(works, connections));
		assertFalse(PortalFixture.tree().checkMovement(connections, connections));
	}

	@Test
	@Order(4)
	void aNewWebLinkKeepsItsHttpsUrl() throws Exception {
		PortalFixture.act(PortalFixture.root(), "new web link");
		DocumentDialog dd = PortalFixture.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof DocumentDialog && w.isShowing())
					return (DocumentDialog) w;
			return null;
		});
		// The name and URL fields are filled on the event thread before OK, and the new link must
		// keep the https URL as typed.
		EventQueue.invokeAndWait(() -> {
			dd.cnameTF.setText("Secure");
			dd.urlTF.setText("https://example.org/");
		});
		PortalFixture.click(dd, "OK");
		Folder link = PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), "Secure"));
		assertEquals("https://example.org/", link.getLinkURLString());
	}
}
