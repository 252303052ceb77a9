/*
 * Browser applet that checks the client's Java setup before the portal opens, reporting back to
 * the page through JavaScript calls on the JSObject window. init reads CLASSPATH via
 * NetworkUtilities and downloads jsetup/version.txt from the code-base host to learn which jar
 * files are expected. It then checks that CLASSPATH names every jar from one directory, validates
 * the installed files, and calls closePortal, openPortal or installOrRun, or opens an
 * InstallDialog. The flags badState and the static bInInitialize carry the result to prematureEnd,
 * which polls until initialization ends.
 */
import java.awt.Component;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class IDTest extends eApplet
{

    /**
     * Raw CLASSPATH string, the first element returned by NetworkUtilities.getClassPath.
     */
    private String classString = null;
    private URL url, redirectURL;
    private JSObject window;
    /**
     * Single-slot argument array reused for every window.call: "" for openPortal, a message for
     * closePortal, Boolean false for installOrRun.
     */
    private Object arglist[] = new Object[1];
    /**
     * Default jar names, used by buildFileList when version.txt yields no rows; init replaces this
     * array with the names read from the file.
     */
    private String[] jarFiles =
    {
    "swingall.jar",
    "parser.jar",
    "jaxp.jar"
    };

    private final int INX_SWING = 0;
    private final int INX_PARSER = 1;
    private final int INX_JAXP = 2;

    private boolean bJavaInstaller = false;
    /**
     * Starts true; myFinal sets it true again, and init clears it only on the paths that open the
     * portal or proceed to installation.
     */
    private boolean badState = true;
    private boolean bSwingDetected = false;
    /**
     * Static, so it is shared by all instances; true until init hands off, and read by
     * prematureEnd and by the wait loop at the end of init.
     */
    public static boolean bInInitialize = true;
    private boolean showClassPath = false;
    private String sSwingMesg;
    /**
     * Full CLASSPATH entries, index-aligned with jarFiles; an entry stays null when no matching
     * CLASSPATH element was found.
     */
    private String[] jarFileNames;
    /**
     * Directory prefix, including its trailing separator, of the first matched jar; every later
     * match must equal it.
     */
    private String path;

    /**
     * Marks the check as failed, ends initialization and asks the page to close the portal,
     * passing str as the reason.
     */
    private void myFinal(String str)
    {
        badState = true;
        bInInitialize = false;
        arglist[0] = str;
        window.call("closePortal", arglist);
    }

    /**
     * Sleeps in 500 ms steps until bInInitialize is false, then returns badState; if the sleep
     * throws, it logs and returns the current badState at once.
     */
    public boolean prematureEnd()
    {
        while (bInInitialize)
        {
            try {
                Thread.sleep(500);
            }
            catch (Exception ex) {
                LxmpUtils.ConsMesg("++ prematureEnd: exception = " + ex.getMessage());

                return badState;
            }
        }
        return badState;
    }

    /**
     * Keeps only lines of exactly three whitespace-separated tokens whose first token does not
     * start with '#': "a b c" becomes {a,b,c}, while "# b c" and "a b" are dropped. Fallback rows
     * hold only the jar name, with the other two columns null.
     */
    private String[][] buildFileList(String[] fileReport)
    {
        Vector v = new Vector();
        StringTokenizer st;

        for (int i = 0; i < fileReport.length; i++)
        {
            st = new StringTokenizer(fileReport[i]);

            if (st.countTokens() == 3)
            {
                String word;
                word = (st.nextToken()).trim();

                if (!word.startsWith("#"))
                {
                    String[] line = new String[3];

                    line[0] = word;
                    line[1] = (st.nextToken()).trim();
                    line[2] = (st.nextToken()).trim();
                    v.addElement(line);
                }
            }
        }

        if (v.size() <= 0)
        {
            // Fallback if file is empty.

            String[][] jarFileSize = new String[jarFiles.length][3];

            for (int i = 0; i < jarFiles.length; i++)
            {
                jarFileSize[i][0] = jarFiles[i];
            }

            return jarFileSize;
        }

        String[][] jarFileSize = new String[v.size()][3];
        String[] line;

        for (int i = 0; i < v.size(); i++)
        {
            line = (String[])v.elementAt(i);

            jarFileSize[i][0] = line[0];
            jarFileSize[i][1] = line[1];
            jarFileSize[i][2] = line[2];
        }
        return jarFileSize;
    }

    /**
     * Returns whether every jar name occurs in CLASSPATH as a plain substring, stopping at the
     * first miss. As a side effect, it sets bSwingDetected and possibly sSwingMesg, either from
     * where JDialog.class is found in the first swing jar or, on a JRE that passes testJRE, from
     * whether javax.swing.JButton loads at all.
     */
    private boolean allFilesReferred(String classString, String[] jarFiles)
    {
        boolean bAllReferred = true;
        jvm javaVm = new jvm();

        for (int i = 0; i < jarFiles.length; i++)
        {
            if (classString.indexOf(jarFiles[i]) < 0)
            {
                bAllReferred = false;
                break;
            }
        }

        if (bAllReferred)
        {
            for (int i = 0; i < jarFiles.length; i++)
            {
                if (jarFiles[i].indexOf("swing") >= 0)
                {
                    String sURL = javaVm.checkLocationFor("/javax/swing/JDialog.class",
                                                          jarFiles[i]);

                    if (sURL.length() != 0)
                    {
                        // Only text before the first '+' is kept; a '+' at index 0 leaves the
                        // string unchanged.
                        int plus = sURL.indexOf('+');

                        if (plus > 0)
                            sURL = sURL.substring(0, plus);

                        sSwingMesg = "Details: loaded from " + sURL + ".";

                        bSwingDetected = true;
                    }
                    // Only the first jar whose name contains "swing" is probed, whether or not a
                    // location was found.
                    break;
                }
            }
            return bAllReferred;
        }

        if (javaVm.testJRE())
        {
            if (showClassPath)
                LxmpUtils.ConsMesg("IDTest: 1dot2 = true");

            boolean bRawPresent = false;

            try
            {
                // Class.forName throws rather than returning null, so reaching the assignment
                // means the class loaded.
                if (Class.forName("javax.swing.JButton") != null)
                    bRawPresent = true;
            }
            catch (NoClassDefFoundError ex)
            {
            }
            catch (ClassNotFoundException ex)
            {
            }

            if (bRawPresent)
            {
                LxmpUtils.DebgMesg("swing classes present outside CLASSPATH");

                bSwingDetected = true;
            }
        }
        else
        {
            if (showClassPath)
                LxmpUtils.ConsMesg("IDTest: 1dot2 = false");
        }
        return bAllReferred;
    }

    private void myMsg(String str)
    {
        AWTMessageBox.Message(this,
        str,
        "Portal Not Loaded",
        0,
        true);
    }

    public void init()
    {
        setSize(1, 1);
        try
        {
            // If this fails, window stays null; every later hand-off goes through window.call.
            window = JSObject.getWindow(this);
        }
        catch (JSException ex)
        {
            System.out.println("Internal Failure: could not get JS window [" +
                               ex.getMessage() + "]");
        }
        url = getCodeBase();

        arglist[0] = new String("");

        new NetworkUtilities();
        String[] classString = null;

        try {

            classString = NetworkUtilities.getClassPath();
        }
        catch (Exception ex)
        {
            // On ClassNotFoundException the browser is sent to /html/loadFailed.html on the same
            // host and port. classString is still null afterwards, so execution continues into the
            // myFinal call below.
            if (ex instanceof ClassNotFoundException)
            {
                myMsg("Start new instance of browser and accept digital certificate"
                      + " to load successfully");
                try
                {
                    redirectURL = new URL("http://" + url.getHost() + ":" + url.getPort() +
                                          "/html/loadFailed.html");

                    getAppletContext().showDocument(redirectURL);
                }
                catch (MalformedURLException ex1)
                {
                    myFinal("Bad URL while activating html/loadFailed.html");
                    return;
                }
                bInInitialize = false;
                this.stop();
            }
        }

        if (classString == null)
        {
            myFinal("Unable to get value of CLASSPATH.");

            return;
        }

        // More than one element means element 1 carries an error text, which is passed to
        // closePortal.
        if (classString.length > 1)
        {
            myFinal(classString[1]);

            return;
        }

        String param = getParameter("TraceTest");

        if (param != null && param.equalsIgnoreCase("yes"))
            showClassPath = true;

        // Any InstallMode other than "normal" (case-insensitive) sets bJavaInstaller, which makes
        // installElegant return false.
        param = getParameter("InstallMode");

        if (param != null)
        {
            if (!param.equalsIgnoreCase("normal"))
                bJavaInstaller = true;
        }

        String[] sFileTotal = LxmpUtils.getFileViaURL("http://" + url.getHost() + ":" +
                                                      url.getPort() +
                                                      "/jsetup/version.txt");

        // Only a two-element result with a null first entry counts as a failed download; element 1
        // then holds the reason.
        if (sFileTotal.length == 2 && sFileTotal[0] == null)
        {
            String sError = sFileTotal[1];

            myFinal("Failed to retrieve jsetup/version.txt.\n" +
                    "Details: " + sError + ".");

            return;
        }

        String[][] version = buildFileList(sFileTotal);

        jarFiles = new String[version.length];

        for (int i = 0; i < version.length; i++)
            jarFiles[i] = version[i][0];

        this.classString = classString[0];

        if (showClassPath)
        {
            String sSeparator = ":";

            // CLASSPATH entries are split on ';' on Windows and on ':' elsewhere.
            if (System.getProperty("os.name").indexOf("Windows") >= 0)
                sSeparator = ";";

            StringTokenizer tokenizer = new StringTokenizer(this.classString,
            sSeparator);

            while (tokenizer.hasMoreTokens())
                LxmpUtils.ConsMesg("++ CLASSPATH = " + tokenizer.nextToken());
        }

        jarFileNames = new String[jarFiles.length];
        path = null;

        // Each CLASSPATH entry is matched against the jars not yet found and must end with
        // separator plus name; on Windows, "C:\lib\parser.jar" matches parser.jar and gives the
        // directory "C:\lib\". A second, different directory is fatal, and the scan stops once
        // every jar has matched.
        if (allFilesReferred(this.classString, jarFiles))
        {
            String sSeparator = "/";
            String sTokenizer = ":";

            if (System.getProperty("os.name").indexOf("Windows") >= 0)
            {
                sTokenizer = ";";
                sSeparator = "\\";
            }

            StringTokenizer tokenizer = new StringTokenizer(this.classString,
            sTokenizer);

            int countFileNames = 0;

            while (tokenizer.hasMoreTokens())
            {
                String str = tokenizer.nextToken();
                boolean found = false;

                for (int i = 0; i < jarFiles.length; i++)
                {
                    if (jarFileNames[i] != null)
                        continue;

                    if (str.endsWith(sSeparator + jarFiles[i]))
                    {
                        jarFileNames[i] = new String(str);

                        countFileNames++;

                        found = true;

                        str = str.substring(0, (str.lastIndexOf(sSeparator)) + 1);

                        if (path == null)
                            path = str;

                        else
                        if (!path.equals(str))
                        {
                            // Treat this as fatal error.

                            myFinal("Conflicting directories in CLASSPATH: " +
                            path + ", " + str + ".\n" +
                            "Please adjust CLASSPATH first.");

                            return;
                        }
                        break;
                    }
                }

                if (found)
                {
                    if (countFileNames >= jarFiles.length)
                        break;
                }
            }

            // Validation runs only when every jar was located; validateResult adds 1 per
            // acceptable file.
            if (countFileNames >= jarFiles.length)
            {
                int countValidated = 0;

                for (int i = 0; i < jarFileNames.length; i++)
                {
                    String sResult = NetworkUtilities.checkInstalledFiles(jarFileNames[i],
                                                                          version);

                    countValidated += validateResult(jarFileNames[i], sResult);
                }

                if (countValidated >= jarFiles.length)
                {
                    badState = false;
                    bInInitialize = false;
                    window.call("openPortal", arglist);

                    return;
                }

                // Some files failed while a Swing location was recorded: with at least one valid
                // file the portal is closed as conflicting; with none, only a warning is shown and
                // the flow continues.
                if (sSwingMesg != null)
                {
                    if (countValidated != 0)
                    {
                        myFinal("Conflicting locations for Swing classes.\n"
                                +
                                "Check client files in CLASSPATH.\n" + sSwingMesg);

                        return;
                    }

                    myMsg("Warning: CLASSPATH refers to non-existing client files.");
                }
            }
        }

        // From here the check is treated as passed, even on the installation paths below.
        badState = false;

        if (bSwingDetected)
        {
            window.call("openPortal", arglist);
            bInInitialize = false;
            return;
        }

        // installOrRun receives false as its argument.
        if (installElegant())
        {
            arglist[0] = new Boolean(false);

            window.call("installOrRun", arglist);
            bInInitialize = false;
            return;
        }

        Component c = this;

        // Walks up the container chain to the enclosing Frame, which becomes the owner of the
        // install dialog.
        while (!(c instanceof Frame))
            c = c.getParent();

        Frame frame = (Frame)c;

        // Its result tells InstallDialog whether to offer only uninstallation.
        boolean bOnlyUninstall = NetworkUtilities.uninstallClient(jarFileNames);

        InstallDialog INSTALLATION = new InstallDialog(frame, url, this,
                                                       jarFiles,
                                                       path, bOnlyUninstall);

        INSTALLATION.setVisible(true);

        // prematureEnd returns only once bInInitialize is false or its sleep throws; the loop
        // repeats only if it returns false while the flag is still set.
        while (bInInitialize)
        {
            if (prematureEnd())
                break;
        }
    }

    /**
     * Returns true only on Windows, with InstallMode normal or absent, when
     * com.ms.util.SystemVersionManager can be loaded.
     */
    private boolean installElegant()
    {
        if (bJavaInstaller || System.getProperty("os.name").indexOf("Windows") < 0)
            return false;

        try
        {
            if (Class.forName("com.ms.util.SystemVersionManager") != null)
                return true;
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * A null result counts as valid (1). A result starting with '!' counts as invalid (0), and its
     * text after the first character is shown in a dialog, or only printed once a Swing location
     * message exists. Any other result counts as valid and is printed: "!x" gives 0 and shows "x".
     */
    private int validateResult(String fileName, String result)
    {
        int nOK = 1;

        if (result != null)
        {
            String str = result.substring(1);

            if (result.startsWith("!"))
            {
                nOK = 0;

                if (sSwingMesg == null)
                {
                    myMsg("File " + fileName + ": " + str);
                }
                else
                {
                    System.out.println("File " + fileName + ": " + str);
                }
            }
            else
            {
                System.out.println("IDTest on file " + fileName + ": " + str);
            }
        }
        return nOK;
    }
}
