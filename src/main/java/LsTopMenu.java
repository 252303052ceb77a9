/*
 * Builds the applet's top area, with a menu bar North and a tool pane Center in a BorderLayout
 * content pane, and handles their events. init stores the desktop listener, tree pane and content
 * pane in fields that the update methods, actionPerformed and the static focus helpers use, so it
 * must run first. actionPerformed finds a vector of marker-prefixed strings for the source:
 * buttons are looked up by name in LxToolBar.toolhashtable, menu items by text in
 * LxMenuBar.hashtable. It then branches on the lowercased command to load an applet, open a link
 * or help page, step through desktop windows, open a dialog class, show the tool pane, or pass the
 * command to the tree pane.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuListener;

public class LsTopMenu extends eSwingApplet implements ActionListener, LxMenubarActionListener
{
	private static Container con;
	private eDesktopListener edp;
	private static LxActionListener treePane;
	private static LxMenuBar LsMenuBar;
	private static LxToolPane LsToolBar;

	public LsTopMenu() {}

  /**
   * Sets the enabled state of the first JButton whose action command or name equals command,
   * ignoring case, searching each JToolBar directly inside the tool pane. Other components are
   * skipped, and no match changes nothing.
   */
  public void enableToolCmd(String command, boolean bEnable)
  {
      Component[] comp = LsToolBar.getComponents();
      if (comp == null) {
          return;
      }
      for (int i = 0; i < comp.length; i++) {

          if( comp[i] instanceof JToolBar )
          {
              JToolBar toolBar = (JToolBar) comp[i];
              for (int ii = 0; ii < toolBar.getComponentCount(); ii++)
              {
                  if (!(toolBar.getComponent(ii) instanceof JButton))
                      continue;
                  JButton button = (JButton)toolBar.getComponent(ii);
                  if(button.getActionCommand().equalsIgnoreCase(command) || button.getName().equalsIgnoreCase(command))
                  {
					button.setEnabled(bEnable);
					return;
                  }
              }
          }
      }
  }

    public static void focusOnTree()
  {
       if (treePane != null)
		treePane.setInitialFocus();
  }

  /**
   * Stores the Connection Wizard size in TestTree from the tool table entry of that name,
   * defaulting to 440 by 400. A missing entry, marker or number keeps that dimension's default,
   * e.g. w#600 alone gives 600 by 400.
   */
  private void getSizesConnWizard() {
    Vector vcValues =(Vector)LxToolBar.toolhashtable.get("Connection Wizard");
    int w = 440; int h = 400;
    if (vcValues != null)
    {
        String value = getValueFromVector(vcValues, "w#");
        if (value != null)
            try {w = new Integer(value).intValue();} catch (NumberFormatException x) {}
        value = getValueFromVector(vcValues, "h#");
        if (value != null)
            try {h = new Integer(value).intValue();} catch (NumberFormatException x) {}
    }
    TestTree.cwWidth = w; TestTree.cwHeight = h;
  }
	/**
	 * Replaces any existing menu bar with one generated from the URL built from getParameter(0),
	 * as wide as the desktop and 23 pixels high. validate runs only when an old bar was removed,
	 * which is on every call after the first.
	 */
	public void updateMenuBar()
	{
		boolean updateOk= false ;

		if(LsMenuBar != null)
		{
			con.remove(LsMenuBar);
			updateOk= true ;
		}

		LsMenuBar = new LxMenuBar((MenuListener) getTreeMenuPane());
		LsMenuBar.setDeskActionListener(this);
		LsMenuBar.generateMenubar(LxPortal.makeURLstring(getParameter(0)));
		LsMenuBar.setBounds(0,0,edp.getDesktopWidth(),23);
		con.add(LsMenuBar,"North");

		if(updateOk)
			con.validate();
	}

  public static void focusOnMenuBar() {
    if(LsMenuBar != null) {
      if(!LsMenuBar.hasFocus()) LsMenuBar.requestFocus();
    }
  }
	public void actionPerformed(ActionEvent ev)
	{
		Component source= (Component)ev.getSource();
		String name =new String() ;
		String commandstring =new String() ;
		Vector Values= null;
		boolean isJButton= false;
		// Only a value of 0 or more from ToolObj.isSingleExecute makes the branches below switch
		// that tool's enabled state.
		int togOn = -1;
		boolean pushed =false;

		if(source instanceof JButton)
		{
		    name= ((JButton)source).getName();
		    isJButton= true;
		    Values =(Vector)LxToolBar.toolhashtable.get(name);
		    commandstring = getValueFromVector(Values, "a#");
		    // A dialog button stays selected and disabled while the dialog is built; pushed lets
		    // the catch block undo this if building fails.
		    if (commandstring.equalsIgnoreCase("show dialog")) {
		        ((JButton)source).setSelected(true);
				((JButton)source).setEnabled(false);
		        pushed = true;
		    }
		    togOn = ToolObj.isSingleExecute ((JButton) source);
		}
		else if ( source instanceof JMenuItem )
		{
			name = ((JMenuItem)source).getText();
			commandstring= ((JMenuItem)source).getName();
			isJButton = false;
			togOn = ToolObj.isSingleExecute ((JMenuItem) source);
		} else if ( source instanceof JCheckBoxMenuItem)
		{
			name = ((JCheckBoxMenuItem)source).getText();
			commandstring = ((JCheckBoxMenuItem)source).getName();
			isJButton = false;
		}
		commandstring=commandstring.trim();
		name = name.trim();
		int w= 540;
		int h= 420;
		try
		{
			if (isJButton == false)
				Values = (Vector) LxMenuBar.hashtable.get(name);

		  	String action= commandstring.toLowerCase();

		  	if (action.equals("load applet") ) //für Applets
		  	{
		  	    if(edp == null)
				return;
		    	    String apptxt = getValueFromVector(Values, "j#");
				String isOpaque = getValueFromVector(Values, "i#");
				try
				{
		      			// Defaults are 540 by 420. A bad number is reported and stops further
		      			// parsing, so a bad w# also leaves h at 420.
		      			String width  = getValueFromVector(Values,"w#");
					if (width != null)
		       				w=Integer.parseInt(width);
		      			String height = getValueFromVector(Values,"h#");
		      			if (height != null)
		      			    h=Integer.parseInt(height);
				}
				catch (NumberFormatException nfe)
				{
				    MessageDialog.unhandledExceptionMessage(nfe);
				}
				// If setFolderActive returns true nothing is loaded. Otherwise the tool is
				// disabled during loading and enabled again only when loadApplet returns a
				// negative result.
				if (togOn >= 0)
				{
					if (ToolObj.setFolderActive(togOn))
          					return;
					ToolObj.setToolEnabled(togOn,false);
				}

		    		long res =edp.loadApplet(name, apptxt, null,w,h, isOpaque);
				if ((res < 0) && togOn >= 0)
        				ToolObj.setToolEnabled(togOn,true);
		  	}
		  	else if (action.equals("open link") )//für nur Links!!!
		  	{
				String link = getValueFromVector(Values, "u#");
				LxPortal.showDocument(new URL(link),"_blank");
		  	}
		  	else if (action.equals("help link") )
		  	{
				String link = getValueFromVector(Values, "p#");
				if (link == null) link = "help/index.html";
				doHelp(link,"content","_blank");
		  	}
                        else if (action.equals("help search") )//für Hilfe/Suchen!!!
			{
				String link = getValueFromVector(Values, "p#");
				if (link == null) link = "help/elles30.chm";
				doHelp(link,"search","_blank");
		  	}
		  	else if (action.equals("tools url") )
		  	{
				String link = getValueFromVector(Values, "u#");
				if (link == null) link = "html/tools.html";
				doHelp(link,"content","fwin");
		  	}
		  	else if (action.equals("back") )
		  	{
				if (edp != null && edp.nrWindowsOpened() > 0)
			    	edp.previousApple();
		  	}
		  	else if (action.equals("forward"))
		  	{
		    		if (edp != null && edp.nrWindowsOpened() > 0)
					edp.nextApple();
		  	}
		  	else if (action.equals("show dialog"))
		  	{
                    // d# must name a BaseClass subclass by its full class name, created through
                    // its no-argument constructor; this dialog defaults to 520 by 450.
                    String lsCatName= getValueFromVector(Values, "d#");
                    String strWidth  = getValueFromVector(Values,"w#");
                    String strHeight = getValueFromVector(Values,"h#");
		    			w= 520;
					h= 450;
                    try
					{
					    if(strWidth  != null)
                    		w=Integer.parseInt(strWidth);
                    	if(strHeight != null)
		    				h=Integer.parseInt(strHeight);
                    }
					catch (NumberFormatException nfe)
					{
						MessageDialog.unhandledExceptionMessage(nfe);
					}
                    BaseClass lbc = (BaseClass) Class.forName(lsCatName).newInstance();
                    lbc.setWidth(w);//width in pixels
		      		lbc.setHeight(h);
	      		    lbc.setSize(w, h);
			    	lbc.setMenuBarPane(this);
			    	lbc.setTreeMenuPane(getTreeMenuPane());
                    lbc.setTitle(name);
                    lbc.initDialog();
                    lbc.setVisible(true);
		    		if (isJButton)
				{
           	                 ((JButton)source).setSelected(false);
					((JButton)source).setEnabled(true);
               			}
					if (togOn >= 0)
					        ToolObj.setToolEnabled(togOn,true);
		  	}
		  	else if (action.equals("make iconbar visible"))
		  	{
				// The source is cast to a check box menu item, whose state decides whether the
				// tool pane is shown.
				JCheckBoxMenuItem jcbm = (JCheckBoxMenuItem)source;
				LsToolBar.setVisible(jcbm.getState());
		    	}
		  	else
		  	{
					// Any other command goes to the tree pane; after undo from a tool button, the
					// tree pane also gets that button.
					treePane.doAction(action);
					if (action.equals("undo")
					&&  (source instanceof JButton))
					{
						JButton buttonUndo= (JButton)source;
						treePane.toggleUndoButton(buttonUndo);
					}
		  	}
		}
		catch (Exception ex)
		{
		    	MessageDialog.unhandledExceptionMessage(ex);
		    	if (pushed) {
		            ((JButton)source).setSelected(false);
					((JButton)source).setEnabled(true);
				}
      	}
	}

	/**
	 * Rebuilds the tool pane from the URL built from getParameter(1), placed at y 23 below the
	 * menu bar and 60 pixels high. If construction throws, the error is reported and no tool pane
	 * is added back.
	 */
	private void updateToolBar()
  {
		boolean updateOk = false;
		if(LsToolBar != null)
		{
		  	con.remove(LsToolBar);
		  	updateOk= true;
		}
		try
		{
			LsToolBar = new LxToolPane(LxPortal.makeURLstring(getParameter(1)), edp.getDesktopWidth(), this, treePane);
		}catch(Exception e)
		{
			MessageDialog.unhandledExceptionMessage(e);

			return;
		}
		LsToolBar.setBounds(0,23,edp.getDesktopWidth(),60);
		con.add(LsToolBar,"Center");
		if(updateOk)
			con.validate();
	}

  	/**
  	 * Fields are stored before the update methods run, because those methods read con, edp and
  	 * treePane.
  	 */
  	public void init()
  	{
	    	setStyle(2);
    		edp = getDesktopListener();
		 	treePane = getTreeMenuPane();
	    	con = getContentPane();
	    	con.setLayout(new BorderLayout());
            getRootPane().putClientProperty("defeatSystemEventQueueCheck",Boolean.TRUE);
	    	updateMenuBar();
	    	updateToolBar();
		    getSizesConnWizard();
  	}

	/**
	 * Returns the text after the two-character marker of the first entry that starts with it, or
	 * null when none does, e.g. entries w#600 and h#300 with marker h# give 300.
	 */
	private String getValueFromVector(Vector Values, String marker)
	{
		String value =null ;
		if(Values.size()<=0)
	    	return null;

		for(int i=0;i<Values.size();i++)
		{
	    		value = (String)Values.elementAt(i);
	    		if(value.startsWith(marker))
			{
				value= value.substring(2);
				return value;
			}
		}
		return null;
	}

	/**
	 * Links not starting with http:/ are made absolute by LxPortal.makeURLstring. When action is
	 * not null, the LXMP server must confirm the file exists before the page opens in target; a
	 * temporary connection is used when no login connection exists. If that check throws, the
	 * error is reported and the page still opens.
	 */
	public static void doHelp(String link, String action, String target)
	{
		URL url = null;
		String x = link;
		if (!x.startsWith("http:/"))
		    x = LxPortal.makeURLstring(link);
	   	try
        {
        	url = new URL(x);
		}
        catch(Exception exp)
        {
        	url = null;
			MessageDialog.okMessage("LsTopMenu.doHelp: bad URL used ["+link+"]");
		}
		if (url == null) return;
		if (action != null)
		{
		    // use a temporary LXMP connection when no login connection exists
			boolean bTemporary = false;
      		LxmpConnection lxmp	= LxPortal.lxmpLogin;
      		if (lxmp == null)
      		{
      		    lxmp = new LxmpConnection();
      		    bTemporary = true;
      		}
			try {
			    if (bTemporary)
			        lxmp.openLxmpConnection();
			    if (lxmp.isServerFile(link) == false)
				{
				    MessageDialog.okMessage("Help Dialog","Help "+action+" not available.\nFile "+link+" is missing.");
				    url = null;
				}
			    if (bTemporary)
			        lxmp.closeLxmpConnection();
				} catch(Exception e)
				{
				    MessageDialog.okMessage("LsTopMenu.doHelp: failed to make LXMP connection.\nError: "+e.getMessage());
				}

		}
		if (url != null)
			LxPortal.showDocument(url,target);
	}

}
