/*
 * An AWT button with a fixed 11-point Dialog font and a default 75 by 23 size. It keeps the bounds
 * it was last given, so its preferred and minimum sizes always equal its current size. setSize and
 * setLocation both go through setBounds. adjustLabel shortens the stored label with "..." so that
 * it fits the current width. A caller-set numeric index rides along with each button.
 */
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

public class eButton extends Button {

  /**
   * These mirror the last values passed to setBounds; adjustLabel measures against Width.
   */
  private int xPos, yPos, Width, Height;
  private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);

  private Dimension eDimension;
  private boolean flex;
  private long buttID = 0;
  private String buttLabel;
  private static final int defwidth = 75;
  private static final int defheight = 23;

  /**
   * With a null label, adjustLabel returns at once and never sets a label.
   */
  public eButton() {
    buttLabel = null;
    setDefaults(defwidth,defheight);
  }

  public eButton(String label) {
    this(label,defwidth,defheight);
  }

  public eButton(String label, int width, int height) {
    super(label);
    buttLabel = label;
    setDefaults(width,height);
  }

  public void paint(Graphics g) {
  }

  private void setDefaults(int width, int height) {
    setFont(eFont);
    setBounds(0,0,width,height);
  }

  /**
   * Always starts from the full stored label, so calling it again after a resize can show more
   * text. It drops one char at a time while the label is wider than Width minus "...", minus one
   * max advance, minus 5. Example: a 10-char label that first fits at limit 6 is shown as its
   * first 5 chars plus "...".
   */
  public void adjustLabel() {
    if (buttLabel == null) return;

    // getGraphics is null until the button is displayable, so the metrics of eFont are used
    // instead.
    java.awt.Graphics g = getGraphics();
    FontMetrics fm;
    if (g != null) {
      fm = g.getFontMetrics(getFont());
    } else {
      fm = getFontMetrics(eFont);
    }

    byte [] bufOne = buttLabel.getBytes();
    int wide = buttLabel.length();
    int limit = wide;
    int wdot = fm.stringWidth("...");
    int pre = wdot + fm.getMaxAdvance();
    while (fm.bytesWidth(bufOne,0,limit) > (Width - pre - 5) && limit > 0 ) limit--;
    // With the floor of 3, a label longer than 3 chars keeps at least 2 chars before the "...".
    if (limit < 3) limit = 3;
    if (limit < wide) {
      String sout = new String(bufOne, 0, limit-1);
      setLabel(sout + "...");
    } else {
      setLabel(buttLabel);
    }
    repaint();
  }

  public void setIndex(long x) {
    buttID = x;
  }

  public long getIndex() {
    return buttID;
  }

  public Dimension getPreferredSize() {
    return eDimension;
  }

  public Dimension getMinimumSize() {
    return eDimension;
  }

  public void setSize(int w, int h) {
    setBounds(xPos,yPos,w,h);
  }

  /**
   * Every size and position change lands here, which keeps eDimension in step for getPreferredSize
   * and getMinimumSize.
   */
  public void setBounds(int x, int y, int w, int h) {
    xPos = x;
    yPos = y;
    Width = w;
    Height = h;
    eDimension = new Dimension(Width,Height);
    super.setBounds(xPos,yPos,Width,Height);
  }

  /**
   * The text colour follows the enabled state, using the system's normal or inactive text colour.
   */
  public void setEnabled(boolean b) {
    if (b) setForeground(SystemColor.controlText);
    else setForeground(SystemColor.textInactiveText);
    super.setEnabled(b);
  }

  public void setLocation(int x, int y) {
    setBounds(x,y,Width,Height);
  }


}
