import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Reads and writes serialized objects through epicNet or an Lxmp connection,
 * and maintains the global sharing data file.
 */
public class LxObjectWriter 
{
	private epicNetLib epn;
	private LxmpConnection lxmp;
	private boolean bSharedFile;
	private boolean bCloseFile;
	private boolean bLockWhenMissing;
	private boolean bLockObtained;
	private boolean bEpicExternal = false;
	private int iError;
	
	public static final String  SHR_FILENAME = "profiles/share.bin";
	
	protected static final int READ = 0;
	protected static final int READ_SHARED = 1;
	protected static final int WRITE = 2;
	protected static final int WRITE_SHARED = 3;
	protected static final int LOCK_ALWAYS = 4;
	
    public static final int SHR_ADD_OR_MODIFY = 0;
    public static final int	SHR_DELETE = 1;
    public static final int	SHR_MOVED = 2;
    public static final int	SHR_REMOVE = 3;
    public static final int	SHR_INSERT = 4;
    public static final int	SHR_MOVE_DELETED = 5;
	
	protected static final int  ERR_OK = 0;
	protected static final int  ERR_LOCK = 1;
	protected static final int  ERR_CLASS = 2;
	protected static final int  ERR_NOFILE = 3;
	protected static final int  ERR_OTHER = 4;
	protected static final int  ERR_ARG = 5;
	protected static final int  ERR_EXC = 6;
	
	//====================================================================================
	public LxObjectWriter(int mode)
	{
		epn = new epicNetLib();
		
		switch (mode)
		{
			case LOCK_ALWAYS:
			case READ_SHARED:
				bSharedFile = true;
				bCloseFile = true;
				bLockWhenMissing = true;
				break;
			case READ:
			case WRITE:
				bSharedFile = false;
				bCloseFile = true;
				break;
			case WRITE_SHARED:
				bSharedFile = true;
				bCloseFile = false;
		}
		lxmp = null;
	}

	public LxObjectWriter(LxmpConnection lxmp)
	{
		this.lxmp = lxmp;
		bSharedFile = false;
		bCloseFile = true;
		epn = null;
	}
	
	public LxObjectWriter(epicNetLib epn)
	{
		this.epn = epn;
		bSharedFile = true;
		bCloseFile = false;
		bEpicExternal = true;
		lxmp = null;
	}

	/**
	 * To release the lock on a shared file. 
	 * @throws IOException just for check whether we use this correctly.
	 */
	public void releaseSharedFile() throws IOException
	{
		/* not for writing to lmxp */
		if (lxmp != null)
			throw new IOException("Invalid method used.");
		
		try
		{
			epn.removeLock();
		} 
		catch (EpicException e)
		{
			e.printStackTrace();					
		} // catch

	}

	public static String addSharedFolder(Folder node)
	{
		return (updateSharedData(SHR_ADD_OR_MODIFY, node, null, null));	
	}
	
	/**
	 * To update a newly moved, renamed, new or deleted shared folder...
	 * depending on the mode and folder attributes; take apropriate action.
	 * @param node Newly moved/renamed/new or deleted shared folder
	 * @param mode SHR_ADD_OR_MODIFY, SHR_DELETE, SHR_MOVED, SHR_REMOVE or SHR_MOVE_DELETED
	 * @return If null then all is OK else an error message.
	 */
	public static String updateSharedFolder(Folder node, int mode)
	{
		Folder newParent, oldParent = null;
		
		newParent = (Folder)node.getParentFolder();

		if (mode == SHR_DELETE)
			newParent = (Folder)node.getPrevParent();
		else if (mode == SHR_MOVE_DELETED)
		{
			mode = SHR_DELETE;
			oldParent = (Folder)node.getPrevParent();
		}
		else if (mode == SHR_MOVED)
			oldParent = (Folder)node.getOldParent();
		
		return(updateSharedData(mode, node, newParent, oldParent));
	}
	
	/**
	 * To write an object through the Lxmp connection.
	 * @param fileName Name of the file to write
	 * @param obj Object to write
	 */
	public void writeObject(Object obj, String fileName) throws IOException
	{
		/* not for writing to epicNet */
        if (lxmp == null)
			throw new IOException("Invalid method used.");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
    	try
		{
    		ObjectOutputStream oos = new ObjectOutputStream(baos);    	
    		oos.writeObject(obj);
    		oos.flush();
    		oos.close();
    		if (!lxmp.writeFile(fileName, "bin", baos))
    			throw new IOException("write refused");
		} // try
    	catch (IOException e)
		{
			LxmpUtils.ConsMesg("writeObject " + fileName + "failed  ["+e.getMessage()+"]");
			lxmp = null;
			throw new IOException("Tree settings could not be saved.");
		} // catch
    	lxmp = null;
	}
	
	public Object readObject(String strFile)
	{
		boolean bLocked = true;
		InputStream inputStream;
		Object objReturn = null;		

		if (strFile == null) //check the input
		{
			iError = ERR_ARG;
			return objReturn;
		}// if
		iError = ERR_OK;
		try 
		{
			boolean bOpen = bEpicExternal;
			
			if ( !bOpen )
				bOpen = epn.openEpicConnection() ;		    

			if ( bOpen )
			{
				if (epn.isServerFile(strFile) )
				{
		       		if (bSharedFile)
		            	bLocked = obtainLock();
									
			        if (bLocked)
			        {
						inputStream = epn.GetFileBinary("/"+strFile);																	
						ObjectInputStream in = new ObjectInputStream(inputStream);
						if ( in != null )
						{
							objReturn = in.readObject();	
							epn.Close(inputStream);
						} // if
						if (bCloseFile)
						{
							epn.closeEpicConnection();
							epn = null;
						}
			        }
				} // if file exists
		        else if (bLockWhenMissing)
		       		bLockObtained = obtainLock();
				else
				{
					iError = ERR_NOFILE;
					if (bCloseFile)
					{
						epn.closeEpicConnection();
						epn = null;
					}
				}
			} // if open
		}// try
		catch( final InvalidClassException ivc )
		{
			if (!bEpicExternal)
			{
				epn.closeEpicConnection();
				epn = null;
			}
			
			String strText = "Restart after removing file " + strFile;
			if (strFile.endsWith("config.bin"))
				strText = "Tree is reconstructed using default configuration file.";
			
			MessageDialog.okMessage(
				"Failure while loading "+strFile+" [invalid class "+ivc.classname+"].\n"+strText);
			iError = ERR_CLASS;
		} // catch
		catch( Exception e )
		{
			if (!bEpicExternal)
			{
				epn.closeEpicConnection();
				epn = null;
			}
	
			LxmpUtils.ConsMesg("++ readObject: " + strFile + "; exception = "+ e.getMessage());
			e.printStackTrace();
			iError=ERR_EXC;
			return null;
		}// try :Exception		
		if (objReturn == null && iError == ERR_OK)
			iError = ERR_OTHER;
		return objReturn;
	}
	
	private boolean obtainLock()
	{
		boolean bOK = false;
		
        try
		{
        	bOK = epn.createLock();
		
        	while (!bOK)
        	{
        		if (MessageDialog.yesNoMessage("Read Sharing Data",
        			"Unable to obtain lock for global sharing data.\nDo you want to retry?") != 0)
        		{
        			iError = ERR_LOCK;
        			break;
        		}
        		else
        			bOK = epn.createLock();
        	} // while
		} // try
        catch (EpicException e)
		{}
   		
        if (bOK)
       		epn.setEpicLocked();
        
        return (bOK);
	}
	
	/**
	 * To write the shared data through epicNet.
	 * @param obj Object to write
	 */
	public void writeObjectShared(Object obj, String fileName) throws IOException
	{
		/* not for writing to lmxp */
        if (lxmp != null)
			throw new IOException("Invalid method used.");
		
	
    	try
		{
    		OutputStream fileOutputStream = epn.WriteFileBinary(fileName, "binary");

    		ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);    	
    		objectOutputStream.writeObject(obj);
    		objectOutputStream.flush();
    		objectOutputStream.close();
    		
    		epn.Close(fileOutputStream);
		} // try
    	catch (IOException iox)
		{
			throw new IOException("Tree settings could not be saved.");
		} // catch
	}

	public String getFailureReason()
	{
		String msg = null;
		
		switch (iError)
		{
			case ERR_ARG:
				msg = "Fatal internal error while reading global sharing data "+
					"file.\nBad argument supplied.";
				break;
			case ERR_EXC:
				msg = "Exception while reading global sharing data file.";
				break;
			case ERR_LOCK:
				msg = null;	// user already declined to retry
				break;
			case ERR_NOFILE:
				msg = "Global sharing data file missing.";
				break;
			case ERR_OTHER:
				msg = "Error while reading global sharing data file.";
				break;
			case ERR_OK:
			case ERR_CLASS: // msg displayed elsewhere
				break;
			default :
				msg = "Unspecified error while retrieving global sharing data file.";
				break;
		} // switch
		
		return (msg);
	}
	
	/**
	 * To update the global sharing data file.
	 * @param mode SHR_ADD_OR_MODIFY, SHR_DELETE, SHR_MOVED, or SHR_REMOVE
	 * @param node Newly moved/renamed/new or deleted shared folder
	 * @param newParent Current parent of node (previous parent if deleted)
	 * @param oldParent Former parent of node if moved, otherwise null
	 * @return If null then all is OK else an error message.
	 */
	private static String updateSharedData(int mode, Folder node, Folder newParent,
		Folder oldParent)
	{
		String error = null;
		ShareDetails details;
		LxObjectWriter writer;
		Enumeration children;
		Folder child;
		
		writer = new LxObjectWriter(WRITE_SHARED);		
		details = (ShareDetails)writer.readObject(SHR_FILENAME);
		if (details == null)
		{
			if (writer.epn != null)
				writer.epn.closeEpicConnection();
			if ((error = writer.getFailureReason()) == null)
				error = "Failed to read shared data";
			return(error);
		} // if

		if (LsPars.DEBUG_MODE)
			details.listSharingData("updateSharedData [before]");
		
		if (mode == SHR_ADD_OR_MODIFY)
			details.addShareFolder(node.getFolderOwner(), node);
		else
		{			
			if (mode == SHR_DELETE || mode == SHR_REMOVE)
			{
				if (mode == SHR_REMOVE || node.isShare())
				{	
					node.setShare(false);
					details.rmvShareFolder(node.getFolderOwner(), node);
				} // if
			} // if should mark as not a shared folder

			if (mode != SHR_REMOVE)
			{
				Folder folder = newParent;
				
				/* must add author's shared folders to shared data */ 
				while (folder != null)
				{
					if (folder.isShare() &&
						LxPortal.PROFILE.equals(folder.getFolderOwner()))
						details.addShareFolder(LxPortal.PROFILE, folder);

					folder = (Folder)folder.getParentFolder();
				} // while current folder header
			
				/* does old location also have to be reset for this member? */
				folder = oldParent; 
				while (folder != null)
				{
					/* must add shared folders from old location to local member
						if they are not already */
					if (folder.isShare())
						details.addShareFolder(LxPortal.PROFILE, folder);
					
					folder = (Folder)folder.getParentFolder();
				} // while

			} // if

			/* any children shared folder must be reset to not shared anymore */ 
			if (mode == SHR_DELETE)
			{	
				children = node.breadthFirstEnumeration();

				while (children.hasMoreElements())
				{
					child = (Folder)children.nextElement();
					if (child.isShare())
					{
						child.setShare(false);
						details.rmvShareFolder(child.getFolderOwner(), child);
					} // if shared
				} // while
			} // if
		} // else

		if (LsPars.DEBUG_MODE)
			details.listSharingData("updateSharedData [after ]");
		
		try
		{
			writer.writeObjectShared(details, SHR_FILENAME);
		} // try
		catch (IOException iox)
		{
			error = "Exception while writing shared data ["+iox.getMessage()+"]";
			LxmpUtils.ConsMesg(error);
			iox.printStackTrace();					
		} // catch
		finally
		{
			// After a good write Close(OutputStream) has sent LOCKV and closed the socket; after a
			// failed one closeEpicConnection sends LOCKV while the lock is still held.
			writer.epn.closeEpicConnection();
		} // finally
		
		return(error);
	}

	public boolean isFileLocked()
	{
		return (bLockObtained);
	}
}
