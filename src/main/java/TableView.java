import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Panel that shows a JTable in a scroll pane and sizes its columns to their content within the
 * width given at construction.
 */
public class TableView extends eSwingPanel implements ActionListener
{
  private int Width, Height;	
	JTable	MyTable;
	TableColumn []tc = null;
	DefaultTableColumnModel defTabMod = null;

	/**
	 * Width and Height must be set before completeView, because calcColumnWidths reads them. Each
	 * column starts at an equal share, for example 400 / 4 = 100. With null or empty names no
	 * column is added.
	 */
	public TableView(Object[][] data, Object[] columnNames, 
    String vname, int vwidth, int vheight)
  {
	  Width = vwidth;
  	Height = vheight; 
  	defTabMod = new DefaultTableColumnModel();
  	if ( columnNames != null && columnNames.length > 0 ) {
  		tc = new TableColumn[columnNames.length];
  		for (int i=0; i < columnNames.length; i++) {
  			tc[i] = new TableColumn(i, Width/columnNames.length);
  			tc[i].setHeaderValue(columnNames[i]);
  			defTabMod.addColumn(tc[i]);
  		}
  	}
    completeView( new MyTableModel(data, columnNames) );
  }

	/**
	 * Same as the array constructor, with rows and column names taken from Vectors.
	 */
	public TableView(Vector v, Vector c, String vname, 
                   int vwidth, int vheight)
  {
	  Width = vwidth;
  	Height = vheight; 
  	defTabMod = new DefaultTableColumnModel();
  	if ( c != null && c.size() > 0 ) {
  		tc = new TableColumn[c.size()];
  		for (int i=0; i < c.size(); i++) {
  			tc[i] = new TableColumn(i, Width/c.size());
  			tc[i].setHeaderValue( c.elementAt(i) );
  			defTabMod.addColumn(tc[i]);
  		}
  	}
    completeView( new MyTableModel(v, c) );
  }

	/**
	 * c is a view column index; an index out of range is ignored. For align, 0 means right, 1
	 * centre, 2 trailing, and any other value left.
	 */
	public void setColumnAlignment(int c, int align)
  {
  	if ( c < 0 || c >= MyTable.getColumnCount() )
      return;
    TableColumnModel tmod = MyTable.getColumnModel();
    TableColumn tcol = tmod.getColumn(c);
    tcol.setCellRenderer( new MyRenderer(this, align) );
  }

	public int getColumnCount()
  {
  	return MyTable.getColumnCount();
  }

	public void paint(Graphics g)
  {	  
	  // A null Graphics is skipped rather than handed to the superclass.
	  if ( g != null )
      super.paint(g);
  }

	public String getColumnName(int col)
  {
  	return MyTable.getColumnName(col);
  }

	private void setDefaults()
  {
   	// Places the panel at the origin with the size passed to the constructor.
   	setBounds(0, 0, Width, Height);			   	
  }

	//---------------------------------------------------------
	// The value of 'w' in this method includes the
	// width of the spaces between the columns and the
	// outer border of the table, so one should consider 
	// carefully any changes.
	//
	public static void calcColumnSizes(JTable table, int []colMins)
	{
		// The table must have at least one column, since the width is divided by ncols. If colMins
		// is not null it needs an entry for every view column.
		int w = table.getPreferredScrollableViewportSize().width;
		TableModel model = table.getModel();
		TableColumnModel cm = table.getColumnModel();
		int ncols = cm.getColumnCount();
		int nrows = model.getRowCount();
		int tot = 0;
		// Example: 400 wide with 5 columns gives w = 390 and an average c = 78. The average never
		// drops below 10.
		w -= (ncols + 5);		// adjust it down
    int c = w / ncols;
    if ( c < 10 )
      c = 10;
    int t;
		
    //---------------------------------------------
    // Do the first pass, just saving the max 
    // widths for each column.
    for ( int ic = 0; ic < ncols; ic++ )
    {
      TableColumn tcc = cm.getColumn(ic);
      // Renderers are looked up by view column, and values by the model index of that column.
      int ix = tcc.getModelIndex();
      // Without colMins p starts at -1, so a table with no rows ends up at the average c.
      int p = -1;	// preferred
      int m = -1;	// minimum
      int q;	// actual max. for this column
      if ( colMins != null )
        p = colMins[ic];
      //-------------------------------
      // Time consuming and inefficient
      // but necessary here.
      for ( int ir = 0; ir < nrows; ir++ )
      {
        TableCellRenderer tcr = table.getCellRenderer(ir, ic);
        Object val = model.getValueAt(ir, ix);
        Component cc = tcr.getTableCellRendererComponent(table,
                val, false, false, ir, ic);
        t = cc.getPreferredSize().width;
        if ( t > p )
          p = t;
      } // nrows
      q = p;	// save the absolute p (width) value
      //--------------------------------------------
      // It is advantageous if the width is at least
      // as large as the average
      tcc = table.getColumnModel().getColumn(ic);
      // The widest cell is raised to at least the average column width.
      if ( p < c )
        p = c;
      //---------------------------------------------
      // Set the "preferred" column width 
			tcc.setPreferredWidth(p);
      //---------------------------------------------
      // Set the MinWidth.
      if ( p > 60 )
        m = (p - 40);
      else
        m = 20;
			tcc.setMinWidth(m);
      //---------------------------------------------
      // sum up the preferred widths
      tot += p;
			debgMesg("+1 calcColumnSizes: c = " + ic + ": q = " + q +
					": p = " + p + "; m = " + m + "; t = " + tot + "; w = " +
					w);
    }
    //-----------------------------------------
    // tot is the size that the table would be 
    // if each column were at its preferred width.
    if ( tot > w )
    {
      int i;
      t = ncols - 1;
      //---------------------------------------
      // Do the 2nd pass: reduce the size
      // of the columns proportionally.
      int r = w - 15;
      int s = r;
      for ( int ic = 0; ic <= t; ic++ )
      {
			  TableColumn tcc = cm.getColumn(ic);
        int m = tcc.getMinWidth();
        if ( (i = ((m * s)/tot)) < 10 )
          i = 10;
				tcc.setMinWidth(i);
        //------------------------------------------------
        int p = tcc.getPreferredWidth();
        i = (p * s)/tot;
        // Integer division loses pixels, so the last column takes whatever remains of r if that is
        // larger.
        if ( ic == t )
        {
          if ( i < r )
            i = r;
        }
        r -= i;
				tcc.setPreferredWidth(i);
			  debgMesg("+2 calcColumnSizes: c = " + ic + ": p = " + i +
					  "; m = " + tcc.getMinWidth());
      }  
    }
    else if ( tot < w )
    {
      int i;
      t = ncols - 1;
      //---------------------------------------
      // Do the 3rd pass: increase the size
      // of the columns proportionally.
      int r = w;
      for ( int ic = 0; ic <= t; ic++ )
      {
				TableColumn tcc = cm.getColumn(ic);
        int p = tcc.getPreferredWidth();
        // Grows each column by w / tot. tot is at least 10 per column here, so it is never zero.
        i = (p * w)/tot;
        if ( ic == t )
        {
          if ( i < r )
            i = r;	// the last column takes the remainder
        }
        r -= i;
				tcc.setPreferredWidth(i);
			  debgMesg("+3 calcColumnSizes: c = " + ic + ": p = " + i +
					  "; m = " + tcc.getMinWidth());
      }
    }
		// -1 means no single column is being resized, so JTable adjusts all columns.
		table.sizeColumnsToFit(-1);
		table.validate();
  }

  //--------------------------------------
  public void actionPerformed(ActionEvent evt)
  {
    String action = evt.getActionCommand();
    // Only the "Copy" command that allowCopy registers is handled.
    if ( action.equals("Copy") != true )
      return;
    int[] rows = MyTable.getSelectedRows();
    if ( rows == null || rows.length <= 0 )
      return;
    StringBuffer buff = new StringBuffer();
    int last_column = MyTable.getColumnCount() - 1;
    for ( int i = 0; i < rows.length; i++ )
    {
      for ( int t = 0; t <= last_column; t++ )
      {
        // Cells are joined by tabs with one line per selected row, so the text pastes as rows and
        // columns. A null cell becomes the text "null".
        buff.append( MyTable.getValueAt( rows[i], t ) );
        if ( t < last_column )
          buff.append("\t");
      }
      buff.append("\n");  // to have the selection appear as a column set
    }
    StringSelection s = new StringSelection( buff.toString() );
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    // The StringSelection acts as both the contents and the clipboard owner.
    cb.setContents( s, s );
  }

  //-------------------------------------------------
  public void setTextColor(Color tcol)
  {
    MyTable.setForeground(tcol);
  }

  //----------------------------------------------
  private static void debgMesg(String s)
  {
    LxmpUtils.DebgMesg(s);
  }

  //----------------------------------------------
  public void allowCopy()
  {
    // Ctrl+C sends "Copy" to actionPerformed, and only while the table has focus.
    KeyStroke kstroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, 
                                InputEvent.CTRL_MASK, false);
    //---------------------------------------------------------
    // We want the receipient of this event to be the "copy" handler.
    MyTable.registerKeyboardAction(this, "Copy", kstroke, 
                               JComponent.WHEN_FOCUSED);
  }

  //---------------------------------------------------------
  // A static method to scroll the rectangle (cell)
  // of table 'table' to Visible for the given
  // row, col arguments.
  //
  public static void scrollToVisible(JTable table, int row, int col)
  {
    // Only works when the table sits directly in a JViewport, such as a scroll pane's view.
    if (!(table.getParent() instanceof JViewport))
      return;
    JViewport vport = (JViewport)table.getParent();
    // The bounds of the cell
    Rectangle rect = table.getCellRect(row, col, true);
    // The location of the viewport relative to the table
    Point pt = vport.getViewPosition();
    // Translate the cell location so that it is relative to the view
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);
    // Scroll the area into view
    vport.scrollRectToVisible(rect);
  } 

  //------------------------------------------------------------
  // here one must assure that 'widths' array is large enough
	public static void setHeaderWidth(JTable table, String []s, int []widths)
  {
    // metrics of the table's font
    FontMetrics fm = table.getFontMetrics(
           table.getFont());  
    for ( int i = 0; i < s.length; i++ )
    {
      // Header text width plus 10 pixels of padding. widths must have at least s.length entries.
      widths[i] = fm.stringWidth(s[i]) + 10;
    }
  }

  //-----------------------------------------------------------
 	public void setTableColor( Color ColorName )
	{
	  MyTable.setBackground( ColorName );
  }

  //-----------------------------------------------------------
 	public void setTableGridColor( Color ColorName )
	{
    MyTable.setGridColor( ColorName );
  }

 	private void completeView(MyTableModel ttm)
	{
	  //---------------------------------------------------------
		// Create the table & set its column model.
		MyTable = new JTable(ttm, defTabMod);
		// With auto-resize off the preferred widths set below are kept, and the horizontal
		// scrollbar can appear.
		MyTable.setAutoResizeMode ( JTable.AUTO_RESIZE_OFF );
  	JTableHeader jth = MyTable.getTableHeader(); 
  	// No dragging of columns, so view column indices stay in construction order for
  	// setColumnAlignment and the copy text.
  	jth.setReorderingAllowed(false);
  	MyTable.setPreferredScrollableViewportSize ( new Dimension(
  	   									Width, Height) );
					   	
		//---------------------------------------------------------
		// Put the table into a scrollpane and add the scrollpane
		// to the panel
		JScrollPane s = new JScrollPane( MyTable,
  							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );				 
		setLayout(new BorderLayout());
		add(s,BorderLayout.CENTER);
  	// Column widths are computed after the table is in the scroll pane and before the panel is
  	// sized.
  	calcColumnWidths( MyTable );
		setDefaults();			   	
	}

  //------------------------------------------------------------------
	// JTable has mostly Preferred values, although there is always a MinWidth.
	// Here we will get a total of each column width
	// separately, using the column's content size.
	// The properties of the TableHeader (if any), and the TableBody
	// will be taken into account.
	//
  private void calcColumnWidths(JTable theTable)
  {
  	// 14 pixels are held back from the constructor width for borders.
  	int ww = Width - 14;	// FIXED-WIDTH!
    debgMesg("++ calcColumnWidths: w = " + ww);
    //-----------------------------------------------------
    // Narrower when the table is taller than the view
    Dimension dim = theTable.getPreferredSize();
    // A table taller than the view will show a vertical scrollbar, so 10 more pixels are given up.
    if ( dim.height > Height )
      ww -= 10;
    JTableHeader tableHeader = theTable.getTableHeader();
    TableCellRenderer defaultHeaderRenderer = null;
    if (tableHeader != null)
    	defaultHeaderRenderer = tableHeader.getDefaultRenderer();
    TableColumnModel columnModel = theTable.getColumnModel();
    TableModel tableModel = theTable.getModel();
    int nr = tableModel.getRowCount(); // number of rows
    //==========================================================
    // This code calculates the column widths.
    // Scan every column and get the widest cell
    // and the header in each column, and use
    // the largest value as the column's score.
    // Then the scores are fitted to the available width.
    // The rows loop is the inner-most loop.
    int tot = 0;
    int ncols = columnModel.getColumnCount();
		int []adjScores = new int[ncols];
    // Example: Width 414 with 4 columns and no scrollbar gives ww = 400, w = 392 and avgWidth =
    // 98.
    int w = ww - 2*ncols;	// adjust it down
    int avgWidth = w/ncols;
    int p;	// preferred width
    int q;	// largest width
    //------------------------------
    for ( int j = 0; j < ncols; j++ )
    {
      TableColumn tc = columnModel.getColumn(j);
      //-------------------------------------------
      // The following usually represents the 
      // tc.getIdentifier().
      int k = tc.getModelIndex();
      //--------------------------------------------
      // Get the width of the header, 
      // if a header renderer has been provided.
      TableCellRenderer cr = null;
      q = -1;
      // A header renderer set on the column itself is used first, else the header's default
      // renderer.
      cr = tc.getHeaderRenderer();
      if (cr == null)
      	cr = defaultHeaderRenderer;
      if (cr != null)       
      {
      	Component c = cr.getTableCellRendererComponent(
              theTable, tc.getHeaderValue(), false, false, -1, j);
        q = c.getPreferredSize().width;
        if ( q > 0 )
         tc.setMinWidth(q);	// minimum
      }
      Object value = null;
      // At most the first 35 rows are measured, to bound the cost on large tables.
      if ( nr > 35 )
       nr = 35;    // check no more than 35 rows
      //-------------------------------------------
      // Get the width for the cell (i, j) using 
      // the cell's renderer.
      for ( int i = 0; i < nr; i++ )
      {
        cr = theTable.getCellRenderer(i, j);
        value = tableModel.getValueAt(i, k); // cell value
        Component c2 = cr.getTableCellRendererComponent(
                theTable, value, false, false, i, j);
        p = c2.getPreferredSize().width;
        if ( p > q )		// here comparing maximums
          q = p;
      }
      // A column with no rows and no measurable header gets the average width.
      if ( q <= 0 )
        q = avgWidth;	// this is a "best guess" value
      adjScores[j] = q;	// the column's score
      tot += q;         // sum up the scores
    }
    //---------------------------------------
    // Ideally the table width is equal to the (ww-2*ncols) value.
    // Next pass will adjust the width proportionally. 
    p = 0;	// reuse
    int r = ncols - 1;	// last column
    if ( tot > w )
    {
      //-----------------------------------------
      // The table is too large
      for ( int c = 0; c <= r; c++ )
      {
        q = adjScores[c];	// score
        // The first column wider than average is cut by the whole excess, but not below average.
        // Example: w = 392 with scores 300, 100, 50 gives tot = 450, so the first column becomes
        // 242 and tot becomes 392. If the excess is still positive the next wide column is cut.
        // Once tot fits, the leftover goes back to that column and the loop ends.
        if ( q > avgWidth )	// too wide
        {
          int diff = tot - w;	// adjust the difference
          p = q - diff;
          if ( p < avgWidth )
            p = avgWidth;		// not too narrow either
          tot += p - q;	// statistics
          adjScores[c] = p;	// changed
          if ( tot > w )
            continue;
          // check the potential remainder
          p = (w - tot);
          if ( p > 0 )
          {
            adjScores[c] += p;	// expand
            tot += p;	// statistics
          }
          break;	// we've done our job
        }
      } 
    }
    //------------------------------
    // to see if we are to resize the columns, 
    // compare the width with tot.
    //
    if ( tot != w )
    {
      //------------------------------------
      // Simply scale the scores proportionally:
      p = w;
      for ( int c = 0; c <= r; c++ )
      {
        q = adjScores[c];
        // Scales each score by w / tot. The last column takes the remainder p when larger, to
        // absorb integer rounding.
        int pc = (q * w)/tot;		// this is scores[c]
        // ensure that we end up with the "right" value
        // in the rightmost column
        if ( c == r )		// last
        {
          if ( pc < p )		// < r (remains)
            pc = p;			// hence ensure w
        }
        p -= pc;		// remaining difference
				adjScores[c] = pc;	// scores[c] = pc (changed)
      }
    }
    //------------------------------
    // Finally, 
    for ( int c = 0; c <= r; c++ )
    {
      TableColumn tc = columnModel.getColumn(c);
      tc.setPreferredWidth(adjScores[c]);       // width rec to w
    }
  }

 	private JTable getTable()
	{
	   return MyTable;
	}

  //-------------------------------------------------------------------------
  // This inner class implements a specific cell Renderer, the main reason
  // for which is to handle their alignment in various ways.
  //
	static class MyRenderer extends DefaultTableCellRenderer
	{
    // The outer object
    final TableView owner;

		public MyRenderer(TableView iOwner, int align)
		{
			owner = iOwner;
			int aLoc = SwingConstants.LEFT;
      // Maps the align codes used by setColumnAlignment.
      if ( align == 0 )
			  aLoc = SwingConstants.RIGHT;
      else if ( align == 1 )
        aLoc = SwingConstants.CENTER;
      else if ( align == 2 )
        aLoc = SwingConstants.TRAILING;
			setHorizontalAlignment(aLoc);
		}
	}
}
