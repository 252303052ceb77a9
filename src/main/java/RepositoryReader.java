import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps a static, single-entry cache of the last repository read, so all callers share one state.
 */
public class RepositoryReader {
	private static RepObject[] repobject = null;
	private static String[] sPtypes = null;
	private static Profile actProfile;
	private static Profile lastRepObj;
	private static Profile lastQstObj;
	private static String sLastId;
	private static String sLastQstId;
	private static ConnectionMonitor[] connmonobj = null;

	private static final String delimiter = ":";

	/**
	 * Builds a new RepObject from the getter values, so callers of the cached path never receive
	 * the cached instances themselves.
	 */
	private static RepObject copyRepObject(RepObject ro) {
		RepObject roCopy =
			new RepObject(
				ro.getTreeinfo(),
				ro.getTemplate(),
				ro.getType(),
				ro.getComponent(),
				ro.getQuestion(),
				ro.getTimeout(),
				ro.getGroup(),
				ro.getdescription());

		return roCopy;
	}

	/**
	 * Every element must be an LxFolder with a non-null lxFolderName, or the cast or compareTo
	 * throws; takes quadratic time in the array length.
	 */
	private static void sortArray(Object[] a) {
		LxFolder helper;
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a.length; j++) {
				// Compares the name now at position i, which each swap changes.
				if (((LxFolder) a[i]).lxFolderName.compareTo(((LxFolder) a[j]).lxFolderName) <= 0) {
					helper = 
						(LxFolder) a[i];
					a[i] = a[j];
					a[j] = helper;
				}
			}
		}
	}

	/**
	 * Each non-null String field is copied with new String, a null field stays null;
	 * the owner always becomes the host argument.
	 */
	private static ConnectionMonitor copyQuestion(ConnectionMonitor cmo, Profile p, String host) {
		ConnectionMonitor cmcopy;
		cmcopy = new ConnectionMonitor();
		cmcopy.setTreeInfo(cmo.getTreeInfo());
		cmcopy.setLxFolderName(cmo.lxFolderName == null ? null : new String(cmo.lxFolderName));
		cmcopy.setQuestionComponent(cmo.getQuestionComponent() == null ? null : new String(cmo.getQuestionComponent()));
		cmcopy.setMonitorQuestion(cmo.getMonitorQuestion() == null ? null : new String(cmo.getMonitorQuestion()));
		cmcopy.setQuestionGroup(cmo.getQuestionGroup() == null ? null : new String(cmo.getQuestionGroup()));
		cmcopy.setFolderOwner(host);

		return cmcopy;
	}

	//cached calls return a copy of the internally stored
	//Repository Objects
	public static RepObject[] getRepObjects(Profile profile, LxmpConnection con) {
		Vector repVector = null;
		String[] repObjects = null;
		String[] values = new String[9];
		repVector = new Vector();
		RepObject[] retrunedRepository = null;
		String thisId =
			con.getHostAndIP() + delimiter + con.getPort();
		// A cache hit needs both a matching profile and the same "host:port" id.
		if (lastRepObj != null
			&& repobject != null
			&& thisId.equals(sLastId)
			&& lastRepObj.matchingProfiles(profile)) {
			retrunedRepository = new RepObject[repobject.length];
			for (int i = 0; i < repobject.length; i++) {
				retrunedRepository[i] = copyRepObject(repobject[i]);
			}
			
			return retrunedRepository;
		}
		else {
			//save infos of calling queries
			lastRepObj = profile;
			// The key is recorded before the fetch, so a failed fetch still leaves it set.
			sLastId = thisId;
		}

		try {
			//lxMP repository als Array mit Strings holen
			//Bsp.: "f:template:type:com:question:timeout:group:lxfolder"
			repObjects = profile.getCurrentRepository(con);
			if (repObjects == null) {
				repobject = null;
				return null;
			}

			//Objekte erzeugen
			repobject = new RepObject[repObjects.length];
			// The array was just created, so this branch never returns.
			if (repobject == null)
				return repobject;
			for (int i = 0; i < repObjects.length; i++) {
				String s = repObjects[i];
				// StringTokenizer skips empty tokens, so a leading ":" would shift every field
				// left; the "n" placeholder keeps values[0] in place. An empty line is skipped.
				if (s.length() == 0) continue;
				if(s.charAt(0) == ':') s = "n" + s;
				StringTokenizer st = new StringTokenizer(s, delimiter);
				int j=0;
				// Zeilentext trennen und Werte uebernehmen
				do {
					if (st.hasMoreTokens()) {
						values[j] = st.nextToken();
					} else {
						values[j] = null;
					}
				} while(++j <= 8);
				//nur bearbeiten, wenn values[8] keine Programmart enthaelt oder diese gueltig ist
				if (values[8] == null) {
					repVector.addElement(
						new RepObject(
							values[0],
							values[1],
							values[2],
							values[3],
							values[4],
							values[5],
							values[6],
							values[7]));
				} else if (checkValidProgramType(profile, values[8])) {
					repVector.addElement(
						new RepObject(
							values[0],
							values[1],
							values[2],
							values[3],
							values[4],
							values[5],
							values[6],
							values[7]));
				}
			}
		} catch (JHLException e) {
			e.printStackTrace();
		}

		// An empty result clears the cache array, so the next call fetches again even with the
		// same key.
		if (repVector.size() > 0) {
			repobject  = new RepObject[repVector.size()];
			for (int i = 0; i < repVector.size(); i++) {
				repobject[i] = (RepObject)(repVector.elementAt(i));
			}
			return repobject;
		}
		else {
			repobject = null;
			return null;
		}
	}

	//*************************************************************
	/**
	* This function returns an array of type ConnectionMonitor,
	* i.e. directly corresponds to the entries in the
	*  tree structures of JHL.
	*  On repeated calls with a matching profile and the same
	*  connection the returned object
	*  is a newly created copy with only fields necessary for the
	*  tree representation included.
	*/
	public static ConnectionMonitor[] getConnectionMonitors(Profile prof, String lxmpHost, LxmpConnection con) {
		String[] repObjects = null;
		String[] values = new String[9];
		String thisId =
			con.getHostAndIP() + delimiter + con.getPort();

		// As in getRepObjects, a cache hit needs both a matching profile and the same "host:port"
		// id.
		if (lastQstObj != null && connmonobj != null &&
			thisId.equals(sLastQstId) &&
			lastQstObj.matchingProfiles(prof)	) {
			ConnectionMonitor[] result =
				new ConnectionMonitor[connmonobj.length];
			for (int i=0; i<connmonobj.length; i++) {
				result[i] = copyQuestion(connmonobj[i], prof, lxmpHost);
			}
			return result;
		}
		else {
			//save the infos of this call
			lastQstObj = prof;
			sLastQstId = thisId;
		}

		try {
			//lxMP repository als Array mit Strings holen
			//Bsp.: "f:template:type:com:question:timeout:group:lxfolder"
			repObjects = prof.getCurrentRepository(con);
			if (repObjects == null || repObjects.length <= 0) {
				connmonobj = null;
				return null;
			}

			//Objekte erzeugen
			connmonobj = new ConnectionMonitor[repObjects.length];
			int validCount = 0;
			for (int i = 0; i < repObjects.length; i++) {
				String s = repObjects[i];
				if (s.length() == 0) continue;
				if(s.charAt(0) == ':') s = "n" + s;
				StringTokenizer st = new StringTokenizer(s, delimiter);
				int j=0;
				// Zeilentext trennen und Werte uebernehmen
				do {
					if (st.hasMoreTokens()) {
						values[j] = st.nextToken();
					} else {
						values[j] = null;
					}
				} while(++j <= 8);
				//nur bearbeiten, wenn values[8] keine Programmart enthaelt oder diese gueltig ist
				if (values[8] == null) {
					connmonobj[validCount] =
						new ConnectionMonitor();
					int iTree = 1;
					// "d" maps to tree 0, "h" to 2, and anything else, including the "n"
					// placeholder, to 1.
					if ( values[0].equalsIgnoreCase("d") ) {
						iTree = 0;
					}
					else if ( values[0].equalsIgnoreCase("h") ) {
						iTree = 2;
					}
					connmonobj[validCount].setTreeInfo(iTree);
					connmonobj[validCount].setLxFolderName(values[7]);
					connmonobj[validCount].setQuestionComponent(values[3]);
					connmonobj[validCount].setMonitorQuestion(values[4]);
					connmonobj[validCount].setQuestionGroup(values[6]);
					connmonobj[validCount].setFolderOwner(lxmpHost);
					validCount++;
				} else if (checkValidProgramType(prof, values[8])) {
					connmonobj[validCount] =
						new ConnectionMonitor();
					int iTree = 1;
					if ( values[0].equalsIgnoreCase("d") ) {
						iTree = 0;
					}
					else if ( values[0].equalsIgnoreCase("h") ) {
						iTree = 2;
					}
					connmonobj[validCount].setTreeInfo(iTree);
					connmonobj[validCount].setLxFolderName(values[7]);
					connmonobj[validCount].setQuestionComponent(values[3]);
					connmonobj[validCount].setMonitorQuestion(values[4]);
					connmonobj[validCount].setQuestionGroup(values[6]);
					connmonobj[validCount].setFolderOwner(lxmpHost);
					validCount++;
				}
			}

			// The array was sized for every line, so it is shrunk to the accepted entries; none
			// accepted leaves null.
			if (validCount < repObjects.length) {
				if (validCount <= 0) {
					connmonobj = null;
				}
				else {
					Vector tmpVector = new Vector(validCount);
					for (int i=0; i<validCount; i++) {
						tmpVector.addElement(connmonobj[i]);
					}
					connmonobj = new ConnectionMonitor[validCount];
					for (int i=0; i<validCount; i++) {
						connmonobj[i] =
							(ConnectionMonitor)tmpVector.elementAt(i);
					}
				}
			}
		} catch (JHLException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			connmonobj = null;
		}

		return connmonobj;
	}
	//***************************************************************
	/**
	*	This function first tries to get all repository objects
	*	for connection monitors. It then selects only the objects
	*	of type specified by the parameter and returns the
	*	reduced array, sorted by folder name.
	*/

	public static ConnectionMonitor[] getConnectionMonitors(
		Profile prof, String lxmpHost, int treeInfo, LxmpConnection con) {
		ConnectionMonitor[] byType =
			RepositoryReader.getConnectionMonitors(prof,lxmpHost,con);
		if ( byType == null ) {
			return null;
		}

		Vector tmpVector = new Vector();
		for (int i=0; i<byType.length; i++) {
			// Returns an empty array, not null, when no entry has this tree type.
			if ( byType[i].getTreeInfo() == treeInfo ) {
				tmpVector.addElement(byType[i]);
			}
		}

		// now build return object
		ConnectionMonitor[] reducedArray =
					new ConnectionMonitor[tmpVector.size()];
		for (int i = 0; i < tmpVector.size(); i++) {
			reducedArray[i] = (ConnectionMonitor)(tmpVector.elementAt(i));
		}
		//sort
		sortArray(reducedArray);

		return reducedArray;
	}

	private static boolean checkValidProgramType(Profile prof, String programType) {
		// The parsed types are cached per profile; a different profile discards them.
		if (sPtypes == null || actProfile == null || !actProfile.equals(prof )) {
			actProfile = null;
			sPtypes = null;
		}
		if (actProfile == null) {
			actProfile = prof;
			String programTypes = actProfile.getProgTypes();
			if(programTypes != null){
				StringTokenizer stp = null;
				char[] cArrayA = new char[2];
				// Program types are split on the characters \2 and \0.
				cArrayA[0] = '\2';
				cArrayA[1] = '\0';
				stp = new StringTokenizer(programTypes, new String(cArrayA));
				int n = 0;
				if (stp != null) n = stp.countTokens();
				if (n > 0) {
					sPtypes = new String[n];
					for (int i = 0; i < n; i++) {
						sPtypes[i] = stp.nextToken();
					}
				}
			}
		}
		// A profile without program types accepts every type.
		if (sPtypes == null)
			return true;
		// only allow the program types of the profile
		for (int i = 0; i < sPtypes.length; i++) {
			if (programType.equals(sPtypes[i])) {
				return true;
			}
		}
		return false;
	}
}
