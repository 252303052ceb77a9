/*
 * Modal dialog that asks for one name and returns it from show. Calling show makes the dialog
 * modal and visible, which blocks until the dialog is hidden. The OK button or Enter runs doCheck,
 * which validates the text, stores the trimmed value (cut to 50 characters) in text[0] and hides
 * the dialog. Cancel or closing the window sets text to null instead. The caller reads the shared
 * text array as the result.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class eDialog extends JDialog implements WindowListener,ActionListener,KeyListener
{
	eSwingTextField nameField=new eSwingTextField("",150,20);
	eSwingLabel name=new eSwingLabel("Name");
	eSwingButton ok=new eSwingButton("OK");
	eSwingButton cancel=new eSwingButton("Cancel");
	/**
	 * Result that show returns: a one-element array holding the accepted name, or null after
	 * Cancel or closing the window.
	 */
	protected String[] text=new String[1];

	/**
	 * Returns true only when the trimmed text is non-empty and passes checkForSplChars, so input
	 * made only of spaces is rejected before the character check.
	 */
	private boolean collectRequestedValues()
	{
		boolean accept=true;
		int amt=1;

		if(nameField.getText().trim().length()<=0)
			accept=false;
		else
			accept=checkForSplChars();

		return accept;
	}

	// Accepts only letters, digits, spaces and underscores.
	private boolean checkForSplChars()
	{
		boolean accept=true;

		char[] name=nameField.getText().trim().toCharArray();
		String param=nameField.getText().trim();

		for(int j=0;j<param.length();j++)
		{
			// Codes 48-57 are digits, 65-90 upper-case letters, 97-122 lower-case letters, 32 is
			// space and 95 is underscore; for example "my-app" stops at '-' (45) and is rejected.
			if(((name[j]<48)||(name[j]>57))
			&&((name[j]<65)||(name[j]>90))
			&&((name[j]<97)||(name[j]>122))
			&&(name[j]!=32)
			&&(name[j]!=95))
			{
				accept=false;
				break;
			}
		}
		return accept;
	}

	public eDialog(java.awt.Container parent)
	{
		// The owner is LxPortal.parentFrame, not the container passed in.
		super(LxPortal.parentFrame);
		setVisible(false);
		setResizable(false);
		addWindowListener(this);
		getContentPane().setLayout(new BorderLayout());
		ok.addActionListener(this);
		cancel.addActionListener(this);
		nameField.addKeyListener(this);
		eSwingPanel buttonsPanel=new eSwingPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
		eSwingPanel textPanel=new eSwingPanel(300,60,false);
		buttonsPanel.add(name);
		buttonsPanel.add(nameField);
		textPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
		textPanel.add(ok);
		textPanel.add(cancel);
		getContentPane().add(buttonsPanel,BorderLayout.CENTER);
		getContentPane().add(textPanel,BorderLayout.SOUTH);
		setSize(300,200);
		LxPortal.setDialogLocation(this);
		ok.setToolTipText("Press here to approve the value and quit");
		cancel.setToolTipText("Press here to cancel the editing and quit");
		// Tab order cycles name field, OK, Cancel, then back to the name field.
		nameField.setNextFocusableComponent(ok);
		ok.setNextFocusableComponent(cancel);
		cancel.setNextFocusableComponent(nameField);
		nameField.requestFocus();
	}

	public void windowDeactivated(WindowEvent event) {}
	public void keyTyped(KeyEvent event) {}

	public void keyPressed(KeyEvent event)
	{
		// Enter in the name field runs the same validation as pressing OK.
		if(event.getKeyCode()==KeyEvent.VK_ENTER)
			doCheck();
	}

	public void windowClosing(WindowEvent event)
	{
		text=null;
		this.dispose();
	}

	public void windowOpened(WindowEvent event) {}
	public void windowClosed(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowActivated(WindowEvent event) {}

	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource()==ok)
		{
			doCheck();
		}
		else
		{
			// Only ok and cancel have this listener, so this branch is Cancel: it clears the
			// result and unblocks show.
			text=null;
			this.hide();
		}
	}

	public void keyReleased(KeyEvent event) {}

	/**
	 * setModal(true) before setVisible(true) makes setVisible block until doCheck or Cancel hides
	 * the dialog, so text is read only once the user has finished.
	 */
	public String[] show(String title,String[] labels,String[] values)
	{
		setModal(true);
		setTitle(title);
		setVisible(true);
		return text;
	}

	private void doCheck()
	{
		String val=null;

		if(!collectRequestedValues())
		{
			// On invalid input the dialog stays open and focus returns to the field for another
			// try.
			MessageDialog.okMessage(getTitle(),"Valid alpha-numeric name should be given.",this);
			nameField.requestFocus();
			return;
		}

		val=nameField.getText();
		if(val!=null)
		{
			text[0]=val.trim();
			// Longer names are cut; for example, a 60-character name keeps only its first 50
			// characters.
			if(text[0].length()>50)
				text[0]=text[0].substring(0,50);
		}
		else
			text=null;

		hide();
	}

	public void windowIconified(WindowEvent event) {}

	/**
	 * Prefills the name field before show is called.
	 */
	public void setText(String title,String value)
	{
		nameField.setText(value);
	}
}
