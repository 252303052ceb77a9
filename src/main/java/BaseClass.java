/*
 * A modal Swing dialog base that stores references to menu and desktop listeners, plus a width and
 * height, for subclasses and callers to read back.
 */
import java.awt.Frame;

import javax.swing.JDialog;

public class BaseClass extends JDialog
{

  int width = 0;
  int height = 0;
  private LxActionListener treeMenuPane;
  private LxMenubarActionListener menuBarPane;
  private eDesktopListener desktopListener=null;

  public void setDesktopListener(eDesktopListener listener)
  {
      desktopListener=listener;
  }

  public eDesktopListener getDesktopListener()
  {
      return desktopListener;
  }

  public void setMenuBarPane(LxMenubarActionListener menubarPane)
  {
      menuBarPane=menubarPane;
  }

  public LxMenubarActionListener getMenuBarPane()
  {
      return menuBarPane;
  }

  public BaseClass(Frame owner, String title)
  {
      super(owner, title, true);
  }

  public void setHeight(int height)
  {
    this.height = height;
  }
  /**
   * Overrides Component.getHeight, so callers get the stored value, not the dialog's actual size.
   * getWidth does the same.
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Empty hook for subclasses to override.
   */
  public void initDialog()
  {

  }

  public void setTreeMenuPane(LxActionListener treeMenuPane)
  {
      this.treeMenuPane = treeMenuPane;
  }

  public LxActionListener getTreeMenuPane()
  {
      return treeMenuPane;
  }
  public void setWidth(int width)
  {
    this.width = width;
  }
  public int getWidth()
  {
      return width;
  }
}
