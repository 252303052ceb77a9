/*
 * Caches RepObject arrays per connection so repeated lookups for a matching profile skip the
 * repository. qData is kept parallel to connections: slot i holds the result for connection i's
 * profile, or null. findCachedQuestions checks the slots first and otherwise reads through
 * RepositoryReader and stores the result, while setConnections remaps slots when the connection
 * list changes.
 */
import java.awt.Cursor;
import java.util.Vector;

/**
 * Cache of objects read from the repository
 */
public class RepCache {

	/**
	 * Same length as connections; setConnections and clearCache always replace the two together.
	 */
	private Object[] qData = new Object[0];
	private Vector connections = new Vector(); 


	/**
	 * put object to cache
	 */
	private void setCachedQuestions(Profile p, RepObject[] rep_obj)
	{
		// With no connections the result is not stored, so the next lookup reads the repository
		// again.
		if (connections == null || connections.size() <= 0 )
			return;
		else
		{	for( int i = 0; i < connections.size(); i ++ )
			{
				Profile lp = ((ConnectionFolder)connections.elementAt(i)).getConnectionProfile();
				if (lp == null)
					continue;
				// The result is stored in every slot whose profile matches, not only the first.
				if(lp.matchingProfiles(p))
					qData[i] = rep_obj;
			}
		}
	}

	/**
	 * Searches the cache for objects previously read for the profile,
	 * reading them from the repository when not cached
	 * @param p profile
	 * @param lxc lxmp connection
	 */
	public Object findCachedQuestions(Profile p, LxmpConnection lxc)
	{
		Object rep_obj = null;

		if (connections == null || connections.size() <= 0 )
		{
		}
		else
		{	for( int i = 0; i < connections.size(); i ++ )
			{
				if(qData[i] == null)
					continue;
				Profile lp = ((ConnectionFolder)connections.elementAt(i)).getConnectionProfile();
				if (p.matchingProfiles(lp))
					return qData[i];
			}
		}

		// The wait cursor is shown only around the repository read.
		LxPortal.parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		rep_obj = RepositoryReader.getRepObjects(p,lxc);
		LxPortal.parentFrame.setCursor(LxPortal.LxCursor);
		if(rep_obj!=null) {
			setCachedQuestions(p, (RepObject[])rep_obj);
		}
		return rep_obj;
	}

	/**
	 * sets list of connections
	 */
	public void setConnections(Vector connections)
	{
		if (connections == null || connections.size() <= 0 )
		{
			clearCache();
			return;
		}

		if (this.connections == null || this.connections.size() <= 0 )
		{
			qData = new Object[connections.size()];
			for(int i=0; i < qData.length ; i++)
				qData[i] = null;
			this.connections = connections;
			return;
		}
		else
		{
			// Example: cached [x, null] for old list [A, B] and new list [B, A, C] gives [null, x,
			// null]; a connection with a null profile or no match starts empty.
			Object[] new_qData = new Object[connections.size()];
			for( int i = 0; i < new_qData.length; i++)
			{
				new_qData[i] = null;
				Profile conP = ((ConnectionFolder)connections.elementAt(i)).getConnectionProfile();
				if (conP == null)
					continue;

				for( int j = 0; j < this.connections.size(); j ++ )
				{
					Profile cacheP = ((ConnectionFolder)this.connections.elementAt(j)).getConnectionProfile();
					if (cacheP == null)
						continue;
					// The first old connection that is equal or matching supplies the slot.
					if(conP.equals(cacheP) || conP.matchingProfiles(cacheP))
					{
						new_qData[i] = qData[j];
						break;
					}
				}
			}
			qData = new_qData;
			this.connections = connections;
		} 
	}

	/**
	 * clears the cache
	 */
	public void clearCache()
	{
		qData = new Object[0];
		connections = new Vector(); 
	}
}
