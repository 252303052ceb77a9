import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Class for handling XSYSlx profile information.
 */

public class Profile implements Serializable {

	private java.lang.String name;

	private java.lang.String profileType;

	private java.lang.String profileTemplate;

	private java.lang.String profileProgType;

	private transient String[] parameters;

	private transient String[] values;

	private transient String[] attributes;

	private transient String[] extraAttributes;

	public boolean testProfile(final LxmpConnection lxmp) throws JHLException {
		boolean retval;

		if (lxmp == null) {
			throw new JHLException("Profile.testProfile: lxmp == null");
		}
		try {
			retval = lxmp.LCM_TestProfile(name);
		} catch (IOException ioe) {
			throw new JHLException("{TestProfile} " + ioe.getMessage());
		}
		return retval;
	}

	public boolean deleteProfile(final LxmpConnection lxmp) throws JHLException {
		boolean retval;

		try {
			retval = lxmp.LCM_DeleteProfile(name);
		} catch (IOException ioe) {
			String reasonString = null;
			throw new JHLException("{DeleteProfile} " + ioe.getMessage());
		}
		return retval;
	}

	/**
	 * returns nodename of the profile
	 */
	public String getNodeName() {
		return name.substring(0, name.indexOf("@"));
	}

	/**
	 * Sets the value of a parameter locally, without saving the profile.
	 * Returns true if the parameter was found.
	 */
	public boolean setValue(String key, String value) {
		boolean retval = false;
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i].equals(key)) {
				values[i] = value;
				retval = true;
				break;
			}
		}
		return retval;
	}

	/**
	 * Creates a new profile object without contacting LXsystem.
	 * 
	 * @see Profile#Profile(String, boolean, String, String, LxmpConnection)
	 */
	public Profile(String name, String template, String type, String progTypes) {
		this.name = name;
		profileTemplate = template;
		profileType = type;
		profileProgType = progTypes;
	}

	/**
	 * Creates a new profile object.
	 * 
	 * @param name the name of the profile.
	 * @param exists <code>true</code> if the profile already exists in
	 *            LXsystem, and only profile parameters need to be fetched.
	 * @param template the profile template.
	 * @param type the profile type.
	 * @param lxmp the LxmpConnection object.
	 * @exception JHLException if the profile cannot be created or read
	 *                from LXsystem for some reason.
	 * @see LxmpConnection#LCM_GetProfile(String)
	 */
	public Profile(String name, boolean exists, String template, String type,
			LxmpConnection lxmp) throws JHLException {
		this(name, template, type, null);
		if (!exists) {
			createProfile(lxmp);
		}
		this.getProfileParameters(lxmp);
	}

	/**
	 * Gets basic profile info without reading parameters. This does not return a
	 * Profile object.
	 * 
	 * @param pName the profile name.
	 * @param lxmp the LxmpConnection object.
	 * @return the fields of the profile info record.
	 */
	static public String[] getProfileInfo(final String pName,
			final LxmpConnection lxmp) throws JHLException {

		String filename = null;
		StringTokenizer tokenizer = null;
		String[] profInfo = null;
		String[] oneLine;
		int count = 0;

		try {
			filename = lxmp.LCM_GetProfileInfo(pName);
			if (filename == null) {
				throw new JHLException("{ProfileInfo} " + lxmp.getErrorText());
			}
			if (filename != null) {
				oneLine = LxmpUtils.fileReadintoString(lxmp, filename);
			} else {
				oneLine = null;
			}
			if ((oneLine != null) && (oneLine.length == 1)) {
				char[] delim = { '\u0001' };
				tokenizer = new StringTokenizer(oneLine[0], new String(delim));
				count = tokenizer.countTokens();
			}
			if (count == 0) {
				throw new JHLException("{ProfileInfo} no data returned");
			} else {
				profInfo = new String[count];
				for (int i = 0; i < count; i++) {
					profInfo[i] = tokenizer.nextToken();
				}
			}
			return profInfo;
		} catch (IOException ioe) {
			throw new JHLException("{ProfileInfo} " + ioe.getMessage());
		}
	}

	public Profile copyProfile(final String newName, final int index,
			final String value, final LxmpConnection lxmp) throws JHLException {

		Profile newProf = new Profile(newName, profileTemplate, profileType,
				profileProgType);
		newProf.createProfile(lxmp);
		newProf.parameters = new String[parameters.length];
		newProf.attributes = new String[parameters.length];
		newProf.values = new String[parameters.length];
		newProf.extraAttributes = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			newProf.parameters[i] = parameters[i];
			newProf.attributes[i] = attributes[i];
			newProf.values[i] = values[i];
			newProf.extraAttributes[i] = extraAttributes[i];
		}
		if (index >= 0 && index < newProf.values.length) {
			newProf.values[index] = value;
		}
		if (!newProf.saveProfile(newName, lxmp)) {
			throw new JHLException("{PutProfile} " + getErrorDetails(lxmp));
		}
		return newProf;
	}

	private boolean saveProfile(final String newName, final LxmpConnection lxmp)
			throws JHLException {
		String outString = "";
		boolean success = true;
		char[] delim = new char[1];
		delim[0] = '\u0001';
		char[] dot = new char[1];
		dot[0] = '\u0002';

		if (lxmp == null) {
			throw new JHLException("Profile.saveProfile: lxmp == null");
		}
		try {
			StringBuffer outbuf = new StringBuffer();
			for (int i = 0; i < parameters.length; i++) {
				String value = values[i];
				outbuf.append(attributes[i]).append(dot)
						.append(extraAttributes[i]).append(dot);

				outbuf.append(parameters[i]).append("=").append(value).append(
						delim);
			}
			if (outbuf.length() > 0) {
				outbuf.setLength(outbuf.length() - 1);
			}
			if (!lxmp.LCM_PutProfile(newName, outbuf.toString().toCharArray())) {
				success = false;
			}
		} catch (IOException ioe) {
			throw new JHLException("{PutProfile} " + ioe.getMessage());
		}
		return success;
	}

	/**
	 * Save the current profile parameters to LXsystem.
	 * 
	 * @param lxmp the LxmpConnection object.
	 * @exception JHLException if the profile cannot be saved for some
	 *                reason.
	 */
	public boolean saveProfile(final LxmpConnection lxmp) throws JHLException {
		return saveProfile(name, lxmp);
	}

	/**
	 * Return the profile parameter attributes.
	 * 
	 * @return the parameter attributes.
	 * @see #getProfileParameters(LxmpConnection)
	 */
	public String[] getAttributes() {
		return attributes;
	}

	/**
	 * Get the profile's name.
	 * 
	 * @return the profile's name.
	 * @see #Profile(String, boolean, String, String, LxmpConnection)
	 */
	public java.lang.String getProfileName() {
		return name;
	}

	/**
	 * Get the profile type.
	 * 
	 * @return the profile type
	 */
	public String getProfileType() {
		return profileType;
	}

	/**
	 * Set the profile type.
	 * 
	 * @param type the profile type.
	 * @see #getProfileType()
	 */
	public void setProfileType(final String type) {
		profileType = type;
	}

	/**
	 * Return the profile parameter values.
	 * 
	 * @return the parameter values.
	 * @see #getProfileParameters(LxmpConnection)
	 */
	public String[] getValues() {
		return values;
	}

	/**
	 * Create a profile object from LXsystem data, fetched by profile name.
	 * 
	 * @param pName the profile name.
	 * @param lxmp the LxmpConnection object.
	 * @return the new profile object.
	 * @see #getProfileInfo(String, LxmpConnection)
	 * @see #makeProfile(String[], LxmpConnection)
	 */
	static public Profile getProfileObj(final String pName,
			final LxmpConnection lxmp) throws JHLException {

		Profile newProfile = null;
		String[] profileInfo = null;

		try {
			profileInfo = getProfileInfo(pName, lxmp);
			if (profileInfo == null) {
				return newProfile;
			}
			newProfile = makeProfile(profileInfo, lxmp);
		} catch (JHLException e) {
			throw e;
		}
		return newProfile;
	}

	/**
	 * Get a two-dimensional array with the profile parameters and values in a
	 * format suitable for a Swing table. Values of parameters with the 'p'
	 * attribute are masked.
	 * 
	 * @param lxmp the LxmpConnection object.
	 * @return the parameter/value table, or null if the parameters cannot be
	 *         fetched.
	 * @see #getProfileParameters(LxmpConnection)
	 */
	public String[][] getMatrixData(LxmpConnection lxmp) {

		String[][] rowObject = null;

		if (parameters == null) {
			try {
				this.getProfileParameters(lxmp);
			} catch (Exception e) {
				parameters = null;
			}
		}

		if (parameters != null) {
			rowObject = new String[parameters.length][2];
			for (int i = 0; i < parameters.length; i++) {
				rowObject[i][0] = parameters[i];
				rowObject[i][1] = values[i];
				if (attributes[i].indexOf('p') >= 0) {
					rowObject[i][1] = "#############";
				}
			}
		}
		return rowObject;
	}

	/**
	 * Set the profile template name.
	 * 
	 * @param template the profile template name.
	 * @see #getProfileTemplate()
	 */
	public void setProfileTemplate(final String template) {
		profileTemplate = template;
	}

	/**
	 * Get the profile's template name.
	 * 
	 * @return the profile template name.
	 * @see #setProfileTemplate(String)
	 */
	public String getProfileTemplate() {
		return profileTemplate;
	}

	/**
	 * Check whether this profile and another profile match.
	 * 
	 * @param testProfile the profile to check.
	 * @return <code>true</code> if <code>testProfile</code> is identical both in
	 *         template name and profile type.
	 * @see #setProfileTemplate(String)
	 * @see #setProfileType(String)
	 */
	public boolean matchingProfiles(final Profile testProfile) {
		boolean result = false;

		if ((testProfile != null)
				&& (profileTemplate.equals(testProfile.profileTemplate))
				&& (profileType.equals(testProfile.profileType))) {
			result = true;
		}
		return result;
	}

	/**
	 * Get the profile parameter values. The parameters and their values are
	 * fetched from LXsystem. The profile parameter arrays (attributes,
	 * extraAttributes, and parameters) and values are filled here.
	 * 
	 * @param lxmp the LxmpConnection object.
	 * @exception JHLException if the profile parameters cannot be fetched
	 *                from LXsystem for some reason.
	 * @see LxmpConnection#LCM_GetProfile(String)
	 * @see LxmpUtils#fileReadString(LxmpConnection, String)
	 */
	private void getProfileParameters(final LxmpConnection lxmp)
			throws JHLException {

		int numValues = 0;
		String errorDetails = null;
		String tempString = null;
		String errorText = null;
		boolean b = false;

		if (lxmp == null) {
			throw new JHLException("Profile.getProfileParameters: lxmp == null");
		}
		String theContentsFile;
		try {
			theContentsFile = lxmp.LCM_GetProfile(name);
			if (theContentsFile == null) {
				// it is as though the profile doesn't exist, throw an exception
				errorText = getErrorDetails(lxmp);
				throw new JHLException(errorText);
			}
		} catch (IOException ioe) {
			throw new JHLException("{GetProfile} " + name + " "
					+ ioe.getMessage());
		}
		String contents = LxmpUtils.fileReadString(lxmp, theContentsFile);

		try {
			b = lxmp.deleteFile(theContentsFile);
		} catch (Exception e) {
		}
		if (!b) {
			LxPortal.writeLog(this, "failed to delete temporary connection "
					+ theContentsFile, 1);
		}
		if (contents != null) {
			char[] delim = new char[1];
			delim[0] = '\u0001';
			char[] dot = new char[1];
			dot[0] = '\u0002';
			final String delim_s = new String(delim);
			final String dot_s = new String(dot);
			StringTokenizer stringTok = new StringTokenizer(contents, delim_s);

			numValues = stringTok.countTokens();

			parameters = new String[numValues];
			values = new String[numValues];
			attributes = new String[numValues];
			extraAttributes = new String[numValues];

			String elem = null;
			for (int i = 0; i < numValues; i++) {
				elem = stringTok.nextToken();
				StringTokenizer onespace = new StringTokenizer(elem, dot_s);
				if (onespace.countTokens() < 3) { // bad data
					tempString = "#bad#content#";
					break;
				}
				attributes[i] = onespace.nextToken();
				extraAttributes[i] = onespace.nextToken();
				tempString = onespace.nextToken(); // that be the rest

				parameters[i] = tempString
						.substring(0, tempString.indexOf("="));
				tempString = tempString
						.substring(tempString.indexOf("=") + 1);

				// values of 'p' parameters may be stored Base64 encoded
				if (attributes[i].indexOf('p') >= 0) {
					if (tempString != null && tempString.startsWith("#!")) {
						tempString = new String(MimeEncoder.decodeB64(tempString
								.substring(2)));
					}
				}
				values[i] = tempString;
			}
			if (tempString != null && tempString.equals("#bad#content#")) {
				throw new JHLException("Connection " + name
						+ " contains invalid data");
			}
		} else {
			throw new JHLException(
					"Connection " + name + " has no contents");
		}
	}

	/**
	 * Get details from the last error encountered for the passed lxmp.
	 */
	public String getErrorDetails(LxmpConnection lxmp) {
		String errorDetails;

		if (lxmp == null) {
			return "Profile: lxmp == null";
		} else {
			LxmpError lxerr = lxmp.getErrorInfo();
			if (lxerr == null) {
				errorDetails = "unspecified error";
			} else {
				errorDetails = lxerr.Text;
				String tempString = null;
				if (lxerr.Details != null) {
					tempString = lxerr.Details.Text;
				}
				if (tempString != null
						&& !tempString.equals("connection lost")) {
					errorDetails += ":\n" + tempString;
				}
			}
		}
		return errorDetails;
	}

	/**
	 * Create the profile in LXSystem.
	 * 
	 * @param lxmp the LxmpConnection object.
	 * @exception JHLException if the profile creation fails for some
	 *                reason.
	 */
	private void createProfile(LxmpConnection lxmp) throws JHLException {
		String errorText = null;
		try {
			if (!lxmp.LCM_CreateProfile(name, profileTemplate, profileType)) {
				errorText = getErrorDetails(lxmp);
			}
		} catch (java.io.IOException ioe) {
			errorText = "IO exception while creating connection " + name + " ["
					+ ioe.getMessage() + "]";
		}
		if (errorText != null) {
			throw new JHLException(errorText);
		}
	}

	/**
	 * Return a profile object from the passed array. The passed array holds
	 * name, template, type and optionally the program types.
	 * 
	 * @param lxdata the basic profile data.
	 * @return the profile object created from the LXsystem data.
	 * @see #Profile(String, boolean, String, String, LxmpConnection)
	 */
	static public Profile makeProfile(final String[] lxdata, LxmpConnection lxmp)
			throws JHLException {

		Profile newProfile = null;
		newProfile = new Profile(lxdata[0],             // name
				true,                                   // exists
				lxdata[1],                              // profileTemplate
				lxdata[2],                              // profileType
				lxmp);
		if (newProfile == null) {
			throw new JHLException(
					"failed to create connection " + lxdata[0]);
		}
		if (lxdata.length > 3) {
			newProfile.setProgTypes(lxdata[3]); // profileProgType
		}
		return newProfile;
	}

	/**
	 * Set the profile's programtypes.
	 * 
	 * @param progtypes the program types to set.
	 * @see #Profile(String, String, String, String)
	 * @see #makeProfile(String[], LxmpConnection)
	 */
	public void setProgTypes(final String progtypes) {
		profileProgType = progtypes;
	}

	/**
	 * Get the profile's programtypes.
	 * 
	 * @return the program types for this profile.
	 * @see #Profile(String, String, String, String)
	 */
	public String getProgTypes() {
		return profileProgType;
	}

	private String checkFileExists(LxmpError lxmpError, String name) {
		String errorMessage = null;
		if (lxmpError == null) {
			return null;
		} else if (lxmpError.Code.equals("61") && lxmpError.Comp.equals("LCM")) {
			errorMessage = name + " already existing.";
		} else {
			errorMessage = lxmpError.toString();
		}
		return errorMessage;
	}

	public String[] getCurrentRepository(LxmpConnection lxmp) throws JHLException {
		String filename = null;
		String[] retString = null;
		try {
			if (lxmp == null) {
				LxmpUtils.ConsMesg("Profile.getCurrentRepository: lxmp == null");
				Thread.dumpStack();
				throw new JHLException(
						"Profile.getCurrentRepository: lxmp == null");
			}
			filename = lxmp.LCM_GetRepository(this.profileTemplate, this.profileType);
			if (filename == null) {
				LxmpUtils
				.DebgMesg("Profile getCurrentRepository filename == null");
				return null;
			} else {
				retString = LxmpUtils.fileReadintoStringFilter(lxmp, filename, 1,
						"h", ":");
			}
		} catch (IOException ioe) {
			throw new JHLException("{GetRepository} " + ioe.getMessage());
		}
		if (retString == null) {
			LxmpUtils.DebgMesg("Profile.getCurrentRepository: retString == null");
		}
		return retString;
	}

	/**
	 * Gets the parameter names for this profile; fetches data from Lxsystem if
	 * needed.
	 * 
	 * @return the names of all profile parmeters.
	 * @param lxmp the LxmpConnection object.
	 * @see #getProfileParameters(LxmpConnection)
	 */
	public String[] getParameters(LxmpConnection lxmp) {
		if (parameters == null) {
			try {
				this.getProfileParameters(lxmp);
			} catch (Exception e) { /* ignore */
				parameters = null;
			}
		}
		return parameters;
	}

	/**
	 * Change a profile's name.
	 * 
	 * @param newName the new profile name.
	 * @param lxmp the LxmpConnection object.
	 * @exception JHLException if this connection cannot be renamed.
	 */
	public boolean renameProfile(String newName, LxmpConnection lxmp)
			throws JHLException {
		boolean success = false;
		String errorText = null;
		String reasonString = null;

		String profN = newName;
		int retLoc = name.indexOf("@");
		String pn = name;
		if (retLoc > 0) {
			profN += name.substring(retLoc);
			pn = name.substring(0, retLoc);
		}
		try {
			success = lxmp.LCM_RenameProfile(name, profN);
			if (success) {
				name = profN;            // we have a new name
			} else {
				reasonString = checkFileExists(lxmp.getErrorInfo(),
						newName);
				if (reasonString != null) {
					errorText = "\nReason: " + reasonString;
				} else {
					errorText = "";
				}
			}
		} catch (IOException ioe) {
			errorText = "\nError: " + ioe.getMessage();
		}
		if (errorText != null) {
			throw new JHLException(
					(new StringBuffer())
					.append("Failed to rename connection ")
					.append(pn)
					.append(" to ")
					.append(newName)
					.append(".")
					.append(errorText).toString());
		}
		return success;
	}

	/**
	 * Get the "name part" of a profile name: the part before the first '@',
	 * followed by "#" and the type name if that differs from the common
	 * profile.
	 * 
	 * @param profileName the profile name to use.
	 * @return the name part of the profile name.
	 */
	static public String getSelectionName(String profileName) {
		String unqualName = profileName;
		int atLoc = profileName.indexOf("@");
		if (atLoc > 0) {
			String profName = profileName.substring(atLoc + 1);
			unqualName = profileName.substring(0, atLoc);
			atLoc = profName.indexOf("@");

			// name@profName
			if (atLoc > 0) {
				String typeName = profName.substring(0, atLoc);

				// don't require type name for common profile
				if (!typeName.equals(LxPortal.PROFILE)) {
					unqualName += "#" + typeName;
				}
			}
		}
		return unqualName;
	}
}
