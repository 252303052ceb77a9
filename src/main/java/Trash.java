import java.applet.AppletContext;

//----------------------------------------
// The Trash is a Folder with no behaviour of its own.
//
public class Trash extends Folder
{

	public Trash()
	{
  }

	public Trash(int id, String trashName, AppletContext aContext)
  {
	  // Id, name and applet context are all handled by Folder.
	  super(id, trashName, aContext);
  }
	
}
