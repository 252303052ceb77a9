/*
 * Shows a two-dimensional array of strings as read-only, tab-separated text in a scrolling area,
 * with a title label above it. The constructor builds the text and the layout, then setDefaults
 * places the panel at the origin; paint draws an outline when Border is set.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class DataDump extends JPanel {

	private int	xPos,
			yPos,
			Width,
			Height;
	private Dimension eDimension;
	private Font eFont;
	private boolean Border; // specify whether to draw border
	final int defwidth = 5;
	final int defheight = 5;

	public DataDump(
		String[][] data,
		String label,
		int numcol,
		int numrow){
			
		Border = false;
			
		setLayout(new BorderLayout());
			
		JTextArea dump = new JTextArea();
		int i,
		    j,
		    lastcol = numcol - 1,
		    lastrow = numrow - 1;
			
		// data needs at least numrow rows of numcol cells, or indexing throws. For example, a 2x2
		// grid gives "a\tb\nc\td", with no trailing tab or line feed.
		for(i=0; i < numrow;i++){
				
			for(j=0; j < numcol;j++){					
				dump.append(data[i][j]);
				if (j < lastcol)	// do not add tab for last column
					dump.append("\t");
			}
				
			if (i < lastrow)	// Do not add line feed on last row
				dump.append("\n");
		}
			
		dump.setEditable(false);
			
		JLabel title = new JLabel(label);
		LxPortal.setMainFont(title);
		
		JScrollPane scrollpane = new JScrollPane(dump,
		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
		add(title, BorderLayout.NORTH);
		add(scrollpane, BorderLayout.CENTER);
		// Read before any layout, so this is the panel's size at construction, which setDefaults
		// reapplies at position 0,0.
		Width = getWidth();
		Height = getHeight();

		setDefaults();
	}
		
	public void paint(Graphics g){
		super.paint(g);
		if (Border == true){
			// The width and height are reduced by one so the right and bottom edges fall inside
			// the painted area.
			g.drawRect(0,0,getBounds().width-1,getBounds().height-1);
		}
	}
	
	private void setDefaults(){
		eFont = new Font("Dialog", Font.PLAIN, 11);
		xPos = 0;
		yPos = 0;
		setBounds(xPos,yPos,Width,Height);
	}
}
