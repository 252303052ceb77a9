import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.JPanel;

/**
 * A custom panel with a frame. The default size is 5x5. If a text is used,
 * the title displays along the top of the panel. The default insets are
 * 15, 5, 5, 5.
 *
 * @see JPanel
 */
public class eSwingPanelFrame extends JPanel {
    
    /**
     * A panel framed by a shadow line with a white line offset one pixel beside it, giving an
     * etched look. When a title is set, it sits in a gap in the top edge.
     */
    private String Title;
    /**
     * The 15 pixel top inset leaves room for the title drawn at y=10.
     */
    private Insets curInsets = new Insets(15, 5, 5, 5);
    private FontMetrics eFontMet;
    
    private static final int defwidth = 5;
    private static final int defheight = 5;
    
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
   
    
    public void setInsets(Insets i) {
        curInsets=i;
    }
    
    public Insets getInsets() {
        return curInsets;
    }
    
    /**
     * The default constructor (without a specified title), which sets the defaults.
     *
     * @see JPanel
     */
    public eSwingPanelFrame() {
        setDefaults(defwidth, defheight);
    }
    
    /**
     * The constructor with a specified title, which sets the defaults.
     * @param t The text that is displayed along the top of the panel.
     *
     * @see JPanel
     */
    public eSwingPanelFrame(String t) {
        this(defwidth, defheight, t);
    }
    
    /**
     * Same as the default, except a set size is used for this panel.
     * @param w The width of this panel
     * @param h The height of this panel
     * @param t The text that is displayed along the top of the panel.
     *
     * @see JPanel
     */
    public eSwingPanelFrame(int w, int h, String t) {
        Title = t;
        setDefaults(w, h);
    }
    
    
    /**
     * The same as the default, except it uses an already created layout
     * manager which gets passed as a parameter.
     * @param lm The layout manager of this panel
     * @param t The text that is displayed along the top of the panel.
     *
     * @see JPanel
     */
    public eSwingPanelFrame(LayoutManager lm, String t) {
        this(lm, defwidth, defheight, t);
    }
    
    /**
     * The same as the default, except it uses an already created layout
     * manager which gets passed as a parameter. Also, it will resize the
     * the panel to the custom values.
     *
     * @see JPanel
     */
    public eSwingPanelFrame(LayoutManager lm, int w, int h, String t) {
        super(lm);
        Title = t;
        setDefaults(w, h);
    }
    
    /**
     * Paints the border for the panel.
     *
     * @see JPanel
     */
    public void paint(Graphics g) {
        super.paint(g);
        // Measured with the Graphics font, which is the same font the title is drawn in.
        eFontMet = g.getFontMetrics();
        int titleWidth = Title == null ? 0 : eFontMet.stringWidth(Title);
        int txtStX=10;
        int txtStY=10;
        // The top edge runs at half the maximum ascent, which puts it through the middle of the
        // title; a max ascent of 12 gives y=6.
        int halftxtmarg=eFontMet.getMaxAscent()/2;
        
        // Draw in the shadow
        g.setColor(SystemColor.controlShadow);
        g.drawLine(0, halftxtmarg, 0, getBounds().height-1);
        g.drawLine(1, getBounds().height-2, getBounds().width-2, getBounds().height-2);
        g.drawLine(getBounds().width-2, halftxtmarg+1, getBounds().width-2, getBounds().height-2);
        // Without a title, the top edge spans the full width at y=0 and y=1.
        if (Title == null) {
            g.drawLine(0, 0, getBounds().width-2, 0);
        } else {
            g.drawLine(0, halftxtmarg, txtStX-4, halftxtmarg);
            // The gap runs from x=6 to 10+titleWidth+3, so a 50 pixel title leaves x=6 to x=63
            // open.
            g.drawLine(txtStX+titleWidth+3, halftxtmarg, getBounds().width-2, halftxtmarg);
        }
        
        // Draw in the white line
        g.setColor(Color.white);
        g.drawLine(1, halftxtmarg+1, 1, getBounds().height-3);
        g.drawLine(0, getBounds().height-1, getBounds().width-1, getBounds().height-1);
        g.drawLine(getBounds().width-1, halftxtmarg, getBounds().width-1, getBounds().height-1);
        if (Title == null) {
            g.drawLine(1, 1, getBounds().width-3, 1) ;
        } else {
            g.drawLine(1, halftxtmarg+1, txtStX-4, halftxtmarg+1);
            g.drawLine(txtStX+titleWidth+3, halftxtmarg+1, getBounds().width-3, halftxtmarg+1);
            g.setColor(SystemColor.controlText);
            g.drawString(Title, txtStX, txtStY) ;
        }
    }
    
    /**
     * Sets the default font, size and position.
     * @param w The width for the panel.
     * @param h The height for the panel.
     *
     * @see JPanel
     */
    private void setDefaults(int w, int h) {
        // Calls super.setFont directly, because this class's setFont override ignores its
        // argument.
        super.setFont(eFont);
        setBounds(0,0, w, h);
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
    
    
    /**
     * Overrides the setEnabled method. If bEnable is true text will be set to
     * SystemColor.controlText and if false to SystemColor.textInactiveText.
     * @param bEnable Is this control on or not?
     *
     * @see JPanel
     */
    public void setEnabled(boolean bEnable) {
        if(bEnable)
            setForeground(SystemColor.controlText);
        else
            setForeground(SystemColor.textInactiveText);
        // The foreground is changed before super.setEnabled, so the new color is already in place
        // when the enabled state changes.
        super.setEnabled(bEnable);
    }
    
}
