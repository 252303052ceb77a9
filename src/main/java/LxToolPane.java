/*
 * Builds a panel of toolbars from an XML file read by OPD_SimpleParser. Each child of the root
 * becomes an LxToolBar plus a check-box item in a right-click popup menu. Popup item i and
 * ToolVector element i describe the same toolbar, and addToolBar relies on that pairing to lay out
 * only the checked bars. Ticking an item reruns addToolBar through SymAction, and PanelAction
 * opens the popup and resets item colours.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class LxToolPane extends JPanel {
	private int xPos, yPos, Width, Height;
	private Dimension eDimension;
	private OPD_SimpleParser sp;
	private JCheckBoxMenuItem LxMenuItem;
	/**
	 * Static, so every pane shares one wrap width and the last constructed pane sets it.
	 */
	private static int PaneWidth;
	private Vector ToolVector = new Vector();
	private ActionListener deskActionListener = null;
	private LxActionListener treePane;
	JPopupMenu LxPanelPopUp;

	public LxToolPane (String iniFile, int pane_width, ActionListener deskAction, LxActionListener m) throws Exception {
		this.deskActionListener = deskAction;
		this.treePane = m;
		setLayout (null);
		addMouseListener (new PanelAction (this));
		LxPanelPopUp = new JPopupMenu ("ToolPanel");
		LxPanelPopUp.setVisible (false);
		add (LxPanelPopUp);
		LxPanelPopUp.addMouseListener (new PanelAction (this));
		PaneWidth = pane_width;		
		try {
			int ch_count = 0;
			// Shows only the text after the last '/' in the status line, e.g. "conf/tools.xml"
			// shows "tools.xml".
			int sl_position = iniFile.lastIndexOf ('/');
			String showText = iniFile;
			if (sl_position > 0) {
			
// cut off url path

				showText = iniFile.substring (sl_position + 1);
			}
			LxPortal.statusShow ("Reading " + showText + "...");
			sp = new OPD_SimpleParser (iniFile);
			OPD_SimpleParser.XMLNode root = sp.getRoot ();
			// A missing root returns early and skips the FlowLayout and size set at the end.
			if (root == null) {
				MessageDialog.okMessage ("Failure while preparing tool bar");
				return;
			}
			LxToolBar aToolBar = null;
			ch_count = root.getChildCount ();
			String label = null;
			OPD_SimpleParser.XMLNode aBar = null;
			for (int i = 0; i < ch_count; i ++) {
				aBar = root.getChildAt (i);
				// Attribute 0 is the popup label; attribute 1 equal to "true" in any case makes
				// the bar visible and checks its item.
				label = aBar.getAttribute (0);
				String visible_ind = aBar.getAttribute (1);
				aToolBar = new LxToolBar (treePane);
				aToolBar.setDeskActionListener (deskActionListener);
				aToolBar.generateToolBar (aBar);
				aToolBar.setName (label);
				if (visible_ind.equalsIgnoreCase ("true")) {
					LxMenuItem = new JCheckBoxMenuItem (label, true);
					LxPortal.setMainFont (LxMenuItem);
				} else {
					LxMenuItem = new JCheckBoxMenuItem (label, false);
					aToolBar.setVisible (false);
				}
				LxMenuItem.addMouseListener (new PanelAction (this));
				LxMenuItem.addActionListener (new SymAction ());
				LxPanelPopUp.add (LxMenuItem);
				ToolVector.addElement (aToolBar);
				// Lays out again after every bar, so the pane is rebuilt once per child during
				// construction.
				addToolBar ();
			}
		} catch (Exception anyErr) {
			// Errors are printed and construction goes on, keeping the bars already built.
			anyErr.printStackTrace ();
		}
		setLayout (new FlowLayout (FlowLayout.LEFT, 5, 5));
		this.setSize (503, 396);		
	}

	/**
	 * Clears the pane and re-adds only the checked bars, each placed after the previously added
	 * one. With PaneWidth 200 and bars 72 and 150 wide, the first bar goes to (2,0). The second
	 * would go to (74,0), but 2+150+72 > 200, so it wraps to (2,12).
	 */
	void addToolBar () {
		final int indent = 1;
		int x_pos = indent;
		int y_pos = 0;
		int width = indent;
		int comp_count = 0;
		
		removeAll ();
		for (int i = 0; i < ToolVector.size (); i ++) {
			// The check state comes from the popup item at the same index as the toolbar.
			if (((JCheckBoxMenuItem) LxPanelPopUp.getComponent (i)).getState ()) {
				if (getComponentCount () > 0) {
					// Takes the width of the bar added just before, so the next bar starts where
					// that one ends.
					width = getComponent (comp_count).getSize().width;
					comp_count ++;
				}
				LxToolBar toolBar = (LxToolBar) ToolVector.elementAt (i);
				if (x_pos + toolBar.getSize ().width + width > PaneWidth) {
					width = indent;
					y_pos += 12;
					x_pos = indent;
				}
				toolBar.setLocation (x_pos + width, y_pos);
				toolBar.setVisible (true);
				add (toolBar);
				x_pos += width;
			}
		}
		validate();
		repaint();
	}

	public Dimension getPreferredSize () {
		return eDimension;
	}
	
	public Dimension getMinimumSize () {
		return eDimension;
	}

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
	
	public void setLocation (int x, int y) {
		xPos = x;
		yPos = y;
		this.setBounds (xPos, yPos, Width, Height);
	}
	
	static class PanelAction extends MouseAdapter {
		LxToolPane toolPane;
		PanelAction (LxToolPane tp) {
			tp.getClass ();
			toolPane = tp;
		}
		public void mouseClicked (MouseEvent e) {
		}
		public void mouseReleased (MouseEvent ev) {
			int x = ev.getX();
			int y = ev.getY();
			// Opens the popup only on a single click whose modifiers are exactly the middle or
			// right button mask, and only when it is released on the pane itself.
			if (ev.getClickCount() == 1 && (ev.getModifiers() == MouseEvent.BUTTON2_MASK || ev.getModifiers() == MouseEvent.BUTTON3_MASK)) {
				if (ev.getSource() instanceof LxToolPane)
					toolPane.LxPanelPopUp.show ((Component) ev.getSource(), x, y);
			}
		}
		public void mouseEntered (MouseEvent e) {
			if (e.getSource() instanceof JCheckBoxMenuItem)
				((JCheckBoxMenuItem) e.getSource()).repaint ();
		}
		public void mouseExited (MouseEvent e) {
			if (e.getSource() instanceof JCheckBoxMenuItem) {
				((JCheckBoxMenuItem) e.getSource()).setForeground (SystemColor.controlText);
				((JCheckBoxMenuItem) e.getSource()).repaint ();
			}
		}
	}
	/**
	 * Any item toggle lays out the pane again from the current check states.
	 */
	class SymAction implements java.awt.event.ActionListener {
		SymAction() {
		}
		public void actionPerformed(java.awt.event.ActionEvent event) {
			addToolBar ();
			if (event.getSource() instanceof JCheckBoxMenuItem) {
				((JCheckBoxMenuItem) event.getSource()).setForeground (SystemColor.controlText);
				((JCheckBoxMenuItem) event.getSource()).repaint ();
			}
		}
	}	

}
