/**
 * Told of the Recycle Bin folder when Folder.fillIcons finds it after a load.
 */
public interface TrashSetListener {

	public void setLxTrash(Folder trash);
}
