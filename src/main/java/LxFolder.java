/*
 * Represents one node of a portal folder tree, holding its display name, icon URL strings, link or
 * applet target, lock and active state, server reference and bookkeeping for removal. Names are
 * kept equal to the node's user object, so a tree shows the folder name. Icons and the link URL
 * are stored as strings and turned into objects only when asked for. ConnectionMonitor nodes
 * override the icon, target applet and applet parameters. openFolder sends URL targets to the
 * AppletContext and applet targets to the FolderOpenerListener. Applet parameter strings are
 * "|"-separated, with width and height first; getWidth, getHeight and getTokens read that layout.
 */
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class LxFolder extends DefaultMutableTreeNode
{
  /**
   * Set from the incremented TestTree.maxposition by the no-argument constructor, so each node
   * built that way takes the next number; setIdNumber can overwrite it.
   */
  private int idnumber;
  /**
   * Separator for applet parameter strings. StringTokenizer merges runs of it, so empty fields
   * vanish.
   */
  public static final transient String TOKEN		    = "|";

  /**
   * Selectors for getIconURLString.
   */
  public static final transient int URL_SMALL			= 0;
  public static final transient int URL_BIG				= 1;
  public static final transient int URL_CLOSE			= 2;

  /**
   * openFolder acts only when given 1 (SHOW_ONLY). Any other mode returns without doing anything.
   */
  public static final transient int SHOW_ONLY			= 1;
  public static final transient int OPEN_ONLY			= 2;
  public static final transient int OPEN_AND_SHOW	= 3;

  protected transient AppletContext Opener;
  protected String lxFolderName;
  private boolean   shortCut;
  private transient String   targetFrame;
  private transient ImageIcon    smallIcon;
  private transient ImageIcon    bigIcon;
  private boolean   fixedIcon;
  private boolean   holder;
  private boolean   openenabled;
  private String    targetapplet;
  private String    appletparameters;
  private transient boolean bActive;
  /**
   * Lock nesting count, kept at zero or above by setFolderLocked.
   */
  private transient int iLocked;
  /**
   * When false, setActive and isAlreadyActive ignore bActive and report false.
   */
  private boolean bSingleExec;
  private transient String subTitle	= null;
  private transient String sToolTip	= null;
  protected boolean bIsRemoteFolder	= false;
  /**
   * Defaults to the local server. The host, port and IP getters dereference it without a null
   * check.
   */
  protected ServerInfo srvRef	= LxPortal.localServer;
  private String smalliconurlasstring;
  private String bigiconurlasstring;
  private String iconcloseurlasstring;
  private String linkURLasstring;
  /**
   * Parsed form of linkURLasstring, filled lazily by getLinkURL and reset by setLinkURL.
   */
  private transient URL  linkURL;
  private transient TrashSetListener tsl;
  /**
   * Non-null marks the folder as taken out of its place. openFolder then refuses to run, and
   * makeTitle skips the parent lookup for monitors.
   */
  private LxFolder prevparent;
  private int prevIndex;
  private int iSeqDeleted;
  private transient FolderOpenerListener fol;
  private int targettype;
  public final static int TARGET_URL = 0;
  public final static int TARGET_APPLET = 1;
  public final static int TARGET_NONE = 2;
  public final static int TARGET_FRAME = 3;
	private LxFolder oldParent;
  public transient int iDeleteDone;


  public boolean hasFixedIcon() {
    return fixedIcon;
  }

  public void addTrashSetListener(TrashSetListener tsl) {
    this.tsl = tsl;
  }

// ---------------------------------- setOpener --------------------------------

  public void setOpener(AppletContext ac) {
    Opener = ac;
  }

// ------------------------------- setFolderLocked -----------------------------
// Each lock increments a counter, each unlock decrements it down to zero

  public void setFolderLocked(boolean bLock) {
    if (bLock) {
      iLocked++;
    }
    else {
      // Unlocking an unlocked folder is a no-op, so the count never goes negative.
      if (iLocked > 0) {
        iLocked--;
      }
    }
  }

  public LxFolder getParentFolder() {
    return (LxFolder)getParent();
  }

  public LxFolder() {
    // Pre-increment, so the first node built gets 1 if the counter starts at 0.
    idnumber = ++TestTree.maxposition;
    srvRef = LxPortal.localServer;
    iDeleteDone = 0;
  }

  public boolean hasShortCut() {
    return shortCut;
  }

  public boolean addChild(LxFolder node) {
    if (!allowsChildren)
      return false; 		// don't add it

    add(node);
    return true;
  }

  public void setAppletParameters(String p) {
    appletparameters = p;
  }

  public String getAppletParameters() {
		String s = appletparameters;
		
		// Monitors build their parameters from their fields. The parent must be a
		// ConnectionFolder, or the cast fails.
		if (this instanceof ConnectionMonitor) {
			ConnectionMonitor cm = (ConnectionMonitor)this;
			String sArg = cm.argument;
			
			// A null argument is written as the placeholder ~~, not as the text null.
			if (sArg == null) sArg = "~~";
			
			// Example: profile P, question q, group g, component c and a null argument give
			// "540|378|P|q|g|c|~~|0|", which is width 540 and height 378 followed by five
			// arguments.
			s = "540|378|" +
			((ConnectionFolder)cm.getParent()).connectionProfile.getProfileName() + "|" +
			cm.question + "|" +
			cm.group + "|" +
			cm.component + "|" +
			sArg + "|0|";
		}
		return s;
  }

  public void setServerReference(ServerInfo s) {
    srvRef = s;
  }

  public String getLinkURLString() {
    return linkURLasstring;
  }

  public void setTargetApplet(String ta) {
    targetapplet = ta;
  }

  public String getTargetApplet() {
		String s = targetapplet;

    if (this instanceof ConnectionMonitor) {
			s = "GenericApplet";
		}
		return s;
  }

// -------------------------------- getTokens ----------------------------------

  public String[] getTokens(String p) {
    StringTokenizer tokens = new StringTokenizer(p, TOKEN );
    int ncount = tokens.countTokens();

    // The first two tokens are width and height. For "540|378|a|b|" the count of 4 becomes 2, and
    // the result is {a, b}. With fewer than two tokens, the nextToken calls below throw
    // NoSuchElementException.
    if ((ncount - 2) >= 0)
      ncount -= 2;
    else
      ncount = 0;

    String[] Args = new String[ncount];
    int j		= 0;

    String s;
    tokens.nextToken();		// Skip width and height
    tokens.nextToken();

    while (tokens.hasMoreTokens()) {
      s = tokens.nextToken();
      Args[j++] = s;
    }
    return Args;
  }

  public void setLxFolderName(String s) {
    this.lxFolderName	= s;
    setUserObject(s);
  }

  public void setTargetFrame(String s) {
    this.targetFrame = s;
  }

// --------------------------------- getIcon -----------------------------------
// Gets the folder's icon according to the given imagefile name
//
  private ImageIcon getIcon(String nm) {
    ImageIcon ii = null;

      try {
        // The name is resolved through LxPortal.makeURLstring. A malformed result gives a null
        // icon instead of an exception.
        ii = new ImageIcon(new URL(LxPortal.makeURLstring(nm)));
      }
      catch (MalformedURLException e) {
        ii = null;
      }
    return ii;
  }

// ------------------------------- getValues -----------------------------------
// For debugging purpose
//
  public String getValues() {
    // Needs this to be a Folder, or the cast throws ClassCastException.
    int type = ((Folder)this).getFolderType();
    String desc;
		desc  = "\n name        - " + lxFolderName;
		desc += "\n folderType  - " + type + " [" + ((Folder)this).getFolderTypeAsString(type) + "]";
		desc += "\n owner       - " + ((Folder)this).getFolderOwner();
		desc += "\n readwrite   - " + ((Folder)this).getReadWrite();
		desc += "\n idnumber    - " + idnumber;
		desc += "\n targettype  - " + targettype;
	  desc += "\n fixedIcon   - " + fixedIcon;
	  desc += "\n holder      - " + holder;
	  desc += "\n shortCut    - " + shortCut;
	  desc += "\n SingleExec  - " + bSingleExec;
	  desc += "\n bActive     - " + bActive;
	  desc += "\n remote      - " + bIsRemoteFolder;
	  desc += "\n hostname    - " + getRemoteHost();
	  desc += "\n hostport    - " + getRemotePort();
	  desc += "\n srvRef      - " + srvRef;
	  if (bIsRemoteFolder) {
			desc += "\n remote addr - " + getHostAndIP();
    }
    if (prevparent != null)
			desc += "\n prevParent  - " + getPrevParent().lxFolderName;
    if (oldParent != null)
			desc += "\n oldParent   - " + oldParent.lxFolderName;
    if (targetFrame != null)
			desc += "\n targetFrame - " + targetFrame;
    if (targetapplet != null)
			desc += "\n targetapplet- " + targetapplet;
    if (appletparameters != null)
			desc += "\n appletparams- " + appletparameters;
    if (bigiconurlasstring != null)
			desc += "\n bigIcon     - " + bigiconurlasstring;
    if (smalliconurlasstring != null)
			desc += "\n iconOpen    - " + smalliconurlasstring;
    if (iconcloseurlasstring != null)
			desc += "\n iconClose   - " + iconcloseurlasstring;

    if (((Folder)this).vAllServers != null) {
      Vector vAll = ((Folder)this).vAllServers;
      for (int i = 0;i < vAll.size(); i++) {
        ServerInfo si = (ServerInfo)vAll.elementAt(i);
        desc += "\n ServerInfo  - " + si;
				desc += "\n    Name     - " + si.getHostName();
				desc += "\n    Port     - " + si.getHostPort();
				desc += "\n    Addr     - " + si.getIPAddress();
      }
    }
    return desc;
  }

// ---------------------------------- isFolderLocked ---------------------------

  public boolean isFolderLocked() {
    // The folder stays locked until every lock has been matched by an unlock.
    if (iLocked <= 0)
      return false;

    return true;
  }

  public TrashSetListener getTrashSetListener() {
    return tsl;
  }

  public void setOpenerListener(FolderOpenerListener fol) {
    this.fol = fol;
  }

  public int getHeight(String p) {
    StringTokenizer tokens = new StringTokenizer(p, TOKEN );
    String s;

    // Skips the width. A missing token throws NoSuchElementException, and non-numeric text throws
    // NumberFormatException.
    tokens.nextToken();
    s = tokens.nextToken();

    return Integer.parseInt(s);
  }

  public int getIdNumber() {
    return idnumber;
  }

  /**
   * Restores both values directly, unlike setPrevParent, which advances the global delete
   * sequence.
   */
  public void setIdNumber(int id, int iSeq) {
    idnumber = id;
    iSeqDeleted = iSeq;
  }

  public void setHolder(boolean b) {
    holder = b;
    // allowsChildren follows holder, so addChild rejects nodes for non-holder folders.
    setAllowsChildren(b);
  }

  public void closeFolder() {
  }

  public void setSingleExec(boolean bFlag) {
    this.bSingleExec = bFlag;
  }

// ------------------------------ getChildByIndex ------------------------------

  public LxFolder getChildByIndex(int pos) {
    LxFolder f;

    try {
      // getChildAt throws ArrayIndexOutOfBoundsException for a bad index or a childless node; both
      // become null here.
      f = (LxFolder)getChildAt(pos);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      f = null;
    }
    return f;
  }

// ------------------------------ getIconURLString -----------------------------

  public String getIconURLString(int what) {
    String s = null;

    switch (what) {
      case URL_SMALL:			s = smalliconurlasstring;					break;
      case URL_BIG:				s = bigiconurlasstring;						break;
      case URL_CLOSE:			s = iconcloseurlasstring;
                          // With no distinct close icon, the small icon doubles as the closed
                          // icon.
                          if (s == null)
                            s = smalliconurlasstring;
                          break;
    }
    return s;
  }

  public String getHostAndIP() {
		return srvRef.getHostAndIP();
  }

// ------------------------------- setLinkURL ----------------------------------

  public boolean setLinkURL(String s) {
    boolean bRet = false;

    // Returns true only when the string changes. Clearing the cache makes getLinkURL parse the new
    // string.
    if (linkURLasstring == null || !linkURLasstring.equals(s)) {
      linkURLasstring = s;
      linkURL = null;
      bRet = true;
    }
    return bRet;
  }

  public URL getLinkURL() {
    if (linkURLasstring == null)
      return null;

    try {
      // A malformed string leaves the cache null, so every call parses it again and returns null.
      if (linkURL == null)
        linkURL = new URL(linkURLasstring);
    }
    catch (MalformedURLException ue) {
      linkURL = null;
    }
    return linkURL;
  }

  public String getRemoteHost() {
		return srvRef.getHostName();
  }

  public void setTargetType(int type) {
    targettype = type;
  }

  public int getTargetType() {
    return targettype;
  }

  public void setSmallIcon(String nm) {
    smalliconurlasstring = nm;
    // Keeps the close string null whenever it equals the small icon, which is the same rule
    // setIconClose keeps.
    if (iconcloseurlasstring != null)
      if (iconcloseurlasstring.equals(nm) )
        iconcloseurlasstring = null;
  }

  public ImageIcon getSmallIcon() {
    String sIcon = smalliconurlasstring;

    if (this instanceof ConnectionMonitor) {
	  	sIcon = "/html/ConnectionMonitors_16.gif";
    }
    return getIcon(sIcon);
  }

  public void setBigIcon(String nm) {
    bigiconurlasstring = nm;
  }

  public ImageIcon getBigIcon() {
    String sIcon = bigiconurlasstring;

    if (this instanceof ConnectionMonitor) {
	  	sIcon = "/html/ConnectionMonitors_32.gif";
    }
    return getIcon(sIcon);
  }

  public int getWidth(String p) {
    StringTokenizer tokens = new StringTokenizer(p, TOKEN );
    return Integer.parseInt(tokens.nextToken());
  }

  public void setSubTitle(String s) {
		subTitle = s;
		// A null subtitle leaves any existing tooltip in place.
		if (s != null) sToolTip = s; // If a subtitle is present, use it also for the tooltip
  }

  public String getSubTitle() {
		String s = subTitle;

		// Without a subtitle, the name and server are used, e.g. "Docs on host[8080]".
		if (s == null) {
			s = this.lxFolderName;	// Use the folders name

			if (srvRef != null) {
				s += " on " + getRemoteHost() + "[" + getRemotePort() + "]";
			}
		}
		return s;
  }

  public boolean setActive(boolean bFlag) {
    boolean bAlreadyActive = false;

    // Only single-exec folders track activity. Others always get false and leave bActive
    // untouched. Activating returns the previous state, so a second activation returns true.
    if (bSingleExec) {
      if (bFlag) {
        bAlreadyActive = bActive;	// Folder was already active
	      bActive = true;
      }
      else {
        bActive = false;
      }
    }
    return bAlreadyActive;
  }

  public void openFolder(int how) {
    // Every guard must pass: the folder has not been moved away, the mode is 1, and opening is
    // enabled.
    if (getPrevParent() != null) return;	// Only folders are opened which are present
    if (how != 1) return;
    if (!openenabled) return;

    if (targettype == TARGET_URL) {
      // getLinkURL returns null for a missing or malformed string, which leads to the fallback
      // below.
      if (Opener != null && (getLinkURL() != null) ) {
        // Opens the link in a new browser window.
        Opener.showDocument(getLinkURL(), "_blank");
      }
      else {
        // A folder of type 15 with no usable link opens the configuration menu item instead.
        if (this instanceof Folder && (((Folder)this).getFolderType() == 15)) {
          if (LxPortal.lmiConfig != null) {
	      		LxPortal.lmiConfig.doClick();
          }
        }
      }
    }
    else if (targettype == TARGET_APPLET) {
      if (fol != null) {
      	fol.loadApplet((Folder)this);
      }
    }
  }

  public boolean isRemoteFolder() {
    return bIsRemoteFolder;
  }

  public boolean isAlreadyActive() {
    boolean bActiveState = false;

    // Only single-exec folders report their active state
    if (bSingleExec) {
      bActiveState = bActive;
    }
    return bActiveState;
  }

  public LxFolder(String newname) {
    // Runs the numbering constructor first, then enables children.
    this();
    setAllowsChildren(true);

		setUserObject(newname);
    this.lxFolderName	= newname;
    openenabled = true;
  }

  public LxFolder(String newname, AppletContext ac) {
    // Does not call this(), so idnumber stays 0 and the global counter does not advance.
    setUserObject(newname);
    this.lxFolderName	= newname;
    Opener = ac;
    openenabled = true;
    srvRef = LxPortal.localServer;
    iDeleteDone = 0;
  }

  public void setIconClose(String nm) {
    // When no small icon is set yet, the given name becomes the small icon, and no separate close
    // icon is kept.
    if (smalliconurlasstring == null) {
      smalliconurlasstring = nm;
      iconcloseurlasstring = null;
      return;
    }

    if (smalliconurlasstring.equals(nm) )
      iconcloseurlasstring = null;
    else
      iconcloseurlasstring = nm;
  }

  public ImageIcon getIconClose() {
    String sIcon = iconcloseurlasstring;

    if (this instanceof ConnectionMonitor) {
	  	sIcon = "/html/ConnectionMonitors_16.gif";
    }
    else {
      // Falls back to the small icon, matching getIconURLString(URL_CLOSE).
      if (sIcon == null)
        sIcon = smalliconurlasstring;
    }
    return getIcon(sIcon);
  }

	public String makeTitle() {
    String s = lxFolderName;	// Use the folders name for default title
		String sResource = null;
    ConnectionFolder cf = null;

    // A monitor takes its profile from the parent ConnectionFolder only while still attached. A
    // ConnectionFolder uses its type string as the base title.
    if (this instanceof ConnectionMonitor) {
      if (getPrevParent() == null)
        cf = (ConnectionFolder)getParentFolder();
    }
    else {
      if (this instanceof ConnectionFolder) {
        cf = (ConnectionFolder)this;
        s = cf.getFolderTypeAsString(cf.getFolderType());
      }
    }
    if (cf != null && cf.getConnectionProfile() != null) {
      sResource = cf.getConnectionProfile().getProfileName();
      // Example: type string T with selection S gives "T:S on host[port]".
      if (sResource != null)
        s += (":" + Profile.getSelectionName(sResource));
    }
    // The server part is always appended, so a null srvRef throws NullPointerException here.
    s += " on " + getRemoteHost() + "[" + getRemotePort() + "]";
    return s;
  }

  public void setShortCut(boolean bShortCut) {
    shortCut = bShortCut;
  }

  public LxFolder getPrevParent() {
    return prevparent;
  }

  public void setPrevParent(LxFolder p) {
    prevparent = p;
	  // Takes the next global delete number, so later removals carry larger sequences.
	  iSeqDeleted = ++TestTree.iSeqDeleted;
  }

  public void setOldParent(final LxFolder oldp) {
		oldParent = oldp;
  }

  public LxFolder getOldParent() {
		return oldParent;
  }

  public void setLxToolTip(final String s) {
		sToolTip = s;
  }

  public String getLxToolTip() {
		String s = sToolTip;	// Take an explicitly set tooltip first
		if (s == null) {
			s = lxFolderName;	// If not set Take foldername
      
      // With no explicit tooltip, types 5, 6, 11 and 12 show just the name, and type 13 adds the
      // port in brackets. Other types use the subtitle or else makeTitle.
      switch (((Folder)this).getFolderType()) {
        case 5:
        case 6:
        case 11:
        case 12:
          break;
        case 13:
					s += "[" + getRemotePort() + "]";
          break;
        default:
					s = subTitle;

					if (s == null) {
						s = sToolTip;
						
						if (s == null) {
							s = makeTitle();
						}
					}
          break;
			}
		}
		return s;
  }

  public void setPrevIndex(final int i) {
    prevIndex = i;
  }

  public int getPrevIndex() {
    return prevIndex;
  }

  public void copyServerInfo(final LxFolder src) {
		bIsRemoteFolder = src.bIsRemoteFolder;
		// Shares the same ServerInfo object, so a later setIPAddress on either folder is seen by
		// both.
		srvRef 					= src.srvRef;
  }

  public int getRemotePort() {
    return srvRef.getHostPort();
  }

  public void setOpenEnabled(boolean bFlag) {
    openenabled = bFlag;
  }

  public boolean getOpenEnabled() {
    return openenabled;
  }

	public void setIPAddress(String s) {
		// A null address or server reference is logged and ignored rather than thrown.
		if (s == null) {
			LxmpUtils.ConsMesg("++ LxFolder.setIPAddress: f = " + lxFolderName + " -> null IP");
			return;
		}
		if (srvRef == null) {
			LxmpUtils.ConsMesg("++ LxFolder.setIPAddress: f = " + lxFolderName + " -> null srvRef");
			return;
		}
		srvRef.setIPAddress(s);
	}
	
	public String getIPAddress() {
		return srvRef.getIPAddress();
	}
  
  /**
   * Zero until setPrevParent or setIdNumber assigns it.
   */
  public int getDeleteSequence() {
    return iSeqDeleted;
  }
}
