/*
 * A column model that reports the fixed total width passed to its constructor instead of summing
 * its columns' widths; every other override passes straight through to DefaultTableColumnModel.
 */
import java.util.Enumeration;

import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class eTableColumnModel extends DefaultTableColumnModel {
	int width;
	public void addColumnModeListener(TableColumnModelListener c) {
		 super.addColumnModelListener(c);
	}
	public eTableColumnModel(int w) {
		width = w;
	}
	public void addColumn(TableColumn c) {
		super.addColumn(c);
	}
	public Enumeration getColumns() {
		return super.getColumns();
	}
	public int getTotalColumnWidth() {
		return width;
	}
	public int getColumnIndex(Object c) {
		return super.getColumnIndex(c);
	}
	public TableColumn getColumn(int i) {
		return super.getColumn(i);
	}
}
