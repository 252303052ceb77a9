/*
 * Draws a progress bar as a sunken frame, a background fill, a foreground bar and, when enabled, a
 * centered percentage text. Callers set the number of steps with setStep and then report completed
 * steps with progress. progress turns that count into a bar width inside a 3-pixel border and
 * repaints only when the bar grows. setComplete fills the bar and shows 100%, and reset empties it
 * again. Every resize goes through setBounds, which enforces a 75x20 minimum and caches the size
 * reported as preferred and minimum size.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

public class eSwingProgressBar extends JPanel {
	
	private int xPos;
	private int yPos;
	private int Width;
	private int Height;
	private int Step;
	private int totalSteps = 1;
	private Dimension eDimension;
	private Font eFont;
	private Color fillColor = Color.blue;
	private Color fillBackColor =  Color.red;
	private int totalStepWidth = 0;
	private String percentComplete = "";
	private int percentage;
	private FontMetrics fm;
	private int txtX;
	private int txtY;
	/**
	 * Set only by the three-argument constructor, after setDefaults has already placed the "0%"
	 * text using the default of true.
	 */
	private boolean pFlg = true;   // display % flag, if true = display
	
	final int defwidth = 75;
	final int defheight = 20;
	final int defstep = 1;
	
	/**
	 * totalSteps also returns to 1, so callers must call setStep again before reporting progress
	 * for a new run.
	 */
	public void reset() {
		totalStepWidth = 0; 
		totalSteps = 1;
		percentage=0;
		percentComplete = "0%";
		repaint();
	}

	public eSwingProgressBar(){
		super();
		Width = defwidth;
		Height = defheight;
		setDefaults();
	}
	
	public eSwingProgressBar(int w, int h){
		super();
		Width = w;
		Height = h;
		setDefaults();
	}
	
	public eSwingProgressBar(int w, int h, boolean a_pFlg){
		super();
		Width = w;
		Height = h;
		setDefaults();
		pFlg=a_pFlg;
	}
	
	public void setStepColor(Color c) {
		fillColor = c;
	}
	
	/**
	 * The inner area starts 3 pixels in from each edge, so the foreground bar runs from 0 to w-6
	 * pixels wide.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		
		int w = getBounds().width;
		int h = getBounds().height;
		
		g.setColor(SystemColor.control);
		g.draw3DRect(0,0,w-1,h-1,false);
		
		g.setColor(SystemColor.controlDkShadow);
		g.drawLine(1,1,w-2,1);
		g.drawLine(1,1,1,h-2);
		
		g.setColor(SystemColor.controlShadow);
		g.drawLine(w-2,1,w-2,h-2);
		g.drawLine(1,h-2,w-2,h-2);
		
		g.setColor(fillBackColor);
		g.fillRect(3,3,w-6,h-6);
		
		g.setColor(fillColor);
		g.fillRect(3,3,totalStepWidth,(h-6));
		
		if ( pFlg) {
			g.setColor(Color.white);
			g.drawString(percentComplete,txtX, txtY);
		}
	}

	/**
	 * Runs inside every constructor, so eDimension and fm are set before any layout call or
	 * progress update uses them.
	 */
	private void setDefaults() {
		setBackground(SystemColor.window);
		eFont = new Font("Dialog",Font.BOLD,11);
		fm = getFontMetrics(eFont);
		xPos = 0;
		yPos = 0;
		setBounds(xPos, yPos, Width, Height);
		if ( pFlg){
			percentComplete = "0%";
			// Centres the text within the inner width, less half the string's pixel width.
			txtX = ((Width - 6) / 2) - (fm.stringWidth(percentComplete) / 2); 
	        txtY = ((Height - 6) / 2) + ((fm.getHeight() + 3) / 2); 
		}	
	}
	
	public void setComplete() {
		percentage = 100;
		if ( pFlg){
			percentComplete = "100%";
			txtX = ((Width - 6) / 2) - (fm.stringWidth(percentComplete) / 2); 
	        txtY = ((Height - 6) / 2) + ((fm.getHeight() + 3) / 2); 
		}    
        // Fills the whole inner width, which progress never reaches through its own percentage,
        // since that is capped at 99.
        totalStepWidth = Width-6; 
		repaint();
	}
	
	/**
	 * Calls paint directly, skipping Swing's default background clear.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * A non-positive count becomes 1, so the division in progress never divides by zero.
	 */
	public void setStep(int n){
		if(n <= 0)
			n = 1;
		totalSteps = n;
	}
	
	public Dimension getPreferredSize() {
		return eDimension;
	}

	public Dimension getMinimumSize(){
		return eDimension;
	}
	
	public void setSize(int w, int h) {
		setBounds(xPos, yPos, w, h);
	}

	/**
	 * Undersized requests are raised to the minimum, so setBounds(0,0,50,10) yields 75x20; setSize
	 * and setLocation both route through here.
	 */
	public void setBounds(int x, int y, int w, int h) {
		if(w < defwidth){
			w = defwidth;
		}
		if(h < defheight){
			h = defheight;
		}
		xPos = x;
		yPos = y;
		Width = w;
		Height = h;
		eDimension = new Dimension(Width, Height);
		super.setBounds(xPos, yPos, Width, Height);
	}
		
	public boolean isComplete() {
		if(percentage >= 100) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * With totalSteps 10 and Width 106, the inner width is 100. progress(3) gives stepWidth 30 and
	 * pc (300+5-1)/10 = 30. progress(10) gives 100, which is shown as 99%.
	 */
	public void progress(int complete) {
		if ( complete > totalSteps) 
			complete = totalSteps;
   
		int stepWidth = complete * (Width - 6) / totalSteps;
        // The bar never shrinks, and a repeated or smaller count changes neither the bar nor the
        // text.
        if ( stepWidth <= totalStepWidth) 
			return;
		  
		if ( pFlg){
		    // Adding totalSteps/2 - 1 before dividing rounds to the nearest percent, with exact
		    // halves rounding down.
		    final int pc = ((complete * 100 + totalSteps/2 - 1) / totalSteps);		   
		    percentage = pc;
		   
		    // 100% is left to setComplete. isComplete therefore stays false until setComplete
		    // runs, and also whenever the text is turned off, because percentage is then never
		    // updated here.
		    if ( percentage >= 100) 
			    percentage = 99;
	
	        percentComplete = new StringBuffer().append(percentage).append("%").toString();
		 
	        txtX = ((Width - 6) / 2) - (fm.stringWidth(percentComplete) / 2); 
	        txtY = ((Height - 6) / 2) + ((fm.getHeight() + 3) / 2); 
		}
        totalStepWidth = stepWidth; 
	    repaint();
	}
	
	public void setLocation(int x,int y) {
		setBounds(x, y, Width, Height);
	}
}
