/*
 * Splits a character buffer into trimmed, non-blank lines and serves each one as nine
 * colon-separated fields. A cursor in index moves forward with readLine and is repositioned by
 * moveIndexTo and moveIndexBy.
 */
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.util.StringTokenizer;
import java.util.Vector;

class PlanReader {

    private Vector planEntries;

    private CharArrayReader planreader;

    private char[] plandata;

    private int index;

    /**
     * Accepts any position up to the last entry. Otherwise it returns false and leaves the cursor
     * where it was.
     */
    boolean moveIndexTo(int iIndexVal) {
        if (iIndexVal > planEntries.size() - 1) {
            return false;
        }
        index = iIndexVal;
        return true;

    }

    PlanReader(char[] plandat) {
        try {
            planEntries = new Vector();
            planreader = new CharArrayReader(plandat);
            plandata = plandat;
            CharArrayWriter caw = new CharArrayWriter();
            // Reads one character at a time; at each newline the buffered text is trimmed, kept
            // only if non-empty, and the buffer is reset. For example, "  a:b \n\n" yields the
            // single entry "a:b".
            for (int i = planreader.read(); i != -1; i = planreader.read()) {
                if ((char) i != '\n') {
                    caw.write(i);
                } else {
                    String s = caw.toString();
                    if (s != null) {
                        s = s.trim();
                        if (s.length() <= 0)
                            s = null;
                    }
                    if (s != null)
                        planEntries.addElement(s);
                    caw.reset();
                }
            }
            index = 0;
        }

        catch (Exception ioex) {
        }
    }

    public PlanReader(Vector vPlanEntries) {
        planEntries = vPlanEntries;
    }

    String[] readLine() {
        // Returns the entry at the cursor and then moves the cursor forward by one.
        index++;
        return readLine(index - 1);
    }

    String[] readLine(int index) {
        StringTokenizer st = new StringTokenizer((String) planEntries.elementAt(index), ":");
        String tokens[] = new String[9];
        int i = 0;
        // StringTokenizer merges consecutive colons, so "a::b" gives "a", "b". The remaining slots
        // are filled with "", so "x:y" yields seven trailing empty strings.
        while (st.hasMoreTokens()) {
            tokens[i] = st.nextToken();
            i++;
        }
        for (int j = i; j < tokens.length; j++)
            tokens[j] = "";
        return tokens;
    }

    public int getCount() {
        return planEntries.size();
    }

    boolean moveIndexBy(int iIndexVal) {
        // Moves the cursor relative to its current position, with the same upper bound check as
        // moveIndexTo.
        if (index + iIndexVal > planEntries.size() - 1)
            return false;
        index = index + iIndexVal;
        return true;
    }

}
