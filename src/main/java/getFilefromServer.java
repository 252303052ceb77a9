import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

public class getFilefromServer {


  private Vector fileLinesVector;
  private LxmpConnection lxmp;
  private BufferedReader bufferedreaderFile;
  
  
  public getFilefromServer(LxmpConnection lxmpc)
  {
    lxmp = lxmpc;
  }
  public Vector getfileLines()
  {
    return fileLinesVector;
  }

  /*
    Return codes:

    0 - file read OK
    1 - no stream returned for the file
    2 - LxmpConnection could not close stream
    3 - IOException -  exception occurred in reading the file
    4 - file content is an HTML page
    5 - file has zero bytes
    6 - no data returned
    
  */
  
  public int getFil(String fileName) {

    int iError = 0;

    // A fresh vector on every call, so getfileLines returns only the lines of the latest read. It
    // is emptied below only for codes 4 to 6; codes 2 and 3 keep whatever was read.
    fileLinesVector = new Vector(10);
    bufferedreaderFile = null;

    try {
      bufferedreaderFile = lxmp.getFile(fileName);

      if (bufferedreaderFile == null) {
        return 1;
      }

      // Only the first line is tested for an HTML page or the "Zero Bytes" marker. The remaining
      // lines are still read before the stream is closed.
      String lastReadLine = bufferedreaderFile.readLine();

      if (lastReadLine != null) {
        if (lastReadLine.indexOf("<html>") >= 0) {
          iError = 4;
        }
        else if (lastReadLine.indexOf("Zero Bytes") >= 0) {
          iError = 5;
        }
        else {
          fileLinesVector.addElement(lastReadLine);
        }

        while ((lastReadLine = bufferedreaderFile.readLine()) != null) {
          fileLinesVector.addElement(lastReadLine);
        }
      }
      else {
        iError = 6;
      }

      // A failed close replaces any earlier code, including 4, 5 or 6, with 2.
      if (!lxmp.closeFile(bufferedreaderFile)) {
        iError = 2;
      }
    }
    catch (IOException e1) {
      iError = 3;
      if (bufferedreaderFile != null) {
        try {
          lxmp.closeFile(bufferedreaderFile);
        }
        catch (Exception e2) {
        }
      }
    }
    catch (NullPointerException en) {
      // A null pointer while reading is reported like a missing stream.
      iError = 1;
    }

    // discard any lines read when the file content is unusable

    if ((iError >= 4) && (fileLinesVector.size() > 0)) {
      fileLinesVector.removeAllElements();
    }

    return (iError);
  }
}
