/*
 * Static helpers that show modal JOptionPane dialogs and return the chosen option as an int. The
 * public constants mirror JOptionPane values, so callers can pass and compare them directly. The
 * ok, yes/no and ok/cancel helpers replace a null title with the portal name plus " Portal" and a
 * null container with the portal's parent frame, then delegate to Message. The
 * unhandledExceptionMessage variants use ExceptionDialog instead and reduce its returnId to
 * YES_OPTION or CANCEL_OPTION.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MessageDialog
{

  public static final boolean NON_MODAL = false;
  public static final boolean MODAL     = !NON_MODAL;

  public static final int MB_OK			   = JOptionPane.DEFAULT_OPTION;
  public static final int MB_OKCANCEL	   = JOptionPane.OK_CANCEL_OPTION;
  public static final int MB_YES_NO        = JOptionPane.YES_NO_OPTION;
  public static final int MB_YES_NO_CANCEL = JOptionPane.YES_NO_CANCEL_OPTION;

  public static final int ERROR_MESSAGE       = JOptionPane.ERROR_MESSAGE;
  public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
  public static final int WARNING_MESSAGE     = JOptionPane.WARNING_MESSAGE;
  public static final int QUESTION_MESSAGE    = JOptionPane.QUESTION_MESSAGE;
  public static final int PLAIN_MESSAGE       = JOptionPane.PLAIN_MESSAGE;

  public static final int OK_OPTION           = JOptionPane.OK_OPTION;
  public static final int CANCEL_OPTION       = JOptionPane.CANCEL_OPTION;
  public static final int YES_OPTION          = JOptionPane.YES_OPTION;
  public static final int NO_OPTION           = JOptionPane.NO_OPTION;
  public static final int CLOSED_OPTION       = JOptionPane.CLOSED_OPTION;


// addition for display at screen center...
  private final static boolean OkCancel = true;

  private final static int defx = 350;
  private final static int defy = 250;
  private final static int defwidth = 200;
  private final static int defheight = 180;

  private final static int padoffset = 50;

  /**
   * A fixed size used only for centering, not the dialog's real size; on a 1920x1080 screen the
   * box is placed at (860, 450).
   */
  private final static int mBoxWidth = 200;
  private final static int mBoxHeight = 180;


//**********************************************************************
//
//	Message(Container, String, String, int, int)
//
//  Shows a standard message dialog 
//	with the argument as messages text
//
//**********************************************************************

public static int Message(Container con, String mesg, String title,
						  int type, int buttons)
{
	// Stays CLOSED_OPTION if the window is closed without a button or if anything below throws.
	int result = CLOSED_OPTION;
	JOptionPane optionPane = null;
	JDialog messageBox = null;
	Object choice;

	try
 	{
		optionPane = new JOptionPane(mesg,type,buttons);
		LxPortal.setMainFont(optionPane);

		messageBox = optionPane.createDialog(con,title);
		// A dialog parent gets the box placed relative to it; any other container gets the box
		// centered on the screen.
		if (con instanceof JDialog)
			messageBox.setLocationRelativeTo(con);
		else
			{
			Toolkit t = Toolkit.getDefaultToolkit( );
			Dimension d =  t.getScreenSize();
			messageBox.setLocation((d.width - (mBoxWidth))/2,
							(d.height - (mBoxHeight))/2);
			}
		// Because the dialog is modal, show blocks until the user answers, so getValue below reads
		// the final choice.
		messageBox.setModal(MODAL);
		messageBox.setResizable(false);
		messageBox.show();


		choice = optionPane.getValue();
		// A button press yields an Integer; closing the window yields no Integer, which leaves
		// CLOSED_OPTION.
		if(choice != null)
			if (choice instanceof Integer)
				result = ((Integer)choice).intValue();
	}
	catch(Exception e) {}

	// Runs even after an exception, so a created dialog is always disposed.
	if(messageBox != null)
	{
		messageBox.setVisible(false);
		messageBox.dispose();
		optionPane.removeAll();
	}

	return result;

}  //Message(Container, String, String, int, int) END




//**********************************************************************
//
//	yesNoMessage(String, String)
//	yesNoMessage(String, String, Container)
//
//**********************************************************************

public static int  yesNoMessage(String title, String mesg)
{
	return  yesNoMessage(title, mesg, null);
}
	


public static int  yesNoMessage(String title, String mesg,
                                                      Container con)
{
	if (title == null)
		title = LxPortal.sPortalName + " Portal";
	if(con == null)
		con = LxPortal.parentFrame;
	
	return Message(con, mesg, title,
				QUESTION_MESSAGE, MB_YES_NO);
}
	 
	 





public static int okCancelMessage(String title, String mesg,
                                                      Container con)
{
	if (title == null)
		title = LxPortal.sPortalName + " Portal";
	if(con == null)
		con = LxPortal.parentFrame;
	
	return Message(con, mesg, title,
				QUESTION_MESSAGE, MB_OKCANCEL);
}
	 
	 




//**********************************************************************
//
//	unhandledExceptionMessage(Exception)
//	unhandledExceptionMessage(String, String)
//	unhandledExceptionMessage(String, String, boolean)
//
//  Shows exception message 
//  with the argument as messages text.
//
//**********************************************************************

public static int  unhandledExceptionMessage(Exception e)
{
	ExceptionDialog  fd = new ExceptionDialog(e); 
	// Only returnId 1 maps to YES_OPTION; any other value is treated as cancel.
	if(fd.returnId == 1)
		return YES_OPTION;
	else
		return CANCEL_OPTION;	
}





public static int  unhandledExceptionMessage(String title, String mesg)
{
	// Defaults askCont to true.
	return unhandledExceptionMessage(title, mesg, true);
}




public static int  unhandledExceptionMessage(String title, String mesg,
										boolean askCont)
{
	int result = CANCEL_OPTION;

	ExceptionDialog  fd = new ExceptionDialog(title, mesg, askCont); 
	if(fd.returnId == 1)
		result = YES_OPTION;

	return result;
}






//**********************************************************************
//
//	okMessage(String)
//	okMessage(String, String)
//	okMessage(String, String, Container)
//
//  Shows minimal OK button message dialog with 
//  the argument as messages text
//
//**********************************************************************

public static int  okMessage(String mesg)
{
	return  okMessage(null, mesg, null);
}




public static int  okMessage(String title, String mesg)
{
	return  okMessage(title, mesg, null);
}




public static int  okMessage(String title, String mesg, Container con)
{
	if (title == null)
		title = LxPortal.sPortalName + " Portal";
	if (con == null) con = LxPortal.parentFrame;

	// Informational icon with a single OK button.
	return Message(con, mesg, title, INFORMATION_MESSAGE, MB_OK);

}	//okMessage(String, String, Container) END




}	// Message dialog class END
