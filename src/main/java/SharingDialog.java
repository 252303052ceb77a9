/*
 * Shows a modal dialog that switches a folder between not shared and shared, holds a share name
 * and edits a list of "user|access" grants through a nested permissions dialog. The constructor
 * places fixed-position controls, then setuserAccess picks the radio button from whether the
 * passed grant list has entries. Radio actions enable or disable the name field and Permissions
 * button and keep the grant list in step. OK validates the name and sets status, after which
 * callers read getStatus, getShareName and getuserAccess.
 */
import java.awt.Color;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class SharingDialog extends JDialog implements ActionListener
{

//Variables declaration

	JPanel	   jpanel  = new JPanel();

	ButtonGroup buttongroup = new ButtonGroup ();
	JRadioButton radioNotShared = new JRadioButton ("Not Shared",true);
	JRadioButton radioShared = new JRadioButton ("Shared",false);

	Label lblShareName = new Label ("Share Name");

	eSwingButton buttonPermissions = new eSwingButton ("Permissions");
	eSwingTextField txtShareName = new eSwingTextField ();

	Border etched;

	/**
	 * Returned by getShareName; "<New Share>" when no folder name is given, replaced by the
	 * trimmed field text on a valid OK.
	 */
	String SharedFolder;

	eSwingButton buttonOK      = new eSwingButton("OK");
	eSwingButton buttonCancel   = new eSwingButton("Cancel");

	boolean status;
	/**
	 * After construction this is the same Vector the caller passed, so clearing or refilling it
	 * here changes the caller's list too.
	 */
	Vector   userAccess  = new Vector();
	JDialog parent;

	public Vector getuserAccess()
	{
		return (userAccess);
	}
	/**
	 * Stores v without copying and selects Shared only when it has at least one entry, enabling
	 * the name field and Permissions button to match; SharedFolder is assigned before this runs,
	 * so its null check passes.
	 */
	private void setuserAccess (Vector v)
	{
		this.userAccess = v;
		boolean blnRet = false;

		if (SharedFolder != null && v != null && v.size() > 0 )
		{
			radioShared.setSelected (true);
			radioShared.requestFocus();
			blnRet = true;
		}
		else
		{
			radioNotShared.setSelected (true);
			radioNotShared.requestFocus();
		}

		lblShareName.setEnabled (blnRet);
		txtShareName.setEnabled (blnRet);
		txtShareName.setBackground (Color.white);
		buttonPermissions.setEnabled (blnRet);
		txtShareName.setText (SharedFolder );
	}

	public SharingDialog(JDialog parent,String title,String Foldername,Vector v)
	{
		super(LxPortal.parentFrame,title,true);
		this.parent = parent;
		getContentPane().setLayout (null);

		setSize (385,265);

		SharedFolder = Foldername;
		if (SharedFolder == null)
			SharedFolder = "<New Share>";

		buttongroup.add (radioNotShared);
		buttongroup.add (radioShared);

		radioNotShared.setBounds (30,10,100,25);
		radioNotShared.addActionListener (this);
		getContentPane().add (radioNotShared);

		radioShared.setBounds (30,34,60,25);
		radioShared.addActionListener (this);
		getContentPane().add (radioShared);

		getContentPane().add (lblShareName);
		lblShareName.setBounds (30,65,65,25);

		getContentPane().add (txtShareName);
		txtShareName.setBounds (110,68,200,20);

		lblShareName.setEnabled (false);
		txtShareName.setEnabled (false);
		txtShareName.setBackground (Color.lightGray);

		buttonPermissions.setEnabled (false);
		getContentPane().add (buttonPermissions);
		buttonPermissions.setBounds (30,110,110,25);
		buttonPermissions.addActionListener (this);

		etched = BorderFactory.createEtchedBorder ();
		jpanel.setBorder (etched);
		getContentPane().add (jpanel);
		jpanel.setBounds (10,45,350,120);

		getContentPane().add (buttonOK);
		buttonOK.setBounds (105,175,75,23);
		buttonOK.addActionListener(this);

		getContentPane().add (buttonCancel);
		buttonCancel.setBounds (200,175,75,23);
		buttonCancel.addActionListener (this);

		setuserAccess (v);
		setResizable (false);

		// Positioning uses the parent's screen location, so the parent must be showing when this
		// dialog is built.
		Point pt = parent.getLocationOnScreen();
		setLocation (pt.x+50,pt.y+100);

	}

	public String getShareName()
	{
		return (SharedFolder);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source=e.getSource();

		if (source==radioShared)
		{
			lblShareName.setEnabled (true);
			txtShareName.setEnabled (true);
			txtShareName.setBackground (Color.white);

			buttonPermissions.setEnabled (true);
			txtShareName.setText (SharedFolder );

			// Switching to Shared with no grants gives the default "Everyone|Read".
			if (userAccess.isEmpty())
				userAccess.addElement ("Everyone|Read");

			return;
		}

		if (source == radioNotShared)
		{
			lblShareName.setEnabled (false);
			txtShareName.setEnabled (false);
			txtShareName.setBackground (Color.lightGray);

			buttonPermissions.setEnabled (false);
			// The list is emptied in place at once, before OK or Cancel, so the caller's list is
			// emptied too.
			userAccess.removeAllElements();

			return;
		}

		if (source == buttonPermissions)
		{
			Vector value;
			SharingPermissions permissions = new SharingPermissions(this,"Permissions",userAccess);

			permissions.setModal(true);
			permissions.show();

			if (permissions.getStatus())
			{
				value = permissions.getUsers();

			// Refills the existing Vector instead of assigning value, keeping the caller's
			// reference current.
			if (userAccess == null)
				userAccess = new Vector ();
			else
				userAccess.removeAllElements();

				for (int iCount = 0; iCount < value.size(); iCount++)
					userAccess.addElement (value.elementAt(iCount));
			}//end if
			return;
		}//end if

		if (source==buttonCancel)
		{
			status=false;
			this.dispose();
			return;
		}

		if (source == buttonOK)
		{
			String str = null;
			// Not shared: grants are emptied and the share name is left unchanged.
			if (radioNotShared.isSelected ())
			{
				userAccess.removeAllElements();
				status= true;
				this.dispose();
				return;
			}
			str = txtShareName.getText().trim();
			// A blank or whitespace-only name keeps the dialog open with focus on the field.
			if (str.length() <= 0)
			{
				MessageDialog.Message (this,"Share name cannot be empty.","Sharing",0,-1);
				txtShareName.requestFocus();
				return;
			}
			SharedFolder= str;
			status = true;
			this.dispose();
			return;
		}
	}

	public boolean getStatus()
	{
		return (status);
	}

}
