import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class shortCutImage extends JButton
  implements    MouseListener, ActionListener
{
  private  FolderTree ft;
  private  LxFolder   folderSt;
  private  String     toolTipText;
  /**
   * True only while isServerUpAndConnected runs; both outcomes reset it. Events that arrive
   * meanwhile return at once instead of starting another check.
   */
  private  boolean    isMsgDisplayed      = false;

  public void mousePressed(MouseEvent e)
  {

  }

  public void mouseClicked(MouseEvent e)
  {

  }

  public void mouseReleased(MouseEvent e)
  {
    if (isMsgDisplayed) { // Add to avoid multiple message dialgos appearing one by one.
         return;
    }
    else{
        // The exact mask test ignores a right click made with a modifier key held down.
        Component comp = e.getComponent();
        // only react to the right mouse button
        if (e.getModifiers() != MouseEvent.BUTTON3_MASK)
          return;

        // remote folders: check the server connection first
        if (((Folder)folderSt).isRemoteFolder())
        {
          // A remote folder must have an OutPost ancestor; the cast and the call below rely on it.
          DefaultMutableTreeNode op;

          // go up tree till we find Host Server or hit top

          for (op = (Folder)folderSt; (op != null) && !(op instanceof OutPost); op = (Folder)op.getParent());

          isMsgDisplayed = true;
          if (!((OutPost)op).isServerUpAndConnected(false,false))
            {
              isMsgDisplayed = false;
              return;
            }
          isMsgDisplayed = false;
        }

        ((JButton)comp).setBorderPainted(true);
        // The event point is converted to the component two levels above the button's panel, so
        // the menu opens where the click was. This relies on that nesting.
        JPanel jp = (JPanel)((JButton)comp).getParent();
        Component c = jp.getParent().getParent();
        MouseEvent tempME =
          SwingUtilities.convertMouseEvent (this, e, c);
        ft.rightClickButton(folderSt, tempME.getX(), tempME.getY());
    }

  }

  public shortCutImage(){}
  public shortCutImage(FolderTree ft, LxFolder folder)
  {
    super(folder.getBigIcon());

    this.ft = ft;

    // Goes to the superclass because setFont below ignores every call; this is the only place the
    // font is set.
    super.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.folderSt = folder;
    String ttt = folder.getSubTitle();

    // Without a subtitle the tooltip reads "name on host[port]", e.g. "Docs on srv[8080]".
    if (ttt != null)
      toolTipText = ttt;
    else
      toolTipText = folder.lxFolderName + " on " +
        folder.getRemoteHost() + "[" +
        folder.getRemotePort() + "]";

    String txt = folder.lxFolderName;

    setName(folder.lxFolderName);

    setHorizontalTextPosition(SwingConstants.CENTER);
    setVerticalTextPosition(SwingConstants.BOTTOM);
    setText(txt);
    setBorderPainted(false);
    setToolTipText(toolTipText);
    addMouseListener(this);
    addActionListener(this);
  }

  public void updateToolTip()
  {

    // A null subtitle removes the tooltip; the host fallback is not rebuilt here.
    setToolTipText(folderSt.getSubTitle());
  }

  /**
   * This also drops any font the look and feel tries to install, so the button keeps Dialog 11.
   */
  public void setFont(Font f)
  {
    // ignored; the font is set once in the constructor
  }

  public void mouseEntered(MouseEvent e)
  {

    Component comp = e.getComponent();
    ((JButton)comp).setBorderPainted(true);
    comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  public void mouseExited(MouseEvent e)
  {
    Component comp = e.getComponent();
    ((JButton)comp).setBorderPainted(false);
    ((JButton)comp).setFocusPainted(false);
    comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  public void actionPerformed(ActionEvent ae)
  {
    if (isMsgDisplayed){ // Add to avoid multiple message dialgos appearing one by one.
         return;
    }else{
          // Test the connection of remote folders before trying to expand the folder.

          if (((Folder)folderSt).isRemoteFolder())
          {
            DefaultMutableTreeNode op;

            // go up tree till we find Host Server or hit top

            for (op = (Folder)folderSt; (op != null) && !(op instanceof OutPost); op = (Folder)op.getParent());
            isMsgDisplayed = true;
            if (!((OutPost)op).isServerUpAndConnected(false,false))
            {
            isMsgDisplayed = false;
            return;
            }
            isMsgDisplayed = false;
          }

          // Expand comes before open.
          ft.expandLxFolder(folderSt);
          ft.openFolder(folderSt);
    }

  }

  public LxFolder getLxFolder()
  {
    return folderSt;
  }

}
