/*
 * A modal date-and-time picker: a calendar panel chooses the day, three combos choose hour, minute
 * and second, and a further combo chooses Absolute or Relative output. showThis shows the dialog
 * and returns selectedDate once it is hidden. The OK handler builds a "yyyyMMdd HHmmss" string,
 * rejects times before now, and fills relativeDate with either that string or a "now+N" seconds
 * offset. Cancel and closing the window clear both results. Static helpers turn Date.toString text
 * into the compact format and compare two such strings, including "now" forms.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class CalDialog extends JDialog implements ActionListener {

  public JDialog jd;
  /**
   * Used both as the dialog title and as the title of the rejection message box.
   */
  private static final String Title = new String("Date Time Chooser");
  /**
   * Compact "yyyyMMdd HHmmss" text built by OK, returned by showThis; reset to null by Cancel or
   * window close.
   */
  String selectedDate = null;
  /**
   * Holds either a copy of selectedDate (Absolute), "now+N" with N seconds, or "now" when the
   * chosen time is not later than the moment OK was pressed.
   */
  String relativeDate = null;
  /**
   * dStart is the time at construction, used only to preselect the combos; dateEntered is the
   * parsed OK value that getSpecifiedDate needs.
   */
  private Date dStart, dateEntered = null;

  private eSwingPanel panelMain = new eSwingPanel();
  private BorderLayout bl = new BorderLayout();
  public LxCalPanel calPanel = new LxCalPanel();

  private eSwingPanel  panelTime      = new eSwingPanel ();
  private eSwingPanel  panelTimeUp    = new eSwingPanel (); //Holds Hours, Mins, Secs
  private eSwingPanel  panelTimeDown  = new eSwingPanel (); //Holds Cancel/OK Button
  private eSwingPanel  panelTimeDelta = new eSwingPanel (); //Holds Relative/Absolute

  private eSwingLabel lblHour = new eSwingLabel("Hours");
  private eSwingLabel lblMins = new eSwingLabel("Minutes");
  private eSwingLabel lblSecs = new eSwingLabel("Seconds");

  private JComboBox jcHour = new JComboBox (),
                    jcMins = new JComboBox (),
                    jcSecs = new JComboBox (),
                    jcDelta = new JComboBox ();

  private eSwingButton jbOK = new eSwingButton ("OK");
  private eSwingButton jbCancel = new eSwingButton ("Cancel");

  public String showDialog() {
    return showThis ();
  }

  /**
   * Round-trips the current time through toString and the compact format, so milliseconds are
   * dropped and later comparisons work to whole seconds.
   */
  private static Date getCurrentDate () {
    Date   d = new Date ();
    String sD = d.toString();

    return CalDialog.getCurrentDate(sD);
  }

  /**
   * Non-lenient parsing means a malformed sD yields null instead of a rolled-over date.
   */
  public static Date getCurrentDate (String sD) {
    Date   d = null;
    String sDate = getCurrentDateString (sD);
    SimpleDateFormat sdf = new SimpleDateFormat();

    sdf.applyPattern("yyyyMMdd HHmmss");
    sdf.setLenient(false);

    try {
      d = sdf.parse(sDate);
    } catch (ParseException pse) { }

    return d;
  }

  public CalDialog(Container p) {
    super(JOptionPane.getFrameForComponent(p), Title, true);
    jd = this ;
    jd.setVisible(false);
    jd.setLocationRelativeTo(p);
    panelMain.setLayout(bl);

    // Hiding rather than disposing keeps the instance reusable; the closing listener clears the
    // results so showThis returns null after a close.
    jd.setDefaultCloseOperation(
            jd.HIDE_ON_CLOSE);

    jd.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        jd.setVisible(false);
        selectedDate = null;
        relativeDate = null;
      }
    });

    panelMain.setBounds(0,0,200,240);

    panelMain.setDoubleBuffered(true);
    calPanel.setDoubleBuffered(true);

    //so for this I need time in hours, mins, secs

    panelTime.setMinimumSize (new Dimension (200, 80));
    panelTime.setPreferredSize (new Dimension (200, 80));

    panelTime.setBounds(220,0,200,80);
    panelTime.setLayout (new BorderLayout ());
    panelTimeDown.setLayout (new FlowLayout (FlowLayout.RIGHT));
    panelTimeDelta.setLayout (new FlowLayout (FlowLayout.LEFT));
    panelTimeUp.setLayout (new FlowLayout (FlowLayout.LEFT));

    panelTime.add (panelTimeUp, BorderLayout.NORTH);
    panelTime.add (panelTimeDelta, BorderLayout.WEST);
    panelTime.add (panelTimeDown, BorderLayout.EAST);

    panelTimeUp.add (lblHour);
    LxPortal.setMainFont(jcHour);
    // Hours are stored without a leading zero, e.g. "7"; getValueOf pads them back to two digits.
    for (int i=0; i<24; jcHour.addItem (new Integer (i++).toString()));
    panelTimeUp.add (jcHour);

    lblHour.setHorizontalAlignment (SwingConstants.CENTER);
    lblMins.setHorizontalAlignment (SwingConstants.CENTER);
    lblSecs.setHorizontalAlignment (SwingConstants.CENTER);

    panelTimeUp.add (lblMins);
    LxPortal.setMainFont(jcSecs);
    LxPortal.setMainFont(jcMins);
    // i advances only inside the jcMins call, so both combos get the same "00".."09" item on each
    // pass.
    for (int i=0; i<10; jcSecs.addItem ("0" + new Integer(i).toString()),jcMins.addItem("0" + new Integer(i++).toString()));
    for (int i=10; i<60; jcSecs.addItem (new Integer(i).toString()),jcMins.addItem(new Integer(i++).toString()));

    panelTimeUp.add (jcMins);
    panelTimeUp.add (lblSecs);
    panelTimeUp.add (jcSecs);

    jbOK.addActionListener (this);
    panelTimeDown.add (jbOK);

    LxPortal.setMainFont(jcDelta);
    jcDelta.addItem("Absolute");
    jcDelta.addItem("Relative");
    jcDelta.setSelectedItem("Absolute");
    panelTimeDelta.add (jcDelta);

    jbCancel.addActionListener (this);
    panelTimeDown.add (jbCancel);

    panelMain.add(calPanel, BorderLayout.CENTER);
    panelMain.add(panelTime, BorderLayout.SOUTH);
    jd.getContentPane().setLayout(new BorderLayout());
    jd.getContentPane().add(panelMain, BorderLayout.CENTER);

    //relative select: gets curr time
    dStart = getCurrentDate ();
    // Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so the fourth token is the time; the
    // hour loses its leading zero ("05" becomes "5") to match the unpadded hour items.
    StringTokenizer st = new StringTokenizer (dStart.toString(), " ");
    String tok = null;
    tok = st.nextToken(); //-- day
    tok = st.nextToken(); //-- month
    tok = st.nextToken(); //-- date
    tok = st.nextToken(); //-- time
    StringTokenizer st1 = new StringTokenizer (tok, ":");
    String szHour = st1.nextToken();
    if (szHour.charAt(0) == '0')
      szHour = szHour.substring(1);
    String szMin = st1.nextToken();
    String szSec = st1.nextToken();
    jcHour.setSelectedItem(szHour);
    jcMins.setSelectedItem(szMin);
    jcSecs.setSelectedItem(szSec);

    jd.setResizable(false);
    jd.setBounds(125,125, 390, 350);
  }

  /**
   * Converts Date.toString text by token position, e.g. "Sat Jan 31 05:37:12 PST 2004" becomes
   * "20040131 053712"; the month name is matched case-insensitively and replaced by the entry
   * twelve places later.
   */
  private static String getCurrentDateString(String sD) {
    String[] months = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec",
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
    };
    SimpleDateFormat sdf = new SimpleDateFormat();
    sdf.applyPattern("yyyyMMdd HHmmss");
    sdf.setLenient(false);

    String sYear = null, sMonth = null, sDay = null, sTime = null;
    StringBuffer sbTimeGrd = new StringBuffer();
    // Sat Jan 31 05:37:12 PST 2004

    StringTokenizer st = new StringTokenizer (sD, " ");
    String tok = null;
    int ntoks = st.countTokens();
    for (int nCount = 0; nCount<ntoks; nCount++) {
      tok = st.nextToken();
      if (nCount==1) {
        sMonth = tok;
        int nCount2 = 0;
        do {
          if (sMonth.equalsIgnoreCase(months[nCount2])) {
            sMonth = months[12+nCount2];
            break;
          }

          nCount2++;
        } while (nCount2 < 12);
      }
      else if (nCount == 2) {
        sDay = tok;
      }
      else if (nCount == 3) {
        sTime = tok;
      }
      else if (nCount == 5) {
        sYear = tok;
      }
    }

    st = new StringTokenizer(sTime, ":");
    String szHour = st.nextToken();
    String szMin = st.nextToken();
    String szSec = st.nextToken();

    sbTimeGrd.append(sYear).append(sMonth).append(sDay).append(" ").append(szHour).append(szMin).append(szSec);
    return sbTimeGrd.toString();
  }

  /**
   * Normalises a combo value to two digits: "7" gives "07", "45" stays, and null or any other
   * length gives "00".
   */
  private String getValueOf (JComboBox j) {
    String s = (String) j.getSelectedItem();

    if (s == null)
      s = "00";
    else {
      switch  (s.length()) {
        case 2:
          break;
        case 1:
          s = "0" + s;
          break;
        default:
          s = "00";
      }
    }

    return s;
  }

  /**
   * Changes d in place; "90" adds 90 000 ms, and text that is not an integer makes the Integer
   * constructor throw NumberFormatException.
   */
  public static void addSecondsToDate (Date d, String seconds) {
    Integer I = new Integer (seconds);
    long lng = I.longValue() * 1000;
    lng += d.getTime();

    d.setTime (lng);
  }

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();

    if (o.equals(jbCancel)) {
      jd.setVisible(false);
      selectedDate = null;
      relativeDate = null;

      return;
    }

    // Calendar.MONTH counts from zero, so January (0) becomes "01" after the increment and
    // padding.
    int nMo = calPanel.gc.get(Calendar.MONTH); nMo++;
    int nDa = calPanel.getCurrentDate();
    String sDay = new Integer (nDa).toString();

    if (nDa < 10)
      sDay = "0" + sDay;

    String sMo  = new Integer (nMo).toString();
    if (nMo < 10)
      sMo = "0" + sMo;

    String hr = getValueOf(jcHour), mn = getValueOf(jcMins), sc = getValueOf(jcSecs);
    // Example: year 2004, month 1, day 31 and 17:05:09 give "20040131 170509".
    selectedDate = new StringBuffer().append(new Integer(calPanel.gc.get(Calendar.YEAR)).toString()).append(sMo).
            append(sDay).append(" ").append(hr).append(mn).append(sc).toString();

    SimpleDateFormat sdf = new SimpleDateFormat();
    sdf.applyPattern("yyyyMMdd HHmmss");
    sdf.setLenient(false);

    try {
      dateEntered = sdf.parse(selectedDate);
      Date   cD   = getCurrentDate();

      // The dialog stays open on a rejected time, so the user can pick again or cancel;
      // relativeDate keeps its earlier value.
      if (dateEntered.before(cD)) {
        MessageDialog.okMessage(Title, "Please enter a date/time equal to or greater than the current date/time.", this);
        return;
      }

      jd.setVisible (false);

      // Absolute (index 0) keeps the full timestamp. Relative, or any choice while the combo is
      // hidden, stores seconds past the time OK is pressed. Example: 90 seconds later gives
      // "now+90".
      if (jcDelta.isVisible() && jcDelta.getSelectedIndex() <= 0) {
        relativeDate = selectedDate;
      } else {
        // Both times are cut to seconds; a chosen time equal to now gives "now", while 90 seconds
        // ahead gives "now+90".
        long ls = cD.getTime() / 1000;
        long le = dateEntered.getTime() / 1000;
        long diff = le - ls;

        if (diff <= 0) {
          relativeDate = "now";

          return ;
        }
        relativeDate = new StringBuffer().append("now+").append(String.valueOf (diff)).toString();
      }
    } catch (ParseException pse) {
      // On a parse failure the dialog stays visible and neither result is updated.
      System.out.println (new StringBuffer().append("CalDialog.OK: exception - ").append(pse.getMessage()).toString());
    }
  }

  /**
   * Gives true if either string is null or the end starts with "+", and false if either starts
   * with "-". Otherwise it resolves "now", "now+N" or compact text to Dates and is true only if
   * start is strictly earlier; e.g. "now" against "now+60" is true. Parse failures give false.
   */
  public static boolean startBeforeEnd (String szSDate, String szEDate) {
    if (szSDate == null || szEDate == null)
      return true;

    if (szEDate.startsWith("+"))
      return true;
    if (szSDate.startsWith("-")||szEDate.startsWith("-"))
      return false;

    SimpleDateFormat sdf = new SimpleDateFormat();
    sdf.applyPattern("yyyyMMdd HHmmss");
    sdf.setLenient(false);

    try {
      Date dS = null,
           dE = null;

      if (szSDate.equalsIgnoreCase("now"))
        dS = new Date();
      else if (szSDate.startsWith ("now+")) {
        dS = new Date();
        CalDialog.addSecondsToDate(dS, szSDate.substring("now+".length()));
      } else
        dS = sdf.parse (szSDate);

      if (szEDate.equalsIgnoreCase("now"))
        dE = new Date();
      else if (szEDate.startsWith ("now+")) {
        dE = new Date();
        CalDialog.addSecondsToDate(dE, szEDate.substring("now+".length()));
      }
      else
        dE = sdf.parse (szEDate);

      // Comparing toString output treats two times within the same second as equal, so they count
      // as not before.
      return ((dS.after(dE) == false) && (dS.toString().equals(dE.toString()) == false));
    } catch (ParseException pse) {
    }

    return false;
  }

  /**
   * With the combo hidden, OK always stores the "now"/"now+N" form.
   */
  public void makeRelativeAbsoluteInvisible () {
    jcDelta.setVisible (false);
  }

  /**
   * Empty, so calls to setSize are ignored; size comes from the setBounds calls instead.
   */
  public void setSize (int i, int i1) {}

  /**
   * setVisible(true) on a modal dialog blocks until OK, Cancel or close hides it, so the value
   * returned reflects that outcome.
   */
  public String showThis () {
    jd.setBounds(125,125, 390, 350);
    jd.setVisible(true);
    return selectedDate;
  }

  /**
   * Returns null until an accepted OK. A "now+N" result is re-based on the current time at each
   * call, so later calls give later times; otherwise dateEntered is used.
   */
  public String getSpecifiedDate() {
    if (dateEntered == null || selectedDate == null || relativeDate == null)
      return null;

    Date dE = dateEntered;

    if (relativeDate.startsWith("now+")) {
      dE = CalDialog.getCurrentDate();
      CalDialog.addSecondsToDate(dE, relativeDate.substring("now+".length()));
    }

    // Slices the compact form by position, e.g. "20040131 170509" becomes "2004-01-31 17:05:09";
    // index 8 is the space.
    String s = getCurrentDateString(dE.toString());
    return 
            new StringBuffer().append(s.substring(0, 4))
            .append("-")
            .append(s.substring(4, 6))
            .append("-")
            .append(s.substring(6, 8))
            .append(" ")
            .append(s.substring(9, 11))
            .append(":")
            .append(s.substring(11, 13))
            .append(":")
            .append(s.substring(13, 15))
            .toString();
  }

  public String getRelativeDate() {
    return relativeDate;
  }
}
