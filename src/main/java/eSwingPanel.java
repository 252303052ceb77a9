import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import netscape.javascript.JSObject;

/**
 * A panel with a fixed font, an optional border and an optional tiled
 * wallpaper. The default constructor uses a FlowLayout with a left justified
 * alignment and horizontal and vertical gaps of 5.
 *
 * @see JPanel
 * @see FlowLayout
 */

public class eSwingPanel extends JPanel {
    
    private boolean Border;
    private Insets insets=new Insets(0,0,0,0);
    private Image wallPaper = null;
    private long panelID = 0;
    private eDesktopListener desktopListener = null;
    private LxActionListener treeMenuPane;
    private Component menuBarPane;
    private AppletContext appleContext = null;
    private String[] appleParameters = null;
    private JSObject scriptObject = null;
    
    private static final int defwidth = 5;
    private static final int defheight = 5;
    
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    
    public AppletContext getAppletContext() {
        return appleContext;
    }
    
    /**
     * Sets the desktopListener of the applet the eSwingPanel is in.
     *
     * @see eDesktopListener
     * @see #getDesktopListener()
     */
    public void setDesktopListener(eDesktopListener del) {
        desktopListener = del;
    }
    
    /**
     * Gets the desktopListener of the applet the eSwingPanel is in.
     *
     * @see eDesktopListener
     * @see #setDesktopListener(eDesktopListener)
     */
    public eDesktopListener getDesktopListener() {
        return desktopListener;
    }
    
    public Insets getInsets() {
        return insets;
    }
    
    public void setInsets(Insets i) {
        insets=i;
    }
    
    
    /**
     * Sets the MenuBarPane of the applet the eSwingPanel is in.
     *
     * @see #getMenuBarPane()
     */
    public void setMenuBarPane(Component MenuBarPane) {
        menuBarPane = MenuBarPane;
    }
    
    /**
     * Gets the MenuBarPane of the applet the eSwingPanel is in.
     *
     * @see #setMenuBarPane(Component)
     */
    public Component getMenuBarPane() {
        return menuBarPane;
    }
    
    
    /**
     * The default constructor, which sets the layout, and then the defaults.
     *
     * @see JPanel
     * @see FlowLayout
     */
    public eSwingPanel() {
        // Only this constructor left-aligns; the others use a centered FlowLayout.
        super(new FlowLayout(FlowLayout.LEFT, 5, 5));
        setDefaults(defwidth, defheight);
        Border = false;
    }
    
    
    /**
     * Uses a centered FlowLayout and allows a border to be drawn around the
     * eSwingPanel.
     *
     * @see JPanel
     * @see FlowLayout
     */
    public eSwingPanel(boolean border) {
        super(new FlowLayout());
        setDefaults(defwidth, defheight);
        Border = border;
    }
    
    
    /**
     * Uses a centered FlowLayout and a set size for this eSwingPanel.
     *
     * @see JPanel
     * @see FlowLayout
     */
    public eSwingPanel(int w, int h, boolean border) {
        super(new FlowLayout());
        setDefaults(w, h);
        Border = border;
    }
    
    
    /**
     * Uses an already created layout manager which gets passed as a
     * parameter.
     *
     * @see JPanel
     */
    public eSwingPanel(LayoutManager lm, boolean border) {
        super(lm);
        setDefaults(defwidth, defheight);
        Border = border;
        // Only this constructor installs a LineBorder. When Border is true, paint also draws an
        // outline in every case.
        if (Border) super.setBorder(new LineBorder(Color.black));
    }
    
    /**
     * Uses an already created layout manager which gets passed as a
     * parameter, and a set size for this eSwingPanel.
     *
     * @see JPanel
     */
    public eSwingPanel(LayoutManager lm, int w, int h, boolean border) {
        super(lm);
        setDefaults(w, h);
        Border = border;
    }
    
    public void paint(Graphics g) {
        // The tiles and the outline are drawn after super.paint, so they land on top of the
        // children.
        super.paint(g);
        if(wallPaper != null) {
            int w = getBounds().width, h = getBounds().height;
            // getWidth and getHeight return -1 until the image is loaded. The tile counts then
            // come out negative and are clamped to 0, so a single tile is drawn.
            int imgw = wallPaper.getWidth(this), imgh = wallPaper.getHeight(this);
            int horDnt=w/imgw;
            int verDnt=h/imgh;
            if(horDnt<0)
                horDnt=0;
            if(verDnt<0)
                verDnt=0;
            
            // tile the wallpaper over the whole panel
            for(int j=0; j<verDnt+1; j++) {
                for(int i=0; i<horDnt+1; i++)
                    g.drawImage(wallPaper, (i*imgw)+1, (j*imgh)+1, this);
            }
        }
        if(Border) {
            g.setColor(SystemColor.windowBorder);
            // A one pixel outline along the inner edge of the bounds.
            g.drawRect(0,0,getBounds().width-1,getBounds().height-1);
        }
    }
    
    public void setWallPaper(Image i) {
        wallPaper = i;
    }
    
    /**
     * Sets the default font, size and position of the panel.
     * @param w The width for the panel.
     * @param h The height for the panel.
     *
     * @see JPanel
     */
    private void setDefaults(int w, int h) {
        super.setFont(eFont);
        setBounds(0,0, w, h);
    }
    
    public void setScriptObject(JSObject o) {
        scriptObject = o;
    }
    
    public JSObject getScriptObject() {
        return scriptObject;
    }
    
    /**
     * Overrides the setFont method. Always keeps the default font.
     * @param f The font this item should use. Not used.
     *
     * @see JPanel
     */
    public void setFont(Font f) {
        super.setFont(eFont);
    }
    
    public void setIndex(long id) {
        panelID = id;
    }
    
    public long getIndex() {
        return panelID;
    }
    
    /**
     * Same rule as the applet: returns the trimmed entry, or null when the array is unset, the
     * index is out of range, or the entry is null or blank.
     */
    public String getParameter(int elem) {
        String p = null;
        if( appleParameters != null && elem>=0 && elem<appleParameters.length ) {
            p = appleParameters[elem];
            if(p != null) {
                p = p.trim();
                if(p.length() <= 0)
                    p = null;
            }
        }
        return p;
    }
    
    public void setParameters(String[] p) {
        appleParameters = p;
    }
    
    public void setTreeMenuPane(LxActionListener l) {
        treeMenuPane = l;
    }
    
    public void setEnabled(boolean bEnable) {
        if(bEnable)
            setForeground(SystemColor.controlText);
        else
            setForeground(SystemColor.textInactiveText);
        super.setEnabled(bEnable);
    }
    
    public LxActionListener getTreeMenuPane() {
        return treeMenuPane;
    }
    
    public void setAppletContext(AppletContext ac) {
        appleContext=ac;
    }
}
