/*
 * Builds a modal dialog that lists string rows under column headings, with a single Close button.
 * The constructor sets up the table model, column widths, scroll pane and button row but does not
 * show the dialog. The caller must call setVisible, and Close only hides it again.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

public class ViewDetails extends JDialog implements ActionListener {

	public ViewDetails(
			Container parent, String title, String[] heading, String[][] rows, int[] size, int cWidth, int cHeight) {

		// The owner is the frame that holds parent; true makes the dialog modal, so showing it
		// blocks until it is hidden.
		super(JOptionPane.getFrameForComponent(parent), title, true);
        setResizable(false);

        eSwingButton closeB = new eSwingButton("Close");
        closeB.setToolTipText("Close window");
        closeB.addActionListener(this);
        setSize(cWidth, cHeight);

        DefaultTableModel dtm = new MyTableModel();
        JTable listTable = new JTable(dtm);
        listTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The table area is 50 pixels smaller than the dialog and the scroll pane 80 pixels
        // shorter, leaving room for the button row; a 600x400 dialog gives a 550x320 scroll pane.
        listTable.setPreferredScrollableViewportSize(new Dimension(cWidth - 50, cHeight-50));
        listTable.getTableHeader().setReorderingAllowed(false);
        listTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
		listTable.setRowSelectionAllowed(false);
		listTable.setCellSelectionEnabled(false);
		listTable.setEditingRow(0);

        dtm.setDataVector(rows, heading);

		// Called after setDataVector, which rebuilds the table's columns, so the widths from size
		// apply to the final columns.
		TableView.calcColumnSizes(listTable, size);

        JScrollPane listScrollPane= new JScrollPane(listTable);
        listScrollPane.setPreferredSize(new Dimension(cWidth - 50, cHeight - 80));
        listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel listPanel= new JPanel();
        listPanel.setBorder(new EtchedBorder());
        listPanel.add(listScrollPane);

        getContentPane().setLayout(new BorderLayout());
		getContentPane().add(listPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeB);
        buttonPanel.requestDefaultFocus();
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		validate();
    }




    public void actionPerformed(ActionEvent e) {
        String selected= e.getActionCommand();
		// Only the "Close" command is handled; the dialog is hidden, not disposed, so the same
		// instance can be shown again.
		if (selected.equals("Close")) {
            setVisible(false);
            return;
		}
    }
  }
