/**
 * Builds tagged text in which a tab-indented header tag encloses one line per non-null value, each
 * wrapped in its own tag and in CDATA when its marker is nonzero. The prefix and suffix arrays are
 * rebuilt on every call, index-aligned with tagNames. set1, and cdataMarker when it is not null,
 * must be at least as long as tagNames. Example: tags {"a"}, values {"x"}, marker {1}, header "h"
 * give "\t<h>\n\t   <a><![CDATA[x]]></a>\n\t</h>\n".
 */
public class GenerateTags {
  String prefix[];
  String suffix[];
  private static final String prefixStart = new String("<");
  private static final String preSufEnd = new String(">");
  private static final String suffixStart = new String("</");
  private static final String sCdataStart = "<![CDATA[";
  private static final String sCdataEnd = "]]>";

  public String generateTag( String tagNames[], String set1[],int cdataMarker[], String headerTag) {

    StringBuffer tag = new StringBuffer();
    generatePrefix(tagNames,cdataMarker);
    generateSuffix(tagNames,cdataMarker);
    tag.append( headerPrefix( headerTag));
    for( int i = 0; i < tagNames.length; i++)
      if( set1[i] != null)
        tag.append("\t   ").append(prefix[i]).append(set1[i]).append(suffix[i]);
    tag.append( headerSuffix( headerTag));
    return tag.toString();
  }

  private void generateSuffix( String tag[], int marker[]) {
    suffix = new String[tag.length];
      for( int i = 0; i < tag.length; i++) {
        StringBuffer b = new StringBuffer();
        if( marker != null)
          if( marker[i] != 0)
            b.append(sCdataEnd);
        b.append(suffixStart).append(tag[i]).append(preSufEnd).append("\n");
        suffix[i] = b.toString();
   }
  }
  private String headerSuffix( String tag) {
    StringBuffer b = new StringBuffer();
    b.append("\t").append(suffixStart).append( tag).append(preSufEnd).append( "\n");
    return b.toString();
  }
  private void generatePrefix( String tags[], int marker[]) {
    prefix = new String[tags.length];
    for( int i = 0; i < tags.length; i++) {
      StringBuffer b = new StringBuffer();
      b.append(prefixStart).append(tags[i]).append(preSufEnd);
      if( marker != null)
	if( marker[i] != 0)
          b.append(sCdataStart);
        prefix[i] = b.toString();
    }
  }
  private String headerPrefix( String tag) {
    StringBuffer b = new StringBuffer();
    b.append("\t").append(prefixStart).append( tag).append(preSufEnd).append( "\n");
    return b.toString();
  }
}
