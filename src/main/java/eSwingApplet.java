/*
 * A Swing applet that holds the context of hosted content: display style, size rules, title-bar
 * button hit areas and the identity of a remote host. When rigid is true (the default), setBounds,
 * setSize and setLocation all go through setBounds, which records position and size and reports
 * that size as both preferred and minimum size. Mouse events are received only after
 * setStyle(String) registers the applet as its own listener; releases over the two button areas
 * are forwarded to the desktop listener. Host, port, IP and user queries go to the OutPost when
 * one is set, else fall back to LxPortal values.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

public class eSwingApplet extends JApplet implements java.awt.event.MouseListener,
                                              java.awt.event.MouseMotionListener {
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private String Title = "Untitled";
    private Dimension eDimension;
    private Image offScreenPaint;
    private LxFolder lxFld;
    private boolean bInitFailure;
    private static final boolean debugModeActive = false;
    /**
     * Hit areas of the two title-bar buttons; minButtX and clsButtX are left edges, buttY is the
     * shared top edge, and buttwidth and buttheight are the sizes.
     */
    int buttwidth=16, minButtX, clsButtX, buttY=6, buttheight;
    Cursor cursorHand = new Cursor(java.awt.Cursor.HAND_CURSOR);
    Cursor cursorDefault = new Cursor(java.awt.Cursor.DEFAULT_CURSOR);
    /**
     * Id passed to unloadContent when the close area is clicked; set through setIndex.
     */
    private long appleID = 0;
    private eDesktopListener desktopListener = null;
    private LxActionListener treeMenuPane;
    private Component menuBarPane;
    private JSObject scriptObject = null;
    private String[] appleParameters = null;
    private int style;
    /**
     * Selects between recording bounds here (true) and plain component sizing (false).
     */
    private boolean rigid = true;
    private final int tBarHeight = 20;
    public static final int TITLE_STYLE = 0;
    public static final int BLUNT_STYLE = 1;
    public static final int PLAIN_STYLE = 2;
    
    /**
     * Remote host connection; null means the applet answers host queries with local LxPortal
     * values.
     */
    private OutPost op;

    public void setDesktopListener(eDesktopListener del) {
        desktopListener = del;
    }
    
    
    /**
     * Gets the desktopListener of this applet.
     *
     * @see eDesktopListener
     */
    public eDesktopListener getDesktopListener() {
        return desktopListener;
    }
    
    /**
     * Top inset 25 leaves room for a title bar in TITLE_STYLE; any style value other than
     * TITLE_STYLE or BLUNT_STYLE yields zero insets.
     */
    public Insets getInsets() {
        Insets insets = null;
        if(style==TITLE_STYLE)
            insets = new Insets(25, 4, 4, 4);
        else if(style==BLUNT_STYLE )
            insets = new Insets(4, 4, 4, 4);
        else
            insets = new Insets(0, 0, 0, 0);
        return insets;
    }
    
    public void invalidate() {
        super.invalidate();
        // Drops any cached off-screen image so it is rebuilt at the new size.
        offScreenPaint=null;
    }
    
    /**
     * Sets the MenuBarPane of this applet.
     *
     * @see #getMenuBarPane()
     */
    public void setMenuBarPane(Component MenuBarPane) {
        menuBarPane = MenuBarPane;
    }
    
    /**
     * Gets the MenuBarPane of this applet.
     *
     * @see #setMenuBarPane(Component)
     */
    public Component getMenuBarPane() {
        return menuBarPane;
    }
    
    /**
     * Checks if this has a remote host.
     *
     * @see OutPost
     * @see #getRemoteHost()
     * @see #setRemote(OutPost)
     * @return True if there is a remote host being serviced by this applet.
     */
    public boolean isRemote() {
        if (op == null )
            return false;
        return true;
    }
    
    public void mouseReleased(java.awt.event.MouseEvent ev) {
        // Popup-trigger releases are ignored so a context-menu click never minimizes or closes.
        if(desktopListener != null && !ev.isPopupTrigger()) {
            int x = ev.getX();
            int y = ev.getY();
            // Bounds are strict: with minButtX 100 and buttwidth 16, only x from 101 to 115 hits.
            // The minimize test runs first, so it wins if the areas overlap.
            if(x>minButtX && x<(minButtX+buttwidth) && y>buttY && y<(buttY+buttheight)) {
                desktopListener.minimizeCurrentContent();
                return;
            } else if(x>clsButtX && x<(clsButtX+buttwidth) && y>buttY && y<(buttY+buttheight)) {
                desktopListener.unloadContent(appleID);
                return;
            }
        }
    }
    
    /**
     * Besides setting the title, this is the call that turns on mouse handling for the button
     * areas.
     */
    public void setStyle(String t) {
        Title = t;
        Height = getBounds().height;
        Width = getBounds().width;
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    /**
     * Only this overload sets the style that getInsets reads.
     */
    public void setStyle(int style) {
        Height = getBounds().height;
        Width = getBounds().width;
        this.style = style;
    }
    
    /**
     * Gets the host and IP of the remote host. Without a remote host, it
     * returns the host on which Lx is currently running.
     *
     * @see #getRemoteHost()
     * @return The host and IP of the remote host.
     */
    public String getHostAndIP() {
        if (op == null )
            return LxPortal.HOSTNAME;
        return op.getHostAndIP();
    }
    
    public void setScriptObject(JSObject o) {
        scriptObject = o;
    }
    
    public JSObject getScriptObject() {
        return scriptObject;
    }
    
    /**
     * Gets the remote host. Without a remote host, it returns the host on
     * which Lx is currently running.
     *
     * @see #getHostAndIP()
     * @return The remote host.
     */
    public String getRemoteHost() {
        if (op == null )
            return LxPortal.HOSTNAME;
        return op.getRemoteHost();
    }
    
    public void update(Graphics g) {
        if(g != null ) {
            paint(g);
        }
    }
    public void mouseEntered(java.awt.event.MouseEvent e){}
    public void mouseExited(java.awt.event.MouseEvent e){}
    
    /**
     * Return the Title.
     *
     * @return Title
     */
    public String getTitle() {
        return Title;
    }
    
    /**
     * Set the Title.
     */
    public void setTitle(String title) {
        Title = title;
    }
    
    /**
     * In rigid mode the current recorded position is kept and only the size changes.
     */
    public void setSize(int w, int h) {
        if (rigid)
            setBounds(xPos, yPos, w, h);
        else
            super.setSize(w, h);
    }
    
    /**
     * Blank or whitespace-only entries and out-of-range indexes all give null: with {" a ", "  "},
     * index 0 gives "a", 1 and 5 give null.
     */
    public String getParameter(int elem) {
        String p = null;
        if( appleParameters != null && elem >= 0 && elem < appleParameters.length) {
            p = appleParameters[elem];
            if(p != null) {
                p = p.trim();
                if(p.length() <= 0)
                    p = null;
            }
        }
        return p;
    }
    
    /**
     * Rigid mode stores the bounds so getPreferredSize, getMinimumSize, setSize and setLocation
     * can reuse them, then validate lays out children at the new size.
     */
    public void setBounds(int x, int y, int w, int h) {
        if (rigid) {
            xPos = x;
            yPos = y;
            Width = w;
            Height = h;
            eDimension = new Dimension(Width, Height);
            super.setBounds(xPos, yPos, Width, Height);
            validate();
        } else {
            super.setBounds(x, y, w, h);
        }
    }
    
    public void setRemote(OutPost op) {
        this.op = op;
    }
    
    public void setRigid(boolean r) {
        rigid = r;
    }
    
    public void setFolder(LxFolder folder) {
        lxFld = folder;
    }
    
    public LxFolder getFolder() {
        return lxFld;
    }
    
    public void mouseClicked(java.awt.event.MouseEvent e){}
    public void mousePressed(java.awt.event.MouseEvent e){}
    
    public void mouseDragged(java.awt.event.MouseEvent e){}
    
    public boolean hasInitFailed() {
        return bInitFailure;
    }
    
    public eSwingApplet() {
        // Tells the root pane to skip its system event queue access check.
        this.getRootPane().putClientProperty("defeatSystemEventQueueCheck",Boolean.TRUE);
        this.doLayout();
        
        lxFld = null;
    }
    
    
    public void mouseMoved(java.awt.event.MouseEvent ev) {
        int x = ev.getX();
        int y = ev.getY();
        Cursor newCursor=cursorDefault;
        // Same rectangles as mouseReleased; keep both in step so the hand cursor shows exactly
        // where a click acts.
        if(x>minButtX && x<(minButtX+buttwidth) && y>buttY && y<(buttY+buttheight)) {
            newCursor=cursorHand;
        } else if(x>clsButtX && x<(clsButtX+buttwidth) && y>buttY && y<(buttY+buttheight)) {
            newCursor=cursorHand;
        }
        setCursor(newCursor);
    }
    
    public void paint(Graphics g) {
        if(g != null) {
            super.paint(g);
        }
    }
    
    
    
    public String getUserID() {
        if (op == null) return LxPortal.USERID;
        return op.getUserID();
    }
    
    public void setIndex(long id) {
        appleID = id;
    }
    
    public long getIndex() {
        return appleID;
    }
    
    /**
     * Gets the port of the remote host. Without a remote host, it returns the
     * port on which Lx is currently running.
     *
     * @see #getRemoteHost()
     * @see #getHostAndIP()
     * @return The port of the remote host.
     */
    public int getRemotePort() {
        if (op == null)
            return LxPortal.HOSTPORT;
        return op.getRemotePort();
    }
    
    /**
     * In rigid mode this is the size from the last setBounds, so layout managers cannot stretch
     * the applet.
     */
    public Dimension getPreferredSize() {
        if (rigid)
            return eDimension;
        else
            return super.getPreferredSize();
    }
    
    public Dimension getMinimumSize() {
        if (rigid)
            return eDimension;
        else
            return super.getMinimumSize();
    }
    
    public OutPost getOutPost() {
        return op;
    }
    
    public void setParameters(String[] p) {
        appleParameters = p;
    }
    
    public void setTreeMenuPane(LxActionListener l) {
        treeMenuPane = l;
    }
    
    public void setInitFailed() {
        bInitFailure = true;
    }
    
    /**
     * Foreground switches to the system's active or inactive text color before the component state
     * changes.
     */
    public void setEnabled(boolean benable) {
            if(benable) {
                setForeground(SystemColor.controlText);
            } else {
                setForeground(SystemColor.textInactiveText);
            }
            super.setEnabled(benable);
    }
    
    public LxActionListener getTreeMenuPane() {
        return treeMenuPane;
    }
    
    public String getIPaddress() {
        // With no OutPost this returns the host name, not an address.
        if (op == null )
            return LxPortal.HOSTNAME;
        else
            return op.getIPAddress();
    }
    
    public void setLocation(int x, int y) {
        // Rigid mode keeps the recorded width and height and moves only the origin.
        if (rigid)
            setBounds(x, y, Width, Height);
        else
            super.setLocation(x, y);
    }
    
}
