/*
 * Builds and maintains the tree folder that holds remote servers. The constructor configures the
 * root folder. addOutPost turns an OutPost into a deletable, non-renamable child, records an undo
 * action, and, when allowed and the profile is not "admin", logs on to add the server's default
 * connections. getRemoteServers, reached through isAnyRemoteServers, fetches the broadcast server
 * list and keeps only entries not already known to the tree or the root node.
 */
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

//
// Manages the remote servers node of the tree: gets the list of remote
// servers and adds outposts to the root node.
//

public class RemoteServers {

	/**
	 * setNotConnectedIcons casts every child to OutPost, so only OutPost objects are added here.
	 */
	private          Folder rootNode = new Folder();
	/**
	 * Refers to the OutPost most recently passed to addOutPost.
	 */
	private          OutPost   outPost;
	private          LxActionListener lxAct;

		/**
		* Creates a new instance of RemoteServers
		*/
	public RemoteServers (String name, LxActionListener lxAction) throws Exception{
					// Set up the root node for remote servers
		rootNode.setFolderOwner("admin");
		rootNode.setFolderType(Folder.REMOTENEIGHBORHOOD);
		rootNode.setLxFolderName(name);
		rootNode.setSmallIcon("/html/network16.gif");  //open
		rootNode.setIconClose("/html/network16.gif");  //closed
		rootNode.setBigIcon("/html/network32.gif");
		rootNode.setTargetType(2);
		rootNode.setShare (false);
		lxAct = lxAction;
	}

	public Folder getRoot () {
		return rootNode;
	}
	public void setRoot(Folder root) {
		rootNode = root;
	}

	/**
	 * The folder is named after the remote host. Undo is recorded for the server first, then for
	 * each default connection added.
	 */
	public void addOutPost(OutPost op) {
		outPost = op;					// Current locally used OutPost
							// set initial name
		outPost.newServerReference();
		outPost.setLxFolderName(outPost.getRemoteHost());
		outPost.setFolderOwner("admin");
		outPost.setDelete(true);					// Server can be deleted;
		outPost.setRename(false);   				// Server cannot be renamed;
		outPost.setFolderType(Folder.REMOTESERVER);
		outPost.setConnectedIcons();
		outPost.setTargetType(2);
											// Adding to node;
		rootNode.addChild(outPost);
		lxAct.addUndoAction(0,outPost,"");	// Set Event;

		if (LxPortal.isDefaultConnectionAllowed) {
			if (!LxPortal.PROFILE.equals("admin")) {
				outPost.cl = null;
				try {
					LxmpConnection cl = null;
					if (outPost.isServerUpAndConnected(false, true))
						cl = outPost.getLxmpLoginRemote();
					if (cl != null) {
						ProfileList defprof = new ProfileList(cl, 1);
						// Default profiles are looked up under "@default@" followed by the remote
						// host name.
						int ndef = defprof.getProfiles ("@default@"+outPost.getRemoteHost(), null);
						lxAct.changeCurrentSelection(outPost);
						for (int idef = 0; idef < ndef; idef++) {
							Profile prof = defprof.getProfileObj(idef);
							if (prof != null) {
								ConnectionFolder cf = lxAct.addNewConnection(prof, outPost, "default", false, cl);
								if (cf != null) {
									lxAct.addUndoAction(0,cf,"");
									lxAct.changeCurrentSelection(cf);
								}
							}
						}
						// Every folder below the server gets owner "default"; the server itself
						// keeps "admin".
						Enumeration en = outPost.depthFirstEnumeration();
						while (en.hasMoreElements()) {
							Folder fld = (Folder)en.nextElement();
							if (fld != outPost)
								fld.setFolderOwner("default");
						}
					} else {
						MessageDialog.okMessage(
							"Add Remote Server",
							"Failed to add default connection.\nError: logon to remote server failed.");
					}
				} catch (JHLException jhle) {
					outPost.setNotConnectedIcons();
					MessageDialog.okMessage(
					 "Add Remote Server",
					 "Failed to add default connection.\nError: "+jhle.getMessage());
				}
			}
		}
	}

	/**
	 * Resets each child's connected state and icons.
	 */
	public void setNotConnectedIcons() {
		Enumeration en = rootNode.children();
		while (en.hasMoreElements()) {
			OutPost op = (OutPost)en.nextElement();
			op.initConnectedState(true);

			op.setNotConnectedIcons();
		}
	}

	/**
	 * Each entry has the form "address;name" and is lowercased. Entries are skipped if already
	 * seen, already in the folder or Recycle Bin by address or name, or already named under the
	 * root node. Returns null when nothing is left or on any exception.
	 */
	private String[] getRemoteServers (TestTree tree, LxmpConnection cl, Folder fld) {

		try {
			String sStatusMesg = LxPortal.statusGet();
			LxPortal.statusShow("Broadcasting remote servers...");
			String[] sIPs;
			try {
				sIPs = LxmpUtils.getRemoteServers("2", cl);
			} finally {
				// The previous status text comes back even if the fetch throws.
				LxPortal.statusShow(sStatusMesg);
			}
			if (sIPs != null && sIPs.length > 0) {
				boolean bDuplicate;
				Vector IPlist = new Vector();
				for (int i = 0; i < sIPs.length; i++) {
					bDuplicate = false;
					sIPs[i] = sIPs[i].toLowerCase();
					for (int j = 0; j < i; j++) {
						if (sIPs[i].equals(sIPs[j])) {
							bDuplicate = true;
							break;
						}
					}
					if (!bDuplicate) {
						StringTokenizer st = new StringTokenizer(sIPs[i], ";");
						String IPadress = st.nextToken();
						String serverName = st.nextToken();
						if (!tree.checkDuplicateAddress(fld, IPadress, LxPortal.HOSTPORT)
						  && !tree.checkDuplicateName(fld, serverName)
						  && !tree.isNamedItemIsInTrash(serverName, IPadress, LxPortal.HOSTPORT)) {
							boolean bExisting = false;
							Folder nFld = rootNode;
							Enumeration ch = nFld.children();
							while(ch.hasMoreElements()) {
								LxFolder Fld = (LxFolder)ch.nextElement();
								// Existing children are compared by folder name, ignoring case.
								if (serverName.equalsIgnoreCase(Fld.lxFolderName)) {
									bExisting = true;
									break;
								}
							}
							if (!bExisting)
								IPlist.addElement(sIPs[i]);
						}
					}
				}
				if (IPlist.size() == 0)
					return(null);
				else {
					sIPs = new String[IPlist.size()];
					for (int j = 0; j < IPlist.size(); j++) {
						sIPs[j] = (String) IPlist.elementAt(j);
					}
					return(sIPs);
				}
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.okMessage(e.getMessage());
			return null;
		}
	}

	public String[] isAnyRemoteServers (TestTree tree, LxmpConnection cl
			, Folder fld) {
		return getRemoteServers (tree, cl, fld);
	}
}
