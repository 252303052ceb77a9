/*
 * Tests service configurations through the portal desktop. Setup starts a server over a temp work
 * folder, registers a customer, logs on as admin, adds a connection named box and creates the
 * catalogue's first service under the tree root. The tests run in their Order values and share the
 * static server, browser and service folder. Each step fires a tree action with PortalFixture.act,
 * finds the Swing dialog it opens by its title, presses buttons on the event thread, and then
 * checks the files the server writes under work. The helpers write configuration files directly,
 * read ustar archives and answer the AWT save dialog.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** Configurations of a service folder, from the tree's popup menu (page opened as localhost). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigurationsTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Browser browser;
	static Folder service;

	@BeforeAll
	static void start() throws Exception {
		server = PortalFixture.server(tempDir);
		PortalFixture.registerCustomer(tempDir.resolve("work"));
		browser = PortalFixture.openPortal(server);
		PortalFixture.logonToDesktop(browser, "admin", "admin");
		// Test one expects a row on this connection ("box@") in the new configuration's file.
		addConnection("box");
		// New > Services > the catalogue's service, as the popup menu gives it
		ServiceFolder template = PortalFixture.tree().getComponentList(PortalFixture.root()).getServiceFolders()[0];
		// Runs the New menu item built from the first catalogue service on the root, passing an
		// extra argument.
		PortalFixture.act(PortalFixture.root(), new LxMenuItem(template.lxFolderName, template), "9005");
		PortalFixture.click(titled("New "), "OK");
		// The folder appears asynchronously, so the test polls until the root has a child with the
		// service's name.
		service = PortalFixture.waitFor(() -> PortalFixture.child(PortalFixture.root(), template.lxFolderName));
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	@Order(1)
	void aConfigurationIsCreatedTestedExecutedAndItsStatusRead() throws Exception {
		PortalFixture.act(service, null, "new configuration");
		JDialog wizard = titled("Add New Configuration");
		JTextField name = PortalFixture.find(wizard, JTextField.class, JTextField::isShowing);
		// Swing components are changed only on the event thread.
		EventQueue.invokeAndWait(() -> name.setText("cfg1"));
		press(wizard, "Next>");
		press(wizard, "Finish");
		Folder cfg = PortalFixture.waitFor(() -> PortalFixture.child(service, "cfg1"));
		String file = "cfg1@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".txt";
		assertTrue(Files.readString(tempDir.resolve("work/services/general/" + file)).contains("box@"));

		PortalFixture.act(cfg, null, "edit configuration");
		JDialog edit = titled("Configuration cfg1");
		JTable rows = PortalFixture.find(edit, JTable.class, t -> true);
		assertEquals(LxPortal.sHostName, rows.getValueAt(0, 0));
		press(edit, "Test");
		// Column 2 holds the row's test result, which changes after Test returns, so it is polled.
		PortalFixture.waitFor(() -> "Valid".equals(rows.getValueAt(0, 2)));
		press(edit, "Now");
		press(edit, "Exec");
		PortalFixture.click(PortalFixture.dialog("Service execution is initiated as requested."), "OK");

		PortalFixture.act(cfg, null, "configuration status");
		JDialog status = titled("Execution Status of cfg1");
		JTable scans = PortalFixture.waitFor(() -> PortalFixture.find(status, JTable.class,
				t -> t.isShowing() && t.getRowCount() > 0));
		// Waits until the first scan's status, in column 2, reports that it has finished.
		PortalFixture.waitFor(() -> String.valueOf(scans.getValueAt(0, 2)).contains("finished"));

		// Download: customer details, then the save dialog; the container holds each server's output
		// (saved over an older, longer file of that name); the city is changed on the way
		Files.writeString(tempDir.resolve("cfg1.tar"), "x".repeat(1 << 20));
		press(status, "Download");
		JDialog details = titled("Customer Details");
		// The city field is located by its prefilled value, Springfield.
		eSwingTextField city = PortalFixture.waitFor(() -> PortalFixture.find(details, eSwingTextField.class,
				t -> "Springfield".equals(t.getText())));
		EventQueue.invokeAndWait(() -> city.setText("Chicago"));
		PortalFixture.click(details, "OK");
		saveAs("cfg1.tar");
		Path container = tempDir.resolve("cfg1.tar");
		PortalFixture.waitFor(() -> Files.exists(container));
		// While the file is still being written, parsing may throw or the entry may be missing.
		// Either case returns null and the test polls again.
		Map<String, byte[]> outer = PortalFixture.waitFor(() -> {
			try {
				Map<String, byte[]> e = entries(Files.readAllBytes(container));
				return e.containsKey("service_info.xml") ? e : null;
			} catch (Exception e) {
				return null;
			}
		});
		// The outer archive holds one inner tar per server, named after its host.
		byte[] output = outer.get(LxPortal.sHostName + ".tar");
		assertTrue(output != null, outer.keySet().toString());
		assertTrue(entries(output).containsKey("s1r1/output.xml"), entries(output).keySet().toString());
		// the saved file is exactly the server's container, none of the older file left behind
		byte[] sent = Files.readAllBytes(tempDir.resolve("work/output/" + LxPortal.PROFILE + "@" + LxPortal.sHostName + "-cfg1.tar"));
		PortalFixture.waitFor(() -> {
			try {
				// copyOf pads a shorter file with zero bytes, so this stays false until the whole
				// container has been written.
				return Arrays.equals(Arrays.copyOf(Files.readAllBytes(container), sent.length), sent);
			} catch (Exception e) {
				return false;
			}
		});
		// Together with the prefix match, equal sizes show that no 'x' bytes remain past the
		// container.
		assertEquals(sent.length, Files.size(container));

		// Download again in the same window, the city set back: the stored details follow
		Path stored = tempDir.resolve("work/profiles/admin/CustomerDetails.txt");
		// The first download stored the changed city in the admin profile's details file.
		assertTrue(Files.readString(stored).contains("city = \"Chicago\""));
		press(status, "Download");
		PortalFixture.click(PortalFixture.dialog("Output has been downloaded already."), "Yes");
		// Sets the field found during the first download; the test expects the details dialog,
		// shown again, to hold that same field.
		EventQueue.invokeAndWait(() -> city.setText("Springfield"));
		PortalFixture.click(titled("Customer Details"), "OK");
		saveAs("cfg1b.tar");
		PortalFixture.waitFor(() -> Files.exists(tempDir.resolve("cfg1b.tar")));
		assertTrue(Files.readString(stored).contains("city = \"Springfield\""));

		// Delete in the status window, then the configuration runs again under its name
		press(status, "Delete");
		PortalFixture.click(PortalFixture.dialog("Do you want to proceed?"), "OK");
		PortalFixture.click(PortalFixture.dialog("Delete completed succesfully"), "OK");
		// After the delete, the same name can be tested and executed once more.
		PortalFixture.act(cfg, null, "edit configuration");
		JDialog again = titled("Configuration cfg1");
		press(again, "Test");
		press(again, "Now");
		press(again, "Exec");
		PortalFixture.click(PortalFixture.dialog("Service execution is initiated as requested."), "OK");
	}

	/** Answers the showing save dialog with that file in the test folder. */
	static void saveAs(String file) throws Exception {
		FileDialog save = PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					return (FileDialog) w;
			return null;
		});
		EventQueue.invokeAndWait(() -> {
			// A trailing slash is appended to the folder path.
			save.setDirectory(tempDir + "/");
			save.setFile(file);
			// Hiding the modal FileDialog ends its blocking show, so the code that opened it reads
			// the directory and file set here.
			save.setVisible(false);
		});
	}

	/** The files of a ustar archive by name. */
	static Map<String, byte[]> entries(byte[] tar) {
		Map<String, byte[]> files = new HashMap<>();
		// Each ustar header is 512 bytes. The loop stops when fewer than 512 bytes remain or at a
		// header whose first byte is zero, as in the end-of-archive block.
		for (int at = 0; at + 512 <= tar.length && tar[at] != 0;) {
			String name = new String(tar, at, 100).trim().replace("\0", "");
			// The size field is 12 octal digits at offset 124. For example, "00000001750" parses
			// to 1000.
			int size = Integer.parseInt(new String(tar, at + 124, 12).replace("\0", "").trim(), 8);
			files.put(name, Arrays.copyOfRange(tar, at + 512, at + 512 + size));
			// Data is padded to a multiple of 512, so a size of 1000 takes (1000+511)/512*512 =
			// 1024 bytes and the next header starts 1536 bytes after this one.
			at += 512 + (size + 511) / 512 * 512;
		}
		return files;
	}

	@Test
	@Order(2)
	void aNameTheServerAlreadyHoldsIsRefused() throws Exception {
		write("cfg2", "box");   // made by another session: on the server, not in this tree
		PortalFixture.act(service, null, "new configuration");
		JDialog wizard = titled("Add New Configuration");
		JTextField name = PortalFixture.find(wizard, JTextField.class, JTextField::isShowing);
		EventQueue.invokeAndWait(() -> name.setText("cfg2"));
		press(wizard, "Next>");
		// The name is refused when Next is pressed, before the wizard can finish.
		PortalFixture.click(PortalFixture.dialog("Configuration with name cfg2 already existing"), "OK");
		press(wizard, "Cancel");
		PortalFixture.waitFor(() -> !wizard.isShowing());
		// After Cancel, the tree gains no child named cfg2.
		assertEquals(null, PortalFixture.child(service, "cfg2"));
	}

	@Test
	@Order(3)
	void aRowOfNoGroupNeitherStopsTheTestNorTheExecution() throws Exception {
		// nt1 was an NT machine when the file was written; the service's groups know no NT now
		addConnection("nt1");
		// Writes two rows: "host:box@PROFILE@host:LOCAL:UNIX:" and
		// "host:nt1@PROFILE@host:LOCAL:NT:".
		write("odd", "box", "nt1:LOCAL:NT");
		PortalFixture.act(service, null, "existing configuration");
		JDialog add = titled("Add Configuration");
		javax.swing.JComboBox<?> pick = PortalFixture.find(add, javax.swing.JComboBox.class, c -> true);
		EventQueue.invokeAndWait(() -> pick.setSelectedItem("odd"));
		press(add, "Finish");
		Folder odd = PortalFixture.waitFor(() -> PortalFixture.child(service, "odd"));
		PortalFixture.act(odd, null, "edit configuration");
		JDialog edit = titled("Configuration odd");
		JTable rows = PortalFixture.find(edit, JTable.class, t -> true);
		press(edit, "Test");
		// Waits for the second row's result to become Valid.
		PortalFixture.waitFor(() -> "Valid".equals(rows.getValueAt(1, 2)));
		press(edit, "Now");
		press(edit, "Exec");
		PortalFixture.click(PortalFixture.dialog("Service execution is initiated as requested."), "OK");
		// the run ends before the server and its work folder go
		Path log = tempDir.resolve(("work/ldf/logs/odd@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".log")
				.replaceAll("[^A-Za-z0-9._@/-]", "_"));
		PortalFixture.waitFor(() -> {
			try {
				// " ended: " in the log marks the end of the run.
				return Files.readString(log).contains(" ended: ");
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	/** A connection of this machine, in the tree's Connections folder. */
	static void addConnection(String name) throws Exception {
		LxmpConnection lxmp = new LxmpConnection();
		lxmp.openLxmpConnection();
		// The profile is named connection@PROFILE@host, the same form that write() gives to its
		// rows.
		Profile p = new Profile(name + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName, false, "LOCAL", "UNIX", lxmp);
		p.saveProfile(lxmp);
		// The tree is changed on the event thread.
		EventQueue.invokeAndWait(() -> PortalFixture.tree().addConnection(p, PortalFixture.child(PortalFixture.root(), "Connections"), lxmp));
	}

	/** A configuration file as ConfigLib writes it: rows connection:template:type on this server. */
	static void write(String name, String... rows) throws Exception {
		String host = LxPortal.sHostName, owner = "@" + LxPortal.PROFILE + "@" + host;
		StringBuilder text = new StringBuilder("#server:connection:template:type:args\n");
		for (String row : rows)
			text.append(host).append(':').append(row.contains(":") ? row.replaceFirst(":", owner + ":")
					: row + owner + ":LOCAL:UNIX").append(":\n");
		Path dir = Files.createDirectories(tempDir.resolve("work/services/general"));
		Files.writeString(dir.resolve(name + owner + ".txt"), text);
	}





	/** The showing dialog whose title starts so. */
	static JDialog titled(String title) throws Exception {
		return PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith(title))
					return (JDialog) w;
			return null;
		});
	}

	/** Clicks the button once it is enabled. */
	static void press(JDialog in, String text) throws Exception {
		// The test waits for the button to be enabled, because doClick does nothing on a disabled
		// button.
		AbstractButton b = PortalFixture.waitFor(() -> PortalFixture.find(in, AbstractButton.class,
				x -> text.equals(x.getText()) && x.isShowing() && x.isEnabled()));
		// Clicking later on the event thread keeps a modal dialog from blocking the test thread.
		EventQueue.invokeLater(b::doClick);
	}
}
