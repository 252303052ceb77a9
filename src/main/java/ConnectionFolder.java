/**
 * Folder that carries a connection Profile and a connection kind; the constructor maps the kind to
 * a folder type: SIMPLE gives 4, SERVICE gives 9, and MONITOR or any other value gives 10.
 */
public class ConnectionFolder extends Folder {
	public static final int SIMPLE = 0;
	public static final int SERVICE = 1;
	public static final int MONITOR = 2;
	
	/* Folder contains
	  1. ConnectionProfile
	  2. Connection Type
	 */
	
	protected int connectionType;

	protected Profile connectionProfile;

	public int getConnectionType() {
		return connectionType;
	}

	public ConnectionFolder(int cType) {
		int ftype;
		connectionType = cType;
		ftype = 10;
		if (cType == SIMPLE) ftype = 4;
		else if (cType == SERVICE) ftype = 9;
		setFolderType(ftype);
	}

	public void setConnectionProfile(Profile prof) {
		connectionProfile = prof;
	}

	public Profile getConnectionProfile() {
		return connectionProfile;
	}

	/**
	 * Changes only the kind; the folder type set by the constructor is left as it was.
	 */
	public void setConnectionType(int type) {
		connectionType = type;
	}

}
