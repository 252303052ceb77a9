/*
 * A three-step wizard applet for requesting a license. init opens an LxmpConnection and builds a
 * card panel holding an intro text card, a proxy card and a secure login card, with Back, Next and
 * Close buttons below it. The proxy and secure cards come from SecureWeb and share the connection.
 * actionPerformed moves between the cards, and the Create button defers obtainLicense, which
 * performs the request and reports the result in a dialog. destroy restores the cursor, closes the
 * connection and re-enables the tool that init disabled.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * MakeLicense GUI
 */

public class MakeLicense extends eSwingApplet implements ActionListener
{

  private  eDesktopListener edtl;
  private  LxmpConnection lxmpObject;

  private  Container cPane;
  private  Container conPane;
  private  Frame     frame;
  private  eSwingPanel     panelMain;		 	 //Main container panel
  private  CardLayout      cardlayout;

  private  JPanel          Sub1Pnl;					 //Center panel	
  private  JPanel 	         btnPanel;					 //Contains buttons for user interface
  private  eSwingButton            btnClose;             //User interface buttons (Close)
  private  eSwingButton            btnNext;              //User interface buttons (Next)
  private  eSwingButton            btnBack;              //User interface buttons (Back)
  private  eSwingButton			btnCreate  = new eSwingButton("Create");

  private  int             AppWidth;
  private  int             AppHeight;

  /**
   * Four slots are allocated, but addCards fills only indices 0 to 2.
   */
  private  JComponent  Screen[]	= new JComponent[4];   //Max. no.	 
  private  static final    String  sMesgTitle = "Request License";
  private  Frame			 fr;
  /**
   * Holds the cursor to restore after a Create request; it is non-null only while a request is
   * pending, and destroy relies on that.
   */
  private  Cursor		 myCursor = null;

  /**
   * This height is passed to SecureWeb and subtracted from the card height in init.
   */
  private  static final	int		BTN_PANEL_H	= 35;	 //Button panel height
  private  		 SecureWeb   	WebServer;



	public void destroy() 					  //[APPLET]
	{
		// Only a pending Create request leaves myCursor set, so the frame cursor is reset only in
		// that case.
		if (myCursor != null)
		{
			fr.setCursor(myCursor);		  //Reset cursor
			myCursor = null;
		}

		if (lxmpObject != null)	//Close open connections
		{
			lxmpObject.closeServerEnd();
			lxmpObject.closeLxmpConnection();
			lxmpObject = null;
		}
		// Re-enables the tool index that init disabled, so it becomes available again once this
		// applet goes away.
		ToolObj.setToolEnabled(6, true);
	}




//**********************************************************************
//
//	obtainLicense()		[On "Create" button action event listener]
//
//	Displays confirmation / error message
//
//**********************************************************************

	void  obtainLicense()
	{
		// Uses the shared connection; on failure the details are read back from that same
		// connection below.
		boolean  licenseFound	= WebServer.getLicense(lxmpObject);

		//Enable create & close buttons
		btnCreate.setEnabled(true);
		btnClose.setEnabled(true); 
		btnBack.setEnabled(true);     

		// The cursor is restored before myMsg, because the modal dialog blocks until the user
		// dismisses it.
		fr.setCursor(myCursor);	  //Reset cursor
		myCursor = null;

		if (licenseFound)
		{
			myMsg("License file has been created and validated.\n" +
			"Other server components are started and available.");
			return;
		}

		String  msg =  "Unexpected error while creating license file.";

		LxmpError      Error = lxmpObject.getErrorInfo();
		if (Error != null)
		{
			msg = Error.Text;
			// For code 16, text up to and including the first '.' is dropped, e.g. "Login failed.
			// Bad password" becomes " Bad password"; with no '.', indexOf gives -1 and the whole
			// text is kept.
			if (Error.Code.equals("16"))
				msg = msg.substring(msg.indexOf('.') + 1);     //Return error text
			if (msg.startsWith("AUTO_UPD "))
			{                                                  //Remove tag
				// Strips the 9-character "AUTO_UPD " tag and capitalizes the rest, e.g. "AUTO_UPD
				// new server components ..." becomes "New server components ..." and then gets the
				// update hint appended.
				msg = msg.substring(9);
				msg = msg.substring(0, 1).toUpperCase() + msg.substring(1);
				if (msg.startsWith("New server components "))
					msg += "\nPlease execute Automatic Update first.";
			}
		}

		myMsg(msg);
	}




//**********************************************************************
//
//	actionPerformed()		[Event Handler]
//
//  Handles user button interface selection
//
//  Switches btnCreate && btnClose objects off for duration
//  of refresh operation.
//
//**********************************************************************

public void actionPerformed(ActionEvent e)
{

	if (e.getSource() == btnCreate)       //"Create" button; generate license file
	{
		// Invalid login fields leave the buttons and cursor untouched.
		if (!WebServer.checkLoginFields())
			return;

		// Saves the portal's cursor rather than the frame's current one, because that is what
		// obtainLicense and destroy restore.
		myCursor = LxPortal.LxCursor;  //Save cursor, establish wait cursor
		fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		btnCreate.setEnabled(false);
		btnClose.setEnabled(false);
		btnBack.setEnabled(false);

		// Deferring the request lets this handler return first, so the wait cursor and disabled
		// buttons can be painted before the request runs on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
		   public void run() {obtainLicense();}});


		return;
	}



// "Next" button
	if (e.getSource() == btnNext)
	{
		// Next from the proxy card lands on the last card, so Next is disabled there, but only
		// after validateProxy accepts the input.
		if (Screen[1].isShowing())   //If proxy screen
		{
			if (!WebServer.validateProxy())
				return;
			btnNext.setEnabled(false); //Go to next panel
		}

		btnBack.setEnabled(true);
		cardlayout.next(Sub1Pnl);
		return;
	}





	if (e.getSource() == btnBack)  //"Back" button
	{
		// Back from the proxy card lands on the first card, so Back is disabled there.
		if (Screen[1].isShowing())  //If proxy screen
			btnBack.setEnabled(false);	   //Go to previous panel

		btnNext.setEnabled(true);
		cardlayout.previous(Sub1Pnl);
		return;
	}



	if (e.getSource() == btnClose)
	{
		edtl.unloadContent(getIndex());
		return;
	}



}




//**********************************************************************
//
//	addCards(int width, int height)
//
//	Adds all cards to Sub1Pnl
//
//**********************************************************************

private  void  addCards(int  width, int  height)		
{
	ImageMsgPanel  panel = new ImageMsgPanel(null,
	"You will be guided through the process of requesting a license/registration.\n" + 
	"Your name is requested and will be used to remember to whom the license belongs.\n" +
	"A server name of one of the secure sites (capable of generating the proper " +
	"license request) is to be entered. Your credentials are necessary to perform " +
	"a login on one of the secure sites.\n\n" + 

	"The system automatically adds other information such as the name and " +
	"identification (if any) of the associated server", width, height);

	eSwingPanel  p0 = new eSwingPanel(new BorderLayout(), false); 
	p0.add(panel, "Center");
	Screen[0] = p0;

	Sub1Pnl.add("Screen[0]", Screen[0]);            

	// Both SecureWeb cards get the shared connection, and the secure card also receives btnCreate.
	Screen[1] = WebServer.makeProxyScreen(lxmpObject, width, height);
	Sub1Pnl.add("Screen[1]", Screen[1]);

	Screen[2] = WebServer.makeSecureScreen(lxmpObject, width, height, btnCreate);
	Sub1Pnl.add("Screen[2]", Screen[2]);

	btnCreate.addActionListener(this);


	// Starts the wizard on the intro card, matching Back being disabled in init.
	cardlayout.first(Sub1Pnl);
}




//**********************************************************************
//
//	myMsg(String  sMesg)
//
//	Msg Wrapper
//
//**********************************************************************

public int  myMsg(String  sMesg)
{
	// Modal OK dialog on the enclosing frame; it returns the MessageDialog option code.
	return(MessageDialog.Message(frame, sMesg, sMesgTitle,
                      MessageDialog.PLAIN_MESSAGE, MessageDialog.MB_OK));
}




//**********************************************************************
//
//	init()
//
//	Initialization
//
//**********************************************************************

public void init()
{
	setStyle(sMesgTitle);
	fr  = LxPortal.parentFrame;
	edtl = getDesktopListener();
	// Disabled for the applet's lifetime; destroy re-enables it.
	ToolObj.setToolEnabled(6, false);    //Disable during execution  

	// Open failures are ignored, so later calls can still reach an unopened connection.
	try {lxmpObject = new LxmpConnection(); lxmpObject.openLxmpConnection();} catch (Exception ex) {}

	cPane = getContentPane();
	conPane = cPane;
	// Walks up the parent chain to the enclosing Frame used for dialogs.
	while(!(conPane instanceof Frame))
		conPane = conPane.getParent();
	frame = (Frame) conPane;
	cPane.setLayout(new BorderLayout());

	int x = getBounds().x;
	int y = getBounds().y;

	AppWidth  = getBounds().width  - 10;
	AppHeight = getBounds().height - 10;

	// Created before addCards, because addCards builds two cards through it.
	WebServer = new SecureWeb(frame, sMesgTitle, AppWidth, BTN_PANEL_H);

	//Main container panel
	panelMain = new eSwingPanel(new BorderLayout(5, 10), false);
	panelMain.setBounds(x, y, AppWidth, AppHeight);

	//Center panel	
	Sub1Pnl = new eSwingPanel(AppWidth, AppHeight - 30, true);
	cardlayout = new CardLayout(10,10);
	Sub1Pnl.setLayout(cardlayout);
	Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
	panelMain.add(Sub1Pnl, "Center");

	//Contains buttons for user interface
	btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
	btnPanel.setPreferredSize(new Dimension(AppWidth, 30));
	
	//User interface buttons
	
	btnClose = new eSwingButton("Close");
	btnClose.setToolTipText("Click here to quit");
	btnClose.addActionListener(this);
	
	btnNext = new eSwingButton("Next");
	btnNext.setToolTipText("Activate next step");
	btnNext.addActionListener(this);
	
	btnBack = new eSwingButton("Back");
	btnBack.setEnabled(false);                                //Disabled initially
	btnBack.setToolTipText("Back to previous step");
	btnBack.addActionListener(this);
	
	btnPanel.add(btnBack);
	btnPanel.add(btnNext);
	btnPanel.add(btnClose);
	panelMain.add(btnPanel, "South");

	// Cards get 40 pixels less width and BTN_PANEL_H less height than the applet area.
	addCards(AppWidth - 40, AppHeight - BTN_PANEL_H);  //Add screens and show first screen

	cPane.add(panelMain, "Center");
	WebServer.setInitialFocus();
}

}		//MakeLicense END
