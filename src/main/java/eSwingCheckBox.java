import java.awt.Font;

import javax.swing.JCheckBox;

/**
 * A checkbox with a fixed font.
 *
 * @see JCheckBox
 */
public class eSwingCheckBox extends JCheckBox {
    
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private static boolean bFocus = true;
    
    /**
     * Constructor which sets the default font.
     * @param s The text for the checkbox to display by its side.
     *
     * @see JCheckBox
     */
    public eSwingCheckBox(String s) {
        super(s);
        // super.setFont bypasses the no-op override below, so this is the only place the font is
        // actually applied.
        super.setFont(eFont);
    }
    
    public eSwingCheckBox(String s, boolean bSel) {
        super(s, bSel);
        super.setFont(eFont);
    }
    
    /**
     * Always reports the fixed font, whatever font was requested.
     */
    public Font getFont() {
        return eFont;
    }
    
    /**
     * Overrides the setFont method. Currently does nothing.
     * @param f The font this item should use. Not used.
     *
     * @see JCheckBox
     * @see #getFont()
     */
    
    public void setFont(Font f) {
    }
    
    public void focusWanted() {
    }
}
