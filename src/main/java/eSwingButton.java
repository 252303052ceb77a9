/*
 * A JButton with a fixed 11-point Dialog font whose last setBounds size is reported as both
 * preferred and minimum size, 75 by 23 by default, with the caption also used as tooltip. setSize
 * and setLocation route through setBounds, keeping the other half of the bounds.
 */
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;

public class eSwingButton extends JButton {
    
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private Dimension eDimension;
    
    private static final int defwidth = 75;
    private static final int defheight = 23;
    
    public eSwingButton() {
        super();
        setDefaults(defwidth, defheight);
    }
    
    public eSwingButton(String cap) {
        this(cap, defwidth, defheight);
    }
    
    public eSwingButton(String cap, int w, int h) {
        super(cap);
        setToolTipText(cap);
        setDefaults(w, h);
    }
    
    private void setDefaults(int w, int h) {
        // setBounds here is the override, so the reported size is set before the button is first
        // laid out.
        super.setDoubleBuffered(true);
        setBounds(0,0, w, h);
        super.setFont(eFont);
    }
    
    /**
     * The argument is ignored; the button always keeps eFont.
     */
    public void setFont(Font f) {
        super.setFont(eFont);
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
