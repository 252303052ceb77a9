/*
 * Turns server directory lines of the form "type;name;size;timestamp" into ServerFile objects,
 * then into rows of {type letter, name}. Types starting with "F" or "f" are files and all other
 * types are directories. An optional pattern filters names with a "*" wildcard matcher. A null
 * input, any malformed line or an empty result gives null instead of an array.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServerFile {
	private long Size;
	private String Name;
	private String DateTimeStamp;
	private int Attribute =0;
	public static int FILE = 0;
	public static int DIRECTORY = 1;
	public final static String STR_FILE = "f";
	public final static String STR_DIR  = "d";

    /**
     * One bad line (missing token or non-numeric size) makes the whole list null, not just that
     * entry.
     */
    private static Vector serverFileList(Vector vServerContent) {
        // parse the content of vServerContent to a Vector of ServerFile; any malformed line yields null

        if (vServerContent == null) return null;
        Vector serverFileList = new Vector();
        for ( int i = 0; i < vServerContent .size(); i++) {
            StringTokenizer st = new StringTokenizer((String) vServerContent .elementAt(i),";");
            try {
                ServerFile uf = new ServerFile();
                // get Type  attribute
                String sType = st.nextToken();
                if ( sType.charAt(0) == 'F' || sType.charAt(0) == 'f' ) {
                    uf.setAttribute(ServerFile.FILE);
                } else {
                    uf.setAttribute(ServerFile.DIRECTORY);
                }
                uf.setName(st.nextToken());
                uf.setSize(Long.parseLong(st.nextToken()));
                uf.setDateTimeStamp(st.nextToken());
                serverFileList.addElement(uf);                  // List of valid Server files
            } catch (NoSuchElementException nexc) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        if (serverFileList.size() <= 0) return null;
        return serverFileList;
    }

    // reduce serverFileList to pattern and return Array with content
    public static String[][] serverFileList(Vector vServerContent, String sPattern ){
        // if  pattern is not defined return the full array
        Vector vFiltered = serverFileList(vServerContent);
        if (vFiltered == null) return null;
        // A null pattern or "*" keeps every entry; any other pattern goes through compareStrings.
        if (sPattern !=null && !sPattern.equals("*")) {
           vFiltered = filteredServerFiles(vFiltered, sPattern);
           if (vFiltered == null || vFiltered.size() <=0) return null;
        }

        // Each row is {"f" or "d", name}; size and timestamp are parsed but not returned.
        String[][] fl = new String[vFiltered .size()][2];
        ServerFile uf;
        for (int i=0; i<fl .length; i++) {
            uf = (ServerFile) vFiltered .elementAt(i);
            fl[i][0] = STR_FILE;
            if (uf .getAttribute() == ServerFile.DIRECTORY)
            {
                fl[i][0] = STR_DIR;
            }
            fl[i][1] = uf .getName();
        }

        return fl;
    }


	public int getAttribute() {
		return Attribute;
	}

	public void setAttribute(int attribute) {
		Attribute = attribute;
	}

	/**
	 * A size of -1 marks an object that has not yet been filled from a line.
	 */
	public ServerFile() {
		Attribute = 0;
		Size = -1;
		Name = null;
		DateTimeStamp = null;
	} // ServerFile

	public ServerFile(int att, String name, long size,
			String DateTimeStamp) {
		Attribute = att;
		Size = size;
		Name = name;
		this.DateTimeStamp = DateTimeStamp;
	} // ServerFile

    private static Vector filteredServerFiles(Vector vServerFile, String sPattern )
    {
        //return File List compared to pattern
        Vector vf = new Vector();
        for ( int i = 0; i < vServerFile .size(); i++) {
            ServerFile uf = (ServerFile) vServerFile .elementAt(i);
            if(        sPattern.equals("*") ||
                       ServerFile.compareStrings(uf.getName(), sPattern, '*')) {
               vf.addElement(uf);
            }
         }
        return vf;
    }

	public String getDateTimeStamp() {
		return DateTimeStamp;
	}

	public void setDateTimeStamp(String dateTimeStamp) {
		DateTimeStamp = dateTimeStamp;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public long getSize() {
		return Size;
	}

	public void setSize(long size) {
		Size = size;
	}

	/**
	 * Walks the pattern with index i and the name with ES. State 0 searches: it skips "*" and name
	 * characters until one matches. State 1 requires consecutive matches; "*" or a mismatch drops
	 * back to state 0 and advances only the pattern. The result is false only when the name runs
	 * out before the pattern does. For "abc.txt" with "*.txt" this gives true. With "*.log", the
	 * "l" mismatches the "t", the search for "o" exhausts the name, and the result is false.
	 */
	private static boolean compareStrings(String s, String Expression,
			char Wildcard) {
		int i = 0;
		int ES = 0;
		char c2;
		int iStatus = 0;
		do {
			if (i >= Expression.length())
				break;

			if (ES >= s.length()) {
				iStatus =-1;
				break;
			}

			char c = s.charAt(ES);
			c2 = Expression.charAt(i);
			if (iStatus == 0) {
				if (c2 == Wildcard) {
					i++;
					continue;
				}
				if (c == c2) {
					iStatus = 1;
					i++;
					ES++;
				} else {
					ES++;
				}
			} else {
				// A mismatch in state 1 consumes the pattern character without retrying it.
				if (c2 == Wildcard) {
					iStatus = 0;
					i++;
				} else if (c == c2) {
					i++;
					ES++;
				} else {
					iStatus = 0;
					i++;
				}
			}
		} while (true);

        if (iStatus == -1) return false;
		return true;
	} // compareStrings

} // ServerFile
