/*
 * Reports which Java virtual machine runs the applet and its version strings. The constructor
 * decides once. When the vendor class com.ms.util.SystemVersionManager loads, bPlugIn is false and
 * the version and description come from that class's properties. Otherwise bPlugIn is true and
 * they come from java.vm system properties. getJreVersion and getJavaDetails re-read java.version
 * and java.class.version on every call, while checkLocationFor and testJRE probe classes at call
 * time.
 */
import com.ms.util.SystemVersionManager;

import java.applet.Applet;
import java.net.URL;

public class jvm extends Applet {

   private int iBuildIncrement;
   private String  sVersion, sDescr = "???", jreVersion, clsVersion;
   private boolean bPlugIn;
   private boolean is1dot2 = true;
   /**
    * Caches the looked-up Class object across all instances, so testJRE resolves it only once.
    */
   private static Class   classClass;

  /**
   * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
   * same message.
   */
  private static Class classForName(String cl)
    {
      try {
          return Class.forName(cl);
      } catch (java.lang.ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    }

    /**
     * Returns false when java.lang.Class has no public getProtectionDomain method; is1dot2 starts
     * true and this method only ever sets it to false.
     */
    public boolean testJRE()
    {
      try {
        Class c = classClass != null ? classClass : (classClass = classForName("java.lang.Class"));
        if (c.getMethod("getProtectionDomain", null) == null)
        {
          is1dot2 = false;
        }
      }
      catch (NoSuchMethodException e) {
        is1dot2 = false;
      }
      return is1dot2;
    }

  public jvm()
  {
    Class sysclass = null;

    try
    {
      sysclass = Class.forName("com.ms.util.SystemVersionManager");
    }
    catch (Exception e) {}

      bPlugIn = true; // no Microsoft VM found

      if (sysclass!=null)
      {
        bPlugIn = false; // Microsoft VM

        // Each property is parsed as an int; for example major 5, minor 0, build 3167 and
        // increment 2 give sVersion "5.0.3167.2".
        int major =  new Integer( GetPropertyOfVM("MajorVersion") ).intValue();
        int minor =  new Integer( GetPropertyOfVM("MinorVersion") ).intValue();
        iBuildIncrement =  new Integer( GetPropertyOfVM("BuildIncrement") ).intValue();
        int build =  new Integer( GetPropertyOfVM("BuildNumber") ).intValue();

        sDescr = GetPropertyOfVM("Description");

        sVersion =  new StringBuffer()
          .append(major).append(".").append(minor).append(".").append(build).append(".").append(iBuildIncrement)
          .toString();
      }
      else
      {

        // see which VM

        sVersion = readProperty("java.vm.version");
        sDescr = readProperty("java.vm.name");

      }
  }

  public boolean isPluginSupported(){
    return true;
  }

  public boolean checkBuild( int iTest ){
    // only a Microsoft VM can pass the build check
    return bPlugIn == false && iBuildIncrement >= iTest;
  }

  public String getJreVersion()
  {
    getJreDetails();

    // For example java.version "1.8.0" and class version "52.0" yield "1.8.0 [52.0]"; a missing
    // java.version shows as "???".
    String s = jreVersion;

    if (s == null)
    {
      s = "???";
    }

    if (null != clsVersion)
    {
      s += " [" + clsVersion + "]";
    }

    return s;
  }

  public boolean hasPlugin()
  {
    return bPlugIn;
  }

  public String[] getJavaDetails()
  {
    String[] ret = new String[4];

    getJreDetails();

    ret[0] = sVersion;
    ret[1] = sDescr;
    ret[2] = jreVersion;
    ret[3] = clsVersion;

    return ret;
  }

  public String checkLocationFor(String sClass, String sPortal)
  {
    String s = sClass + " not found";

    // Returns the resource path when the class resource is found, or the empty string when that
    // path contains sPortal after its first character. Returns "OK" when the resource is missing
    // but testJRE passes, and otherwise the "not found" text.
    URL ur = getClass().getResource(sClass);

    if (null != ur)
    {
       s = ur.getFile();
       if (null == s)
       {
          s = "no file for " + sClass;
       }
       else
       {
          if (s.indexOf(sPortal) > 0)
          {
             s = "";
          }
       }
    }
    else if (testJRE())
    {
        s = "OK";
    }

    return s;
  }

  private String GetPropertyOfVM(String szKey)
  {
    String szInfo = "0";  // returned when the property cannot be read
    try
    {
      szInfo = SystemVersionManager.getVMVersion().getProperty(szKey);
    }
    catch (Throwable t) {}  // nop
    return szInfo;
  }

  private String readProperty(String szKey)
  {
    String ret = "???";
    try
    {
      ret = System.getProperty(szKey);
    }
    catch (Exception e) {} // not allowed
    return ret;
  }

  public String getVersionDetails()
  {
     return new StringBuffer().append(sVersion).append(" [")
                              .append(sDescr).append("]")
                              .toString();
  }

  private void getJreDetails()
  {
    jreVersion = readProperty("java.version");
    clsVersion = readProperty("java.class.version");
  }

}
