/*
 * AWT panel that paints an etched group-box frame, with an optional title set into the top edge.
 * Fixed insets of 15 at the top and 5 on the other sides keep child components clear of the frame
 * and title. As in eLabel and ePanel, size and location changes go through setBounds, which caches
 * the preferred and minimum Dimension and revalidates.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;

public class ePanelFrame extends Panel
{
	private int xPos;
	private int yPos;
	private int Width;
	private int Height;
	private String Title;
	private ePanel innerPanel;
	private Dimension eDimension;
	private java.awt.Font eFont=new java.awt.Font("Dialog",Font.PLAIN,11);
	private java.awt.FontMetrics eFontMet;
	private final static int defwidth=5;
	private final static int defheight=5;
	/**
	 * A new Insets object is returned on each call; the 15-pixel top leaves room for the title.
	 */
	public java.awt.Insets getInsets(){return new java.awt.Insets(15,5,5,5);}
	public ePanelFrame(){setDefaults(defwidth,defheight);}
	public ePanelFrame(String Title)
	{
		this.Title=Title;
		setDefaults(defwidth,defheight);
	}
	public ePanelFrame(int Width,int Height,String Title)
	{
		this.Title=Title;
		setDefaults(Width,Height);
	}
	public ePanelFrame(LayoutManager layoutmanager,String Title)
	{
		super(layoutmanager);
		this.Title=Title;
		setDefaults(defwidth,defheight);
	}
	public ePanelFrame(LayoutManager layoutmanager,int Width,int Height,String Title)
	{
		super(layoutmanager);
		this.Title=Title;
		setDefaults(Width,Height);
	}
	// Draws an etched frame border with the title set into its top edge.
	public void paint(Graphics g)
	{
		// The title starts at x 10 with its baseline at y 10.
		int stw=0,titleXPos=10,titleYPos=10,lineYpos=0;
		super.paint(g);
		eFontMet=g.getFontMetrics();
		stw=(Title==null)?0:eFontMet.stringWidth(Title);
		// The top line sits at half the maximum ascent so it runs through the title's middle; for
		// example, a max ascent of 12 puts it at y 6.
		lineYpos=eFontMet.getMaxAscent()/2;
		// Shadow lines are drawn first and white lines one pixel inside them, which gives the
		// etched groove look.
		g.setColor(SystemColor.controlShadow);
		g.drawLine(0,lineYpos,0,getBounds().height-1);
		g.drawLine(1,getBounds().height-2,getBounds().width-2,getBounds().height-2);
		g.drawLine(getBounds().width-2,lineYpos+1,getBounds().width-2,getBounds().height-2);
		if(Title==null)
			g.drawLine(0,0,getBounds().width-2,0);
		else
		{
			// The top edge is broken around the title from titleXPos-4 to titleXPos+stw+3; for
			// example, a 40-pixel-wide title leaves a gap from x 6 to x 53.
			g.drawLine(0,lineYpos,titleXPos-4,lineYpos);
			g.drawLine(titleXPos+stw+3,lineYpos,getBounds().width-2,lineYpos);
		}
		g.setColor(Color.white);
		g.drawLine(1,lineYpos+1,1,getBounds().height-3);
		g.drawLine(0,getBounds().height-1,getBounds().width-1,getBounds().height-1);
		g.drawLine(getBounds().width-1,lineYpos,getBounds().width-1,getBounds().height-1);
		if(Title==null)
			g.drawLine(1,1,getBounds().width-3,1);
		else
		{
			g.drawLine(1,lineYpos+1,titleXPos-4,lineYpos+1);
			g.drawLine(titleXPos+stw+3,lineYpos+1,getBounds().width-3,lineYpos+1);
			g.setColor(SystemColor.controlText);
			g.drawString(Title,titleXPos,titleYPos);
		}
	}
	private void setDefaults(int Width,int Height)
	{
		// The font is set before sizing so paint measures the title with 11-point Dialog.
		setFont(eFont);
		this.setBounds(0,0,Width,Height);
	}
	/**
	 * No repaint is requested here, so a new title appears at the next paint.
	 */
	public void setTitle(String s){Title=s;}
	public Dimension getPreferredSize(){return eDimension;}
	public Dimension getMinimumSize(){return eDimension;}
	public void setSize(int w,int h){setBounds(xPos,yPos,w,h);}
	/**
	 * validate re-lays out children inside the insets after every resize or move.
	 */
	public void setBounds(int x,int y,int w,int h){xPos=x;yPos=y;Width=w;Height=h;eDimension=new Dimension(Width,Height);super.setBounds(xPos,yPos,Width,Height);
	validate();}
	public void setEnabled(boolean enb){if(enb) setForeground(SystemColor.controlText);else setForeground(SystemColor.textInactiveText);super.setEnabled(enb);}
	public void setLocation(int x,int y){setBounds(x,y,Width,Height);}
}
