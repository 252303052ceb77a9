/*
 * Loads a component catalogue from ComponentList.xml under a base URL and turns it into folder
 * objects grouped by section. The constructor walks the top-level elements and parses each section
 * through fillChannelsChild, either directly, via fillChannels or via fillServices. For every
 * component, fillChannelsChild builds a Folder subtype chosen by getFolderBasedonType, fills it
 * from a CommonParam that merges the element's attributes with the section's attributes defaults,
 * and appends it to the shared vector vcomponents. After each section the constructor copies that
 * vector into a typed array or filter, and the public getters query these; they return null for a
 * section that was absent or never reached.
 */
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ComponentList {
	/**
	 * Scratch list shared by all parsing methods: fillChannelsChild appends to it, while the
	 * constructor, fillServices and getFolderBasedonType drain it into typed arrays, so its
	 * contents only have meaning within the current section.
	 */
	private  Vector vcomponents;
	private  ConnectionService[] monitorgroups;
	private  ConnectionService[] connections;
	private  Web[] webapplications;
	private  Folder[] fldAttributes;
	/**
	 * Built from the Channels gathered under channels, either by the constructor or earlier by
	 * getFolderBasedonType when a servchannels group starts.
	 */
	private  ChannelFilter channelfilter;
	private  ConnectionFilter connectionfilter;
	private  ConnectionFilter monitorfilter;
	private  ServiceFolder[] serviceFolders;
	/**
	 * One row per service component that has a non-empty param and a type: component text, param,
	 * type; searched by getServiceData.
	 */
	private  String[][] servDefs;
	/**
	 * Collects the names of components marked install optional, and is asked whether each one is
	 * enabled.
	 */
	private  Parameters optionalServices = new Parameters();


	/**
	Method fillChannelsChild
	@param Node given
	Sub-routine for parse of filling channels.
	 */
	private void fillChannelsChild(Node n) {
		// Parses one section element: an attributes child sets defaults for the components after
		// it in document order, and each component child becomes one Folder appended to
		// vcomponents.
		CommonParam comparam = null;
		ComponentList.CommonParam cparam = null;
		if (!n.hasChildNodes())
			return;
		String sname = n.getNodeName();
		NodeList nlist = n.getChildNodes();
		int len = nlist.getLength();
		for (int i = 0; i < len; i++) {
			// n is reused for the child, so sname, read before the loop, still holds the section
			// name.
			n = nlist.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) 
				if (n.getNodeName().equalsIgnoreCase("attributes")) {
					NamedNodeMap map = n.getAttributes();
					cparam =  new ComponentList.CommonParam(map);
				} else if (n.getNodeName().equalsIgnoreCase("component")) {
					NamedNodeMap map = n.getAttributes();
					comparam =  new ComponentList.CommonParam(map);
					// A component with no child node makes getFirstChild return null, and the
					// resulting exception ends the whole parse in the constructor's catch.
					String mname = n.getFirstChild().getNodeValue().trim();	//name
					// Merging and ban checks run only after an attributes element has been seen; a
					// component placed before it keeps only its own attributes and is never
					// skipped.
					if (cparam != null) {
						comparam.mergeAttributes(cparam);
						boolean banned = comparam.bInvalidApplet;
						// Only a non-negative iActive can ban: never always does, while optional
						// does unless optionalServices enables the name just registered.
						if (comparam.iActive >= 0) {
							if (comparam.iActive > 0)               // act never
								banned = true;
							else {                                  // act optional
								optionalServices.addService(mname);
								if (!optionalServices.serviceEnabled(mname))
									banned = true;
							}
						}
						if (banned)
							continue;
					}
					// An unknown section name gives null, and the component is dropped without
					// notice.
					Folder fd = getFolderBasedonType(sname);
					if (fd != null) {
						boolean ema = true;
						// Type 14 is the type setAttributeValues treats as a ServiceFolder; such
						// folders get opening disabled.
						if (fd.getFolderType() == 14)
							ema = false;
						fd.setOpenEnabled( ema );
						fd.setFolderOwner("admin");
						fd.setLxFolderName(mname);
						fd.setShareName(mname);
						comparam.setAttributeValues( fd );
						vcomponents.addElement( fd );
					}
				}
		}
	}
	/**
	Method fillChannels
	@param Node given
	private utility to parse the ComponentList.xml file
	 */
	private void fillChannels(Node n) {
		// Each element child of channels, such as freechannels or servchannels, is parsed as its
		// own section, all appending to the same vector so the constructor sees every group
		// together.
		if (n.hasChildNodes()) {
			NodeList nlist = n.getChildNodes();
			int len = nlist.getLength();
			for (int i = 0; i < len; i++) {
				n = nlist.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					fillChannelsChild( n );
				}
			}
		}

	}
	
	/**
	Method ComponentList
	@Empty Constructor
	 */
	public ComponentList(){
	}
	/**
	Method ComponentList
	@param String sURL
	@Constructor
	 */
	public ComponentList(String sURL){
		// Any parse, configuration, URL or other exception is logged and swallowed, leaving the
		// fields filled so far and null for the rest.
		Node n;
		NodeList nlist;

		// Created only here; with the empty constructor it and every other field stay null.
		vcomponents = new Vector();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			// do not resolve external entities of the fetched document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			URL url = new URL(sURL+"/ComponentList.xml");
			Document document =
				builder.parse(url.toString());
			nlist = document.getDocumentElement().getChildNodes();
			int len = nlist.getLength();
			for (int i = 0; i < len; i++) {
				n = nlist.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					// Each top-level element starts with an empty vector, so folders from one
					// section never reach the next section's array.
					vcomponents.removeAllElements();
					if (n.getNodeName().equalsIgnoreCase("channels")) {
						/*	fill in the custom array classes*/
						fillChannels(n);
						// A leading ServiceFolder means getFolderBasedonType already moved the
						// channels into channelfilter when servchannels began; this relies on the
						// channel groups coming before servchannels. Otherwise every item is cast
						// to Channel.
						if (vcomponents.size()>0 && vcomponents.elementAt(0) instanceof ServiceFolder) {
							serviceFolders = new ServiceFolder[vcomponents.size()];
							for(int j = 0; j < serviceFolders.length; j++) {
								serviceFolders[j] = (ServiceFolder)vcomponents.elementAt(j);
							}
						} else {
							Channel[] channels = new Channel[vcomponents.size()];
							for(int j = 0; j < channels.length; j++) {
								channels[j] = (Channel)vcomponents.elementAt(j);
							}					
							channelfilter = new ChannelFilter( channels );
						}
					} else if (n.getNodeName().equalsIgnoreCase("connection_services")) {
						// These sections hold component elements directly, so the element itself
						// is passed as the section.
						fillChannelsChild(n);
						connections = new ConnectionService[vcomponents.size()];
						for(int j = 0; j < connections.length; j++)
							connections[j] = (ConnectionService)vcomponents.elementAt(j);
						connectionfilter = new ConnectionFilter(connections);
					} else if (n.getNodeName().equalsIgnoreCase("monitor_groups")) {
						fillChannelsChild(n);
						monitorgroups = new ConnectionService[vcomponents.size()];
						for(int j = 0; j < monitorgroups.length; j++)
							monitorgroups[j] = (ConnectionService)vcomponents.elementAt(j);
						monitorfilter = new ConnectionFilter(monitorgroups);
					} else if (n.getNodeName().equalsIgnoreCase("webapps")) {
						fillChannelsChild(n);
						webapplications = new Web[vcomponents.size()];
						for(int j = 0; j < webapplications.length; j++)
							webapplications[j] = (Web)vcomponents.elementAt(j);
					} else if (n.getNodeName().equalsIgnoreCase("folders")) {
						fillChannelsChild(n);
						fldAttributes = new Folder[vcomponents.size()];
						for(int j = 0; j < fldAttributes.length; j++)
							fldAttributes[j] = (Folder)vcomponents.elementAt(j);
					} else if (n.getNodeName().equalsIgnoreCase("services")) {
						// fillServices sets servDefs and serviceFolders itself and empties the
						// vector.
						fillServices(n);
					}
				}
			}
		} catch (SAXParseException err) {
			LxmpUtils.ConsMesg("** Parsing error"
				+ ", line " + err.getLineNumber()
				+ ", uri " + err.getSystemId()
				+ " " + err.getMessage());
			err.printStackTrace();

		} catch (SAXException e) {
			LxmpUtils.ConsMesg(
				"** SAXException "
				+ e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException pce) {
			LxmpUtils.ConsMesg(
				"** ParserConfigurationException "
				+ pce.getMessage());
			pce.printStackTrace();

		} catch (Exception e) {
			LxmpUtils.ConsMesg("** Exception " + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	Method getNamedFolder
	@param String name
	@return Folder
	utility to return the Folder Object
	 */
	public Folder getNamedFolder(String name){
		// Matches case-insensitively against lxFolderName, which fillChannelsChild set from the
		// component text; the first match wins, and null means no match or no folders section.
		if (fldAttributes != null && fldAttributes.length>0) {
			for(int i=0;i<fldAttributes.length;i++) {
				if (name.equalsIgnoreCase(fldAttributes[i].lxFolderName))
					return fldAttributes[i];
			}
		} else return null;
		return null;
	}
	/**
	Method fillServices
	@param Node given
	utility to parse the service attributes
	 */
	private void fillServices(Node n){
		// Handles a services element: component children define service rows, and servchannels
		// children are parsed as ServiceFolder sections.
		ComponentList.CommonParam cparam = null;
		Vector v = new Vector();
		if (!n.hasChildNodes())
			return;
		NodeList nlist = n.getChildNodes();
		int len = nlist.getLength();
		for (int i = 0; i < len; i++) {
			n = nlist.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (n.getNodeName().equalsIgnoreCase("component")) {
					NamedNodeMap map = n.getAttributes();
					// Attributes are used as given, without attributes defaults or the
					// param0..param2 fallback, so param itself must be set.
					cparam =  new ComponentList.CommonParam(map);
					String mname = n.getFirstChild().getNodeValue().trim(); //name
					if (cparam.s_param != null && cparam.s_param.length()>0 && cparam.s_type != null) {
						v.addElement(mname);
						v.addElement(cparam.s_param);
						v.addElement(cparam.s_type);
					}
				} else if (n.getNodeName().equalsIgnoreCase("servchannels")) {
					fillChannelsChild(n);
				}
			}
		}
		// v holds flat triples, so size/3 is the row count; two qualifying components give six
		// entries and a 2x3 array.
		if (v.size()>0) {
			servDefs = new String[v.size()/3][3];
			int j = 0;
			for( int i=0; i<servDefs.length; i++ ) {
				servDefs[i][0] = (String)v.elementAt(j++);
				servDefs[i][1] = (String)v.elementAt(j++);
				servDefs[i][2] = (String)v.elementAt(j++);
			}
		}
		// The vector was emptied before this element, and servchannels only creates
		// ServiceFolders, so every cast holds.
		if (vcomponents.size()>0) {
			serviceFolders = new ServiceFolder[vcomponents.size()];
			for( int i = 0; i < serviceFolders.length; i++ ) {
				serviceFolders[i] = (ServiceFolder)vcomponents.elementAt(i);
			}
			vcomponents.removeAllElements();

		}
	}
	/**
	Method getServiceData
	@param String servName
	@return String [][]
	utility to get service Data
	 */
	public String[][] getServiceData(String servName) {
		// Exact, case-sensitive lookup; a comma-separated name is split at its first comma and the
		// rest resolved recursively. For "a,b" with rows a to (p1,t1) and b to (p2,t2) the result
		// is {{p1,t1},{p2,t2}}; unknown b gives {{p1,t1}}, unknown a gives null whatever b is.
		String[][] ret = null;
		String[][] servs = null;
		int p;

		if( servDefs == null )
			return null;
		// indexOf must be above zero, so ",a" is searched as a whole name.
		if( (p = servName.indexOf(",")) > 0 ) {
			servs = getServiceData(servName.substring(p+1));
			servName = servName.substring(0, p);
		}
		for( int i=0; i<servDefs.length; i++ ) {
			if( servDefs[i][0].equals(servName) ) {
				(ret = new String[1][2])[0][0] = servDefs[i][1];
				ret[0][1] = servDefs[i][2];
				break;
			}
		}
		if (ret != null && servs != null) {
			String subRet[][];
			subRet = new String[2][2];
			subRet[0][0] = ret[0][0];
			subRet[0][1] = ret[0][1];
			// Only the first row of the tail is kept, so "a,b,c" yields the rows for a and b.
			subRet[1][0] = servs[0][0];
			subRet[1][1] = servs[0][1];
			ret = subRet;
		}
		return ret;
	}
	/**
	Method getMonitorGroupsByTemplateAndType
	@param String template
	@param String type
	@return ConnectionSevice[]
	utility to get the monitor attributes
	 */
	public ConnectionService[] getMonitorGroupsByTemplateAndType(String s1, String s2){
		// Null until a monitor_groups section was parsed; matching is done by ConnectionFilter.
		if (monitorfilter==null)
			return null;
		return monitorfilter.getConnectionOfType(s1,s2);
	}
	/**
	Method getSubscribedChannels
	@return Channel
	utility to get subscribed channels
	 */
	public Channel[] getSubscribedChannels() {
		if (channelfilter==null)
			return null;
		// Codes 2, 3 and 1 match the Channel numbers getFolderBasedonType gives
		// subscribedchannels, demochannels and freechannels.
		return channelfilter.getChannelOfType(2);
	 }
	/**
	Method getDemoChannels
	@return Channel
	utility to get demo channels
	 */
	public Channel[] getDemoChannels() {
		if (channelfilter==null)
			return null;
		return channelfilter.getChannelOfType(3);
	 }
	/**
	Method getFreeChannels
	@return Channel
	utility to get free channels
	 */
	public Channel[] getFreeChannels() {
		if (channelfilter==null)
			return null;
		return channelfilter.getChannelOfType(1);
	}
	/**
	Method getWebApplications
	@return Web
	utility to get the web application
	 */
	public Web[] getWebApplications(){
		// Null when no webapps section was parsed.
		return webapplications;
	}
	/**
	Method getConnectionServicesByTemplateAndType
	@param String template
	@param String type
	@return ConnectionService[]
	utility to get the connection services
	 */
	public ConnectionService[] getConnectionServicesByTemplateAndType(String s1, String s2){
		if (connectionfilter==null)
			return null;
		return connectionfilter.getConnectionOfType(s1,s2);
	}
	/**
	Method getFolderBasedonType
	@param String sname
	@return Folder
	utility to return the folder attribute Based on the Type
	 */
	private Folder getFolderBasedonType(String sname) {
		// Maps a section name, case-insensitively, to a new folder of that section's type; any
		// other name gives null.
		int j;
		Folder p=null;
		if( sname.equalsIgnoreCase("freechannels") ) {
			return new Channel(1);
		} else if( sname.equalsIgnoreCase("servchannels") ) {
			// Entering servchannels flushes the Channels gathered so far into channelfilter and
			// clears the vector, so the ServiceFolders that follow are collected alone.
			if (vcomponents.size()>0 && vcomponents.elementAt(0) instanceof Channel) {
				Channel[] channels = new Channel[vcomponents.size()];
				for(j=0;j<channels.length;j++) {
					channels[j] = (Channel)vcomponents.elementAt(j);
				}
				channelfilter = new ChannelFilter( channels );
				vcomponents.removeAllElements();
			}
			return new ServiceFolder();
		} else if( sname.equalsIgnoreCase("subscribedchannels") ) {
			return new Channel(2);
		} else if( sname.equalsIgnoreCase("demochannels") ) {
			return new Channel(3);
		} else if( sname.equalsIgnoreCase("connection_services") 
			|| sname.equalsIgnoreCase("monitor_groups") ) {
			// Both sections build the same ConnectionService; the constructor stores them in
			// different arrays and filters.
			return new ConnectionService( 1 );
		} else if( sname.equalsIgnoreCase("webapps") ) {
			return new Web( 1, null, null );
		} else if( sname.equalsIgnoreCase("folders") ) {
			return new Folder();
		}
		return p;
	}

	public ServiceFolder[] getServiceFolders() {
		// Set by the channels section or a services element; a later one replaces the earlier
		// array.
		return serviceFolders;
	}
	/*
	Attributes of a component or attributes element in ComponentList.xml
	 */
	class CommonParam {
		/**
		 * -1 for install always or unset, 0 optional, 1 never.
		 */
		int iActive;
		String s_delete;
		String s_linkurl;
		String s_move;
		String s_name;
		String s_param;
		String s_param0;
		String s_param1;
		String s_param2;
		String s_plan;
		String s_relink;
		String s_rename;
		String s_shortcutIcon;
		String s_template;
		String s_templatetype;
		String s_treeIcon;
		String s_type;
		String s_servType;
		String s_maxCompanies;
		String sDirectory;
		/**
		 * True when the name attribute is missing or names a class that cannot be loaded.
		 */
		boolean bInvalidApplet;

		/**
		 * Fills each still-null field from the section defaults; iActive, s_servType,
		 * s_maxCompanies and sDirectory are not inherited. A component without a loadable name
		 * takes both the default name and its validity.
		 */
		void mergeAttributes( CommonParam cparam ) {
			if( s_delete==null ) s_delete = cparam.s_delete;
			if( s_linkurl==null ) s_linkurl = cparam.s_linkurl;
			if( s_move==null ) s_move = cparam.s_move;
			if( s_name==null ) { 
				s_name = cparam.s_name;
				this.bInvalidApplet = cparam.bInvalidApplet;
			}
			if( s_param==null ) s_param = cparam.s_param;
			if( s_param0==null ) s_param0 = cparam.s_param0;
			if( s_param1==null ) s_param1 = cparam.s_param1;
			if( s_param2==null ) s_param2 = cparam.s_param2;
			if( s_plan==null ) s_plan = cparam.s_plan;
			if( s_relink==null ) s_relink = cparam.s_relink;
			if( s_rename==null ) s_rename = cparam.s_rename;
			if( s_shortcutIcon==null ) s_shortcutIcon = cparam.s_shortcutIcon;
			if( s_template==null ) s_template = cparam.s_template;
			if( s_templatetype==null ) s_templatetype = cparam.s_templatetype;
			if( s_treeIcon==null ) s_treeIcon = cparam.s_treeIcon;
			if( s_type==null ) s_type = cparam.s_type;
			// An empty param is rebuilt as param0|param1|param2 with one pipe trimmed from each
			// end of each part; param0 "|a|", param1 "b" and no param2 give "a|b|".
			if (s_param==null || s_param.length()<=0) {
				s_param = removePipes(s_param0)+"|";
				s_param += removePipes(s_param1);
				s_param += "|"+removePipes(s_param2);
			}
		}
		public String toString() {
			StringBuffer sb = new StringBuffer("");
			String ss=";";

			sb.append("[0]").append(bInvalidApplet).append(ss)
			.append( "[1]" ).append( s_delete ).append(ss)
			.append( "[2]" ).append( s_linkurl ).append(ss)
			.append( "[3]" ).append( s_move ).append(ss)
			.append( "[4]" ).append( s_name ).append(ss)
			.append( "[5]" ).append( s_param ).append(ss)
			.append( "[6]" ).append( s_param0 ).append(ss)
			.append( "[7]" ).append( s_param1 ).append(ss)
			.append( "[8]" ).append( s_param2 ).append(ss)
			.append( "[9]" ).append( s_plan ).append(ss)
			.append( "[0]" ).append( s_relink ).append(ss)
			.append( "[A]" ).append( s_rename ).append(ss)
			.append( "[B]" ).append( s_shortcutIcon ).append(ss)
			.append( "[C]" ).append( s_template ).append(ss)
			.append( "[D]" ).append( s_templatetype ).append(ss)
			.append( "[E]" ).append( s_treeIcon ).append(ss)
			.append( "[F]" ).append( s_type ).append(ss);

			return new String(sb);
		}

		public CommonParam(NamedNodeMap map) {
			// Attribute names match case-insensitively and unknown ones are ignored.
			int n = map.getLength();
			iActive = -1;
			s_param = null;
			s_param0 = null;
			s_param1 = null;
			s_param2 = null;
			s_servType = "";
			s_maxCompanies = "0";
			sDirectory = "";
			bInvalidApplet = false;
			for (int i = 0; i < n; i++) {
				Node nn = map.item(i);
				String s = nn.getNodeName();
				String sval = nn.getNodeValue();
				if( s.equalsIgnoreCase("delete") )
					s_delete = sval;
				else if( s.equalsIgnoreCase("linkurl") )
					s_linkurl = sval;
				else if( s.equalsIgnoreCase("move") )
					s_move = sval;
				else if( s.equalsIgnoreCase("name") ) {
					// The name is kept only if Class.forName loads it; otherwise it stays null and
					// the component is marked invalid.
					bInvalidApplet = true;
					s_name = null;
					try {
						Class.forName(sval);
						bInvalidApplet = false;
						s_name = sval;
					} catch( Exception e ) {
					}
				} else if( s.equalsIgnoreCase("param") )
					s_param = sval;
				else if( s.equalsIgnoreCase("param0") )
					s_param0 = sval;
				else if( s.equalsIgnoreCase("param1") )
					s_param1 = sval;
				else if( s.equalsIgnoreCase("param2") )
					s_param2 = sval;
				else if( s.equalsIgnoreCase("plan") )
					s_plan = sval;
				else if( s.equalsIgnoreCase("relink") )
					s_relink = sval;
				else if( s.equalsIgnoreCase("rename") )
					s_rename = sval;
				else if( s.equalsIgnoreCase("shortcutIcon") )
					s_shortcutIcon = sval;
				else if( s.equalsIgnoreCase("template") )
					s_template = sval;
				else if( s.equalsIgnoreCase("templatetype") )
					s_templatetype = sval;
				else if( s.equalsIgnoreCase("treeIcon") )
					s_treeIcon = sval;
				else if( s.equalsIgnoreCase("type") )
					s_type = sval;
				else if( s.equalsIgnoreCase("servType") )
					s_servType = sval;
				else if( s.equalsIgnoreCase("maxCompanies") ) {
					s_maxCompanies = sval;
				} else if( s.equalsIgnoreCase("store") )
					sDirectory = sval;
				else if( s.equalsIgnoreCase("install") && sval!=null ) {
					// The first recognised token decides: always, or one accepted by
					// Parameters.matchOStype, gives -1, never 1, optional 0; "foo, optional,
					// never" gives 0. If no token is recognised iActive keeps its value.
					StringTokenizer stk = new StringTokenizer(sval, ",");
					while (stk.hasMoreTokens()) {
						String t = stk.nextToken().trim();
						if (t.equalsIgnoreCase("always")) {
							iActive = -1;
							break;
						} else if (t.equalsIgnoreCase("never")) {
							iActive = 1;
							break;
						} else if (t.equalsIgnoreCase("optional")) {
							iActive = 0;
							break;
						} else if (Parameters.matchOStype(t)) {
								iActive = -1;
								break;
						}
					}
				}
			}
			if( s_name == null )
				bInvalidApplet = true;
		}
		/**
		 * Copies onto cb only the attributes that are present, apart from the plan and profile of
		 * a ConnectionService.
		 */
		void setAttributeValues(Folder cb) {
			if( s_type!=null )
				cb.setTargetType(Integer.parseInt(s_type));
			if( s_rename!=null )
				cb.setRename(new Boolean(s_rename));
			if( s_move!=null )
				cb.setMove(new Boolean(s_move));
			if( s_relink!=null )
				cb.setRelink(new Boolean(s_relink));
			if( s_delete!=null )
				cb.setDelete(new Boolean(s_delete));
			if( s_linkurl!=null )
				cb.setLinkURL(s_linkurl);
			if( s_shortcutIcon!=null )
				cb.setBigIcon(s_shortcutIcon);
			if( s_treeIcon!=null ) {
				cb.setIconClose(s_treeIcon);
				cb.setSmallIcon(s_treeIcon);
			}
			if( s_name!=null )
				cb.setTargetApplet(s_name);
			// A ConnectionMonitor never receives applet parameters.
			if (s_param != null && s_param.length()>0 && !(cb instanceof ConnectionMonitor))
				cb.setAppletParameters(s_param);
			if (cb instanceof ConnectionService) {
				ConnectionService us = (ConnectionService)cb;
				us.setPlanName( s_plan);
				us.setConnectionProfile(
					new Profile(null, s_template, s_templatetype, null) );
			} else if (cb.getFolderType()==14) {
				ServiceFolder sf = (ServiceFolder)cb;
				int nc = -1;
				try {
					// maxCompanies defaults to "0"; an empty value gives 0 and a non-numeric one
					// such as "ten" gives -1.
					if( s_maxCompanies.length()>0 )
						nc = Integer.parseInt(s_maxCompanies);
					else
						nc = 0;
				} catch( NumberFormatException nfe ) {
					nc = -1;
				}
				sf.setServiceDetails( s_param2, s_servType, nc, sDirectory );
			}
		}
		/**
		 * Strips at most one leading and one trailing pipe, mapping null to empty; "||x" becomes
		 * "|x".
		 */
		private String removePipes( String s ) {
			if (s==null)
				s="";
			if( s.startsWith("|") ) s = s.substring(1);
			if( s.endsWith("|") ) s = s.substring(0,s.length()-1);
			return s;
		}
	}
}
