/**
 * Marks the menu bar applet (LsTopMenu) that the desktop's applets hold as their menu bar pane.
 */
public interface LxMenubarActionListener {
}
