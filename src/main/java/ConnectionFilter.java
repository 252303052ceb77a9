/*
 * Filters a fixed array of connection folders by their profile template, matched
 * case-insensitively, and in the two-argument form also by profile type. Null entries are skipped,
 * and every non-null entry's profile is read directly. The single-argument methods return an empty
 * array when nothing matches; the two-argument method returns null instead. A profile type of "*"
 * acts as a wildcard: the entry is cloned and given a new profile for the requested type, and at
 * most one is kept per plan name.
 */
import java.util.Vector;

/**
 * Implements filtering utilities for a list of connections
 * extracted from the tree.
 */
public class ConnectionFilter {
	ConnectionFolder clist[];
	
	/**
	 * Linear, case-sensitive equals on each plan name already collected.
	 */
	private boolean alreadyPlanPresent(Vector conlist, String plan) {
		for (int i = 0; i < conlist.size(); i++) {
			ConnectionService conn = (ConnectionService)conlist.elementAt(i);
			if (conn.getPlanName().equals(plan))
				return true;
		}
		return false;
	}
	
	public ConnectionFilter(ConnectionFolder[] newlist) {
		clist = newlist;
	}
	
	public ConnectionFolder[] getConnectionFoldersOfType(String aType) {
		Vector conlist = new Vector();
		for (int i = 0; i < clist.length; i++) {
			Profile prof = null;
			if (clist[i] != null) {
				prof = clist[i].getConnectionProfile();
				String type = prof.getProfileTemplate();
				if (type != null) {
					if (type.equalsIgnoreCase(aType))
						conlist.addElement(clist[i]);
				}
			}
		}
		// Returns an empty array when nothing matches.
		ConnectionFolder[] folderarr = new ConnectionFolder[conlist.size()];
		for (int i = 0; i < folderarr.length; i++)
			folderarr[i] = (ConnectionFolder)conlist.elementAt(i);
		return folderarr;
	}

	public ConnectionService[] getConnectionOfType(String aType) {
		Vector conlist = new Vector();
		for (int i = 0; i < clist.length; i++) {
			Profile prof = null;
			if (clist[i] != null) {
				prof = clist[i].getConnectionProfile();
				String type = prof.getProfileTemplate();
				if (type != null) {
					if (type.equalsIgnoreCase(aType))
						conlist.addElement(clist[i]);
				}
			}
		}
		// The cast requires every matching folder to be a ConnectionService.
		ConnectionService[] connarr = new ConnectionService[conlist.size()];
		for (int i = 0; i < connarr.length; i++)
			connarr[i] = (ConnectionService)conlist.elementAt(i);
		return connarr;
	}

	public ConnectionService[] getConnectionOfType(String aType, String aSubtype) {
		Vector conlist = new Vector();
		for (int i = 0; i < clist.length; i++) {
			Profile prof = null;
			ConnectionService conn = (ConnectionService)clist[i];
			if (conn != null) {
				prof = conn.getConnectionProfile();
				String type = prof.getProfileTemplate();
				String subtype = prof.getProfileType();
				if (type != null && subtype != null) {
					if (type.equalsIgnoreCase(aType)) {
						// The clone receives the new Profile, so the original folder in clist
						// keeps its "*" profile. The clone is dropped if conlist already holds any
						// connection with that plan name.
						if (subtype.equals("*")) {
							// use only one plan
							conn = (ConnectionService)conn.clone();
							if (alreadyPlanPresent(conlist, conn.getPlanName())) continue;
							prof = new Profile(null, aType, aSubtype, null);
							conn.setConnectionProfile(prof);
						} else {
							// Unlike the "*" test, the concrete subtype comparison ignores case.
							if (!aSubtype.equalsIgnoreCase(subtype)) continue;
						}
						conlist.addElement(conn);
					}
				}
			}
		}
		ConnectionService[] connarr = null;
		if (conlist.size() > 0) {
			connarr = new ConnectionService[conlist.size()];
			for (int i = 0; i < connarr.length; i++)
				connarr[i] = (ConnectionService)conlist.elementAt(i);
		}
		return connarr;
	}
}
