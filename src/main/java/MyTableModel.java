/*
 * A DefaultTableModel that only forwards its constructors and reports every cell as not editable,
 * giving read-only tables.
 */
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class MyTableModel extends DefaultTableModel
{
	  public MyTableModel() {super();}
	  public MyTableModel(Object[][] data, Object[] columnNames)
		  {super(data, columnNames);}
	  public MyTableModel(Vector data, Vector columnNames)
		  {super(data, columnNames);}
  	  public boolean isCellEditable(int row, int column) {return (false);}
  
}
