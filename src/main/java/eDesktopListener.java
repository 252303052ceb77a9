/*
 * Declares what a desktop host offers to the panels and content it manages: loading applets,
 * showing, minimizing and unloading content by id, arranging windows, and changing the frame, tree
 * width, wallpaper and login settings. ePanel stores one implementation as its desktop listener
 * and hands it out to whatever it hosts.
 */
import java.awt.Image;

public  interface eDesktopListener 
{
	public void setFrameResizable(boolean resizable);
	public void setWallPaper(Image image);
	public int  getDesktopWidth();
	public void minimizeAll();
	public void cascadeWins();
	public void setTreeWidth(int width);
	public void unloadAll();
	public void setFrameMaximizable(boolean maximizable);
	public void nextApple();
	public void previousApple();
	/**
	 * Each of the four loadApplet overloads declares ClassNotFoundException,
	 * InstantiationException and IllegalAccessException, so callers must handle a class that
	 * cannot be found or instantiated.
	 */
	public long loadApplet(String appletName,String appletClass,String[] appParams,int appWidth,int appHeight,String appTitle)
		throws ClassNotFoundException,InstantiationException,IllegalAccessException;
	public long loadApplet(String appletName,String appletClass,String[] appParams,int appWidth,int appHeight,OutPost outPost)
		throws ClassNotFoundException,InstantiationException,IllegalAccessException;
	public void loadApplet(String appletClass, String folderName,OutPost outpost,String appTitle,int appWidth,int appHeight)
		throws ClassNotFoundException,InstantiationException,IllegalAccessException;
	public void setLeftComponent(boolean isVisible);
	public void unloadContent(long id);
	public void minimizeCurrentContent();
	public void loadApplet(LxFolder myFolder,OutPost out)
		throws ClassNotFoundException,InstantiationException,IllegalAccessException;
	public void showContent(long id);
	public void passwordChanged(String newPwd);
	public void logoutFromTree(int deskID) throws Exception;
  public int nrWindowsOpened();
}
