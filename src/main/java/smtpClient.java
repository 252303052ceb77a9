/*
 * Collects the recipient, sender, optional cc, subject, body and one URL attachment, then hands
 * them to smtpLib on send. send builds an smtpLib, which connects in its constructor, and passes
 * the attachment along when setUrlInfo was called. It returns null on success or an error message,
 * so every setter must run before send.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.net.URL;

/*  Currently this class only supprts binary attachments with base64 encoding scheme */

public class smtpClient
{

  private String host;
  private int port;
  private String fromAddress;
  private String toAddress;           // should be a valid email address.
  private String ccAddress;           // cc address, optional
  private File[]  file;               // array of attachment files optional
  String fileName;
  private String subject;
  private String body;                // message part (body)
  DataOutputStream out;
  DataInputStream  in;
  Socket smtpSocket;
  private String protocol ;
  private String startProtocol;
  private String attachProtocol;
  private String endProtocol;
  boolean ifFile = false;
  boolean ifUrl  = false;
  private URL[] myurl;
  private URLInfo[] myurlInfo;
  private smtpLib slib;

  public void setBody(String s)
  {
    body = s;
  }


 // constructor


  public  smtpClient(String smtpHost, int smtpPort, String to, String from)
  {
    host = smtpHost ;
    port = smtpPort;
    toAddress = to;
    fromAddress = from;
    file = null;
  }



  public void setUrlInfo(URLInfo u)
  {

    myurlInfo = new URLInfo[1];
    myurlInfo[0] =  u;
    ifUrl = true;
  }


  /**
   * A blank or whitespace-only cc becomes null and any other value is trimmed, so " abc " is
   * stored as "abc".
   */
  public void setCcAddress(String cc)
  {
    if (cc != null)
      if (cc.trim().length() < 1)
        cc = null;
      else
        cc = cc.trim();
    ccAddress = cc;
  }

 public String send() {
   String errorMsg= null;
   // A port of -1 counts as unset, just like a null host or recipient.
   if ((host != null)
     && (port != -1)
     && (toAddress != null)
   )
   {
	   try
	 	  {
        slib = new smtpLib(host, port, toAddress,fromAddress,ccAddress, subject,body);
	 	  }
	 	  catch (Exception e)
	 	  {
	 	  	errorMsg = "Mail could not be sent [unknown SMTP host " + host +"].";
	 	  	return errorMsg;
	 	  }

   	// Only the single URLInfo from the latest setUrlInfo call is passed on.
   	if (ifUrl) {	slib.setUrlInfo(myurlInfo);	}
    errorMsg = slib.sendMail();
    return errorMsg;
  }
  else
  	return "Mail could not be sent [missing parameters].";

}
 public void  setSubject(String subject)
 {
    this.subject = subject;
 }
}
