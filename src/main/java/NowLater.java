/*
 * Builds a page where the user names a task and chooses whether it runs Now or Later, and it keeps
 * the date picked for Later. Choosing Later runs CalDialog from actionPerformed, keeps the
 * returned string in dt and the specified date in result, and shows that date in lbl3. If the
 * dialog returns null, the choice falls back to Now. keyTyped filters typing in the name field and
 * validateName rechecks the whole trimmed name, both through invalidKey. Callers read the outcome
 * through getPlanName, getRadioValue, getPlanDateString and getPlanDate; the optional button panel
 * is switched off while the calendar is open and is linked into the focus cycle.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NowLater extends JPanel implements ActionListener, KeyListener{

  	private JRadioButton ch1;
	  private eSwingLabel lbl1;
	  private eSwingLabel lbl2;
    private eSwingLabel lbl3;
    public JTextField planname;
	  private ButtonGroup cbg;
  	public CalDialog cal;
	  private String dt;
    private String result;
    private eSwingButPanel btnPnl;
    private JRadioButton ch2;

    /**
     * Read once, when the class is initialised, so LxPortal.parentFrame must already hold the
     * frame by then; the CalDialog built in the constructor takes it as owner.
     */
    private static final Frame myFrame= LxPortal.parentFrame;

    /**
     * Only argument 0 moves focus, to the name field; any other value does nothing.
     */
    public void requestFocus(int arg) {
      if (0==arg) planname.requestFocus();
    }

    /**
     * Reads the date from the calendar again on every call rather than returning the value cached
     * by actionPerformed.
     */
    public String getPlanDateString()
    {
      if (cal!=null) result=cal.getSpecifiedDate();
      return result;
    }

    public NowLater(Image image, eSwingButPanel btnPnl) {
		  super();
      lbl3=new eSwingLabel("",110,23);
      lbl1=new eSwingLabel("When do you want to run the task?",185,23);
      lbl2=new eSwingLabel("Task Name");
		  this.btnPnl=btnPnl;
		  setLayout(new FlowLayout(FlowLayout.LEFT));
      eSwingPanel main=new eSwingPanel(false);
      eSwingPanel imgPnl=new eSwingPanel(false);
		  eSwingPanel p0=new eSwingPanel(false);
		  eSwingPanel p1=new eSwingPanel(false);
      p0.setLayout(new FlowLayout(FlowLayout.LEFT));
      p1.setLayout(new FlowLayout(FlowLayout.LEFT));
      imgPnl.setLayout(new FlowLayout(FlowLayout.LEFT));

		  cbg=new ButtonGroup();
		  ch1=new JRadioButton("Now",true);
		  ch2=new JRadioButton("Later", false);
      LxPortal.setMainFont(ch1);
      LxPortal.setMainFont(ch2);
		  cbg.add(ch1);
		  cbg.add(ch2);
		  ch1.addActionListener(this);
		  ch2.addActionListener(this);

      planname=new eSwingTextField("NewTask",150,20);
      planname.addKeyListener(this);
      p0.add(lbl2);
		  p0.add(planname);
      p0.add(lbl3);

      p1.add(lbl1);
		  p1.add(ch1);
		  p1.add(ch2);

      if (null!=image) {
        ImageIcon icon = new ImageIcon(image);
        imgPnl.add(new JLabel(icon));
      }

      // main has no layout manager, so each child's setBounds alone fixes its place: the image
      // strip at y 0, the Now/Later row at y 80 and the name row at y 120.
      main.setLayout(null);
      main.setSize(450,300);

  		Dimension d=new Dimension(400, 70);
      imgPnl.setMinimumSize(d);
      imgPnl.setPreferredSize(d);
      imgPnl.setBounds(0,0, 400,70);

      p1.setMinimumSize(d);
      p1.setPreferredSize(d);
      p1.setBounds(40,80,400,60);

      p0.setMinimumSize(d);
      p0.setPreferredSize(d);
      p0.setBounds(40,120,400,60);

      main.add(imgPnl);
      main.add(p0);
      main.add(p1);
 	    setSize(450,300);
      // The outer panel also drops its layout here, replacing the FlowLayout set earlier, so
      // main's bounds of 0,0,450,300 fill it.
      setLayout(null);
      main.setBounds(0,0,450,300);
      add(main);

  		// One calendar is built here and reused each time Later is chosen.
  		cal=new CalDialog(myFrame);

      // Focus runs Now, Later, name field, then Back when a button panel exists (Cancel leads back
      // to Now); without one, the name field leads straight back to Now.
      ch1.setNextFocusableComponent(ch2);
      ch2.setNextFocusableComponent(planname);
      if (btnPnl!=null) {
        planname.setNextFocusableComponent(btnPnl.btnBack);
        btnPnl.btnCancel.setNextFocusableComponent(ch1);
      }
      else {
        planname.setNextFocusableComponent(ch1);
      }
      lbl1.setRequestFocusEnabled(false);
      lbl2.setRequestFocusEnabled(false);
      lbl3.setRequestFocusEnabled(false);
    }

	  public void keyTyped(KeyEvent event) {
			char ch = event.getKeyChar();
			// Backspace always passes; any other character is dropped once the field holds 30
			// characters or when invalidKey rejects it.
			if (ch!=KeyEvent.VK_BACK_SPACE && (planname.getText().length()>=30 || invalidKey(ch,"-_ "))) {
				event.consume();
			}
	  }
	  public void keyPressed(KeyEvent event) {}
	  public void keyReleased(KeyEvent event) {}

   	public String getPlanName() {
	  String name=planname.getText();
	  name=name.trim();
	  return name;
	  }

    /**
     * Returns null when the name is acceptable, otherwise the message to show; checks run in
     * order: empty, longer than 30, then the first bad character.
     */
    public String validateName()
	  {
      String sRet=null;
      String name=planname.getText();
      if (name==null) name="";
      name=name.trim();
      int ln=name.length();
      if (ln<=0) sRet="Please enter a task name.";
      else {
		    if (ln>30) {
			    sRet="Task name exceeds max. length of 30 characters." +
				        "\nPlease enter a shorter name.";
		    }
        else {
          for (int i=0; i<ln; i++) {
			      if (invalidKey(name.charAt(i),"-_ ")) {
              // Shifts the zero-based index to a one-based position for the message: in "ab#c" the
              // '#' sits at index 2 and is reported as position 3.
              i++;
              sRet="Name contains an invalid character at position "+i+".\nPlease change.";
              break;
            }
          }
        }
      }
      return sRet;
	  }

    /**
     * Letters and digits pass, and characters in exclude pass, except that a space needs a
     * non-empty field.
     */
    private boolean invalidKey(char ch, String exclude) {
      boolean ret= true;
			int ln=planname.getText().length();
  			if (Character.isLetterOrDigit(ch)) ret= false;
	  		else {
		  		int x=exclude.indexOf(ch);
			  	if (x>=0) {
					  if (ch!=' ') ret= false;
					  else if (ln>0) ret=false;
				  }
			  }
      return ret;
    }

    /**
     * Returns the visible button text, "Now" or "Later", so callers compare against those labels.
     */
    public String getRadioValue()
    {
      String sRet;
      if (ch1.isSelected()) sRet=ch1.getText();
      else sRet=ch2.getText();
      return sRet;
    }

 	  public void actionPerformed(ActionEvent event) {
	    if (event.getSource()==ch1) {
        // Choosing Now clears the date label to a single space.
        setLabel(" ");
      }
      else if (event.getSource()==ch2) {
        // Both radio buttons, the name field and the wizard buttons are switched off before
        // showDialog and back on after it, so the page takes no other input around the calendar
        // call.
        if (btnPnl!=null) {
          btnPnl.setCancelEnabled(false);
          btnPnl.setBackEnabled(false);
          btnPnl.setFinishEnabled(false);
        }
        ch1.setEnabled(false);
        ch2.setEnabled(false);
        setLabel("");
        planname.setEnabled(false);
        cal.setSize(390,350);
        dt=cal.showDialog();
        ch1.setEnabled(true);
        ch2.setEnabled(true);
        planname.setEnabled(true);
        // A null result means no date was chosen; selecting Now through the button group clears
        // Later, and the label stays empty.
        if (dt==null) ch1.setSelected(true);
        else {
          result=cal.getSpecifiedDate();
          setLabel(result);
        }
        if (btnPnl!=null) {
          btnPnl.setCancelEnabled(true);
          btnPnl.setBackEnabled(true);
          btnPnl.setFinishEnabled(true);
        }
      }
	  }
      /**
       * When val is true the calendar's relative date is preferred; if val is false or that date
       * is null, the raw string from the last showDialog is returned, which is null if Later was
       * never confirmed.
       */
      public String getPlanDate(boolean val) {
	  String s=null;
	  if (val) s=cal.getRelativeDate();
	  if (s==null) s=dt;
	  return s;
	}
    private void setLabel(String text)
    {
      lbl3.setText(text);
    }

    private String getLabel()
    {
      return lbl3.getText();
    }

}
