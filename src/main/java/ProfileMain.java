/*
 * Builds a tabbed customization panel inside the applet's content pane. The panel has Mail
 * Settings, Log Information and Options tabs, plus a General tab when generalPanel is set. init
 * takes the title, listeners and applet index from the host, sizes the tabbed pane from the
 * applet's bounds, adds the tabs and selects the mail tab. destroy turns the CPORTAL tool back on,
 * and action events go through actionMethod.
 */
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProfileMain extends eSwingApplet implements ActionListener, ItemListener, ChangeListener {

	/**
	 * Tab positions follow the order of the addTab calls in init: mail first, then log, then
	 * options.
	 */
	private final static int TAB_MAILSETTINGS = 0;
	private final static int TAB_LOGSETTINGS = 1;
	private final static int TAB_OPTIONS     = 2;
	private	int		iCardConnections = -1;
	private	JTabbedPane tabbedPane;
	private	JPanel connectionPanel;	//  For the additional connection stuff
	private JPanel generalPanel = null;		//  General settings
	private	MailCustomPanel	mailPanel;
	private	EllesLogPanel	logPanel;
	private JPanel optPanel;	//Options
	private Container contentPane;

	/**
	 * These sizes are all derived in init from the applet bounds; a 600x400 applet gives tpWidth
	 * 590, tpHeight 385, wt 580 and ht 365.
	 */
	private	int				ht, wt, tpHeight, tpWidth, appHeight, appWidth;

  private Vector connectionsList =  new Vector();

	private	LxActionListener	lxal;
 
   //  This group of controls is for the main tab/panel.
  private eSwingComboBox   templateChoice;
  private JComboBox   typeChoice;
  private JComboBox   connChoice;
  private eSwingButton connNew;
  private eSwingButton connEdit;
  private eSwingButton connExisting;
  private eSwingLabel  typeLabel;
  private eSwingLabel  templateLabel;
  private eSwingLabel  connLabel;
 
  private Vector templatesByTypesVector;
  private Vector typesVector;
  
  private Profile  profile;
 
  private boolean bConnectionInTree;
  
  
	private	Frame			parent;
	//
	//  These next five are for the connection tab
	//
	private JTextPane		connFirstPanel;
	private JPanel			connSecondPanel;
	private JPanel			connThirdPanel;
	private JPanel			connFourthPanel;
	private JPanel			connTopPanel;
	//  And here are its children
	private JPanel			connTopMainPanel;
	private JPanel			connTop1Panel;
	private JPanel			connTop2Panel;
	private JPanel			connBottomPanel;
	
	private	boolean			connPanelsMade = false;
	
	private String title = "Customize";
	// Set in the init method
        public	eDesktopListener	edtl;
	public	long	appletIndex;
	
	public void paint(Graphics g){
		super.paint(g);
	}

	// Placeholder; item selections are not acted on.
	public void itemStateChanged(ItemEvent ie){
		if(ie.getStateChange() == ItemEvent.SELECTED){
		}
	}
	
	public void stateChanged(ChangeEvent ce){
            if(ce.getSource() == tabbedPane){
            }
	}
	
	/**
	 * Re-enables the CPORTAL tool when the applet is torn down.
	 */
	public void destroy() {
		ToolObj.setToolEnabled(ToolObj.TOOL_CPORTAL, true);
	}

	/**
	 * All action events are passed to actionMethod, so that method is the one to change.
	 */
	public void actionPerformed(ActionEvent ae) {
            actionMethod(ae);
	}

	public void actionMethod(ActionEvent ae) {
	}

	private void myMsg(String str){
		// Uses the title built in init, or "Customize" if init failed before the title was set.
		MessageDialog.okMessage(title, str);
	}
	
	public void init() {
		try
		{
			setStyle( super.getTitle());
			// The dialog title joins the applet's own title and the portal name with a space.
			title = super.getTitle() + " " + LxPortal.sPortalName;
			contentPane = getContentPane();
			lxal = getTreeMenuPane();
			edtl = getDesktopListener();
			appletIndex = getIndex();
			tabbedPane = new JTabbedPane();
			LxPortal.setMainFont(tabbedPane);
			// Registering this object means every tab switch is delivered to stateChanged.
			tabbedPane.addChangeListener(this);

			// Set up height and width based on the size of the containing
			// component.
			appHeight = getBounds().height;
			appWidth = getBounds().width;
			tpHeight = appHeight - 15;
			// The tabbed pane is 10 pixels narrower and 15 shorter than the applet, and ht/wt take
			// off a further 20 and 10.
			tpWidth = appWidth - 10;
			ht = tpHeight - 20;
			wt = tpWidth - 10;
			// The pane size is set before the width fallback below, so only OptionPanel receives
			// the 400 default.
			tabbedPane.setSize(tpWidth, tpHeight);

			// A bounds width of 10 or less (for example, not yet laid out) makes tpWidth zero or
			// negative; OptionPanel then gets 400 instead.
			if (tpWidth <= 0)
				tpWidth = 400;

			optPanel = new OptionPanel(this, tpWidth, null);
			mailPanel = new MailCustomPanel(this);
			tabbedPane.addTab("Mail Settings", mailPanel);
			logPanel = new EllesLogPanel(this);
			tabbedPane.addTab("Log Information", logPanel);
			tabbedPane.addTab("Options", optPanel);

			// generalPanel starts as null, so the General tab appears only if it has been assigned
			// before init runs.
			if (generalPanel != null)
				tabbedPane.addTab("General", generalPanel);

			contentPane.add(tabbedPane, "Center");
			tabbedPane.setSelectedComponent(mailPanel);
		}
		catch(Exception e)
		{
			// Any failure during setup is printed and reported in a dialog; tabs already added
			// stay in place.
			e.printStackTrace();
			myMsg("Unable to prepare dialog.");
		}
	}
}
