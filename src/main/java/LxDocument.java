/*
 * Describes a linked document folder whose URL is built from a user, machine and folder for FTP or
 * shared access. The setters for user, machine, folder, document type and access type raise a
 * change flag only when the value differs. resetChanged clears the flag and, if it was raised,
 * rebuilds the URL. Callers therefore set the fields first and then call resetChanged to apply
 * them; setLinkOS never raises the flag.
 */
import java.applet.AppletContext;

public class LxDocument extends Folder
{

	private int docType;    //FTP oder NT
    private String linkOS;
    private String linkUser;

    //Folder new attr
    private String linkFolder;

    private String machine;
    private int sharetype;
    public static final int FTP= 0;
    public static final int SHARED= 1;
    /**
     * UNIX and NT reuse the values 0 and 1 of FTP and SHARED; makeURL compares docType with SHARED
     * and FTP, and sharetype with FTP.
     */
    public static final int UNIX= 0;
    public static final int NT= 1;
    public static final int EXPERTSYSTEM= 2;
    /**
     * Transient, so it is not serialized and a deserialized document reads as unchanged.
     */
    private transient boolean bIsChanged;

    public String getLinkUser()
    {
        return linkUser;
    }

    public void setLinkUser(String value)
    {
        if ((linkUser == null) || !linkUser.equals(value))
        {
            linkUser= value;
            bIsChanged= true;
        }
    }

    public LxDocument()
    {
        super();
    }

    public LxDocument(int type, String name, AppletContext parent)
    {
        super(type, name, parent);
    }

    public int getDocType()
    {
        return docType;
    }

    public void setDocType(int value)
    {
       if (value != docType)
       {
           docType= value;
           bIsChanged= true;
       }
    }

    public int getAccessType()
    {
        return sharetype;
    }

    public void setAccessType(int value)
    {
       if (value != sharetype)
       {
           sharetype= value;
           bIsChanged= true;
       }
    }

    public String getLinkOS()
    {
        return linkOS;
    }

    public void setLinkOS(String value)
    {
        linkOS= value;
    }

    /**
     * Marks a change only when Folder.setLinkURL reports one. The next resetChanged then rebuilds
     * the URL from the fields, replacing newURL for FTP and SHARED documents.
     */
    public void changeURL(String newURL)
    {
        if (super.setLinkURL(newURL))
            bIsChanged= true;
    }

    public void setLinkFolder(String value)
    {
        if ((linkFolder == null) || !linkFolder.equals(value))
        {
            linkFolder= value;
            bIsChanged= true;
        }
    }

    public String getLinkFolder()
    {
        return linkFolder;
    }

    private void makeURL()
    {
        StringBuffer value= new StringBuffer();;
        if (docType == LxDocument.SHARED)
        {
            if (sharetype == FTP)
                {
                value.append("ftp://")
                .append(linkUser)
                .append("@")
                .append(machine)
                .append("/")
                .append(linkFolder);
                }
            else
                {
                value.append("file://")
                .append(machine)
                .append("/")
                .append(linkFolder);
                }
        }
        else if (docType == LxDocument.FTP)
            {
                value.append("ftp://")
                .append(linkUser)
                .append("@")
                .append(machine)
                .append("/")
                .append(linkFolder);
            }
        else
            return;
        setLinkURL(value.toString());
    }

    public String getMachine()
    {
        return machine;
    }

    /**
     * Returns whether a change was pending, clearing the flag in the same call.
     */
    public boolean resetChanged()
    {
        boolean value= bIsChanged;
        bIsChanged= false;
        if (value)
            makeURL();
        return value;
    }

    public void setMachine(String value)
    {
        if ((machine == null) || !machine.equals(value))
        {
            machine= value;
            bIsChanged= true;
        }
    }
}
