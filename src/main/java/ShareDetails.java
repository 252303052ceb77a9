/*
 * Keeps, per user name, a list of tree paths to folders shared with that user, identifying each
 * folder by the id number of its path's last node. Adding a folder already listed replaces its
 * stored path, removing a user's last folder drops the user, and removeUser can also clear the
 * user from folders listed under other users. Each change sets a static flag that confirmChanges
 * reads and clears; the listing methods print only in debug mode.
 */
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ShareDetails implements Serializable {
    /**
     * Static, so every instance shares one change flag, and it is not serialized with the table.
     */
    private static transient boolean bChangesMade = false;
    private static transient boolean bDebug = false;

    /**
     * Maps each user name to a Vector of TreeNode[] paths, one per shared folder.
     */
    private Hashtable userHTable = new Hashtable();

    /////////////////////////////////////////////////////////////////////
    // This is for debug only !!
    // print out the subtree below the given folder; only the first
    // connection monitor of each level is printed.
    ////////////////////////////////////////////////////////////////////
    private void printChildren(Folder f, String indent) {
        Enumeration folders;
        int cc;
        Folder child;

        // Starting at -1 lets the first ConnectionMonitor child at each level through and skips
        // the later ones, while other child folders are printed and recursed into.
        cc = -1;
        for (folders = f.children(); folders.hasMoreElements();) {
            child = (Folder) folders.nextElement();
            if (child instanceof ConnectionMonitor) {
                cc++;
                if (cc > 0) {
                    continue;
                }
            }
            System.out.println(indent + "i = " + child.getIdNumber() +
                "; f = " + child.lxFolderName);
            printChildren(child, indent + "   ");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // we have a vector of tree paths for a give user name
    // we need to search thru the vector and see whether the folder exists
    // by unique id number. If so, we need to replace the path.
    // The methodology is to pass through each path and determine its last
    // Tree node (folder) before anything else
    ///////////////////////////////////////////////////////////////////////////
    private int findSpecificFolder(int idNum, Vector treePaths) {
        // Returns the index of the first non-null path whose last node has id idNum, or -1.
        TreeNode nodePath[];
        int i;
        Folder f;
        int r = -1;

        for (i = 0; i < treePaths.size(); i++) {
            nodePath = (TreeNode[]) treePaths.elementAt(i);
            if (nodePath == null) {
                continue;
            }

            TreePath tp = new TreePath(nodePath);

            f = (Folder) tp.getLastPathComponent();

            if (f.getIdNumber() == idNum) {
                r = i;

                break;
            }
        }

        return r;
    }

    public ShareDetails() {
    }

    public void addShareFolder(String userName, Folder aFolder) {
        if (bDebug)
            LxmpUtils.ConsMesg("++ addShareFolder [entry]: f = " +
                aFolder.lxFolderName + "; u = " + userName);

        Vector uFolders;
        // Taken before any table change, so a folder with a null path leaves the table as it was.
        TreeNode[] path = aFolder.getPath();

        // nothing to share without a path
        if (path == null) {
            return;
        }

        if (!userHTable.containsKey(userName)) {
            uFolders = new Vector(5);
            userHTable.put(userName, uFolders);
            if (bDebug) {
                LxmpUtils.ConsMesg("++ addShareFolder [user ]: f = " +
                    aFolder.lxFolderName + "; u = " + userName);
            }
        }

        uFolders = (Vector) userHTable.get(userName);

        // check if this element already exists. Replace the path
        // with the new revised path
        int k = findSpecificFolder(aFolder.getIdNumber(), uFolders);

        if (k >= 0) {
            // need to replace the path of this item in Vector
            if (bDebug) {
                LxmpUtils.ConsMesg("++ addShareFolder [repla]: f = " +
                    aFolder.lxFolderName + "; u = " + userName);
            }

            uFolders.setElementAt(path, k);
        } else {
            // we need to create and insert a new element to Vector
            if (bDebug) {
                LxmpUtils.ConsMesg("++ addShareFolder [insrt]: f = " +
                    aFolder.lxFolderName + "; u = " + userName);
            }

            uFolders.addElement(path);
        }

        bChangesMade = true;
    }


    public void rmvShareFolder(String userName, Folder aFolder) {
        if (!userHTable.containsKey(userName)) {
            return;
        }

        Vector uFolders = (Vector) userHTable.get(userName);

        int k = findSpecificFolder(aFolder.getIdNumber(), uFolders);

        if (k >= 0) {
            // need to remove the path of this item from Vector
            uFolders.removeElementAt(k);

            // A user with no paths left is dropped from the table.
            if (uFolders.size() <= 0) {
                userHTable.remove(userName);
            }

            bChangesMade = true;
        }
    }

    /**
     * Drops the user's entry; with brute set it then walks each remaining user's paths and removes
     * each whose folder reports, through setShareUserByName(userName, null), that it held the
     * user.
     */
    public void removeUser(String userName, boolean brute) {
        if (userHTable.remove(userName) != null) {
            bChangesMade = true;
        }

        if (!brute) {
            return;
        }

        String eachUser;
        Vector ufolds;
        TreeNode[] nodePath;
        boolean anyFound = false;

        Enumeration en = userHTable.keys();

        while (en.hasMoreElements()) {
            eachUser = (String) en.nextElement();

            // Restarts the scan after each removal because removeElementAt shifts later paths
            // down; ends after a pass removes nothing, and a user whose list is or becomes empty
            // is removed.
            do {
                anyFound = false;
                ufolds = (Vector) userHTable.get(eachUser);
                if ((ufolds == null) || (ufolds.size() <= 0)) {
                    bChangesMade = true;
                    userHTable.remove(eachUser);

                    break;
                }

                for (int j = 0; j < ufolds.size(); j++) {
                    nodePath = (TreeNode[]) ufolds.elementAt(j);
                    if (nodePath == null) {
                        continue;
                    }

                    TreePath tp = new TreePath(nodePath);

                    Folder f = (Folder) tp.getLastPathComponent();

                    if (f != null) {
                        if (f.setShareUserByName(userName, null)) {
                            bChangesMade = true;
                            ufolds.removeElementAt(j);
                            anyFound = true;

                            break;
                        }
                    }
                }
            } while (anyFound);
        }
    }

    public boolean isUserExists(String userName) {
        return userHTable.containsKey(userName);
    }

    public Enumeration getAllUserNames() {
        return userHTable.keys();
    }

    /**
     * Tells whether sharing data changed in any instance since the last call, then clears the
     * flag.
     */
    public boolean confirmChanges() {
        boolean r = bChangesMade;
        bChangesMade = false;

        return r;
    }

    public void listSharingData(String caller) {
        // Prints only when LsPars.DEBUG_MODE is set; each stored folder is followed by its subtree
        // from printChildren.
        if (!LsPars.DEBUG_MODE) {
            return;
        }

        Enumeration shu_en = userHTable.keys();

        if (!shu_en.hasMoreElements()) {
            System.out.println("++ " + caller +
                ": empty global sharing data [no users]");

            return;
        }

        String userName;
        int i;

        while (shu_en.hasMoreElements()) {
            userName = (String) shu_en.nextElement();

            Vector uFolders = (Vector) userHTable.get(userName);

            TreeNode nodePath[];
            TreePath tp;
            Folder f;
            for (i = 0; i < uFolders.size(); i++) {
                nodePath = (TreeNode[]) uFolders.elementAt(i);

                tp = new TreePath(nodePath);

                f = (Folder) tp.getLastPathComponent();

                System.out.println("\n++ " + caller + ": u = " + userName +
                    "\n" + "i = " + f.getIdNumber() + "; f = " + f.lxFolderName);

                printChildren(f, "   ");
            }
        }
    }

    /**
     * Returns the stored Vector itself or null for an unknown user, so changes to it change this
     * table.
     */
    public Vector getSharedFolders(String userName) {
        return (Vector) userHTable.get(userName);
    }
}
