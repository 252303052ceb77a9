/*
 * A modal "Properties" dialog that shows and edits one folder node from a tree. The constructor
 * builds two fixed-position panels, snapshots the folder by cloning it, and seeds the four
 * owned-property flags. When the window opens, setInitialValues fills the fields, switches the
 * content pane to BorderLayout, and picks the owner-present or owner-absent profile to decide
 * which controls can be edited. The buttons all route through SymAction. Their handlers open
 * sub-dialogs for connection parameters, channels, remote servers, documents or sharing, and
 * change the live folder directly, setting LxPortal.LxTreeChanged when something changes. Cancel
 * restores the folder from the clone; OK writes the name, link and owned flags back.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class LxPropDialog extends JDialog
{
	static private final int SMALL_BUTTON_WIDTH = 67;
	static private final int LABEL_WIDTH = 100;
	static private final int FIELD_WIDTH = 144;
	static private final int PANEL_WIDTH = 348;
	static private final int ROW_HEIGHT = 24;
	static private final int OWNED_PANEL_HEIGHT = 84;
	static private final int COMMON_PANEL_HEIGHT = 161;
	static private final int INNER_X = 12;
	static private final int PANEL_X = 24;
	/**
	 * Left edge of the text fields inside a panel: 12 + 100 + 8 = 120, which leaves an 8-pixel gap
	 * after each label.
	 */
	static private final int FIELD_X = INNER_X + LABEL_WIDTH + 8;
	/**
	 * Left edge of the small Edit buttons beside a field: 120 + 144 + 12 = 276.
	 */
	static private final int SMALL_BUTTON_X = FIELD_X + FIELD_WIDTH + 12;
	/**
	 * Rows are 36 pixels apart (12, 48, 84, 120), so each 24-pixel row has a 12-pixel gap below
	 * it.
	 */
	static private final int FIRST_ROW_Y = 12;
	static private final int SECOND_ROW_Y = 48;
	static private final int THIRD_ROW_Y = 84;
	static private final int FOURTH_ROW_Y = 120;
	static private final int OWNED_PANEL_Y = 180;

	eSwingButton okBtn = new eSwingButton();
	eSwingButton cancelBtn = new eSwingButton();
	JPanel ownedPropPnl = new JPanel();
	eSwingLabel ownedPropsLbl;
	eSwingButton ownedPropsBtn = new eSwingButton();
	eSwingLabel sharingLbl;
	eSwingButton sharingBtn = new eSwingButton();
	JPanel commonPnl = new JPanel();
	eSwingLabel ownerLbl;
	eSwingLabel nameLbl;
	eSwingTextField nameTF = new eSwingTextField();
	eSwingTextField typeTF = new eSwingTextField();
	eSwingLabel typeLbl;
	eSwingLabel urlLbl;
	eSwingTextField ownerTF = new eSwingTextField();
	eSwingTextField urlTF = new eSwingTextField();
	eSwingButton urlBtn = new eSwingButton();
	eSwingButton typeBtn =  new eSwingButton();
	/**
	 * Tree that holds the folder; its treeModel is told about renames so the node is repainted.
	 */
	FolderTree ft;
	LxActionListener lxa ;
	/**
	 * Connection opened only by the type-button handler and closed in its finally block.
	 */
	LxmpConnection lxmpCon;
	String values[];
	/**
	 * Live folder that the handlers edit in place; the SCAN branch of typeBtn_actionPerformed can
	 * replace it with the edited channel.
	 */
	Folder folder;
	/**
	 * Selects the profile used by setInitialValues; the constructor forces it to false for
	 * CONFIGURATION folders.
	 */
	boolean ownerYesNo;
	EtchedBorder etchedBorder1 = new EtchedBorder();

	/**
	 * Type codes compared against Folder.getFolderType(); a code not listed here, such as 7, is
	 * shown by setFolderText as its number.
	 */
	private static final int FOLDER = 0;
	private static final int DOCUMENT = 1;
	private static final int WEB = 2;
	private static final int SCAN = 3;
	private static final int CONNECTION = 4;
	private static final int SCHEDULER = 5;
	private static final int RECYCLE_BIN = 6;
	private static final int QUESTION_GROUP = 9;
	private static final int QUESTION = 10;
	private static final int SHARED_OBJECTS = 11;
	private static final int REMOTE_SERVERS = 12;
	private static final int REMOTE_SERVER = 13;
	private static final int SUB_FOLDER = 8;
	private static final int SERVICE = 14;
	private static final int CONFIGURATION = 15;

	//parms for Edit Owned Properties dialog
	boolean[] OwnedProps = null;
	/**
	 * Snapshot taken before any edit; Cancel copies fields back from it, and OK compares the new
	 * name against its name.
	 */
	Folder folderCloned;
	int iFolderType;


	/**
	 * Opens the type-specific editor: connection parameters for CONNECTION, the channel editor for
	 * SCAN, and the remote-server dialog for REMOTE_SERVER. Other types do nothing. Any exception
	 * is shown in a message box, and the finally block releases the cached connection if one was
	 * opened.
	 */
	void typeBtn_actionPerformed()
	{
		//check the type of folder and open edit dialog
		try
		{
			if (iFolderType == CONNECTION)
			{
				lxmpCon = lxa.openLxmpConnection(folder);

				Profile prof = ((ConnectionFolder) folder).getConnectionProfile();
				ParamDialog dlgparam = new ParamDialog(this, lxmpCon, prof);

				if (prof != null) // else ParamDialog has said so and built nothing to show
					dlgparam.setVisible(true);
			}
			else if (iFolderType == SCAN)
			{
				lxmpCon = lxa.openLxmpConnection(folder);

				CustomChannelEdit cce = new CustomChannelEdit(this, lxmpCon, lxa, (Channel) folder, true);

				// Clears the folder's lock flag before the edited channel is taken back from the
				// editor.
				folder.setFolderLocked(false);
				// From here on, OK and Cancel act on the channel object returned by the editor.
				folder = cce.getCustomChannel();
			}
			else if (iFolderType == REMOTE_SERVER)
			{
				OutPost op = (OutPost) folder;

				// Host, port and user are shown read-only; only the password can be entered,
				// starting empty.
				RemoteDialog sf = new RemoteDialog(LxPortal.parentFrame, null, null);
				sf.setServerNameEnabled(false);
				sf.setServerNameText(op.getRemoteHost());
				sf.setPortEnabled(false);
				sf.setPortText("" + op.getRemotePort());
				sf.setUserNameEnabled(false);
				sf.setUserNameText(op.getUserName());
				sf.setPasswordEnabled(true);
				sf.setPasswordText("");
				sf.setOutPost(op);
			 sf.setVisible(true);

				 // A non-null result means the remote dialog produced values, so the tree is
				 // marked as changed.
				 if (sf.getValues() != null)
				 {
					 LxPortal.LxTreeChanged = true;
				 }
			}

 	} catch (Exception er) {
			  String msg = er.getMessage();
			  er.printStackTrace();
				// A null or empty exception message is replaced so the user never sees a blank
				// box.
				if(msg == null || msg.length() <= 0 )
				   msg = "Exception without details";
			  myMesg(msg);
		  }
			finally
			{
							// Resetting lxmpCon to null stops a later call from closing the cached
							// connection a second time when its branch opened none.
							if (lxmpCon != null)
							{  lxa.closeCachedLxmpConnection();
							   lxmpCon = null;
							}
			}
	}

		/**
		 * Builds a DocumentDialog for a web folder or for a document of type 0 or 1, prefilled
		 * from the folder, and shows it. If the dialog is not cancelled, the edited values are
		 * written back to the folder. The fields are refreshed from the folder at the end in every
		 * case.
		 */
		void urlBtn_actionPerformed()
	  {

		//get Document dialog
		DocumentDialog doc = null;
    LxDocument d = null;
    if (iFolderType == WEB)
    {  doc = new DocumentDialog((Frame) getParent(), "Cache", lxa, folder);
       doc.setTitle("Web Document");
       Web w = (Web) folder;
       doc.setDocName(w.lxFolderName);
       if (w.getCache())
           doc.setCache("Yes");
       else doc.setCache("No");
       doc.setURL(w.getLinkURLString());
		}
    else if (iFolderType == DOCUMENT)
    {
      int t = ((LxDocument) folder).getDocType();
      // Only document types 0 and 1 get a dialog; any other type leaves doc null, so nothing is
      // shown.
      if (t == 1 || t == 0)
      {  d = (LxDocument) folder;
         // A document passes its link OS as the second argument, where a web folder passes
         // "Cache".
         doc = new DocumentDialog((Frame) getParent(), d.getLinkOS(), lxa, folder);

         doc.setDocName(d.lxFolderName);
         doc.setMachine(d.getMachine());
         doc.setDocument(d.getLinkFolder());
         doc.setUser(d.getLinkUser());
         // Access type 1 is shown as "Share"; every other value is shown as "FTP".
         if (d.getAccessType() == 1)
           doc.setAccess("Share");
         else doc.setAccess("FTP");
      }
    }
		// Web folders short-circuit the check; for documents, type 2 skips both the dialog and the
		// write-back.
		if (folder instanceof Web || ((LxDocument)folder).getDocType() != 2)
		{
      if (doc != null)
			  doc.setVisible(true);
    if (doc != null && ! doc.isCanceled())
    {
      if (folder instanceof Web)
      {
        Web w = (Web) folder;
        String sDocName = doc.getDocName();
        // A true return from setCache is taken to mean the cache flag changed, which marks the
        // tree as changed.
        if (w.setCache( doc.getCache().equalsIgnoreCase("Yes") ))
        {
          LxPortal.LxTreeChanged = true;
        }
        if (!sDocName.equals(w.lxFolderName))
        {
          w.setLxFolderName(sDocName);
          LxPortal.LxTreeChanged = true;
        }
        // When the URL changes on a shared folder, the folder is registered again as shared, and
        // any message returned is shown.
        if (w.setLinkURL(doc.getURL()))
        {   LxPortal.LxTreeChanged = true;
            if (folder.isShare())
              { String msg = LxObjectWriter.addSharedFolder(folder);
                if (msg != null)
                   myMesg(msg);
              }
        }
      }
      else if (folder instanceof LxDocument)
      {  d.resetChanged();

	      d.setLxFolderName(doc.getDocName());
	      d.setMachine(doc.getMachine());
	      d.setLinkFolder(doc.getDocument());
	      d.setLinkUser(doc.getUser());
	      // An access value equal to "Shared", ignoring case, stores type 1; any other value
	      // stores 0.
	      if (doc.getAccess().equalsIgnoreCase("Shared"))
		        d.setAccessType(1);
	      else d.setAccessType(0);

	      // The first resetChanged call, made before the setters, has its result ignored. A true
	      // return from this second call is treated as the setters having changed the document.
	      if (d.resetChanged())
	      		LxPortal.LxTreeChanged = true;
      }
    }
		}

    // Re-reads every field from the folder, then redoes the layout and the sizing.
    setInitialValues();
	}


	public LxPropDialog(Frame frame, Folder fldr, boolean isOwnerPresent, FolderTree ft, LxActionListener lxa)
	{
		// Owned by LxPortal.parentFrame and modal, so showing it blocks the caller until it is
		// hidden.
		super(LxPortal.parentFrame, "Properties", true);
		setVisible(false);
		setResizable(false);
		// Null layout, so the setBounds calls below place each control by hand until
		// setInitialValues switches to BorderLayout.
		getContentPane().setLayout(null);
		setSize(390, 313);
		LxPortal.setDialogLocation(this);
		setVisible(false);

		okBtn.setText("OK");
		okBtn.setActionCommand("OK");
		okBtn.setPreferredSize(new Dimension(75, 23));

		cancelBtn.setText("Cancel");
		cancelBtn.setActionCommand("Cancel");
		cancelBtn.setPreferredSize(new Dimension(75, 23));

		ownedPropPnl.setBorder(etchedBorder1);
		ownedPropPnl.setLayout(null);
		getContentPane().add(ownedPropPnl);
		ownedPropsLbl = new eSwingLabel("Owned Properties", LABEL_WIDTH, ROW_HEIGHT);
		ownedPropPnl.setBounds(PANEL_X, OWNED_PANEL_Y, PANEL_WIDTH, OWNED_PANEL_HEIGHT);
		ownedPropPnl.setVisible(false);
		ownedPropPnl.add(ownedPropsLbl);
		ownedPropsLbl.setBounds(INNER_X, FIRST_ROW_Y, LABEL_WIDTH, ROW_HEIGHT);

		ownedPropsBtn.setText("Edit");
		ownedPropsBtn.setActionCommand("Edit Owned Properties");
		ownedPropPnl.add(ownedPropsBtn);
		ownedPropsBtn.setBounds(FIELD_X, FIRST_ROW_Y, FIELD_WIDTH, ROW_HEIGHT);
		// Starts disabled and gets no listener here; owned-property flags change only through
		// OwnedProps.
		ownedPropsBtn.setEnabled(false);

		sharingLbl = new eSwingLabel("Sharing", LABEL_WIDTH, ROW_HEIGHT);
		ownedPropPnl.add(sharingLbl);
		sharingLbl.setBounds(INNER_X, SECOND_ROW_Y, LABEL_WIDTH, ROW_HEIGHT);

		sharingBtn.setText("Edit");
		// Shares its action command with the owned-properties button; SymAction dispatches by
		// source object, so this does not matter.
		sharingBtn.setActionCommand("Edit Owned Properties");
		ownedPropPnl.add(sharingBtn);
		sharingBtn.setBounds(FIELD_X, SECOND_ROW_Y, FIELD_WIDTH, ROW_HEIGHT);

		commonPnl.setBorder(etchedBorder1);
		commonPnl.setLayout(null);
		getContentPane().add(commonPnl);
		commonPnl.setBounds(PANEL_X, FIRST_ROW_Y, PANEL_WIDTH, COMMON_PANEL_HEIGHT);
		ownerLbl = new eSwingLabel("Owner", LABEL_WIDTH, ROW_HEIGHT);
		commonPnl.add(ownerLbl);
		ownerLbl.setBounds(INNER_X, FOURTH_ROW_Y, LABEL_WIDTH, ROW_HEIGHT);

		nameLbl = new eSwingLabel("Name", LABEL_WIDTH, ROW_HEIGHT);
		commonPnl.add(nameLbl);
		nameLbl.setBounds(INNER_X, FIRST_ROW_Y, LABEL_WIDTH, ROW_HEIGHT);
		commonPnl.add(nameTF);
		nameTF.setBounds(FIELD_X, FIRST_ROW_Y, FIELD_WIDTH, ROW_HEIGHT);
		// Read-only until a profile method decides whether renaming is allowed.
		nameTF.setEditable(false);

		commonPnl.add(typeTF);
		typeTF.setBounds(FIELD_X, SECOND_ROW_Y, FIELD_WIDTH, ROW_HEIGHT);

		typeLbl = new eSwingLabel("Type of Folder", LABEL_WIDTH, ROW_HEIGHT);
		commonPnl.add(typeLbl);
		typeLbl.setBounds(INNER_X, SECOND_ROW_Y, LABEL_WIDTH, ROW_HEIGHT);
		urlLbl = new eSwingLabel("URL", LABEL_WIDTH, ROW_HEIGHT);
		commonPnl.add(urlLbl);
		urlLbl.setBounds(INNER_X, THIRD_ROW_Y, LABEL_WIDTH, ROW_HEIGHT);

		commonPnl.add(ownerTF);
		ownerTF.setBounds(FIELD_X, FOURTH_ROW_Y, FIELD_WIDTH, ROW_HEIGHT);

		urlTF.setEnabled(false);
		commonPnl.add(urlTF);
		urlTF.setBounds(FIELD_X, THIRD_ROW_Y, FIELD_WIDTH, ROW_HEIGHT);
		urlBtn.setText("Edit");
		urlBtn.setActionCommand("jbutton");
		commonPnl.add(urlBtn);
		urlBtn.setBounds(SMALL_BUTTON_X, THIRD_ROW_Y, SMALL_BUTTON_WIDTH, ROW_HEIGHT);
		urlBtn.setEnabled(false);

		typeBtn.setText("Edit");
		typeBtn.setActionCommand("jbutton");
		commonPnl.add(typeBtn);
		typeBtn.setBounds(SMALL_BUTTON_X, SECOND_ROW_Y, SMALL_BUTTON_WIDTH, ROW_HEIGHT);

		// The window listener runs setInitialValues when the dialog first opens, after the fields
		// below have been set.
		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		cancelBtn.addActionListener(lSymAction);
		okBtn.addActionListener(lSymAction);

		typeBtn.addActionListener(lSymAction);
		urlBtn.addActionListener(lSymAction);
		sharingBtn.addActionListener(lSymAction);

		this.folder = fldr;
		// Cloned before any handler runs, so the snapshot holds the folder's state as it was
		// opened.
		folderCloned = (Folder) fldr.clone();

		this.lxa = lxa;
		this.ft = ft;
		this.ownerYesNo = isOwnerPresent;

		this.iFolderType = fldr.getFolderType();

		if (iFolderType == CONFIGURATION) //no owner for configuration folder
			ownerYesNo = false;

		// The size is set to 410x360, but centering uses 390x313. On a 1920x1080 screen this gives
		// x = (1920 - 390) / 2 = 765 and y = (1080 - 313) / 2 = 383.
		setSize(410, 360);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 390;
		int h = 313;
		int x = (screenSize.width - w) / 2;
		int y = (screenSize.height - h) / 2;
		setLocation(new Point(x, y));

		//cannot share child of remote servers folder
		if (fldr.isRemoteFolder())
		 sharingBtn.setEnabled(false);

		//avoid changing properties of anything under recyclebin
		if (fldr.getPrevParent() != null)
		{	sharingBtn.setEnabled(false);
			 ownedPropsBtn.setEnabled(false);
	     typeBtn.setEnabled(false);
		}

		//set delete, move, relink, rename
		OwnedProps = new boolean[4];
		// Index order is 0 delete, 1 move, 2 relink, 3 rename. okBtn_actionPerformed writes the
		// entries back in the same order. Relink keeps its stored value only for web and document folders.
		OwnedProps[0] = fldr.canDelete();
		// Indexes 0, 1 and 3 always copy the folder's current permissions.
		OwnedProps[1] = fldr.canMove();
		if (iFolderType == WEB || iFolderType == DOCUMENT)
			OwnedProps[2] = fldr.canRelink();
		else OwnedProps[2] = false;
		OwnedProps[3] = fldr.canRename();

	}

	/**
	 * Locks the name field, fills the type text, and allows URL editing only for web or document
	 * folders that are not under the recycle bin. Returns whether the owned-properties panel is
	 * shown: it is hidden when the owner is "default". setInitialValues adds 100 pixels of height
	 * when this returns true.
	 */
	private boolean whenOwnerIsPresentProfile(final int folderType) {


		boolean editable = false;
		nameTF.setEditable(editable);
		nameTF.setEnabled(editable);

		// setFolderText also enables or disables the type button for this folder type.
		setFolderText(folderType);

		editable = false;
		if (folderType == WEB || folderType == DOCUMENT)
		{
				if (folder.getPrevParent() == null)
					editable = true;
		}

		urlTF.setEditable(editable);
		urlBtn.setEnabled(editable);

		boolean visible = true;
		if (folder.getFolderOwner().equals("default"))
		{
			visible = false;
		}

		ownedPropPnl.setVisible(visible);

		return visible;
	}

	/**
	 * Copies the snapshot's link, name, document fields or web cache flag, and every permission
	 * and sharing flag, back onto the live folder. It then hides the dialog and tells the tree
	 * model the node changed, since the name may have been changed in place by the URL handler.
	 */
	void cancelBtn_actionPerformed() {
		 //set back
		 folder.setLinkURL(folderCloned.getLinkURLString());
		 folder.setLxFolderName(folderCloned.lxFolderName);
		 if (folder instanceof LxDocument)
		 {  ((LxDocument) folder).setLinkFolder(((LxDocument) folderCloned).getLinkFolder());
        ((LxDocument) folder).setMachine(((LxDocument) folderCloned).getMachine());
        ((LxDocument) folder).setAccessType(((LxDocument) folderCloned).getAccessType());
        ((LxDocument) folder).setLinkUser(((LxDocument) folderCloned).getLinkUser());
  		  ((LxDocument) folder).resetChanged();
		 }
     else if (folder instanceof Web)
       ((Web) folder).setCache(((Web) folderCloned).getCache());


		 //set properties
		 folder.setDelete(folderCloned.canDelete());
     // Permissions are restored together with the snapshot's share name.
     folder.setFolderPermissions(folderCloned.getShareName(), folderCloned.getFolderPermissions());
		 folder.setMove(folderCloned.canMove());
		 folder.setReadWrite(folderCloned.getReadWrite());
		 folder.setRelink(folderCloned.canRelink());
		 folder.setRename(folderCloned.canRename());
		 folder.setShare(folderCloned.isShare());
		 folder.setShareName(folderCloned.getShareName());

		 //hide dlg and refresh tree
		setVisible(false);
		ft.treeModel.nodeChanged(folder);
	}

	/**
	 * Hides the dialog after validating and storing edits. A blank name keeps the dialog open with
	 * a message, and so does a duplicate sibling name when the owner is present. For example, "
	 * Reports " is stored as "Reports", while "   " trims to empty and is rejected.
	 */
	void okBtn_actionPerformed()
  {
	  // Plain folders, the recycle bin and the scheduler have nothing editable, so OK only closes.
	  if (iFolderType == FOLDER || iFolderType == RECYCLE_BIN || iFolderType == SCHEDULER)
	  {
		  setVisible(false);
		  return;
	  }

	  String name = nameTF.getText().trim();
	  if (name.length() < 1)
	  {
		  myMesg("Name must be at least one character.");
		  return;
	  }

	  // Only web and document folders store the URL field; a true return from setLinkURL marks the
	  // tree as changed.
	  if (iFolderType == WEB || iFolderType == DOCUMENT)
	  {  String link = urlTF.getText();
		  if (link != null )
		  {
			  link = link.trim();
			  if (folder.setLinkURL(link))
				  LxPortal.LxTreeChanged = true;
		  }
	  }

	  //read properties and set
	  if (OwnedProps != null)
	  {
		 folder.setDelete(OwnedProps[0]);
		 folder.setMove(OwnedProps[1]);
		 folder.setRelink(OwnedProps[2]);
		 folder.setRename(OwnedProps[3]);
	  }

	  //check if name needs to be changed
	  if (ownerYesNo)
	  {

		  // The new name is compared against the name at open time, not against the folder's
		  // current name.
		  String oldNAME = folderCloned.lxFolderName;
		  if (name != null && !name.equals(oldNAME))
		  {
			  //check for duplicate name && addUndoAction()
			  if (lxa.checkDuplicateName((Folder)folder.getParent(), name, folder) )
			  {
				  // The parent lookup here assumes the folder has a Folder parent.
				  myMesg(name + " already exists in the folder " + ((Folder)folder.getParent()).lxFolderName );
				  return;
			  }

			  folder.setLxFolderName(name);
			  ft.treeModel.nodeChanged(folder);
		      // Records the rename as undo action 3 together with the old name, after the node is
		      // refreshed.
		      lxa.addUndoAction(3, folder, oldNAME);
		  }
	  }

	  setVisible(false);
  }

  private void myMesg(String mesg)
  {
	  // Shows a modal OK box titled "Properties" that is owned by this dialog.
	  MessageDialog.okMessage("Properties", mesg, this);
  }

	/**
	 * Lets the name and URL be edited only when the folder allows rename or relink and is not
	 * under the recycle bin. Disables the owner field and the type button, and hides the
	 * owned-properties panel.
	 */
	private void whenOwnerIsNotPresentProfile(final int folderType) {

		boolean editable = folder.canRename();
		if (folder.getPrevParent() != null)
			editable = false;

		nameTF.setEditable(editable);
		nameTF.setEnabled(editable);


		editable = folder.canRelink();
		if (folder.getPrevParent() != null)
			editable = false;

		urlTF.setEditable(editable);
		urlBtn.setEnabled(editable);

		ownerTF.setEnabled(false);
		typeBtn.setEnabled(false);
		ownedPropPnl.setVisible(false);
	}

	/**
	 * Fills in the fields and lays out the dialog.
	 */

	private void setInitialValues() {

		//Make Common Panel
		nameTF.setText(folder.lxFolderName);

		// Placeholder text; setFolderText below replaces it with a label.
		typeTF.setText("" + iFolderType);

		// Folder types other than web and document show this text in the URL field.
		String sLinkURL = "Not Applicable";
		if (iFolderType == WEB)
			sLinkURL = ((Web) folder).getLinkURLString();
		else if (iFolderType == DOCUMENT)
			sLinkURL = ((LxDocument) folder).getLinkURLString();

		if (sLinkURL == null)
			sLinkURL = "";

		urlTF.setText(sLinkURL);

		ownerTF.setText(folder.getFolderOwner());
		ownerTF.setEnabled(false);
		setFolderText(iFolderType);
		// Replaces the null layout used during construction; this method runs on window open and
		// again after each URL edit.
		getContentPane().setLayout(new BorderLayout());

		//make panel of ok and cancel buttons
		getContentPane().add(commonPnl, "Center");
		// OK and Cancel are right-aligned in a strip along the bottom.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);
		getContentPane().add(buttonPanel, "South");

		// Base height of 250, or 350 when the owner panel is shown.
		int h = 250;

		if (ownerYesNo)
		{   //make owner panel
			 if (whenOwnerIsPresentProfile(iFolderType))
					h += 100;
		}
		else
		{
			//call owner absent method
		   whenOwnerIsNotPresentProfile(iFolderType);
		}

		setSize(400, h);

		// Re-lays out the container after the layout and children have changed.
		validate();

		    	// Runs after both profiles, so a remote server outside the recycle bin gets an
		    	// enabled type button even when the owner-absent profile has just disabled it.
		    	if (iFolderType == REMOTE_SERVER && folder.getPrevParent() == null)
		    	  typeBtn.setEnabled(true);
	}

	void sharingBtn_actionPerformed() {
		  //get value from sharing btn dialog
		  SharingDialog sd = new SharingDialog(this, "Sharing Properties", folder.getShareName(), folder.getFolderPermissions() );
		  // The sharing dialog is shown with the folder's current share name and permissions; a
		  // false status means nothing is applied.
		  sd.setVisible(true);

		  //get status
		  if (!sd.getStatus())
			  return;

		  Vector ua = sd.getuserAccess();
		  boolean b = false;
      // Called before setShare and setFolderPermissions, so it sees the folder's state as it was
      // before this edit.
      int folderSharing = folder.checkSharingChanged(sd.getShareName(), ua);
      // The folder counts as shared when at least one user-access entry comes back.
      if (ua != null && ua.size() > 0)
			  b = true;

      folder.setShare(b);

      // A result of zero or less stops here, after the share flag has already been updated.
      if (folderSharing <= 0)
        return;

      boolean makeSharedFolder = b;
      // A result of 1 always adds the shared folder. Otherwise the user list decides: for example,
      // a result of 2 with an empty list calls updateSharedFolder with 3.
      if (folderSharing == 1)
        makeSharedFolder = true;

      LxPortal.LxTreeChanged = true;

			folder.setFolderPermissions(sd.getShareName(), ua);

			String msg;
			if (makeSharedFolder)
			  msg = LxObjectWriter.addSharedFolder(folder);
			else msg = LxObjectWriter.updateSharedFolder(folder, 3);

			if (msg != null)
				myMesg(msg);

	}

	/**
	 * Fills and lays out the dialog when it first opens.
	 */
	void LxPropDialog_windowOpened()
	{
			 setInitialValues();
	}

	/**
	 * Writes the label for a folder type into the disabled type field. The type button is enabled
	 * only for SCAN and CONNECTION folders outside the recycle bin. A question group whose name
	 * ends in "Service" shows "CONNECTION SERVICE", and unknown codes show their number.
	 */
	private void setFolderText(int folderType) {
		String str = null;
		boolean enableTypeBtn = false;

		typeTF.setEnabled(false);

		switch (folderType)
		{
		case FOLDER:
			str = "FOLDER";
			break;
		case DOCUMENT:
			str = "DOCUMENT";
			break;
		case WEB:
			str = "WEB";
			break;
		case SCAN:
			str = "SCAN";
			if (folder.getPrevParent() == null )
				enableTypeBtn = true;
			break;
		case CONNECTION:
			str = "CONNECTION";
			if (folder.getPrevParent() == null )
				enableTypeBtn = true;
			break;
		case SCHEDULER:
			str = "SCHEDULER";
			break;
		case RECYCLE_BIN:
			str = "RECYCLE BIN";
			break;
		case QUESTION_GROUP:
			str = "QUESTION GROUP";
			if (folder.lxFolderName.endsWith("Service") )
							str = "CONNECTION SERVICE";
			break;
		case QUESTION:
			str = "QUESTION";
			break;
		case SHARED_OBJECTS:
			str = "SHARED OBJECTS";
			break;
		case REMOTE_SERVERS:
			str = "REMOTE SERVERS";
			break;
		case REMOTE_SERVER:
			str = "REMOTE SERVER";
			break;
		case SERVICE:
			str = "SERVICE";
			break;
		case CONFIGURATION:
			str = "CONFIGURATION";
			break;
		case SUB_FOLDER:
			str = "SUB FOLDER";
			break;
		default:
			Integer in = new Integer(folderType);
			str = in.toString();
			break;
		}
		typeTF.setText(str);
		typeBtn.setEnabled(enableTypeBtn);
	}

	/**
	 * Passes windowOpened on only when the event comes from this dialog.
	 */
	class SymWindow extends WindowAdapter
	{
		public void windowOpened(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == LxPropDialog.this)
				LxPropDialog_windowOpened();
		}
	}

	/**
	 * Dispatches by comparing the event source with each button, so duplicate action-command
	 * strings are never consulted.
	 */
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == cancelBtn)
				cancelBtn_actionPerformed();
			else if (object == okBtn)
				okBtn_actionPerformed();
			else if (object == typeBtn)
				typeBtn_actionPerformed();
			else if (object == urlBtn)
				urlBtn_actionPerformed();
			else if (object == sharingBtn)
				sharingBtn_actionPerformed();
		}
	}

}
