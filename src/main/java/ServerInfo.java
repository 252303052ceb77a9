/*
 * Holds a server's host name, IP address and port as a serializable value, and flags whether the
 * server is remote: it starts remote unless built from the LxPortal defaults or named like one of
 * LxPortal's host names.
 */
import java.io.Serializable;

public class ServerInfo implements Serializable {
    private String hostName;
    private String ipAddress;
    private int hostPort;

    /**
     * Defaults to remote; the no-argument constructor, a matching host name or setRemote clears
     * it.
     */
    private boolean isRemote = true;

    public String getHostName() {
        return hostName;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public ServerInfo() {
        this(LxPortal.HOSTNAME, LxPortal.IPADDRESS, LxPortal.HOSTPORT);

        isRemote = false;
    }

    public ServerInfo(String hostName, String ip, int port) {
        if (hostName != null) {
            this.hostName = hostName;

            if (this.hostName.equalsIgnoreCase(LxPortal.HOSTNAME) ||
                this.hostName.equalsIgnoreCase(LxPortal.sHostName))
                isRemote = false;
        } else {
            // Without a host name the IP address serves as the name, so the joined strings still
            // have one.
            this.hostName = ip;
        }

        ipAddress = ip;
        hostPort = port;
    }

    public void setHostPort(int port) {
        hostPort = port;
    }

    public int getHostPort() {
        return hostPort;
    }

    public String getHostAndIP() {
        StringBuffer sb = new StringBuffer();

        // Host h and IP i give "h;i"; a null part appears as "null".
        sb.append(hostName).append(";").append(ipAddress);

        return sb.toString();
    }

    public String getHostAndPort() {
        StringBuffer sb = new StringBuffer();

        sb.append(hostName).append(":").append(hostPort);

        return sb.toString();
    }

    public void setRemote(boolean b) {
        isRemote = b;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public void setIPAddress(String val) {
        ipAddress = val;
    }

    public void setHostName(String val) {
        hostName = val;
    }
}
