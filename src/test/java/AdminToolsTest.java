/*
 * Drives the portal's admin tools through their Swing windows against a running PortalServer and
 * Browser, then checks both the dialogs shown and the files the server writes under the work
 * directory. The tests share one server, one browser and one logged-on admin session, so they run
 * in @Order sequence and each leaves the desktop with no frames open for the next. Helpers click
 * menu items and fill fields found by tooltip or column count. PortalFixture.waitFor polls until a
 * lookup gives a non-null or true result, because the applet answers on its own threads.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** The admin tools opened from the menu bar, each doing its job on typed input. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminToolsTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Browser browser;
	/**
	 * Directory whose files the assertions read and seed; admin's options.txt is written there
	 * before the portal opens.
	 */
	static Path work;

	@BeforeAll
	static void start() throws Exception {
		// Built before anything is written under work, since the seed below goes into a profile
		// directory that must already exist there.
		server = PortalFixture.server(tempDir);
		work = tempDir.resolve("work");
		// two optional services, in options.txt's own encoding
		Files.write(work.resolve("profiles/admin/options.txt"), java.util.stream.Stream.of("count;services;2",
				"count;partners;1", "partner;1;Support", "service;0;Backup", "service;1;Reporting")
				.map(l -> "#!" + java.util.Base64.getEncoder().encodeToString(l.getBytes())).toList());
		// Each admin logon raises a "License missing" dialog that must be dismissed before the
		// menu bar can be used. Waiting for "User Management" means the menu is built before the
		// first test runs.
		browser = PortalFixture.openPortal(server);
		logon("admin", "admin");
		PortalFixture.click(PortalFixture.dialog("License missing"), "OK");
		PortalFixture.waitFor(() -> PortalFixture.menuItem(browser.window(), "User Management"));
	}

	@AfterAll
	static void stop() {
		// Runs once after the last ordered test.
		server.stop();
	}

	@Test
	@Order(1)
	void usersCreateLogOnChangePasswordAndDelete() throws Exception {
		// As admin, Create writes the new user's config.xml. The second attempt with the same name
		// must be refused by a dialog, so the files stay as they are.
		JInternalFrame users = open("User Management");
		select(users, "Create");
		type(users, "Enter name of new user", "bob1");
		type(users, "Password for new user", "bobpass1");
		type(users, "Password confirmation for new user", "bobpass1");
		PortalFixture.click(users, "Create");
		PortalFixture.click(PortalFixture.dialog("User bob1 created."), "OK");
		assertTrue(Files.exists(work.resolve("profiles/bob1/config.xml")));
		// a user that exists
		type(users, "Enter name of new user", "bob1");
		type(users, "Password for new user", "bobpass1");
		type(users, "Password confirmation for new user", "bobpass1");
		PortalFixture.click(users, "Create");
		PortalFixture.click(PortalFixture.dialog("User name is already existing"), "OK");

		// Logged on as the new user, the same menu item shows a form with Old, New and Confirm
		// password fields that is used without choosing a tab.
		logout();
		logon("bob1", "bobpass1");
		JInternalFrame own = open("User Management");
		// a wrong old password: refused with the server's text
		type(own, "Old password", "wrongpw1");
		type(own, "New password", "bobnew22");
		type(own, "Confirm password", "bobnew22");
		PortalFixture.click(own, "Change");
		PortalFixture.click(PortalFixture.dialog("Wrong old password for user bob1"), "OK");
		type(own, "Old password", "bobpass1");
		type(own, "New password", "bobnew22");
		type(own, "Confirm password", "bobnew22");
		PortalFixture.click(own, "Change");
		PortalFixture.click(PortalFixture.dialog("Password for user bob1 changed."), "OK");

		// Back as admin, Delete must remove both the profile directory and the user's line in
		// users.txt. closeAll then leaves no frames for test 2.
		logout();
		logon("admin", "admin");
		PortalFixture.click(PortalFixture.dialog("License missing"), "OK");
		JInternalFrame admin = open("User Management");
		select(admin, "Delete");
		type(admin, "Name of user that is to be deleted", "bob1");
		PortalFixture.click(admin, "Delete");
		PortalFixture.click(PortalFixture.dialog("User bob1 deleted successfully."), "OK");
		assertFalse(Files.exists(work.resolve("profiles/bob1")));
		assertFalse(Files.readString(work.resolve("users.txt")).contains("bob1"));
		closeAll();
	}

	@Test
	@Order(2)
	void ipMaintenanceRefusesAMalformedAddressAndSavesANewEntry() throws Exception {
		JInternalFrame ip = open("IP Maintenance");
		// The first JTable in the frame is the address list. After Add the wait returns row index
		// 1 once the count is 2, and null keeps it polling.
		JTable table = PortalFixture.find(ip, JTable.class, t -> true);
		PortalFixture.click(ip, "Add");
		int row = PortalFixture.waitFor(() -> table.getRowCount() == 2 ? 1 : null);
		// invokeLater rather than invokeAndWait, because this edit raises a modal dialog that
		// would block the event thread until the click below dismisses it.
		EventQueue.invokeLater(() -> table.setValueAt("10.0.x.1", row, 0));
		PortalFixture.click(PortalFixture.dialog("Only numbers and . are allowed"), "OK");
		// digits and dots pass the applet's check, the server refuses the list: the frame stays open
		EventQueue.invokeAndWait(() -> table.setValueAt("999.1", row, 0));
		PortalFixture.click(ip, "OK");
		PortalFixture.click(PortalFixture.dialog("The IP addresses could not be saved"), "OK");
		// A refused save must keep the frame open, so the entry can be corrected and saved again.
		assertTrue(ip.isShowing() && !ip.isClosed(), "IP Maintenance closed on a refused list");
		EventQueue.invokeAndWait(() -> table.setValueAt("10.0.0.0", row, 0));
		PortalFixture.click(ip, "OK");
		// The save finishes asynchronously, so the file is polled. A missing or unreadable file
		// counts as not yet written, and the expected record pairs the address with a mask.
		PortalFixture.waitFor(() -> {
			try {
				return Files.readString(work.resolve("ipfilter.txt")).contains("SRV;10.0.0.0;255.255.255.0");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	@Order(3)
	void configuratorSavesAPartnerAndShowsItAgain() throws Exception {
		// Adding a partner and saving, then reopening, checks that the window reads back what it
		// wrote.
		JInternalFrame cfg = open("Configurator");
		type(cfg, "Enter name of partner", "Acme");
		PortalFixture.click(cfg, "Add");
		PortalFixture.click(cfg, "Save");
		// A disabled Save button serves as the sign that the save has completed.
		PortalFixture.waitFor(() -> !PortalFixture.find(cfg, javax.swing.AbstractButton.class,
				b -> "Save".equals(b.getText()) && b.isShowing()).isEnabled());
		closeAll();
		JInternalFrame again = open("Configurator");
		JComboBox<?> partners = PortalFixture.find(again, JComboBox.class, c -> c.isShowing());
		// The seed had one partner, Support, so after the add there are two, with Acme second.
		// Support stays the selected partner because the seed stored it as partner;1.
		assertEquals(2, partners.getItemCount());
		assertEquals("Acme", partners.getItemAt(1));
		assertEquals("Support", PortalFixture.find(again, JTextField.class,
				f -> "Selected partner".equals(f.getToolTipText())).getText());

		// select Acme, delete Support above it: Acme stays the selected partner
		EventQueue.invokeAndWait(() -> partners.setSelectedIndex(1));
		PortalFixture.click(again, "Select");
		EventQueue.invokeAndWait(() -> partners.setSelectedIndex(0));
		PortalFixture.click(again, "Delete");
		PortalFixture.click(again, "Save");
		// Acme was selected while at index 1. After Support above it is deleted, Acme is the only
		// partner left and must be stored as partner;1;Acme.
		PortalFixture.waitFor(() -> options().contains("partner;1;Acme"));
		// a service ticked after that save, in the same window, is written too
		select(again, "Services");
		// Row 0 of the services table is Backup, seeded as service;0;Backup. Ticking column 1 and
		// saving from the same window must change the record to service;1;Backup.
		JTable services = PortalFixture.find(again, JTable.class, t -> true);
		EventQueue.invokeAndWait(() -> services.setValueAt(Boolean.TRUE, 0, 1));
		PortalFixture.click(again, "Save");
		PortalFixture.waitFor(() -> options().contains("service;1;Backup"));
		closeAll();
		// A third opening proves that both the partner selection and the ticked service were
		// saved.
		JInternalFrame third = open("Configurator");
		assertEquals("Acme", PortalFixture.find(third, JTextField.class,
				f -> "Selected partner".equals(f.getToolTipText())).getText());
		assertEquals(Boolean.TRUE, PortalFixture.find(third, JTable.class, t -> true).getValueAt(0, 1));
		closeAll();
	}

	/**
	 * Decodes admin's options.txt the way it was seeded: lines starting with "#!" are
	 * Base64-decoded after the prefix, and others are kept as they are, one per line. Any read or
	 * decode failure returns "", so a waitFor on contains() simply keeps polling.
	 */
	private static String options() {
		try {
			StringBuilder text = new StringBuilder();
			for (String l : Files.readAllLines(work.resolve("profiles/admin/options.txt")))
				text.append(l.startsWith("#!") ? new String(java.util.Base64.getDecoder().decode(l.substring(2))) : l)
						.append('\n');
			return text.toString();
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	@Order(4)
	void customizeKeepsMailSettingsAndTheLogPath() throws Exception {
		// The showing text fields with a nonzero column count are taken in component order as the
		// five mail fields.
		JInternalFrame cust = open("Customize");
		JTextField[] mail = PortalFixture.findAll(cust, JTextField.class).stream()
				.filter(f -> f.getColumns() > 0 && f.isShowing()).toArray(JTextField[]::new);
		// SMTP server, port, from, to, subject; From left empty
		EventQueue.invokeAndWait(() -> {
			mail[0].setText("mail.example.org");
			mail[1].setText("25");
			mail[2].setText("");
			mail[3].setText("ops@example.org");
			mail[4].setText("Scan output");
		});
		PortalFixture.click(cust, "Apply");
		// An empty From must be refused with a dialog before anything is written.
		PortalFixture.click(PortalFixture.dialog("Please specify 'From' field."), "OK");
		EventQueue.invokeAndWait(() -> mail[2].setText("portal@example.org"));
		PortalFixture.click(cust, "Apply");
		PortalFixture.click(PortalFixture.dialog("Mail settings written."), "OK");
		String setup = Files.readString(work.resolve("profiles/admin/CustomSetup.txt"));
		// CustomSetup.txt stores each mail value between # marks inside quotes, ending in a
		// semicolon.
		assertTrue(setup.contains("From        =\"#portal@example.org#\";"), setup);

		select(cust, "Log Information");
		Path logDir = Files.createDirectories(tempDir.resolve("logs"));
		// On the Log Information tab, the log path field is told apart as the showing field with
		// exactly 20 columns.
		JTextField path = PortalFixture.waitFor(() -> PortalFixture.find(cust, JTextField.class,
				f -> f.getColumns() == 20 && f.isShowing()));
		EventQueue.invokeAndWait(() -> path.setText(logDir.toString()));
		// Set All applies the path, and Start must create a log file named after the logged-on
		// user in that directory. The path is also kept in CustomParams.txt.
		PortalFixture.click(cust, "Set All");
		PortalFixture.click(cust, "Start");
		PortalFixture.waitFor(() -> Files.exists(logDir.resolve("Portal-admin.log")));
		PortalFixture.waitFor(() -> {
			try {
				return Files.readString(work.resolve("profiles/admin/CustomParams.txt")).contains(logDir.toString());
			} catch (Exception e) {
				return false;
			}
		});
		closeAll();
	}

	@Test
	@Order(5)
	void autoUpdateDownloadsTheNewerPackageAndItInstalls() throws Exception {
		// Two packages are offered. The wizard must pick the newer version, 2.3, whose 3000 bytes
		// are later checked against the downloaded copy.
		Files.createDirectories(work.resolve("updates"));
		Files.write(work.resolve("updates/server-2.3.tar"), new byte[3000]);
		Files.write(work.resolve("updates/server-1.9.tar"), new byte[10]);
		JInternalFrame upd = open("Auto Update");
		// Two Next clicks reach the login card, and the third Next runs the query that shows the
		// version found.
		PortalFixture.click(upd, "Next");
		PortalFixture.click(upd, "Next");
		loginFields(upd);
		PortalFixture.click(upd, "Next");
		PortalFixture.waitFor(() -> textShown(upd, "to version 2.3"));
		// the package is gone when Download is pressed: the error shows and the wizard stays
		Path pkg = work.resolve("updates/server-2.3.tar");
		// The package is moved out so the download fails, and it is moved back later for the
		// second attempt.
		Files.move(pkg, tempDir.resolve("server-2.3.tar"));
		PortalFixture.click(upd, "Download");
		PortalFixture.click(PortalFixture.dialog("Unable to connect"), "OK");
		// Waiting for every AutoThread to end keeps the Install check from racing the download
		// thread.
		PortalFixture.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof AutoUpdate.AutoThread));
		assertFalse(PortalFixture.findAll(upd, javax.swing.AbstractButton.class).stream()
				.anyMatch(b -> "Install".equals(b.getText()) && b.isShowing()), "Install card after a refused download");
		Files.move(tempDir.resolve("server-2.3.tar"), pkg);
		PortalFixture.click(upd, "Download");
		javax.swing.AbstractButton install = PortalFixture.waitFor(() -> PortalFixture.find(upd,
				javax.swing.AbstractButton.class, b -> "Install".equals(b.getText()) && b.isShowing()));
		PortalFixture.waitFor(install::isEnabled);
		// The download lands in updates/download under the same name and must match the 3000-byte
		// source.
		assertTrue(Files.size(work.resolve("updates/download/server-2.3.tar")) == 3000);

		// Install logs out and ends the program; its server request, as the applet sends it:
		LxmpConnection conn = new LxmpConnection();
		assertTrue(conn.openLxmpConnection());
		assertTrue(conn.StartInstallation("server-2.3.tar"));
		String[] summary = conn.GetUpdateStatus("0");
		assertTrue(summary[0].contains("Version 2.3 installed"), summary[0]);
		conn.closeLxmpConnection();
		closeAll();
	}

	@Test
	@Order(6)
	void licenceRequestShowsTheRefusal() throws Exception {
		// The licence wizard follows the same Next, Next, login steps. The server's refusal must
		// show, and no lic_serv.txt may be written.
		JInternalFrame lic = open("Make License");
		PortalFixture.click(lic, "Next");
		PortalFixture.click(lic, "Next");
		loginFields(lic);
		PortalFixture.click(lic, "Create");
		PortalFixture.click(PortalFixture.dialog("has no licence for user"), "OK");
		assertFalse(Files.exists(work.resolve("updates/lic_serv.txt")));
		closeAll();
	}

	@Test
	@Order(7)
	void masterDownloadImportsAContainerAndDisplaysIt() throws Exception {
		// A tar built by container() stands on disk as the file to import.
		Path tar = tempDir.resolve("scan-inventory.tar");
		Files.write(tar, container());
		JInternalFrame md = open("Master Download");
		// With no system view listed yet, Display starts out disabled.
		assertFalse(PortalFixture.find(md, javax.swing.AbstractButton.class,
				b -> "Display".equals(b.getText())).isEnabled());
		select(md, "Import Output");
		type(md, "Enter prefix for server file name", "inventory");
		// The file field is told apart from the prefix field by its zero column count and a
		// tooltip that does not mention the prefix.
		JTextField file = PortalFixture.find(md, JTextField.class, f -> f.getColumns() == 0
				&& f.isShowing() && f.getToolTipText() != null && !f.getToolTipText().contains("prefix"));
		EventQueue.invokeAndWait(() -> file.setText(tar.toString()));
		PortalFixture.click(md, "Import");
		PortalFixture.click(PortalFixture.dialog("copied to server"), "OK");
		// The server stores the import under the prefix joined to the user name with @.
		assertTrue(Files.exists(work.resolve("sysview/inventory@admin.tar")));
		// the same name again is refused with the server's reason
		PortalFixture.click(md, "Import");
		PortalFixture.click(PortalFixture.dialog("already exists"), "OK");

		select(md, "System Views");
		JComboBox<?> list = PortalFixture.find(md, JComboBox.class, c -> c.isShowing());
		// The list shows the prefix alone, without the user name or extension.
		PortalFixture.waitFor(() -> "inventory".equals(list.getItemAt(0)));
		PortalFixture.click(md, "Display");
		// The output opens as a top-level Frame rather than an internal frame, titled "Output: "
		// followed by the view name.
		Frame out = PortalFixture.waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "Output: inventory".equals(f.getTitle()))
					return f;
			return null;
		});
		assertTrue(PortalFixture.findAll(out, JTable.class).size() > 0);
		out.dispose();

		// the only entry deleted, then imported again: Display opens exactly one output frame
		PortalFixture.click(md, "Delete");
		// Deleting the only entry must empty the list before the import is repeated.
		PortalFixture.waitFor(() -> list.getItemCount() == 0);
		select(md, "Import Output");
		PortalFixture.click(md, "Import");
		PortalFixture.click(PortalFixture.dialog("copied to server"), "OK");
		select(md, "System Views");
		PortalFixture.waitFor(() -> "inventory".equals(list.getItemAt(0)));
		PortalFixture.click(md, "Display");
		EventQueue.invokeAndWait(() -> { }); // the click has started its view threads
		java.util.function.Supplier<java.util.List<Frame>> outputs = () -> java.util.Arrays.stream(Frame.getFrames())
				.filter(f -> f.isShowing() && "Output: inventory".equals(f.getTitle())).toList();
		PortalFixture.waitFor(() -> !outputs.get().isEmpty());
		// All ViewThreads must end and the event queue be flushed before counting, so a second
		// output frame would already be showing.
		PortalFixture.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof DisplayDownload.ViewThread));
		EventQueue.invokeAndWait(() -> { });
		assertEquals(1, outputs.get().size(), "output frames after one Display");
		outputs.get().forEach(Frame::dispose);
		closeAll();
	}

	// ------------------------------------------------------------------ helpers

	/** A container as the server makes them: a service XML, its question and its output. */
	static byte[] container() throws Exception {
		// A LinkedHashMap keeps the entries in the archive in insertion order, service.xml first.
		Map<String, String> files = new java.util.LinkedHashMap<>();
		files.put("service.xml", "<?xml version=\"1.0\"?><service><connection><conn>"
				+ "<conndata c_code=\"1\"/><c_profile_name>unix1@admin@host</c_profile_name>"
				+ "<c_template>Unix</c_template><c_type>Unix</c_type>"
				+ "<questions><question q_seqnr=\"1\"><qdef><q_link href=\"q1.xml\"/></qdef>"
				+ "<data_instance s_dt=\"2026-01-01 10:00\" e_dt=\"2026-01-01 10:01\" exitcode=\"0\">"
				+ "<data_out href=\"o1.xml\"/></data_instance></question></questions>"
				+ "</conn></connection></service>");
		files.put("q1.xml", "<?xml version=\"1.0\"?><question q_nr=\"1\" q_version=\"1\""
				+ " q_presentation=\"MATRIX\" q_tree_info=\"n\"><q_s_desc>Disks</q_s_desc>"
				+ "<q_l_desc>Disk usage</q_l_desc>"
				+ "<q_column q_col_display=\"y\"><q_col_name>Disk</q_col_name><q_col_format>A</q_col_format>"
				+ "<q_col_desc>Disk</q_col_desc></q_column>"
				+ "<q_column q_col_display=\"y\"><q_col_name>Used</q_col_name><q_col_format>N</q_col_format>"
				+ "<q_col_desc>Used</q_col_desc></q_column></question>");
		files.put("o1.xml", "<?xml version=\"1.0\"?><output>"
				+ "<o_column><o_col_name>Disk</o_col_name></o_column>"
				+ "<o_column><o_col_name>Used</o_col_name></o_column>"
				+ "<o_records><o_r><o_f>/</o_f><o_f>42</o_f></o_r></o_records></output>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : files.entrySet()) {
			byte[] data = e.getValue().getBytes(StandardCharsets.UTF_8);
			// Each entry gets a 512-byte ustar header: name at 0, mode at 100, uid and gid at 108
			// and 116, then size and mtime as 11 octal digits at 124 and 136. Type '0' at 156
			// marks a regular file, followed by the magic and version. For example, a 300-byte
			// file gets the size 00000000454.
			byte[] h = new byte[512];
			put(h, 0, e.getKey());
			put(h, 100, "0000644");
			put(h, 108, "0000000");
			put(h, 116, "0000000");
			put(h, 124, String.format("%011o", data.length));
			put(h, 136, String.format("%011o", 0));
			h[156] = '0';
			put(h, 257, "ustar");
			put(h, 263, "00");
			// The checksum is the sum of all unsigned header bytes with its own 8-byte field
			// counted as spaces. It is written as six octal digits and a NUL, leaving the space at
			// 155.
			for (int i = 148; i < 156; i++)
				h[i] = ' ';
			int sum = 0;
			for (byte b : h)
				sum += b & 0xff;
			put(h, 148, String.format("%06o", sum));
			h[154] = 0;
			out.write(h);
			out.write(data);
			// Data is padded to the next 512-byte boundary. For example, 700 bytes need (512 -
			// 188) % 512 = 324 zeros, and a length of exactly 1024 needs none.
			out.write(new byte[(512 - data.length % 512) % 512]);
		}
		// Two zero blocks end the archive.
		out.write(new byte[1024]);
		return out.toByteArray();
	}

	/**
	 * Copies the Latin-1 bytes of s into the header at off. The rest of the field keeps its zeros,
	 * which serve as NUL padding.
	 */
	private static void put(byte[] h, int off, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(b, 0, h, off, b.length);
	}

	private static void loginFields(JInternalFrame in) throws Exception {
		// The password field is waited for first, as the sign that the login card is showing. The
		// other showing text fields are then filled in component order.
		JPasswordField pw = PortalFixture.waitFor(() -> PortalFixture.find(in, JPasswordField.class, Component::isShowing));
		JTextField[] f = PortalFixture.findAll(in, JTextField.class).stream()
				.filter(t -> t.isShowing() && !(t instanceof JPasswordField)).toArray(JTextField[]::new);
		EventQueue.invokeAndWait(() -> {
			f[0].setText("updates.example.org");
			f[1].setText("example");
			f[2].setText("support");
			pw.setText("secret");
		});
	}

	/**
	 * True if any showing WrappingLabel under root has text containing the given words. Null texts
	 * are skipped.
	 */
	private static boolean textShown(Component root, String text) {
		for (WrappingLabel l : PortalFixture.findAll(root, WrappingLabel.class))
			if (l.isShowing() && l.getTextValue() != null && l.getTextValue().contains(text))
				return true;
		return false;
	}

	private static void logon(String user, String password) throws Exception {
		PortalFixture.logon(browser, user, password);
	}

	/**
	 * Open frames are closed first. The menu click goes through invokeLater because it raises a
	 * modal confirmation, and a showing password field marks the logon screen as back.
	 */
	private static void logout() throws Exception {
		closeAll();
		EventQueue.invokeLater(PortalFixture.menuItem(browser.window(), "Logout")::doClick);
		PortalFixture.click(PortalFixture.dialog("Logout from"), "Logout");
		PortalFixture.waitFor(() -> PortalFixture.find(browser.window(), JPasswordField.class,
				Component::isShowing));
	}

	/**
	 * The frame count is taken before the click, and the wait ends only when the count has grown
	 * and the selected frame is showing, so a frame already open is never returned. invokeLater
	 * keeps a modal dialog raised by the menu action from blocking this thread.
	 */
	private static JInternalFrame open(String menuText) throws Exception {
		JMenuItem item = PortalFixture.waitFor(() -> PortalFixture.menuItem(browser.window(), menuText));
		JDesktopPane desk = PortalFixture.waitFor(() -> PortalFixture.find(browser.window(),
				JDesktopPane.class, Component::isShowing));
		int before = desk.getAllFrames().length;
		EventQueue.invokeLater(item::doClick);
		JInternalFrame[] found = new JInternalFrame[1];
		PortalFixture.waitFor(() -> {
			JInternalFrame f = desk.getSelectedFrame();
			found[0] = f != null && f.isShowing() ? f : null;
			return desk.getAllFrames().length > before && found[0] != null ? found[0] : null;
		});
		// init has run once the frame shows; let its queued events settle
		EventQueue.invokeAndWait(() -> { });
		return found[0];
	}

	/**
	 * Runs on the event thread. doDefaultCloseAction applies each frame's own close operation.
	 */
	private static void closeAll() throws Exception {
		EventQueue.invokeAndWait(() -> {
			JDesktopPane desk = PortalFixture.find(browser.window(), JDesktopPane.class, Component::isShowing);
			for (JInternalFrame f : desk.getAllFrames())
				f.doDefaultCloseAction();
		});
	}

	/**
	 * Waits for a tabbed pane that has the named tab, then selects it on the event thread.
	 */
	private static void select(Component in, String tab) throws Exception {
		JTabbedPane pane = PortalFixture.waitFor(() -> PortalFixture.find(in, JTabbedPane.class, t -> t.indexOfTab(tab) >= 0));
		EventQueue.invokeAndWait(() -> pane.setSelectedIndex(pane.indexOfTab(tab)));
	}

	/**
	 * Only a showing field matches, so a field with the same tooltip on a tab that is not selected
	 * is passed over.
	 */
	private static void type(Component in, String toolTip, String text) throws Exception {
		JTextComponent field = PortalFixture.waitFor(() -> PortalFixture.find(in, JTextComponent.class,
				f -> toolTip.equals(f.getToolTipText()) && f.isShowing()));
		EventQueue.invokeAndWait(() -> field.setText(text));
	}

}
