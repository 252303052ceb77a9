/*
 * Modal dialog showing a short message with OK, an optional Cancel, and a Details button that
 * enlarges the window to reveal a scrollable text area. When an exception is passed, its stack
 * trace becomes the details text and a fixed message replaces the given one. Otherwise the
 * caller's message and details are shown. The constructor builds everything and calls show, so it
 * blocks until the dialog closes, and returnId then tells which button closed it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

public class ExceptionDialog extends JDialog implements ActionListener {

    private static final int iBtnW = 90;
    private static final int iBtnH = 23;
    private static final int iHeight = 150;
    private static final int iWidth = 400;
    private eSwingButton okButton = new eSwingButton("OK", iBtnW, iBtnH);
    private eSwingButton details  = new eSwingButton("Details >>", iBtnW, iBtnH);
    private eSwingButton cancel  = new eSwingButton("Cancel", iBtnW, iBtnH);
    private eSwingPanel tmpPanel;
    /**
     * True while the details panel is hidden; each Details click flips it.
     */
    private boolean toggle;
    private boolean bAcceptCancel;
    /**
     * Width and height of the expanded dialog, worked out once in the constructor from the text's
     * preferred size.
     */
    private int iWtxt;
    private int iHtxt;
    /**
     * 1 after OK and 0 after Cancel. It starts at 0 when Cancel is offered and at 1 otherwise,
     * which is the value left if the window is closed another way.
     */
    protected int returnId;

    /**
     * Creates new form ExceptionDialog
     * @param cause the exception to display in stack trace and explain
     */
    public ExceptionDialog(Exception cause, String strMessage, String strDetails, boolean bAcceptCancelBtns, String strTitle) {
        super(LxPortal.parentFrame, strTitle, true);
        this.setSize(iWidth, iHeight);
        this.setResizable(false);
        LxPortal.setDialogLocation(this);
        this.bAcceptCancel = bAcceptCancelBtns;
	this.returnId = 1;
        if (bAcceptCancel) {
	  this.returnId = 0;
        }

        // get a description of the error
	String strDescription = strMessage;
        String strTrace = strDetails;
	if (cause != null) {
         strDescription = "An unhandled exception has occurred.\n" + "Click Details button for more information.";
         StringWriter sw = new StringWriter();
         cause.printStackTrace(new PrintWriter(sw));
         strTrace = sw.getBuffer().toString();
        }
        this.getContentPane().setLayout(new BorderLayout());// top level panel will stack these components
        WrappingLabel wrLabel = new WrappingLabel(strDescription);
        // The message area is 35 px shorter than the dialog, and the label inside it is a further
        // 30 px shorter, leaving room for the buttons.
        Container pnl = new eSwingPanel(new BorderLayout(5, 5), iWidth, iHeight - 35, false);
        int iH = iHeight - 65;
        eSwingPanel tmpLabel = new eSwingPanel(new BorderLayout(), iWidth, iH, false);
        tmpLabel.setMinimumSize(new Dimension(iWidth, iH));
        tmpLabel.setPreferredSize(new Dimension(iWidth, iH));
        Component cp = new JLabel(" ");
        cp.setSize(10, 20);
        tmpLabel.add(cp, BorderLayout.WEST);
        tmpLabel.add(wrLabel, BorderLayout.CENTER);
        pnl.add(tmpLabel, BorderLayout.CENTER);

        okButton.addActionListener(this);
        details.addActionListener(this);
        cancel.addActionListener(this);
        eSwingPanel btnPanel = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5), iWidth, iBtnH + 12, false);
        btnPanel.setSize(new Dimension(iWidth, iBtnH + 7));
        btnPanel.add(okButton);
        if (bAcceptCancel) btnPanel.add(cancel);// Cancel
        btnPanel.add(details);
        pnl.add(btnPanel, BorderLayout.SOUTH);
        // start panel with stack trace
        JTextArea textBox = new JTextArea(strTrace);
        BevelBorder bvlBorder = new BevelBorder(BevelBorder.LOWERED, Color.white, SystemColor.controlShadow, Color.gray, SystemColor.controlShadow);
        textBox.setEditable(false);
        LxPortal.setMainFont(textBox);

        // size of the expanded dialog, bounded
        iWtxt = textBox.getPreferredSize().width;
        iHtxt = textBox.getPreferredSize().height;
        if (iHtxt < 100) {
          iHtxt = 100;
        } else if (iHtxt > 300) {
          iHtxt = 300;
        }
        iHtxt += iHeight;
        if (iWtxt < iWidth) {
          iWtxt = iWidth;
        } else if (iWtxt > (iWidth + 200)) {
          iWtxt = iWidth + 200;
        }
        JScrollPane scrollPane = new JScrollPane(textBox);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(bvlBorder);
        // Based on the dialog width set above, 20 px narrower so the details panel fits inside.
        int iWtmp = this.getBounds().width - 20;
        tmpPanel = new eSwingPanel(new BorderLayout(), iWtmp, 200, false);
        tmpPanel.setMinimumSize(new Dimension(iWtmp, 200));
        tmpPanel.setPreferredSize(new Dimension(iWtmp, 200));
        tmpPanel.add(scrollPane, BorderLayout.CENTER);
        this.getContentPane().add(pnl,BorderLayout.NORTH);
        this.getContentPane().add(tmpPanel, BorderLayout.CENTER);
        tmpPanel.setVisible(false);// stack trace hidden until Details is pressed

        toggle =  true;
        // show blocks on this modal dialog until dispose, so returnId is final by the time the
        // constructor returns.
        this.show();
    }

    public ExceptionDialog(Exception e) {
        // Exception-only form: no Cancel button, and the title is built from the portal name.
        this(e,null,null,false,LxPortal.sPortalName + " Message");
    }
    public ExceptionDialog(String strMessage, String strDetails,
                           boolean bAcceptCancelBtns) {
        this(null,strMessage,strDetails,bAcceptCancelBtns,LxPortal.sPortalName + " Message");
    }
    public ExceptionDialog(String strTitle, String strMessage, String strDetails) {
    	this(null,strMessage,strDetails,false,strTitle);
    }
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource() == okButton){
            returnId = 1;
            dispose();
        }else if (evt.getSource() == details) {
            // The collapsed state returns to the fixed size and locks resizing; the expanded state
            // uses the clamped size and allows resizing.
            if (!toggle) {
                details.setText("Details >>");
                this.setSize(iWidth, iHeight);
                tmpPanel.setVisible(false);
                this.setResizable(false);
                toggle = true;
            } else {
                details.setText("<< Details");
                this.setSize(iWtxt, iHtxt);
                tmpPanel.setVisible(true);
                this.setResizable(true);
                toggle = false;
            }
            doLayout();
            repaint();
        } else if (evt.getSource() == cancel) {
            returnId = 0;
            dispose();
        }
    }
}
