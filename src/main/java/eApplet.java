/*
 * Applet whose paint draws on an off-screen image and then copies it to the screen, painting child
 * components over it. The image holds an optional 3D border and, for TITLE_STYLE, a title bar with
 * a shortened title and minimize and close buttons. Position and size live in its own fields, set
 * through setBounds, setSize and setLocation, and are reported as preferred and minimum size;
 * getInsets keeps children clear of the border and bar. The button regions are computed during
 * paint and used by mouseMoved for the hand cursor and by mouseReleased to send minimize or unload
 * requests to the desktop listener. setStyle(String) supplies the title and registers the mouse
 * listeners, while setStyle(int) chooses the style.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** Applet that can paint its own border and a title bar with
 *  minimize and close buttons.
 *  @see Applet
 *  @see MouseListener
 *  @see MouseMotionListener
 */
public class eApplet extends Applet implements MouseListener, MouseMotionListener {

  private int xPos;
  private int yPos;
  private int Width;
  private int Height;
  private java.lang.String Title ="Untitled";
  private boolean tBarFlg = true;
  private Dimension eDimension;
  private Image offScreenPaint;
  /**
   * Title button geometry: the x positions and the height are set only by a title-bar paint, so
   * before one, buttheight is 0 and no hit test can match.
   */
  int buttwidth=16;
  int minButtX;
  int clsButtX;
  int buttY=6;
  int buttheight;
  Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
  Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
  /**
   * Id passed to the desktop listener's unloadContent when a release lands on the close button.
   */
  private long appleID=0;
  private eDesktopListener desktopListener=null;
  private LxActionListener treeMenuPane;
  private java.awt.Component menuBarPane;
  private netscape.javascript.JSObject scriptObject = null;
  private String[] appleParameters = null;
  /**
   * Title as bytes, measured with bytesWidth when fitting it into the bar.
   */
  private byte[] titleBytes;
  private int titleLen;

  private int style = PLAIN_STYLE;
  private final int tBarHeight = 20; //height of title bar
  private final int widthoffset = 8;
  public static final int TITLE_STYLE = 0;
  public static final int BLUNT_STYLE = 1;
  public static final int PLAIN_STYLE = 2;


  /** Set the desktop listener pane for this applet.
   * @param l
   */
  public void setDesktopListener(eDesktopListener l) {
    desktopListener = l;
  }

  public eDesktopListener getDesktopListener() {
    return desktopListener;
  }


  /**
   * Title style reserves 25 pixels at the top for the bar, which is drawn from y 3 with height 20;
   * blunt style keeps only the border, and plain style reserves nothing.
   */
  public Insets getInsets() { 
    Insets inset = null; 
    if (style==TITLE_STYLE)
      inset = new Insets(25, 4, 4, 4);  
    else if (style==BLUNT_STYLE)
      inset = new Insets(4, 4, 4, 4);  
    else
      inset =  new Insets(0, 0, 0, 0);  
    return inset; 
  }
  

  /**
   * Drops the off-screen image; paint builds a new one on every call in any case.
   */
  public void invalidate() {
    super.invalidate();
    offScreenPaint = null; }


  public void mouseClicked(java.awt.event.MouseEvent e) {}


  public void mousePressed( java.awt.event.MouseEvent e ) {}


  public void mouseDragged( java.awt.event.MouseEvent e ) {}

  public void setMenuBarPane(Component comp){
    menuBarPane = comp;
  }

  public eApplet() {
      super();
    }


    public void mouseReleased( java.awt.event.MouseEvent e ) {

      if(desktopListener!=null){
        // Popup-trigger releases are ignored, so a context-menu click cannot minimize or close.
        if(e.isPopupTrigger()) return;
        int x = e.getX();
        int y = e.getY();
        // Bounds are exclusive: with Width 300, minimize reacts for x 256 to 270 and close for x
        // 276 to 290, with y 7 to 19 for both.
        if (x > minButtX && x < minButtX + buttwidth &&
          y > buttY && y < buttY + buttheight) {
          desktopListener.minimizeCurrentContent(); } // send off minimize message
        else if (x > clsButtX && x < clsButtX + buttwidth &&
          y > buttY && y < buttY + buttheight) 
          desktopListener.unloadContent(this.getIndex());
      }

    } //mouseReleased


  public void mouseMoved(java.awt.event.MouseEvent e) {

    int x = e.getX();
    int y = e.getY();

    // Shows the hand cursor over either button even when no desktop listener is set.
    if (x > minButtX && x < minButtX + buttwidth &&
        y > buttY && y < buttY + buttheight) {
      this.setCursor(cursorHand); }
    else if (x > clsButtX && x < clsButtX + buttwidth &&
      y > buttY && y < buttY + buttheight) {
      this.setCursor(cursorHand); }
    else {
      this.setCursor(cursorDefault); }
    }


  public void paint(java.awt.Graphics g) {
        super.paint(g);
        int width = this.getBounds().width;
        int height = this.getBounds().height;

        offScreenPaint=null;
        // A new image sized to the current bounds is made on every paint, while the border and bar
        // use Width and Height from the last setBounds or setStyle.
        offScreenPaint= createImage(width, height);
        Graphics offGC=offScreenPaint.getGraphics();
        if(offGC!=null) {
        offGC.setClip(0,0,width, height);
        offGC.setColor(getBackground());
        offGC.fillRect(0,0,width,height);
        Color full=offGC.getColor();
      
        if((style==BLUNT_STYLE) || (style ==TITLE_STYLE)){
          offGC.setColor(SystemColor.control);
          // Two raised 3D rectangles, inset by one and two pixels, plus a one-pixel outline give
          // the border its depth.
          offGC.fill3DRect(2, 2, Width-3, Height-3, true);
          offGC.fill3DRect(1, 1, Width-2, Height-2, true);
          offGC.setColor(SystemColor.windowBorder);
          offGC.drawRect (0, 0, Width-1, Height-1);
        } 
        
        if (style==TITLE_STYLE) {

          offGC.setColor(SystemColor.activeCaption);
          offGC.fillRect(3, 3, Width-widthoffset, tBarHeight);
      		offGC.setColor(SystemColor.activeCaptionBorder);
          offGC.drawRect(3, 3, Width-widthoffset, tBarHeight);
      		offGC.setColor(SystemColor.activeCaptionText);
          offGC.setFont(new Font("Dialog", Font.BOLD, 11));

          FontMetrics fm = offGC.getFontMetrics();
          int ptr = titleLen;

          int fixedWidth= 60;//room for the buttons & some spacing

          // The title gets the width less 60 pixels for the buttons and less the width of "..."
          // plus one widest character, and bytes are dropped from the end until the rest fits.
          // With Width 300, "..." at 12 pixels and a widest character of 10, this leaves 218
          // pixels.
          int tlen = fm.stringWidth("...") + fm.getMaxAdvance();
          int viewableSpace=Width -tlen-fixedWidth;

          while ((fm.bytesWidth(titleBytes, 0, ptr) > viewableSpace)  && (ptr > 0)) {
            --ptr; }

          // The ellipsis is added when more than three bytes were cut, e.g. with titleLen 20 and
          // ptr 16.
          if (ptr < titleLen-3) {
            String temp = new String(titleBytes, 0, ptr);
            offGC.drawString(temp + "...", 6, 17); }
          else {
            offGC.drawBytes(titleBytes, 0, ptr, 6, 17); }//end if-else


          // Buttons sit 45 and 25 pixels in from the right edge, 16 wide and 14 high; these are
          // the regions the mouse handlers test.
          minButtX = Width - 45;
          clsButtX = Width - 25;
          buttheight = 14;
          offGC.setColor(SystemColor.control);
          offGC.fill3DRect(minButtX, buttY, buttwidth, buttheight, true);
          offGC.fill3DRect(clsButtX, buttY, buttwidth, buttheight, true);
          offGC.setColor(SystemColor.controlDkShadow);
          offGC.drawLine(minButtX, buttheight + buttY, minButtX + buttwidth, buttheight + buttY);
          offGC.drawLine(minButtX + buttwidth, buttY, minButtX + buttwidth, buttheight + buttY);
          offGC.drawLine(clsButtX, buttheight + buttY, clsButtX + buttwidth, buttheight + buttY);
          offGC.drawLine(clsButtX + buttwidth, buttY, clsButtX + buttwidth, buttheight + buttY);
          offGC.setColor(SystemColor.controlDkShadow);
          // A short dark bar at the bottom marks minimize, and an X marks close.
          offGC.fillRect(minButtX + 4, buttY + buttheight - 4, buttwidth - 8, 2);
          offGC.drawString("X", clsButtX + 4, buttY + 11);	} //title bar
        offGC.setColor(full);
        }
        
        
        if(offScreenPaint != null) g.drawImage(offScreenPaint,0,0,null);
        if(offGC != null)offGC.dispose();
        // Children are painted after the image so they appear on top of the border and bar.
        super.paintComponents(g);
    }
  
  
    public Component getMenuBarPane(){
      return menuBarPane;
    }

    /**
     * Stores the title and its byte form, snapshots the current bounds, and registers this applet
     * for its own mouse and motion events.
     */
    public void setStyle(String title){

      Title = title;
      titleBytes = Title.getBytes();
      titleLen = Title.length();
      this.style=style;
      
      Height = this.getBounds().height;
      Width = this.getBounds().width;
  	  this.setBackground(SystemColor.control); 
  	  tBarFlg = true;

      this.addMouseListener(this);
      this.addMouseMotionListener(this);


    }
    
    /**
     * Changes the drawing style and snapshots the current bounds; the title and mouse listeners
     * are left as they are.
     */
    public void setStyle(int style){
      
        Height = this.getBounds().height;
    	  Width = this.getBounds().width;
    	  this.setBackground(SystemColor.control); 
    	  tBarFlg = false;
    	  this.style=style;
      }

    
    public void setScriptObject(netscape.javascript.JSObject aValue) {
        scriptObject=aValue;
    }
    public netscape.javascript.JSObject getScriptObject() {
          return scriptObject;
    }
    
    //===============================================================
    //    event handlers

    public void update(Graphics g) { this.paint(g); }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited( java.awt.event.MouseEvent e ) {
      setCursor(cursorDefault);
      }


    public void setIndex(long aValue) {
        appleID=aValue;
    }
    
    public long getIndex() {
        return appleID;
    }

    public Dimension getPreferredSize(){
        return eDimension;
    }

    public Dimension getMinimumSize(){
        return eDimension;
    }

    /**
     * Records the requested size as preferred and minimum size before setBounds, which records it
     * again along with the position.
     */
    public void setSize(int theWidth, int theHeight){
      eDimension = new Dimension(theWidth, theHeight);
      this.setBounds(xPos, yPos, theWidth, theHeight);
    }

    /**
     * Looks up a parameter by index in the array from setParameters. It returns null when there is
     * no array, the index is past its end, or the entry is null or blank after trimming; " abc "
     * gives "abc".
     */
    public String getParameter(int x) {
      String value;

      if ((appleParameters == null) || (x >= appleParameters.length))
        value = null;
      else if ((value = appleParameters[x]) != null) {
        value = value.trim();

        if (value.length() < 1)
          value = null; }

      return value;
    }

    /**
     * Keeps position and size in fields so that setLocation and setSize can reuse the half they do
     * not change, and refreshes the reported size.
     */
    public void setBounds(int x, int y, int width, int height) {
      xPos = x;
      yPos = y;
      Width = width;
      Height = height;
      eDimension = new Dimension(Width, Height);

      super.setBounds(xPos, yPos, Width, Height);
      validate(); }

    public void setTreeMenuPane(LxActionListener aTreeMenuPane) {
      treeMenuPane = aTreeMenuPane;
    }

    /** Enables or disables the applet */
    public void setEnabled(boolean state) {
      if (state) {
        this.setForeground(SystemColor.controlText); }
      else {
        this.setForeground(SystemColor.textInactiveText); }

      super.setEnabled(state);
    }

    public LxActionListener getTreeMenuPane() {
      return treeMenuPane;
    }


  public void setParameters(String[] value){
    appleParameters = value;
  }


  /**
   * Moves the applet while keeping the last recorded Width and Height.
   */
  public void setLocation(int atX, int atY) {
    xPos = atX;
    yPos = atY;
    this.setBounds(xPos, yPos, Width, Height);
    validate(); }



};
