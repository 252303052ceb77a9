/*
 * Lets the user edit the mail settings held by a shared Mailer and store them. The constructor
 * builds the form and calls initMailSettings, which copies the Mailer's values into snapshot
 * fields and into the controls. Pressing Apply runs the blank-field checks first, then
 * validateData. It then compares the form with the snapshot and, only if something differs, runs
 * setMailSettings. That step copies the form into the Mailer, asks it to write the settings, and
 * reports the result in a message dialog. The snapshot is refreshed only after a successful write.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MailDetails extends JPanel implements ActionListener
{
    private eSwingLabel smtp_srv_Label;
    private eSwingLabel port_Label;
    private eSwingLabel from_Label;
    private eSwingLabel to_Label;
    private eSwingLabel subject_Label;
    private eSwingLabel optLabel;
    private eSwingLabel body_Label;
    private JTextField smtp_srv_TF;
    private JTextField port_TF;
    private JTextField to_TF;
    private JTextField subject_TF;
    private JTextField from_TF;
    private JTextArea jtMailBody;

    /**
     * These fields hold the values last loaded from or written to the Mailer. mailSettingsChanged
     * compares the form against them, so they change only in initMailSettings or after a
     * successful write.
     */
    private String smtpServer;
    private int smtpPort;
    private String mailFrom;
    private String mailTo;
    private String mailSubject;
    private String mailBody;
    private int intMailSettings = -1;

    private JScrollPane jscrollPane;
    private JPanel tfPanel;
    private JPanel bodyPanel;

    private eSwingComboBox jcMode = new eSwingComboBox(165,23);
    private eSwingButton applyBtn;

    private eSwingPanel pnlTemp;
    private eSwingPanel pnlRow;
    private eSwingPanel pnlEmpty;
    private Mailer mailer;
    private String title;

    /**
     * Copies the form into the shared Mailer and asks it to persist. It returns the text to show:
     * the success message when writeMailSettings returns null, otherwise the error text. If the
     * write fails, the Mailer keeps the new values while the snapshot keeps the old ones, so the
     * next Apply still sees a change.
     */
    private String setMailSettings()
    {
        mailer.smtpServer = smtp_srv_TF.getText().trim();
        // The port text is not trimmed here because dataInvalid has already written the trimmed
        // text back into the field, and validateData has confirmed that it parses.
        mailer.smtpPort = new Integer(port_TF.getText()).intValue();
        mailer.mailFrom = from_TF.getText().trim();
        mailer.mailTo = to_TF.getText().trim();
        mailer.mailSubject = subject_TF.getText().trim();
        mailer.mailBody = jtMailBody.getText();
        int selectedMode = jcMode.getSelectedIndex();
        // An index of -1 means nothing is selected, and the Mailer then keeps its current mode.
        if(selectedMode >= 0)
            mailer.mode = selectedMode;

        String outPut = mailer.writeMailSettings();

        // A null result from writeMailSettings means success.
        if(outPut == null)
        {
            smtpServer = mailer.smtpServer;
            smtpPort = mailer.smtpPort;
            mailFrom = mailer.mailFrom;
            mailTo = mailer.mailTo;
            mailSubject = mailer.mailSubject;
            mailBody = mailer.mailBody;
            intMailSettings = mailer.mode;

            outPut = "Mail settings written.";
        }

        return outPut;
    }

    /**
     * Checks only that the port is a positive int and that the 'To' address passes
     * LxmpUtils.validateEmailAddr. The first failure shows a message, focuses that field and
     * returns false.
     */
    private boolean validateData()
    {
        try
        {
            // Zero and negatives go to the same catch as unparsable text, so "0" or "-25" give the
            // same message as "abc".
            if(Integer.parseInt(port_TF.getText().trim()) <= 0)
                throw new NumberFormatException();
        }
        catch(NumberFormatException nFE)
        {
            okMessage("Please specify a (positive) number for SMTP port.");
            port_TF.requestFocus();
            return false;
        }

        if(!LxmpUtils.validateEmailAddr(to_TF.getText().trim()))
        {
            okMessage("Please enter valid e-mail address in 'To' field.");
            to_TF.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds three label/field rows in a 3x1 grid at the top, the scrollable body text in the
     * centre and Apply at the bottom. It then fills every control from the Mailer, so the Mailer's
     * settings must already be loaded.
     */
    public MailDetails(int totalWidth, int totalHeight, Mailer mailer, String title)
    {
        this.mailer = mailer;
        this.title = title;

        JPanel panel;

        smtp_srv_Label = new eSwingLabel("SMTP Server");
        smtp_srv_Label.setBounds(0, 0, 70, 23);

        port_Label = new eSwingLabel("Port");
        port_Label.setBounds(0, 0, 40, 23);

        from_Label = new eSwingLabel("From");
        from_Label.setBounds(0, 0, 70, 23);

        to_Label = new eSwingLabel("To");
        to_Label.setBounds(0, 0, 40, 23);

        subject_Label = new eSwingLabel("Subject");
        subject_Label.setBounds(0, 0, 70, 23);

        optLabel = new eSwingLabel("Mode");
        optLabel.setBounds(0, 0, 40, 23);

        body_Label = new eSwingLabel("Optional body text");
        body_Label.setBounds(0, 0, 120, 23);

        smtp_srv_TF = new JTextField(15);
        port_TF = new JTextField(6);
        from_TF = new JTextField(15);
        to_TF = new JTextField(15);
        subject_TF = new JTextField(15);
        jtMailBody = new JTextArea(6,50);

        // Long body text wraps at word boundaries instead of scrolling sideways.
        jtMailBody.setLineWrap(true);
        jtMailBody.setWrapStyleWord(true);

        // The item order matters because the selected index is stored as Mailer.mode. Indexes 0, 1
        // and 2 must stay aligned with SEND_ALWAYS, ASK_ALWAYS and NEVER_SEND.
        jcMode.addItem("Mail output automatically");
        jcMode.addItem("Prompt before mailing output");
        jcMode.addItem("Always download output");
        // This is the default choice; initMailSettings overrides it only when the Mailer holds one
        // of the three valid modes.
        jcMode.setSelectedIndex(0);

        jscrollPane = new JScrollPane(jtMailBody);

        setSize(totalWidth,totalHeight);

        tfPanel = new JPanel();
        bodyPanel = new JPanel();
        bodyPanel.setLayout(new BorderLayout());
        bodyPanel.setSize(totalWidth,totalHeight/2);

        setLayout(new BorderLayout());

        int width = tfPanel.getBounds().width;
        tfPanel.setLayout(new GridLayout(3,1));

        pnlRow = new eSwingPanel(width, 30, false);
        pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

        pnlTemp = new eSwingPanel((width-20)/2, 30, false);
        pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlTemp.add(smtp_srv_Label);
        pnlTemp.add(smtp_srv_TF);
        pnlRow.add(pnlTemp);

        pnlTemp = new eSwingPanel((width-20)/2, 30, false);
        pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlTemp.add(port_Label);
        pnlTemp.add(port_TF);
        pnlRow.add(pnlTemp);

        tfPanel.add(pnlRow);

        pnlRow = new eSwingPanel(width, 30, false);
        pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

        pnlTemp = new eSwingPanel((width-20)/2, 30, false);
        pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlTemp.add(from_Label);
        pnlTemp.add(from_TF);
        pnlRow.add(pnlTemp);

        pnlTemp = new eSwingPanel((width-20)/2, 30, false);
        pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlTemp.add(to_Label);
        pnlTemp.add(to_TF);
        pnlRow.add(pnlTemp);

        tfPanel.add(pnlRow);

        pnlRow = new eSwingPanel(width, 30, false);
        pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

        pnlTemp = new eSwingPanel((width-20)/2, 30, false);
        pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlTemp.add(subject_Label);
        pnlTemp.add(subject_TF);
        pnlRow.add(pnlTemp);

        pnlTemp = new eSwingPanel((width-20)/2, 30, false);
        pnlTemp.add(optLabel);
        pnlTemp.add(jcMode);
        pnlRow.add(pnlTemp);

        tfPanel.add(pnlRow);


        bodyPanel.add(jscrollPane,BorderLayout.CENTER);

        pnlTemp = new eSwingPanel((bodyPanel.getBounds().width),30,false);
        pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        pnlTemp.add(body_Label);
        bodyPanel.add(pnlTemp,BorderLayout.NORTH);

        add(tfPanel, BorderLayout.NORTH);
        add(bodyPanel, BorderLayout.CENTER);

        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));

        applyBtn = new eSwingButton("Apply");
        applyBtn.addActionListener(this);

        panel.add(applyBtn);

        add(panel,BorderLayout.SOUTH);

        smtp_srv_TF.setToolTipText("Enter SMTP server to be used for sending mail");
        port_TF.setToolTipText("Enter port number of SMTP service");
        to_TF.setToolTipText("Enter the mail address to which the mail should be sent");
        subject_TF.setToolTipText("Enter the subject of the mail");
        from_TF.setToolTipText("Enter the mail address of the sender");
        jcMode.setToolTipText("Select mode of operation when mailing output");
        applyBtn.setToolTipText("Press here to store changed settings");

        // Must come last, because it writes into the fields and the combo created above.
        initMailSettings();
    }

    /**
     * Reduces a text field, a text area or a string to its trimmed text. It gives "" for blank
     * text, null or any other type, e.g. "  mail.host  " becomes "mail.host" and "   " becomes "".
     * Comparisons in mailSettingsChanged therefore never see null.
     */
    private String getMinimalString(Object obj)
    {
        String text = "";

        if(obj instanceof JTextField)
            text = ((JTextField)obj).getText();
        else
        if(obj instanceof JTextArea)
            text = ((JTextArea)obj).getText();
        else
        if(obj instanceof String)
            text = (String)obj;
        else
            return text;

        if(text != null)
        {
            text = text.trim();
            if(text.length() <= 0)
                text = null;
        }

        if(text == null)
            text = "";

        return text;
    }

    public void actionPerformed(ActionEvent aE)
    {
        // Apply is the only control registered with this listener.
        if(aE.getSource() != applyBtn)
            return;

        // The blank checks run in form order and stop at the first empty field, so only one
        // message is shown per press.
        if(dataInvalid(smtp_srv_TF,NO_SMTP_SERVER))
            return;

        if(dataInvalid(port_TF,NO_PORT_SPECIFIED))
            return;
        if(dataInvalid(from_TF,NO_FROM_FIELD))
            return;
        if(dataInvalid(to_TF,NO_TO_FIELD))
            return;
        // Format checks run only once every required field is non-blank.
        if(!validateData())
            return;

        String message;

        message = "Mail settings were not changed.";

        if(mailSettingsChanged())
            message = setMailSettings();

        okMessage(message);
    }

    private void okMessage(String message)
    {
        MessageDialog.okMessage(title,message,null);
    }

    /**
     * Returns true at the first difference between the form and the snapshot. The port is compared
     * as text, so a field "025" against a stored 25 counts as a change. The text fields are
     * compared trimmed, but the body is compared as typed, so trailing spaces added to the body
     * also count as a change.
     */
    private boolean mailSettingsChanged()
    {
        if(!getMinimalString(port_TF).equals(new Integer(smtpPort).toString()))
            return true;
        if(!getMinimalString(smtp_srv_TF).equals(smtpServer))
            return true;
        if(!getMinimalString(from_TF).equals(mailFrom))
            return true;
        if(!getMinimalString(to_TF).equals(mailTo))
            return true;
        if(!getMinimalString(subject_TF).equals(mailSubject))
            return true;

        String text = jtMailBody.getText();
        if(text == null)
            text = "";

        if(!text.equals(mailBody))
            return true;

        // If the Mailer held no valid mode (-1), the combo still shows index 0, and 0 != -1 makes
        // the first Apply always write.
        if(jcMode.getSelectedIndex() != intMailSettings)
            return true;

        return false;
    }

    /**
     * Returns true when the field is blank, after showing the message and focusing the field. It
     * also writes the trimmed text back into the field, e.g. " 25 " becomes "25", which
     * setMailSettings relies on when it parses the port.
     */
    private boolean dataInvalid(JTextField component, String message)
    {
        String text = component.getText();

        if(text != null)
        {
            text = text.trim();

            if( !text.equals(component.getText()) )
                component.setText(text);

            if( text.length() <= 0 )
                text = null;
        }

        if(text != null)
            return false;

        okMessage(message);

        component.requestFocus();
        return true;
    }

    /**
     * Loads the snapshot from the Mailer and shows it. Server, addresses and subject are trimmed,
     * with null mapped to "", while the body keeps its whitespace and only null becomes "".
     */
    private void initMailSettings()
    {
        smtpServer = getMinimalString(mailer.smtpServer);
        smtpPort = mailer.smtpPort;

        mailFrom = getMinimalString(mailer.mailFrom);
        mailTo = getMinimalString(mailer.mailTo);
        mailSubject = getMinimalString(mailer.mailSubject);
        mailBody = mailer.mailBody;
        if(mailBody == null)
            mailBody = "";

        intMailSettings = mailer.mode;

        smtp_srv_TF.setText(smtpServer);
        // A Mailer that read no port shows -1 here, which validateData rejects on Apply.
        port_TF.setText(new Integer(smtpPort).toString());
        from_TF.setText(mailFrom);
        to_TF.setText(mailTo);
        subject_TF.setText(mailSubject);
        jtMailBody.setText(mailBody);

        // Any other mode leaves the combo at its default index while the snapshot keeps the raw
        // value.
        if(mailer.mode == Mailer.SEND_ALWAYS || mailer.mode == Mailer.ASK_ALWAYS || mailer.mode == Mailer.NEVER_SEND )
            jcMode.setSelectedIndex(mailer.mode);
    }

    /**
     * Messages for the blank-field checks in actionPerformed.
     */
    private static final String NO_SMTP_SERVER = "Please specify a SMTP server.";
    private static final String NO_PORT_SPECIFIED = "Please specify the port number.";
    private static final String NO_FROM_FIELD = "Please specify 'From' field.";
    private static final String NO_TO_FIELD = "Please specify 'To' field.";
}
