/*
 * Modal Swing dialog that collects a document name, a Yes/No cache choice and a URL, laid out as
 * one "cache" card with absolute positioning. The constructor builds the widgets, wires the inner
 * SymAction, SymKey and SymWindow listeners, then stores the option string, which the name and URL
 * setters and getDocName check before touching the fields. Callers prefill with setDocName or
 * setURL, show the dialog, and after it hides read isCanceled and getValues. OK checks the input
 * against the folder and listener given to the constructor, fills values and hides the dialog;
 * Cancel clears values instead. Key listeners drop disallowed characters as they are typed.
 */
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class DocumentDialog extends javax.swing.JDialog
{
	private JPanel CachePanel = new JPanel();
	private JPanel ccompPnl = new JPanel();
	private JLabel cdocLbl = new JLabel();
	JTextField cnameTF = new JTextField();
	JTextField urlTF = new JTextField();
	private JLabel urlLbl = new JLabel();
	private JRadioButton noRB = new JRadioButton();
	private JRadioButton yesRB = new JRadioButton();
	private JPanel cbtnPnl = new JPanel();
	JButton cokBtn = new JButton();
	JButton ccancelBtn = new JButton();
	/**
	 * Result of OK: name, "Yes" or "No", then URL; null until OK passes validation, and set back
	 * to null by Cancel.
	 */
	private String[] values;

	private String option;
	private EtchedBorder etchedBorder1 = new EtchedBorder();
	private ButtonGroup bgrp;
	private String accessType;
	/**
	 * Set true by Cancel; a successful OK leaves it unchanged.
	 */
	private boolean isCanceled = false;
	private LxActionListener lxAct;
	private Folder fldCur;
	static private final String sHttp = "http://";

	public void setCache(String s)
	{ // sets the radio button either Yes or No
		// Any string other than "Yes" in any letter case, such as "no" or "", selects No; a null
		// argument throws.
		if (s.equalsIgnoreCase("Yes"))
			yesRB.setSelected(true);
		else
			noRB.setSelected(true);
	}

	public String getCache()
	{ // gets the selected radio button
		if (yesRB.isSelected())
			return "Yes";
		return "No";
	}

	private void Message(String s)
	{
		MessageDialog.Message(this, s, "Validation", -1, -1);
	}

	void urlTF_keyTyped(KeyEvent e)
	{
		// to check the keys that were sent
		keyFilter(e, "-_.!*/?:@#");
	}

	public DocumentDialog(Frame f, String o, LxActionListener lx, Folder fld)
	{
		// The owner is LxPortal.parentFrame and the true flag makes the dialog modal, so the
		// caller's setVisible(true) blocks until OK or Cancel hides it.
		super(LxPortal.parentFrame, "Document", true);
		setVisible(false);
		setResizable(false);
		getContentPane().setLayout(new CardLayout(0, 0));
		setSize(397, 289);
		LxPortal.setDialogLocation(this);
		setVisible(false);
		SymAction lSymAction = new SymAction();
		SymKey aSymKey = new SymKey(this);
		SymWindow aSymwindow = new SymWindow(this);
		// With null layouts each component is placed only by its setBounds call; resizing is
		// disabled so these fixed coordinates hold.
		CachePanel.setLayout(null);
		getContentPane().add("cache", CachePanel);
		CachePanel.setBounds(0, 0, 397, 289);
		CachePanel.setVisible(false);
		ccompPnl.setBorder(etchedBorder1);
		ccompPnl.setLayout(null);
		CachePanel.add(ccompPnl);
		ccompPnl.setBounds(12, 12, 372, 132);
		cdocLbl.setText("Name");
		ccompPnl.add(cdocLbl);
		cdocLbl.setBounds(24, 12, 120, 24);
		cnameTF.setToolTipText("Name of the Document");
		ccompPnl.add(cnameTF);
		cnameTF.setBounds(168, 12, 168, 24);
		urlTF.setToolTipText("Full URL of the document");
		ccompPnl.add(urlTF);
		urlTF.setBounds(168, 84, 168, 24);
		urlLbl.setText("URL");
		ccompPnl.add(urlLbl);
		urlLbl.setBounds(24, 84, 120, 24);
		noRB.setToolTipText("Dont cache this document");
		noRB.setText("No");
		noRB.setActionCommand("No");
		ccompPnl.add(noRB);
		noRB.setBounds(264, 48, 72, 15);
		yesRB.setToolTipText("Cache this Document");
		yesRB.setText("Yes");
		yesRB.setActionCommand("Yes");
		ccompPnl.add(yesRB);
		yesRB.setBounds(168, 48, 72, 15);
		cbtnPnl.setLayout(null);
		CachePanel.add(cbtnPnl);
		cbtnPnl.setBounds(12, 156, 372, 36);
		cokBtn.setText("OK");
		cokBtn.setActionCommand("OK");
		cbtnPnl.add(cokBtn);
		cokBtn.setBounds(216, 0, 73, 25);
		ccancelBtn.setText("Cancel");
		ccancelBtn.setActionCommand("Cancel");
		cbtnPnl.add(ccancelBtn);
		ccancelBtn.setBounds(300, 0, 73, 25);
		cokBtn.addActionListener(lSymAction);
		ccancelBtn.addActionListener(lSymAction);
		cnameTF.addKeyListener(aSymKey);
		urlTF.addKeyListener(aSymKey);
		addWindowListener(aSymwindow);
		// The lowercased option names the card to show and later decides which fields are active;
		// only "cache" matches the card added above and the Yes/No grouping in setGroup.
		o = o.toLowerCase();
		option = o;
		lxAct = lx;
		fldCur = fld;
		CardLayout card = (CardLayout) getContentPane().getLayout();
		card.show(getContentPane(), o);
		setGroup();
		// The cache card needs less room, so the height drops from 300 to 220 and the dialog is
		// recentred for the new size.
		int height = 300;
		if (o.equalsIgnoreCase("cache"))
			height = 220;
		setSize(397, height);
		LxPortal.setDialogLocation(this);
	}

	public boolean isCanceled()
	{
		return isCanceled;
	}

	public void setDocument(String s)
	{
		// sets the document from parent form
		if (option.equalsIgnoreCase("cache"))
		{
			cnameTF.setText(s);
		}
	}

	public String getDocument()
	{
		return null;
	}

	void DocumentDialog_windowActivated(WindowEvent event)
	{
		// Runs on every activation, so focus returns to the name field whenever the dialog regains
		// focus.
		if (option.equalsIgnoreCase("cache"))
		{
			cnameTF.requestFocus();
		}
	}

	public String getAccess()
	{
		return accessType;
	}

	private void setAccessType(String s)
	{
		accessType = s.trim();
	}

	public void setDocName(String docName)
	{ // sets the existing docname into the field
		if (option.equalsIgnoreCase("cache"))
			cnameTF.setText(docName);
	}

	public void setAccess(String access)
	{
	}

	public void setUser(String user)
	{
	}

	public String[] getValues()
	{
		return values;
	}

	public String getDocName()
	{
		// returns the name of the document
		if (option.equalsIgnoreCase("cache"))
		{
			// Trimmed name for the cache option; any other option gives null.
			return cnameTF.getText().trim();
		}
		return null;
	}

	public String getUser()
	{
		return null;
	}

	private void keyFilter(KeyEvent e, String legalChars)
	{
		// checks the keys pressed in a field
		char ch = e.getKeyChar();
		// Backspace passes through so the user can still delete characters.
		if (ch == KeyEvent.VK_BACK_SPACE)
		{
			return;
		}

		// Letters and digits, as judged by Character.isLetterOrDigit, are always kept; any other
		// character is consumed, so it never reaches the field, unless legalChars contains it. In
		// the name field "a b" is kept but typing "a/b" loses the slash.
		if (!Character.isLetterOrDigit(ch))
		{
			if (legalChars.indexOf(ch) == -1)
			{
				e.consume();
			}
		}
	}

	public void setURL(String str)
	{
		if (option.equalsIgnoreCase("cache"))
			urlTF.setText(str);
	}

	public String getURL()
	{
		String retStr = urlTF.getText().trim();
		if (!retStr.startsWith(sHttp) && !retStr.startsWith("https://"))
		{
			retStr = sHttp + retStr;
		}
		return retStr;
	}

	private void setGroup()
	{
		// sets the appropriate radio group for the options
		bgrp = new ButtonGroup();
		// A fresh group is made on each call; the radio buttons join it only for the cache option,
		// with No selected by default so getCache returns "No" unless the user or setCache picks
		// Yes.
		if (option.equalsIgnoreCase("Cache"))
		{
			bgrp.add(yesRB);
			bgrp.add(noRB);
			noRB.setSelected(true);
		}
	}

	public void setMachine(String machine)
	{
	}

	public String getMachine()
	{
		return null;
	}

	class SymAction implements java.awt.event.ActionListener
	{
		SymAction()
		{
		}

		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			// One SymAction serves both buttons, so it dispatches on the event source's identity.
			if (object == cokBtn)
				cokBtn_actionPerformed();
			else if (object == ccancelBtn)
				ccancelBtn_actionPerformed();
		}
	}

	void cokBtn_actionPerformed()
	{
		String strError = null;
		// returns the values for cache file into a string array
		String a_docName = null;
		String a_URL;
		a_docName = cnameTF.getText();
		a_docName = a_docName.trim();
		a_URL = urlTF.getText();
		// Checks run in order and stop at the first failure: blank name, blank URL, then a name
		// clash; the message is shown and the dialog stays open for correction.
		if (isEmpty(a_docName))
		{
			strError = "Name field cannot be empty.";
		}
		else if (isEmpty(a_URL))
		{
			strError = "URL field cannot be empty.";
		}
		else if (!(a_docName.equals(fldCur.lxFolderName)) && (lxAct.isExists(fldCur, a_docName)))
		{
			strError = "Folder with this name exists already.";
		}
		else
		{
			values = new String[3];
			values[0] = a_docName;
			if (yesRB.isSelected())
			{
				values[1] = "Yes";
			}
			else
			{
				values[1] = "No";
			}
			// check the url field to see if it starts with http:// or not

			a_URL = urlTF.getText().trim();
			if (!a_URL.startsWith(sHttp) && !a_URL.startsWith("https://"))
			{
				a_URL = sHttp + a_URL;
			}
			values[2] = a_URL;
			// Hiding the modal dialog returns control to the code that showed it, which then reads
			// values.
			setVisible(false);
			return;
		}
		Message(strError);
	}

	void ccancelBtn_actionPerformed()
	{
		// Clearing values makes getValues return null after Cancel.
		values = null;
		isCanceled = true;
		setVisible(false);
	}

	private boolean isEmpty(String a_docName)
	{
		// checks if a non-null string is blank
		if (a_docName != null && a_docName.trim().length() <= 0)
			return true;
		return false;
	}

	void cnameTF_keyTyped(KeyEvent e)
	{
		// The name field accepts letters, digits, hyphen, underscore and space only.
		keyFilter(e, "-_ ");
	}

	class SymKey extends KeyAdapter
	{
		SymKey(DocumentDialog aDocumentDialog)
		{
		}

		public void keyTyped(KeyEvent event)
		{
			Object object = event.getSource();
			// Typed keys from the two text fields go to their own filters; keys from any other
			// source are ignored.
			if (object == cnameTF)
				cnameTF_keyTyped(event);
			else if (object == urlTF)
			{
				urlTF_keyTyped(event);
			}
		}
	}

	private void setCancel(boolean b)
	{
		isCanceled = b;
	}

	class SymWindow extends WindowAdapter
	{
		SymWindow(DocumentDialog aDocumentDialog)
		{
		}

		public void windowActivated(WindowEvent event)
		{
			Object object = event.getSource();
			// Reacts only to activation events of this dialog.
			if (object == DocumentDialog.this)
				DocumentDialog_windowActivated(event);
		}
	}
}
