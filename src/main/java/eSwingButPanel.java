/*
 * A right-aligned wizard button bar: Back, Next, Finish and Cancel sit in a fixed 320 by 30 inner
 * panel. Listeners added through addSwingButPanelListener receive events from all four buttons,
 * and keyboard focus cycles Back, Next, Finish, Cancel and back to Back. cancelToOk and okToCancel
 * switch the Cancel button between an OK exit and a Cancel label.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class eSwingButPanel extends JPanel implements java.awt.event.ActionListener {
    public eSwingButton btnBack;
    public eSwingButton btnNext;
    public eSwingButton btnCancel;
    public eSwingButton btnFinish;
    private eSwingPanel btnPanel;
    
    public void setBackEnabled(boolean be) {
        btnBack.setEnabled(be);
    }
    
    public eSwingButPanel() {
        setLayout(new FlowLayout(FlowLayout.RIGHT));
        btnBack = new eSwingButton("<Back");
        btnBack.setToolTipText("Press here to go to the previous screen");
        btnNext = new eSwingButton("Next>");
        btnNext.setToolTipText("Press here to go to the next screen");
        btnFinish = new eSwingButton("Finish");
        btnFinish.setToolTipText("Press here to run the application");
        btnCancel = new eSwingButton("Cancel");
        btnCancel.setToolTipText("Press here to quit the service");
        btnPanel = new eSwingPanel(320, 30, false);
        btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        btnPanel.add(btnBack);
        btnPanel.add(btnNext);
        btnPanel.add(btnFinish);
        btnPanel.add(btnCancel);
        btnBack.setNextFocusableComponent(btnNext);
        btnNext.setNextFocusableComponent(btnFinish);
        btnFinish.setNextFocusableComponent(btnCancel);
        // Closes the focus cycle so tabbing past Cancel returns to Back.
        btnCancel.setNextFocusableComponent(btnBack);
        add(btnPanel);
    }
    
    public void setCancelEnabled(boolean be) {
        btnCancel.setEnabled(be);
    }
    
    public void setCancelText(String s) {
        btnCancel.setText(s);
    }
    
    /**
     * One listener serves all four buttons, so it must tell them apart, for example by comparing
     * the event source with the public button fields.
     */
    public void addSwingButPanelListener(ActionListener l) {
        btnBack.addActionListener(l);
        btnNext.addActionListener(l);
        btnCancel.addActionListener(l);
        btnFinish.addActionListener(l);
    }
    
    public void cancelToOk() {
        btnCancel.setText("OK");
        btnCancel.setToolTipText("Normal exit");
    }
    
    public void actionPerformed(java.awt.event.ActionEvent ev) {
        // Re-dispatches the event to the container holding this panel, so it needs a parent at
        // call time.
        getParent().dispatchEvent(ev);
    }
    
    public void setNextEnabled(boolean be) {
        btnNext.setEnabled(be);
    }
    
    public void setFinishEnabled(boolean be) {
        btnFinish.setEnabled(be);
    }
    
    public void okToCancel() {
        btnCancel.setText("Cancel");
        btnCancel.setToolTipText("Press here to quit the service");
    }
    
    /**
     * true disables Finish and Back together; false enables both again whatever their state was
     * before.
     */
    public void progressDisable(boolean bd) {
        if (bd) {
            btnFinish.setEnabled(false);
            btnBack.setEnabled(false);
        } else {
            btnFinish.setEnabled(true);
            btnBack.setEnabled(true);
        }
    }
    
}
