/**
 * Represents a configuration entry in the tree as a Folder whose sName holds its server file name.
 * It keeps a lock flag and raises LxPortal flags when that state changes. It deletes its server
 * file through an LxmpConnection, opening and closing the connection only when it was closed. It
 * builds its path from the subdirectory of a parent ServiceFolder.
 */
public class Configuration extends Folder {

    protected String sName;
    private boolean bLocked;
    private transient boolean bLockedAtStart;
    transient ConfigLib cfgInst;

    public boolean isOwnerOfServerFile() {
	return sName.endsWith("@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".txt");
    }

    public String deleteConfiguration(LxmpConnection lxmp) {
	String sError = null;
	boolean bOpenConnect = false;
	String sServerFile = getServerFilePath();

	try {
	    // A closed connection is opened only when its status is 0; if no connection is opened, the
	    // connection's error text is returned and nothing is deleted.
	    if (lxmp.isClosed()) {
		if (lxmp.getConnectStatus() == 0) {
		    try {
			bOpenConnect = lxmp.openLxmpConnection();
		    } catch (Exception e) {
			// do nothing
		    }
		}
		if (!bOpenConnect) {
		    return lxmp.getConnectErrorMessage();
		}
	    }

	    if (!lxmp.deleteFile(LxPortal.getFullPath(1, sServerFile))) {
		sError = "Failed to delete configuration file " + sServerFile + ".";
		sError = sError + "\nError: " + lxmp.getErrorText();
	    }
	} catch (EpicException e) {
	    sError = "Exception during delete configuration " + sServerFile + "." + "\nException: " + e.getMessage();
	}
	// Only a connection opened here is closed, so an already open connection stays open for the
	// caller.
	if (bOpenConnect) {
	    lxmp.closeLxmpConnection();
	}
	// Detaches any cached ConfigLib from the connection, whether or not the delete succeeded.
	if (cfgInst != null) {
	    cfgInst.setLxmpConnection(null);
	    cfgInst = null;
	}

	return sError;
    }

    public void checkLockedState(boolean bConnected) {
	if (bConnected) {
	    // When connected, a saved lock that the folder does not yet show is applied again; when
	    // not connected, a lock state that differs from the start marks the tree as changed.
	    if (bLocked && !isFolderLocked()) {
		setFolderActive(true);
	    }
	} else {
	    if (bLockedAtStart != bLocked) {
		LxPortal.LxTreeChanged = true;
	    }
	}
	bLockedAtStart = bLocked;
    }

    public Configuration(String sLabel, String sFile) {
	sName = sFile;
	super.setLxFolderName(sLabel);
	super.setFolderType(CONFIGURATION);
	super.setFolderOwner(LxPortal.PROFILE);
    }

    public void setActiveData(ConfigLib data) {
	this.cfgInst = data;
    }

    public ConfigLib getActiveData() {
	return cfgInst;
    }

    public String getServerFilePath() {
	LxFolder f = getPrevParent();
	String sDir = "UnknownDir";
	if (f == null) {
	    f = getParentFolder();
	}
	// The previous parent is preferred when set; only a parent of type 14, cast to ServiceFolder,
	// supplies the subdirectory, otherwise the path starts with UnknownDir.
	if (((Folder) f).getFolderType() == 14) {
	    sDir = ((ServiceFolder) f).getSubDirectory();
	}
	return sDir + "/" + sName;
    }

    public void setFolderActive(boolean bLockIt) {
	boolean bLockIt2 = bLocked;
	setFolderLocked(bLockIt);
	bLocked = isFolderLocked();
	// Stores the lock state the folder reports after setFolderLocked, and flags LxPortal only when
	// that state actually changed.
	if (bLocked != bLockIt2) {
	    LxPortal.bCheckLockedFolders = true;
	}
    }

    public String getServerFileName() {
	return sName;
    }
}
