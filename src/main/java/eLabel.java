/*
 * AWT label that tracks its own position and size and reports that size as both preferred and
 * minimum size. When built from text alone, its size comes from the text's width and the font
 * metrics. When built with a width and height, that size is kept. setSize, setLocation and setFont
 * all pass through setBounds, which records the geometry and rebuilds the cached Dimension.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.SystemColor;

public class eLabel extends Label
{
	private int xPos;
	private int yPos;
	private int Width;
	private int Height;
	private Dimension eDimension;
	private java.awt.Font eFont=new java.awt.Font("Dialog",Font.PLAIN,11);
	private String labelName;
	private boolean fixSize=false;

	private static final int defwidth=75;
	private static final int defheight=23;

	public eLabel(String labelName)
	{
		super(labelName);
		this.labelName=labelName;
		setDefaults(defwidth,defheight);
	}

	public eLabel(String labelName,int Width,int Height)
	{
		super(labelName);
		this.labelName=labelName;
		fixSize=true;
		setDefaults(Width,Height);
	}

	private void setDefaults(int Width,int Height)
	{
		this.Width=Width;
		this.Height=Height;
		setFont(eFont);
	}

	/**
	 * Unless the size is fixed, width is the text width plus 5 and height is font height plus
	 * ascent; for example, text 40 px wide with height 14 and ascent 11 gives 45 by 25.
	 */
	public void setFont(Font eFont)
	{
		super.setFont(eFont);
		if(!fixSize&&labelName!=null)
		{
			FontMetrics eFontMet=this.getFontMetrics(eFont);
			Width=eFontMet.stringWidth(labelName)+5;
			Height=eFontMet.getHeight()+eFontMet.getAscent();
		}
		setBounds(getBounds().x,getBounds().y,Width,Height);
	}
	public Dimension getPreferredSize(){return eDimension;}
	public Dimension getMinimumSize(){return eDimension;}
	public void setSize(int w,int h){setBounds(xPos,yPos,w,h);}
	/**
	 * Recording x, y, width and height here lets setSize keep the position and setLocation keep
	 * the size while the cached Dimension follows each change.
	 */
	public void setBounds(int x,int y,int w,int h){xPos=x;yPos=y;Width=w;Height=h;eDimension=new Dimension(Width,Height);super.setBounds(xPos,yPos,Width,Height);}
	/**
	 * A disabled label is greyed by switching to the system inactive-text colour, not only by the
	 * superclass flag.
	 */
	public void setEnabled(boolean enb){if(enb) setForeground(SystemColor.controlText);else setForeground(SystemColor.textInactiveText);super.setEnabled(enb);}
	public void setLocation(int x,int y){setBounds(x,y,Width,Height);}
}
