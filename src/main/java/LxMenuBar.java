/*
 * Builds a Swing menu bar from a menu XML file read by OPD_SimpleParser. generateMenubar turns
 * each top-level element into a menu, and LxBuildMenuBar recurses through nested Menu and MenuItem
 * elements. Normal items whose target resolves are added with the desk action listener and named
 * after their action. Their settings are also recorded as prefixed strings in the static hashtable
 * under the item text. The action listener must be set before generateMenubar, since each item
 * receives the value held at build time.
 */
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuListener;

/**
 * JMenuBar
 * Holds all menus with their menuitems, built from a menu XML file.
 */
public class LxMenuBar extends JMenuBar 
{
	private ActionListener deskActionListener = null;
    private String strAction = null;
    /**
     * Listener attached to every top-level menu; it stays null when the no-argument constructor
     * was used.
     */
    private MenuListener ml;    
    private OPD_SimpleParser sp;
    /**
     * Prefix that is stripped from URL data and added back; its seven characters match the
     * substring(7) below.
     */
    private static final String sHttp="http://"; 
        
    /**
     * Shared by every instance and keyed by item text, with the Vector of prefixed settings for
     * that item as the value. A later item with the same text replaces the earlier entry, and only
     * the MenuListener constructor clears the table.
     */
    public static Hashtable hashtable = new Hashtable();

    public ActionListener getDeskActionListener() 
    {
        return deskActionListener;
    }

    public void setDeskActionListener(ActionListener deskActionListener) 
    {
        this.deskActionListener = deskActionListener;
    }

    public LxMenuBar(MenuListener ml)
    {
        this.ml = ml;
        // Because the table is static, clearing it here drops entries left by any bar built
        // earlier.
        hashtable.clear();
    }

    public LxMenuBar() {}


    /**
     * Stores a value that getAction returns; building the menus doesn't read it.
     */
    public void setActionName(String s) 
    {
        strAction = s;
    }

    /**
     * Parses the given menu file, adds one menu per top-level element that has a label, and fills
     * each menu through LxBuildMenuBar. On a missing root or any exception the bar is hidden.
     */
    public void generateMenubar(String strMenuFile)
    {
        try
        {
            String s;
            int nChilds, index;

            s = strMenuFile;
            // Only the part after the last slash goes to the status line: "menus/main.xml" shows
            // "main.xml", while "/main.xml" has its slash at index 0 and is shown whole.
            index = s.lastIndexOf('/');
            if (index > 0)
                s = s.substring(index + 1);
            LxPortal.statusShow("Reading " + s + "...");

            // Parse the menubar file
            sp = new OPD_SimpleParser(strMenuFile);

            OPD_SimpleParser.XMLNode node = sp.getRoot();
            if (node==null)
            {
                MessageDialog.okMessage("Failure while preparing menu bar");
                setVisible(false);
                return;
            } // if


            nChilds = node.getChildCount();
            for (int i = 0; i < nChilds; i++) 
            {

                OPD_SimpleParser.XMLNode node1 = node.getChildAt(i);
                // Attribute 0 is the menu label; elements without it are skipped.
                s = node1.getAttribute(0);
                if (s == null)
                    continue;
                MyMenu menu= new MyMenu(this,  s);

                // A second attribute, when present and non-empty, gives the mnemonic as the code
                // of its first character.
                if (node1.getAttributeName(1) != null) 
                {
                    s = node1.getAttribute(1);
                    if (s != null && s.length() > 0)
                        menu.setMnemonic(new Integer(s.charAt(0)).intValue());
                }

                menu.addMenuListener(ml);
                add(menu);
                LxBuildMenuBar(node1, menu);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            setVisible(false);
        }
    } //generateMenuBar


    /**
     * Walks the children of node recursively: Menu elements become nested submenus, MenuItem
     * elements become normal, checkbox or separator entries, and other elements are ignored. Each
     * child runs in its own try, so an exception is printed and the loop goes on with the next
     * child.
     */
    private void LxBuildMenuBar(OPD_SimpleParser.XMLNode node, JMenu menu) 
    {
        String s;
        int nChilds;
        String itemType = null;
        try 
        {
            nChilds = node.getChildCount();
            for (int i = 0; i < nChilds; i++) 
            {
                try
                {
                OPD_SimpleParser.XMLNode node1 = node.getChildAt(i);
                if (node1 == null)
                    continue;
                String nodeName = node1.getName();
                if (nodeName.equalsIgnoreCase("Menu")) 
                {
                    // Unlike top-level menus, attribute 0 here is the submenu label and attribute
                    // 1 its mnemonic.
                    s = node1.getAttribute(0);
                    if (s != null) 
                    {
                        s = node1.getAttribute(0);
                        JMenu menu1 = new JMenu(s);
                        LxPortal.setMainFont(menu1);
                        if(node1.getAttribute(1)!=null)
                        {
                            s =node1.getAttribute(1);
                            menu1.setMnemonic(new Integer(s.charAt(0)).intValue());
                        }
                        menu.add(menu1);
                        LxBuildMenuBar(node1, menu1);
                    }
                } else if (nodeName.equalsIgnoreCase("MenuItem")) 
                {
                    String appletName = "";
                    String DialogName = "";
                    String ItemName = "";                    
                    String actionString = "";
                    String imageName = "";
                    int nMnemonic = 0;
                    String mnemonic = "";
                    String cPage = "", itemUrlString="",singleExec=null;
                    // Collects the item's settings in XML child order as prefix#value strings. For
                    // example, AppletName Foo followed by AppletWidth 300 gives j#Foo, w#300, and
                    // dialog sizes use the same w# and h# prefixes.
                    Vector panelV = new Vector();

                    // Reset for each item; an item without an ItemType child keeps the empty
                    // string, matches none of the branches below and adds nothing.
                    itemType = "";
                    // For a MenuItem, attribute 0 is the mnemonic, and nMnemonic flags that it was
                    // present.
                    if (node1.getAttribute(0) != null) 
                    {
                        mnemonic = node1.getAttribute(0);
                        nMnemonic = 1;
                    }

                    int nChildren1 = node1.getChildCount();
                    for (int i1 = 0; i1 < nChildren1; i1++) 
                    {
                        OPD_SimpleParser.XMLNode nd = node1.getChildAt(i1);

                        String strType = nd.getName();
                        if (strType.equalsIgnoreCase("ItemType")) 
                        {
                            itemType = nd.getData();
                        } else if (strType.equalsIgnoreCase("ItemName")) 
                        {
                            if (nd != null) 
                            {
                                ItemName = nd.getData();
                            }
                        } else if (strType.equalsIgnoreCase("DefaultValue")) 
                        {
                            if (nd != null) 
                            {
                                s = nd.getData();
                           }
                       } else if (strType.equalsIgnoreCase("Action")) 
                        {
                            if (nd != null) 
                            {
                                actionString = nd.getData();
                            }
                        } else if (strType.equalsIgnoreCase("AppletName")) 
                        {
                            if (nd != null) 
                            {
                                appletName = nd.getData();
                                panelV.addElement("j#"+appletName);
                             }
                        } else if (strType.equalsIgnoreCase("AppletWidth")) 
                        {
                            if (nd != null) 
                            {
                                s = nd.getData();
                                panelV.addElement("w#"+s);
                             }
                         } else if (strType.equalsIgnoreCase("AppletHeight")) 
                        {
                            if (nd != null) 
                            {
                                s = nd.getData();
                                panelV.addElement("h#"+s);
                             }
                         } else if (strType.equalsIgnoreCase("URL")) 
                        {
                            // Only an attribute named exactly Internal with the value true marks
                            // the URL as internal.
                            boolean bInternal = false;
                            s = nd.getAttributeName(0);

                            if (s != null && s.equals("Internal")) 
                            {
                                s = nd.getAttribute(0);
                                if (s != null) 
                                {
                                    if (s.equals("true")) 
                                    {
                                        bInternal = true;
                                    }/// if
                                }/// if
                            }/// if

                            if (nd.getData() != null)
                            {
                                itemUrlString = nd.getData();
                                if (itemUrlString.startsWith(sHttp))
                                { // get out the http
                                    itemUrlString = itemUrlString.substring(7);
                                }// if
                                if (bInternal) 
                                {
                                    itemUrlString = LxPortal.makeURLstring(itemUrlString);
                                } else 
                                {
                                    itemUrlString = sHttp + itemUrlString;
                                }/// if internal
                                panelV.addElement("u#"+itemUrlString); // save the
                                // url string
                            } // if Data
                        } // if
                        else if (strType.equalsIgnoreCase("Page")) 
                        {
                            cPage = nd.getData();
                            if (cPage != null)
                                panelV.addElement("p#"+cPage);
                        } else if (strType.equalsIgnoreCase("DialogName")) {
                            if (nd.getData() != null)
                            {
                                DialogName = nd.getData();
                                panelV.addElement("d#"+DialogName);
                            }
                        } else if (strType.equalsIgnoreCase("DialogWidth")) {
                            if (nd.getData() != null)
                            {
                                s = nd.getData();
                                panelV.addElement("w#"+s);
                            }
                        } else if (strType.equalsIgnoreCase("DialogHeight")) {
                            if (nd.getData() != null)
                            {
                                s = nd.getData();
                                panelV.addElement("h#"+s);
                            }
                        } else if (strType.equalsIgnoreCase("Image")) 
                        {
                            if (nd.getData() != null)
                                imageName = nd.getData();
                        } else if (strType.equalsIgnoreCase("SingleExec")) 
                        {
                            if (nd.getData() != null)
                                singleExec = nd.getData();
                        }
                     } // for all in a section    
                    if (itemType.equalsIgnoreCase("Normal")) 
                    {
                        // An item needs an action longer than one character. An Open Link action
                        // also needs a non-blank URL, so Open Link with no URL child is left out.
                        if ( (actionString.length()>1) &&
                          ( (!actionString.equalsIgnoreCase("Open Link")) || (itemUrlString != null && itemUrlString.trim().length()>0)  ) )
                 
                        {
                            String actionNameStr = null;
                            // Only Load Applet and Show Dialog name a class to check; other
                            // actions leave actionNameStr null and skip the check.
                            if (actionString.equalsIgnoreCase("Load Applet")) 
                            {
                                actionNameStr = appletName;
                            } else if (actionString.equalsIgnoreCase("Show Dialog")) 
                            {
                                actionNameStr = DialogName;
                            }/// if
                            Class absClass = null;
                            // A class name of one character or less, or one that Class.forName
                            // cannot load, makes continue skip the item, so it reaches neither the
                            // menu nor the hashtable.
                            if (actionNameStr != null)
                            {
                                // if there is no name, don't put it into the menu
                                if (actionNameStr.length() <= 1) 
                                    continue;
                                // if the class cannot be found, don't add it.
                                try 
                                {
                                    absClass = Class.forName(actionNameStr);
                                } catch (Exception ex) 
                                {
                                    absClass = null;
                                }/// try
                                if (absClass == null) 
                                    continue;
                            } // if name

                            MyMenuItem menuItem = new MyMenuItem(this, ItemName);
                            if (nMnemonic == 1) 
                            {
                                // The mnemonic is the character code of the first character of
                                // attribute 0.
                                char charArray[] = mnemonic.toCharArray();
                                int n1 = new Integer(charArray[0]).intValue();
                                menuItem.setMnemonic(n1);
                            }
                        
                            menu.add(menuItem);
                            // Items marked SingleExec true are registered with ToolObj under their
                            // class name, or under their text when no class name applies.
                            if(singleExec!=null && singleExec.equalsIgnoreCase("true"))
                            {
                                String toolName = actionNameStr;
                                if ( toolName==null || toolName.length()<=0 )
                                    toolName = ItemName;
                                ToolObj.addMenuItem(toolName, menuItem);
                            }

                            // The listener in effect now is the one used, so changing
                            // deskActionListener later doesn't reach this item; the action string
                            // becomes the component name.
                            menuItem.addActionListener(deskActionListener);
                            menuItem.setName(actionString);
                            menuItem.setText(ItemName);
                            // Icons load from the URL built by LxPortal.makeURLstring, and the i#
                            // entry is kept only for applet and dialog items. The item is already
                            // in the menu at this point, so if building the icon URL throws, the
                            // item stays but the hashtable entry below is not written.
                            if(imageName.length()>0)
                            {
                                String imageurl = LxPortal.makeURLstring(imageName);
                                LxPortal.statusShow("Retrieving icon " + imageName + "...");
                                menuItem.setIcon(new ImageIcon(new URL(imageurl)));
                                if (actionNameStr != null) 
                                {
                                    // save the image
                                    panelV.addElement("i#"+ imageurl);
                                }/// if
                            }/// if
                            hashtable.put(ItemName, panelV); // save the info into
                            // Hashtable
                        } // if

                    } else if (itemType.equalsIgnoreCase("Checkbox")) 
                    {
                        
                        // Checkbox items start selected and are not recorded in the hashtable.
                        JCheckBoxMenuItem checkBoxMenuItem = new JCheckBoxMenuItem(ItemName,true);
                        LxPortal.setMainFont(checkBoxMenuItem);
                        if (nMnemonic == 1) 
                        {
                            char charArray[] = mnemonic.toCharArray();
                            int n1 = new Integer(charArray[0]).intValue();
                            checkBoxMenuItem.setMnemonic(n1);
                        }
                        menu.add(checkBoxMenuItem);
                        checkBoxMenuItem.addActionListener(deskActionListener);
                        checkBoxMenuItem.setName(actionString);
                        checkBoxMenuItem.setText(ItemName);
                        if(imageName.length()>0)
                        {
                            String imageurl = LxPortal.makeURLstring(imageName);
                            LxPortal.statusShow("Retrieving icon " + imageName + "...");
                            checkBoxMenuItem.setIcon(new ImageIcon(new URL(imageurl))); 
                        }
                        continue;
                    } else if (itemType.equalsIgnoreCase("Separator")) 
                    {
                        JSeparator sep = new JSeparator();
                        menu.add(sep);
                    }/// if
                    continue;
                } else 
                    continue;// if Menu
                } catch (Exception ex) 
                {
                    ex.printStackTrace();
                } // try & catch for one item

            }// for
        } catch (Exception e) 
        {
            e.printStackTrace();
        } // try & catch
    } // buildMenuBar

    public String getAction() 
    {
        return strAction;
    }// getAction

    /**
     * Top-level menu that applies the main font and drops right-button presses and releases before
     * JMenu handles them.
     */
    static class MyMenu extends JMenu
    {
    	final LxMenuBar outer;
    	 	
        public MyMenu(LxMenuBar outer, String text)
        {
        	super(text);
            this.outer = outer;
     		LxPortal.setMainFont(this);
        }        
        protected void processMouseEvent(MouseEvent e)
        {
           	boolean lowlevel = false;
        	// Modifiers must equal BUTTON3_MASK exactly, so a plain right press or release is
        	// dropped. A right click with Shift held also carries the Shift mask, so it still
        	// reaches super.
        	if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED)
        	{
		        if (e.getModifiers() == InputEvent.BUTTON3_MASK)  /* right mouse button */
		        	lowlevel = true;
        	}
            if (lowlevel)
            {
            	; // right button presses and releases are ignored
            }
            else
            	super.processMouseEvent(e);
         }
    }

    /**
     * Menu item with the same right-button filter as MyMenu, so plain right-button press and
     * release events never reach the item's mouse handling in JMenuItem.
     */
    static class MyMenuItem extends JMenuItem
    {
    	final LxMenuBar outer;
    	 	
        public MyMenuItem(LxMenuBar outer, String text)
        {
        	super(text);
            this.outer = outer;
     		LxPortal.setMainFont(this);
        }        
        protected void processMouseEvent(MouseEvent e)
        {
        	boolean lowlevel = false;
        	// Only press and release are filtered; clicks, moves and entry or exit events with the
        	// right button still pass to super.
        	if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED)
        	{
		        if (e.getModifiers() == InputEvent.BUTTON3_MASK)  /* right mouse button */
		        	lowlevel = true;
        	}
            if (lowlevel)
            {
            	; // right button presses and releases are ignored
            }
            else
            	super.processMouseEvent(e);
        }
    }
}// LxMenuBar
