import javax.swing.JButton;
import javax.swing.JMenuItem;

public class ToolObj {
  // The button offsets
  public static final int TOOL_LOAD   = 0;
  public static final int TOOL_PLANS  = 1;
  public static final int TOOL_CUSERS  = 2;
  public static final int TOOL_CPORTAL  = 3;
  public static final int TOOL_CONWIZ  = 4;
  public static final int TOOL_AUTO_UPDATE  = 5;
  public static final int TOOL_MAKE_LICENSE  = 6;
  public static final int TOOL_IP_MAINT  = 7;
  public static final int TOOL_CONFIGURATOR = 8;

  //---------------------------------------------------
  // Here the order of the applets follows the tool 
  // constants as listed above,
  private static final String []applets = {
    "MasterDownload", "PlanProgressStatus", "UsersMain",
    "ProfileMain", "ConnWizard", "AutoUpdate", "MakeLicense",
    "IPMaintenance", "Configurator"
  };

  // The toolbar-interface size:
  // For every single instance one toolbar button and
  // up to three menu items are allowed;
  public static final int TOOL_SIZE = applets.length;

  // Array that holds the static interface elements
  // of the Toolbar and the Menu.  The Toolbar button
  // and the appropriate menu items are both used to
  // launch the corresponding frame.
  // The programmer would invoke for ex.
  // ToolObj.setToolEnabled(ToolObj.TOOL_..._..., true/false),
  // as appropriate, which would enable/disable the
  // corresponding toolbar button, as well as the 
  // appropriate menu items for that tool.
  protected static ToolObj [] toolObjs = new ToolObj[TOOL_SIZE];

  // Member fields:
  private String sApplet;
  private JButton toolBtn;
  private JMenuItem []aMenuItems;
  private Folder folder;
  private int iNrMenuItems;
  private boolean bAlwaysDisabled;

  //---------------------------------------------
  // Add a toolbar button to its appropriate position in the array
  //
  public static boolean addButton(String applet, JButton button) {
    boolean bAdded = false;
    for(int i=0; i<applets.length; i++)
      if(applets[i].equalsIgnoreCase(applet)) {
        ToolObj toolObj = toolObjs[i];
        if(toolObj.toolBtn == null) {
          bAdded = true;
          toolObj.toolBtn = button;
        }
        break;
      }
    return bAdded;
  }
  
  //---------------------------------------------
  // This method enables/disables the toolbar button 
  // AND the corresponding menu items.
  // Note: a tool that is always disabled cannot be enabled.
  //
  public static void setToolEnabled(int iTool, boolean bEnable) {
    // An out-of-range tool index is ignored.
    if((iTool < 0) || (iTool >= toolObjs.length)) return;
    ToolObj toolObj = toolObjs[iTool];
    if(bEnable && toolObj.bAlwaysDisabled) return;
    if(toolObj.toolBtn != null) toolObj.toolBtn.setEnabled(bEnable);
    for(int i=0; i < toolObj.iNrMenuItems; i++) 
      toolObj.aMenuItems[i].setEnabled(bEnable);
    // Enabling a tool also makes its folder inactive.
    if(bEnable && (toolObj.folder != null)) toolObj.folder.setActive(false);
  }
  
  //---------------------------------------------
  // The constructor for the Toolbar object
  //
  public ToolObj(int iIndex) {
    sApplet = applets[iIndex];
    // Each tool holds at most three menu items; addMenuItem refuses any more.
    aMenuItems = new JMenuItem[3];
    iNrMenuItems = 0;
    bAlwaysDisabled = false;
  }

  //---------------------------------------------
  // Here if the button passed in already exists
  // in the Toolbar array, its index will be returned.
  //
  public static int isSingleExecute(JButton target) {
    // Returns the tool index owning this button, or -1.
    for(int i=0; i<toolObjs.length; i++)
      if(target.equals(toolObjs[i].toolBtn))
        return i;
    return -1;
  }

  //---------------------------------------------
  public static int isSingleExecute(JMenuItem target) {
    // Returns the tool index owning this menu item, or -1.
    for(int i=0; i<toolObjs.length; i++) {
      ToolObj toolObj = toolObjs[i];
      for(int j=0; j<toolObj.iNrMenuItems; j++)
        if(target.equals(toolObj.aMenuItems[j]))
          return i;
    }
    return -1;
  }
  
  //---------------------------------------------
  public static void initToolArray() {
    for(int i=0; i<toolObjs.length; i++)
      toolObjs[i] = new ToolObj(i);
  }
  
  //---------------------------------------------
  public static boolean addMenuItem(String applet, JMenuItem menuItem) {
    boolean bAdded = false;
    for(int i=0; i<applets.length; i++)
      if(applets[i].equalsIgnoreCase(applet)) {
        ToolObj toolObj = toolObjs[i];
        // Returns false once all three menu item slots are used.
        if(toolObj.iNrMenuItems < toolObj.aMenuItems.length) {
          bAdded = true;
          toolObj.aMenuItems[toolObj.iNrMenuItems++] = menuItem;
        }
        break;
      }
    return bAdded;
  }
  
  //---------------------------------------------
  public static boolean addFolder(String applet, Folder newFolder) {
    boolean bAdded = false;
    if(applet == null) return bAdded;
    for(int i=0; i<applets.length; i++)
      if(applets[i].equalsIgnoreCase(applet)) {
        ToolObj toolObj = toolObjs[i];
        // Only the first folder for a tool is stored.
        if(toolObj.folder == null) {
          bAdded = true;
          toolObj.folder = newFolder;
        }
        break;
      }
    return bAdded;
  }
  
  //---------------------------------------------
  // Exported public method to simulate toolbar button click from
  // menu selection
  //
  public static void doClick(int iTool) {
    if((iTool < 0) || (iTool >= toolObjs.length)) return;
    ToolObj toolObj = toolObjs[iTool];
    if(toolObj.bAlwaysDisabled) return;
    // A tool without a button does nothing.
    if(toolObj.toolBtn != null) toolObj.toolBtn.doClick();
  }

  //-----------------------------------------------
  // Sets the applet Folder of the given tool active. 
  //
  public static boolean setFolderActive(int iTool) {
    //--------------------------------------------------
    // Not all applets have a Folder, 
    // so in such cases this method will not do anything.
    //=======================================================
    if((iTool < 0) || (iTool >= toolObjs.length))
      return false;
    ToolObj toolObj = toolObjs[iTool];
    boolean bActivated = false;
    // Returns false for a bad index or a tool without a folder; otherwise returns the folder's
    // result.
    if(toolObj.folder != null)
      bActivated = toolObj.folder.setActive(true);
    return bActivated;
  }
}
