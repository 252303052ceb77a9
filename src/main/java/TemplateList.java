/*
 * Fetches lists of template or profile-type names over an LxmpConnection. Each method asks the
 * connection for a file name, throws JHLException with the connection's error text when that name
 * is null, then reads the file's lines into a string array through LxmpUtils. The result and the
 * file name are kept in static fields shared by all three methods, so every call replaces the
 * values left by the one before.
 */
import java.io.IOException;

//================================================
public class TemplateList
{
  private static String []commonList;
  private static String filename;

  //---------------------------------------
  public static String [] getTemplates(LxmpConnection lxconn)
                                  throws JHLException
  {
    try
    {
      filename = lxconn.LCM_ExistingTemplates();
      if ( filename == null )
        throw new JHLException(lxconn.getErrorText());
      commonList = LxmpUtils.fileLineintoString(lxconn, filename);
    }
    catch (IOException ie)
    {
      // Only this fixed text reaches the caller; the IOException's own message is dropped.
      throw new JHLException("IOException in getting existing templates");
    }
    return commonList;
  } 

  //-------------------------------------------------
  // Gets the templates of the given type.
  //
	public static String []getTemplatesByType(String wizName, LxmpConnection cmd)
																throws JHLException
	{
    // Clearing first means a failed read leaves commonList null instead of the previous list;
    // getTemplates does not clear it this way.
    commonList = null;
		try 
		{
      filename = cmd.LCM_GetTemplatesByType(wizName); 
			if ( filename == null )
				throw new JHLException(cmd.getErrorText());
      commonList = LxmpUtils.fileLineintoString(cmd, filename);
    }
    catch (IOException e)
    {
      throw new JHLException(
      "IOException in getting existing profile types");
    }
    return commonList;
  }

  //----------------------------------------------
  public static String []getProfileTypes(LxmpConnection cmd)
  	                                     throws JHLException
  {
    commonList = null;
    try 
    {
      filename = cmd.LCM_GetExistingTypes();
			if ( filename == null )
				throw new JHLException(cmd.getErrorText());
      commonList = LxmpUtils.fileLineintoString(cmd, filename);
    }
    catch (IOException e)
    {
      throw new JHLException(
      "IOException in getting existing profile types");
    }
  	return commonList;
  }
}
