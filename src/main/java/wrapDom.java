/*
 * Reads one scan XML file, either as a stream from an LxmpConnection or from a URL under sURLbase,
 * and builds a ScanData from the ConnectionData objects made for its connection elements. The
 * constructor sets up the parser, the collections and the file's directory path, then calls
 * createScanData. That method passes each connection to createConnectionData, which reads events
 * through createEvents and questions through createQuestions. createQuestions in turn loads the
 * question, output and log files, named relative to sURLbase plus path, with readQuestionXML,
 * readOutXML and readLogXML. Results move between these stages through shared instance fields that
 * each stage fills and later resets, so the calls depend on this nesting order. Later connections
 * and questions can copy values from earlier ones through the connRef, connRefEvt and quesRef
 * tables, and parse failures in referenced files are gathered by storeBadFile for one summary
 * message.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Each instance handles a single scan file: all the work happens in the constructor, and the
 * result is read afterwards through getScanData.
 */
public class wrapDom {
	private Document document;
	private String protocol;
	private String sURLbase;
	/**
	 * Count of files that failed to parse, raised by storeBadFile. Together with invalidXmlFiles
	 * and firstParseError it decides which summary message createScanData shows at its end.
	 */
	private int nrBadFiles;
	private String firstParseError;
	private String xmlfile;
	private Vector teamCollection;
	private Vector quesCollection;
	/**
	 * Holds a clone of quesCollection for the ConnectionData being built. Cloning matters because
	 * quesCollection and eventCollection are emptied and refilled for every connection.
	 */
	private Vector tempQuesCollection;
	private Vector connCollection;
	/**
	 * Per-question snapshot of twelve entries in a fixed order: version, short and detail
	 * description, the three column buffers, question number, presentation, graph info, log info,
	 * row/column switch and column actions. It is stored in quesRef under the question number.
	 */
	private Vector quesRefCollection;
	/**
	 * Five-entry snapshot of a connection in a fixed order: profile name, interface, profile
	 * value, template and connection type. Readers rely on these indexes 0 to 4.
	 */
	private Vector connRefCollection;
	private Vector eventCollection;
	private Vector tempEventCollection;
	/**
	 * Question snapshots keyed by question_number, so a later q_link_ref can copy an earlier
	 * question's texts and columns.
	 */
	private Hashtable quesRef;
	/**
	 * Connection snapshots keyed by the conndata c_code, looked up when a connref names that code.
	 */
	private Hashtable connRef;
	/**
	 * The same connection snapshots keyed by profile name, used to give event-only connections the
	 * profile data of the connection their event code names.
	 */
	private Hashtable connRefEvt;
	private ScanData scandata;
	private ConnectionData connectiondata;
	private Question question;
	private Answer result;
	private Writer out = null;
	private Events eventObject;
	private String encoding_type;
	/**
	 * Semicolon-terminated lists taken from the o_column entries of one output file. readOutXML
	 * rebuilds them empty after every file, on success and on failure.
	 */
	private StringBuffer col_names = new StringBuffer("");
	private StringBuffer col_description = new StringBuffer("");
	private StringBuffer col_format = new StringBuffer("");
	private StringBuffer col_format_original = new StringBuffer("");
	/**
	 * Exit code from the data_instance attribute, passed into each Answer. The separate exitCode
	 * field holds the q_exit_code text of the question file instead.
	 */
	private String exitcode;
	/**
	 * Raw o_result text of the last output file. It is used only when no o_records table was read,
	 * because readOutXML checks matrixData first.
	 */
	private char[] outputdata;
	/**
	 * Rows by columns from the o_r and o_f elements of an output file, or the raw-text fallback
	 * after a parse error. It is reset to null after each Answer.
	 */
	private String[][] matrixData;
	private String startdate;
	private String enddate;
	private String outhref;
	private String loghref;
	private String question_number;
	private String version;
	private String sColRows;
	/**
	 * Tree display mode from q_tree_info: 2 for "h", 1 for "n", 0 for "d". Any other value leaves
	 * the previous question's setting in place.
	 */
	private int treeinfo;
	private String logInfo;
	private String questionSequenceNo;
	private String presentation;
	private String short_description;
	private String detail_description;
	private String outName;
	private String errorName;
	private String exitCode;
	/**
	 * Buffers filled by readQuestionXML and read by createQuestions, each entry ending in ";". All
	 * except templates are replaced with new buffers at the end of every createQuestions call.
	 */
	StringBuffer templates = new StringBuffer("");
	StringBuffer column_names = new StringBuffer("");
	StringBuffer col_action = new StringBuffer("");
	StringBuffer column_description = new StringBuffer("");
	StringBuffer column_format = new StringBuffer("");
	StringBuffer graph_info = new StringBuffer("");
	
	private String ques_ref_number;
	private String val;
	private int NrRows;
	
	// Events attributes
	private String evtHostName;
	private String evtDate;
	private String evtTime;
	private String evtOsUser;
	private String evtUser;
	private String evtQuestion;
	private String evtDescription;
	private String evtNodeName;
	private String evtHref;
	private String evtProgram;
	private String evtCode;
	private String evtType;
    /**
     * Set by createEvents when a connection has events, and cleared by createConnectionData once
     * it has used it to choose the connection's profile.
     */
    private boolean isEvent;
    
    private int DEFAULT;
    private int NORMAL;
    private int HIDDEN;
	
	/**
	 * Set when a question has a q_link or a q_link_ref, telling createQuestions to store a
	 * snapshot or to copy one.
	 */
	private boolean ifq_data;
	private boolean ifq_ref;
	private String profile_name;
	private String profile_interface;
	private String profile_value;
	private String template;
	private String connection_type;
	private String conn_number;
	private String cn_code;
	/**
	 * Set when a connection has conndata or connref, telling createConnectionData to store its
	 * profile under c_code or to copy an earlier one.
	 */
	private boolean ifconn_data;
	private boolean ifconn_ref;
	private String service_name;
	private String contact_number;
	private String[] teams; // Array of string
	private char[] service_queries;
	private String path;
	private String lxServiceFileName;
	private URL url;
	private URLConnection urlconn;
	private String urlString;
	private LxmpConnection lxmp;
	private InputStreamReader isr;
	private InputSource is;
	/**
	 * Selects the source of the scan file: the LxmpConnection stream when one was given, otherwise
	 * a URL under sURLbase.
	 */
	boolean lxmpConnAvailable;
	private DocumentBuilder builder;
	/**
	 * Comma-separated names of the files that failed to parse, in the order storeBadFile saw them.
	 */
	private StringBuffer invalidXmlFiles;
	/**
	 * Set when a question, output or main file could not be read. While it is set, createQuestions
	 * skips further reads and adds no Question, and createConnectionData drops the connection.
	 */
	private boolean problemInQuestionFile = false;
	/**
	 * Set when an event's code matched no known profile, so createScanData runs a second matching
	 * pass after all connections are read.
	 */
	private boolean bUnmatchedEvents = false;
	/**
	 * One factory serves every parse. The constructor turns off external entity and DTD loading on
	 * it, and storeBadFile asks it for a new builder after each parse error.
	 */
	private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	
	/**
	 * Gives the comma-separated list of unparsable files, or null instead of an empty string when
	 * none was recorded.
	 */
	private String getInvalidXmlFiles() {
		if (invalidXmlFiles.length() > 0) {
			return invalidXmlFiles.toString();
		} else {
			return null;
		}
	}
	 
	/* 
	  Builds the connection data (with its questions and events) of a connection node
	*/
	private void createConnectionData(Node connectiondataNode) {
		
		// Only the direct children of the connection node are visited, but each one is searched
		// through all of its descendants by tag name.
		NodeList connectionItems = connectiondataNode.getChildNodes();
		
		// Children without child nodes, such as whitespace text, are skipped, so the cast below is
		// only applied to nodes that have content.
		for (int i = 0; i < connectionItems.getLength(); i++) {
			if (connectionItems.item(i).hasChildNodes()){
				Element childItems = (Element)connectionItems.item(i);
				
				// An event child is handed to createEvents, which adds it to eventCollection and
				// sets isEvent and evtCode for the profile matching below.
				if (childItems.getNodeName().equalsIgnoreCase("event"))
					createEvents(childItems);
					
				// getElementsByTagName also finds nested matches, so when several conndata
				// elements exist, the c_code of the last one wins.
				NodeList conndata = childItems.getElementsByTagName("conndata");
				for (int j = 0; j < conndata.getLength(); j++){
				    Element eConnData = (Element)conndata.item(j);
				    cn_code = eConnData.getAttribute("c_code");
				    ifconn_data = true;
				}
				
				
				NodeList connref = childItems.getElementsByTagName("connref");
				for (int j = 0; j < connref.getLength(); j++){
				    Element eRecData = (Element)connref.item(j);
				    conn_number = eRecData.getAttribute("c_code");
				    ifconn_ref = true;
				}
				
				
				// The five profile fields each take the first text child of the last matching
				// element that has content. Missing elements leave the null values set by the
				// reset at the end of the previous connection.
				NodeList profilename = childItems.getElementsByTagName("c_profile_name");
				for(int j = 0; j < profilename.getLength(); j++){				
    				Node pfn = profilename.item(j);
    				
    				if(pfn.hasChildNodes()){
    					profile_name = pfn.getFirstChild().getNodeValue();
				    }
				}
				
				NodeList profile = childItems.getElementsByTagName("c_profile");
				for(int j = 0; j < profile.getLength(); j++){
				    Node p = profile.item(j);
					if(p.hasChildNodes()){
					    profile_value = p.getFirstChild().getNodeValue();
					}
				}
						
				NodeList interface_name = childItems.getElementsByTagName("c_interface");
				for(int j = 0; j < interface_name.getLength(); j++){
				    Node in = interface_name.item(j);				  
					if(in.hasChildNodes()){
					    profile_interface = in.getFirstChild().getNodeValue();
					}
				}
				
				NodeList ctemplate = childItems.getElementsByTagName("c_template");
				for(int j = 0; j < ctemplate.getLength(); j++){				
    				Node tmpl = ctemplate.item(j);
    				
    				if(tmpl.hasChildNodes()) {
    					template = tmpl.getFirstChild().getNodeValue();
    				}
				}
				
				NodeList conntype = childItems.getElementsByTagName("c_type");
				for(int j = 0; j < conntype.getLength(); j++){				
    				Node ct = conntype.item(j);
    				
    				if(ct.hasChildNodes()){
    					connection_type = ct.getFirstChild().getNodeValue();
				    }
				}
				
				// Question
				NodeList quesNode = childItems.getElementsByTagName("question");
				// Each question element found below this child is built by createQuestions, which
				// appends to quesCollection only when the question and its output were read
				// without problems.
				for(int j = 0; j < quesNode.getLength(); j++){
				    Node question = quesNode.item(j);
				    createQuestions(question);
				}
			}
		}
		

		// This flag comes from the most recent createQuestions call, which resets it when it
		// starts. It is cleared at the end of each connection, so a connection without questions
		// is never judged by an earlier one.
		if (!problemInQuestionFile) {
    		// Stores the five profile values under both the c_code and the profile name. For
    		// example, c_code "C1" with profile name "db1" becomes reachable both through a
    		// connref to "C1" and through an event code "db1".
    		if (ifconn_data) {
    		    connRefCollection = new Vector();
    		    connRefCollection.addElement(profile_name);
    		    connRefCollection.addElement(profile_interface);
    		    connRefCollection.addElement(profile_value);
    		    connRefCollection.addElement(template);
    		    connRefCollection.addElement(connection_type);
    		    connRef.put(cn_code, connRefCollection);
    		    connRefEvt.put(profile_name, connRefCollection);
    		}
    		
    		// check if it has to be be referenced by previous
    		if (ifconn_ref) {
    		    // A connref replaces this connection's profile values with those stored for the
    		    // referenced code. If the code is unknown, the connection keeps its own, possibly
    		    // null, values.
    		    Vector fromCollection = (Vector)connRef.get(conn_number);
    		
    		    if (fromCollection != null) {
    		        profile_name = (String)fromCollection.elementAt(0);
    				profile_interface = (String)fromCollection.elementAt(1);
    				profile_value = (String)fromCollection.elementAt(2);
    				template = (String)fromCollection.elementAt(3);
    				connection_type = (String)fromCollection.elementAt(4);
    		    }
    		    
    		    ifconn_ref = false;
    		}
    		
    		// Clones go into the ConnectionData because the originals are emptied at the end of
    		// this method and reused for the next connection.
    		tempQuesCollection = (Vector)quesCollection.clone();
    		tempEventCollection = (Vector)eventCollection.clone();
    			
    		// A connection that has questions takes its profile from its own data, so its events
    		// play no part in choosing the profile.
    		if(quesCollection.size() > 0 )
    			isEvent = false;
    		
    		if(isEvent) {
    			// evtCode comes from the last event createEvents read for this connection. A
    			// profile stored under that name replaces all five values.
    			Vector fromCollection = (Vector)connRefEvt.get(evtCode);
    			
    			if (fromCollection != null) {
    				profile_name = (String)fromCollection.elementAt(0);
    				profile_interface = (String)fromCollection.elementAt(1);
    				profile_value = (String)fromCollection.elementAt(2);
    				template = (String)fromCollection.elementAt(3);
    				connection_type = (String)fromCollection.elementAt(4);
    			} else {
    				// With no stored profile the name is prefixed, for example "db1" becomes
    				// "#retry#db1", or "#retry#null" when no name was set. createScanData then
    				// retries the match after every connection has been read.
    				profile_name = "#retry#" + profile_name;
    				bUnmatchedEvents = true;
    			}
    			
    			isEvent = false;
    		}
    	
    		// The ConnectionData gets the resolved profile values, the cloned question and event
    		// vectors, and whether this connection defined its own conndata.
    		connectiondata = new ConnectionData(profile_name,
    										   profile_interface,
    										   profile_value,
    										   template,
    										   connection_type,
    										   tempQuesCollection,
    										   tempEventCollection,
    										   ifconn_data);
    							
    				
    		LxPortal.writeLog(this, "ConnectionData is " + connectiondata, 2);
    		connCollection.addElement (connectiondata);
		}
		
		// Per-connection state is cleared whether or not the connection was kept, so the next
		// connection starts from nulls and empty vectors. Clearing the vectors leaves the clones
		// held by the ConnectionData intact.
		ifconn_data = false;
		ifconn_ref = false;
		problemInQuestionFile = false;
		profile_name = null;
		profile_interface = null;
		profile_value = null;
		template = null;
		connection_type = null;
		quesCollection.removeAllElements();
		eventCollection.removeAllElements();
	}
	
	private String[][] buildEnumData(final Element colNode) {
		// Check if the node o_col_kl4_value must be used
		// If there is a node <o_col_kl2> and it has a node
		//     <o_col_kl4 o_col_kl4_name="1">
		// then the o_col_kl4_value data must be present instead
		// of the o_col_kl2_value data
		
		String[][] result = null;
		// Collects one three-string entry for each o_col_kl2 element that has an o_col_kl2_value
		// child; kl2 elements without a value are skipped.
		Vector allData = new Vector();
		String[] entryData;
		
		NodeList kl2List = colNode.getElementsByTagName("o_col_kl2");
		
		for (int i = 0; i < kl2List.getLength(); i++) {
			String keyValue = null;
			Node kl2_node = kl2List.item(i);
			int k;
			NodeList list = kl2_node.getChildNodes();
			Element elem = (Element)kl2_node;
			
			for (k = 0; k < list.getLength(); k++) {
                Node kl2 = list.item(k);
                // Only the first o_col_kl2_value child counts, and its first text child gives the
                // key.
                if (kl2.getNodeName().equals("o_col_kl2_value")) {
                	keyValue = kl2.getFirstChild().getNodeValue();
                    break;
                }
            }
			
			if (keyValue != null) {
	            // The o_col_kl2-node exists and it has a "o_col_kl2_value"-node
				NodeList kl4List = elem.getElementsByTagName("o_col_kl4");
	           
	            if (kl4List != null) {
	            	// Index 0 holds the key that readOutXML compares with each output token, and
	            	// index 2 holds the text that replaces the token.
	            	String[] kl4Data = new String[3];
                 	
	            	kl4Data[0] = keyValue;
	            	
	            	for (k = 0; k < kl4List.getLength(); k++) {
                        String kl4Name = null;
                        String kl4Value = null;
                        Node kl4_node = kl4List.item(k);
	            		
                        // getAttribute gives an empty string rather than null when o_col_kl4_name
                        // is absent, so the equals check below works on a missing attribute.
                        kl4Name = ((Element)kl4_node).getAttribute("o_col_kl4_name"); 
                 	   
                        NodeList nodeList = kl4_node.getChildNodes();
                 
                        if(nodeList != null){
                            for (int m = 0; m < nodeList.getLength(); m++) {
                                Node kl4 = nodeList.item(m);
                                if (kl4.getNodeName().equals("o_col_kl4_value")) {
                                	kl4Value = kl4.getFirstChild().getNodeValue();
                                    break;
                                }
                            }
                        }
                        
                        if (kl4Value != null) {
                        	// Name "2" fills index 1, and fills index 2 only if it is still empty;
                        	// any other name overwrites index 2. For key "A" with kl4 "2"="Alpha"
                        	// and kl4 "1"="Alfa", the result is ["A","Alpha","Alfa"] in either
                        	// order, and with only "2" present it is ["A","Alpha","Alpha"].
                        	if (kl4Name.equals("2")) {
                        		kl4Data[1] = kl4Value;
                        		if (kl4Data[2] == null)
                        			kl4Data[2] = kl4Value;
                        	} else {
                        		kl4Data[2] = kl4Value;
                        	}
                        }
	            	}
	            	
	            	allData.addElement(kl4Data);
	            }
			}
		}
		
		// Returns null when no kl2 entry had a value. readOutXML treats null and empty tables
		// alike as "not an enum column".
		if (allData.size() > 0) {
			result = new String[allData.size()][3];
			for (int i = 0; i < result.length; i++) {
				entryData = (String[])allData.elementAt(i);
				result[i][0] = entryData[0];
				result[i][1] = entryData[1];
				result[i][2] = entryData[2];
			}
		}
		
		return result;
	}
	
	/**
	 * Builds nothing: no parser, collections or scan data are created, so getScanData returns
	 * null.
	 */
	public wrapDom() {
	}
	
	public wrapDom(final String protocol,
					 final String sURLbase,
					 final String xmlfile,
					 final LxmpConnection lxmp) {
		int pos;
		
		// A null lxmp makes createScanData fetch the scan file by URL instead of through the
		// connection.
		lxmpConnAvailable = false;
		if (lxmp != null) {
			this.lxmp = lxmp;
			lxmpConnAvailable = true;
		}
		
		// Do not resolve external entities or DTDs of the parsed files
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// feature not supported by the parser
		}
		
		try {
			// If the builder cannot be created, it stays null, and the parse in createScanData
			// then ends in its general Exception handler with a message.
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			myMsg("Parse initialization error with file " + xmlfile +
					  "\nError: " + e.getMessage() + ".");
		}
		
		// Splits the file name after its last slash. For example, "reports/scan.xml" gives pos 8,
		// path "reports/" and name "scan.xml". With no slash, pos is 0, path is "" and the name is
		// the whole string.
		pos = xmlfile.lastIndexOf("/") + 1;
		
		path = xmlfile.substring(0,pos);
		lxServiceFileName = xmlfile.substring(pos);
		teamCollection = new Vector();
		quesCollection = new Vector();
		tempQuesCollection = new Vector();
			
		connCollection = new Vector();
		
		quesRefCollection = new Vector();
		connRefCollection = new Vector();
		
		eventCollection = new Vector();
		
		quesRef = new Hashtable();
		connRef = new Hashtable();
		connRefEvt = new Hashtable();
		
		scandata = null;
		connectiondata = null;

		question = null;
		result = null;
		
		ifq_data = false;
		ifq_ref = false;
		ifconn_data = false;
		ifconn_ref = false;
		
		                    
		this.protocol = protocol;
		this.sURLbase = sURLbase;
		this.xmlfile = xmlfile;
		
		invalidXmlFiles = new StringBuffer();
		
		
		// Must run last, because it uses the builder, every collection and the path fields set
		// above.
		createScanData();
		
	}

	
	private Events createEvents(Node eventNode) {
	    
	    // Attributes missing from the event element come back as empty strings, not null.
	    evtProgram = ((Element)eventNode).getAttribute("e_program");

	    evtCode = ((Element)eventNode).getAttribute("e_c_profile_name");
	    
	    
	    // The profile name is preferred as the event code. An empty value or "na" in any letter
	    // case falls back to the e_c_code attribute.
	    if ((evtCode == null) || (evtCode.length() <= 0) || evtCode.equalsIgnoreCase("na"))
	    	evtCode = ((Element)eventNode).getAttribute("e_c_code");
	
	    evtType = ((Element)eventNode).getAttribute("e_type");
	    
	    NodeList eventItems = eventNode.getChildNodes();
	    
	    // Only direct children with content are read, each one by the value of its first child.
	    // Unknown child names are ignored.
	    for (int i = 0; i < eventItems.getLength(); i++) {
    		Node event = eventItems.item(i);
    		
    		if (event.hasChildNodes()){
   			    String nodeName = event.getNodeName();
   			    String nodeValue = event.getFirstChild().getNodeValue();
   			    
				if(nodeName.equals("e_hostname")){
					evtHostName = nodeValue;
				} else if(nodeName.equals("e_date")){
					evtDate = nodeValue;
				} else if(nodeName.equals("e_time")){
					evtTime = nodeValue;
				} else if(nodeName.equals("e_os_user")){
				    
					// Only the first account is shown, followed by the domain name if there is one
					evtOsUser = nodeValue.trim();
					
					// Splits the account at the first ";" and shows the remainder as a domain. For
					// example, "admin;WORKGROUP" becomes "admin [WORKGROUP]", while "admin;"
					// becomes "admin" because the remainder is only the separator.
					int pos = evtOsUser.indexOf(";");
					
					if (pos != -1) {
						String domainName = evtOsUser.substring(pos).trim();
						evtOsUser = evtOsUser.substring(0, pos);
						if ((domainName != null) && (domainName.length() > 1))
							evtOsUser = evtOsUser + " [" + domainName.substring(1) + "]";
					}
				} else if (nodeName.equals("e_user")){
					evtUser = nodeValue;
				} else if (nodeName.equals("e_quest")){
					evtQuestion = nodeValue;
				} else if (nodeName.equals("e_edesc")) {
					evtDescription = nodeValue;
				} else if (nodeName.equals("e_href")) {
					evtHref = nodeValue;
				} else if (nodeName.equals("e_qdesc")) {
					evtNodeName = nodeValue;
				}
		    }
		}
		
		eventObject = new Events(evtProgram,
						           evtCode,
						           evtType,
						           evtHostName,						           
						           evtDate,
						           evtTime,
						           evtOsUser,
						           evtUser,
						           evtQuestion,
						           evtDescription,
						           evtHref);
		
		// The question description is set separately and cleared right away, so it cannot carry
		// over to a later event.
		if (evtNodeName != null) {
			eventObject.setQuestionDescription(evtNodeName);
			evtNodeName = null;
		}
		
		LxPortal.writeLog(this, "Events object is " + eventObject, 2);
		
		// Add events
		eventCollection.addElement(eventObject);
		// Tells createConnectionData to resolve the connection's profile through evtCode, unless
		// the connection also has questions.
		isEvent = true;  // Flag to indicate that events exist
		
		// evtCode is left out of this reset because createConnectionData reads it after this
		// method returns.
		evtHostName = null;
		evtDate = null;
		evtTime = null;
 		evtOsUser = null;
 		evtUser = null;
 		evtQuestion = null;
 		evtDescription = null;
 		evtHref = null;
 		evtProgram = null;
 		evtType = null;
 		
  	return eventObject;
	}

	
	/**
	 * Returns null when the default constructor was used or when reading the scan file failed
	 * before the ScanData was built.
	 */
	public ScanData getScanData() {
	    return scandata;
	}
	
	
	private void createScanData(){
		InputStream stream = null;
		String hostName = "";
		
		try{
			// The host name is taken first so the general error message below can name the server.
			if (lxmpConnAvailable) {
				hostName = lxmp.getShortHostName();
				stream = lxmp.getFileStream(xmlfile);
				isr = new InputStreamReader(stream);
			} else {				
			    url = new URL(sURLbase + "/" + xmlfile);
			    hostName = url.getHost();
			    urlconn = url.openConnection();
			    urlconn.setUseCaches(false);
			    isr = new InputStreamReader(urlconn.getInputStream());
			}
		    
		    is = new InputSource(isr);
		    document = builder.parse(is);
		    
			// A stream from the LxmpConnection is closed through that connection; a URL stream is
			// closed through the reader alone.
			if (stream != null)
				lxmp.closeFile(stream);
	            
	        isr.close();
	        Element document_item = document.getDocumentElement();
			document = null;
	        
	        // Connection elements are found at any depth under the root, and empty ones are
	        // skipped.
	        NodeList fileItems = document_item.getElementsByTagName("connection");
			
	        for (int i = 0; i < fileItems.getLength(); i++) {
			    if (fileItems.item(i).hasChildNodes()){
				    createConnectionData (fileItems.item(i));
			    }
			}
			
			// Second matching pass for connections whose event code matched no profile while the
			// file was still being read, now that connRefEvt holds every connection's profile.
			if (bUnmatchedEvents) {
				for (int i = 0; i < connCollection.size(); i++) {
					ConnectionData cd = (ConnectionData)connCollection.elementAt(i);
					
					Vector v = cd.getEventVector();
					
					// Only connections whose name carries the "#retry#" prefix and that have
					// events are matched again, using the code reported by their first event.
					if (v.size() > 0 && cd.getProfileName().startsWith("#retry#")) {
						Events ev = (Events)v.elementAt(0);
						String evCode = ev.getCode();
						Vector vFrom = (Vector)connRefEvt.get(evCode);
						
						// Still no match: the event code itself becomes the profile name, which
						// also drops the prefix. For example, "#retry#db1" becomes the event's
						// code.
						if (vFrom == null) {
							cd.setProfileName(evCode);
						} else {
							cd.setProfileName((String)vFrom.elementAt(0));
							cd.setProfilevalue((String)vFrom.elementAt(2));
							cd.setInterface((String)vFrom.elementAt(1));
							cd.setTemplate((String)vFrom.elementAt(3));
							cd.setConnection((String)vFrom.elementAt(4));
							
						}
					} 
				}
			}
			
			// The ScanData exists only when the whole file was parsed and walked; every handler
			// below leaves scandata null.
			scandata = new ScanData(connCollection);
			
		} catch (SAXParseException e) {	
			// A parse error in the scan file itself gets its own message, and the counter is reset
			// so the summary below does not report it a second time.
			storeBadFile(lxServiceFileName, e);
			problemInQuestionFile = true;
			myMsg("Parse error in file " + lxServiceFileName + ".\nUnable to show information.");
			nrBadFiles = 0;
		} catch (SAXException sxe) {
			myMsg(lxServiceFileName + " is not a valid file.\n" +
						  "Unable to show information.");
			LxPortal.writeLog(this, "createScanData (" + lxServiceFileName + "): " + sxe.getMessage(), 255);
		} catch (IOException ioe) {
			myMsg("wrapDom: " + ioe.getMessage() + ".");
		} catch (Exception e) {
		    e.printStackTrace();				
		    String exc = e.getMessage();
		    String errorText;
		    if (exc != null) {
		        errorText = "Error: " + exc;
		    } else {
		        errorText = "Class: " + e.getClass().getName();
		    }
		        
			myMsg("Failed to process XML output file on server " + hostName + "\n" + errorText);
		}

		LxPortal.writeLog(this, "Output data is " + scandata, 2);
		
		// Summary of parse errors in referenced files. One file shows its name and error, two to
		// four files show the name list with the first error, and five or more show only the count
		// with the first error.
		if (nrBadFiles > 0) {
			if (nrBadFiles == 1)
				myMsg("Parse error in " + invalidXmlFiles + ".\nError: " + firstParseError);
			else if (nrBadFiles < 5)
				myMsg("Parse errors in " + invalidXmlFiles + ".\nFirst error: " + firstParseError);
			else
				myMsg("Parse errors in " + nrBadFiles + " files.\nFirst error: " + firstParseError);
		}
	}


	private Answer readOutXML(final String readxmlfile, int nrQuestionColumns) {
		
	    // Returns an Answer built from the output file, or null when it cannot be read, after
	    // which the column buffers are cleared. nrQuestionColumns is the column count found by
	    // readQuestionXML, or -1 when the question had no q_link.
	    LxPortal.statusShow("Processing XML output file " + readxmlfile + " [" + short_description + "]"); 

		URL url = null;
		int nr = 0;
		int nrValidColumns = 0;
		
		try {
		    
		    url = new URL(sURLbase + path + readxmlfile);
		    
		    urlconn = url.openConnection();
		    urlconn.setUseCaches(false);
			isr = new InputStreamReader(urlconn.getInputStream());			
			
			// getContentLength gives -1 when the size is unknown, so such files pass the size
			// check below.
			int	bytesRead = urlconn.getContentLength();
			
			// A file larger than 5242880 bytes is not parsed. Instead a one-cell Answer with the
			// reason is returned, and presentation is switched to "RAW".
			if (bytesRead > 5242880) {
				isr.close();
				url = null;
				urlconn = null;
				
				Answer returnValue = null;
				returnValue = new Answer("","","","", "", exitcode, startdate, enddate);
				returnValue.setSingleRowAndColumn("Output file was too big [" + bytesRead + " bytes].  Processing skipped.");
				returnValue.setEventIcon();
				myMsg("Skipped processing for output file " + readxmlfile + ".\n" +
					  "Question: " + detail_description + "\nReason: file too big.");
				presentation = "RAW";
				return returnValue;
			}
		
			InputSource is = new InputSource(isr);
			document = builder.parse(is);
			Element document_item = document.getDocumentElement();
			document = null;
			nrValidColumns = 0;
			
			// Each o_column adds one entry to colEnumVector below, so index i in that vector
			// matches column i of the o_f fields.
			NodeList templateItems = document_item.getElementsByTagName("o_column");
			
			Vector colEnumVector = new Vector();
            
			// 1. lists each column (starting from 0)
			for (int i = 0; i < templateItems.getLength(); i++){
								
				// 2. lists all child nodes for a column
				NodeList tempitems = ((Element)templateItems.item(i)).getElementsByTagName("o_col_name");
				
			    for (int j = 0; j < tempitems.getLength(); j++){
		    		
			    	Node temp = tempitems.item(j);
		    		if (temp.hasChildNodes()){
		    			String nodeValue = temp.getFirstChild().getNodeValue();
		    			nrValidColumns++;
		    			
		    			// Blank names are numbered by their position among the named columns. For
		    			// example, the third named column with an empty name becomes "Col #3".
		    			if (nodeValue.trim().length() <= 0) {
		    				nodeValue = "Col #" + nrValidColumns;
		    			}
		    			col_names.append(nodeValue);
		    			col_names.append(";");
		    		}
		    	}
			    
			    NodeList colFormat = ((Element)templateItems.item(i)).getElementsByTagName("o_col_format");
               
				for (int j = 0; j < colFormat.getLength(); j++){
    				
					Node tempformat = colFormat.item(j);
    				
					if (tempformat.hasChildNodes()){
    					Node template = tempformat.getFirstChild();
    					col_format.append (template.getNodeValue ());
    					col_format.append(";");
    				}
    			}
			    
			    NodeList colDesc = ((Element)templateItems.item(i)).getElementsByTagName("o_col_desc");
                
				for (int j = 0; j < colDesc.getLength(); j++){
    				
    				Node temp = colDesc.item(j);
    				
    				if (temp.hasChildNodes()) {
    					Node template = temp.getFirstChild();
    					col_description.append (template.getNodeValue ());
    					col_description.append(";");
    				}
    			}
				
			    NodeList colFormatOrg = ((Element)templateItems.item(i)).getElementsByTagName("o_col_format_org");
                
				for (int j = 0; j < colFormatOrg.getLength(); j++){
    				
    				Node temp = colFormatOrg.item(j);
    				
    				if (temp.hasChildNodes()) {
    					Node template = temp.getFirstChild();
    					col_format_original.append (template.getNodeValue ());
    					col_format_original.append(";");
    				}
    			}
				
				NodeList nodeList = ((Element)templateItems.item(i)).getElementsByTagName("o_col_kl1_value");
				// Default is an empty table. Only a column whose o_col_kl1_value is DB.ENUM or
				// DB.BITSET gets the lookup table from buildEnumData, which may return null.
				String colEnumTab[][] = new String[0][3];
				
				for (int j = 0; j < nodeList.getLength(); j++){
					String type = null;
				    Node kl1_type = nodeList.item(j);
				    
				    if (kl1_type.hasChildNodes()) {
				    	type = kl1_type.getFirstChild().getNodeValue();
				    	
				    	if (type.equals("DB.ENUM") || type.equals("DB.BITSET")) {
				    		colEnumTab = buildEnumData((Element)templateItems.item(i));
				    		break;
				    	}
				    }
				    
				}
				
				// Added for every column, even non-enum ones, to keep the vector index aligned
				// with the column index.
				colEnumVector.addElement(colEnumTab);
				
			}
			
			// When the output file names no columns, the question file's count is used. A
			// difference between the two counts is only printed in debug mode.
			if (nrValidColumns == 0)
			    nrValidColumns = nrQuestionColumns;
            else {
            	if (nrValidColumns != nrQuestionColumns)
            		if (LsPars.DEBUG_MODE)
            			System.out.println("readOutXML (" + readxmlfile + ") #cols conflict - o = " + nrValidColumns + "; q = " + nrQuestionColumns);
            }
                
			// At least one column is used even when both files give none, including the -1 passed
			// when the question had no q_link.
			if (nrValidColumns <= 0)
			    nrValidColumns = 1;
			
			int lastColIndex;
			// isEnumColumn is sized to the larger of the two counts, so every field index below
			// nrValidColumns can be looked up. For example, 3 o_column entries without names with
			// a question count of 4 give a size of 4.
			int enumVectorSize = colEnumVector.size();
			if (enumVectorSize < nrValidColumns)
				lastColIndex = nrValidColumns;
			else
				lastColIndex = enumVectorSize;
			
			boolean isEnumColumn[] = new boolean[lastColIndex];
			
			for (int k = 0; k < isEnumColumn.length; k++) {
				isEnumColumn[k] = false;
				if (k < colEnumVector.size()) {
					String data[][] = (String[][])colEnumVector.elementAt(k);
					if (data != null) {
						if (data.length > 0) {
							if (data[0].length > 0) {
								// A column counts as an enum only if its first lookup entry has a
								// non-empty key.
								if (data[0][0].length() > 0)
									isEnumColumn[k] = true;
							}
						}
					}
				}
			}
			
			// Only the root's direct children select the section. child is moved to its first
			// child so that o_result can read its text.
			NodeList oEncoding = document_item.getChildNodes();
			
			for (int i = 0; i < oEncoding.getLength(); i++) {
			    Node child = (Node)oEncoding.item(i);
			    
			    String nodeName = child.getNodeName();
			    
			    if (child.hasChildNodes()) {
			    	child = child.getFirstChild();
			    }
			    
			    if(nodeName.equalsIgnoreCase("o_encoding")){
			       // The o_enc_value elements are found anywhere in the document, and
			       // encoding_type ends up as the text of the last one, or "" if it has no text.
			       NodeList templateList = document_item.getElementsByTagName("o_enc_value");
			       
			       if (templateList != null) {
			    	   NrRows = templateList.getLength();
			    	   for(int j = 0 ; j < NrRows ; j++){
			               val = "";
			               Node templateChild = templateList.item(j);
			               String parameter = "<no val>";
			               
			               Node tp = templateChild.getAttributes().getNamedItem("o_enc_name");
			               if (tp != null)
			                   parameter = tp.getNodeValue();
			               
			               if(templateChild.hasChildNodes()){
			                   val = templateChild.getFirstChild().getNodeValue();
			               }
			           }
			           encoding_type = val;
			       }
			    } else if (nodeName.equalsIgnoreCase("o_result")) {
		           // Output data
				   val = child.getNodeValue();
				   // Text of o_result's first child, kept as characters for createMatrix.
				   outputdata = (val != null) ? val.toCharArray() : null;
				    
				} else if (nodeName.equalsIgnoreCase("o_records")) {
				    
				    // Each o_r element becomes one row, filled from its o_f fields in order.
				    NodeList records = document_item.getElementsByTagName("o_r");
				   NrRows = records.getLength();
				   
				   if (NrRows > 0) { 	            
					   matrixData = new String[NrRows][nrValidColumns];
				       for(int j = 0 ; j < NrRows ; j++){
				           NodeList fields = ((Element)records.item(j)).getElementsByTagName("o_f");
				           nr = fields.getLength();
				           		           
				           if (nr > 0) {
					           // The last field may still carry the line break of its record. For
					           // example, "42\r\n" becomes "42" and "42\n" becomes "42".
					           int lastFieldIndex = nr - 1;
					           
					           // Fields beyond the column count are dropped and logged.
					           if (nr > nrValidColumns) {
					        	   LxPortal.writeLog(this, "#cols limited from " + nr + " to " + nrValidColumns, 2);
					        	   nr = nrValidColumns;
					           }
					           
						       for(int l = 0 ; l < nr ; l++){
						           Node outputData = fields.item(l);
						           
						           String valueFromData;
						           if (outputData.hasChildNodes()) {
						        	   outputData = outputData.getFirstChild();
						        	   valueFromData = outputData.getNodeValue();
						
						        	   if (l == lastFieldIndex) {
						        		   if (valueFromData.endsWith("\r\n"))
						        			   valueFromData = valueFromData.substring(0, valueFromData.length() - 2);
						        		   else if (valueFromData.endsWith("\n")) 
						        			   valueFromData = valueFromData.substring(0, valueFromData.length() - 1);
						        	   }
						        	   
						           } else {
						        	   valueFromData = "";
						           }
						           
						           // Enum values are split on "/" and each token is replaced by
						           // its display text; tokens with no match stay as they are. For
						           // example, "1/3" with entries for "1" and "3" mapped to "On"
						           // and "Off" gives "On/Off". StringTokenizer skips empty tokens,
						           // so "1//3" gives the same result.
						           if ((valueFromData.length() > 0) && (isEnumColumn[l])) {
						        	   String[][] enumData = (String[][])colEnumVector.elementAt(l);
						        	   StringTokenizer tokenizer = new StringTokenizer(valueFromData, "/");
						        	   
						        	   matrixData[j][l] = "";
						        	   
						        	   while (tokenizer.hasMoreTokens()) {
						        		   String element = tokenizer.nextToken();
						        		   for (int zz = 0; zz < enumData.length; zz++) {
						        			   if (enumData[zz][0].equals(element)) {
						        				   element = enumData[zz][2];
						        				   break;
						        			   }
						        		   }
						        		   if (matrixData[j][l].length() > 0) {
						        			   matrixData[j][l] += "/";
						        		   }
						        		   
						        		   matrixData[j][l] += element;
						        	   }
						           } else {
						        	   matrixData[j][l] = valueFromData;
						           }
						       }
				           }
				           
					       // Rows with fewer fields are padded with "" so every cell is non-null.
					       if (nr < nrValidColumns) {
					           for (int ll=nr; ll < nrValidColumns; ll++)
					               matrixData[j][ll] = "";
					       }
				       } 
				   }else{
				       // No rows gives an empty table that is still non-null, so the Answer below
				       // is built with storeMatrix rather than from outputdata.
				       NrRows = 0;
				       matrixData = new String[NrRows][nrValidColumns];
				   }	           		       		            	         
				}
			}			 
		} catch(SAXParseException spe) {
			// The output file is shown as plain text instead. Row 0 holds the message, row 1 the
			// line and column of the error, row 2 is blank, and the file's lines follow. A file of
			// 10 lines gives 13 rows in a single column.
			storeBadFile(readxmlfile, spe);
			
			// If the output XML cannot be parsed, show the plain text data
			String[] plainData = getPlainData(readxmlfile, url);
			if (plainData != null && plainData.length > 0) {
				presentation = "RAW";
				col_names = new StringBuffer("");
				nrValidColumns = 1;
				// Any other failure, like a failed raw-text fallback, marks the question as a
				// problem, so createQuestions adds no Question for it.
				NrRows = plainData.length + 3;
				outputdata = null;
				matrixData = new String[plainData.length + 3][1];
				matrixData[0][0] = "Parse error in file " + readxmlfile + " [see data below].";
				matrixData[1][0] = getLineInfo(spe);
				matrixData[2][0] = "";
				for (int l = 0; l < plainData.length;  l++)
					matrixData[l+3][0] = plainData[l];
			} else {
				problemInQuestionFile = true;
			}
		} catch (Exception e) {
			problemInQuestionFile = true;
			myMsg("readOutXML (" + readxmlfile + "): " + e.getMessage() + ".");
		}
		// Clears the column buffers on failure so they do not leak into the next output file, and
		// returns null to createQuestions.
		if (problemInQuestionFile) {
			col_names = new StringBuffer("");
			col_description = new StringBuffer("");
			col_format = new StringBuffer("");
			col_format_original = new StringBuffer("");
			return null;
		}
		
		result = new Answer(encoding_type, col_names.toString(),
							col_description.toString(),
						    col_format.toString(),
						    col_format_original.toString(),
						    exitcode, startdate, enddate);
		
		// A parsed or raw-text table takes precedence; only without one is the o_result text split
		// into the column count.
		if (matrixData != null)
			result.storeMatrix(matrixData, NrRows, nrValidColumns);
		else
			result.createMatrix(outputdata,nrValidColumns);
		
		LxPortal.writeLog(this, "Answer object is " + result, 2);
		
		// Resetting these fields makes the matrixData null test above fresh for the next output
		// file.
		encoding_type = null;
		col_names = new StringBuffer("");
		col_description = new StringBuffer("");
		col_format = new StringBuffer("");
		col_format_original = new StringBuffer("");
		exitcode = null;
		startdate = null;
		enddate = null;
		outputdata = null;
		matrixData = null;
		
		return result;
	}
	
	
	private void readLogXML(final String readxmlfile){
		// logInfo ends up null unless the log file gives non-blank text.
		logInfo = null;
		URL url = null;

		try{
			LxPortal.writeLog(this, "Reading Log file...", 2);
			url = new URL(sURLbase + path + readxmlfile);
            urlconn = url.openConnection();
            urlconn.setUseCaches(false);
			isr = new InputStreamReader(urlconn.getInputStream());
            
            is = new InputSource(isr);
            document = builder.parse(is);
                	        
        	Node logFile = document.getDocumentElement();
        	document = null;
        
        	NodeList listFile = logFile.getChildNodes();
	
        	// Every direct child of the root overwrites logInfo, so the value of the last child
        	// wins. An element child has no node value, so it leaves null.
        	for(int j = 0 ; j < listFile.getLength() ; j++){
            	Node templateChild = listFile.item(j);
            	logInfo = templateChild.getNodeValue();
            }
            
		} catch (SAXParseException spe) {
			storeBadFile(readxmlfile, spe);
			
			// If the log XML cannot be parsed, show the plain text data
			logInfo = "Parse error in file " + readxmlfile + "[see data below].\n" +
					  getLineInfo(spe) + "\n\n";
			// After a parse error the log is shown as the error message and position followed by
			// the file's raw lines.
			String[] plainData = getPlainData(readxmlfile, url);
			String s = "<No data obtained>";
			int l;
			if (plainData != null && plainData.length > 0) {
				s = "";
				for (l = 0; l < plainData.length;  l++)
					s += plainData[l] + "\n";
			}
			
			logInfo += s;
            
		} catch(Exception e){
            System.out.println("readLogXML: " + e);
		}
		
		// Whitespace-only log text becomes null.
		if (logInfo != null) {
			if (logInfo.trim().length() > 0) {
				LxPortal.writeLog(this, "Log information is : " + logInfo, 2);
			} else {
				logInfo = null;
			}
		}
		
	}

	
	private String getLineInfo(final SAXParseException spe) {
		String df = "Line " + spe.getLineNumber();
		if (spe.getColumnNumber() >=0)
			df += "." + spe.getColumnNumber();
		df += ": " + spe.getMessage();
		return df;
	}
	
	
	private String[] getPlainData(final String fileName, final URL url) {
		String[] lines = null;
		String currentLine;
		Vector readLines = new Vector();
		InputStream inputStream = null;
		BufferedReader bufReader = null;
		
		// Returns null only when no URL was built. In every other case at least one line comes
		// back.
		if (url == null)
			return lines;
			
		try {
			urlconn = url.openConnection();
			urlconn.setUseCaches(false);
			
			// A length of 0 skips reading. An unknown length of -1 still reads the stream.
			if (urlconn.getContentLength() != 0) {
				inputStream = urlconn.getInputStream();
				bufReader = new BufferedReader(new InputStreamReader(inputStream));
				if (bufReader != null) {
					while ((currentLine = bufReader.readLine()) != null) {
						readLines.addElement(currentLine);
					}
					
					bufReader.close();
				}
			}
		} catch (Exception e) {
			System.out.println("++ getPlainData: " + e.getMessage());
			try {
				if (bufReader != null)
					bufReader.close();
				else if (inputStream != null)
					inputStream.close();
			} catch (IOException ioe) {
			}
			// Lines read before a failure are kept and followed by a blank line and a note that
			// the data is partial.
			if (readLines.size() > 0) {
				readLines.addElement("");
				readLines.addElement("Data partially retrieved.");
			}
		}
		
		// Empty or unreadable content gives the single line "<No data obtained>".
		if (readLines.size() <= 0)
			readLines.addElement("<No data obtained>");
		    
		lines = new String[readLines.size()];
		for (int i = 0; i < readLines.size(); i++)
			lines[i] = (String)readLines.elementAt(i);
		
		return lines;
	}
	

	private Question createQuestions(Node questionNode){
		int nrValidColumns = -1;
		problemInQuestionFile = false;
		Answer ansObject = null;
		
		// Resets the problem flag, so each question starts clean. Its value when this method
		// returns is what createConnectionData checks.
		questionSequenceNo = ((Element)questionNode).getAttribute("q_seqnr");
		
		
		NodeList Items = questionNode.getChildNodes();
						
		for(int m = 0; m < Items.getLength(); m++){
			if (Items.item(m).hasChildNodes()){
				Element childItems = (Element)Items.item(m);
				
				// q_link loads the question file, which fills the shared description and column
				// fields and returns the column count later passed to readOutXML.
				NodeList qlink = childItems.getElementsByTagName("q_link");
				for(int n = 0;n < qlink.getLength();n++){
					Element eQlink = (Element)qlink.item(n);
					String readQfile = eQlink.getAttribute("href");
					ifq_data = true;
					nrValidColumns = readQuestionXML(readQfile);
				}
					
				// q_link_ref only records which earlier question to copy; the copy is made after
				// all children are read.
				NodeList qlinkref = childItems.getElementsByTagName("q_link_ref");
				for(int n = 0;n < qlinkref.getLength();n++){
					Element eQ = (Element)qlinkref.item(n);
					ques_ref_number = eQ.getAttribute("q_nr_idref");
					ifq_ref = true;					
				}
				
				// Inside one child the data_instance attributes are read before its data_out
				// links, so the Answer gets this run's dates and exit code.
				if(childItems.getNodeName().equalsIgnoreCase("data_instance")){	
				    Element outNode = (Element)Items.item(m);
					startdate = outNode.getAttribute("s_dt");
					// Quote characters become spaces and are trimmed away. For example, "\"0\""
					// becomes "0".
					startdate = startdate.replace('"',' ').trim();
					
					enddate   = outNode.getAttribute("e_dt");
					enddate   = enddate.replace('"',' ').trim();
					
					exitcode  = outNode.getAttribute("exitcode");
					exitcode  = exitcode.replace('"',' ').trim();
                }				
			
				NodeList outlink = childItems.getElementsByTagName("data_out");
				
				for(int n = 0; n < outlink.getLength(); n++){
					Element eOut = (Element)outlink.item(n);
					String readOutfile = eOut.getAttribute("href");
					
					// An empty href gives a placeholder Answer with a fixed one-cell message and
					// RAW presentation, without reading any file.
					if (readOutfile == null || readOutfile.trim().length() < 1) {
                        ansObject = new Answer("","","","", "", exitcode, startdate, enddate);
                        ansObject.setSingleRowAndColumn("<No output data generated by server components>");
                        presentation = "RAW";
                    } else {
    					//Send OutputXML to Client
    					if (!problemInQuestionFile) {
    						// A question file that failed to parse skips the output read, leaving
    						// ansObject null so no Question is created.
    						ansObject = readOutXML(readOutfile, nrValidColumns);
    					}
    				}
				}
				
				// A log link is read only when its href is non-blank and no earlier step failed.
				// It sets logInfo for this question.
				NodeList loglink = childItems.getElementsByTagName("data_log");
				for(int n = 0 ; n < loglink.getLength(); n++){
					Element eLog = (Element)loglink.item(n);
					String readLogfile = eLog.getAttribute("href");
					
					//Send LogXML to Client					
					if (readLogfile != null && readLogfile.trim().length() >= 1) {
						if (!problemInQuestionFile)
							readLogXML(readLogfile);
					}
				}			
			}
		}
		
		// A Question is built only when the reads succeeded and an Answer exists.
		if (!problemInQuestionFile &&  ansObject != null){
			if (ifq_data){
				// The StringBuffers are stored themselves, not copies. This works because they are
				// replaced by new buffers at the end of this method rather than emptied.
				quesRefCollection = new Vector();
				quesRefCollection.addElement(version);
				quesRefCollection.addElement(short_description);
				quesRefCollection.addElement(detail_description);							
				quesRefCollection.addElement(column_names);
				quesRefCollection.addElement(column_description);
				quesRefCollection.addElement(column_format);
				quesRefCollection.addElement(question_number);
				quesRefCollection.addElement(presentation);
				quesRefCollection.addElement(graph_info);
				quesRefCollection.addElement(logInfo);
				quesRefCollection.addElement(sColRows);
				quesRefCollection.addElement(col_action);
				
				quesRef.put(question_number,quesRefCollection);
				ifq_data = false;
			}
					
			if (ifq_ref){
				// The first character of the reference is dropped before the lookup. For example,
				// "q7" looks up question number "7".
				String refNumber = ques_ref_number.substring(1,ques_ref_number.length());
				Vector fromCollection = (Vector)quesRef.get(refNumber);
			
				if(fromCollection != null){
					version             = (String)fromCollection.elementAt(0);
					short_description   = (String)fromCollection.elementAt(1);
					detail_description  = (String)fromCollection.elementAt(2);
					column_names.append((StringBuffer)fromCollection.elementAt(3));
					column_description.append((StringBuffer)fromCollection.elementAt(4));
					column_format.append((StringBuffer)fromCollection.elementAt(5));
					question_number     = (String)fromCollection.elementAt(6);
					presentation        = (String)fromCollection.elementAt(7);
					graph_info.append((StringBuffer)fromCollection.elementAt(8));
					logInfo				= (String)fromCollection.elementAt(9);
					
					if (fromCollection.size() > 9) {
						sColRows =  (String)fromCollection.elementAt(10);
						
						if (fromCollection.size() > 10) {
							col_action.append((StringBuffer)fromCollection.elementAt(11)); 
						}
					}
				} 
				
				ifq_ref = false;
			}
		
			// Only the exact value "y" asks the Answer to switch rows and columns. readQuestionXML
			// stores "n" for anything else.
			if ("y".equals(sColRows)) {
				ansObject.bChangeRowAndColumns = true;
			}
		
			// Combines the question file's fields, possibly overwritten from a referenced
			// question, with this run's Answer. The Question is added to quesCollection for the
			// current connection.
			question = new Question(questionSequenceNo,
						                version,
						                short_description,
						                detail_description,
						                column_names.toString(),
						                column_description.toString(),
						                column_format.toString(),
						                ansObject,
						                question_number,
						                treeinfo,
						                presentation,
						                graph_info.toString(),
						                logInfo);
			
			question.setAction(col_action.toString());		                                                
			LxPortal.writeLog(this, "Question object is " + question, 2);
			
			quesCollection.addElement(question);
		} else {
			question = null;
		}
		// Fresh buffers for the next question; the old ones may still be held by a quesRef
		// snapshot.
		column_names = new StringBuffer("");
		col_action = new StringBuffer("");
		column_description = new StringBuffer("");
		column_format = new StringBuffer("");
		result = null;
		graph_info = new StringBuffer("");
		ifq_ref = false;
		
		return (question);
	}

	private void myMsg(final String s) {
	    MessageDialog.okMessage(s);
	}
	
	
	private int readQuestionXML(final String readxmlfile){
	    
		if (LsPars.DEBUG_MODE) 
			LxPortal.statusShow("Processing XML question file " + readxmlfile); 
		
		// The count of q_col_name elements with text. It stays 0 when the file cannot be read, and
		// readOutXML then takes the column count from the output file.
		int nrValidColumns = 0;
		
		try{
		    
			urlconn = new URL(sURLbase + path + readxmlfile).openConnection();
			urlconn.setUseCaches(false);
						
			isr = new InputStreamReader(urlconn.getInputStream());
			is = new InputSource(isr);
		    document = builder.parse(is);
		    Element document_item = document.getDocumentElement();
		    document = null;
		    
		    Node child;
		                    
            // Attributes missing from the root come back as empty strings, so question_number,
            // version and presentation become "" rather than null.
            question_number = document_item.getAttribute("q_nr");
            
			version = document_item.getAttribute("q_version");
			
			presentation = document_item.getAttribute("q_presentation");
			// Only "h", "n" and "d" change treeinfo; other values keep the previous question's
			// setting.
			String qti = document_item.getAttribute("q_tree_info");
			
			// Tree info: h = hidden (2), n = normal (1), d = default (0)
			if (qti.equals("h")) {
				treeinfo = 2;
			} else if (qti.equals("n")) {
				treeinfo = 1;
			} else if (qti.equals("d")) {
				treeinfo = 0;
			}
			
			// Normalized to "y" or "n". Any value other than exactly "y" becomes "n".
			sColRows = document_item.getAttribute("q_switch_row_col");
	
			if (sColRows == null || !sColRows.equals("y"))
				sColRows = "n";
				
			
			NodeList childNodes = document_item.getChildNodes();
			
			// Only direct children of the root with content are read, each one by the value of its
			// first child.
			for (int i = 0; i < childNodes.getLength(); i++){
			    child = childNodes.item(i);
			    
			    String nodeName = child.getNodeName();
			    
			    if (child.hasChildNodes()) {
			    	child = child.getFirstChild();
			    	val = child.getNodeValue();
			    
			    	 if(nodeName.equalsIgnoreCase("q_s_desc")){
				        short_description = val;
				    } else if(nodeName.equalsIgnoreCase("q_l_desc")){
				        detail_description = val;
				    } else if(nodeName.equalsIgnoreCase("q_out_name")){
				        if (val != null) {
				        	 outName = val;
				        }
				    } else if (nodeName.equalsIgnoreCase("q_err_name")) {
						errorName = val;
				    } else if (nodeName.equalsIgnoreCase("q_exit_code")) {
						exitCode = val;
				    }
			    	 
				}
			}
			
			//////////////////////////////////////////////////////
			//      Template                                    //
			NodeList templateItems = document_item.getElementsByTagName("q_templates");
			
			// Every child with content of every q_templates element adds its text followed by ";".
			for(int i = 0  ; i < templateItems.getLength() ; i++){
				NodeList tempitems = ((Element)templateItems.item(i)).getChildNodes();
				
				for(int j = 0 ;j < tempitems.getLength() ;j++){
					Node temp = tempitems.item(j);
					
					if (temp.hasChildNodes()){
						Node template1 = temp.getFirstChild();
						templates.append (template1.getNodeValue ());
						templates.append (";");
					}					
				}
            }
			
			NodeList templateItems2 = document_item.getElementsByTagName("q_column");
			for(int i = 0  ; i < templateItems2.getLength() ; i++){
			    Element eltemp = (Element) templateItems2.item(i);
			    // getAttribute gives "" when the attribute is absent, so each q_column adds one
			    // entry. For example, "x" on the first column and nothing on the second gives
			    // "x;;".
			    String str = eltemp.getAttribute("q_col_display");
			    if (str != null) {
			        col_action.append(str);
			    }
			    col_action.append(";");
			    
				NodeList tempitems2 = ((Element)templateItems2.item(i)).getElementsByTagName("q_col_name");
				
				for (int j = 0 ;j < tempitems2.getLength() ;j++){
					Node temp = tempitems2.item(j);
					
					if (temp.hasChildNodes()){
						// Numbered like the output file's columns: a blank third name becomes "Col
						// #3".
						nrValidColumns++;
						   
						String nodeValue = temp.getFirstChild().getNodeValue();
						if (nodeValue.trim().length() <= 0) {
							nodeValue = "Col #" + nrValidColumns;
						}
						   
						column_names.append(nodeValue);
						column_names.append(";");
					}
				}
				
							
				NodeList j1 = ((Element)templateItems2.item(i)).getElementsByTagName("q_col_format");

				for(int j = 0 ;j < j1.getLength() ;j++){    				
   				    Node temp1 = j1.item(j);
    				
					if (temp1.hasChildNodes()){
						Node template2 = temp1.getFirstChild();
						column_format.append(template2.getNodeValue ());
						column_format.append(";");
					}
				}
				
				NodeList colDesc = ((Element)templateItems2.item(i)).getElementsByTagName("q_col_desc");

				for (int  n = 0 ;n < colDesc.getLength() ;n++){
					Node colDesctemp = colDesc.item(n);
    				
					if (colDesctemp.hasChildNodes()){
						Node colDesctemp1 = colDesctemp.getFirstChild();
						column_description.append(colDesctemp1.getNodeValue ());
						column_description.append(";");
					}
				}
            }
			
			//////////////////////////////////////////////////////
			//      Graph                                       //
			NodeList graphItems = document_item.getElementsByTagName("q_graphs");
			
			// Within each q_graphs element the entries are grouped by type, all bars first and
			// then lines, pies, charts and plots, and not in document order. Each entry has the
			// form "BAR(text);".
			for(int i = 0  ; i < graphItems.getLength() ; i++){
				NodeList graphitems = ((Element)graphItems.item(i)).getElementsByTagName("q_bar");
								
				for(int j = 0 ;j < graphitems.getLength() ;j++){
				    Node bargraphNode = graphitems.item(j);

					if (bargraphNode.hasChildNodes()){
					    child = bargraphNode.getFirstChild();
						graph_info.append ("BAR(");
						graph_info.append (child.getNodeValue());
						graph_info.append (")");
						graph_info.append (";");
					}
					
				}
								
				NodeList graphLineItems = ((Element)graphItems.item(i)).getElementsByTagName("q_line");
				
				for(int n = 0 ;n < graphLineItems.getLength() ;n++){
				    Node linegraphNode = graphLineItems.item(n);

					if (linegraphNode.hasChildNodes()){
					    child = linegraphNode.getFirstChild();
						graph_info.append ("LINE(");
						graph_info.append (child.getNodeValue());
						graph_info.append (")");
						graph_info.append (";");
					}
				}
								
				NodeList graphPieItems = ((Element)graphItems.item(i)).getElementsByTagName("q_pie");
				
				for (int k = 0 ;k < graphPieItems.getLength() ;k++){
				    Node piegraphNode = graphPieItems.item(k);
    								
					if (piegraphNode.hasChildNodes()){
					    child = piegraphNode.getFirstChild();
						graph_info.append ("PIE(");
						graph_info.append (child.getNodeValue());
						graph_info.append (")");
						graph_info.append (";");
					}
				}
								
				NodeList graphChartItems = ((Element)graphItems.item(i)).getElementsByTagName("q_chart");
				
				for(int m = 0 ;m < graphChartItems.getLength() ;m++){
				    Node chartgraphNode = graphChartItems.item(m);

					if (chartgraphNode.hasChildNodes()){
					    child = chartgraphNode.getFirstChild();
						graph_info.append ("CHART(");
						graph_info.append (child.getNodeValue());
						graph_info.append (")");
						graph_info.append (";");
					}
				}
				NodeList graphPlotItems = ((Element)graphItems.item(i)).getElementsByTagName("q_plot");
				
				for(int m = 0 ;m < graphPlotItems.getLength();m++){
				    Node plotgraphNode = graphPlotItems.item(m);

					if (plotgraphNode.hasChildNodes()){
					    child = plotgraphNode.getFirstChild();
						graph_info.append ("PLOT(");
						graph_info.append (child.getNodeValue());
						graph_info.append (")");
						graph_info.append (";");
					}
				}
			}
			
		}catch(SAXParseException spe){
            // Only a parse error stops the output and log reads for this question. Other failures
            // show a message and return the count found so far.
            problemInQuestionFile = true;
            storeBadFile(readxmlfile, spe);
		} catch (Exception e){
		    e.printStackTrace();
			myMsg("readQuestionXML (" + readxmlfile + "): " + e.getMessage() + ".");
		}
		
		return nrValidColumns;
	}

	
	private void storeBadFile(final String xmlBadFile, final SAXParseException spe){
		// Only the first error message is kept for the summary, and stack traces are printed only
		// for the first two files.
		if (nrBadFiles == 0)
			firstParseError = spe.getMessage();
		
		if (nrBadFiles <= 1)
			spe.printStackTrace();
		
		LxPortal.writeLog(this, "parse error in " + xmlBadFile + ": " + spe.getMessage(),
						  255);
		
		// Builds the comma-separated list, for example "a.xml, b.xml".
		if (nrBadFiles > 0)
			invalidXmlFiles.append(", ");
		invalidXmlFiles.append(xmlBadFile);
		nrBadFiles++;
		
		// A new builder replaces the one that reported the error. If it cannot be created, builder
		// stays null and later parses fail into their general handlers.
		builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (Exception e){
			myMsg("Initialization failure after parse error in " + xmlBadFile +
					  "\nError: " + e.getMessage() + ".");
		}
	}
	
}
