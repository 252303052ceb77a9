/*
 * A panel that shows a caller-supplied 2D array in a JTable; the model reads and writes that array
 * directly. It has two modes. After fixedRow is called, only column 0 is editable: one row is
 * locked and shown as a disabled checked box, and a cap limits how many column-0 Booleans can be
 * true. Otherwise, column 0 is read-only and per-row iFixedCells flags lock the other columns. The
 * column type comes from row 0, and non-numbers typed into Integer columns are rejected with a
 * dialog.
 */
import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class eChoiceTable extends JPanel {

  /**
   * Shared by reference with the model, so edits change the caller's array, and getData returns
   * that same array.
   */
  public Object [][] data;
  public String [] columnNames;
  MyTableModel myModel;
  int colcounts;

  /**
   * Indexed by row: a nonzero entry makes columns 1 and up read-only. It is only consulted while
   * no fixed row is set.
   */
  int [] iFixedCells;
  int iFixedRow = -1;
  int iMaxSelected = -1;
  /**
   * Counts true Booleans in column 0. fixedRow adds the initial count, and the model's setValueAt
   * keeps it current.
   */
  int iCntSelected;

  JTable table1;
  JScrollPane scrollPane;

  public void addColumnModelListener(TableColumnModelListener tcml) {
    table1.getColumnModel().addColumnModelListener(tcml);
  }

  public eChoiceTable (Object [][] datax, String [] colNamesx) {
    setLayout(new BorderLayout());

    data = datax;
    columnNames = colNamesx;

    myModel = new MyTableModel(this, data, columnNames);
    final TextRenderer textRenderer = new TextRenderer(this,JLabel.CENTER);
    final FixedCompanyRenderer fixedRenderer = new FixedCompanyRenderer(this);

    table1 = new JTable(myModel) {
       // Special renderers apply only when the number of selections is limited.
       public TableCellRenderer getCellRenderer(int row, int column) {
         if (iMaxSelected <= 0) return super.getCellRenderer(row,column);

         // Column 1 is centred. Column 0 of the fixed row always draws as a checked, disabled box,
         // whatever its value.
         if (column == 1) return textRenderer;
         else if (column == 0 && row == iFixedRow) return fixedRenderer;
         return super.getCellRenderer(row, column);
       }
    };
   
    // Reordering is off because the model looks up names and data by model column index.
    table1.setRowSelectionAllowed(false);
    table1.getTableHeader().setReorderingAllowed(false);
    table1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    scrollPane = new JScrollPane(table1);
    add(scrollPane, BorderLayout.CENTER);
  }

  public Object [][] getData() {
    return data;
  }

  /**
   * The arguments go straight to the model as row, column, despite their names.
   */
  public void setValueAt(Object oValue, int tab, int row) {
    myModel.setValueAt(oValue, tab, row);
  }

  public void fixedCells(int [] iTmp) {
    iFixedCells = iTmp;
  }

  /**
   * Adds every true Boolean in column 0, the fixed row included, to iCntSelected. Call it after
   * construction; it switches the table into capped mode.
   */
  public void fixedRow(int iRowNo, int iMaxOfTrue) {
    iFixedRow = iRowNo;
    iMaxSelected = iMaxOfTrue;
    for (int i=0; i<data.length; i++) {
      Object oTst = data[i][0];
      if (oTst instanceof Boolean) {
        if (((Boolean)oTst).booleanValue()) {
          iCntSelected++;
        }
      }
    }
  }

  public String [] getColNames() {
    return columnNames;
  }

  static class MyTableModel extends DefaultTableModel {
    final eChoiceTable table;

    public MyTableModel(eChoiceTable owner, Object [][] rows, String[] names) {
      super(rows,names);
      table = owner;
    }

    public MyTableModel (eChoiceTable owner, String[] names, int i) {
      super(names,i);
      table = owner;
    }

    public String getColumnName(int column) {
      return table.columnNames[column];
    }

    public boolean isCellEditable(int row, int column) {
      // Example with a cap of 3: at count 3, the boxes stay editable so one can be cleared, while
      // setValueAt refuses a new check. If the initial count exceeds the cap, no cell is editable.
      if (table.iFixedRow >= 0) {
        if (column == 0 && row != table.iFixedRow && table.iCntSelected <= table.iMaxSelected) return true;
        else return false;
      }

      // Column 0 is never editable in this mode.
      if (column < 1) {
        return false;
      } else if (table.iFixedCells == null) {
        return true;
      } else if (table.iFixedCells[row] == 0) {
        return true;
      } else {
        return false;
      }
    }

    public Object getValueAt(int row, int column) {
      return table.data[row][column];
    }

    public void setValueAt(Object aValue, int row, int column) {
      // Example with a cap of 2 and a count of 2: checking a false box finds no decrement, 2 < 2
      // fails, and the method returns without storing. Re-checking a true box drops the count to 1
      // and raises it back to 2.
      if (table.iMaxSelected > 0 && column == 0) {
        Object oTst = table.data[row][0];
        if (oTst instanceof Boolean) {
          if (((Boolean)oTst).booleanValue()) table.iCntSelected--;
        }
        if (aValue instanceof Boolean) {
          if (((Boolean)aValue).booleanValue()) {
            if (table.iCntSelected < table.iMaxSelected) table.iCntSelected++;
            else return;
          }
        }
      }
      // Row 0 decides whether a column holds Integers. Other input is parsed via toString, and a
      // failed parse leaves the cell unchanged after the dialog.
      if (table.data[0][column] instanceof Integer) {
        if (!(aValue instanceof Integer)) {
          try {
            table.data[row][column] = new Integer(aValue.toString());
          } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(table, "The " + "\"" 
                                       + getColumnName(column)
                                       + "\" column accepts "
                                       + "only integer values.");
            return;
          }
        } else {
           table.data[row][column] = aValue;
        }
      } else {
         table.data[row][column] = aValue;
      }
      fireTableCellUpdated(row, column);
    }

    /**
     * Row 0 decides the column class, so a Boolean column gets JTable's checkbox editor. This
     * needs at least one row with non-null values.
     */
    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }
  }

  static class TextRenderer extends DefaultTableCellRenderer {
    final eChoiceTable table;

      public TextRenderer(eChoiceTable owner, int align) {
        table = owner;
        setHorizontalAlignment(align);
    }
  }

  /**
   * Returns the same checkbox for every cell, ignoring value, selection and focus.
   */
  static class FixedCompanyRenderer extends JCheckBox implements TableCellRenderer {
     final eChoiceTable table;

     public Component getTableCellRendererComponent(JTable table, Object value,
                                           boolean isSelected, boolean hasFocus,
                                           int row, int column) {
        return this;
     }

     public FixedCompanyRenderer(eChoiceTable owner) {
        table = owner;
        setSelected(true);
        setHorizontalAlignment(JLabel.CENTER);
        setEnabled(false);
        setToolTipText("Company defined by connection in configuration");
     }
     
     /**
      * These empty overrides skip property-change and validation work that a shared stamp renderer
      * does not need.
      */
     protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
     public void validate() {}
     public void revalidate() {}
     public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

  }
}
