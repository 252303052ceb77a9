import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

// Purpose:	To maintain a list of profiles, from which we can create
//			profileObjs as we need.  This just hides details of what the
//			profile identifier in the hashtable actually identifies, and
//			simplifies usage.
//
public class ProfileList {
	private	Vector			profileList;
	private	Vector			longList;
	private	Vector			detailsList;
	private	String			profileArr[];
	private	LxmpConnection	lxmp;
	private	String			lastError;
	private	int				iLongFormat;

	//
	//  We're supposed to use this method before we use getProfileName.
	//
	public int getNrConnections()
	{
		int		nren = 0;

		if (profileList != null)
			nren = profileList.size();

		return nren;
	}

	//
	//  Rebuilds the list, keeping the connection names that end with filter1,
	//  or with filter2 when one is given.  Returns -1 on error.
	//
	public int getProfiles(String filter1, String filter2)
	{
		int		i;
		int		len1;
		int		len2 = 0;
		String	detail[];

		LxmpUtils.DebgMesg("getProfiles: f1 = " + filter1 + "; f2 = " + filter2);

		//
		//  Regenerate our list.
		//
		profileList = null;
		longList    = null;
		detailsList = null;
		len1 = filter1.length();

		if (filter2 != null) {
			len2 = filter2.length();
		}

		try {
			refreshList();
		}
		catch (JHLException ex) {
			if (lxmp.getErrorInfo() == null)
				lastError = ex.getMessage();
			else
				lastError = lxmp.getErrorText();
		}

		if (lastError != null)
			return -1;

		if (iLongFormat == 0) {
			if (profileArr != null) {
				profileList = new Vector();

				for (i = 0; i < profileArr.length; i++)
					if ((excludedByFilter(profileArr[i], filter1, len1) == false)
						  ||
						((len2 != 0)
						  &&
						(excludedByFilter(profileArr[i], filter2, len2) == false)))
						profileList.addElement(profileArr[i]);

				if (profileList.size() <= 0)
					profileList = null;
			}
		}
		else
		{
			if (longList != null) {
				profileList = new Vector();
				detailsList = new Vector();

				for (i = 0; i < longList.size(); i++) {
					detail = (String[])longList.elementAt(i);

					if ((excludedByFilter(detail[0], filter1, len1) == false)
						  ||
						((len2 != 0)
						  &&
						(excludedByFilter(detail[0], filter2, len2) == false)))
					{
						profileList.addElement(new String(detail[0]));
						detailsList.addElement(detail);
					}
				}

				if (profileList.size() <= 0) {
					profileList = null;
					detailsList = null;
				}
			}
		}

		i = 0;

		if (profileList != null)
			i = profileList.size();

		LxmpUtils.DebgMesg("getProfiles: " + i + " connections found");
		return i;
	}

	// Purpose:	Constructor; does as little as possible.
	// Inputs:	lxmp_conn is an existing LxmpConnection
	//			iFormat selects the long format listing when non-zero
	//
	public ProfileList(LxmpConnection lxmp_conn, int iFormat)
	{
		lxmp      = lxmp_conn;
		iLongFormat = iFormat;
	}

	// Purpose:	To retrieve the name of the ith profile (referencing a
	//			profileObj in this list) from the list.
	// Inputs:	i is an integer specifying which element should be returned;
	//			null is returned when it's out of bounds.
	//
	public String getProfileName(int i)
	{
		String	name = null;

		if ((profileList != null) && (i >= 0) && (i < profileList.size()))
			name = (String)profileList.elementAt(i);

		return name;
	}

	//
	//  Removes the ith item from the list, along with its details if there are any.
	//
	public void removeFromList(int i)
	{
		if ((profileList != null) && (i >= 0) && (i < profileList.size())) {
			profileList.removeElementAt(i);

			if (detailsList != null)
				detailsList.removeElementAt(i);
		}
	}

	// Purpose:	To get an actual profile object for the identifier.
	// Inputs:	i is an integer specifying the element to retrieve; null is
	//			returned when it's out of bounds.
	// Outputs:	The profile object for the ith element is returned.
	//
	public Profile getProfileObj(int i) throws JHLException
	{
		String	name;
		Profile profile = null;

		if ((profileList != null) && (i >= 0) && (i < profileList.size())) {
			name = (String)profileList.elementAt(i);

			if (iLongFormat != 0)
				profile = Profile.makeProfile((String[])detailsList.elementAt(i), lxmp);
			else
				profile = Profile.getProfileObj(name, lxmp);
		}

		return profile;
	}

	//
	//				*** P R I V A T E   A C C E S S   M E T H O D S ***
	//

	private void refreshList() throws JHLException
	{
		Vector			longConnections;
		BufferedReader	bufferedFile = null;
		String			delimeter;
		StringTokenizer	token;
		String			line;
		String			tokenizedResponse[];
		int				field;
		String			response;
		Object			ourObject = null;

		profileArr          = null;
		lastError           = null;

		//
		//  Retrieve the existing connections
		//
		try
		{
			if (iLongFormat == 0)
				response = lxmp.LCM_ExistingProfiles( );
			else
				response = lxmp.LCM_GetProfileInfo("_ALL_");
		}
		catch (IOException ex)
		{
			throw new JHLException("IOException while retrieving existing connections");
		}

		if (response == null) {
			if (lxmp.getErrorInfo() == null)
				lastError = "No connections available";
			else
				lastError = lxmp.getErrorText();

			return;
		}

		if (iLongFormat == 0)
		{
			profileArr = LxmpUtils.fileLineintoString(lxmp, response);

			if (profileArr == null)
				lastError = "No connections available";

			return;
		}

		longConnections = new Vector();

		try
		{
			//
			//  Okay, file'll point to the file with the long format listing;
			//  let's head down to the loop.
			//
			bufferedFile = lxmp.getFile("/" + response);

			if (bufferedFile == null) {
				return;
			}

			delimeter = new String(new char[] { '\u0001' });

			while ((line = bufferedFile.readLine()) != null)
			{
				//
				//  Figure out what we have
				//
				token = new StringTokenizer(line, delimeter);
				tokenizedResponse = new String[4];

				field = 0;

				while (true)
				{
					if (token.hasMoreTokens())
						tokenizedResponse[field] = token.nextToken();
					else
						tokenizedResponse[field] = null;

					field++;

					if (field >= 4)
						break;
				}

				longConnections.addElement(tokenizedResponse);
			}
		}
		catch (IOException ex)
		{
			if (bufferedFile != null)
				lxmp.closeFile(bufferedFile);

			throw new JHLException(ex.getMessage());
		}
		catch (Exception ex)
		{
			LxmpUtils.ConsMesg("Exception reported in ProfileList.refreshList");
			LxmpUtils.ConsMesg(LxmpUtils.getExceptionText(ex));
		}

		lxmp.closeFile(bufferedFile);

		if (longConnections.size() > 0)
			longList = longConnections;
		else
			longConnections = null;
	}

	//
	//  Returns the error details from the last refresh, so they can be
	//  shown to the user.
	//
	public String getErrorDetails()
	{
		return lastError;
	}

	//
	//  A name is excluded unless it is longer than the filter and ends with it
	//  (ignoring case).
	//
	private boolean excludedByFilter(String strng, String tail, int len)
	{
		boolean isExcluded = true;
		int		myLen;

		myLen = strng.length();

		if (myLen > len) {
			if (strng.substring(myLen - len).equalsIgnoreCase(tail))
				isExcluded = false;
		}

		return isExcluded;
	}
}
