/*
 * Builds the portal's logon panel: a splash image on the left and a narrow column on the right
 * with user name, password, a save-password box and a Logon button. The constructor reads the
 * profilename cookie to prefill the fields, and any edit to the user name clears the password.
 * Enter in the password field or the Logon action copies both fields into enteredProfile and
 * passwordText and then runs login. login authenticates through LxPortal, writes the cookie and
 * loads the portal; for the admin profile it may also open modal upgrade-result dialogs, whose
 * buttons route back into actionPerformed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * One instance is the listener for its own fields, buttons and dialog buttons, so actionPerformed
 * and keyPressed tell events apart by comparing the source with the stored components.
 */
public class front extends JPanel implements ActionListener, WindowListener, DocumentListener, KeyListener
{
	private JTextField userNameTF;

	private eSwingLabel userLabel;
	private eSwingLabel passwordLabel;
	private eSwingButton esbClose;
	private eSwingButton esbCloseDet;
	private eSwingButton esbDelete;
    private eSwingButton esbDetails;
	/**
	 * Upgrade-result dialog and its details child; each is rebuilt on every show, and the Close
	 * handlers hide and dispose whichever one is current.
	 */
	private JDialog jUpd;
	private JDialog jUpdDet;

	private JLabel imgHlp;
	private eSwingButton logonButton = new eSwingButton("Logon");
	/**
	 * Set when the cookie held a password as well as a name, so setTextFocus sends focus straight
	 * to the Logon button.
	 */
	private boolean setFocusToLogonButton = false;

	private eSwingCheckBox rememberBox;
	private JPasswordField textPassword;
	private boolean logged_in = false;
	private eSwingPanel mainPanel;
	private int ht, wt;
	/**
	 * Stays null unless the cookie carries a "$" part; initFormNew uses non-null to pre-tick the
	 * save-password box.
	 */
	private String cookiePassword = null;
	private String cookieUsername = "";
	private eSwingPanel dummy1, dummy2;

	private Color color = Color.lightGray;

	LxPortal parentApplet;
	JLabel imgLbl = new JLabel("");
	Image offScreenBuffer = null;

	/**
	 * Copied from the text fields just before login runs; login reads these copies, not the
	 * fields, so each caller must refresh them first.
	 */
	String enteredProfile = "";

	String passwordText;

	private String title = "Logon";

	GridBagLayout gb = new GridBagLayout();
	GridBagConstraints gc = new GridBagConstraints();
	private Image img;
	/**
	 * Padding appended to short passwords before Base64 encoding; the constructor strips it again
	 * when it reads the cookie back.
	 */
	private static final String passwordSuffix = "a1B2c3D4";

	/**
	 * Focus goes to the Logon button when a saved password exists, otherwise to the name field if
	 * its trimmed text is empty, else to the password field.
	 */
	public void setTextFocus()
	{
		if(setFocusToLogonButton)
		{
			logonButton.requestFocus();
			return;
		}
		if(textPassword == null) return;

		String s = userNameTF.getText();
		if(s != null) s = s.trim();
		if(s.length() <= 0) userNameTF.requestFocus();
		else textPassword.requestFocus();
	}
	
	/**
	 * Shows the server's upgrade status lines in a modal, fixed-size dialog with Details, Delete
	 * and Close buttons; nothing is shown if the joined text is empty.
	 */
	private void showUpgradeStatus(String results[])
	{
		String txt = "";
		int wid = 580;
		int ht = 450;
		int scrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
		JScrollPane jScrollPane;
		JTextComponent jTextArea;
		Container jPanel;
		Container cont;
		Container panel;

		for(int i = 0; i < results.length; i++)
		{
			if(txt.length() > 0) txt = txt + "\n";
			txt = txt + results[i];
		}

		// A trailing newline is dropped, and the dialog is skipped if that leaves nothing.
		int len = txt.length() - 1;
		if(len < 0) return;
		if(txt.charAt(len) == '\n')
		{
			txt = txt.substring(0, len);
			if(txt.length() <= 0) return;
		}

		int linesReq = results.length;

		// Height grows 15 pixels per result line from a base of 110, with a floor of 150 and a cap
		// of 450: 3 lines give 155 with the scrollbar shown only as needed, 1 line gives 150, and
		// 30 lines give 560, so the height stays 450 and the scrollbar is always shown.
		len = 110 + 15 * linesReq;
		if(len < 150) len = 150;
		if(len < ht)
		{
			ht = len;
			scrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		}

		jUpd = new JDialog(LxPortal.parentFrame, true);
		jUpd.setTitle("Upgrade Result");

		jTextArea = new JTextArea(txt);
		jTextArea.setEditable(false);

		jScrollPane = new JScrollPane(jTextArea);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(scrollPolicy);
		// The 20 and 75 pixels leave room for the borders and for the button row below.
		jScrollPane.setPreferredSize(new Dimension(wid - 20, ht - 75));

		panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5)); // We need
																	// row spaces between the
																	// text
																	// area and
																	// buttons.

		esbClose = new eSwingButton("Close");
		esbClose.setToolTipText("Close window");
		esbClose.addActionListener(this);

		esbDelete = new eSwingButton("Delete");
		esbDelete.setToolTipText("Delete upgrade result file");
		esbDelete.addActionListener(this);
		
		esbDetails = new eSwingButton("Details");
		esbDetails.setToolTipText("Show detailed log file");
		esbDetails.addActionListener(this);

		panel.add(esbDetails);
		panel.add(esbDelete);
		panel.add(esbClose);

		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5)); // We need
																		// column spaces between
																		// the
																		// text
																		// area and
																		// buttons.
		jPanel.add(jScrollPane);

		cont = jUpd.getContentPane();
		cont.setLayout(new BorderLayout(10, 10)); // This will create a 10
													// pixels gap between text
													// area and buttons; also
													// around the text area.
		jUpd.setSize(wid, ht);
		jUpd.setResizable(false);
		cont.add(jPanel, BorderLayout.CENTER);
		cont.add(panel, BorderLayout.SOUTH);
		LxPortal.setDialogLocation(jUpd);
		jUpd.setVisible(true);
	}

	/**
	 * Sets both size and bounds at the origin through super and this, then repaints.
	 */
	public void Disable_setSize(int x, int y)
	{
		super.setSize(x, y);
		super.setBounds(0, 0, x, y);
		setSize(x, y);
		setBounds(0, 0, x, y);
		repaint();
	}

	/**
	 * Any text inserted into the user name clears the password, so a saved password is never sent
	 * with a different name; removeUpdate does the same for deletions.
	 */
	public void insertUpdate(DocumentEvent evt)
	{
		Document doc = evt.getDocument();
		if(doc == userNameTF.getDocument())
		{
			textPassword.setText("");
		}
	}

	/**
	 * Only when the save box is ticked: puts the new password in the field and rewrites the cookie
	 * using the last captured enteredProfile.
	 */
	public void passwordChanged(String password)
	{
		if(rememberBox.isSelected())
		{
			textPassword.setText(password);
			Cookies.setCookies(parentApplet, "profilename", enteredProfile + "$" + codedPassword(password), 100);
		}
	}

	public void changedUpdate(DocumentEvent evt)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{}

	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Every key press in the password field refreshes the captured name and password, so the Enter
	 * branch calls login with current values.
	 */
	public void keyPressed(KeyEvent e)
	{
		if(e.getSource() == textPassword)
		{
			enteredProfile = userNameTF.getText().trim();
			passwordText = new String(textPassword.getPassword());
			if(e.getKeyCode() == KeyEvent.VK_ENTER) login();
		}
	}

	public void windowClosing(WindowEvent e)
	{
		userNameTF.requestFocus();
	}

	/**
	 * The size comes from the login dimensions, then the portal dimensions, then 695 by 420; only
	 * the height is checked for zero to choose the fallback.
	 */
	public front(LxPortal jme)
	{
		try
		{
			this.parentApplet = jme;
			ht = LxPortal.loginHeight;
			wt = LxPortal.loginWidth;
			color = LxPortal.loginColor;
			if(ht == 0)
			{
				ht = LxPortal.portalHeight;
				wt = LxPortal.portalWidth;
				if(ht == 0)
				{
					ht = 420;
					wt = 695;
				}
			}
			final Dimension dims = new Dimension(wt, ht);
			setSize(dims);
			setMinimumSize(dims);
			setPreferredSize(dims);

			setFocusToLogonButton = false;
			// The cookie is "name" or "name$password"; when the password part starts with "#!" it
			// is Base64-decoded and any trailing "!#" padding is stripped.
			String profiledetails = Cookies.getCookies(jme, "profilename");
			if((profiledetails != null) && (profiledetails.trim().length() > 0))
			{
				int p = profiledetails.indexOf("$");
				// A "$" at index 0 fails this test, so the whole cookie, "$" included, becomes the
				// user name.
				if(p > 0)
				{
					cookiePassword = profiledetails.substring(p + 1);
					if(cookiePassword.startsWith("#!"))
					{
						cookiePassword = new String(MimeEncoder.decodeB64(cookiePassword.substring(2)));
						int suffixPos = cookiePassword.lastIndexOf("!#");
						// Stripping happens only when the text after the last "!#" is a prefix of
						// passwordSuffix, mirroring codedPassword: a 6-character password is
						// stored as the password, "!#" and the suffix's first character, and comes
						// back as the 6 characters.
						if((suffixPos > 0) && (passwordSuffix.startsWith(cookiePassword.substring(suffixPos + 2))))
						{
							cookiePassword = cookiePassword.substring(0, suffixPos);
						}
					}
					cookieUsername = profiledetails.substring(0, p);
					setFocusToLogonButton = true;
				}
				else
				{
					cookieUsername = profiledetails;
				}
			}

			mainPanel = new eSwingPanel(wt, ht, false);

			setBackground(color);

			this.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

			mainPanel.setBackground(color);

			userNameTF = new JTextField();
			// The name is set before the document listener is added, so prefilling does not
			// trigger the listener that clears the password.
			userNameTF.setText(cookieUsername);
			userNameTF.addActionListener(this);
			userNameTF.getDocument().addDocumentListener(this);

			userLabel = new eSwingLabel("User Name", 75, 23);
			passwordLabel = new eSwingLabel("Password", 75, 23);

			textPassword = new JPasswordField();
			textPassword.setFont(userNameTF.getFont());
			textPassword.setText(cookiePassword);

			// The image column takes all but 125 pixels of the width, and the form column takes
			// the remaining 125.
			dummy1 = new eSwingPanel(wt - 125, ht, false);
			dummy2 = new eSwingPanel(125, ht, false);
			dummy2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));
			dummy2.setBackground(color);

			// Must run after the fields, labels, mainPanel and dummy2 exist, since it sizes, lays
			// out and adds them.
			initFormNew(cookiePassword);

			logonButton.addActionListener(this);

			textPassword.addActionListener(this);
			textPassword.addKeyListener(this);

			userNameTF.setToolTipText("Enter user name for " + LxPortal.sPortalName + " Portal");
			textPassword.setToolTipText("Enter password for user");
			logonButton.setToolTipText("Logon to " + LxPortal.sPortalName + " Portal");

			img = LxPortal.loadImage("/html/splashscreen.jpg");
			imgLbl.setIcon(new ImageIcon(img));
			imgLbl.setBackground(color);
			imgLbl.setOpaque(true);
			
			dummy1.setLayout(new BorderLayout());
			dummy1.add(imgLbl);
			JPanel dummy = new JPanel(new BorderLayout());
			dummy.setOpaque(true);
			dummy.add(dummy1, BorderLayout.WEST);
			dummy.add(dummy2, BorderLayout.EAST);
			add(dummy, BorderLayout.CENTER);
		}
		catch(Exception e)
		{
			// Any failure while building the panel is reported in a dialog, and construction still
			// returns.
			MessageDialog.okMessage(LxPortal.sPortalName + " Logon", "Exception: " + e.getLocalizedMessage());
		}
	}

	public front()
	{
	}

	/**
	 * Requires enteredProfile and passwordText to be set by the caller; empty values are refused
	 * before any connection is opened.
	 */
	private void login()
	{
		LxPortal.ISLOGGEDOUT = false;
		LsPars.setDebug(false);
		if(enteredProfile.length() < 1)
		{
			MessageDialog.okMessage("Please specify user name.");
			userNameTF.requestFocus();
			return;
		}
		if(passwordText.length() <= 0)
		{
			MessageDialog.okMessage("Please specify password.");
			textPassword.setText("");
			textPassword.requestFocus();
			return;
		}
		// Code "0" is a normal login; "1" is sent only after the user agrees to force it past
		// error 69.
		String actCode = "0";
		try
		{
			parentApplet.openLoginConnection();
			String userID = LxPortal.userManagerLogin.login(enteredProfile, passwordText, actCode);
			if(userID == null)
			{
				String errMesg = null;
				int errCode = LxPortal.userManagerLogin.getErrorCode();

				switch(errCode)
				{
					case 68:
						errMesg = "Please specify all mandatory fields.";
						break;

					case 72:
						errMesg = "Please specify correct user name.";
						break;

					case 73:
						errMesg = "Please specify correct password.";
						break;

					case 69:
						errMesg = LxPortal.userManagerLogin.getErrorString();
						errMesg += ".\nDo you still want to login ? Doing so can corrupt settings of user ";
						break;

					case 76:
						errMesg = UserManager.getErrorMesg(errCode);
						LxmpUtils.ConsMesg("Login for user " + enteredProfile + " refused - " + LxPortal.userManagerLogin.getErrorDetails());
						break;

					default:
						errMesg = "Error from login into server components.";
						break;
				}

				// Every error except 69 ends the attempt here; 69 asks the user whether to force
				// the login and retries once.
				if(errCode != 69)
				{
					MessageDialog.okMessage(errMesg);
					return;
				}

				if(MessageDialog.yesNoMessage(title, errMesg + enteredProfile) != JOptionPane.YES_OPTION) return;

				userID = LxPortal.userManagerLogin.login(enteredProfile, passwordText, "1");
				if(userID == null)
				{
					MessageDialog.okMessage("Forced login failed [" + LxPortal.userManagerLogin.getErrorString() + "].");
					return;
				}
			}
			int invalidLicense = 0;
			// A leading "!" on the user ID marks an invalid license; it is stripped, and only the
			// admin later sees the license dialog.
			if(userID.startsWith("!"))
			{
				invalidLicense = 1;
				userID = userID.substring(1);
				if(!enteredProfile.equals("admin"))
					LxmpUtils.ConsMesg("Login for user " + enteredProfile + " without valid license");
			}

			boolean isHOSTNAMEalias = false;
			// When the configured host is "localhost" or an IP address, the server's own name
			// replaces it for display and for the connection's host name.
			if(LxPortal.HOSTNAME.equalsIgnoreCase("localhost")) isHOSTNAMEalias = true;
			else 
			{
				isHOSTNAMEalias = LxmpUtils.looksLikeIP(LxPortal.HOSTNAME);
			}
			
			if(isHOSTNAMEalias)
			{
				String servName = LxPortal.lxmpLogin.getServerName();
				if(servName != null)
				{
					LxPortal.sHostName = servName;
					if(!LxPortal.lxmpLogin.getHostName().equals(servName))
					{
						LxPortal.lxmpLogin.setHostName(servName);
					}
				}
			}

			// PROFILE and USERID must be set before initParams and loadPortal run.
			LxPortal.PROFILE = enteredProfile;
			LxPortal.USERID = userID;

			LxPortal.initParams();
			logged_in = true;
			String profname = enteredProfile;
			// With the box ticked the cookie keeps the encoded password after a "$"; otherwise
			// only the name is stored and the field is cleared.
			if(rememberBox.isSelected())
			{
				profname += "$" + codedPassword(passwordText);
				cookieUsername = enteredProfile;
			}
			else
			{
				textPassword.setText("");
			}

			Cookies.setCookies(parentApplet, "profilename", profname, 100);
			parentApplet.loggedOn = true;
			parentApplet.loadingFlg = parentApplet.loadPortal();
			LxPortal.serverDirectory = LxPortal.lxmpLogin.getPWD();
			String servdata = LxmpUtils.getVersionInfo(LxPortal.lxmpLogin, 2);
			if(servdata != null)
			{
				LxPortal.setVersionDetails(servdata);
			}
			Cookies.setDocTitle(parentApplet, LxPortal.sPortalTitle + " - User: " + enteredProfile + " - Server: " + LxPortal.sHostName + " - Port: " + LxPortal.HOSTPORT);
			// Upgrade status and license warnings are shown only for the admin profile.
			if(!LxPortal.PROFILE.equals("admin")) return;

			// check for status
			String results[] = LxPortal.lxmpLogin.GetUpdateStatus("0");
			if(results != null)
			{
				showUpgradeStatus(results);
			}
			if(invalidLicense == 0) return;

			servdata = UserManager.getErrorMesg(76);
			servdata += "\n- Check for updates." + "\n- Load updates and install (when applicable)." + "\n- Finally, generate a new license.";
			MessageDialog.okMessage("License Incorrect", servdata);
		}
		catch(UnknownHostException e)
		{
			MessageDialog.okMessage("Unable to make socket connection to " + LxPortal.HOSTNAME + ":" + LxPortal.HOSTPORT + "\nMake sure that you are working online and verify " + "that server components are running.");
		}
		catch(JHLException e)
		{
			String mesg = e.getMessage();
			if(mesg == null) mesg = "front.login [JHL exception]";
			// Logged at level 8 as well as shown; other exceptions print their stack trace
			// instead.
			LxPortal.writeLog(this, mesg, 8);
			MessageDialog.okMessage(mesg);
		}
		catch(Exception e)
		{
			String mesg = e.getLocalizedMessage();
			if(mesg == null) mesg = "front.login [exception]";
			e.printStackTrace();
			MessageDialog.okMessage(mesg);
		}
	}

	/**
	 * Passwords of 10 or more characters are encoded unchanged. Shorter ones get "!#" plus
	 * passwordSuffix appended and are cut to 9 characters: "abcdefgh" becomes "abcdefgh!", and a
	 * trailing "#" is then added to keep the marker whole, giving "abcdefgh!#". A 9-character
	 * password is cut back to itself. The result is "#!" followed by Base64.
	 */
	private String codedPassword(String password)
	{
		String text2encode = password;
		int pwlen = text2encode.length();

		// short passwords are padded with a marker and the suffix before encoding

		if(pwlen < 10)
		{
			text2encode = text2encode + "!#" + passwordSuffix;
			text2encode = text2encode.substring(0, 9);
			if(text2encode.endsWith("!"))
			{
				text2encode = text2encode + "#";
			}
		}

		return("#!" + MimeEncoder.encodeB64(text2encode.getBytes()));
	}

	public void removeUpdate(DocumentEvent evt)
	{
		Document doc = evt.getDocument();
		if(doc == userNameTF.getDocument())
		{
			textPassword.setText("");
		}
	}

	/**
	 * Dialog buttons are matched by identity and return early; any other action re-reads both
	 * fields and logs in only when the action command is "Logon", ignoring case.
	 */
	public void actionPerformed(ActionEvent p1)
	{
		if(p1.getSource() == esbClose)
		{
			jUpd.setVisible(false);
			jUpd.dispose();
			return;
		}

		if(p1.getSource() == esbCloseDet)
		{
			jUpdDet.setVisible(false);
			jUpdDet.dispose();
			return;
		}
		
		if(p1.getSource() == esbDelete)
		{
			if(MessageDialog.yesNoMessage("Delete Upgrade Results", "Do you want to delete the results file permanently?") == JOptionPane.YES_OPTION)
			{
				// Disabled after deletion so the same file cannot be deleted twice from this
				// dialog.
				esbDelete.setEnabled(false);
				LxPortal.lxmpLogin.DeleteUpdateStatus();
			}
			return;
		}
		
		if(p1.getSource() == esbDetails)
		{
			// Status level "1" asks for the detailed log; a null reply disables the button and
			// shows a notice.
			String detResults[] = LxPortal.lxmpLogin.GetUpdateStatus("1");
			if(detResults == null)
			{
				esbDetails.setEnabled(false);
				MessageDialog.okMessage("Show Upgrade Details", "No details available.");
			}
			else showUpgradeDetails(detResults);
			return;
		}
		
		String command = p1.getActionCommand();

		enteredProfile = userNameTF.getText().trim();
		passwordText = new String(textPassword.getPassword());
		if(command.equalsIgnoreCase("Logon"))
		{
			// Resets the mail option and log-rename flag before each logon attempt from the action
			// path.
			LxPortal.mailOption = -1;
			LxPortal.logFileRenamed = false;
			login();
		}
	}

	public void windowOpened(WindowEvent e)
	{}

	public void windowClosed(WindowEvent e)
	{}

	public void windowDeiconified(WindowEvent e)
	{}

	public void windowActivated(WindowEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{}

	/**
	 * Same sizing rules as showUpgradeStatus, with only a Close button; it is owned by and centred
	 * on the status dialog.
	 */
	private void showUpgradeDetails(String results[])
	{
		String txt = "";
		int wid = 580;
		int ht = 450;
		int scrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
		JScrollPane jScrollPane;
		JTextComponent jTextArea;
		Container jPanel;
		Container cont;
		Container panel;

		for(int i = 0; i < results.length; i++)
		{
			if(txt.length() > 0) txt = txt + "\n";
			txt = txt + results[i];
		}

		int len = txt.length() - 1;
		if(len < 0) return;
		if(txt.charAt(len) == '\n')
		{
			txt = txt.substring(0, len);
			if(txt.length() <= 0) return;
		}

		int linesReq = results.length;

		len = 110 + 15 * linesReq;
		if(len < 150) len = 150;
		if(len < ht)
		{
			ht = len;
			scrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		}

		jUpdDet = new JDialog(JOptionPane.getFrameForComponent(jUpd), true);
		jUpdDet.setTitle("Upgrade Details");

		jTextArea = new JTextArea(txt);
		jTextArea.setEditable(false);

		jScrollPane = new JScrollPane(jTextArea);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(scrollPolicy);
		jScrollPane.setPreferredSize(new Dimension(wid - 20, ht - 75));

		panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5)); // We need
																	// row spaces between the
																	// text
																	// area and
																	// buttons.

		esbCloseDet = new eSwingButton("Close");
		esbCloseDet.setToolTipText("Close window");
		esbCloseDet.addActionListener(this);

		panel.add(esbCloseDet);

		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5)); // We need
																		// column spaces between
																		// the
																		// text
																		// area and
																		// buttons.
		jPanel.add(jScrollPane);

		cont = jUpdDet.getContentPane();
		cont.setLayout(new BorderLayout(10, 10)); // This will create a 10
													// pixels gap between text
													// area and buttons; also
													// around the text area.
		jUpdDet.setSize(wid, ht);
		jUpdDet.setResizable(false);
		cont.add(jPanel, BorderLayout.CENTER);
		cont.add(panel, BorderLayout.SOUTH);
		jUpdDet.setLocationRelativeTo(jUpd);
		jUpdDet.setVisible(true);
	}

	/**
	 * Paints into an off-screen image, recreated whenever the panel size changes, and then copies
	 * it in one draw; the image's Graphics is disposed even if paint throws.
	 */
	public void update(Graphics g)
	{
		if((offScreenBuffer == null) || (offScreenBuffer.getWidth(this) != getSize().width) || (offScreenBuffer.getHeight(this) != getSize().height))
		{
			offScreenBuffer = null;
			offScreenBuffer = createImage(getSize().width, getSize().height);
		}
		Graphics offGr = offScreenBuffer.getGraphics();
		if(offGr != null)
		{
			try
			{
				paint(offGr);
			}
			finally
			{
				offGr.dispose();
			}
		}
		g.drawImage(offScreenBuffer, 0, 0, this);
	}

	public void setStatus(String value)
	{}
	
	/**
	 * Every field of the shared constraints object is reset for each component, so no setting from
	 * the previous one carries over; all components sit in column 0 at row y.
	 */
	private void setGbConstraints(Component comp, GridBagConstraints cs, int y, int anchor, Insets insets, int padx)
	{
		cs.gridx = 0;
		cs.gridy = y;
		cs.gridwidth = 1;
		cs.gridheight = 1;
		cs.weightx = 0.0;
		cs.weighty = 0.0;
		cs.anchor = anchor;
		cs.fill = GridBagConstraints.NONE;
		cs.insets = insets;
		cs.ipadx = padx;
		cs.ipady = 0;
		gb.setConstraints(comp, cs);
	}

	public void windowIconified(WindowEvent e)
	{}

	/**
	 * Opens the help index in a new target on a single left click with no modifier keys, because
	 * getModifiers must equal BUTTON1_MASK exactly.
	 */
	static class helpListener extends JLabel implements MouseListener
	{
		final front owner;

		public void mouseClicked(MouseEvent e)
		{
			if((e.getModifiers() == InputEvent.BUTTON1_MASK) && (e.getClickCount() == 1))
			{
				LsTopMenu.doHelp("help/index.html", null, "_blank");
				return;
			}
		}

		public void mousePressed(MouseEvent e)
		{}

		helpListener(front inst)
		{
			owner = inst;
		}

		public void mouseReleased(MouseEvent e)
		{}

		public void mouseEntered(MouseEvent e)
		{}

		public void mouseExited(MouseEvent e)
		{}
	}

	/**
	 * Lays out a single-column grid: help icon in row 0, then the user label, name field, password
	 * label, password field, save box and Logon button in rows 1 to 6.
	 */
	private void initFormNew(String setpass)
	{
		mainPanel.setLayout(gb);

		// Replaces the "User Name" text set in the constructor.
		userLabel.setText("User ID");

		final Dimension fieldDims = new Dimension(75, 23);

		userNameTF.setMaximumSize(fieldDims);
		userNameTF.setMinimumSize(fieldDims);
		userNameTF.setPreferredSize(fieldDims);

		textPassword.setMaximumSize(fieldDims);
		textPassword.setMinimumSize(fieldDims);
		textPassword.setPreferredSize(fieldDims);

		logonButton.setMaximumSize(fieldDims);
		logonButton.setMinimumSize(fieldDims);
		logonButton.setPreferredSize(fieldDims);
		logonButton.setText("Logon");
		rememberBox = new eSwingCheckBox("Save Password", false);

		rememberBox.setToolTipText("Password will be remembered ");
		rememberBox.setBackground(color);
		// The box is pre-ticked only when the cookie supplied a password.
		if(setpass != null) rememberBox.setSelected(true);
		// Tab order runs name, password, save box, Logon, then back to name.
		userNameTF.setNextFocusableComponent(textPassword);
		textPassword.setNextFocusableComponent(rememberBox);
		rememberBox.setNextFocusableComponent(logonButton);
		logonButton.setNextFocusableComponent(userNameTF);

		img = LxPortal.loadImage("/html/help16.gif");
		imgHlp = new JLabel("");
		imgHlp.setSize(30, 20);
		imgHlp.setIcon(new ImageIcon(img));
		imgHlp.setBackground(color);
		imgHlp.setOpaque(true);
		imgHlp.setToolTipText("View help pages ");
		imgHlp.addMouseListener(new helpListener(this));
		// The 155-pixel bottom inset under the help icon pushes the form rows down the column.
		setGbConstraints(imgHlp, gc, 0, GridBagConstraints.EAST, new Insets(0, 0, 155, 25), 0);
		mainPanel.add(imgHlp);

		setGbConstraints(userLabel, gc, 1, GridBagConstraints.WEST, new Insets(0, 6, 0, 0), 0);

		mainPanel.add(userLabel);

		// ipadx of 35 widens the field past its 75-pixel preferred width; the password field gets
		// the same padding.
		setGbConstraints(userNameTF, gc, 2, GridBagConstraints.WEST, new Insets(0, 6, 5, 0), 35);
		mainPanel.add(userNameTF);

		setGbConstraints(passwordLabel, gc, 3, GridBagConstraints.WEST, new Insets(0, 6, 0, 0), 0);

		mainPanel.add(passwordLabel);

		setGbConstraints(textPassword, gc, 4, GridBagConstraints.WEST, new Insets(0, 6, 5, 0), 35);
		mainPanel.add(textPassword);

		setGbConstraints(rememberBox, gc, 5, GridBagConstraints.WEST, new Insets(0, 6, 15, 0), 30);
		mainPanel.add(rememberBox);

		setGbConstraints(logonButton, gc, 6, GridBagConstraints.WEST, new Insets(10, 6, 0, 0), 0);
		mainPanel.add(logonButton);

		dummy2.add(mainPanel);
	}
}
