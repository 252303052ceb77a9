/*
 * Swing panel for choosing a log directory and a set of trace options, then starting, changing or
 * stopping the portal's logging through LxPortal's static state. The constructor reads
 * LxPortal.debugLevel and debugPath once into the original* fields, and ticks each checkbox whose
 * bit is set in that level. actionPerformed routes each button by its action command. Start/Change
 * checks the checkboxes and the path, opens the logger and stores dbgMode, dbgPath and dbgLevel.
 * Stop stores the last active settings with mode 0 and closes the logger. The original* fields
 * always hold what is currently applied, so later clicks compare against them.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EllesLogPanel extends JPanel implements ActionListener {
  private eSwingPanelFrame topPanel;
  eSwingPanelFrame topBottomPnl;
  JPanel topLogPanel, bottomLogPanel, messagePanel, buttonPanel;
  eSwingLabel jlPath;
  JTextField jtFilePath;
  eSwingButton jbtBrowse, jbtStart, jbtStop, jbtClose;
  /**
   * One checkbox per entry of chkInfo, sharing its index with checkboxNames and chkInfo.
   */
  eSwingCheckBox jchArr[];
  eSwingButton jbtTraceAll, jbtTraceNone;
  JOptionPane jop;
  private String logFilePath;
  private int debugLevel;
  /**
   * Level currently applied to the logger; Change compares against it to skip reopening, and Stop
   * saves it back.
   */
  private int originalDebugLevel = 0;
  /**
   * Path currently applied to the logger; it decides whether the writability probe runs and
   * whether a Change reopens the logger.
   */
  private String originalDebugPath = "";
  private URL urlCustSetup;
  private ProfileMain parent;
  String[] checkboxNames = {"Flow", "Information",
       "Warning","Error_Low","Error_Medium","Error_High",
       "Error_Critical"};
  /**
   * Bit value for each checkbox; index i matches checkboxNames[i] and jchArr[i].
   */
  int[] chkInfo;

  /** Creates a new EllesLogPanel instance. */
  public EllesLogPanel(ProfileMain parent) {
    this.parent = parent;
    // trace level bits, one per checkbox
    chkInfo = new int[]{1, 2, 4, 8, 16, 32, 64};
    int wfrm, hfrm;
    // Without a parent, the panel's own bounds are used, and they are still empty before layout.
    if (parent != null) {
      wfrm  = parent.getSize().width;
      hfrm  = parent.getSize().height;
    } else {
      wfrm  = this.getBounds().width;
      hfrm  = this.getBounds().height;
    }
    topPanel = new eSwingPanelFrame(wfrm, hfrm, "Log Information");
    topLogPanel = new JPanel();
    messagePanel = new JPanel();
    bottomLogPanel = new JPanel();
    buttonPanel = new JPanel();
    topBottomPnl = new eSwingPanelFrame("Trace Details");
    jop = new JOptionPane();

    jlPath = new eSwingLabel("Path");
    jtFilePath = new JTextField(20);
    jbtBrowse = new eSwingButton("Browse");
    jbtTraceAll = new eSwingButton("Set All");
    jbtTraceAll.setToolTipText("Press here to select all trace options");
    jbtTraceNone = new eSwingButton("Reset");
    jbtTraceNone.setToolTipText("Press here to unselect all trace options");
    jbtBrowse.addActionListener(this);
    jbtTraceAll.addActionListener(this);
    jbtTraceNone.addActionListener(this);

    jbtStart = new eSwingButton("Start");
    jbtStart.addActionListener(this);

    jbtStop = new eSwingButton("Stop");
    jbtStop.setToolTipText("Press here to save settings and stop logging facility");
    jbtStop.addActionListener(this);

    jbtTraceAll.setNextFocusableComponent(jbtTraceNone);
    jbtTraceNone.setNextFocusableComponent(jbtStart);
    jbtStart.setNextFocusableComponent(jbtStop);
    jbtStop.setNextFocusableComponent(jbtTraceAll);

    jbtClose = new eSwingButton("Close");
    jbtClose.setToolTipText("Press here to close customization without including NEW changes");
    jbtClose.addActionListener(this);

    // Sized from chkInfo, so checkboxNames needs at least as many entries or the loop below fails.
    jchArr = new eSwingCheckBox[chkInfo.length];
    topLogPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 5));
    topLogPanel.add(jlPath);
    topLogPanel.add(jtFilePath);
    topLogPanel.add(jbtBrowse);

    bottomLogPanel.setLayout(new GridLayout(2,1,7,10));

    originalDebugLevel = LxPortal.debugLevel;
    originalDebugPath = LxPortal.debugPath;
    debugLevel = originalDebugLevel;
    logFilePath = originalDebugPath;
    for (int ii = 0; ii < chkInfo.length;ii++){
      jchArr[ii] = new eSwingCheckBox(checkboxNames[ii], false);
      bottomLogPanel.add(jchArr[ii]);
      // For example, a stored level of 5 (binary 101) ticks Flow (1) and Warning (4) and leaves
      // the rest clear.
      if ((chkInfo[ii] & debugLevel) != 0) {
       jchArr[ii].setSelected(true);
      }
    }
    if (originalDebugPath.length() >=0) {
     jtFilePath.setText(originalDebugPath);
    }
    // A nonzero debugMode means logging is already running, so the panel opens with Change shown
    // and Stop enabled.
    adjustActionButtons(LxPortal.debugMode);

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
    buttonPanel.add(jbtClose);

    topBottomPnl.setLayout(new GridLayout(2,1,7, 10));
    topBottomPnl.add(topLogPanel);
    topBottomPnl.add(bottomLogPanel);

    Container tmpP = new JPanel();
    tmpP.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 15));
    tmpP.add(messagePanel);
    tmpP.add(topBottomPnl);

    Container tmpP1 = new JPanel();
    tmpP1.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
    tmpP1.add(jbtTraceAll);
    tmpP1.add(jbtTraceNone);
    tmpP1.add(jbtStart);
    tmpP1.add(jbtStop);

    topPanel.setLayout(new BorderLayout(10, 30));
    topPanel.add(tmpP, BorderLayout.CENTER);
    topPanel.add(tmpP1, BorderLayout.SOUTH);
    this.setLayout(new BorderLayout());
    this.add(topPanel, BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);

  }
  public void actionPerformed(ActionEvent evt) {
    String strArg = evt.getActionCommand();
    // Action commands follow the button labels, and adjustActionButtons flips the Start button's
    // label to "Change", which is why both words are tested below.
    if (strArg.equalsIgnoreCase("Stop")) {
       // The settings are saved before debugLevel is zeroed, so the stored dbgLevel keeps the last
       // active level. The path and level saved are the ones in use, not any unapplied entry.
       logFilePath = originalDebugPath;
       debugLevel = originalDebugLevel;
       saveChangedParams("0");
       LxPortal.writeLog(this, "logging disabled on request", 2);
       LxPortal.closePortalLogger();
       debugLevel = 0;
       adjustActionButtons(0);
       return;
    }
    if (strArg.equalsIgnoreCase("Start") ||
        strArg.equalsIgnoreCase("Change")) {
       // With no box ticked the level is 0, and the request is refused before any path check.
       debugLevel = getCheckboxInfo();
       if (debugLevel == 0) {
         okMessage("Please select one or more trace options.");
         return;
       }
       logFilePath = jtFilePath.getText();
       if (logFilePath != null ) {
          logFilePath = logFilePath.trim();
       }
       if (logFilePath == null || logFilePath.length() <= 0) {
        okMessage("Please specify directory for logging.");
        return;
       }
       boolean change = false;
       // When logging is already on with the same path, only a changed level is stored, and the
       // logger stays open as it is. A different path falls through, reopens the logger at the new
       // place and is flagged by change.
       if ( LxPortal.debugMode != 0) {
        if (logFilePath.equals(originalDebugPath)) {
          if (debugLevel == originalDebugLevel) {
            // nothing to do
          } else {
            LxPortal.setupParams(1, "dbgLevel", new Integer(debugLevel).toString());
            originalDebugLevel = debugLevel;
            okMessage("Trace details changed.");
            adjustActionButtons(1);
          }
          return;
        } else {
          change = true;
        }
       }
       // sDir is kept without a trailing separator for the existence check, while logFilePath gets
       // one. For example, "C:\logs" gives logFilePath "C:\logs\" and sDir "C:\logs"; "C:\logs\"
       // gives the same pair.
       String sDir = logFilePath;
       if (!logFilePath.endsWith(File.separator)) {
          logFilePath = logFilePath + File.separator;
          jtFilePath.setText(logFilePath);
       } else {
          sDir = sDir.substring(0, sDir.length() - 1);
       }
       if (!NetworkUtilities.existsFile(sDir)) {
          okMessage("Directory " + sDir + " doesn't exist" );
          return;
       }

       // check that the directory is writable
       if (!logFilePath.equals(originalDebugPath)) {
          try {
            String sTmp = sDir + File.separator + "Portal.tmp";
            OutputStreamWriter outs  = NetworkUtilities.WriteASCII(sTmp);
            if (outs == null) {
              okMessage("Invalid directory for log file [" + sDir + "]");
              return;
            }
            outs.close();
            NetworkUtilities.deleteFile(sTmp);
          } catch (Exception ee) {
            ee.printStackTrace();
            okMessage(ee.getMessage() + ".");
            return;
          }
       }
       // If opening fails, the buttons return to the Start state and nothing is stored or recorded
       // as applied.
       if (! LxPortal.openPortalLogger(logFilePath, debugLevel)) {
         adjustActionButtons(0);
         okMessage("Failure while starting logging facility.");
         return;
       }
       // Settings are stored and the original* fields updated only after the logger opened, so
       // they describe the running setup.
       saveChangedParams("1");
       originalDebugLevel = debugLevel;
       originalDebugPath = logFilePath;
       LxPortal.writeLog(this, "logging activated/changed on request", 2);
       if (change) {
          okMessage("Logging file changed.");
       }
       adjustActionButtons(1);
    } else if (strArg.equalsIgnoreCase("Close")) {
       // Close leaves the logging state as it is and drops any edits not yet applied.
       parent.destroy();
       parent.edtl.unloadContent(parent.appletIndex);
    } else if (strArg.equalsIgnoreCase("Browse")) {
      String strO = jtFilePath.getText();
      if (strO == null || strO.trim().length() <= 0) {
        // An empty field falls back to the last applied path as the dialog's starting directory.
        strO = originalDebugPath;
      }
      String strRet = NetworkUtilities.getDirectoryPath(LxPortal.parentFrame,
                                               "Select Logging Directory",strO);
      // A null result leaves the field and logFilePath unchanged.
      if (strRet == null) return;
      if (!strRet.endsWith(File.separator)) {
        strRet = strRet + File.separator;
      }
      jtFilePath.setText(strRet);
      logFilePath = jtFilePath.getText();
    }
    // Set All and Reset are tested separately from the chain above and only change the checkboxes;
    // the level takes effect on the next Start or Change.
    if (strArg.equalsIgnoreCase("Set All")) {
        for (int ii=0; ii<chkInfo.length;ii++) {
            jchArr[ii].setSelected(true);
        }
    } else if (strArg.equalsIgnoreCase("Reset")) {
        for (int ii=0; ii<chkInfo.length;ii++) {
            jchArr[ii].setSelected(false);
        }
    }
  }/*End Action performed*/
  /**
   * ORs together the bit of each ticked checkbox. For example, Flow, Warning and Error_High give 1
   * | 4 | 0x20 = 37. The switch uses the same values as chkInfo.
   */
  private int getCheckboxInfo() {
      int iAssign = 0;
      for (int ii=0; ii<chkInfo.length;ii++) {
          if (jchArr[ii].isSelected()) {
          switch (ii) {
              case 0: iAssign = iAssign | 1;
                  break;
               case 1: iAssign = iAssign | 2;
                  break;
               case 2: iAssign = iAssign | 4;
                  break;
               case 3: iAssign = iAssign | 8;
                  break;
               case 4: iAssign = iAssign | 0x10;
                  break;
               case 5: iAssign = iAssign | 0x20;
                  break;
               case 6: iAssign = iAssign | 0x40;
                  break;
          }
          }
      }
      return iAssign;
  }
  /**
   * A flag of 0 shows Start with Stop disabled; any other value shows Change with Stop enabled.
   * Start stays enabled in both cases.
   */
  private void adjustActionButtons(int iFlag) {
    jbtStart.setEnabled(true);
    if (iFlag == 0) {
       jbtStart.setText("Start");
       jbtStart.setToolTipText("Press here to save changed settings and start logging facility");
       jbtStop.setEnabled(false);
    } else {
      jbtStart.setText("Change");
      jbtStart.setToolTipText("Press here to save changed settings and adjust logging facility");
      jbtStop.setEnabled(true);
    }
  }
  private void okMessage(String strMsg) {
                // The parent's title becomes the dialog title, so this needs a non-null parent.
                MessageDialog.okMessage(parent.getTitle(), strMsg);
  }
  /**
   * Writes the current logFilePath and debugLevel fields, so callers set those fields before
   * calling it.
   */
  private void saveChangedParams(String strMode) {
      LxPortal.setupParams(0, "dbgMode", strMode);
      LxPortal.setupParams(0, "dbgPath", logFilePath);
      LxPortal.setupParams(1, "dbgLevel", new Integer(debugLevel).toString());
  }
}
