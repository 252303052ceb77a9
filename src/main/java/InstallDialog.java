/*
 * An AWT dialog that walks the user through installing client jar files in three CardLayout pages:
 * welcome, choose a directory, then install and show the classpath. Pressing Next on the path page
 * starts a background thread that calls installFiles. That method downloads the jars into the
 * chosen directory through NetworkUtilities, writes a startup shell script on non-Windows systems,
 * and fills the classpath field. Finish or Cancel sends the applet's browser to a success or
 * failure page on the host of the dialog's URL, then disposes the dialog. The fields filePath2 and
 * installedFiles record the last successful install, so a later reinstall elsewhere, or a cancel,
 * can offer to delete those files.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The dialog is its own action and window listener, so every button and window event comes back
 * here and is dispatched by actionMethod or cleanUp.
 */
public class InstallDialog extends Dialog
   implements ActionListener, WindowListener, Runnable {

    private CardLayout         wizardLayout;
    private Panel              wizardPanel;

    private Panel              welcomePanel;
    private Panel              welcomeTopPanel;        
    private AWTWrappingLabel   welcomeMsgPanel;
    private Panel              welcomeMiddlePanel;
    private Panel              welcomeBottomPanel;
    private eButton            next2;
    private eButton            cancel1;
    private String             welcomeMsg;
    private ePanel             installStatusPanel;
    private ePanel             classPathPanel;
    
    private static final int   iWidth = 480;

    private Panel              firstPanel;
    private Panel              firstTopPanel;	
    private Panel              firstBottomPanel;
    private Frame              pFrame;
    private AWTWrappingLabel   message1Panel;
    private AWTWrappingLabel   classMessagePanel;
    private ePanel             browseBtnPanel;
    private ePanel             middle1Panel;
    private String             msg1;
    private String             strPathTF;
    /**
     * Holds the currently selected directory, where an empty string means none is chosen;
     * enableInstall trims it into the path field and enables Next only when it is non-empty.
     */
    private String             filePath = "";
    /**
     * Holds the directory of the last successful install, always ending in a separator because it
     * comes from slashHandler; it stays null until installFiles succeeds.
     */
    private String             filePath2 = null;
    private String             classMessage = "";

    private eButton            back1;
    private eButton            cancel2;
    private eButton            browse;
    private TextField          installPathTF;
    private TextField          classPathTF;
    private Label              installPathLabel;
    private Label              installationStatusLabel;
    /**
     * True while installFiles is running; paint draws an extra status string while it is set.
     */
    private boolean            installingFlg = false;
    private boolean            installedFlg = false;

    private Panel              secondPanel;
    private ePanelFrame        secondTopPanel;
    private Panel              secondBottomPanel;
    private ePanel             middle2Panel;
    private AWTWrappingLabel   message2Panel;

    private eButton            next3;
    private eButton            back2;
    private eButton            ok;

    private String             msg2;
    private Applet             parentApplet;
    private URL                url;
    private URL                redirectURL;
    private eButton            cancel3;
    private Thread             installingThread;

    private boolean            isMsgBoxVisible = false;
    /**
     * Starts at 2 and is set to 1 only when the user confirms Finish.
     */
    public int                 isInstallSuccess = 2;

    /**
     * Incremented on each Next and decremented on each Back, so it follows the shown page index
     * from 0 to 2.
     */
    private int                Window_Number;

    /**
     * Name of the startup script written into the install directory on non-Windows systems.
     */
    private String             unixInstallFile =  "LxStartup.sh";
    private boolean            isWindowsOS = true; 
    private String             scriptTxt = "";
    /**
     * Names of the files to download, supplied by the constructor; installFiles and deleteFiles
     * join each name onto the directory.
     */
    private String []          jarFiles;
    private String []          installedFiles;
    /**
     * Set only when the constructor's bRestrict is true; the Browse handler rejects a selection
     * equal to it, ignoring case.
     */
    private String             sExcludedPath;



    /**
     * Strips one trailing slash or backslash, then appends the platform separator, so "/opt/app/"
     * and "/opt/app" both become "/opt/app/" on Unix.
     */
    private String slashHandler(String path) {
        if (path.endsWith("/")||path.endsWith("\\"))
            path = path.substring(0,path.length()-1);
        return path + File.separator;
    } 

    /**
     * Hides the dialog and asks the applet context to show the failure page; if the URL cannot be
     * built, a message box shows the exception text instead.
     */
    public void installUnsuccess() {
        try {
            setVisible(false);
            redirectURL = new URL(makeURL("/html/installfailed.html"));
            parentApplet.getAppletContext().showDocument(redirectURL);

        } catch (MalformedURLException me) {
            okMsg(me.getMessage(), "URL Exception");
        }
    }

    /**
     * Runs on the installer thread, in this order: report progress, download, write the script,
     * fill the classpath, offer to delete an earlier install, then record this install.
     */
    public boolean installFiles() {
      
       FileWriter fw;
       PrintWriter pw;  
       String classPathStr = "";
       
       String nScriptFilePath = slashHandler(filePath);
       installationStatusLabel.setText("Installing ...");
       installingFlg = true;
       repaint();
       // Finish, Back and Cancel are disabled during the install; each failure path re-enables
       // only Back and Cancel, so Finish becomes enabled only on success.
       ok.setEnabled(false);
       back2.setEnabled(false);
       cancel3.setEnabled(false);
       
       // The download source is built from the scheme "http" and the host and port of the dialog's
       // URL, with the target directory that always ends in a separator.
       URLInfo downloadSite = new URLInfo("http", url.getHost(), url.getHost(), url.getPort(), 
                                           nScriptFilePath, false);
       int returnStatus = NetworkUtilities.setUpClientEnvironment(downloadSite, jarFiles);
       // A status of 0 is treated as a failed copy; any other value continues the install.
       if (returnStatus == 0) {
           installingFlg = false;
           installationStatusLabel.setText("Installation failed");
           back2.setEnabled(true);
           cancel3.setEnabled(true);
           repaint();
           okMsg("Failed to copy a client file." ,"Copy Failure");
           return false;
       }
 
       if (!isWindowsOS) {
        String [] procArgs = new String[3];
        try {
            // Any existing script is deleted first, so the rewrite starts from an empty file.
            NetworkUtilities.deleteFile(nScriptFilePath+unixInstallFile);
        
            fw = NetworkUtilities.WriteASCII(nScriptFilePath+unixInstallFile);
            pw = new PrintWriter(fw);
            // Write bash commands.
            String sMozillaHome = NetworkUtilities.readProperty("MOZILLA_HOME");
            // When the home property is known, the script exports that variable only if the
            // environment has not already set it, then launches the browser from under it;
            // otherwise the script relies on the PATH.
            if (sMozillaHome != null) {
              pw.println("if [ -z \"$MOZILLA_HOME\" ]; then");
              pw.println("MOZILLA_HOME="+sMozillaHome);
              pw.println("export MOZILLA_HOME");
              pw.println("fi");
              // Builds a colon-separated list with a trailing colon, e.g. directory "/opt/c/" and
              // jars {"a.jar","b.jar"} give "/opt/c/a.jar:/opt/c/b.jar:".
              for (int loop2 = 0; loop2 < jarFiles.length; loop2 ++ ) 
                  classPathStr = classPathStr +  nScriptFilePath + jarFiles[loop2]+ ":";
              // If the java.class.path property reads as null, CLASSPATH is set outright;
              // otherwise the new entries are appended after the existing $CLASSPATH.
              if ((NetworkUtilities.readProperty("java.class.path")) == null)
                 pw.println("CLASSPATH="+classPathStr);
              else
                 pw.println("CLASSPATH=$CLASSPATH:"+classPathStr);
              pw.println("export CLASSPATH");
              pw.println("$MOZILLA_HOME/netscape $*");
            } else {
                for (int loop2 = 0; loop2 < jarFiles.length; loop2 ++ ) 
                    classPathStr = classPathStr +  nScriptFilePath + jarFiles[loop2]+ ":";
                if ((NetworkUtilities.readProperty("java.class.path")) == null)
                   pw.println("CLASSPATH="+classPathStr);
                else
                   pw.println("CLASSPATH=$CLASSPATH:"+classPathStr);
                pw.println("export CLASSPATH");
                pw.println("netscape $*");
            }
            // The writer is flushed and closed before chmod, so the file is complete when it is
            // made executable.
            pw.flush();
            pw.close();
            
            procArgs[0] = new String("sh");
            procArgs[1] = new String("-c");
            // The path is quoted inside the sh -c command, so a directory containing spaces stays
            // a single argument.
            procArgs[2] = new String("chmod 755 \""+nScriptFilePath+unixInstallFile+"\"");
            NetworkUtilities.executeProc(procArgs);
          }
          catch (Exception e) { 
              e.printStackTrace(); 
              installingFlg = false;
              installationStatusLabel.setText("Installation failed");
              back2.setEnabled(true);
              cancel3.setEnabled(true);
              repaint();
              okMsg("Failed to create the startup script.", "Script Failure");
              return false;
          }
       }
       installingFlg = false;
       repaint();
       installationStatusLabel.setText("Installation complete");

       ok.setEnabled(true);
       back2.setEnabled(true);
       cancel3.setEnabled(true);
       
       // The list is rebuilt with semicolons for the text field that the Windows instructions ask
       // the user to copy, e.g. "C:\c\" with {"a.jar"} gives "C:\c\a.jar;".
       classPathStr = "";    
       for (int loop2 = 0; loop2 < jarFiles.length; loop2 ++ ) 
           classPathStr = classPathStr +  nScriptFilePath + jarFiles[loop2]+ ";";
       classPathTF.setText(classPathStr);


       
        // If the user changes the installation directory, ask whether or
        // not to delete the previous installation.
        if (installedFiles != null) {
            String sTitle = "Delete Previous Files";
            // installedFiles is set only by an earlier successful run, and actionMethod stops a
            // reinstall into the same directory before the thread starts, so here filePath2 is the
            // older, different directory.
            if (okCancelMsg("Do you want to delete previously installed files?", sTitle)) {
                isMsgBoxVisible = false;
                deleteFiles(filePath2, installedFiles);
            } else
                okMsg("Previously installed files remain existing.", sTitle);
        }   
        
        // Record the info for potential deletion later.
        installedFiles = jarFiles;
        // The record is overwritten only after the deletion prompt, so deleteFiles above still
        // received the old directory.
        filePath2 = nScriptFilePath;
        installedFlg = true;
        // InstallThread.run discards this result; success is signalled instead by the status label
        // and the enabled Finish button.
        return false;

    }
    
    /**
     * The url supplies the host and port for downloads and redirects, f the jar names and
     * localpath an optional default directory. The constructor builds all three cards, chooses the
     * OS-specific classpath text and ends showing the welcome card.
     */
    public InstallDialog (Frame parent, URL url, Applet appletParent, String [] f, String localpath, boolean bRestrict) {
        super(parent, "Client Installation");
        this.url = url;
        this.parentApplet = appletParent;
        jarFiles = f;
		pFrame = parent;


        setResizable(false);
        addWindowListener(this);
        setSize(520,320);
        Window_Number = 0;
        msg1 =
              "\nClient Components will be copied into the specified directory." +
             "\nInstalled components can be later uninstalled by just deleting the directory specified.\n" +
             "\nPlease select the path by clicking the \"Browse\" button and then press \"Next\" to start installation.";
        msg2 = 
              "Follow the steps below to successfully complete client component installation.";
        // An os.version starting with "4" selects the three-step Environment-tab text, e.g. "4.0";
        // any other Windows version, e.g. "5.0", gets the four-step Advanced-tab text.
        if (System.getProperty("os.name").indexOf("Windows") > -1) {
            int ntFlag = 0;
            isWindowsOS = true;
            if (System.getProperty("os.version").startsWith("4")) {
                ntFlag = 1; 
            } 
            classMessage = "Windows";
            if (ntFlag != 0) {
                classMessage += " NT ";
            } else {
                classMessage += " 2000 ";
            }
            classMessage += "Systems:\n\n";
            classMessage += " 1. Right click the \"My Computer\" icon and choose \"Properties\".\n";
            if (ntFlag != 0) {
              classMessage += " 2. Choose the \"Environment\" tab, add/modify user environment variable \"CLASSPATH\", append the path shown in the text box below.\n";
              classMessage += " 3. Press \"Set\", \"Apply\" and \"OK\" button.\n\n";
            } else { 
              classMessage += " 2. Choose the \"Advanced\" tab and select \"Environment Variables\".\n";
              classMessage += " 3. Add or modify \"CLASSPATH\" in the section \"User Variables\",\n    using the data shown in the text box below.\n";
              classMessage += " 4. Press \"OK\" and once more \"OK\" to complete the procedure.\n\n";
            }
        }
        else {  //for UNIX systems
           isWindowsOS = false;   
            classMessage = "Unix Systems: " +
                    "Use script \"LxStartup.sh\" provided in the installation directory to start the browser.";
        }
        welcomeMsg=
              "\nThis wizard will guide you through installation of the client components." +
             "\nThe components enable the portal to have a rich GUI. " +
             "\n\n\n\n" +
              "Press Next to proceed ...";
        wizardLayout = new CardLayout(5,5);
        wizardPanel = new Panel(wizardLayout);

        welcomePanel = new Panel(new BorderLayout());
        welcomePanel.setBounds(0, 0, 400, 300);
		welcomeTopPanel = new ePanelFrame(new FlowLayout(),"Client Installation");
		welcomeBottomPanel= new Panel(new FlowLayout(FlowLayout.RIGHT,5,5));
        welcomeBottomPanel.setBounds(0,0,480,40);
        welcomeMsgPanel = new AWTWrappingLabel(welcomeMsg, 480, 160);
		welcomeMiddlePanel= new Panel(new BorderLayout());
		welcomeMiddlePanel.setBounds(0, 0, 480, 100);
		cancel1  = new eButton("Cancel");
		next2  = new eButton("Next >");
        cancel1.setSize(75,23);
        next2.setSize(75,23);
		cancel1.setBounds(0,0,75,23);
		next2.setBounds(0,0,75,23);
		welcomeTopPanel.add(welcomeMiddlePanel);
		welcomeTopPanel.add(welcomeMsgPanel);
        welcomeBottomPanel.add(next2);
        welcomeBottomPanel.add(cancel1);
        next2.addActionListener(this);
        cancel1.addActionListener(this);
        welcomePanel.add(welcomeBottomPanel,"South");
        welcomePanel.add(welcomeTopPanel,"Center");

        firstPanel = new Panel(new BorderLayout());
		firstPanel.setBounds(0, 0, 500, 300);
        firstTopPanel = new ePanelFrame(new FlowLayout(),"Installation Path");
		firstBottomPanel = new Panel(new FlowLayout(FlowLayout.RIGHT,5,5));
        firstBottomPanel.setBounds(0,0,480,40);
        browseBtnPanel = new ePanel(new FlowLayout(FlowLayout.LEFT,10,10),480,40, false);
		message1Panel = new AWTWrappingLabel(msg1, 460, 75);
        middle1Panel= new ePanel(new FlowLayout(FlowLayout.CENTER,10,10), 480, 70, false);
		
		back1 = new eButton("< Back");
		cancel2 = new eButton("Cancel");
		next3 = new eButton("Next >");
		browse = new eButton("Browse...");

        back1.setSize(75,23);
        cancel2.setSize(75,23);
        next3.setSize(75,23);
        browse.setSize(75,23);
        
        back1.setBounds(0,0,75,23);
        cancel2.setBounds(0,0,75,23);
        next3.setBounds(0,0,75,23);
        browse.setBounds(0,0,75,23);
				
		installPathTF = new TextField();
        installPathTF.setSize(150,23);
        installPathTF.setBounds(0,0,150,23);
        installPathTF.setColumns(20);
        // The path field is read-only, so the path changes only through Browse, which writes
        // filePath and then calls enableInstall.
        installPathTF.setEditable(false);

        installPathLabel = new Label("Installation Path");
        // The label starts as blanks, so AWT sizes it wide enough for later texts such as
        // "Installation complete".
        installationStatusLabel = new Label("                                          ");

        browseBtnPanel.add(installPathLabel);
		browseBtnPanel.add(installPathTF);
		browseBtnPanel.add(browse);

		firstTopPanel.add(message1Panel);
		firstTopPanel.add(browseBtnPanel);
		firstTopPanel.add(middle1Panel);

		firstBottomPanel.add(back1);
		firstBottomPanel.add(next3);
		firstBottomPanel.add(cancel2);

		browse.addActionListener(this);
		back1.addActionListener(this);
		next3.addActionListener(this);
		cancel2.addActionListener(this);

		firstPanel.add(firstBottomPanel,"South");
		firstPanel.add(firstTopPanel,"Center");
    classPathTF = new TextField();
        classPathTF.setSize(250, 23);
        classPathTF.setColumns(40);

		secondPanel = new Panel(new BorderLayout());
        secondPanel.setBounds(0, 0, 400, 300);

        secondTopPanel = new ePanelFrame(new FlowLayout(),"Set Classpath");
		secondBottomPanel = new Panel(new FlowLayout(FlowLayout.RIGHT,5,5));
        secondBottomPanel.setBounds(0,0,480,40);
        message2Panel = new AWTWrappingLabel(msg2, 385, 35);
		classMessagePanel = new AWTWrappingLabel(classMessage, 385, 120);

		middle2Panel= new ePanel(new FlowLayout(), 480, 155, false);
        installStatusPanel = new ePanel(new FlowLayout(FlowLayout.CENTER,10,2),480,30, false);
        classPathPanel = new ePanel(new BorderLayout(),380,140,false);

		cancel3 = new eButton("Cancel");
		back2 = new eButton("< Back");
		ok = new eButton("Finish");

        cancel3.setSize(75,23);
        back2.setSize(75,23);
        ok.setSize(75,23);
        
        cancel3.setBounds(0,0,75,23);
        back2.setBounds(0,0,75,23);
        ok.setBounds(0,0,75,23);

        // Finish stays disabled until installFiles completes successfully.
        ok.setEnabled(false);
        installStatusPanel.add(installationStatusLabel);
        classPathPanel.add(classPathTF, "South");
        classPathTF.setEditable(false);
		classPathPanel.add(classMessagePanel, "North");

        middle2Panel.add(classPathPanel);
        middle2Panel.add(installStatusPanel);
        middle2Panel.doLayout();

		secondTopPanel.add(message2Panel);
		secondTopPanel.add(middle2Panel);
        secondTopPanel.doLayout();

		secondBottomPanel.add(back2);
		back2.addActionListener(this);
        secondBottomPanel.add(ok);
        secondBottomPanel.add(cancel3);
        ok.addActionListener(this);
        cancel3.addActionListener(this);

        secondPanel.add(secondBottomPanel,"South");
        secondPanel.add(secondTopPanel,"Center");

        // These card names must match the strings that actionMethod passes to wizardLayout.show.
        wizardPanel.add(welcomePanel,"WelcomePanel");
		wizardPanel.add(firstPanel,"FirstPanel");
        wizardPanel.add(secondPanel,"SecondPanel");
        
        // Check whether or not to restrict customers from selecting an installation path.
        if (localpath != null) {
            // With bRestrict set, localpath becomes the excluded path and the field starts empty,
            // so the user must pick a different directory with Browse.
            this.filePath = localpath;
            if (bRestrict) {
                sExcludedPath = localpath;
                this.filePath = "";
            }
        }

        // Called before the first card is shown, so the path page's Next state matches the initial
        // path.
        enableInstall();    
        wizardLayout.show(wizardPanel,"WelcomePanel");
        add(wizardPanel);
    }

    public void windowDeactivated(WindowEvent e) {}

    /**
     * While installing, the text is drawn on the dialog at coordinates derived from middle1Panel's
     * size; installedFlg is only cleared here.
     */
    public void paint(Graphics graphics){
        super.paint(graphics);
        if (installingFlg) {
            graphics.drawString("installing...", middle1Panel.getBounds().width/2 - 30, middle1Panel.getBounds().height/2);
       } else if (installedFlg) {
           installedFlg = false;
       }
    }

    /**
     * Closing the window goes through the same confirmation as Cancel; retVal 1 selects the
     * close-window wording.
     */
    public void windowClosing(WindowEvent e)
	{
        cleanUp(1);
    }


    /**
     * Joins each name onto the directory, normalized to end in a separator, and hands the whole
     * list to uninstallClient in one call.
     */
    private void deleteFiles(String path, String [] installFiles) {
        int loop = 0;
        String [] fullInstallFilePath = new String [installFiles.length];
        String sFilePath = slashHandler(path);
        for (loop=0; loop<installFiles.length; loop++)
            fullInstallFilePath [loop] = sFilePath + installFiles[loop];
        NetworkUtilities.uninstallClient(fullInstallFilePath);
    }


    /**
     * Passes type 1 to the message box; callers treat a true result as the user confirming.
     */
    private boolean okCancelMsg(String strMsg, String title) {
        return AWTMessageBox.Message (this, strMsg, title, 
                     1, true);
    }
	
    public void actionPerformed(ActionEvent actionEvent)
	{
        actionMethod(actionEvent);
    }

    /**
     * Centers using a fixed 400x300 size rather than the 520x320 set in the constructor; a
     * 1024x768 screen gives the position (312, 234).
     */
    public void windowOpened(WindowEvent e) { 
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        int w, h, x, y;
        w = 400;
        h = 300;
        x = (size.width - w ) / 2;
        y = (size.height - h) / 2;
        setLocation(new Point(x, y));
    }

    public void windowClosed(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowActivated(WindowEvent e) {}
    
    /**
     * retVal 0 gives the abort text and any other value the close-window text; an earlier install
     * overrides both with the uninstall warning. On confirm, the installed files are deleted, the
     * flag is cleared, the failure page is shown and the dialog disposes; on decline nothing
     * changes.
     */
    private void cleanUp(int retVal) {
        String strMsg = "This will abort your client installation";

        if (retVal != 0)
            strMsg = "Closing window will abort your client installation";
        if (installedFiles != null)
            strMsg ="This action will uninstall the files that were installed earlier.";

        if (okCancelMsg(strMsg, "Aborting Installation")) {
            isMsgBoxVisible = false;
            if (installedFiles != null)
                deleteFiles(filePath2, installedFiles);

            // The Finish path also clears this static flag in another class before disposing, so
            // both exits leave it false.
            IDTest.bInInitialize = false;
            installUnsuccess();
            dispose();
        }
    }


    /**
     * E.g. filePath "  /opt/c/ " shows "/opt/c" and enables Next with focus on it; an empty path
     * disables Next and moves focus to Browse.
     */
    private void enableInstall() {
        String strPathTFValue = null;
        String sTmp = filePath;
        if (sTmp == null)
            strPathTFValue = "";
        else {
            strPathTFValue = sTmp.trim();
            if (strPathTFValue.endsWith("/")||strPathTFValue.endsWith("\\"))
                strPathTFValue = strPathTFValue.substring(0,strPathTFValue.length()-1);
        }
        installPathTF.setText (strPathTFValue);
        
        if (strPathTFValue.length() > 0) {
            next3.setEnabled(true);
            next3.requestFocus();   
        } else {    
            next3.setEnabled(false);
            browse.requestFocus();    
        }
    }

    /**
     * Dispatches on the identity of the event source, so each button must be one of the fields
     * compared here.
     */
    private void actionMethod(ActionEvent actionEvent) {

        if (actionEvent.getSource() == next2){
            Window_Number++;
            wizardLayout.show(wizardPanel, "FirstPanel");
            browse.requestFocus();    
            enableInstall();
        } else if (actionEvent.getSource() == next3) {
            // Check if user has selected a path.
            filePath = installPathTF.getText().trim();
            // The path is read back from the field, so a value chosen through Browse is what gets
            // installed.
            if (filePath.length() <= 0) {
                okMsg("Please select installation path.", "No Installation Path");
                return;
            }  
            // Check if user wants to reinstall in the same dir.
            if (filePath2 != null && filePath2.equals(slashHandler(filePath))) {
                // filePath2 ends in a separator, so the field value is normalized by slashHandler
                // before comparing; confirming only moves to the last page, and no install thread
                // starts either way.
                if (okCancelMsg("No new installation path selected.", "Same Installation Path")) {
                    Window_Number++;
                    wizardLayout.show(wizardPanel, "SecondPanel");
                }    
                return;
            }
            Window_Number++;
            wizardLayout.show(wizardPanel, "SecondPanel");
            // Clears the old value so the field stays empty until the new install fills it.
            classPathTF.setText("");

            // Install the client files on a separate thread.
            InstallThread installer = new InstallThread(this);
            // installFiles runs off the event dispatch thread, so the dialog can repaint its
            // status while files download.
            installingThread = new Thread(installer, "Install");
            installingThread.start();
        } else if (actionEvent.getSource() == back2) {
            Window_Number--;
            wizardLayout.show(wizardPanel, "FirstPanel");
        } else if (actionEvent.getSource() == back1) {
            Window_Number--;
            wizardLayout.show(wizardPanel, "WelcomePanel");
        } else if (actionEvent.getSource() == browse) {
            // A blank current path is passed as a null default; a cancelled chooser (null) or a
            // rejected excluded path leaves filePath unchanged.
            String sDefaultPath = filePath;
            if (sDefaultPath == null || sDefaultPath.trim().length() <= 0)
                sDefaultPath = null;
            String sFilePath = NetworkUtilities.getFilePath(pFrame, "Client Installation", sDefaultPath);
            if (sFilePath != null) {
                if (sExcludedPath != null && sExcludedPath.equalsIgnoreCase(sFilePath)) {
                    okMsg("Please choose another path, files cannot be deleted.", "Path Not Accepted");
                    return;    
                }
                filePath=sFilePath;
            }
            enableInstall();
        } else if (actionEvent.getSource() == ok) {
            // On confirm, isInstallSuccess becomes 1 and the success page is shown; the dialog
            // disposes even if building the URL failed. If the user declines, the dialog stays on
            // this page.
            if (okCancelMsg("Verify that you have set the CLASSPATH environment variable with the listed value"
                             + " to complete the installation.", "Check CLASSPATH")) {
                isMsgBoxVisible = false;  
                isInstallSuccess = 1;
                try {
                   setVisible(false);
                   redirectURL = new URL(makeURL("/html/installsuccess.html"));
                   parentApplet.getAppletContext().showDocument(redirectURL);

                } catch (MalformedURLException me) {
                   okMsg(me.getMessage(), "URL Exception");
                }
                IDTest.bInInitialize = false;
                dispose();
            }
	} else if (actionEvent.getSource() == cancel1 || 
           actionEvent.getSource() == cancel2||
           actionEvent.getSource() == cancel3) {
           cleanUp(0);
        }
    }

    private String makeURL(String file) {
        return "http://"+url.getHost()+":"+url.getPort()+file;
	}

    /**
     * Shows a type 0 box; its result only clears isMsgBoxVisible.
     */
    private void okMsg(String strMsg, String title) {

        if (AWTMessageBox.Message (this, strMsg, title, 
                                   0, true)) {
            isMsgBoxVisible = false;
        }
    }



    /**
     * Requests a repaint while holding the dialog's monitor.
     */
    public void run() {
        synchronized (this) {
           repaint();
        }
    }
    public void windowIconified(WindowEvent e) { }

    /**
     * Although it extends Thread, actionMethod passes it as a Runnable to a separate Thread named
     * "Install", and that thread runs this run method, which calls installFiles once.
     */
    static public class InstallThread extends Thread
    {
        final InstallDialog owner;

        public InstallThread(InstallDialog owner)
        {
            super("installClient");
            this.owner = owner;
        }

        public void run()
        {
            owner.installFiles();
        }
    }
}
