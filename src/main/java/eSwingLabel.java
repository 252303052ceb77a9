import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

/**
 * A label that cannot be focused.
 * Unless a custom size is given, the size is computed from the text. If a
 * custom size is used on this item, the size will not change when the font
 * is changed.
 *
 * @see JLabel
 */
public class eSwingLabel extends JLabel {
    
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private Dimension eDimension;
    private String LabelName;
    private boolean fixSize=false;
    
    private static final int defwidth = 75;
    private static final int defheight = 23;
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private static boolean bFocus = true;
    
    /**
     * Always excluded from focus traversal.
     */
    public boolean isFocusTraversable() {
        return false;
    }
    
    /**
     * Constructor which sets the default dimensions.
     * @param s The text for the label.
     *
     * @see JLabel
     */
    public eSwingLabel(String s) {
        super(s);
        // Must be set before setDefaults, because setFont measures this text.
        LabelName = s;
        setDefaults(defwidth, defheight);
    }
    
    
    /**
     * Constructor which sets the custom size
     * @param s The text for the label.
     * @param w The custom width for the label.
     * @param h The custom height for the label.
     *
     * @see JLabel
     */
    public eSwingLabel(String s, int w, int h) {
        super(s);
        LabelName = s;
        // Set before setDefaults so that setFont keeps w and h instead of measuring the text.
        fixSize=true;
        setDefaults(w, h);
    }
    
    
    /**
     * Sets the default tooltip, size and position.
     * @param w The width for the label.
     * @param h The height for the label.
     *
     * @see JLabel
     */
    private void setDefaults(int w, int h) {
        super.setDoubleBuffered(true);
        setToolTipText(LabelName);
        xPos = 0;
        yPos = 0;
        Width = w;
        Height = h;
        setFont(eFont);
        dontWantFocus();
    }
    
    /**
     * Overrides the setFont method. If a fixed size component was not
     * specified and a text is set, this resizes the component to fit the
     * text in the given font. Otherwise the last size is kept.
     * @param f The font used to measure the text.
     *
     * @see JLabel
     */
    
    public void setFont(Font f) {
        // The size comes from the constructor text, not from later setText calls. Width is the
        // string width plus 5, height is the line height plus the ascent: a 40 pixel string with
        // height 13 and ascent 11 gives 45x24.
        if(!fixSize && LabelName!=null) {
            FontMetrics fontmet = getFontMetrics(f);
            Width = fontmet.stringWidth(LabelName)+5;
            Height = fontmet.getHeight()+fontmet.getAscent();
        }
        // The font is used only for measuring, since super.setFont is never called here. The
        // current position is kept.
        setBounds(getBounds().x, getBounds().y, Width, Height);
    }
    
    /**
     * Currently does nothing.
     */
    public void dontWantFocus() {
    }
    
    
    public Dimension getPreferredSize() {
        return eDimension;
    }
    
    public Dimension getMinimumSize() {
        return eDimension;
    }
    
    public void setSize(int w, int h) {
        setBounds(xPos, yPos, w, h);
    }
    
    public void setBounds(int x, int y, int w, int h) {
        xPos = x;
        yPos = y;
        Width = w;
        Height = h;
        eDimension = new Dimension(Width, Height);
        super.setBounds(xPos, yPos, Width, Height);
    }
    
    public void setLocation(int x, int y) {
        setBounds(x, y, Width, Height);
    }
    
    
}
