/*
 * Builds a modal, non-resizable 520x450 dialog titled with the current profile that hosts a
 * MailCustomPanel for the given Mailer. LxPortal.parentFrame is used as owner when no parent is
 * given, and the caller must show the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JDialog;

public class MailWizard  extends JDialog
{
	public MailWizard(Frame parent, Mailer mailer)
	{
    	super(parent != null ? parent : LxPortal.parentFrame ,true);

		setVisible(false);
		setResizable(false);
		setSize(520,450);

        Container cPane = getContentPane();
        cPane.setLayout(new BorderLayout());

		setTitle("Mail Wizard- "+LxPortal.PROFILE);

		MailCustomPanel fileCustPanel = new MailCustomPanel(this, mailer);
		cPane.add(fileCustPanel,BorderLayout.CENTER);
		LxPortal.setDialogLocation(this);

		doLayout();

		fileCustPanel.doLayout();
	}
}
