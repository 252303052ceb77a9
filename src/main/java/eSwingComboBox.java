import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;

/**
 * A combo, or drop down box with a fixed font and size.
 * The default size for this is a width of 75 and a height of 20.
 *
 * @see JComboBox
 */
public class eSwingComboBox extends JComboBox {
    
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private Dimension eDimension;
    private static boolean bFocus = true;
    private static final int defwidth = 75;
    private static final int defheight = 20;
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    
    public eSwingComboBox() {
        this(defwidth, defheight);
    }
    
    /**
     * setDefaults runs in every constructor, so eDimension is never null once construction
     * finishes.
     */
    public eSwingComboBox(int w, int h) {
        super();
        setDefaults(w, h);
    }
    
    /**
     * Sets the default font, size and position.
     * @param w The width for the combo box.
     * @param h The height for the combo box.
     *
     * @see JComboBox
     */
    private void setDefaults(int w, int h) {
        super.setDoubleBuffered(true);
        setBounds(0,0, w, h);
        super.setFont(eFont);
    }
    
    /**
     * Overrides the setFont method. Always keeps the default font.
     * @param f The font this item should use. Not used.
     *
     * @see JComboBox
     */
    
    public void setFont(Font f) {
        // Replaces any requested font with the fixed one.
        super.setFont(eFont);
    }
    
    /**
     * Currently does nothing.
     */
    public void dontWantFocus() {
    }
    
    
    /**
     * Preferred and minimum sizes both equal the last bounds, so a layout manager cannot grow or
     * shrink the box.
     */
    public Dimension getPreferredSize() {
        return eDimension;
    }
    
    public Dimension getMinimumSize() {
        return eDimension;
    }
    
    /**
     * Keeps the current position; setLocation likewise keeps the current size.
     */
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
