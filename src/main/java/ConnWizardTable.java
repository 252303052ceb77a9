/*
 * Picks a renderer by column: column 0 uses the wizard's text renderer, columns 2 and higher its
 * parameter renderer, and column 1 keeps JTable's default.
 */
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class ConnWizardTable extends JTable
{
    final ConnWizard wizard;

    public TableCellRenderer getCellRenderer(int row, int column)
    {
        if(column == 0)
            return new ConnWizard.TextRenderer(wizard, 0);
        if(column >= 2)
            return new ConnWizard.ParamRenderer(wizard);
        return super.getCellRenderer(row, column);
    }

    ConnWizardTable(ConnWizard owner, TableModel model)
    {
        super(model);
        this.wizard = owner;
    }
}
