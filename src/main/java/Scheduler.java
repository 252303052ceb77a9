/*
 * Lists the scheduled tasks read through an LxmpConnection in a read-only, single-selection table
 * and runs the button actions on the task of one chosen row. init opens the connection, builds the
 * table and buttons, then fills the list. refreshList rebuilds the rows from activeTasks and
 * clears the choice, setActions records a row and enables the buttons that fit its task, and
 * actionPerformed checks that row before calling eTask. changeTask turns the combo-box indexes of
 * its dialog into repeat mode, day and minutes of the day.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The applet of the tree's Scheduler folder: the user's scheduled tasks and the
 * actions on them. A task chosen in the table with the mouse can be enabled,
 * disabled, changed (mail addresses, repeat mode, day and time) or deleted;
 * after each action the list is read again from the server.
 */
public class Scheduler extends eSwingApplet implements ActionListener {

	JTable jtTask;

	/**
	 * Row r of the table shows activeTasks[r]; refreshList rebuilds both together, so a table row
	 * index is also an index into this array.
	 */
	eTask[] activeTasks = new eTask[0];

	private static final String Title = "Scheduler";
	private static final String[] sColumns = { "Task", "Service", "State", "Next run",
			"Last run", "Repeat", "Day", "Time", "Last result" };
	private static final String[] sModes = { "Hourly", "Daily", "Weekly", "Monthly" };
	/**
	 * Repeat modes in the order of sModes, so a combo-box index in sModes picks the mode at the
	 * same index here.
	 */
	private static final int[] iModes = { eTask.TIM_HOURLY, eTask.TIM_DAILY, eTask.TIM_WEEKLY,
			eTask.TIM_MONTHLY };
	// daily tasks: weekday bits from bit 0 (Sunday)
	private static final String[] sDailyDays = { "Every day", "Monday to Friday", "Saturday and Sunday" };
	/**
	 * Masks matching sDailyDays by position: 127 sets all seven day bits, 62 sets bits 1 to 5
	 * (Monday to Friday), 65 sets bits 0 and 6 (Sunday and Saturday).
	 */
	private static final int[] iDailyDays = { 127, 62, 65 };

	private LxmpConnection lxmpCon;
	private DefaultTableModel tmTask;
	private eSwingButton jbEnable, jbDisable, jbChange, jbDelete, jbRefresh, jbClose;
	/**
	 * Row of the task the buttons act on; -1 means no row is chosen, which actionPerformed
	 * refuses.
	 */
	private int iRow = -1;

	void okMessage(String msg) {
		MessageDialog.okMessage(Title, msg);
	}

	public void init() {
		setStyle(Title);
		// The connection goes to the server of this applet's OutPost and stays open until destroy.
		lxmpCon = new LxmpConnection(super.getOutPost());
		String sMesg = null;
		// Opening fails either by returning false, with the reason from getErrorText, or by
		// throwing; both show the message, mark the applet as failed and skip building the view.
		try {
			if (!lxmpCon.openLxmpConnection())
				sMesg = lxmpCon.getErrorText();
		} catch (Exception e) {
			sMesg = LxmpUtils.getExceptionText(e);
		}
		if (sMesg != null) {
			okMessage(sMesg);
			setInitFailed();
			return;
		}

		Container con = getContentPane();
		con.setLayout(new BorderLayout());

		// Rows only display tasks; no cell accepts edits.
		tmTask = new DefaultTableModel(sColumns, 0) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		jtTask = new JTable(tmTask);
		LxPortal.setMainFont(jtTask);
		jtTask.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Columns keep their own widths, so a wide table scrolls sideways in the scroll pane
		// instead of being squeezed.
		jtTask.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jtTask.addMouseListener(new SchedulerMouseListener(this));
		con.add(new JScrollPane(jtTask), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jbEnable = addButton(buttons, "Enable");
		jbDisable = addButton(buttons, "Disable");
		jbChange = addButton(buttons, "Change");
		jbDelete = addButton(buttons, "Delete");
		jbRefresh = addButton(buttons, "Refresh");
		jbClose = addButton(buttons, "Close");
		con.add(buttons, BorderLayout.SOUTH);

		// The buttons must exist before this first fill, since refreshList disables four of them.
		refreshList();
	}

	private eSwingButton addButton(JPanel p, String caption) {
		eSwingButton b = new eSwingButton(caption, 80, 23);
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	/**
	 * The field is cleared after closing, so a second destroy does nothing.
	 */
	public void destroy() {
		if (lxmpCon != null) {
			lxmpCon.closeLxmpConnection();
			lxmpCon = null;
		}
	}

	/** Reads the task list from the server; no task is chosen afterwards. */
	private void refreshList() {
		// A null list from the server counts as no tasks, so the table empties instead of failing
		// on the loop.
		activeTasks = eTask.getAllTasks(lxmpCon);
		if (activeTasks == null)
			activeTasks = new eTask[0];
		tmTask.setRowCount(0);
		for (int i = 0; i < activeTasks.length; i++) {
			eTask t = activeTasks[i];
			String sDay, sTime;
			// A task whose day or time cannot be parsed gets blank Day and Time cells, both of
			// them even if only the time failed, and the rest of the list still shows.
			try {
				sDay = t.getDaySpec();
				sTime = t.getDayTime();
			} catch (NumberFormatException nfe) {
				sDay = sTime = "";
			}
			tmTask.addRow(new Object[] { t.taskNameShort, t.service, t.getExecState(), t.getNextExec(),
					t.getLastExec(), t.repeatMode, sDay, sTime, t.getLastTaskStatus() });
		}
		// Rebuilt rows may put a different task at a remembered index, so the choice is dropped
		// and the task buttons stay off until a row is chosen again.
		iRow = -1;
		jbEnable.setEnabled(false);
		jbDisable.setEnabled(false);
		jbChange.setEnabled(false);
		jbDelete.setEnabled(false);
	}

	/** enables the actions that fit the task in row r */
	void setActions(int r) {
		// r must be a valid index into activeTasks, or the lookup throws.
		iRow = r;
		eTask t = activeTasks[r];
		// Enable is offered only for a disabled task; Disable only for an enabled one whose repeat
		// mode is not TIM_ONCE.
		jbEnable.setEnabled(!t.isEnabled());
		jbDisable.setEnabled(t.isEnabled() && t.iRepeatMode != eTask.TIM_ONCE);
		jbChange.setEnabled(true);
		jbDelete.setEnabled(true);
	}

	public void actionPerformed(ActionEvent ae) {
		Object o = ae.getSource();
		// Close and Refresh work without a chosen task, so they are handled before the row check.
		if (o == jbClose) {
			getDesktopListener().unloadContent(getIndex());
			return;
		}
		if (o == jbRefresh) {
			refreshList();
			return;
		}
		// After a refresh iRow is -1, so any task button pressed before a new row is chosen ends
		// here.
		if (iRow < 0 || iRow >= activeTasks.length) {
			okMessage("No task selected for requested action.");
			return;
		}
		eTask t = activeTasks[iRow];
		boolean ok = true;
		String sAction = null;
		if (o == jbEnable) {
			sAction = "enabled";
			ok = t.enableTask(lxmpCon);
		} else if (o == jbDisable) {
			sAction = "disabled";
			ok = t.disableTask(lxmpCon);
		} else if (o == jbDelete) {
			// Deletion asks first; answering anything but yes returns without touching the server
			// or refreshing.
			if (MessageDialog.yesNoMessage(Title, "Delete task " + t.taskNameShort + "?") != MessageDialog.YES_OPTION)
				return;
			sAction = "deleted";
			ok = t.deleteTask(lxmpCon);
		} else if (o == jbChange) {
			sAction = "changed";
			// When changeTask returns false (cancelled or nothing changed) nothing is sent and the
			// list is not refreshed.
			if (!changeTask(t))
				return;
			ok = t.modifyTask(lxmpCon);
		}
		// ok stays true unless one of the branches ran and failed; the message then names the verb
		// set by that branch.
		if (!ok)
			okMessage("Task " + t.taskNameShort + " could not be " + sAction + ": " + t.getError());
		// The list is read again after a failure too, which also clears the chosen row.
		refreshList();
	}

	/**
	 * Asks for the task's mail addresses, repeat mode, day and time. Returns true when OK was
	 * pressed and something changed; the task then holds the new values.
	 */
	private boolean changeTask(eTask t) {
		eSwingTextField tfMailTo = new eSwingTextField(t.mailTo);
		eSwingTextField tfMailFrom = new eSwingTextField(t.mailFrom);
		JComboBox jcMode = new JComboBox(sModes);
		final JComboBox jcDay = new JComboBox();
		JComboBox jcHour = new JComboBox();
		JComboBox jcMins = new JComboBox();
		// One loop fills hours 00 to 23 and minutes 00 to 59; the zero padding keeps each item
		// equal to its index, so indexes convert straight back to numbers.
		for (int i = 0; i < 60; i++) {
			if (i < 24)
				jcHour.addItem((i < 10 ? "0" : "") + i);
			jcMins.addItem((i < 10 ? "0" : "") + i);
		}
		int iDayNbr = 0;
		int iTime = 0;
		// A time "HH:MM" such as "07:30" gives 7 * 60 + 30 = 450 minutes, later selected as hour
		// index 450 / 60 = 7 and minute index 450 % 60 = 30; any other length or a parse error
		// leaves 00:00.
		try {
			iDayNbr = t.getDayNbr();
			String sTime = t.getDayTime();
			if (sTime.length() == 5)
				iTime = Integer.parseInt(sTime.substring(0, 2)) * 60 + Integer.parseInt(sTime.substring(3));
		} catch (NumberFormatException nfe) {
			iTime = 0;
		}
		// Final copy of the day number for the mode listener below.
		final int iDay = iDayNbr;
		jcHour.setSelectedIndex(iTime / 60);
		jcMins.setSelectedIndex(iTime % 60);
		// Each change of repeat mode refills the day list for the new mode, preselecting the
		// task's original day number where it fits that mode.
		jcMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillDays(jcDay, ((JComboBox) e.getSource()).getSelectedIndex(), iDay);
			}
		});
		// Index of the task's repeat mode in iModes; a mode not found there starts the dialog at
		// index 2, Weekly.
		int m = 2;
		for (int i = 0; i < iModes.length; i++)
			if (iModes[i] == t.iRepeatMode)
				m = i;
		jcMode.setSelectedIndex(m);
		// Fills the day list for the starting mode directly.
		fillDays(jcDay, m, iDay);

		JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
		p.add(new JLabel("Mail to"));
		p.add(tfMailTo);
		p.add(new JLabel("Mail from"));
		p.add(tfMailFrom);
		p.add(new JLabel("Repeat"));
		p.add(jcMode);
		p.add(new JLabel("Day"));
		p.add(jcDay);
		JPanel pTime = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pTime.add(jcHour);
		pTime.add(new JLabel(" : "));
		pTime.add(jcMins);
		p.add(new JLabel("Time"));
		p.add(pTime);

		if (JOptionPane.showConfirmDialog(this, p, "Change Task " + t.taskNameShort,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return false;

		// Indexes become values: a daily index picks its mask (index 1 gives 62), a monthly index
		// gains one (index 0 gives day 1), a weekly index is the weekday and an hourly index is
		// the minute past the hour.
		int mode = iModes[jcMode.getSelectedIndex()];
		int day = jcDay.getSelectedIndex();
		if (mode == eTask.TIM_DAILY)
			day = iDailyDays[day];
		else if (mode == eTask.TIM_MONTHLY)
			day++;
		// an hourly task runs at the chosen minute past each hour and keeps its time of day
		int time = (mode == eTask.TIM_HOURLY) ? -1
				: jcHour.getSelectedIndex() * 60 + jcMins.getSelectedIndex();
		// The |= operator does not short-circuit, so every setter runs and stores its value even
		// after an earlier one has already reported a change.
		boolean changed = t.setMailTo(tfMailTo.getText());
		changed |= t.setMailFrom(tfMailFrom.getText());
		changed |= t.setTimeDetails(new int[] { mode, day, time });
		// Nothing changed: the user is told and false keeps actionPerformed from sending or
		// refreshing.
		if (!changed)
			okMessage("Task " + t.taskNameShort + " is unchanged.");
		return changed;
	}

	/** the day choices of a repeat mode (index into sModes), with day chosen where it fits */
	private static void fillDays(JComboBox jc, int mode, int day) {
		// mode is an index into iModes and sModes, not a mode constant; day is read in the meaning
		// of that mode.
		jc.removeAllItems();
		int sel = 0;
		switch (iModes[mode]) {
		case eTask.TIM_HOURLY:
			for (int i = 0; i < 60; i++)
				jc.addItem(i + " min past the hour");
			// For hourly tasks the day number is the minute past the hour, 0 to 59.
			sel = day;
			break;
		case eTask.TIM_DAILY:
			for (int i = 0; i < sDailyDays.length; i++) {
				jc.addItem(sDailyDays[i]);
				// Daily choices are matched by mask; a mask not in iDailyDays leaves sel at 0,
				// Every day.
				if (iDailyDays[i] == day)
					sel = i;
			}
			break;
		case eTask.TIM_WEEKLY:
			for (int i = 0; i < 7; i++)
				jc.addItem(eTask.getWeekDay(i));
			sel = day;
			break;
		case eTask.TIM_MONTHLY:
			for (int i = 1; i <= 31; i++)
				jc.addItem("Day " + i);
			// Days 1 to 31 sit at items 0 to 30.
			sel = day - 1;
			break;
		}
		// An out-of-range value, such as mask 62 kept after switching to Monthly (sel 61), leaves
		// the list on whichever item the combo box selected by itself.
		if (sel >= 0 && sel < jc.getItemCount())
			jc.setSelectedIndex(sel);
	}
}
