/*
 * Models one node in a folder tree, holding its type, owner, per-folder permission flags and a
 * share's user list with each user's rights. Six boolean flags, indexed by the PRP_ constants,
 * feed the can* checks. In each of those checks a set read-write flag makes the answer false.
 * Share users and rights sit in two parallel vectors that exchange data with callers as
 * "user|rights" strings. fillIcons walks the subtree once a listener and applet context exist,
 * wiring trash, connection and service folders and setting openers.
 */
import java.applet.AppletContext;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Hält Information über ausgewählte Folder
 */
public class Folder extends LxFolder implements Cloneable {
  private static final int PRP_RENAME = 0;
  private static final int PRP_MOVE = 1;
  private static final int PRP_DELETE = 2;
  private static final int PRP_RELINK = 3;
  private static final int PRP_READWRITE = 4;
  private static final int PRP_SHARE = 5;
  protected int folderType; // Typ
  protected String folderOwner;
  /**
   * Indexed by the PRP_ constants, one slot per right. clone gives the copy its own array, so a
   * flag set on the copy leaves this folder's flags unchanged.
   */
  protected boolean [] ownedProps = new boolean[6]; // Rechte auf Folder
  /**
   * Entry i of shareUser and entry i of shareRights belong together. Both vectors are created and
   * cleared together and are null until a user is added or permissions are set.
   */
  protected Vector shareUser;          //Für weitere Infos Namen und Rechte
  protected Vector shareRights;        //der User speichern
  /**
   * Null means the share name equals the folder name, as setShareName and getShareName arrange.
   */
  protected String sharename;          //falls alter Name abgespeichert werden soll
  public Vector vAllServers; /*Vector, in dem alle benötigten Server verwaltet werden.*/
  public transient boolean beingMoved;
  public transient boolean inNeighborhood;
  /**
   * Searches the subtree breadth-first, skipping this folder, and returns the first shared
   * descendant, so nearer levels win. Returns null if there is none. Every node is cast to Folder.
   */
  public Folder hasSharedChild() {
    for( Enumeration en = breadthFirstEnumeration(); en.hasMoreElements(); ) {
      Folder s = (Folder)en.nextElement();
      if( s == this )
        continue;
      if( s.isShare() )
        return s;
    }
    return null;
  }
  public void setNeighborhood(boolean set) {
    inNeighborhood = set;
  }
  public String getFolderOwner() {
    return folderOwner;
  }
  public void setFolderOwner(String owner) {
    folderOwner = owner;
  }
  /**
   * No tooltip without a folder name, otherwise the label of the type.
   */
  private String makeToolTip() {
    return (lxFolderName == null) ? null : getFolderTypeAsString( folderType);
  }
  public void setDelete(boolean b) {
    ownedProps[PRP_DELETE] = (b == true); 
  }
  public boolean getReadWrite() {
    boolean ret = false;
    if(ownedProps[PRP_READWRITE] == true) ret = true;
    return ret;
  }
  public void setReadWrite(boolean b) {
    ownedProps[PRP_READWRITE] = (b == true);
  }
  /**
   * Starts at the parent, not this folder, and returns the nearest shared ancestor or null.
   */
  public Folder getSharedParent() {
    for( Folder f = (Folder)getParentFolder(); f != null; f = (Folder)f.getParentFolder() ){
      if( f.isShare() )
        return f;
    }
    return null;
  }
  /**
   * Linear search returning the first matching index, or -1 when there are no users or no match. A
   * null name throws, because equals is called on it.
   */
  private int getShareIndex(String name){
    int index = -1;
    if(shareUser != null){
      for(int i = 0; i < shareUser.size(); i++){
        if(name.equals((String)shareUser.elementAt(i))){
          index = i;
        break;
        }
      }
    }
    return index;
  }
  public boolean canRename()
  {
    boolean bReadWrite,bRight,bRet;
    bRet = false;
    bReadWrite = ownedProps[PRP_READWRITE];
    // Type 11 (NEIGHBORHOOD) can never be renamed. Children of a type 6 (TRASH) folder or of a
    // folder inside the neighborhood are refused next, and only then does the rename flag decide.
    if(bReadWrite == true || folderType == 11){  //Neighborhood darf nicht umbenannt werden
      return(bRet);
    }
    Folder f = (Folder)getParentFolder();
    if(f != null && (f.getFolderType() == 6 || f.isInNeighborhood())) return(bRet);
    bRight = ownedProps[PRP_RENAME];
    if(bRight == true)bRet = true;
    return(bRet);
  }
  public boolean canDelete(){
    boolean bReadWrite,bRight,bRet;
    bRet = false;
    bReadWrite = ownedProps[PRP_READWRITE];
    if(bReadWrite == true)return(bRet);
    bRight = ownedProps[PRP_DELETE];
    // Besides the delete flag, the folder must not itself be inside the neighborhood.
    if(bRight == true && !isInNeighborhood()) bRet = true;
    return(bRet);

  }
  public boolean isShare(){
    boolean bRet = false;
    if(ownedProps[PRP_SHARE] == true)bRet = true;
    return(bRet);
  }
  /**
   * Duplicates are not checked, so a second entry for the same user is never found by
   * getShareIndex.
   */
  public void addShareUser(String user,String rights){
    if (shareUser ==  null){
      shareUser = new Vector();
      shareRights = new Vector();
    }
    shareUser.addElement(user);
    shareRights.addElement(rights);
  }
  public void setRename(boolean b) {
    ownedProps[PRP_RENAME] = (b == true); 
  }
  public boolean isInNeighborhood() {
    return inNeighborhood;
  }
  /**
   * Types 9 and 10 (CONNECTIONSERVICE, CONNECTIONMONITOR) return early and get neither a tooltip
   * nor the SERVICE open-disable.
   */
  public void setFolderType( int type) {
    folderType = type;
    if(type == 9 || type == 10) return;
    setLxToolTip( makeToolTip());
    if( folderType == SERVICE) this.setOpenEnabled(false);
  }
  public int getFolderType() {
    return folderType;
  }
  /**
   * Null rights remove the user. Otherwise the rights are replaced at the same index, removed
   * first and then inserted, which keeps both vectors aligned. An unknown user returns false and
   * adds nothing.
   */
  public boolean setShareUserByName(String user,String rights)
  {
    boolean bRet = true;
    int index = getShareIndex(user);
    if(index >= 0)
    {
      shareRights.removeElementAt(index);
      if(rights == null)
      {
        shareUser.removeElementAt(index);
      }
      else
      {
        shareRights.insertElementAt(rights,index);
      }
    }
    else bRet = false;
    return(bRet);
  }
  /**
   * Returns {user, rights}, or null when the user is not listed.
   */
  public String[] getShareUserByName(String user)
  {
    String ret[] = null;
    int index = getShareIndex(user);
    if(index >= 0)
    {
      ret = new String[2];
      ret[0] = user;
      ret[1] = (String)shareRights.elementAt(index);
    }
    return(ret);
  }
  public Object clone() {
	Folder newO = (Folder) super.clone();
	newO.ownedProps = ownedProps.clone();
	return newO; 
  }
  /**
   * Example: user "u1" with rights "RW" becomes "u1|RW". Returns an empty vector when there are no
   * users.
   */
  public Vector getFolderPermissions(){
    Vector result = new Vector();
    if( shareUser != null) {
      for( int i = 0; i < shareUser.size(); i++) {
	result.addElement(
          new StringBuffer()
          .append( (String)shareUser.elementAt( i))
          .append( "|")
          .append( (String)shareRights.elementAt( i))
          .toString());
      }
    }
    return result;
  }
  /**
   * Drops the old lists first, so the result holds only the given entries. Each entry is split at
   * its first '|': "u1|R|W" gives user "u1" and rights "R|W". An entry without '|' makes substring
   * throw StringIndexOutOfBoundsException.
   */
  public void setFolderPermissions(String shareName,Vector permissions){
    if( shareUser != null) {
      shareUser = null;
      shareRights = null;
    }
    setShareName( shareName);
    // Null or empty permissions leave both vectors null, which isShare does not affect.
    if( permissions != null && permissions.size() > 0) {
      shareUser = new Vector();
      shareRights = new Vector();
      for( int i = 0; i < permissions.size(); i++) {
	String pair = (String)permissions.elementAt( i);
	shareUser.addElement( pair.substring( 0, pair.indexOf( '|')));
	shareRights.addElement( pair.substring( pair.indexOf( '|') + 1));
      }
    }
  }
  public boolean canRelink(){
    boolean bReadWrite,bRight,bRet;
    bRet = false;
    bReadWrite = ownedProps[PRP_READWRITE];
    if(bReadWrite == true)return(bRet);
    bRight = ownedProps[PRP_RELINK];
    if(bRight == true)
    {
      // Beyond the relink flag, the static profile must be "admin" or equal this folder's owner.
      String comp = LxPortal.PROFILE;
	if(comp.equals("admin"))bRet = true;
	else if(comp.equals(folderOwner))bRet = true;
    }
    return(bRet);

  }
  public String getFolderTypeAsString( int type) {
    String ret;
    switch( type) {
      case FOLDER: ret = "Folder"; break;
      case DOCUMENT: ret =  "Document"; break;
      case CHANNEL: ret =  "Scan"; break;
      case TRASH : ret = "Recycle Bin"; break;
      case CONNECTION : ret = "Connection"; break;
      // Calendars show their own folder name instead of a fixed label.
      case CALENDER : ret = lxFolderName; break;
      case WEB : ret =  "WEB Link"; break;
      case NEIGHBORHOOD: ret = "Neighborhood"; break;
      case REMOTENEIGHBORHOOD: ret = "Remote Servers"; break;
      case REMOTESERVER: ret = "Remote Server"; break;
      case SERVICE: ret = "Service"; break;
      case SUBFOLDER:ret =  "Sub Folder";break;
      case CONNECTIONSERVICE:ret =  "Question Group";break;
      case CONNECTIONMONITOR:ret =  "Question";break;
      case CONFIGURATION: ret = "Configuration";
      break;
      // Unlisted types, for example 7 (DELETED), yield "Folder type 7".
      default: ret = "Folder type ".concat( new Integer( type).toString());
    }
    return ret;
  }
  public Folder() {
    ownedProps[PRP_RENAME] = false;
    ownedProps[PRP_MOVE] = false;
    ownedProps[PRP_DELETE] = false;
    ownedProps[PRP_RELINK] = false;
    ownedProps[PRP_READWRITE] = false;
    ownedProps[PRP_SHARE] = false;
  }
  public Folder( AppletContext ac) {
    this();
    setOpener(ac);
  }
  /**
   * Sets folderType directly instead of calling setFolderType, so a SERVICE folder built here
   * stays openable until fillIcons or setFolderType runs.
   */
  public Folder( int typ, String name, AppletContext ac) {
    this();
    folderType = typ;
    setLxFolderName( name);
    if(typ != 9 && typ != 10)
      setLxToolTip( makeToolTip());
    // When the name matches the folder name, sharename stays null and getShareName falls back to
    // the folder name.
    setShareName( name);
    setOpener( ac);
  }
  protected static final int SHOW_ONLY = 1;
  protected static final int OPEN_ONLY = 2;
  protected static final int OPEN_AND_SHOW = 3;
  protected static final int OPEN = 4;
  protected static final int CLOSE = 5;
  // Values for folderType
  protected static final int FOLDER = 0;
  protected static final int DOCUMENT = 1;
  protected static final int WEB = 2;
  protected static final int CHANNEL = 3;
  protected static final int CONNECTION = 4;
  protected static final int CALENDER = 5;
  protected static final int TRASH = 6;
  protected static final int DELETED = 7;
  protected static final int SUBFOLDER = 8;
  protected static final int CONNECTIONSERVICE = 9;
  protected static final int CONNECTIONMONITOR = 10;
  protected static final int NEIGHBORHOOD = 11;
  protected static final int REMOTENEIGHBORHOOD = 12;
  protected static final int REMOTESERVER = 13;
  protected static final int SERVICE = 14;
  protected static final int CONFIGURATION = 15;
  public void setShare(boolean b) {
    // Unsharing clears users and rights. Passing the current sharename keeps the share name as it
    // was.
    if( !b) setFolderPermissions( sharename, null);
    ownedProps[PRP_SHARE] = (b == true);
  }
  public String getShareName() {
    // Caches the folder name, so sharename is non-null from here on, which checkSharingChanged
    // relies on for its name comparison.
    if( sharename == null)
      sharename = lxFolderName;
    return sharename;
  }
  public void setShareName( String name) {
    if( name == null || name.equals(lxFolderName)) {
      sharename = null;
    } else {
      sharename = name;
    }
  }
  /**
   * Result codes: 0 unchanged, 1 only the name differs, 2 all users removed, 3 some user's rights
   * differ, 4 the user set differs. Example: stored u1 with rights R and input ["u1|W"] give 3.
   */
  public int checkSharingChanged(String name,Vector pRights){
    int index;
    int ret = 0;
    String pair;
    if(pRights != null && pRights.size() > 0){
      // A count mismatch means the user set differs. Once the counts match, looking up every given
      // user settles it.
      if(shareUser == null || shareUser.size() != pRights.size())return(4);
      for(int i = 0; i < pRights.size(); i++){
        pair = (String)pRights.elementAt(i);
        index = getShareIndex(pair.substring( 0, pair.indexOf( '|')));
        if(index >= 0){
          if(!((String)shareRights.elementAt(index)).equals(pair.substring( pair.indexOf( '|') + 1))){
            ret = 3;
          break;
          }
        }
        else{
          ret = 4;
        break;
        }
      }
    }
    else {
      if(shareUser != null && shareUser.size() > 0)ret = 2;
      else ret = 0;
    }
    // The name is compared only when rights are unchanged. A null sharename then always gives 1.
    if(ret == 0){
      if(sharename == null || !sharename.equals(name))ret = 1;
    }
    return(ret);
  }
  public void setRelink(boolean b) {
    ownedProps[PRP_RELINK] = (b == true); 
  }
  public boolean canMove() {
    boolean canMove = false;
    if(ownedProps[PRP_READWRITE] == false && ownedProps[PRP_MOVE] == true)canMove = true;
    return canMove;
  }
  /** Durchl&auml;uft den Baum bis zum letzten Element Zeigt die Symbole
   * an, weist den Applet-Context zu
   * */
  public void fillIcons( FolderOpenerListener listener, AppletContext ac) {
    // The trash folder goes to the registered trash-set listener if there is one, otherwise to
    // listener.setTrash. Connections are collected and services made non-openable. Each node gets
    // its link URL refreshed and the listener. The opener is set only when ac is non-null and the
    // node has a link URL.
    for( Enumeration en = depthFirstEnumeration(); en.hasMoreElements(); ) {
      Folder f = (Folder) en.nextElement();
      int type = f.folderType;
      if (type == Folder.TRASH) {
        if( getTrashSetListener() == null)
          listener.setTrash( f);
        else
          getTrashSetListener().setLxTrash( f);
      } else if (type == Folder.CONNECTION)
        listener.addToConnectionVector(f);
        else if (type == Folder.SERVICE) {
        f.setOpenEnabled(false);
        }
      f.setLinkURL(f.getLinkURLString());
      f.setOpenerListener( listener);
      if( ac != null && f.getLinkURLString() != null) 
        f.setOpener(ac);
    }
    // Repeats the wiring for this folder itself, whether or not the enumeration returned it.
    setLinkURL(getLinkURLString());
    setOpenerListener( listener);
    if( ac != null && getLinkURLString() != null) 
      setOpener(ac);
  }
  public void setMove(boolean b) {
    ownedProps[PRP_MOVE] = (b == true);
  }
}
