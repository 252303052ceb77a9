/*
 * AWT panel that paints through an offscreen image, fills it with the background, can tile a
 * wallpaper and can draw a one-pixel border. It also carries context for hosted content: a desktop
 * listener, a tree menu pane, a menu bar component, an applet context, a parameter array, a script
 * object and a numeric index. Geometry follows the pattern of eLabel: setSize and setLocation go
 * through setBounds, which caches the preferred and minimum Dimension and revalidates the layout.
 */
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;

public class ePanel extends Panel
{
	private int xPos;
	private int yPos;
	private int Width;
	private int Height;
	private Dimension eDimension;
	private java.awt.Font eFont;
	private boolean Border;
	private java.awt.Insets insets;
	private Image offScreenPaint;
	private Image wallPaper;
	private long panelID=0;

  private eDesktopListener desktopListener;
	private LxActionListener treeMenuPane;

	private Component menuBarPane;
	private AppletContext appleContext;

	private String [] appleParameters;
	private netscape.javascript.JSObject scriptObject;
  public void setDesktopListener(eDesktopListener desktopListener)
	{
   this.desktopListener=desktopListener;
	}
  public eDesktopListener getDesktopListener()
	{
   return this.desktopListener;
	}
	public java.awt.Insets getInsets()
	{
		// Layout uses these insets, which are all zero until setInsets replaces them.
		return insets;
	}
	public void setInsets(java.awt.Insets insets)
	{
		this.insets=insets;
	}
	public void setMenuBarPane(Component menuBarPane)
	{
			this.menuBarPane = menuBarPane;
	}
	public Component getMenuBarPane()
	{
			return menuBarPane;
	}
	/**
	 * Dropping the buffered image on invalidation ties it to the current size; paint builds a new
	 * one in any case.
	 */
	public void invalidate()  		{ super.invalidate(); offScreenPaint = null; }
	public void setWallPaper(Image wallPaper)
	{
		this.wallPaper=wallPaper;
	}
	public void setScriptObject(netscape.javascript.JSObject scriptObject)
	{
		this.scriptObject=scriptObject;
	}

	public netscape.javascript.JSObject getScriptObject()
	{
		return scriptObject;
	}

	/**
	 * Calling paint directly skips the background clear that AWT's default update does, so the
	 * buffered image is drawn without flicker.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	public void setSize(int w,int h)
	{
		setBounds(xPos,yPos,w,h);
	}
	/**
	 * Returns null for an index past the end, a null entry or one that is blank after trimming;
	 * for example {" a ", "  "} gives "a" for 0 and null for 1 and 2.
	 */
	public String getParameter(int paramIndex) {
         String param = null;
         if (appleParameters != null && paramIndex < appleParameters.length) {
                 param = appleParameters [paramIndex];
                 if (param != null) {
                         param = param.trim();
                         if (param.length() < 1)           param = null;
                 }
         }
         return param;
 }

	public void setBounds(int x,int y,int w,int h){xPos=x;yPos=y;Width=w;Height=h;eDimension=new Dimension(Width,Height);super.setBounds(xPos,yPos,Width,Height);
	// validate re-runs the layout so child components fit the new bounds straight away.
	validate();}
	public void setAppletContext(AppletContext appleContext) {
                this.appleContext = appleContext;
	}
	public AppletContext getAppletContext() {
                return appleContext;
        }


	/**
	 * Every constructor resets the hosted-content fields and sizes the panel at the origin through
	 * setDefaults, 5 by 5 unless a size is given.
	 */
	public ePanel(){insets=new java.awt.Insets(0,0,0,0);wallPaper=null;panelID=0;desktopListener=null;appleContext=null;appleParameters=null;scriptObject=null;setDefaults(defwidth,defheight);Border=false;}
	public ePanel(boolean Border){insets=new java.awt.Insets(0,0,0,0);wallPaper=null;panelID=0;desktopListener=null;appleContext=null;appleParameters=null;scriptObject=null;setDefaults(defwidth,defheight);this.Border=Border;}
	public ePanel(int Width,int Height,boolean Border){insets=new java.awt.Insets(0,0,0,0);wallPaper=null;panelID=0;desktopListener=null;appleContext=null;appleParameters=null;scriptObject=null;setDefaults(Width,Height);this.Border=Border;}
	public ePanel(LayoutManager layoutmanager,boolean Border){super(layoutmanager);insets=new java.awt.Insets(0,0,0,0);wallPaper=null;panelID=0;desktopListener=null;appleContext=null;appleParameters=null;scriptObject=null;setDefaults(defwidth,defheight);this.Border=Border;}
	public ePanel(LayoutManager layoutmanager,int Width,int Height,boolean Border){super(layoutmanager);insets=new java.awt.Insets(0,0,0,0);wallPaper=null;panelID=0;desktopListener=null;appleContext=null;appleParameters=null;scriptObject=null;setDefaults(Width,Height);this.Border=Border;}
	private final int defwidth=5;
	private final int defheight=5;

	public void paint(Graphics g)
	{
		// A new offscreen image the size of the panel is made on each paint and shown with a
		// single draw at 0,0.
		super.paint(g);
		int w=getBounds().width;
		int h=getBounds().height;
		Graphics offscreenBuffer = null;
		offScreenPaint   =   null;
		 offScreenPaint   =   createImage(w, h);
		offscreenBuffer=offScreenPaint.getGraphics();
		if(offscreenBuffer!=null)
		{
			offscreenBuffer.setClip(0,0,w,h);
			offscreenBuffer.setColor(getBackground());
			offscreenBuffer.fillRect(0,0,w,h);

			// tile the wallpaper across the whole panel
			if(wallPaper!=null)
			{
				int iw=0;
				int ih=0;
				int c=0;
				int l=0;
				iw=wallPaper.getWidth(this);
				ih=wallPaper.getHeight(this);
				// c and l count whole tiles across and down, and the loops draw one more each way
				// to cover the remainder; for example, a 250x130 panel with a 100x50 image gives
				// c=2 and l=2, so 3x3 tiles start at x 1, 101, 201 and y 1, 51, 101.
				c=w/iw;
				l=h/ih;
				// Negative counts, which occur when getWidth or getHeight returns -1 because the
				// image size is not yet known, become zero so a single tile is drawn.
				if(c<1) c=0;
				if(l<1) l=0;

				for(int i=0;i<l+1;i++)
					for(int ii=0;ii<c+1;ii++)
						offscreenBuffer.drawImage(wallPaper,ii*iw+1,i*ih+1,this);
			}

			if(this.Border)
			{
				offscreenBuffer.setColor(SystemColor.windowBorder);
				// The border is drawn after the wallpaper so tiles never cover it.
				offscreenBuffer.drawRect(0,0,this.getBounds().width-1,this.getBounds().height-1);
			}
					
		}
		if(offScreenPaint!=null)
			g.drawImage(offScreenPaint,0,0,null);
		// Only the buffer's Graphics is released; the image stays in offScreenPaint until the next
		// paint or invalidate.
		if(offscreenBuffer!=null)
			offscreenBuffer.dispose();
	}
	public void destroy(){}
	private void setDefaults(int Width,int Height)
	{
		eFont=new java.awt.Font("Dialog",Font.PLAIN,11);
		// New panels start at the origin; setBounds also fills the cached Dimension used for
		// preferred size.
		xPos=0;yPos=0;this.setBounds(xPos,yPos,Width,Height);
	}
	public void setIndex(long panelID){this.panelID=panelID;}
	public long getIndex(){return this.panelID;}
	public Dimension getPreferredSize(){return eDimension;}
	public Dimension getMinimumSize(){return eDimension;}
	public void setParameters(String [] appleParameters){this.appleParameters=appleParameters;}
	
	public void setTreeMenuPane(LxActionListener treeMenuPane){this.treeMenuPane=treeMenuPane;}
	
	public  LxActionListener getTreeMenuPane() { return this.treeMenuPane; }

	 /**
	  * Greys the foreground with the system inactive-text colour when disabled.
	  */
	 public void setEnabled(boolean enb){if(enb) setForeground(SystemColor.controlText);else setForeground(SystemColor.textInactiveText);super.setEnabled(enb);}

		public void init(){}
	public void setLocation(int x,int y){setBounds(x,y,Width,Height);}
}
