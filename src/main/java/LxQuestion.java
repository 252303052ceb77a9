/*
 * Fetches the definition of a named question from an LXMP connection and flattens it into a
 * 19-slot string array. The constructor records the host and port from the connection and, in
 * EXISTING_QUESTION mode, loads the data at once. getQuestion() then serves that cached array.
 * getQuestion(group, name) always goes back to the server: it asks the connection for a document
 * name, downloads and parses the XML at the URL built from host, port and that name, and copies
 * root attributes, element texts and semicolon-terminated lists into fields before packing them
 * into the result.
 */
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LxQuestion
{
	/**
	 * Mode values for the constructor; NEW_QUESTION is refused with a JHLException, and any other
	 * value loads an existing question.
	 */
	public static int NEW_QUESTION = 0;
	public static int EXISTING_QUESTION = 1;

	String q_nr = null;
	String q_version = null;
	String q_prog_type = null;
	String q_tree_info = null;
	String q_presentation = null;
	String val = null;
	String q_s_desc = null;
	String q_l_desc = null;
	String q_prog_name = null;
	String q_prog_arg = null;
	String q_quest_arg = null;
	String q_out_name = null;
	String q_err_name = null;
	String q_exit_code = null;
	String q_template = null;
	String q_type = null;
	String q_col_name = null;
	String q_col_desc = null;
	String q_col_format = null;
	String q_graphs = null;
	/**
	 * The buffers reset at the start of getQuestion(String, String) collect each list; resetting
	 * them there keeps one call's lists from carrying into the next.
	 */
	StringBuffer templatesSB,typesSB,column_namesSB,column_descriptionSB,column_formatSB,coulmn_mandatorySB,column_LengthSB;
	String col_No;
	StringBuffer graph_infoSB;
	private int mode;
	private LxmpConnection lxmp;
	private char[] charData = null;
	private String groupName;
	private String questionName;
	private Node rootNode;
	private Document document;
	Element dataElement,childElement,childElement2,childElement3;
	char[] data = null;
	String docString = null;
	String dtdString = null;
	String hostName;
	int portNumber;
	/**
	 * Cached result of the last successful load; once it is set, getQuestion() returns it without
	 * contacting the server.
	 */
	String[] quesInfo;
	String queString = null;


	/**
	 * Constructor
	 * @param lxmp {@link LxmpConnection}
	 * @param groupName {@link String}
	 * @param questionName {@link String}
	 * @param mode {@link Integer}
	 * @throws JHLException
	 */
	public LxQuestion(LxmpConnection lxmp, String groupName, String questionName, int mode)throws JHLException
	{
		this.lxmp = lxmp;
		this.groupName = groupName;
		this.questionName = questionName;
		this.mode = mode;
		// Host and port are read once here and reused to build the download URL for every later
		// fetch.
		hostName = lxmp.getIPAddress();
		portNumber = lxmp.getPort();
		try
		{
			if(mode == NEW_QUESTION){
				throw new JHLException("No support for admin functions");
			}
			else quesInfo = getQuestion();
		}
		catch(JHLException e)
		{
			throw e;
		}
	}

	/*
	 * Get question information
	 */
	public String[] getQuestion()throws JHLException
	{
		// Loads lazily only while nothing is cached; a failed load leaves quesInfo null, so the
		// next call tries again.
		if(quesInfo == null)
		{
			try
			{
				quesInfo = getQuestion(groupName,questionName);
			}
			catch(JHLException e)
			{
				throw e;
			}
		}
		return quesInfo;
	}

	/*
	 * Get question
	 */
	public String[] getQuestion(String groupName, String questionName)throws JHLException
	{
		// Slots follow the fixed order assigned at the end of this method; callers read values by
		// index, so that order must stay stable.
		String[] retVal = new String[19];
		templatesSB=new StringBuffer("");
		typesSB=new StringBuffer("");
		column_namesSB=new StringBuffer("");
		column_descriptionSB=new StringBuffer("");
		column_formatSB=new StringBuffer("");
		graph_infoSB=new StringBuffer("");
		try
		{
			// The connection answers with the name of the document holding the question, or null
			// on failure, in which case its error text becomes the exception message.
			String qName = lxmp.LCM_GetQuestion(groupName, questionName);
			if(qName != null)
			{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// External general and parameter entities are switched off, so the parser does
					// not fetch content referenced from inside the downloaded document.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					// The URL is built from the stored host and port plus the returned name, then
					// handed as a string to the parser, which downloads and parses it in one step.
					Document doc = (Document) builder.parse((new URL(LxmpUtils.makeURLstring(hostName,portNumber,qName))).toString());
					rootNode = (Node) doc.getDocumentElement();
					// The rootNode (Element) contains all the informations required
					//(i.e its attributes and its associated child nodes and their attributes).
					Element rootElement = (Element) doc.getDocumentElement();

					// We work on various levels to get the required information
					// Level 1: Get the attributes of the rootElement (q_nr,q_version,q_prog_type,q_tree_info,q_presentation)
					q_nr = rootElement.getAttribute("q_nr");
					q_version = rootElement.getAttribute("q_version");
					q_prog_type = rootElement.getAttribute("q_prog_type");
					q_tree_info = rootElement.getAttribute("q_tree_info");
					q_presentation = rootElement.getAttribute("q_presentation");
					//Level 2:Get the associated nodes and their values
					NodeList childNodes = rootElement.getChildNodes();
					// Only direct children of the root are examined; whitespace text nodes between
					// elements have names that match none of the tags below, so they are ignored.
					for (int i = 0; i < childNodes.getLength(); i++)
					{
						Node element = childNodes.item(i);
						String elementName = element.getNodeName();
						// Without children the element itself is read, whose value is null
						Node nestedNode = element;
						// For an element with text, the first child is its text node, so
						// getNodeValue yields the text; an empty element yields null.
						if (element.hasChildNodes())
						{
							nestedNode = element.getFirstChild();
						}
						if (elementName.equalsIgnoreCase("q_s_desc"))
						{
							val = nestedNode.getNodeValue();
							q_s_desc = val;
						}
						if (elementName.equalsIgnoreCase("q_l_desc"))
						{
							val = nestedNode.getNodeValue();
							q_l_desc = val;
						}
						if (elementName.equalsIgnoreCase("q_prog_name"))
						{
							val = nestedNode.getNodeValue();
							q_prog_name = val;
						}
						if (elementName.equalsIgnoreCase("q_prog_arg"))
						{
							val = nestedNode.getNodeValue();
							q_prog_arg = val;
						}
						if (elementName.equalsIgnoreCase("q_quest_arg"))
						{
							val = nestedNode.getNodeValue();
							q_quest_arg = val;
						}
						if (elementName.equalsIgnoreCase("q_out_name"))
						{
							val = nestedNode.getNodeValue();
							// Unlike the other elements, an empty q_out_name keeps whatever value
							// the field already holds instead of overwriting it with null.
							if (val != null)
							{
								q_out_name = val;
							}
						}
						if (elementName.equalsIgnoreCase("q_err_name"))
						{

							val = nestedNode.getNodeValue();
							q_err_name = val;
						}
						if (elementName.equalsIgnoreCase("q_exit_code"))
						{

							val = nestedNode.getNodeValue();
							q_exit_code = val;
						}
					}
					//Level 3: parse xml doc to get the q_types information
					NodeList qtemplates = rootElement.getElementsByTagName("q_types");
					for (int i = 0; i < qtemplates.getLength(); i++)
					{
						Element temp = (Element) qtemplates.item(i);
						NodeList namesTemplates = temp.getChildNodes();
						for (int j = 0; j < namesTemplates.getLength(); j++)
						{
							Node tempName = namesTemplates.item(j);
							if (tempName.hasChildNodes())
							{
								Node templatesContent = tempName.getFirstChild();
								typesSB.append(templatesContent.getNodeValue());
								typesSB.append(";");
							}
						}

					}
					q_type = typesSB.toString();
					//Get the q_templates information
					NodeList qTypess = rootElement.getElementsByTagName("q_templates");
					for (int i = 0; i < qTypess.getLength(); i++)
					{
						Element temp = (Element) qTypess.item(i);
						NodeList namesTypess = temp.getChildNodes();
						for (int j = 0; j < namesTypess.getLength(); j++)
						{
							Node tempName = namesTypess.item(j);
							if (tempName.hasChildNodes())
							{
								Node templatesContent = tempName.getFirstChild();
								q_template = templatesSB.toString();
								templatesSB.append(templatesContent.getNodeValue());
								templatesSB.append(";");
							}
						}

					}
					q_template = templatesSB.toString();
					//Get the q_column information
					NodeList qColumns = rootElement.getElementsByTagName("q_column");
					// For each q_column, names, formats and descriptions go to three separate
					// buffers, so the nth entries of the three lists belong to the same column
					// only when every column has exactly one non-empty value of each kind.
					for(int i = 0; i<qColumns.getLength(); i++)
					{
						Element colName = (Element)qColumns.item(i);
						NodeList columnNames = colName.getElementsByTagName("q_col_name");
						for (int j = 0; j < columnNames.getLength(); j++)
						{
							Node tempName = columnNames.item(j);
							if (tempName.hasChildNodes())
							{
								Node columnNameContent = tempName.getFirstChild();
								column_namesSB.append(columnNameContent.getNodeValue());
								column_namesSB.append(";");
							}
						}
						//For the column format
						NodeList columnFormats = colName.getElementsByTagName("q_col_format");
						for (int k = 0; k < columnFormats.getLength(); k++)
						{
							Node tempName = columnFormats.item(k);
							if (tempName.hasChildNodes())
							{
								Node columnFormatContent = tempName.getFirstChild();
								column_formatSB.append(columnFormatContent.getNodeValue());
								column_formatSB.append(";");
							}
						}
						//for the column description
						NodeList columnDescription = colName.getElementsByTagName("q_col_desc");
						for (int l = 0; l < columnDescription .getLength(); l++)
						{
							Node tempName = columnDescription.item(l);
							if (tempName.hasChildNodes())
							{
								Node columnDescriptionContent = tempName.getFirstChild();
								column_descriptionSB.append(columnDescriptionContent.getNodeValue());
								column_descriptionSB.append(";");
							}
						}
					}
					q_col_name = column_namesSB.toString();
					q_col_format = column_formatSB.toString();
					q_col_desc = column_descriptionSB.toString();

					//Get the qgraphs information
					NodeList qGraphNodes = rootElement.getElementsByTagName("q_graphs");
					// Entries are grouped by kind within each q_graphs element: first all bars,
					// then lines, pies and plots. For example, <q_line>x</q_line><q_bar>y</q_bar>
					// yields "BAR(y);LINE(x);" regardless of document order.
					for(int i = 0; i<qGraphNodes.getLength(); i++)
					{
						Element graphInfo = (Element)qGraphNodes.item(i);
						//Get the q_bar information
						NodeList q_barnodes = graphInfo.getElementsByTagName("q_bar");
						for(int j = 0; j<q_barnodes.getLength(); j++)
						{
							Node bar= q_barnodes.item(j);
							if (bar.hasChildNodes())
							{
								Node barContent = bar.getFirstChild();
								graph_infoSB.append("BAR(");
								graph_infoSB.append(barContent .getNodeValue());
								graph_infoSB.append(")");
								graph_infoSB.append(";");
							}
						}
						//Get the q_line information
						NodeList q_linenodes = graphInfo.getElementsByTagName("q_line");
						for(int j = 0; j<q_linenodes.getLength(); j++)
						{
							Node line= q_linenodes.item(j);
							if (line.hasChildNodes())
							{
								Node lineContent = line.getFirstChild();
								graph_infoSB.append("LINE(");
								graph_infoSB.append(lineContent .getNodeValue());
								graph_infoSB.append(")");
								graph_infoSB.append(";");
							}
						}
						//Get the q_pie information
						NodeList q_pienodes = graphInfo.getElementsByTagName("q_pie");
						for(int j = 0; j<q_pienodes.getLength(); j++)
						{
							Node pie= q_pienodes.item(j);
							if (pie.hasChildNodes())
							{
								Node pieContent = pie.getFirstChild();
								graph_infoSB.append("PIE(");
								graph_infoSB.append(pieContent .getNodeValue());
								graph_infoSB.append(")");
								graph_infoSB.append(";");
							}
						}
						//Get the q_plot information
						NodeList q_plotnodes = graphInfo.getElementsByTagName("q_plot");
						for(int j = 0; j<q_plotnodes.getLength(); j++)
						{
							Node plot = q_plotnodes.item(j);
							if (plot.hasChildNodes())
							{
								Node plotContent = plot.getFirstChild();
								graph_infoSB.append("PLOT(");
								graph_infoSB.append(plotContent .getNodeValue());
								graph_infoSB.append(")");
								graph_infoSB.append(";");
							}
						}
					}
					q_graphs = graph_infoSB.toString();
					// Now return the element values
					retVal[0] = q_nr;
					retVal[1] = q_s_desc;
					retVal[2] = q_prog_name;
					retVal[3] = q_version;
					retVal[4] = q_out_name;
					retVal[5] = q_err_name;
					retVal[6] = q_exit_code;
					retVal[7] = q_prog_arg;
					retVal[8] = q_quest_arg;
					retVal[9] = q_tree_info;
					retVal[10] = q_presentation;
					retVal[11] = q_graphs;
					retVal[12] = q_template;
					retVal[13] = q_type;
					retVal[14] = q_col_name;
					retVal[15] = q_col_desc;
					retVal[16] = q_col_format;
					retVal[17] = q_l_desc;
					retVal[18] = q_prog_type;
					return retVal;
				}
			else //qName null
			{
				throw new JHLException(lxmp.getErrorText());
			}
		}
		catch(ParserConfigurationException pce)
		{
			// Parser setup, parse and download failures are all rethrown as JHLException with a
			// {GetQuestion} prefix, so callers handle a single exception type.
			throw new JHLException("{GetQuestion} " + pce.getMessage());
		}
		catch(SAXException se)
		{
			throw new JHLException("{GetQuestion} " + se.getMessage());
		}
		catch(IOException ioe)
		{
			throw new JHLException("{GetQuestion} " + ioe.getMessage());
		}
	}
}
