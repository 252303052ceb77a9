/*
 * About dialog that shows the portal name and version, the first two lines of a licence file
 * fetched from the server when that fetch returns 0, and buttons for server and Java details.
 * initDialog must run before showDialog, since it builds and places every component and loads the
 * licence text. The dialog itself listens to all three buttons, and actionPerformed branches on
 * their command text.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;

public class EllesHelp extends BaseClass implements java.awt.event.ActionListener
{
	/**
	 * Buttons are 95 pixels wide and sit 107 apart, leaving a 12-pixel gap: left edges at 198, 305
	 * and 412 on the row at y 242.
	 */
	private static final int x1pos = 198;
	private static final int x2pos = x1pos + 107;
	private static final int x3pos = x1pos + 214;
	private static final int ypos = 242;
	private static final int xTxt = 125;
	private static final int yTxt = 120;
	private static final int xSiz = 565;
	/**
	 * The background label is two pixels narrower than the 565-wide dialog.
	 */
	private static final int xLblSiz = xSiz - 2;
	private static final int yLblSiz = 375;
	eSwingButton button1 = new eSwingButton("OK", 95, 23);
	eSwingButton button2 = new eSwingButton("Server Info", 95, 23);
	eSwingButton button3 = new eSwingButton("Java Info", 95, 23);
	JTextPane JTextPane2 = new JTextPane();
	EtchedBorder etchedBorder1 = new EtchedBorder();
	JLabel JLabel1 = new JLabel();
	Image img;
	private LxmpConnection lxmp;
	private getFilefromServer getFile;
	private int retVal;

	public EllesHelp()
	{
		super(LxPortal.parentFrame, "About " + LxPortal.sPortalTitle);
	}

	public void actionPerformed(ActionEvent event)
	{
		String sAction = event.getActionCommand();
		String sShow = null;
		// "OK" disposes the dialog; the two info buttons build text and fall through to the shared
		// message display below.
		if (sAction.equalsIgnoreCase("OK"))
		{
			this.dispose();
			return;
		}
		else if (sAction.equalsIgnoreCase("Server Info"))
		{
			String sOS = Parameters.getOStype();
			sShow = "Server: " + LxPortal.sHostName + "\n" + "Port: " + LxPortal.HOSTPORT;
			if (LxPortal.serverDirectory != null)
				sShow += "\nDirectory: " + LxPortal.serverDirectory;
			sShow += "\nOS: " + sOS;
		}
		else if (sAction.equalsIgnoreCase("Java Info"))
		{
			jvm jvm = new jvm();
			String[] details = jvm.getJavaDetails();
			sShow = "";

			// add the version and vendor
			if (details[0] != null)
			{
				sShow += "JVM Version: " + details[0];
				// The vendor is appended in brackets only when present and not starting with "??".
				if (details[1] != null && !details[1].startsWith("??"))
				{
					sShow += " [" + details[1] + "]";
				}
			}

			if (details[2] != null)
			{
				// A newline goes before the JRE part only when JVM text precedes it.
				if (sShow.length() > 0)
					sShow += "\n";
				sShow += "JRE Version: " + details[2];
				if (details[3] != null)
				{
					sShow += "\nJava Class Version: " + details[3];
				}
			}
		}

		if (sShow != null)
		{
			MessageDialog.okMessage(super.getTitle(), sShow);
			// After the message box closes, focus returns to the OK button.
			this.getContentPane().requestFocus();
			button1.requestFocus();
		}
	}

	public void showDialog()
	{
		this.setVisible(true);
	}

	public void initDialog()
	{
		Image img = LxPortal.loadImage("/html/aboutlogo.jpg");

		lxmp = new LxmpConnection();
		getFile = new getFilefromServer(lxmp);
		// A return value of 0 enables the licence lines added to the text below.
		retVal = getFile.getFil("/lic.txt");
		getContentPane().setLayout(null);
		setSize(xSiz, 400);
		LxPortal.setDialogLocation(this);
		setResizable(false);

		button1.addActionListener(this);
		button1.setBounds(x1pos, ypos, 95, 23);
		getContentPane().add(button1);

		button2.addActionListener(this);
		button2.setBounds(x2pos, ypos, 95, 23);
		button2.setToolTipText("Display some " + LxPortal.sPortalName + " server information");
		getContentPane().add(button2);

		button3.addActionListener(this);
		button3.setBounds(x3pos, ypos, 95, 23);
		button3.setToolTipText("Display some Java engine details");
		getContentPane().add(button3);

		// Tab order wraps from Java Info back to OK.
		button1.setNextFocusableComponent(button2);
		button2.setNextFocusableComponent(button3);
		button3.setNextFocusableComponent(button1);

		String text = "\n   " + LxPortal.sPortalName + " v." + LxPortal.sPortalFullVersion + "\n";

		if (retVal == 0)
			text += getLicenceText();

		Font newFont = new Font("Dialog", Font.PLAIN, 11);
		JTextPane2.setFont(newFont);
		JTextPane2.setBorder(etchedBorder1);
		JTextPane2.setText(text);
		JTextPane2.setOpaque(true);
		JTextPane2.setEditable(false);
		JTextPane2.setBounds(xTxt, yTxt, 433, 112);
		JTextPane2.setBackground(Color.white);
		getContentPane().add(JTextPane2);
		// The logo label is added last; with a null layout Swing paints later-added children
		// beneath earlier ones, so the image forms the backdrop behind the buttons and text pane.
		JLabel1.setBounds(0, 0, xLblSiz, yLblSiz);
		ImageIcon icon = new ImageIcon(img);
		JLabel1.setIcon(icon);
		getContentPane().add(JLabel1);
	}

	private String getLicenceText()
	{
		Vector v = getFile.getfileLines();
		int size = v.size();

		// Fewer than two lines gives an empty string, so only the version line shows.
		if (size < 2)
			return "";

		String line1 = (String) v.elementAt(0);
		String line2 = (String) v.elementAt(1);

		String line = "\n   " + line1 + "\n   " + line2;
		return line;
	}
}
