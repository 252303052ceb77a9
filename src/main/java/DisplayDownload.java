import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** 
Purpose of this class is to display the list of tarred zipped files
 for downloading and    displaying them
*/
public class DisplayDownload extends JPanel 
			implements ActionListener, ItemListener{
				
	/**
	 stub to access server
	 */	
	private LxmpConnection serverobject;
	
	/**
	* BufferedReader
	*/
	private BufferedReader scanoutputs;
	
	/**
	 combobox that holds the list of tarred zipped files
	 */	
	private eSwingComboBox downloadlist;
	
	/**
	 button to download the selected file
	 */	
	private eSwingButton clicktodownload;
	private eSwingButton bDelete;
		
	private String getfilecommand;
	
   	/** 
   	 contains the tar zip file name 
   	 */	
	private String tarfilename;

	String MyMsg, 
			sStatusMsg;
	
	private WrappingLabel sop, sop1;
	private Image img;
		
    private boolean bViewMode = false;
    private String sFolder;
    private String sBtnText;
    private Container fCursor;
    private Vector fullNames = new Vector(); // holds the full file names of the listed containers
	/**
	 * Runs on the view thread. Any exception becomes sViewMesg unless a message is already set.
	 * postProcessing always follows on the event thread to reset the cursor and show messages.
	 */
	void makeOutputWindow(String sFile, String sOutName) {
		try {
			viewOutputContainer(sFile, sOutName);
		} catch (Exception e) {
			if (sViewMesg == null) {
				sViewMesg = e.getMessage();
				if (sViewMesg == null)
					sViewMesg = e.getClass().getName();
				sViewMesg = "Exception while preparing output view.\nDetails: "+sViewMesg;
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				postProcessing();
			}
		});
	}
	
	/**
	* constructor for the class
	* @param     sFolder server folder holding the output containers
	* @param     serverobject stub to the server
	* @param     networkWindowWidth width of the panel
	* @param     networkWindowheight height of the panel
	*/
	public DisplayDownload(
		String sFolder,
		LxmpConnection serverobject, 
		int networkWindowWidth, 
		int networkWindowheight){
		this.serverobject = serverobject; // stub to LxmpConnection
		setSize(networkWindowWidth, networkWindowheight);
		
		this.sFolder = sFolder;
		downloadlist = new eSwingComboBox();	
		// The combo width is the panel width minus 200, clamped to 100..180: 350 gives 150, 250
		// gives 100, and 500 gives 180.
		int iCbWidth = networkWindowWidth-200;
		if(iCbWidth<100)
			downloadlist.setBounds(0,0,100,23); 	
		else if(iCbWidth>180)
			downloadlist.setBounds(0,0,180,23);	
		else
			downloadlist.setBounds(0,0,iCbWidth,23);	
			
		String sDis;
		int iBtnWidth;
		// Any folder other than "download" switches to view mode with a Delete button. A null
		// folder throws here.
		if(sFolder.equals("download")){
			sBtnText = "Download";
			iBtnWidth = 100;
			sDis = "Output generated earlier via the Support Portal can be downloaded using the Download button.\r"
			+"\rAfter download, the selected output is removed from the server freeing up server disk space.";
		}else{
			bViewMode = true;
			sBtnText = "Display";
			iBtnWidth = 80;
			sDis = "Output generated earlier (via the System Viewer) can be viewed once more using the Display button.\r"
			+"\rWhen existing views are not longer necessary, using the Delete button removes the selected output from the server"
			+" freeing up server disk space.";
		} 
		
		clicktodownload = new eSwingButton(sBtnText,iBtnWidth,23); // to download a file
		clicktodownload.setToolTipText("Press button to "+sBtnText+" the output structure");
		bDelete = new eSwingButton("Delete",iBtnWidth,23);
		
		Container container = new eSwingPanelFrame(new BorderLayout(), sBtnText);	
		sop = new WrappingLabel(sDis);
		int iYpos = 123;
		sop.setBounds(15,15,networkWindowWidth-50,iYpos);
				
		refreshList(); // populates the combobox with the file names
		JPanel temppanel = new JPanel();
		temppanel.setBounds(0,0,networkWindowWidth-75,iYpos+10);
		temppanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		temppanel.add(sop);
		container.add(temppanel,BorderLayout.NORTH);

		JPanel temppanel2 = new JPanel();
		temppanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		temppanel2.setSize(networkWindowWidth,networkWindowheight - 250);
		JComponent jta_tmp = new eSwingLabel("Select Container");
		jta_tmp.setToolTipText("Select container with output structure from the list");
		temppanel2.add(jta_tmp);
		temppanel2.add(downloadlist);
		
		container.add(temppanel2, BorderLayout.CENTER);		           

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonPanel.setSize(networkWindowWidth, 50);
		buttonPanel.add(clicktodownload);
		if (bViewMode) {
			bDelete.setToolTipText("Press button to delete the output structure");
			bDelete.addActionListener(this);
			buttonPanel.add(bDelete);
		}
		
		// The placeholder is added after refreshList, so no listeners are attached to it, and the
		// disabled button keeps it from being acted on.
		if(downloadlist.getItemCount()<=0){ // if no files available
			clicktodownload.setEnabled(false);
			downloadlist.addItem("No files available");
		} 
		container.add(buttonPanel,BorderLayout.SOUTH);
			
		add(container);
	} /* end of constructor */
	
	public void itemStateChanged(ItemEvent e) { //disable delete for demo profiles
		// Demo entries cannot be deleted.
		if (e.getStateChange() == ItemEvent.SELECTED && bDelete.isVisible() && e.getSource() == downloadlist) {
			String s = (String) e.getItem();
			if (s.startsWith("demo-")) bDelete.setEnabled(false);
			else bDelete.setEnabled(true);
		}
	}
    
    void postProcessing() {
        if (fCursor != null) {
            fCursor.setCursor(LxPortal.LxCursor);
            fCursor = null;
        }
		if (sStatusMsg != null) {
			LxPortal.statusShow(sStatusMsg);
			sStatusMsg = null;
		}
		if (sViewMesg != null) {
			MessageDialog.okMessage(sViewMesg);
			sViewMesg = null;
		}
	}
    
    /**
     * Counts earlier entries with the same unsuffixed name so duplicates get numbered: three files
     * shown as "run" become "run", "run.1" and "run.2".
     */
    private int countIdenticalStrings(Vector v, String s) {
		int count = 0;
		for (int i = 0; i < v.size(); i++) {
			String t = (String) v.elementAt(i);
			if (s.equals(t)) count++;
		}
		return count;
	}

	/*
		Refreshes what is diplayed on the combo box and makes sure the underlying data structures are also in sync.
	*/
	public void refreshList(){
		// Listeners are removed before clearing, so removeAllItems triggers no itemStateChanged.
		// They are added back below only when items exist.
		downloadlist.removeItemListener(this);
		clicktodownload.removeActionListener(this);
		if(downloadlist.getItemCount()>0){
			downloadlist.removeAllItems();
		}	
	try {		
		String[][] sFiles = serverobject.getServerFileNames(sFolder, "*");
		fullNames.removeAllElements();
		if (sFiles != null) {
            int i;
			Vector displayNames = new Vector();
			for (i = 0; i < sFiles.length; i++) {
				String displayName = null;

				// Column 1 of each row is the file name. Only .tar, .tar.gz and .tar.Z files are
				// listed; all others are skipped.
				String s = sFiles[i][1];
                String suffix = "";
				
				int ixt;
				// strip the tar.gz etc suffix
				if (s.endsWith(".tar")) {
					ixt = s.length() - 4;
					s = s.substring(0, ixt);
				} else if (s.endsWith(".tar.gz")) {
					ixt = s.length() - 7;
					s = s.substring(0, ixt);
				} else if (s.endsWith(".tar.Z")) {
					ixt = s.length() - 6;
					s = s.substring(0, ixt);
				} else {
					continue;
				}
				if (s.startsWith("demo-")) {
					displayName = s;
				} else {
				// look for the @ sign (anything after it is the profile name)
					int ks = s.indexOf("@");
					if (ks > 0) { // container name found
						s = s.substring(ks+1);
						if (s.equals(LxPortal.PROFILE)) { // container name matches profile name - so use it
						displayName = sFiles[i][1].substring(0, ks);
                        }
					}
				}
				if (displayName != null) {
                    int count = countIdenticalStrings(displayNames, displayName);
					displayNames.addElement(displayName);
                    if (count > 0) {
						suffix = "." + count;
                    }
					displayName = displayName + suffix;
					downloadlist.addItem(displayName); // adds to combobox
					// fullNames and the combo box stay index-aligned, because actionPerformed
					// looks up the file by the selected index.
					fullNames.addElement(sFiles[i][1]);
				}
			}
		}
	} catch (Exception e) {
		e.printStackTrace();						
		MessageDialog.okMessage("Error During " + this.sBtnText,
		"Failure while reading server directory "+sFolder+
		"\nException is: " + e.getMessage());
	}
	boolean bEnableDelete = false;
	if (downloadlist.getItemCount() > 0) {
		clicktodownload.addActionListener(this);
		downloadlist.addItemListener(this);
		// The first item was selected before the item listener was added, so its Delete state is
		// set here using the same demo rule.
		if (!((String)downloadlist.getItemAt(0)).startsWith("demo-")) bEnableDelete = true;
	}
	bDelete.setEnabled(bEnableDelete);
	clicktodownload.setEnabled(downloadlist.getItemCount() > 0);
	
	}// end of refreshList();
    
	/** 
	 To enforce interface ActionListener
	 downloads, displays or deletes the selected output container
	 @param ActionEvent
	 */
	public void actionPerformed(ActionEvent ev){
        boolean autoDelete = false;
        // This local shadows the Delete button field; the button itself is reached as
        // this.bDelete.
        boolean bDelete = false;
    Object btn = ev.getSource();
		int k;
		if (downloadlist.getSelectedItem() == null) return; //just in case
        if (btn.equals(this.bDelete)) {
			bDelete = true;
        }
		// get the full file string path which can be directly used for downloading
		tarfilename = (String) fullNames.elementAt(downloadlist.getSelectedIndex());
		// Demo files are never deleted. In download mode other files are deleted after
		// downloading; in view mode only the Delete button deletes.
		if (!tarfilename.startsWith("demo-")) {
			autoDelete = true;
			if (bViewMode) autoDelete = bDelete; // don't delete when viewing
		}
		Container fButton = LxPortal.parentFrame;
		try {
			URL urlObj = LxPortal.getAppletCodeBase();		
			k = 0;
			URLInfo urlInfo=new URLInfo(urlObj.getProtocol(), // protocol
			urlObj.getHost(), // host
			urlObj.getHost(),
			urlObj.getPort(),
			"/"+sFolder+"/"+ tarfilename, // file path
			true);
            if (!bDelete) {
                if (bViewMode) {
					sViewMesg = null;
					sStatusMsg =  LxPortal.statusGet();
					fCursor = fButton;
					fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					// Viewing runs on its own thread and this returns at once. The cursor and
					// status are restored later by postProcessing.
					startViewThread(sFolder+"/"+tarfilename, (String) downloadlist.getSelectedItem());
                    return;
                }
                fCursor = fButton;
                fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // The download runs on the calling thread, and the cursor is reset once it
                // returns.
                if (NetworkUtilities.downLoad(LxPortal.parentFrame,
                urlInfo, true, LxPortal.USERID) != 1) {
                    autoDelete = false;	// not saved locally: keep the server copy
                    MessageDialog.okMessage("Error During " + sBtnText,
                        "Failure while reading file " + tarfilename);
                }
                fCursor.setCursor(LxPortal.LxCursor);
                fCursor = null;
            }
            if (autoDelete) {
				// Drops the leading slash of the file path, so the server gets "folder/file".
				String thisFileName= urlInfo.getFilePath().substring(1);
				boolean dot = serverobject.deleteFile(thisFileName);
				if (dot) {
					k = downloadlist.getSelectedIndex();
					// Both lists lose the same index so they stay aligned.
					downloadlist.removeItemAt(k);
					fullNames.removeElementAt(k);
					if (fullNames.size() <= 0) {
						clicktodownload.setEnabled(false);
						this.bDelete.setEnabled(false);
					}
				}
			}
			}
		catch(Exception e){
			e.printStackTrace();
			if (fCursor != null) {
				fCursor.setCursor(LxPortal.LxCursor);
				fCursor = null;
			}
			String sAction = this.sBtnText, sAction2 = "reading";
            // The wording follows autoDelete, not the step that failed.
            if (autoDelete) {
                sAction = "Delete";
                sAction2 = "deleting";
            }
            MessageDialog.okMessage("Error During " + sAction,
            "Failure while " + sAction2 + " file " + tarfilename + 
            "\nException is: " + e.getMessage());
        }
	}

	    private String sViewMesg;

		static class ViewThread extends Thread {
        final String sFileName, sOutName;
        final DisplayDownload displayDownload;
        public ViewThread(DisplayDownload displayDownload, String sFileName, String sOutName) {
            super("loadDD");
            this.displayDownload = displayDownload;
			this.sFileName = sFileName;
			this.sOutName = sOutName;
		}
		public void run() {
			displayDownload.makeOutputWindow(sFileName, sOutName);
        }
    }
		    
    private void startViewThread(String sFileName, String sOutName) {
		new ViewThread(this, sFileName, sOutName).start();
	}
		    
	/*
		Sub routine for viewing previously generated output
	*/
	private void viewOutputContainer(String sFileName, String sOutName) {
		String sTarget = null;
		
		MyMsg = "Unpacking output file "+sOutName+"...";
		LxPortal.statusShow(MyMsg);
		// The connection stays open until makePanel has used it, and is then closed.
		LxmpConnection connection = new LxmpConnection();
		try {
			connection.openLxmpConnection();
			sTarget = connection.LOC_PrepareDisplay(sFileName);
		} catch (IOException e) {
			sViewMesg = "Failed to retrieve output container ["+e.getMessage()+"]";
			return;
		} finally {
			if (sTarget == null) connection.closeLxmpConnection();
		}
		if (sTarget == null) {
			sViewMesg = "No service file in output container.";
			return;
		}

		MyMsg = "Loading output files from "+sOutName+"...";
		LxPortal.statusShow(MyMsg);
		
		JFrame outputFrame = new JFrame("Output: "+sOutName);
		outputFrame.getContentPane().setLayout(new BorderLayout());
		outputFrame.setLocation(getWidth()/2, getHeight()/2);
		outputFrame.setSize(750, 500);
		
		// On close, the saved status is restored only if this view's message or an XML-processing
		// message is still shown.
		outputFrame.addWindowListener(new WindowAdapter() {
			                public void windowClosing(WindowEvent e)
			                {
			                    // restore the previous status message if ours is still shown
           				    if (sStatusMsg != null) {
           				    	String s = LxPortal.statusGet();
           				    	if (MyMsg.equals(s) || s.startsWith("Processing XML")) {
           				    		LxPortal.statusShow(sStatusMsg);
           				    		sStatusMsg = null;
           				    	}
           				    } 
			                outputFrame.dispose();
			                }
			        });
		// build the presentation panel
		Object o;
		try {
			o = PresentationPanel.makePanel(outputFrame, sTarget, 
				LxPortal.sCodeBase, true, connection, null);
		} finally {
			connection.closeLxmpConnection();
		}
		
		// restore the previous status message
		LxPortal.statusShow(sStatusMsg);
		// Clearing it keeps postProcessing and the close handler from restoring the status again.
		sStatusMsg = null;
		
		// makePanel returns a String for an error, or "#stop#" when the user stopped, which is not
		// reported. Otherwise it returns a PresentationPanel.
		if (o instanceof String) {
				// inform user
			String r = (String) o;
			outputFrame.dispose(); // no windows here
			if (r.equals("#stop#")) {
					// user escaped out - don't report 
			} else { // display error message
				sViewMesg = r;
			}
			return;
		} else { // should be a PresentationPanel object
			PresentationPanel pp = (PresentationPanel) o;
				
			outputFrame.getContentPane().add(pp);
			outputFrame.setVisible(true);
			outputFrame.show();
			outputFrame.toFront();
		}
	} // end of viewOutputContainer
    
}
