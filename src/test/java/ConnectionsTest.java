/*
 * Drives the portal desktop through its connection features in the fixed order that the Order
 * annotations set. The wizard makes "wizbox" and the parameter dialog makes and edits "pdbox". A
 * monitor under wizbox then runs, a running question is killed, an existing-connection dialog is
 * left without adding anything, and an events file with one broken question link is parsed. One
 * server and one logged-on browser, set in start, are shared through static fields, and later
 * tests rely on the tree entries and profile files that earlier tests left in the temporary work
 * folder. Clicks and commands go to the event thread with invokeLater, so modal dialogs can open
 * while the test thread polls for them with PortalFixture.waitFor.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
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

/** The connection wizard, connection profiles, running a question and its views. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectionsTest {

	/**
	 * Static, so one folder serves the whole class; the server's work folder lies below it, which
	 * lets tests read the profile files that the portal writes.
	 */
	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Browser browser;

	/**
	 * Starts the server on the temporary folder, opens the portal and logs on as admin;
	 * logonToDesktop also dismisses the licence dialog and returns only once the tree is showing.
	 */
	@BeforeAll
	static void start() throws Exception {
		server = PortalFixture.server(tempDir);
		browser = PortalFixture.openPortal(server);
		PortalFixture.logonToDesktop(browser, "admin", "admin");
	}

	/**
	 * Only the server is stopped; the browser window is left as it is.
	 */
	@AfterAll
	static void stop() {
		server.stop();
	}



	/**
	 * Looks the tree up afresh on each call, so children added since the last call are seen;
	 * returns null when the root has no child named "Connections".
	 */
	static Folder connections() {
		JTree jtree = PortalFixture.find(browser.window(), JTree.class, JTree::isShowing);
		return PortalFixture.child((Folder) jtree.getModel().getRoot(), "Connections");
	}

	/**
	 * Each call opens a new LxmpConnection; the caller closes it with closeLxmpConnection when
	 * done.
	 */
	static LxmpConnection connection() throws Exception {
		LxmpConnection lxmp = new LxmpConnection();
		lxmp.openLxmpConnection();
		return lxmp;
	}

	/** The first showing component of that type in any window. */
	static <T extends java.awt.Component> T showing(Class<T> type, java.util.function.Predicate<T> test) {
		// Searches every window, not just the browser's, because the dialogs under test may open
		// in windows of their own; null lets waitFor keep polling.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			T t = PortalFixture.find(w, type, x -> x.isShowing() && test.test(x));
			if (t != null)
				return t;
		}
		return null;
	}

	/** Clicks the wizard's button once it is enabled. */
	static void press(java.awt.Container wizard, String text) throws Exception {
		// A button that is hidden or still disabled is not taken, so the wait lasts until the page
		// that carries it is up; invokeLater lets press return even when the click opens a modal
		// dialog.
		javax.swing.AbstractButton b = PortalFixture.waitFor(() -> PortalFixture.find(wizard,
				javax.swing.AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing() && x.isEnabled()));
		EventQueue.invokeLater(b::doClick);
	}

	/**
	 * The base name of the profile file under work/lcm/profiles, built as name, then PROFILE, then
	 * the host name, each joined by "@".
	 */
	static String profileName(String name) {
		return name + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
	}

	@Test
	@Order(1)
	void theWizardMakesAConnectionThatStandsInTheTreeAndRefusesAnEmptyName() throws Exception {
		JTree jtree = PortalFixture.find(browser.window(), JTree.class, JTree::isShowing);
		// invokeAndWait makes sure the Connections folder is selected before the command is
		// posted, because the "new connection" command acts on the selection.
		EventQueue.invokeAndWait(() -> jtree.setSelectionPath(new TreePath(connections().getPath())));
		EventQueue.invokeLater(() -> {
			try {
				// The Runnable cannot throw a checked exception, so any failure is rethrown as an
				// AssertionError.
				PortalFixture.tree().actionPerformed(new ActionEvent(jtree, 0, "new connection"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		javax.swing.JInternalFrame wizard = PortalFixture.waitFor(() -> showing(javax.swing.JInternalFrame.class,
				f -> "Connection Wizard".equals(f.getTitle())));
		press(wizard, "Next>");   // "This machine": straight to the parameters
		// The parameter table is filled after the page appears; waiting for rows keeps the next
		// Next from being pressed too early.
		PortalFixture.waitFor(() -> PortalFixture.find(wizard, javax.swing.JTable.class,
				t -> t.isShowing() && t.getRowCount() > 0));
		press(wizard, "Next>");
		eSwingTextField name = PortalFixture.waitFor(() -> PortalFixture.find(wizard, eSwingTextField.class,
				eSwingTextField::isShowing));
		// Pressing Next while the name is still empty must bring up the name warning; dismissing
		// it and then typing "wizbox" is how the test checks that an empty name is refused.
		press(wizard, "Next>");
		PortalFixture.click(PortalFixture.dialog("Please enter a name for this connection"), "OK");
		EventQueue.invokeAndWait(() -> name.setText("wizbox"));
		press(wizard, "Next>");
		Folder made = PortalFixture.waitFor(() -> PortalFixture.child(connections(), "wizbox"));
		// The new connection also carries the repository's default monitors, checked here through
		// its "Memory" child.
		assertTrue(PortalFixture.child(made, "Memory") != null, "the repository's default monitors stand below it");
		// The profile file is named by profileName, so its path depends on PROFILE and the host
		// name as well as "wizbox".
		assertTrue(Files.readString(tempDir.resolve("work/lcm/profiles/" + profileName("wizbox") + ".txt"))
				.contains("HOST=localhost"));
		press(wizard, "Finish");
	}

	/** Sets the text on the event thread, as typing would. */
	static void type(javax.swing.text.JTextComponent field, String text) throws Exception {
		EventQueue.invokeAndWait(() -> field.setText(text));
	}

	@Test
	@Order(2)
	void paramDialogCreatesAConnectionAndItsPropertiesEditItSayingWhatFails() throws Exception {
		TestTree tree = PortalFixture.tree();
		// A1: what the New buttons of the scan dialogs call
		EventQueue.invokeLater(() -> tree.createNewConnection(true, connections()));
		ParamDialog pd = PortalFixture.waitFor(() -> showing(ParamDialog.class, d -> true));
		// Waiting for more than one item makes sure the template list has been filled before
		// "LOCAL" is chosen.
		eSwingComboBox templates = PortalFixture.waitFor(() -> PortalFixture.find(pd, eSwingComboBox.class,
				c -> c.isShowing() && c.getItemCount() > 1));
		EventQueue.invokeAndWait(() -> templates.setSelectedItem("LOCAL"));
		// The name field is found by its default text "New Connection Name" and then overwritten
		// with "pdbox".
		type(PortalFixture.find(pd, JTextField.class, t -> "New Connection Name".equals(t.getText())), "pdbox");
		press(pd, "Next >");
		// On the second page, the host field is the showing text field that is still empty.
		type(PortalFixture.waitFor(() -> PortalFixture.find(pd, JTextField.class,
				t -> t.isShowing() && t.getText().isEmpty())), "localhost");
		press(pd, "OK");
		Folder made = PortalFixture.waitFor(() -> PortalFixture.child(connections(), "pdbox"));
		Path file = tempDir.resolve("work/lcm/profiles/" + profileName("pdbox") + ".txt");
		assertTrue(Files.readString(file).contains("HOST=localhost"));

		// A3: Properties, the Edit button of its type; a host that cannot be reached fails the test
		JTree jtree = PortalFixture.find(browser.window(), JTree.class, JTree::isShowing);
		EventQueue.invokeAndWait(() -> jtree.setSelectionPath(new TreePath(made.getPath())));
		EventQueue.invokeLater(() -> tree.actionPerformed(new ActionEvent(jtree, 0, "properties")));
		LxPropDialog props = PortalFixture.waitFor(() -> showing(LxPropDialog.class, d -> true));
		// The Edit button is matched by its action command "jbutton", and it must be enabled
		// before it is clicked.
		EventQueue.invokeLater(PortalFixture.find(props, javax.swing.AbstractButton.class,
				b -> "jbutton".equals(b.getActionCommand()) && b.isEnabled())::doClick);
		// The check d != pd keeps the earlier creation dialog from being taken for the edit
		// dialog.
		ParamDialog edit = PortalFixture.waitFor(() -> showing(ParamDialog.class, d -> d != pd));
		JTextField host = PortalFixture.waitFor(() -> PortalFixture.find(edit, JTextField.class,
				t -> t.isShowing() && "localhost".equals(t.getText())));
		// The first showing text field other than the host field receives "edited", which the
		// DESCRIPTION check below expects.
		type(PortalFixture.waitFor(() -> PortalFixture.find(edit, JTextField.class, t -> t.isShowing() && t != host)), "edited");
		// An unreachable host makes OK show an error and keeps the edit dialog open; the host is
		// then set back to localhost and OK is pressed again.
		type(host, "nohost.invalid");
		press(edit, "OK");
		PortalFixture.click(PortalFixture.dialog("Host nohost.invalid cannot be reached"), "OK");
		type(host, "localhost");
		press(edit, "OK");
		// The edit dialog must be closed before the Properties dialog is confirmed, since the file
		// checks below rely on both saves.
		PortalFixture.waitFor(() -> !edit.isShowing());
		PortalFixture.click(props, "OK");
		assertTrue(Files.readString(file).contains("HOST=localhost"));
		assertTrue(Files.readString(file).contains("DESCRIPTION=edited"));
	}

	/**
	 * Opens the "Load average" monitor of wizbox, made by the first test, and checks the views of
	 * its answer.
	 */
	@Test
	@Order(3)
	void aMonitorRunsItsQuestionAndShowsTableChartsDumpAndInfo() throws Exception {
		Folder load = PortalFixture.child(PortalFixture.child(connections(), "wizbox"), "Load average");
		EventQueue.invokeLater(() -> {
			try {
				PortalFixture.tree().loadApplet(load);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// one row, switched to columns: the charts still name the question's columns
		JTabbedPane tabs = PortalFixture.waitFor(() -> showing(JTabbedPane.class, t -> t.getTabCount() >= 5));
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i));
		assertEquals(List.of("Matrix", "BarChart", "LineChart", "Data Dump", "Question Info", "Log Information"),
				titles);
		// The second tab, titled "BarChart", must be an eChart component.
		assertTrue(tabs.getComponentAt(1) instanceof eChart);
	}

	@Test
	@Order(4)
	void aKilledQuestionAnswersKilled() throws Exception {
		// Runs the "cpu" step of the wizbox profile directly through Executer, with no window
		// involved, and kills it while it is running.
		LxmpConnection lxmp = connection();
		Executer ex = new Executer(profileName("wizbox"), lxmp);
		// A one-element array lets the thread's lambda hand back its result; it starts as true, so
		// an exception in the thread leaves it true and the assertFalse below fails.
		boolean[] ok = { true };
		Thread run = new Thread(() -> {
			try {
				// ExecuteStep blocks until the step ends, so it runs on its own thread while the
				// test thread kills it.
				ok[0] = ex.ExecuteStep(0, "cpu", "system", "SHELL", null);
			} catch (JHLException e) {
				throw new AssertionError(e);
			}
		});
		run.start();
		// The pause gives the step time to start before killExecution is called.
		Thread.sleep(1500);
		assertTrue(ex.killExecution());
		// The join is bounded at ten seconds, so a step that ignores the kill cannot hang the
		// test.
		run.join(10000);
		assertFalse(ok[0]);
		// " killed" has to appear after the first character of the error details; the details
		// themselves are the failure message.
		assertTrue(ex.getErrorDetails().indexOf(" killed") > 0, ex.getErrorDetails());
		ex.closeOutput();
		ex.deleteOutput();
		lxmp.closeLxmpConnection();
	}

	@Test
	@Order(5)
	void anExistingConnectionsDialogClosesAfterNextAndBack() throws Exception {
		// a connection on the server that is not in the tree
		Path profiles = tempDir.resolve("work/lcm/profiles");
		// Copying pdbox's profile under the name "spare" makes a connection that exists on the
		// server but not in the tree, with host localhost.
		Files.copy(profiles.resolve(profileName("pdbox") + ".txt"), profiles.resolve(profileName("spare") + ".txt"));
		PortalFixture.act(connections(), "existing connection");
		ParamDialog pd = PortalFixture.waitFor(() -> showing(ParamDialog.class, d -> true));
		// The existing-connection list must preselect "spare", the only profile that is not in the
		// tree.
		eSwingComboBox list = PortalFixture.waitFor(() -> PortalFixture.find(pd, eSwingComboBox.class,
				c -> c.isShowing() && "spare".equals(c.getSelectedItem())));
		press(pd, "Next >");
		PortalFixture.waitFor(() -> PortalFixture.find(pd, JTextField.class,
				t -> t.isShowing() && "localhost".equals(t.getText())));
		// Going back has to show the list page again before the window is closed.
		press(pd, "< Back");
		PortalFixture.waitFor(list::isShowing);
		// the first page has no Cancel: the user closes the window
		EventQueue.invokeLater(() -> pd.dispatchEvent(new java.awt.event.WindowEvent(pd, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		PortalFixture.waitFor(() -> !pd.isShowing());
		// Closing the dialog must not add "spare" to the tree.
		assertTrue(PortalFixture.child(connections(), "spare") == null);
	}

	@Test
	@Order(6)
	void anEventOnlyConnectionStaysAfterAConnectionWhoseQuestionFileFailed() throws Exception {
		Path dir = tempDir.resolve("work/lcm/output/events");
		Files.createDirectories(dir);
		// The events file has two connections: box1 with a question whose link points to
		// broken.xml, and box2 with only an event.
		Files.writeString(dir.resolve("service.xml"), "<?xml version=\"1.0\"?><service>"
				+ "<connection><conn><conndata c_code=\"1\"/><c_profile_name>box1</c_profile_name>"
				+ "<questions><question q_seqnr=\"1\"><qdef><q_link href=\"broken.xml\"/></qdef></question></questions>"
				+ "</conn></connection><connection><event e_c_profile_name=\"box2\" e_type=\"w\">"
				+ "<e_hostname>box2</e_hostname><e_quest>disk</e_quest></event></connection></service>");
		// An unterminated element, so parsing broken.xml fails.
		Files.writeString(dir.resolve("broken.xml"), "<question");
		LxmpConnection lxmp = connection();
		wrapDom[] dom = new wrapDom[1];
		// The wrapDom constructor blocks while its parse error dialog is open, so it runs on its
		// own thread while the test dismisses that dialog.
		Thread parse = new Thread(() -> dom[0] = new wrapDom("http", lxmp.getURLbase(), "/lcm/output/events/service.xml", lxmp));
		parse.start();
		PortalFixture.click(PortalFixture.dialog("Parse error in broken.xml"), "OK");
		parse.join(10000);
		lxmp.closeLxmpConnection();
		List<?> kept = dom[0].getScanData().getConnection();
		// Of the two connections, only box2 stays, even though box1 comes first in the file.
		assertEquals(List.of("box2"), kept.stream().map(c -> ((ConnectionData) c).getProfileName()).toList());
	}
}
