import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Mouse listener for the plan table of the status dialog.<br /><br />
 * To control the dynamic refresh on the table two listeners are combined:<ul>
 *	<li> mouse press listener </li>
 *	<li> mouse release listener </li>
 * </ul>
 */
class TableMouseListener extends MouseAdapter {
  final StatConfiguration owner;

  public void	mousePressed(MouseEvent e) {

    // Pressing suspends owner.valueChanged; releasing clears the flag and reads details once for
    // the final selection.
    if (e.getComponent() instanceof JTable)
       owner.bMousePressed = true;
  }

  TableMouseListener(StatConfiguration owner) {
    this.owner = owner;
  }

  public void	mouseReleased(MouseEvent e) {

    if (e.getComponent() instanceof JTable) {
	owner.bMousePressed = false;
	owner.readPlanDetails(false);
    }
  }
}
