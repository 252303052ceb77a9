/*
 * Parses an XML file into a tree of XMLNode objects with a validating SAX parser started from the
 * constructor, so the tree is complete once construction returns. startElement pushes one node per
 * element, characters appends filtered text to the node on top of the stack, and endElement trims
 * that text and moves the node into its parent's child list. The root is never popped, and getRoot
 * returns it. Warnings, errors and fatal errors go to LxmpUtils.ConsMesg with the file name and
 * line number. External general entities are turned off on the factory, while resolveEntity opens
 * other entities by their system id.
 */
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributeListImpl;

public class OPD_SimpleParser extends HandlerBase {

   /**
    * Stack of open elements; index 0 keeps the document root because endElement pops only while
    * more than one node remains.
    */
   Vector stack=new Vector(5);
   /**
    * Shared between callbacks: startElement sets it to the new node and characters resets it to
    * the top of the stack.
    */
   XMLNode xnode;
    String sFileName;




    /*
  function: pop
  */
    private Object pop() {
        // Returns null instead of throwing when the stack is empty.
        try {
            int x=stack.size()-1;
            if (x<0) {
                return null;
            } else {
                Object o = stack.elementAt(x);
                stack.removeElementAt(x);
                return o;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
  function: ignorableWhitespace
  */
    public void ignorableWhitespace	(char[] cbuf, int start, int len)
            throws SAXException {

    }

    /*
  function: unparsedEntityDecl
  */
    public void unparsedEntityDecl(String name,
                                   String publicId,
                                   String systemId,
                                   String notationName) {
    }

    /*
  function: startElement
  */
    public void startElement(String tag,
                             AttributeList attributes)
            throws SAXException
    {

        xnode=new XMLNode();
        xnode.setName(tag);
        push(xnode);
        // Attributes are copied into an AttributeListImpl because the list SAX passes in is only
        // meant to be used during this call.
        xnode.setAttributes(new AttributeListImpl(attributes));
     }

    /*
  Function: warning
  */
    public void warning(SAXParseException e) throws SAXException {
        LxmpUtils.ConsMesg("File "+sFileName+", line "+e.getLineNumber()+" gives warning: "+e.getMessage());
    }

    /**
     * All parsing happens here; exceptions from the factory or from parse propagate to the caller.
     */
    public OPD_SimpleParser(String fileName) throws Exception{
        sFileName=fileName;

	   SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        SAXParser saxParser = factory.newSAXParser();

		saxParser.parse(fileName, this);

    }


    /*
  Function: startDocument
    */
    public void startDocument()
            throws SAXException {
    }

    /*
  Function: endElement
    */
    public void endElement(String tag) throws SAXException {

        // Text is trimmed only when the element closes, so chunks from several characters calls
        // are trimmed as a whole: "  a" then "b " becomes "ab".
        XMLNode closing=(XMLNode)getTop();
        if (closing!=null && closing.data!=null) closing.data=closing.data.trim();
        if (stack.size()>1) {
            // The name given to addChild is not used by XMLNode.addChild, which just appends, so
            // children keep document order.
            XMLNode xn=(XMLNode)pop();
            ((XMLNode)getTop()).addChild(xn.getName(),xn);
        }
    }

    private Object getTop() {
        try {
            int x=stack.size()-1;
            if (x>=0) return stack.elementAt(x);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public XMLNode getRoot() {
        if (stack.size()<=0) return null;
        else return (XMLNode) stack.elementAt(0);
    }


    public InputSource resolveEntity(String publicId,
                                     String systemId)
            throws SAXException
    {
        // Hands the system id back as the source, so the parser opens the entity itself.
        return new InputSource(systemId);
    }

    /*
  Function: push
  */
    private void push(Object v){
                  stack.addElement(v);
    }

    /*
  Function: endDocument
    */
    public void endDocument()
            throws SAXException {

    }

    /*
  Function: fatalError
  */
    public void fatalError(SAXParseException e) throws SAXException {
        LxmpUtils.ConsMesg("File "+sFileName+", line "+e.getLineNumber()+" gives fatalError: "+e.getMessage());
    }

    /*
  Function: notationDecl
  */
    public void notationDecl(String name, String publicId, String systemId) {

    }

    /*
  Function: characters
    */
    public void characters	(char[] buf, int offset, int len)
            throws SAXException   {
        // Only letters, digits, '.', '/', '_' and space are kept: "a-b\n" yields "ab", while a
        // chunk such as "\n\t" keeps nothing, leaves bTakeit false and adds no data.
        char[] temp=new char[buf.length];
        boolean bTakeit=false;
        int ind=0;
        for (int i=offset; i<offset+len; i++) {
            if (Character.isLetterOrDigit(buf[i]) || buf[i]=='.' || buf[i]=='/'   ||
				   buf[i]=='_' || buf[i]==' ' ) { temp[ind++]=buf[i];  bTakeit=true; }
        }
        // Text made only of spaces still counts: it is appended to the open element's data, which
        // endElement trims, so such an element ends with an empty string.
        if (bTakeit && temp.length>0) {
            String data=new String(temp, 0, ind);
            xnode=(XMLNode)getTop();
            if (xnode!=null) xnode.setData(data);
        }

    }

    /*
  Function: setDocumentLocator
    */
    public void setDocumentLocator(Locator locator) {

    }

    /*
  Function: error
  */
    public void error(SAXParseException e) throws SAXException {
        LxmpUtils.ConsMesg("File "+sFileName+", line "+e.getLineNumber()+" gives error: "+e.getMessage());
    }

    /*
  Function: processingInstruction
    */
    public void processingInstruction(String str, String str1)
            throws SAXException
    {

    }

    class XMLNode {
        String name, data;
        Vector children;
        AttributeListImpl attributes;

        /**
         * Linear scan that returns the first child whose name matches, or null.
         */
        public XMLNode getChild(String sName){
            XMLNode xn=null;
            for (int i=0; i<children.size(); i++) {
                xn=(XMLNode)(children.elementAt(i));
                String sNm=xn.getName();
				if (sNm.equals(sName)) return xn;
            }
            return null;
        }
        public String getAttribute(String sName){
            // Relies on setAttributes having run; startElement always calls it for each node it
            // creates.
            return attributes.getValue(sName);
        }

        public String getAttribute(int i){
            return attributes.getValue(i);
        }

        public String toString() {
            return getName();
        }

        public XMLNode() {
            children=new Vector(5);
        }
        public XMLNode getChildAt(int i)
        {
            // Null is returned only when there are no children; an out-of-range index on a
            // non-empty list throws from Vector.
            if (children.size()>0)
                return (XMLNode)(children.elementAt(i));
            else return null;
        }

        public void setAttributes(AttributeListImpl a)
        {
            attributes=a;
        }
        /**
         * Successive chunks are concatenated, so text split by the parser ends up whole.
         */
        public void setData(String data) {
            if (this.data==null) {
                this.data=data;
            }
            else {
                this.data+=data;
            }
        }
        public String getData() {
            return data;
        }

        public int getChildCount () {
            return children.size();
        }
        public Vector getChildren () {
            return children;
        }
        public void addChild(String name, XMLNode xn) {
            children.addElement(xn);
        }
        public void setName(String name) {
            this.name=name;
        }
        public String getName() {
            return name;
        }
        public String getAttributeName(int id) {
            return attributes.getName(id);
        }
        public int getAttributeCount() {
            return attributes.getLength();
        }
    }
}
