/*
 * Edits a two-column table of users and access types for a share, starting from a list of
 * "user|access" strings and handing back the edited list. Users and the table model are kept in
 * step: entries are sorted case-insensitively with any Everyone entry moved first, then split at
 * '|' into rows, and setUsers rebuilds Users from the rows. Add opens SharingAddUsers with the
 * current list so it offers only users not yet present, then merges its picks; Remove deletes the
 * selected row from both. OK copies the table into Users and sets status, read through getStatus
 * and getUsers.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class SharingPermissions extends JDialog implements ActionListener
{
    eSwingButton   buttonOK = new eSwingButton("OK");
    eSwingButton buttonCancel = new eSwingButton("Cancel");

    eSwingButton   buttonAdd = new eSwingButton("Add");
    eSwingButton buttonRemove = new eSwingButton("Remove");

    JPanel panelMain  = new JPanel();
    JPanel panelGrid = new JPanel();
    JPanel panelControls = new JPanel();

    int vPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    int hPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    int resizeMode = JTable.AUTO_RESIZE_OFF;
    
    eSwingComboBox chAccess = new eSwingComboBox ();
    /**
     * tm is built during field initialization, before Users below is assigned, so its constructor
     * sees owner.Users as null and starts the table with the single row Everyone/Read.
     */
    myModel tm = new myModel(this);
    JScrollPane jscrollpane = new JScrollPane(vPolicy, hPolicy);
    JTable jtable = new JTable(tm);

    boolean status;
    /**
     * Working list of "user|access" strings, copied from the constructor argument and kept in the
     * same order as the table rows.
     */
    Vector Users = new Vector();
    Vector myVector = new Vector();

    /**
     * Copies v's entries into Users and reloads the table from them; a null v changes nothing, and
     * an empty v leaves the default Everyone/Read row showing while Users stays empty.
     */
    private void setuserAccess(Vector v)
    {
        if (v != null)
        {
            Users.removeAllElements();
            for (int iCount = 0; iCount < v.size(); iCount++)
               Users.addElement(v.elementAt(iCount));
            tm.setDataVector();
            return;
        }
    }

    public Vector getUsers()
    {
        return (Users);
    }
    
    public SharingPermissions(JDialog parent, String title, Vector v)
    {
		super(LxPortal.parentFrame,"Permissions",true);
        getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
		getContentPane().add(panelMain);

		panelMain.setLayout(new BorderLayout());
		setSize(450,250);
		panelMain.add(panelGrid,BorderLayout.CENTER);
		panelMain.add(panelControls,BorderLayout.SOUTH);
		panelGrid.add(jscrollpane);
		panelGrid.add(jtable);
		
		
		panelGrid.setLayout(null);
		panelGrid.setSize(435,170);
		panelControls.setSize(435,80);
		jscrollpane.setBounds (10,10,420,160);
		jscrollpane.getViewport().add (jtable);

        chAccess.addItem (new String("Read"));
        jtable.setBounds (10,10,420,0);

        // Must run before the editor is installed: reloading the model's data rebuilds the table
        // columns, which drops any editor set earlier.
        setuserAccess(v);
        jtable.getColumnModel().getColumn(1).setCellEditor(
		  new DefaultCellEditor(chAccess));
          
		panelControls.setLayout (new FlowLayout());
		panelControls.add(buttonOK);
		buttonOK.addActionListener(this);
		panelControls.add(buttonCancel);
		buttonCancel.addActionListener(this);
		panelControls.add(buttonCancel);
		buttonAdd.addActionListener(this);
		panelControls.add(buttonAdd);
		buttonRemove.addActionListener(this);
		panelControls.add(buttonRemove);
		setResizable(false);

        Point pt = parent.getLocationOnScreen();
        setLocation(pt.x+25, pt.y+75);
    }

    /**
     * Rebuilds Users from the model rows, skipping rows whose user cell equals ""; a row
     * ("alice","Read") becomes "alice|Read".
     */
    public void setUsers()
    {
	   Vector v = tm.getDataVector();
        Users.removeAllElements();
	   for (int iCount = 0; iCount < v.size(); iCount ++)
		  if (!((Vector)v.elementAt (iCount)).elementAt (0).equals(""))
          {
			 Users.addElement ( ((Vector)v.elementAt (iCount)).elementAt (0) +
             "|" + ((Vector)v.elementAt (iCount)).elementAt (1));
          }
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
           setUsers ();
           status = true;
           this.dispose();
           return;
        }

		if (source == buttonRemove)
		{
			int k=-10;
			// Holds the selected row index, -1 when nothing is selected.
			int iCol = jtable.getSelectedRow();
			if ( iCol < 0)
			{
				MessageDialog.okMessage ("Sharing Permissions",
					"Please select at least one user to remove.",this);
				return;
			}

			tm.removeRow (iCol);
			if (Users.size() > 0)
			{
				// Removing by the same index relies on Users and the table rows sharing one order,
				// as the reloads keep them.
				Users.removeElementAt(iCol);
			}

			return;
		}

        if (source == buttonAdd)
        {
            int iCount = 0;
			// Syncing first lets SharingAddUsers see the current rows, so it lists only users not
			// already present.
			setUsers(); 
			SharingAddUsers share = new SharingAddUsers (this,
                                   "Add Users",Users);

            share.setModal(true);
            share.show();
            if (share.getStatus())
            {
                Vector Values = share.getValues();                
                Object[] ColNames = {new String ("User"),new String ("Access Type")};

                for (iCount = 0; iCount < Values.size(); iCount++)
                    Users.addElement (Values.elementAt(iCount));

                Object[][] Data = new Object[Users.size()][2];
                // Aliases Users, so orderVector below sorts Users itself.
                myVector = Users;
                orderVector (myVector);
                

                String strName = null;
                int Pos = -1;

                for (iCount = 0; iCount < myVector.size(); iCount++)
                {
                    // Splits at the first '|': "alice|Read" gives user "alice" and access "Read".
                    Pos = ((String)myVector.elementAt(iCount)).indexOf("|");
                    strName = (String)myVector.elementAt(iCount);
                    Data[iCount][0] = strName.substring(0,Pos);
                    Data[iCount][1] = strName.substring(Pos+1);
                }                

                tm.setDataVector (Data,ColNames);

                // Set again because replacing the model data rebuilt the columns.
                jtable.getColumnModel().getColumn(1).setCellEditor(
                new DefaultCellEditor(chAccess));
                jtable.sizeColumnsToFit (0);
                jtable.setAutoResizeMode (jtable.AUTO_RESIZE_ALL_COLUMNS);
                tm.setNumRows (myVector.size());

                return;
            }
        }
    }

    /**
     * Sorts v, then moves the Everyone entry of Users (Write checked before Read) to index 0;
     * every caller passes Users itself, so both steps act on one list. For
     * ["alice|Read","Everyone|Read","zed|Read"] the sort leaves that order and the move gives
     * ["Everyone|Read","alice|Read","zed|Read"].
     */
    void orderVector(Vector v)
    {
        sortVector(v);
        int iCount = Users.indexOf ("Everyone|Write");
        if ( iCount < 0)
            iCount = Users.indexOf ("Everyone|Read");        
        if ( iCount > 0)
        {
            String str = (String)Users.elementAt(iCount);
            Users.removeElementAt (iCount);
            try
            {
                Users.insertElementAt (str,0);
                return;
            }

            catch (ArrayIndexOutOfBoundsException e)
            {
                MessageDialog.okMessage ("Permissions",
                    "SharingAddUsers Dialog:" + e.getMessage(),this);
            }
        }
    }
    public boolean getStatus()
    {
        return (status);
    }

    /**
     * Same case-insensitive in-place bubble sort as in SharingAddUsers, comparing whole
     * "user|access" strings.
     */
    public void sortVector(Vector v)
    {
    	boolean ordered = false;
	    int iCount;
        while (!ordered)
        {
            ordered=true;
            for(iCount=0;iCount<v.size()-1;iCount++)
                if(((String)v.elementAt(iCount)).toLowerCase().
                compareTo(((String)v.elementAt(iCount+1)).toLowerCase())>0)
                {
                    String temp=(String)v.elementAt(iCount);
                    v.setElementAt((String)v.elementAt(iCount+1),iCount);
                    v.setElementAt(temp,iCount+1);
                    ordered=false;                
                }
        }
    }

    /**
     * Data holds the default single row; the no-argument setDataVector reloads the model from the
     * owner's Users.
     */
    static class myModel extends DefaultTableModel
    {
        final SharingPermissions owner;
        Object ColumnNames[] = {new String ("User"),new String ("Access Type")};
        Object Data [][] = new Object[1][2];

        public myModel (SharingPermissions owner)
        {
            this.owner = owner;
            setDataVector();
            setDataVector (Data,ColumnNames);
        }

        public void setData (Object User,Object Access,int row)
        {
            if (row >= getRowCount())
                addRow (new Object[1]);
                Data[row][0]= User;
                Data[row][1]= Access;
                setDataVector(Data,ColumnNames);
        }
        public Object getData(int row,int col)
        {
            return (Data[row][col]);
        }
        /**
         * With a non-empty Users it orders the list and loads one row per entry split at the first
         * '|'; otherwise it only writes Everyone/Read into Data without reloading the model.
         */
        public void setDataVector()
        {
            if (owner.Users !=null && owner.Users.size() > 0)
            {
                owner.orderVector (owner.Users);                            
                Object[][] DataArray = new Object[owner.Users.size()][2];
                for (int iCount = 0; iCount < owner.Users.size(); iCount++)
                {
                    String strName = (String)owner.Users.elementAt(iCount);
                    DataArray[iCount][0] = strName.substring(0,strName.indexOf("|"));
                    DataArray[iCount][1] = strName.substring(strName.indexOf("|")+1);
                }
                setDataVector(DataArray,ColumnNames);
            }
            else
            {
                Data[0][0] = "Everyone";
                Data[0][1] = "Read";
            }
        }
        public DefaultTableModel getModel()
        {
            return(null);
        }
    }
}
