/*
 * Draws multiline text directly on a panel. paint splits the text at line breaks, writeLabel wraps
 * each piece to the panel width at spaces and returns the next baseline, and checkWidth trims a
 * piece until it fits. Drawing stops once a baseline would pass the panel height. Position and
 * size are kept in fields that setBounds, setSize and setLocation update, and the last size is
 * reported as both preferred and minimum size.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

public class WrappingLabel extends JPanel {
    private int iWidth;
    private int iHeight;
    private int xPos;
    private int yPos;
    String label;
    /**
     * Multiplier on the font's line height for the step between baselines; 2 would leave a blank
     * line's space between lines.
     */
    private int gapHeight = 1;
    private int DEFwidth = 400;
    private int DEFheight = 32;
    private Dimension dimension;
    public boolean isEnabled(){
        return super.isEnabled();
    }

    public WrappingLabel(String aValue) {
        super();
        xPos = 0;
        yPos = 0;
        iWidth = DEFwidth;
        iHeight = DEFheight;
        label = aValue;
        setLayout(new FlowLayout());

        setDefaults();
        repaint();
        validate();
    }

    public void paint(java.awt.Graphics g) {
        super.paint(g);
        // Reread on every paint so that wrapping follows the panel's current size.
        iWidth = getBounds().width;
        iHeight = getBounds().height;

        int xStart = 10;
        int lastIndex = 0;

        int fAscent = this.getFontMetrics(this.getFont()).getHeight();
        int startHeight = fAscent;

        // Carriage returns become newlines in the stored text itself, so a CRLF pair turns into
        // two breaks and adds one blank-line gap, and getTextValue returns the changed text.
        if (label.indexOf("\r") != -1) label = label.replace('\r', '\n');

        int endIndex = label.indexOf("\n");

        // With no break, the whole text goes to writeLabel once.
        if (endIndex == -1) {
            writeLabel(g, label, startHeight);
            return; }

        while (endIndex != -1) {
          startHeight = writeLabel(g, label.substring(lastIndex, endIndex), startHeight);
          lastIndex = endIndex + 1;

          endIndex = label.indexOf("\n", lastIndex);

          // empty lines only move the baseline down
          while (endIndex == lastIndex) {
            startHeight += (gapHeight * fAscent);
            lastIndex++;

            endIndex = label.indexOf("\n", lastIndex);

            if (endIndex == lastIndex) {
              lastIndex++;

              endIndex = label.indexOf("\n", lastIndex); } }

        endIndex = label.indexOf("\n", lastIndex);

        // Ends the loop when the next baseline would fall below the panel: with height 32 and line
        // height 15, a baseline of 30 stops it, since 45 > 32.
        if ((startHeight + (fAscent * gapHeight)) > iHeight)
          endIndex = -1; }

      // The text after the last break is drawn only if it still fits; after a trailing break it is
      // empty and writeLabel draws nothing.
      if ((lastIndex <= label.length())
              && ((startHeight + (fAscent * gapHeight)) <= iHeight))
            writeLabel(g, label.substring(lastIndex, label.length()), startHeight);

      return;
    }

    public void setDefaults() {
        if (LxPortal.mainFont != null)
            this.setFont(LxPortal.mainFont);
        // Resets the label to 400 by 32 at the origin.
        this.setBounds(0,0,DEFwidth,DEFheight);
    }

    public void setGapHeight(int h) {
        gapHeight = h;
        repaint();
    }

    public int getGapHeight() {
        return gapHeight;
    }

    public String getTextValue() {
        return label;
    }

    public void setTextValue(String aValue) {
        label = aValue;
        repaint();
    }

    public void setFont(Font newFont) {
        super.setFont(newFont);
        repaint();
    }

    public Font getFont() {
        return super.getFont();
    }

    /**
     * Returns how many leading characters to keep: while the text is wider than the panel, it
     * retries on the part before its last space. If "aa bb cc" is too wide but "aa bb" fits, the
     * result is 5. With no usable space, the current length is returned even if it is still too
     * wide.
     */
    private int checkWidth(String origString, FontMetrics fm) {
        int curLen = origString.length();
        int value = curLen;

        int strWidth = fm.stringWidth(origString);

        if (strWidth > iWidth) {
            int lastIndex = origString.lastIndexOf(' ');

            if (lastIndex <= 0)
                value = curLen;
            else
                value = checkWidth(origString.substring(0, lastIndex), fm); }

        return value;
    }

    public int writeLabel(Graphics g, String line, int startHeight) {
        int lastIndex = 0;
        String appString;
        int index = 0;
        String curString;
        FontMetrics fm = this.getFontMetrics(getFont());

        int length = line.length();
        int strWidth = 0;

        // Lines longer than one character get 20 pixels of padding in the width estimate.
        if (length > 1)
          strWidth = fm.stringWidth(line) + 20;
        else
          strWidth = fm.charWidth(' ');

        int fAscent = fm.getHeight();
        // Ceiling division estimates the number of drawn lines: 900 pixels in a 400-pixel panel
        // gives (900 + 399) / 400 = 3.
        int numLines = (strWidth + iWidth -1) / iWidth;

        if (numLines > 0) {
          int numChars = (length + numLines - 1) / numLines;
          // First guess at characters per line, in proportion to the width, plus 5 spare: 90
          // characters, width 400 and estimate 900 give 40 + 5 = 45.
          int roughNum = (length * iWidth) / strWidth;

          roughNum = roughNum + 5;

          while (index < length) {
            numLines--;

            // A piece is cut while more lines are expected or the rest is still too wide;
            // otherwise the rest is drawn as the last line.
            if (numLines > 0 || fm.stringWidth(line.substring(index)) > iWidth) {
              int remaining = length - index;

              if (remaining < roughNum)
                roughNum = remaining;

              boolean sstart = false;
              appString = line.substring(index, index + roughNum);
              lastIndex = roughNum;

              // A leading space is not drawn, and sstart records it so the advance can account for
              // it.
              if (appString.startsWith(" ")) {
                appString = appString.substring(1);
                sstart = true; }

              int last;

              // When more text follows, the piece is cut back to its last space so words stay
              // whole, and lastIndex also skips that space.
              if (roughNum < remaining) {
                curString = appString;

                last = curString.lastIndexOf(" ");

                if (last > 0) {
                  curString = curString.substring(0, last);
                  lastIndex = curString.length() + 1; } }
              else {
                curString = appString;
                lastIndex = roughNum;
                last = lastIndex; }

              // If the piece is still too wide, checkWidth shortens it further and the advance is
              // recomputed from its result.
              int good = checkWidth(curString, fm);

              if (last > good) {
                curString = curString.substring(0, good);
                lastIndex = good + 1;

                if (sstart)
                  lastIndex++; }

              index += lastIndex; }
            else {
              curString = line.substring(index);
              // Setting index to the line length ends the loop after this piece.
              index=line.substring(0).length();
             if (curString.startsWith(" ")) {
                curString = curString.substring(1); }

              // An empty remainder, or one that was a single space, draws nothing and leaves the
              // baseline unchanged.
              if (curString.length() <= 0)
                return startHeight; }

            g.drawString(curString, 0, startHeight);
            startHeight += (gapHeight * fAscent);

            // Stops once the baseline reaches the panel height, returning it so the caller sees
            // that the space is used up.
            if (startHeight >= iHeight)
              return startHeight;
        } }
        else {
             // Reached when numLines is 0, which for a positive panel width means the width
             // estimate was 0.
             curString = line;

             if (curString.startsWith(" ")) {
           curString = curString.substring(1); }

          g.drawString(curString, 0, startHeight); }

          return startHeight;
        }

   public Dimension getPreferredSize() {
        return dimension;
    }

    public Dimension getMinimumSize() {
        return dimension;
    }

    public void setSize(int w, int h) {
        setBounds(xPos, yPos, w, h);
    }
    public void setSize(Dimension d) {
        setBounds(xPos, yPos, d.width, d.height);
    }

    public void setName(String aName) {
        super.setName(aName);
    }
    
    /**
     * Every resize and move ends here, so the fields, the reported preferred and minimum size, and
     * the component's real bounds change together.
     */
    public void  setBounds(int x, int y, int width, int height){
        xPos = x;
        yPos = y;
        iWidth = width;
        iHeight = height;
        this.dimension = new Dimension(iWidth, iHeight);
        this.setPreferredSize(dimension);
        super.setBounds(xPos, yPos, iWidth, iHeight);
    }



    public String getName() {
        return super.getName();
    }

    /** Enables or disables the Label */
    public void setEnabled(boolean state) {
        if (state) {
            this.setForeground(SystemColor.controlText); }
        else {
            this.setForeground(SystemColor.textInactiveText); }

        super.setEnabled(state);
        validate(); }

        public void setLocation(int atX, int atY){
        xPos = atX;
        yPos = atY;
        this.setBounds(xPos, yPos, iWidth, iHeight);
        }

    //end WrappingLabel class
};
