/*
 * Edits the server's list of IP address filters in a table, where each entry is an address, a mask
 * and any of four options SRV, LDF, LCM and LCS, held as bits 0x01, 0x02, 0x04 and 0x08. init
 * opens the connection, loadData reads lines of the form "options;ip;mask" into an IPdata
 * snapshot, and tableFormat turns that snapshot into the Data array that the table model reads and
 * writes. Add and Delete resize Data in step with the model's own rows. On OK or Cancel,
 * dataChanged rebuilds a second IPdata from the table and compares it with the snapshot, and OK
 * writes it back through externalFormat before the panel unloads.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class IPMaintenance extends eSwingApplet implements ActionListener, MouseListener {

    TemplateTableModel table;
    JTable myTable;
    Container cPane;
    JScrollPane scrollPane;

    eSwingButton cancelButton;
    eSwingButton okButton;
    eSwingButton chkButton;
    eSwingButton rowAdd, delRow;
    eSwingPanelFrame panel1, panel2;
    JPanel panel3, panelMain, rowModPanel;

    String name;
    String fileData;
    /**
     * writeFlag is set by writeFileData and read right after by the OK handler; false keeps the
     * panel open after a failed save.
     */
    boolean defaultIPExists, writeFlag;
    LxmpConnection lxmpObject;
    Vector[] IPVector = new Vector[15];
    Hashtable IPHash = new Hashtable();
    boolean conCheck;
    int selected;
    Frame frame;
    Container conPane;

    /**
     * Row storage the model really reads: TemplateTableModel.getValueAt returns Data[row][col],
     * while the DefaultTableModel row count comes from its own vector, so every path that adds or
     * removes rows must resize Data to the same count.
     */
    Object[][] Data;
    /**
     * intData holds the addresses as loaded and stays unchanged; curData is rebuilt from the table
     * by dataChanged on each button press and is what writeFileData sends.
     */
    private IPdata intData, curData;
    static final String[] columnNames = {"IP Address", "MASK", "SRV", "LDF", "LCM", "LCS"};
    private static final String sMesgTitle = "IP Address Maintenance";

    /**
     * Prototype row whose element classes give getColumnClass its answers: String for the address
     * and mask, Boolean for the four options, so JTable draws those as check boxes.
     */
    static Object[] myData =
            {new String(""), new String(""), new Boolean(false), new Boolean(false), new Boolean(false), new Boolean(false)};

    /**
     * Removes the selected row from both Data and the model, then selects the row that moved into
     * its place, or the new last row when the last one was removed.
     */
    private void deleteTableRow() {
        int ii, jj;

        int selectedRow = myTable.getSelectedRow();
        if (selectedRow < 0 || selectedRow >= myTable.getRowCount()) {
            myMsg("Please select a row and than delete", -1);
            return;
        }
        // Data is shrunk before removeRow fires its event, so any getValueAt made while the table
        // reacts stays inside the new array. Example: deleting row 1 of 3 copies row 0, then old
        // row 2 into index 1.
        Object[][] tempData = Data;
        int numRows = myTable.getRowCount();
        Data = new Object[numRows - 1][6];

        for (ii = 0; ii < selectedRow; ii++)
            for (jj = 0; jj < 6; jj++)
                Data[ii][jj] = tempData[ii][jj];

        for (ii = selectedRow; ii < numRows - 1; ii++)
            for (jj = 0; jj < 6; jj++)
                Data[ii][jj] = tempData[ii + 1][jj];

        table.removeRow(selectedRow);
        table.fireTableDataChanged();
        table.fireTableStructureChanged();

        // Example: with 3 rows and row 2 deleted, 2 rows remain and the selection moves to row 1.
        if (selectedRow >= myTable.getRowCount())
            selectedRow--;

        // the table may be empty now
        if (selectedRow >= 0)
            myTable.setRowSelectionInterval(selectedRow, selectedRow);

        myTable.validate();
        return;
    }

    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
    }

    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // Ties the editing row to the row just selected by the press.
        myTable.setEditingRow(myTable.getSelectedRow());
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
    }

    /**
     * Closes the server connection and re-enables the tool entry for this panel so it can be
     * opened again.
     */
    public void destroy() {
        if (lxmpObject != null) {
            lxmpObject.closeLxmpConnection();
            lxmpObject = null;
        }
        ToolObj.setToolEnabled(ToolObj.TOOL_IP_MAINT, true);
    }

    /**
     * Reads the stored filter lines into intData and returns true only when at least one line came
     * back; on a missing connection, an exception or an empty reply, intData stays an empty
     * IPdata.
     */
    private boolean loadData() {

        // Set first so intData is never null, because init calls tableFormat on it whatever this
        // returns.
        intData = new IPdata(0);

        if (conCheck == false) return false;

        String[] fileLines = null;
        try {
            fileLines = LxmpUtils.getIPAddresses(lxmpObject);
        } catch (Exception ex) {
            LxmpUtils.ConsMesg("IPAddressMaintenance: error read data - " + ex.getMessage());
            return false;
        }

        if (fileLines == null || fileLines.length <= 0)
            return false;

        intData = new IPdata(fileLines.length);

        for (int ii = 0; ii < fileLines.length; ii++) {
            int optMap = 0;

            StringTokenizer line = new StringTokenizer(fileLines[ii], ";");

            String token = line.nextToken();

            for (StringTokenizer optToks = new StringTokenizer(token, ","); optToks.hasMoreTokens(); ) {
                String option = optToks.nextToken().trim();
                if (option.equals("SRV"))
                    optMap |= 0x01;
                else if (option.equals("LDF"))
                    optMap |= 0x02;
                else if (option.equals("LCM"))
                    optMap |= 0x04;
                else if (option.equals("LCS"))
                    optMap |= 0x08;
            }

            /* final - add to structure */
            String ipValue = line.nextToken();
            String maskValue = line.nextToken();
            // addRow merges a repeated address and mask by OR-ing their options, and drops a line
            // whose options map to 0.
            intData.addRow(ipValue, maskValue, optMap);
        }
        return true;
    }

    /**
     * Sends curData to the server and records the outcome in writeFlag, which starts true so that
     * an empty list (externalFormat returns null) counts as success without a write. A false
     * result from putIPAddresses or an exception both clear writeFlag and show the error. curData
     * must be filled by dataChanged first.
     */
    private void writeFileData() {
        String[] ipAddrs = curData.externalFormat();
        writeFlag = true;
        if (ipAddrs == null) return;
        try {
            if (!LxmpUtils.putIPAddresses(lxmpObject, ipAddrs)) {
                writeFlag = false;
                myMsg("The IP addresses could not be saved: " + lxmpObject.getErrorText(), -1);
            }
        } catch (Exception ex) {
            writeFlag = false;
            LxmpUtils.ConsMesg("IPAddressMaintenance: error write data - " + ex.getMessage());
            myMsg("The IP addresses could not be saved: " + ex.getMessage(), -1);
        }
    }

    /**
     * Runs the same checks as cell editing on every row and shows a message for each problem it
     * finds; it returns nothing and changes no data.
     */
    private void checkTableData() {
        int ipRow, ipCol;
        Object ipData;

        int rowCount = myTable.getRowCount();

        for (ipRow = 0; ipRow < rowCount; ipRow++) {
            boolean any = false;

            // Columns 0 and 1 go through parameterValidation; for columns 2 to 5 the loop stops at
            // the first checked option, which works because the text columns come first.
            for (ipCol = 0; ipCol <= 5; ipCol++) {
                if (ipCol <= 1) // String column
                {
                    ipData = myTable.getValueAt(ipRow, ipCol);
                    if (ipData == null) {
                        myMsg("The IP Address field should not be empty.\nSee row " + (ipRow + 1), -1);
                    } else {
                        parameterValidation(ipData.toString().trim(), ipRow + 1);
                    }
                } else // Boolean Column
                {
                    ipData = myTable.getValueAt(ipRow, ipCol);
                    if (ipData != null) {
                        Boolean data = (Boolean) ipData;
                        if (data.booleanValue()) {
                            any = true;
                            break;
                        }
                    }
                }
            }

            // A row with all four options off is reported, since addRow would drop it when the
            // table is compared and saved.
            if (!any)
                myMsg("At least one option should be selected in row " + (ipRow + 1) + ".", -1);
        }
        return;
    }

    /**
     * Handles every button. A cell still being edited is committed first, so setValueAt validates
     * and stores it before any data is read.
     */
    public void actionPerformed(ActionEvent ae) {

        if (myTable.isEditing()) {
            CellEditor cellEditor = myTable.getCellEditor();
            if (cellEditor != null)
                cellEditor.stopCellEditing();
        }

        if (ae.getSource() == rowAdd) {
            addTableRow();
            return;
        }
        if (ae.getSource() == delRow) {
            deleteTableRow();
            return;
        }

        /* is anything changed */
        boolean hasData = dataChanged();

        if (ae.getSource() == chkButton) {
            checkTableData();
            return;
        }
        if (ae.getSource() == okButton) {
            if (hasData) {
                writeFileData();
                // A failed save leaves the panel open with the edits in place.
                if (!writeFlag) return;
            }
            getDesktopListener().unloadContent(getIndex());
            return;
        }
        if (ae.getSource() == cancelButton) {
            if (hasData) {
                int res = myMsg("Do you want to exit IP Address Maintenance without saving changes?", 0);
                // Only a dialog result of 0 goes on to unload without saving.
                if (res != 0) return;
            }
            getDesktopListener().unloadContent(getIndex());
            return;
        }
    }

    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
    }

    /**
     * Returns false and shows a message when the text is empty or contains anything but digits and
     * dots; example: "10.0.0.a" stops at 'a'. Only the characters are checked, not the number or
     * range of the dotted parts.
     */
    boolean parameterValidation(String para, int row) {
        int length = para.length();
        if (length <= 0) {
            myMsg("IP address field in row " + row + " cannot be empty", -1);
            return false;
        }

        for (int i = 0; i < length; i++) {
            char chk = para.charAt(i);
            if ((chk >= '0' && chk <= '9') || chk == '.') continue;
            myMsg("Only numbers and . are allowed in this field in row " + row, -1);
            return false;
        }
        return true;
    }

    private void addTableRow() {
        Object[] rowData =
                {new String(""), new String("255.255.255.0"), new Boolean(true), new Boolean(false), new Boolean(false), new Boolean(false)};

        Object[][] tempData = Data;

        int rowCount = table.getRowCount();
        // When Data is null no old rows are copied.
        if (rowCount <= 0 || tempData == null) rowCount = 0;
        Data = new Object[rowCount + 1][6];

        for (int ii = 0; ii < rowCount; ii++)
            for (int jj = 0; jj < 6; jj++)
                Data[ii][jj] = tempData[ii][jj];

        // Data already has the extra slot when addRow fires, keeping getValueAt within bounds; the
        // new slot is filled from rowData just after.
        table.addRow(rowData);
        table.fireTableStructureChanged();

        int lastRow = table.getRowCount() - 1;
        myTable.setEditingRow(lastRow);

        for (int ii = 0; ii < 6; ii++)
            Data[lastRow][ii] = rowData[ii];

        table.fireTableDataChanged();

        myTable.setRowSelectionInterval(lastRow, lastRow);
        TableView.scrollToVisible(myTable, lastRow, 0);
        myTable.validate();
    }

    /**
     * Shows a dialog owned by frame under this panel's title; the int result is what the Cancel
     * branch tests.
     */
    public int myMsg(String str, int type) {
        return MessageDialog.Message(frame, str, sMesgTitle, -1, type);
    }

    /**
     * Order matters: the connection is opened before loadData, Data must exist before the model is
     * built, and messages wait until frame is known.
     */
    public void init() {
        setStyle("Create/Modify IP Address Filters");
        try {
            lxmpObject = new LxmpConnection();
            conCheck = lxmpObject.openLxmpConnection();
        } catch (Exception e) {
            conCheck = false;
            LxmpUtils.ConsMesg("IPAddressMaintenance: error open connection - " + e.getMessage());
        }

        // False both when there is no connection and when the server returned no lines; the checks
        // at the end tell the two apart by conCheck.
        defaultIPExists = loadData();

        Data = intData.tableFormat();
        table = new TemplateTableModel(this, Data, columnNames);
        myTable = new JTable(table);
        cPane = getContentPane();

        conPane = cPane;
        scrollPane = new JScrollPane(myTable);

        panelMain = new JPanel();
        panelMain.setLayout(new BorderLayout());

        rowModPanel = new JPanel();
        rowModPanel.setPreferredSize(new Dimension(300, 40));
        rowModPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));

        panel3 = new JPanel();
        panel3.setPreferredSize(new Dimension(300, 50));
        panel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 13));

        panel2 = new eSwingPanelFrame(350, 350, "IP Address Filters");
        panel2.setLayout(new BorderLayout());

        rowAdd = new eSwingButton("Add");
        rowAdd.setToolTipText("Click here to add a row");
        delRow = new eSwingButton("Delete");
        delRow.setToolTipText("Select a row and click here to delete");

        chkButton = new eSwingButton("Check");
        chkButton.setToolTipText("Current data is checked for correctness");
        chkButton.addActionListener(this);
        okButton = new eSwingButton("OK");
        okButton.setToolTipText("Press OK to save valid data and quit");
        okButton.addActionListener(this);
        cancelButton = new eSwingButton("Cancel");
        cancelButton.setToolTipText("Click here to quit (without saving)");
        cancelButton.addActionListener(this);

        panel3.add(chkButton);
        panel3.add(okButton);
        panel3.add(cancelButton);

        myTable.addMouseListener(this);
        rowAdd.addActionListener(this);
        delRow.addActionListener(this);

        doLayout();

        cPane.setLayout(new BorderLayout());
        myTable.setDoubleBuffered(true);
        myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        myTable.setRowHeight(17);
        myTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
        myTable.setColumnSelectionAllowed(false);
        myTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        myTable.setRowSelectionAllowed(true);
        myTable.setColumnSelectionAllowed(false);
        myTable.getTableHeader().setReorderingAllowed(false);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBounds(25, 40, 350, 250);
        panel2.add(scrollPane, BorderLayout.CENTER);
        panel2.add(rowModPanel, BorderLayout.SOUTH);
        scrollPane.doLayout();
        rowModPanel.add(rowAdd);
        rowModPanel.add(delRow);
        panelMain.add(panel2, BorderLayout.CENTER);
        panelMain.add(panel3, BorderLayout.SOUTH);
        cPane.add(panelMain, BorderLayout.CENTER);

        // Walks up the container tree to the enclosing Frame, which myMsg uses as the dialog
        // owner.
        while (!(conPane instanceof Frame))
            conPane = conPane.getParent();

        frame = (Frame) conPane;

        if (conCheck == false)
            myMsg("Could not connect to the server. Changes cannot be saved.", -1);
        else if (defaultIPExists == false)
            myMsg("No IP Address was found to be enabled for accessing " + LxPortal.sPortalName + ".", -1);
        setVisible(true);
    }

    /**
     * Rebuilds curData from the table's current cells and returns true when it differs from
     * intData. Rows with an empty address or mask, or no option checked, are left out by addRow,
     * so an untouched default row on an empty list does not count as a change.
     */
    private boolean dataChanged() {
        int row;
        String ipName, ipMask;

        int rowCount = myTable.getRowCount();
        curData = new IPdata(rowCount);

        for (row = 0; row < rowCount; row++) {
            ipName = (String) myTable.getValueAt(row, 0);
            ipMask = (String) myTable.getValueAt(row, 1);
            int optMap = 0;

            Boolean curSelOption = (Boolean) myTable.getValueAt(row, 2);
            if (curSelOption.booleanValue())
                optMap |= 0x01;
            curSelOption = (Boolean) myTable.getValueAt(row, 3);
            if (curSelOption.booleanValue())
                optMap |= 0x02;
            curSelOption = (Boolean) myTable.getValueAt(row, 4);
            if (curSelOption.booleanValue())
                optMap |= 0x04;
            curSelOption = (Boolean) myTable.getValueAt(row, 5);
            if (curSelOption.booleanValue())
                optMap |= 0x08;

            curData.addRow(ipName, ipMask, optMap);
        }
        return intData.notIdentical(curData);
    }

    /**
     * Table model whose cell values are read from and written to owner.Data; the superclass vector
     * supplies the row count and is reloaded from Data after each edit.
     */
    static class TemplateTableModel extends DefaultTableModel {

        final IPMaintenance owner;

        public TemplateTableModel(IPMaintenance owner, Object[][] data, String[] columnNames) {

            super(data, columnNames);
            this.owner = owner;
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public Object[][] getData() {
            return owner.Data;
        }

        /**
         * Checks an address or mask edit before storing it; a rejected value shows a message and
         * leaves Data as it was. Boolean columns are stored without checks.
         */
        public void setValueAt(Object value, int row, int column) {
            String aco, bco;
            String aip;
            int rowCount = owner.myTable.getRowCount();

            if (row < 0 || row >= rowCount) return;

            if (column < 2) {
                String curName = value.toString().trim();
                if (curName.length() <= 0) {
                    String items = "IP address";
                    if (column > 0) items += " mask";
                    owner.myMsg("Please give a valid " + items, -1);
                    return;
                }

                if (owner.parameterValidation(curName, row + 1) == false)
                    return;

                // aip becomes the row's address and aco its mask as they would be after the edit.
                if (column == 0) {
                    aip = value.toString();
                    aco = (owner.myTable.getValueAt(row, 1)).toString();
                } else {
                    aip = (owner.myTable.getValueAt(row, 0)).toString();
                    aco = value.toString();
                }
                for (int count = 0; count < owner.myTable.getRowCount(); count++) {
                    if (count == row) continue;
                    bco = (owner.myTable.getValueAt(count, 0)).toString();
                    String bip = (owner.myTable.getValueAt(count, 1)).toString();
                    if (aip.equals(bco) && aco.equals(bip)) {
                        owner.myMsg("IP address and mask combination already exists.\nPlease give another value.", -1);
                        return;
                    }
                }
            }
            owner.Data[row][column] = value;
            // Reloads the superclass rows from Data so both keep the same size and content.
            setDataVector(owner.Data, columnNames);
            fireTableCellUpdated(row, column);
            fireTableStructureChanged();
            fireTableDataChanged();
        }

        public Object getValueAt(int row, int col) {
            return owner.Data[row][col];
        }

        public void setDataVector(Object[][] data, String[] columnNames) {
            super.setDataVector(data, columnNames);
        }

        public Class getColumnClass(int column) {
            return IPMaintenance.myData[column].getClass();
        }

    }

    /**
     * List of address and mask pairs with their option bits, with room for at most iSize rows;
     * iPresent counts the rows filled.
     */
    class IPdata {

        int iSize, iPresent;
        Object[][] iData;

        /**
         * Produces the server lines, grouped by option value from 15 down to 1 and in row order
         * within each group; example: rows with values 1, 5, 1 give the value-5 line first, then
         * the two value-1 lines. Returns null when there are no rows.
         */
        public String[] externalFormat() {
            if (iPresent == 0) return null;
            Vector temp = new Vector(iPresent);

            for (int bitMap = 15; bitMap > 0; bitMap--)
                for (int row = 0; row < iPresent; row++) {
                    if (((Integer) iData[row][2]).intValue() == bitMap) {
                        temp.addElement(makeLine((String) iData[row][0], (String) iData[row][1], bitMap));
                        // Emitted rows are set to 0, which no pass matches, so after this call
                        // every option value in the object is 0.
                        iData[row][2] = new Integer(0);
                    }
                }

            int sz = temp.size();
            if (sz <= 0) return null;

            String[] tempStr = new String[sz];
            for (int tp = 0; tp < sz; tp++)
                tempStr[tp] = (String) temp.elementAt(tp);

            return tempStr;
        }

        public IPdata(int size) {
            iPresent = 0;
            if (size <= 0) {
                iData = null;
                iSize = 0;
                return;
            }
            iSize = size;
            iData = new Object[iSize][3];
        }

        private String makeLine(String ipName, String ipMask, int value) {
            String value_toks = null;

            if ((value & 0x01) != 0)
                value_toks = "SRV";

            if ((value & 0x02) != 0) {
                if (value_toks == null)
                    value_toks = "LDF";
                else
                    value_toks += ", LDF";
            }

            if ((value & 0x04) != 0) {
                if (value_toks == null)
                    value_toks = "LCM";
                else
                    value_toks += ", LCM";
            }

            if ((value & 0x08) != 0) {
                if (value_toks == null)
                    value_toks = "LCS";
                else
                    value_toks += ", LCS";
            }
            return value_toks + ";" + ipName + ";" + ipMask;
        }

        /**
         * Ignores null, empty or option-less entries.
         */
        public void addRow(String ip, String ipMask, int mapValue) {
            if (ip == null || ipMask == null || mapValue == 0)
                return;

            String trimIPAddr = ip.trim();
            String trimIPMask = ipMask.trim();
            if (trimIPAddr.length() <= 0 || trimIPMask.length() <= 0)
                return;

            for (int row = 0; row < iPresent; row++) {
                if (((String) iData[row][0]).equals(trimIPAddr) &&
                        ((String) iData[row][1]).equals(trimIPMask)) {
                    int oldValue = ((Integer) iData[row][2]).intValue();
                    oldValue |= mapValue;
                    iData[row][2] = new Integer(oldValue);
                    return;
                }
            }
            // Rows past capacity are dropped; loadData and dataChanged size the object to the
            // input line or table row count, which merging can only reduce.
            if (iPresent < iSize) {
                iData[iPresent][0] = trimIPAddr;
                iData[iPresent][1] = trimIPMask;
                iData[iPresent][2] = new Integer(mapValue);
                iPresent++;
            }
        }

        public Object[][] tableFormat() {
            Boolean ON = new Boolean(true);
            Boolean OFF = new Boolean(false);
            int bMap;

            if (iPresent <= 0) {

                Object[][] tempData = new Object[1][6];

                tempData[0][0] = new String("");
                tempData[0][1] = new String("255.255.255.0");
                tempData[0][2] = ON;
                tempData[0][3] = OFF;
                tempData[0][4] = OFF;
                tempData[0][5] = OFF;

                return tempData;
            }

            Object[][] tempData = new Object[iPresent][6];

            for (int r = 0; r < iPresent; r++) {
                tempData[r][0] = iData[r][0];
                tempData[r][1] = iData[r][1];
                tempData[r][2] = OFF;
                tempData[r][3] = OFF;
                tempData[r][4] = OFF;
                tempData[r][5] = OFF;

                bMap = ((Integer) iData[r][2]).intValue();
                if ((bMap & 0x01) != 0)
                    tempData[r][2] = ON;
                if ((bMap & 0x02) != 0)
                    tempData[r][3] = ON;
                if ((bMap & 0x04) != 0)
                    tempData[r][4] = ON;
                if ((bMap & 0x08) != 0)
                    tempData[r][5] = ON;
            }
            return tempData;
        }

        /**
         * Order-insensitive comparison. Because addRow keeps each address and mask pair unique,
         * equal row counts plus every row of cmp matching a row here in address, mask and options
         * means the two lists hold the same entries.
         */
        public boolean notIdentical(IPdata cmp) {
            if (cmp.iPresent != iPresent) {
                return true;
            }

            if (iPresent == 0) return false;

            for (int i = 0; i < iPresent; i++) {
                String ip = (String) cmp.iData[i][0];
                String ipmask = (String) cmp.iData[i][1];
                int ipmap = ((Integer) cmp.iData[i][2]).intValue();

                boolean found = false;
                for (int count = 0; count < iPresent; count++)
                    if (ip.equals((String) iData[count][0])
                            && ipmask.equals((String) iData[count][1])
                            && ipmap == ((Integer) iData[count][2]).intValue()) {
                        found = true;
                        break;
                    }
                if (found == false)
                    return true;
            }
            return false;
        }

    }
}
