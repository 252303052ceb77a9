import javax.swing.JMenuItem;

/**
 * Menuitem for corresponding folders
 *
 */
public class LxMenuItem extends JMenuItem {
    private Object folder;

    public Object getFolder() 
    {
        if (folder == null)
            return folder;
        return ((LxFolder) folder).clone(); // return a new folder
    }

    public LxMenuItem(String text, Object folder)
    {
        super(text);
        this.folder = folder;
    }

}// LxMenuItem
