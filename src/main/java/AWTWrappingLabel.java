import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

/**
 * A java Label that is able to wrap text on to multiple lines. Still lacks many
 * of the features of the real AWT label, but this one will automatically wrap
 * text :) NOTE: this label doesn't set its own size and doesn't follow layout
 * managers. This is because to wrap the text, a size needs to be imposed.
 *
 */
public class AWTWrappingLabel extends Panel
{
  private int iWidth;
  private int iHeight;
  private int xPos;
  private int yPos;
  private Color panelColor = new Color(0,255,0);

  String label;
  private int gapHeight = 1;
  private Dimension dimension;


  public boolean isEnabled()
  {

    return super.isEnabled();
  }

  /**
   * Create a wrapping label with the text. NOTE: doesn't set its own size and
   * doesn't follow layout managers. setSize() to resize it.
   *
   * @param txt
   *            - the text that needs to be displayed
   */
  public AWTWrappingLabel(String txt)
  {

    super();
    label = txt;
    setLayout(new FlowLayout());
    repaint();
    validate();

  }


  /**
   * Create a wrapping label with the text.
   *
   * @param txt
   *            - the text that needs to be displayed
   * @param width
   *            - the width of the box
   * @param height
   *            - the height of the box
   */
  public AWTWrappingLabel(String txt, int width, int height)
  {
    super();
    label = txt;
    setLayout(new FlowLayout());
    iWidth  = width;
    iHeight = height;
    setBounds(0,0,iWidth,iHeight);
    repaint();
    validate();
  }

  /**
   * Text is drawn at x 0, with the first baseline one font height down. Each line break starts a
   * new line, and writeLabel wraps the text between breaks. Lines that would pass the bottom edge
   * are dropped.
   */
  public void paint(Graphics g)
  {
    super.paint(g);

    iWidth  = getBounds().width;
    iHeight = getBounds().height;
    int fixedY=10;
    int y=fixedY;
    int linestartpointer = 0;
    int linebreakpointer = 0;
    Font labelFont = this.getFont();
    FontMetrics fm = this.getFontMetrics(labelFont);
    y=fm.getHeight();


    //  wrap lines on returns if present
    if(label.indexOf("\r") != -1)
    {
      // This overwrites the stored text, so getTextValue then returns it with \r replaced. A
      // "\r\n" pair becomes two breaks and shows as an extra blank line.
      label = label.replace('\r','\n');
    }

    linestartpointer = 0;
    linebreakpointer = label.indexOf("\n");
    if(linebreakpointer == -1)
    {
      writeLabel(g,label,y);
      return;
    }

    int fontheight = fm.getHeight();
    y = fontheight;
    // work through text breaking on line breaks
    while(linebreakpointer != -1)
    {
      // write one line of text
      y = writeLabel(g, label.substring(linestartpointer,linebreakpointer),y);

      // start next line after the line break
      linestartpointer = linebreakpointer+1;
      linebreakpointer = label.indexOf("\n",linestartpointer);


      // write all the blank lines up to the next line
      while(linebreakpointer == linestartpointer)
      {
        // add the line gap
        y=y+(gapHeight*fontheight);
        linestartpointer++;
        linebreakpointer = label.indexOf("\n",linestartpointer);
        if(linebreakpointer == linestartpointer)
        {
          linestartpointer++;
          linebreakpointer = label.indexOf("\n",linestartpointer);
        }
      }

      linebreakpointer=label.indexOf("\n",linestartpointer);
      // drop the remaining lines if the next one won't fit
      if(y+(fontheight*gapHeight) > iHeight)
      {
        linebreakpointer=-1;
      }
    }

    // write out the last line
    if(linestartpointer <= label.length() && y+(fontheight*gapHeight) <= iHeight)
    {
      writeLabel(g, label.substring(linestartpointer,label.length()),y);
    }
  }

  /**
   * Sets the gap between lines
   *
   * @param size
   */
  public void setGapHeight(int size)
  {
    gapHeight = size;
    repaint();
  }

  /**
   * Returns the gap between the lines
   *
   * @return int -gap height
   */
  public int getGapHeight()
  {
    return gapHeight;
  }

  /**
   * Returns the text displayed
   *
   * @return String - the text
   */
  public String getTextValue()
  {
    return label;
  }

  /**
   * Set the text displayed
   *
   * @param str
   *            - the text
   */
  public void setTextValue(String str)
  {
    label = str;
    repaint();
  }

  public void setFont(Font f)
  {
    super.setFont(f);
    repaint();
  }

  public Font getFont()
  {
    return super.getFont();
  }

  /**
   * internal write a line of text
   *
   * @param g -
   *            Graphics
   * @param str -
   *            text to write
   * @param y -
   *            the ypos to start writing from
   * @return int -the ypos after the text
   */
  public int writeLabel(Graphics g, String str, int y)
  {
    int x = 0;
    boolean breakExact = false;
    boolean startsSpace = false;
    boolean stream = false;
    char[] item2;
    FontMetrics fm = null;
    Font labelFont = this.getFont();
    item2 = str.toCharArray();
    fm = (this.getFontMetrics(labelFont));
    x = 0;
    double linecount = 0;
    int incrementCount = 0;
    if(str.length() > 1)
    {
      // This is the width of all but the last character. A string of zero or one character counts
      // as 1 pixel, so x is never 0 in the divisions below.
      x = fm.charsWidth(item2, 0, str.length() - 1);
    }
    else
    {
      x = 1;
    }

    // iWidth must be positive, set through setBounds or setSize, or this throws
    // ArithmeticException. The width is rounded up to whole lines: 600 pixels in a 200-wide label
    // gives 3.
    linecount = ((x / iWidth));

    int increment = 0;

    if((x % iWidth) != 0)
    {
      linecount++;
    }

    int strcounter = 0;


    // guess at number of characters per line of text, not taking into account
    // which characters
    int fontheight = fm.getHeight();
    if(str.length() / (int) linecount != 0)
    {
      // This estimates characters per line, assuming every character has the same width: 100
      // characters measuring 600 pixels in a 200-wide label give 33. An empty string keeps 0 and
      // draws nothing.
      increment = ((str.length() * iWidth) / x);
    }
    // draw the string line by line
    if(linecount > 0)
    {
      // write text
      while(strcounter < str.length())
      {
        String buffer = "";
        boolean split = false;
        boolean skip = false;
        if(strcounter + increment <= str.length() - 1)
        {
          // A chunk that does not end in a space is cut back to its last space. strcounter then
          // stops on that space, and the next chunk drops it as leading.
          buffer = str.substring(strcounter, strcounter + increment);

          // check for space at the beginning of the string
          if(buffer.indexOf(" ") == 0)
          {
            buffer = buffer.substring(1, buffer.length());
            strcounter++;
            skip = true;
          }

          // check for space at the end of the string
          if(buffer.lastIndexOf(" ") == buffer.length() - 1)
          {
            // there is a space at the end so don't skip
            if(skip == true)
            {
              strcounter--;
            }
          }
          else
          {
            // split buffer at last space
            int lastSpace = buffer.lastIndexOf(" ");
            if(lastSpace != -1)
            {
              buffer = buffer.substring(0, lastSpace);
              strcounter += lastSpace;
              split = true;
            }
            else if(skip == true)
            {
              // no space to split at, so break the run at the chunk end
              strcounter--;
            }
          }
        }
        else
        {
          // The rest of the string is drawn with no width check, so it can run past the right
          // edge.
          buffer = str.substring(strcounter, str.length());
          // check for space at the beginning of the string
          if(buffer.indexOf(" ") == 0)
          {
            buffer = buffer.substring(1, buffer.length());
          }

        }

        if(buffer != null)
        {

          g.drawString(buffer, 0, y);

        }
        // increment line count
        y += (gapHeight*fontheight);
        // Stop once the next baseline reaches the bottom edge.
        if(y >= iHeight)
        {
          strcounter = str.length() + 1;
        }

        if(!split)
        {
          strcounter += increment;
        }
      }
    }
    else
    {
      // only one line of text
      String buffer = "";
      buffer = str;
      if(buffer.indexOf(" ") == 0)
      {
        buffer = buffer.substring(1, buffer.length());
      }
      if(buffer != null)
      {
        g.drawString(buffer, 0, y);
      }
    }
    // This is the baseline for the line after the last one drawn.
    return y;
  }

  public Dimension getPreferredSize()
  {

    // This is null until setSize or setBounds has run; the one-argument constructor leaves it
    // unset.
    return dimension;
  }

  public Dimension getMinimumSize()
  {

    return dimension;
  }

  public void setSize(int width, int height)
  {

    dimension = new Dimension(width, height);
    // This keeps the location from the last setBounds or setLocation.
    setBounds(xPos, yPos, width, height);
  }

  public void setName(String str)
  {
      super.setName(str);
  }

  public String getName()
  {
      return super.getName();
  }

  /**
   * Every size and location change goes through here. That keeps iWidth and iHeight, which
   * writeLabel divides by, and the preferred size in step with the real bounds.
   */
  public void setBounds(int x, int y, int w, int h)
  {

      xPos = x;
      yPos = y;
      iWidth  = w;
      iHeight = h;
      dimension = new Dimension(iWidth, iHeight);
      super.setBounds(xPos, yPos, iWidth, iHeight);
  }

  public void setEnabled(boolean b)
  {
      if(b)
          setForeground(SystemColor.controlText);
      else
          setForeground(SystemColor.textInactiveText);

      super.setEnabled(b);
      validate();

  }
  public void setLocation(int x, int y)
  {
      xPos = x;
      yPos = y;
      // This keeps the stored width and height.
      setBounds(xPos, yPos, iWidth, iHeight);
  }
}
