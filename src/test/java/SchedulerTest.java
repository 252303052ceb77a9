/*
 * Exercises the Scheduler folder's task table and the NowLater date picker inside a logged-on
 * portal. scanLater creates a task directly over an LxmpConnection. openScheduler loads the
 * Scheduler applet and returns it by way of its table's SchedulerMouseListener, and the static
 * scheduler it sets is what choose and cell act on. The first test walks one task through run,
 * change, disable, enable and delete, and the second builds a NowLater on its own, with null
 * arguments.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** The Scheduler folder's tasks, and the date and name checks a task rests on. */
class SchedulerTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Browser browser;
	static Scheduler scheduler;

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

	/** A service scanned "later", as PlanExecutorApplet's Finish makes it a task. */
	static void scanLater(String name, String when) throws Exception {
		// Saves a LOCAL UNIX profile for this host, builds a one-entry inventory plan for it and
		// creates the task. The plan is closed and the connection released only after createTask
		// has been asserted, in that order.
		LxmpConnection c = new LxmpConnection();
		c.openLxmpConnection();
		// The profile name and the task name both join their first part, PROFILE and the host name
		// with @.
		String local = "box@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
		new Profile(local, false, "LOCAL", "UNIX", c).saveProfile(c);
		MultiplePlanCreator mpc = new MultiplePlanCreator(name, c);
		mpc.appendData("inventory", local, "$");
		Plan plan = mpc.getPlan("");
		String xargs = LxPortal.PROFILE + "@" + LxPortal.sHostName + ";" + name + "- Service Scan;Display";
		eTask et = new eTask("0;taskname=" + name + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName);
		assertTrue(et.createTask(c, when, xargs, "Service Scan"));
		plan.closePlan();
		c.closeLxmpConnection();
	}

	static Scheduler openScheduler() throws Exception {
		Folder folder = PortalFixture.child((Folder) PortalFixture.find(browser.window(), JTree.class, JTree::isShowing)
				.getModel().getRoot(), "Scheduler");
		EventQueue.invokeLater(() -> PortalFixture.tree().loadApplet(folder));
		// the desktop's frame holds the applet's content pane: the applet is its table's listener's
		return PortalFixture.waitFor(() -> {
			for (JTable t : PortalFixture.findAll(browser.window(), JTable.class))
				for (java.awt.event.MouseListener l : t.getMouseListeners())
					if (l instanceof SchedulerMouseListener)
						return ((SchedulerMouseListener) l).scheduler;
			return null;
		});
	}

	/** A user's click on the row (-1: a click that leaves no row selected). */
	static void choose(int row) throws Exception {
		// Both the selection change and the released event are posted to the event thread. The
		// event at (5,5) with a click count of one reaches the table's listeners as a user's click
		// would.
		JTable t = scheduler.jtTask;
		EventQueue.invokeLater(() -> {
			if (row < 0)
				t.clearSelection();
			else
				t.setRowSelectionInterval(row, row);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
		});
	}

	static Object cell(int col) {
		// Only the first row is read. An empty table gives null, so a wait on cell keeps waiting
		// until a task is listed.
		return scheduler.jtTask.getRowCount() == 0 ? null : scheduler.jtTask.getValueAt(0, col);
	}

	@Test
	void aTaskFromAServiceScanRunsAndIsListedChangedDisabledEnabledAndDeleted() throws Exception {
		scanLater("later1", "now+2");
		scheduler = openScheduler();
		assertEquals("later1", PortalFixture.waitFor(() -> cell(0)));
		assertEquals("Service Scan", cell(1));
		// The loop makes at most 40 refreshes half a second apart, about 20 seconds, waiting for
		// column 8 to report the saved output. Column 4 must then hold the last run as yyyy-MM-dd
		// HH:mm:ss.
		for (int i = 0; i < 40 && !"output was saved".equals(cell(8)); i++) {   // runs when due
			Thread.sleep(500);
			PortalFixture.click(scheduler.getContentPane(), "Refresh");
		}
		assertEquals("output was saved", cell(8));
		assertTrue(((String) cell(4)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), "last run " + cell(4));

		choose(0);
		PortalFixture.click(scheduler.getContentPane(), "Change");
		JDialog d = PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Change Task later1".equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
		// The combo boxes are taken in component order as frequency, day, hour and minute. All
		// four and the mail field are set in one invokeAndWait, so they are in place before OK is
		// pressed.
		List<JComboBox> boxes = PortalFixture.findAll(d, JComboBox.class);
		EventQueue.invokeAndWait(() -> {
			PortalFixture.find(d, JTextField.class, f -> true).setText("ops@example.org");
			boxes.get(0).setSelectedItem("Weekly");
			boxes.get(1).setSelectedItem("Wednesday");
			boxes.get(2).setSelectedItem("10");
			boxes.get(3).setSelectedItem("30");
		});
		PortalFixture.click(d, "OK");
		// Weekly shows as week in column 5, with the day and time in columns 6 and 7, and the next
		// run in column 3 must fall at 10:30:00.
		PortalFixture.waitFor(() -> "week".equals(cell(5)));
		assertEquals("Wednesday", cell(6));
		assertEquals("10:30", cell(7));
		assertTrue(((String) cell(3)).endsWith(" 10:30:00"), "next run " + cell(3));

		// choose runs again before each button, giving the applet a selected row and the click
		// that reports it.
		choose(0);
		PortalFixture.click(scheduler.getContentPane(), "Disable");
		PortalFixture.waitFor(() -> "Disabled".equals(cell(2)));
		choose(0);
		PortalFixture.click(scheduler.getContentPane(), "Enable");
		PortalFixture.waitFor(() -> "Enabled".equals(cell(2)));
		choose(0);
		PortalFixture.click(scheduler.getContentPane(), "Delete");
		PortalFixture.click(PortalFixture.dialog("Delete task later1?"), "Yes");
		PortalFixture.waitFor(() -> scheduler.jtTask.getRowCount() == 0);

		// A click with no row selected brings up the No task selected message.
		choose(-1);
		PortalFixture.click(PortalFixture.dialog("No task selected for requested action."), "OK");
	}

	@Test
	void aPastDateIsRefusedAndDay31FollowsAShorterMonth() throws Exception {
		// The one-element array lets the event-thread lambda hand back the NowLater it built.
		NowLater[] nl = new NowLater[1];
		EventQueue.invokeAndWait(() -> nl[0] = new NowLater(null, null));
		EventQueue.invokeAndWait(() -> nl[0].planname.setText("a".repeat(30)));
		// A 30-character name draws no complaint: validateName answers null.
		assertNull(nl[0].validateName());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		LxCalPanel cal = nl[0].cal.calPanel;
		JRadioButton later = PortalFixture.find(nl[0], JRadioButton.class, b -> "Later".equals(b.getText()));
		EventQueue.invokeLater(later::doClick);
		PortalFixture.waitFor(() -> nl[0].cal.isShowing());
		// A date in last year is refused with a message, and the same calendar is used again
		// below.
		EventQueue.invokeAndWait(() -> cal.chYear.setSelectedItem("" + (year - 1)));
		PortalFixture.click(nl[0].cal, "OK");
		PortalFixture.click(PortalFixture.dialog("equal to or greater than the current date"), "OK");

		EventQueue.invokeAndWait(() -> {
			// Day 31 is picked in January of next year, then the month is switched to February in
			// the same event-thread task. The resulting date must fall on the 28th, or on the 29th
			// in a leap year, and Later must still be selected.
			cal.chYear.setSelectedItem("" + (year + 1));
			cal.chMon.setSelectedIndex(Calendar.JANUARY);
			JLabel d31 = PortalFixture.find(cal, JLabel.class, l -> "31".equals(l.getText()));
			d31.dispatchEvent(new MouseEvent(d31, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false));
			cal.chMon.setSelectedIndex(Calendar.FEBRUARY);
		});
		PortalFixture.click(nl[0].cal, "OK");
		PortalFixture.waitFor(() -> !nl[0].cal.isShowing());
		assertTrue(nl[0].getPlanDateString().matches((year + 1) + "-02-2[89] .*"), nl[0].getPlanDateString());
		assertTrue(later.isSelected());
	}
}
