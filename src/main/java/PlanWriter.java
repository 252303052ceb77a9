/*
 * Builds plan file text as colon-separated lines in an in-memory character buffer, which
 * getPlanData returns. writeLine appends straight to the buffer, while insertLine only queues
 * lines, which save later appends to the buffer before clearing the queue. deleteLine removes a
 * queued line and rebuilds the buffer from the queue alone, dropping anything written before.
 */
import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class PlanWriter
{
  /**
   * Holds lines not yet in the buffer; insertLine adds each one at the end of the queue.
   */
  private Vector planEntries = new Vector();
  private CharArrayWriter planwriter = new CharArrayWriter();

  char[] getPlanData()
  {
    return planwriter.toCharArray();
  }

  void writeLine(String number, String libPlanName, String arguments, String steps, String steppos, String title, String question, String answer, String users)
    throws IOException
  {
    StringBuffer aux = new StringBuffer();

    // Nine fields are joined with ':' and the line ends with a newline; a null arguments value is
    // written as "$" so that field is never empty.
    if (arguments == null) arguments = "$";
    aux.append(number).append(":");
    aux.append(libPlanName).append(":");
    aux.append(arguments).append(":");
    aux.append(steps).append(":");
    aux.append(steppos).append(":");
    aux.append(title).append(":");
    aux.append(question).append(":").append(answer).append(":");
    aux.append(users);

    planwriter.write(aux.append("\n").toString());
  }

  /**
   * Appends every queued line to whatever the buffer already holds, then empties the queue, so a
   * later deleteLine only sees lines queued after this call.
   */
  public void save() throws IOException
  {
    StringBuffer aux = new StringBuffer();
    for (Enumeration e = planEntries.elements(); e.hasMoreElements(); ) {
      String entry = (String)e.nextElement();
      aux.append(entry).append("\n");
    }
    planwriter.write(aux.toString());
    planEntries.removeAllElements();
  }

  void insertLine(String number, String libPlanName, String arguments, String steps, String steppos, String title, String question, String answer, String users, int pos)
  {
    StringBuffer aux = new StringBuffer();

    if (arguments == null) arguments = "$";
    aux.append(number).append(":");
    aux.append(libPlanName).append(":");
    aux.append(arguments).append(":");
    aux.append(steps).append(":");
    aux.append(steppos).append(":");
    aux.append(title).append(":");
    aux.append(question).append(":").append(answer).append(":");
    aux.append(users);

    planEntries.addElement(aux.toString());
  }

  void deleteLine(int pos) throws IOException
  {
    planEntries.removeElementAt(pos);
    // The buffer is cleared and refilled from the queue only, so text from writeLine or from
    // earlier save calls is lost.
    planwriter.reset();

    StringBuffer aux = new StringBuffer();

    for (Enumeration e = planEntries.elements(); e.hasMoreElements(); ) {
      aux.append((String)e.nextElement());
      aux.append("\n");
    }
    planwriter.write(aux.toString());
  }

  void deleteLine()
    throws IOException
  {
    // Removes the most recently queued line and rebuilds the buffer the same way.
    deleteLine(planEntries.size() - 1);
  }
}
