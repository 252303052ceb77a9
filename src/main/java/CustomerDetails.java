/*
 * Lets a user edit and store a customer's personal details in a Swing panel of thirteen label and
 * text field pairs, loading earlier values from the profile's CustomerDetails.txt through
 * LxPortal.lxmpLogin. Stored values live in initialDetails: three extra slots followed by the
 * thirteen field slots. Focus and key events filter input and validate it into data. getParameters
 * then revalidates every field, copies the results to dataPos, and either reports the first bad
 * field or builds tag text with GenerateTags. storeInformation writes dataPos back to the file
 * when it differs from initialDetails.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The instance registers itself as focus and key listener on every text field, so one object
 * tracks which field is being edited across all of them.
 */
public class CustomerDetails extends JPanel implements FocusListener,KeyListener
{
	/**
	 * label, text and data are parallel arrays indexed by the INX_ constants, which follow the
	 * order of labelNames and tagNames.
	 */
	eSwingLabel[] label;
	eSwingTextField[] text;
	JPanel        panel;

	private int FIRSTCOLUMN = 1;
	private int SECONDCOLUMN = 2;

	private static final int INX_LASTNAME  = 0;
	private static final int INX_FIRSTNAME = 1;
	private static final int INX_FUNCTION  = 2;
	private static final int INX_COMPANY   = 3;
	private static final int INX_ADDR1     = 4;
	private static final int INX_ADDR2     = 5;
	private static final int INX_CITY      = 6;
	private static final int INX_STATE     = 7;
	private static final int INX_COUNTRY   = 8;
	private static final int INX_ZIPCODE   = 9;
	private static final int INX_PHONE     = 10;
	private static final int INX_FAX       = 11;
	private static final int INX_EMAIL     = 12;

	/**
	 * A 1 marks a field that may stay empty; only Address2, index 5, is optional, and
	 * getParameters stores "" for it instead of reporting an error.
	 */
	private static final int iOptionalFields[] =
		{ 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Names of the three leading slots of initialDetails; they have no text field and
	 * storeInformation writes them ahead of the field tags.
	 */
	private static final String[]  tagExtra =
								new String [] {"extid","E-mail","contractno"};

	private static final String[]  labelNames =
								new String [] {"Last Name","First Name",
												"Function","Company","Address1",
												"Address2","City","State",
												"Country","Zip Code","Phone",
												"Fax","E-mail"};

	/**
	 * Tag names in field order, used both as keys in the stored file and as element names in the
	 * customerdetails tag text.
	 */
	private static final String[]  tagNames =
								 new String [] { "lastname","firstname",
                                                 "function","company",
                                                 "address1","address2",
                                                 "city","state",
                                                 "country","zipcode","phone",
                                                 "fax","email"} ;

	private static final String[]  tagsServiceData =
									new String [] {"service","date",
													"partner","ellesinfo"};

	private static final int INX_SERVICE = 0;
	private static final int INX_DATE = 1;
	private static final int INX_PARTNER = 2;
	private static final int INX_VERSION = 3;

	private String sPartner;
	String tempData;
	/**
	 * data holds values accepted by the validators, null where a field has not passed; dataPos is
	 * the copy completed by getParameters, with "" for empty optional fields.
	 */
	String[] data;
	String[] dataPos;
	public String emailAddr = null;

	/**
	 * Each row is read as hostname, server type, status, portal version and an optional filename,
	 * in that column order.
	 */
	private String[][] serverDetails;

	/**
	 * editedIndex is the field currently holding focus and previousIndex the field to validate
	 * next; -1 means none.
	 */
	private int editedIndex = -1;
	private int previousIndex = -1;

	/**
	 * Set when a field's text is null while another field is edited; the next focusGained clears
	 * it and skips one validation.
	 */
	boolean enableFocus;

	eSwingLabel headLabel;
	JPanel      headPanel;
	JPanel      detailPanel;

	String dateString;
	String service;
	String sVersionInfo;
	String profName;

	PrintWriter pw;

	/**
	 * Three tagExtra slots followed by the thirteen tagNames slots; this is the stored baseline
	 * that dataUnchanged compares dataPos against.
	 */
	String initialDetails [];
	String strVersionInfo = "";

	/**
	 * True while getParameters moves focus to a bad field, so focusGained does not validate during
	 * that move.
	 */
	boolean fromFormCheck = false;

	boolean okPress = false;

	/**
	 * The previous/edited pair seen by the last focusGained; -2 never equals a real index or -1,
	 * so the first event is never skipped.
	 */
	int editIndex1 = -2;
	int editIndex2 = -2;

	Container parentFrame;

	/**
	 * Returns sixteen entries in initialDetails layout: the extra slots from initialDetails, then
	 * the dataPos values, so it reflects the last getParameters run rather than the text fields.
	 */
	public String [] getCurrentValues()
	{
		int nEndIndex;
		int nOffset;

		String tagValues [] = new String[tagExtra.length + tagNames.length];

		for (int i=0; i<tagExtra.length; i++)
			tagValues[i] = initialDetails[i];

		nEndIndex = tagExtra.length + tagNames.length;
		nOffset = tagExtra.length;

		for (int i=nOffset; i<nEndIndex; i++)
			tagValues[i] = dataPos[i-nOffset];

		return tagValues;
	}

	/**
	 * Removes one pair of surrounding double quotes and maps null or empty to ""; for example
	 * "abc" with quotes becomes abc, while text quoted at one end only is returned unchanged.
	 */
	private String stripQuotes(
						final String strValue
	)
	{
		String value  = strValue;

		if ((value == null) || (value.length() == 0))
			return "";

		int nLastPos = value.length();

		if ((value.charAt(0) == '"') && (value.charAt(nLastPos-1) == '"'))
			value = value.substring(1, nLastPos-1);

		return value;
	}

	/**
	 * Returns null until setServerDetails has supplied rows; otherwise emits one server element
	 * per row, adding a filename child only when the fifth column is non-null.
	 */
	public String getServerDetailsXml()
	{
		StringBuffer sb = null;

		if (serverDetails != null)
		{
			sb = new StringBuffer();
			sb.append("\t<servers>\n");
			for (int i=0; i<serverDetails.length; i++)
			{
				sb.append("\t   <server").append
						(" hostname=\"").append(serverDetails[i][0]);
				sb.append("\" servertype=\"").append(serverDetails[i][1]);
				sb.append("\" status=\"").append(serverDetails[i][2]).append("\"\n");

				sb.append("\t\tportalversion=\"").append(serverDetails[i][3])
						.append("\">\n");
				if (serverDetails[i][4] != null)
					sb.append("\t\t<filename>").append(serverDetails[i][4]).append("</filename>\n");
				sb.append("\t   </server>\n");
			}
			sb.append("\t</servers>\n");
		}
		return (sb == null) ? null : sb.toString();
	}

    // validateOthers
    // Use this to check each field if applicable and enable the focus

    private void validateOthers()
    {
		if (previousIndex < 0)
			return;

		tempData = text[previousIndex].getText();
		if (tempData != null)
		{
			// Blank text leaves data untouched, so getParameters, which resets data to null first,
			// sees a blank required field as missing.
			tempData = tempData.trim();
			if (tempData.length() > 0)    // there is text entered
				data[previousIndex] = tempData;
		}
		else
		if (previousIndex != editedIndex)  // then enable the focus
			enableFocus = true;
    }

	public void keyPressed(KeyEvent ke){}

	/**
	 * Compares each dataPos entry with the matching field slot of initialDetails, offset by the
	 * three extra slots; the initialDetails slots must be non-null.
	 */
	private boolean dataUnchanged() {
		for (int i=0; i<dataPos.length; i++) {
			if(!initialDetails[i + tagExtra.length].equals(dataPos[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Expects dataPos to hold the values of a successful getParameters run. Writes sixteen tag =
	 * "value" lines in the form getExistingValues parses; a nonzero writeFile result or an
	 * exception shows a dialog and leaves initialDetails as it was.
	 */
	public void storeInformation()
	{
		if(dataUnchanged()) {
			return;
		}

		String strFile = "profiles/" + profName + "/CustomerDetails.txt";
		try {
			Vector v = new Vector();
			v.addElement(tagExtra[0] + " = \"" + getDataString(0) + "\"");
			v.addElement(tagExtra[1] + " = \"" + getDataString(1) + "\"");
			v.addElement(tagExtra[2] + " = \"" + getDataString(2) + "\"");
			for (int i=0; i<tagNames.length; i++)
				v.addElement(tagNames[i] + " = \"" + dataPos[i] + "\"");

			if(LxPortal.lxmpLogin.writeFile(v, strFile) != 0) {
				callMessageDialog("Failed to write " + strFile);
				return;
			}
			// The stored values are now the ones later edits are compared against.
			for (int i=0; i<tagNames.length; i++)
				initialDetails[i + tagExtra.length] = dataPos[i];
		}
		catch(Exception e) {
			e.printStackTrace();
			callMessageDialog("Failed to write " + strFile);
		}
	}

	/**
	 * Only when no stored values exist, creates sixteen "" slots so later comparisons and writes
	 * have defaults; an existing array is kept.
	 */
	private void initInitialValues()
	{
		if(initialDetails == null) {
			initialDetails = new String[tagExtra.length + tagNames.length];
			for(int i=0; i<initialDetails.length; i++) {
				initialDetails[i] = "";
			}
		}
	}

	// Checks the details and returns the email address

	public String checkValues(boolean messageFlag, boolean fromTag)
	{
		// Gives emailAddr only when getParameters returns exactly "OK", which in the code shown is
		// its result when validation passes with fromTag false.
		String result = getParameters(messageFlag, fromTag);
		if((result == null) || !result.equals("OK")) {
			return null;
		}
		else {
			return emailAddr;
		}
	}

	/**
	 * Dispatches on previousIndex, the field just left: phone and e-mail have their own checks,
	 * every other field accepts any non-blank text, and -1 does nothing.
	 */
	private void validateFields()
	{
		if(previousIndex==INX_PHONE)
		{
			validatePhone();
		}
		else if(previousIndex==INX_EMAIL)
		{
			validateEmail();
		}
		else if(previousIndex >= 0)
			validateOthers();
	}

	public void callMessageDialog(String message)
	{
		MessageDialog.okMessage("Customer Details",message,parentFrame);
	}

    public void setServerDetails(String [][] serverDetails)
    {
		this.serverDetails = serverDetails;
    }

	/**
	 * A CustomerDetails source shares its initialDetails array itself, gets defaults if that was
	 * null, and has its values pushed into this panel's fields; a String[] is taken as the
	 * sixteen-slot layout without refreshing the fields.
	 */
	public void setInitialData(Object details)
	{
		if(details instanceof CustomerDetails)
		{
			initialDetails = ((CustomerDetails)details).initialDetails;
			initInitialValues();
			setExistingValues();
		}
		else if (details instanceof String[])
			initialDetails = (String[])details;
	}

    /**
     * When serv is null, no stored values are read, initialDetails stays null, version info is not
     * fetched and service becomes "".
     */
    public CustomerDetails(String serv, JDialog parentFrame){
       	this.parentFrame = parentFrame;
     	setLayout(new BorderLayout(10,5));
     	detailPanel = new JPanel(new GridLayout(0, 1));

     	headPanel   = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		profName = LxPortal.PROFILE;

		service = serv;
		if (service != null)
		{
			initialDetails = getExistingValues();
			initInitialValues();
		}

		dataPos = new String[tagNames.length];

		Date date = new Date();
		StringBuffer stringBuffer = new StringBuffer();
		SimpleDateFormat simpleDate = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		FieldPosition fp = new FieldPosition(0);

		simpleDate.setLenient(false);

		// Fixed at construction in MM/dd/yy HH:mm:ss form; getServiceDetails reports it as the
		// date.
		dateString =
			 simpleDate.format(date, stringBuffer, fp).toString();

		headLabel = new
			eSwingLabel("   Please verify (or enter) your personal details:");
		headPanel.setSize(350,25);
		headPanel.add(headLabel);

		label = new eSwingLabel [labelNames.length];
		text  = new eSwingTextField [labelNames.length];
		data  = new String [labelNames.length];

		for(int i = 0; i < labelNames.length; i++)
		{
			data[i] = null;
			label[i] = new eSwingLabel(labelNames[i]);
			label[i].setBounds( 0, 0, 60, 20);
			label[i].setRequestFocusEnabled(false);
			text[i]  = new eSwingTextField("");
			text[i].setBounds(0, 0, 100, 20);
			text[i].addFocusListener(this);
			text[i].addKeyListener(this);
		}

		// With thirteen fields limit is 12, so the loop builds six rows holding pairs 0-1 through
		// 10-11, and field 12, E-mail, gets a row of its own below.
		int limit = labelNames.length - 1;

		for(int i = 0; i < limit; i = i + 2)
		{
			panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
			panel.setBounds(0, 0, 400, 20);
			panel.add(label[i]);
			panel.add(text[i]);
			panel.add(label[i+1]);
			panel.add(text[i+1]);
			detailPanel.add(panel);
		} // for

		/*
		 * Set the width of the last text field to 150
		 */
		text[limit].setBounds(0, 0, 150, 20);

		panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
		panel.setBounds(0, 0, 400, 20);
		int index = text.length - 1;
		panel.add(label[index]);
		panel.add(text[index]);
		detailPanel.add(panel);

		// Tab order runs through the fields by index and wraps from the last back to the first.
		int len = text.length - 1;
		for(int i = 0; i < len; i++)
		{
			text[i].setNextFocusableComponent(text[i+1]);
		} // for

		text[len].setNextFocusableComponent(text[0]);

		add(headLabel, BorderLayout.NORTH);
		add(detailPanel, BorderLayout.CENTER);

		if (service != null)
		{
			text[0].requestFocus();
			sVersionInfo = LxmpUtils.getVersionInfo(LxPortal.lxmpLogin, 0);
		}
		else
			service = "";

		if (sVersionInfo == null)
		{
			sVersionInfo = "";
			return;
		}

		// Only the first line of the version text goes into strVersionInfo; sVersionInfo keeps the
		// whole text for getServiceDetails.
		StringTokenizer stk = new StringTokenizer(sVersionInfo,"\n");
		if (stk.hasMoreTokens())
			strVersionInfo = stk.nextToken();
	}

    /////INTERFACE KeyListener///////
    public void keyTyped(KeyEvent ke){
	// Letters and backspace pass in every field; other characters pass only if the case for
	// editedIndex allows them, and the rest are consumed before reaching the field. For example
	// '@' typed in the phone field matches none of that case's characters, breaks out of the
	// switch and is consumed.
	char c = ke.getKeyChar();
	if(c >= 'a' && c <= 'z')
	    return;
	if(c >= 'A' && c <= 'Z')
	    return;
	if(c == 8)
	    return;
	boolean isNum = false;
	if(c >= '0' && c <= '9')
	    isNum = true;
	switch(editedIndex){
	case INX_LASTNAME:
	case INX_FIRSTNAME:
	    if(isNum || c == ' ' || c == '.')
		return;
	    else
		break;
	case INX_COMPANY:
	    return;
	case INX_ADDR1:
	case INX_ADDR2:
	    if(isNum || c == '#' || c == ' ')
		return;
	    else
		break;
	case INX_CITY:
	case INX_STATE:
	case INX_COUNTRY:
	    if(c == ' ')
		return;
	    else
		break;
	case INX_PHONE:
	case INX_FAX:
	    if(isNum ||  c == ' ' || c == '(' || c == ')' ||
	       c == '-' || c == '+')
		return;
	    else
		break;
	case INX_EMAIL:
	    if(isNum ||  c == '.' || c == '@' || c == '-' || c == '_')
		return;
	    else
		break;
	// Also taken by Function and Zip Code, and when no field is being edited.
	default:
	    if(isNum || c == ' ')
		return;
	}
	ke.consume();
    }

    public void keyReleased(KeyEvent ke){}

    /*
    * validatePhone():
    * accepts the phone number if it has at least 5 characters
    */
	private void validatePhone()
	{
		tempData = text[INX_PHONE].getText();
		if (tempData != null)
		{
			tempData = tempData.trim();
			// Fewer than five characters leaves data unchanged, so getParameters reports the phone
			// as missing.
			if (tempData.length() >= 5)
				data[INX_PHONE] = tempData;
		}
		else
		if (editedIndex != INX_PHONE)
			enableFocus = true;
	}

	/**
	 * Copies the thirteen field slots, skipping the three extra ones, into the text fields and
	 * data; a null slot leaves the field's text as it was but clears its data entry.
	 */
	public void setExistingValues()
	{
		String oldDetails [] = new String [tagNames.length];

		for (int i=0; i<oldDetails.length; i++)
			oldDetails[i] = initialDetails[i + tagExtra.length];

		for(int i = 0; i < labelNames.length; i++)
		{
			if (oldDetails[i] != null)
				text[i].setText(oldDetails[i]);
			data[i] = oldDetails[i];
		}
		emailAddr = oldDetails[INX_EMAIL];
	}

    /**
     * Reads the profile file only if the server reports it exists, then fetches the partner name.
     * Returns null when no lines were read; read errors are printed, and any lines read before the
     * failure are still used.
     */
    private String [] getExistingValues()
    {
		BufferedReader br = null;
		String strValue;

		Vector profTags = new Vector();

		String oldDetails [] = null;

		sPartner = null;

		try
		{
			String file = "profiles/" + profName + "/CustomerDetails.txt";
			if (LxPortal.lxmpLogin.isServerFile(file))
			{
				file = "/profiles/" + profName + "/CustomerDetails.txt";
				br = LxPortal.lxmpLogin.getFile(file);
				if (br != null)
				{
					while((strValue = br.readLine()) != null)
						profTags.addElement(strValue);
					LxPortal.lxmpLogin.closeFile(br);
				}
			}

			Parameters parms = new Parameters();
			sPartner = parms.getPartnerName();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if (profTags.size() > 0)
		{
			oldDetails = new String [tagExtra.length + tagNames.length];

			for (int i=0; i<oldDetails.length; i++)
				oldDetails[i] = "";

			String sTemp = (String)profTags.elementAt(0);
			// The first line decides the format for the whole file: a " = " after position 0
			// selects tag lines, otherwise every line is a plain value.
			if (sTemp.indexOf(" = ") > 0)
			{
			/*
			* Lines are in "tag = value" form; each value is stored at the
			* index of its tag.
			*/
				String sTag, sValue;
				int nTmp, nInd;
				for (int i=0; i<profTags.size(); i++)
				{
					sTemp = (String)profTags.elementAt(i);
					nTmp = sTemp.indexOf(" = ");
					if (nTmp <= 0)
						continue;
					sTag = sTemp.substring(0, nTmp);
					nInd = findKeyWord(sTag);
					if (nInd < 0)
						continue;
					sValue =
						stripQuotes(sTemp.substring(nTmp+tagExtra.length));
					oldDetails[nInd] = sValue;
				}
			}
			else
			{
			/*
			* Plain lines, one value per line in tag order.
			*/
				int nCnt = oldDetails.length;

				// Lines beyond sixteen are ignored and missing ones stay ""; the first three lines
				// fill the extra slots.
				if (nCnt > profTags.size())
					nCnt = profTags.size();

				for (int i=0; i<nCnt; i++)
					oldDetails[i] = (String)profTags.elementAt(i);
			}

			// The e-mail slot is 12 plus the three extra slots, index 15.
			emailAddr = oldDetails[INX_EMAIL+tagExtra.length];
		}

		return oldDetails;
	}

    /////INTERFACE FocusListener/////
    public void focusLost(FocusEvent fe){
	return;
    }

	/**
	 * Stores the trimmed text in data and emailAddr only when LxmpUtils.validateEmailAddr accepts
	 * it; otherwise both keep their previous values.
	 */
	private void validateEmail()
	{
		tempData = text[INX_EMAIL].getText();
		if (tempData != null)
			tempData = tempData.trim();

	// validate the entered address
		if (LxmpUtils.validateEmailAddr(tempData))
		{
			data[INX_EMAIL] = tempData;
			emailAddr = tempData;
		}
		else
		if (editedIndex != INX_EMAIL)
			enableFocus = true;
	}

	/**
	 * Validates the field being edited when input ends without focus moving elsewhere; afterwards
	 * no field counts as edited.
	 */
	public void lastParameterChanged()
	{
		previousIndex = editedIndex;
		editedIndex = -1;
		validateFields();	// validate the last field
	}

    public String getDateString()
    {
		return dateString;
    }

    /**
     * A null versionTag falls back to the full sVersionInfo text, and only the version element
     * gets attribute 1.
     */
    public String getServiceDetails(String versionTag)
    {
		String serviceValues[] = new String [tagsServiceData.length];
		int serviceAttribs[] = new int [tagsServiceData.length];

		if (versionTag == null)
			versionTag = sVersionInfo;

		serviceAttribs[INX_VERSION] = 1;
		serviceValues[INX_VERSION] = versionTag;

		serviceValues[INX_SERVICE]    = service;
		serviceValues[INX_DATE]       = dateString;
		serviceValues[INX_PARTNER]    = sPartner;

		return (new GenerateTags())
					.generateTag(tagsServiceData, serviceValues,
								serviceAttribs, "service_data");
    }

	/**
	 * Returns "" for a missing array, an out-of-range index or a null slot.
	 */
	private String getDataString(int i)
	{
		String dataStr = null;
		if(initialDetails != null && i >=0 && i<initialDetails.length){
			dataStr = initialDetails[i];
		}
		if(dataStr == null){
			dataStr = "";
		}
		return dataStr;
	}

    public void setOKPressed(boolean okPress)
    {
		this.okPress = okPress;
    }

    /**
     * Checks the field directly without changing data or emailAddr, returning the trimmed address
     * or null.
     */
    public String getEmailAddress()
    {
		tempData = text[INX_EMAIL].getText();
		if (tempData != null)
			tempData = tempData.trim();

	// validate the entered address
		if (!LxmpUtils.validateEmailAddr(tempData))
			tempData = null;

		return tempData;
    }

	/**
	 * Maps a file tag to its initialDetails slot: field tags give 3 to 15, extra tags 0 to 2,
	 * unknown tags -1; matching is exact and case-sensitive.
	 */
	private int findKeyWord(String keyWord)
	{
		for (int i=0; i<tagNames.length; i++)
		{
			if (keyWord.equals(tagNames[i]))
				return i + tagExtra.length;
		}
		for (int i=0; i<tagExtra.length; i++)
		{
			if (keyWord.equals(tagExtra[i]))
				return i;
		}
		return -1;
	}

    /**
     * Revalidates every field from scratch by resetting data and pointing previousIndex at each
     * index in turn.
     */
    public String getParameters(boolean messageFlag, boolean fromTag)
    {
        int errorIndex = -1;

		data = new String[labelNames.length];
		String valStr = "OK";

		editedIndex = -1;

	// calculate validate each field now
		for (int i=0; i<labelNames.length; i++)
		{
			data[i] = null;
			previousIndex = i;
			validateFields();
		}

	// Copy from 'data' to 'dataPos' & do some checking if needed...

		for(int i = 0; i < data.length; i++)
			dataPos[i] = data[i];

		// Stops at the first null required field in index order; null optional fields become "".
		for(int i = 0; i < data.length; i++)
		{
			if (dataPos[i] == null)
			{
				if(iOptionalFields[i] == 0) // non-optional cannot be null
				{
					errorIndex = i;
					break;
				}
				dataPos[i] = "";
			}
			else if (i == INX_PHONE)
			{
				if (dataPos[i].length() < 5)
				{
					errorIndex = i;
					break;
				}
			}
		}

		if(errorIndex >=0)
		{
			// Shows the failing field's label and moves focus back to it; clearing okPress lets
			// later focus changes validate again.
			if(messageFlag)
			{
				fromFormCheck = true;
				this.callMessageDialog("Field " +
						label[errorIndex].getText()+
						" is not valid.");
				okPress = false;
				parentFrame.requestFocus();
				text[errorIndex].requestFocus();
				fromFormCheck = false;
			}
			return null;
		}

		// attributes[INX_VERSION] marks position 3, the company tag in tagNames order; without
		// fromTag the result is "OK".
		if (fromTag)
		{
			GenerateTags generate = new GenerateTags();
			int[] attributes = new int[ tagNames.length];
			attributes[INX_VERSION] = 1;
			valStr =
				generate.generateTag(tagNames, dataPos, attributes, "customerdetails");
		}

		return valStr;
    }

    public String getParameters()
    {
		return getParameters(true, true);
    }

    /**
     * Each field gaining focus validates the field left before it. After the pair (3, 4), moving
     * from 4 back to 3 gives previousIndex 4 equal to editIndex2 and editedIndex 3 equal to
     * editIndex1, so validation is skipped for that move.
     */
    public void focusGained(FocusEvent fe)
    {

		if (okPress)
			return;

		if (editedIndex >= 0)	// which text field will catch focus first
		{
			previousIndex = editedIndex;
			if (!fe.getSource().equals(text[editedIndex]))
				editedIndex = -1;
		}

		if (editedIndex < 0)	// set it to an index that matches this
		{
			for (int i=0; i<labelNames.length; i++)
			{
				if (fe.getSource().equals(text[i]))
				{
					editedIndex = i;
					break;
				}
			}
		}

		if ((previousIndex == editIndex2) && (editedIndex == editIndex1))
		{
			return;
		}

		editIndex1 = previousIndex;
		editIndex2 = editedIndex;

		if (fromFormCheck) // if revalidating from getParameters()
			return;

		// The recorded pair is updated before this one-shot skip is consumed.
		if (enableFocus)
		{
			enableFocus = false;
			return;
		}

		validateFields();  // check if data entered was ok?
    }

    /**
     * Loads only the stored details: it builds no labels, text fields or dataPos, and
     * initialDetails stays null when no stored lines were read.
     */
    public CustomerDetails(Container parentFrame)
    {
		profName = LxPortal.PROFILE;
		service = "";
		sVersionInfo = "";

		this.parentFrame = parentFrame;
		initialDetails = getExistingValues();
    }
} // class CustomerDetails
