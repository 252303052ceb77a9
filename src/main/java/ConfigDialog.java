/*
 * Builds a modal dialog that lets the user pick a configuration file already stored on the server
 * and give it a name for the tree. The constructor fetches the server's file list through
 * ConfigLib and drops entries that the caller's existing configurations already use. It then fills
 * a combo box with shortened display names, or sets an error and hides itself before any UI is
 * built. Key and item listeners filter typed characters and keep the name field in step with the
 * combo, and the Finish handler validates the name before hiding the dialog. Callers read the
 * outcome afterwards through getError, isCancelled, getTreeName and the two server file getters.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ConfigDialog extends JDialog implements ActionListener, KeyListener,
	ItemListener {

    private boolean bIsCanceled;
    private LxmpConnection lxmp;
    private String sError;
    private String sNewName;
    private String sFldName;                   // name to be used in tree
    private String[] sArr;
    private String sunDirectory;
    private eSwingButton btnCancel, btnFinish;
    private eSwingComboBox cfgChoice;                   // Existing conf defs which can be added
    private eSwingLabel cfgNameLbl = new eSwingLabel("Configuration Name",
	    120, 22);
    private JTextField cfgNameTf = new eSwingTextField("", 150, 22);
    private String subDirectory;
    /**
     * Becomes true once the user types in the name field; from then on, combo selections no longer
     * overwrite the field.
     */
    private boolean bEditing;
    /**
     * Characters rejected both while typing and on Finish; each check is a plain indexOf against
     * this string.
     */
    private static final String sInvalid = "\\/:*?\"<>|@";

    private void doExit() {
	this.setVisible(false);
    }

    public ConfigDialog(LxmpConnection lxmp, LxActionListener parent, String subDirectory) {
	super(LxPortal.parentFrame, "Add Configuration", true);
	this.lxmp = lxmp;
	this.subDirectory = subDirectory;
	addWindowListener(new java.awt.event.WindowAdapter() {
	    // Closing the window by its frame control counts as cancel, the same as the Cancel button.
	    public void windowClosing(java.awt.event.WindowEvent we) { bIsCanceled = true; } });
	sArr = ConfigLib.getConfigurations(LxPortal.getFullPath(1, subDirectory), 1, this.lxmp);

	String err = null;
	if (sArr == null) {
	    err = "No configuration definition existing.";
	} else if (sArr.length == 1 && sArr[0].startsWith("#error#")) {
	    err = "Failure while retrieving configuration definitions.";
	    if (sArr[0].length() > 7) {
		err = err + "\nError: " + sArr[0].substring(7);
	    }
	}
	if (err != null) {
	    sError = err;
	    // Returning here leaves the components unbuilt, so the error text returned by getError is
	    // the only result of the dialog.
	    sArr = null;
	    doExit();
	    return;
	}

// debugging
	if (LsPars.DEBUG_MODE) {
	    for (int i = 0; i < sArr.length; i++) {
		LxmpUtils.ConsMesg("++ Existing configuration " + i + ": " + sArr[i]);
	    }
	}
// end debugging
	Vector<Configuration> rootChildren = parent.getExistingConfigurations(this.subDirectory, this.lxmp.getShortHostName(), this.lxmp.getPort());
	if (rootChildren != null) {
	    int nRem = 0;
	    int k2;
	    Configuration tempCfg;
	    // Blanks out the first server entry matching each existing configuration's file name and
	    // counts it in nRem; for example [a, b, c] with b already in the tree becomes [a, "", c]
	    // with nRem 1.
	    for (int i = 0; i < rootChildren.size(); i++) {
		tempCfg = rootChildren.elementAt(i);
		String sName = tempCfg.getServerFileName();
		for (k2 = 0; k2 < sArr.length; k2++) {
		    if (sName.equals(sArr[k2])) {
			sArr[k2] = "";
			nRem++;
			break;
		    }
		}
	    }
	    if (nRem > 0) {
		// If every entry was blanked there is nothing left to add, so the dialog reports an error
		// and stops.
		if (nRem >= sArr.length) {
		    sError = "All configurations already in your tree (or Recycle Bin).";
		    doExit();
		    return;
		}
		int j = 0;
		String sName;
		// Compacts the list by copying the non-empty names in order, so [a, "", c] becomes [a, c];
		// the new size is the old length minus nRem.
		String[] sTmp = new String[sArr.length - nRem];
		for (k2 = 0; k2 < sArr.length; k2++) {
		    sName = sArr[k2];
		    if (sName.length() > 0) {
			sTmp[j++] = sName;
		    }
		}
		sArr = sTmp;
	    }
	}

	String infoText = "Configurations already existing on server "
		+ this.lxmp.getShortHostName()
		+ " and not yet in your tree can be added.";

	this.setSize(350, 270);
	this.setResizable(false);

	JPanel infoTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
	JPanel rowOnePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
	JPanel rowTwoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));

	WrappingLabel infoTextLabel = new WrappingLabel(infoText);
	infoTextLabel.setSize(300, 40);
	infoTextLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

	infoTextPanel.add(infoTextLabel);

	rowOnePanel.add(cfgNameLbl);
	rowOnePanel.add(cfgNameTf);
	cfgNameTf.addKeyListener(this);

	JPanel rowPanel = new JPanel(new BorderLayout(10, 10));

	JPanel pnlNew = new JPanel();
	pnlNew.setBorder(new EtchedBorder());

	eSwingLabel lblExists = new eSwingLabel("Existing Definitions", 120, 22);
	cfgChoice = new eSwingComboBox(150, 22);
	// Combo entries are display names, but their indices match sArr, so Finish can map the
	// selected index back to the real server file name.
	for (int i = 0; i < sArr.length; i++) {
	    cfgChoice.addItem(stripName(sArr[i]));
	}
	cfgChoice.addItemListener(this);
	// Preselects the first entry and copies its display name into the name field as a default.
	if (sArr.length > 0) {
	    int ix = 0;
	    String sName = (String) cfgChoice.getItemAt(ix);
	    cfgNameTf.setText(sName);
	    cfgChoice.setSelectedIndex(0);
	} else {
	    cfgChoice.setSelectedIndex(-1);
	}

	rowTwoPanel.add(lblExists);
	rowTwoPanel.add(cfgChoice);

	btnCancel = new eSwingButton("Cancel");
	btnCancel.setToolTipText("Cancel add configuration");
	btnCancel.addActionListener(this);

	btnFinish = new eSwingButton("Finish");
	btnFinish.setToolTipText("Complete add configuration");
	btnFinish.addActionListener(this);

	JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	btnPanel.add(btnCancel);
	btnPanel.add(btnFinish);
	btnPanel.requestDefaultFocus();

	rowPanel.add(infoTextPanel, BorderLayout.NORTH);
	rowPanel.add(rowOnePanel, BorderLayout.CENTER);
	rowPanel.add(rowTwoPanel, BorderLayout.SOUTH);

	pnlNew.add(rowPanel);
	this.getContentPane().setLayout(new BorderLayout());
	this.getContentPane().add(pnlNew, BorderLayout.CENTER);
	this.getContentPane().add(btnPanel, BorderLayout.SOUTH);

	LxPortal.setDialogLocation(this);
	cfgNameTf.requestFocus();
	this.validate();
    }

    @Override

    public void keyTyped(KeyEvent e) {
	// Only the name field is filtered, and backspace always passes so the user can still shorten
	// the text.
	if (e.getSource() != cfgNameTf) {
	    return;
	}

	bEditing = true;

	char cKey = e.getKeyChar();
	if (cKey == KeyEvent.VK_BACK_SPACE) {
	    return;
	}

	// check max length
	String sHelp = cfgNameTf.getText();
	if (sHelp != null) {
	    // Blocks further characters once the trimmed text reaches 50 characters; Finish repeats
	    // the length and character checks on the whole text.
	    if (sHelp.trim().length() >= 50) {
		e.consume();
		return;
	    }
	}

	// Consuming the event stops the character from reaching the field.
	if (sInvalid.indexOf((int) cKey) >= 0) {     // invalid characters
	    e.consume();
	    return;
	}
    }

    @Override

    public void keyPressed(KeyEvent e) {
    }

    public void itemStateChanged(ItemEvent e) {
	if (e.getStateChange() == ItemEvent.SELECTED) {
	    if (e.getSource() == cfgChoice) {
		int ix = cfgChoice.getSelectedIndex();
		if (ix >= 0) {
		    // Once the user has typed a name, changing the selection keeps the typed name.
		    if (!bEditing) {
			String sName = (String) cfgChoice.getSelectedItem();
			cfgNameTf.setText(sName);
		    }
		}
	    }
	}
    }

    public boolean isCancelled() {
	doExit();
	return bIsCanceled;
    }

    public String getTreeName() {
	return sFldName;
    }

    // strips ".txt" and the owner/host suffix from a server file name
    private String stripName(String s) {
	String s2 = "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
	if (s.endsWith(".txt")) {
	    int nLen = s.length();
	    s = s.substring(0, nLen - 4);
	}

	if (s.endsWith(s2)) {
	    int nLen = s2.length();
	    s = s.substring(0, s.length() - nLen);
	} else {
	    s2 = "@" + LxPortal.sHostName;
	    if (s.endsWith(s2)) {
		int nLen = s2.length();
		s = s.substring(0, s.length() - nLen).replace('@', '#');
	    }
	}

	return s;
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == btnCancel) {
	    bIsCanceled = true;
	    doExit();
	    return;
	}

	if (e.getSource() == btnFinish) {
	    // Blank text counts as missing; each failed check shows a message and leaves the dialog
	    // open with focus on the name field.
	    String sName = cfgNameTf.getText();
	    if (sName != null) {
		sName = sName.trim();
		if (sName.length() <= 0) {
		    sName = null;
		}
	    }
	    if (sName == null) {
		MyMsg("Please specify a name for this configuration.");
		cfgNameTf.requestFocus();
		return;
	    }

	    if (sName.length() > 50) {
		MyMsg("A name should not exceed 50 characters.");
		cfgNameTf.requestFocus();
		return;
	    }

	    if (invalidChars(sName)) {
		MyMsg("A name should not contain special characters.");
		cfgNameTf.requestFocus();
		return;
	    }
	    // The tree name is the typed text, while the server file name is taken from the selected
	    // combo entry, replacing the provisional name plus ".txt".
	    sFldName = sName;
	    sNewName = sName + ".txt";
	    int nSel = cfgChoice.getSelectedIndex();
	    if (nSel >= 0 && nSel <= sArr.length) {
		sNewName = sArr[nSel];
	    } else {
		MyMsg("Please select a configuration");
		return;
	    }
	    doExit();
	    return;
	}
    }

    @Override

    public void keyReleased(KeyEvent e) {
    }

    private boolean invalidChar(char c) {
	if (sInvalid.indexOf((int) c) >= 0) {
	    return true;
	}
	return false;
    }

    private void MyMsg(String s) {
	MessageDialog.okMessage("Add Configuration", s, this);
    }

    private boolean invalidChars(String name) {
	for (int i = 0; i < name.length(); i++) {
	    if (ConfigDialog.sInvalid.indexOf((int) name.charAt(i)) >= 0) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Joins the subdirectory given to the constructor with the chosen server file name, so it is
     * meaningful only after Finish has succeeded.
     */
    public String getServerFilePath() {
	return subDirectory + "/" + sNewName;
    }

    /**
     * When an error is reported, the connection reference is dropped as well.
     */
    public String getError() {
	if (sError != null) {
	    lxmp = null;
	}
	return sError;
    }

    public String getServerFileName() {
	return sNewName;
    }
}
