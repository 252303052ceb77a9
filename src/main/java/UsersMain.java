/*
 * Runs a tabbed Swing applet for managing user accounts: changing a password, creating a user,
 * deleting a user, and a permissions tab handled by GrantRevoke. init sets admin mode when the
 * logged-in profile is "admin", builds the panels, and disables every tab but Password when
 * canCreateUser does not return true. Button clicks reach actionPerformed, which passes them to
 * actionMethod; actionMethod checks the fields and then calls UserManager and the server
 * connection. Creating a user adds the account, makes a profile directory and copies default files
 * into it. Deleting a user renames the profile directory, removes the account and directory, and
 * updates the shared-user data. The profileName, message and delPlan fields carry state between a
 * handler and its helper methods, and every outcome is reported through a modal dialog.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

/**
 * Registers itself as the listener on each button it creates, including every Close button, so all
 * clicks arrive at actionPerformed.
 */
public class UsersMain extends eSwingApplet implements ActionListener {

    private JPanel creprofPanel;
    private JPanel delprofPanel;
    private JPanel creprofTxtPanel;
    private eSwingLabel creprofText;
    /**
     * Tab indices that must match the order of the addTab calls in init, because init disables
     * tabs by these numbers.
     */
    private final static int CARD_PASSWORD = 0;
    private final static int CARD_CREATE = 1;
    private final static int CARD_DELETE = 2;
    private final static int CARD_PERMISSIONS = 3;
    /**
     * Set in init before makeProfilePane runs, because the layout and text of the Password tab
     * depend on it.
     */
    private boolean bAdminMode = false;
    private eSwingButton creprofAction;
    private JPanel creprofCommand;
    private JPanel creprofButtons;
    private eSwingLabel creprofNameLabel;
    private eSwingTextField creprofNameField;
    private eSwingLabel creprofPwdNewLabel;
    private eSwingLabel creprofPwdConLabel;
    private JPasswordField creprofPwdNewField;
    private JPasswordField creprofPwdConField;
    private eSwingLabel delprofNameLabel;
    private eSwingLabel delprofOldLabel;
    private eSwingTextField delprofNameField;
    private JPasswordField delprofOldField;
    private JPanel delprofTxtPanel;
    private eSwingLabel delprofText;
    private JPanel delprofButtons;
    private eSwingButton delprofAction;
    private JPanel delprofCommand;
    private JTabbedPane tabbedPane;
    private GrantRevoke grantrevokePanel;
    private Container contentPane;
    private LxmpConnection lxmpCon;
    private epicNetLib eNet;
    /**
     * Derived from the applet bounds in init; wt sets the label widths in makeProfilePane, so it
     * must be computed before that method runs.
     */
    private int wt, tpHeight, tpWidth, appHeight, appWidth;
    /**
     * profileName is set by the Create handler and read by createprofile, createDirect and
     * createFinal; message holds the text shown at the end of a delete or password change.
     */
    private String profileName, message;
    private LxActionListener lxal;
    private eDesktopListener edtl;
    private long appletIndex;
    private UserManager userManager;
    private JPanel pwdchngPanel;
    private eSwingButton pwdchngAction;
    private JPasswordField pwdchngPwdNewField;
    private JPasswordField pwdchngPwdOldField;
    private JPasswordField pwdchngPwdConField;
    private eSwingTextField pwdchngNameField;
    private eSwingLabel pwdchngNameLabel, pwdchngPwdNewLabel, pwdchngOldLabel, pwdchngPwdConLabel;
    private eSwingLabel pwdchngText;
    private JPanel pwdchngCommand;
    private JPanel pwdchngButtons;
    private JPanel pwdchngTxtPanel;
    /**
     * Used as the title of every dialog; init replaces it with the applet title plus the portal
     * name.
     */
    private String title = "Customize";
    /**
     * Shared between deleteUser and deletePlan. It is built once per confirmed deletion, and
     * deletePlan points it at each plan in turn with setUniquePlanName.
     */
    private Plan delPlan;

    /**
     * Called only after userManager.createUser has succeeded. It makes the profile directory, then
     * copies the default files into it. Any failure after the account exists deletes the account
     * again, and errors from that rollback are ignored.
     */
    private void createprofile(String pn, String pwd) {
        String msg = "Unable to create requested user";
        boolean b = false;
        // For a name equal to "default", ignoring case, nothing is created or rolled back, and the
        // initial generic failure text is shown.
        if (!profileName.equalsIgnoreCase("default")) {
            if (createDirect()) {
                if (createFinal(pn)) {
                    msg = "User " + profileName + " created.";
                    creprofNameField.setText("");
                    creprofPwdNewField.setText("");
                    creprofPwdConField.setText("");
                    grantrevokePanel.setUser(profileName);
                    b = true;
                } else {
                    msg = "Unable to create profile for specified user";
                    // A copy failure removes the new directory here; the account itself is removed
                    // by the rollback below.
                    deleteDir(profileName);
                }
            } else msg = null;
            if (!b) {
                try {
                    userManager.deleteProfile(pn, pwd);
                } catch (Exception e) {}
            }
        }
        if (msg != null) okMessage(msg);
    }

    /**
     * Order matters: active scan output is checked first, then the profile directory is renamed,
     * the account is deleted, the directory is removed, and the in-memory and server share data
     * are updated. pwd may be null when an admin leaves the password empty. Early returns show
     * their own dialog; every other path ends with one dialog built from message.
     */
    private void deleteUser(String pn, String pwd) {
        boolean bDelLocal = true;
        LxmpConnection lcon = lxmpCon;
        try {
            // Key format is "name@host;", for example "bob1@h;" for user bob1 on host h.
            String user = pn + "@" + LxPortal.sHostName + ";";
            String[] sad = Plan.getActivePlans(lxmpCon, user);
            if (sad != null && sad.length > 0) {
                String warn = "User " + pn + " has unprocessed scan output.\n";
                String wm;
                // Non-admin sessions stop here whenever output exists; only an admin is asked
                // whether to delete it.
                if (!LxPortal.PROFILE.equalsIgnoreCase("admin")) {
                    wm = warn + "This user cannot be deleted now.";
                    okMessage(wm);
                    return;
                }
                wm = warn + "Do you want this output to be deleted?";
                int res = MessageDialog.yesNoMessage(title, wm);
                // Only an answer of 0 deletes the output. Any other answer keeps it and clears
                // bDelLocal, so local connections are kept, but the user is still deleted.
                if (res != 0) bDelLocal = false;
                else {
                    delPlan = null;
                    try {
                        // If construction throws, delPlan stays null and each deletePlan call
                        // below does nothing without reporting.
                        delPlan = new Plan(3, "#dummy#", lcon, "");
                    } catch (Exception ex) {}
                    // entries come in pairs: plan name followed by its directory
                    for (int i = 0; i < sad.length; i += 2) {
                        deletePlan(lcon, sad[i], sad[i + 1]);
                    }
                }
            }
            // The rename doubles as the existence check: if it fails, the user is reported as
            // missing. Keeping the directory under the _temp name lets the next step restore it
            // when account deletion fails.
            if (lxmpCon.renameFileDir("profiles/" + pn, "profiles/" + pn + "_temp")) {
                if (!userManager.deleteProfile(pn, pwd)) {
                    String temp = userManager.getErrorDetails();
                    lxmpCon.renameFileDir("profiles/" + pn + "_temp", "profiles/" + pn);
                    okMessage(temp);
                    return;
                }
                // deleteDir returns true on failure. A directory error does not stop the share
                // updates that follow.
                boolean bDirErr = deleteDir(pn +  "_temp");
                // Removes the user from the in-memory share details held by the tree menu pane
                // before the server copy is changed.
                ShareDetails sDetails = lxal.getShareDetails();
                sDetails.removeUser(pn, true);
                sDetails.confirmChanges();
                eNet.openEpicConnection();
                LxObjectWriter lcow = new LxObjectWriter(eNet);
                // Reads the server copy of share.bin through the epicNetLib connection opened just
                // above.
                ShareDetails ld = (ShareDetails)lcow.readObject("profiles/share.bin");
                String sr = null;
                if (ld != null) {
                    ld.confirmChanges();
                    ld.removeUser(pn, true);
                    // The confirmChanges result after removeUser decides between writing the
                    // changed object back and only releasing the shared file.
                    if (ld.confirmChanges()) lcow.writeObjectShared(ld, "profiles/share.bin");
                    else lcow.releaseSharedFile();
                } else {
                    // A null read is not retried; the failure reason is shown when one is
                    // available.
                    sr = lcow.getFailureReason();
                    if (sr != null) okMessage(sr);
                }
                lxal.updateSharingData(pn);
                delprofOldField.setText("");
                delprofNameField.setText("");
                // On a directory error the account is already gone, but task cleanup,
                // local-connection removal and the field reset are skipped.
                if (bDirErr) message = "Error occurred while deleting directory contents on server.";
                else {
                    // The task key has no trailing ";", unlike the plan query key above.
                    eTask.deleteUser(lxmpCon, pn + "@" + LxPortal.sHostName);
                    message = "User " + pn + " deleted successfully.";
                    // bDelLocal is still true here when there was no active output or the admin
                    // chose to delete it.
                    if (bDelLocal) deleteLocalConnections(pn);
                    delprofOldField.setText("");
                    initDeleteNameField();
                    // Clears the permissions tab if it was showing the user just deleted.
                    if (pn.equals(grantrevokePanel.getUser())) grantrevokePanel.setUser("");
                }
            } else message = "Specified user doesn't exist.";
        } catch (EpicException ex) {
            // Exceptions only set message, so the single dialog below reports them together with
            // the exception text.
            message = setErrorMessage(pn, "EPIC exception", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            message = setErrorMessage(pn, "Exception", ex);
            ex.printStackTrace();
        }
        okMessage(message);
    }

    /**
     * Returns true when the input is invalid. The length must be 4 to 12 characters inclusive, and
     * every character must pass Character.isLetterOrDigit, which also accepts non-ASCII letters.
     * The first failing rule is shown, the field is cleared and focused. For example, "ab1" fails
     * the length check and "user_1" fails on the underscore.
     */
    private boolean inpValidate(String name, String str, Component c) {
        StringBuffer sb = new StringBuffer();
        // The labeled block lets each length check end validation at the first failure; the break
        // inside the loop only leaves the loop.
        label:
        {
            if (name.length() <= 0) {
                sb.append("Please enter a ").append(str).append(".");
                break label;
            }
            if (name.length() < 4) {
                sb.append("The ").append(str).append(" should be at least 4 characters.");
                break label;
            }
            if (name.length() > 12) {
                sb.append("The ").append(str).append(" should be less than 12 characters.");
                break label;
            }
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                if (!Character.isLetterOrDigit(ch)) {
                    sb.append("Invalid characters in ").append(str).append(".");
                    break;
                }
            }
        }
        if (sb.length() > 0) {
            okMessage(sb.toString());
            // c must be an eSwingTextField or a JPasswordField, or the cast throws.
            if (c instanceof eSwingTextField)((eSwingTextField)c).setText(""); else((JPasswordField)c).setText("");
            c.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Builds the Create, Delete and Password panels with the same layout: a text line at the top,
     * a grid of label and field rows in the middle, and the action button at the bottom. It relies
     * on wt and bAdminMode already being set by init. Each panel's focus chain cycles back from
     * the button to its first field.
     */
    private void makeProfilePane() {
        Dimension dim = new Dimension(100, 20);
        creprofPanel = new JPanel(new BorderLayout());
        creprofPanel.setBorder(LxPortal.makeTitledBorder("Create New User"));
        creprofNameLabel = new eSwingLabel("User ID", 50, 30);
        creprofNameField = new eSwingTextField("", 100, 20);
        creprofNameField.setToolTipText("Enter name of new user");
        creprofPwdNewLabel = new eSwingLabel("Password", 50, 30);
        creprofPwdConLabel = new eSwingLabel("Confirm", 50, 30);
        creprofPwdNewField = new JPasswordField();
        creprofPwdNewField.setFont(creprofNameField.getFont());
        creprofPwdNewField.setMinimumSize(dim);
        creprofPwdNewField.setPreferredSize(dim);
        creprofPwdNewField.setToolTipText("Password for new user");
        creprofPwdConField = new JPasswordField();
        creprofPwdConField.setFont(creprofNameField.getFont());
        creprofPwdConField.setToolTipText("Password confirmation for new user");
        creprofPwdConField.setMinimumSize(dim);
        creprofPwdConField.setPreferredSize(dim);
        creprofAction = new eSwingButton("Create");
        creprofAction.setToolTipText("Create profile for new user");
        creprofAction.addActionListener(this);
        creprofTxtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
        creprofText = new eSwingLabel("Create profile for a new user", wt, 20);
        creprofTxtPanel.add(creprofText);
        creprofButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));
        JPanel pnlNorth = new JPanel(new GridLayout(3, 1));
        // The panel has not been laid out yet, so its bounds are still zero and w2 is 0.
        int w2 = pnlNorth.getBounds().width;
        Container creprofPanel1 = new eSwingPanel(w2, 30, false);
        creprofPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        creprofPanel1.add(creprofNameLabel);
        creprofPanel1.add(creprofNameField);
        pnlNorth.add(creprofPanel1);
        Container creprofPanel2 = new eSwingPanel(w2, 30, false);
        creprofPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        creprofPanel2.add(creprofPwdNewLabel);
        creprofPanel2.add(creprofPwdNewField);
        pnlNorth.add(creprofPanel2);
        Container creprofPanel3 = new eSwingPanel(w2, 30, false);
        creprofPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        creprofPanel3.add(creprofPwdConLabel);
        creprofPanel3.add(creprofPwdConField);
        pnlNorth.add(creprofPanel3);
        creprofButtons.add(pnlNorth);
        creprofCommand = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        creprofCommand.add(creprofAction);
        creprofPanel.add(creprofTxtPanel, BorderLayout.NORTH);
        creprofPanel.add(creprofButtons, BorderLayout.CENTER);
        creprofPanel.add(creprofCommand, BorderLayout.SOUTH);
        // Tab order runs name, password, confirm, button, then back to the name.
        creprofNameField.setNextFocusableComponent(creprofPwdNewField);
        creprofPwdNewField.setNextFocusableComponent(creprofPwdConField);
        creprofPwdConField.setNextFocusableComponent(creprofAction);
        creprofAction.setNextFocusableComponent(creprofNameField);
        creprofNameField.requestFocus();
        delprofPanel = new JPanel(new BorderLayout());
        delprofPanel.setBorder(LxPortal.makeTitledBorder("Delete User"));
        delprofNameLabel = new eSwingLabel("User ID", 50, 30);
        delprofNameField = new eSwingTextField("", 100, 20);
        delprofNameField.setToolTipText("Name of user that is to be deleted");
        delprofOldLabel = new eSwingLabel("Password", 50, 30);
        delprofOldField = new JPasswordField();
        delprofOldField.setFont(creprofNameField.getFont());
        delprofOldField.setMinimumSize(dim);
        delprofOldField.setPreferredSize(dim);
        delprofOldField.setToolTipText("Password of user that is to be deleted");
        delprofTxtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
        delprofCommand = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        delprofButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));
        delprofText = new eSwingLabel("Delete profile of existing user", wt, 20);
        delprofTxtPanel.add(delprofText);
        delprofAction = new eSwingButton("Delete");
        delprofAction.setToolTipText("Delete specified user");
        delprofAction.addActionListener(this);
        delprofCommand.add(delprofAction);
        delprofAction.setEnabled(true);
        JPanel pnlDNorth = new JPanel();
        int w3 = pnlDNorth.getBounds().width;
        pnlDNorth.setLayout(new GridLayout(2, 1));
        Container delprofPanel1 = new eSwingPanel(w3, 30, false);
        delprofPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        delprofPanel1.add(delprofNameLabel);
        delprofPanel1.add(delprofNameField);
        pnlDNorth.add(delprofPanel1);
        Container delprofPanel2 = new eSwingPanel(w3, 30, false);
        delprofPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        delprofPanel2.add(delprofOldLabel);
        delprofPanel2.add(delprofOldField);
        pnlDNorth.add(delprofPanel2);
        delprofButtons.add(pnlDNorth);
        delprofPanel.add(delprofTxtPanel, BorderLayout.NORTH);
        delprofPanel.add(delprofButtons, BorderLayout.CENTER);
        delprofPanel.add(delprofCommand, BorderLayout.SOUTH);
        delprofNameField.setNextFocusableComponent(delprofOldField);
        delprofOldField.setNextFocusableComponent(delprofAction);
        delprofAction.setNextFocusableComponent(delprofNameField);
        pwdchngPanel = new JPanel(new BorderLayout());
        pwdchngPanel.setBorder(LxPortal.makeTitledBorder("Change Password"));
        pwdchngNameField = new eSwingTextField("", 100, 20);
        pwdchngNameField.setToolTipText("Target user name");
        pwdchngPwdNewField = new JPasswordField();
        pwdchngPwdNewField.setFont(creprofNameField.getFont());
        pwdchngPwdNewField.setMinimumSize(dim);
        pwdchngPwdNewField.setPreferredSize(dim);
        pwdchngPwdNewField.setToolTipText("New password");
        pwdchngPwdOldField = new JPasswordField();
        pwdchngPwdOldField.setFont(creprofNameField.getFont());
        pwdchngPwdOldField.setMinimumSize(dim);
        pwdchngPwdOldField.setPreferredSize(dim);
        pwdchngPwdOldField.setToolTipText("Old password");
        pwdchngPwdConField = new JPasswordField();
        pwdchngPwdConField.setFont(creprofNameField.getFont());
        pwdchngPwdConField.setMinimumSize(dim);
        pwdchngPwdConField.setPreferredSize(dim);
        pwdchngPwdConField.setToolTipText("Confirm password");
        pwdchngAction = new eSwingButton("Change");
        pwdchngAction.setToolTipText("Change password");
        pwdchngAction.addActionListener(this);
        String msg = "Change own password";
        // In admin mode the first row asks for a target user name; otherwise it asks for the old
        // password.
        if (bAdminMode) msg = "Enter user name to change the password";
        pwdchngText = new eSwingLabel(msg, wt, 20);
        pwdchngNameLabel = new eSwingLabel("User ID", 50, 30);
        pwdchngOldLabel = new eSwingLabel("Old", 50, 30);
        pwdchngPwdNewLabel = new eSwingLabel("New", 50, 30);
        pwdchngPwdConLabel = new eSwingLabel("Confirm", 50, 30);
        pwdchngTxtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
        pwdchngTxtPanel.add(pwdchngText);
        pwdchngButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));
        JPanel pnlCNorth = new JPanel(new GridLayout(3, 1));
        int w4 = pnlCNorth.getBounds().width;
        Container pwdchngPanel1 = new eSwingPanel(w4, 30, false);
        pwdchngPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        if (bAdminMode) {
            pwdchngPanel1.add(pwdchngNameLabel);
            pwdchngPanel1.add(pwdchngNameField);
        } else {
            pwdchngPanel1.add(pwdchngOldLabel);
            pwdchngPanel1.add(pwdchngPwdOldField);
        }
        pnlCNorth.add(pwdchngPanel1);
        Container pwdchngPanel2 = new eSwingPanel(w4, 30, false);
        pwdchngPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        pwdchngPanel2.add(pwdchngPwdNewLabel);
        pwdchngPanel2.add(pwdchngPwdNewField);
        pnlCNorth.add(pwdchngPanel2);
        Container pwdchngPanel3 = new eSwingPanel(w4, 30, false);
        pwdchngPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        pwdchngPanel3.add(pwdchngPwdConLabel);
        pwdchngPanel3.add(pwdchngPwdConField);
        pnlCNorth.add(pwdchngPanel3);
        pwdchngButtons.add(pnlCNorth);
        pwdchngCommand = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        pwdchngCommand.add(pwdchngAction);
        pwdchngPanel.add(pwdchngTxtPanel, BorderLayout.NORTH);
        pwdchngPanel.add(pwdchngButtons, BorderLayout.CENTER);
        pwdchngPanel.add(pwdchngCommand, BorderLayout.SOUTH);
        pwdchngPwdOldField.setNextFocusableComponent(pwdchngPwdNewField);
        pwdchngPwdNewField.setNextFocusableComponent(pwdchngPwdConField);
        pwdchngPwdConField.setNextFocusableComponent(pwdchngAction);
        pwdchngAction.setNextFocusableComponent(pwdchngPwdOldField);
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
    }

    /**
     * Uses the shared delPlan to delete one plan's output. The status lookup supplies the output
     * name, and a non-null result from deleteFullPlan is treated as the failure reason and shown.
     * A null delPlan, or a null status without an exception, produces no message.
     */
    private void deletePlan(LxmpConnection lcon, String name, String dir) {
        String wm = null;
        if (delPlan != null) {
            delPlan.setUniquePlanName(name);
            PlanStatus ps = null;
            try {
                ps = delPlan.getPlanStatus();
            } catch (Exception ex) {
                wm = "failed to determine output structure";
            }
            if (ps != null) {
                delPlan.setOutputName(ps.getPlanOutput());
                wm = delPlan.deleteFullPlan(null, dir, "Delete User");
            }
        }
        if (wm != null) {
            wm = "Scan " + name + " not deleted.\nReason: " + wm;
            okMessage(wm);
        }
    }

    /**
     * Closes the epicNetLib connection if one is open, then re-enables the users tool.
     * actionPerformed calls it for Close before unloading the content.
     */
    public void destroy() {
        if (eNet != null) {
            eNet.closeEpicConnection();
            eNet = null;
        }
        ToolObj.setToolEnabled(ToolObj.TOOL_CUSERS, true);
    }

    private void deleteLocalConnections(String pn) {
        ProfileList pl = new ProfileList(lxmpCon, 0);
        String pattern = "@" + pn + "@" + LxPortal.sHostName;
        int num = pl.getProfiles(pattern, null);
        for (int i = 0; i < num; i++) {
            String profNam = pl.getProfileName(i);
            if (profNam != null) {
                try {
                    lxmpCon.LCM_DeleteProfile(profNam);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Returns true when the directory is made, or when the name is "default"; createprofile never
     * calls it for that name. An EpicException from makeDirectory counts as failure and is
     * reported, while any other exception returns false without a dialog.
     */
    private boolean createDirect() {
        boolean b = false;
        try {
            boolean temp = false;
            try {
                temp = lxmpCon.makeDirectory("profiles/" + profileName);
            } catch (EpicException ex) {}
            if (temp || profileName.equalsIgnoreCase("default")) b = true;
            else okMessage("Profile directory " + profileName + " not created.");
        } catch (Exception e) {}
        return b;
    }

    /**
     * The first field is optional; the second is always cleared and receives focus.
     */
    private void clearPwdFields(JPasswordField jpe, JPasswordField jp) {
        if (jpe != null) jpe.setText("");
        jp.setText("");
        jp.requestFocus();
    }

    /**
     * After a Close, control still passes to actionMethod, which matches none of its buttons for a
     * Close source and does nothing.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals("Close")) {
            destroy();
            edtl.unloadContent(appletIndex);
        }
        actionMethod(ae);
    }

    private void initDeleteNameField() {
        delprofNameField.setText("");
        delprofNameField.requestFocus();
    }

    /**
     * Copies a file into the dest directory. An EpicException counts as failure, and each failure
     * shows its own dialog, so createFinal can show several.
     */
    private boolean copyfiles(String source, String dest) {
        boolean b = false;
        try {
            b = lxmpCon.copyFile(source, dest);
        } catch (EpicException ex) {}
        if (!b) okMessage("File " + source + " not copied to " + dest + ".");
        return b;
    }

    private void okMessage(String msg) {
        MessageDialog.okMessage(title, msg);
    }

    /**
     * For pn "bob1", msg "Exception" and an exception message of blanks, the result is "Exception
     * while deleting user bob1." with no Error line.
     */
    private String setErrorMessage(String pn, String msg, Exception e) {
        String temp = msg + " while deleting user " + pn + ".";
        msg = e.getMessage();
        if (msg != null) {
            msg = msg.trim();
            if (msg.length() <= 0) msg = null;
        }
        if (msg != null) temp += "\nError: " + msg;
        return temp;
    }

    /**
     * Chooses the handler by comparing the event source with the three action buttons.
     */
    public void actionMethod(ActionEvent ae) {
        if (ae.getSource().equals(pwdchngAction)) {
            // A non-admin changes the logged-in profile's password and must give the old one; an
            // admin names any user and gives no old password. Every password here only needs at
            // least 4 characters, with no upper limit.
            String sUser = LxPortal.PROFILE;
            String temp = null;
            if (bAdminMode) {
                sUser = pwdchngNameField.getText().trim();
                if (sUser.length() < 4) {
                    okMessage("User name must be at least 4 characters long");
                    pwdchngNameField.setText("");
                    pwdchngNameField.requestFocus();
                    return;
                }
            } else {
                temp = new String(pwdchngPwdOldField.getPassword());
                if (temp.length() < 4) {
                    okMessage("Password must be at least 4 characters long.");
                    // A short old password clears all three password fields and refocuses the
                    // old-password field.
                    pwdchngPwdNewField.setText("");
                    clearPwdFields(pwdchngPwdConField, pwdchngPwdOldField);
                    return;
                }
            }
            String pwd = new String(pwdchngPwdNewField.getPassword());
            if (pwd.length() < 4) {
                okMessage("Password must be at least 4 characters long.");
                clearPwdFields(null, pwdchngPwdNewField);
                return;
            }
            String pwdCon = new String(pwdchngPwdConField.getPassword());
            if (pwdCon.length() < 4) {
                okMessage("Password must be at least 4 characters long.");
                clearPwdFields(null, pwdchngPwdConField);
                return;
            }
            if (!pwd.equals(pwdCon)) {
                okMessage("The passwords you typed do not match.\nType the new password in both text boxes.");
                clearPwdFields(pwdchngPwdConField, pwdchngPwdNewField);
                return;
            }
            try {
                boolean b;
                // The two changePassword overloads match the two modes; only the non-admin call
                // sends the old password.
                if (bAdminMode) b = userManager.changePassword(sUser, pwd);
                else b = userManager.changePassword(sUser, temp, pwd);
                if (b) {
                    message = "Password for user " + sUser + " changed.";
                    // Only a change to the user's own password is passed on to the desktop
                    // listener.
                    if (!bAdminMode) edtl.passwordChanged(pwd);
                    pwdchngPwdNewField.setText("");
                    pwdchngNameField.setText("");
                    clearPwdFields(pwdchngPwdConField, pwdchngPwdOldField);
                    if (bAdminMode) pwdchngNameField.requestFocus();
                } else {
                    LxmpError lxError = lxmpCon.getErrorInfo();
                    message = "Failure while changing password for user " + sUser + ".";
                    // The server error text is appended only when its Comp field is longer than
                    // one character.
                    if (lxError != null && lxError.Comp.length() > 1) message += "\nError: " + lxError.Text;
                }
            } catch (JHLException e) {
                message = "JHL exception while changing password for user " + sUser + ".\nError: " + e.getMessage();
            }
            okMessage(message);
        } else if (ae.getSource().equals(creprofAction)) {
            // Stored in the field because createprofile and its helpers read profileName rather
            // than a parameter.
            profileName = creprofNameField.getText().trim();
            String pwd = new String(creprofPwdNewField.getPassword());
            // The && short-circuits, so the password is checked only after the name passes, and at
            // most one message is shown.
            if (!inpValidate(profileName, "user name", creprofNameField)
                    && !inpValidate(pwd, "password", creprofPwdNewField)) {
                // charAt(0) cannot fail here because inpValidate already required at least 4
                // characters.
                if (Character.isDigit(profileName.charAt(0))) {
                    okMessage("First character in name cannot be a number.");
                    creprofNameField.setText("");
                    creprofNameField.requestFocus();
                    return;
                }
                // The confirmation is only compared with the password, not validated on its own; a
                // mismatch clears both fields.
                String pwdCon = new String(creprofPwdConField.getPassword());
                if (!pwd.equals(pwdCon)) {
                    okMessage("The passwords you typed do not match.\nPlease enter both passwords again");
                    creprofPwdConField.setText("");
                    creprofPwdNewField.setText("");
                    creprofPwdNewField.requestFocus();
                    return;
                }
                boolean temp = false;
                String error = null;
                try {
                    temp = userManager.createUser(profileName, pwd);
                } catch (JHLException ex) {
                    ex.printStackTrace();
                    error = "Failed to create user " + profileName + ".\nError: " + ex.getMessage();
                }
                if (!temp) {
                    if (error == null) {
                        // The listed codes map to fixed texts; any other code gives the generic
                        // message.
                        switch (userManager.getErrorCode()) {
                            case 69:
                                error = "User is not logged on";
                                break;
                            case 70:
                                error = "User name is already existing";
                                break;
                            case 72:
                                error = "Specified user is unknown";
                                break;
                            case 74:
                                error = "No permission to create or delete user";
                                break;
                            default:
                                error = "Unspecified error while creating new user";
                        }
                    }
                    okMessage(error);
                    creprofNameField.setText("");
                    creprofNameField.requestFocus();
                    return;
                }
                // Reached only after the account was created; createprofile rolls the account back
                // if the profile files cannot be set up.
                createprofile(profileName, pwd);
                creprofNameField.requestFocus();
            }
        } else if (ae.getSource().equals(delprofAction)) {
            // Checks run in order: an empty name, the logged-in user, a missing password
            // (non-admin only), then the reserved names. So a non-admin typing a reserved name
            // with no password is asked for the password first.
            String pn = delprofNameField.getText().trim();
            if (pn.length() <= 0) {
                okMessage("Please enter user name.");
                initDeleteNameField();
                return;
            }
            // This comparison is case-sensitive, unlike the reserved-name check below, which
            // ignores case.
            if (pn.equals(LxPortal.PROFILE)) {
                okMessage("Cannot delete logged-in user.");
                initDeleteNameField();
                return;
            }
            String pwd = new String(delprofOldField.getPassword());
            if (bAdminMode) {
                if (pwd.length() <= 0) pwd = null;
            } else if (pwd.length() <= 0) {
                okMessage("Please enter password.");
                delprofOldField.setText("");
                delprofOldField.requestFocus();
                return;
            }
            // Three names are refused here, although the message lists only two of them.
            if (pn.equalsIgnoreCase("default") || pn.equalsIgnoreCase("admin") ||
                    pn.equalsIgnoreCase("push")) {
                okMessage("Special users (default, admin) cannot be deleted.");
                delprofOldField.setText("");
                initDeleteNameField();
            } else deleteUser(pn, pwd);
        }
    }

    // Returns true if the directory could not be removed.
    private boolean deleteDir(String old) {
        // Starts as true and is cleared only when removeDirFully returns normally, so any
        // exception leaves it true.
        boolean b = true;
        try {
            lxmpCon.removeDirFully("profiles/" + old);
            b = false;
        } catch (EpicException ex) {
        } catch (Exception ex2) {
        }
        return b;
    }

    /**
     * Order matters: admin mode and the widths are set before makeProfilePane, and the tabs are
     * added in the order of the CARD constants. If canCreateUser throws, b stays false, so the
     * three restricted tabs are disabled and a dialog is shown.
     */
    public void init() {
        edtl = getDesktopListener();
        appletIndex = getIndex();
        if (LxPortal.PROFILE.equalsIgnoreCase("admin")) bAdminMode = true;
        setStyle(super.getTitle());
        title = super.getTitle() + " " + LxPortal.sPortalName;
        contentPane = getContentPane();
        lxal = getTreeMenuPane();
        lxmpCon = LxPortal.lxmpLogin;
        userManager = new UserManager(lxmpCon);
        tabbedPane = new JTabbedPane();
        LxPortal.setMainFont(tabbedPane);
        appHeight = getBounds().height;
        appWidth = getBounds().width;
        // For a 600 by 400 applet this gives tpHeight 385, tpWidth 590 and wt 580.
        tpHeight = appHeight - 15;
        tpWidth = appWidth - 10;
        wt = tpWidth - 10;
        profileName = null;
        makeProfilePane();
        eNet = new epicNetLib();
        tabbedPane.setSize(tpWidth, tpHeight);
        // The permissions panel receives its own Close bar and is not wrapped by addCloseButton
        // like the other tabs.
        grantrevokePanel = new GrantRevoke(appWidth, appHeight, makeClosePanel());
        tabbedPane.addTab("Password", addCloseButton(pwdchngPanel));
        tabbedPane.addTab("Create", addCloseButton(creprofPanel));
        tabbedPane.addTab("Delete", addCloseButton(delprofPanel));
        tabbedPane.addTab("Permissions", grantrevokePanel);
        contentPane.add(tabbedPane, BorderLayout.CENTER);
        boolean b = false;
        try {
            b = userManager.canCreateUser(LxPortal.PROFILE);
        } catch (Exception e) {
            e.printStackTrace();
            okMessage("Unable to determine permissions for " + LxPortal.PROFILE + ".");
        }
        if (!b) {
            tabbedPane.setEnabledAt(CARD_CREATE, false);
            tabbedPane.setEnabledAt(CARD_DELETE, false);
            tabbedPane.setEnabledAt(CARD_PERMISSIONS, false);
        }
        tabbedPane.requestDefaultFocus();
    }

    /**
     * Makes a new Close button on each call; actionPerformed recognizes it by the action command
     * "Close".
     */
    private JPanel makeClosePanel() {
        eSwingButton clo = new eSwingButton("Close");
        clo.setToolTipText("Press here to close user customization");
        clo.addActionListener(this);
        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
        jp.add(clo);
        return jp;
    }

    /**
     * config.xml and CustomParams.txt are always copied; CustomSetup.txt and config.bin are copied
     * only if they exist on the server. Each failed copy or failed existence check adds one error,
     * and the result is true only with zero errors. For example, a missing config.bin is skipped,
     * while a failed CustomParams.txt copy makes the result false. Destinations use the
     * profileName field.
     */
    private boolean createFinal(String profName) {
        int errorCount = 0;
        boolean b = copyfiles("profiles/default/config.xml", "profiles/" + profileName);
        if (!b) errorCount++;
        try {
            if (lxmpCon.isServerFile("profiles/default/CustomSetup.txt")) {
                b = copyfiles("profiles/default/CustomSetup.txt", "profiles/" + profileName);
                if (!b) errorCount++;
            }
        } catch (EpicException ex) {
            errorCount++;
        }
        b = copyfiles("profiles/default/CustomParams.txt", "profiles/" + profileName);
        if (!b) errorCount++;
        try {
            if (lxmpCon.isServerFile("profiles/default/config.bin")) {
                b = copyfiles("profiles/default/config.bin", "profiles/" + profileName);
                if (!b) errorCount++;
            }
        } catch (EpicException ex) {
            errorCount++;
        }
        if (errorCount != 0) return false;
        b = true;
        return b;
    }

    /**
     * Prefixes the connection's error field with "Error: ".
     */
    private String epicError(epicNetLib eNet) {
        return "Error: " + eNet.error;
    }

    /**
     * Wraps a tab panel with a Close bar along its bottom edge.
     */
    private JPanel addCloseButton(JPanel jp) {
        JPanel jp1 = new JPanel();
        jp1.setLayout(new BorderLayout());
        jp1.add(jp, BorderLayout.CENTER);
        jp1.add(makeClosePanel(), BorderLayout.SOUTH);
        return jp1;
    }
}
