/*
 * Builds one horizontal toolbar from an XML node whose children each describe a button or a
 * separator, and places each widget at fixed coordinates. generateToolBar reads each child's tags
 * and collects its settings into a vector of tagged strings, which it stores in the shared static
 * toolhashtable under the button name. It also wires each button to the desk action listener and
 * to a hover listener. The size overrides record every bounds change in eDimension, so the
 * preferred and minimum size follow the last setBounds. Call setDeskActionListener before
 * generateToolBar, because each button takes the listener set at that moment.
 */
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class LxToolBar extends JToolBar {
	private int xPos, yPos, Width, Height;
	private Dimension eDimension;
	/**
	 * Shared by every toolbar: maps a button name to its vector of tagged settings, and a later
	 * button with the same name replaces the earlier entry.
	 */
	public static Hashtable toolhashtable = new Hashtable();
	private ActionListener  deskActionListener	= null;
	/**
	 * Receives Undo buttons through toggleUndoButton; a toolbar made with the no-argument
	 * constructor leaves it null.
	 */
	private LxActionListener treePane;
	
	public ActionListener getDeskActionListener () {
		return deskActionListener;
	}
	public void setDeskActionListener (ActionListener deskActionListener) {
		this.deskActionListener = deskActionListener;
	}
	public LxToolBar () {
		super ();
	}
	public LxToolBar (LxActionListener m) {
		this.treePane = m;
	}
	
	/**
	 * Walks the children in order and advances a local x position that starts at 5. A separator
	 * adds 20 pixels and a button adds 22 (20 wide plus a 2 pixel gap). For example, a button, a
	 * separator and a button end at 5+22+20+22 = 69, so the bar becomes 72 by 24 at the origin.
	 * Any exception propagates to the caller, including one from a malformed icon URL.
	 */
	public void generateToolBar(OPD_SimpleParser.XMLNode toolbar) throws Exception {
		LxToolBar thisToolBar = this;

		SymMouse	aSymMouse = new SymMouse (thisToolBar);
		setAlignmentY(0.5F);
		// With no layout manager, each widget is positioned only by the setBounds and setLocation
		// calls below.
		setLayout(null);
		Border toolBorder = new EtchedBorder(EtchedBorder.LOWERED);
		setBorder(toolBorder);
		setBorderPainted(true);
		setFloatable(false);


		boolean btn_valid = false;				// the flag indicates if 'Actions' is located
		String btn_name = null;						// name (ID) of the current button
		String btn_icon = null;						// button icon
		String btn_action = "";				// will hold button's action
		String btn_applet = "";				// applet to be launched
		String btn_applet_width = "";	// will be passed as applet width param
		String btn_applet_height = "";// will be passed as applet height param
		String btn_dialog = "";				// dialog to be displayed
		String btn_dialog_width = "";	// will be passed as dialog width param
		String btn_dialog_height = "";// will be passed as dialog height param 
		int dispCount = 0;
		
		JButton b_button = null;
		
		try {
			int cCount = toolbar.getChildCount();
			int xPos = 5;

			OPD_SimpleParser.XMLNode aChild = null;
			for (int i = 0; i < cCount; i ++) {

				String single_exec = null;
				String tip_content = null;
				aChild = (OPD_SimpleParser.XMLNode) toolbar.getChildAt(i);
				// Holds this child's settings as a one-letter tag, '#', then the value, e.g.
				// "a#Open Link". It is stored in toolhashtable only when a button is actually
				// added.
				Vector disp_vec = new Vector ();
				
				// variables inside following loop are:
				// btn_name, btn_icon, btn_action,
				// btn_applet, btn_applet_width, btn_applet_height
				// btn_dialog, btn_dialog_width, btn_dialog_height

				boolean exclUser = false;
				OPD_SimpleParser.XMLNode inf_child = aChild.getChild ("Name");
				if (inf_child != null) {
					btn_name = inf_child.getData();
				}
				inf_child = aChild.getChild ("SingleExec");
				if (inf_child != null) {
					single_exec = inf_child.getData();
				}
				inf_child = aChild.getChild ("ExcludeUser");
				if (inf_child != null) {
					String exclVal = inf_child.getData ();
					// A matching profile disables the button but still shows it.
					if (exclVal != null && exclVal.equals (LxPortal.PROFILE))
						exclUser = true;
				}
				inf_child = aChild.getChild ("Image");
				String icon_name = null;
				if (inf_child != null) {
					String a_val = inf_child.getData();
					if (a_val.length() > 0) {
						// The icon is kept as the URL string returned by LxPortal.makeURLstring;
						// an empty Image text adds nothing.
						btn_icon = LxPortal.makeURLstring (a_val);
						disp_vec.addElement ("i#" + btn_icon);
						icon_name = a_val;
					}
				}
				inf_child = aChild.getChild ("Action");
				if (inf_child != null) {
					btn_action = inf_child.getData();
					if (btn_action != null) {
						btn_valid = true;
						disp_vec.addElement ("a#" + btn_action);
					}
				}

// depending on the button's action there could be some other 'Actions' tags

				if (btn_action.equals ("Load Applet")) {
					inf_child = aChild.getChild ("AppletName");
					if (inf_child != null) {
					
// attempt to load class with a "keyed" name

						Class klass = null;
						btn_applet = inf_child.getData();
						if (btn_applet.length() > 0) {
							try {
								// Class.forName loads and initialises the named class. If that
								// fails, the button is marked invalid and is not created.
								klass = Class.forName (btn_applet);
							} catch (Exception exc) {
								btn_valid = false;
							}
							if (klass != null) {
								disp_vec.addElement ("j#" + btn_applet);
							} else
								btn_valid = false;
						}
					}
					inf_child = aChild.getChild ("AppletWidth");
					if (inf_child != null) {
						String applet_width = inf_child.getData();
						if (applet_width != null) {
							disp_vec.addElement ("w#" + applet_width);
						}
					}
					inf_child = aChild.getChild ("AppletHeight");
					if (inf_child != null) {
						String applet_height = inf_child.getData();
						if (applet_height != null) {
							disp_vec.addElement ("h#" + applet_height);
						}
					}
				} else if (btn_action.equals ("Open Link")) {
					
// get URL address here

					inf_child = aChild.getChild ("URL");
					if (inf_child != null) {
						String url_address = inf_child.getData();
						if (url_address != null) {
							disp_vec.addElement ("u#" + url_address);
						}
					}
				} else if (btn_action.equals ("Tools URL")) {
					// Tools URL stores its page under the same u# tag that Open Link uses for its
					// URL.
					inf_child = aChild.getChild ("Page");
					if (inf_child != null) {
						String page_name = inf_child.getData();
						if (page_name != null) {
							disp_vec.addElement ("u#" + page_name);
						}
					}
				} else if (btn_action.equals ("Show Dialog")) {

// 'Show Dialog' action; fetch dialog's name

					inf_child = aChild.getChild ("DialogName");
					if (inf_child != null) {
						btn_dialog = inf_child.getData();
						if (btn_dialog != null) {
							disp_vec.addElement ("d#" + btn_dialog);
						}
					}
					inf_child = aChild.getChild ("DialogWidth");
					if (inf_child != null) {
						String dialog_width = inf_child.getData();
						if (dialog_width != null) {
							disp_vec.addElement ("w#" + dialog_width);
						}
					}
					inf_child = aChild.getChild ("DialogHeight");
					if (inf_child != null) {
						String dialog_height = inf_child.getData();
						if (dialog_height != null) {
							disp_vec.addElement ("h#" + dialog_height);
						}
					}
					// Only Show Dialog buttons read ToolTip; the others fall back to their name as
					// tooltip text.
					inf_child = aChild.getChild ("ToolTip");
					if (inf_child != null) {
						tip_content = inf_child.getData();
					}
				}

// the following will create a corresponding widget (if it is not a separator) and set it up properly

				if ("Separator".equals (btn_name)) {
					JSeparator b_sep = new JSeparator (JSeparator.VERTICAL);
					// A separator is drawn 20 by 20, two pixels from the top, and gets no
					// toolhashtable entry.
					b_sep.setBounds (xPos, 2, 20, 20);
					add (b_sep);
					xPos += 20;
				} else if (btn_icon != null && btn_name != null && btn_valid) {
				
					b_button = new JButton();
// icon creation...

					LxPortal.statusShow ("Reading icon " + icon_name + "...");

					// new URL throws on a malformed icon string, which aborts the whole toolbar.
					URL icon_url = new URL (btn_icon);
					ImageIcon btn_ico = new ImageIcon (icon_url);
					b_button.setActionCommand (btn_action);
					if (btn_action.equals ("Undo")) {
						treePane.toggleUndoButton (b_button);
					}

					b_button.setIcon (btn_ico);
					b_button.setName (btn_name);
					if (tip_content == null) tip_content = btn_name;

					b_button.setToolTipText (tip_content);

					b_button.setSize (20, 20);
					b_button.setLocation (xPos, 2);
					
					// The border stays hidden until the pointer enters; SymMouse toggles it.
					b_button.setBorderPainted (false);
											
					b_button.addActionListener (getDeskActionListener ());
					b_button.addMouseListener (aSymMouse);
					
					if (exclUser)
						b_button.setEnabled (false);
						
					if (single_exec != null) {
						if (single_exec.equalsIgnoreCase ("admin")) {
							single_exec = "true";
							// An admin SingleExec is treated as true. For any other profile the
							// button is skipped entirely: it is not added or registered, and xPos
							// does not advance.
							if (!LxPortal.PROFILE.equals ("admin")) continue;
						}
						if (single_exec.equalsIgnoreCase ("true")) {
							// The key is the applet name of a Load Applet button, the dialog name
							// of a Show Dialog button, otherwise the button name.
							String serv_key = btn_action.equals ("Load Applet") ? btn_applet : null;
							if (serv_key == null || serv_key.length () <= 0) {
								serv_key = btn_action.equals ("Show Dialog") ? btn_dialog : null;
							}
							if (serv_key == null || serv_key.length () <= 0) {
								serv_key = btn_name;
							}
							// Registers the button with ToolObj under the key chosen above, e.g. a
							// Load Applet button with AppletName x.Y uses x.Y.
							ToolObj.addButton (serv_key, b_button);
						}
					}
					add (b_button);
					dispCount ++;
					toolhashtable.put (btn_name, disp_vec);
					xPos += 22;
				}
				b_button = null;
			}
			// Going through the overridden setBounds also sets eDimension, so the bar's preferred
			// size becomes this width by 24.
			setBounds (0, 0, xPos + 3, 24);
		} catch (Exception anyErr) {
			throw anyErr;
		}
	};
	
	public Dimension getPreferredSize () {
		return eDimension;
	}
	
	public Dimension getMinimumSize () {
		return eDimension;
	}
	
	/**
	 * Keeps the recorded location and changes only the size, routing through setBounds so
	 * eDimension stays current.
	 */
	public void setSize (int width, int height) {
		setBounds (xPos, yPos, width, height);
	}
	
	public void setBounds (int x, int y, int width, int height) {
		xPos = x;
		yPos = y;
		Width = width;
		Height = height;
		eDimension = new Dimension (Width, Height);
		
		super.setBounds (xPos, yPos, Width, Height);
	}
	
	/**
	 * Keeps the recorded width and height and moves only the origin.
	 */
	public void setLocation (int x, int y) {
		xPos = x;
		yPos = y;
		this.setBounds (xPos, yPos, Width, Height);
	}

	/**
	 * Casts every event source to JButton, so it must be added only to buttons.
	 */
	static class SymMouse extends MouseAdapter {
		LxToolBar toolBar;
		SymMouse (LxToolBar toolB) {
			// getClass() throws NullPointerException for a null toolbar, rejecting it at
			// construction.
			toolB.getClass ();
			toolBar = toolB;
		}
		public void mouseEntered (MouseEvent e) {
			((JButton) e.getSource()).setBorderPainted (true);
		}
		public void mouseExited (MouseEvent e) {
			((JButton) e.getSource()).setBorderPainted (false);
		}
	}
}
