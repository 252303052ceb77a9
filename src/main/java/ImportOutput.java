/*
 * Provides a Swing panel where the user picks a local container file and a name prefix, then
 * uploads the file to the server on a background thread. actionPerformed handles both buttons:
 * Browse fills in the path and may derive a prefix, while Import checks the input and calls
 * startImportThread. That method sets a wait cursor, disables Import and starts ImportThread,
 * which calls LOC_ImportTar and writes the outcome text into sImportMesg. postProcessing then runs
 * on the event dispatch thread to restore the cursor, re-enable Import and show the message;
 * fCursor and sImportMesg are shared between these threads.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImportOutput extends JPanel implements ActionListener
 {	
	LxmpConnection serverobject = null;
	
	private WrappingLabel sop;
			
	/**
	 * Holds the frame whose cursor was switched to the wait cursor, so postProcessing can restore
	 * it and then null it.
	 */
	private Container fCursor;
	/**
	 * Written by the worker thread, then read and cleared by postProcessing on the event dispatch
	 * thread; at the end of a run, null means success.
	 */
	String sImportMesg;
	
	private String strFileName;
   
	private eSwingButton btnImport, btnBrowse;
	private eSwingTextField tfFileName;
	private eSwingTextField tfPrefix;
	
   private static final String sTitle = "Import Output";

   /**
    * Set true only after a successful import; nothing in this class resets it.
    */
   public boolean bRefresh = false;

	public ImportOutput ( LxmpConnection server, int nScreenWidth, int nScreenHeight )
	{
		serverobject = server;
	   	      
		setSize( nScreenWidth, nScreenHeight );

      String sInfoText =
       "Select a file that contains an output structure generated" +
       " before and saved via the Download option." +
       " Output structure(s) in the selected container" +
       " will be stored on the server" +
       " and can be viewed (and deleted again) via System Views.";

		final Container fFrame = new eSwingPanelFrame( new BorderLayout(), "Select Container" );
		sop = new WrappingLabel(sInfoText);
		sop.setBounds(15, 15, nScreenWidth-50, 90);

		JPanel jpText = new JPanel();
		jpText.setBounds(0, 0, nScreenWidth-75, 100);
		jpText.setLayout(new FlowLayout(FlowLayout.LEFT));
		jpText.add(sop);

		fFrame.add(jpText, BorderLayout.NORTH);


      Container fMainPanel = new JPanel(new BorderLayout());

      eSwingLabel btlContainer = new eSwingLabel("Container");
        
		tfFileName = new eSwingTextField ( "", 200, 23 );
      tfFileName.setToolTipText("Enter the name of a container");

		btnBrowse = new eSwingButton ("Browse");
		btnBrowse.setToolTipText("Browse to find a container");
		btnBrowse.addActionListener(this);

		JPanel jpFile = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		jpFile.add ( btlContainer );
		jpFile.add(tfFileName);
		jpFile.add(btnBrowse);
		jpFile.setSize ( nScreenWidth, nScreenHeight-252 );
      
      fMainPanel.add(jpFile, BorderLayout.CENTER);


      eSwingLabel btlPrefix = new eSwingLabel("Name Prefix");
		// Sizes the container label to the prefix label's preferred width at a height of 23.
		btlContainer.setSize(btlPrefix.getPreferredSize().width, 23);

		tfPrefix = new eSwingTextField ( "", 150, 23 );
      tfPrefix.setToolTipText("Enter prefix for server file name");

      JPanel jpPrefix = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		jpPrefix.add ( btlPrefix );
		jpPrefix.add(tfPrefix);

      fMainPanel.add(jpPrefix, BorderLayout.SOUTH);

      fFrame.add ( fMainPanel, BorderLayout.CENTER );

	
		btnImport = new eSwingButton ( "Import" );
		btnImport.setToolTipText("Store selected container on server for later viewing");
		btnImport.addActionListener ( this );

      JPanel jpButton = new JPanel ( new FlowLayout(FlowLayout.RIGHT, 5, 5) );
		jpButton.setSize(nScreenWidth, 50);
		jpButton.add(btnImport);
		fFrame.add(jpButton, BorderLayout.SOUTH);  				

		add ( fFrame );
	}

	/**
	 * Disabling Import keeps a second import from starting until postProcessing re-enables the
	 * button.
	 */
	private void startImportThread(String sPathName, String sPrefix)
	{
		fCursor = LxPortal.parentFrame;
		fCursor.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
		btnImport.setEnabled(false);

      new ImportThread(sPathName, sPrefix).start();
	}

	class ImportThread extends Thread
	{
		final String sPathName;
		final String sPrefix;

      public ImportThread(String sPathName, String sPrefix)
		{
			super("importer");
			this.sPathName = sPathName;
			this.sPrefix = sPrefix;
		}

		public void run()
		{
         // Clearing first matters because the success branch below is chosen only when no failure
         // text was set.
         sImportMesg = null; // reset

			try
			{
            if (!serverobject.LOC_ImportTar(sPathName, LxPortal.PROFILE, sPrefix))
            {
   				sImportMesg = "Failure importing container " + sPathName + ".";

               LxmpError lerrInfo = serverobject.getErrorInfo();
               String sDetails = null;

               if (lerrInfo != null)
               {
                  sDetails = lerrInfo.Text;

                  // keep only the part after the "OUT_IMPORT " marker
                  int n = sDetails.indexOf("OUT_IMPORT ");
                  // The 11 characters skipped are the length of "OUT_IMPORT ", so "E12 OUT_IMPORT
                  // bad header" becomes "bad header"; a marker at index 0 is not stripped.
                  if (n > 0)
                     sDetails = sDetails.substring(n+11);
               }

               if (sDetails != null)
      				sImportMesg += "\nDetails: " + sDetails + ".";
            }
			}	
			catch (IOException e)
			{
            // Exceptions without a message fall back to their class name, so the dialog always has
            // detail text.
            sImportMesg = e.getMessage();
            if (sImportMesg == null)
               sImportMesg = e.getClass().getName();
				sImportMesg = "Exception while importing container " + sPathName + ".\n" +
                          "Details: " + sImportMesg;
			}
         // Still null here only if LOC_ImportTar returned true and threw nothing.
         if (sImportMesg == null)
         {
            sImportMesg = "Container " + sPathName + " copied to server";
            bRefresh = true;
         }

         // Report the result on the event dispatch thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() { postProcessing(); }
         });
      }
	}
   
	/**
	 * Runs on the event dispatch thread through invokeLater, so Swing components are touched only
	 * from that thread.
	 */
	void postProcessing()
	{
		if (fCursor != null)
		{
			fCursor.setCursor( LxPortal.LxCursor );
			fCursor = null;
		}
		btnImport.setEnabled(true);

      if (sImportMesg != null)
      {
         MessageDialog.okMessage(sImportMesg);
         sImportMesg = null;
      }
	}

	public void actionPerformed(ActionEvent e)
	{
		Object btnSrc = e.getSource();

      String sPathName = tfFileName.getText().trim();

      // The prefix is checked before the path, so with both fields empty only the prefix prompt
      // appears.
      if (btnSrc == btnImport)
      {
			String sPrefix = tfPrefix.getText().trim();

         if (sPrefix.length() <= 0)
         {
            MessageDialog.okMessage(sTitle, "Please specify a prefix for the server file name.");
            return;
         }

         if (sPathName.length() <= 0)
         {
            MessageDialog.okMessage(sTitle, "Please specify the name of a container\n" +
                                               "or use the Browse button to find one.");
            return;
         }

         // n doubles as a flag, where 1 means a known extension. "out.tar.gz" gives n=3 and sExt
         // ".tar.gz", which is accepted. "out.tgz" (no ".tar") or "a.tar.bak" (sExt ".tar.bak")
         // ask the user for confirmation, and so does ".tar" at index 0.
         int n = sPathName.indexOf(".tar");
         if (n > 0)
         {
            String sExt = sPathName.substring(n).toLowerCase();

            n = -1;
            if (sExt.equals(".tar") || sExt.equals(".tar.gz") || sExt.equals(".tar.z"))
               n = 1;
         }
         if (n <= 0)
         {
         	// Any answer other than 0 from yesNoMessage cancels the import.
         	if (MessageDialog.yesNoMessage(sTitle, "Unexpected type of container "+sPathName+".\n" +
            	                                "Do you want to proceed?") != 0)
               return;
         }

         startImportThread(sPathName, sPrefix);
 	   	return;
		}

		if (btnSrc == btnBrowse)
		{
			File fStartDir;
			// Starts the chooser at the typed path if there is one, otherwise at the process
			// working directory.
			if (sPathName.length() > 0)
				fStartDir = new File(sPathName);
			else
				fStartDir = new File(System.getProperty("user.dir"));
        
			JFileChooser jfc = new JFileChooser(fStartDir);
        
			if (sPathName.length() > 0)
				jfc.setSelectedFile(fStartDir);
        
			int returnVal = jfc.showOpenDialog(this);
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return;
        
			String sSelectedFile = null;
			// If resolving the canonical path fails, the error is only logged and sSelectedFile
			// stays null, so the path field keeps its old text.
			try { sSelectedFile = jfc.getSelectedFile().getCanonicalPath(); }
			catch (IOException _e) { LxmpUtils.ConsMesg("++ ImportOutput: jfc failed" +_e.getMessage() ); }
			if (sSelectedFile != null && sSelectedFile.trim().length() > 0)
			{
				sSelectedFile = sSelectedFile.trim();
				tfFileName.setText(sSelectedFile);
			}

         // A prefix is derived only when the field is empty. For "/data/job-report.tar.gz", the
         // name after the last separator is "job-report.tar.gz"; text after the first "-" gives
         // "report.tar.gz"; text before the first "." gives "report". An "@" would cut the name
         // further, and each cut applies only when its character is found past index 0.
         if (tfPrefix.getText().length() <= 0)
         {
				int n = sSelectedFile.lastIndexOf(System.getProperty("file.separator"));
            if (n > 0)
            {
               String sPrefix = sSelectedFile.substring(n+1);

               n = sPrefix.indexOf("-");
               if (n > 0)
                  sPrefix = sPrefix.substring(n+1);

               n = sPrefix.indexOf(".");
               if (n > 0)
                  sPrefix = sPrefix.substring(0,n);

               n = sPrefix.indexOf("@");
               if (n > 0)
                  sPrefix = sPrefix.substring(0,n);

					tfPrefix.setText(sPrefix);
            }
         }
      }
   }
}
