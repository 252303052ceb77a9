/*
 * Static helpers for printing, appending to and copying files, deleting and renaming files, file
 * and directory dialogs, sockets, URL connections, launching processes and reading system
 * properties, all behind one permission gate. Most helpers first call ValidateAccess: 0 logs a
 * denial and returns a failure value, 1 asserts the SYSTEM permission through PolicyEngine and
 * falls through into the work, and -1 does the work with no assertion. setLookAndFeel is the one
 * exception and acts only on 1. Failures are printed to standard output by logPermissionFailure
 * and reported through sentinel return values more than through exceptions. Downloads read
 * epicNetLib streams and write them to disk through ReadWriteBinary or ReadWriteASCII, which check
 * the gate again on their own.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.PrintJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class NetworkUtilities {
    
    /**
     * Vendor flag read by ValidateAccess. It stays -1 until an instance is constructed, and the
     * constructor sets it to 0 or 1. Because -1 is not 0, the PolicyEngine class lookup is still
     * attempted before any instance exists.
     */
    private static int	iVendor = -1;
    
    //getPrintJob : This method returns a PrintJob
    public static PrintJob getPrintJob(String jobTitle, Frame frame) {

        PrintJob    job = null;
        // The missing break after case 1 is what lets the permission assertion fall into the
        // default branch. The default branch is also reached directly on -1, where no assertion is
        // made.
        switch (NetworkUtilities.ValidateAccess(1)) {
            case 0:
                logPermissionFailure(0, "getPrintJob", null);
                return null;
            case 1:
                PolicyEngine.assertPermission (PermissionID.SYSTEM);
            default:
                try {
                    if (frame == null) {
                        // With no owner frame, a new unshown Frame supplies the Toolkit and serves
                        // as the print dialog's parent.
                        frame = new Frame();
                    }
                	// Returns the toolkit's job, or null if the toolkit gives none or an exception
                	// is logged. The caller must end the job.
                	job = frame.getToolkit().getPrintJob(frame, jobTitle,
                			new Properties());
                } catch (Exception exc) {
                    logPermissionFailure(1, "getPrintJob", exc);
                }
                break;
        }
        return job;
    }

    //setUpClientEnvironment: copies the given files from the server's /jsetup/ directory
    // to the local file path; returns 1 if all copies succeeded, 0 otherwise
    public static int setUpClientEnvironment(URLInfo URLAS, String sourceFileNames[]) {

        // Result code: 1 only when every file was copied, 0 on denial, on any copy failure or on
        // an exception.
        int rc = 0;
        switch (NetworkUtilities.ValidateAccess(1)) {
            case 0:
                logPermissionFailure(0, "setUpClientEnvironment", null);
                return rc;
            case 1:
                PolicyEngine.assertPermission (PermissionID.SYSTEM);
            default:
                String filePath = URLAS.getFilePath();
                int errors = 0;
                try {
                    epicNetLib netLib = new epicNetLib(URLAS, null);
                    for (int i = 0; i < sourceFileNames.length; i++) {
                        // When the URLInfo has no file path, nothing is copied and errors stays 0,
                        // so the method still returns 1.
                        if (filePath != null) {
                            InputStream binario =
                                    netLib.GetFileBinary("/jsetup/" + sourceFileNames[i]);
                            // ReadWriteBinary returns 0 on failure. For example, with names
                            // {"a.jar", "b.dll"} where only b.dll fails, errors ends at 1 and rc
                            // stays 0.
                            if (ReadWriteBinary(binario,
                                    filePath + sourceFileNames[i]) == 0) {
                                errors++;
                            }
                            // Closes the server stream after each file whatever the copy result.
                            // An exception thrown by GetFileBinary skips this and goes to the
                            // catch.
                            netLib.Close(binario);
                        }
                    }
                    if (errors == 0) {
                        rc = 1;
                    }
                } catch (Exception exc) {
                	logPermissionFailure(1, "setUpClientEnvironment", exc);
                    exc.printStackTrace();
                    rc = 0;
                }
                break;
        }
        return rc;
    }

    // WriteASCII : This Method opens the given file for appending ASCII text;
    public static FileWriter WriteASCII(String path) {
        FileWriter writer = null;
        switch (NetworkUtilities.ValidateAccess(1)) {
            case 0:
                logPermissionFailure(0, "WriteASCII", null);
                return null;
            case 1:
                PolicyEngine.assertPermission (PermissionID.SYSTEM);
            default:
                try {
                    // The true flag opens in append mode, so existing content is kept. The
                    // returned writer belongs to the caller, who must close it. The result is null
                    // on denial or on an error.
                    writer = new FileWriter(path, true);
                } catch (Exception exc) {
                	logPermissionFailure(1, "WriteASCII", exc);
                }
                break;
        }
        return writer;
    }

    // getDirectoryPath: to Choose a directory. (Right now defaults to current
    // path) This routine uses JFileChooser and not the native OS open dialogue.
    public static String getDirectoryPath(Frame frame, String msg, String initialDir) {

        String result = null;
        switch (NetworkUtilities.ValidateAccess(1)) {
            case 0:
                logPermissionFailure(0, "getDirectoryPath", null);
                return null;
            case 1:
                PolicyEngine.assertPermission (PermissionID.SYSTEM);
            default:
                try {
                    String FileSeparator = System.getProperty("file.separator");
                    // This modal JDialog is never shown itself. It only acts as the parent
                    // component of the chooser, so the chooser can sit where the frame is.
                    Component dialog = new JDialog(frame, "???", true);
                    if (frame != null) {
                        dialog.setLocation(frame.getLocation().x, frame
                                .getLocation().y);
                    }
                    JFileChooser chooser = new JFileChooser();
                    if (initialDir == null) {
                        // With no initial directory, the chooser starts from the process working
                        // directory.
                        initialDir = ".";
                    }
                    chooser.setSelectedFile(new File(initialDir));
                    if (msg != null) {
                        chooser.setDialogTitle(msg);
                    }
                    chooser
                            .setDialogType(JFileChooser.OPEN_DIALOG);
                    chooser
                            .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    // A cancelled or closed chooser leaves result null.
                    if (chooser.showDialog(dialog, "Choose") == JFileChooser.APPROVE_OPTION) {
                        result = chooser.getSelectedFile().getPath();
                        // Ensures a trailing separator so callers can append a file name. For
                        // example, "/home/u/dl" becomes "/home/u/dl/", while "/home/u/dl/" is left
                        // as it is.
                        if (result != null && !result.endsWith(FileSeparator)) {
                            result += FileSeparator;
                        }
                    }
                } catch (Exception e) {
                	logPermissionFailure(1, "getDirectoryPath", e);
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

	/**
	 * Sets the shared vendor flag to 1 when the java.vendor property starts with 'M' or 'm', and
	 * to 0 otherwise. A flag of 0 makes ValidateAccess return -1, so every helper runs without
	 * asserting permission.
	 */
	public NetworkUtilities() {
		String	vendor = System.getProperty("java.vendor");

		/*
		 * 0 means not MS
		 * 1 means MS
		 */
		iVendor = 0;
		if ((vendor.charAt(0) == 'M') || (vendor.charAt(0) == 'm'))
			iVendor = 1;

	}

	/**
	 * Prints one diagnostic line. iErr picks the prefix: 0 is no permission, 1 is an exception, 2
	 * is a security exception, and any other value is a generic failure. When an exception is
	 * given, its class name and message are appended.
	 */
	static private void logPermissionFailure (int iErr, String msg, Exception exc)
	{
		String str;
		
		if (iErr == 0)
			str = "No permission for function ";
			else if (iErr == 1)
				str = "Exception while executing function ";
				else if (iErr == 2)
					str = "Security exception while executing function ";
					else
						str = "Failure during function ";

		msg = str + msg;

		if (exc != null)
			{
			str = exc.getMessage();
			msg += "; class = " + exc.getClass().getName() + "; exception: " + str;
			}			
		System.out.println (msg);
	}

	//uninstallClient: delete some specified files
	public static boolean uninstallClient(String filesToBeDeleted[]) {
        // The return value is inverted compared with the other helpers: true means a deletion
        // failed, a SecurityException occurred, or access was denied.
        boolean error = false;
        // Tracks the entry being handled so the SecurityException message can name it.
        String errFile = "???";
        switch (ValidateAccess(1)) {
            case 0:
                logPermissionFailure(0, "uninstallClient", null);
                return true;
            case 1:
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
			default:
				try {
					for (int i = 0; i < filesToBeDeleted.length; i++) {
						errFile = filesToBeDeleted[i];
						// Null entries are skipped silently.
						if (errFile != null) {
							File file = new File (errFile);
							String err = null;
							if (file == null)
								err = "bad path name";
							else {
								errFile = file.getAbsolutePath();
								// A file that is already absent is printed but does not count as
								// an error. Only a failed delete sets the flag.
								if (!file.exists())
									err = "file not existing";
								else if (!file.delete()) {
									err = "file not deleted";
									error = true;
								}
							}
							if (err != null)
								System.out.println ("uninstallClient file "
										+ errFile + " - " + err);
						}
					}
				} catch (SecurityException se) {
					logPermissionFailure(2, "uninstallClient", se);
					System.out.println ("SecurityException in uninstallClient for " + errFile
										+ ": " + se.getMessage());
					error = true;
				}
				break;
		}
		return error;
	}

	/*
	 * This method opens a socket to the given host and port. UnknownHostException and
	 * IOException are re-thrown so that the caller knows the connection failed; any other
	 * exception is logged and null is returned.
	 */
	public static Socket getRemoteSocket(String hostname, int port)
		throws UnknownHostException, IOException
		{
		Socket		so = null;
	
		switch (ValidateAccess(1)) {
			case 0:
				logPermissionFailure(0, "getRemoteSocket", null);
				// On denial the method returns null without throwing, so callers must check for
				// null as well as catch the declared exceptions.
				return so;
			case 1:
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
		default:
			try {
					so = new Socket(hostname, port);
				}
				
			catch (UnknownHostException e)
				{
				// Connection failures are rethrown so callers can tell an unknown host from an I/O
				// failure. Only other exceptions are logged and turned into null.
				throw e;
				}
			catch (IOException e)
				{
				throw e;
				}
			catch (Exception e)
				{
				logPermissionFailure(1, "getRemoteSocket", e);
				so = null;
				}
			break;
		}
		return (so);
		}

	/*
	 * This method gets the address of a remote host
	 */
	public static String	getAddressByNameRemote (String hostname)
		{
		InetAddress inet;
		String ipaddr = null;

		switch (ValidateAccess(1)) {
			case 0:
				logPermissionFailure(0, "getAddressByNameRemote", null);
				return ipaddr;
			case 1:
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
		default:
				try {
						inet = InetAddress.getByName(hostname);
						// InetAddress.toString gives the "hostname/literal-address" form, not the
						// bare address.
						ipaddr = inet.toString();
					}
					catch (UnknownHostException e)
					{
					// An unknown host is reported in the returned string with the "#EXC#" prefix
					// rather than as null. Null means denial or some other exception.
					ipaddr = "#EXC#Unknown server " + hostname;
					}

				catch (Exception e)
					{
					logPermissionFailure(1, "getAddressByNameRemote", e);
					ipaddr = null;
					}
				break;
		}

			return (ipaddr);
		}

    /**
     * Returns 1 when the PolicyEngine class can be loaded, 0 when loading throws, and -1 when the
     * vendor flag is 0. The iMode argument does not change the outcome.
     */
    private static int ValidateAccess(int iMode) {
        int ok = 0;

        // 1st check if we have MS-JVM

        if (iVendor == 0) {
            ok = -1;
        } else {
            try {
                Class policyEngineClass = Class
                        .forName("com.ms.security.PolicyEngine");
                if (policyEngineClass != null) {
                    ok = 1;
                } else {
                    ok = 0;
                }
            }

            catch (java.lang.Throwable t) {
                System.out
                        .println("Exception in asserting permission (MS-JVM)");
                ok = 0;
            }
        }
        return (ok);
    }

	// renameFile: to rename a file, returns true if successful, false otherwise
	public static boolean renameFile(String oldname, String newname, String nul)
		{
		String error = null;
		boolean result = false;
		switch (NetworkUtilities.ValidateAccess(1)) {
	        case 0:
	            logPermissionFailure(0, "renameFile", null);
	            return result;
	        case 1:
	        	PolicyEngine.assertPermission (PermissionID.SYSTEM);
			default:
				try
					{
					// renameTo reports failure by returning false. That case prints nothing, and
					// only an exception fills error.
					result = new File(oldname).renameTo(new File(newname));
					}

				catch (Exception e)
					{
					logPermissionFailure(1, "renameFile", e);
					error = e.getMessage();
					if (error == null) error = "Exception during rename file";
					}
				break;
		}
		// An exception forces a false result and prints both the names and the message.
		if (error != null)
			{
			result = false;
			System.out.println ("Rename file " + oldname + " -> " + newname + " failed.");
			System.out.println ("Error: " + error);
			}
		return result;
		}


	// existsFile: to tell if a file exists, returns true if it does, false otherwise
	public static boolean existsFile(String name)
		{
		boolean result = false;
		try
			{
			// The switch sits inside the try, so an exception from the permission assertion is
			// also logged, and false is returned.
			switch (NetworkUtilities.ValidateAccess(1)) {
		        case 0:
		            logPermissionFailure(0, "existsFile", null);
		            return result;
		        case 1:
		        	PolicyEngine.assertPermission (PermissionID.SYSTEM);
				default:
					result = new File(name).exists();
					break;
			}
			}

		catch (Exception e)
			{
			logPermissionFailure(1, "existsFile", e);
			result = false;
			}
		return result;
		}


  public static FileOutputStream getFileOutStream(Frame f, String name)
  {
    String 	selectedFileName = null;
    String 	selectedDir = null;
    FileOutputStream fos = null;
    switch (NetworkUtilities.ValidateAccess(1)) {
    case 0:
      logPermissionFailure(0, "getFileOutStream", null);
      return fos;
    case 1:
      PolicyEngine.assertPermission (PermissionID.SYSTEM);
    default:
      try {
        int mode = FileDialog.SAVE;
        FileDialog fd = new FileDialog(f, "Save File", mode);
        // The filter lists only ".gif" names. The inner parameter name shadows the method's name
        // argument and is the candidate file being listed.
        fd.setFilenameFilter(new FilenameFilter() {
          public boolean accept(File dir, String name)	{
            return name.endsWith(".gif");
	  }
        }
          );
	if (name == null)
	  name = "*";
	// Proposes the base name with ".gif" appended. For example, "chart" becomes "chart.gif", and a
	// null name becomes "*.gif".
	fd.setFile(name + ".gif");
	fd.show();	// Blocks
	selectedDir = fd.getDirectory();
	selectedFileName = fd.getFile();
	// A cancelled dialog returns a null file, and then fos stays null.
	if ((selectedDir != null) && (selectedFileName != null))
	  {
	    // Directory and file name are joined by plain concatenation, so this depends on the
	    // directory string from the dialog ending with a separator. The opened stream belongs to
	    // the caller.
	    File selectedFile = new File(selectedDir + selectedFileName);
	    fos = new FileOutputStream(selectedFile);
	  }
      } catch (Exception e) {
        logPermissionFailure(1, "getFileOutStream", e);
	System.out.println (e);
      }
      break;
    }
    return fos;
  }

	private static void	NWUdbg (String str)
		{
		}

	public static URLConnection getRemoteURLConnection(URLInfo URLas, boolean bUseIP)
		{
		URL url;
		URLConnection rURLc = null;
		switch (NetworkUtilities.ValidateAccess(1)) {
			case 0:
				logPermissionFailure(0, "getRemoteURLConnection", null);
				return null;
			case 1:
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
		default:
				try {
					// bUseIP picks between the address-based and the host-name-based URL of the
					// same URLInfo.
					if (bUseIP)
						url = URLas.getIPUrl();
					else
						url = URLas.getHostNameUrl();
					// openConnection only creates the connection object. Connecting happens later,
					// for example when getRemoteURLInputStream asks for the input stream.
					rURLc = url.openConnection();
					}
				catch (Exception e)
				{
				logPermissionFailure(1, "getRemoteURLConnection", e);
				rURLc = null;
				}
				break;
		}
			return rURLc;
		}

	// downLoad: downLoad file from the server.  Pops up file dialog box to allow user to 
	// specify where to put file location and name.
	public static int downLoad(Frame parentFrame, URLInfo URLac, boolean binary, String user)
		{
		boolean	bResetCursor = false;
        // Result: the copy result (1 or 0) when a target was chosen, 1 when the dialog was
        // cancelled, and 0 on denial or on any exception.
        int retValue = 0;
        switch (NetworkUtilities.ValidateAccess(1)) {
            case 0:
                logPermissionFailure(0, "downLoad", null);
                return 0;
            case 1:
                PolicyEngine.assertPermission (PermissionID.SYSTEM);
            default:
                try {
                    epicNetLib netLib = new epicNetLib(URLac, user);
                    Frame f = parentFrame;
                    Point startLoc = null; // Seed initial Location:
                    // Without a parent, a new Frame owns the dialog and LxPortal.parentFrame
                    // becomes the frame used for the cursor reset below.
                    if (parentFrame == null) {
                        f = new Frame();
                        parentFrame = LxPortal.parentFrame;
                    } else {
                        startLoc = parentFrame.getLocation();
                    }
                    FileDialog fd = new FileDialog(f,
                            "Download File", FileDialog.SAVE);
                    if (startLoc == null) {
                        LxPortal.setDialogLocation(fd);
                    } else {
                        // Offsets the dialog by 50 pixels right and down from the parent's corner.
                        fd.setLocation(startLoc.x + 50, startLoc.y + 50);
                    }
                    URL url = URLac.getIPUrl();
                    String fileName = url.toString();
                    // Use filename from URL if possible
                    fd.setFile(fileName.substring(fileName.lastIndexOf('/') + 1,
                            fileName.length()));
                    fd.show(); // Blocks
                    String dirName = fd.getDirectory();
                    String fName = fd.getFile();
                    if ((fName != null) && (dirName != null)) {
                        {
                            int copied;
                            // binary selects a byte copy through ReadWriteBinary. Otherwise the
                            // text is read through a BufferedReader and written by ReadWriteASCII.
                            // In both cases the server stream is closed afterwards.
                            if (binary) {
                                InputStream binario =
                                        netLib.GetFileBinary(url.getFile());
                                copied = ReadWriteBinary(binario, dirName + fName);
                                netLib.Close(binario);
                            } else {
                                BufferedReader stream =
                                        netLib.GetFile(url.getFile());
                                copied = ReadWriteASCII(stream, dirName + fName);
                                netLib.Close(stream);
                            }
                            bResetCursor = false;
                            retValue = copied;
                        }
                    } else if (fName == null) {
                            // Request Cancelled
                        retValue = 1;
                    }
                }

                catch (JHLException me) {
                	String msg = me.getMessage();
                    System.out.println("JHL exception during download [" + msg
                            + "]");
                    me.printStackTrace();
                }

                catch (Exception e) {
                	logPermissionFailure(1, "downLoad", e);
                    System.out.println("exception during download [" + e.getMessage()
                    		+ "]");
                    e.printStackTrace();
                }
                break;
        }
        if (bResetCursor) {
            parentFrame.setCursor(LxPortal.LxCursor);
        }
        return (retValue);
    }


	// ReadWriteASCII : This in-line method copies an ASCII file from the server to local disk;
	private static int ReadWriteASCII(BufferedReader uReader, String path)
		{
		// Returns 1 after the whole reader was copied and the file closed, and 0 on denial or an
		// exception. The reader is not closed here, so the caller closes it.
		int ok = 0;
		char [] bytes = new char[1024];
		switch (NetworkUtilities.ValidateAccess(1)) {
	        case 0:
	            logPermissionFailure(0, "ReadWriteASCII", null);
	            return ok;  
	        case 1:
	                PolicyEngine.assertPermission (PermissionID.SYSTEM);
			default:
				try
					{
					File uFile = new File(path);
					// FileWriter without the append flag replaces any existing file content.
					OutputStreamWriter uWriter = new FileWriter(uFile);
					try {
					int bytesRead = 0;
					while ((bytesRead = uReader.read(bytes, 0, bytes.length)) != -1) 
						{
						uWriter.write(bytes, 0, bytesRead);
						}
					} finally {
					// The finally block closes the local file even when a read or write fails.
					uWriter.close();
					}
					ok = 1;
					}
				catch (Exception e)
				{
				logPermissionFailure(1, "ReadWriteASCII", e);
				ok = 0;
				}
				break;
		}
		return ok;  
		}

	public static int getRemoteContentLength (URLConnection urlCon)
		{
		// Result codes: -1 on denial or when the server gives no length, -2 when an exception was
		// logged, and -3 when there is no length and no header at index 0 either.
		int len = -1;
		switch (NetworkUtilities.ValidateAccess(1)) {
			case 0:
				logPermissionFailure(0, "getRemoteContentLength", null);
				return len;
			case 1:
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
		default:
				try
				{
					len = urlCon.getContentLength();
					// A header at index 0 is the response status line, so its absence marks a
					// response with no headers.
					if ((len < 0) &&
						(urlCon.getHeaderField(0) == null))
						len = -3;
				}
				catch (Exception e)
				{
					logPermissionFailure(1, "getRemoteContentLength", e);
					len = -2;
				}
				break;
		}
		return len;
		}

	public static boolean deleteFile(String filetodelete) {

        boolean delOK = false;
        try {
            switch (NetworkUtilities.ValidateAccess(1)) {
                case 0:
                    logPermissionFailure(0, "deleteFile", null);
                    // Denial also yields false, the same as a failed delete.
                    return delOK;
                case 1:
                    PolicyEngine.assertPermission (PermissionID.SYSTEM);
				default:
					File delFile = new File(filetodelete);
					delOK = delFile.delete();
					if (!delOK) 
						System.out.println("deleteFile file "
								+ filetodelete + " - file not deleted");
					break;
			}
		}

		catch (Exception e) {
			logPermissionFailure(1, "deleteFile", e);
			delOK = false;
			System.out.println("Exception in deleteFile for "
					+ filetodelete + ": " + e.getMessage());
		}
		return delOK;
	}

    public static int executeProc(String cmdLine[]) {

        int ret = 0;
        // Mode 0 is passed here, but ValidateAccess ignores the mode, so the gate works the same
        // as elsewhere.
        switch (NetworkUtilities.ValidateAccess(0)) {
            case 0:
                logPermissionFailure(0, "executeProc", null);
                return ret;
            case 1:
                PolicyEngine.assertPermission (PermissionID.SYSTEM);
			default:
				try {
					// Starts the command and returns 1 once a Process exists. It neither waits for
					// the process nor reads its output.
					Process procRet = Runtime.getRuntime().exec(cmdLine);
					if (procRet != null) ret = 1;
				} catch (Exception e) {
					logPermissionFailure(1, "executeProc", e);
				}
				break;
		}
		return (ret);
	}

    public static String checkInstalledFiles(String path, String[][] listFiles) {

        // A null result means the file matched its version data. A leading '!' marks a mismatch or
        // a failure, and a leading '#' marks missing version data.
        String status = null;
        switch (NetworkUtilities.ValidateAccess(1)) {
            case 0:
                logPermissionFailure(0, "checkInstalledFiles", null);
                return "!no access permission";
            case 1:
                PolicyEngine.assertPermission (PermissionID.SYSTEM);
			default:
				File f = new File(path);
				if (f.exists()) {
					if (listFiles != null) {
						int fInd = -1;
						for (int ini = 0; ini < listFiles.length; ini++) {
							// Each row of listFiles is {name suffix, minimum modification time in
							// seconds, size in bytes}. The first row whose suffix ends path is
							// used.
							if (path.endsWith(listFiles[ini][0])) {
								fInd = ini;
								break;
							}
						}
						if (fInd < 0) {
							status = "#version data missing";
						} else {
							if (listFiles[fInd][1] == null) {
								status = "#version data absent";
							} else {
								String aFile[] = listFiles[fInd];
								// For example, the row {"lib.jar", "1000000000", "2048"} against a
								// 2048-byte file whose lastModified/1000 is 999999999 yields
								// "!server file more recent". A size other than 2048 yields
								// "!server file size difference" first. Non-numeric fields make
								// parseInt throw out of the method.
								long fileMTMin = (long) Integer
										.parseInt(aFile[1]);
								int fileSz = Integer.parseInt(aFile[2]);
								if (fileSz != f.length())
									status = "!server file size difference";
								else if (fileMTMin > f.lastModified() / 1000)
									status = "!server file more recent";

							}
						}
					} else
						status = "#version data absent";

				} else
					status = "!file not found";
				break;
		}
		return (status);
	}


	// readProperty: reads a system property
	public static String readProperty(String name)
		{
		String result;
		try {
				switch (NetworkUtilities.ValidateAccess(1)) {
					case 0:
						logPermissionFailure(0, "readProperty", null);
						return null;
					case 1:
						PolicyEngine.assertPermission (PermissionID.SYSTEM);
		   default:
						// Returns null when the property is not set, as well as on denial or an
						// exception.
						result = System.getProperty(name);
						break;
				}
			}

		catch (Exception e)
			{
			logPermissionFailure(1, "readProperty", e);
			result = null;
			e.printStackTrace();
			}
		return result;
		}

	public static InputStream getRemoteURLInputStream(URLConnection uCon)
			throws UnknownHostException
		{
		InputStream rInStr = null;
		switch (NetworkUtilities.ValidateAccess(1)) {
			case 0:
				logPermissionFailure(0, "getRemoteURLInputStream", null);
				return null;
			case 1:
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
		default:
				try
					{
					rInStr = uCon.getInputStream();
					}
					
				catch (UnknownHostException e)
					{
					// Only UnknownHostException is passed on to the caller. Other failures are
					// logged and become null.
					throw e;
					}
				catch (Exception e)
					{
					logPermissionFailure(1, "getRemoteURLInputStream", e);
					rInStr = null;
					}
				break;
		}
		return (rInStr);
		}
		

	public static String getFilePath()
		{
		
		// Uses no parent frame, the title "Install Portal" and the dialog's default directory.
		return (getFilePath(null, "Install Portal", null));
		}

	public static String getFilePath(Frame parentFrame, String title, String initialPath)
		{
		String resultPath = null;
		switch (NetworkUtilities.ValidateAccess(1)) {
			case 0:
				logPermissionFailure(0, "getFilePath", null);
				return null;
			case 1:
				PolicyEngine.assertPermission (PermissionID.SYSTEM);
		default:
				Frame f;
				try {
						f = (parentFrame == null) ? new Frame() : parentFrame;
						FileDialog fd = new FileDialog(f, title, FileDialog.SAVE);
						// A save dialog is used as a directory picker. The placeholder file name
						// lets the user confirm a directory, and only that directory is returned.
						fd.setFile ("Directory chooser- file name will be dropped");
						if (initialPath != null)
							fd.setDirectory (initialPath);
						fd.show(); // Blocks
						resultPath = fd.getDirectory();
				}

				catch (SecurityException e) {
					logPermissionFailure(2, "getFilePath", e);
					resultPath = null;
				}
				break;
		}
		return (resultPath);
	}

	public static String[]	getClassPath ()
		{
		String []	result;

		try {
				switch (NetworkUtilities.ValidateAccess(1)) {
					case 0:	
						logPermissionFailure(0, "getClassPath", null);
						// Errors come back as a two-element array {"error", message}, and success
						// as a one-element array holding the class path, so callers can tell the
						// two apart by length.
						result = new String[2];
						result[0] = "error";
						result[1] = "Permission not granted to read system property " +
									"java.class.path";
						return result;
					case 1:
						PolicyEngine.assertPermission (PermissionID.SYSTEM);
					default:
						result = new String[1];
						result[0] = System.getProperty("java.class.path");
						break;
				}
			}
		catch (Exception e)
			{
			logPermissionFailure(2, "getClassPath", e);
			result = new String[2];
			result[0] = "error";
			result[1] = "Failure while reading system property java.class.path";
			}

		return (result);
		}

   public static void setLookAndFeel (LxPortal lxp)
	{
	 // Unlike the other helpers, this acts only on 1. Both 0 and -1 reach the default branch and
	 // are logged as a missing permission.
	 switch (NetworkUtilities.ValidateAccess(0))
	  {
	   case 1:
		PolicyEngine.assertPermission (PermissionID.SYSTEM);
		try {
		     UIManager.setLookAndFeel(
			 UIManager.getSystemLookAndFeelClassName());
		     // Re-applies the new look and feel to every component under the portal window, so the
		     // change shows right away.
		     SwingUtilities.updateComponentTreeUI(lxp);
		    }
		catch (Exception exc)
		    {
		     logPermissionFailure(1, "setLookAndFeel", exc);
		     exc.printStackTrace();
		    }
	      break;
	   default:
		logPermissionFailure(0, "setLookAndFeel", null);
	  }
   }




	// ReadWriteBinary : This in-line method copies a binary file from the server to local disk;
	 private static int ReadWriteBinary(InputStream uReader, String path)
		{
		// Returns 1 after the whole stream was written and the file closed, and 0 on denial or an
		// exception. The input stream is left open for the caller.
		int ok = 0;
		byte [] bytes = new byte[1024];
		switch (NetworkUtilities.ValidateAccess(1)) {
			case 0:
				logPermissionFailure(0, "ReadWriteBinary", null);
				return ok;  
			case 1:
					PolicyEngine.assertPermission (PermissionID.SYSTEM);
			default:
				try
					{
					RandomAccessFile uFile = new RandomAccessFile(path, "rw");
					try {
					// RandomAccessFile in "rw" mode keeps existing bytes, so truncating stops a
					// shorter download from leaving old data at the end.
					uFile.setLength(0);
					int bytesRead = 0;
					while ((bytesRead = uReader.read(bytes, 0, bytes.length)) != -1) {
						uFile.write(bytes, 0, bytesRead);
					}
					} finally {
					uFile.close();
					}
					ok = 1;
					}

				catch (Exception e)
				{
				logPermissionFailure(1, "ReadWriteBinary", e);
				ok = 0;
				}
				break;
		}
		return ok;  
		}
	} // Class Ends
