import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;

import javax.swing.JDialog;

/**
 * The <code>CustomerDetailsDialog</code> class is a main class for the
 * <code>CustomerDetails</code> class. It creates the modal dialog which is used
 * to enter/edit customer details.
 * The dialog owner, title and import service string
 * are passed to the constructor during instantiation.
 */
public class CustomerDetailsDialog extends JDialog implements ActionListener {

	/** The contentPane of the <code>CustomerDetailsDialog</code> dialog. */
	Container contentPane;
	Container conPane;
	/** The Ok <code>eSwingButton</code> instance. */
	eSwingButton okButton;
	/** The Cancel <code>eSwingButton</code> instance. */
	eSwingButton cancelButton;
	eSwingButton nextButton;
	eSwingButton backButton;
//	Label for the panel
	eSwingLabel titleLabel;
		
	CustomerDetails customerDetails;
			
	eSwingPanel labelPanel, buttonPanel;

	int DIALOGWIDTH = 460;
	int DIALOGHEIGHT = 295;
	
	int iHbtn = 35;
	
	String customerData;

	private String emailAddr = null;
	
	/**
		Contains values that was specified for this dialog
	**/
	public String[] curData = null;
	
	eSwingPanelFrame mainPanel;
	CardLayout cardLayout;
	
	String regStrings= "str0";
	String regStrings1= "str1";
	
	Frame frm;
	
	
	/**
	 * Checks if the parameter string passed will
	 * only contain characters valid in machine names etc.
	 * @param	String	initString
	 *						String to be validated
	 * @return	boolean	true if the String contained only valid characters
	 */
	private boolean isValid(String initString) {

		// Only ASCII letters, digits and underscore pass, and the last character must not be an
		// underscore, so "host_1" is accepted while "host_" and "" are rejected.
		String cs="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
		int i, j;

		// A null argument throws NullPointerException here.
		j = initString.length();
		if(j > 0) {
			for(i=0;i<j;i++) {
				if(cs.indexOf(initString.charAt(i)) == -1) return false;
			}
			if(initString.charAt(j-1) == '_') return false;
		} else return false;
		return true;
	}
	
	/**
	 * Functionality for the XML DTD retrieval starts here 
	 */
	String impService;    	
    String xmlCustomerData = null;
	/**
		the DTD
	**/
	String xmlDtd;
    /**
	 * Reads the dtd string from the channels store on the server
	 * @param	platform	name of the dtd file in the store
	 */
	private void getXmlDtd(String platform) 	{
		BufferedReader iStreamReader;
		String inputLine;
		StringBuffer sBuffer;

		// xmlDtd stays null when the file is not on the server or the lookup throws, and
		// getDetails then returns null. If getFile returns null, xmlDtd becomes an empty string
		// instead.
		sBuffer = new StringBuffer();
		/*
			We have to get the data from the store
		*/
		
	    String s = "ChannelsStore";
		// The existence check uses "ChannelsStore/<platform>", while the download below adds a
		// leading slash.
		s = s + "/" + platform;
		xmlDtd = null;
		try {
			// see if it's on the server
			if (!LxPortal.lxmpLogin.isServerFile(s)) {
				return;
			}
			
			// it's on the server so try to download it

			iStreamReader = LxPortal.lxmpLogin.getFile("/" + s);

			if(iStreamReader != null) {
				try {
					while((inputLine = iStreamReader.readLine()) != null) {
						sBuffer.append(inputLine).append("\n");
					}
				} finally {
					LxPortal.lxmpLogin.closeFile(iStreamReader);
				}
			}			
		
			xmlDtd = sBuffer.toString();
			// Every line gets a newline, so a file ending in a blank line yields "\n\n". Only one
			// of them is trimmed, e.g. "x\n\n" becomes "x\n".
			if (!xmlDtd.endsWith("\n\n")) {
				return;
			}
		
			// remove the extra end-of-line char
			xmlDtd = xmlDtd.substring(0, xmlDtd.length()-1);
		} catch(Exception e) {
			// something bust - don't worry too much
			e.printStackTrace();
		}
	}
		
	/**
	CustomerDetailsDialog
	
	@param	Frame		parentFrame
			String		title
			String		impService
					import service string, may be null
	**/
	public CustomerDetailsDialog(Frame parentFrame, String title, String impService) {
		super(parentFrame,title,true);

        this.impService = impService;
		customerData = new String();
		
		
		setResizable(false);
		// The height adds the 35-pixel button strip to the 295-pixel card area, 330 in all. The
		// centering below uses 295 only.
		setSize(new Dimension(DIALOGWIDTH,DIALOGHEIGHT + iHbtn));
		
		setDialogLocation(DIALOGWIDTH, DIALOGHEIGHT);
		
		cardLayout = new CardLayout();

		mainPanel = new eSwingPanelFrame(DIALOGWIDTH, DIALOGHEIGHT, "Customer Details");
		
		mainPanel.setMinimumSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
		mainPanel.setPreferredSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
		mainPanel.setBounds(0,0,DIALOGWIDTH, DIALOGHEIGHT);
		mainPanel.setInsets(new Insets(10, 5, 5, 10));
		mainPanel.setLayout(cardLayout);
			
		labelPanel = new eSwingPanel(DIALOGWIDTH,DIALOGHEIGHT/12,false);
		labelPanel.setLayout(new FlowLayout());
				
		/*OK Cancel button panel starts here*/
		buttonPanel = new eSwingPanel(DIALOGWIDTH, iHbtn, false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setMinimumSize(new Dimension(DIALOGWIDTH, iHbtn));
		buttonPanel.setPreferredSize(new Dimension(DIALOGWIDTH, iHbtn));
		buttonPanel.setBounds(0,0,DIALOGWIDTH, iHbtn);
		

		customerDetails = new CustomerDetails(this.impService, this);
		
		okButton = new eSwingButton("OK");
		okButton.setToolTipText("Press here to end the editing of customer details");
		nextButton = new eSwingButton("Next>");
		nextButton.setToolTipText("Press here to go to the next screen");
		backButton = new eSwingButton("<Back");
		backButton.setToolTipText("Press here to go to the previous screen");
		cancelButton = new eSwingButton("Cancel");
		cancelButton.setToolTipText("Press here to cancel the edited customer details");
	
		titleLabel = new eSwingLabel("Please enter values in the textfields");
		
		buttonPanel.add(backButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);				
	
			
		contentPane = getContentPane();
		conPane = contentPane;
		
		// A dialog's parent is its owner, so this climb stops at the Frame passed to the
		// constructor, or at Swing's shared owner frame when that is null.
		while(true){
			if(conPane instanceof Frame)
				break;
			else
				conPane = conPane.getParent();
		}
		frm = (Frame) conPane;
		
		contentPane.setLayout(new BorderLayout());
			
		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
			
		mainPanel.add(customerDetails, "Please register now");
		
		okButton.addActionListener(this);
		nextButton.addActionListener(this);		
		backButton.addActionListener(this);
		backButton.setVisible(false);
		cancelButton.addActionListener(this);
		addWindowListener(new WEH(this));
		
		// With a single card added, next() stays on that card.
		cardLayout.next(mainPanel);

		// Existing values are loaded only when an import service string was given.
		if(this.impService != null)
				customerDetails.setExistingValues();

		backButton.setVisible(false);
		nextButton.setEnabled(false);
		nextButton.setVisible(false);
	
		doLayout();
	}
	
	private boolean isValidNumber(String sString) {
		String cs="0123456789";
		boolean inValid = false;
		
		// Returns true only for a non-empty string of ASCII digits, so "0042" passes while "" and
		// "4a" fail.
		int totalLength = sString.length();
		
		if(totalLength > 0) {
			for(int i=0;i<totalLength;i++) {
				if(cs.indexOf(sString.charAt(i)) == -1) return false;
			}
		
			if(sString.charAt(totalLength-1) != '_')
				inValid = true;
		}
		return inValid;						
	}
	
	
	public void setDialogLocation(int width, int height) {
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a box of the given size on the screen. On 1920x1080 with 460x295 the origin is
		// (730, 392).
		setLocation((scrSize.width - width)/2,(scrSize.height - height)/2);
	}    	
		
	/**
		getEmailAddr
		
		@return	String
				returns email address
	**/
	public String getEmailAddr(){
		return this.emailAddr;
	}	
	
	public void actionPerformed(ActionEvent eAct) {
		
//		When Ok button is pressed
		if(eAct.getSource() == okButton) {
			
			// The OK flag is set only while the values are checked here. It is cleared at the end
			// whether or not the dialog closes.
			bIsCanceled = false;
			customerDetails.setOKPressed(true);		
			
			if(customerDetails.isShowing()) {
				
				String sEmailAddr;
                if(this.impService == null){
                    
                    // A null result means the input was rejected, and the dialog stays open.
                    sEmailAddr = customerDetails.checkValues(true, false);
                    
                    if(sEmailAddr != null){
						this.emailAddr = sEmailAddr;
						customerDetails.storeInformation();
						curData = customerDetails.getCurrentValues();
						dispose();				
                    }
                       
                }else{
					customerDetails.lastParameterChanged();
					customerData = customerDetails.getParameters(true, true);
										
                    // getDetails needs customerData to be non-null. The DTD is fetched only after
                    // the parameters were accepted.
                    if(customerData!= null) {
						customerDetails.storeInformation();
						getXmlDtd("service_info.dtd");
						dispose();													
					}
				}				
			}
			customerDetails.setOKPressed(false);				
			return;				
		}
		
//		When cancel button is pressed
		if(eAct.getSource() == cancelButton){
			
			// Clearing customerData makes getDetails return null after a cancel.
			bIsCanceled = true;
			customerData = null;
			
			if(this.impService == null)
				this.emailAddr = customerDetails.getEmailAddress();	
				// Only the assignment above depends on impService; dispose and return always run.
				dispose();
				return;			
		}
	}
	
	/**
	Variable to check if dialog is canceled
	**/
	boolean bIsCanceled;
	
	/**
		wasCanceled
		
		@return	boolean
				returns the bIsCanceled value
	**/
	public boolean wasCanceled(){
		// True after Cancel or closing the window, until the next OK.
		return bIsCanceled;
	}
	
	/**
		setInitialValues
		
		@parameter	CustomerDetails	customerDetails
	**/
	public void setInitialValues(CustomerDetails customerDetails) {
		
		this.customerDetails.setInitialData(customerDetails);
		
	}		
	
	/**
	getDetails
	
	@return String
	**/
	public String getDetails() {
		
		// Returns null unless OK produced parameters and a DTD was read. The order is: DTD,
		// opening tag, server details (empty when absent), customer data, service details, closing
		// tag.
		if( (customerData != null) &&
		(xmlDtd != null)  ) {
			String serviceDetails=customerDetails.getServiceDetails(null);
			// get the existing server details if they exist
            String serverDetails = customerDetails.getServerDetailsXml();
            if (serverDetails == null) {
                serverDetails = "";
            }
			xmlCustomerData = xmlDtd + "<service_info>\n" + serverDetails +
					customerData + serviceDetails +
					"</service_info>\n";
		return xmlCustomerData;	
		}else 
			return null;
	}
	
	/**
	 Inner class for Attaching window event listener to the main dialog
	 @see WindowAdapter
	 */
	public static class WEH extends WindowAdapter {
		final CustomerDetailsDialog dialog;
		
		public WEH(CustomerDetailsDialog dialog) {
			super();
			this.dialog = dialog;
		}
		
		public void windowOpened(WindowEvent e) {

		}

		/**
		 Closing the window cancels and disposes the dialog.
		 */
		public void windowClosing(WindowEvent we) {
			// Closing the window acts like Cancel but leaves emailAddr unchanged.
			dialog.bIsCanceled = true;
			dialog.customerData = null;
			dialog.dispose();
		}
	}
}
