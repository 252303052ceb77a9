/*
 * Builds a Swing panel that shows the results of a scan, one tabbed pane per question. The
 * constructor fetches scan data through wrapDom. preparePresentation turns each connection's
 * questions and events into tabbed panes and registers them as CardLayout cards under string ids.
 * It also records those ids per connection name in connectionTable. In tree mode formNodes turns
 * that table into a JTree, and selecting a node shows the matching card; otherwise only the card
 * container is shown. A right-button popup draws customized bar, pie, plot and line charts into
 * the clicked pane, or prints or saves the selected chart.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The panel is its own LxTreeListener, so tree clicks come back to clickedNode here. The drag,
 * rename, delete and movement callbacks further down answer with fixed values.
 */
public class PresentationPanel extends JPanel implements LxTreeListener {
    /**
     * Holds the number of the question most recently passed through processQuestion; it is
     * overwritten for every question.
     */
    private String questionInfo = "";

    private static final boolean NEW_STYLE = true;

    /**
     * The applet given to the constructor. preparePresentation needs it non-null to synthesize a
     * placeholder question for a connection that has events but no questions.
     */
    private GenericApplet callBack;

    /**
     * Starts as one chart and is replaced by a fresh eChart on every DrawPieChart call; none of
     * the tabs shown here are built from it.
     */
    private eChart graph = new eChart();

    /**
     * Loaded from critical16.gif in createGui and used by the tree renderer for connection leaves.
     * It stays null when the icon URLs fail, because that exception is swallowed.
     */
    ImageIcon criticalIcon;

    /**
     * Owner frame for the customized-graph dialogs and for MyPopup messages; the constructor falls
     * back to LxPortal.parentFrame when given null.
     */
    Frame MyFrame;

    /**
     * Backslash prefix stripped from a column by removeFirstPart. It is reset to null per question
     * and per matrix. When non-null, QuestionInfo adds a "Registry Key" row that shows it.
     */
    private String sNewCol0Hdr;

    private static final String[] conTitle = { "Parameter", "Value" };

    /**
     * Starts true in the constructor and turns false when there is no scan data, no connection
     * data or no output at all; makePanel reports false as "#stop#".
     */
    public boolean Loaded;

    /**
     * Wraps LxTabContainer. It becomes the right side of the split pane in tree mode, or the whole
     * panel otherwise.
     */
    JPanel basePanel;

    JTree tree;

    MyTreeCellRenderer renderer;

    private JSplitPane splitPane;

    JScrollPane treeView;

    private Font treeFont;

    private int DividerLocation;

    /**
     * Root "Connections" node built by formNodes and used as the root of the tree model.
     */
    DefaultMutableTreeNode dumm;

    /**
     * Receives clickedNode from TreeMouseListener; createGui points it at this panel.
     */
    LxTreeListener lxtl;

    /**
     * Starts at 1; TreeMouseListener sets it to the clicked row minus one.
     */
    int selectedIndex;

    final int windowHeight = 460;

    final int leftWidth = 200;

    final int rightWidth = 340;

    /**
     * 200 + 340 = 540. This width and the 460 height are passed to every TableView, and the split
     * pane's preferred size is built from them.
     */
    final int windowWidth = leftWidth + rightWidth;

    CardLayout TabLayout;

    /**
     * Cards are keyed by id: "Q<connection>#<question>" for question panes,
     * "E<connection>#<event>" for event panes that found no question pane, and "C#<connection>"
     * for connection parameter panels. setQuestionTab switches between them.
     */
    JPanel LxTabContainer;

    /**
     * Holds the Add submenu, Print and Save. showPopup enables Print and Save per selected tab
     * before showing it.
     */
    JPopupMenu LxPopUp;

    JMenu addmenu;

    JMenuItem addBarChart;

    JMenuItem addPieChart;

    JMenuItem addLineChart;

    JMenuItem addPlotChart;

    JMenuItem print;

    JMenuItem save;

    /**
     * Answer of the question being processed or acted on. processQuestion, showPopup and every
     * WizAction event overwrite it.
     */
    Answer LxAnswer;

    /**
     * Detail description of the last processed question. It is used as the chart title for both
     * automatic and customized charts.
     */
    String Title;

    /**
     * Modal dialog for choosing two columns and a tab name for customized bar, pie and plot
     * graphs. The same instance is reused and only its title changes.
     */
    JDialog columnInfoDialog;

    eSwingComboBox jccol1;

    eSwingComboBox jccol2;

    JLabel jl1;

    JLabel jl2;

    JLabel jlTabTitle;

    JTextField jtTabTitle;

    JButton custDlgOK;

    JButton custDlgCn;

    /**
     * Output matrix of the current answer, indexed [row][column]. WizAction reloads it from
     * clickedQuestion on each event.
     */
    String[][] Data;

    /**
     * Column names of the current answer, filled from the question's column names when the answer
     * has none.
     */
    String[] answerColumns;

    int c1;

    int c2;

    /**
     * These three flags record which Add menu item opened columnInfoDialog. The OK handler draws
     * that kind of chart and clears its flag; Cancel clears all three.
     */
    boolean fromBarChart;

    boolean fromPieChart;

    boolean fromPlotChart;

    /**
     * Modal dialog with one checkbox per column, used for customized line charts.
     */
    JDialog custLineChartDialog;

    JPanel custLinePanel1;

    JPanel custLinePanel2;

    JPanel custLinePanel3;

    JPanel custLinePanel4;

    JLabel custLineLabel;

    JLabel jlLineTabTitle;

    JTextField jtLineTabTitle;

    JButton custLineOK;

    JButton custLineCn;

    /**
     * Checkboxes rebuilt on each Add Line Chart; checkbox i stands for column i of the answer.
     */
    eSwingCheckBox[] jchArr;

    /**
     * Scan data fetched through LxWraper in the constructor; when it is null, createGui builds an
     * empty view with Loaded false.
     */
    ScanData LxScanData;

    /**
     * Questions of the connection currently walked by preparePresentation. It can be replaced by a
     * one-element array holding a synthesized question.
     */
    Question[] LxQuestions;

    Events[] LxEvents;

    Question[] tempLxQuestions;

    /**
     * Connections of the scan; preparePresentation stops with a message when this is null or
     * empty.
     */
    ConnectionData[] LxConnections;

    /**
     * Becomes true once any question has been turned into a pane. In non-tree mode a placeholder
     * question is synthesized only while it is still false.
     */
    private boolean questionDone;

    /**
     * Set by presentTypeMatrix when the question carries graph info. processQuestion clears it
     * first and only passes graph info to QuestionInfo when it is set.
     */
    private boolean GraphExist;

    /**
     * True builds the connection tree and split pane; false shows just the card container, whose
     * first added card is the one CardLayout shows.
     */
    boolean mode;

    /**
     * Built from "http", the server and "/" plus the portal name, together with the connection
     * passed to the constructor.
     */
    private wrapDom LxWraper;

    /**
     * Question whose answer the popup menu and WizAction work on. It is set by the first processed
     * question, by each question in non-tree mode, and by clickedNode.
     */
    Question clickedQuestion;

    /**
     * Maps a connection profile name to a Vector. Element 0 may be a ConnectionNode, followed by
     * QuestionIdentifier entries for its questions and events. Hashtable order is unspecified, so
     * formNodes sorts the names before building the tree.
     */
    private Hashtable connectionTable;

    /**
     * Maps a question number to its tabbed pane so that, in tree mode, events with the same
     * question number are added to that pane. A repeated number keeps the pane put last.
     */
    private Hashtable quesNoTabbedPaneTable;

    /**
     * Tabbed pane that received the last right or middle button release. Customized charts, Print
     * and Save act on its tabs.
     */
    JTabbedPane clickedPane;

    /**
     * Fills one question's pane in a fixed order: matrix and/or dump tabs from the presentation
     * type, then Question Info, then Log Information. Question Info has to follow the matrix step,
     * because that step sets GraphExist and sNewCol0Hdr, which Question Info reads.
     */
    private void processQuestion(Question q, JTabbedPane tPane) {
        String q_No;
        q_No = "";
        String presType = q.GetPresentationType();
        String version = q.GetVersion();
        String q_Desc = q.GetColumnName();
        Title = q.GetDetailDescription();
        // The first processed question becomes the popup's default until a tree node is clicked.
        if (clickedQuestion == null)
            clickedQuestion = q;
        questionInfo = q.GetQuestionNumber();
        LxAnswer = q.getAnswer();
        answerColumns = LxAnswer.getColumnNamesArray();
        // When the answer carries no column names, they are taken from the question's column name
        // string and read back as an array.
        if (answerColumns == null || answerColumns.length <= 0) {
            LxAnswer.SetColumnNames(q.GetColumnName());
            answerColumns = LxAnswer.getColumnNamesArray();
        }

        Data = LxAnswer.getOutputMatrix();

        int col_No = LxAnswer.getColumncount();
        int row_No = LxAnswer.getOutputRowCount();
        // The presentation type is split on whitespace. For example, "MATRIX DUMP" adds the matrix
        // tab and then the dump tab. Unknown tokens add nothing, and a repeated token adds its tab
        // twice.
        StringTokenizer st = new StringTokenizer(presType);
        int NumOfTokensInLine = st.countTokens();
        // Cleared before the token loop so a value left by the previous question cannot reach this
        // question's info table.
        GraphExist = false;
        sNewCol0Hdr = null;

        for (int i = 0; i < NumOfTokensInLine; i++) {
            String tok = st.nextToken();
            if (tok.equals("MATRIX"))
                presentTypeMatrix(q, LxAnswer, answerColumns, Data, Title,
                        tPane);
            else if (tok.equals("DUMP") || tok.equals("RAW"))
                DrawDataDump(Data, Title, col_No, row_No, tPane);
        }

        // Graph info is fetched only when matrix drawing actually went through the graph path.
        String[][] graphInfo = null;
        if (GraphExist)
            graphInfo = q.GetGraphInfo();

        QuestionInfo(questionInfo, version, presType, q_Desc, Title, graphInfo,
                LxAnswer, tPane);

        displayLogInfo(q, tPane);

    }

    public void setTreeListener(LxTreeListener lxtl) {
        this.lxtl = lxtl;
    }

    /**
     * Finds the longest backslash-separated prefix of the last row's entry that the first row's
     * entry also starts with. It strips that prefix and its backslash from every row that has it,
     * rewriting lst in place, and returns the prefix without the trailing backslash. For example,
     * first "A\B\C" and last "A\B\D" give "A\B", and the rows become "C" and "D". It returns null
     * for fewer than two rows or no shared prefix.
     */
    private String removeFirstPart(String[][] lst, int col) {
        String pth = null;
        if (lst.length <= 1)
            return pth;

        // Only the first and last rows decide the prefix; middle rows that lack it are left as
        // they are.
        pth = lst[lst.length - 1][col];
        String first = lst[0][col];
        String found = null;
        int ind;
        // Each pass cuts the last segment. A backslash at index 0 ends the loop, so a leading
        // backslash alone is never taken as a prefix.
        while ((ind = pth.lastIndexOf("\\")) > 0) {
            pth = pth.substring(0, ind);
            found = pth + "\\";
            if (first.startsWith(found)) {
                // ind becomes the length of the prefix plus its backslash; for "A\B\" that is 4,
                // so "A\B\C".substring(4) gives "C".
                ind++;
                for (int i = 0; i < lst.length; i++) {
                    if (lst[i][col].startsWith(found))
                        lst[i][col] = lst[i][col].substring(ind);
                }
                return pth;
            }
        }
        return null;
    }

    /**
     * Tree listener callback: reports 0 for any pair of folders.
     */
    public int getMovementType(LxFolder drag, LxFolder drop) {
        return 0;
    }

    /**
     * Adds a line chart under the user's tab name and selects it; add appends, so the new tab is
     * at getTabCount() - 1.
     */
    public void DrawCustLineChart(String[] colNames, double[][] counts,
            String Title, JTabbedPane pane, String tabTitle) {
        String TABTitle;
        TABTitle = tabTitle;
        eChart jcomp = new eChart();
        jcomp.setLineChartData(colNames, counts, Title);
        addToTabPane(Title, TABTitle, jcomp, pane);
        pane.setSelectedIndex(pane.getTabCount() - 1);
    }

    /**
     * Same as DrawCustLineChart but for an x/y plot in the given color; the new tab is selected.
     */
    void DrawCustPlotChart(String xaxisScale, double[] x_axis_elements,
            String yaxisScale, double[] y_axis_elements, String Title,
            Color color, JTabbedPane pane, String tabTitle) {
        String TABTitle;
        TABTitle = tabTitle;
        eChart jcomp = new eChart();
        jcomp.setPlotChartData(xaxisScale, x_axis_elements, yaxisScale,
                y_axis_elements, Title, color);
        addToTabPane(Title, TABTitle, jcomp, pane);
        pane.setSelectedIndex(pane.getTabCount() - 1);
    }

    // bubble sort of {name, start date} pairs by start date
    private void sortConnectionsByDate(Vector vct) {
        // Each entry is {connection name, sort key}, and the keys are compared as plain strings.
        // Only pairs whose keys compare greater are swapped, so equal keys keep their order.
        boolean sorted;

        sorted = false;
        int i;
        int max = vct.size() - 1;

        // Passes repeat until one makes no swap. An empty or one-element vector gives max of 0 or
        // less and ends after one pass.
        while (sorted == false) {
            sorted = true;
            for (i = 0; i < max; i++) {
                String cur[] = (String[]) vct.elementAt(i);
                String next[] = (String[]) vct.elementAt(i + 1);
                if (cur[1].compareTo(next[1]) > 0) {
                    vct.setElementAt(next, i);
                    vct.setElementAt(cur, i + 1);
                    sorted = false;
                }
            }
        }
    }

    /**
     * Adds two tabs per event: a ten-row table of its fields and a read-only, word-wrapped
     * description. Nothing is added when the pane is null.
     */
    private void processEvent(Events event, JTabbedPane tPane) {
        Object data[][];
        String hdrs[];

        if (tPane == null)
            return;

        // Row labels in column 0 and event values in column 1 must stay in the same order.
        data = new Object[10][2];
        hdrs = new String[2];
        hdrs[0] = "Event Information";
        hdrs[1] = "Details";
        data[0][0] = "Program Name";
        data[1][0] = "Connection";
        data[2][0] = "Event Type";
        data[3][0] = "Host Name";
        data[4][0] = "Date";
        data[5][0] = "Time";
        data[6][0] = "OS User";
        data[7][0] = "User";
        data[8][0] = "Question Number";
        data[9][0] = "Reference";

        data[0][1] = event.getProgram();
        data[1][1] = event.getCode();
        data[2][1] = event.getType();
        data[3][1] = event.getHostName();
        data[4][1] = event.getDate();
        data[5][1] = event.getTime();
        data[6][1] = event.getOsUser();
        data[7][1] = event.getUser();
        data[8][1] = event.getQuesNumber();
        data[9][1] = event.getReference();

        JTextArea ta = new JTextArea(event.getDescription(), 5, 25);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);

        JComponent table = new TableView(data, hdrs, "Event", windowWidth,
                windowHeight);
        table.setVisible(true);

        tPane.add("Event Info", table);
        tPane.add("Event Description", ta);
    }

    /**
     * Automatic bar chart; the tab is always titled "BarChart" and, unlike the customized charts,
     * is not selected.
     */
    private void DrawBarChart(String xAxisScalename, String yAxisScalename,
            String[] xAxisElements, double[] yAxisElements, String Title,
            JTabbedPane pane) {
        eChart jcomp = new eChart();
        jcomp.setBackground(SystemColor.window);
        jcomp.setBarChartData(xAxisElements, yAxisElements, Title);
        jcomp.setAxisText(xAxisScalename, yAxisScalename);
        addToTabPane(Title, "BarChart", jcomp, pane);

    }

    /**
     * Falls back to a one-cell table with a message when the matrix is null, has no rows or its
     * first cell is null, so the Data Dump tab is added in every case.
     */
    public void DrawDataDump(String data[][], String Title, int colcount,
            int rowcount, JTabbedPane p) {
        DataDump ddp;
        if (data != null && data.length > 0 && data[0][0] != null) {
            ddp = new DataDump(data, Title, colcount, rowcount);
        } else {
            String[][] egary = new String[1][1];
            egary[0][0] = "No data present for display";
            ddp = new DataDump(egary, Title, 1, 1);
        }

        p.add("Data Dump", ddp);
    }

    /**
     * Tree listener callback that makes no change.
     */
    public void moveFolder(LxFolder d_node, LxFolder n_parent) {
    }

    // i == 0: titled after the portal, otherwise after the customized graph
    void MyPopup(int i, String message) {
        // Titled with the portal name when i is 0 and "Customized Graph" otherwise; the numbers 1
        // and -1 are passed to MessageDialog unchanged.
        String cst;
        cst = "Customized Graph";
        if (i == 0)
            cst = LxPortal.sPortalName + " Portal";
        MessageDialog.Message(MyFrame, message, cst, 1, -1);
    }

    /**
     * Builds the view in a required order: popup menu, then preparePresentation to fill the cards
     * and connectionTable, then both dialogs, then in tree mode the tree read from
     * connectionTable. Moving the tree step before preparePresentation would give an empty tree.
     */
    private void createGui(boolean bMode) {

        mode = bMode;

        questionDone = false;
        basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());

        basePanel.add(LxTabContainer, BorderLayout.CENTER);

        // Menu fonts change only when the portal has a main font; otherwise Swing defaults stay.
        Font mf = LxPortal.getMainFont();
        if (mf != null) {
            addmenu.setFont(mf);
            print.setFont(mf);
            save.setFont(mf);
            addBarChart.setFont(mf);
            addPieChart.setFont(mf);
            addLineChart.setFont(mf);
            addPlotChart.setFont(mf);
        }

        LxPopUp.add(addmenu);
        LxPopUp.add(print);
        LxPopUp.add(save);

        addmenu.add(addBarChart);
        addmenu.add(addPieChart);
        addmenu.add(addLineChart);
        addmenu.add(addPlotChart);

        // Every menu item gets a WizAction. Since WizAction is an inner class working on this
        // panel's fields, separate instances behave the same.
        addBarChart.addActionListener(new WizAction());
        addPieChart.addActionListener(new WizAction());
        addLineChart.addActionListener(new WizAction());
        // Add Line Chart is disabled, so the line chart dialog cannot be opened from this menu.
        addLineChart.setEnabled(false);
        addPlotChart.addActionListener(new WizAction());
        print.addActionListener(new WizAction());
        save.addActionListener(new WizAction());

        // Without scan data no cards or connections are built; the dialogs and layout are still
        // created below.
        if (LxScanData != null) {
            preparePresentation(LxScanData);
        } else {
            Loaded = false;
        }

        // customized bar, pie & plot graphs -----------------------------------------
        columnInfoDialog = new JDialog(MyFrame, "Customized Graph", true);
        jl1 = new JLabel("First Column");
        jl2 = new JLabel("Second Column");
        jlTabTitle = new JLabel("Graph Name");
        // All three labels get the width of the widest label text, measured with the first label's
        // font and 20 pixels high, so the combo boxes and text field line up.
        FontMetrics fm = jl1.getFontMetrics(jl1.getFont());
        int w1 = fm.stringWidth(jl1.getText());
        int w2 = fm.stringWidth(jl2.getText());
        int w3 = fm.stringWidth(jlTabTitle.getText());
        if (w2 > w1)
            w1 = w2;
        if (w3 > w1)
            w1 = w3;
        Dimension dim1 = new Dimension(w1, 20);
        fixedSize(jl1, null, dim1);
        fixedSize(jl2, null, dim1);
        fixedSize(jlTabTitle, null, dim1);

        jccol1 = new eSwingComboBox(100, 20);
        jccol2 = new eSwingComboBox(100, 20);
        jtTabTitle = new JTextField("");
        custDlgOK = new JButton("OK");
        LxPortal.setMainFont(custDlgOK);
        custDlgCn = new JButton("Cancel");
        LxPortal.setMainFont(custDlgCn);
        // Both buttons are pinned to 75 by 23 pixels.
        Dimension dim2 = new Dimension(75, 23);
        fixedSize(null, custDlgOK, dim2);
        fixedSize(null, custDlgCn, dim2);

        JPanel jp1 = new JPanel();
        jp1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        JPanel jp2 = new JPanel();
        jp2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        JPanel jp3 = new JPanel();
        jp3.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        JPanel jp4 = new JPanel();
        jp4.setLayout(new FlowLayout(FlowLayout.CENTER));

        jp1.add(jl1);
        jp1.add(jccol1);
        jp2.add(jl2);
        jp2.add(jccol2);
        jp3.add(jlTabTitle);
        jp3.add(jtTabTitle);
        jp4.add(custDlgOK);
        jp4.add(custDlgCn);

        // GridLayout(4, 0) gives four rows in one column: first column, second column, graph name,
        // and buttons.
        columnInfoDialog.getContentPane().setLayout(new GridLayout(4, 0));
        columnInfoDialog.getContentPane().add(jp1);
        columnInfoDialog.getContentPane().add(jp2);
        columnInfoDialog.getContentPane().add(jp3);
        columnInfoDialog.getContentPane().add(jp4);
        columnInfoDialog.setSize(300, 160);
        // The 300-pixel-wide dialog is centered horizontally by subtracting half its width. On a
        // 1280 by 1024 screen it lands at 490, 462.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        columnInfoDialog.setLocation(dim.width / 2 - 150, dim.height / 2 - 50);
        columnInfoDialog.setResizable(false);

        // One listener serves the buttons of both dialogs and tells them apart by event source.
        WizAction lst = new WizAction();
        custDlgOK.addActionListener(lst);
        custDlgCn.addActionListener(lst);

        // customized line graphs---------------------------------------------------
        custLineChartDialog = new JDialog(MyFrame, "Customized Line Chart",
                true);
        custLinePanel1 = new JPanel();
        custLinePanel2 = new JPanel();
        custLinePanel3 = new JPanel();
        custLinePanel4 = new JPanel();

        // The checkbox panel custLinePanel1 stays empty here. It is filled each time Add Line
        // Chart is handled, and it sits third in the grid between the name row and the buttons.
        custLineLabel = new JLabel("Please check the following required columns:");
        custLineOK = new JButton("OK");
        LxPortal.setMainFont(custLineOK);
        fixedSize(null, custLineOK, new Dimension(75, 23));
        custLineCn = new JButton("Cancel");
        LxPortal.setMainFont(custLineCn);
        fixedSize(null, custLineCn, new Dimension(75, 23));

        jlLineTabTitle = new JLabel("Graph Name");
        jtLineTabTitle = new JTextField(10);

        custLinePanel3.add(custLineLabel);
        custLinePanel4.add(jlLineTabTitle);
        custLinePanel4.add(jtLineTabTitle);
        custLinePanel2.add(custLineOK);
        custLinePanel2.add(custLineCn);

        custLineChartDialog.getContentPane().setLayout(new GridLayout(4, 0));
        custLineChartDialog.getContentPane().add(custLinePanel3);
        custLineChartDialog.getContentPane().add(custLinePanel4);
        custLineChartDialog.getContentPane().add(custLinePanel1);
        custLineChartDialog.getContentPane().add(custLinePanel2);

        custLineOK.addActionListener(lst);
        custLineCn.addActionListener(lst);

        custLineChartDialog.setSize(300, 230);
        // Same horizontal centering as the column dialog, with a 75-pixel upward offset for this
        // taller dialog.
        custLineChartDialog
                .setLocation(dim.width / 2 - 150, dim.height / 2 - 75);
        custLineChartDialog.setResizable(false);

        if (mode == true) {

            renderer = new MyTreeCellRenderer(this);

            // formNodes reads connectionTable, which preparePresentation has filled by this point.
            formNodes();

            DefaultTreeModel dtm_temp = new DefaultTreeModel(dumm);
            tree = new JTree(dtm_temp);
            tree.setDoubleBuffered(true);
            // Every node except the root of a non-empty tree reaches clickedNode. The root of an
            // empty tree is a leaf and passes, but its String user object selects no card.
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                            .getLastSelectedPathComponent();
                    if (node != null) {
                        if (node.isLeaf() || node.getParent() != null)
                            clickedNode(node);
                    }
                }
            });

            // If any icon URL fails, the rest of this block is skipped and the exception ignored.
            // The tree then keeps whatever renderer state was reached, and criticalIcon may stay
            // null.
            try {
                URL userURL;
                userURL = new URL(LxPortal
                        .makeURLstring("/html/Connections_16.gif"));
                ImageIcon userImage = new ImageIcon(userURL);
                renderer.setOpenIcon(userImage);
                renderer.setClosedIcon(userImage);
                URL prtrURL = new URL(LxPortal
                        .makeURLstring("/html/ConnectionMonitors_16.gif"));
                renderer.setLeafIcon(new ImageIcon(prtrURL));
                tree.setCellRenderer(renderer);
                URL conURL = new URL(LxPortal
                        .makeURLstring("/html/critical16.gif"));
                criticalIcon = new ImageIcon(conURL);
            } catch (Exception e) {
            }
            setTreeListener(this);
            treeView = new JScrollPane(tree);
            treeView.setPreferredSize(new Dimension(leftWidth, windowHeight));
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView,
                    basePanel);
            EmptyBorder eb = new EmptyBorder(5, 5, 5, 5);
            BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
            CompoundBorder cb = new CompoundBorder(eb, bb);
            if (cb.isBorderOpaque() == true) {
                System.out.println("++ Compoundborder: warning suppressed");
            }
            splitPane.setContinuousLayout(false);
            splitPane.setDividerLocation(leftWidth);
            splitPane.setOneTouchExpandable(true);
            // Preferred size is 200 + 540 + 10 = 750 wide and 460 + 10 = 470 high.
            splitPane.setPreferredSize(new Dimension(leftWidth + windowWidth
                    + 10, windowHeight + 10));

            // The minimum sizes bound how far the divider can be dragged: the tree keeps 100
            // pixels and the cards keep 540 / 2 = 270.
            Dimension minimumSize = new Dimension(100, 230);
            treeView.setMinimumSize(minimumSize);

            Dimension minimumSizese = new Dimension(windowWidth / 2, 230);
            basePanel.setMinimumSize(minimumSizese);
            setLayout(new BorderLayout());
            add(splitPane, BorderLayout.CENTER);
            // Row 0 is the root, which JTree expands for a non-leaf root, so row 1 is the first
            // connection. Expanding it makes row 2 its first child, and selecting that fires the
            // selection listener so its card shows. With no rows there, selPath is null and
            // nothing is selected.
            tree.expandRow(1);
            TreePath selPath = tree.getPathForRow(2);
            if (selPath != null)
                tree.setSelectionPath(selPath);
            doLayout();
            repaint();

        } else {
            setLayout(new BorderLayout());
            add(basePanel, BorderLayout.CENTER);
        }

    }

    /**
     * Only the tab title and chart reach the pane; the Title argument is not placed on the tab.
     */
    private void addToTabPane(String Title, String TABTitle, eChart jcomp,
            JTabbedPane pane) {
        pane.add(TABTitle, jcomp);
    }

    /**
     * CardLayout does nothing for a name with no card, so an empty or unknown id leaves the
     * current card showing.
     */
    private void setQuestionTab(String qn_no) {
        TabLayout.show(LxTabContainer, qn_no);
    }

    /**
     * Customized bar chart in the user's tab; the new last tab is selected.
     */
    void DrawCustBarChart(String xaxisScale, String yaxisScale,
            String[] xaxis, double[] yaxis, String Title, JTabbedPane pane,
            String tabTitle) {
        String TABTitle;
        TABTitle = tabTitle;
        eChart jcomp = new eChart();
        jcomp.setBackground(SystemColor.window);
        jcomp.setBarChartData(xaxis, yaxis, Title);
        jcomp.setAxisText(xaxisScale, yaxisScale);
        addToTabPane(Title, TABTitle, jcomp, pane);
        pane.setSelectedIndex(pane.getTabCount() - 1);

    }

    /**
     * Fixes minimum, maximum and preferred size together so layouts cannot stretch the component.
     * A non-null label takes precedence, so the button is used only when the label is null.
     */
    private void fixedSize(JLabel jcb, JButton jcbt, Dimension dim) {
        if (jcb != null) {
            jcb.setMinimumSize(dim);
            jcb.setMaximumSize(dim);
            jcb.setPreferredSize(dim);
        } else {
            jcbt.setMinimumSize(dim);
            jcbt.setMaximumSize(dim);
            jcbt.setPreferredSize(dim);
        }
    }

    /**
     * Opens the popup only for a clicked question whose answer has at least two columns and two
     * rows. Print and Save are enabled only when the selected tab is a chart, and Print is turned
     * off for pie depth above 3. The pies drawn in this class use depth 20, so they can be saved
     * but not printed.
     */
    void showPopup(int x, int y) {
        if (clickedQuestion == null)
            return;

        LxAnswer = clickedQuestion.getAnswer();
        int col = LxAnswer.getColumncount();

        if (col <= 1)
            return;

        int row = LxAnswer.getOutputRowCount();

        if (row <= 1)
            return;

        boolean save_boolean = false;
        boolean print_boolean = false;

        // clickedPane was set by PopAction just before this call.
        boolean comp = clickedPane.getSelectedComponent() instanceof eChart;
        if (comp) {
            save_boolean = true;
            print_boolean = true;
            int depth;
            depth = ((eChart) clickedPane.getSelectedComponent()).getPieDepth();
            if (depth > 3)
                print_boolean = false;
        }
        save.setEnabled(save_boolean);
        print.setEnabled(print_boolean);
        LxPopUp.show(this, x, y);
    }

    /**
     * Returns either the built panel or a String message, so callers must test the type. A panel
     * that was built but has nothing to show yields "#stop#". Construction failures give a message
     * tailored to null pointer and array index errors, or the exception's own message.
     */
    public static Object makePanel(JFrame frm, String portal, String server,
            boolean single_node, LxmpConnection lxConn, GenericApplet applet) {
        String mesg = null;
        PresentationPanel jcomp;
        Object rObj = null;

        try {
            jcomp = new PresentationPanel(frm, portal, server, single_node, lxConn,
                    applet);
        } catch (java.lang.NullPointerException npe) {
            mesg = new String("Null pointer exception while preparing "
                    + "output view.");
            npe.printStackTrace();
            jcomp = null;
        } catch (java.lang.ArrayIndexOutOfBoundsException aie) {
            // An array index message is appended on its own line as "Details: ..." when the
            // exception carries one.
            String examine = aie.getMessage();
            if (examine != null)
                examine = "\nDetails: " + examine;
            else
                examine = "";
            mesg = new String("Array index exception while preparing "
                    + "output view." + examine);
            aie.printStackTrace();
            jcomp = null;
        } catch (Exception e) {
            mesg = e.getMessage();
            if (mesg == null)
                mesg = new String("Exception while preparing output view.");
            e.printStackTrace();
            jcomp = null;
        }

        if (jcomp == null) {
            if (mesg == null)
                mesg = new String("Failed to create output view.");
        } else if (jcomp.Loaded == false) {
            mesg = new String("#stop#");
        }

        if (mesg != null)
            rObj = mesg;
        else
            rObj = jcomp;

        return rObj;
    }

    /**
     * Prepends a label column to the matrix. For example, headers {"A","B"} with row names
     * {"1","2"} and corner "Row" become the columns Row, A, B, and the rows start with "1" and
     * "2". rowName needs an entry for every row. Any failure is logged and no Matrix tab is added.
     */
    public void DrawTable(String[] colName, String[][] rowData, String title,
            JTabbedPane tPane, String rowName[], String cornerName,
            boolean serialNo) {
        Vector cVector, hVector;
        Object gtv;
        int i;

        try {
            // DefaultTableModel copies the arrays into row Vectors, which can then take the extra
            // leading cell.
            DefaultTableModel dummyModel = new DefaultTableModel(rowData,
                    colName);
            cVector = dummyModel.getDataVector();
            for (i = 0; i < cVector.size(); i++) {
                ((Vector) cVector.elementAt(i)).insertElementAt(rowName[i], 0);
            }
            String[] names;
            names = new String[colName.length + 1];
            names[0] = cornerName;
            for (i = 0; i < colName.length; i++) {
                names[i + 1] = colName[i];
            }
            hVector = new Vector();
            for (i = 0; i < names.length; i++)
                hVector.addElement(names[i]);

            gtv = new TableView(cVector, hVector, title, windowWidth,
                    windowHeight);
            // For numbered rows, alignment 0 is set on the label column.
            if (serialNo == true)
                ((TableView) gtv).setColumnAlignment(0, 0);
            ((TableView) gtv).allowCopy();
            ((TableView) gtv).setVisible(true);
            tPane.add("Matrix", (Component) gtv);
            ((TableView) gtv).repaint();
        } catch (Exception e) {
            String lx_mesg;
            lx_mesg = "Failed to build output display matrix";
            LxmpUtils.ConsMesg(lx_mesg);
            e.printStackTrace();
        }

    }

    /**
     * Builds the tree in two passes: collect each connection's name with a start-date sort key,
     * sort, then add one node per connection with its question and event leaves.
     */
    private void formNodes() {
        DefaultMutableTreeNode conNode, qNode;
        Vector list_cons;
        String name_time[];
        Enumeration vk = null;

        list_cons = new Vector();
        // Starts at 10000 so the placeholder keys "ZZZ10001", "ZZZ10002" and so on have equal
        // length and sort in the order they were met.
        int countNoTime = 10000;
        vk = connectionTable.keys();

        while (vk.hasMoreElements()) {
            String val = (String) vk.nextElement();
            Vector v = (Vector) connectionTable.get(val);
            if (v != null) {
                int start = 0;
                Object question = v.elementAt(start);

                // A leading ConnectionNode is skipped so the date comes from the first question or
                // event entry.
                if (question instanceof ConnectionNode) {
                    start = 1;
                }
                question = v.elementAt(start);

                if (question != null) {
                    name_time = new String[2];
                    name_time[0] = val;
                    if (question instanceof QuestionIdentifier) {
                        name_time[1] = ((QuestionIdentifier) question)
                                .getStartDate();
                    } else {
                        countNoTime++;
                        // Entries that are not QuestionIdentifiers get "ZZZ" keys, which sort
                        // after keys that begin with a digit.
                        name_time[1] = "ZZZ" + countNoTime;
                    }
                    list_cons.addElement(name_time);
                }
            }
        }

        sortConnectionsByDate(list_cons);

        dumm = new DefaultMutableTreeNode("Connections");

        for (int j = 0; j < list_cons.size(); j++) {
            String[] iti = (String[]) list_cons.elementAt(j);
            String name = iti[0];

            Vector v = (Vector) connectionTable.get(name);

            if (v != null) {
                int start = 0;
                Object question = v.elementAt(start);

                // With a ConnectionNode first, the node shows its name and its id selects the
                // connection card. Otherwise the node holds the plain name string, which selects
                // no card.
                if (question instanceof ConnectionNode)
                    start = 1;
                else
                    question = name;

                conNode = new DefaultMutableTreeNode(question);
                dumm.add(conNode);
                for (int i = start; i < v.size(); i++) {
                    question = v.elementAt(i);
                    if (question == null || !(question instanceof QuestionIdentifier))
                        continue;

                    QuestionIdentifier qi = (QuestionIdentifier) v.elementAt(i);
                    // Identifiers whose wasAdded() is false get no leaf in the tree.
                    if (!qi.wasAdded())
                        continue;

                    qNode = new DefaultMutableTreeNode(qi);
                    conNode.add(qNode);
                }//end for Q/E
            }//end if
        }//end for Connections
    }

    /**
     * Walks every connection, turning its questions and then its events into panes and cards. It
     * records a QuestionIdentifier for each one, plus a leading ConnectionNode for a connection's
     * parameter card, in connectionTable under the profile name. Connections sharing a profile
     * name are merged into one entry.
     */
    private void preparePresentation(ScanData scan) {

        LxConnections = (ConnectionData[]) scan.getConnections();
        if (LxConnections == null || LxConnections.length <= 0) {
            MyPopup(0,
                    "No connection data present in output.\nUnable to show information.");
            Loaded = false;
            return;
        }

        String connection_Name;
        JTabbedPane qPane = null;
        JTabbedPane eventTabbedPane = null;
        // receives the event tabs when not in tree mode
        JTabbedPane presPane = new JTabbedPane();
        LxPortal.setMainFont(presPane);
        Vector v;

        String qId, eId, cId, qnNo;
        qId = eId = cId = qnNo = null;
        int j;
        int k = 0;
        int connections_counter = LxConnections.length;

        for (int n = 0; n < connections_counter; n++) {
            connection_Name = LxConnections[n].getProfileName();
            LxQuestions = LxConnections[n].getQuestions();
            LxEvents = LxConnections[n].getEventsArray();

            // Non-tree mode only: before any question has been shown, a connection with events but
            // no questions gets one question synthesized by the applet. Its events then have a
            // pane to land in.
            if (mode == false && questionDone == false
                    && (LxQuestions == null || LxQuestions.length <= 0)) {
                if (LxEvents == null || LxEvents.length <= 0 || callBack == null)
                    continue;

                // The node rendering needs a time stamp: use the date and
                // time of the first event.
                Events temp = LxEvents[0];
                // The stamp is "date time" of the first event, or null when that event is null.
                String time = null;
                if (temp != null) {
                    String dt = temp.getDate();
                    String tt = temp.getTime();
                    time = dt + " " + tt;
                }

                LxQuestions = new Question[1];
                LxQuestions[0] = GenericApplet.makeQuestion(callBack, time);
            }

            if (LxQuestions != null && LxQuestions.length > 0) {
                boolean firstPtype = true;

                // firstPtype is true for a connection seen for the first time or with an empty
                // vector. Only then is a parameter card and ConnectionNode added.
                if (connectionTable.containsKey(connection_Name) == false) {
                    v = new Vector(10);
                } else {
                    v = (Vector) connectionTable.get(connection_Name);
                    if (v.size() > 0)
                        firstPtype = false;
                }

                int length = LxQuestions.length;

                for (j = 0; j < length; j++) {
                    if (LxQuestions[j] == null)
                        continue;

                    questionDone = true;
                    qPane = new JTabbedPane();
                    LxPortal.setMainFont(qPane);
                    String quesNo = LxQuestions[j].GetQuestionNumber();
                    quesNoTabbedPaneTable.put(quesNo, qPane);

                    // For example, connection 0, question 2 gets id "Q0#2". The same id is the
                    // card name and the tree node's key.
                    qId = new String("Q" + new Integer(n).toString() + "#"
                            + new Integer(j).toString());
                    // In non-tree mode the latest question becomes the one the popup works on and
                    // the pane that later events are added to.
                    if (mode == false) {
                        presPane = qPane;
                        clickedQuestion = LxQuestions[j];
                    }
                    processQuestion(LxQuestions[j], qPane);

                    // The pane is registered as a card only after processQuestion has filled it.
                    LxTabContainer.add(qId, qPane);
                    qPane.addMouseListener(new PopAction(this));
                    QuestionIdentifier qIden = new QuestionIdentifier(
                            LxQuestions[j], qId);
                    Answer ans = LxQuestions[j].getAnswer();
                    qIden.setEventIcon(ans.getEventIcon());
                    v.addElement(qIden);
                }//end for the quesNo
                // The connection card is made after the questions and inserted at index 0, where
                // formNodes expects it.
                if (firstPtype == true) {
                    ConnectionNode con_node = makeConnTab(LxConnections[n], n);
                    if (con_node != null)
                        v.insertElementAt(con_node, 0);
                }
                connectionTable.put(connection_Name, v);
            }//end for Questions array
            if (LxEvents != null && LxEvents.length > 0) {
                eventTabbedPane = null;
                int length = LxEvents.length;
                if (connectionTable.containsKey(connection_Name) == false) {
                    v = new Vector(10);
                } else {
                    v = (Vector) connectionTable.get(connection_Name);
                }
                for (k = 0; k < length; k++) {
                    if (LxEvents[k] == null)
                        continue;
                    eId = new String("E" + new Integer(n).toString() + "#"
                            + new Integer(k).toString());
                    boolean newTab = false;
                    // Non-tree mode puts all events into presPane, the latest question pane or the
                    // standalone pane.
                    if (mode == false) {
                        processEvent(LxEvents[k], presPane);
                    } else {
                        // Tree mode adds an event to the pane of the question with the same
                        // number. Without one, the event gets a pane of its own.
                        String quesNo = LxEvents[k].getQuesNumber();
                        eventTabbedPane = (JTabbedPane) quesNoTabbedPaneTable
                                .get(quesNo);
                        if (eventTabbedPane == null) {

                            eventTabbedPane = new JTabbedPane();
                            LxPortal.setMainFont(eventTabbedPane);
                            newTab = true;
                        }
                        processEvent(LxEvents[k], eventTabbedPane);
                    }

                    // An event with its own pane becomes a card. If its connection has no entries
                    // yet, a ConnectionNode labeled with the event code and keyed by this event's
                    // id is put first, so the connection node shows this event's pane.
                    if (newTab == true) {
                        boolean firstPtype = true;
                        Vector tVct;
                        tVct = (Vector) connectionTable.get(connection_Name);
                        if (tVct != null && tVct.size() > 0)
                            firstPtype = false;
                        else if (v.size() > 0)
                            firstPtype = false;
                        LxTabContainer.add(eId, eventTabbedPane);
                        if (firstPtype == true) {
                            ConnectionNode cNode1 = new ConnectionNode(
                                    LxEvents[k].getCode(), eId);
                            if (cNode1 != null)
                                v.insertElementAt(cNode1, 0);
                        }
                    }
                    // The identifier records whether the event got its own card.
                    v.addElement(new QuestionIdentifier(LxEvents[k], eId, newTab));
                }//end for events array
                connectionTable.put(connection_Name, v);
            }
        }//end for connections array

        // Reached when every connection was empty or skipped.
        if (connectionTable.isEmpty() == true) {
            MyPopup(0, "No output data detected in output.\n"
                    + "Unable to show information.");
            Loaded = false;
            return;
        }
        repaint();
    }

    /**
     * Does all the work at construction: sets up the card container and popup items, builds
     * wrapDom, fetches scan data and builds the GUI. makePanel catches failures thrown from here.
     */
    public PresentationPanel(JFrame frm, String portal, String server, boolean mode,
            LxmpConnection lxConn, GenericApplet applet) {

        lxtl = null;
        selectedIndex = 1;
        TabLayout = new CardLayout();
        LxTabContainer = new JPanel(TabLayout, true);
        LxPopUp = new JPopupMenu();
        addmenu = new JMenu("Add");
        addBarChart = new JMenuItem("Add Bar  Chart");
        addPieChart = new JMenuItem("Add Pie  Chart");
        addLineChart = new JMenuItem("Add Line Chart");
        addPlotChart = new JMenuItem("Add Plot Chart");
        print = new JMenuItem("Print");
        save = new JMenuItem("Save");
        jchArr = null;

        fromBarChart = false;
        fromPieChart = false;
        fromPlotChart = false;

        questionInfo = "";
        clickedQuestion = null;
        // Starts true; preparePresentation and createGui switch it off when there is nothing to
        // show.
        Loaded = true;
        treeFont = new Font("Dialog", Font.PLAIN, 11);

        connectionTable = new Hashtable(10);
        quesNoTabbedPaneTable = new Hashtable(10);
        clickedPane = null;
        MyFrame = frm;
        if (MyFrame == null)
            MyFrame = LxPortal.parentFrame;
        this.mode = mode;
        callBack = applet;
        LxWraper = new wrapDom("http", server, "/" + portal, lxConn);

        LxScanData = LxWraper.getScanData();

        createGui(mode);
    }

    public void moveNode(DefaultMutableTreeNode d_node, DefaultMutableTreeNode n_parent) {
    }

    /**
     * A question or event leaf selects its card and becomes the popup's question. A connection
     * node selects its parameter card. Any other user object leaves qId empty, which matches no
     * card.
     */
    public void clickedNode(DefaultMutableTreeNode clicked) {
        String qId = "";
        Object clickedObj = clicked.getUserObject();
        if (clickedObj instanceof QuestionIdentifier) {
            QuestionIdentifier qi = (QuestionIdentifier) clickedObj;
            qId = qi.getTypeId();
            clickedQuestion = qi.getQuestion();
        } else if (clickedObj instanceof ConnectionNode) {
            ConnectionNode qi = (ConnectionNode) clickedObj;
            qId = qi.getId();
        }
        setQuestionTab(qId);
    }

    /**
     * Builds a read-only Parameter/Value table of the connection's profile parameters and
     * registers it as card "C#" plus the connection index. It returns null, adding no card, when
     * there are no profile parameters.
     */
    private ConnectionNode makeConnTab(ConnectionData qLxConnection, int occurrence) {
        ConnectionNode con_node = null;
        String rows[][] = qLxConnection.getProfileParams();
        if (rows != null) {
            con_node = new ConnectionNode(qLxConnection.getProfileName(),
                    "C#" + occurrence);
            DefaultTableModel tabModel;
            JTable table;

            tabModel = new MyTableModel();
            table = new JTable(tabModel);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            table.getTableHeader().setReorderingAllowed(false);
            table.setEditingRow(0);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // setDataVector replaces the model contents with the rows and the two fixed headers
            // before column widths are computed from them.
            tabModel.setDataVector(rows, conTitle);
            TableView.calcColumnSizes(table, null);

            JPanel jc;
            jc = new JPanel(new BorderLayout(5, 5));
            jc.setBorder(LxPortal.makeTitledBorder("Connection Parameters"));
            JScrollPane jScroll = new JScrollPane(table);
            jScroll.setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            jScroll.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jc.add(jScroll, BorderLayout.CENTER);
            LxTabContainer.add(con_node.getId(), jc);

        }
        return con_node;
    }

    /**
     * Automatic plot chart, always in a tab titled "PlotChart".
     */
    private void DrawPlotChart(String xaxisScale, double[] x_axis_elements,
            String yaxisScale, double[] y_axis_elements, String Title,
            Color color, JTabbedPane pane) {

        eChart jcomp = new eChart();
        jcomp.setPlotChartData(xaxisScale, x_axis_elements,
                yaxisScale, y_axis_elements, Title, color);
        addToTabPane(Title, "PlotChart", jcomp, pane);

    }

    /**
     * Automatic line chart with one series per column, always in a tab titled "LineChart".
     */
    public void DrawLineChart(String[] colNames, double[][] counts,
            String Title, JTabbedPane pane) {

        eChart jcomp = new eChart();
        jcomp.setLineChartData(colNames, counts, Title);
        addToTabPane(Title, "LineChart", jcomp, pane);

    }

    /**
     * The pie legend reads "x vs y" from the two column names. The fixed depth of 20 is what makes
     * showPopup disable Print for this tab.
     */
    void DrawCustPieChart(String xaxisScale, String yaxisScale, String[] xaxis,
            double[] yaxis, String Title, JTabbedPane pane, String tabTitle) {
        String TABTitle;
        TABTitle = tabTitle;
        eChart jcomp = new eChart();

        jcomp.setPieChartData(xaxis, yaxis, xaxisScale + " vs " + yaxisScale);
        jcomp.setPieDepth(20);

        addToTabPane(Title, TABTitle, jcomp, pane);
        pane.setSelectedIndex(pane.getTabCount() - 1);

    }

    /**
     * The tree listener callbacks here accept every delete, rename and movement by returning true.
     */
    public boolean checkDeleteNode(LxFolder d_node) {
        return true;
    }

    public boolean renameNode(DefaultMutableTreeNode clicked, String new_name) {
        return true;
    }

    public boolean checkDeleteNode(DefaultMutableTreeNode d_node) {
        return true;
    }

    /**
     * Six fixed rows, then optional Graph Info and Registry Key rows. With both present the table
     * has 8 rows, with Graph Info at index 6 and Registry Key at 7. With only the key, it is at
     * index 6. Optional indexes start at 6, so the greater-than-0 checks only exclude the -1
     * "absent" value.
     */
    private void QuestionInfo(String q_no, String version, String presType,
            String q_desc, String short_desc, String crit_info[][], Answer a,
            JTabbedPane p) {
        Object lmt[][];
        String name[];

        int ln = 6;
        int critLine = -1;
        int lxKeyLine = -1;

        if (crit_info != null)
            critLine = ln++;
        // sNewCol0Hdr is reset for each question, so this row shows only what this question's
        // matrix drawing left there.
        if (sNewCol0Hdr != null)
            lxKeyLine = ln++;

        lmt = new Object[ln][2];
        name = new String[2];
        name[0] = "Question Information";
        name[1] = "Details";
        lmt[0][0] = "Question Number";
        lmt[1][0] = "Question Version";
        lmt[2][0] = "Question Description";
        lmt[3][0] = "Presentation Type";
        lmt[4][0] = "Execution Start Time";
        lmt[5][0] = "Execution End Time";
        if (critLine > 0)
            lmt[critLine][0] = "Graph Info";
        if (lxKeyLine > 0)
            lmt[lxKeyLine][0] = "Registry Key";

        StringBuffer sb = new StringBuffer("");
        int max = -1;
        if (crit_info != null)
            max = crit_info.length - 1;

        // Two-element entries read "TYPE (columns)" joined by "; ". For example,
        // {{"BAR","0,1"},{"PIE","0,2"}} gives "BAR (0,1); PIE (0,2)". Entries of any other length
        // list each element followed by " |".
        for (int i = 0; i <= max; i++) {
            if (crit_info[i].length != 2) {
                for (int j = 0; j < crit_info[i].length; j++) {
                    sb.append(crit_info[i][j]);
                    sb.append(" |");
                }
            } else {
                sb.append(crit_info[i][0]); // type of graph
                sb.append(" (");
                sb.append(crit_info[i][1]); // values
                sb.append(")");
                if (i < max)
                    sb.append("; ");
            }
        }

        lmt[0][1] = q_no;
        lmt[1][1] = version;
        lmt[2][1] = short_desc;
        lmt[3][1] = presType;
        lmt[4][1] = a.getStartDate();
        lmt[5][1] = a.getEndDate();
        if (critLine > 0)
            lmt[critLine][1] = sb;

        if (lxKeyLine > 0)
            lmt[lxKeyLine][1] = sNewCol0Hdr;

        // The field Title set in processQuestion is used as the table title, which is the same
        // text as short_desc here.
        JComponent table = new TableView(lmt, name, Title, windowWidth,
                windowHeight);
        table.setVisible(true);

        p.add("Question Info", table);
    }

    public boolean renameFolder(LxFolder clicked, String new_name) {
        return true;
    }

    /**
     * Draws the question's matrix, optionally transposed, then one automatic chart per graph-info
     * entry. Column indexes in graph info refer to the answer's own columns through
     * getOutputColumn, whatever the table's orientation.
     */
    private void presentTypeMatrix(Question q, Answer ans, String[] cols,
            String[][] data, String Title, JTabbedPane p) {
        String[] names;
        String[][] tdata;
        int j, k;
        int rows = data.length;
        int cols_no = cols.length;
        String dumHdrName;

        sNewCol0Hdr = null;

        boolean sSerial = false;

        // Only the first "StripRegistryKey" action applies. Its index picks the column of data
        // before any transposing, and the stripped prefix becomes the Registry Key row of
        // Question Info.
        String[] colActs = q.getColumnActions();
        // Only the first "StripRegistryKey" action applies.
        if (colActs != null && colActs.length > 0) {
            for (int l = 0; l < colActs.length; l++) {
                if (colActs[l] == null || !colActs[l].equals("StripRegistryKey"))
                    continue;
                sNewCol0Hdr = removeFirstPart(data, l);
                break;
            }
        }

        // Transposes only when there are 1 to 3 rows, more than one column and the answer asks for
        // it. For example, 2 rows with columns {"Name","Size"} become columns "Values row 1" and
        // "Values row 2", with rows labeled Name and Size under "Description". Otherwise the rows
        // are numbered 1..n under "Row".
        if (rows <= 0 || rows >= 4 || cols.length <= 1 || !ans.bChangeRowAndColumns) {
            sSerial = true;
            dumHdrName = "Row";
            names = new String[rows];
            for (int i = 1; i <= rows; i++) {
                names[i - 1] = new String("" + i);
            }
        } else {
            // few rows: show them as columns, the original columns become rows
            String[] valueRows = new String[rows];
            dumHdrName = "Description";
            for (int i = 1; i <= rows; i++) {
                valueRows[i - 1] = new String("Values row " + i);
            }

            // tdata[i][l] = data[l][i]: original column i becomes row i.
            tdata = new String[cols_no][rows];
            for (int i = 0; i < cols_no; i++) {
                for (int l = 0; l < rows; l++) {
                    tdata[i][l] = data[l][i];
                }
            }

            data = tdata;
            tdata = null;

            names = cols;
            cols = valueRows;
        }

        // names holds the row labels, cols the column headers
        DrawTable(cols, data, Title, p, names, dumHdrName, sSerial);
        // After the table is drawn, cols is set back to the original column names so chart axes
        // and error messages name real columns.
        if (!sSerial)
            cols = names; // the graphs name the original columns

        // Charts need at least one row and graph info. GraphExist is set even if every entry later
        // fails or is skipped.
        int count = rows;
        if (count > 0 && q.GetGraphInfo() != null) {
            // Used only in error messages, for example "Question 5 [disk usage]".
            String title = new StringBuffer().append("Question ").
                    append(q.GetQuestionNumber()).
                    append(" [").
                    append(q.GetShortDescription()).
                    append("]").toString();

            String crit_info[][];
            String crit;
            String graph_Type;
            double yAxisElements[] = null;
            String[] xAxisElements = null;

            crit_info = q.GetGraphInfo();

            count = crit_info.length;

            GraphExist = true;

            for (int i = 0; i < count; i++) {

                // Each entry is {type, comma-separated column indexes}. The type is trimmed before
                // comparison, but the index list is split and each token trimmed.
                graph_Type = crit_info[i][0].trim();//BAR,LINE,PIE,PLOT

                crit = crit_info[i][1];
                int x = 0;
                int y = 0;
                // which columns are being used as X, Y axes
                StringTokenizer st = new StringTokenizer(crit, ",");
                int m_counter = st.countTokens();
                String[] tok = new String[m_counter];
                int index = 0;

                while (st.hasMoreTokens()) {
                    tok[index] = st.nextToken().trim();
                    index++;
                }

                // Every token is a column index giving one line series, with blank cells counted
                // as 0. The first failure shows one message and draws no line chart for this
                // entry.
                if (graph_Type.equals("LINE")) {

                    String[] colNames = new String[m_counter];
                    double[][] counts = new double[m_counter][0];
                    j = 0;
                    x = 0;
                    boolean unableGraph = true;
                    for (int i1 = 0; i1 < m_counter; i1++) {
                        try {
                            j = Integer.parseInt(tok[i1]);
                            colNames[i1] = cols[j];
                            String xval[] = ans.getOutputColumn(j);
                            counts[i1] = new double[xval.length];
                            // x moves to a column only after its index and values were read, so
                            // the message names the last column reached, starting from column 0.
                            x = j;
                            for (int i2 = 0; i2 < xval.length; i2++) {
                                String my_val = xval[i2].trim();
                                if (my_val.length() <= 0) {
                                    my_val = "0";
                                }
                                counts[i1][i2] = (Double.valueOf(my_val)).doubleValue();
                            }
                        } catch (Exception e) {
                            MyPopup(0, title
                                    + "\nData in column " + cols[x]
                                    + " not in expected format.");
                            unableGraph = false;
                            break;

                        }
                    }
                    if (unableGraph == true) {
                        DrawLineChart(colNames, counts, Title, p);
                    }
                } // end LINE
                ///------------------------------------------------------------
                else if (graph_Type.equals("BAR")) {
                    try {
                        // This local c1 shadows the field of the same name.
                        int c1 = Integer.parseInt(tok[0]);
                        y = Integer.parseInt(tok[1]);
                        xAxisElements = ans.getOutputColumn(c1);
                        String[] xdata = ans.getOutputColumn(y);
                        yAxisElements = new double[xdata.length];

                        for (int j1 = 0; j1 < xdata.length; j1++) {
                            String my_val = xdata[j1].trim();
                            if (my_val.length() <= 0) {
                                my_val = "0";
                            }
                            yAxisElements[j1] = (Double.valueOf(my_val)).doubleValue();
                        }
                        DrawBarChart(cols[c1], cols[y], xAxisElements,
                                yAxisElements, Title, p);
                    } catch (Exception e) {
                        MyPopup(0, title
                                + "\nData in column " + cols[y]
                                + " not in expected format.");
                    }//end catch
                }/// end bar
                ///------------------------------------------------------------
                else if (graph_Type.equals("PIE")) {
                    // Same column roles as BAR. The pie is titled "labels vs values" from the two
                    // column names.
                    try {

                        int z1 = Integer.parseInt(tok[0]);
                        y = Integer.parseInt(tok[1]);
                        xAxisElements = ans.getOutputColumn(z1);
                        String[] zdata = ans.getOutputColumn(y);
                        yAxisElements = new double[zdata.length];

                        for (int j2 = 0; j2 < zdata.length; j2++) {
                            String my_val = zdata[j2].trim();
                            if (my_val.length() <= 0) {
                                my_val = "0";
                            }
                            yAxisElements[j2] = (Double.valueOf(my_val)).doubleValue();
                        }
                        DrawPieChart(cols[z1], cols[y], xAxisElements,
                                yAxisElements, Title, p);
                    }// end try
                    catch (Exception e) {
                        MyPopup(0, title
                                + "\nData in column " + cols[y]
                                + " not in expected format");
                    }// end catch
                }//end PIE
                //.-----------------------------------------------------------
                else if (graph_Type.equals("PLOT")) {

                    try {

                        int x1 = Integer.parseInt(tok[0]);
                        int x2 = Integer.parseInt(tok[1]);
                        String[] xaxis_data = ans.getOutputColumn(x1);
                        String[] yaxis_data = ans.getOutputColumn(x2);

                        double[] x_axis_elements = new double[xaxis_data.length];
                        double[] y_axis_elements = new double[yaxis_data.length];

                        for (int k1 = 0; k1 < yaxis_data.length; k1++) {
                            x = x1;
                            String my_val = xaxis_data[k1].trim();
                            if (my_val.length() <= 0) {
                                my_val = "0";
                            }
                            x_axis_elements[k1] = (Double.valueOf(my_val)).doubleValue();
                            x = x2;
                            String my_val1 = yaxis_data[k1].trim();
                            if (my_val1.length() <= 0) {
                                my_val1 = "0";
                            }
                            y_axis_elements[k1] = (Double.valueOf(my_val1)).doubleValue();
                        }

                        DrawPlotChart(cols[x1], x_axis_elements, cols[x2],
                                y_axis_elements, Title, Color.blue, p);

                    }// end try
                    catch (Exception e) {
                        MyPopup(0, title
                                + "\nData in column " + cols[x]
                                + " not in expected format.");

                    }// end catch

                }// / end PLOT
                else {
                    // Unrecognized graph types are skipped without a message.
                    continue;
                }

            }//end for the size of critical info
        }// End of draw stuff
    }

    public boolean checkMovement(LxFolder drag, LxFolder drop) {
        return true;
    }

    public boolean checkMovement(DefaultMutableTreeNode drag,
            DefaultMutableTreeNode drop) {
        return true;
    }

    /**
     * Splits the question's log on "\n" into a one-column Log Information tab. Empty lines are
     * kept, and a trailing newline adds no empty last row. For example, "a\n\nb\n" gives the rows
     * "a", "", "b". A null or empty log adds no tab.
     */
    private void displayLogInfo(Question lxQuestion, JTabbedPane p) {
        String logInfo;
        String[][] colVals;
        Vector vct;

        logInfo = lxQuestion.getLogInfo();
        if (logInfo == null)
            return;

        vct = new Vector();
        int next;
        int previous = 0;

        if (logInfo.length() <= 0)
            return;

        while (previous >= 0) {
            next = logInfo.indexOf("\n", previous);
            if (next >= 0) {
                // next equals previous for two newlines in a row, which records an empty line.
                if (next <= previous)
                    vct.addElement("");
                else
                    vct.addElement(logInfo.substring(previous, next));
                previous = next + 1;
                continue;
            }

            if (previous < logInfo.length())
                vct.addElement(logInfo.substring(previous));
            break;
        }

        int count = vct.size();
        if (count <= 0)
            return;

        colVals = new String[count][1];

        for (int i = 0; i < count; i++) {
            colVals[i][0] = (String) vct.elementAt(i);
        }

        String colName = "Log Information";
        p.add(colName, new DataDump(colVals, colName, 1, count));
    }

    /**
     * Automatic pie chart in a tab titled "PieChart", with the same depth of 20 as the customized
     * pie.
     */
    private void DrawPieChart(String xaxisScale, String yaxisScale,
            String[] xAxisElements, double[] yAxisElements, String Title,
            JTabbedPane pane) {

        eChart jcomp = new eChart();
        graph = new eChart();
        jcomp.setPieChartData(xAxisElements, yAxisElements,
                xaxisScale + " vs " + yaxisScale);
        jcomp.setPieDepth(20);
        addToTabPane(Title, "PieChart", jcomp, pane);
    }

    public int getMovementType(DefaultMutableTreeNode dragNode,
            DefaultMutableTreeNode dropNode) {
        return 0;
    }

    /**
     * User object for a connection's tree node: toString gives the label shown by the tree, and
     * getId gives the card name it selects.
     */
    class ConnectionNode {
        private String sConName;

        private String sConId;

        public String getId() {
            return sConId;
        }

        public String toString() {
            return sConName;
        }

        public ConnectionNode(String conName, String id) {
            sConName = conName;
            sConId = id;
        }
    }// end

    /**
     * Mouse handler that maps a clicked tree row to its node and passes it to the panel's lxtl. It
     * ignores presses whose modifiers exactly equal the right or middle button masks, clicks
     * outside any row, and the row handled last time.
     */
    static class TreeMouseListener extends MouseAdapter
            implements MouseMotionListener {
        DefaultMutableTreeNode source;

        int selRow;

        int newRow;

        final PresentationPanel panel;

        public void mouseDragged(MouseEvent mouseevent) {
        }

        public void mouseClicked(MouseEvent mouseevent) {
            if (mouseevent.getModifiers() == MouseEvent.BUTTON3_MASK
                    || mouseevent.getModifiers() == MouseEvent.BUTTON2_MASK)
                return;

            newRow = panel.tree.getRowForLocation(mouseevent.getX(),
                    mouseevent.getY());
            // Because mouseReleased also calls mouseClicked, this check keeps one click from being
            // handled twice for the same row.
            if (newRow < 0 || newRow == selRow)
                return;
            selRow = newRow;
            // The row number is stored as selectedIndex minus one, so row 1 gives 0.
            panel.selectedIndex = newRow - 1;
            TreePath selPath = panel.tree.getPathForRow(selRow);
            if (selPath != null) {
                source = (DefaultMutableTreeNode) selPath.getLastPathComponent();
                panel.lxtl.clickedNode(source);
            }
        }

        public void mousePressed(MouseEvent mouseevent) {
        }

        public void mouseReleased(MouseEvent mouseevent) {
            mouseClicked(mouseevent);
        }

        public void mouseMoved(MouseEvent mouseevent) {
        }

        TreeMouseListener(PresentationPanel p) {
            this.source = null;
            this.panel = p;
        }
    }// end class

    /**
     * Opens the chart popup for a right or middle button release. It is attached to every question
     * pane.
     */
    static class PopAction extends MouseAdapter {

        final PresentationPanel panel;

        PopAction(PresentationPanel p) {
            panel = p;
        }

        public void mouseReleased(MouseEvent me) {
            super.mouseReleased(me);
            int x, y;

            // Event coordinates are relative to the tabbed pane, while the popup is shown relative
            // to this panel. Adding the tree's width shifts x toward where the pane sits, to the
            // right of the tree.
            if (panel.treeView != null) {
                x = me.getX() + panel.treeView.getWidth();
                y = me.getY();
            } else {
                x = me.getX();
                y = me.getY();
            }

            if (me.getModifiers() == MouseEvent.BUTTON3_MASK
                    || me.getModifiers() == MouseEvent.BUTTON2_MASK) {
                // clickedPane must be set before showPopup, which reads the selected tab from it.
                panel.clickedPane = (JTabbedPane) me.getSource();
                panel.showPopup(x, y);
            }
        }
    }// end class

    /**
     * One handler for the Add, Print and Save menu items and for the OK and Cancel buttons of both
     * dialogs, dispatched on the event source. Each event first reloads LxAnswer, answerColumns
     * and Data from clickedQuestion, so clickedQuestion must be set, as showPopup ensures before
     * the menu opens.
     */
    class WizAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            String[] columnNames;

            LxAnswer = clickedQuestion.getAnswer();
            int row;
            if (LxAnswer.getColumnNamesArray() != null)
                answerColumns = LxAnswer.getColumnNamesArray();
            else
                answerColumns = clickedQuestion.getColumnNames();

            Data = LxAnswer.getOutputMatrix();

            // xData and yData get one slot per data row.
            row = Data.length;
            String[] xData = new String[row];
            String[] yData = new String[row];
            double[] yAxisElements = null;
            String[] xAxisElements = null;

            columnNames = LxAnswer.getColumnNamesArray();
            // Column names are read straight from the answer here, while answerColumns may have
            // come from the question instead.
            if (columnNames.length == 0) {
                MyPopup(1, "Insufficient data.\nCannot draw the specified graph.");
                return;
            }

            if (src == custDlgCn) {
                fromBarChart = fromPieChart = fromPlotChart = false;
                columnInfoDialog.dispose();
                return;
            } else if (src == custDlgOK) {

                // The graph name is trimmed, so a name of only spaces is refused.
                if (jtTabTitle.getText().trim().length() <= 0) {
                    MyPopup(1, "Please give a name for your customized graph.");
                    return;
                }

                // Selected column names are mapped back to indexes; getColIndex gives 0 for a name
                // it cannot find.
                c1 = getColIndex((String) jccol1.getSelectedItem(), columnNames);
                c2 = getColIndex((String) jccol2.getSelectedItem(), columnNames);

                // Bar and pie use the first column as raw labels and parse the second as numbers,
                // with blank cells counted as 0. On a bad number the message is shown and the
                // modal dialog reopened for another choice; afterwards the dialog is closed.
                if (fromBarChart == true || fromPieChart == true) {

                    for (int ii = 0; ii < Data.length; ii++) {
                        xData[ii] = Data[ii][c1];
                    }

                    for (int ii = 0; ii < Data.length; ii++) {
                        yData[ii] = Data[ii][c2];
                    }

                    yAxisElements = new double[yData.length];

                    try {
                        for (int ii = 0; ii < yData.length; ii++) {
                            String my_val = yData[ii].trim();
                            if (my_val.length() <= 0) {
                                my_val = "0";
                            }
                            yAxisElements[ii] = (Double.valueOf(my_val)).doubleValue();
                        }//end for
                        if (fromBarChart == true) {
                            DrawCustBarChart(answerColumns[c1], answerColumns[c2],
                                    xData, yAxisElements, Title, clickedPane,
                                    jtTabTitle.getText());
                            fromBarChart = false;
                        } else {
                            DrawCustPieChart(answerColumns[c1], answerColumns[c2],
                                    xData, yAxisElements, Title, clickedPane,
                                    jtTabTitle.getText());
                            fromPieChart = false;
                        }
                    }// end try block
                    catch (Exception ex) {
                        MyPopup(1, "Data in column " + answerColumns[c2]
                                + " not in proper format.\nPlease choose proper columns.");
                        columnInfoDialog.show();
                    }// end catch
                    columnInfoDialog.dispose();
                    return;
                }// end if fromBarChart || fromPieChart
                if (fromPlotChart) {

                    for (int ii = 0; ii < Data.length; ii++) {
                        xData[ii] = Data[ii][c1];
                    }
                    for (int ii = 0; ii < Data.length; ii++) {
                        yData[ii] = Data[ii][c2];
                    }

                    int x = 0;
                    try {

                        // x names the column being parsed, so the error message points at the x or
                        // y column that failed.
                        x = c1;

                        double[] x_axis_elements = new double[xData.length];

                        for (int k1 = 0; k1 < xData.length; k1++) {

                            String my_val = xData[k1].trim();
                            if (my_val.length() <= 0) {
                                my_val = "0";
                            }
                            x_axis_elements[k1] = (Double
                                    .valueOf(my_val)).doubleValue();
                        }

                        x = c2;

                        double[] y_axis_elements = new double[yData.length];

                        for (int k1 = 0; k1 < yData.length; k1++) {

                            String my_val = yData[k1].trim();
                            if (my_val.length() <= 0) {
                                my_val = "0";
                            }
                            y_axis_elements[k1] = (Double
                                    .valueOf(my_val)).doubleValue();

                        }

                        DrawCustPlotChart(answerColumns[c1], x_axis_elements,
                                answerColumns[c2], y_axis_elements, Title,
                                Color.red, clickedPane, jtTabTitle.getText());
                    } catch (Exception ex) {
                        MyPopup(1, "Data in column " + answerColumns[x]
                                + " not in proper format.\nPlease choose proper columns.");
                        columnInfoDialog.show();
                    }
                }// end of fromPlotChart
                // The plot flag is cleared whether or not the plot was drawn.
                fromPlotChart = false;

                columnInfoDialog.dispose();

            } else if (src == custLineCn) {
                custLineChartDialog.dispose();
                return;
            }// end of else if src == custLineCn
            else if (src == custLineOK) {
                int errorColumn = 0;
                int numSelected = 0;
                // Counts checked boxes. At least one column and a non-empty name are required;
                // this name is not trimmed, unlike the column dialog's.
                for (int i = 0; i < jchArr.length; i++) {
                    if (jchArr[i].isSelected()) {
                        numSelected = numSelected + 1;
                    }

                }// end for i
                if (numSelected < 1) {
                    MyPopup(1, "Please select at least one column.");
                    return;
                }
                if (jtLineTabTitle.getText().length() < 1) {
                    MyPopup(1, "Please give a name for your customized graph.");
                    return;
                }
                String[][] yval1 = null;
                // yval1 holds one row per checked column, and selCols maps that row back to its
                // column. For example, checking boxes 0 and 2 gives selCols {0, 2}.
                yval1 = new String[numSelected][Data.length];
                int[] selCols = new int[numSelected];
                int count = 0;
                for (int k = 0; k < jchArr.length; k++) {
                    if (jchArr[k].isSelected()) {
                        selCols[count] = k;
                        try {
                            for (int j = 0; j < Data.length; j++) {
                                yval1[count][j] = Data[j][k];
                            }
                        } catch (Exception ex) {
                        }
                        count++;
                    }
                }

                try {
                    // counts[series][row] is parsed with blank cells as 0, and errorColumn tracks
                    // the column for the message. The series are named from answerColumns in
                    // checkbox order.
                    double[][] counts = new double[yval1.length][yval1[0].length];
                    for (int i1 = 0; i1 < yval1[0].length; i1++) {
                        for (int u = 0; u < yval1.length; u++) {
                            errorColumn = selCols[u];
                            String my_val = yval1[u][i1].trim();
                            if (my_val.length() <= 0) {
                                my_val = "0";
                            }

                            counts[u][i1] = (Double.valueOf(my_val)).doubleValue();
                        }
                    }
                    String[] colName = new String[numSelected];
                    count = 0;
                    for (int i = 0; i < jchArr.length; i++) {
                        if (jchArr[i].isSelected()) {
                            colName[count] = answerColumns[i];
                            count++;
                        }

                    }// end for i
                    DrawCustLineChart(colName, counts, Title, clickedPane,
                            jtLineTabTitle.getText());
                } // end try
                catch (Exception ex) {
                    MyPopup(1, "Data in column " + answerColumns[errorColumn]
                            + " not in proper format.\nPlease choose proper columns.");
                    custLineChartDialog.show();
                }
                custLineChartDialog.dispose();
                return;
            }// end of else if src == custLineOK
            // The Add items only set their flag and open the column dialog; drawing happens when
            // its OK is pressed.
            if (src == addBarChart) {
                fromBarChart = true;
                buildCombo1("Customized Bar Graph", columnNames);
            } else if (src == addPieChart) {
                fromPieChart = true;
                buildCombo1("Customized Pie Graph", columnNames);
            } else if (src == addPlotChart) {
                fromPlotChart = true;
                buildCombo1("Customized Plot Graph", columnNames);
            } else if (src == addLineChart) {
                // The checkboxes are rebuilt for the current answer, labeled with column indexes
                // "0", "1" and so on.
                if (custLinePanel1.getComponentCount() > 0)
                    custLinePanel1.removeAll();

                jchArr = new eSwingCheckBox[columnNames.length];

                for (int i = 0; i < columnNames.length; i++) {
                    jchArr[i] = new eSwingCheckBox(new Integer(i).toString(), false);
                    custLinePanel1.add(jchArr[i]);
                }// end for i
                custLineChartDialog.setVisible(true);
            } else if (src == print) {
                // Print acts only when the selected tab is a chart.
                Component tabPaneComp = clickedPane.getSelectedComponent();
                if (tabPaneComp instanceof eChart) {
                    ((eChart) tabPaneComp).printChart(MyFrame);
                }
            } else if (src == save) {
                Component comp = clickedPane.getSelectedComponent();
                if (comp instanceof eChart) {
                    try {
                        // Renders the chart into an off-screen image of its current size, then
                        // writes it as a GIF to the stream chosen through NetworkUtilities under
                        // the tab's title. A null stream ends without saving, and the stream is
                        // closed even when encoding throws.
                        Image image = comp.createImage(comp.getSize().width,
                                comp.getSize().height);
                        Graphics graphics = image.getGraphics();
                        if (graphics != null) {
                            comp.paint(graphics);
                        }
                        String title = clickedPane.getTitleAt(clickedPane.getSelectedIndex());

                        FileOutputStream fos;

                        fos = NetworkUtilities.getFileOutStream(
                                JOptionPane.getFrameForComponent(basePanel), title);
                        if (fos == null)
                            return;

                        try {
                            GifEncoder encoder = new GifEncoder(image, fos);
                            encoder.encode();

                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (IOException io) {
                        System.out.println("IO Exception");
                        MyPopup(1, "Unable to save the chart.");
                    }
                }
            }
        }

        /**
         * Returns the index of the first exact name match, or 0 when no name matches.
         */
        private int getColIndex(String colname, String[] colArr) {
            for (int i = 0; i < colArr.length; i++) {
                if (colname.equals(colArr[i])) {
                    return i;
                }
            }//end for
            return 0;
        }//end getColIndex

        /**
         * Refills both combo boxes with every column name and sizes them to the widest name plus
         * 10 pixels, at least 100. Names 40 and 120 pixels wide give 130. It then retitles and
         * shows the modal column dialog.
         */
        private void buildCombo1(String title, String[] colArr) {
            if (jccol1.getItemCount() > 0) {
            }

            jccol1.removeAllItems();

            if (jccol2.getItemCount() > 0) {
            }

            jccol2.removeAllItems();

            FontMetrics fm = jccol1.getFontMetrics(jccol1.getFont());
            int len, width = -1;
            for (int i = 0; i < colArr.length; i++) {
                len = fm.stringWidth(colArr[i]);
                if (len > width) {
                    width = len;
                }
                jccol1.addItem(colArr[i]);
                jccol2.addItem(colArr[i]);
            }//end for
            width += 10;
            if (width < 100)
                width = 100;
            Dimension jcbSize = new Dimension(width, 20);
            jccol1.setSize(width, 20);
            jccol2.setSize(width, 20);
            jtTabTitle.setPreferredSize(jcbSize);
            jtTabTitle.setMinimumSize(jcbSize);
            jtTabTitle.setSize(jcbSize);

            columnInfoDialog.setTitle(title);
            columnInfoDialog.setVisible(true);
        }//end buildCombo1
    }// end WizAction class

    /**
     * For leaf nodes, a question or event identifier shows its event icon when it has one, and a
     * connection node shows criticalIcon. Non-leaf nodes keep the open and closed icons set in
     * createGui.
     */
    static class MyTreeCellRenderer extends DefaultTreeCellRenderer {

        final PresentationPanel panel;

        public Component getTreeCellRendererComponent(JTree jtree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {

            super.getTreeCellRendererComponent(jtree, value, selected,
                    expanded, leaf, row, hasFocus);

            if (leaf) {
                DefaultMutableTreeNode dNode = (DefaultMutableTreeNode) value;
                Object obj = dNode.getUserObject();
                if (obj instanceof QuestionIdentifier) {
                    QuestionIdentifier lxQuestion = (QuestionIdentifier) obj;
                    ImageIcon img = (ImageIcon) lxQuestion.getIconForEvent();
                    if (img != null)
                        setIcon(img);
                } else if (obj instanceof ConnectionNode) {
                    setIcon(panel.criticalIcon);
                }
            }

            return this;
        }

        public MyTreeCellRenderer(PresentationPanel p) {
            panel = p;
        }
    }// end MyTreeCellRenderer class
}// end of the class
