/*
 * Sends one mail over a raw SMTP socket, with optional base64 attachments fetched from URLs. The
 * constructor opens the socket and prebuilds startProtocol, the headers plus the plain-text body
 * part, and setUrlInfo opens one URL connection per attachment. sendMail then runs the handshake
 * in sendHeader, streams each attachment between MIME boundaries, ends the data phase in
 * sendTrailer and closes everything. Protocol failures travel as EpicException from sendAndWait up
 * to sendMail, which returns them as text, null meaning success.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

/*  Currently this class only supprts binary attachments with base64 encoding scheme */

public class smtpLib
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
  BufferedReader in;
  Socket smtpSocket;
  private String protocol ;
  private String startProtocol;
  private String attachProtocol;
  boolean ifFile ;
  boolean ifUrl  ;
  String encoding;
  private URL[] myurl;
  private URLInfo[] myurlInfo;
  private URLConnection[] urlconnection;

  /**
   * Runs the commands in the order SMTP needs: wait for the greeting, then HELO, MAIL FROM, RCPT
   * TO and DATA. The headers in startProtocol are written only after DATA was answered with 354,
   * and any mismatch aborts at that step with sendAndWait's message.
   */
  private void sendHeader() throws EpicException
  {
  	try
  	{
    	InetAddress ia = InetAddress.getLocalHost();
    	sendAndWait(null,"220", "connection set-up"); // when no command supplied, only wait for response

    	sendAndWait("HELO " + ia.getHostName(),"250", "connection start");
    	sendAndWait("MAIL FROM:<" + fromAddress + ">","250", "send From address");
    	// 251 is named here, but sendAndWait also accepts 250 for this step.
    	sendAndWait("RCPT TO:<" + toAddress + ">","251", "send To address");
    	sendAndWait("DATA","354", "start data phase");
    }
    catch (Exception e)
    {
    	throw new EpicException(e.getMessage());															// see sendAndWait
    }

    try
    {
    	// writeBytes sends only the low byte of each char, so header and body text must be
    	// single-byte characters to arrive unchanged.
    	out.writeBytes(startProtocol);
    }
    catch (Exception e)
    {
    	throw new EpicException("failed to sent data to SMTP server");
    }
  }


  /**
   * Fills buf by repeated reads until it is full or the stream ends, and returns error text only
   * on IOException. A short read is only logged and returns null, leaving the unfilled tail as
   * zeros; for example a 1000-byte buffer with 600 bytes read logs "1000 requested; 600 obtained".
   */
  private String readAllBytes(InputStream inst, byte buf[]) {

    int len;
    int totallen;
    totallen = 0;

    try {

      while (totallen < buf.length) {
        len = inst.read(buf, totallen, buf.length - totallen);

        if (len <= 0) {
          break;
        }

        totallen += len;
      }
    }
    catch (IOException e) {
      String s = e.getMessage();

      if (s == null) {
        s = "IOException";
      }

      String errMsg = "Error while reading data for mail message from " + host;

      LxPortal.writeLog(this, errMsg + " [" + s + "]", 8);

      return (errMsg + "\nDetails: " + s);
    }

    if (totallen < buf.length) {
      String errMsg = "Missing data while retrieving mail from " + host;

      LxPortal.writeLog(this,
                        errMsg + " [" + buf.length + " requested; " + totallen +
                        " obtained]", 8);
    }

    return null;
  }




  /**
   * A null command only reads a reply. Returns "" when the server closed the stream, null on a
   * match, and throws otherwise. The lines "250-..." of a multi-line reply are skipped; its last
   * line must start with the code and a space.
   */
  private String sendAndWait(String command, String response, String state) throws EpicException
  {
    String reply = null;

    try
    {

    	if (command != null)
    	{

    		LxPortal.writeLog(this,"SMTP send [" + state + "] - " + command,2);
    		out.writeBytes(command + "\r\n");
    	}
    	reply = in.readLine();
    	// For example "250-SIZE" is skipped and "250 OK" is the reply matched; a line of three
    	// characters or fewer ends the loop.
    	while (reply != null && reply.length() > 3 && reply.charAt(3) == '-')
    		reply = in.readLine();
    	LxPortal.writeLog(this,"SMTP recv [" + state + "] - " +  reply,2);

      if (reply == null) {
        return "";
        }


    	// The required space keeps a code from matching a longer number, so "2500 x" does not
    	// match "250".
    	boolean ok = reply.startsWith(response + " ");

    	// accept 250 as well when 251 is expected
    	if ((!ok)
           && (response.equals("251")))
    		{
    			ok = reply.startsWith("250 ");
    		}

	    String err = null;

	    if (!ok)
	    {
	    	if (response.equals("251"))
	    	{
	    		response = "250 or 251";
	    	}

        LxPortal.writeLog(this,"SMTP unexpected reply [expected : " + response + "]",2);

	    	err = wrongResponse(command,response,reply,state);
        throw new EpicException(err);
  	}



    }
    catch (Exception e){
    	// Also catches the EpicException thrown above and rethrows it with the same message.
    	throw new EpicException(e.getMessage());
    }

    return null;
  }

  /**
   * Header values go through singleLine so an embedded CR or LF cannot start a new header line;
   * body is kept as given.
   */
  public smtpLib(String smtpHost, int smtpPort, String to, String from, String cc, String subj, String body) throws UnknownHostException, IOException, Exception {
    host = smtpHost ;
    port = smtpPort;
    toAddress = singleLine(to);
    fromAddress = singleLine(from);
    ccAddress = singleLine(cc);
    subject = singleLine(subj);
    this.body = body;
    LxPortal.writeLog(this,"SMTP - host: " + host + ", port: " + port,2);
    startProtocol = "To: " + toAddress + "\r\n";

    if (cc != null)
    {
      startProtocol = startProtocol + "Cc: " + ccAddress + "\r\n" ;
    }

    // The boundary text here must match the separators that sendMail writes between and after
    // attachments.
    startProtocol = startProtocol+ "From: " + fromAddress + "\r\n"
      + "Subject: " + subject + "\r\n"
      + "Mime-Version: 1.0\r\n"
      + "Content-Type: multipart/mixed; boundary=arbitraryBoundaryString\r\n"
      + "\r\n"
      +"--arbitraryBoundaryString\r\n"
      + "Content-Type: text/plain; charset=\"us-ascii\"\r\n"
      + "Content-Transfer-Encoding: 7bit\r\n" + "\r\n" ;
      if (null != body)
        startProtocol += body + "\r\n";

      // Opens the part that sendMail fills with the first attachment.
      startProtocol +=   "\r\n--arbitraryBoundaryString\r\n";
      ifFile  = false;
      ifUrl  = false;
      file = null;
      out = null;
      in = null;

      String errorMsg = null;

      try
   	{
   		smtpSocket = NetworkUtilities.getRemoteSocket(host,port);

   		// A null socket leaves out and in null; the constructor still returns normally, and
   		// sendMail then reports invalid parameters.
   		if (smtpSocket != null)
   		{
   			out = new DataOutputStream(smtpSocket.getOutputStream());
   			in = new BufferedReader(new InputStreamReader(smtpSocket.getInputStream()));
   		}
   		return;
   	}
   	catch (UnknownHostException e) {
   		LxPortal.writeLog(this,"Unknown Host Exception: " + host, 8);
   	}
   	catch (IOException e) {
   		LxPortal.writeLog(this,"IO Exception: " + e.getMessage(), 8);
   	}
   	catch (Exception e) {
   		LxPortal.writeLog(this,"Exception: " + e.getMessage(), 8);
   	}

   	// Reached only when connecting threw: partly opened resources are closed and a dialog names
   	// the host, with no exception reaching the caller.
   	closeAll();


   	if (errorMsg == null) {errorMsg = "Could not connect to SMTP server on " + host + ".";}
   	MessageDialog.okMessage(LxPortal.sPortalName + " Mailer", errorMsg);


   }



   /**
    * Opens one connection per URLInfo at the same index; a failed one is stored as null and
    * sendMail skips it.
    */
   public void setUrlInfo(URLInfo[] ui)
   {

    LxPortal.writeLog(this,"Setting URLs..",1);
    myurlInfo = ui;
    urlconnection = new URLConnection[myurlInfo.length];

    for (int i=0;i<myurlInfo.length;i++)
    {
      try
      {
        urlconnection[i] = NetworkUtilities.getRemoteURLConnection(myurlInfo[i],myurlInfo[i].isRemote());
        LxPortal.writeLog(this,"urlconnection created. ",1);

      }
      catch (Exception e)
      {
        LxPortal.writeLog(this,"Exception while creating URLConnection.",8);
        urlconnection[i] = null;
      }
    }
    ifUrl = true;
  }
  private static String singleLine(String s)
  {
    if (s == null)
    {
      return null;
    }
    return s.replace('\r', ' ').replace('\n', ' ');
  }

  /**
   * A null command, as in the greeting wait, is shown as an empty message line.
   */
  private String wrongResponse(String command,String response,String reply, String state)
  {
  	if (command == null)
  	{
  		command = "";
  	}
    return "Error during SMTP message exchange:\n"
    	+ "State: " + state + "\n"
      + "Message: " + command + "\n"
      + "Expected: " + response + "\n"
      + "Response: " + reply;
  }

  /**
   * Needs the socket and both streams from the constructor; without them it returns the
   * invalid-parameters text and sends nothing.
   */
  public String sendMail() {
   String err = null;

   InputStream  inst;

   if ((smtpSocket != null)
      && (out != null)
  		 && (in != null)
  	 )
   {

      try
      {
        LxPortal.statusShow("Contacting SMTP server " + host + "...");
        LxPortal.writeLog(this,"Contacting SMTP server " + host,2);

        sendHeader();

        if ( (ifUrl))
        {
          LxPortal.writeLog(this,"No of URL attachments: " + myurlInfo.length,2);

          int maxI =0;

          // maxI is the index of the last non-null connection, so the closing boundary follows the
          // last attachment actually sent. For [c0, null, c2, null] maxI is 2, index 1 is skipped,
          // and the final "--" boundary comes after c2.
          for (int i =0; i<urlconnection.length;i++)
          {
            if (urlconnection[i] != null)
              maxI = i;
          }

          for (int i =0; i<=maxI;i++)
          {
            if (urlconnection[i] != null)
            {
              String remoteFile = myurlInfo[i].getIPUrl().getFile() ;

              // Uses the last path segment as the attachment name, so "/docs/report.pdf" gives
              // "report.pdf".
              String fileName = remoteFile.substring(remoteFile.lastIndexOf("/") + 1);
              attachProtocol =    "Content-Type: application/octet-stream; name=\""+ fileName + "\"\r\n"
                                + "Content-Transfer-Encoding: base64\r\n"
                                + "Content-Disposition: attachment; filename=\"" + fileName + "\"\r\n"
                                + "\r\n" ;
              inst = null;
              try
              {
                inst = NetworkUtilities.getRemoteURLInputStream(urlconnection[i]);
              }
              catch (UnknownHostException e)
              {
                // On UnknownHostException the connection is rebuilt with false for the remote flag
                // and opened once more; a second failure goes to the outer catch.
                urlconnection[i] = NetworkUtilities.getRemoteURLConnection(myurlInfo[i],false);
                inst = NetworkUtilities.getRemoteURLInputStream(urlconnection[i]);
              }

              LxPortal.writeLog(this,"InputStream for URLconnection is : " + inst,2);
              // The buffer size comes from the reported content length; a length of 1000 reads at
              // most 1000 bytes. Without a length the whole stream is read.
              int len = NetworkUtilities.getRemoteContentLength(urlconnection[i]);
              byte[] b2 = (len >= 0) ? new byte[len] : inst.readAllBytes();

              err = readAllBytes(inst, b2);

              if (err != null) {    // stop after this attachment
                // Setting i to maxI makes this pass write the closing boundary and end the loop;
                // the failed attachment's headers and data are not written.
                i = maxI;
              }
              else {
                LxPortal.statusShow("Start encoding of " + b2.length + " bytes...");
                String encodeStr = MimeEncoder.encodeB64(b2);
                LxPortal.writeLog(this,"Encoding object created and data is encoded",1);
                LxPortal.statusShow("Sending data to SMTP server " + host + "...");

                out.writeBytes(attachProtocol);
                out.writeBytes(encodeStr);
              }
              if (i == maxI)   // last attachment
              {
                // trailing protocol for end of attachments

                out.writeBytes("\r\n--arbitraryBoundaryString--\r\n");

              }
              else
              {
                // Intermediate boundary between consecutive attachments.

                out.writeBytes("\r\n--arbitraryBoundaryString\r\n");

              }
            }
          }
        }

        sendTrailer();

      }
      catch (UnknownHostException e) {
        err = "Unknown host " + host + ".";
        LxPortal.writeLog(this,"Unknown host exception " + host,1);
      }
      catch (IOException e) {
    	// Picks the message from host: "SMTP server is unspecified." when null, otherwise that the
    	// host cannot be used.
    	if (host == null)
    	{
    		err = "SMTP server is unspecified.";
    	}
    	else
    	{
      	err = host + " cannot be used as SMTP server.";
      }
      LxPortal.writeLog(this,"IO Exception occurred [" + err + "]", 1);
      }
      catch (EpicException e) {
      err = e.getMessage();
      LxPortal.writeLog(this,"Message exception generated." , 1);
      }
      catch (Exception e)
      {
      	err = "Unknown host " + host + ".";
      	LxPortal.writeLog(this,"Exception occurred.", 1);
      }

      // closeAll runs after success and after every caught failure, so a second sendMail on this
      // instance only returns the invalid-parameters text.
      closeAll();

      if (null == err)
      	LxPortal.writeLog(this,"Mail sent successfully...", 2);

      return err;
   	}
   	else
   	{
   		return "Invalid parameters when sending mail.";
   	}

  }

   /**
    * Closes reader, writer and socket in that order and sets each to null, so later calls skip
    * whatever was already closed.
    */
   private void closeAll()
   {
   	try
   	{
	    if (in != null)
  	  {
  	    in.close();
  	    in = null;
  	  }

  		if (out != null)
  		{
  			out.close();
  			out = null;
  		}

      if (null != smtpSocket)
      {
				smtpSocket.close();
				smtpSocket = null;
      }
		}
		catch (Exception e){
      LxPortal.writeLog(this,"SMTP - socket or streams could not be closed." , 8);
    }

   }

   private void sendTrailer() throws EpicException
   {
   	try
   	{
      // A line holding only "." ends the DATA phase; the server must answer 250, then 221 to QUIT.
      // Any failure replaces sendAndWait's detail with one generic message.
      sendAndWait(".","250", "end data phase");
      sendAndWait("QUIT","221", "connection end");
   	}
   	catch (Exception e)
	  {
	    throw new EpicException("failed to terminate data transfer with SMTP server");
	  }
  }
}
