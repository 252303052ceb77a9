/*
 * Exposes CharArrayReader's protected count, the end index of the readable chars in the buffer.
 */
import java.io.CharArrayReader;

class eCharArrayReader extends CharArrayReader {
  public eCharArrayReader(char [] buffer) {
    super(buffer);
  }
  public eCharArrayReader(char [] buffer, int offset, int length) {
    super(buffer,offset,length);
  }
  public int getCount() {
    return count;
  }
}
