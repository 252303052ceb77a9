/*
 * Holds one query answer: text metadata such as column names, exit code and dates, plus a table of
 * cell strings. createMatrix parses newline-separated text into a row-major Vector of cells, while
 * storeMatrix and setSingleRowAndColumn fill the table directly. iFmt records which storage is
 * live: 0 means the Vector, 1 means the matrixData array. getOutputMatrix and getOutputColumn read
 * through whichever is live. Cells are split on the delimiter ';' with StringTokenizer, which
 * merges adjacent delimiters, so empty fields don't keep their position.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class Answer
{
    private String encoding_type;
    private String column_names;
    private String column_description;
    private String column_format;
    private String column_format_original;
    private String exitcode;
    private String startdate;
    private String enddate;
    private int NrCols;
    private int NrRows;

    /**
     * -1 until data is loaded; 0 when cells live in vcustdata, 1 when they live in matrixData.
     */
    private int iFmt=-1;
    public boolean bChangeRowAndColumns = false;
    String delimiter=";";

    private boolean bIconEvent;
    Vector vcustdata;
    String matrixData[][];

    public void SetEncodingType(String encoding_type)
    {
        this.encoding_type=encoding_type;
    }

    public String getColumnNames()
    {
        return column_names;
    }

    public void setEventIcon()
    {
        bIconEvent=true;
    }
    public boolean getEventIcon()
    {
        return bIconEvent;
    }
    /**
     * Splits one quoted line into NrCols cells. Quotes, tabs and newlines become spaces and cells
     * are trimmed. Extra tokens are dropped and missing ones are padded with "". Example: "a";"b"
     * with two columns gives a and b.
     */
    private void addQuotedLine(String line)
    {

            if (NrCols==1)
            {
              // For a single column, the surrounding quotes are stripped only when both the first
              // and last characters are quotes and the line has at least two characters.
              int le=line.length()-1;
              String ns=line;
              if (le > 0)
                if (line.charAt(0)=='"' && line.charAt(le)=='"') ns=line.substring(1,le);
              vcustdata.addElement(ns.trim());
              return;
            }

            String aa[]=tokenize(line) ;
            int ii=NrCols;
            if (aa.length < ii) ii=aa.length;

        for (int g=0;g < ii;g++)
        {
            String nn=aa[g].replace('"',' ');  nn=nn.replace('\t',' '); nn=nn.replace('\n',' ');
            vcustdata.addElement(nn.trim());
        }
        for (int g=ii;g < NrCols;g++)
        {
            vcustdata.addElement("");
        }
    }

    public int getOutputRowCount()
    {
        // Reports at least one row, even when no rows were parsed.
        if (NrRows==0) return 1;
        return NrRows;
    }

    public String toString()
    {
        return encoding_type+column_names+column_description+column_format+column_format_original+exitcode+startdate+enddate;
    }

     public Answer()
     {
          vcustdata = new Vector();
          NrCols=0;
          NrRows=0;
     }

     public Answer(String encoding_type,String column_names,String column_description,
                   String column_format,String column_format_original,
                   String exitcode,String startdate,String enddate)
     {
          this.encoding_type=encoding_type;
          this.column_names=column_names;
          this.column_description=column_description;
          this.column_format=column_format;
          this.column_format_original=column_format_original;
          this.exitcode=exitcode;
          this.startdate=startdate;
          this.enddate=enddate;
          this.NrCols=0;
          this.NrRows=0;
          bIconEvent=false; //for eventIcons
          vcustdata = new Vector();
     }
     public void SetExitCode(String exitcode){this.exitcode=exitcode;}
     public String[][] getOutputMatrix()
     {
         int nr=NrRows;
         int nc=NrCols;

         if (NrRows <=0)
             return new String[0][nc];

         if (iFmt!=0)
            return matrixData;

         // Rebuilds the table from the row-major Vector: cell (i,j) is element j + i*nc. Example:
         // with 3 columns, row 1 column 2 is element 5.
         String nMat[][]=new String[nr][nc];
         for (int j=0;j < nc;j++)
         {
              int index = j;
              for (int i=0;i < nr;i++)
              {
                  nMat[i][j]= (String) vcustdata.elementAt(index);
                  index=index+nc;
              }
         }
         return nMat;
     }
     public void SetColumnNames(String column_names) {this.column_names=column_names;}
     public String getEndDate(){return enddate;}
     public int getColumncount(){return NrCols;}
     public void setEndDate(String enddate){this.enddate=enddate;}
     /**
      * h is the column count, and anything not positive is treated as 1. A null result yields a
      * single empty cell.
      */
     public void createMatrix(char[] result,int h)
     {
         iFmt=0;
         NrCols=h;
         if (NrCols <= 0) NrCols=1;
         if (result==null) { vcustdata.addElement(""); NrRows=1; return;}

         NrRows=0;
         String sd=new String(result);
         int len=sd.indexOf("\n");
         // The text is treated as quoted only if the first line ends with a quote just before its
         // newline. Rows are then split at quote-newline pairs, so newlines inside quoted cells
         // don't end a row.
         boolean bQuoted = len > 0 && sd.charAt(len-1)=='"';
         if (bQuoted)
         {
             while((len=sd.indexOf("\"\n")) >=0)
             {
                   // Keeps the closing quote and skips both the quote and the newline.
                   addQuotedLine(sd.substring(0,len+1));
                   sd=sd.substring(len+2);
                   NrRows++;
             }
         }
         else
         {
             while(len >= 0)
             {
                 String temp=sd.substring(0,len);
                 addUnquotedLine(temp);
                 sd=sd.substring(len+1);
                 len=sd.indexOf((char) 10);
                 NrRows++;
             }
         }

         //last line...may be empty or not
         if (sd.length() > 0)
         {
             // Text after the last newline is split into columns like the lines before it. A
             // lone quote or newline there is ignored.
             if (sd.length() > 1)
             {
                 if (bQuoted && NrCols > 1) addQuotedLine(sd); else addUnquotedLine(sd);
                 NrRows++;
             }
             else
             {
                if (!(sd.equals("\"") || sd.equals("\n"))) //there should be at least one element
                {
                    addUnquotedLine(sd);
                    NrRows++;
                }
             }
         }

         // In single-column data, a blank final cell is dropped. Element NrRows-1 is the last
         // row's cell only when the Vector held nothing before this call.
         if (NrCols ==1 && NrRows > 0 && ((String) vcustdata.elementAt(NrRows-1)).trim().length()==0)
         {
             NrRows--; vcustdata.removeElementAt(NrRows);
         }
     }
     /**
      * Keeps the given array reference as the live storage and switches reads to it.
      */
     public void storeMatrix(String data[][],int nrr,int nrc)
     {
          NrCols=nrc;  NrRows=nrr; iFmt=1; matrixData=data;
     }

     public void setSingleRowAndColumn(String data)
     {
         NrCols=1; NrRows=1; iFmt=0;
         vcustdata.addElement(data);
     }

     private String[] tokenize(String line)
     {
         // StringTokenizer skips empty tokens, so a line "a;;b" gives two words, not three.
         StringTokenizer st=new StringTokenizer(line, delimiter);
         String words[]=new String[st.countTokens()];

         int nr=0;
         while(st.hasMoreTokens())
         {
              words[nr]=st.nextToken();
              nr++;
         }
         return words;
     }

     public String getEncodingType(){ return encoding_type;}
     public String[] getColumnNamesArray(){return tokenize(column_names);}
     public String getStartDate(){return startdate;}
     public void setStartDate(String startdate){this.startdate=startdate;}
     public String getExitCode(){return exitcode;}

     private void addUnquotedLine(String line)
     {

            // A single column keeps the whole line untrimmed, delimiters included.
            if (NrCols==1)
            {
              vcustdata.addElement(line);
              return;
            }

            String aa[]=tokenize(line) ;
            int ii=NrCols;
            if (aa.length < ii) ii=aa.length;

        for (int g=0;g < ii;g++)
        {
            String nn=aa[g].replace('\t',' '); nn=nn.replace('\n',' ');
            vcustdata.addElement(nn.trim());
        }
        for (int g=ii;g < NrCols;g++)
        {
            vcustdata.addElement("");
        }

     }

     /**
      * Returns the last position whose name matches exactly, or -1 if none matches.
      */
     private int getColumnIndex(String columnName)
     {
         int index=-1;
         String names[]=getColumnNamesArray();
         for (int j=0;j < names.length;j++)
         {
             if (names[j].equals(columnName))
                index=j;
         }
         return index;
     }

     public String[] getOutputColumn(int index)
     {
        // Returns null when the index is past the last column or there are no rows.
        if (index >= NrCols || NrRows <=0)
            return null;

        int svIndex=index;
        String slist[]=new String[NrRows];
        if (iFmt==0)
        {
            for (int i=0; i < NrRows; i++)
            {
                slist[i]=(String) vcustdata.elementAt(index);
                index=index+NrCols;
            }
        }
        else
        {
            for (int i=0; i < NrRows; i++)
            {
                slist[i]=(String) matrixData[i][svIndex];
            }
        }

        return slist;
     }


}
