/*
 * A Folder that holds a web entry kind, LINK or APPLICATION, plus a cache flag that setCache
 * changes while reporting whether it changed.
 */
import java.applet.AppletContext;

public class Web extends Folder {

  private boolean cache;
  private int webType;

  public static final int LINK = 1;
  public static final int APPLICATION = 2;

  public boolean getCache() {
    return cache;
  }


  public boolean setCache(boolean which) {
    boolean changed = false;

    if (cache != which) {
      cache = which;
      changed = true; }

    return changed;
  }
     public Web(int webType, String sorc, AppletContext ac) {
        super(2, sorc, ac);
        this.webType = webType;
    }


    public Web(int webType, String sorc, AppletContext ac, boolean cache) {
        this(webType, sorc, ac);
        this.cache = cache;
    }

    public Web() {
        // webType stays 0 here, matching neither LINK nor APPLICATION.
        setFolderType(WEB);
    }

};
