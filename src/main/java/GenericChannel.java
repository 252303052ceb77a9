/*
 * Drives a four-card wizard in which the user picks connections, checks them against a service
 * definition, and then runs or schedules a plan. init shows a loading label and starts a thread
 * whose run calls initializeSettings to open an LxmpConnection and build the card panels, then
 * swaps the label for the cards and the button panel. actionPerformed moves through the cards on
 * Back/Next/Finish, using checkServiceConnections and getDataOfSelectedConnections to fill the
 * parallel profile arrays that runExistingPlans turns into a plan. Failure and completion both end
 * by unloading the applet through the desktop listener.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GenericChannel extends eSwingApplet implements ActionListener,Runnable
{
   Container contentPane;

   JPanel mainPanel,wrpPanBck, wrpPanNxt;

   eSwingPanel execPanel, backPanel, nextPanel, conPanel, finalPanel,
               imagePanelBack, imagePanelNext, imagePanelFinal, imagePanelExec;

   eSwingLabel backLabel, nextLabel;

   eSwingButPanel btnPanel;

   WrappingLabel wrapLabel, wlConnections;

   eSwingPanel   imgPanBck,  imgPanNxt,  imgPanFinal, imgPanExec;
   
   /**
    * Final-card component holding the task name, the now/later choice and the schedule date read
    * by runExistingPlans.
    */
   NowLater nowLater;

   /**
    * Connection chooser on the second card; getDataOfSelectedConnections reads its selected
    * connections on each Next from that card.
    */
   ConnectionDummy conDum;

   Profile profile;
   
   /**
    * Selected connection folders; index i here matches index i in profileTypes, profileNames and
    * templateNames.
    */
   ConnectionFolder[] cFolds;

   /**
    * runPlanNames, profileTypes, profileNames and templateNames are parallel arrays of length
    * iNrSelected, rebuilt together when connections are read.
    */
   String host, runPlanNames[], profileTypes[], profileNames[], templateNames[],
   sPlanType, sPlanMode, typeTemp, tokenString, OpenMsg, text1,
   sPlanLists, sUserName;

   /**
    * True for plan type 1 or a "System Viewer" title; it then skips service-definition checks and
    * builds the plan from question vectors.
    */
   boolean bSysView = false;

   ServiceDefinition servDef;

   LxmpConnection lxmp;

   /**
    * iPlanType stays -1 without parameter 3, which takes the default branch in initializeSettings;
    * iPlanShow is passed to the progress display.
    */
   int port, width, height, iPlanType=-1, iPlanShow=-1, iNrSelected=0;

   URL urlHost;

   CardLayout card;

   Plan plan;

   StringTokenizer typeChecker;

   MultiplePlanCreator multiPlanCr;

   PlanProgressComponent planProCom;

   Frame frame;

   Container conPaneDlg, conPane;

   int tokenCount = 0;
   /**
    * Scratch value written by addBackSlashes on each call.
    */
   String temp1;
   private String sCurFile;
   /**
    * Assigned only as the last step of initializeSettings, so run treats a null value as failed
    * initialization.
    */
   eDesktopListener edl;
   /**
    * The index of caller to eSwingApplet of this class.(AppletIndex)
    */
   private long appletIndex;
   /**
    * The hostname and login name put together for unique ID.
    */
   private String uniqueString;

   private String hostName;

   String title = "General Tool/Service";

   /**
    * Placeholder shown by init until run replaces it with the built panels.
    */
   eSwingLabel loadLabel=new eSwingLabel("Loading");


/**
*  Two constants for panels with and without border.
*/
   private static final boolean bWithBorder = true;
   private static final boolean bWithoutBorder = false;

/**
*  Constant to define the dimension of the square image for status panels.
*/
   private static final int IMAGESIZE = 50;

/**
*  Constant to correct the difference between the width and height of the
*  browser window, and available drawing space.
*/
   private static final int HOFFSET = 30;

  /************************************************************************
  *
  *	Private variables
  *
  ***********************************************************************/


   private Folder fldCur;




  /************************************************************************
  *
  *	Public methods
  */

/**
*  The applet may have opend a connection to LxServer. At termination of the
*  program it is normally also destroyed (force closing a page for example).
*  Ending the process here, could save on memory.
*/
   public void destroy ()
   {
      // Stops the progress timer before the connection it uses is closed below.
      if ( planProCom != null )
      {
         planProCom.stopTimerThread();
         planProCom.postponedDelete();
         planProCom = null;
      }

      if ( lxmp != null )
      {
         lxmp.closeLxmpConnection ();
         lxmp = null;
      }

      // Clears the portal status line.
      LxPortal.statusShow ("");
   }


   /**
    *  Replaces each occurrence of strToRemove by a line break ('\r' for a
    *  backslash, '\n' otherwise) and drops the character that follows it.
    */
   public String addBackSlashes(String stringDeSlash, String strToRemove)
   {
      int i, Index, startIndx = 0;
      int[] positions;
      char temp;

      String stringSlash;
      StringBuffer buffer;

      buffer = new StringBuffer();

      // Without any occurrence the input string is returned unchanged.
      Index = stringDeSlash.indexOf(strToRemove);
	
	if(Index != -1)
		{
    		// Holds each occurrence index, terminated by -1; i1 ends as the number of occurrences.
    		positions = new int[stringDeSlash.length()];
		int i1=0;

    		positions[0] = Index;

    		// ++i1 is evaluated first, so the new slot is filled by searching from one past the
    		// previous position.
    		while(positions[i1] != -1)
    			positions[++i1] = stringDeSlash.indexOf(strToRemove, positions[i1-1]+1);
	
    		// Only the first character of strToRemove is used as the character to replace.
    		temp = stringDeSlash.charAt(Index);


		// A backslash becomes a carriage return; any other marker becomes a newline. Every
		// occurrence is replaced at once.
		if( strToRemove.equals("\\") )
      			stringSlash = stringDeSlash.replace(temp, '\r');
                else
     			stringSlash = stringDeSlash.replace(temp, '\n');
   
    		// Copies each segment up to and including the replaced character, then skips the one
    		// character after it. For "a\nb" (a, backslash, n, b) the text becomes "a\rnb",
    		// segment "a\r" is copied, and startIndx jumps to 3.
    		for(i = 0; i < i1; i++)
    		{
     			if(i == 0)
	 			temp1 = stringSlash.substring(0, positions[i]+1);
			else 
	 			temp1 = stringSlash.substring(startIndx, positions[i]+1);

	     		startIndx = positions[i] + 2;
	     		buffer.append(temp1);
    		}
    
    		// Appends the rest after the last skipped character; with "a\nb" this adds "b", giving
    		// "a\rb". Math.min keeps the start in range when the marker is the last character.
    		temp1 = stringSlash.substring(Math.min(startIndx, stringSlash.length()), stringSlash.length());
    		buffer.append(temp1);
    		stringDeSlash = buffer.toString();
	}
 
    	return stringDeSlash;
   }

   /**
    * Handles the wizard buttons. Card order is Back Panel, Next Panel, Now Later and Scan
    * Execution, so card.next and card.previous move one step along that order.
    */
   public void actionPerformed (ActionEvent ae)
   {
      String arg = ae.getActionCommand ();

      if (arg.equals ("<Back"))
      {
         // After stepping back, Back is disabled only on the first card, whose button is switched
         // from OK to Cancel.
         card.previous (mainPanel);

         btnPanel.setNextEnabled (true);
         if (backPanel.isShowing ())
         {
            btnPanel.setBackEnabled (false);
            btnPanel.okToCancel ();
         }
         btnPanel.setFinishEnabled (false);
         btnPanel.setCancelEnabled (true);
      }
      else if (arg.equals ("Next>"))
      {
         // Leaving the connection card needs a valid selection; checkServiceConnections also
         // refreshes iNrSelected, so the zero check must come after it.
         if (nextPanel.isShowing ())
         {
            if (!checkServiceConnections ()) return;
            if (iNrSelected == 0)
            {
               // Buttons are disabled while the modal message is open and enabled again
               // afterwards.
               toggleButtons (false);
               MessageDialog.okMessage (title,
		       "Please select at least one (valid) connection");
               toggleButtons (true);
               return;
            }
         }

         card.next (mainPanel);

         // True only after moving from the first card to the connection card.
         if (nextPanel.isShowing ())
         {
            // yesNoMessage returns 0 for yes; any other answer unloads the applet.
            if( !bSysView )
            if( MessageDialog.yesNoMessage( title, "Execution is not yet based " +
	       "on configuration node.\nDo you want to continue?" )!=0 )
            {
               dontProceed ();
               return;
            }

            conDum.checkMinimumConnections();
         }
         // On the final card Next is disabled and Finish enabled, so the execution card is reached
         // only through runExistingPlans.
         if (finalPanel.isShowing ())
         {
            btnPanel.setNextEnabled (false);
            btnPanel.setFinishEnabled (true);
            nowLater.requestFocus (0);
         }

         btnPanel.setCancelEnabled (true);
         btnPanel.setBackEnabled (true);
      }
      else if (arg.equals ("Cancel") || arg.equals ("OK"))
         dontProceed ();
      else if (arg.equals ("Finish"))
      {
	      int i = 0;
	      btnPanel.setNextEnabled( false );
	      // Plan names are looked up from the template and profile type of each selected
	      // connection, as read at the last Next from the connection card; the system viewer path
	      // uses question vectors instead.
	      if( !bSysView )
	      {		      
            runPlanNames = new String[iNrSelected];
				
            for (i=0; i<iNrSelected; i++)
            {
	       runPlanNames[i] = servDef.getPlanName( templateNames[i],
						      profileTypes[i], -1 );
            }
	      }
            runExistingPlans ();
      }
   }

  /************************************************************************
  *
  *	Private methods
  */

/**
*  Unloads this applet from the desktop.
*/
   private void dontProceed ()
   {
      // Any failure while unloading is only printed.
      try{
          edl.unloadContent( getIndex() );
      }catch(Exception e){
        System.out.println("Error"+e);
      }
   }


   /**
    * Sets Next, Back and Cancel together, leaving Finish as it is.
    */
   private void toggleButtons (boolean bToggle)
   {
      btnPanel.setNextEnabled (bToggle);
      btnPanel.setBackEnabled (bToggle);
      btnPanel.setCancelEnabled (bToggle);
   }

  /**************************************************************************
     *
     *        This method is an invitation to run the service chosen by the user
     *
     *************************************************************************/

   private void runExistingPlans ()
   {
      String sPlanName, sPlanTitle;
      String errorString = null, sExecTime = "Now";
      int iPos, errLevel, iAsk, iAnswer, taskagentFlag = 1 ;
      eTask task;
      boolean scheduling = false, useTaskExecutor = false;

	// validateName returns an error message to show, or null when the name is acceptable.
	String tempPlName = nowLater.validateName();
		if (tempPlName != null)
		{
		 MessageDialog.okMessage (title, tempPlName);
		 return;
		}

      // Any choice other than "now" needs a calendar date. Scheduling then goes through the task
      // executor when LxPortal enables it, which also turns off the execution limit check below.
      if( ! nowLater.getRadioValue().equalsIgnoreCase("now") )
      {
       sExecTime = nowLater.getPlanDate(true);
	if ( sExecTime == null || sExecTime.trim().length()<=0 )
	{
	 MessageDialog.okMessage (title, "Please choose a date from the calendar.");
	 return;
	}
	else
	{
	 useTaskExecutor = LxPortal.useTaskExecutor;
        taskagentFlag = useTaskExecutor ? 0 : 1 ;
	 scheduling = true;
	}
      }

      try
      {
         // Everything from here to execution shares one try block, so any exception re-enables
         // Back, Finish and Cancel.
         lxmp.openLxmpConnection ();
         hostName = lxmp.getIPAddress ();
         uniqueString = "@" + sUserName + "@" + hostName;

         sPlanName = nowLater.getPlanName( );
         multiPlanCr = new MultiplePlanCreator (sPlanName, lxmp);

         btnPanel.setFinishEnabled (false);
         btnPanel.setBackEnabled (false);
         btnPanel.setCancelEnabled (false);

         // The system viewer adds one question vector per connection and never applies the
         // execution limit; connections without questions are reported and skipped.
         if( bSysView )
         {
            taskagentFlag = 0;
            for (iPos = 0; iPos < iNrSelected; iPos++)
            {
               Vector qVec = TestTree.getQuestionsFromProfile( cFolds[iPos]);
               String sProfName = profileNames[iPos];
               if (qVec == null)
                  MessageDialog.okMessage("No questions present for connection "
						+ sProfName + ".");
               else
	          multiPlanCr.addQuestionVector (sProfName, qVec);
            }
         }
         else
         for (iPos = 0; iPos < iNrSelected; iPos++)
         {
            // Connections without a matching plan name are left out of the combined plan.
            if (runPlanNames[iPos] != null)
	       multiPlanCr.appendData(runPlanNames[iPos],profileNames[iPos],"$");
         }

         // errLevel: 0 = no problem, 1 = execution limited, 4 = plan not created
         errLevel = 0;
         iAsk = -1;

         try
         {
            // A creator failure leaves plan unset and sets errLevel 4. Messages containing
            // "already existing" are replaced with a prompt to choose another name.
            plan = multiPlanCr.getPlan ("");
         }
         catch(MPCException mpcException)
         {
            errLevel = 4;

		errorString = mpcException.getMessage();
            if(errorString == null)
		errorString = "Task "+sPlanName+": unspecified error.";
		if(errorString.indexOf("already existing") >= 0)
			errorString = "Task "+sPlanName+" already exists for "+
					LxPortal.PROFILE
					+".\nPlease use another task name.";
       }

  /**
*	Limited number of Scan executed at the LxPortal center
   */

         if ( errLevel == 0 && taskagentFlag != 0 )
         {
            // limitExecution returns null when there is no limit, or a pair of a flag and a
            // message; flag "0" means the user may choose to continue.
            String muldata[] = plan.limitExecution( title, scheduling );
            if ( muldata != null )
            {
               errorString = muldata[1];
		if( muldata[0].equals("0") )
		   iAsk = 0;
		errLevel = 1;
            }
         }

         if ( errLevel != 0 )
         {
            // A "yes" answer sets iAnswer to 0 and lets a limited execution go ahead; a "no"
            // answer or a message-only limit aborts.
            if ( iAsk == 0 )
            {
               iAnswer = 0;
               //value "0" is "yes". value "1"is "no".
               if ( MessageDialog.yesNoMessage(title, errorString) != 0 )
                  iAnswer = -1;
            }
            else
            {
               MessageDialog.okMessage (title, errorString);
               iAnswer = -1;
            }

	    	 if(iAnswer < 0)
	    	 {
            	    // Only errLevel 1 has a created plan, so a failed creation (4) skips close and
            	    // delete.
            	    if(errLevel < 3)
            	    {
                	plan.closePlan();
                	plan.deletePlan();
            	    }

		    btnPanel.setBackEnabled (true);
        		btnPanel.setFinishEnabled (true);
        		btnPanel.setCancelEnabled (true);
   
	    		return;
		 }
         }

         // From this point Cancel becomes OK, because a plan is about to run.
         sPlanTitle = sPlanName + "- "+title;
         btnPanel.cancelToOk();

	 // When the task executor accepts the task, the local plan is closed and the applet unloads.
	 // If it refuses, execution falls back to executePlan below.
	 if( useTaskExecutor )
	 {
            task=new eTask("0;taskname="+sPlanName+"@"+sUserName+"@"+LxPortal.sHostName);
            String parms = sUserName + "@" + LxPortal.sHostName + ";" + sPlanTitle
				+ ";" + sPlanMode;
	    if( task.createTask( lxmp, sExecTime, parms, title ) )
	    {
		   	try{ plan.closePlan(); } catch(Exception ignore){}   	//for killing the plan
			   	showTaskStart();
			   	return;
	   	}
	 }
         // A scheduled plan only shows the start notice and unloads. An immediate run moves to the
         // Scan Execution card and hands the plan to the progress component.
         if (plan.executePlan (sUserName, sPlanTitle, sPlanMode, sExecTime))
  	 {
            if ( scheduling ) { showTaskStart(); return; }

            card.next (mainPanel);
            planProCom.showPlanProgress (plan, iPlanShow, getAppletContext(), getTreeMenuPane());
         }
         btnPanel.setCancelEnabled (true);
      }
      catch(Exception le)
      {
	// A null exception message is replaced by a fixed text before it is shown.
	String err = le.getMessage();
	if ( err == null ) err = "Exception in GenericChannel.java";
         MessageDialog.okMessage ( title, err );
         le.printStackTrace();
         btnPanel.setBackEnabled (true);
         btnPanel.setFinishEnabled (true);
         btnPanel.setCancelEnabled (true);
      }   
   }



  /**************************************************************************
     *
     * This method is called to check if the user has selected a profile from
     * the permitted set according to the service requested by the user
     *
  ************************************************************************/

   private boolean checkServiceConnections ()
   {
      String sQueries = "";
      String strToRet[];
      String sOptional;

      // Re-reads the selection first, so the arrays always reflect the current chooser state.
      getDataOfSelectedConnections ();
      if( bSysView )
         return( true );

      // Groups are reset, then each connection selects its group. A negative result only adds a
      // warning line and does not block.
      servDef.resetGroups();
      for (int i = 0; i < iNrSelected; i++)
         if ( servDef.selectGroup( templateNames[i], profileTypes[i], 0 ) < 0)
	 sQueries += "Selected profile " + profileNames[i]
		+ " will not be investigated.\n";

	 // A non-null result means a required connection is missing. Its first element is shown and
	 // the step is refused.
	 strToRet = servDef.checkMandatoryConnections( 0 );

	 if( strToRet != null )
	 {
	    MessageDialog.okMessage( title, strToRet[0] );
	    return(false);
	 }

      // With no optional-connection remark and no warnings the step passes silently; otherwise the
      // combined text is asked as a yes/no question, and 0 means yes.
      sOptional = servDef.checkOptionalConnections( );
      if( sOptional == null )
	 if( sQueries.length() > 0 )
	    sOptional = sQueries;
	 else
	    return( true );

      sOptional += "Do you want to continue?";
      if( MessageDialog.yesNoMessage( title, sOptional ) == 0 )	       
	 return( true );
      return( false );
   }
  /*************************************************************************************
    *
    *	 This method is invocked to retrieve the details of the Connections selected by
    *   the user such as connection name and type etc.
    *
  *******************************************************************************************/
    
   private void getDataOfSelectedConnections ()
   {
      // A null result sets the count to 0 but leaves the arrays from the previous read unchanged.
      cFolds = conDum.getAllConnections();

      iNrSelected = 0;
      // Each folder's connection profile supplies the type, name and template at the same index.
      if( cFolds != null )
      {
         iNrSelected = cFolds.length;	 
	 profileTypes = new String[iNrSelected];
	 profileNames = new String[iNrSelected];
         templateNames = new String[iNrSelected];

	 for( int i=0; i<iNrSelected; i++ )
	 {	 
	    profile = cFolds[i].getConnectionProfile();
	    profileTypes[i] = profile.getProfileType();
	    profileNames[i] = profile.getProfileName();
            templateNames[i] = profile.getProfileTemplate();
	 }         
      }
   }


   public void run()
   {
      // Runs on the thread started by init, so building the panels does not block the caller of
      // init.
      initializeSettings();
      // edl is still null only if initializeSettings returned early. The listener is then fetched
      // just to unload this applet.
      if(edl==null){
       edl=getDesktopListener();
       edl.unloadContent(appletIndex);
       return ;
      }

      // The loading label is swapped for the card panel and the buttons in one block, followed by
      // validate so the new layout shows.
      synchronized(this){
          contentPane.remove(loadLabel);
          contentPane.add( mainPanel, BorderLayout.CENTER );
          contentPane.add( btnPanel, BorderLayout.SOUTH );
          contentPane.validate();
      }
   }

  /**
     *
     *   Shows a loading label, determines the title and starts the thread
     *   that initializes the settings and builds the panels.
     *
     */


	public void init()
	{
      contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());
      loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
      contentPane.add(loadLabel,BorderLayout.CENTER);


      // Created here but started only after the title is settled, since initializeSettings uses
      // the title in its label text.
      Thread t=new Thread(this,"GenericChannel");

		LxActionListener al = getTreeMenuPane();
		fldCur=null;
		// The applet's own folder takes precedence over the tree menu's current selection; its
		// name becomes the default title.
		if(super.getFolder()!=null){
            fldCur=(Folder)super.getFolder();
	 	}else if(al != null ){
            fldCur = (Folder)al.getCurrentSelection();
		}

	 	if(fldCur!=null){
	       title   = fldCur.lxFolderName;
	 	}

        String s;
        // Parameter 1, when present, overrides the folder name as the title.
        if ((s = getParameter (1)) != null)
        {
         title   = s;
        }
      setVisible(true);
      t.start();
	}
	
	
  /**
     *
     *   This method is used to initialize the settings of various variables.
     *   Some settings are taken from the parameters of the applet.
     *   It also creates various panels required for the implementation of
     *   the user interface.
     *
     */

	private void initializeSettings()
	{
      // Stored so that run and showTaskStart can unload this applet by its index.
      appletIndex = getIndex();
      loadLabel.setText("Initializing settings for "+title+"...");

		Image image = null;

     /**
      *  Making the connection used for the service definition and the plans.
      */

		try
		{
			// A failed connection returns before edl is set, which run detects.
			lxmp = new LxmpConnection ( super.getOutPost() );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}



     /**
     *	Take the dimensions of the applet.
     */

		width = this.getBounds().width;
		height = this.getBounds().height;


  /**
     *  Take the values of the parameters defined in the HTML page. These are :
     *  0  : Text shown at front page.
     *  1  : Title.
     *  3  : Type of plan (Download etc.)
     *  4  : Service definition.
    */

		String sPlType = getParameter (3);
		// Parameter 3 selects the plan type: 0 downloads with show mode 2, 1 is the system viewer
		// with show mode 1, and anything else displays with show mode 2.
		if( sPlType != null )
			iPlanType = Integer.parseInt (sPlType);

		switch (iPlanType)
		{
			case 0:
				sPlanMode = "Download";
				iPlanShow = 2;
		 		break;
			case 1:
				sPlanMode = "Display";
	   			iPlanShow = 1;
				bSysView = true;
	   			break;
			default:
				sPlanMode = "Display";
		   		iPlanShow = 2;
				// Without plan type 1, the title "System Viewer" alone switches on the system
				// viewer mode.
				if( title.equals( "System Viewer" ) )
				{
	   	     			iPlanShow = 1;
				  	bSysView = true;
				}
				break;
		}

		// Parameter 4 names the plan lists used by the service definition. If that fails, a
		// message is shown and initialization stops before edl is set.
		sPlanLists = getParameter (4);
		try
		{
			servDef = new ServiceDefinition( sPlanLists, lxmp );
		}
		catch( Exception se )
		{
			MessageDialog.okMessage( title, "Initialization failure.\n" +
						se.getMessage() );
			return;
		}		   				   

    		sUserName = LxPortal.PROFILE;
   
		btnPanel  = new eSwingButPanel();

		// Walks up the parents to the enclosing Frame, which is handed to ConnectionDummy.
		conPane = contentPane;
		while( !( conPane instanceof Frame)) conPane = conPane.getParent();
	
		if( conPane instanceof Frame){
			frame = (Frame) conPane;
		}
		else{
			frame = LxPortal.parentFrame;
		}
		// Connection editing is offered only outside the system viewer; remote use also disables
		// the chooser buttons.
		conDum = new ConnectionDummy (getTreeMenuPane(),
				image, servDef, lxmp.getHostName(),
				lxmp.getPort(),
				(!bSysView), frame,
				title,fldCur
				);
		
		if(super.isRemote()){
			conDum.disableButtons();
		}
		
      		conPanel = new eSwingPanel( false );
		execPanel = new eSwingPanel( true );
		execPanel.setLayout( new BorderLayout() );

		finalPanel = new eSwingPanel( true );
		finalPanel.setLayout( new BorderLayout() );
		conPanel.setLayout(new BorderLayout());

  	/**
     	*  Creating the panels for showing the image on top of the layout. First the
     	*  Back-panel, then the Next-panel, then the Final- panel, then the Exec
     	*  screen.
     	*/

		int iPanHeight = height - HOFFSET - IMAGESIZE;

		// Each side image column is IMAGESIZE wide and iPanHeight tall; with an applet height of
		// 400 that is 400 - 30 - 50 = 320.
		imgPanBck   = new eSwingPanel( IMAGESIZE, iPanHeight, true );
		Dimension dim = new Dimension( IMAGESIZE, iPanHeight );
		imgPanBck.setMinimumSize( dim );
		imgPanBck.setPreferredSize( dim );
		imgPanBck.setBounds( 0, 0, IMAGESIZE, iPanHeight );

		imgPanNxt   = new eSwingPanel( IMAGESIZE, iPanHeight, true );
		imgPanNxt.setMinimumSize ( dim );
		imgPanNxt.setPreferredSize ( dim );
		imgPanNxt.setBounds( 0, 0, IMAGESIZE, iPanHeight );

		imgPanFinal   = new eSwingPanel( IMAGESIZE, iPanHeight, true );
		imgPanFinal.setMinimumSize ( dim );
		imgPanFinal.setPreferredSize ( dim );
		imgPanFinal.setBounds( 0, 0, IMAGESIZE, iPanHeight );

		imgPanExec   = new eSwingPanel ( IMAGESIZE, iPanHeight, true );
		imgPanExec.setMinimumSize ( dim );
		imgPanExec.setPreferredSize ( dim );
		imgPanExec.setBounds( 0, 0, IMAGESIZE, iPanHeight );

    		wrpPanBck = new JPanel();
    		wrpPanBck.setBounds( 0, 0, ( width-IMAGESIZE-10 ), iPanHeight );
    		wrpPanNxt = new JPanel();


		wrpPanBck.setLayout( new FlowLayout ( FlowLayout.LEFT ) );
	     	wrpPanNxt.setLayout( new FlowLayout ( FlowLayout.LEFT ) );

		imgPanBck.setLayout(new BorderLayout());
		imgPanNxt.setLayout(new BorderLayout());
		imgPanFinal.setLayout(new BorderLayout());
		imgPanExec.setLayout(new BorderLayout());

		nextLabel = new eSwingLabel("Next");

     	/**
     	*  Creating the objects that hold front-page messages and titles. Text can
     	*  be defined in the parameters definition of the HTML page.
    	*/

		OpenMsg = LxPortal.getWelcomeMsg( getParameter (0), lxmp );
        	text1  = "Existing connections";

		imagePanelBack = new eSwingPanel( false );
		imagePanelBack.setLayout( new FlowLayout ( FlowLayout.LEFT ) );
		imagePanelNext = new eSwingPanel( IMAGESIZE, iPanHeight, false );
		imagePanelNext.setLayout( new FlowLayout ( FlowLayout.LEFT ) );
		imagePanelFinal = new eSwingPanel( IMAGESIZE, iPanHeight, false );
		imagePanelFinal.setLayout( new FlowLayout ( FlowLayout.LEFT ) );
		imagePanelExec = new eSwingPanel( IMAGESIZE, iPanHeight, false );
		imagePanelExec.setLayout( new FlowLayout ( FlowLayout.LEFT ) );

		if( image != null )
		{
			imagePanelBack.setWallPaper( image );
			imagePanelBack.setBackground( Color.white );

			imagePanelNext.setWallPaper( image );
			imagePanelNext.setBackground( Color.white );

			imagePanelFinal.setWallPaper( image );
	      	   	imagePanelFinal.setBackground( Color.white );

	      	   	imagePanelExec.setWallPaper( image );
			imagePanelExec.setBackground( Color.white );  
		}

		// Each backslash in the welcome text, together with the character after it, becomes a
		// carriage return before wrapping.
		OpenMsg = addBackSlashes(OpenMsg, "\\");

		wrapLabel = new WrappingLabel(OpenMsg);
		
		wrapLabel.setBounds ( 0, 0, (width-IMAGESIZE-30), iPanHeight );
    		wlConnections = new WrappingLabel(text1);
		setStyle("Generic Scan");

		contentPane.setLayout(new BorderLayout());
		backPanel = new eSwingPanel( true );
		backPanel.setLayout( new BorderLayout() );

      	/*
     	*  Here the Back-screen is constructed.
     	*/

     		imgPanBck.add( imagePanelBack, BorderLayout.CENTER );
		wrpPanBck.add(wrapLabel);
		backPanel.add( wrpPanBck, BorderLayout.CENTER );
		backPanel.add( imgPanBck, BorderLayout.WEST );

     	/*
     	*  Here the Next-screen is constructed.
     	*/

		nextPanel = new eSwingPanel( true );
		nextPanel.setLayout( new BorderLayout() );

     		imgPanNxt.add( imagePanelNext, BorderLayout.CENTER );
		wrpPanNxt.add(wlConnections);
		nextPanel.add( imgPanNxt, BorderLayout.WEST );

     		conDum.setBounds( 0, 0, 300, 150 );

     		conPanel.add( wrpPanNxt, BorderLayout.NORTH );
    		conPanel.add( conDum, BorderLayout.CENTER );
		nextPanel.add( conPanel, BorderLayout.CENTER );

     	/*
     	*  Here the Exec-screen is constructed.
     	*/

		imgPanExec.add( imagePanelExec, BorderLayout.CENTER );
		execPanel.add(imgPanExec, BorderLayout.WEST);

      	planProCom     = new PlanProgressComponent(450, lxmp, false, fldCur);
      	if( bSysView )
            	planProCom.enableSaveButton ();

      		execPanel.add (planProCom, BorderLayout.CENTER);

		mainPanel = new JPanel();
		// The order in which cards are added below sets the Next/Back sequence used by
		// actionPerformed.
		card = new CardLayout( 5, 5 );
		mainPanel.setLayout( card );
		mainPanel.add( backPanel, "Back Panel" );
		mainPanel.add( nextPanel, "Next Panel" );

     	/*
     	*  Here the Final-screen is constructed.
     	*/

      		nowLater = new NowLater( null, btnPanel );

		imgPanFinal.add( imagePanelFinal, BorderLayout.CENTER );
		finalPanel.add( nowLater, BorderLayout.CENTER );
		finalPanel.add( imgPanFinal, BorderLayout.WEST );

		mainPanel.add( finalPanel, "Now Later" );
      		mainPanel.add( execPanel, "Scan Execution" );

		// Finish and Back start disabled, so the first card allows only Next and Cancel.
		btnPanel.addSwingButPanelListener( this );
		btnPanel.setFinishEnabled( false );
		btnPanel.setBackEnabled( false );
        	// Setting edl last marks initialization as complete for run.
        	edl=getDesktopListener();
	}

   private void showTaskStart()
   {
      // Shows the scheduled date from the final card, then unloads the applet, since nothing more
      // runs here.
      MessageDialog.okMessage ("Task Executed Later", "Task will get executed on " +
		nowLater.getPlanDateString() + ".");

	edl.unloadContent( appletIndex );
   }

}
