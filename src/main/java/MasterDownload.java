/*
 * A two-tab applet: a system view list from DisplayDownload and background process output from
 * ImportOutput, both sharing one LxmpConnection opened in init. If the connection cannot be
 * opened, init shows the error, marks itself failed and builds no UI. stateChanged refreshes the
 * first tab's list when the user returns to it after ImportOutput has set its bRefresh flag. stop
 * closes the connection and re-enables the TOOL_LOAD tool.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Master Download applet
 */

public class MasterDownload extends eSwingApplet
                                implements ActionListener,ChangeListener
{

  private LxmpConnection lxmp;

  private eSwingButton btnClose;
  private JTabbedPane tab;

  private DisplayDownload disp1;
  private ImportOutput disp2;



//**********************************************************************
//
//	stop()				overrides Applet stop()
//
//	Shuts down network connection
//
//**********************************************************************

public void stop()
{
	lxmpClose();
	ToolObj.setToolEnabled(ToolObj.TOOL_LOAD, true);
}




//**********************************************************************
//
//	stateChanged()		[ChangeEvent Handler]
//
//	Handles tab selection
//
//**********************************************************************

@Override
public void stateChanged(ChangeEvent e)
{
  // only react when the first tab gets selected
  if (e.getSource() != tab) return;
  // Only a switch to the first tab, the system views, can trigger a refresh.
  if (tab.getSelectedIndex() != 0) return;

  // entering Display Downloads tab
  if (disp2.bRefresh)
  {
    // The flag is cleared before refreshing, so each flag set causes one refresh.
    disp2.bRefresh = false;
    disp1.refreshList();
  }
}



//**********************************************************************
//
//	actionPerformed()		[ActionEvent Handler]
//
//  Handles user button interface selection
//
//**********************************************************************

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == btnClose)
    {
      getDesktopListener().unloadContent(getIndex());
    }
  }



//**********************************************************************
//
//	lxmpClose()
//
//	Closes any open connection and removes application objects
//
//**********************************************************************

private void lxmpClose()  // remove application objs, close net
{
  // The null check and reset let repeated stop calls pass without closing twice.
  if (lxmp != null)
  {
    lxmp.closeLxmpConnection();
    lxmp = null;
  }
}



//**********************************************************************
//
//	init()
//
//**********************************************************************

  public void init()
  {
    String  sMesg = null;

    // Establish network connection
    lxmp = new LxmpConnection();
	try 
	{
		// A false return and a thrown exception both end up as an error text in sMesg.
		if (!lxmp.openLxmpConnection())
			sMesg = lxmp.getErrorText();
	}
	catch (Exception e) {sMesg = LxmpUtils.getExceptionText(e);}


	if (sMesg != null)
	{
		MessageDialog.okMessage("Master Download", sMesg);
		// Returning here leaves tab, disp1 and disp2 unset.
		setInitFailed();
		return;
	}


    Container con = getContentPane();
    con.setLayout(new BorderLayout());

    tab = new JTabbedPane();
 
	LxPortal.setMainFont(tab);
 
    int w = getBounds().width;
    int h = getBounds().height;

    disp1 = new DisplayDownload("sysview",lxmp, w,h); // system View
    tab.add("System Views",disp1);

    disp2 = new ImportOutput(lxmp, w,h); // background process output
    tab.add("Import Output",disp2);

    btnClose = new eSwingButton("Close");
    btnClose.addActionListener(this);
    btnClose.setToolTipText("Quit Master Download feature");
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(btnClose);

    con.add(tab,"North");
    // Registering only after both tabs exist keeps the automatic selection of the first added tab
    // from reaching stateChanged, which reads disp2.
    tab.addChangeListener(this);

    con.add(buttons, "South");

  }		//init() END

}		//MasterDownload END
