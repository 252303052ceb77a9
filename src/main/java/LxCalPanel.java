/*
 * Shows a month calendar, with month and year combo boxes above a 7-by-7 grid whose first row
 * holds weekday names and whose other 42 labels hold day numbers. A GregorianCalendar kept on day
 * 1 of the shown month is the shared state. The combo boxes change its month or year through
 * itemStateChanged, which clamps the selected day and redraws the grid with updateD. Clicking a
 * day label highlights it and makes its number the value getCurrentDate returns; that number is
 * kept across month and year changes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LxCalPanel extends eSwingPanel implements ItemListener,MouseListener
{
    JPanel bottom;
    JPanel datesPnl;
    JPanel p1;
    JPanel calpane;
    public Font font;

    public static final int BACKGROUND = 1;//the panel's
    public static final int HIGHLIGHT = 2;//one date circle
    public static final int ONMOUSEMOVE = 3;//

    public JComboBox chYear,chMon;

    /**
     * Shared by the combo handlers and updateD; stays on day 1 of the shown month.
     */
    GregorianCalendar gc = null;

    int currentYear;
            int currentMonth;
            int currentDate;

    Color bg,mmv,hlt,bgText,fgText;

    JLabel id = null;//the selected date...

    JLabel [] weeks;
    JLabel [] dates;

    /**
     * Days in currentMonth, using gc's year for February, e.g. 29 in 2024 and 28 in 2023; a month
     * outside the Calendar constants gives 0.
     */
    private int getDays()
    {
        switch(currentMonth)
        {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:return 31;

            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:return 30;

            case Calendar.FEBRUARY:
                    if (gc.isLeapYear(gc.get(Calendar.YEAR)))
                        return 29; 
                    else
                        return 28;
        }
        return 0;
    }

    public int getCurrentDate()
    {
	   return currentDate;
    }
    public void mouseClicked(MouseEvent me){}
    public void mousePressed(MouseEvent me){}
    public LxCalPanel()
    {
        super(250,200,false);
	setLayout(new BorderLayout());
        bg=SystemColor.window;
        hlt=SystemColor.activeCaption;
        mmv=SystemColor.controlShadow;
        bgText=SystemColor.windowText;
	fgText=SystemColor.activeCaptionText;
        // Highlight and mouse-move colors that are equal in RGB are replaced by black and grey, so
        // the two stay distinct.
        if(new Color(hlt.getRGB()).equals(new Color(mmv.getRGB())))
        {
            hlt=new Color(0,0,0);
            mmv=new Color(128,128,128);
        }
        startCalPanel();
    }
	public void itemStateChanged(ItemEvent ie)
	{
            if(ie.getStateChange()!=ItemEvent.SELECTED)
                return; //since it toggles twice...
            if(ie.getSource()==chYear)
            {
                // The year combo's items are plain numbers, so their text parses directly.
                gc.set(GregorianCalendar.YEAR,
                    Integer.parseInt((String)(chYear.getSelectedItem())));
	        currentYear=gc.get(GregorianCalendar.YEAR);
            }
            else
            {
               	// Combo index 0 to 11 matches Calendar month numbers because the names are listed
               	// January to December.
               	gc.set(GregorianCalendar.MONTH,chMon.getSelectedIndex());
		currentMonth=gc.get(GregorianCalendar.MONTH);
            }
            // currentDate is kept across changes, but not past the new month's last day, e.g. 31
            // becomes 28 with February.
            if(currentDate>getDays()) currentDate=getDays();
            updateD();
     }
    public void mouseReleased(MouseEvent me)
    {
        Component c=(Component)me.getSource();
        // Clicks on the grid panel itself, rather than on a day label, are ignored.
        if(!(c instanceof JLabel))
            return;
        // Only a label that still shows a number is reset to normal colors.
        if(id!=null && id.getText().length()>0)
        {
            id.setBackground(bg);
	    id.setForeground(bgText);
		}
		id=(JLabel)c;
        id.setBackground(hlt);
        id.setForeground(fgText);
        currentDate=Integer.parseInt(id.getText());
    }


    /**
     * Takes the background, highlight and mouse-move colors, with black and blue text.
     */
    public LxCalPanel(Color backg,Color background,Color MMV)
	{
        setLayout(new BorderLayout());
        bg=backg; hlt=background; mmv=MMV;
        bgText=Color.black;fgText=Color.blue;
        startCalPanel();
    }

	/**
	 * Redraws the 42 day cells for gc's month. DAY_OF_WEEK of day 1 (1 for Sunday to 7) minus one
	 * gives the leading blanks; the days fill the cells after them and the rest are cleared. A
	 * month starting on Wednesday (4) therefore puts day 1 in cell 3, and at most 6 blanks plus 31
	 * days use 37 cells.
	 */
	private void updateD()
    {
        Calendar c = (GregorianCalendar) gc.clone();
        c.set(GregorianCalendar.DAY_OF_MONTH,1);

		int d=0;
        int col = c.get(GregorianCalendar.DAY_OF_WEEK);
        col--;
        for(d=0;d<col;d++)
        {
            dates[d].setText("");
            dates[d].removeMouseListener(this);
		    dates[d].setBackground(bg);
		    dates[d].setForeground(bgText);
		}
		int noDays = getDays();

      	for(int i=1;i<=noDays;i++)
		{
          	dates[d+i-1].setText(""+i);
            // Removing before adding keeps each label with a single copy of this listener across
            // redraws.
            dates[d+i-1].removeMouseListener(this);
            dates[d+i-1].addMouseListener(this);
            // The day equal to currentDate is highlighted and becomes id.
            if(i==currentDate)
            {
                id=dates[d+i-1];
                id.setBackground(hlt);
		id.setForeground(fgText);
            }
            else
            {
		dates[d+i-1].setBackground(bg);
                dates[d+i-1].setForeground(bgText);
            }
        }
       	for(int i=d+noDays;i<7*6;i++)
        {
            dates[i].setText("");
            dates[i].removeMouseListener(this);
            dates[i].setBackground(bg);
            dates[i].setForeground(bgText);
       	}
    }
    public void mouseEntered(MouseEvent me){}
    public void mouseExited(MouseEvent me){}
    private void startCalPanel()
    {
        gc=new GregorianCalendar();
        currentYear=gc.get(GregorianCalendar.YEAR);
        currentMonth=gc.get(GregorianCalendar.MONTH);
        currentDate=gc.get(GregorianCalendar.DAY_OF_MONTH);
        // Day 1 keeps later month changes from rolling over: January 31 set to February would land
        // in March.
        gc.set(GregorianCalendar.DAY_OF_MONTH,1);
        gc.set(GregorianCalendar.SECOND,0);
        gc.set(GregorianCalendar.MILLISECOND,0);

        datesPnl=new JPanel();
	datesPnl.addMouseListener(this);
        weeks = new JLabel[7];
        dates = new JLabel[6*7];
        StringTokenizer st = new StringTokenizer("Sun Mon Tue Wed Thu Fri Sat");
        int ii=0;
		while(st.hasMoreTokens())
		{
            weeks[ii]=new JLabel();
			LxPortal.setMainFont(weeks[ii]);
            weeks[ii].setText(st.nextToken());
            weeks[ii].setHorizontalAlignment(SwingConstants.CENTER);
	    	weeks[ii].setOpaque(true);
            weeks[ii].setBackground(SystemColor.activeCaption);
	    	weeks[ii].setForeground(SystemColor.activeCaptionText);
	    	datesPnl.add(weeks[ii]);
		}
		calpane=new JPanel();
        calpane.setLayout(new BorderLayout());
           	datesPnl.setBackground(bg);
		// Seven rows, one of weekday names and six of days, in seven columns with 10-pixel gaps.
		datesPnl.setLayout(new GridLayout(7,7,10,10));

       	for(ii=0;ii<6*7;ii++)
        {
            dates[ii]=new JLabel("");
						LxPortal.setMainFont(dates[ii]);
            dates[ii].setHorizontalAlignment(dates[ii].CENTER);
            dates[ii].setOpaque(true);
            dates[ii].setBackground(bg);
            dates[ii].setForeground(bgText);
        }
		// buildBottom creates p1, which is used below, and the grid labels must exist before
		// updateD fills them.
		buildBottom();
        updateD();

        for(ii=0;ii<6*7;ii++)
			datesPnl.add(dates[ii]);
 		calpane.add(p1,BorderLayout.NORTH);
        calpane.add(datesPnl);
		add(calpane);
		datesPnl.addMouseListener(this);
		validate();
        datesPnl.repaint();
    }
    /**
     * Pads the border regions with empty panels and builds p1, which holds the month and year
     * combo boxes and which startCalPanel puts above the grid.
     */
    private void buildBottom()
    {
	add(new JPanel(),BorderLayout.NORTH);
        add(new JPanel(),BorderLayout.SOUTH);
		add(new JPanel(),BorderLayout.EAST);
		add(new JPanel(),BorderLayout.WEST);
		bottom=new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagLayout gbl2= new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        GridBagConstraints gbc2= new GridBagConstraints();
        bottom.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx=1.0;
	p1=new JPanel();
	p1.setLayout(gbl2);
        JPanel jp1 = new JPanel();
		String acks[] = { "January", "February", "March", "April", "May", "June",
							"July", "August", "September","October", "November", "December"};
				chYear=new JComboBox();
        chYear.hidePopup();
		chYear.setSize(chYear.getSize().width,25);
		LxPortal.setMainFont(chYear);
        chMon = new JComboBox(acks);
		chMon.setSize(chMon.getSize().width,25);
        chMon.hidePopup();
		LxPortal.setMainFont(chMon);
        gbl.setConstraints(chYear,gbc);
        gbl.setConstraints(chMon,gbc);
        // Years run 2004 to 2070; if the current year is outside this range, setSelectedItem below
        // finds no match and the first year stays selected.
        for(int i=2004;i<=2070;i++)
            chYear.addItem(""+i);
        bottom.add(chMon);
        bottom.add(chYear);
        chMon.setSelectedIndex(gc.get(GregorianCalendar.MONTH));
        chYear.setSelectedItem(""+gc.get(GregorianCalendar.YEAR));
		gbc2.weightx=1.0;
        gbc2.gridx=0;
	gbc2.gridy=0;
        gbc2.fill=GridBagConstraints.BOTH;
        gbc2.gridheight=2;
        gbc2.gridwidth=GridBagConstraints.REMAINDER;
	gbl2.setConstraints(bottom, gbc2);
	p1.add(bottom);

        gbc2.gridy=GridBagConstraints.RELATIVE;
        gbc2.gridwidth=GridBagConstraints.REMAINDER;
        gbc2.gridheight=1;
        gbl2.setConstraints(jp1, gbc);
        p1.add(jp1);

	// Listeners are added after the initial selection so that setting it does not trigger
	// itemStateChanged.
	chMon.addItemListener(this);
        chYear.addItemListener(this);
    }
}
