import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public
class SecureWeb implements ItemListener {

    /**
     * Indexes into aLoginData: server, domain, user, password, current proxy "address:port", and
     * the proxy string last written to the server file.
     */
    public static final int INX_SERVER = 0;
    public static final int INX_DOMAIN = 1;
    public static final int INX_USER = 2;
    public static final int INX_AUTHORIZATION = 3;
    public static final int INX_PROXY = 4;
    public static final int INX_PROXY_OLD = 5;

    /**
     * Server list shared by all instances; loaded once from the connection by getSecureServerList
     * and then only grown by prepending a saved server.
     */
    private static String[] aLicenseServers;
    /**
     * Static, so values saved after one successful request prefill the fields of every later
     * screen in the same process.
     */
    private static String[] aLoginData = new String[6];
    /**
     * Whether requests are routed through the proxy; set from the server file header, then by
     * validateProxy.
     */
    private static boolean bActiveProxy;
    /**
     * Proxy flag as last read from or written to the server file; saveSecureData compares it with
     * bActiveProxy to decide whether to rewrite the file.
     */
    private static boolean bActiveProxyOld;


    private static final boolean bAuthorizationRequired = true;
    protected static final String[] defLicenseServer = { "secure.support.example" };

    private String sHost;                         // Server for update or license request
    private String sAuth;                         //   Fill it with the authorization information
    private String sUser;                         //   User login (NULL if no authorization)
    private String sPasswd;                       //   Password (NULL if no authorization)
    private String sDomain;                       //   Domain of Company (NULL if no authorization)
    /**
     * Result of the last update query; getUpdates keeps it only when it has exactly four entries
     * and otherwise resets it to null.
     */
    private String[] sUpdateDetails = null;

    private eSwingComboBox esbHost;
    private eSwingTextField fldHost;              // HostName holds UpdateServer or License Server

    private eSwingTextField fldProxyAddr;         // Proxy server address
    private eSwingTextField fldProxyPort;         // Proxy server port
    private eSwingCheckBox escbProxy;

    private eSwingTextField fldUser;              // Input id of update server login account
    private eSwingTextField fldDomain;            // Input domain of update server for valid login account
    private eSwingComboBox esbDomain;
    private JPasswordField fldPasswd;            // Input password of update server account

    private int AppWidth;
    private int iHbtnPnl;
    /**
     * Per-instance copy of the server list, fetched lazily by whichever screen is built first.
     */
    private String[] sServerList;
    /**
     * Stays "???" until makeSecureScreen selects the first server; it is shown in
     * connection-failure messages.
     */
    private String sHostMaster = "???";
    private String sMesgTitle;
    private Frame fr;

    //                       lbl    txt
    private static final int iWlbl  =  75; // default width of label of eSwingTextField
    /**
     * Width of the text fields; the password field is sized to match.
     */
    private static final int iWtxt  = 155;
    /**
     * Width of the server and domain combo boxes.
     */
    private static final int iWesb  = 155;
    private static final int iWdis  =  10; // dimension of displacement absolute value

    /**
     * Only stores the owner frame, the dialog title and the layout sizes; no component exists
     * until one of the make...Screen methods runs.
     */
    public SecureWeb(Frame fr, String sMesgTitle, int AppWidth, int iHbtnPnl) {
        this.fr =fr;
        this.sMesgTitle = sMesgTitle;
        this.AppWidth = AppWidth;
        this.iHbtnPnl = iHbtnPnl;
    }


    /**
     * Needs makeSecureScreen to have run first. With no saved domain the domain combo has no
     * selection, so focus goes to the empty domain field; otherwise it goes to the password field.
     */
    public void setInitialFocus() {
        if (esbDomain.getSelectedIndex() < 0) fldDomain.requestFocus();
        else                                  fldPasswd.requestFocus();
    }

    /**
     * Uses sUser, sHost and sAuth as set by checkLoginFields, so that method must succeed first.
     * An IOException counts as no license, and only a granted license saves the login data.
     */
    public boolean getLicense(LxmpConnection lxmpConnection) {
        boolean bLicAvail = false;
        // security: get License
        try {
            bLicAvail = lxmpConnection.LOC_GetLicense(sUser, getTargetHost(), sAuth);
        } catch (IOException e) {
        }
        if (bLicAvail) {
            // save secure data when license is successfully obtained
            saveSecureData(lxmpConnection);
        }
        return bLicAvail;
    }

    /**
     * Fills sHost, sDomain, sUser, sPasswd and sAuth from the form. Host is mandatory. User is
     * checked only when a domain is given, and password only when a user is given. It returns true
     * only when domain and user are both non-empty, so an empty domain still ends in false after
     * its message.
     */
    public boolean checkLoginFields() {
        sHost = validateInput( fldHost, "Update Server", esbHost);
        if (sHost == null) {
            return false;
        }
        updateCombo(sHost, esbHost);

        // Cleared first so that stale values from an earlier call never reach sAuth.
        sUser = "";
        sPasswd = "";
        sDomain = validateInput( fldDomain, "Domain", esbDomain);
        if (sDomain != null) {
            updateCombo(sDomain, esbDomain);
            sUser = validateInput( fldUser, "User Name", null);
            if (sUser != null) {
                // Password text is read only after the user name passed validation; otherwise it
                // stays empty.
                sPasswd = new String(fldPasswd.getPassword());
                if (sPasswd.length() <=0) {
                    // sPasswd has to be specified
                    String sMesg = "Mandatory field Password has to be specified.";
                    myMsg(sMesg);
                    fldPasswd.requestFocus();
                    return false;
                }
            }
        }

        sAuth = "";
        if (sDomain != null && sDomain.length()>0 && sUser != null && sUser.length()>0) {
            // encoded authorization;
            sAuth = sDomain + "\\" + sUser + ":" + sPasswd;
            sAuth = MimeEncoder.encodeB64(sAuth.getBytes());

            // resize encoded authorization to multiple of 4
            int   iLenTmp = (sAuth.length()+3)/4*4;
            while(sAuth.length() < iLenTmp) {
                sAuth += "=";
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds the login form. A null bLic gives update-server wording and no button row; otherwise
     * the license wording is used and bLic is placed at the bottom. Host, domain, user and
     * password fields are prefilled from the server list and the saved aLoginData.
     */
    public eSwingPanel makeSecureScreen(LxmpConnection lxmpConnection,
                                        int   iWpnl,
                                        int   iHpnl,
                                        eSwingButton bLic) {
        // security: Panel for
        //             entering update server name
        //             entering License request details
        String[] ss1 = {
            "Create button to obtain a license.",  // 0
            "license",                             // 1
            "License Server",                      // 2
            "license server" };                    // 3

        String[] ss2 = {
            "Next button.",    // 0
            "update",          // 1
            "Update Server",   // 2
            "update server" }; // 3

        String[] ss = ss1;
        // ss is chosen once here; its four entries are the button hint, the server kind inside the
        // message, the host label and the tooltip suffix.
        if (bLic == null) ss = ss2;

        String sMsg = "Supply values for all fields and press the " + ss[0] +
                      "\n\nFields Domain, User Name and Password are necessary to perform a login on the "+
                      ss[1] + " server";


        // Creates image message Panel
        Container pnlMsg = new ImageMsgPanel( null,
                                              sMsg,
                                              iWpnl,
                                              80);
        pnlMsg.setLayout(new FlowLayout(FlowLayout.CENTER));

        // Create Host eSwingTextField
        Container pnlHost = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
        pnlHost.add(new eSwingLabel(ss[2], iWlbl, 25));
        fldHost = new eSwingTextField(defLicenseServer[0], iWtxt, 23);
        fldHost.setToolTipText("Name of " + ss[3]);
        esbHost = new eSwingComboBox(iWesb, 20);

        // Loaded on the first screen only; makeProxyScreen shares the same cached list.
        if (sServerList == null) {
            sServerList = getSecureServerList(lxmpConnection);
        }
        for (int i=0; i < sServerList.length; i++) {
            esbHost.addItem(sServerList[i].trim());
        }

        // update simultaneous the Combo and the Text listbox
        fldHost.setText((String) esbHost.getItemAt(0));
        pnlHost.add(fldHost);

        // fill License combobox
        if  (esbHost.getItemCount() > 0) {
            pnlHost.add(esbHost);
            esbHost.setSelectedIndex(0);
            // The first entry is kept as the name shown in connection error messages, even if the
            // user later picks another server.
            sHostMaster = (String) esbHost.getSelectedItem();
            // The listener is added after the initial selection, so that selection fires no event
            // into itemStateChanged.
            esbHost.addItemListener(this);
        }

        // Create Domain-eSwingTextField
        Container pnlDomain = new JPanel(
            new FlowLayout(FlowLayout.LEFT, iWdis, 5));
        pnlDomain.add(new eSwingLabel("Domain", iWlbl, 25));
        fldDomain = new eSwingTextField("", iWtxt, 23);
        fldDomain.setToolTipText("Domain of " + ss[3]);
        pnlDomain.add(fldDomain);
        esbDomain = new eSwingComboBox( iWesb, 20);
        // -1 leaves the domain combo unselected when nothing was saved; a saved domain becomes
        // entry 0, is selected and fills the text field.
        int idef = -1;
        if (aLoginData[INX_DOMAIN] != null) {
            esbDomain.addItem(aLoginData[INX_DOMAIN]);
            fldDomain.setText(aLoginData[INX_DOMAIN]);
            idef = 0;
        }
        esbDomain.addItem("ecommerce");
        esbDomain.setSelectedIndex(idef);
        if  (esbDomain.getItemCount() > 0) {
            esbDomain.addItemListener(this);
            pnlDomain.add(esbDomain);
        }

        // Create User-eSwingTextField
        Container pnlUser = new JPanel(
            new FlowLayout(FlowLayout.LEFT, iWdis, 5));
        pnlUser.add(new eSwingLabel("User Name", iWlbl, 25));
        // Default user comes from LxPortal.extUserName and is replaced by a saved user name when
        // one exists.
        fldUser = new eSwingTextField(LxPortal.extUserName, iWtxt, 23);
        fldUser.setToolTipText("Login for " + ss[3]);
        if (aLoginData[INX_USER] != null) {
            fldUser.setText(aLoginData[INX_USER]);
        }
        pnlUser.add(fldUser);

        // Create Password-eSwingTextField
        Container pnlPasswd = new JPanel(
            new FlowLayout(FlowLayout.LEFT, iWdis, 5));
        Component labPass = new eSwingLabel("Password", iWlbl, 25);
        pnlPasswd.add(labPass);
        fldPasswd = new JPasswordField();
        Dimension dimText = new Dimension( iWtxt, 23);

        // Hint: correct the size to eSwingTextField size
        fldPasswd.setFont( labPass.getFont());
        // Size, minimum and preferred size are all set, with the label's font, so the password
        // field lines up with the custom text fields in the FlowLayout.
        fldPasswd.setSize(dimText);
        fldPasswd.setMinimumSize(dimText);
        fldPasswd.setPreferredSize(dimText);
        fldPasswd.setToolTipText("Password for " + ss[3]);
        fldPasswd.requestFocus();
        if (aLoginData[INX_AUTHORIZATION] != null) {
            fldPasswd.setText(aLoginData[INX_AUTHORIZATION]);
        }
        pnlPasswd.add(fldPasswd);

        // Create Field Panel
        JPanel pnlField = new JPanel(new GridLayout(0,1));
        pnlField.setPreferredSize(new Dimension(AppWidth, 90));
        pnlField.add(pnlHost);
        pnlField.add(pnlDomain);
        pnlField.add(pnlUser);
        pnlField.add(pnlPasswd);

        eSwingPanel panel = new eSwingPanel(new BorderLayout(), false);
        panel.add(pnlMsg,   BorderLayout.NORTH);
        panel.add(pnlField, BorderLayout.CENTER);

        // Only the license variant has a button panel; in the update variant the caller supplies
        // its own navigation.
        if (bLic != null) {
            // Add optional button BLicense
            JPanel pnlBtnLic = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,5));
            pnlBtnLic.setPreferredSize(new Dimension(AppWidth, iHbtnPnl));
            bLic.setToolTipText("Click here to execute the license request");
            pnlBtnLic.add(bLic);
            panel.add(pnlBtnLic, BorderLayout.SOUTH);
        }

        // Handle FocusManager Components: tab order Host, Domain, User, Password
        fldHost.setNextFocusableComponent(fldDomain);
        fldDomain.setNextFocusableComponent(fldUser);
        fldUser.setNextFocusableComponent(fldPasswd);
        fldPasswd.setNextFocusableComponent(bLic);
        // The combo boxes are left out of tab traversal; they are used only to pick values into
        // the text fields.
        esbHost.dontWantFocus();
        esbDomain.dontWantFocus();

        return panel;
    }


    public String[] getUpdateDetails() {
        return sUpdateDetails;
    }


    /**
     * Handles events from the proxy checkbox and the two combo boxes. The checkbox enables or
     * disables both proxy fields on select and on deselect. A combo copies its newly selected item
     * into the matching text field.
     */
    public void itemStateChanged(ItemEvent ev) {
        // security: update content of eSwingTextField from ComboBox ev
        if (ev.getSource() == escbProxy) {
            boolean b = true;
            if (ev.getStateChange() == ev.DESELECTED) {
                b = false;
            }
            fldProxyAddr.setEnabled(b);
            fldProxyPort.setEnabled(b);
            return;
        }

        // Deselect events from the combos are ignored, including the ones fired when validateInput
        // or updateCombo sets index -1, so clearing a selection never blanks the text field.
        if (ev.getStateChange() != ev.SELECTED) {
            return;
        }

        if (ev.getSource() == esbDomain) {
            fldDomain.setText((String) esbDomain.getSelectedItem());
        } else if (ev.getSource() == esbHost) {
            fldHost.setText((String) esbHost.getSelectedItem());
        }
    }

    public void resetUpdateDetails() {
        // security: reset Update Details
        sUpdateDetails = null;
    }

    /**
     * First fetches the update details, then asks the connection to load them. It returns null on
     * success and an error text otherwise. Only a successful load saves the login data.
     */
    public String loadUpdates(LxmpConnection lxmpConnection) {
        String sErr = null;

        // security: load Updates
        try {
            sUpdateDetails = lxmpConnection.LOC_GetUpdates(sUser,
                                                           getTargetHost(),
                                                           sAuth);
            boolean bLoadUpdates = lxmpConnection.LOC_LoadUpdates(sUser,
                                                                  getTargetHost(),
                                                                  sAuth);
            if (bLoadUpdates == false) {
                sErr = "Failure while loading configuration updates";
                LxmpError err = lxmpConnection.getErrorInfo();
                if (err != null) {
                    // Error code "13" is reported as a failure to connect to the first server; any
                    // other code shows its text plus the detail text when present.
                    if ( err.Code.equals("13") ) {
                        // unable to connect to update server
                        sErr = "Unable to connect to configuration server on " + sHostMaster;
                    } else {
                        sErr = err.Text;
                        if (err.Details != null) {
                            sErr = sErr + "\n" + err.Details.Text;
                        }
                    }
                }
            } else {
                // save secure data when update is succesfully run
                saveSecureData(lxmpConnection);
            }
        } catch (IOException e) {
            sErr = "IOException while loading updates";
            String sMesg = e.getMessage();
            if (sMesg != null && sMesg.length() > 0) {
                sErr += "\nError: " + sMesg;
            }
        }

        return sErr;
    }

    /**
     * Returns the shared server list. The first call reads it from the connection, falls back to
     * the default entry, strips an optional proxy header line and takes the default domain. Every
     * call prepends the saved server when it is not already listed.
     */
    public String[] getSecureServerList(LxmpConnection lxmpConnection) {
        // security: return servers for update where server[0] is default for update and license request.
        if (aLicenseServers == null) {
            aLicenseServers = lxmpConnection.LOC_LicenseServers();
            if (aLicenseServers == null) {
                aLicenseServers = defLicenseServer;
            }

            // security: Analyse Header of File License-Servers file
            if ( aLicenseServers[0].startsWith("#proxy:") ) {
                // security: Proxy Header
                String sP = aLicenseServers[0].substring(7,9);
                // The two characters after "#proxy:" hold the flag and a colon, and only "1:"
                // turns the proxy on. For "#proxy:1:gw:3128" the flag is on and the proxy string
                // is "gw:3128".
                boolean bP = false;
                if (sP.equals("1:") ) bP = true;
                bActiveProxy =    bP;
                bActiveProxyOld = bP;
                // Everything after the flag becomes the proxy "address:port" string read later by
                // makeProxyScreen and getTargetHost.
                aLoginData[INX_PROXY] = aLicenseServers[0].substring(9);

                // remove first line from aLicenseServers
                String[] aLicenseServersNew = new String[aLicenseServers.length-1];
                // A file holding only the header line would leave no server, so the default list
                // is used instead.
                if (aLicenseServersNew.length > 0) {
                    for (int i=0; i<aLicenseServersNew.length; i++) {
                        aLicenseServersNew[i] = aLicenseServers[i+1];
                    }
                    aLicenseServers = aLicenseServersNew;
                } else {
                    aLicenseServers = defLicenseServer;
                }
            }

            // The connection's domain name is only a default; a domain already saved by an earlier
            // login is kept.
            String sDN = lxmpConnection.LOC_DomainName();
            if (sDN != null) {
                // security: return domain name is default domain name
                if (aLoginData[INX_DOMAIN] == null) {
                    aLoginData[INX_DOMAIN] = sDN;
                }
            }
        }

        // Matching ignores case. A saved server missing from the list is inserted at index 0, so
        // the login screen shows it first.
        if (aLoginData[INX_SERVER] != null) {
            // security: shift server name from aLoginData
            // find server in array
            boolean bFound = false;
            int i;
            for (i=0; i<aLicenseServers.length; i++) {
                if ( aLicenseServers[i].equalsIgnoreCase(aLoginData[INX_SERVER]) ) {
                    bFound = true;
                    break;
                }
            }
            if (! bFound) {
                // security: add server as first in aLicenseServers server list
                String[] aLicenseServersNew = new String[aLicenseServers.length+1];
                aLicenseServersNew[0] = aLoginData[INX_SERVER];
                for (i=0; i<aLicenseServers.length; i++) {
                    aLicenseServersNew[i+1] = aLicenseServers[i];
                }
                aLicenseServers = aLicenseServersNew;
            }
        }

        // The shared array itself is returned, so callers see the same object.
        String[] temp = aLicenseServers;
        return temp;
    }



    /**
     * Called after a successful license or update request. It copies the current login into
     * aLoginData, then rewrites the server file only if the proxy flag changed, or if a proxy is
     * set and differs from the one last written.
     */
    private void saveSecureData(LxmpConnection lxmpConnection) {
        // security: Store secure Server informations LoginName, Domain, ... for Update

        boolean bUpd = false;
        // "1" is written while the proxy is active, otherwise "0".
        String sNewProxy = bActiveProxy ? "1" : "0";                // Default is Inactive Proxy
        // The plain password is kept in the static array and used to prefill the next password
        // field.
        aLoginData[INX_SERVER] = sHost;
        aLoginData[INX_DOMAIN] = sDomain;
        aLoginData[INX_USER] = sUser;
        aLoginData[INX_AUTHORIZATION] = sPasswd;

        // security: manage change of Proxy in saveSecureData
        if (bActiveProxy != bActiveProxyOld) {
            // security: activ Proxy change
            bUpd =  true;        // one of data field has change
            if ( bActiveProxy ) {
                sNewProxy = "1"; // Set to Active Proxy
            }
        } else {
            // The sentinel strings make a first save with a proxy set always differ from "old",
            // which triggers a write.
            String sOld = ":sOld";
            String sNew = ":sNew";
            if (aLoginData[INX_PROXY_OLD] != null) sOld = aLoginData[INX_PROXY_OLD];
            if (aLoginData[INX_PROXY] == null) {
                // no proxy server defined
                bUpd = false;
            } else if (! sOld.equals(aLoginData[INX_PROXY]) ) {
                bUpd = true;
            }
        }

        // Updating the "old" values first keeps later saves from rewriting the file while the
        // proxy settings stay the same.
        if (bUpd) {
            // save data
            aLoginData[INX_PROXY_OLD] = aLoginData[INX_PROXY];
            bActiveProxyOld = bActiveProxy;
            String sContextLine = "";

            // The line starts with "#proxy:<flag>:<proxy>" when a proxy is known. With flag on,
            // proxy "gw:3128" and servers s1 and s2, the line is "#proxy:1:gw:3128;s1;s2".
            if ( aLoginData[INX_PROXY] != null ) {
                sContextLine = "#proxy:" + sNewProxy + ":" + aLoginData[INX_PROXY];
            }
            // Refreshes the list so the just-saved server is prepended before the list is written.
            if (aLicenseServers != null) {
                getSecureServerList(lxmpConnection);
            }
            for (int i=0; i<aLicenseServers.length; i++) {
                if (sContextLine.length() <= 0) sContextLine =                        aLicenseServers[i];
                else                            sContextLine = sContextLine + ";" +  aLicenseServers[i];
            }

            // The whole content is written as one line in a one-element Vector.
            Vector vCont = new Vector();
            vCont.addElement(sContextLine);
            lxmpConnection.writeFile(vCont, "updates/lic_serv.txt");
        }
    }

    /**
     * Returns the trimmed text, or null after showing a "Mandatory field" message and moving focus
     * to the field. On empty input it also clears the paired combo's selection; non-empty input
     * has its trimmed form written back into the field.
     */
    private String validateInput( JTextField field,
                                  String sName,
                                  eSwingComboBox b) {
        // security: trim eSwingTextField and return error message, if Field is empty
        String sRet = field.getText().trim();

        if (sRet.length() <=0) {
            // field has to be specified
            if (b !=null)  {
                b.setSelectedIndex(-1);
            }
            String sMesg = "Mandatory field " + sName + " has to be specified.";
            myMsg(sMesg);
            field.requestFocus();
            sRet = null;
        } else if (! sRet.equals(field.getText())) {
            field.setText(sRet);
        }
        return sRet;
    }

    /**
     * With the proxy on, the host string becomes "#proxy:<proxy>/<host>", for example
     * "#proxy:gw:3128/s1"; otherwise it is the plain server name.
     */
    private String getTargetHost() {
        // security: return update host with/without proxy sectioning
        String sLic = sHost;
        if ( bActiveProxy ) {
            sLic = "#proxy:" + aLoginData[INX_PROXY] + "/" + sHost;
        }
        return sLic;
    }


    /**
     * Return codes: 0 valid, 1 empty address, 2 empty port, 3 port that is not an integer or is
     * below 10. validateProxy turns these codes into messages.
     */
    private int isValidProxy() {
        // security: check if for empty or wrong (port < 10) Proxy Fields
        if (fldProxyAddr.getText().trim().length() <= 0)  return 1;
        String sPort = fldProxyPort.getText().trim();
        if (sPort.length() <= 0)  return 2;

        int iRet = 0;
        try {
            int iPort = new Integer(sPort).intValue();
            if (iPort < 10) iRet = 3;
        } catch (NumberFormatException e)  {
            iRet = 3;
        }
        return iRet;
    }


    /**
     * Only queries for updates, without loading them. A four-entry result counts as success and
     * saves the login data. On any failure it returns an error text and clears sUpdateDetails.
     */
    public String getUpdates(LxmpConnection lxmpConnection) {
        // security: Execute Updates with Predefined Login Informations
        String sErr = null;
        try {
            String sAuth = this.sAuth;
            sUpdateDetails = lxmpConnection.LOC_GetUpdates(sUser, getTargetHost(), sAuth);
            if (sUpdateDetails != null && sUpdateDetails.length == 4) {
                // save secure data when update is succesfully run
                saveSecureData(lxmpConnection);
            } else {
                sErr = "Failure while requesting configuration updates";
                LxmpError err = lxmpConnection.getErrorInfo();
                if (err != null) {
                    if ( err.Code.equals("13") ) {
                        sErr = "Unable to connect to update server " + sHostMaster;
                    } else {
                        sErr = err.Text;
                        // Strip the message code prefix from the error text
                        int iix = sErr.indexOf("AUTO_UPD ");
                        // The text after "AUTO_UPD " (9 characters) is kept when that marker
                        // occurs after position 0; for "E1 AUTO_UPD no access" this gives "no
                        // access". Otherwise a leading "UPD." is removed.
                        if (iix > 0) {
                            sErr = sErr.substring(iix + 9);
                        } else if (sErr.startsWith("UPD.")) {
                            sErr = sErr.substring(4);
                        }
                        if (err.Details != null) {
                            if (err.Details.Text != null) {
                                sErr += "\n" + err.Details.Text;
                            }
                        }
                    }
                }
                // Clearing the details lets getUpdateDetails callers detect the failure.
                sUpdateDetails = null;
            }
        } catch (IOException e) {
            sErr = "IOException while requesting updates";
            String sMesg = e.getMessage();
            if (sMesg != null && sMesg.length() > 0) {
                sErr += "\nError: " + sMesg;
            }
            sUpdateDetails = null;
        }
        return sErr;
    }

    /**
     * Returns the saved proxy string only while the proxy is active, otherwise null.
     */
    private String getProxyServer() {
        // get VALID Proxy Server from Server-Data or return NULL
        String sProxy = null;
        if (bActiveProxy) {
            sProxy = aLoginData[INX_PROXY];
        }
        return sProxy;
    }

    
    /**
     * Shows a modal message on the owner frame with the configured title and returns the dialog's
     * result code.
     */
    public int myMsg(String sMesg) {
        return MessageDialog.Message( fr, sMesg, sMesgTitle, -1, -1);
    }

    /**
     * Builds the proxy form: an enable checkbox and address and port fields, prefilled from the
     * proxy header of the server file. validateProxy reads these fields back later.
     */
    public eSwingPanel makeProxyScreen( LxmpConnection lxmpConnection,
                                        int   iWpnl,
                                        int   iHpnl) {
        // creates Panel for entering Proxy data
        int iIndx = 40;
        // Creates image message Panel

        String sMsg = "When you have one central machine thats connect to the Internet, " +
                      "check the option below and supply proper values.\n\n" +
                      "When server " + LxPortal.sHostName + " connects directly to the Internet, " +
                      "you should not select this option.";

        Container pnlMsg = new ImageMsgPanel( null,
                                              sMsg,
                                              iWpnl,
                                              100);

        pnlMsg.setLayout(new FlowLayout(FlowLayout.CENTER));

        // Check Field Panel
        Container pnlCheck = new JPanel(new FlowLayout(FlowLayout.LEFT, iIndx, 5));
        escbProxy = new eSwingCheckBox("Use a Proxy server to connect with Example Corp");
        escbProxy.addItemListener(this);
        pnlCheck.add(escbProxy);


        // Create Address eSwingTextField Panel
        Container pnlAddr = new JPanel(new FlowLayout(FlowLayout.LEFT, iIndx, 5));
        pnlAddr.add(new eSwingLabel("Address", 40, 25));
        // Loading the list here parses the proxy header, so aLoginData[INX_PROXY] and bActiveProxy
        // are set before the fields are filled.
        if (sServerList == null) {
            sServerList = getSecureServerList(lxmpConnection);
        }

        String sAddr;
        String sPort = "8080";

        sAddr = aLoginData[INX_PROXY];
        if (sAddr == null) {
            sAddr = "";
        } else {
            // The proxy is split at the first colon; "gw:3128" gives address "gw" and port "3128".
            // Without a colon, or with one at index 0, the whole string is the address and the
            // port stays 8080.
            int iix = sAddr.indexOf(":");
            if (iix > 0) {
                sPort = sAddr.substring(iix+1);
                sAddr = sAddr.substring(0, iix);
            }
        }
        fldProxyAddr = new eSwingTextField(sAddr, 165, 23);
        fldProxyAddr.setToolTipText("Specify IP address of proxy server");
        // The fields start enabled only when the proxy is active; afterwards the checkbox listener
        // keeps them in step.
        fldProxyAddr.setEnabled(bActiveProxy);
        pnlAddr.add(fldProxyAddr);

        // Create Port eSwingTextField Panel
        Container pnlPort = new JPanel(new FlowLayout(FlowLayout.LEFT, iIndx, 5));
        pnlPort.add(new eSwingLabel("Port", 40, 25));
        fldProxyPort = new eSwingTextField(sPort, 55, 23);
        fldProxyPort.setToolTipText("Give port number of proxy server");
        fldProxyPort.setEnabled(bActiveProxy);
        pnlPort.add(fldProxyPort);

        // The listener is already attached, so changing the checkbox here goes through
        // itemStateChanged, which sets the same enabled state again.
        escbProxy.setSelected(bActiveProxy);

        JPanel pnlField = new JPanel(new GridLayout(0,1));
        pnlField.setPreferredSize(new Dimension(AppWidth, 90));
        pnlField.add(pnlCheck);
        pnlField.add(pnlAddr);
        pnlField.add(pnlPort);


        Container pnlBlank = new JPanel(new FlowLayout(FlowLayout.LEFT, iIndx, 5));
        pnlBlank.add(new eSwingLabel("", 40, 25));

        eSwingPanel panel = new eSwingPanel(new BorderLayout(), false);
        panel.add(pnlMsg,   BorderLayout.NORTH);
        panel.add(pnlField, BorderLayout.CENTER);
        panel.add(pnlBlank, BorderLayout.SOUTH);

        return panel;
    }


    /**
     * Returns false only when the checkbox is ticked and a field fails isValidProxy; focus then
     * moves to the bad field. Otherwise it stores any entered address, with ":port" when a port is
     * given, and sets bActiveProxy to the checkbox state.
     */
    public boolean validateProxy() {
        // security: check if proxy Value are correct
        boolean bRet = false;
        if (escbProxy.isSelected()) {
            // security: Validate Fields Proxy address and port are present
            int iret = isValidProxy();
            // Code 1 points at the address field; codes 2 and 3 point at the port field, and code
            // 3 gets the "valid port" wording.
            if (iret != 0) {
                String sMesg = "Please enter a value for Address";
                JComponent c = fldProxyAddr;
                if (iret != 1) {
                    sMesg = "Please enter a value for Port";
                    c = fldProxyPort;
                    if (iret == 3) {
                        sMesg = "Please enter a valid port number";
                    }
                }
                myMsg(sMesg);
                c.requestFocus();
                return false;
            }
            bRet = true;
        }

        // security: update modified Field
        String sAddr = fldProxyAddr.getText().trim();
        // The address is stored even when the checkbox is off, so it is kept for the next screen
        // and the next file write.
        if (sAddr.length() > 0) {
            String sPort = fldProxyPort.getText().trim();
            String sProxy = sAddr;
            if (sPort.length() > 0) {
                sProxy = sProxy + ":" + sPort;
            }
            aLoginData[INX_PROXY] = sProxy;
        }

        // Change Flag
        bActiveProxy = bRet;
        return true;
    }


    /**
     * Leaves the combo alone when sNew is already selected, selects the first exact match
     * otherwise, and sets index -1 when nothing matches; itemStateChanged ignores that deselect.
     */
    private void updateCombo(String sNew, eSwingComboBox comboBox) {
        // select the entry sNew in comboBox, or clear the selection if it is not in the list
        String s = (String) comboBox.getSelectedItem();
        if (s != null && s.equals(sNew)) return;

        int iIndx = -1;
        for (int i=0; i<comboBox.getItemCount(); i++) {
            s = (String) comboBox.getItemAt(i);
            if (s.equals(sNew)) {
                iIndx = i;
                break;
            }
        }
        // correct servers Combobox
        comboBox.setSelectedIndex(iIndx);

    }

} // SecureWeb
