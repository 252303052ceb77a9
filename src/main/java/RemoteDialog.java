/*
 * Runs a modal dialog that collects a remote server's name, port, fixed user ID and password, and
 * validates them on the Swing thread. It then hands name resolution and logon to an AccessServer
 * thread, while a one-second timer advances a progress bar. The thread writes its outcome into
 * sServerReport and other shared fields, then posts remoteServerDone to the event thread. That
 * method either packs five result strings into returnVals and closes the dialog, or shows the
 * report and drops the OutPost. Cancel and window closing set bCompleted and bCancelPressed, which
 * the thread and remoteServerDone both check so a run's completion work is not repeated. Once
 * setOutPost has been called, the dialog changes the password of that existing OutPost instead,
 * and restores the old one if logon fails.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class RemoteDialog extends JDialog implements ActionListener
					, WindowListener, TimerListener {
    /**
     * Written by AccessServer when the resolved host name is shorter than the typed one.
     */
    eSwingTextField         serverTextField;
    private eSwingTextField portTextField;

    private eSwingLabel     serverLabel;
    private eSwingLabel     portLabel;
	 private eSwingLabel     userLbl;
	 private eSwingTextField userTField;
	 private eSwingLabel     pwordLbl;
	 private JPasswordField  pwordTField;
	 private JPanel          pwordPnl;

    private eTimer          eTmr = null;
    private eSwingProgressBar epb;
    /**
     * Timer tick count passed to the progress bar; reset to 0 on each OK.
     */
    private int             iTmrActive;
    /**
     * Null means success; any text is shown to the user and keeps the dialog open without a
     * result.
     */
    String                  sServerReport;
    private AccessServer    doServer;
    boolean                 bCancelPressed;
    boolean                 bCompleted;
    /**
     * 0 when idle, 1 while AccessServer runs, -1 once the thread has finished its work; Cancel
     * only treats values above 0 as a running thread.
     */
    int                     iThreadActive;

    private JPanel          centerPanel = new JPanel();
    private UserManager     userMgr = null;
    /**
     * Filled by AccessServer; after parsing it holds only the address part that follows any "/".
     */
    String                  IPAddress = "";
    private eSwingButton    okButton, cancelButton;
    private Container       bigPanel;
    private Cursor          myCursor = null;
    private JPanel          jpWrk;
	 /**
	  * Stays null unless a run succeeds, so getValues returns null after Cancel or closing.
	  */
	 private String[]            returnVals = null;
	 String                  serverText;
	 private String          portText;
	 String                  userNameText;
	 String                  passwordText;
	 /**
	  * "#!" prefix plus the MimeEncoder Base64 form of the password bytes; returned as
	  * returnVals[4].
	  */
	 private String          encPasswordText;
	 /**
	  * Saved before the new password is set, so remoteServerDone can put it back when logon fails.
	  */
	 private String          oldPasswordText;
	 private String          title = "Add Remote Server";
	 TestTree                pTree;
	 OutPost                 outPost;
	 Folder                  fldCur;
	 String                  fldCurName;
	 /**
	  * Set by setOutPost; switches validation and logon to password-change mode.
	  */
	 boolean                 bExistingInstance = false;
	 /**
	  * Parsed by validateNewInput; used by the duplicate checks and by the new OutPost.
	  */
	 int                     portNo;

    private static final int BTN_PANEL_H     = 35;
    private static final int iWlbl           = 75;
    private static final int iWtxt			  = 155;
	 private static final int iWdis           = 10;
	 private static final int AppWidth        = 300;

	 static final boolean bDebugging = false;

	public void setPortText(String portText) {
		portTextField.setText(portText);
	}
    public void setServerNameEnabled(boolean enabled) {
        serverTextField.setEnabled(enabled);
    }

    public void setPortEnabled(boolean enabled) {
        // A fixed port number overrides the caller, so the field stays disabled.
        if (LxPortal.portNumberFixed)
            enabled = false;
        portTextField.setEnabled(enabled);
    }
    public RemoteDialog(Frame parentFrame, TestTree pTree, Folder fldCur) {
        super(parentFrame, "Add Remote Server", true);
		this.pTree = pTree;
		this.fldCur = fldCur;
		// fldCurName is only used in the duplicate-folder messages.
		if (this.pTree != null)
			fldCurName = this.fldCur.lxFolderName;
        setResizable(false);
        addWindowListener(this);
        // Create center panel and panels/labels;
        centerPanel = new JPanel ( new BorderLayout(5, 15));
        centerPanel.setBorder(LxPortal.makeTitledBorder ("Details"));
        JPanel jpCenter = new JPanel ();
        jpCenter.setLayout (new GridLayout (0, 1));
        jpCenter.setPreferredSize(new Dimension (30, 110));
        serverLabel = new eSwingLabel ("Server Name", iWlbl, 25);
        serverTextField = new eSwingTextField("ServerName", iWtxt, 23);
        serverTextField.setToolTipText("Specify name of server");
        jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
        jpWrk.add(serverLabel);
        jpWrk.add(serverTextField);
        jpCenter.add(jpWrk);
        portLabel = new eSwingLabel ("Port", iWlbl, 25);
        portTextField = new eSwingTextField(""+LxPortal.HOSTPORT, iWtxt, 23);
        // The tooltip is chosen after this call from the state the fixed-port rule actually left.
        setPortEnabled(true);
        String portText = "Fixed port number for remote server";
        if (portTextField.isEnabled())
            portText = "Specify port number";
        portTextField.setToolTipText(portText);
        jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
        jpWrk.add(portLabel);
        jpWrk.add(portTextField);
        jpCenter.add(jpWrk);
		 userLbl = new eSwingLabel("User ID", iWlbl, 25);
		 // Prefilled from LxPortal.PROFILE and read-only unless setUserNameEnabled(true) is
		 // called.
		 userTField = new eSwingTextField(LxPortal.PROFILE, iWtxt, 23);
		 userTField.setEnabled(false);
		 userTField.setToolTipText("Fixed User ID to logon on remote server");
		 jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		 jpWrk.add(userLbl);
		 jpWrk.add(userTField);
		 jpCenter.add(jpWrk);
		 pwordLbl = new eSwingLabel("Password", iWlbl, 25);
		 pwordTField = new JPasswordField("");
		 pwordTField.setToolTipText("Give password for logon on remote server");
		 // JPasswordField is not an eSwing field, so font and size are copied to line it up with
		 // the others.
		 pwordTField.setFont(userTField.getFont());
		 Dimension dim = new Dimension(iWtxt, 23);
		 pwordTField.setSize(dim);
		 pwordTField.setMinimumSize(dim);
		 pwordTField.setPreferredSize(dim);
		 jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		 jpWrk.add(pwordLbl);
		 jpWrk.add(pwordTField);
		 jpCenter.add(jpWrk);
		 okButton = new eSwingButton("OK");
        okButton.setToolTipText("Include specified server");
        okButton.addActionListener(this);
        cancelButton = new eSwingButton("Cancel");
        cancelButton.setToolTipText("Quit processing");
        cancelButton.addActionListener(this);
        // Build buttons panel;
        JPanel jpButtons = new JPanel ( new FlowLayout(FlowLayout.RIGHT,5,5));
        jpButtons.setPreferredSize(new Dimension (AppWidth, 30));
        jpButtons.add(okButton);
        jpButtons.add(cancelButton);
        JPanel jpPB = new JPanel ( new FlowLayout(FlowLayout.CENTER));
        // Hidden until OK starts a run, and hidden again by remoteServerDone.
        epb = new eSwingProgressBar(260, 25);
        epb.setStepColor(Color.blue);
        epb.setVisible(false);
        jpPB.add(epb);
        centerPanel.add ( jpCenter, BorderLayout.NORTH);
        centerPanel.add ( jpPB, BorderLayout.CENTER);
        centerPanel.add ( jpButtons, BorderLayout.SOUTH);
        bigPanel = getContentPane();
        bigPanel.setLayout(new BorderLayout());
        bigPanel.add(centerPanel, BorderLayout.CENTER);
        setDialogSize(AppWidth+50, 260);
    }
    public void windowDeactivated(WindowEvent e) {
    }
    /**
     * Copies every field into the shared strings that AccessServer reads. In password-change mode
     * only the length is checked, and the new password is put on the OutPost at once. The old
     * password is kept so a failed logon can undo the change.
     */
    private boolean isValidated() {
		 serverText = serverTextField.getText().trim();
		 portText   = portTextField.getText().trim();
		 userNameText = userTField.getText().trim();
		 passwordText = new String(pwordTField.getPassword());
		 encPasswordText = "#!" + MimeEncoder.encodeB64(passwordText.getBytes());
		 if (bExistingInstance) {
			 if (passwordText.length() < 4) {
				 myMesg("Password should be at least 4 characters.");
				 pwordTField.requestFocus();
				 return(false);
			 }
			 oldPasswordText = outPost.getPassword();  // back if the change fails
			 outPost.setPassword(passwordText);
		 }
		 else if (!validateNewInput())
			 return(false);
		 return(true);
	}

	public void setUserNameEnabled(boolean enabled) {
		userTField.setEnabled(enabled);
	}
    // Methods of the WindowListener;
    public void windowClosing(WindowEvent event) {
        // Marking the run completed and cancelled makes a running AccessServer disconnect its
        // result and skip posting remoteServerDone.
        bCompleted = true;
        bCancelPressed = true;
        if (eTmr != null) {
            eTmr.stop();
            eTmr = null;
        }
        // A non-null myCursor means a wait cursor is showing.
        if (myCursor != null) {
            setCursor(myCursor);
            myCursor = null;
        }
        dispose();         
    }

    public void setUserNameText(String userNameText) {
         userTField.setText(userNameText);
    }
    public String[] getValues() {
			 return (returnVals);
    } 

    protected void setDialogSize(int width, int height) {
      Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers the dialog; a 1920x1080 screen and a 350x260 dialog give x=785 and y=410.
      setBounds((scr.width - width)/2, (scr.height - height)/2, width, height);
    }

	/**
	 * Checks run in order, and the first failure shows a message, focuses the offending field and
	 * returns false. For example, port text "80a" passes the empty checks but fails parseInt.
	 */
	private boolean validateNewInput() {
		if (serverText.length() == 0) {
			myMesg("Server name cannot be empty.");
			serverTextField.requestFocus();
			return(false);
		}
		if (portText.length() == 0) {
			myMesg("Port cannot be empty.");
			portTextField.requestFocus();
			return(false);
		}
		if (userTField.getText().length() == 0) {
			myMesg("User name cannot be empty.");
			userTField.requestFocus();
			return(false);
		}
		if (passwordText.length() < 4) {
			myMesg("Password should be at least 4 characters.");
			pwordTField.requestFocus();
			return(false);
		}
		try {
			portNo = Integer.parseInt(portText);
		}
		catch (NumberFormatException nfe) {
			myMesg("Port number should consist of digits.");
			portTextField.requestFocus();
			return(false);
		}
		// Refuses the local server: the port equals HOSTPORT and the name matches either local
		// host name, ignoring case.
		if (portNo == LxPortal.HOSTPORT
		  &&(serverText.equalsIgnoreCase(LxPortal.HOSTNAME)
		  || serverText.equalsIgnoreCase(LxPortal.sHostName))
		  ) {
			myMesg("Local server not allowed.");
			portTextField.requestFocus();
			return(false);
		}
		// The name is lowercased before the tree checks and stays lowercase in serverText.
		serverText = serverText.toLowerCase();
		if (pTree != null) {
			String sErrMesg = null;
			// The folder duplicate check comes before the Recycle Bin check, which is made by name
			// only, with a null address.
			if (pTree.checkDuplicateName(fldCur, serverText))
				sErrMesg = "Server already existing in folder "+fldCurName+".";
			else if (pTree.isNamedItemIsInTrash(serverText, null, portNo))
				sErrMesg = "Server existing in Recycle Bin.";
			if (sErrMesg != null) {
				myMesg(sErrMesg);
				serverTextField.requestFocus();
				return(false);
			}
		}
		return(true);
	}

	//
	// Handle button click interrupt.
	//
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if (command.equals("OK")) {
			if (isValidated()) {
				iTmrActive = 0;
				bCancelPressed = false;
				bCompleted = false;
				iThreadActive = 0;
				doServer = null;
				// The timer is created only if none exists; remoteServerDone and windowClosing
				// stop it and set it to null.
				if (eTmr == null) {	
					eTmr = new eTimer("rd1", 1000);
					eTmr.addTimerListener(this);				
				}
				sServerReport = null;
				// OK stays disabled until remoteServerDone, so only one AccessServer runs per
				// dialog at a time.
				okButton.setEnabled(false);
				epb.reset();
				epb.setStep(25);
				epb.setVisible(true);
				eTmr.start();
				// Set before the thread starts, so a Cancel pressed right away sees a running
				// thread.
				iThreadActive = 1;
				doServer = new AccessServer(this);
				doServer.start();
				// Stored only to mark that the wait cursor must be undone.
				myCursor = LxPortal.LxCursor;
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
			}
		}
		else if (command.equals("Cancel")) {
			// With a thread running, Cancel ends the run at once through remoteServerDone and
			// leaves the dialog open. The thread later sees bCompleted and drops its connection.
			// With no thread running, Cancel closes the dialog.
			if (iThreadActive > 0 && doServer != null) {
				bCancelPressed = true;
				if (iThreadActive > 0 && !bCompleted) {
					// Cancel just before completion;
					sServerReport = "Operation cancelled on request";
					remoteServerDone();
				}
				return;
			}
			dispose();
		}
	}
    public void windowOpened(WindowEvent event) {
    }
    public void windowClosed(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }
    public void windowActivated(WindowEvent event) {
    }

	/**
	 * Called once per one-second tick; after 3 ticks progress(3) is shown. Counting stops when the
	 * bar reports complete.
	 */
	public void timerTicked(String kind) {
		if (eTmr != null	&& !epb.isComplete()) {
			iTmrActive++;
			epb.progress(iTmrActive);
		}
	}

	private void myMesg(String sMesg) {
		MessageDialog.okMessage(title, sMesg, this);
	}

	public OutPost getOutPost() {
		return outPost;
	}

	/**
	 * Must be called before the dialog is shown so isValidated and AccessServer take the
	 * password-change path.
	 */
	public void setOutPost(OutPost outPost) {
		this.outPost = outPost;
		bExistingInstance = true;
		setTitle("Change PassWord");
	}

	/**
	 * Runs on the event thread, either from Cancel or posted by AccessServer. It resets the run
	 * state before looking at the report.
	 */
	void remoteServerDone() {
		if (bCompleted)			// already processed, due to a cancel
			return;
		bCompleted = true;
		okButton.setEnabled(true);
		eTmr.stop();
		eTmr = null;
		epb.setVisible(false);
		if (myCursor != null) {
			setCursor(LxPortal.LxCursor);
			myCursor = null;
		}
		doServer = null;
		bCancelPressed = false;
		iThreadActive = 0;
		// After a successful logon with a tree present, the server address is checked again using
		// the connection's own address: against the local address, against the folder, and against
		// the Recycle Bin.
		if (sServerReport == null) {
			if (pTree != null) {
				LxmpConnection cl = null;
				try {
					cl = outPost.getLxmpLoginRemote();
				} catch (Exception e) {}
				String sNowIPAddress = "?#?";
				if (cl != null) {
					sNowIPAddress = cl.LOC_getServerAddress();
				}
				if (pTree.MyIPaddress.equalsIgnoreCase(sNowIPAddress)) {
					sServerReport = "Server "+serverText+" [IP address "
						+sNowIPAddress+"] is identical to local server.";
				} else if (pTree.checkDuplicateAddress(fldCur, sNowIPAddress, portNo)) {
					sServerReport = "Server "+serverText+" [IP address "
						+ sNowIPAddress+"] already existing in folder "+fldCurName+".";
				}
				else if (pTree.isNamedItemIsInTrash(serverText, sNowIPAddress, portNo))
					sServerReport = "Server with specified IP address existing in Recycle Bin.";
			}
		}
		// Success: the caller reads these five values through getValues after the dialog closes.
		if (sServerReport == null) {	//  copy results;
			returnVals = new String[5];
			returnVals[0] = IPAddress;
			returnVals[1] = serverText.toLowerCase();
			returnVals[2] = portText;
			returnVals[3] = userNameText;
			returnVals[4] = encPasswordText;
			dispose();						// close the connect dialog;
			return;
		} else {     
			// Failure: the connection is dropped. A newly made OutPost is discarded, and an
			// existing one gets its old password back.
			myMesg(sServerReport);
			if (outPost != null) {
				try {
					outPost.disconnect(); // Clean up old|new Outpost
				} catch (Exception e) {
				}
				if (!bExistingInstance)
					outPost = null;
				else
					outPost.setPassword(oldPasswordText);
			}
			// The dialog stays open so the user can correct the input and press OK again.
			serverTextField.requestFocus();
			return;
		}
    }

	public void windowIconified(WindowEvent event) {
	}

	public void setPasswordEnabled(boolean enabled) {
		pwordTField.setEnabled(enabled);
	}

	public void setPasswordText(String passwordText) {
		pwordTField.setText(passwordText);
	}

	public void setServerNameText(String serverText) {
		serverTextField.setText(serverText);
	}

	//==========================================================
	// This thread must carry out all external communication
	// with the server.
	//==========================================================
	static class AccessServer extends Thread {
		final RemoteDialog dialog;

		public AccessServer(RemoteDialog serverDialog) {
			super("AccessServer");
			dialog = serverDialog;
		}

		private void DebgMesg(String mesg) {
			if (bDebugging)
				System.out.println(mesg);
		}

		public void run() {
			//
			// 1. get an IP address;
			// 2. log onto the server;
			// 3. signal completion;
			//
			dialog.IPAddress = NetworkUtilities.getAddressByNameRemote(dialog.serverText);
			// A result starting with "#EXC#" carries an error text after those five characters. It
			// becomes the report, and no address is used.
			if (dialog.IPAddress != null && dialog.IPAddress.startsWith("#EXC#")) {
				dialog.sServerReport = dialog.IPAddress.substring(5);
				dialog.IPAddress = null;
			}
			String serverName;
			LxmpUtils.DebgMesg("RemoteDialog: IPaddress = "+dialog.IPAddress);
			if (dialog.IPAddress != null) {
				int k = dialog.IPAddress.indexOf("/");
				// an address typed as such resolves to "/1.2.3.4", without a name
				String fullName = (k > 0 ? dialog.IPAddress.substring(0, k) : dialog.serverText).toLowerCase();
				serverName = fullName;
				// Dotted host names are cut to their first label, but a name that looks like an IP
				// address is kept whole.
				if (!LxmpUtils.looksLikeIP(serverName)) {
					StringTokenizer st = new StringTokenizer(serverName, ".");          
					serverName = st.nextToken();
				}
				// The shortened name replaces the typed one, so it is also what returnVals[1]
				// holds.
				if (!serverName.equals(dialog.serverText)) {
					dialog.serverText = serverName;
					dialog.serverTextField.setText(serverName);
				}
				dialog.IPAddress = dialog.IPAddress.substring(k+1);
				if (fullName.equals(serverName)) {
					DebgMesg("Add Remote Server: IP address = "+dialog.IPAddress+"; name = "+serverName);
				} else {
					DebgMesg("Add Remote Server: IP address = "+dialog.IPAddress+"; name = "
						 +serverName+"; full name = "+fullName);
				}
			}
			// Repeats the duplicate checks by resolved address, which the name checks in
			// validateNewInput could not do.
			if (dialog.IPAddress != null && dialog.pTree != null) {
				String sErrMesg = null;
				if (dialog.pTree.checkDuplicateAddress(dialog.fldCur, dialog.IPAddress, dialog.portNo)) {
					sErrMesg = "Server "+dialog.serverText+" [IP address "
						+dialog.IPAddress+"] already existing in folder "+dialog.fldCurName+".";
				}
				else if (dialog.pTree.isNamedItemIsInTrash(dialog.serverText, dialog.IPAddress, dialog.portNo))
					sErrMesg = "Server with identical IP address existing in Recycle Bin.";
				if (sErrMesg != null) {
					dialog.sServerReport = sErrMesg;
				}
			}
			// A Cancel pressed during resolution stops the thread from logging on.
			if (dialog.bCancelPressed)
				dialog.sServerReport = "Operation cancelled upon request";
			// Logon runs only while there is no report. A new OutPost is made unless an existing
			// one is being changed, and doJustLogin's return value becomes the report, so null
			// counts as success.
			if (dialog.sServerReport == null) {
				OutPost op = dialog.outPost;
				if (!dialog.bExistingInstance) {
					op = new OutPost(dialog.IPAddress, dialog.serverText,
							dialog.portNo, dialog.userNameText,
							dialog.passwordText, null);
					dialog.outPost = op;
				}
				dialog.sServerReport = op.doJustLogin(dialog.bExistingInstance, -1);	
				// A run already finished by Cancel or window closing drops this connection.
				if (dialog.bCompleted) {
					try {
						op.disconnect();
					} catch (Exception e) {
					}
					if (!dialog.bExistingInstance)
						dialog.outPost = null;
				}
			}	
			// Marks the work as done; Cancel then no longer treats the thread as running.
			dialog.iThreadActive = -1;
			// Tell everybody that OutPost is ready.
			Runnable work = new Runnable() {
				public void run() {
					dialog.remoteServerDone();
				}
			};
			if (!dialog.bCompleted)			// if set, already processed because of a cancel
				SwingUtilities.invokeLater(work);
		}
	}
}
