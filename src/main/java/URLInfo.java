/*
 * Holds the parts of a URL (protocol, host name, IP address, port, path) and a remote flag, all
 * set only by the constructor, and builds java.net.URL objects from them. getHostNameUrl always
 * uses the host name, while getIPUrl chooses an address by case. A MalformedURLException is
 * rethrown as JHLException carrying its message.
 */
import java.net.MalformedURLException;
import java.net.URL;

public class URLInfo {
  
  private String protocol;
  private String ipAddress;
  private String hostName;
  private int port;
  private String filePath;
  private boolean isRemote;
  
  //---------------------------------------------------------
  public boolean isRemote() {
    return isRemote;
  }
  //---------------------------------------------------------
  public String toString() {
    return new StringBuffer().append(protocol)
    .append("://").append(hostName).append(":")
    .append(port).append(filePath).toString();
  } 
  //---------------------------------------------------------
  public URLInfo(String proto, String ip, String host, 
      int iPort, String path, boolean isRemote) 
  {
    this.protocol = proto;
    this.ipAddress = ip;
    this.hostName = host;
    this.port = iPort;
    this.filePath = path;
    this.isRemote = isRemote;
  }
//---------------------------------------------------------
  public URL getHostNameUrl() throws JHLException
  {
    URL urlAddress = null;
    try    {
      urlAddress = new URL(protocol, hostName, port, filePath);
    } catch(MalformedURLException me) {
      throw new JHLException(me.getMessage());
    }
    return urlAddress;
  }
  //---------------------------------------------------------
  public String getHostAndIP() {
    // A null ipAddress yields "host;null" here, unlike getIPAddress, which falls back to the host
    // name.
    return new StringBuffer().append(hostName).append(";")
                        .append(ipAddress).toString();  
  }
//---------------------------------------------------------
  public URL getIPUrl() throws JHLException
  {
    URL urlAddress = null;
    try
    {
      // Remote is tested first, so a remote entry uses the IP address even when its host name
      // matches one of LxPortal's names.
      if (isRemote)
        urlAddress = new URL(protocol, ipAddress, 
            port, filePath);
      else if(LxPortal.HOSTNAME.equals(hostName)
          || LxPortal.sHostName.equals(hostName))
        urlAddress = new URL(LxPortal
            .makeURLstring(filePath)); 
      else
        urlAddress = new URL(protocol, hostName, 
            port, filePath);
    }
    catch (MalformedURLException me)
    {
      throw new JHLException(me.getMessage());
    }
    return urlAddress;
  }

  //--------------------------------------------------
  public String getFilePath() {
    return filePath;
  }
  //---------------------------------------------------------
  public String getIPAddress() {
    String sIpAdr = ipAddress;
    // Falls back to the host name when no IP address was recorded.
    if(sIpAdr == null) 
      sIpAdr = hostName;
    return sIpAdr;      
  }
  //---------------------------------------------------------
  public int getPort() {
    return port;
  }
  //---------------------------------------------------------
  public String getHostName() {
    return hostName;
  }
}
