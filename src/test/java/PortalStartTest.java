/*
 * Drives one portal session end to end through the Swing components of the Browser window: the
 * logon panel, refused logons, the desktop with its menu and tool bars, the About dialog, logout
 * and a second logon, and frame selection after a close. The server and browser are static and are
 * created once in start, so every test acts on the state the one before it left, and the Order
 * annotations fix that sequence. Clicks that may open a dialog are posted with
 * EventQueue.invokeLater, which leaves the test thread free to find and answer the dialog through
 * PortalFixture.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.nio.file.Path;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** The portal page, logon, the desktop with its bars, About, logout. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PortalStartTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Browser browser;

	@BeforeAll
	static void start() throws Exception {
		server = PortalFixture.server(tempDir);
		browser = PortalFixture.openPortal(server);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	@Order(1)
	void pageShowsTheLogonPanel() throws Exception {
		// The check passes once a showing password field exists, which is the logon panel that the
		// later tests return to.
		assertNotNull(PortalFixture.waitFor(() -> PortalFixture.find(browser.window(),
				JPasswordField.class, Component::isShowing)));
	}

	@Test
	@Order(2)
	void wrongPasswordAndUnknownUserAreRefused() throws Exception {
		// Each refusal raises a message that must be dismissed with OK before the next logon is
		// tried, and the test then waits for the password field to show again.
		PortalFixture.logon(browser, "admin", "wrong");
		PortalFixture.click(PortalFixture.dialog("Please specify correct password."), "OK");
		PortalFixture.logon(browser, "nobody", "admin");
		PortalFixture.click(PortalFixture.dialog("Please specify correct user name."), "OK");
		PortalFixture.waitFor(() -> PortalFixture.find(browser.window(), JPasswordField.class,
				Component::isShowing));
	}

	@Test
	@Order(3)
	void logonBuildsTheDesktopAndAMenuEntryOpensItsFrame() throws Exception {
		PortalFixture.logon(browser, "admin", "admin");
		// no licence: the stand-in refuses it and the portal warns, then goes on
		PortalFixture.click(PortalFixture.dialog("License missing"), "OK");
		// The Customize item is present only once the desktop is built, so finding it marks a
		// finished logon, and at least one tool bar must exist with it.
		JMenuItem customize = PortalFixture.waitFor(() -> PortalFixture.menuItem(browser.window(), "Customize"));
		assertTrue(PortalFixture.findAll(browser.window(), JToolBar.class).size() > 0);

		// The click runs on the event thread. The supplier below yields null until the first
		// desktop pane holds a frame, and the first frame must have a non-empty title.
		EventQueue.invokeLater(customize::doClick);
		JDesktopPane desk = PortalFixture.find(browser.window(), JDesktopPane.class, d -> true);
		JInternalFrame frame = PortalFixture.waitFor(() -> desk.getAllFrames().length > 0
				? desk.getAllFrames()[0] : null);
		assertTrue(frame.getTitle().length() > 0);
	}

	@Test
	@Order(4)
	void aboutShowsServerAndJavaInfo() throws Exception {
		// About opens a dialog whose Server Info and Java Info buttons each open a message, and
		// the expected texts are built from server.port() and this JVM's java.version property.
		EventQueue.invokeLater(PortalFixture.menuItem(browser.window(), "About")::doClick);
		JDialog about = PortalFixture.waitFor(() -> showingDialogWith("Server Info"));
		PortalFixture.click(about, "Server Info");
		PortalFixture.click(PortalFixture.dialog("Port: " + server.port()), "OK");
		PortalFixture.click(about, "Java Info");
		PortalFixture.click(PortalFixture.dialog("JRE Version: " + System.getProperty("java.version")), "OK");
		PortalFixture.click(about, "OK");
	}

	@Test
	@Order(5)
	void logoutReturnsToTheLogonPanelAndLogonWorksAgain() throws Exception {
		// Logout must be confirmed in its dialog, and the logon panel must show again before the
		// second logon.
		EventQueue.invokeLater(PortalFixture.menuItem(browser.window(), "Logout")::doClick);
		PortalFixture.click(PortalFixture.dialog("Logout from"), "Logout");
		PortalFixture.waitFor(() -> PortalFixture.find(browser.window(), JPasswordField.class,
				Component::isShowing));

		PortalFixture.logon(browser, "admin", "admin");
		PortalFixture.click(PortalFixture.dialog("License missing"), "OK");
		// The supplier counts showing desktop panes and answers null while there are none, so the
		// wait ends at the first count above zero. The assertion then demands exactly one, so a
		// desktop left showing from the first logon would fail it.
		assertEquals(1, PortalFixture.waitFor(() -> {
			int shown = 0;
			for (JDesktopPane d : PortalFixture.findAll(browser.window(), JDesktopPane.class))
				shown += d.isShowing() ? 1 : 0;
			return shown > 0 ? shown : null;
		}));
	}

	@Test
	@Order(6)
	void backAfterAFrameWasClosedSelectsTheLastRemainingFrame() throws Exception {
		JDesktopPane desk = PortalFixture.waitFor(() -> PortalFixture.find(browser.window(), JDesktopPane.class,
				Component::isShowing));
		// Each menu item opens one frame, and the loop waits for a frame with that title that is
		// also selected. title is copied on each pass because the lambdas need an effectively
		// final value.
		String[] items = { "Customize", "User Management", "IP Maintenance" };
		JInternalFrame[] opened = new JInternalFrame[items.length];
		for (int i = 0; i < items.length; i++) {
			String title = items[i];
			EventQueue.invokeLater(PortalFixture.waitFor(() -> PortalFixture.menuItem(browser.window(), title))::doClick);
			opened[i] = PortalFixture.waitFor(() -> PortalFixture.find(desk, JInternalFrame.class,
					f -> title.equals(f.getTitle()) && f.isSelected()));
		}
		// back in the first window (a click selects it), the user closes the last one with its close button
		EventQueue.invokeAndWait(() -> {
			try {
				opened[0].setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				// setSelected declares PropertyVetoException, which a Runnable cannot throw, so it
				// is rethrown as a test failure.
				throw new AssertionError(e);
			}
		});
		// The close button is found inside opened[2] by its accessible name, not by its text.
		EventQueue.invokeLater(PortalFixture.find(opened[2], javax.swing.AbstractButton.class,
				b -> "Close".equals(b.getAccessibleContext().getAccessibleName()))::doClick);
		PortalFixture.waitFor(() -> desk.getAllFrames().length == 2);
		// With opened[0] selected and opened[2] closed, Back must select opened[1], the
		// later-opened of the two frames that remain.
		EventQueue.invokeLater(PortalFixture.find(browser.window(), javax.swing.JButton.class,
				b -> "Back".equals(b.getName()))::doClick);
		PortalFixture.waitFor(() -> desk.getSelectedFrame() == opened[1]);
	}

	/**
	 * Returns the first showing dialog that holds a button whose text is exactly buttonText, or
	 * null so that the caller's wait keeps looking.
	 */
	private static JDialog showingDialogWith(String buttonText) {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && PortalFixture.find(w,
					javax.swing.AbstractButton.class, b -> buttonText.equals(b.getText())) != null)
				return (JDialog) w;
		}
		return null;
	}
}
