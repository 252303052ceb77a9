/*
 * A text field that always uses an 11-point plain Dialog font and has explicit bounds. setBounds
 * records the position and size and caches the Dimension returned as the preferred and minimum
 * size. setSize and setLocation both route through setBounds.
 */
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;

public class eSwingTextField extends JTextField {
	
	private int xPos;
	private int yPos;
	private int Width;
	private int Height;
	private Dimension eDimension;

	private static boolean bFocus = true;
	
	private static final int defwidth = 75;
	private static final int defheight = 20;
	private static final Font eFont = new Font("Dialog",Font.PLAIN,11);
	
	public eSwingTextField(){
		super();
		setDefaults(defwidth, defheight);
	}

	public eSwingTextField(String txt){
		this(txt, defwidth, defheight);
	}

	public eSwingTextField(String txt, int w, int h){
		super(txt);
		setDefaults(w, h);
	}

	/**
	 * Calling setBounds here ensures eDimension is non-null before any layout manager asks for the
	 * preferred size.
	 */
	private void setDefaults(int w, int h) {
        super.setDoubleBuffered(true);
		setBounds(0, 0, w, h);
		super.setFont(eFont);
	}

	/**
	 * The argument is ignored, so the field's font cannot be changed from outside.
	 */
	public void setFont(Font f) {
		super.setFont(eFont);
	}
	
	public void dontWantFocus() {
	}

	public Dimension getPreferredSize() {
		return eDimension;
	}

	public Dimension getMinimumSize(){
		return eDimension;
	}
	
	public void setSize(int w, int h) {
		setBounds(xPos, yPos,  w, h);
	}

	public void setBounds(int x, int y, int w, int h) {
		xPos = x;
		yPos = y;
		Width = w;
		Height = h;
		eDimension = new Dimension(Width, Height);
		super.setBounds(xPos, yPos, Width, Height);
	}

	public void setLocation(int x,int y) {
		setBounds(x, y, Width, Height);
	}
}
