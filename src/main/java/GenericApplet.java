/*
 * Runs one stored question in the background and shows its result panel inside a portal applet.
 * init builds a progress panel with a Kill button and starts a thread whose run calls loadMonitor.
 * loadMonitor reads the applet parameters, opens the connection, executes the question through
 * Executer, fetches the XML output and builds a PresentationPanel, which run then swaps in for the
 * progress panel. The Kill button works only while it is enabled during execution. The myCursor
 * field lets destroy or the failure path restore a cursor left as the wait cursor. makeQuestion
 * separately builds a Question object from the stored definition.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class GenericApplet extends eSwingApplet implements Runnable, ActionListener {

	private String ProfileName;
	private String Question;
	private String GroupName;
	private String LxComponent;
	private String ArgString = null;
	private int TimeOut = 0;
	private String iHostName = "";
	private int iHostPort;
	private Executer LxExecuter;
	private eSwingButton btnKill;
	private LxmpConnection LxmpCon;
	private Thread loadingThread;
	private boolean loadingFlg = true;
	private boolean layoutFlg = true;
	private static final String title = "Question";
	String XmlInputFile;
	private boolean error = false;
	private eSwingPanel topPanel = new eSwingPanel(new BorderLayout(), false);
	private eSwingLabel msgLbl;
	private JProgressBar prgBar;
	private DefaultBoundedRangeModel defBndMdl;
	private Container cont, fCursor;
	private Cursor myCursor = (Cursor) null;
	private JPanel tempPnl;
	private GridBagLayout gb = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();
	private PresentationPanel pp;

	/**
	 * Reads parameters 0 to 5 by position. A missing required value becomes an empty string and
	 * its name is appended to one message, whose leading newline substring(1) drops before the
	 * dialog shows it. An argument of "~~" means no argument (null). A missing timeout leaves
	 * TimeOut at 0; a non-numeric one throws from parseInt before loadMonitor's try block starts.
	 */
	private void getUserParameter() {
		String errmsg = "";
		this.ProfileName = ((getParameter(0)));
		if (ProfileName == null) {
			ProfileName = "";
			errmsg = errmsg + "\nProfileName not found.";
		}
		this.Question = ((getParameter(1)));
		if (Question == null) {
			Question = "";
			errmsg = errmsg + "\nQuestion not found.";
		}
		this.GroupName = ((getParameter(2)));
		if (GroupName == null) {
			GroupName = "";
			errmsg = errmsg + "\nGroupName not found.";
		}
		this.LxComponent = ((getParameter(3)));
		if (LxComponent == null) {
			LxComponent = "";
			errmsg = errmsg + "\nLxComponent not found.";
		}
		this.ArgString = ((getParameter(4)));
		if (ArgString != null) {
			if (ArgString.equals("~~"))
				ArgString = null;
		}
		if (getParameter(5) != null) {
			this.TimeOut = Integer.parseInt((getParameter(5)));
		}
		if (errmsg.length() > 0)
			MessageDialog.okMessage(title, errmsg.substring(1));
	}

	/**
	 * The three widgets share column 0 with weightx 1, so each stretches across the panel. The
	 * single gbc object is reused, which works because gb.setConstraints stores its own copy on
	 * each call.
	 */
	private void setConstraints(Component comp, GridBagConstraints gbc, int x, int y, Insets i) {

		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		if (y == 2)
			gbc.fill = GridBagConstraints.CENTER;
		else
			gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = i;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gb.setConstraints(comp, gbc);
	}

	/**
	 * Restores the saved cursor if the applet is torn down while a wait cursor is showing, then
	 * closes any open connection.
	 */
	public void destroy() {
		if (myCursor != null) {
			fCursor.setCursor(myCursor);
			myCursor = (Cursor) null;
		}
		if (LxmpCon != null) {
			LxmpCon.closeLxmpConnection();
			LxmpCon = null;
		}
		removeAll();
	}

	/**
	 * Always returns null, and that null is what loadMonitor passes to
	 * PresentationPanel.makePanel.
	 */
	private JFrame findFrame() {
		return null;
	}

	private void getLxmpConnection() {
		LxmpCon = new LxmpConnection(super.getOutPost());
		iHostName = LxmpCon.getHostName();
		iHostPort = LxmpCon.getPort();
		LxPortal.writeLog(this, "server: " + iHostName + "; port: " + iHostPort + "; IP = " + LxmpCon.getIPAddress(),
				1);
	}

	public void actionPerformed(ActionEvent e) {
		if (!this.btnKill.isEnabled())
			return;
		int t = MessageDialog.yesNoMessage("Kill Execution", "Are you sure to stop execution?\nPlease confirm.");
		if (t != JOptionPane.OK_OPTION)
			return;

		// the dialog may have been open while execution finished
		if (!this.btnKill.isEnabled())
			return;

		// Disabling first means further clicks return at the top check, so the kill request is
		// sent only once.
		btnKill.setEnabled(false);
		if (!LxExecuter.killExecution())
			MessageDialog.okMessage("Kill Execution", "Failed to stop execution");
	}

	/**
	 * Advances the progress bar through 20, 40, 60, 80 and 100 as stages finish. Returns true only
	 * when the panel was built and no exception was caught. msg stays null on success, and each
	 * catch sets msg and the dialog title l, which the code after the try block reads to pick the
	 * outcome.
	 */
	private boolean loadMonitor() {
		String msg, l = (String) null;
		msg = l;
		boolean killed = false;
		getUserParameter();
		LxPortal.writeLog(this, "All parameters retrieved.", 1);
		msgLbl.setText("Creating connection...");
		defBndMdl.setValue(20);

		getLxmpConnection();
		LxPortal.writeLog(this, "Lxmp connnection sucessfully created.", 1);
		try {
			msgLbl.setText("Opening connection...");
			LxmpCon.openLxmpConnection();
			defBndMdl.setValue(40);
			LxExecuter = new Executer(this.ProfileName, LxmpCon);
			LxPortal.writeLog(this, "LxExecutor created.", 1);
			msgLbl.setText("Executing question...");

			this.btnKill.setEnabled(true);
			this.btnKill.requestFocus();

			boolean ok = LxExecuter.ExecuteStep(TimeOut, Question, GroupName, LxComponent, ArgString);
			this.btnKill.setEnabled(false);
			if (ok)
				LxPortal.writeLog(this, "Question executed successfully", 1);
			else {
				MessageDialog.okMessage(
						"Execution Error",
						"Question" + " in " + iHostName + ":" + iHostPort
								+ " could not be executed properly.\nPlease check event details.");
				// indexOf greater than 0 requires " killed" somewhere after the first character of
				// the details. When execution was killed, the stopExecution call below is skipped.
				killed = LxExecuter.getErrorDetails().indexOf(" killed") > 0;
			}

			defBndMdl.setValue(60);
			if (!killed) {
				LxExecuter.stopExecution();
				LxPortal.writeLog(this, "Execution stopped ", 1);
			}
			LxPortal.writeLog(this, "Output directory is " + LxExecuter.getOutputName(), 1);
			LxExecuter.closeOutput();

			// The cursor to restore is saved in the field before the wait cursor is set, so an
			// exception thrown by getOutput still leaves it for the block after the catches to
			// restore.
			myCursor = LxPortal.LxCursor;

			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			XmlInputFile = LxExecuter.getOutput();
			fCursor.setCursor(myCursor);
			myCursor = (Cursor) null;

			LxPortal.writeLog(this, "XmlInputFile file is " + XmlInputFile, 1);
			// A null output ends loading: the error details are shown, output is deleted only when
			// isRemote is true, and error makes run unload the content.
			if (XmlInputFile == null) {
				MessageDialog.okMessage("Question", LxExecuter.getErrorDetails() + ".");
				error = true;
				if (isRemote())
					LxExecuter.deleteOutput();
				LxmpCon.closeLxmpConnection();
				return false;
			}
			msgLbl.setText("Extracting results...");
			defBndMdl.setValue(80);

			myCursor = LxPortal.LxCursor;

			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// returns either the panel or an error message
			Object result = PresentationPanel.makePanel(this.findFrame(), XmlInputFile, LxmpCon.getURLbase(), false,
					LxmpCon, this);
			fCursor.setCursor(myCursor);
			myCursor = (Cursor) null;
			LxPortal.statusShow("");
			defBndMdl.setValue(100);
			// A String result is an error message; "#stop#" unloads the content without showing a
			// dialog. Here error stays false, so run does not unload a second time.
			if (result instanceof String) {
				LxExecuter.deleteOutput();
				msg = (String) result;
				this.getDesktopListener().unloadContent(getIndex());
				if (!msg.equals("#stop#"))
					MessageDialog.okMessage(msg);
				LxPortal.writeLog(this, "Presentation Panel could not be loaded", 1);
				LxmpCon.closeLxmpConnection();
				return false;
			} else {
				pp = (PresentationPanel) result;

				LxPortal.writeLog(this, "Presentation Panel created", 1);

				topPanel.add(pp, BorderLayout.CENTER);

				pp.doLayout();
				topPanel.doLayout();
				LxExecuter.deleteOutput();
				// Clearing the executer keeps the cleanup block below from closing and deleting
				// output that has already been removed.
				LxExecuter = null;
				LxPortal.writeLog(this, "Output deleted ", 1);

			}
		}

		catch (JHLException e) {
			msg = e.getMessage();
			l = "Question" + " [JHL exception]";
		}

		catch (UnknownHostException e) {
			msg = e.getMessage();
			l = "Question" + " [unknown host exception]";
		}
		catch (IOException e) {
			msg = e.getMessage();
			l = "Question" + " [I/O exception]";
		}
		catch (Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
			l = "Question" + " [exception]";
		}

		// Reached with myCursor still set only when an exception interrupted a wait-cursor stage.
		if (myCursor != null) {
			fCursor.setCursor(myCursor);
			myCursor = (Cursor) null;
		}

		/**
		 * Only in case of failure: delete output
		 */
		if (LxExecuter != null) {
			try {
				LxExecuter.closeOutput();
				LxExecuter.deleteOutput();
			} catch (Exception ee) {
			}
		}

		// The connection is closed on the success path as well.
		LxmpCon.closeLxmpConnection();
		LxPortal.writeLog(this, "LxmpConnection closed.", 1);
		// Early-return paths never get here, so a non-null msg always comes from a caught
		// exception.
		if (msg != (String) null) {
			MessageDialog.okMessage(l, msg + ".");
			error = true;
			return false;
		} else {
			getContentPane().doLayout();
			getContentPane().validate();
			doLayout();
			validate();
			return true;
		}

	}

	/**
	 * loadMonitor runs entirely on this background thread, and the progress panel is replaced only
	 * when it succeeds.
	 */
	public void run() {
		loadingFlg = loadMonitor();

		if (loadingFlg) {
			synchronized (this) {
				cont.remove(tempPnl);
				cont.add(topPanel, BorderLayout.CENTER);
				topPanel.setVisible(true);
				topPanel.validate();
				cont.validate();
				this.repaint();
			}
		}

		if (error) {
			this.getDesktopListener().unloadContent(getIndex());
		}
	}

	/**
	 * The model spans 0 to 100 with extent 1, so the values loadMonitor sets read directly as
	 * percentages.
	 */
	public void init() {
		defBndMdl = new DefaultBoundedRangeModel(0, 1, 0, 100);
		prgBar = new JProgressBar(defBndMdl);
		msgLbl = new eSwingLabel("Working...");
		msgLbl.setHorizontalTextPosition(SwingConstants.CENTER);
		prgBar.setStringPainted(true);

		cont = getContentPane();
		fCursor = LxPortal.parentFrame;
		tempPnl = new JPanel();
		BevelBorder border = new BevelBorder(BevelBorder.RAISED);
		tempPnl.setBorder(border);
		tempPnl.setLayout(gb);
		setConstraints(prgBar, gbc, 0, 0, new Insets(80, 200, 0, 200));
		tempPnl.add(prgBar);
		setConstraints(msgLbl, gbc, 0, 1, new Insets(50, 200, 0, 200));
		tempPnl.add(msgLbl);
		btnKill = new eSwingButton("Kill");
		btnKill.setToolTipText("Stop execution permanently");
		btnKill.setEnabled(false);
		btnKill.addActionListener(this);

		Dimension stdDim = new Dimension(75, 23);
		btnKill.setMinimumSize(stdDim);
		btnKill.setMaximumSize(stdDim);
		btnKill.setPreferredSize(stdDim);
		setConstraints(btnKill, gbc, 0, 2, new Insets(50, 200, 50, 200));
		tempPnl.add(btnKill);
		cont.add(tempPnl, BorderLayout.CENTER);
		// The thread starts last because loadMonitor uses msgLbl, defBndMdl, btnKill and fCursor,
		// all set above.
		loadingThread = new Thread(this, "GenericApplet");
		loadingThread.start();
	}

	/**
	 * Reads the question definition as a string array and picks fields by fixed index. qDef[9]
	 * maps h to 2, n to 1 and d to 0, and any other value to -1. For example, "n" gives status 1.
	 * Any exception, including a short array, makes the method return null.
	 */
	public static Question makeQuestion(GenericApplet ga, String ArgString) {
		Question thisQuestion = null;
		try {
			String[] qDef = (new LxQuestion(ga.LxmpCon, ga.GroupName, ga.Question + ".xml", LxQuestion.EXISTING_QUESTION))
					.getQuestion();

			Answer answer = new Answer(null, qDef[14], qDef[15], "RAW", qDef[16], "0", ArgString, null);
			answer.setSingleRowAndColumn("Dummy question output: see event description/details");

			int questionStatus = -1;
			if (qDef[9].equals("h"))
				questionStatus = 2;
			else if (qDef[9].equals("n"))
				questionStatus = 1;
			else if (qDef[9].equals("d"))
				questionStatus = 0;

			thisQuestion = new Question("", qDef[3], qDef[1], qDef[17], qDef[14], qDef[15], qDef[16], answer, qDef[0],
					questionStatus, qDef[10], null, qDef[12], qDef[13], qDef[2], qDef[7], qDef[8], qDef[4], qDef[5],
					qDef[6], qDef[18], "");

			return thisQuestion;
		} catch (Exception e) {
			return null;
		}
	}
}
