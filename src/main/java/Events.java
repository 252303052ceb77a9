/*
 * Value holder for one event record: program, code, type, host, date, time, OS user, user,
 * question number, description and reference, plus an optional icon and question description. The
 * full constructor turns a one-letter type code into a display name. It picks an icon resource for
 * critical and warning events, and also when the question number is "na". The other members are
 * plain accessors.
 */
import java.net.URL;

import javax.swing.ImageIcon;

public class Events {
    private String program;
    private String code;
    private String type;
    private String hostName;
    private String date;
    private String time;
    private String os_user;
    private String user;

    private String quesNumber;
    private String description;
    private String reference;
    private ImageIcon evtIcon;
    private String sQstDescr;

     /**
      * Leaves every field null, including type and the icon.
      */
     public Events() {
    }
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    public String getOsUser() {
      return this.os_user;
    }
    public void getOsUser(String os_user) {
      this.os_user = os_user;
    }
    public String getDescription() {
    	return this.description;
    }
    public String getReference() {
    	return this.reference;
    }
    public void setDescription(String description) {
    	this.description = description;
    }

    public ImageIcon getIconForEvent() {
    	return this.evtIcon;
    }
    public String getProgram() {
    	return this.program;
    }
    public void setProgram(String program) {
    	this.program = program;
    }
    Events(String program, String code, String type, String hostName, String date, String time, String os_user, String user, String quesNumber, String description, String reference) {
	String errIconAddr = null;
    	this.evtIcon = null;
    	this.program = program;
    	this.code = code;
    	this.hostName = hostName;
    	this.date = date;
    	this.time = time;
    	this.os_user = os_user;
    	this.user = user;

    	this.quesNumber = quesNumber;
    	this.description = description;
    	this.reference = reference;
    	// Matching is case-sensitive: "c" becomes Critical, "i" Information, "w" Warning, and any
    	// other code Unknown; type must not be null.
    	if (type.equals("c")) {
    		this.type = "Critical";
    		errIconAddr = "/html/critical16.gif";
    	} else if (type.equals("i")) {
    		this.type = "Information";
    	} else if (type.equals("w")) {
    		this.type = "Warning";
    		errIconAddr = "/html/warning16.gif";
    	} else {
    		this.type = "Unknown";
    	}
    	// A question number of "na", in any case, forces the critical icon, even for information
    	// or unknown events.
    	if (quesNumber.equalsIgnoreCase("na")) {
    	  errIconAddr = "/html/critical16.gif";
	}
    	// Starts empty; it is filled only through setQuestionDescription.
    	sQstDescr = null;
	// Information and unknown events keep a null icon. Any failure while building the URL or image
	// is swallowed, also leaving evtIcon null, so getIconForEvent can return null.
	if (errIconAddr != null) {
          try {
          	this.evtIcon = new ImageIcon(new URL(LxPortal.makeURLstring(errIconAddr)));
          } catch (Exception ee) {
          }
	}
    }

    public String getDate() {
        return this.date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getTime() {
        return this.time;
    }
    public String getUser() {
      return this.user;
     }

    public String getQuestionDescription() {
      return sQstDescr;
    }
    public void setQuestionDescription(String strDescr) {
      sQstDescr = strDescr;
    }

    public void getime(String time) {
        this.time = time;
    }
    public void seUser(String user) {
        this.user = user;
    }
    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getQuesNumber() {
        return this.quesNumber;
    }
     public void setQuesNumber(String quesNumber) {
        this.quesNumber = quesNumber;
    }
    public String getCode() {
        return this.code;
    }
    public void setCode(String code){
        this.code = code;
    }
    public String getHostName(){
        return hostName;
    }


}
