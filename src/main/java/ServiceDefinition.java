/*
 * Loads a semicolon-separated plan file from the ChannelsStore folder through LxmpConnection into
 * named groups of rows, each keyed by a user and a component or "*" for any component, then tracks
 * how many connections are selected per group. Callers look up plans with getPlanName or
 * selectWithinGroup, record picks with selectGroup and deselectGroup, and validate with the check
 * methods, which compare the per-group counts with each group's optional flag. getDefinition
 * caches one instance per file name in a caller-supplied Vector and resets its selection counts on
 * reuse, while adjustOptional clears both counters.
 */
import java.io.BufferedReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServiceDefinition {
    /**
     * Parallel lists indexed by group position: the group name, the Vector of String[] rows, and
     * an Integer flag of 1 for optional or 0 for mandatory.
     */
    Vector profGroups = new Vector(5);
    Vector profData = new Vector(5);
    Vector profOptional = new Vector(5);

    public String sCurFile = null;
    /**
     * Current selections per group: raised by selectGroup, lowered by deselectGroup, zeroed by
     * resetGroups.
     */
    int iCounts[];
    /**
     * Selections per group that resetGroups leaves alone; only construction and adjustOptional
     * zero it, so checkMinimumConnections can tell a never-selected group from a reset one.
     */
    int profExistingCounts[];

    /**
     * Returns the plan cell of the first row in the group whose user matches ignoring case and
     * whose component is "*" or matches ignoring case, or null when no row matches.
     */
    public String selectWithinGroup(String user, String comp, int group,
        int attToUse) {
        String details = null;

        // check group
        if (profData.elementAt(group) == null)
            return details;

        // search
        Vector accData = (Vector) profData.elementAt(group);
        String accRow[];
        for (int j = 0; j < accData.size(); j++) {
            accRow = (String[]) accData.elementAt(j);

            if (accRow[0].equalsIgnoreCase(user)) {
                if (accRow[1].equals("*") ||
                    accRow[1].equalsIgnoreCase(comp)) {
                    details = getSpecifiedPlan(accRow, attToUse);

                    // With a non-negative attToUse an empty plan counts as none; selectGroup
                    // passes -1, so any matching row counts as found, because every stored row has
                    // at least three cells.
                    if ((attToUse >= 0) && (details != null) &&
                        (details.length() <= 0)) {
                        details = null;
                    }

                    break;
                }
            }
        }

        return details;
    }

    /**
     * Plan columns start at index 2 and attToUse shifts into them: for row {u, c, p0, p1},
     * attToUse -1 or 0 gives p0, 1 gives p1, and 2 points past the end and gives null.
     */
    private String getSpecifiedPlan(String[] row, int attToUse) {
        String res = null;

        int indx = 2;

        if (attToUse > 0) {
            indx += attToUse;
        }

        if (indx < row.length) {
            res = row[indx];
        }

        return res;
    }

    /**
     * Reads line by line: a line starting with "!" that contains "group" closes the open group and
     * starts a new one, other "!" lines are skipped, and any other line with at least three ";"
     * fields adds rows to the open group.
     */
    public ServiceDefinition(String file, LxmpConnection lxmpConnection)
        throws Exception {
        int Counter;

        BufferedReader d = null;
        String l;
        Vector curGroup = new Vector(5);
        String curName = "0";
        int optional = 0;

        try {
            // which file to read
            if (file == null)
                file = "gcplans.txt";

            // counter for default group names
            Counter = 0;

            // access the associated configuration file
            d = lxmpConnection.getFile("/ChannelsStore/" + file);

            // process
            while ((l = d.readLine()) != null) {
                l = l.trim();
                if (l.length() > 0) {
                    if (l.startsWith("!")) {
                        // Searching from index 1 skips the "!"; indx2 is the colon ending the
                        // header, as in "!group optional: Mail".
                        int indx = l.indexOf("group", 1);
                        if (indx > 0) {
                            int indx2 = l.indexOf(":", indx);

                            // terminate data for this group
                            if (!curGroup.isEmpty()) {
                                // A group with no rows is never stored, so its name is lost; rows
                                // read before the first header are stored under the name "0".
                                profGroups.addElement(curName);
                                profData.addElement(curGroup);
                                profOptional.addElement(new Integer(optional));
                                curGroup = new Vector(5);
                            }

                            // start data for next group
                            optional = 0;

                            // Only the text between "group" and the colon is searched, and a hit
                            // at offset 0 is not counted: in the example that text is " optional",
                            // with the word at 1, so the group is optional.
                            if (l.substring(indx + 5, indx2)
                                    .indexOf("optional") > 0) {
                                optional = 1;
                            }

                            // name for the next group
                            if (indx > 0) {
                                // The name is the trimmed text after the colon, "Mail" in the
                                // example.
                                curName = l.substring(indx2 + 1).trim();
                            } else {
                                curName = new Integer(Counter).toString();
                                Counter++;
                            }
                        } else {
                            // old comment line
                        }
                    } else {
                        // StringTokenizer skips empty fields between consecutive semicolons, so
                        // they do not count toward the three required.
                        StringTokenizer st = new StringTokenizer(l, ";", false);
                        int cnt = st.countTokens();

                        if (cnt >= 3) {
                            // collect all tokens
                            String tks[] = new String[cnt];
                            for (int i = 0; i < cnt; i++) {
                                tks[i] = st.nextToken();
                            }

                            // The second field may list several components split by "|", each
                            // giving its own row with the same user and plans: "bob;a|b;p0" yields
                            // {bob, a, p0} and {bob, b, p0}.
                            st = new StringTokenizer(tks[1], "|", false);
                            while (st.hasMoreTokens()) {
                                // store plans in the Vector
                                String curRow[] = new String[cnt];
                                curRow[0] = tks[0].trim();
                                curRow[1] = st.nextToken().trim();
                                for (int i = 2; i < cnt; i++) {
                                    curRow[i] = tks[i].trim();
                                }
                                curGroup.addElement(curRow);
                            }
                        }
                    }
                }
            }

            // terminate data for this group
            if (!curGroup.isEmpty()) {
                // No later header closes the last group, so it is stored here.
                profGroups.addElement(curName);
                profData.addElement(curGroup);
                profOptional.addElement(new Integer(optional));
            }

            // final wrap up;
            sCurFile = file;
        } catch (Exception temp) {
            temp.printStackTrace();

            // Any read or parse failure is reported with this message after its stack trace is
            // printed.
            throw new Exception("Configuration file ChannelsStore/" + (file) +
                " possibly missing.");
        } finally {
            if (d != null) {
                try {
                    d.close();
                } catch (Exception closeExc) {
                    closeExc.printStackTrace();
                }
            }
        }

        // A file that yields no group with rows is rejected as incomplete, so a constructed
        // instance has at least one group.
        if (profGroups.size() > 0) {
            iCounts = new int[(profGroups.size() + 1)];
            profExistingCounts = new int[(profGroups.size() + 1)];
        } else {
            throw new Exception("Configuration file ChannelsStore/" + (file) +
                " incomplete.");
        }

        for (int ix = 0; ix < profExistingCounts.length; ix++) {
            profExistingCounts[ix] = 0;
        }

        resetGroups();
    }

    /**
     * Copies with zeroed counters and its own group lists; the row Vectors and Integer flags are
     * the same objects as in inS, but adjustOptional on the copy replaces a flag only in the
     * copy's list.
     */
    public ServiceDefinition(ServiceDefinition inS) {
        sCurFile = inS.sCurFile;

        iCounts = new int[inS.profGroups.size()];
        profExistingCounts = new int[inS.profGroups.size()];

        int sectionCount = inS.profGroups.size();

        for (int i = 0; i < sectionCount; i++) {
            iCounts[i] = 0;
            profExistingCounts[i] = 0;
            profGroups.addElement(inS.profGroups.elementAt(i));
            profData.addElement(inS.profData.elementAt(i));
            profOptional.addElement(inS.profOptional.elementAt(i));
        }
    }

    /**
     * Scans every group, and break leaves only the row loop, so a later group's match overwrites
     * an earlier one; the result comes from the last group with a matching row, or is null.
     */
    public String getPlanName(String user, String comp, int attToUse) {
        String planName = null;

        // process each section
        for (int i = 0; i < profGroups.size(); i++) {
            // get the data;
            if (profData.elementAt(i) == null) {
                continue;
            }

            Vector accData = (Vector) profData.elementAt(i);
            String accRow[];

            for (int j = 0; j < accData.size(); j++) {
                accRow = (String[]) accData.elementAt(j);

                if (accRow[0].equalsIgnoreCase(user)) {
                    if (accRow[1].equals("*") ||
                        accRow[1].equalsIgnoreCase(comp)) {
                        planName = getSpecifiedPlan(accRow, attToUse);

                        break;
                    }
                }
            }
        }

        return planName;
    }


    /**
     * Gathers each mandatory group with no current selection; with howToReturn 0 the result is one
     * string holding every message, otherwise the missing group names, and null when nothing is
     * missing.
     */
    public String[] checkMandatoryConnections(int howToReturn) {
        String report = "";
        Vector missings = new Vector();
        for (int i = 0; i < profOptional.size(); i++) {
            if ((iCounts[i] == 0) &&
                (((Integer) profOptional.elementAt(i)).intValue() == 0)) {
                // mandatory connection
                String groName = (String) profGroups.elementAt(i);
                String lastRep = null;

                switch (iCounts[i]) {
                    case 0:
                        lastRep = "Mandatory connection of type " +
                            groName + " has to be selected or created.\n";
                        missings.addElement(groName);

                        break;

                    case 1:

                        break;

                    default:
                        lastRep = "Exactly one connection of type " +
                            groName + " needs to be selected.\n";

                        break;
                }

                if (lastRep != null) {
                    report += lastRep;
                }
            }
        }

        String results[] = null;

        if (report.length() > 0) {
            if (howToReturn == 0) {
                results = new String[1];
                results[0] = report;
            } else if (missings.size() > 0) {
                results = new String[missings.size()];

                for (int i = 0; i < results.length; i++) {
                    results[i] = (String) missings.elementAt(i);
                }

                return results;
            }
        }

        return results;
    }

    /**
     * True when the group at grouIndx has a row for this user with this component or "*"; an index
     * outside the groups gives false.
     */
    public boolean targetConnection(String user, String comp, int grouIndx) {
        boolean rcc = false;
        String curRow[];

        // get the data
        if ((grouIndx < 0) || (grouIndx >= profData.size())) {
            return rcc;
        }

        Vector accData = (Vector) profData.elementAt(grouIndx);

        for (int j = 0; j < accData.size(); j++) {
            curRow = (String[]) accData.elementAt(j);

            if (curRow[0].equalsIgnoreCase(user)) {
                if (((curRow[1]).equals("*")) ||
                    ((curRow[1]).equalsIgnoreCase(comp))) {
                    rcc = true;
                    return rcc;
                }
            }
        }

        return rcc;
    }

    /**
     * Returns the cached instance whose stored file name equals fileName, or loads one and appends
     * it to sDfs. A failed load prints its trace and returns null without caching. A null fileName
     * matches no stored name, so it loads again each call.
     */
    public static ServiceDefinition getDefinition(String fileName,
        Vector sDfs, LxmpConnection lxmpConnection) {
        ServiceDefinition oldServiceDefinition = null;
        ServiceDefinition result = null;

        // check whether the file name was already encountered
        for (int si = 0; si < sDfs.size(); si++) {
            oldServiceDefinition = (ServiceDefinition) sDfs.elementAt(si);

            if (oldServiceDefinition.sCurFile.equals(fileName)) {
                // need to reset group counts before returning the definitions
                oldServiceDefinition.resetGroups();

                return oldServiceDefinition;
            }
        }

        try {
            // get the definition object
            result = new ServiceDefinition(fileName, lxmpConnection);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // build the vector of all encountered services;
        if (result != null)
            sDfs.addElement(result);

        return result;
    }

    /**
     * Gives 1 for optional, 0 for mandatory, or -1 for an index outside the groups.
     */
    public int optionalGroup(int index) {
        int value = -1;

        if ((index >= 0) && (index < profGroups.size())) {
            value = ((Integer) profOptional.elementAt(index)).intValue();
        }

        return value;
    }

    public int findGroup(String groupName) {
        for (int i = 0; i < profGroups.size(); i++) {
            if (groupName.equalsIgnoreCase((String) profGroups.elementAt(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Undoes one selectGroup without going below zero; profExistingCounts is not lowered.
     */
    public void deselectGroup(int groupNum) {
        if ((groupNum >= 0) && (groupNum < iCounts.length)) {
            if (iCounts[groupNum] > 0) {
                iCounts[groupNum]--;
            }
        }
    }

    /**
     * Picks the first group in file order holding a row for user and comp and raises both counters
     * for it. Returns that group index, or with attToUse 0 the zero-based selection number within
     * it, so a second selection returns 1; -1 when nothing matches.
     */
    public int selectGroup(String user, String comp, int attToUse) {
        int ret = -1;
        boolean matchFound = false;

        // process each section
        for (int i = 0; i < profGroups.size(); i++) {
            String details = selectWithinGroup(user, comp, i, -1);

            if (details != null) {
                matchFound = true;
                ret = i;

                break;
            }
        }

        if (matchFound) {
            iCounts[ret]++;
            profExistingCounts[ret]++;

            if (attToUse == 0)
                ret = iCounts[ret] - 1;
        }

        return ret;
    }

    /**
     * Lists each mandatory group without a current selection, as "not existing" if it has had no
     * selection since construction or the last adjustOptional, otherwise as needing selection.
     */
    public String checkMinimumConnections() {
        String report = "";
        for (int i = 0; i < profOptional.size(); i++) {
            if ((iCounts[i] == 0) &&
                (((Integer) profOptional.elementAt(i)).intValue() == 0)) {
                // mandatory connection
                String groupName = (String) profGroups.elementAt(i);

                if (profExistingCounts[i] == 0) {
                    // no connections existing
                    report += ("Mandatory connection of type " + groupName +
                    " not existing.\n");
                } else {
                    // could not be selected

                    report +=
                        ("Mandatory connection of type " + groupName +
                    " has to be selected or created.\n");
                }
            }
        }

        // Each message is longer than one character, so only an empty report becomes null.
        if (report.length() <= 1)
            report = null;

        return report;
    }

    /**
     * Sets a group's flag by name; an unknown name is logged and changes nothing, while a change
     * clears both counters, so earlier selections must be made again.
     */
    public void adjustOptional(String groupName, boolean optional) {
        int groupNumber = findGroup(groupName);

        if (groupNumber < 0) {
            LxmpUtils.ConsMesg("Connection group " + groupName + " not found");

            return;
        }

        int flag = 0;

        if (optional) {
            flag = 1;
        }

        profOptional.setElementAt(new Integer(flag), groupNumber);

        for (int g = 0; g < profExistingCounts.length; g++) {
            profExistingCounts[g] = 0;
        }

        resetGroups();
    }

    /**
     * Returns the first optional group with no current selection, or -1.
     */
    public int moreOptionalConnections() {
        int result = -1;

        for (int i = 0; i < profOptional.size(); i++) {
            if (((Integer) profOptional.elementAt(i)).intValue() != 0) {
                // optional connection
                if (iCounts[i] == 0) {
                    result = i;

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Reports optional groups with no selection or more than one; null when each optional group
     * has exactly one.
     */
    public String checkOptionalConnections() {
        String report = "";
        for (int i = 0; i < profOptional.size(); i++) {
            if (((Integer) profOptional.elementAt(i)).intValue() != 0) {
                // optional connection
                String groName = (String) profGroups.elementAt(i);
                String lastRep = null;

                switch (iCounts[i]) {
                    case 0:
                        lastRep = "No " + groName +
                            " connection selected.\n";

                        break;

                    case 1:

                        break;

                    default:
                        lastRep = "Multiple " + groName +
                            " connections selected.\n";

                        break;
                }

                if (lastRep != null) {
                    report += lastRep;
                }
            }
        }

        if (report.length() <= 1)
            report = null;

        return report;
    }

    public int getNumberOfGroups() {
        int result = 0;

        if (profGroups != null) {
            result = profGroups.size();
        }

        return result;
    }

    public void resetGroups() {
        for (int ix = 0; ix < iCounts.length; ix++) {
            iCounts[ix] = 0;
        }
    }

    public String getGroupName(int groupIndex) {
        if (profGroups != null) {
            if ((groupIndex >= 0) && (groupIndex < profGroups.size()))
                return (String) profGroups.elementAt(groupIndex);
        }

        return null;
    }
}
