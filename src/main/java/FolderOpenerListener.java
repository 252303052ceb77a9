/** Ableiten um die OpenListener fuer die Folder anzumelden */
public interface FolderOpenerListener{
  /** wird aufgerufen, wenn Applet geladen, gestartet
   * oder als Dokument geoeffnet werden soll */
  void loadApplet( Folder folder);

  /** Setzt den Trash-Folder.
   */
	public void setTrash( Folder trash);
	/**
	 * Nimmt Folder vom Typ CONNECTION auf
	 */
	public void addToConnectionVector( Object folder);
}
