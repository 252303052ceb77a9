import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import standin.Browser;
import standin.PortalServer;

/**
 * The program as a user runs it: the server stand-in on a free port with a fresh work folder
 * (a copy of htdocs), the portal page in the browser stand-in, and a user's hand on its windows.
 * Only one portal runs per JVM (LxPortal keeps its state in statics), so each test class that
 * opens one starts the JVM's only portal or works after logout.
 */
class PortalFixture {

	static final long WAIT_MS = 20000;

	static PortalServer server(Path tempDir) throws Exception {
		return PortalServer.start(0, Path.of("htdocs"), tempDir.resolve("work"));
	}

	/** The customer details a user registered before, in the admin profile. */
	static void registerCustomer(Path work) throws Exception {
		java.nio.file.Files.writeString(work.resolve("profiles/admin/CustomerDetails.txt"), String.join("\n",
				"extid = \"\"", "E-mail = \"\"", "contractno = \"\"", "lastname = \"Miller\"",
				"firstname = \"Ann\"", "function = \"Admin\"", "company = \"Example\"",
				"address1 = \"Main Street 1\"", "address2 = \"\"", "city = \"Springfield\"",
				"state = \"IL\"", "country = \"US\"", "zipcode = \"12345\"", "phone = \"5551234\"",
				"fax = \"5551235\"", "email = \"ann@example.org\"") + "\n");
	}

	static Browser openPortal(PortalServer server) throws Exception {
		System.setProperty("standin.cookies", Path.of("target", "test-cookies.properties").toString());
		return Browser.open("http://localhost:" + server.port() + "/portal.html");
	}

	/** Types user and password into the logon panel and presses Enter, as a user does. */
	static void logon(Browser browser, String user, String password) throws Exception {
		JTextField userField = waitFor(() -> find(browser.window(), JTextField.class,
				f -> !(f instanceof JPasswordField) && f.isShowing()));
		JPasswordField passwordField = waitFor(() -> find(browser.window(), JPasswordField.class,
				f -> f.isShowing()));
		EventQueue.invokeAndWait(() -> {
			userField.setText(user);
			passwordField.setText(password);
		});
		// later: the logon runs on the event thread and may show modal dialogs
		EventQueue.invokeLater(() -> passwordField.dispatchEvent(new KeyEvent(passwordField,
				KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
	}

	/** Logs on, accepts the licence warning (the stand-in has no licence) and waits for the tree. */
	static void logonToDesktop(Browser browser, String user, String password) throws Exception {
		logon(browser, user, password);
		click(dialog("License missing"), "OK");
		waitFor(() -> find(browser.window(), javax.swing.JTree.class, javax.swing.JTree::isShowing));
	}

	/** Waits for a showing dialog whose message holds text, and returns that message. */
	static JDialog dialog(String text) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && messageOf((JDialog) w).contains(text))
					return (JDialog) w;
			}
			return null;
		});
	}

	static String messageOf(JDialog dialog) {
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}

	/** Clicks the button with that text in the container, on the event thread, and returns. */
	static void click(Container in, String buttonText) throws Exception {
		AbstractButton button = waitFor(() -> find(in, AbstractButton.class,
				b -> buttonText.equals(b.getText()) && b.isShowing()));
		EventQueue.invokeLater(button::doClick);
	}

	/** The menu item of the menus below in with that text; null when there is none. */
	static JMenuItem menuItem(Component in, String text) {
		for (JMenu menu : findAll(in, JMenu.class)) {
			for (Component c : menu.getMenuComponents()) {
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					return (JMenuItem) c;
			}
		}
		return null;
	}

	/** The first component of that type below root (root included) that matches. */
	static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		List<T> all = findAll(root, type);
		for (T t : all) {
			if (test.test(t))
				return t;
		}
		return null;
	}

	static <T> List<T> findAll(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static <T> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents())
				collect(child, type, found);
		}
	}

	/** Polls until the supplier gives non-null (or true), failing after WAIT_MS. */
	static <T> T waitFor(Supplier<T> what) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			T value = what.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("not seen within " + WAIT_MS + " ms");
	}
	/** The tree menu applet of the desktop, the program's LxActionListener. */
	static TestTree tree() {
		try {
			java.lang.reflect.Field f = LxPortal.class.getDeclaredField("lxal");
			f.setAccessible(true);
			return (TestTree) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static javax.swing.JTree shownTree() {
		for (Window w : Window.getWindows()) {
			javax.swing.JTree t = find(w, javax.swing.JTree.class, javax.swing.JTree::isShowing);
			if (t != null)
				return t;
		}
		return null;
	}

	static Folder root() {
		return (Folder) shownTree().getModel().getRoot();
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
		act(f, null, command);
	}

	/** The same, with the popup menu item that gives the command (null: the tree). */
	static void act(Folder f, Object item, String command) throws Exception {
		javax.swing.JTree jtree = shownTree();
		EventQueue.invokeAndWait(() -> {
			jtree.clearSelection();
			jtree.setSelectionPath(new javax.swing.tree.TreePath(f.getPath()));
		});
		Object source = item == null ? jtree : item;
		EventQueue.invokeLater(() -> tree().actionPerformed(new java.awt.event.ActionEvent(source, 0, command)));
	}

	/** Types the answer into the input dialog with that title and presses OK. */
	static void answer(String title, String text) throws Exception {
		JDialog d = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
		JTextField field = find(d, JTextField.class, t -> true);
		EventQueue.invokeAndWait(() -> field.setText(text));
		click(d, "OK");
	}
}
