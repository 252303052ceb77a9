import java.io.BufferedReader;
import java.util.Vector;

/**
 * Static vectors hold the shared data read once from the server file. Each instance edits a
 * private copy made at construction, and saveData writes that copy back to both the static data
 * and the file.
 */
public class Parameters
{
  private static int iPartner = -1;

  private static Vector services = new Vector();   // elements: String[] = {service no, enabled=:"1":"0"}
  private static Vector partners = new Vector();   // elements => String = partner name; no leading slash

  private Vector pServices = new Vector();  // private copy
  private Vector pPartners;   // private copy
  private int pInx;  // index in pPartners vector

  private static final String sFile = "profiles/admin/options.txt";

  private static boolean bDataRead = false;  // true: data has been read from file
  private static String osType = null;

  /*
  Add a partner name. Return false if the partner name already exists.
  */
  public boolean addPartner (String partnerName)
  {
    boolean bRes = true;
    // Names are compared exactly and case-sensitively.
    for (int i = 0; i < pPartners.size(); i++)
    {
      if ( ((String)pPartners.elementAt (i)).equals (partnerName))
      {
        bRes = false; // already a partner with this name
        break;
      }
    }

    if (bRes)
      pPartners.addElement (partnerName);
    return bRes;
  }

  private void readData()
  {
    boolean bOK = true;
    int nServ = -1;
    int nPart = -1;

    LxmpConnection lxmpLogin = LxPortal.lxmpLogin;

    try
    {
      if (lxmpLogin.isServerFile (sFile))
      {
        BufferedReader br = lxmpLogin.getFile ("/" + sFile);
        if (br != null)
        {
          String line = null;
          while ( (line = br.readLine()) != null)
          {
            if (line.length() > 0)
            {
              // Lines are decoded before splitting because outputLine encodes each whole line.
              line = inputLine (line);
              int inx = line.indexOf (";");
              // Lines are "kind;flag-or-name;value". A line that starts with ';' or has fewer than
              // two separators is skipped.
              if (inx > 0)
              {
                String p1 = line.substring (0, inx).trim();
                String p2 = line.substring (inx + 1).trim();
                inx = p2.indexOf (";");
                if (inx > 0)
                {
                  String p3 = p2.substring (0, inx).trim();  // name
                  String p4 = p2.substring (inx + 1).trim();  // value
                  if (p1.equalsIgnoreCase ("count"))
                  {
                    // A non-numeric count throws. The catch below stops reading, and the count
                    // check still decides whether the partial data is kept.
                    Integer iVal = new Integer (p4);
                    if (p3.equals ("services"))
                    {
                      if (nServ < 0)
                        nServ = iVal.intValue();
                      else
                        bOK = false;
                    }
                    else if (p3.equals ("partners"))
                    {
                      if (nPart < 0)
                        nPart = iVal.intValue();
                      else
                        bOK = false;
                    }
                    else
                      bOK = false;
                  }
                  else if (p1.equalsIgnoreCase ("service"))
                  {
                    String[] oneRow = new String[2];
                    String sFlag = "0";
                    // Any flag other than "1" is stored as "0".
                    if (p3.equals ("1"))
                      sFlag = "1";
                    oneRow[0] = p4;
                    oneRow[1] = sFlag;
                    services.addElement (oneRow);
                  }
                  else if (p1.equalsIgnoreCase ("partner"))
                  {
                    partners.addElement (p4);
                    // Only the first partner flagged "1" becomes the default.
                    if (iPartner < 0 && p3.equals ("1"))
                      iPartner = partners.size() - 1;
                  }
                }
              }
            }
          }

          lxmpLogin.closeFile (br);
        }
      }
    }

    catch (Exception ee)
    {
      ee.printStackTrace();
    }

    if (bOK)
    {
      // Both counts must match exactly. When the file is missing or has no count lines the counts
      // stay -1, so the data ends up empty.
      if (services.size() != nServ)
        bOK = false;
      if (partners.size() != nPart)
        bOK = false;
    }

    // The flag is set even when reading fails, so the file is read at most once per run, and later
    // calls then see empty data.
    bDataRead = true;  // recognizable flag value

    if (!bOK)
    {
      iPartner = -1;
      services.removeAllElements();
      partners.removeAllElements();
    }
  }

  /*
  Write out one line to the given Vector, based on given String.
  */
  private void outputLine (Vector vc, String row)
  {
    // Both this and inputLine use the platform default charset. Example: "partner;1;alpha" becomes
    // "#!" followed by its base64 text.
    row = "#!" + MimeEncoder.encodeB64 (row.getBytes());
    vc.addElement (row);
  }

  /*
  Return true if the given service is enabled.
  */
  public boolean serviceEnabled (String service)
  {
    // An unknown service reports disabled.
    boolean bRes = false;
    if (bDataRead == false)
      readData();

    for (int i = 0; i < services.size(); i++)
    {
      String[] row = (String[])services.elementAt (i);
      if (row[0].equals (service))
      {
        if (row[1].equals ("1"))
          bRes = true;
        break;
      }
    }

    return bRes;
  }

  /*
  Method used to initialize local instance  - (copy from static part).
  */
  public Parameters()
  {
    // The static data is read first if needed, then copied. Service rows are new arrays, so edits
    // do not reach the static rows before saveData.
    if (bDataRead == false)
      readData();
    String[] oneRow, oneSrc;
    for (int i = 0; i < services.size(); i++)
    {
      oneSrc = (String[])services.elementAt (i);
      oneRow = new String[2];
      oneRow[0] = new String (oneSrc[0]);
      oneRow[1] = new String (oneSrc[1]);
      pServices.addElement (oneRow);
    }

    pPartners = new Vector();
    for (int i = 0; i < partners.size(); i++)
      pPartners.addElement (partners.elementAt (i));

    pInx = iPartner;
  }

  /*
  Get the name of the default partner (from static data).
  Returns null if there is none.
  This names does not have a leading slash.
  */
  public String getPartnerName()
  {
    String pName = null;
    if (bDataRead == false)
      readData();
    if (iPartner >= 0 && iPartner < partners.size())
    {
      pName = (String)partners.elementAt (iPartner);
    }
    return pName;
  }

  /*
  Delete a partner. The given index is the index in the vector pPartners.
  Return true if an actual partner was deleted, false otherwise.
  */
  public boolean deletePartner (int inx)
  {
    boolean bRes = false;
    if (inx >= 0 && inx < pPartners.size())
    {
      // Deleting the selected partner clears the selection and returns true.
      if (pInx == inx)
      {
        bRes = true;
        pInx = -1;
      }
      else if (inx < pInx)
        pInx--;
      pPartners.removeElementAt (inx);
    }
    return bRes;
  }


  /*
  Get the name of the default partner.
  Returns null if there is none.
  This names does not have a leading slash.
  */
  public String getSelectedPartnerName()
  {
    if (pInx < 0 || pInx >= pPartners.size())
      return null;
    return (String)pPartners.elementAt (pInx);
  }

  /*
  Save the service data into local instance (copy from table data).
  */
  public void saveServiceData (Object[][] data)
  {
    // Rows of data line up with pServices by index. A column-1 value whose text is "true" in any
    // case enables the service. services must have at least as many rows as pServices.
    String[] oneRow, oneSrc;
    for (int i = 0; i < pServices.size(); i++)
    {
      oneRow = (String[])pServices.elementAt (i);

      oneSrc = (String[])services.elementAt (i);

      String flag = "0";
      if (data[i][1].toString().equalsIgnoreCase ("true"))
        flag = "1";
      oneRow[1] = flag;
      pServices.setElementAt (oneRow, i);
    }
  }

  /*
  Write out this data to file.
  Use the local instance data (copy).
  */
  public boolean saveData()
  {
    Vector outVec = new Vector();
    boolean bOK = false;
    String[] row;
    outputLine (outVec, "count;services;" + pServices.size());
    outputLine (outVec, "count;partners;" + pPartners.size());
    outVec.addElement ("");

    partners.removeAllElements();
    for (int i = 0; i < pPartners.size(); i++)
    {
      String pName = (String)pPartners.elementAt (i);
      partners.addElement (pName);
      String sFlag = "0";
      if (i == pInx)
        sFlag = "1";
      outputLine (outVec, "partner;" + sFlag + ";" + pName);
    }

    if (outVec.size() > 0)
      outVec.addElement ("");

    // The static data is updated before the write, so memory holds the new values even if writing
    // fails. The static rows are copies, so later edits of the private rows are seen as changes.
    iPartner = pInx;
    services.removeAllElements();

    for (int i = 0; i < pServices.size(); i++)
    {
      row = (String[])pServices.elementAt (i);
      services.addElement (row.clone());
      outputLine (outVec, "service;" + row[1] + ";" + row[0]);
    }

    LxmpConnection lxmpLogin = new LxmpConnection();
    try
    {
      bOK = lxmpLogin.openLxmpConnection();
    }
    catch (Exception ee)
    {}

    if (bOK)
      bOK = lxmpLogin.writeFile (outVec, sFile) == 0;
    lxmpLogin.closeLxmpConnection();
    return bOK;
  }

  // decode a line written by outputLine
  private static String inputLine (String line)
  {
    if (line.startsWith ("#!"))
      line = new String (MimeEncoder.decodeB64 (line.substring (2)));

    return line;
  }

  /*
  Return a vector of partners from the local copy of partners.
  */
  public Vector getPartners()
  {
    // Returns null instead of an empty vector. Otherwise it returns the live private copy, not a
    // new one.
    if (pPartners.size() <= 0)
      return null;
    else
      return pPartners;
  }

  /*
  Build an object array with data required for the ServiceTable
  */
  public Object[][] buildServiceTable()
  {
    Object[][] dataValues;
    if (bDataRead == false)
      readData();

    // read from static data
    if (services.size() <= 0)
      dataValues = null;
    else
    {
      dataValues = new Object[services.size()][2];
      for (int i = 0; i < services.size(); i++)
      {
        String[] row = (String[])services.elementAt (i);
        boolean bEna = false;
        if (row[1].equals ("1"))
          bEna = true;
        dataValues[i][0] = row[0];
        dataValues[i][1] = new Boolean (bEna);
      }
    }
    return dataValues;
  }

  /*
  Return the number of optional services from the static data.
  */
  public int nrOptionalServices()
  {
    return (services.size());
  }

  /*
  Add a service, if the service does not yet exist.
  Note that the new service is added disabled.
  */
  public void addService (String service)
  {
    // The service is added disabled and only to the static data, so instances made earlier do not
    // see it.
    if (bDataRead == false)
      readData();
    int inx = -1;

    for (int i = 0; i < services.size(); i++)
    {
      String[] row = (String[])services.elementAt (i);
      if (row[0].equals (service))
      {
        inx = i;
        break;
      }
    }
    if (inx < 0)
    {
      // does not exist yet as optional service
      String[] oneRow = new String[2];
      oneRow[0] = service;
      oneRow[1] = "0";
      services.addElement (oneRow);
    }
  }

  public static String getOStype()
  {
    // The value is cached after the first fetch for the rest of the run.
    if (osType == null)
      osType = LxPortal.lxmpLogin.getOStype();
    return osType;
  }

  /*
  Set the selected partner by index.
  Set to -1 if the index is out of range.
  */
  public void setSelectedPartner (int inx)
  {
    if (inx < 0 || inx >= pPartners.size())
      inx = -1;
    pInx = inx;
  }

  /*
  Returns true if the OS type of the host matches the pattern (case-insensitive).
  Fetches the OS type if osType is undefined.
  */
  public static boolean matchOStype (String param)
  {
    if (osType == null)
      osType = LxPortal.lxmpLogin.getOStype();
    return (osType.equalsIgnoreCase (param));
  }

  /*
  Returns true if the content of pPartners or pServices has changed.
  */
  public boolean dataChanged()
  {
    boolean bRes = false;
    // This compares the instance with the static data, and row order matters.
    if (iPartner != pInx || partners.size() != pPartners.size())
      bRes = true;
    else
    {
      for (int i = 0; i < partners.size(); i++)
      {
        String pName = (String)partners.elementAt (i);
        String pName1 = (String)pPartners.elementAt (i);
        if (!pName.equals (pName1))
        {
          bRes = true;
          break;
        }
      }
    }

    if (!bRes)
    {
      if (services.size() != pServices.size())
        bRes = true;
      else
      {
        for (int i = 0; i < services.size(); i++)
        {
          String[] row0 = (String[])services.elementAt (i);
          String[] row1 = (String[])pServices.elementAt (i);
          if (!row0[0].equals (row1[0]) ||
              !row0[1].equals (row1[1]))
          {
            bRes = true;
            break;
          }
        }
      }
    }

    return bRes;
  }

}
