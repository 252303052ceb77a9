/*
 * Holds the current profile's SMTP settings and the mode that decides whether output is mailed.
 * The constructor loads them from the profile's CustomSetup.txt on the server, and
 * writeMailSettings rewrites that file from the fields. The fields are package-visible and are set
 * directly by the editing panel before it calls writeMailSettings. The mode is mirrored in
 * LxPortal.mailOption after a successful read, or whenever a write holds a valid mode. A later
 * Mailer built with restoreOption can then start from it.
 */
import java.util.Vector;

public class Mailer
{
    private getFilefromServer getFile;
    private Vector mailFileVector;

//------- Mail Settings ---------
    String hostName = null;
    int port = -1;

    String smtpServer = null;
    /**
     * -1 marks a port that was never read; isMailSettingComplete treats it as missing.
     */
    int smtpPort = -1;
    String mailFrom = null;
    String mailTo = null;
    String mailSubject = null;
    String mailBody;
    /**
     * Stays -1 until a valid mode is restored or read; only 0, 1 and 2 are meaningful.
     */
    int mode = -1;

    private int retVal;

    public final static int SEND_ALWAYS = 0;
    public final static int ASK_ALWAYS = 1;
    public final static int NEVER_SEND = 2;

    /**
     * Only NEVER_SEND blocks mailing, so an unset mode (-1) still returns true.
     */
    public boolean mail()
    {
        if(mode == NEVER_SEND)
            return false;

        return true;
    }

    /**
     * With restoreOption, the mode comes from LxPortal.mailOption first, and the file read may
     * then override it. If getFil returns nonzero, every setting keeps its default and
     * LxPortal.mailOption is left as it was.
     */
    public Mailer(boolean restoreOption)
    {
        if(restoreOption)
        {
            // Restore the previous mail option; settings are not read when
            // output is never to be mailed
            mode = LxPortal.mailOption;
            if(mode == NEVER_SEND)
                return;
        }

        getFile = new getFilefromServer(LxPortal.lxmpLogin);
        retVal = getFile.getFil("/profiles/"+LxPortal.PROFILE+"/CustomSetup.txt");

        if(retVal != 0)
        {
            return;
        }

        mailFileVector = getFile.getfileLines();

        readMailSettings();

        // Publishes the mode, which may still be -1 if none was restored and the file held no
        // valid MailSetting.
        LxPortal.mailOption = mode;
    }

    /**
     * Subject and body are optional; the server, sender and recipient must be non-blank and a port
     * must have been read.
     */
    public boolean isMailSettingComplete()
    {
        if( smtpServer != null && mailFrom != null && mailTo != null &&
            smtpPort != -1 && smtpServer.trim().length() > 0 &&
            mailFrom.trim().length() > 0 && mailTo.trim().length() > 0 )
            return true;

        return false;
    }

    /**
     * Finds a marker line whose text between the first and last colon is "Mail" in any case. It
     * then parses the lines after it until the next marker. A value line looks like Port
     * ="#25#"; which gives the name "Port" (the text before '=', trimmed) and the value "25"
     * (between ="# and the last #";).
     */
    private void readMailSettings()
    {
        int indexOfEOL = -1;
        int indexOfColon = -1;
        int indexOfEqualTo = -1;
        int indexOfHash = -1;
        int indexOfSemicolon = -1;
        String mailVar = null;
        String mailSetting = null;
        String line;
		boolean foundMail = false;
        String lineWithoutTabs;
        // Set once Subject is read: from then on a value may span lines, and a line without ="# is
        // appended to the current value.
        boolean noEqualToFlag = false;

        for(int currentLine = 0; currentLine < mailFileVector.size(); currentLine++)
        {
            line = ((String)mailFileVector.elementAt(currentLine)).trim();

            if(line != null)
            {
                if(line.length() > 0 )
                {
                    if(line.startsWith("//"))
                        continue; //Comment line

                    indexOfColon = line.indexOf(":");

                    if(indexOfColon == 0)
                    {
                        if( foundMail == true )
                        {
                            // Mail marker is already set and encountered another marker
                            break;
                        }

                        // For ":Mail:" this takes the text between the first and last colon,
                        // "Mail".
                        indexOfEOL = line.lastIndexOf(":");
                        lineWithoutTabs = line.substring((indexOfColon+1),indexOfEOL);

                        if(lineWithoutTabs.equalsIgnoreCase("Mail"))
                        {
                            foundMail = true;
                            continue;
                        }
                    }
                    else
                    if(foundMail == true)
                    { //Mail marker found, to keep values under mail
                        indexOfEqualTo = line.indexOf("=\"#");

                        if(noEqualToFlag == false)
                        {
                            indexOfHash = line.lastIndexOf("#\";");
                            // The character just before '=' is dropped; writeMailSettings always
                            // puts a space there.
                            mailVar = line.substring(0,indexOfEqualTo-1);
                            mailVar = mailVar.trim();
                            mailSetting = line.substring((indexOfEqualTo+3),indexOfHash);
                            mailSetting = mailSetting.trim();
                        }

// ********** Support for multiline values in CustomSetup.txt

                        else
                        {
                        if(indexOfEqualTo > 0)
                        { //New mail variable found
                            mailVar = line.substring(0,indexOfEqualTo-1);
                            mailVar = mailVar.trim();
                            // Without a closing #"; on this line, the value continues on later
                            // lines. The partial value is assigned below and reassigned with the
                            // full text when the closing line is reached.
                            mailSetting = line.substring(indexOfEqualTo+3);

                            indexOfSemicolon = line.lastIndexOf("#\";");
                            if(indexOfSemicolon > indexOfEqualTo)
                            { //Single line variable
                                mailSetting = line.substring((indexOfEqualTo+3),indexOfSemicolon);
                                noEqualToFlag = false;
                            }
                        }
                        else
                        { //This line has no = symbol, keep reading
                            indexOfSemicolon = line.lastIndexOf("#\";");
                            if(indexOfSemicolon < 0)
                            { //No closing found, still a multi line variable, concatenate into mailSetting, and continue
                                // Skips the assignment until the closing line arrives.
                                mailSetting = mailSetting + "\n" + line;
                                continue;
                            }
                            else
                            { //Not multiline anymore, closing has been found
                                mailSetting = mailSetting + "\n" + line.substring(0,indexOfSemicolon);
                                noEqualToFlag = false;
                            }
                        }
                        }

                        // Blank single-line values become null, so isMailSettingComplete treats
                        // them as missing.
                        if(noEqualToFlag == false && mailSetting != null && mailSetting.trim().length() <= 0)
                            mailSetting = null;

                        if(mailVar.equalsIgnoreCase("SMTP Server"))
                            smtpServer = mailSetting;
                        else
                        if(mailVar.equalsIgnoreCase("Port"))
                        {
                            if(mailSetting != null && mailSetting.length() > 0)
                                smtpPort = Integer.parseInt(mailSetting);
                        }
                        else
                        if(mailVar.equalsIgnoreCase("From"))
                            mailFrom = mailSetting;
                        else
                        if(mailVar.equalsIgnoreCase("To"))
                            mailTo = mailSetting;
                        else
                        if(mailVar.equalsIgnoreCase("Subject")) { //values after the subject may span several lines

                            mailSubject = mailSetting;
                            noEqualToFlag = true;
                        }
                        else
                        if(mailVar.equalsIgnoreCase("Body"))
                            mailBody = mailSetting;
                        else
                        if(mailVar.equalsIgnoreCase("MailSetting"))
                        {
                            // Values outside 0..2 leave mode unchanged.
                            int selectedMode = Integer.parseInt(mailSetting);
                            if(selectedMode == SEND_ALWAYS || selectedMode == ASK_ALWAYS || selectedMode == NEVER_SEND )
                                mode = selectedMode;
                        }
                    }
                }
                else
                {
                    // Blank lines are skipped, except inside a multi-line value, where they keep
                    // an empty line in the text.
                    if(noEqualToFlag == false)
                    continue;
                    else
                    {
                        mailSetting = mailSetting + "\n" + line;
                        continue;
                    }
                }
            }
            else
                break;
        }
    }

    /**
     * Rebuilds CustomSetup.txt with only the Mail section, in the format readMailSettings parses.
     * It returns null on success or a message on failure, and the editing panel takes null as
     * success.
     */
    public String writeMailSettings()
    {
        Vector mailSettingsVector = new Vector();
        String portNum = new Integer(smtpPort).toString();

    	mailSettingsVector.addElement(":Mail:");
    	mailSettingsVector.addElement("SMTP Server =\"#"+smtpServer+"#\";");
    	mailSettingsVector.addElement("Port        =\"#"+portNum+"#\";");
    	mailSettingsVector.addElement("From        =\"#"+mailFrom+"#\";");
    	mailSettingsVector.addElement("To          =\"#"+mailTo+"#\";");
    	mailSettingsVector.addElement("Subject     =\"#"+mailSubject+"#\";");
    	mailSettingsVector.addElement("Body        =\"#"+mailBody+"#\";");

        // The MailSetting line is written, and LxPortal.mailOption updated, only for a valid mode,
        // and this happens before the write is tried.
        if(mode >= SEND_ALWAYS && mode <= NEVER_SEND)
        {
            String mailStr = new Integer(mode).toString();
    	    mailSettingsVector.addElement("MailSetting =\"#"+mailStr+"#\";");
            LxPortal.mailOption = mode;
        }

        String filename = "profiles/"+LxPortal.PROFILE+"/CustomSetup.txt";
        String output = null;

        try
        {
            retVal = LxPortal.lxmpLogin.writeFile(mailSettingsVector,filename);
            if(retVal != 0)
            {
                output = "Failed to write "+filename;
            }
        }
        catch(Exception e)
        {
            String errMessage = e.getMessage();
            if(errMessage == null)
                output = "Undefined exception while writing "+filename;
            else
                output = "Exception while writing "+filename+".\nError: "+errMessage;
        }

        return output;
    }

    /**
     * True when the settings must be shown to the user: always for ASK_ALWAYS, and for SEND_ALWAYS
     * only while the settings are incomplete. NEVER_SEND and an unset mode give false.
     */
    public boolean isMailSettingsToBeDone()
    {
        if(mode == ASK_ALWAYS)
            return true;

        if(mode == SEND_ALWAYS && !isMailSettingComplete())
            return true;

        return false;
    }
}
