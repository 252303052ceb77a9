/*
 * A Folder subtype adding no state; constructors pass straight through.
 */
import java.applet.AppletContext;

public class Calender extends Folder {
  public Calender() {
  }

  public Calender(int nType, String sF, AppletContext cont) {
    super(nType, sF, cont);
  }
}
