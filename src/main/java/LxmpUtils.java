import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

//standalone utility routines

public class LxmpUtils {

	public LxmpUtils() {}
	
	/**
	 * createTar
	 * @param connection LxmpConnection object to server
	 * @param tarfilename String containing filename or FTP-style path and filename
	 * @param filenames - String array
	 * @throws JHLException 
	 **/

	public static boolean createTar(LxmpConnection connection, String tarfilename, String[] filenames) throws JHLException
	{
		boolean result = false;
		try
		{
			result = connection.LOC_CreateTar(tarfilename,getCharArray(filenames),true);
		} 
		catch (IOException ie)
		{
			// IO failures are reported with the connection's own error text rather than the
			// exception's.
			throw new JHLException(connection.getErrorText());
		}
		catch (JHLException je)
		{	
			throw je;
		}
		return result;
	} //End of createTar
	
	
	/**
	 * getIPAddresses
	 * @param connection LxmpConnection object to server
	 * @return String array containing IP Addresses as strings
	 * @throws JHLException 
	 **/

	public static String[] getIPAddresses(LxmpConnection connection) throws JHLException
	{
		String[] result = null;
		try
		{
			String ipfilename = connection.LOC_GetIPFilters();
			// No filter file name from the server means null is returned and no file is read.
			if (ipfilename != null && ipfilename.trim().length() > 0)
				result = fileReadintoString(connection, ipfilename);
		}
		catch (IOException ie)
		{	
			throw new JHLException(connection.getErrorText());
		}
		return result;
	} //End of getIPAddresses
	
	/**
	 * putIPAddresses
	 * @param connection LxmpConnection object to server
	 * @param ipaddr String array containing IP Addresses as strings
	 * @return boolean  true if successful
	 * @throws JHLException 
	 **/

	public static boolean putIPAddresses(LxmpConnection connection, String[] ipaddr) throws JHLException
	{
		boolean result = false;
		try
		{
			result = connection.LOC_PutIPFilters(getCharArray(ipaddr));
		} 
		catch (IOException ie)
		{
			throw new JHLException(connection.getErrorText());
		}
		catch (JHLException je)
		{	
			throw je;
		}
		return result;
	} //End of putIPAddresses
	
	/**
	 * fileReadintoString
	 * @param connection LxmpConnection object to server
	 * @param remotefile String containing relative location and filename
	 * @return String array containing lines in file
	 * @throws JHLException 
	 **/

	public static String[] fileReadintoString(LxmpConnection connection, String remotefile) throws JHLException
	{
		
		String[] files = null;
		try 
		{
			// The remote name is always made absolute with a leading "/".
			BufferedReader br = connection.getFile("/"+remotefile);
			if (br==null) {throw new JHLException("Unable to retrieve file "+remotefile);}
			Vector v = new Vector();
			String temp;
			try { while ((temp = br.readLine()) !=null) { v.addElement(temp); } }
			catch (IOException e) { connection.closeFile(br); throw e; }
			// An empty file yields null, not an empty array, so callers must test for null.
			if (!v.isEmpty())
			{
				files = new String[v.size()];
				for (int i=0;i<files.length;i++)
					files[i]=(String)v.elementAt(i);
			}
			else
			{
				DebgMesg("No data in file "+remotefile+"; host = "+connection.getHostName());
				files=null;
			}
			// A failed close is reported as an error even though the lines were read.
			if (!connection.closeFile(br)) {throw new JHLException("Error closing file "+remotefile);}
		} 
		catch (IOException ie)
		{
			throw new JHLException("IOException occurred in fileReadintoString "+ie.toString());
		}
		catch (NullPointerException ne)
		{
			throw new JHLException("NullPointerException occurred in fileReadintoString "+ne.toString());
		}
		return files;
	} //End of fileReadintoString
	
	
	/**
	 * Returns the 1-based token number tokenstring, or null when the string has fewer tokens. Runs
	 * of delimiters count as one, so in "a;;b" token 2 is "b".
	 */
	private static String getToken(String passedstring, int tokenstring, String delim)
	{
		String toreturn=null;
		StringTokenizer st = new StringTokenizer(passedstring,delim);
		int numtokens = st.countTokens();
		// This would be case, e.g., while trying to get user[3] from a file
		// entry which contained only "home;jUser"
		//
		if (tokenstring > numtokens) return null;
		String temp;
		int counter =1;
		while (st.hasMoreTokens())
		{
			temp = st.nextToken();
			if (counter == tokenstring)
			{
				toreturn = temp;
				break; //break out of loop
			}
			counter++;
		}
		return toreturn;
	}//End of getToken

	/**
	 * makeURLstring
	 * @return string containing URL konstructed as http://host:port/pathandfile
	 **/

	public static String makeURLstring(String hostName,int port,String pathandfile)
	{
		String temp=null;
		StringBuffer strbuf=null;
		if (pathandfile != null)
		{
			strbuf = new StringBuffer("http://");
			strbuf.append(hostName);
			strbuf.append(":");
			strbuf.append(port);
			if (pathandfile.startsWith("/"))
				strbuf.append(pathandfile);
			else
			{
				strbuf.append("/");
				strbuf.append(pathandfile);
			}
			temp=strbuf.toString();
		}
		return temp;
	}//End of makeURLString
	
	/**
	 * getExceptionText
	 * Takes an Exception and returns a formatted description of it
	 * or the class name if no message is available
	 **/

	public static String getExceptionText(Exception ex)
	{
		String errstr="";
		String errmsg=ex.getMessage();
		// An empty message is treated like a missing one, so the class name is reported instead.
		if(errmsg!= null && errmsg.length() > 0)			
		{
			if(errmsg.length() > 0)
			{
				errstr="Exception Details: "+errmsg;
			} 

		} 
		else
		{
			String ecname = ex.getClass().getName();
			errstr="Exception: "+ecname;
		}
		return errstr;

	}
	/**
	 * fileReadintoStringFilter - filters the lines with the delimiter ';' 
	 * @param connection LxmpConnection object to server
	 * @param remotefile String containing relative location and filename
	 * @param i Integer location specifying where the value to 
	 * 	      ignore is located in the string
	 * @param replacetop String specifying which value to ignore
	 *      for instance, if i was 1 (start at one) and replacetop was jBkup
	 * 	      the line jBkup;532; would be skipped
	 * @return String array containing lines in file
	 * @throws JHLException 
	 **/

	
	public static String[] fileReadintoStringFilter(LxmpConnection connection,String remotefile, int i, String replacetop) throws JHLException
	{
		String[] files = null;
		try 
		{
			BufferedReader br = connection.getFile("/"+remotefile);
			Vector v = new Vector();
			if (br==null) {throw new JHLException("Unable to retrieve file "+remotefile);}
			
			String temp;			
			
			while ((temp = br.readLine()) !=null) 
			{ 
				// Lines whose field number i (1-based, ';' separated) equals replacetop are
				// dropped. "jBkup;532;" with i=1 and replacetop "jBkup" is skipped.
				if (!getToken(temp,i,";").equals(replacetop))
					v.addElement(temp);
			}
			
			if (!v.isEmpty())
			{
				files = new String[v.size()];
				for (int k=0;k<files.length;k++)
					files[k]=(String)v.elementAt(k);
			}
			else
			{
				DebgMesg("No data in file "+remotefile+"; host = "+connection.getHostName());
				files=null;
			}
			if (!connection.closeFile(br)) {throw new JHLException("Error closing file "+remotefile);}
		} 
		catch (IOException ie)
		{
			ie.printStackTrace();
			throw new JHLException("IOException occurred in fileReadintoStringFilter "+ie.toString());
		} 
		catch (NullPointerException ne)
		{
			ne.printStackTrace();
			throw new JHLException("NullPointerException occurred in fileReadintoStringFilter "+ne.toString());
		}
		
		return files;
		
	}
	
	/**
	 * fileReadintoStringFilter
	 * @param connection LxmpConnection object to server
	 * @param remotefile String containing relative location and filename
	 * @param i Integer location specifying where the value to 
	 * 	      ignore is located in the string
	 * @param replacetop String specifying which value to ignore
	 *      for instance, if i was 1 (start at one) and replacetop was jBkup
	 * 	      the line jBkup;532; would be skipped
	 * @param delim String containing delineator eg ";"
	 * @return String array containing lines in file
	 * @throws JHLException 
	 **/

	
	public static String[] fileReadintoStringFilter(LxmpConnection connection,String remotefile, int i, String replacetop, String delim) throws JHLException
	{
		String[] files = null;
		BufferedReader br = null;
		try 
		{
			br = connection.getFile("/"+remotefile);
			if (br==null) {throw new JHLException("Unable to retrieve file "+remotefile);}
			Vector v = new Vector();
			String temp;
			while ((temp = br.readLine()) !=null) 
			{ 
				// Same filter as above, but the field separator is delim.
				String tok = getToken(temp,i,delim);
				if (tok == null || !tok.equals(replacetop))
					v.addElement(temp); 
			}

			if (!v.isEmpty())
			{
				files = new String[v.size()];
				for (int k=0;k<files.length;k++)
					files[k]=(String)v.elementAt(k);
			}
			else
			{
				DebgMesg("No data in file "+remotefile+"; host = "+connection.getHostName());
				files=null;
			}
			if (!connection.closeFile(br)) {throw new JHLException("Error closing file "+remotefile);}
		} 
		catch (IOException ie)
		{
			throw new JHLException("IOException occurred in fileReadintoStringFilter "+ie.toString());
		} 
		catch (NullPointerException ne)
		{
			throw new JHLException("NullPointerException occurred in fileReadintoStringFilter "+ne.toString());
		}
		finally
		{
			connection.closeFile(br);
		}
		return files;
	} //End of fileReadintoStringFilter
	
	
	/**
	 * Each entry is followed by "\n": {"a","b"} gives "a\nb\n". An empty array gives an empty char
	 * array.
	 */
	static char[] getCharArray(String[] data) throws JHLException {
		char[] chararray = null; //return object
		CharArrayWriter cbuf = new CharArrayWriter();
		try 
		{
			for (int i=0 ; i<data.length ; i++)
				cbuf.write(data[i]+"\n");
		} 
		catch (IOException ie)
		{
			throw new JHLException("IOException occurred in getCharArray "+ie.toString());
		}
		chararray = cbuf.toCharArray();
		return chararray;
	}
	
	/**
	 * ConsMesg
	 * @param s String to output to console
	 **/

	public static void ConsMesg(String s)
	{
		System.out.println(s);
	} //end of ConsMesg

	/**
	 * DebgMesg
	 * @param s String to output to console in debug mode
	 **/

	public static void DebgMesg(String s)
	{
		// Printed only while LsPars.DEBUG_MODE is set.
		if (LsPars.DEBUG_MODE) System.out.println(s);
	} //end of DebgMesg
	
	//--------------------------------------
	
	/** fileReadString.
	 * @param connection LxmpConnection object to server
	 * @param remotefile String
	 * @exception JHLException if open fails.
	 * @return String returns first line of file
	 */
	public static String fileReadString(LxmpConnection connection, String remotefile) throws JHLException
	{
		String temp="";
		try
		{
			BufferedReader br = connection.getFile("/"+remotefile);
			if (br==null)
			{
				DebgMesg("No data in file "+remotefile+"; host = "+connection.getHostName());
				throw new JHLException("Unable to retrieve file "+remotefile);
			}
			// An empty file gives null here; otherwise only the first line is returned.
			try { temp = br.readLine(); }
			catch (IOException e) { connection.closeFile(br); throw e; }
			if (!connection.closeFile(br)) 
				throw new JHLException("Error closing file "+remotefile);
		}
		catch (IOException ie)
		{
			throw new JHLException("IOException in fileReadString "+ie.toString());
		}
		catch (NullPointerException ne)
		{
			throw new JHLException("NullPointerException in fileReadString "+ne.toString());
		}
		return temp;
	} //end of fileReadString
	
	/**get version information from server HTML page
	 * @param connection  LxmpConnection object to server
	 * @param mode int 0= full ; 1= long ; 2= short
	 * @return  String version details as HTML page contents
	 */
	
	public static String getVersionInfo(LxmpConnection connection, int mode)
	{
		String temp = null;
		String strParam = null; //full
		// Mode 0 fetches the whole page. Mode 2 asks for short details. Any other non-zero mode is
		// treated as long.
		if (mode != 0)
		{
			strParam = "l"; //long
			if (mode == 2) strParam = "s"; //short
		}
		BufferedReader br = null;
		try
		{
			String vs = connection.LOC_VersionDetails(strParam);
			if (vs == null)	return temp; //null
			// Short and long modes return straight from the server reply and never read the file.
			if (strParam != null) //short, long => bare minimum
			{
				return getVersionDetails(vs,mode);
			}
			br = connection.getFile("/"+vs);
			if (br != null)
			{
				String temp2 = null;
				StringBuffer strbuf = new StringBuffer();
				char replace=(char)169;
				char c='c';
				while ((temp2 = br.readLine()) != null)
				{
					// replace the copyright sign with a plain 'c'
					if (temp2.startsWith("Copyright ")) temp2 = temp2.replace(replace,c); 
					strbuf.append(temp2+"\n");
				}
				temp = strbuf.toString();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (br != null) connection.closeFile(br);
		if (mode != 0 && temp != null) //get first line only
		{
			StringTokenizer st = new StringTokenizer(temp,"\n");
			if (st.hasMoreTokens()) temp = st.nextToken();
			temp = getVersionDetails(temp,mode);
		}
		return temp;
	}
	
	/**validate that passed email address is valid or not
	 * @param emailaddr String containing new email address
	 * @return boolean true if valid
	 */
	
	public static boolean validateEmailAddr(String emailaddr)
	{
		boolean res = false;
		if (emailaddr == null) return res;
		int lenemailaddr = emailaddr.length() -1; //zero-based
		if (lenemailaddr < 3) return res;
		int firstat = emailaddr.indexOf('@');
		int lastat = emailaddr.lastIndexOf('@');
		int firstdot = emailaddr.indexOf('.');
		if (firstat > 0 && firstdot > 0) //@ and . not first char
		{
			if (firstat == lastat) //@ appears only once
			{
				// Last index, not length, so strings under 4 characters are rejected and the
				// checks below compare positions against the final character.
				if (firstat != lenemailaddr &&  firstdot != lenemailaddr && firstdot != firstat + 1)
					//@ not last char, . not last char, . not right after @ 
					{
						if (firstdot > firstat) res = true; // first @ , then . found
						else
						{
							int lastdot = emailaddr.lastIndexOf('.');
							if (lastdot > firstdot && lastdot > firstat + 1 && lastdot != lenemailaddr) {res = true;}
						}
					} //@ and then . found (sensibly)
			} // 1 @ only
		} // not 1st char
		return res;
	} //end of validateEmailAddr

	/** getFileViaURL
	 * Utility to read in a file and its contents, using a passed URL
	 * Returns a String array containing each line of the file as an element.
	 * On error returns a two-element array: null and the error text.
	 **/
	public static String[] getFileViaURL(String passedURL)
	{
		String[] result = null;
		Vector theVector = null;
		String line = null;
		BufferedReader br = null;
		String err = null;
		try
		{
			URL fu = new URL(passedURL);
			URLConnection uc = fu.openConnection();
			if (uc != null)
			{
				// The first call changes the default for later connections; the second turns
				// caching off for this one only.
				uc.setDefaultUseCaches(true);
				uc.setUseCaches(false);
				// An unknown length (-1) or an empty body leaves br null, so the caller gets the
				// error array with "file not found".
				if (uc.getContentLength() > 0)
				{
					InputStream is = uc.getInputStream();
					if (is != null)
						br = new BufferedReader(new InputStreamReader(is));
				}
			}
		}
		catch (Exception re)
		{
			err = re.getMessage();
			if (err == null) err = re.getClass().getName();
			ConsMesg("Failed to setup URL "+passedURL+" ["+err+"]");
			re.printStackTrace();
		}
		if (br != null)
		{
			try
			{
				theVector = new Vector();
				while ((line = br != null ? br.readLine() : null) != null)
					theVector.addElement(line);
				br.close();
				if (theVector.size() > 0)
				{
					result = new String[theVector.size()];
					for (int i=0; i<result.length ; i++)
						result[i] = (String) theVector.elementAt(i);
				}
			} catch (Exception e)
			{
				err = e.getMessage();
				if (err == null) err = e.getClass().getName();
				ConsMesg("Failed to read via URL "+passedURL+" ["+err+"]");
				e.printStackTrace();
				try { br.close(); } catch (IOException ce) {}
			}
		}
		// A successful result never holds null, since readLine only yields non-null lines. Callers
		// can therefore test result[0] == null to spot the error form, whose error text is in
		// result[1].
		if (result == null)
		{
			if (err == null) err = "file not found";
			result = new String[2];
			result[0] = null;
			result[1] = err;
		}
			return result;
	}
	
	/**
	 * getRemoteServers
	 * Entries without a hostname get the server name as hostname.
	 * @param server String containing server name
	 * @param connection LxmpConnection object to server
	 * @return String array containing names of remote servers
	 * @throws JHLException 
	 **/

	public static String[] getRemoteServers(String server, LxmpConnection connection) throws JHLException
	{
		String[] result = null;
		try
		{
			// Each entry ends up as "name;host". "srv1" and "srv1; " both become "srv1;srv1".
			// Entries that already have a host are left unchanged.
			result = connection.LOC_getRemoteServers(server);
			int lres = result != null ? result.length : 0;
			if (lres > 0)
			{
				String temp = null;
				for (int i=0; i<lres; i++)
				{
					temp = result[i];
					int startlook = temp.indexOf(";");
					if (startlook < 0) //servername only
						result[i] = temp + ";" + temp;
					else if (temp.substring(startlook+1).trim().length() <= 0) //no hostname
					{
						String hname = temp.substring(0,startlook);
						result[i] = hname + ";" + hname;
					}
				}
			}
		}
		catch (IOException ie)
		{
			throw new JHLException("IOException in getRemoteServers "+ie.toString());
		}
		return result;
	}
	
	/** 
	 * stuffDataWithOutput
	 * Sends XML to server for processing.
	 * @parm connection - LxmpConnection object to server
	 * @parm MaxID - String containing the maxid attribute
	 * @parm otype - String containing the otype attribute
	 * @parm xmldatapassed - char array containing entire XML to be processed
	 * @return boolean: false if parameters missing or XML send failed
	 */
	public static boolean stuffDataWithOutput(LxmpConnection connection,
												String MaxID,
												String otype,
												char[] xmldatapassed)
	throws JHLException
	{
		boolean bres = false;
		// Missing or empty ids return false without contacting the server. An empty XML array is
		// still sent.
		if (MaxID == null || MaxID.equals("") || otype == null || otype.equals("") ||
			xmldatapassed == null) return bres;
		try
		{
			bres = connection.LCM_PutXML(MaxID,otype,xmldatapassed);
		}
		catch (IOException ie)
		{
			throw new JHLException(connection.getErrorText());
		}
		return bres;
	}
	
	/**
	 * fileLineintoString
	 * Reads only the first line of the file and splits it on the
	 * characters 1, 0 and newline
	 * @param connection LxmpConnection object to server
	 * @param remotefile String containing relative location and filename
	 * @return String array containing tokens of the first line
	 * @throws JHLException 
	 **/

	
	public static String[] fileLineintoString(LxmpConnection connection,String remotefile) throws JHLException
	{
		String[] files = null;
		char ddot = (char)1;
		char nbyte = (char)0;
		char nline = (char)10;
		char[] dotdotandnewlinbyte = {ddot,nbyte,nline};
		try 
		{
			BufferedReader br = connection.getFile("/"+remotefile);
			if (br==null) {throw new JHLException("Unable to retrieve file "+remotefile);}
			
			int k = 0;
			String temp;
			try { temp = br.readLine(); }
			catch (IOException e) { connection.closeFile(br); throw e; }
			if (temp != null)
			{
				// The delimiter set holds the characters 1, 0 and newline; each run of them
				// separates tokens.
				StringTokenizer st = new StringTokenizer(temp,new String(dotdotandnewlinbyte));
				files = new String[st.countTokens()];
				while (st.hasMoreTokens()) 
				{ 
					files[k] = st.nextToken();
					k++;
				}
			}
			else
			{
				DebgMesg("No data in file "+remotefile+"; host = "+connection.getHostName());
				files=null;
			}
			
			if (!connection.closeFile(br)) {throw new JHLException("Error closing file "+remotefile);}
		} 
		catch (IOException ie)
		{
			throw new JHLException("IOException in fileLineintoString "+ie.toString());
		}
		catch (NullPointerException ne)
		{
			throw new JHLException("NullPointerException in fileLineintoString "+ne.toString());
		}
		return files;
	} //End of fileLineintoString
	
	/** getVersionDetails
	 * @param tmp String containing one line from VERSION
	 * @param reqtype int  2= short; else long
	 * @return  String version details as tidied 
	 */

	private static String getVersionDetails(String tmp,int reqtype)
	{
		String temp = tmp;
		// Every reqtype except 2 returns the line as passed.
		if (reqtype != 2) return temp;
		// Short form keeps only the build text after the marker, up to the next comma. "App vrs =
		// 1234, x" gives "1234". If the marker is not found, the line is returned unchanged.
		String strfind = " vrs = "; //short = buildno only
		int findbld = temp.indexOf(strfind);
		if (findbld > 0)
		{
			findbld += strfind.length();
			int endbld = temp.indexOf(",",findbld);
			if (endbld < 0) endbld = temp.length();
			temp = temp.substring(findbld,endbld);
		}
		return temp;
	}
	
	/**
	 * looksLikeIP
	 * sees if the passed string couldbe an IP address
	 * @param ipaddress string to be tested for IP address
	 * @return true if IP like else false
	 */
	
	public static boolean looksLikeIP(String ipaddress)
	{
		boolean calc = false;
		StringTokenizer sth = new StringTokenizer(ipaddress.trim(),".");
		if (sth != null)
		{
			int maxtoks = sth.countTokens();
			int goodtoks = 0;
			for (int k=0; k<maxtoks; k++)
			{
				String temp = sth.nextToken().trim();
				try
				{
					Integer tempi = new Integer(temp);
					int chkbyte = tempi.intValue();
					if (temp.equals(""+chkbyte)) goodtoks++; //int conversion is ok
				}
				catch (NumberFormatException ne) { k=maxtoks; } //drop out as non-IP
			}
			if (goodtoks == maxtoks && maxtoks > 1) calc = true; //IP-like
		}
		return calc;
	}
	
} //End of LxmpUtils
