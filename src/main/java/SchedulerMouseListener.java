import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/*
 * Mouse listener for the task table of the Scheduler:
 * updates the available actions for the selected task.
 */
class SchedulerMouseListener extends MouseAdapter {
	final Scheduler scheduler; 
	SchedulerMouseListener(Scheduler s) {
		scheduler = s;}
	public void mouseReleased(MouseEvent e) {
		// Releases over any component other than a JTable are ignored.
		if( !(e.getComponent() instanceof JTable) ) return;
		
		int r = scheduler.jtTask.getSelectedRow();
		if( r < 0 ) {
			scheduler.okMessage( "No task selected for requested action.");
		} else if (r >= scheduler.activeTasks.length) {
			scheduler.okMessage( "Task# " + r + "exceeds limit of "
									       + scheduler.activeTasks.length);
		} else 
			scheduler.setActions(r);

	}
}
