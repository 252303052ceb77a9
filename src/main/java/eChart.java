import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class eChart extends JPanel implements ActionListener, MouseListener, MouseMotionListener,
    TimerListener, Runnable {
  private int xPos, yPos, Width, Height;
  private Dimension eDimension;
  private Font eFont;
  private boolean Border;
  private Insets insets = new Insets(0, 0, 0, 0);
  private Image offScreenPaint;
  private Image wallPaper = null;

  // internal system constants-----------------------------------------------------------
  private int chartMode;
  private String chartTitle = null;
  private String XAxisText = null, YAxisText = null;
  private double barData[], manipulatedData[];
  /**  Wedge values for the y and x axis */
  private double yAxisWedges[], xAxisWedges[];
  /**  Names of the bars */
  private String barNames[];
  private Color barColor[];
  /**  y values for the bars */
  private long yHeights[];
  /**  y values for the series -- Line chart  */
  private long ySeriesHeights[][];
  /**  Top y values for the bars */
  private long topYHeight;
  /**  Top x values for the bars */
  private long topXHeight;
  private long minYVal, minXVal;
  private double topYVal, topXVal;
  /**  The vertical zoom factor */
  private int yScaleFactor = 1;
  /**  The horizontal zoom factor of the plot chart */
  private int xScaleFactor = 1;
  /**  The starting x data point for drawing the bars, in zero based terms, so if you wanted
       to start with the 5th bar you would set it to 4 */
  private int dataStartX = 0;
  /**  The x values for plotting the points on the graph -- plot chart*/
  private double[] xPlots;
  /**  The y values for plotting the points on the graph -- plot chart*/
  private double[] yPlots;
  /**  Color of the plot chart lines and points */
  private Color plotColor = Color.blue;
  /**  Scaled x and y positions of the plotted points */
  private long[] xPoints;
  private long[] yPoints;
  /**  Gives the animated effect by toggling on every timer tick */
  private boolean glowToggle = true;
  /**  Keeps track of which bar or legend index to give the glow effect to */
  private int glowCount = -1;
  /**  This timer ticks periodically so we can turn glow on and off */
  private eTimer toggleTimer;
  private boolean timerActive = false;
  /**  Formats the axis and legend numbers */
  private NumberFormat nf = NumberFormat.getInstance();
  private DecimalFormat dformat;
  /**  The number of Y wedges that we are going to draw */
  private int yWedgeCount = 0;
  /**  The number of X wedges that we are going to draw */
  private int xWedgeCount = 0;
  /**  This is how many pixels you want between wedges */
  private static int WEDGE_GAP = 50;
  /**  Old values for width, height and scale factors used to determine if a change
       was made when repainting */
  private int oldHeight = 0;
  private int oldYScale = 0;
  private int oldWidth = 0;
  private int oldXScale = 0;
  /**  Size and origin of the actual chart area */
  private int chartWidth, chartHeight, chartX, chartY;
  /**  The total number of x bars */
  private int totalXCount;
  /**  Width of a bar and of the space between bars */
  private int xSpace;
  /**  Where to start when drawing bars */
  private int xStart;
  /**  Where to start when drawing legend */
  private int legendStart;
  /**  Total amount of bars that will be displayed */
  private int totalDataCount;
  /**  Used to let the program know if we have now changed height and scale values */
  private boolean yChangedFlg = false, xChangedFlg = false;
  /**  If monoBarFlg then all bars will be this color */
  private Color monoBarColor = Color.blue;
  /**  You can setMonoBar color to True or False */
  private boolean monoBarFlg = false;
  /**  The left controller which handles scrolling */
  private Rectangle leftCtrl, rightCtrl, topCtrl, botCtrl;
  /**  used to determine button position */
  int mouseX, mouseY;
  /** Use to keep track of old xStart Value */
  private int oldXStart = chartX;
  /* Line Chart */
  /** The actual series values that are passed in  through setLineChart -- two
      dimensional array */
  private double seriesData[][];
  /** series values */
  private double manipulatedSeriesData[][];
  /** Names of series */
  private String seriesNames[];
  /**  Total series**/
  private int totalSeriesCount;
  /** Colors of the actual series */
  private Color seriesColors[];
  /** Lengths of the individual data[] arrays **/
  private int seriesLengths[];
  /* Pie chart */
  /** radius of the pie */
  private int pieRadius;
  /** how many pixels to add to the center to give it the 3d look */
  private int pieDepth = 3;
  /** Number of slices in the pie **/
  private int pieSlices = 0;
  /** total of all values in pie */
  private double totalPieValue = 0;
  /** number of individual pie values */
  private int totalPieCount;
  /** names for each corresponding pie slice */
  private String pieNames[];
  /** values of the individual slices */
  private double pieData[];
  /** percentage of each slice */
  private double piePercentages[];
  /** colors of each slice */
  private Color pieColors[];
  /** flag to let determine whether we have new data or not **/
  private boolean newDataFlg = true;
  // default size
  private final int defwidth = 5;
  private final int defheight = 5;
  // End Internal system constants----------------------------------------------------
  // User definable constants--------------------------------------------------------
  /**  A cursor for the legend indicating that they can click it */
  private final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
  private final Cursor NORMAL_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
  /**  This can be changed depending on how much you want to scale something */
  private final int MAX_SCALE_FACTOR = 100;
  /**  Lowest amount of pixels between bars when scaled out */
  private final int MIN_X_WIDTH = 10;
  /**  Max amount of pixels between bars when the chart is scaled way in */
  private final int MAX_X_WIDTH = 100;
  /**  Offset from the beginning of the chart area to the actual bar area */
  private final int LEFT_OFFSET = 70;
  private final int TOP_OFFSET = 20;
  private final int RIGHT_OFFSET = 200;
  private final int BOTTOM_OFFSET = 30;
  /**  This is how much space you want between x bars */
  private final int BAR_GAP = 5;
  /** These have to do with the line chart data points */
  private final int POINT_WIDTH = 6, POINT_OFFSET = POINT_WIDTH / 2;
  /**  Determines the fudge factor to make the pie look three dimensional */
  private final double ASPECT_FUDGE = 2.25;
  /**  Size of the little legend box */
  private final int LEGEND_SIZE = 10;
  /**  Gap between legend boxes */
  private final int LEGEND_GAP = 5;
  /**  Gap between text and legend box */
  private final int LEGEND_TEXT_GAP = 10;

  public static final int BAR_CHART = 0;
  public static final int PIE_CHART = 1;
  public static final int LINE_CHART = 2;
  public static final int PLOT_CHART = 3;

  Thread t;
  boolean threadFlag;
  /**  Control actions the repeat thread has run since the last press */
  int ctrlRepeats;

  /* Pie control */
  private int pieStartAngle = -45;
  private int pieLegendCount = 0;
  private final int MIN_CTRL_WIDTH = 55;
  private final int MIN_CTRL_HEIGHT = 55;
  boolean controllerRequired = true;
  private final int X_WEDGE = 0;
  private final int Y_WEDGE = 1;
  Image pieCopy;


  /**
   *  This function is called what you first initialize the chart; you can use it
   *  whenever you need to reset the bars
   */
  private void setDefaults() {
    setBackground(SystemColor.window);
    xPos = 0;
    yPos = 0;
    setBounds(xPos, yPos, Width, Height);
    setDoubleBuffered(true);
    //-- set chart mode
    chartMode = 0;
    // A non-null tooltip registers the panel with the tooltip manager, so the texts set in
    // mouseMoved can show.
    setToolTipText("");
    this.addMouseMotionListener(this);
    this.addMouseListener(this);
    // The timer ticks every 300 ms, and each tick flips glowToggle.
    toggleTimer = new eTimer("toggleTimer", 300);
    toggleTimer.addTimerListener(this);
  }


  public eChart() {
    Width = defwidth;
    Height = defheight;
    setDefaults();
    Border = false;
  }


  public eChart(boolean Border) {
    Width = defwidth;
    Height = defheight;
    setDefaults();
    this.Border = Border;
  }

  public eChart(int width, int height, boolean Border) {
    Width = width;
    Height = height;
    setDefaults();
    this.Border = Border;
  }

  public eChart(int width, int height, boolean Border, boolean controller) {
    Width = width;
    Height = height;
    setDefaults();
    this.Border = Border;
    controllerRequired = controller;
  }

  public eChart(boolean Border, boolean controller) {
    // Width and Height are not set here, so the panel starts with zero size.
    setDefaults();
    this.Border = Border;
    controllerRequired = controller;
  }

  public void setPieDepth(int newVal) {
    pieDepth = newVal;
  }

  public Insets getInsets() {
    return (insets);
  }

  public void setInsets(Insets value) {
    insets = value;
  }

  public void invalidate() {
    super.invalidate();
    // The off-screen image is dropped whenever the layout is invalidated.
    offScreenPaint = null;
  }


  /**  This function lets you set the mode of the chart -- BAR_CHART, PIE_CHART,
       LINE_CHART, PLOT_CHART */
  public void setChartMode(int mode) {
    chartMode = mode;
    newDataFlg = true;
  }


  public void mouseReleased(MouseEvent e) {
    threadFlag = false;
  }


  private void rightCtrlPressed() {
    switch (chartMode) {
      case BAR_CHART:
        // Scrolling is allowed only while a full page still remains to the right. With 12 values
        // and 10 visible, dataStartX goes no higher than 2.
        if (dataStartX + xWedgeCount < totalDataCount) {
          dataStartX++;
          if (dataStartX > (totalDataCount - xWedgeCount)) {
            dataStartX--;
            break;
          }
        }
        break;
      case PIE_CHART:
        // Each press rotates the pie by 15 degrees, and the start angle stays between -360 and
        // 360.
        pieStartAngle -= 15;
        if (pieStartAngle < -360) {
          pieStartAngle = -360;
        }
        break;
      case LINE_CHART:
        if (dataStartX + xWedgeCount < totalDataCount) {
          dataStartX++;
          if (dataStartX > (totalDataCount - xWedgeCount)) {
            dataStartX--;
            break;
          }
        }
        break;
      case PLOT_CHART:
        xScaleFactor++;
        break;
    }
  }


  private void topCtrlPressed() {
    switch (chartMode) {
      case BAR_CHART:
      case LINE_CHART:
      case PLOT_CHART:
        yScaleFactor++;
        break;
      case PIE_CHART:
        dataStartX--;
        if (dataStartX < 0) {
          dataStartX = 0;
        }
        break;
    }
  }


  public void printChart(Frame findmeP) {
    Thread t = new PrintThread(this, findmeP);
    // Printing runs on its own non-daemon thread, so it finishes even if the calling thread ends.
    t.setDaemon(false);
    t.start();
  }


  public void setWallPaper(Image img) {
    wallPaper = img;
  }


  /**
   *  Changes the position of the wedges on the axis, this should be called whenever
   *  the window size changes
   *  @param mode 0 = xAxis, 1 = yAxis
   */
  private void adjustWedges(int height, int mode) {
    // Wedges are rebuilt only when the size, the scale or the data changed. The result is reported
    // through xChangedFlg or yChangedFlg, and adjustValues reads those flags to decide whether to
    // rescale.
    boolean changedFlg = false;
    int nh = 0;
    double count = 0;
    double wedges[] = null;
    int refHeight = 0, refScaleFactor = 0, scaleFactor = 0;
    double refTopHeight = 0;
    // Y wedges or X?
    if (mode == X_WEDGE) {
      wedges = xAxisWedges;
      refHeight = oldWidth;
      refScaleFactor = oldXScale;
      scaleFactor = xScaleFactor;
      refTopHeight = topXVal;
    } else {
      wedges = yAxisWedges;
      refHeight = oldHeight;
      refScaleFactor = oldYScale;
      scaleFactor = yScaleFactor;
      refTopHeight = topYVal;
    }
    // did we make any changes
    if (height != refHeight ||
        (refScaleFactor != scaleFactor) ||
        newDataFlg) {
      // In plot mode the flag is kept for the x call, which clears it. drawCommon always makes
      // the y call before the x call.
      newDataFlg = (mode == Y_WEDGE && chartMode == PLOT_CHART);
      // This gives one wedge per 50 pixels plus the zero line at the bottom. A height of 300 gives
      // 7 wedges.
      nh = height / WEDGE_GAP + 1;
      if (nh >= 0) {
        wedges = new double[nh];
        // nh will be the number of wedges we need to create, height will be the
        // y value of the wedge.
        count = nh;
        // refTopHeight becomes the value that one WEDGE_GAP of pixels stands for. For example,
        // with topYVal 110 and a height of 300, nh is 7 and the step is 110 * 50 / 300 ≈ 18.33, so
        // at scale 1 the wedges run 110, 91.67 … 18.33, 0. A scale factor of 2 halves every wedge.
        refTopHeight = refTopHeight * WEDGE_GAP / height;
        for (int counter = 0; counter < count; counter++) {
          wedges[counter] = (refTopHeight * (count - counter - 1)) / scaleFactor;
        }
        // Only the y axis sets the label precision. If the top wedge is over 20, labels get no
        // decimals; otherwise they get up to 2.
        if (mode == 1) {
          if (wedges[0] / 10 > 2) {
            nf.setMaximumFractionDigits(0);
          } else {
            nf.setMaximumFractionDigits(2);
          }
        }
        changedFlg = true;
      }
    } else {
      changedFlg = false;
    }
    if (mode == X_WEDGE) {
      oldXScale = xScaleFactor;
      oldWidth = height;
      xChangedFlg = changedFlg;
      if (wedges != null) {
        xAxisWedges = wedges;
      }
      if (changedFlg) {
        xWedgeCount = nh;
      }
    } else {
      oldYScale = yScaleFactor;
      oldHeight = chartHeight;
      yChangedFlg = changedFlg;
      if (wedges != null) {
        yAxisWedges = wedges;
      }
      if (changedFlg) {
        yWedgeCount = nh;
      }
    }
  }


  private void setTopXValue(double topVal) {
    // This is the same 10% headroom for the x axis of the plot chart.
    topVal += topVal / 10;
    topXHeight = (long) topVal;
    this.topXVal = topVal;
  }

  /**
   *  Handles the animation effect when toggling between the different bar colors
   */
  public void actionPerformed(ActionEvent e) {
    if (glowToggle) {
      glowToggle = false;
    } else {
      glowToggle = true;
    }
    repaint();
  }


  public void mouseEntered(MouseEvent me) {
  }


  public void mouseExited(MouseEvent me) {
  }


  /**  Based on the amount of data points, we have decide how many will fit on the screen;
       however we will no present more than Count */
  private int getVisibleXCount(int totalWidth, int totalHeight, int xSpace, int xWidth) {
    int count = 1;
    int total = totalDataCount;
    int ref = xWedgeCount;
    // loop until the bars or the legend entries no longer fit, then step back one
    while ((count * 2 * xSpace < totalWidth) && (count * xWidth < totalHeight)) {
      count++;
    }
    count--;
    // now we just insure it can't be bigger than Count
    if (count > total) {
      count = total;
    }
    // Have we changed the ref value, if so, then try to keep the last 'page' on
    // the screen
    if (ref != count) {
      dataStartX -= (count - ref);
    }
    if (dataStartX > total - count) {
      dataStartX = total - count;
    }
    if (dataStartX < 0) {
      dataStartX = 0;
    }
    return count;
  }


  private void drawLegend(int position, String cText, Color bColor, Color tColor, Graphics g) {
    g.setColor(bColor);
    // Legend rows are 15 px apart from TOP_OFFSET, so position 2 has its top at 50. The box sits
    // at chartWidth + 80, and the text at chartWidth + 100.
    legendStart = TOP_OFFSET + (position * (LEGEND_SIZE + LEGEND_GAP));
    g.fill3DRect(chartWidth + LEFT_OFFSET + LEGEND_TEXT_GAP,
                 legendStart,
                 LEGEND_SIZE, LEGEND_SIZE, true);
    g.setColor(tColor);
    if (cText != null) {
      g.drawString(cText,
                   chartWidth + LEFT_OFFSET + LEGEND_TEXT_GAP + LEGEND_SIZE + LEGEND_TEXT_GAP,
                   legendStart + LEGEND_SIZE);
    }
  }


  public void update(Graphics g) {
    paint(g);
  }


  /**  Color used for all bars when mono bar mode is on */
  public void setMonoBarColor(Color bColor) {
    monoBarColor = bColor;
  }


  /**  How many pixels to adjust to create the 3D effect */
  public int getPieDepth() {
    return pieDepth;
  }


  private void drawTitle(Graphics g) {
    if (chartTitle != null) {
      char charTitle[] = chartTitle.toCharArray();
      int titleWidth = fmetrics.charsWidth(charTitle, 0, charTitle.length);
      // The title is drawn centered over the chart area, and only if it is narrower than that
      // area.
      if (chartWidth > titleWidth) {
        g.drawString(chartTitle,
                     LEFT_OFFSET +
                     chartWidth / 2 - titleWidth / 2,
                     TOP_OFFSET);
      }
    }
  }


  private void drawCommon(Graphics g) {
    String empty = "";

    totalXCount = totalDataCount;
    if (chartMode != PLOT_CHART) {
      // xSpace is set first because getVisibleXCount uses it. This also resets xStart for the bar
      // and line drawing that follows.
      xSpace = getXSpace(chartWidth);
      xWedgeCount = getVisibleXCount(chartWidth,
                                     chartHeight - TOP_OFFSET,
                                     xSpace, LEGEND_SIZE + LEGEND_GAP);
      xStart = xSpace;
    } else {
      xSpace = chartWidth - 1;
    }
    int maxLabelLength = 0;

    // recompute the axis wedges
    adjustWedges(chartHeight, 1);
    if (chartMode == PLOT_CHART) {
      adjustWedges(chartWidth, 0);
    }
    // control
    if (getBounds().width > MIN_CTRL_WIDTH &&
        getBounds().height > MIN_CTRL_HEIGHT &&
        controllerRequired) {
      drawController(g, getBounds().width, getBounds().height);
    }
    g.setColor(SystemColor.windowText);
    if (chartWidth > xSpace && chartHeight > 10) {
      // fmetrics is set here before drawTitle reads it.
      fmetrics = g.getFontMetrics();
      //--Zoom factors, and for the plot chart the labels on the x axis
      if (chartMode == PLOT_CHART) {
        empty = "Zoom Factor (xAxis) = " + xScaleFactor;
        g.drawString(empty,
                     getBounds().width -
                     fmetrics.charsWidth(empty.toCharArray(), 0, empty.length()) - 10,
                     fmetrics.getHeight() + 5);
        empty = "Zoom Factor (yAxis) = " + yScaleFactor;
        g.drawString(empty,
                     getBounds().width -
                     fmetrics.charsWidth(empty.toCharArray(), 0, empty.length()) - 10,
                     2 * fmetrics.getHeight() + 5);
        // The x wedges are stored top value first. Reversing them lets the label at i = 0, on the
        // right edge, show the largest value.
        double reversedWedges[] = new double[xAxisWedges.length];
        int length = reversedWedges.length - 1;
        for (int i = 0; i < reversedWedges.length; i++) {
          reversedWedges[i] = xAxisWedges[length];
          length--;
        }
        for (int i = 0; i < xWedgeCount; i++) {
          empty = nf.format(minXVal + reversedWedges[xWedgeCount - i - 1]);
          StringTokenizer st = new StringTokenizer(empty, ",");
          StringBuffer sb = new StringBuffer();
          while (st.hasMoreElements()) {
            sb.append(st.nextToken());
          }
          empty = sb.toString();
          length = empty.length();
          // Long labels are shortened to three digits and a power of ten, so "12345" becomes
          // "1.23E4". The grouping commas are removed first.
          if (length > 3) {
            if (empty.indexOf(".") ==-1) {
              char one = empty.charAt(0);
              char two = empty.charAt(1);
              char three = empty.charAt(2);
              empty = one + "." + two + three + "E" + (length - 1);
            } else {
              empty = empty.substring(0, empty.indexOf("."));
              if (empty.length() > 2) {
                char one = empty.charAt(0);
                char two = empty.charAt(1);
                char three = empty.charAt(2);
                empty = one + "." + two + three + "E" + (empty.length() - 1);
              }
            }
          }
          g.drawString(empty,
                       chartX + (chartWidth - (i * WEDGE_GAP)),
                       TOP_OFFSET + chartHeight + 15);
        }
      } else {
        empty = "Zoom Factor (yAxis) = " + yScaleFactor;
        g.drawString(empty,
                     getBounds().width -
                     fmetrics.charsWidth(empty.toCharArray(), 0, empty.length()) - 10,
                     fmetrics.getHeight() + 5);
      }
      drawTitle(g);
      if (XAxisText != null) {
        char charTitle[] = XAxisText.toCharArray();
        int titleWidth = fmetrics.charsWidth(charTitle, 0, charTitle.length);
        if (chartWidth > titleWidth) {
          g.drawString(XAxisText,
                       LEFT_OFFSET +
                       chartWidth / 2 - titleWidth / 2,
                       TOP_OFFSET + chartHeight + 15 + 10);
        }
      }
      g.setColor(SystemColor.controlShadow);
      // the Y Axis straight line
      g.drawLine(LEFT_OFFSET, TOP_OFFSET, LEFT_OFFSET, TOP_OFFSET + chartHeight);
      // X axis straight line
      g.drawLine(LEFT_OFFSET, TOP_OFFSET + chartHeight, chartWidth +
                 LEFT_OFFSET, TOP_OFFSET + chartHeight);
      //--Loop through and write out the axis labels and draw the little gray lines
      for (int i = 0; i < yWedgeCount; i++) {
        g.drawLine((LEFT_OFFSET) - 3,
                   TOP_OFFSET + (chartHeight - (i * WEDGE_GAP)),
                   (LEFT_OFFSET) + 3,
                   TOP_OFFSET + (chartHeight - (i * WEDGE_GAP)));
        empty = nf.format(minYVal + yAxisWedges[yWedgeCount - i - 1]);
        StringTokenizer st = new StringTokenizer(empty, ",");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreElements()) {
          sb.append(st.nextToken());
        }
        empty = sb.toString();
        int length = empty.length();
        // Y labels are also put in parentheses, and one with two or fewer whole digits loses its
        // decimals, so "12.34" becomes "(12)".
        if (length > 3) {
          if (empty.indexOf(".") ==-1) {
            char one = empty.charAt(0);
            char two = empty.charAt(1);
            char three = empty.charAt(2);
            empty = "(" + one + "." + two + three + "E" + (length - 1) + ")";
          } else {
            empty = empty.substring(0, empty.indexOf("."));
            if (empty.length() > 2) {
              char one = empty.charAt(0);
              char two = empty.charAt(1);
              char three = empty.charAt(2);
              empty = "(" + one + "." + two + three + "E" + (empty.length() - 1) + ")";
            } else {
              empty = "(" + empty + ")";
            }
          }
        }
        // A 3 px gap is added. The widest label decides how far left the vertical axis text is
        // placed.
        length = (fmetrics.charsWidth(empty.toCharArray(), 0, empty.length()) + 3);
        if (length > maxLabelLength) {
          maxLabelLength = length;
        }
        g.drawString(empty,
                     LEFT_OFFSET - length,
                     TOP_OFFSET + (chartHeight - (i * WEDGE_GAP)));
        g.drawLine(LEFT_OFFSET,
                   TOP_OFFSET + (chartHeight - (i * WEDGE_GAP)),
                   LEFT_OFFSET + chartWidth,
                   TOP_OFFSET + (chartHeight - (i * WEDGE_GAP)));
      }
      g.setColor(SystemColor.windowText);
      // Y axis text
      if (YAxisText != null) {
        int height = fmetrics.getHeight();
        // The y axis text is drawn one character per line, centered on the chart, and only when it
        // fits. Ten characters at a 14 px line height need more than 140 px.
        int length = height * YAxisText.length();
        int yPosition = height;
        if (chartHeight > length) {
          for (int i = 0; i < YAxisText.length(); i++) {
            g.drawString(YAxisText.substring(i, i + 1),
                         LEFT_OFFSET - maxLabelLength - 15,
                         chartHeight / 2 - length / 2 + yPosition);
            yPosition += height;
          }
        }
      }
    }
  }


  private void drawBar(Graphics g) {
    drawCommon(g);
    // get the yHeights
    long tHeights[] = adjustValues(barData, Y_WEDGE);
    if (tHeights != null) {
      yHeights = tHeights;
    }
    if (chartWidth > xSpace && chartHeight > 10) {
      for (int i = dataStartX; i < dataStartX + xWedgeCount; i++) {
        g.setColor(barColor[i]);
        // test for the animation effect
        if (!(i == dataStartX + glowCount && glowToggle)) {
          g.fill3DRect(LEFT_OFFSET + xStart, TOP_OFFSET + (chartHeight - (int) yHeights[i]), xSpace, (int) yHeights[i], true);
        }
        drawLegend(i - dataStartX, "(" + manipulatedData[i] + ") " + barNames[i], barColor[i], SystemColor.windowText, g);
        // Each bar is xSpace wide and is followed by a gap of the same width. drawCommon resets
        // xStart every paint, so it must run first.
        xStart += xSpace * 2;
      }
    }
  }


  /**  Takes the actual value from the data, and makes them fit within the chart dimensions */
  private long[] adjustValues(double data[], int mode) {
    long rData[] = null;
    double wedges[] = null;
    boolean changedFlg = false;
    int height = 0;

    if (mode == X_WEDGE) {
      changedFlg = xChangedFlg;
      wedges = xAxisWedges;
      height = chartWidth;
    } else {
      changedFlg = yChangedFlg;
      wedges = yAxisWedges;
      height = chartHeight;
    }
    // This returns null when the wedges did not change or there are fewer than two of them.
    // Callers then keep the pixel values from the previous paint.
    if (changedFlg && (wedges.length - 2) >= 0) {
      rData = new long[data.length];
      for (int i = 0; i < data.length; i++) {
        // Pixels = value * WEDGE_GAP / wedges[length - 2], where that wedge holds the value one
        // gap stands for. With a step of 18.33, a value of 55 becomes 150 px.
        rData[i] = (long) ( (WEDGE_GAP * data[i]) / wedges[wedges.length - 2]);
        // Zero or negative results become 1 px, so the smallest bar or point still shows above the
        // axis.
        if (rData[i] <= 0) {
          rData[i] = 1;
        }
        // its too big tell it to fit it
        if (rData[i] > height) {
          // Only bars are clamped to the chart height. Line and plot points keep their computed
          // value.
          if (chartMode == BAR_CHART) {
            rData[i] = height;
          }
        }
      }
    }
    return rData;
  }


  private double getMinVal(double arr[]) {
    double minVal = 0;


    // A null or empty array gives 0.
    if (arr != null && arr.length != 0) {
      minVal = arr[0];
      for (int i = 1; i < arr.length; i++) {
        if (arr[i] < minVal) {
          minVal = arr[i];
        }
      }
    }
    return minVal;
  }


  public void setAxisText(String xText, String yText) {
    XAxisText = xText;
    YAxisText = yText;
  }


  private void sortPlots() {
    boolean doneFlg = false;
    double tempX, tempY;
    double x[] = xPlots;
    double y[] = yPlots;
    while (!doneFlg) {
      doneFlg = true;
      // This is a bubble sort that swaps only on strictly greater x, so points with equal x keep
      // their order. Each y value is swapped alongside its x.
      for (int j = 0; j < (x.length - 1); j++) {
        if (x[j] > x[j + 1]) {
          tempX = x[j];
          x[j] = x[j + 1];
          x[j + 1] = tempX;
          tempY = y[j];
          y[j] = y[j + 1];
          y[j + 1] = tempY;
          doneFlg = false;
        }
      }
    }
    xPlots = x;
    yPlots = y;
  }


  /**
   *  Sets the data of the bar chart; the values are converted to heights based on
   *  the top of the chart
   *  @param names the actual legend values for the x axis
   *  @param yValues heights of the bars, this function keeps a reference to this array
   *                 and shifts its values by the minimum value
   *  @param tTitle title of chart, gurranteed to stay centered regardless of size, it will
   *                be placed at the top of the chart.
   */
  public void setBarChartData(String names[], double yValues[], String tTitle) {
    // The mode must be set before getRandomColorArray, because the mono bar color applies only in
    // BAR_CHART mode.
    chartMode = 0;
    chartTitle = tTitle;
    barData = yValues;
    barNames = names;
    // the screen might be able to show all of these values
    totalDataCount = barNames.length;
    //-- Now we loop through an create the random colors for each bar
    yHeights = new long[totalDataCount];
    barColor = this.getRandomColorArray(totalDataCount, 255);
    minYVal = (long) getMinVal(barData);
    manipulatedData = new double[barData.length];
    for (int j = 0; j < barData.length; j++) {
      manipulatedData[j] = barData[j];
      // minYVal is truncated to a whole number. Values 3.7, 5 and 10 give a minimum of 3 and are
      // stored as 0.7, 2 and 7. manipulatedData keeps the originals for the legend and tooltips,
      // and the axis labels add minYVal back.
      barData[j] = manipulatedData[j] -(double) minYVal;
    }
    this.setTopYValue(barData);
    this.newDataFlg = true;
  }


  private Color[] getRandomColorArray(int count, int maxColorVal) {
    Color colorArray[] = new Color[count], temp, tempOld;
    temp = Color.black;
    tempOld = temp;
    double colorVal = maxColorVal;
    Color bkg = getBackground();
    for (int k = 0; k < colorArray.length; k++) {
      if (monoBarFlg && chartMode == BAR_CHART) {
        temp = monoBarColor;
      } else {
        // temp starts as black, and at the start of each element it still equals the previous
        // entry. So unless mono mode applies, at least one new random color is drawn per element,
        // with each component from 0 to maxColorVal - 1.
        while (temp == Color.black || temp == Color.white || temp == tempOld ||
               temp == bkg) {
          temp = new Color( (int) (colorVal * Math.random()),
                           (int) (colorVal * Math.random()),
                           (int) (colorVal * Math.random()));
        }
      }
      colorArray[k] = temp;
      tempOld = temp;
    }
    return colorArray;
  }


  public void mouseClicked(MouseEvent me) {
    mouseX = me.getX();
    mouseY = me.getY();
    if (leftCtrl == null) {
      return;
    }
    // A press held until the repeat thread acted has already moved the chart.
    if (ctrlRepeats > 0) {
      this.repaint();
      return;
    }
    // The comparisons are strict, so the outer pixel edge of each button does not count as a hit.
    if (mouseX > leftCtrl.x && mouseX < (leftCtrl.x + leftCtrl.width) &&
        mouseY > leftCtrl.y && mouseY < (leftCtrl.y + leftCtrl.height)) {
      leftCtrlPressed();
    } else if (mouseX > rightCtrl.x && mouseX < (rightCtrl.x + rightCtrl.width) &&
               mouseY > rightCtrl.y && mouseY < (rightCtrl.y + rightCtrl.height)) {
      rightCtrlPressed();
    } else if (mouseX > topCtrl.x && mouseX < (topCtrl.x + topCtrl.width) &&
               mouseY > topCtrl.y && mouseY < (topCtrl.y + topCtrl.height)) {
      topCtrlPressed();
    } else if (mouseX > botCtrl.x && mouseX < (botCtrl.x + botCtrl.width) &&
               mouseY > botCtrl.y && mouseY < (botCtrl.y + botCtrl.height)) {
      bottomCtrlPressed();
    }
    this.repaint();
  }


  public void mousePressed(MouseEvent me) {
    mouseX = me.getX();
    mouseY = me.getY();
    if (leftCtrl == null) {
      return;
    }
    // Holding the button starts a thread that repeats the control action every 100 ms until
    // mouseReleased clears threadFlag. A click released before the first repeat runs the action
    // once through mouseClicked.
    threadFlag = true;
    ctrlRepeats = 0;
    t = new Thread(this, "Chart");
    t.start();
  }


  public void mouseDragged(MouseEvent me) {
  }


  private void leftCtrlPressed() {
    switch (chartMode) {
      case BAR_CHART:
        if (dataStartX > 0) {
          dataStartX--;
          if (dataStartX < 0) {
            dataStartX = 0;
          }
        }
        break;
      case PIE_CHART:
        pieStartAngle += 15;
        if (pieStartAngle > 360) {
          pieStartAngle = 360;
        }
        break;
      case LINE_CHART:
        if (dataStartX > 0) {
          dataStartX--;
          if (dataStartX < 0) {
            dataStartX = 0;
          }
        }
        break;
      case PLOT_CHART:
        // The x zoom never drops below 1, because it divides the axis values.
        xScaleFactor--;
        if (xScaleFactor < 1) {
          xScaleFactor = 1;
        }
        break;
    }

  }


  private void bottomCtrlPressed() {
    switch (chartMode) {
      case BAR_CHART:
      case LINE_CHART:
      case PLOT_CHART:
        // The y zoom is also kept at 1 or more, since adjustWedges divides by it.
        yScaleFactor--;
        if (yScaleFactor < 1) {
          yScaleFactor = 1;
        }
        break;
      case PIE_CHART:
        dataStartX++;
        // Pie legend scrolling stops when the last page is full, at totalPieCount -
        // pieLegendCount.
        if (dataStartX > (totalPieCount - pieLegendCount)) {
          dataStartX--;
        }
        break;
    }
  }


  public void mouseMoved(MouseEvent me) {
    int yValue = 0;
    int lStartX = chartWidth + LEFT_OFFSET + LEGEND_TEXT_GAP;
    int lEndX = lStartX + LEGEND_SIZE;
    int lStartY = TOP_OFFSET;
    int lEndY;
    if (chartMode != PIE_CHART) {
      lEndY = lStartY + (LEGEND_SIZE + LEGEND_GAP) * xWedgeCount;
    } else {
      lEndY = lStartY + (LEGEND_SIZE + LEGEND_GAP) * pieLegendCount;
    }
    int mX = me.getX();
    int mY = me.getY();
    if ( (mX > lStartX && mX < lEndX) && (mY > lStartY && mY < lEndY)) {
      // Legend rows start at TOP_OFFSET and are 15 px apart, so y / 15 - 1 gives the row. For
      // example, y = 50 gives 3 - 1 = row 2, whose box starts at 20 + 2 * 15 = 50.
      yValue = mY / (LEGEND_SIZE + LEGEND_GAP);
      yValue--;
      glowCount = yValue;
      // The blink timer is started once when the pointer enters the legend and stopped when it
      // leaves.
      if (!timerActive) {
        timerActive = true;
        toggleTimer.start();
      }
      this.setCursor(HAND_CURSOR);
      // glowCount counts from the first visible entry, so dataStartX is added before indexing the
      // data.
      if (chartMode == BAR_CHART && glowCount < xWedgeCount) {
        setToolTipText("(" + manipulatedData[dataStartX + glowCount] + ") " +
                       barNames[dataStartX + glowCount]);
      } else if (chartMode == LINE_CHART && glowCount < seriesNames.length) {
        setToolTipText(seriesNames[glowCount]);
      } else if (chartMode == PIE_CHART && glowCount < pieLegendCount) {
        if (dataStartX + glowCount < pieNames.length) {
          setToolTipText("(" + nf.format(piePercentages[dataStartX + glowCount]) + "%) " +
                         pieNames[dataStartX + glowCount]);
        }
      }
    } else {
      glowCount = -1;
      if (timerActive) {
        toggleTimer.stop();
        timerActive = false;
        repaint();
      }
      this.setCursor(NORMAL_CURSOR);
      setToolTipText(null);
    }
  }


  private void drawLineChart(Graphics g) {
    drawCommon(g);
    if (chartWidth > xSpace && chartHeight > 10) {
      int end = 0;
      for (int count = 0; count < totalSeriesCount; count++) {
        long tHeights[] = adjustValues(seriesData[count], Y_WEDGE);
        if (tHeights != null) {
          ySeriesHeights[count] = tHeights;
        }
        oldXStart = 0;
        xStart = xSpace;
        end = dataStartX + xWedgeCount;
        // A series shorter than the visible range stops at its own last value.
        if (end > seriesLengths[count]) {
          end = seriesLengths[count];
        }
        g.setColor(seriesColors[count]);
        // The line chart moves chartX 15 px right. paint resets it on every call.
        chartX = LEFT_OFFSET + 15;
        // The first point's box is drawn here, because the loop boxes only the right end of each
        // segment.
        if (dataStartX < ySeriesHeights[count].length) {
          g.drawRect(chartX + xSpace - POINT_OFFSET,
                     chartY + (chartHeight -
                               (int) ySeriesHeights[count][dataStartX]) -
                     POINT_OFFSET, POINT_WIDTH, POINT_WIDTH);
        }
        for (int i = dataStartX; i < end; i++) {
          // Index 0 has no previous point. When the chart is scrolled, the segment from the hidden
          // value i - 1 starts at chartX, because oldXStart begins at 0.
          if (i - 1 >= 0) {
            g.drawLine(chartX + oldXStart,
                       chartY + (chartHeight - (int) ySeriesHeights[count][i - 1]),
                       chartX + xStart,
                       chartY + (chartHeight - (int) ySeriesHeights[count][i]));
            g.drawString(new Integer(i).toString(), chartX + oldXStart,
                         chartHeight + chartY + 15);
            g.drawLine(chartX + oldXStart, chartHeight + chartY, chartX + oldXStart,
                       chartY);
            g.drawRect(chartX + xStart - POINT_OFFSET,
                       chartY + (chartHeight -
                                 (int) ySeriesHeights[count][i]) -
                       POINT_OFFSET, POINT_WIDTH, POINT_WIDTH);
          }
          oldXStart = xStart;
          xStart += xSpace * 2;
        }
        g.drawString(new Integer(end).toString(), chartX + oldXStart,
                     chartHeight + chartY + 15);
        g.drawLine(chartX + oldXStart, chartHeight + chartY, chartX + oldXStart,
                   chartY);
        drawLegend(count, seriesNames[count], seriesColors[count],
                   SystemColor.windowText, g);
      }
    }
  }


  public void drawPlotChart(Graphics g) {
    drawCommon(g);
    g.setColor(plotColor);
    long tPoints[] = this.adjustValues(xPlots, X_WEDGE);
    if (tPoints != null) {
      xPoints = tPoints;
    }
    tPoints = this.adjustValues(yPlots, Y_WEDGE);
    if (tPoints != null) {
      yPoints = tPoints;
    }
    for (int j = 1; j < xPoints.length; j++) {
      g.drawLine(chartX + (int) xPoints[j - 1],
                 chartY + (chartHeight - (int) yPoints[j - 1]),
                 chartX + (int) xPoints[j],
                 chartY + (chartHeight - (int) yPoints[j]));
      g.drawRect(chartX + (int) xPoints[j - 1] -
                 POINT_OFFSET,
                 chartY + (chartHeight - (int) yPoints[j - 1]) -
                 POINT_OFFSET,
                 POINT_WIDTH,
                 POINT_WIDTH);
    }
    // The last point gets its box here, because the loop boxes only the start of each segment. At
    // least one point is required.
    g.drawRect(chartX + (int) xPoints[xPoints.length - 1] -
               POINT_OFFSET,
               chartY + (chartHeight - (int) yPoints[xPoints.length - 1]) -
               POINT_OFFSET,
               POINT_WIDTH,
               POINT_WIDTH);
  }


  private void drawController(Graphics g, int panelWidth, int panelHeight) {
    int offSet = 5, bWidth = 15;
    // The controls sit in a 3 by 3 grid of 15 px cells, 5 px in from the bottom-right corner. In a
    // 600 by 400 panel, the grid starts at (550, 350): left at (550, 365), right at (580, 365),
    // top at (565, 350) and bottom at (565, 380).
    int sX = panelWidth - 3 * bWidth - offSet;
    int sY = panelHeight - 3 * bWidth - offSet;
    g.setColor(SystemColor.control);
    // left
    int y[] = {
        sY + bWidth + ( (bWidth - 1) / 2), sY + bWidth + 1, sY + 2 * bWidth - 1};
    int x[] = {
        sX + 1, sX + bWidth - 1, sX + bWidth - 1};
    if (chartMode == PIE_CHART || chartMode == PLOT_CHART) {
      g.fillPolygon(x, y, 3);
    } else {
      // In bar and line modes, the left and right arrows are drawn only when scrolling that way is
      // possible. Pie and plot modes always show them.
      if (dataStartX > 0) {
        g.fillPolygon(x, y, 3);
      }
    }
    // right
    int y2[] = {
        sY + bWidth + 1, sY + 2 * bWidth - 1, sY + bWidth + ( (bWidth - 1) / 2)};
    int x2[] = {
        sX + 2 * bWidth + 1, sX + 2 * bWidth + 1, sX + 3 * bWidth - 1};

    if (chartMode == PIE_CHART || chartMode == PLOT_CHART) {
      g.fillPolygon(x2, y2, 3);
    } else {
      if (dataStartX + xWedgeCount < totalDataCount) {
        g.fillPolygon(x2, y2, 3);
      }
    }
    // top
    int y3[] = {
        sY + bWidth - 1, sY + bWidth - 1, sY + 1};

    int x3[] = {
        sX + bWidth + 1, sX + 2 * bWidth - 1, sX + bWidth + ( (bWidth - 1) / 2)};
    g.fillPolygon(x3, y3, 3);
    // bottom
    int y4[] = {
        sY + 2 * bWidth + 1,
        sY + 2 * bWidth + 1,
        sY + 3 * bWidth - 1};
    int x4[] = {
        sX + bWidth + 1,
        sX + 2 * bWidth - 1,
        sX + bWidth + ( (bWidth - 1) / 2)};
    g.fillPolygon(x4, y4, 3);
    // now let's draw the arrows
    g.setColor(SystemColor.controlShadow);
    // edges of the arrows
    if (chartMode == PIE_CHART || chartMode == PLOT_CHART) {
      g.drawLine(x[0], y[0], x[2], y[2]);
      g.drawLine(x[2], y[2], x[1], y[1]);
    } else {
      if (dataStartX > 0) {
        g.drawLine(x[0], y[0], x[2], y[2]);
        g.drawLine(x[2], y[2], x[1], y[1]);
      }
    }

    g.drawLine(x3[0], y3[0], x3[1], y3[1]);
    g.drawLine(x3[1], y3[1], x3[2], y3[2]);
    if (chartMode == PIE_CHART || chartMode == PLOT_CHART) {
      g.drawLine(x2[1], y2[1], x2[2], y2[2]);
    } else {
      if (dataStartX + xWedgeCount < totalDataCount) {
        g.drawLine(x2[1], y2[1], x2[2], y2[2]);
      }
    }
    g.drawLine(x4[2], y4[2], x4[1], y4[1]);
    // highlight
    g.setColor(SystemColor.control.brighter());
    if (chartMode == PIE_CHART || chartMode == PLOT_CHART) {
      g.drawLine(x[0], y[0], x[1], y[1]);
      g.drawLine(x2[0], y2[0], x2[2], y2[2]);
      g.drawLine(x2[1], y2[1], x2[0], y2[0]);
    } else {
      if (dataStartX > 0) {
        g.drawLine(x[0], y[0], x[1], y[1]);
      }
      if (dataStartX + xWedgeCount < totalDataCount) {
        g.drawLine(x2[0], y2[0], x2[2], y2[2]);
        g.drawLine(x2[1], y2[1], x2[0], y2[0]);
      }
    }

    g.drawLine(x3[0], y3[0], x3[2], y3[2]);

    g.drawLine(x4[2], y4[2], x4[0], y4[0]);
    g.drawLine(x4[1], y4[1], x4[0], y4[0]);
    // assign the controls to their positions
    leftCtrl = new Rectangle(sX, sY + bWidth, bWidth, bWidth);
    rightCtrl = new Rectangle(sX + 2 * bWidth, sY + bWidth, bWidth, bWidth);
    topCtrl = new Rectangle(sX + bWidth, sY, bWidth, bWidth);
    botCtrl = new Rectangle(sX + bWidth, sY + 2 * bWidth, bWidth, bWidth);
  }


  public void paint(Graphics g) {
    super.paint(g);
    int pW = getBounds().width, pH = getBounds().height;
    if (wallPaper != null) {
      int iW = wallPaper.getWidth(this), iH = wallPaper.getHeight(this);
      // The wallpaper tiles one extra column and row to cover the remainder, and each tile is
      // offset 1 px from the edge. A 500 px panel with a 120 px image needs 4 + 1 = 5 columns.
      int max = pW / iW, mayAx = pH / iH;
      if (max < 1) {
        max = 0;
      }
      if (mayAx < 1) {
        mayAx = 0;
      }
      for (int j = 0; j < mayAx + 1; j++) {
        for (int k = 0; k < max + 1; k++) {
          g.drawImage(wallPaper, k * iW + 1, j * iH + 1, this);
        }
      }
    }
    //-- paint border
    if (Border) {
      g.setColor(SystemColor.windowBorder);
      g.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
    }
    // chart sizes
    chartWidth = getBounds().width - LEFT_OFFSET - RIGHT_OFFSET;
    chartHeight = getBounds().height - TOP_OFFSET - BOTTOM_OFFSET;
    chartX = LEFT_OFFSET;
    chartY = TOP_OFFSET;
    // use the correct method
    if (chartMode == BAR_CHART) {
      drawBar(g);
    } else if (chartMode == LINE_CHART) {
      drawLineChart(g);
    } else if (chartMode == PIE_CHART) {
      drawPieChart(g);
    } else if (chartMode == PLOT_CHART) {
      this.drawPlotChart(g);
    }
  }


  public void setLineChartData(String[] seriesNames, double[][] values,
                               String chartTitle) {
    double tArray[] = new double[seriesNames.length], array[] = new double[
        seriesNames.length];
    seriesLengths = new int[seriesNames.length];
    chartMode = 2;
    this.chartTitle = chartTitle;
    // set the values
    seriesData = values;
    this.seriesNames = seriesNames;
    // How many series do we really have
    totalSeriesCount = seriesNames.length;
    // color em
    seriesColors = this.getRandomColorArray(totalSeriesCount, 150);
    manipulatedSeriesData = values;
    for (int j = 0; j < totalSeriesCount; j++) {
      // make arrays
      array[j] = this.getMinVal(values[j]);
      tArray[j] = this.getMaxVal(values[j]);
      seriesLengths[j] = values[j].length;
    }
    // the longest array in the series
    totalDataCount = this.getMaxVal(seriesLengths);
    ySeriesHeights = new long[totalSeriesCount][totalDataCount];
    minYVal = (long) getMinVal(array);
    for (int j = 0; j < totalSeriesCount; j++) {
      for (int k = 0; k < values[j].length; k++) {
        manipulatedSeriesData[j][k] = values[j][k];
        // The caller's arrays are shifted in place by the truncated minimum of all series.
        values[j][k] = values[j][k] - minYVal;
      }
      tArray[j] = tArray[j] - minYVal;
    }
    setTopYValue(tArray);
    newDataFlg = true;
  }


  private void setTopYValue(double value[]) {
    double val = getMaxVal(value);
    // This adds 10% headroom above the largest value, so a maximum of 100 gives a top of 110.
    val += val / 10;
    topYHeight = (long) val;
    topYVal = val;
  }


  private int getXSpace(int wid) {
    int count = 10;
    // Each bar takes count pixels plus an equal gap. With 10 bars and a width of 400, the loop
    // stops at 20 and 19 is returned. The result is at least 9 and at most MAX_X_WIDTH - 1.
    while (count * 2 * totalDataCount < wid && count < MAX_X_WIDTH) {
      count++;
    }
    count--;
    return count;
  }


  private double getMaxVal(double arr[]) {
    double maxVal = 0;
    // A null or empty array gives 0.
    if (arr != null && arr.length != 0) {
      maxVal = arr[0];
      for (int i = 1; i < arr.length; i++) {
        if (arr[i] > maxVal) {
          maxVal = arr[i];
        }
      }
    }
    return maxVal;
  }


  private int getMaxVal(int arr[]) {
    int maxVal = 0;
    if (arr != null && arr.length != 0) {
      maxVal = arr[0];
      for (int i = 1; i < arr.length; i++) {
        if (arr[i] > maxVal) {
          maxVal = arr[i];
        }
      }
    }
    return maxVal;
  }

  private FontMetrics fmetrics;

  private void drawPieChart(Graphics g) {
    fmetrics = g.getFontMetrics();
    drawTitle(g);

    if (controllerRequired) {
      drawController(g, getBounds().width, getBounds().height);
    }
    // how many available?
    pieLegendCount = (chartHeight - TOP_OFFSET) / (LEGEND_SIZE + LEGEND_GAP);
    if (chartWidth <= 0 || chartHeight <= 0) {
      return;
    }
    int _pieStartAngle = pieStartAngle;
    // copy the image for cycling to create the effect
    pieCopy = null;
    // The pie is drawn into a new image the size of the chart area on every paint, then copied to
    // the chart origin. Legend entries go straight to g.
    pieCopy = this.createImage(chartWidth, chartHeight);
    Graphics gr = pieCopy.getGraphics();
    gr.setClip(0, 0, chartWidth, chartHeight);
    gr.setColor(this.getBackground());
    gr.fillRect(0, 0, chartWidth, chartHeight);
    // The smaller side of the chart area is used as the pie width.
    if (chartHeight > chartWidth) {
      pieRadius = chartWidth;
    } else {
      pieRadius = chartHeight;
    }
    int posY = TOP_OFFSET, posX = 0, _pieDepth = pieDepth;
    long angle = 0;
    gr.setColor(Color.black);
    // Darker copies of every slice are drawn from pieDepth pixels down to 1 pixel below, and the
    // face is then drawn at offset 0. This gives a visible rim.
    while (_pieDepth >= 1) {
      _pieStartAngle = pieStartAngle;
      for (int j = 0; j < pieSlices; j++) {
        // Each slice's angle is rounded on its own, so the total can miss 360. Three equal slices
        // give 120 each, but seven equal slices give 51 each, which totals 357.
        angle = Math.round((360 * (pieData[j] / totalPieValue)));
        // test for the animation effect
        if (!glowToggle || glowCount == -1 ||
            j != dataStartX + glowCount) {
          gr.setColor(pieColors[j].darker());
          // The ellipse height is the radius divided by 2.25, so a radius of 200 is drawn 88 px
          // tall.
          gr.fillArc(posX, posY + _pieDepth, pieRadius,
                     (int) (pieRadius / ASPECT_FUDGE), _pieStartAngle,
                     (int) angle);
        }
        _pieStartAngle += angle;
      }
      _pieDepth--;
    }
    _pieStartAngle = pieStartAngle;
    for (int j = 0; j < pieSlices; j++) {
      // create the slice
      angle = Math.round((360 * (pieData[j] / totalPieValue)));
      if (!glowToggle || glowCount == -1 || j != dataStartX + glowCount) {
        gr.setColor(pieColors[j]);
        gr.fillArc(posX, posY, pieRadius,
                   (int) (pieRadius / ASPECT_FUDGE), _pieStartAngle,
                   (int) angle);
      }
      _pieStartAngle += angle;
      // Only slices on the current legend page get an entry. dataStartX scrolls through them.
      if (j >= dataStartX && j < dataStartX + pieLegendCount) {
        drawLegend(j - dataStartX,
                   "(" + nf.format(piePercentages[j]) + "%) " + pieNames[j],
                   pieColors[j], SystemColor.windowText, g);
      }
    }
    // draw it
    g.drawImage(pieCopy, chartX, chartY, null);
    gr.dispose();
    gr = null;
    drawTitle(g);
  }


  public void setMonoBar(boolean bValue) {
    monoBarFlg = bValue;
  }


  /**  Prints the chart through a print job */
  public void printChartCode(Frame findmeP) {
    PrintJob pjob = NetworkUtilities.getPrintJob(chartTitle, findmeP);
    // A null job means nothing is printed.
    if (pjob != null) {
      Graphics pg = pjob.getGraphics();
      // offsets it a bit
      pg.translate(10, 10);
      this.print(pg);
      pg.dispose();
      pjob.end();
    }
  }


  public void timerTicked(String sourceName) {
    if (glowToggle) {
      glowToggle = false;
    } else {
      glowToggle = true;
    }
    repaint();
  }


  public void setyScaleFactor(int yScaleFactor) {
    // Values of zero or less become 1, since the scale divides the axis values.
    if (yScaleFactor <= 0) {
      yScaleFactor = 1;
    }
    this.yScaleFactor = yScaleFactor;
  }


  public void setPlotChartData(String xAxisText, double[] xPoints,
                               String yAxisText, double[] yPoints,
                               String chartTitle, Color pColor) {
    chartMode = 3;
    this.chartTitle = chartTitle;
    plotColor = pColor;
    this.setAxisText(xAxisText, yAxisText);
    this.xPlots = xPoints;
    this.yPlots = yPoints;
    // The caller's arrays are reordered in place by x, and y is moved with them. After the sort,
    // minXVal is the smallest x, both arrays are shifted in place by their truncated minima, and
    // the top x is the largest shifted x plus 10%. At least one point is required, and both
    // arrays must be the same length.
    this.sortPlots();
    minYVal = (long) getMinVal(yPlots);
    minXVal = (long) xPlots[0];
    for (int j = 0; j < xPlots.length; j++) {
      xPlots[j] = xPlots[j] - minXVal;
      yPlots[j] = yPlots[j] - minYVal;
    }
    this.setTopYValue(yPlots);
    this.setTopXValue(xPlots[xPlots.length - 1]);
    this.newDataFlg = true;
  }


  public void setPieChartData(String names[], double values[], String tTitle) {
    chartMode = PIE_CHART;
    chartTitle = tTitle;
    pieData = values;
    pieNames = names;
    pieSlices = pieData.length;
    pieColors = getRandomColorArray(pieData.length, 255);
    // -- create the slices
    totalPieCount = pieData.length;
    piePercentages = new double[pieData.length];
    totalPieValue = 0;
    for (int i = 0; i < pieSlices; i++) {
      totalPieValue += pieData[i];
    }
    for (int i = 0; i < pieSlices; i++) {
      piePercentages[i] =
          100 * (pieData[i] / totalPieValue);
    }
    this.newDataFlg = true;
  }


  public void run() {
    // This loop waits between passes and hands each control action and repaint to the event
    // thread. It uses the position recorded at the press, because dragging does not update it.
    while (threadFlag) {
      try {
        Thread.sleep(100);
      } catch (Exception e) {}
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (!threadFlag) {
            return;
          }
          // see if a button was pressed
          if (mouseX > leftCtrl.x && mouseX < (leftCtrl.x + leftCtrl.width) &&
              mouseY > leftCtrl.y && mouseY < (leftCtrl.y + leftCtrl.height)) {
            leftCtrlPressed();
          } else if (mouseX > rightCtrl.x &&
                     mouseX < (rightCtrl.x + rightCtrl.width) &&
                     mouseY > rightCtrl.y &&
                     mouseY < (rightCtrl.y + rightCtrl.height)) {
            rightCtrlPressed();
          } else if (mouseX > topCtrl.x && mouseX < (topCtrl.x + topCtrl.width) &&
                     mouseY > topCtrl.y && mouseY < (topCtrl.y + topCtrl.height)) {
            topCtrlPressed();
          } else if (mouseX > botCtrl.x &&
                     mouseX < (botCtrl.x + botCtrl.width) &&
                     mouseY > botCtrl.y && mouseY < (botCtrl.y + botCtrl.height)) {
            bottomCtrlPressed();
          }
          ctrlRepeats++;
          repaint();
        }
      });
    }
  }


  static class PrintThread
      extends Thread {
    final Frame f;
    final eChart owner;


    public PrintThread(eChart owner, Frame findmeP) {
      super("printChart");
      this.owner = owner;
      f = findmeP;
    }


    public void run() {
      owner.printChartCode(f);
    }
  }
}
