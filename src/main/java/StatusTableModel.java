/*
 * Wraps DefaultTableModel so the caller's row array stays updated alongside the model on each cell
 * write and data replacement.
 */
import javax.swing.table.DefaultTableModel;

// Table model whose cells cannot be edited by the user
class StatusTableModel extends DefaultTableModel
{
    private Object rowData[][];
    private Object columnNames[];
                              
	public StatusTableModel(Object[][] rowData, String[] columnNames)
    {        
		super(rowData, columnNames);        
	    this.rowData = rowData;
        this.columnNames = columnNames;
	}

    public boolean isCellEditable(int row, int mod) { return false; }    
             
	/**
	 * Negative indices are ignored; otherwise the value goes into both the array and the model.
	 */
	public void setValueAt(Object s, int row, int col)
	{
		if (row<0 || col<0) return;
		rowData[row][col]=s;

		super.setValueAt(s, row, col);
	}
    
    public void setDataVector (Object[][] rowData, String[] columnNames)
    {        
        this.rowData = rowData;
        this.columnNames = columnNames;
        super.setDataVector (rowData, columnNames);
    }
}
