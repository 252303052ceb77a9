import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** A remote server (a second stand-in) in the tree, and a folder shared with a user. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SharingTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static PortalServer remote;
	static Browser browser;

	@BeforeAll
	static void start() throws Exception {
		server = PortalFixture.server(tempDir);
		// a second user, as user creation leaves one
		Files.writeString(tempDir.resolve("work/users.txt"), "guest:0:guest\n", StandardOpenOption.APPEND);
		// The guest profile directory starts from a copy of the default CustomParams.txt, matching
		// the users.txt line written above.
		Files.createDirectories(tempDir.resolve("work/profiles/guest"));
		Files.copy(Path.of("htdocs/profiles/default/CustomParams.txt"),
				tempDir.resolve("work/profiles/guest/CustomParams.txt"));
		// the remote server: this machine under another loopback address
		remote = PortalServer.start("127.0.0.2", 0, Path.of("htdocs"), tempDir.resolve("remote"));
		browser = PortalFixture.openPortal(server);
		PortalFixture.logonToDesktop(browser, "admin", "admin");
	}

	@AfterAll
	static void stop() {
		server.stop();
		remote.stop();
	}

	@Test
	@Order(1)
	void aWrongRemotePasswordIsRefused() throws Exception {
		JDialog rd = addRemoteServer("wrong");
		PortalFixture.click(PortalFixture.dialog("Logon to remote server denied"), "OK");
		PortalFixture.click(rd, "Cancel");
		assertNull(PortalFixture.child(PortalFixture.child(PortalFixture.root(), "Remote Servers"), "127.0.0.2"));
	}

	@Test
	@Order(2)
	void aRemoteServerIsAddedItsFoldersWorkAgainstItAndItDisconnects() throws Exception {
		Folder servers = PortalFixture.child(PortalFixture.root(), "Remote Servers");
		addRemoteServer("admin");
		// The new node is an OutPost, and a non-null user id shows that it holds a logon on the
		// remote server.
		OutPost op = (OutPost) PortalFixture.waitFor(() -> PortalFixture.child(servers, "127.0.0.2"));
		assertNotNull(op.fetchUserID());

		PortalFixture.act(op, "new sub folder");
		PortalFixture.answer("New Folder", "Remote Work");
		Folder sub = PortalFixture.waitFor(() -> PortalFixture.child(op, "Remote Work"));
		LxmpConnection lxmp = PortalFixture.tree().openLxmpConnection(sub);
		assertEquals("127.0.0.2", lxmp.LOC_getServerAddress());
		// the monitors for a connection there come from that server's repository, sorted by name
		Files.writeString(tempDir.resolve("remote/lcm/repository.txt"), String.join("\n",
				"d:LOCAL:UNIX:SHELL:m2:60:system:Memory", "d:LOCAL:UNIX:SHELL:p2:60:system:Processes",
				"d:LOCAL:UNIX:SHELL:c2:60:system:CPU use", "d:LOCAL:UNIX:SHELL:l2:60:system:Load average") + "\n");
		Profile unix = new Profile("box", "LOCAL", "UNIX", null);
		LxmpConnection local = new LxmpConnection();
		local.openLxmpConnection();
		// The same lookup through a local connection must also answer before the remote one is
		// checked. Sorting the four remote entries by their last field (CPU use, Load average,
		// Memory, Processes) gives the questions c2, l2, m2 and p2, although they were written as
		// m2, p2, c2, l2.
		assertNotNull(RepositoryReader.getConnectionMonitors(unix, local.getHostName(), ConnectionMonitor.TREEINFO_DEFAULT, local));
		local.closeLxmpConnection();
		ConnectionMonitor[] there = RepositoryReader.getConnectionMonitors(unix, lxmp.getHostName(), ConnectionMonitor.TREEINFO_DEFAULT, lxmp);
		assertEquals(List.of("c2", "l2", "m2", "p2"), java.util.Arrays.stream(there).map(ConnectionMonitor::getMonitorQuestion).toList());
		// The cached connection that was opened for the sub-folder is closed before the
		// disconnect.
		PortalFixture.tree().closeCachedLxmpConnection();

		PortalFixture.act(op, "disconnect");
		// Disconnect clears the user id but the node stays in the tree, which is why the next
		// test's add is refused as a duplicate.
		PortalFixture.waitFor(() -> op.fetchUserID() == null);
	}

	@Test
	@Order(3)
	void aDuplicateRemoteServerIsRefused() throws Exception {
		JDialog rd = addRemoteServer("admin");
		PortalFixture.click(PortalFixture.dialog("Server already existing"), "OK");
		PortalFixture.click(rd, "Cancel");
	}

	@Test
	@Order(4)
	void aLockedShareFileIsReported() throws Exception {
		// A second client on its own socket sends the LOCKP command and must read TRUE. That
		// socket stays open until try-with-resources closes it, so the sharing change below meets
		// a held lock.
		try (Socket other = new Socket("127.0.0.1", server.port())) {
			PrintWriter out = new PrintWriter(other.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream()));
			out.print("EPIC\r\ncommand LOCKP 4\r\n\r\n");
			out.flush();
			assertEquals("TRUE", in.readLine());

			JDialog sharing = openSharing(newFolder("Locked"));
			PortalFixture.click(sharing, "Shared");
			PortalFixture.click(sharing, "OK");
			// After No is answered to the lock message, the read failure message follows, and the
			// properties dialog is then closed with OK. The last test checks that Locked never
			// reaches guest's shared folders.
			PortalFixture.click(PortalFixture.dialog("Unable to obtain lock"), "No");
			PortalFixture.click(PortalFixture.dialog("Failed to read shared data"), "OK");
			PortalFixture.click(props(), "OK");
		}
	}

	@Test
	@Order(5)
	void aFolderSharedWithAUserIsSeenByThatUser() throws Exception {
		Folder work = newFolder("Work");
		JDialog sharing = openSharing(work);
		PortalFixture.click(sharing, "Shared");
		PortalFixture.click(sharing, "Permissions");
		JDialog permissions = titled("Permissions");
		JTable users = PortalFixture.find(permissions, JTable.class, t -> true);
		EventQueue.invokeAndWait(() -> users.setRowSelectionInterval(0, 0));   // Everyone
		PortalFixture.click(permissions, "Remove");
		// In Add Users, column 0 holds the user name and column 1 the check box, so guest's row is
		// ticked. Add Users must have closed before Permissions takes its OK.
		PortalFixture.click(permissions, "Add");
		JDialog add = titled("Add Users");
		JTable choice = PortalFixture.waitFor(() -> PortalFixture.find(add, JTable.class, t -> t.getRowCount() > 0));
		EventQueue.invokeAndWait(() -> {
			for (int i = 0; i < choice.getRowCount(); i++)
				if ("guest".equals(choice.getValueAt(i, 0)))
					choice.setValueAt(Boolean.TRUE, i, 1);
		});
		PortalFixture.click(add, "OK");
		PortalFixture.waitFor(() -> !add.isShowing());
		PortalFixture.click(permissions, "OK");
		PortalFixture.click(sharing, "OK");
		PortalFixture.click(props(), "OK");

		// share.bin is read until it holds Work shared with guest, and the first entry of that
		// folder's rights must read guest|Read.
		Object[] shared = PortalFixture.waitFor(() -> sharedWithGuest("Work"));
		assertEquals("guest|Read", ((Vector<?>) shared[1]).get(0));

		// The tree is saved, admin logs out and guest logs on. guest must then see Work under
		// Shared Folders with admin as its owner, and must not see Locked.
		EventQueue.invokeAndWait(() -> PortalFixture.tree().doAction("save"));
		EventQueue.invokeLater(() -> PortalFixture.tree().doAction("logout"));
		PortalFixture.click(PortalFixture.dialog("Logout from"), "Logout");
		PortalFixture.logon(browser, "guest", "guest");
		PortalFixture.waitFor(() -> PortalFixture.find(browser.window(), JTree.class, JTree::isShowing));
		Folder hood = PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), "Shared Folders"));
		Folder seen = PortalFixture.child(hood, "Work");
		assertNotNull(seen);
		assertEquals("admin", seen.getFolderOwner());
		assertNull(PortalFixture.child(hood, "Locked"));
	}

	/** Right-click "New Remote Server" on Remote Servers, fill in 127.0.0.2, the port, the password, OK. */
	private static JDialog addRemoteServer(String password) throws Exception {
		// Text field 0 takes the address and field 1 the port. The dialog is returned still open
		// so that callers can cancel it after a refusal.
		PortalFixture.act(PortalFixture.child(PortalFixture.root(), "Remote Servers"), "new remote server");
		JDialog rd = titled("Add Remote Server");
		List<JTextField> fields = PortalFixture.findAll(rd, JTextField.class);
		JPasswordField pw = PortalFixture.find(rd, JPasswordField.class, f -> true);
		EventQueue.invokeAndWait(() -> {
			fields.get(0).setText("127.0.0.2");
			fields.get(1).setText("" + remote.port());
			pw.setText(password);
		});
		PortalFixture.click(rd, "OK");
		return rd;
	}

	private static Folder newFolder(String name) throws Exception {
		PortalFixture.act(PortalFixture.root(), "new folder");
		PortalFixture.answer("New Folder", name);
		return PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), name));
	}

	/** Properties of the folder, then the Sharing "Edit" button: the Sharing Properties dialog. */
	private static JDialog openSharing(Folder f) throws Exception {
		PortalFixture.act(f, "properties");
		// The Sharing Edit button is clicked on the event thread, which leaves this thread free to
		// wait for Sharing Properties.
		EventQueue.invokeLater(props().sharingBtn::doClick);
		return titled("Sharing Properties");
	}

	/**
	 * Waits for, and returns, the first showing LxPropDialog.
	 */
	private static LxPropDialog props() throws Exception {
		return PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof LxPropDialog && w.isShowing())
					return (LxPropDialog) w;
			return null;
		});
	}

	/**
	 * Titles are matched by prefix, so a title with more text after the given one still counts,
	 * and the first showing match is taken.
	 */
	private static JDialog titled(String title) throws Exception {
		return PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(title))
					return (JDialog) w;
			return null;
		});
	}

	/** The folder of that name in the server's share.bin, shared by admin with guest: {folder, rights}. */
	private static Object[] sharedWithGuest(String name) {
		// Reads the ShareDetails object from the server's share.bin and walks admin's shared
		// paths, each a TreeNode array that ends in the folder itself. Any failure, such as the
		// file not being written yet, yields null so that the caller's wait tries again.
		try (ObjectInputStream in = new ObjectInputStream(
				Files.newInputStream(tempDir.resolve("work/profiles/share.bin")))) {
			Vector<?> paths = ((ShareDetails) in.readObject()).getSharedFolders("admin");
			for (int i = 0; paths != null && i < paths.size(); i++) {
				TreeNode[] path = (TreeNode[]) paths.get(i);
				Folder f = (Folder) path[path.length - 1];
				if (name.equals(f.lxFolderName) && f.getShareUserByName("guest") != null)
					return new Object[] { f, f.getFolderPermissions() };
			}
		} catch (Exception e) {
			// not yet written
		}
		return null;
	}
}
