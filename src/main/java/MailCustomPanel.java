/*
 * Builds a Swing panel with a mail details area under an instruction banner inside a titled frame,
 * plus a right-aligned Close button at the bottom. The constructors size the panel from a parent
 * frame, a dialog, or its own bounds, and create their own Mailer when none is passed. Pressing
 * Close either hides the dialog or, with a parent, hides it, destroys it and unloads its content
 * through the parent's desktop listener.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class MailCustomPanel extends JPanel implements ActionListener
{
	MailDetails mailDetails;
	MailInfo mailInfo;
	Mailer mailer;
    private boolean bPrivateMailer = false;
	JPanel btnPanel;
	eSwingPanelFrame mainPanel;
	eSwingButton closeBtn;
	private Container cont = null;
	String hostName;
	int port;
	ProfileMain parent;
	eDesktopListener edtl;
	JDialog dlgWizard;
	private String title = null;
	
	public MailCustomPanel(ProfileMain eframe) 
	{
		this(eframe,null,null);
	}
	
	public MailCustomPanel(JDialog dlg, Mailer agent)
	{
		this(null,dlg,agent);
	}
	
	public MailCustomPanel(ProfileMain eframe, JDialog dlg,Mailer agent) 
	{
		
		parent = eframe;
		int width;
		int height;
		// The size comes from the parent frame when there is one, otherwise from the dialog, and
		// without either from this panel's own bounds.
		if(parent != null)
		{
			width = parent.getSize().width;
			height = parent.getSize().height;
		}
		else if(dlg != null)
		{
			width = dlg.getSize().width;
			height = dlg.getSize().height;
		}
		else
		{
			// A freshly constructed Swing component has zero bounds, so without a parent or dialog
			// both values here are normally 0.
			width = getBounds().width;
			height = getBounds().height;
		}
		 
		mailer = agent;
		dlgWizard = dlg;
		if(mailer == null) 
		{
			// A Mailer created here is flagged as owned by this panel, unlike one supplied by the
			// caller.
			mailer = new Mailer(false);
			bPrivateMailer = true;
		}
		if(parent != null)
		{
			title = parent.getTitle();
		}
		// The details area is fixed at 190 pixels high and the banner at 40, both using the width
		// chosen above.
		mailDetails = new MailDetails(width,190,mailer,title);
		mailInfo = new MailInfo(width,40,"Please enter or modify the following details for Mailing:");
		btnPanel = new JPanel();
		JPanel pDone = new JPanel();
		pDone.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
		mainPanel = new eSwingPanelFrame(width,height,"Mail Output");
		closeBtn = new eSwingButton("Close");
		closeBtn.setToolTipText("Press here to close customization dialog without including NEW changes");
	
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
		btnPanel.add(closeBtn);
		closeBtn.addActionListener(this);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(mailDetails,"Center");
		mainPanel.add(mailInfo,"North");
		setLayout(new BorderLayout());
		add(mainPanel,"Center");
		add(btnPanel,"South");
	} 	
	
	private void jobIsOver()
	{
		if(parent == null)
		{
			// Without a parent this relies on a dialog having been passed; a null dialog would
			// throw here.
			dlgWizard.setVisible(false);
		}
		else
		{ 
			parent.setVisible(false);
			parent.destroy();
			// Unloading happens only after the parent is hidden and destroyed, using the parent's
			// own listener and index.
			parent.edtl.unloadContent(parent.appletIndex);
		}
	}
	
   	public void actionPerformed(ActionEvent ev)
	{
		
		if(ev.getSource()== closeBtn) jobIsOver();
		
		 
	}
}
