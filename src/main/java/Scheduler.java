import javax.swing.JTable;

/**
 * The applet of the tree's Scheduler folder: the user's scheduled tasks and the
 * actions on them.
 */
public class Scheduler extends eSwingApplet {

	JTable jtTask;

	eTask[] activeTasks = new eTask[0];

	void okMessage(String msg) {
		MessageDialog.okMessage(msg);
	}

	/** enables the actions that fit the task in row r */
	void setActions(int r) {
	}
}
