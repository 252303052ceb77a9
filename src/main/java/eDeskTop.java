/*
 * Builds a desktop panel with a navigation tree applet and a menu-bar applet beside a
 * JDesktopPane, and opens other applet or panel classes inside internal frames, loading each by
 * name through reflection. The constructor builds the split pane and the right-click popup.
 * loadNavigation must run before any frame is opened, because enableWindows and enableNextPrev
 * cast menuBar. Each loaded component is given the stub, the script object, the tree and the bar,
 * and then addFrame wraps it, places it, runs init and updates the toolbar commands. The frames
 * vector keeps open frames in order and is shared with the nested listeners for next/previous
 * cycling, cascading and closing.
 */
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import netscape.javascript.JSObject;

public class eDeskTop extends JPanel implements eDesktopListener, ActionListener {

	/**
	 * Class of the most recently loaded applet; written by both loadApplet paths.
	 */
	private Class cls;
	private AppletStub parentStub;
	private JSObject deskScriptObject = null;

	public static final int DESK_TREE_MENU_WIDTH = 250;
	private static final int DESK_MENU_BAR_HEIGHT = 52;
	private Container rootCon;
	JDesktopPane deskPane;
	/**
	 * Frame most recently built by addFrame; each call replaces it.
	 */
	private MyInternalFrame deskFrame;
	private Component treeMenu;
	private Component menuBar;
	/**
	 * Id returned by the last addFrame call; the failure paths of loadApplet pass it to
	 * unloadContent.
	 */
	private long indexOfApplet;

	private JPopupMenu deskPopup;
	private JSplitPane deskSplit;
	/**
	 * Divider position saved when the tree is hidden and restored when it is shown again.
	 */
	private int iDividerLocation;
	private JPanel treePnl = new JPanel(new java.awt.BorderLayout());
	private boolean isResizable = false;
	private boolean isMaximizable = false;
	/**
	 * Read by MyInternalFrame.vetoableChange, which refuses maximizing while this is true.
	 */
	boolean bAddingFrame;
	private LxPortal lxPortal;

	/**
	 * Cursor into frames for back/forward. addFrame sets it to frames.size(), one past the end.
	 * With 3 frames, nextApple wraps 4 to 0 and previousApple moves 3 to 2, the last frame.
	 */
	private int framePos = 0;
	/**
	 * Frames in opening or cascade order. An entry can be missing from deskPane.getAllFrames(), so
	 * several methods add such frames back to the pane.
	 */
	Vector frames = new Vector(5);
	static final boolean DEBUG_LOST_FRAME = false;

	/**
	 * removeElement runs only if setClosed is not vetoed, but dispose runs in either case.
	 */
	private void unloadFrame(JInternalFrame oFrame) {
		try {
			oFrame.setClosed(true);
			frames.removeElement(oFrame);
		} catch (PropertyVetoException e) {
			MessageDialog.okMessage("Desktop", e.getLocalizedMessage());
		}
		oFrame.dispose();
	}

	public void nextApple() {
		framePos++;
		if (framePos >= frames.size()) {
			framePos = 0;
		}
		activateFrame(framePos);
	}

	public void previousApple() {
		// An index above the range is also reset to the last frame, which covers frames removed
		// since framePos was set.
		framePos--;
		if (framePos < 0 || framePos >= frames.size()) {
			framePos = frames.size() - 1;
		}
		activateFrame(framePos);
	}

	public void loadNavigation(String className, String[] sAppletParams, String sBarName,
			String[] sBarParams) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// Every exception, including those in the throws clause, is caught below and reported in a
		// dialog.
		try {
			// Both classes are built with bTree true, so initialize gives them no tree or bar
			// panes; that wiring is done further down once both exist.
			Class treeClass = Class.forName(className);
			treeMenu = initialize(treeClass, "TreeMenu", sAppletParams, true);
			Class barClass = Class.forName(sBarName);
			menuBar = initialize(barClass, "MenuBar", sBarParams, true);
			// as with the tree, the bar's content goes in: menus then pop up over the desktop
			rootCon.add(((JApplet) menuBar).getContentPane(), BorderLayout.NORTH);

			// The tree panel height leaves room for the bar: a 600-pixel-high desktop gives a
			// 548-pixel tree.
			treePnl.setBounds(0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
			treePnl.add(((JApplet) treeMenu).getContentPane(), BorderLayout.CENTER);
			deskSplit.setLeftComponent(treePnl);
			deskSplit.setRightComponent(deskPane);
			deskSplit.setOneTouchExpandable(false);

			// The tree is set as its own tree pane when it implements LxActionListener; init and
			// layout run, but start does not.
			if (treeMenu instanceof eSwingApplet) {
				if (treeMenu instanceof LxActionListener) {
				   ((eSwingApplet) treeMenu).setTreeMenuPane((LxActionListener) treeMenu);
				}
				((eSwingApplet) treeMenu).setMenuBarPane(menuBar);
				((eSwingApplet) treeMenu).setStub(parentStub);
				((eSwingApplet) treeMenu).setScriptObject(deskScriptObject);
				((eSwingApplet) treeMenu).setRigid(false);
				((eSwingApplet) treeMenu).setBounds(0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
				((eSwingApplet) treeMenu).init();
				((eSwingApplet) treeMenu).doLayout();
				treePnl.doLayout();
				// do NOT run start
			}
			// The bar is hidden while it initialises and shown afterwards. Its preferred size is
			// copied to its content pane so BorderLayout.NORTH gives it that height.
			if (menuBar instanceof eSwingApplet) {
			   if (treeMenu instanceof LxActionListener) {
			      ((eSwingApplet) menuBar).setTreeMenuPane((LxActionListener) treeMenu);
			   }
				((eSwingApplet) menuBar).setStub(parentStub);
				((eSwingApplet) menuBar).setScriptObject(deskScriptObject);
				((eSwingApplet) menuBar).setMenuBarPane(menuBar);
				((eSwingApplet) menuBar).setRigid(true);
				((eSwingApplet) menuBar).setVisible(false);
				((eSwingApplet) menuBar).setBounds(0, 0, getBounds().width, DESK_MENU_BAR_HEIGHT);
				((JApplet) menuBar).getContentPane().setPreferredSize(menuBar.getPreferredSize());
				((eSwingApplet) menuBar).init();
				((eSwingApplet) menuBar).setVisible(true);
				// do NOT run start
			}
			// No frames are open yet, so the window commands and Back/Forward start disabled.
			deskSplit.setDividerLocation(DESK_TREE_MENU_WIDTH);
			enableWindows(false);
			enableNextPrev(false);

		} catch (Exception ex) {
			ex.printStackTrace();
			String msg = ex.getMessage();
			// Some exceptions carry no message, so the class name is shown instead.
			if (msg == null) {
				msg = "Class: " + ex.getClass().getName();
			}
			MessageDialog.okMessage("Error While Loading Tree", msg);
		}

	}

	/**
	 * The cast requires menuBar to be an LsTopMenu, that is, loadNavigation must already have run
	 * with such a bar.
	 */
	void enableWindows(boolean bEnable) {
		final String tools[] = {"Minimize all", "Cascade windows", "Close all"};
		for (int i = 0; i < tools.length; i++) {
			((LsTopMenu) menuBar).enableToolCmd(tools[i], bEnable);
		}
	}

	void enableNextPrev(boolean bEnable) {
		final String tools[] = {"Back", "Forward"};
		for (int i = 0; i < tools.length; i++) {
			((LsTopMenu) menuBar).enableToolCmd(tools[i], bEnable);
		}
	}

	/**
	 * These captions must match the strings tested in actionPerformed.
	 */
	private JPopupMenu newTaskPopup() {
		JPopupMenu oPopup = new JPopupMenu();

		oPopup.add(getJMenuItem("Minimize all Windows"));
		oPopup.add(getJMenuItem("Cascade Windows"));
		oPopup.addSeparator();
		oPopup.add(getJMenuItem("Close all Windows"));
		return oPopup;
	}

	public void showContent(long nID) {
	}

	/**
	 * A frame that is in the vector but no longer on the pane is logged and added back before the
	 * desktop manager activates it.
	 */
	private void activateFrame(int framePos) {
		JInternalFrame oFrame = (JInternalFrame) frames.elementAt(framePos);
		JInternalFrame[] oFrames = deskPane.getAllFrames();
		int index = -1;
		for (int i = 0; i < oFrames.length; i++) {
			JInternalFrame oCurFrame = oFrames[i];
			if (oFrame.equals(oCurFrame)) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			LxmpUtils.ConsMesg("lost frame [" + oFrame.getTitle() +"]");
			deskPane.add(oFrame);
		}
		deskPane.getDesktopManager().activateFrame(oFrame);
	}

	/**
	 * Closes every frame on the pane that is not selected.
	 */
	public void unloadOthers() {
		JInternalFrame[] oFrames = deskPane.getAllFrames();
		for (int i = 0; i < oFrames.length; i++) {
			if (!oFrames[i].isSelected()) {
				JInternalFrame oFrame = oFrames[i];
				unloadFrame(oFrame);
			}
		}
	}

	public void setWallPaper(Image img) {
	}

	public void minimizeAll() {
		JInternalFrame[] oFrames = deskPane.getAllFrames();
		// Copies the vector; removing each on-pane frame from the copy leaves only the frames that
		// are off the pane.
		Vector tmp = new Vector();
		for (int i = 0; i < frames.size(); i++) {
			tmp.addElement(frames.elementAt(i));
		}
		for (int i = 0; i < oFrames.length; i++) {
			JInternalFrame oFrame = oFrames[i];
			tmp.removeElement(oFrame);
			iconizeFrame(oFrame);
		}
		// frames that are no longer on the desktop are put back before iconizing
		for (int i = 0; i < tmp.size(); i++) {
			JInternalFrame oFrame = (JInternalFrame) tmp.elementAt(i);
			deskPane.add(oFrame);
			iconizeFrame(oFrame);
		}
	}

	private void iconizeFrame(JInternalFrame oFrame) {
		try {
			oFrame.setIcon(true);
		} catch (PropertyVetoException e) {
			MessageDialog.okMessage("Desktop", e.getLocalizedMessage());
		}
	}

	/**
	 * Closes frames in two passes: first those on the pane, then any still in the vector, each
	 * added back to the pane before it is unloaded. Finally it clears the pane and the vector and
	 * restores the portal cursor.
	 */
	public void unloadAll() {
		JInternalFrame[] oFrames = deskPane.getAllFrames();
		for (int i = 0; i < oFrames.length; i++) {
			JInternalFrame oFrame = oFrames[i];
			unloadFrame(oFrame);
		}
		// A copy is iterated because unloadFrame removes entries from frames.
		Vector tmp = new Vector();
		for (int i = 0; i < frames.size(); i++) {
			tmp.addElement(frames.elementAt(i));
		}
		for (int i = 0; i < tmp.size(); i++) {
			JInternalFrame oFrame = (JInternalFrame) tmp.elementAt(i);
			deskPane.add(oFrame);
			unloadFrame(oFrame);
		}
		deskPane.removeAll();
		deskPane.validate();
		frames.removeAllElements();
		LxPortal.parentFrame.setCursor(LxPortal.LxCursor);
	}

	public void setScriptObject(JSObject obj) {
		deskScriptObject = obj;
	}

	public JSObject getScriptObject() {
		return deskScriptObject;
	}

	private void debugFunction(String msg, eSwingApplet app) {
	}

	void debugFunction(String msg) {
	}

	private void debugFrameSize(String msg) {
	}

	public void setDesktopWidth(int iDeskWidth) {
	}

	/**
	 * Measures the parent, so the panel must already sit inside a container.
	 */
	public int getDesktopWidth() {
		return getParent().getBounds().width;
	}

	public void setDesktopHeight(int iDeskHeight) {
	}

	public int getDesktopHeight() {
		return getParent().getBounds().height;
	}

	public void setTreeWidth(int nWidth) {

	}

	public void setMenuHeight(int nHeight) {

	}

	public void setWallPaperPath(String sWallPPath) {
	}

	public void enableWallPaper(boolean bEnable) {
	}

	/**
	 * The content id is not used: the first selected frame is closed and removed, and the method
	 * returns. If closing is vetoed, a message is shown and the search moves on to the next frame.
	 */
	public void unloadContent(long content) {
		JInternalFrame[] oFrames = deskPane.getAllFrames();
		for (int i = 0; i < oFrames.length; i++) {
			JInternalFrame oFrame = oFrames[i];
			if (oFrame.isSelected()) {
				try {
					oFrame.setClosed(true);
					oFrame.dispose();
					frames.removeElement(oFrame);
					deskPane.remove(oFrame);
					return;
				} catch (PropertyVetoException e) {
					MessageDialog.okMessage("Desktop", e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Hiding saves the divider position. Showing restores the tree only when it is absent, so
	 * repeated show calls do not move the divider.
	 */
	public void setLeftComponent(boolean bVisible) {
		if (bVisible) {
			if (deskSplit.getLeftComponent() == null) {
				deskSplit.setLeftComponent(treePnl);
				deskSplit.setDividerLocation(iDividerLocation);
				deskSplit.validate();
				deskSplit.repaint();
			}
		} else {
			iDividerLocation = deskSplit.getDividerLocation();
			deskSplit.setLeftComponent(null);
			validate();
			repaint();
		}
	}

	/**
	 * Dispatches on the text of the menu item, so only popup items with these exact captions have
	 * an effect.
	 */
	public void actionPerformed(ActionEvent e) {
		Object eventSrc = e.getSource();
		String sAction = "";
		if (eventSrc instanceof JMenuItem) {
			sAction = ((JMenuItem) eventSrc).getText();
			if (sAction.equals("Cascade Windows")) {
				cascadeWins();
			} else if (sAction.equals("Minimize all Windows")) {
				minimizeAll();
			} else if (sAction.equals("Close all Windows")) {
				unloadAll();
			}
		}
	}

	public void minimizeCurrentContent() {
	}

	public void passwordChanged(String sPWD) {
		lxPortal.passwordChanged(sPWD);
	}

	public void logoutFromTree(int nType) throws Exception {
		lxPortal.logoutFromTree(nType);
	}

	public void setParentApplet(LxPortal pApplet) {
		lxPortal = pApplet;
	}

	public void setFrameMaximizable(boolean bMax) {
		isMaximizable = bMax;
	}

	public void setFrameResizable(boolean bSizable) {
		isResizable = bSizable;
	}

	/**
	 * Links an applet's lifecycle to its frame: when the frame is closing, the applet is stopped
	 * and destroyed, and its frame is dropped from the vector.
	 */
	static class DeskWinListener extends InternalFrameAdapter {

		eSwingApplet app;
		final eDeskTop desktop;

		public DeskWinListener(eDeskTop desktop, Component cont) {
			this.desktop = desktop;
			app = (eSwingApplet) cont;
		}

		public void internalFrameActivated(InternalFrameEvent e) {
		}

        public void internalFrameClosed(InternalFrameEvent e) {
		}

		public void internalFrameClosing(InternalFrameEvent e) {
			// The closing frame is still on the pane at this point. A count of 2 or fewer means at
			// most one frame remains, so Back/Forward are disabled; a count of 1 or fewer also
			// disables the window commands.
			int nFrames = desktop.deskPane.getAllFrames().length;
			if (nFrames <= 2) {
				desktop.enableNextPrev(false);
				if (nFrames <= 1) {
					desktop.enableWindows(false);
				}
			}
			// The folder is marked inactive between stop and destroy. The reference is then
			// cleared so the listener no longer holds the applet.
			app.stop();
			if (app.getFolder() != null) {
				app.getFolder().setActive(false);
			}
			app.destroy();
			app = null;
			Object src = e.getSource();
			if (src instanceof JInternalFrame) {
				desktop.frames.removeElement(src);
			}
			// When no frames remain, focus returns to the tree.
			if (desktop.frames.size() <= 0) {
				LsTopMenu.focusOnTree();
			}
		}
	}

	public void destroy() {
		if (treeMenu instanceof eSwingApplet) {
			((eSwingApplet) treeMenu).destroy();
		}
	}

	public void stop() {
		if (treeMenu instanceof eSwingApplet) {
			((eSwingApplet) treeMenu).stop();
		}
	}

	/**
	 * Only eSwingApplet instances are configured; other components are returned as built. bTree
	 * true skips the tree and bar wiring, because those two are the components being created.
	 */
	private Component initialize(Class className, String sAppletName, String[] sAppParams,
			boolean bTree) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		Component cont = (Component) className.newInstance();
		if (cont instanceof eSwingApplet) {
			eSwingApplet comp = (eSwingApplet) cont;
			comp.setName(sAppletName);
			comp.setStub(parentStub);
			comp.setScriptObject(deskScriptObject);
			comp.setDesktopListener(this);
			if (!bTree) {
			   if (treeMenu instanceof LxActionListener) {
				   comp.setTreeMenuPane((LxActionListener) treeMenu);
			   }
				comp.setMenuBarPane(menuBar);
			}
			comp.setParameters(sAppParams);
		}
		return cont;
	}

	/**
	 * The id is the frame count plus one: with 2 frames open, the new frame gets id 3 and sits at
	 * offset 40,40. The eleventh frame (nPos 10) goes back to 0,0.
	 */
	private long addFrame(Container cont, ImageIcon icon, String sFrameName, int nWidth, int nHeight) {
		Container desk = deskPane;
		deskFrame = new MyInternalFrame(this, sFrameName, isResizable, isMaximizable);
		if (icon != null) {
			deskFrame.setFrameIcon(icon);
		}
		deskFrame.setVisible(true);
		int nPos = frames.size();
		long nIDOfApplet = nPos + 1L;
		if (cont instanceof eSwingApplet) {
			eSwingApplet econt = ((eSwingApplet) cont);
			econt.setIndex(nIDOfApplet);
			econt.setTitle(sFrameName);
			// For an eSwingApplet, only its content pane goes into the frame, and a
			// DeskWinListener ties the applet to the frame's close.
			deskFrame.setContentPane(econt.getContentPane());
			deskFrame.addInternalFrameListener(new DeskWinListener(this, cont));
		} else {
			deskFrame.setContentPane(cont);
		}

		deskFrame.setSize(nWidth, nHeight);
		cont.setBounds(0, 0, nWidth, nHeight);
		deskFrame.setDoubleBuffered(true);
		frames.addElement(deskFrame);
		framePos = frames.size();
		// stagger new frames diagonally, wrapping after ten
		int nWinOffset = (20 * (nPos % 10));
		deskFrame.setLocation(nWinOffset, nWinOffset);
		// The flag stays true during the add only for non-resizable frames.
		bAddingFrame = true;
		if (isResizable) {
			bAddingFrame = false;
		}
		desk.add(deskFrame);
		try {
			deskFrame.setSelected(true);
		} catch (PropertyVetoException ex) {
			MessageDialog.okMessage("Desktop", ex.getMessage());
		}
		if (cont instanceof eSwingApplet) {
			eSwingApplet app = (eSwingApplet) cont;
			app.init();
			// If init reports failure, the frame is closed, disposed, and removed from both the
			// pane and the vector, and -1 is returned instead of an id.
			if (app.hasInitFailed()) {
				deskFrame.getDesktopPane().getDesktopManager().closeFrame(deskFrame);
				deskFrame.dispose();
				frames.removeElement(deskFrame);
				deskPane.remove(deskFrame);
				deskFrame.doLayout();
				bAddingFrame = false;
				return -1;
			}
			app.doLayout();
		} else if (cont instanceof eSwingPanel) {
			((eSwingPanel) cont).doLayout();
		}
		deskFrame.doLayout();
		deskFrame.show();
		bAddingFrame = false;
		// One frame or more enables the window commands; two or more also enables Back/Forward.
		int nFrames = deskPane.getAllFrames().length;
		if (nFrames > 0) {
			enableWindows(true);
			if (nFrames > 1) {
				enableNextPrev(true);
			}
		}
		return nIDOfApplet;
	}

	public long loadApplet(String sTitle, String sClassName, String[] sParameters, int nWidth,
			int nHeight, String sIconPath) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		Component eCont = null;
		try {
			ImageIcon iicon = null;
			// A malformed icon URL is only logged, and the frame opens without an icon.
			if (sIconPath != null) {
				try {
					iicon = new ImageIcon(new URL(sIconPath));
				} catch (MalformedURLException ex) {
					LxmpUtils.ConsMesg("Bad URL for icon file " + sIconPath);
				}
			}
			cls = Class.forName(sClassName);
			eCont = initialize(cls, sClassName, sParameters, false);
			// Both flags are reset just before addFrame, so frames opened here are neither
			// resizable nor maximizable.
			isResizable = false;
			isMaximizable = false;
			indexOfApplet = addFrame((Container) eCont, iicon, sTitle, nWidth, nHeight);
			return indexOfApplet;
		} catch (Exception ex) {
			try {
				if (LsPars.DEBUG_MODE) {
					ex.printStackTrace();
				}
				MessageDialog.okMessage("Fatal error while loading applet " + sClassName + " ["
						+ ex.getMessage() + "]");
				if (eCont != null) {
					unloadContent(indexOfApplet);
				}
			} catch (Exception oEx) {
				MessageDialog.okMessage("Fatal error while unloading applet " + sClassName + " ["
						+ ex.getMessage() + "]");
			}
		}
		return -1L;
	}

	public long loadApplet(String sTitle, String sClassName, String[] sParameters, int nWidth,
			int nHeight, OutPost oPost) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {

		// Opens the frame with no folder and no icon.
		return loadApplet(null, null, sTitle, sClassName, sParameters, nWidth, nHeight, oPost);
	}

	public void loadApplet(String sAppName, String sClassName, OutPost oRemote, String sIconPath,
			int nWidth, int nHeight) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		ImageIcon ic = null;
		try {
			// Icon URL is built from LxPortal.HOSTPROTOCOL and the remote host and port plus
			// sIconPath. Any failure leaves the icon null.
			ic = new ImageIcon(new URL(LxPortal.HOSTPROTOCOL, oRemote.getRemoteHost(), oRemote
					.getRemotePort(), sIconPath));
		} catch (Exception aEx) {
			// the frame is shown without an icon
		}

		// oRemote is passed both as the folder and as the remote.
		loadApplet(oRemote, ic, sAppName, sClassName, null, nWidth, nHeight, oRemote);
	}

	public void loadApplet(LxFolder oFolder, OutPost oRemote) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		// Host and port in the generated title come from oRemote when it is given, otherwise from
		// the folder.
		LxFolder oFold = oFolder;
		if (oRemote != null) {
			oFold = oRemote;
		}
		String sTitle = oFolder.getSubTitle();
		// An empty subtitle makes a title like "Sales on srv[8080]", or "Sales:Sel on srv[8080]"
		// when a connection profile supplies a selection name.
		if (sTitle == null || sTitle.length() <= 0) {
			ConnectionFolder oCon = null;
			String sSelection = "";
			if (oFolder instanceof ConnectionMonitor) {
				// A ConnectionMonitor takes its parent's profile only when getPrevParent is null.
				if (oFolder.getPrevParent() == null) {
					oCon = (ConnectionFolder) oFolder.getParentFolder();
				}
			} else if (oFolder instanceof ConnectionFolder) {
				oCon = (ConnectionFolder) oFolder;
			}
			if (oCon != null && oCon.getConnectionProfile() != null) {
				String sProfileName = oCon.getConnectionProfile().getProfileName();
				if (sProfileName != null) {
					sSelection = ":" + Profile.getSelectionName(sProfileName);
				}
			}
			sTitle = oFolder.lxFolderName + sSelection + " on " + oFold.getRemoteHost() + "["
					+ oFold.getRemotePort() + "]";
		}
		String sAppName = oFolder.getTargetApplet();
		String sAppParams = oFolder.getAppletParameters();
		// Width, height and parameter tokens all come from the folder's single applet parameter
		// string.
		loadApplet(oFolder, oFolder.getSmallIcon(), sTitle, sAppName, oFolder.getTokens(sAppParams),
				oFolder.getWidth(sAppParams), oFolder.getHeight(sAppParams), oRemote);
	}

	private long loadApplet(LxFolder oFolder, ImageIcon icon, String sTitle, String sAppName, String[] sAppParams,
			int nWidth, int nHeight, OutPost oRemote) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		Component eCont = null;
		try {
			cls = Class.forName(sAppName);
			eCont = (Component) cls.newInstance();
			String sAppletName = sAppName;
			String sAppletParams[] = sAppParams;
			// nPaneMode is always 0 here, so the tree and bar wiring below always runs.
			int nPaneMode = 0;
			if (eCont instanceof eSwingApplet) {
				eSwingApplet comp = (eSwingApplet) eCont;
				if (oRemote != null) {
					comp.setRemote(oRemote);
				}
				comp.setFolder(oFolder);
				comp.setName(sAppletName);
				comp.setStub(parentStub);
				comp.setScriptObject(deskScriptObject);
				comp.setDesktopListener(this);
				if (nPaneMode == 0) {
				   if (treeMenu instanceof LxActionListener) {
					   comp.setTreeMenuPane((LxActionListener) treeMenu);
				   }
					comp.setMenuBarPane(menuBar);
				}
				comp.setParameters(sAppletParams);
			} else if (eCont instanceof ePanel) {
				ePanel comp = (ePanel) eCont;
				comp.setName(sAppletName);
				// An ePanel gets the applet context from the stub instead of the stub itself.
				comp.setAppletContext(parentStub.getAppletContext());
				comp.setScriptObject(deskScriptObject);
				if (nPaneMode == 0) {
				   if (treeMenu instanceof LxActionListener) {
					   comp.setTreeMenuPane((LxActionListener) treeMenu);
				   }
					comp.setMenuBarPane(menuBar);
				}
				comp.setParameters(sAppletParams);
			}
			indexOfApplet = addFrame((Container) eCont, icon, sTitle, nWidth, nHeight);

			return indexOfApplet;
		} catch (Exception ex) {
			// A created component is cleaned up through unloadContent, which closes the selected
			// frame.
			if (eCont != null) {
				unloadContent(indexOfApplet);
			}
			ex.printStackTrace();
			MessageDialog.okMessage(LxPortal.sPortalName + " Portal", "Fatal error while loading applet "
					+ ex.getMessage());
		}
		return -1;
	}

	public int nrWindowsOpened() {
		return frames.size();

	}

	public eDeskTop(AppletStub parent) {

		// parentStub is assigned last inside the try, so it stays null if an earlier step throws.
		rootCon = this;
		rootCon.setLayout(new BorderLayout());
		try {
			deskPane = new JDesktopPane();
			// Outline drag mode moves only a frame outline while dragging.
			deskPane.putClientProperty("JDesktopPane.dragMode", "outline");
			deskPane.setOpaque(false);
			deskPopup = newTaskPopup();
			deskPane.add(deskPopup);
			deskPane.addMouseListener(new deskMouseAdapter(this));
			// The second argument false turns off continuous layout, so frames are redrawn only
			// when the divider is released.
			deskSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
			deskSplit.setOpaque(false);
			deskSplit.setDividerSize(5);
			deskSplit.setDoubleBuffered(true);
			rootCon.add(deskSplit, BorderLayout.CENTER);
			parentStub = parent;
		} catch (Exception ex) {
			MessageDialog.okMessage("Desktop", ex.getLocalizedMessage());
		}
	}

	private JMenuItem getJMenuItem(String sCaption) {
		JMenuItem oItem = new JMenuItem(sCaption);
		LxPortal.setMainFont(oItem);
		oItem.addActionListener(this);
		return oItem;

	}

	/**
	 * minimizeAll runs first, which puts any frame that was off the pane back on it. The vector is
	 * then rebuilt in getAllFrames order, each frame is restored from icon and maximum, frames are
	 * stepped by 20 pixels with a wrap after ten, and the last one is selected.
	 */
	public void cascadeWins() {
		try {
			minimizeAll();
			frames.removeAllElements();
			JInternalFrame[] oFrames = deskPane.getAllFrames();
			JInternalFrame oFrame = null;
			for (int i = 0; i < oFrames.length; i++) {
				int nWinOffset = (20 * (i % 10));
				oFrame = oFrames[i];
				if (oFrames[i].isIcon()) {
					oFrames[i].setIcon(false);
				}
				if (oFrames[i].isMaximum()) {
					oFrames[i].setMaximum(false);
				}
				oFrame.setLocation(nWinOffset, nWinOffset);
				frames.addElement(oFrame);
			}
			if (oFrame != null) {
				oFrame.setSelected(true);
			}
		} catch (Exception ex) {
			MessageDialog.okMessage("cascadeWins: " + ex.getMessage());
		}
	}

	/**
	 * Frames are always closable and iconifiable; only resizing and maximizing depend on the
	 * flags.
	 */
	static class MyInternalFrame extends JInternalFrame implements VetoableChangeListener {

		private boolean bResizeAllowed;
		final eDeskTop desktop;

		public MyInternalFrame(eDeskTop desktop, String sFrameName, boolean isResizable, boolean isMaximizable) {
			super(sFrameName, isResizable, true, isMaximizable, true);
			this.desktop = desktop;
			bResizeAllowed = isResizable;
			setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
			addVetoableChangeListener(this);
		}

		// maximizing is refused while a frame is being added or when the frame is not resizable
		public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {

			// Uses this frame unless the event source is another MyInternalFrame.
			MyInternalFrame src = this;
			if (e.getSource()instanceof MyInternalFrame) {
				src = (MyInternalFrame) e.getSource();
			}

			if (e.getPropertyName().equals("maximum")) {

				if (desktop.bAddingFrame || !src.bResizeAllowed) {
					throw new PropertyVetoException("Cancelled", null);
				}

			}

		}
	}

	/**
	 * The popup items are enabled only when the vector holds at least one frame.
	 */
	void showPopup(int nX, int nY) {
		boolean bEnable = nrWindowsOpened() > 0;
		for (int i = 0; i < deskPopup.getComponents().length; i++) {
			if (deskPopup.getComponent(i) instanceof JMenuItem) {
				deskPopup.getComponent(i).setEnabled(bEnable);
			}
		}
		deskPopup.show(deskPane, nX, nY);
	}

	static class deskMouseAdapter extends MouseAdapter {
		final eDeskTop desktop;

		deskMouseAdapter(eDeskTop desktop) {
			this.desktop = desktop;
		}

		public void mouseReleased(MouseEvent e) {
			// The modifiers must equal the AWT BUTTON3_MASK (4) or BUTTON2_MASK (8) exactly, so a
			// release combined with any other modifier does not open the popup.
			if ((e.getModifiers() == 4) || (e.getModifiers() == 8)) {
				desktop.showPopup(e.getX(), e.getY());
			}
		}
	}

}
