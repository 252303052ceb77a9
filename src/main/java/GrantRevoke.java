/*
 * Swing panel where an operator types a user ID and presses Enable or Disable to set or clear that
 * user's permission to create and delete other users. actionPerformed trims the field into
 * currentUser, rejects blank input, then asks isChangeAllowed, which reads currentUser, so that
 * field must be set before the check runs. Allowed changes go to UserManager.createUserPermission
 * with 1 or 0. The outcome or error is shown with MessageDialog.okMessage, and focus returns to
 * the text field.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.border.Border;

// allows us to grant or revoke the ability to create users to
// a non-admin user


public class GrantRevoke extends JPanel implements ActionListener
{
    /**
     * Both buttons report to actionPerformed, which tells them apart by comparing the event's
     * action command with the strings Enable and Disable.
     */
    private eSwingButton btnEnable;
    private eSwingButton btnDisable;
    private eSwingTextField usr_TF;
    private UserManager usermanager;
    /**
     * Trimmed field text captured at the start of each actionPerformed; null when the field is
     * blank.
     */
    private String currentUser = null;

    /**
     * Shows a dialog, refocuses the field and returns false for the caller's own profile or for
     * the reserved names admin, default and push. currentUser must be non-null, since
     * currentUser.equals would otherwise throw; actionPerformed returns before calling this when
     * it is null.
     */
    private boolean isChangeAllowed()
    {
        String mesg = null;

        // The own-profile test comes first, so if the logged-in profile is itself a reserved name,
        // the own-permissions message is the one shown.
        if (LxPortal.PROFILE.equals(currentUser))
            mesg = "You can't change your own permissions.";

        else
        if (currentUser.equals("admin") ||
            currentUser.equals("default") ||
            currentUser.equals("push"))
            mesg = "You can't change permissions of user "
                + currentUser + ".";

        if (mesg == null)
            return true;

        MessageDialog.okMessage(mesg);
        usr_TF.requestFocus();
        return false;
    }

    /**
     * width sizes the instruction label; for example, 500 gives a label 440 wide. A non-null
     * parent is placed below the content panel.
     */
    public GrantRevoke(int width, int height, JPanel parent)
    {
        int panWidth;

        // Create content panel.

        JPanel contentPane = new JPanel(new BorderLayout());

        // Create component panel.

        Border etchedBorder = LxPortal.makeTitledBorder("Enable/Disable Permissions");

        contentPane.setBorder(etchedBorder);

        String text = "Permission to create or delete other users"
            + " can be enabled or disabled."
            + " "
            + "When enabled, these users also can assign it to other users.";

        // Add instructions.

        WrappingLabel lbl_instrct = new WrappingLabel(text);
        lbl_instrct.setSize(width - 60, 60);

        Container instructPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));

        instructPane.add(lbl_instrct);

        eSwingLabel lbl_usr = new eSwingLabel("User ID", 50, 30);

        usr_TF = new eSwingTextField("", 100, 20);

        usr_TF.setToolTipText("Name of user for which to adjust permissions");

        // Build user name panel.

        Container usrPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));

        JPanel tempPane = new JPanel(new GridLayout(1, 1));

        // tempPane has not been laid out yet, so its bounds width here is 0, and that 0 is what
        // grpPane is built with.
        panWidth = (tempPane.getBounds()).width;

        Container grpPane;

        grpPane = new eSwingPanel(panWidth, 30, false);

        grpPane.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));

        grpPane.add(lbl_usr);
        grpPane.add(usr_TF);

        tempPane.add(grpPane);

        usrPane.add(tempPane);


        btnEnable = new eSwingButton("Enable");
        btnEnable.addActionListener(this);
        btnEnable.setToolTipText("Press here to set permission to create/delete users");

        btnDisable = new eSwingButton("Disable");
        btnDisable.addActionListener(this);
        btnDisable.setToolTipText("Press here to reset permission to create/delete users");

        // Set sequence of focus traversal.

        usr_TF.setNextFocusableComponent(btnEnable);
        // Tab order cycles field, Enable, Disable, then back to the field.
        btnEnable.setNextFocusableComponent(btnDisable);
        btnDisable.setNextFocusableComponent(usr_TF);

        // Build button panel.

        Container controlPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        controlPane.add(btnEnable);
        controlPane.add(btnDisable);

        // building the component panel,
        // easy part again.

        contentPane.add(instructPane, BorderLayout.NORTH);
        contentPane.add(usrPane, BorderLayout.CENTER);
        contentPane.add(controlPane, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(contentPane, BorderLayout.CENTER);

        if (parent != null)
            add(parent, BorderLayout.SOUTH);

        // Every permission change in actionPerformed goes through this manager, built from the
        // portal's login.
        usermanager = new UserManager(LxPortal.lxmpLogin);

        requestDefaultFocus();
    }

    // sets the user name in the text field

    public void setUser(String str)
    {
        if (str == null)
            str = "";

        else
            str = str.trim();

        // null becomes an empty field; other input is trimmed, so "  bob " shows as "bob".
        usr_TF.setText(str);
    }

    // retrieves field input, if any

    public String getUser()
    {
        // Returns the trimmed text, or null when it is blank: "   " gives null, " ann" gives
        // "ann".
        String txt = usr_TF.getText();

        if (txt != null) {
            txt = txt.trim();

            if (txt.length() <= 0)
                txt = null;
        }
        return txt;
    }

    public void actionPerformed(ActionEvent ev)
    {
        String mesg = null;

        currentUser = usr_TF.getText();

        if (currentUser != null) {
            currentUser = currentUser.trim();

            // Writes the trimmed value back so the field shows exactly the ID being acted on; the
            // comparison skips a needless setText.
            if (!currentUser.equals(usr_TF.getText()))
                usr_TF.setText(currentUser);

            if (currentUser.length() <= 0)
                currentUser = null;
        }

        if (currentUser == null) {
            MessageDialog.okMessage("Please give a value for User ID");

            return;
        }

        // Both branches are identical except for the flag passed (1 enables, 0 disables) and their
        // messages.
        if (ev.getActionCommand().equals("Enable")) {
            if (!isChangeAllowed())
                return;

            try {
                // A false return is turned into text through the manager's last error code.
                if (usermanager.createUserPermission(currentUser, 1))
                    mesg = "Permission enabled.";

                else
                    mesg = UserManager.getErrorMesg(usermanager.getErrorCode());
            }
            catch (JHLException ex) {
                // The exception text is shown to the operator, and the stack trace goes to the
                // console.
                mesg = "Failed to set permission.\n" + "Error: " + ex.getMessage();

                ex.printStackTrace();
            }
        }
        else
        if (ev.getActionCommand().equals("Disable")) {
            if (!isChangeAllowed())
                return;

            try {
                if (usermanager.createUserPermission(currentUser, 0))
                    mesg = "Permission disabled.";

                else
                    mesg = UserManager.getErrorMesg(usermanager.getErrorCode());
            }
            catch (JHLException ex) {
                mesg = "Failed to reset permission.\n" + "Error: " + ex.getMessage();

                ex.printStackTrace();
            }
        }

        // mesg stays null when the action command matches neither button; then no dialog appears,
        // but focus is still returned.
        if (mesg != null)
            MessageDialog.okMessage(mesg);

        usr_TF.requestFocus();
    }
}
