/*
 * Builds a modal picker that lists users who do not yet have access to a folder and returns the
 * ticked ones as "name|access" strings. The constructor fetches the account list over a connection
 * closed in a finally block. It keeps the second ';'-separated field of each entry as the user
 * name and drops the profile user, "default" and anyone already in the folder list. It then sorts
 * the rest case-insensitively and puts "Everyone" first when it too is not yet listed. OK collects
 * the ticked rows, and callers check getStatus before reading getValues.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class SharingAddUsers extends JDialog implements ActionListener
{
    eSwingLabel lblHeading = new eSwingLabel ("Select user to give access and access type");
    private eSwingPanel tablePanel = new eSwingPanel (new BorderLayout(), 270, 45, false);

    private eChoiceTable userSelTable;
    /**
     * Initial table rows: user name in column 0 and an unticked Boolean in column 1, one row per
     * userList element.
     */
    private Object[][] dataSend;
    private Object[][] dataOut;
    /**
     * Candidate user names; filled, sorted and prefixed with "Everyone" in the constructor, in the
     * order the table rows take.
     */
    private Vector userList = new Vector(4);
    private String[] columnNames = {"User","Select"};

    eSwingLabel lblAccess = new eSwingLabel ("Type of Access ");
    eSwingComboBox cmbAccess = new eSwingComboBox ();

    eSwingButton   buttonOK = new eSwingButton("OK");
    eSwingButton buttonCancel = new eSwingButton("Cancel");

    JPanel panelMain  = new JPanel();
    JPanel panelUsers = new JPanel();
    JPanel panelControls = new JPanel();

// Scroll bar policies
    int vPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    int hPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    int resizeMode = JTable.AUTO_RESIZE_OFF;
    JScrollPane jscrollpane = new JScrollPane(vPolicy,hPolicy);
    private String[] usersList = null;
 
    Vector vector = new Vector();
    /**
     * Filled on OK with one "name|access" entry per ticked row and returned as-is by getValues.
     */
    Vector Users = new Vector();
    /**
     * True only after OK closes the dialog with at least one row ticked; stays false after Cancel
     * or a window close.
     */
    boolean status;

    public SharingAddUsers(JDialog parent, String title, Vector vFolderUserList)
    {
		super(LxPortal.parentFrame,title,true);
		getContentPane().add(panelMain);
        setSize(385,250);

        try
        {
             LxmpConnection connection = new LxmpConnection();
             connection.openLxmpConnection();
             try
             {
                 // If opening the connection or fetching fails, the message is shown and usersList
                 // stays null, so the loop below adds nobody and the table holds at most
                 // "Everyone".
                 usersList = (new UserManager (connection)).getUsersList();     
             }
             finally
             {
                 connection.closeLxmpConnection();                        
             }
             connection = null;
        }
        catch (Exception ex)
        {
            myMsg (ex.getMessage());
        }


        panelMain.setLayout(new BorderLayout());
        panelMain.add(panelUsers,BorderLayout.CENTER);
        panelMain.add(panelControls,BorderLayout.SOUTH);

        StringTokenizer st=null;
        String User =null;
        for (int iCount=0; usersList != null && iCount < usersList.length; iCount++)
        {
            // Each entry needs at least two ';'-separated fields; for an entry such as "7;alice;x"
            // the name taken is "alice".
            st = new StringTokenizer (usersList[iCount],";");
            st.nextToken(); // skip the first field
            User = st.nextToken(); // User Name
			// The profile and "default" checks ignore case, but matching against vFolderUserList
			// is exact: "alice" is skipped only if "alice|Write" or "alice|Read" is present.
			if (!User.equalsIgnoreCase(LxPortal.PROFILE)&& !User.equalsIgnoreCase("default") )
                if (vFolderUserList.indexOf(User+"|Write") < 0 &&
                    vFolderUserList.indexOf(User+"|Read") < 0)      			        
                    userList.addElement(User);
        }
        // Sorting happens before "Everyone" is inserted, so it stays at index 0 instead of taking
        // its alphabetical place.
        sortVector(userList);
        if (vFolderUserList.indexOf("Everyone|Write") < 0 &&
            vFolderUserList.indexOf("Everyone|Read") < 0)
		try
		{
            userList.insertElementAt("Everyone",0);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
           myMsg (e.getMessage());
		}


        dataSend = new Object[userList.size()][2];
        for (int iCount = 0; iCount < userList.size(); iCount++)
        {                     
            dataSend[iCount][0] = (String)userList.elementAt(iCount);
            dataSend[iCount][1] = new Boolean (false);
        }
 
        dataOut = new Object[userList.size()][2];

        //Create Table
        userSelTable = new eChoiceTable(dataSend, columnNames);

		// Null layout: every child below is placed with setBounds.
		panelUsers.setLayout(null);

		panelUsers.add (tablePanel);
		panelUsers.add(cmbAccess);

// Show Heading
		panelUsers.add(lblHeading);
		lblHeading.setBounds(30,15,300,25);

		panelUsers.add(lblAccess);
		lblAccess.setBounds(30,135,85,20);

		cmbAccess.setBounds(150,135,100,22);
		// "Read" is the only access choice, so each returned entry ends in "|Read".
		cmbAccess.addItem ("Read");

		panelUsers.add(tablePanel);
		tablePanel.setBounds(30,40,300,85);
		tablePanel.add(userSelTable);

		panelControls.setLayout (new FlowLayout());
		panelControls.add(buttonOK);
		buttonOK.addActionListener(this);
		panelControls.add(buttonCancel);
		buttonCancel.addActionListener(this);

		panelUsers.requestFocus();
		setResizable(false);

		LxPortal.setDialogLocation(this);
    }

    public Vector getValues()
    {
        return (Users);
    }


    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == buttonCancel)
        {
            status = false;
            this.dispose();
            return;
        }

        if (source == buttonOK)
        {
            // Column 1 of a ticked row prints as "true", which the loop below matches ignoring
            // case.
            dataOut = userSelTable.getData(); 
            
            for (int iCount=0; iCount < dataOut.length; iCount++)
            {
                if (dataOut[iCount][1].toString().equalsIgnoreCase("true"))            
                    Users.addElement(dataOut[iCount][0]+"|"+cmbAccess.getSelectedItem());
            }            
            // With nothing ticked the dialog stays open and status keeps its previous value.
            if (Users.isEmpty())
            {
                myMsg("At least one name should be selected.");
                return;
            }
            status = true;
            this.dispose();
            return;
        }
    }

    public boolean getStatus()
    {
    	return (status);
    }
    private void myMsg(String message)
    {
       MessageDialog.okMessage ("Sharing",message,this);
    }

	/**
	 * Bubble sort in place on lowercase forms of the strings, repeating passes until one pass
	 * swaps nothing; for ["bob","Alice"] the first pass swaps because "bob" > "alice", giving
	 * ["Alice","bob"], and the second pass confirms the order. Elements must be Strings; an empty
	 * or one-element vector finishes after one pass.
	 */
	public void sortVector (Vector v)
	{
		boolean ordered = false;
		int iCount;

		while (!ordered)
		{
			ordered = true;
			for (iCount = 0; iCount < v.size()-1; iCount ++)
			if ( ( (String) v.elementAt(iCount)).toLowerCase().compareTo(
			                ( (String) v.elementAt(iCount + 1)).toLowerCase()) > 0)
			{
				String temp = (String) v.elementAt(iCount);
				v.setElementAt( (String) v.elementAt(iCount + 1), iCount);
				v.setElementAt(temp, iCount + 1);
				ordered = false;
			}
		}
	}
}
