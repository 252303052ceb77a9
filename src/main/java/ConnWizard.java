/*
 * Guides the user through creating a connection profile on six CardLayout cards. The steps are:
 * choose a connector type, choose or search an environment, wait while DetailsThread fetches
 * parameter details, edit them, enter a name, and wait while TestThread tests the profile.
 * UserChoices holds each connector type's templates and environment rows, loaded from and saved to
 * the choices file. ParamData holds each parameter's values, per-value children and error messages
 * as a tree that prepareRows and buildMatrix flatten into the details table. actionPerformed picks
 * the step by which Screen card is showing; init must run first to open the LxmpConnection and
 * build the GUI, and doExit or destroy close it.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//------------------------------------------------------------------------------
public class ConnWizard extends eSwingApplet implements ActionListener, TimerListener
//------------------------------------------------------------------------------
{
  /**
   * Set in init from DEBUG_ACTIVE or LsPars.DEBUG_MODE; doDbg prints its message only while this
   * is true.
   */
  private  boolean                 bDebugState;
  private  Container               contentPane          = null;
  Frame                            fr                   = null;
  LxActionListener                 lxal                 = null;
  private  eDesktopListener        edtl                 = null;
  /**
   * Index obtained from getIndex in init and handed back to the desktop listener by doExit to
   * unload this applet.
   */
  private  long                    appletIndex          = 0;
  LxmpConnection                   lxmp                 = null;
  LxFolder                         lxFld                = null;

  /**
   * Every choice read from the choices file, whether its templates exist or not; saveData writes
   * all of them back and anyChanges scans all of them, so inactive choices keep their rows.
   */
  private  UserChoices[]           chArr                = null;
  /**
   * Only the choices whose template was found on the server, in the same order as the items init
   * puts into esbList, so the combo box index is also the index into this array.
   */
  private  UserChoices[]           chEff                = null;
  /**
   * Choice taken from chEff when Next is pressed on the first card; the later steps read its
   * templates, header, delay and params from here, and removeAllData resets it to null.
   */
  private  UserChoices             chActive             = null;
  /**
   * Parameter named by the active choice's header, given the chosen environment as a value in
   * prepareCard2; prepareRows makes it the first table row, and prepareScreen3 clears it so no
   * header row appears.
   */
  private  ParamData               pdTop                = null;
  /**
   * The Q_TYPE parameter of the current details; validateName takes its selected raw value as the
   * profile's template type and skips it when copying row values into the profile.
   */
  private  ParamData               pdTemplType          = null;
  /**
   * Q_TYPE parameter built from the server's type list by getOsTemplateType; prepareScreen3
   * fetches it once and adds it to the template parameters.
   */
  private  ParamData               pdTemplOS            = null;
  /**
   * Profile created by validateName; TestThread either adds it to the folder or deletes it, and
   * clears this field in both cases.
   */
  Profile                          prfNew               = null;

  /**
   * Static default, overwritten in init with the applet title and used as the caption of every
   * message dialog.
   */
  private  static String           title                = "Wizard";

  CardLayout                       cardlayout           = null;
  private  JPanel                  MainPnl              = null;
  JPanel                           Sub1Pnl              = null;
  eSwingButPanel                   btnPnl               = null;
  private  eSwingComboBox          esbList              = null;
  private  eSwingCheckBox          jcbODBC              = null;
  /**
   * Model of the environment table; its rows come from UserChoices.getValueMatrix and its edits go
   * back through the choice set by setFriend.
   */
  private  MyTableModel            dtmCard1             = null;
  private  JTable                  jtCard1              = null;
  private  eSwingButton            esbDel               = null;
  private  eSwingButton            esbSearch            = null;
  private  eSwingButton            esbAdd               = null;
  private  eSwingPanel             busyPnl              = null;
  WrappingLabel                    wraplabel            = null;
  private  eSwingPanel             paramPnl             = null;
  /**
   * Model of the details table; it reads objDetails for cells and vDetails for the ParamData
   * behind each row, so both must be replaced together.
   */
  ParamModel                       dtmCard2             = null;
  private  JPanel                  jpCard2              = null;
           JTable                  jtCard2              = null;
           /**
            * Cells of the details table, one row per entry of vDetails at the same index: type
            * text, name, then a combo box or string for the selection, and a text or password
            * field for the value.
            */
           Object[][]              objDetails           = null;
  /**
   * ParamData of each details row in display order, mandatory rows first; rebuilt by prepareRows
   * on every prepareDetails call.
   */
  Vector<ParamData>                vDetails             = new Vector<ParamData>();
  private  eSwingTextField         nameTextField        = null;
           ImageMsgPanel           eslWait              = null;

  private  int                     AppWidth             = 0;
  private  int                     AppHeight            = 0;
  /**
   * Enable states of Add, Delete and Search remembered by enableButtons(false) and restored by
   * enableButtons(true); updateTable sets them afresh for each choice.
   */
  private  boolean                 bAddEnabled          = false;
  private  boolean                 bDelEnabled          = false;
  private  boolean                 bSearchEnabled       = false;
  /**
   * The six cards in step order; actionPerformed uses isShowing on these to tell which step the
   * wizard is on, and makeDetailsScreen replaces entry 3 whenever the details card is rebuilt.
   */
  private  JComponent[]            Screen               = new JComponent[6];
  Cursor                           myCursor             = null;
  /**
   * Template name and environment value picked on the environment card, passed by actionPerformed
   * to DetailsThread and from there to prepareCard2.
   */
  private  String                  curTemplate          = null;
  private  String                  curEnvironment       = null;
  /**
   * The one running timer, named "sg2" while details are fetched and "tst1" while the profile is
   * tested; set to null when the wait ends so timerTicked ignores late ticks.
   */
  eTimer                           eTmr                 = null;
  private  eSwingProgressBar       epb                  = null;
           eSwingProgressBar       epbTst               = null;
           /**
            * Tick count since the current wait started, passed to the progress bar as its
            * position; reset to 0 by prepareCard2 and TestThread.
            */
           int                     iTmrActive           = 0;
  private  JScrollPane             jsPane2              = null;
  /**
   * Scroll pane height computed by buildParamDetails; prepareDetails falls back to it when the
   * rows would not fit the pane.
   */
  private  int                     iCard2Ht             = 0;
           /**
            * Next row index handed out while prepareRows builds vDetails; each listed ParamData
            * keeps its number in iRowIndex so changeValue can refresh its cells.
            */
           int                     iRowCnt              = 0;

  /**
   * Relative path of the choices file; init reads it with a leading "/" added, while the Cancel
   * and Finish handlers pass it unchanged to saveData.
   */
  private  static final String     sFileName            = "ChannelsStore/connmeta.txt";
  private  static final String[]   aHdrs                = new String[] {    "Description", "Value"  };
  /**
   * Relative widths of the two environment columns; static, and rescaled in place by calcMaxWidth
   * in init when the applet is wide enough.
   */
  private  static       int[]      iWidthHdr1    = new int[] {    100,           260               };

  /**
   * Column titles of the details table; ParamModel takes its column count from this array, and
   * every objDetails row has the same length.
   */
  static final String[]   aHdet         = new String[] {    "Type", "Parameter", "Selection(s)", "Actual Value"   };
  /**
   * Relative widths of the four details columns, rescaled like iWidthHdr1; entry 3 also sizes the
   * value editors that buildMatrix creates.
   */
  private static       int[]      iWidthHdr2    = new int[] {     35, 100,         125,              140             };

  /**
   * Entries are Object[2] of a parent parameter name and a Vector of child names, one entry per
   * parent; filled by buildHierarchy while prepareCard2 parses lines and read back by
   * getHierarchy.
   */
  private Vector                   vHierarchy           = new Vector();
          /**
           * Every ParamData constructed appends itself here; prepareCard2 refills it with the
           * template parameters, then walks it to add missing children and clear options.
           */
          Vector                   vAllParams           = new Vector();

  //----------------------------------------------------------------------------
  static final boolean             TRACE_FUNCS          = false;
  /**
   * Initial debug state; init additionally turns debugging on when LsPars.DEBUG_MODE is set.
   */
  private static final boolean     DEBUG_ACTIVE         = false;
  private static final boolean     SPEC_DEBUG_CODE      = false;
  //----------------------------------------------------------------------------


//------------------------------------------------------------------------------
// Building a hierarchy, so we know which children we already replaced previously
// We can find them more quickly
// the Obj[] Vector consists of two elements: String parent; Vector children
// The children are stored as String children
//
  private void buildHierarchy(String parent, String newItem)
//------------------------------------------------------------------------------
  {
    int       i, j;
    Vector    vChild;
    Object[]  o1;

    // Linear search by parent name; a new entry is created only when this loop finds no match, so
    // each parent name has a single entry.
    for (i=0; i<vHierarchy.size(); i++)
    {
      o1   = (Object[]) vHierarchy.elementAt( i );
      if (!((String) o1[0]).equals( parent ))
      {
        continue;
      }

//------------------------------------------------------------------------------
// Now, add new item to the vector of children
//
      vChild = (Vector) o1[1];
      // A child name already listed is not added again, so repeated lines for the same child leave
      // one entry; two calls with ("DB", "USER") leave the list ["USER"].
      for (j=0; j<vChild.size(); j++)
      {
        if (((String) vChild.elementAt( j )).equals( newItem ))
        {
          return;
        }
      }
      vChild.addElement( newItem );

      return;
    }

//------------------------------------------------------------------------------
// Vector for parent doesn't exist, so build it and add new element to it
//
    vChild = new Vector();
    // No entry for this parent yet: its child list starts with the new name and the pair is
    // appended as a new entry.
    vChild.addElement( newItem );

    o1 = new Object[2];
    o1[0] = parent;
    o1[1] = vChild;

    vHierarchy.addElement( o1 );

    return;
  }


//------------------------------------------------------------------------------
// Debug output hook for parameter values; does nothing
//
  private void printValues(ParamData pd, String sTit)
  {
  }


//------------------------------------------------------------------------------
// Debug output hook for a parameter list; does nothing
//
  private void printList(Vector v)
//------------------------------------------------------------------------------
  {
  }


//------------------------------------------------------------------------------
// Are all mandatory fields "valid" ???
// Returns the row of the first mandatory parameter without a valid value, or -1
//
  private int mandatoryFieldsPresent()
//------------------------------------------------------------------------------
  {
    int        iRow;
    String     sVal   = "";
    String     sRC    = "";
    ParamData  pdWrk;

    // Rows are checked in table order, so the reported row is the first mandatory one that fails;
    // optional rows are skipped.
    for (iRow=0; iRow<vDetails.size(); iRow++)
    {
      pdWrk = (ParamData) vDetails.elementAt( iRow );
      if (!pdWrk.bMandatory)
      {
        continue;
      }
      // sRC records which check failed, for the debug line below only.
      if (pdWrk.values == null || pdWrk.values.size() <= 0)
      {
        sRC = "pdWrk.values == null || pdWrk.values.size() <= 0";
        break;
      }
      // For a list of values only the selection index is checked, not the text of the selected
      // value.
      if (pdWrk.values.size() > 1)
      {
        if (pdWrk.iSelected < 0 || pdWrk.iSelected >= pdWrk.values.size())
        {
          sRC = "pdWrk.iSelected < 0 || pdWrk.iSelected >= pdWrk.values.size()";
          break;
        }
        else
        {
          continue;
        }
      }

//------------------------------------------------------------------------------
// Only one value, so get it and check for definition...
//
      Object[] oVal  = (Object[]) pdWrk.values.elementAt( 0 );

      // With a single value the raw string at index 0 must be non-null and non-empty.
      if (oVal == null || oVal[0] == null)
      {
        sRC = "oVal == null || oVal[0] == null";
        break;
      }

      sVal = (String) oVal[0];
      if (sVal.length() <= 0)
      {
        sRC = "sVal.length() <= 0";
        break;
      }
    } // for ...
    // The loop variable stays below the row count only when a break ended the loop, which is how a
    // failure is told apart from a full pass.
    if (iRow < vDetails.size())
    {
      doDbg("++ mandatoryFieldsPresent: row = " + iRow + "; reason = " + sRC);

      return iRow;
    }

    return -1;
  }


//------------------------------------------------------------------------------
// Optimum header sizes
//
  private void calcMaxWidth(int[] iW, int iMax)
//------------------------------------------------------------------------------
  {
    int  i;
    int  iX;
    int  iOld;
    int  iSum1    = 0;
    int  iSum2    = 0;
    int  iOffset  = 0;

//------------------------------------------------------------------------------
// Use iW fractions and multiply by iMax
//
    for (i=0; i<iW.length; i++)
    {
      // Total of the relative widths, used as the denominator when scaling.
      iSum1 += iW[ i ];
    }
    for (i=0; i<iW.length; i++)
    {
      iOld  = iW[ i ];
      // Multiplying before dividing keeps integer precision; the division truncates, so the parts
      // can sum to less than iMax. Example: {100, 260} with iMax 430 gives 43000/360 = 119 and
      // 111800/360 = 310, total 429.
      iW[ i ] *= iMax;
      iW[ i ] /= iSum1;
      iSum2 += iW[ i ];
    }
    // Any shortfall from truncation goes to the last column, so the example ends as {119, 311} and
    // the widths sum exactly to iMax; the array is changed in place.
    iX = iMax - iSum2;
    if (iX > 0)
    {
      iW[ iW.length - 1 ] += iX;
    }

    return;
  }


//------------------------------------------------------------------------
// Check ODBC usage and build template name
//
  private String conditionsCard2()
//------------------------------------------------------------------------
  {
    String  sTmpl   = null;

///////////////////////////////////////////////////////////////////////////////
// CHECK for value in jtCard1 at correct row
///////////////////////////////////////////////////////////////////////////////
    int     iRow    = jtCard1.getSelectedRow();
    int     iODBC   = 0;
    String  sVal    = null;

    // Returns a message instead of null when the step cannot go on; without a selected row the
    // text depends on whether the table has any rows at all.
    if (iRow < 0)
    {
      sTmpl = "Please select a row to process";
      if (jtCard1.getRowCount() <= 0)
      {
        sTmpl = "Please define an environment";
      }

      return sTmpl;
    }

    // Column 1 holds the environment value, since getValueMatrix puts the description first; a
    // value of only spaces counts as missing.
    sVal = (String) jtCard1.getValueAt( iRow, 1 );
    if (sVal != null)
    {
      sVal = sVal.trim();
      if (sVal.length() <= 0)
      {
        sVal = null;
      }
    }
    if (sVal == null)
    {
      sTmpl = "Please specify a value in the selected row";

      return sTmpl;
    }
    // Kept for DetailsThread, which actionPerformed starts once this method returns null.
    curEnvironment = sVal;

///////////////////////////////////////////////////////////////////////////////
// Does combobox indicate use of ODBC ???
///////////////////////////////////////////////////////////////////////////////
    if (jcbODBC.isEnabled() && jcbODBC.isSelected())
    {
      iODBC = 1;
    }
    // The choice remembers this, so updateTable shows the same box state when the user returns to
    // this card.
    chActive.setODBCactive( iODBC );

///////////////////////////////////////////////////////////////////////////////
// Depending on ODBC-ness set template value
///////////////////////////////////////////////////////////////////////////////
    sTmpl = chActive.getTemplate( iODBC );
    curTemplate = sTmpl;

///////////////////////////////////////////////////////////////////////////////
// If template doesn't load, error message will be generated and returned
///////////////////////////////////////////////////////////////////////////////
    sTmpl = readTemplate( sTmpl );

    return sTmpl;
  }


//------------------------------------------------------------------------------
  private void doTrc(String sMesg)
//------------------------------------------------------------------------------
  {
    LxmpUtils.ConsMesg( sMesg );
  }

  //------------------------------------------------------------------------------
  // Hook for additional test parameters; does nothing
  //
  private void addDebugParams(Vector vTest)
  //------------------------------------------------------------------------------
  {
  }


//------------------------------------------------------------------------------
// Reads header and parameter data from template string...
// Template row data:
//      1 - attributes
//      2 - prompt
//      3 - name=value
//
  private Vector storeTemplateParams(String sStart)
//------------------------------------------------------------------------------
  {
    Vector         vTest     = new Vector();
    String         sAttr     = null;
    String         sPrompt   = null;
    String         sTempl    = null;
    String         sDD       = null;
    String         sEE       = null;
    String         sTok      = null;
    char[]         cc1       = new char[1];
    char[]         cc2       = new char[1];
    String         sRSep     = null;
    String         sVSep     = null;
    StringTokenizer stzRow    = null;
    StringTokenizer stzVal    = null;

    // Rows are separated by the character with code 1 and the fields of a row by the character
    // with code 2, as built from these one-character arrays.
    cc1[ 0 ] = '\001';
    cc2[ 0 ] = '\002';
    sRSep = new String( cc1 );
    sVSep = new String( cc2 );
    // StringTokenizer skips empty tokens, so consecutive separators produce no empty rows or
    // fields.
    stzRow = new StringTokenizer( sStart, sRSep );
    while (stzRow.hasMoreTokens())
    {
      sTok    = stzRow.nextToken();
      // Each row must carry three fields in the order attributes, prompt, name=value; a row with
      // fewer fields makes nextToken throw NoSuchElementException.
      stzVal  = new StringTokenizer( sTok, sVSep );
      sAttr   = stzVal.nextToken();
      sPrompt = stzVal.nextToken();
      sTempl  = stzVal.nextToken();
      // The pair is split at the first '=': "PORT=5000" gives name PORT and default value 5000,
      // and the value part may itself contain '='.
      sEE     = sTempl.substring( 0, sTempl.indexOf( "=" ) );
      sDD     = sTempl.substring( sTempl.indexOf( "=" ) + 1 );
      // The constructor derives the mandatory, password and boolean flags from the attribute field
      // and, for non-boolean parameters, stores a non-empty default as the first, selected value.
      vTest.addElement( new ParamData( sEE, sDD, sAttr, sPrompt ) );
    }

    return vTest;
  }


//------------------------------------------------------------------------------
// Internally collects/replaces data
//
  private void getSelectedParams(ParamData pdCur, Vector vM, Vector vOpt)
//------------------------------------------------------------------------------
  {
    // Recursively decides which parameters become details rows: pdCur itself, then the children of
    // its selected value only, so changing a selection can change the rows below it. Mandatory
    // parameters go to vM, optional ones to vOpt, and special ones are dropped together with their
    // subtree.
    int        i, j;
    Vector     vWrk;
    Object[]   oVal;
    Vector     vChild;
    ParamData  pdChild;

doDbg("++ getSelectedParams: pdCur = " + pdCur);

    // A node counts as an end node until one of its children becomes a row; once bEndNodeSet is
    // fixed, the earlier verdict is kept as the starting value.
    if (!pdCur.bEndNodeSet)
    {
      pdCur.bEndNode = true;
    }

    if (pdCur.bMandatory)
    {
      vWrk = vM;
    }
    else if (pdCur.bSpecial)
    {
      // Special parameters (attribute "?") are not listed and their children are not visited.
      return;
    }
    else
    {
      vWrk = vOpt;
    }

    // Parameters already placed, such as the header and Q_TYPE rows or template originals that
    // were cloned, are not listed again, but their selected children are still visited.
    if (!pdCur.bUsed)
    {
doDbg("++ getSelectedParams: insert pdCur = " + pdCur + "; bUsed = " + pdCur.bUsed);

      vWrk.addElement( pdCur );
      // Only mandatory rows are numbered here; prepareRows numbers the optional ones after all
      // mandatory rows, matching their final order in vDetails.
      if (vWrk.equals( vM ))
      {
        pdCur.iRowIndex = iRowCnt++;
      }
      // Tells the caller that this child produced a row.
      pdCur.bActiveChild = true;
    }
    // Without a selection there are no children to visit.
    if (pdCur.values == null || pdCur.values.size() <= 0 || pdCur.iSelected < 0)
    {
      return;
    }
    oVal = (Object[]) pdCur.values.elementAt( pdCur.iSelected );
    if (oVal == null || oVal[2] == null)
    {
      ;
    }
    else
    {
      i      = 0;
      // Each child's bActiveChild is cleared first so that, after the recursive call, it tells
      // whether that child was listed.
      vChild = (Vector) oVal[2];
      for (j=0; j<vChild.size(); j++)
      {
        pdChild = (ParamData) vChild.elementAt( j );
        pdChild.bActiveChild = false;
        getSelectedParams( pdChild, vM, vOpt );
        if (pdChild.bActiveChild)
        {
          i++;
        }
      } // for (j= ...
      // At least one listed child means the selection matters for the rows, so changeValue
      // rebuilds the table when it changes.
      if (i > 0)
      {
        pdCur.bEndNode = false;
      }
    }
    // A multi-value leaf is checked once: if a child under another value has bActiveChild set,
    // switching to that value would change the rows, so it is treated as a non-end node;
    // bEndNodeSet freezes the decision.
    if (pdCur.bEndNode && pdCur.values.size() > 1 && !pdCur.bEndNodeSet)
    {
      pdCur.bEndNodeSet = true;
      if (pdCur.otherValuesBehaveDifferent())
      {
        pdCur.bEndNode = false;
      }
    }

    return;
  }


//------------------------------------------------------------------------------
// Validates name, checks for duplicity, creates profile, and assigns values
// Returns null if OK, or an error message
//
  private String validateName()
//------------------------------------------------------------------------------
  {
    // Returns null after the profile was created, filled, saved and its test started; otherwise a
    // message, and a profile already created on the server is deleted again.
    String      sName     = nameTextField.getText().trim();
    String      sResult   = null;

    if (sName.length() <= 0)
    {
      sResult = "Please enter a name for this connection";

      return sResult;
    }
    // Names over 50 characters are refused; the field is reset to the trimmed text so the user
    // sees what was checked.
    if (sName.length() > 50)
    {
      nameTextField.setText( sName );
      sResult = "Names longer than 50 characters are not supported";

      return sResult;
    }

///////////////////////////////////////////////////////////////////////////////
// Is it duplicate???
///////////////////////////////////////////////////////////////////////////////
    if (lxal.checkDuplicateName( (Folder) lxFld, sName ))
    {
      sResult = "Connection with name " + sName + " already existing in folder " + lxFld.lxFolderName;

      return sResult;
    }

///////////////////////////////////////////////////////////////////////////////
// Check for special characters. No spaces allowed.
///////////////////////////////////////////////////////////////////////////////
    int       i;
    Character cChar;
    boolean   bLetter    = false;
    Vector    vIndices   = new Vector();

    // Every character other than a letter, a digit or '_' is reported by its 1-based position. For
    // example, "my conn!" fails at positions 3 and 8 and yields "Invalid characters at positions
    // 3, 8."
    for (i=0; i<sName.length(); i++)
    {
      cChar   = Character.valueOf( sName.charAt( i ) );
      bLetter = false;
      if (Character.isLetterOrDigit( cChar ) || cChar == '_')
      {
        bLetter = true;
      }
      if (!bLetter)
      {
        vIndices.addElement( "" + (i+1) );
      }
    }
    if (vIndices.size() > 0)
    {
      sResult = "Connection name cannot have space(s) or special characters.\n";
      nameTextField.setText( sName );
      // One bad character gets the singular wording; several get a comma-separated list ending in
      // a period.
      if (vIndices.size() == 1)
      {
        sResult += "Invalid character at position " + (String) vIndices.elementAt( 0 );
      }
      else
      {
        sResult += "Invalid characters at positions " + (String) vIndices.elementAt( 0 );
        for (i=1; i<vIndices.size(); i++)
        {
          sResult += ", " + (String) vIndices.elementAt( i );
        }
        sResult += ".";
      }

      return sResult;
    }

///////////////////////////////////////////////////////////////////////////////
// Create the profile
///////////////////////////////////////////////////////////////////////////////
    prfNew = null;
    // The profile name joins the entered name, LxPortal.PROFILE and the host name with '@'.
    String       sConnProf = sName + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
    // The native template name (index 0) is passed as the profile header whether or not ODBC was
    // chosen.
    String       sHdr      = chActive.getTemplate( 0 );
    String       sPT       = null;
    Object[]     oPT       = null;

    // The template type is the raw value (index 0) of the selected Q_TYPE entry; without a Q_TYPE
    // parameter no profile is created.
    if (pdTemplType != null)
    {
      oPT = (Object[]) pdTemplType.values.elementAt( pdTemplType.iSelected );
      sPT = (String) oPT[ 0 ];
    }
    else
    {
      sResult = "Failed to determine template type for " + sName;
    }
    if (sResult != null)
    {
      return sResult;
    }

    try
    {
      // A server error with code "61" raised here is reported as a name that already exists on the
      // server.
      prfNew = new Profile( sConnProf, false, sHdr, sPT, lxmp );
      if (prfNew == null)
      {
        sResult = "Failed to create connection " + sName;
      }
    }
    catch (JHLException jhle)
    {
      if (lxmp.getErrorInfo() != null && lxmp.getErrorInfo().Code.equals("61"))
      {
        sResult = "Connection " + sName + " already existing on server";
      }
      else
      {
        sResult = "JHLException while creating connection " + sName;

        String sMsg = jhle.getMessage();
        if (sMsg != null && sMsg.length() > 0)
        {
          sResult += "\nError: " + sMsg;
        }
      }
    }
    if (sResult != null)
    {
      // deleteConnProfile returns at once for null, so this also covers a constructor that threw
      // before prfNew was set.
      deleteConnProfile( prfNew );

      return sResult;
    }

    Object[]     oSel      = null;
    String       sVal      = null;
    ParamData    pdWrk     = null;

///////////////////////////////////////////////////////////////////////////////
// Loop through all available rows
///////////////////////////////////////////////////////////////////////////////
    for (i=0; i<vDetails.size(); i++)
    {
      pdWrk = (ParamData) vDetails.elementAt( i );
      if (pdWrk.equals( pdTemplType ))
      {
        continue;
      }
      if (pdWrk.iSelected < 0 || pdWrk.iSelected >= pdWrk.values.size())
      {
        continue;
      }
      oSel = (Object[]) pdWrk.values.elementAt( pdWrk.iSelected );
      if (oSel == null || oSel[0] == null)
      {
        continue;
      }
      sVal = (String) oSel[ 0 ];
      prfNew.setValue( pdWrk.sName, sVal );
// Password values are masked in the debug output.
doDbg("++ setValue: " + pdWrk.sName + " = " + (pdWrk.bPassWord ? "***" : sVal));

    }

///////////////////////////////////////////////////////////////////////////////
// Save profile...
///////////////////////////////////////////////////////////////////////////////
    boolean bOK = false;
    LxmpError lxErr;

    try
    {
      // A false result means the server refused the values; its error text, when present, is
      // appended to the message.
      bOK = prfNew.saveProfile( lxmp );
      if (!bOK)
      {
        lxErr = lxmp.getErrorInfo();
        sResult = "New parameter values not accepted.";
        if (lxErr != null)
        {
          sResult += "\nDetails: " + lxErr.Text;
        }
      }
    }
    catch (JHLException jhle)
    {
      sResult = "JHLException while updating connection " + sName;

      String sMsg = jhle.getMessage();
      if (sMsg != null && sMsg.length() > 0)
      {
        sResult += "\nError: " + sMsg;
      }
    }
    if (sResult != null)
    {
      // Any failure after creation removes the profile from the server again, so no half-built
      // connection remains.
      deleteConnProfile( prfNew );

      return sResult;
    }

///////////////////////////////////////////////////////////////////////////////
// Display wait msg and start progress bar
///////////////////////////////////////////////////////////////////////////////
    testNewConnection( sConnProf );

    // Success here only means the test has started: testNewConnection shows the test card and
    // TestThread reports the outcome later.
    return null;
  }


//------------------------------------------------------------------------------
// Read template data in order to create and display details and get ready
// for retrieving a name
//
  private String prepareScreen3()
//------------------------------------------------------------------------------
  {
    String    sShouldBe   = null;
    String    sError      = null;

    // Path for choices that behave like an operating system: the environment and wait cards are
    // skipped, and the details come from the native template alone.
    sShouldBe = chActive.getTemplate( 0 );
    curTemplate = sShouldBe;
    sError = readTemplate( sShouldBe );
    if (sError != null)
    {
      return sError;
    }

    // The type parameter is fetched from the server only the first time and reused afterwards.
    if (pdTemplOS == null)
    {
      sError = getOsTemplateType( "OS" );
      if (sError != null)
      {
        return sError;
      }
    }
    // readTemplate has just replaced chActive.params, so the type parameter is added again on
    // every call; prepareRows finds it by the name Q_TYPE.
    if (pdTemplOS != null)
    {
      if (chActive.params == null)
      {
        chActive.params = new Vector();
      }
      chActive.params.addElement( pdTemplOS );
    }

    // With no header parameter there is no top row; prepareDetails(false) builds the table from
    // the template parameters and shows the shorter instruction text.
    pdTop  = null;
    prepareDetails( false );

    return null;
  }


//------------------------------------------------------------------------------
// Save user choices... file name is .../ChannelsStore/connmeta.txt
//
  private String saveData(String sName )
//------------------------------------------------------------------------------
  {
    // Returns null when nothing changed, "OK" after a successful save, or an error message;
    // callers turn "OK" into their own text.
    if (anyChanges() == false)
    {
      return null;
    }

    String     sError     = null;
    int        i;
    boolean    bDelete    = false;
    boolean    bRename    = false;
    Vector     vCurrent   = new Vector();

    // The file is rewritten from all choices, not only the changed ones.
    for (i=0; i<chArr.length; i++)
    {
      // The changed flags are reset here, as the lines are generated and before the write result
      // is known.
      chArr[ i ].generateLines( vCurrent );
      chArr[ i ].setValueChanged( false );
    }
    // anyChanges returned true above, so some choice exists and produced at least its ":def" line.
    if (vCurrent.size() <= 0)
    {
      return null; ///// Should not occur, because anyChanges() returned true
    }
    try
    {
      // The new content goes to a ".tmp" file first; a non-zero result from writeFile is treated
      // as failure and leaves the original untouched.
      if (lxmp.writeFile( vCurrent, sName + ".tmp" ) != 0)
      {
        sError = "Failed to save file" + sName + ".tmp";

        return sError;
      }
      // The temporary file replaces the original by a delete followed by a rename, and the rename
      // is tried only when the delete succeeded.
      bDelete = lxmp.deleteFile( sName );
      if (!bDelete)
      {
        sError = "Failed to delete file " + sName;
      }
      else
      {
        bRename = lxmp.renameFileDir( sName + ".tmp", sName );
        if (!bRename)
        {
          sError = "Failed to rename file " + sName;
        }
      }

      // On a failed delete or rename the temporary file is removed again.
      if (sError != null) /////////////////////////////////////////////////////
      {
        lxmp.deleteFile( sName + ".tmp" );
      } //////////////////////////////////////////////////////////////////////

    } // try
    catch (Exception e)
    {
      sError = "Exception while saving file " + sName;
    }

    // "OK" marks success, and the callers compare against that exact string.
    return (sError == null) ? "OK" : sError;
  }


//------------------------------------------------------------------------------
  void traceExit(String sFunc)
//------------------------------------------------------------------------------
  {
  }


//------------------------------------------------------------------------------
// Button handler
//
  public void actionPerformed(ActionEvent ae)
//------------------------------------------------------------------------------
  {
    String     sCmd  = null;

///////////////////////////////////////////////////////////////////////////////
// Do any cell editing if editing was in progress
///////////////////////////////////////////////////////////////////////////////
    if (Screen[1].isShowing())
    {
      // An edit still open in either table is committed first, so typed text reaches the model,
      // the choice or the ParamData before the command validates or saves anything.
      if (jtCard1.isEditing())
      {
        CellEditor cEdit = jtCard1.getCellEditor();
        if( cEdit != null )
        {
          cEdit.stopCellEditing();
        }
      }
    }
    else if (Screen[3].isShowing())
    {
      if (jtCard2.isEditing())
      {
        CellEditor cEdit = jtCard2.getCellEditor();
        if( cEdit != null )
        {
          cEdit.stopCellEditing();
        }

      }
    }
    // Commands are matched case-insensitively against the button labels; "next>" and "<back"
    // include their arrow characters.
    sCmd = ae.getActionCommand();

///////////////////////////////////////////////////////////////////////////////
// *** CANCEL ***
///////////////////////////////////////////////////////////////////////////////
    if (sCmd.equalsIgnoreCase("cancel"))
    {
      String sError = null;
      // A command from a disabled button is ignored.
      if (btnPnl.btnCancel.isEnabled() == false)
      {
        return;
      }

      // Unsaved environment changes trigger a Yes/No prompt; answer 0 saves them before the applet
      // unloads.
      if (anyChanges())
      {
        int iQuest = MessageDialog.yesNoMessage( title, "Environment definitions were changed.\nDo you want to save these changes?" );
        if (iQuest == 0)
        {
          sError = saveData( sFileName );
          if (sError != null && sError.equals("OK"))
          {
            sError = "Changed connection data was saved.";
          }
        }
      }
      // Mode 1 unloads the applet through the desktop listener; the message, if any, is shown
      // first.
      doExit( 1, sError );

      return;
    }

///////////////////////////////////////////////////////////////////////////////
// *** FINISH ***
///////////////////////////////////////////////////////////////////////////////
    if (sCmd.equalsIgnoreCase("finish"))
    {
      if (btnPnl.btnFinish.isEnabled() == false)
      {
        return;
      }

      // saveData returns null when nothing changed, so Finish then closes without a message.
      String  sError = saveData( sFileName );

      if (sError != null && sError.equals("OK"))
      {
        sError = "Changed connection data was saved.";
      }
      doExit( 1, sError );

      return;
    }

///////////////////////////////////////////////////////////////////////////////
// *** NEXT ***
///////////////////////////////////////////////////////////////////////////////
    if (sCmd.equalsIgnoreCase("next>"))
    {
      if (btnPnl.btnNext.isEnabled() == false)
      {
        return;
      }

      int     iIndex  = 0;
      String  sError  = null;

//------------------------------------------------------------------------------
      if (Screen[0].isShowing())
      {
        // The combo box was filled from chEff in order, so its index selects the matching choice.
        iIndex = esbList.getSelectedIndex();
        if (iIndex < 0 || iIndex >= chEff.length)
        {
          return;
        }
        chActive = chEff[ iIndex ];

///////////////////////////////////////////////////////////////////////////////
// Choice: Operation system
///////////////////////////////////////////////////////////////////////////////
        if (chActive.isOSlike())
        {
          // Operating-system-like choices go straight to the details card, which prepareScreen3
          // shows itself; on error the wizard stays on the first card.
          sError = prepareScreen3();
          if (sError != null)
          {
            okMessage( sError );
          }

          return;
        }

///////////////////////////////////////////////////////////////////////////////
// Display available previous choices for this ...
///////////////////////////////////////////////////////////////////////////////
        updateTable( chActive, 0 );
        // Cards were added in order, so next() from the first card shows the environment card.
        cardlayout.next( Sub1Pnl );
        btnPnl.setBackEnabled( true );

        return;
      }

//------------------------------------------------------------------------------
      else if (Screen[1].isShowing())
      {
        // Validates the selected environment and loads the template; any problem is shown and the
        // wizard stays on this card.
        sError = conditionsCard2();
        if (sError != null)
        {
          okMessage( sError );

          return;
        }
//------------------------------------------------------------------------------
// Start polling routine
//
        epb.setVisible(false); 
        // next() from the environment card shows the wait card; the bar stays hidden until
        // prepareCard2 knows the choice's delay.
        cardlayout.next( Sub1Pnl );
        btnPnl.setNextEnabled( false );
        // The buttons stay disabled while DetailsThread runs; prepareCard2 re-enables them through
        // prepareDetails or on its error path.
        enableButtons( false );
        Sub1Pnl.doLayout();
        // The fetch runs off the event thread so the wait card can paint; DetailsThread returns to
        // the environment card when prepareCard2 reports an error.
        DetailsThread  dt = new DetailsThread( this, curTemplate, curEnvironment );
        dt.start();

        return;
      }

//------------------------------------------------------------------------------
      else if (Screen[3].isShowing())
      {
        // The first incomplete mandatory row blocks this step.
        iIndex = mandatoryFieldsPresent();
        if (iIndex >= 0)
        {
          ParamData pd = (ParamData) vDetails.elementAt( iIndex );
          // An error stored for the row's selected value is shown as is; only the generic message
          // also selects the offending row.
          sError = pd.getErrorMsg( -1 );
          if (sError == null)
          {
            sError = "Please give value for mandatory parameter " + pd.sName;
            jtCard2.setRowSelectionInterval( iIndex, iIndex );
          }
          okMessage( sError );

          return;
        }

        // The name card is shown by name because the wait card lies between it and the previous
        // cards.
        cardlayout.show( Sub1Pnl, "Screen[4]" );
        Sub1Pnl.requestFocus();
        nameTextField.requestFocus();

        return;
      }

//------------------------------------------------------------------------------
      else if (Screen[4].isShowing())
      {
        // On success validateName has already switched to the test card; on failure focus returns
        // to the name field.
        sError = validateName();
        if (sError != null)
        {
          okMessage( sError );
          Sub1Pnl.requestFocus();
          nameTextField.requestFocus();
        }

        return;
      }

//------------------------------------------------------------------------------
      return;

    } // next>

///////////////////////////////////////////////////////////////////////////////
// *** BACK ***
///////////////////////////////////////////////////////////////////////////////
    if (sCmd.equalsIgnoreCase("<back"))
    {
      if (btnPnl.btnBack.isEnabled() == false)
      {
        return;
      }

//------------------------------------------------------------------------------
      if (Screen[1].isShowing())
      {
        // Back from the environment card returns to the first card, where Back has nothing to go
        // to.
        cardlayout.previous( Sub1Pnl );
        btnPnl.setBackEnabled( false );
        btnPnl.setNextEnabled( true );

        return;
      }

//------------------------------------------------------------------------------
      if (Screen[2].isShowing())
      {
        // Back from the wait card shows the environment card again.
        cardlayout.previous( Sub1Pnl );
        btnPnl.setNextEnabled( true );

        return;
      }

//------------------------------------------------------------------------------
      if (Screen[3].isShowing())
      {
        String sNextCard = "Screen[1]";
        // OS-like choices skipped the environment card, so Back from the details returns to the
        // first card and Back is disabled there.
        if (chActive.isOSlike() == true)
        {
          btnPnl.setBackEnabled( false );
          sNextCard = "Screen[0]";
        }
        cardlayout.show( Sub1Pnl, sNextCard );
        btnPnl.setNextEnabled( true );

        return;
      }

//------------------------------------------------------------------------------
      if (Screen[4].isShowing() || Screen[5].isShowing())
      {
        // From the name or test card Back returns to the details, with Finish disabled again until
        // another test succeeds.
        cardlayout.show( Sub1Pnl, "Screen[3]" );
        btnPnl.setNextEnabled( true );
        btnPnl.setFinishEnabled( false );
      }

      return;

    } // <back

///////////////////////////////////////////////////////////////////////////////
// *** ADD ***
///////////////////////////////////////////////////////////////////////////////
    if (sCmd.equalsIgnoreCase("add"))
    {
      // A placeholder row goes after the selected row, or at the end when no row or the last row
      // is selected; the returned index becomes the new selection.
      int iRow = chActive.addValue( jtCard1.getSelectedRow() );
      updateTable( chActive, iRow );

      return;
    }

///////////////////////////////////////////////////////////////////////////////
// *** DEL ***
///////////////////////////////////////////////////////////////////////////////
    if (sCmd.equalsIgnoreCase("delete"))
    {
      int iRow = jtCard1.getSelectedRow();
      if (iRow < 0)
      {
        okMessage( "Please select a row to delete" );

        return;
      }
      chActive.removeValue( iRow );
      // After removing the last row the selection moves to the new last row; with no rows left it
      // becomes -1 and updateTable selects nothing.
      if (iRow >= chActive.nrValues())
      {
        iRow = chActive.nrValues() - 1;
      }
      updateTable( chActive, iRow );

      return;
    }

///////////////////////////////////////////////////////////////////////////////
// *** SEARCH ***
///////////////////////////////////////////////////////////////////////////////
    if (sCmd.equalsIgnoreCase("search"))
    {
      // Search results are merged into the choice's rows; performSearch returns a message when
      // nothing new was found.
      String  sError = performSearch();
      if (sError != null)
      {
        okMessage( sError );
      }

      return;
    }

    // Any other command only produces this notice.
    okMessage( "Not yet active." );

    return;
  }


//------------------------------------------------------------------------------
// Adds GUI components to MainPnl
//
  private void addGUI()
//------------------------------------------------------------------------------
  {
    setFont(new Font("Dialog", Font.PLAIN, 12));

    int  x          = getBounds().x;
    int  y          = getBounds().y;
    // 10 pixels are left as margin; AppWidth and AppHeight are read later by the table and card
    // builders, so they must be set before addCards runs.
    AppWidth        = (getBounds().width  - 10);
    AppHeight       = (getBounds().height - 10 );

    MainPnl = new eSwingPanel( new BorderLayout (5, 0), false );
    MainPnl.setBounds( x, y, AppWidth, AppHeight );

    // Sub1Pnl holds all cards and is 30 pixels shorter to leave room for the 25-pixel button
    // panel.
    Sub1Pnl = new eSwingPanel( AppWidth, AppHeight - 30, true );
    cardlayout = new CardLayout( 5, 5 );
    Sub1Pnl.setLayout( cardlayout );
    Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
    MainPnl.add( Sub1Pnl, BorderLayout.CENTER );

    // The button panel has to exist before addCards, which sets its button states, and its
    // listener routes all clicks to actionPerformed.
    btnPnl = new eSwingButPanel();
    btnPnl.setSize( AppWidth, 25 );
    btnPnl.addSwingButPanelListener( this );
    MainPnl.add( btnPnl, BorderLayout.SOUTH );

///////////////////////////////////////////////////////////////////////////////
// Add the various cards to the cardlayout
///////////////////////////////////////////////////////////////////////////////
    addCards( AppWidth - 30, AppHeight - 35 );
    contentPane.add( MainPnl );
  }

 
//------------------------------------------------------------------------------
// Display error messages gathered from the LxmpConnection object
//
  private String reportError(int iMode, String sVal, String sPfx, String sRC )
//------------------------------------------------------------------------------
  {
    String     sMsg   = "";
    String     sDet   = null;
    String     sThing = "environment";

    // Mode 1 names the item a template; every other mode calls it an environment.
    if (iMode == 1)
    {
      sThing = "template";
    }

    if (sRC == null)
    {
      // A caller-supplied reason is used as given; only without one is the connection's last error
      // consulted.
      LxmpError  lxErr  = lxmp.getErrorInfo();

      if (lxErr == null)
      {
        sRC = "invalid specification.";
      }
      else if (lxErr.Comp.equals("LCM"))
      {
        sDet = null;
        String sCode = lxErr.Code;

        // Code 500 from LCM whose details begin with "DB-Library: " shows the first two sentences
        // of the rest on separate lines, so "DB-Library: Login failed. Check user." becomes "Login
        // failed" and "Check user". Otherwise code 500 reports that the target interface is not
        // available.
        if (sCode.equals("500"))
        {
          sDet = "target interface not available";
          if (lxErr.Details != null)
          {
            sMsg = lxErr.Details.Text;
            if (sMsg.startsWith("DB-Library: "))
            {
              // 12 is the length of the "DB-Library: " prefix.
              sMsg = sMsg.substring( 12 );
              StringTokenizer  stz = new StringTokenizer( sMsg, "." );
              if (stz.countTokens() >= 2)
              {
                sDet = stz.nextToken().trim() + "\n";
                sDet += stz.nextToken().trim();

                return "Error while processing " + sThing + " " + sVal + ".\n" + sDet;
              }
            }
          }
        }
        else if (sCode.equals("38") || sCode.equals("106"))
        {
          // For codes 38 and 106 the server's own text becomes the details line.
          sDet = lxErr.Text;
        }
        else if (sCode.equals("66"))
        {
          // Code 66 gets a fixed message without the item name.
          return "Connector interface not available.";
        }
        if (sDet != null) // covers 500, 38, 106
        {
          return "Error while processing " + sThing + " " + sVal + ".\n"
               + "Details: " + sDet;
        }
        // Other LCM codes fall through to the generic form, with the server text as reason.
        sRC = lxErr.Text;
      }
      else
      {
        // Errors from other components use the error object's toString as reason.
        sRC = lxErr.toString();
      }
    }
    // Generic form, for example "IO exception while processing template T." followed by a
    // "Reason:" line.
    sMsg = sPfx + " while processing " + sThing + " " + sVal + ".\n"
         + "Reason: " + sRC;

    return sMsg;
  }


//------------------------------------------------------------------------------
// Find sStr in set vRD
//
  private boolean paramPresent(String sStr, Vector vRD)
//------------------------------------------------------------------------------
  {
    int      i;
    boolean  bFound   = false;

    if (vRD == null || vRD.size() <= 0)
    {
      return bFound;
    }
    // Compares parameter names only; the first match ends the search.
    for (i=0; i<vRD.size(); i++)
    {
      if ((((ParamData) vRD.elementAt( i )).sName).equals( sStr ))
      {
        bFound = true;
        break;
      }
    }

    return bFound;
  }


//------------------------------------------------------------------------------
// Create table from retrieved data
//
  void prepareDetails(boolean bRD)
//------------------------------------------------------------------------------
  {
    // Called after a fetch, from prepareScreen3, and from changeValue when a selection changes the
    // rows. Every call discards the previous table, because makeDetailsScreen creates a new card,
    // table and model before the rows are recomputed.
    int                i;
    int                iTblHt      = 0;
    int                iTblWidth   = 0;
    TableColumnModel   tcMdl       = null;
    TableColumn        tc          = null;

///////////////////////////////////////////////////////////////////////////////
// Rebuild the details screen completely
///////////////////////////////////////////////////////////////////////////////
    makeDetailsScreen( bRD );

//------------------------------------------------------------------------------
// At start we need to extract all details of first level parameters
//
    pdTemplType = null;

    // pdTemplType was cleared just before, so prepareRows, or buildMatrix as fallback, records the
    // Q_TYPE row of the new rows.
    vDetails = prepareRows();

    if (vDetails != null && vDetails.size() > 0)
    {
      // The matrix creates fresh editor components for every row and attaches them to their
      // ParamData.
      objDetails = buildMatrix( vDetails );

///////////////////////////////////////////////////////////////////////////////
// Only if valid object for prompts...
///////////////////////////////////////////////////////////////////////////////
      if (objDetails != null)
      {
        // Preferred height is one row slot per row plus one for the header, plus 12; with row
        // height 21 and the JTable default row margin of 1, five rows give 24 × 6 + 12 = 156.
        iTblHt  = (jtCard2.getRowHeight() + jtCard2.getRowMargin() + 2) * (objDetails.length + 1);
        iTblHt += 12;

        iTblWidth = jsPane2.getWidth();
        // A table taller than the pane gets the height from build time and scrolls instead.
        if (iTblHt > jsPane2.getHeight())
        {
          iTblHt = iCard2Ht;
        }
        jsPane2.setPreferredSize( new Dimension( iTblWidth, iTblHt ) );
      } // if objDetails != ...
    } // vDetails != null ...
    else
    {
      // Without rows, an empty four-column matrix keeps the model consistent.
      objDetails = new Object[0][aHdet.length];
      vDetails   = new Vector();
    }

    tcMdl = jtCard2.getColumnModel();
    // A structure change makes the JTable recreate its columns, which drops widths and editors, so
    // both are set afterwards.
    dtmCard2.fireTableDataChanged();
    dtmCard2.fireTableStructureChanged();
    for (i=0; i<iWidthHdr2.length; i++)
    {
      tc = tcMdl.getColumn( i );
      tc.setPreferredWidth( iWidthHdr2[ i ] );
    }
    // The selection and value columns edit with MyTableCellEditor, which hands out the components
    // stored in objDetails.
    tcMdl.getColumn( 2 ).setCellEditor( new MyTableCellEditor() );
    tcMdl.getColumn( 3 ).setCellEditor( new MyTableCellEditor() );

    jtCard2.doLayout();

    cardlayout.show( Sub1Pnl, "Screen[3]" );
    // Re-enables the buttons that were disabled while DetailsThread ran.
    enableButtons( true );

    if (objDetails == null)
    {
      btnPnl.setNextEnabled( false );
    }

    return;
  }


//------------------------------------------------------------------------------
// Prepare first level (rows) of objDetails
//
  private Vector prepareRows()
//------------------------------------------------------------------------------
  {
    int        i;
    ParamData  pdTF;
    ParamData  pdWrk;

    Vector     vMandatory   = new Vector();
    Vector     vOptional    = new Vector();

    // Row numbering restarts for every rebuild.
    iRowCnt = 0;
    if (pdTop == null)
    {
      // A missing header parameter is expected for OS-like choices; for others a debug message
      // notes it.
      if (chActive.isOSlike())
      {
        ;
      }
      else
      {
        LxmpUtils.DebgMesg("top definition not found");
      }
    }
    else
    {
      // The header parameter, when present, is the first row.
      vMandatory.addElement( pdTop );
      pdTop.iRowIndex = iRowCnt++;
    }

//------------------------------------------------------------------------------
// At start we need to extract all details of first level parameters...
// Include type here !!!
//
    pdTF = chActive.findParam( "Q_TYPE", null );
    // Q_TYPE is recorded as the template type whenever found, but becomes a row only when it
    // offers a real choice; with one value it is used without being shown.
    if (pdTF != null)
    {
      pdTemplType = pdTF;

      if (pdTF.values.size() > 1)
      {
        vMandatory.addElement( pdTF );
        pdTF.iRowIndex = iRowCnt++;
      }
      // Marking it used keeps getSelectedParams from listing it again, and the flags make it a
      // mandatory end node shown with type "*".
      pdTF.bUsed      = true;
      pdTF.bMandatory = true;
      pdTF.sType      = "*";
      pdTF.bEndNode   = true;
    }

    pdWrk = null;
    for (i=0; i<chActive.params.size(); i++)
    {
      // Top-level parameters not yet placed start a walk through their selected values; originals
      // cloned during parsing were marked used by clone and are skipped, while their clones appear
      // as children of other rows.
      pdWrk = (ParamData) chActive.params.elementAt( i );
      if ( pdWrk.bUsed )
      {
        continue;
      }
      getSelectedParams( pdWrk, vMandatory, vOptional );
    } // for (i= ...

//------------------------------------------------------------------------------
// Optional parameters follow the mandatory ones
//
    for (i=0; i<vOptional.size(); i++)
    {
      // Optional rows follow all mandatory ones, numbered on from the last mandatory row.
      pdWrk = (ParamData) vOptional.elementAt( i );
      vMandatory.addElement( pdWrk );
      pdWrk.iRowIndex = iRowCnt++;
    }

    return vMandatory;
  }


//------------------------------------------------------------------------------
// Release references to all collected data
//
  private void removeAllData()
//------------------------------------------------------------------------------
  {
    if (chActive != null)
    {
      chActive = null;
    }
    if (chArr != null)
    {
      // chEff holds the same objects as chArr, so both arrays are cleared element by element
      // before the references are dropped.
      deleteChoices( chArr );
      chArr = null;
    }
    if (chEff != null)
    {
      deleteChoices( chEff );
      chEff = null;
    }
    if (pdTop != null)
    {
      pdTop = null;
    }
    if (pdTemplType != null)
    {
      pdTemplType = null;
    }
    if (pdTemplOS != null)
    {
      pdTemplOS = null;
    }

    return;
  }


//------------------------------------------------------------------------------
// Set data in table and update card...
//
  private void updateTable(UserChoices ch, int iRow)
//------------------------------------------------------------------------------
  {
    String[][] sArr    = null;
    String[]   sHdr    = aHdrs;
    int        iODBC   = 0;

    // Search stays off for a null choice, the state buildTable sets up before any choice exists.
    bSearchEnabled = false;
    if (ch != null)
    {
      sArr  = ch.getValueMatrix();
      iODBC = ch.getODBC();
      // The template mask decides the ODBC box: 2 (ODBC template only) shows it ticked and locked,
      // 3 (both) lets the user choose and restores the last choice, and any other value hides it.
      switch (iODBC)
      {
      case 2:
        jcbODBC.setVisible( true );
        jcbODBC.setSelected ( true );
        jcbODBC.setEnabled( false );
        break;
      case 3:
        jcbODBC.setVisible( true );
        jcbODBC.setSelected( ch.getODBCactive() );
        jcbODBC.setEnabled( true );
        break;
      default:
        jcbODBC.setVisible( false );
        jcbODBC.setSelected( false );
        jcbODBC.setEnabled( false );
      }

      // Operating-system-like choices cannot search for environments.
      if (!ch.isOSlike())
      {
        bSearchEnabled = true;
      }

      // A header, such as one learned by performSearch, names the value column; the description
      // column keeps its title.
      if (ch.getHeader() != null)
      {
        sHdr = new String[2];
        sHdr[0] = aHdrs[ 0 ];
        sHdr[1] = ch.getHeader();
      }
    } // ch ...
    // A missing row matrix becomes an empty two-column one, so the model always gets an array.
    if (sArr == null)
    {
      sArr = new String[0][2];
    }
    bAddEnabled = true;
    // Add is always possible; Delete needs at least one row.
    bDelEnabled = (sArr.length > 0);
    esbAdd.setEnabled( bAddEnabled );
    esbDel.setEnabled( bDelEnabled );
    esbSearch.setEnabled( bSearchEnabled );
    // Edits in the table go through this choice, which rejects unchanged or empty text.
    dtmCard1.setFriend( ch );
    dtmCard1.setDataVector( sArr, sHdr );
    dtmCard1.fireTableDataChanged();

    TableView.calcColumnSizes( jtCard1, iWidthHdr1 );

    // A single row is selected automatically; an index outside the rows, such as -1, leaves no
    // selection.
    if (sArr.length == 1)
    {
      iRow = 0;
    }
    else if (iRow < 0 || iRow >= sArr.length)
    {
      return;
    }
    jtCard1.setRowSelectionInterval( iRow, iRow );
    TableView.scrollToVisible( jtCard1, iRow, 0 );

    return;
  }


//------------------------------------------------------------------------
// To display an error/warning
//
  void okMessage(String sMesg)
//------------------------------------------------------------------------
  {
    MessageDialog.okMessage( title, sMesg );

    return;
  }


//------------------------------------------------------------------------------
// Create layout. Contains all screens
//
  private void addCards(int w1, int h1)
//------------------------------------------------------------------------------
  {
    String     s1            = "This wizard will guide you through the process of creating connections.\n"
                             + "The first step is to select a connector type. When selected, "
                                  + "a previously defined environment can be chosen.\n"
                             + "Upon request, the wizard will search for available environments on the target server.\n"
                             + "If necessary, you can edit one of the available choices or manually enter your choice.\n"
                             + "Once the environment is defined, the wizard will search for all known relevant parameter "
                                  + "values necessary to build a valid connection.";

    ImageMsgPanel  imp1          = new ImageMsgPanel( null, s1, w1, 150 );
    eSwingPanel    esbNewSCard   = null;
    JPanel         esbNewNCard   = null;
    JPanel         esbNewACard   = null;
    JPanel         esbNewCCard   = null;
    eSwingPanel    esbListPnl    = null;
    JPanel         esbNewPnl     = null;
    JPanel         esbNewPnl1    = null;

///////////////////////////////////////////////////////////////////////////////
// Card1 ********************************************
///////////////////////////////////////////////////////////////////////////////
    esbNewSCard = new eSwingPanel( false );
    // Cards are registered under the names "Screen[0]" to "Screen[5]"; the first three are added
    // in order so next and previous move between them, while the others are reached with show by
    // name.
    Screen[0] = esbNewSCard;
    esbNewSCard.add( imp1, BorderLayout.NORTH );

    esbListPnl = new eSwingPanel( new FlowLayout( FlowLayout.CENTER, 10, 10 ), false );
    esbListPnl.setSize( w1, 60 );
    JLabel  lab = new eSwingLabel(  "Available Connector Types", 140, 23 );
    esbListPnl.add( lab );
    esbList = new eSwingComboBox( 120, 23 );
    esbListPnl.add( esbList );

    esbNewSCard.add( esbListPnl, BorderLayout.CENTER );

///////////////////////////////////////////////////////////////////////////////
// Card2 ********************************************
///////////////////////////////////////////////////////////////////////////////
    String     s3       = "Use the Search button to find new environments.  They will be added to already known environments.\n"
                        + "For new environments: add a convenient description. Make any change to description or value as required.";

    ImageMsgPanel  imp2 =  new ImageMsgPanel( null, s3, w1 - 10, 80 );

    esbNewNCard = new JPanel( new BorderLayout( 5, 5 ) );
    Screen[1] = esbNewNCard;
    esbNewNCard.add( imp2, BorderLayout.NORTH );

    esbNewPnl  = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 5 ));
    esbNewPnl1 = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 5 ) );
    esbNewPnl1.setSize( w1, 30 );

    // Visibility and enabled state of this box are set per choice by updateTable.
    jcbODBC = new eSwingCheckBox( "Use ODBC", false );
    jcbODBC.setToolTipText( "Use ODBC instead of native interface." );
    esbNewPnl.add( jcbODBC );

    esbSearch = new eSwingButton( "Search" );
    esbSearch.setToolTipText( "Search for new environment(s)" );
    esbSearch.addActionListener( this );
    esbNewPnl1.add( esbSearch );

    esbAdd = new eSwingButton( "Add" );
    esbAdd.setToolTipText( "Add a row manually" );
    esbAdd.addActionListener( this );
    esbNewPnl1.add( esbAdd );

    esbDel = new eSwingButton( "Delete" );
    esbDel.setToolTipText( "Delete selected environment" );
    esbDel.addActionListener( this );
    esbNewPnl1.add( esbDel );

    JPanel esbNewPnlD = new JPanel( new BorderLayout( 0, 0 ) );
    esbNewPnlD.add( esbNewPnl, BorderLayout.WEST );
    esbNewPnlD.add( esbNewPnl1, BorderLayout.EAST );

    JPanel esbNewPnl2 = new JPanel();

    // Creates the environment table and its model inside esbNewPnl2.
    buildTable( esbNewPnl2 );

    esbNewNCard.add( esbNewPnl2, BorderLayout.CENTER );
    esbNewNCard.add( esbNewPnlD, BorderLayout.SOUTH );

///////////////////////////////////////////////////////////////////////////////
// Card3 ********************************************
///////////////////////////////////////////////////////////////////////////////
    busyPnl = new eSwingPanel( new BorderLayout( 10, 10 ), false );

    String     s4       = "A request is sent to the server to fetch parameter values for the specified environment. "
                        + "This process can take some time depending on the type of interface being investigated. "
                        + "When ready, you will see the retrieved parameter settings and you can make further selections.\n\n\n"
                        + "Please wait...";
    ImageMsgPanel  imp4 = new ImageMsgPanel( null, s4, w1 - 50, 125 );
    busyPnl.add( imp4, BorderLayout.NORTH );

    JPanel pnl1 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    // Status line of the wait card; prepareCard2 writes progress text into it.
    wraplabel = new WrappingLabel( " " );
    wraplabel.setSize( w1 - 50, 40 );
    pnl1.add( wraplabel );
    busyPnl.add( pnl1, BorderLayout.SOUTH );

    JPanel pnl2 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    // Progress bar of the wait card, driven by the "sg2" timer.
    epb = new eSwingProgressBar( 300, 25 );
    epb.setStepColor( Color.blue );
    pnl2.add( epb );
    busyPnl.add( pnl2, BorderLayout.CENTER );

    // Added after the first two cards, so the cards sit in step order.
    Screen[2] = busyPnl;

///////////////////////////////////////////////////////////////////////////////
// Add cards to Sub1Pnl now
///////////////////////////////////////////////////////////////////////////////
    Sub1Pnl.add( "Screen[0]", esbNewSCard );
    Sub1Pnl.add( "Screen[1]", esbNewNCard );
    Sub1Pnl.add( "Screen[2]", busyPnl );

///////////////////////////////////////////////////////////////////////////////
// Card4 ********************************************
///////////////////////////////////////////////////////////////////////////////
    makeDetailsScreen( true );

///////////////////////////////////////////////////////////////////////////////
// Card5 ********************************************
///////////////////////////////////////////////////////////////////////////////
    s3 = "The final step is to enter a name for this connection. Thereafter, click the Next button. The entered name will be checked for uniqueness.\n"
       + "When everything is OK, the connection will be created and tested.";
    // The details card was added just before by makeDetailsScreen, ahead of this name card.
    imp2 =  new ImageMsgPanel( null, s3, w1, 90 );
    imp2.setLayout( new FlowLayout( FlowLayout.CENTER ) );

    esbNewCCard = new eSwingPanel( false );
    Screen[4] = esbNewCCard;
    esbNewCCard.add( imp2, BorderLayout.NORTH );

    JPanel  esbNewNamPnl = new JPanel( new FlowLayout( FlowLayout.CENTER, 10, 5 ) );
    lab = new eSwingLabel( "Connection Name" );
    esbNewNamPnl.add( lab );

    nameTextField = new eSwingTextField( "", 120,23 );
    nameTextField.setToolTipText( "Enter a name for this connection" );
    esbNewNamPnl.add( nameTextField );

    esbNewCCard.add( esbNewNamPnl, BorderLayout.CENTER );
    Sub1Pnl.add( "Screen[4]", esbNewCCard );

///////////////////////////////////////////////////////////////////////////////
// Card6 ********************************************
///////////////////////////////////////////////////////////////////////////////
    esbNewACard = new eSwingPanel( new BorderLayout( 10, 10 ), false );

    String     s5       = "A request is sent to the server to validate the specified parameter values. "
                        + "This process can take some time depending on the type of interface being investigated. "
                        + "When the target interface doesn't respond within 60 seconds, the test will prematurely terminated.";
    ImageMsgPanel  imp6 = new ImageMsgPanel( null, s5, w1 - 50, 75 );
    esbNewACard.add( imp6, BorderLayout.NORTH );

    // Status text of the test card; TestThread replaces it with the test result.
    eslWait = new ImageMsgPanel( null, "Please wait...", w1 - 50, 55 );
    esbNewACard.add( eslWait, BorderLayout.CENTER );

    JPanel pnl3 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    pnl3.setPreferredSize( new Dimension( w1 - 50, 150) );

    // Progress bar of the test card, set to 60 steps by testNewConnection and driven by the "tst1"
    // timer.
    epbTst = new eSwingProgressBar( 300, 25 );
    epbTst.setStepColor( Color.blue );
    pnl3.add( epbTst );
    esbNewACard.add( pnl3, BorderLayout.SOUTH );

    Screen[5] = esbNewACard;
    Sub1Pnl.add( "Screen[5]", esbNewACard );

    // The wizard starts on the first card with all navigation disabled; init enables Next once the
    // connector list is filled.
    cardlayout.first( Sub1Pnl );
    btnPnl.setBackEnabled( false );
    btnPnl.setNextEnabled( false );
    btnPnl.setFinishEnabled( false );
  }


//------------------------------------------------------------------------------
  private void  buildParamDetails()
//------------------------------------------------------------------------------
  {
    int   iWidth  = AppWidth;
    // Leaves 115 pixels of the card for the instruction text and spacing.
    int   iHeight = Sub1Pnl.getHeight() - 75 - 40;

    jpCard2 = new JPanel( new BorderLayout() );
    dtmCard2 = new ParamModel( this );
    // Columns 2 and 3 are drawn by ParamRenderer, which returns the component stored in the cell;
    // the other columns use the default renderer.
    jtCard2  = new JTable( dtmCard2 )
    {
      // Selection and value cells are drawn by their own components
      public TableCellRenderer getCellRenderer(int iRow, int iCol)
      {
        if (iCol >= 2)
        {
          return new ParamRenderer( ConnWizard.this );
        }

        return super.getCellRenderer( iRow, iCol );
      }
    };

    // Column widths are set by prepareDetails from iWidthHdr2 instead of being stretched by the
    // table.
    jtCard2.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    jtCard2.setPreferredScrollableViewportSize( new Dimension( iWidth - 50, iHeight ) );
    jtCard2.getTableHeader().setReorderingAllowed( false );
    jtCard2.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    jtCard2.setCellSelectionEnabled( false );
    jtCard2.setRowSelectionAllowed( true );
    jtCard2.setEditingRow( 0 );
    jtCard2.setRowHeight( 21 );

    // Ensures the model has a matrix to read before any rows exist.
    if (objDetails == null)
    {
      objDetails = new Object[0][aHdet.length];
    }

    jsPane2 = new JScrollPane( jtCard2 );
    jsPane2.setPreferredSize( new Dimension( iWidth - 50, iHeight ) );
    jsPane2.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    jsPane2.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
    jpCard2.add( jsPane2, BorderLayout.CENTER );

    // Kept as the fallback height for prepareDetails.
    iCard2Ht  = iHeight;

    return;
  }


//------------------------------------------------------------------------------
// Data collection thread task...
// returns null if OK or an error msg to display (do not throw the card)
//
  String prepareCard2(String sTemp, String sCur)
//------------------------------------------------------------------------------
  {
    // Runs on DetailsThread: asks the server for the environment's details, parses the indented
    // name=value lines into a ParamData tree under chActive.params, adds children that are missing
    // under some values, and rebuilds the details card. Returns null on success or a message that
    // DetailsThread shows before returning to the environment card.
    int      iDelay       = 0;
    String[] sArr         = null;
    String   sTFile       = null;
    String   sError       = null;

//------------------------------------------------------------------------------
// Polling data
//
    myCursor = LxPortal.LxCursor;
    // The choice's delay, at most 60 seconds, becomes the number of progress steps, and a
    // one-second "sg2" timer advances the bar while the request runs; a delay of 0 starts no
    // timer.
    iDelay   = chActive.getDelay();
    if (iDelay > 0)
    {
      eTmr = new eTimer( "sg2", 1000 );
      eTmr.addTimerListener( this );
      epb.reset();
      epb.setStep(iDelay);
      iTmrActive = 0;
      eTmr.start();
      epb.setVisible(true);
    }
    // A wait cursor is shown for the duration of the request; the portal cursor saved above is
    // restored afterwards.
    fr.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    try
    {
      // The server answers with the name of a file holding the detail lines, or "#empty#" when the
      // environment has no details.
      sTFile = lxmp.LCM_GetEnvironmentDetails( sTemp, sCur );
      if (sTFile == null)
      {
        sError = reportError( 2, sCur, "LXMP error", null );
      }
      else if (sTFile.equals("#empty#"))
      {
        // A single null line lets the later "no data" check pass while the parsing loop skips it,
        // so only template parameters remain.
        sArr = new String[1];
        sArr[0] = null;

        sError = null;
        // The type parameter is fetched once per choice and cached on it; getOsTemplateType writes
        // pdTemplOS, so the old value is saved and put back.
        if (chActive.pdTemplType == null)
        {
          ParamData pdOld = pdTemplOS;
          sError = getOsTemplateType( sTemp );
          if (sError != null)
          {
            reportError( 2, sCur, "LXMP error", null );
          }
          else
          {
            chActive.pdTemplType = pdTemplOS;
          }
          pdTemplOS = pdOld;
        }
        // Added to params so prepareRows finds it by the name Q_TYPE.
        if (chActive.pdTemplType != null)
        {
          pdTemplType = chActive.pdTemplType;
          if (chActive.params == null)
          {
            chActive.params = new Vector();
          }
          chActive.params.addElement( chActive.pdTemplType );
        }
      }
      else
      {
        // Otherwise each line of the file becomes one array element.
        sArr = LxmpUtils.fileReadintoString( lxmp, sTFile );
      }
    }
    catch (IOException ioe)
    {
      sError = reportError( 2, sCur, "IO exception", ioe.getMessage() );
    }
    catch (JHLException jhle)
    {
      sError = reportError( 2, sCur, "JHL exception", jhle.getMessage() );
    }
    // The cursor and the timer are reset on every path before the result is checked; setComplete
    // fills the bar.
    if (myCursor != null)
    {
      fr.setCursor( myCursor );
      myCursor = null;
    }
    if (eTmr != null)
    {
      eTmr.stop();
      eTmr = null;
      epb.setComplete();
    }

    // An empty answer is treated as an error as well.
    if (sError == null && (sArr == null || sArr.length <= 0))
    {
      sError = "Failed to fetch environment data for " + sCur;
    }
    if (sError != null)
    {
      // After an error Back and Cancel work again but Next stays off; DetailsThread then shows the
      // message, enables Next and returns to the environment card.
      enableButtons( true );
      btnPnl.setNextEnabled( false );

      return sError;
    }

    wraplabel.setTextValue( "Parameters and values retrieved, storing internally" );
    wraplabel.doLayout();

    int          iX          = 0;
    Object[]     oVal        = null;
    ParamData    pdParent    = null;
    String       sVal        = "?";
    String       sName       = "";
    ParamData    pdCur       = null;
    Vector       pdL         = new Vector();
    ParamData    pdC         = null;
    ParamData    pdC2        = null;
    ParamData    pdC3        = null;
    Vector       vCur        = null;
    int          i1, i2, iC;

//----------------------------------------------------------------------------
// Put the header parameter with the current environment as top row
//
    sVal = chActive.getHeader();
    if (sVal == null)
    {
      sVal = "???";
    }
    // The header parameter gets the environment as an added value; being marked used, prepareRows
    // places it as top row while getSelectedParams leaves it out.
    pdTop = chActive.findParam( sVal, null );
    if (pdTop != null)
    {
      pdTop.addValue( sCur );
      pdTop.bUsed = true;
      pdTop.sType = "*";
    }
    else
    {
      LxmpUtils.DebgMesg("top definition not found: sVal = " + sVal + "; curName = " + sCur);
    }

//------------------------------------------------------------------------------
// Init parent/child vectors
//
    vHierarchy.removeAllElements();
    // vAllParams starts again from the template parameters; every ParamData created while parsing
    // appends itself.
    vAllParams.removeAllElements();
    for (iX=0; iX<chActive.params.size(); iX++)
    {
      vAllParams.addElement( chActive.params.elementAt( iX ) );
    }

    // pdL holds, per level, the node that opened that level; cPrev is the level reached by the
    // lines so far.
    char cFirst   = 0;   // level of the current line
    char cPrev    = 0;   // current level in the parent stack
    char cStart   = 0;

    for (iX=0; iX<sArr.length; iX++)
    {
      sVal = sArr[ iX ];
      if (sVal == null)
      {
        continue;
      }
      cStart  = sVal.charAt(0);
      cFirst  = 0;
      // A leading control character gives the line's level and is dropped: codes 0x0B, 0x0C and
      // 0x0E mean levels 4, 5 and 6, and other codes below a space are themselves the level, so
      // code 1 is level 1. Lines without one are level 0.
      if (cStart < ' ')
      {
        sVal   = sVal.substring( 1 );
        cFirst = cStart;
        if (cFirst >= 0x0B)
        {
          switch (cFirst)
          {
          case 0x0B: cFirst = 4;
            break;
          case 0x0C: cFirst = 5;
            break;
          case 0x0E: cFirst = 6;
            break;
          default:
            break;
          }
        }
      }
      // Spaces around name and value are trimmed.
      sVal = sVal.trim();
      doDbg("++ input [" + (int) cFirst + ", " + (int) cPrev + "] - " + sVal);

      // Lines without '=' or with nothing before it are skipped.
      i1 = sVal.indexOf( '=' );
      if (i1 <= 0) // No '=', ignore
      {
        LxmpUtils.DebgMesg( "SysView line skipped [separator = missing]: " + sArr[ iX ] );

        continue;
      }
      // The name is the text before the first '='; the rest is the raw value, possibly followed by
      // a description after the character with code 25.
      sName = sVal.substring( 0, i1 );
      sVal  = sVal.substring( i1 + 1 );

      // Going up a level: the node that opened that level becomes the previous node, the stack is
      // cut back to that depth (keeping at least the root), and the parent becomes the entry one
      // level up, or none at level 0. With stack [A, B, C] and a level-1 line, the previous node
      // is B, the stack becomes [A] and the parent is A.
      if (cFirst < cPrev)
      {
        pdC = (ParamData) pdL.elementAt( cFirst );
        i1    = cFirst;
        if (cFirst == 0)
        {
          i1 = 1;
        }
        for ( ; pdL.size() > i1 ; )
        {
          pdL.removeElement( pdL.lastElement() );
        }
        cPrev = cFirst;
        pdParent = null;
        if (cPrev > 0)
        {
          pdParent = (ParamData) pdL.elementAt( cPrev - 1 );
        }
      }
      // Looks the name up, preferring the previous node when it has that name; a name unknown to
      // the template becomes a new parameter with attribute "?", which marks it special so it is
      // not listed as a row.
      pdCur  = chActive.findParam( sName, pdC );
      if (pdCur == null)
      {
        pdCur = new ParamData( sName, null, "?", "?" );
        chActive.params.addElement( pdCur );
      }
      if (cFirst == cPrev)
      {
        // Same level and same name as the previous line means another value of that parameter, so
        // consecutive "DB=X" and "DB=Y" lines build a two-entry list.
        if (pdCur.equals( pdC ))
        {
          pdC.addValue( sVal );
doDbg("+1 param [" + (int) cFirst + ", " + (int) cPrev + "] - pdCur: " + pdC);

          continue;
        }
        // At the top level a new name starts a new root: it gets the value and replaces the stack
        // with itself.
        if (pdParent == null)
        {
          pdC = pdCur;
          pdC.addValue( sVal );
doDbg("+2 param [" + (int) cFirst + ", " + (int) cPrev + "] - pdCur: " + pdC);

          if (cFirst == 0 && pdL.size() > 0)
          {
            pdL.removeAllElements();
          }
          pdL.addElement( pdC );

          continue;
        }
      }
      if (pdParent != null)
      {
        // Under a parent, a child of the parent's last value with this name is reused and gets the
        // value.
        pdC2 = pdParent.findChild( sName );
        if (pdC2 != null)
        {
          pdC = pdC2;
          pdC.addValue( sVal );
doDbg("+1V param [" + (int) cFirst + ", " + (int) cPrev + "] - pdCur:    " + pdC);
doDbg("+2V param [" + (int) cFirst + ", " + (int) cPrev + "] - pdParent: " + pdParent);

          continue;
        }
      }

//------------------------------------------------------------------------------
// child is not known, create it
// cFirst points level of child, obtain sName, and create a clone here
//
      pdC2 = (ParamData) pdCur.clone();
      pdC2.iLevel = cFirst;
      pdC2.addValue( sVal );
doDbg("+3 param [" + (int) cFirst + ", " + (int) cPrev + "] - pdCur:    " + pdC);
doDbg("+4 param [" + (int) cFirst + ", " + (int) cPrev + "] - pdChild:  " + pdC2);

      // Going down a level: the previous node becomes the parent and the copy is pushed as the
      // node that opened the new level.
      if (cFirst > cPrev)
      {
        pdParent = pdC;
doDbg("+5 param [" + (int) cFirst + ", " + (int) cPrev + "] - pdParent: " + pdParent);

        pdL.addElement( pdC2 );
        cPrev = cFirst;
      }
      // The copy is attached to the parent's last value, the one read most recently, and becomes
      // the previous node for the next line.
      pdParent.addChild( pdC2 );
      pdC = pdC2;
doDbg("+6 param [" + (int) cFirst + ", " + (int) cPrev + "] - pdCur:    " + pdC);
doDbg("+7 param [" + (int) cFirst + ", " + (int) cPrev + "] - pdParent: " + pdParent);
      // Parent and child names are recorded so other values of the same parent can get this child
      // too; special and ERROR parameters are not recorded.
      if (!pdC2.bSpecial && !pdC2.sName.equals("ERROR"))
      {
        buildHierarchy( pdParent.sName, pdC2.sName ); // Fill hierarchy
      }

    } // for (iX=...

//------------------------------------------------------------------------------
// At this moment, we have a list of parameters and its children. They are stored
// as follows:
//    ParamData -> Object [] (value, display, Vector(children)) -> Vector(children)
// Now add from vHierarchy the children that are missing under a value
//
    for (i1=0; i1<vAllParams.size(); i1++)
    {
      // Every parameter starts with its first value selected, replacing the selection of the last
      // added value that addValue left.
      pdC = (ParamData) vAllParams.elementAt( i1 );
      pdC.iSelected = 0;

      // A parameter that received no value and is not placed yet gets a blank one so it can be
      // shown; a mandatory one also becomes editable so the user can type its value.
      if (pdC.values.size() <= 0 && !pdC.bUsed)
      {
        pdC.addValue( " " );

        if (pdC.bMandatory)
        {
          pdC.bEditable = true;
        }
      }

      // Child names recorded under this parameter's name anywhere in the parsed data.
      vCur = getHierarchy( pdC.sName );
      if (vCur == null)
      {
        continue;
      }

      // iterate over these children
      for (i2=0; i2<vCur.size(); i2++)
      {
        sVal = (String) vCur.elementAt( i2 );
        for (iC=0; iC<pdC.values.size(); iC++)
        {
          oVal = (Object[]) pdC.values.elementAt( iC );
          // Values whose children already include this name are left alone; values without it get
          // a blank copy below.
          if (oVal == null || oVal[2] == null ||
              !paramPresent( sVal, (Vector) oVal[2]))
          {
            ;
          }
          else
          {
doDbg("++ " + sVal + " already child of " + pdC.sName);

            continue;
          }
//------------------------------------------------------------------------------
// fetch the child element from the ParamData set
//
          pdC2 = chActive.findParam( sVal, null );
          // Names that are neither template nor parsed parameters have nothing to copy.
          if (pdC2 == null)
          {
doDbg("+8 param [" + sVal + "]; not found for " + pdC.sName);
            continue;
          }

//------------------------------------------------------------------------------
// clone it here
//
doDbg("++ " + sVal + " added to " + pdC.sName);
          // Example: DB has values X and Y, and only X had a USER child in the data, so Y gets a
          // blank USER copy one level below DB.
          pdC3 = (ParamData) pdC2.clone();
          pdC3.iLevel = pdC.iLevel + 1;
          pdC3.addValue( " ");
          // A mandatory child that could not get a value marks both the copy and this value of the
          // parent with an error; setError keeps any earlier message.
          if (pdC3.bMandatory)
          {
            pdC3.setError( "No value for mandatory parameter " + sVal + " could be determined."
                         + "\nPlease adjust selection for " + pdC.sName + ".", 0 );
            pdC.setError( "Invalid selection [no value for parameter " + pdC3.sName + "]", iC );
          }
          // First child of this value: its child list is created.
          if (oVal[2] == null)
          {
            oVal[2] = new Vector();
          }
          ((Vector) oVal[2]).addElement( pdC3 );
        } // for (iC= ... pdC.values
      } // for (i2= ... vCur
    } // for (i1= ... values

//------------------------------------------------------------------------------
// Add clear option, if necessary...
//
    for (i1=0; i1<vAllParams.size(); i1++)
    {
      pdC = (ParamData) vAllParams.elementAt( i1 );
      // Optional parameters with a choice of values get a "<clear>" entry; booleans, mandatory and
      // special ones do not.
      if (pdC.bIsBoolean || pdC.bMandatory || pdC.bSpecial)
      {
        continue;
      }
      if (pdC.values == null || pdC.values.size() <= 1)
      {
        continue;
      }
      pdC.addClearValue();
    } // for (i1= ... values


//------------------------------------------------------------------------------
// If here, then OK return...
//
    prepareDetails( true );

    // Reached after prepareDetails(true) rebuilt the details card with the retrieved data and the
    // longer instruction text.
    return null;
  }  // prepareCard2


//------------------------------------------------------------------------------
// To delete a new profile in case of an error
//
  void deleteConnProfile(Profile prfDel)
//------------------------------------------------------------------------------
  {
    // A null profile means nothing was created, so there is nothing to delete.
    if (prfDel == null)
    {
       return;
    }

    boolean  bDel = true;
    String   sMsg = null;

    try
    {
      // A false result or an exception counts as failure; failures are written to the portal log,
      // not shown to the user.
      bDel = prfDel.deleteProfile( lxmp );
      if (!bDel)
      {
        sMsg = "Delete connection failed";
      }
    }
    catch (JHLException jhle)
    {
      sMsg = "JHLException while deleting connection " + prfDel.getProfileName();
      String msg = jhle.getMessage();

      if (msg != null && msg.length() > 0)
      {
        sMsg += " [error: " + msg + "]";
      }
    }
    if (sMsg == null)
    {
      return;
    }

///////////////////////////////////////////////////////////////////////////////
// Either delete was not true or an exception occurred
///////////////////////////////////////////////////////////////////////////////
    LxPortal.writeLog( prfDel, "failed to delete connection profile " + prfDel.getProfileName(), 1 );

    return;
  }


//------------------------------------------------------------------------------
// Debug output hook for user choices; does nothing
//
  private void printChoices(String sTit, UserChoices[] ucArr)
//------------------------------------------------------------------------------
  {
  }


//------------------------------------------------------------------------------
// To destroy an UserChoices array
//
  private void deleteChoices(UserChoices[] ucArr)
//------------------------------------------------------------------------------
  {
    int    i;

    // Clears the slots in place; the UserChoices objects themselves are left to the garbage
    // collector.
    for (i=0; i<ucArr.length; i++)
    {
      ucArr[ i ] = null;
    }

    return;
  }


//------------------------------------------------------------------------------
  private void doExit(int iMode, String sMsg)
//------------------------------------------------------------------------------
  {
    // The connection is closed before anything else, so anyChanges reports false from here on.
    if( lxmp != null )
    {
      lxmp.closeLxmpConnection();
      lxmp = null;
    }
    removeAllData();
    if (sMsg != null)
    {
      LxmpUtils.DebgMesg( sMsg );
      okMessage( sMsg );
    }
    // Mode 0 marks a failed init instead of unloading; other modes unload this applet through the
    // desktop listener.
    if (iMode == 0)
    {
      setInitFailed();

      return;
    }

    edtl.unloadContent( appletIndex );
  }


//------------------------------------------------------------------------------
// Read the parameter definitions of a template into chActive.params
// Returns null if OK, or an error message
//
  private String readTemplate(String sTmpl)
//------------------------------------------------------------------------------
  {
    String     sError     = null;
    String     sTFile     = null;

    try
    {
      // The server returns the name of a file with the template's parameter rows, or null, in
      // which case reportError reads the error details.
      sTFile = lxmp.LCM_GetTemplate( sTmpl );
      if (sTFile == null)
      {
        sError = reportError( 1, sTmpl, "LXMP error", null );

        return sError;
      }
      // sError holds the file content here, not an error.
      sError = LxmpUtils.fileReadString( lxmp, sTFile );
    }
    catch (IOException ioe)
    {
      sError = reportError( 1, sTmpl, "IO exception", ioe.getMessage() );

      return sError;
    }
    catch (JHLException jhle)
    {
      sError = reportError( 1, sTmpl, "JHL exception", jhle.getMessage() );

      return sError;
    }

    // Empty content is reported as a failed retrieval.
    if ((sError == null || sError.length() <= 0))
    {
      sError = "Failed to retrieve data of template " + sTmpl;

      return sError;
    }

    // Replaces the choice's parameter list, so everything parsed into the previous list is
    // dropped.
    chActive.params = storeTemplateParams( sError );

    return null;
  }


//------------------------------------------------------------------------------
// Return list of children of parent, or null
//
  private Vector getHierarchy(String sParent)
//------------------------------------------------------------------------------
  {
    int    i;
    Vector vRet   = null;

    // Linear search by parent name; the returned Vector is the live child list, not a copy.
    for (i=0; i<vHierarchy.size(); i++)
    {
      if (((String) ((Object[]) vHierarchy.elementAt( i ))[0]).equals( sParent ))
      {
        vRet = (Vector) ((Object[]) vHierarchy.elementAt( i ))[1];
        break;
      }
    }

    return vRet;
  }


//------------------------------------------------------------------------------
// Fetch the template types of the active choice into pdTemplOS
// Returns null if OK, or an error message
//
  private String getOsTemplateType(String sName)
//------------------------------------------------------------------------------
  {
    // Uses the native template whatever the ODBC setting; sName only appears in the messages.
    String      sTmpl   = chActive.getTemplate( 0 );
    String      sError  = null;
    String      sTFile  = null;
    String      sTyp    = null;
    String[]    sArr    = null;
    ParamData   pdTF    = null;
    char[]      aC      = new char[1];

    try
    {
      sTFile = lxmp.LCM_GetTypeByTemplate( sTmpl );
      if (sTFile == null)
      {
        sError = "Failed to retrieve template types for " + sName;
      }
      else
      {
        sArr = LxmpUtils.fileReadintoString( lxmp, sTFile );
        // Exactly one line is expected; no line or several lines count as no type.
        if (sArr == null || sArr.length != 1)
        {
          sError = "No template type available for " + sName;
        }
        else
        {
          // The types on that line are separated by the character with code 1.
          aC[0] = 1;
          String sDel       = new String(aC);
          StringTokenizer  stz        = new StringTokenizer( sArr[ 0 ], sDel );
          int              iCount     = 0;
          int              iTok;
      
          if ((iCount=stz.countTokens()) > 0)
          {
            // The first type becomes the parameter's initial value and each further one is
            // appended; addValue selects what it adds, so after the loop the last type is
            // selected.
            sTyp = stz.nextToken().trim();
            pdTF = new ParamData( "Q_TYPE", sTyp, "?", "?" );
            for (iTok=1; iTok<iCount; ++iTok)
            {
              pdTF.addValue( stz.nextToken().trim() );
            }
          }
          else
          {
            sError = "Template type missing for " + sName;
          }
          // Set even when the line held no tokens, which leaves pdTemplOS null.
          pdTemplOS = pdTF;
        }
      } // sTFile != null
    } // try
    catch (IOException ioe)
    {
      sError = "IOException while retrieving template types for " + sName;
      String sMsg = ioe.getMessage();
      if (sMsg != null && sMsg.length() > 0)
      {
        sError += "\nError: " + sMsg;
      }
    }
    catch (JHLException jhle)
    {
      sError = "JHLException while retrieving template types for " + sName;
      String sMsg = jhle.getMessage();
      if (sMsg != null && sMsg.length() > 0)
      {
        sError += "\nError: " + sMsg;
      }
    }

    return sError;
  }


//------------------------------------------------------------------------------
// Standard destructor
//
  public void destroy()
//------------------------------------------------------------------------------
  {
    // Restores the cursor if a request was still pending.
    if (myCursor != null)
    {
      fr.setCursor( myCursor );
      myCursor = null;
    }
    if( lxmp != null )
    {
      lxmp.closeLxmpConnection();
      lxmp = null;
    }
    removeAllData();
    // Releases the folder lock taken in init and re-enables the wizard's tool entry.
    lxFld.setFolderLocked( false );
    ToolObj.setToolEnabled( ToolObj.TOOL_CONWIZ, true );
  }


//------------------------------------------------------------------------------
// Perform search => look for new values
// If data is available, we receive a list of static values
//
  private String performSearch()
//------------------------------------------------------------------------------
  {
    String         sError     = null;
    String         sPrfx      = null;
    String         sHdr       = null;
    String         sTFile     = null;
    String[]       sArr       = null;
    StringTokenizer stz        = null;
    char[]         aC         = new char[1];
    int            iODBC      = 0;

///////////////////////////////////////////////////////////////////////////////
// Check ODBC setting, if active then set template type
///////////////////////////////////////////////////////////////////////////////
    iODBC = 0;
    // The same ODBC rule as in conditionsCard2 decides which template is searched.
    if (jcbODBC.isEnabled() && jcbODBC.isSelected())
    {
      iODBC = 1;
    }
    chActive.setODBCactive( iODBC );

    sHdr = chActive.getTemplate( iODBC );

///////////////////////////////////////////////////////////////////////////////
// Search for values
///////////////////////////////////////////////////////////////////////////////
    try
    {
      // The server returns the name of a file with environment lines, or null.
      sTFile = lxmp.LCM_GetEnvironmentValues( sHdr );
      if (sTFile == null)
      {
        // Null without error details means nothing was found.
        if (lxmp.getErrorInfo() == null)
        {
          sError = "No environment for " + chActive.sDisplay + " could be determined";

          return sError;
        }
        sError = reportError( 0, sHdr, "LXMP error", null );

        return sError;
      }
      sArr = LxmpUtils.fileReadintoString( lxmp, sTFile );
    }
    catch (IOException ioe)
    {
      sError = reportError( 0, sHdr, "IO exception", ioe.getMessage() );

      return sError;
    }
    catch (JHLException jhle)
    {
      sError = reportError( 0, sHdr, "JHL exception", jhle.getMessage() );

      return sError;
    }
    if (sArr == null || sArr.length <= 0)
    {
      sError = "No definitions found";

      return sError;
    }

///////////////////////////////////////////////////////////////////////////////
// Lines may start with the header name followed by '='
///////////////////////////////////////////////////////////////////////////////
    stz = new StringTokenizer( sArr[ 0 ], "=" );
    // If the first line has a "name=" prefix, the name becomes the choice's header and that prefix
    // is cut from every line by length. For example "SERVER=PROD1", then the character with code
    // 25, then "Production" gives header SERVER, value PROD1 and description Production.
    if (stz.countTokens() > 1)
    {
      sHdr = stz.nextToken().trim();
      chActive.setHeader( sHdr );
      sPrfx = sHdr + "=";
    }

///////////////////////////////////////////////////////////////////////////////
// Set environment values; value and description are separated by 0x19
///////////////////////////////////////////////////////////////////////////////
    int      i;
    int      iAdded  = 0;
    String   sEnv;
    String   sDescr;

    // Value and description are separated by the character with code 25.
    aC[ 0 ] = (char) 25;
    String sDel = new String( aC );
    int          iDel;
    for (i=0; i<sArr.length; i++)
    {
      sEnv = sArr[ i ];
      if (sPrfx != null)
      {
        sEnv = sEnv.substring( sPrfx.length() );
      }
      sEnv   = sEnv.trim();
      sDescr = null;
      // A separator at position 0 is not treated as a split, so the whole text stays the value.
      iDel  = sEnv.indexOf( sDel );
      if (iDel > 0)
      {
        sDescr = sEnv.substring( iDel + 1 );
        sEnv   = sEnv.substring( 0, iDel );
      }
      // addValue skips values already present and supplies "Environment n" for a missing
      // description.
      if (chActive.addValue( sEnv, sDescr ))
      {
        ++iAdded;
      }
    } // for (i=0; i<sArr.length; i++)
    // If every value was known already, the table is left as it was.
    if (iAdded <= 0)
    {
      sError = "No new environments detected.";

      return sError;
    }
    // -1 leaves no row selected unless exactly one row exists.
    updateTable( chActive, -1 );

    return null;
  }  // performSearch


//------------------------------------------------------------------------------
  public void timerTicked(String sTimer)
//------------------------------------------------------------------------------
  {
    // Read once into a local because the threads set eTmr to null when their wait ends; a tick
    // arriving after that is ignored.
    eTimer tmr = eTmr;
    if (tmr == null)
    {
      return;
    }

    // The timer's name picks the bar: "sg2" belongs to the details fetch, any other name to the
    // profile test.
    if (sTimer.equals("sg2"))
    {
      // A full bar stops the timer; otherwise the tick count becomes the new bar position.
      if (epb.isComplete())
      {
        tmr.stop();
        return;
      }
      iTmrActive++;
      epb.progress(iTmrActive);
    }
    else // timer tst1
    {
      if (epbTst.isComplete())
      {
        tmr.stop();
        return;
      }
      iTmrActive++;
      epbTst.progress(iTmrActive);
    }
  }


//------------------------------------------------------------------------
// Debug output hook for the details list; does nothing
//
  private void printDetails()
//------------------------------------------------------------------------
  {
  }


//------------------------------------------------------------------------
// For debugging
//
  void doDbg(String sMsg)
//------------------------------------------------------------------------
  {
    if (bDebugState == true)
    {
      LxmpUtils.ConsMesg( sMsg );
    }

    return;
  }


//------------------------------------------------------------------------------
//  Enable / disable buttons before and after start of investigation
//
  private void enableButtons(boolean bOn)
//------------------------------------------------------------------------------
  {
    btnPnl.setBackEnabled( bOn );
    btnPnl.setNextEnabled( bOn );
    btnPnl.setCancelEnabled( bOn );
    // Disabling records the current Add, Delete and Search states so re-enabling restores them;
    // calls therefore need to alternate between false and true.
    if (!bOn)
    {
      bAddEnabled    = esbAdd.isEnabled();
      bDelEnabled    = esbDel.isEnabled();
      bSearchEnabled = esbSearch.isEnabled();
      esbAdd.setEnabled( false );
      esbDel.setEnabled( false );
      esbSearch.setEnabled( false );
    }
    else
    {
      esbAdd.setEnabled( bAddEnabled );
      esbDel.setEnabled( bDelEnabled );
      esbSearch.setEnabled( bSearchEnabled );
    }
    btnPnl.doLayout();

    return;
  }


//------------------------------------------------------------------------------
// Show the test card and test the new connection profile in a separate thread
//
  private void testNewConnection(String sProf)
//------------------------------------------------------------------------------
  {
    // The "tst1" timer ticks once per second, and its 60 steps match the 60-second limit named on
    // the test card; TestThread starts it.
    eTmr = new eTimer("tst1", 1000);
    eTmr.addTimerListener(this);
    epbTst.reset();
    epbTst.setStep(60);

    // All navigation is off until TestThread finishes and enables what fits the outcome.
    btnPnl.setBackEnabled( false );
    btnPnl.setNextEnabled( false );
    btnPnl.setCancelEnabled( false );
    btnPnl.setFinishEnabled( false );
    cardlayout.show( Sub1Pnl, "Screen[5]" );
    Sub1Pnl.doLayout();

    TestThread tt = new TestThread( this, sProf );
    tt.start();

    return;
  }


//------------------------------------------------------------------------------
// To read in user choices
//
  private UserChoices[] makeChoices(String sFile) throws IOException
//------------------------------------------------------------------------------
  {
    BufferedReader  br;
    String          sData;
    String          sCode;
    StringTokenizer stz;
    Vector          vTmp   = null;
    UserChoices     ch     = null;
    String          sAno   = null;
    String          sAno2  = null;
    String          sAno3  = null;
    String          sCAT   = null;
    String          sT1    = null;
    String          sF     = null;
    int             i;

    // Returns null without a connection, without the file or without any definition; init treats
    // null as no choices.
    if (lxmp == null)
    {
      return null;
    }
    br = lxmp.getFile(sFile);
    if (br == null)
    {
      return null;
    }

    vTmp = new Vector();
    while ((sData = br.readLine()) != null)
    {
      // Lines are split at ';', and StringTokenizer drops empty fields, so an empty field moves
      // the following fields forward.
      stz = new StringTokenizer(sData, ";");
      i   = stz.countTokens();
      // Lines with fewer than three fields are skipped.
      if (i < 3)
      {
        continue;
      }
      sCode = stz.nextToken().trim();
      sAno  = stz.nextToken().trim();
      // ":val;value;description" adds an environment row to the most recent definition; such a
      // line before any definition is ignored.
      if (sCode.equals(":val"))
      {
        if (ch != null)
        {
          ch.addValue( sAno, stz.nextToken() );
        }
      }
      else if (sCode.equals(":def") && i >= 6)
      {
        // ":def;flag;delay;header;display;native template;ODBC template" starts a new choice, in
        // the field order generateLines writes; the ODBC template is optional, so
        // ":def;0;30;HOST;Name;T1" has none.
        sF    = null;
        sAno2 = stz.nextToken().trim();
        sAno3 = stz.nextToken().trim();
        sCAT  = stz.nextToken().trim();
        sT1   = stz.nextToken().trim();
        if (i > 6)
        {
          sF = stz.nextToken().trim();
        }
        // The constructor takes the fields in a different order: display, flag, header, native
        // template, ODBC template, delay.
        ch = new UserChoices( sCAT, sAno, sAno3, sT1, sF, sAno2 );
        vTmp.addElement( ch );
      }
    }
    lxmp.closeFile(br);
    i = vTmp.size();
    if (i <= 0)
    {
      return null;
    }
    UserChoices[] ucArr = new UserChoices[ i ];
    for (i=0; i<ucArr.length; i++)
    {
      ch = (UserChoices) vTmp.elementAt( i );
      // Loading used addValue, which sets the changed flag, so flags are cleared to make a freshly
      // loaded file count as unchanged.
      ch.setValueChanged( false );
      ucArr[ i ] = ch;
    }

    return ucArr;
  }


  public void finalize()
  {
    removeAllData();
  }


//------------------------------------------------------------------------------
// If there are any changes ....
//
  private boolean anyChanges()
//------------------------------------------------------------------------------
  {
    int      i;
    boolean  bAny   = false;

    // With the connection closed nothing can be saved, so the answer is false.
    if (lxmp != null)
    {
      for (i=0; i<chArr.length; i++)
      {
        if (chArr[ i ].valueChanged())
        {
          bAny = true;
          break;
        }
      }
    }

    return bAny;
  }


//-----------------------------------------------------------------------------
  public void init()
//-----------------------------------------------------------------------------
  {
    String         sError     = null;
    int            i          = 0;

//-----------------------------------------------------------------------------
    edtl = getDesktopListener();
    // Index used by doExit to unload this applet.
    appletIndex = getIndex();
    title = super.getTitle();
    setStyle( title );
    contentPane = getContentPane();

//-----------------------------------------------------------------------------
// Adjust column widths to the available width
//
    if (getBounds().width-10 > 440)
    {
      // On wider applets the static width arrays are rescaled to the usable width less 70 and 30
      // pixels; at 510 pixels the environment columns become {119, 311}.
      calcMaxWidth( iWidthHdr1, getBounds().width - 10 - 70 );
      calcMaxWidth( iWidthHdr2, getBounds().width - 10 - 30 );
    }

//-----------------------------------------------------------------------------
    fr       = LxPortal.parentFrame;
    lxal     = getTreeMenuPane();
    lxFld    = lxal.getCurrentSelection();
    // The current folder stays locked while the wizard runs; destroy and the early exit below
    // release it.
    lxFld.setFolderLocked( true );
    setFolder( lxFld );

///////////////////////////////////////////////////////////////////////////////
// Debugging state
///////////////////////////////////////////////////////////////////////////////
    bDebugState = DEBUG_ACTIVE;
    if ( !bDebugState )
    {
      bDebugState |= LsPars.DEBUG_MODE;
    }

///////////////////////////////////////////////////////////////////////////////
// Check user status
///////////////////////////////////////////////////////////////////////////////
    OutPost        op         = lxal.getOutPost( lxFld );
    sError = null;
    // The wizard refuses to start when the folder's OutPost has no user ID, inside the Recycle
    // Bin, or on folder types other than 0, 8 and 13.
    if  (op != null && op.fetchUserID() == null)
    {
      sError = "Connect to remote server first before starting " + title;
    }
    else if( lxFld.getPrevParent() != null )
    {
      sError = "Connections cannot be added to objects in Recycle Bin";
    }
    else
    {
      switch( ((Folder) lxFld).getFolderType() )
      {
        case 0:
        case 8:
        case 13:
        break;
        default:
          sError = "Connections cannot be added to current node";
      }
    }
    if( sError != null )
    {
      // The lock taken above is released before the early exit.
      lxFld.setFolderLocked( false );
      doExit( 0, sError );

      return;
    }

///////////////////////////////////////////////////////////////////////////////
// Make lxmp here,have a list of available templates; if empty give msg, exit
///////////////////////////////////////////////////////////////////////////////
    lxmp  = new LxmpConnection( op );
    // A connection built from the OutPost without a user ID is replaced by a default connection.
    if ((lxmp.getUserID() == null))
    {
      lxmp = new LxmpConnection();
    }

///////////////////////////////////////////////////////////////////////////////
// Any exception while opening the connection ends the wizard
///////////////////////////////////////////////////////////////////////////////
    try
    {
      // A false result or any exception ends the wizard through doExit(0).
      if (!(lxmp.openLxmpConnection()))
      {
        doExit( 0, "Failed to open LXMP connection" );

        return;
      }
    }
    catch (Exception xcp)
    {
      doExit( 0, "Exception while opening LXMP connection [" + xcp.getMessage() + "]" );

      return;
    }

///////////////////////////////////////////////////////////////////////////////
// Prepare user choices
///////////////////////////////////////////////////////////////////////////////
    try
    {
      // The choices file is read with a leading "/"; read errors and an empty result both end the
      // wizard.
      chArr = makeChoices( "/" + sFileName );
    }
    catch (IOException ioe)
    {
      doExit( 0, "Exception while reading " + sFileName + "." );

      return;
    }
    if (chArr == null)
    {
      doExit( 0, "No choices available" );

      return;
    }

///////////////////////////////////////////////////////////////////////////////
// Now find available templates
///////////////////////////////////////////////////////////////////////////////
    String[]       sArr     = null;

    try
    {
      sArr = TemplateList.getTemplates( lxmp );
    }
    catch (JHLException jhle)
    {
      doExit( 0, "Exception while retrieving templates [" + jhle.getMessage() + "]" );

      return;
    }
    if( sArr == null )
    {
      doExit( 0, "No template definitions available" );

      return;
    }
    // Each server template marks the first choice naming it, setting that choice's native or ODBC
    // bit.
    for (i=0; i<sArr.length; i++)
    {
      setTemplate( sArr[ i ] );
    }
    i = 0;
    // Choices with no template found are left out; chEff is sized by this counting pass and filled
    // by the next one, keeping file order.
    for (int j=0; j<chArr.length; j++)
    {
      if (chArr[ j ].isActive())
      {
        ++ i;
      }
    }
    if (i <= 0)
    {
      doExit( 0, "No choices available" );

      return;
    }
    chEff = new UserChoices[ i ];
    i = 0;
    for (int j=0; j<chArr.length; j++)
    {
      UserChoices ch = chArr[ j ];
      if (ch.isActive())
      {
        chEff[ i++ ] = ch;
      }
    }
    // An empty four-column matrix gives the details model something to read before any fetch.
    objDetails = new Object[0][aHdet.length];

///////////////////////////////////////////////////////////////////////////////
// Ready, create GUI and add values
///////////////////////////////////////////////////////////////////////////////
    addGUI();
    for (i=0; i<chEff.length; i++)
    {
      // Items are added in chEff order, which actionPerformed relies on.
      esbList.addItem( chEff[ i ].sDisplay );
    }

    // Next becomes usable only now, after the list is filled.
    btnPnl.setNextEnabled( true );
    btnPnl.setFinishEnabled( false );
    doLayout();

    return;
  }


//------------------------------------------------------------------------------
  void traceEntry(String sFunc)
//------------------------------------------------------------------------------
  {
  }


//------------------------------------------------------------------------------
// Build screen4 and add; not update!
//
  private void makeDetailsScreen(boolean bRD)
//------------------------------------------------------------------------------
  {
    String  sMesg  = null;

    // The previous details card is removed so the new one can be added under the same name.
    if (paramPnl != null)
    {
      Sub1Pnl.remove( paramPnl );
    }
    int     iW  = AppWidth - 30;

//------------------------------------------------------------------------------
// Add details screen; message depends on whether retrieved data is shown
//
    paramPnl = new eSwingPanel( new BorderLayout( 10, 10 ), false );
    sMesg = "Please select or enter all mandatory parameter values.\n"
          + "When applicable, select or edit optional parameter values.";

    // Without retrieved data the instruction text is shorter.
    if (!bRD)
    {
      sMesg = "When necessary, enter parameter values.";
    }
    ImageMsgPanel  imp3 = new ImageMsgPanel( null, sMesg, iW - 50, 50 );
    paramPnl.add( imp3, BorderLayout.NORTH );

    // Creates a new table, model and scroll pane each time, replacing jtCard2, dtmCard2 and
    // jsPane2.
    buildParamDetails();
    paramPnl.add( jpCard2, BorderLayout.CENTER );

    // Screen[3] points at the new card, which actionPerformed checks with isShowing.
    Screen[3] = paramPnl;
    Sub1Pnl.add( "Screen[3]", paramPnl );

    return;
  }


//------------------------------------------------------------------------------
// Mark the choice that uses this template
//
  private void setTemplate(String sTmpl)
//------------------------------------------------------------------------------
  {
    int  i  = 0;

    for (i=0; i<chArr.length; i++)
    {
      // A template name marks at most one choice: the first whose native or ODBC name matches.
      if (chArr[ i ].markTemplate( sTmpl ))
      {
        break;
      }
    }

    return;
  }


//------------------------------------------------------------------------------
// Build the cell matrix of the details table from the parameter list
//
  private Object[][] buildMatrix(Vector vWork)
//------------------------------------------------------------------------------
  {
    int           iX, iY, iZ;
    String        sName;
    ParamData     pdWrk;
    Object[]      oVal        = null;
    // One row per parameter, with the four columns of aHdet.
    Object[][]    oo          = new Object[ vWork.size() ][ aHdet.length ];

//------------------------------------------------------------------------------
// vWork is parameter list; each row gets its own editing widgets
//
    for (iX=0; iX<vWork.size(); ++iX)
    {
      pdWrk = (ParamData) vWork.elementAt( iX );

      doDbg(" +1 buildMatrix.iX = " + iX + ": " + pdWrk);

      sName = pdWrk.sName;
      // When prepareRows found no Q_TYPE, a Q_TYPE row met here is shown as "Interface" and
      // becomes the template type; otherwise its name is shown as is.
      if (pdTemplType == null)
      {
        if (sName.equals("Q_TYPE"))
        {
          sName = "Interface"; /////
          pdTemplType = pdWrk;
        }
      }
      // Type column: "+" for mandatory, "-" for optional, "*" for the header and type rows.
      oo[ iX ][ 0 ] = pdWrk.sType;
      oo[ iX ][ 1 ] = sName;

      oVal = null;
//------------------------------------------------------------------------------
// Get the currently selected value, if any
//
      if (pdWrk.values.size() <= 0 || pdWrk.iSelected < 0 || pdWrk.iSelected >= pdWrk.values.size())
      {
        ;
      }
      else
      {
        // The selected value triple, or null without a valid selection.
        oVal = (Object[]) pdWrk.values.elementAt( pdWrk.iSelected );
      }

//------------------------------------------------------------------------------
// Create the value editor of the matching kind
//
      if (pdWrk.bPassWord)
      {
        // Password rows get a password field holding the raw value, so the value column shows it
        // masked.
        pdWrk.jpfValue = new JPasswordField( "" );
        pdWrk.jpfValue.setPreferredSize( new Dimension( iWidthHdr2[3], 23 ) );
        pdWrk.jpfValue.setEditable( true );
        if (oVal != null)
        {
          pdWrk.jpfValue.setText( (String) oVal[0] );
        }
        oo[ iX ][ 3 ] = pdWrk.jpfValue;
      }
      else
      {
        // Other rows get a text field with the display text; the "<clear>" entry shows as blank.
        pdWrk.jtfValue = new JTextField( "" );
        pdWrk.jtfValue.setPreferredSize( new Dimension( iWidthHdr2[3], 23 ) );
        if (oVal != null)
        {
          sName = (String) oVal[ 1 ];
          if (sName.equals("<clear>"))
          {
            sName = " ";
          }
          pdWrk.jtfValue.setText( sName );
        }

//------------------------------------------------------------------------------
// In general an editable field; not for mandatory system values, values
// with errors and booleans
//
        boolean bEditable = pdWrk.bEditable;
        // A parameter already marked editable stays so; otherwise it becomes read-only when
        // mandatory with a system value, when its selected value carries an error, or when
        // boolean, and editable in all other cases. The verdict is stored on the parameter.
        if (!bEditable) // only decided once
        {
          bEditable = true;
          if (oVal != null && pdWrk.bMandatory && pdWrk.bSystemValue)
          {
            bEditable = false;
            ;
          }
          else if (pdWrk.getErrorMsg( -1 ) != null)
          {
            bEditable = false;
            ;
          }
          else if (pdWrk.bIsBoolean)
          {
            bEditable = false;
          }
          pdWrk.bEditable = bEditable;
        }
        pdWrk.jtfValue.setEditable( bEditable );
        oo[ iX ][ 3 ] = pdWrk.jtfValue;
      }

//------------------------------------------------------------------------------
// Several values: show a selection list; a single system value is shown as text
//
      oo[ iX ][ 2 ] = "";
      if (oVal != null)
      {
        // Several values get a combo box of display texts, with the selection mirroring iSelected;
        // bEditable is turned off so the value column is read-only and changes go through the
        // list.
        if (pdWrk.values.size() > 1)
        {
          iZ = 0;
          pdWrk.bEditable = false;
          pdWrk.jcbList  = new eSwingComboBox( 100, 23 );

          for (iY=0; iY<pdWrk.values.size(); ++iY)
          {
            oVal = (Object[]) pdWrk.values.elementAt( iY );
            doDbg(" +3 buildMatrix.iY = " + iY + ": " + ((String) oVal[1]));

            pdWrk.jcbList.addItem( (String) oVal[1] );
            ++iZ;
          }
          if (pdWrk.iSelected >= 0)
          {
            pdWrk.jcbList.setSelectedIndex( pdWrk.iSelected );
          }
          oo[ iX ][ 2 ] = pdWrk.jcbList;
        }
        else if (!pdWrk.bPassWord) // no passwd & single val
        {
          // A single system value is shown as plain text in the selection column; a single user
          // value leaves that column empty.
          if (pdWrk.bSystemValue)
          {
            oo[ iX ][ 2 ] = (String) oVal[ 1 ];
          }
        }
      }
    } // for (iX=...

    return oo;
  }


//------------------------------------------------------------------------------
// Debug output hook for the cell matrix; does nothing
//
  private void printMatrix(Object[][] oo1)
//------------------------------------------------------------------------------
  {
  }

 
//------------------------------------------------------------------------------
// First build the table; data will be filled in later
//
  private void buildTable(JPanel p)
//------------------------------------------------------------------------------
  {
    int     iTblWidth  = AppWidth;
    // Height left for the table after the message, the buttons and spacing.
    int     iTblHeight = Sub1Pnl.getHeight() - 65 - 30 - 80;

    dtmCard1 = new MyTableModel( this );
    jtCard1 = new JTable( dtmCard1 );

    jtCard1.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    jtCard1.setPreferredScrollableViewportSize( new Dimension( iTblWidth - 50, iTblHeight ) );
    jtCard1.getTableHeader().setReorderingAllowed( false );
    jtCard1.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    jtCard1.setCellSelectionEnabled( false );
    jtCard1.setRowSelectionAllowed( true );
    jtCard1.setEditingRow( 0 );

    // Fills the table with no rows and the default headers before any choice exists.
    updateTable( null, -1 );

    JScrollPane  aScrollPane = new JScrollPane( jtCard1 );
    aScrollPane.setPreferredSize( new Dimension( iTblWidth - 50, iTblHeight - 30 ) );
    aScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    aScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

    p.add( aScrollPane );

    return;
  }


//------------------------------------------------------------------------------
// Debug output hook for the hierarchy; does nothing
//
  private void printHierarchy()
//------------------------------------------------------------------------------
  {
  }


//------------------------------------------------------------------------------
// ===============> To store choices and editable values <=====================
//
  class UserChoices
//------------------------------------------------------------------------------
  {
    String        sDisplay;       // Will appear in selection list of available choices
    private String[]      sTempl   = new String[2];        // Native and ODBC template names
    /**
     * Environment rows as String[2] {value, description}; the table shows them as description,
     * then value.
     */
    private Vector        vEnv     = new Vector();
    private String        sHdr;
    private int           iOSlike; // 1 if the choice behaves like an operating system (no environment list)
    private int           iCount; // bitmask of templates found: 1 = native, 2 = ODBC
    private int           iDelay; // expected duration in seconds of a details request
    private boolean       bChanged; // true if an editable value changed
    /**
     * Last ODBC state set by setODBCactive; updateTable restores the box from it when both
     * templates exist.
     */
    private boolean       activeODBC;
// Non-private variables used in conjunction with choice Operating System
    ParamData pdTemplType;
    /**
     * Current template parameter list; readTemplate replaces it, and prepareCard2 adds parsed
     * parameters to it.
     */
    public Vector params;

    public void setHeader( String sVal )
    {
      sHdr = sVal;

      return;
    }

    public String getHeader()
    {

      return sHdr;
    }


//------------------------------------------------------------------------
// nr of values in environment set
    public int nrValues()
    {

      return vEnv.size();
    }


//------------------------------------------------------------------------
// Only String values are accepted
    public boolean setValue(Object oBj, int iRow, int iCol)
//------------------------------------------------------------------------
    {
      // Row and column come from the environment table; anything outside its rows or two columns
      // is refused.
      if (iRow < 0 || iRow >= vEnv.size())
      {
        return false;
      }
      if (iCol < 0 || iCol > 1)
      {
        return false;
      }
      // Only String input is taken.
      if ((oBj instanceof String) == false)
      {
        return false;
      }

      String[]  sV0 = (String[]) vEnv.elementAt( iRow );
      String[]  sV1 = new String[2];

      String sNewVal = ((String) oBj).trim();
      // Empty text is refused, so a row's value or description cannot be cleared.
      if (sNewVal.length() <= 0)
      {
        return false;
      }
      // Table columns are swapped relative to storage, so column 0 maps to index 1 and column 1 to
      // index 0. Typing "Live" into column 0 of row {"PROD1", "Production"} gives {"PROD1",
      // "Live"}.
      int iAlt = iCol^1;
      // Unchanged text returns false, so the table model keeps its cell and the changed flag stays
      // as is.
      if (sV0[ iAlt ].equals(sNewVal))
      {
        return false;
      }

      sV1[0] = sV0[0];
      sV1[1] = sV0[1];
      sV1[iAlt] = sNewVal;

      // A new array replaces the row instead of the old one being changed in place.
      vEnv.setElementAt( sV1, iRow );
      bChanged = true;

      return true;
    }


//------------------------------------------------------------------------
    public boolean valueChanged()
//------------------------------------------------------------------------
    {

      return bChanged;
    }


//------------------------------------------------------------------------
    public String toString()
//------------------------------------------------------------------------
    {
      StringBuffer sb = new StringBuffer( "c = " );
 
      sb.append( iCount );
      sb.append( "; #v = " );
      sb.append( vEnv.size() );
      sb.append( "; d = " );
      sb.append( sDisplay );
      sb.append( "; t1 = " );
      sb.append( sTempl[0] );
      sb.append( "; t2 = " );
      sb.append( sTempl[1] );

      return  sb.toString();
    }


//------------------------------------------------------------------------------
    public UserChoices(String sDisp, String sCnt, String sHdr, String sT1, String sT2, String sDel)
//------------------------------------------------------------------------------
    {
      sDisplay = sDisp;
      this.sHdr = sHdr;
      if (this.sHdr == null)
      {
        this.sHdr = "";
      }

///////////////////////////////////////////////////////////////////////////////
// Name of template -> may not be null
///////////////////////////////////////////////////////////////////////////////
      sTempl[0] = sT1;
      // Missing template names become "", so markTemplate and generateLines can use them without
      // null checks; markTemplate ignores empty names, so "" never matches.
      sTempl[1] = sT2;
      if (sT1 == null)
      {
        sTempl[0] = "";
      }
      if (sT2 == null)
      {
        sTempl[1] = "";
      }

///////////////////////////////////////////////////////////////////////////////
// Template mask, OS flag and delay (default 30, at most 60)
///////////////////////////////////////////////////////////////////////////////
      iCount = 0;
      // Only the text "1" makes the choice OS-like; the template mask starts empty and is filled
      // by markTemplate.
      if (sCnt != null && sCnt.equals("1"))
      {
        iOSlike = 1;
      }
      // A missing or non-numeric delay leaves -1, which becomes the default 30; values above 60
      // are cut to 60, so "90" gives 60 and "abc" gives 30.
      iDelay  = -1;
      try
      {
        iDelay  = Integer.parseInt( sDel );
      }
      catch (NumberFormatException nfe)
      {
        ;
      }
      if (iDelay < 0)
      {
        iDelay = 30;
      }
      else if (iDelay > 60)
      {
        iDelay = 60;
      }

    }  // Constructor


//------------------------------------------------------------------------
// may return null if nothing set in this object
    public String[][] getValueMatrix()
//------------------------------------------------------------------------
    {
      if (vEnv.size() <= 0)
      {
        return null;
      }

      int       i;
      String[]  sV;

      // Returns the rows as description first and value second, the order of the table columns.
      String[][] sRet = new String[vEnv.size()][2];
      for (i=0; i<vEnv.size(); i++)
      {
        sV = (String[]) vEnv.elementAt( i );
        sRet[i][0] = sV[1];
        sRet[i][1] = sV[0];
      }

      return sRet;
    }


//------------------------------------------------------------------------
// returns template mask: 0=none, 1=native, 2=ODBC, 3=both
    public int getODBC()
//------------------------------------------------------------------------
    {

      return iCount;
    }


//------------------------------------------------------------------------
// Returns true if the choice behaves like an operating system
    public boolean isOSlike()
//------------------------------------------------------------------------
    {
      if (iOSlike == 0)
      {
        return false;
      }

      return true;
    }


//------------------------------------------------------------------------------
// Check given named template; if found set its bit in the template mask;
// return true if found (else false)
//
    public boolean markTemplate(String sName)
//------------------------------------------------------------------------------
    {
      boolean  bRet = false;

      // Empty names match nothing.
      if (sName == null || sName.length() <= 0)
      {
      }
      else
      {
        // The native name is checked first, so a name equal to both sets only bit 1; with native
        // "T1" and ODBC "T2" both found on the server, the mask becomes 3.
        if (sTempl[0].equals( sName ))
        {
          iCount |= 1;
          bRet   = true;
        }
        else if (sTempl[1].equals( sName ))
        {
          iCount |= 2;
          bRet   = true;
        }
      }

      return bRet;
    }


//------------------------------------------------------------------------
// add empty value after the given row
    public int addValue(int iRow)
//------------------------------------------------------------------------
    {
      int iRet  = 0;

      String[] sNew = new String[2];
      sNew[0] = "<give description and value>";
      sNew[1] = "";
      // With three rows, selection 0 inserts the placeholder at 1, while selection 2 or no
      // selection appends it at 3.
      if (iRow < 0 || iRow >= (vEnv.size()-1))
      {
        vEnv.addElement( sNew );
        iRet = vEnv.size() - 1;
      }
      else
      {
        iRet = iRow + 1;
        vEnv.insertElementAt( sNew, iRet );
      }
      bChanged = true;

      return iRet;
    }


//------------------------------------------------------------------------
    public boolean addValue(String sVal, String sNew)
//------------------------------------------------------------------------
    {
      int       i;
      String[]  sT;
      String[]  sV;
      boolean   bRet = true;

      sT = new String[2];
      sT[0] = sVal;
      sT[1] = sNew;

      // A value already present, compared exactly, is not added again and the method returns
      // false.
      for (i=0; bRet == true && i<vEnv.size(); i++)
      {
        sV = (String[]) vEnv.elementAt( i );
        if (sV[0].equals( sVal ))
        {
          bRet = false;
        }
      }
      if (bRet)
      {
        // A blank description is replaced by "Environment n" with the lowest n not used as a
        // description; trying 1 to size is enough because, if all of those are taken, size + 1
        // must be free. With "Environment 1" and "Environment 2" present, the new row gets
        // "Environment 3".
        if (sNew == null || sNew.trim().length() <= 0)
        {
          int iNr = 1;
          while (iNr <= vEnv.size())
          {
            if (isFreeNumber( iNr ))
            {
              break;
            }
            ++iNr;
          }
          sT[ 1 ] = "Environment " + iNr;
        }
        vEnv.addElement( sT );
        bChanged = true;
      }

      return bRet;
    }


//------------------------------------------------------------------------
// Copies of values will have the same NAME !!!!
public ParamData findParam(String sWork, ParamData pd)
//------------------------------------------------------------------------
{
  int        i;

  // A parameter passed in that already carries the name is returned directly, which lets
  // prepareCard2 keep the previous node.
  if (pd != null && pd.sName.equals(sWork))
  {
    return pd;
  }
  if (params == null)
  {
    return null;
  }

  ParamData  pd2 = null;

  // Otherwise the first parameter in the list with that name wins; copies made by clone share the
  // name but are not placed in this list.
  for (i=0; i<params.size(); i++)
  {
    pd2 = (ParamData) params.elementAt( i );
    if (sWork.equals( pd2.sName ))
    {
      pd = pd2;
      break;
    }
  }
  // The loop index tells whether the loop stopped on a match.
  if (i < params.size())
  {
    return pd2;
  }

  return null;
}


//------------------------------------------------------------------------
    public boolean removeValue(int iRow)
//------------------------------------------------------------------------
    {
      if (iRow < 0 || iRow >= vEnv.size())
      {
        return false;
      }
      vEnv.removeElementAt( iRow );
      bChanged = true;

      return true;
    }


//------------------------------------------------------------------------
    public void removeValue(String sVal)
//------------------------------------------------------------------------
    {
      int       i;
      String[]  sV;

      // Every row with this value is removed, back to front so the remaining indices stay valid.
      for (i=vEnv.size()-1; i>=0; i--)
      {
        sV = (String[]) vEnv.elementAt( i );
        if (sV[0].equals( sVal ))
        {
          vEnv.removeElementAt( i );
          bChanged = true;
        }
      }

      return;
    }


//------------------------------------------------------------------------------
// Remember whether the ODBC template is used (iBool != 0)
//
    public void setODBCactive(int iBool)
//------------------------------------------------------------------------------
    {
      if (iBool == 0)
      {
        activeODBC = false;
      }
      else
      {
        activeODBC = true;
      }

      return;
    }


//------------------------------------------------------------------------------
// Return true if ODBC active
//
    public boolean getODBCactive()
//------------------------------------------------------------------------------
    {

      return activeODBC;
    }


//------------------------------------------------------------------------------
// Save to Vector vCur the saveable data in this object
//
    public void generateLines(Vector vCur)
//------------------------------------------------------------------------------
    {
      int          i;
      String[]     sV0;
      String       sSV;

      // Definition line in the field order makeChoices reads, followed by one ":val" line per
      // environment row.
      sSV = ":def;" + iOSlike + ";" + iDelay + ";" + sHdr + ";" + sDisplay + ";" + sTempl[0] + ";" + sTempl[1];
      vCur.addElement( sSV );

      for (i=0; i<vEnv.size(); i++)
      {
        sV0 = (String[]) vEnv.elementAt( i );
        sSV = ":val;" + sV0[0] + ";" + sV0[1];
        vCur.addElement( sSV );
      }

      return;
    }


//------------------------------------------------------------------------------
    public void finalize()
//------------------------------------------------------------------------------
    {
      if (params != null)
      {
        ParamData pd1 = null;
        for (int i1 = params.size(); --i1 >= 0;)
        {
          pd1 = (ParamData) params.elementAt( i1 );
          params.setElementAt( null, i1 );
          pd1 = null;
        }
        params.removeAllElements();
        params = null;
      }
      pdTemplType = null;
    }


//------------------------------------------------------------------------------
// Check if named value exists already
//
    private boolean isFreeNumber(int i0)
//------------------------------------------------------------------------------
    {
      int       i;
      String    sNr   = "Environment " + i0;
      String[]  sV0;

      // Compares against descriptions (index 1), not values.
      for (i=0; i<vEnv.size(); i++)
      {
        sV0 = (String[]) vEnv.elementAt( i );
        if (sV0[1].equals(sNr))
        {
          break;
        }
      }
      if (i < vEnv.size())
      {
        return false;
      }

      return true;
    }


//------------------------------------------------------------------------------
// get delay
    public int getDelay()
//------------------------------------------------------------------------------
    {
      return iDelay;
    }


//------------------------------------------------------------------------------
// Get name of template
//
    public String getTemplate(int iPar)
//------------------------------------------------------------------------------
    {

      // Index 0 is the native template, index 1 the ODBC one; "" when the file gave none.
      return sTempl[ iPar ];
    }


//------------------------------------------------------------------------------
// Set or reset the changed flag
//
    public void setValueChanged(boolean bChng)
//------------------------------------------------------------------------------
    {
      bChanged = bChng;
    }


//------------------------------------------------------------------------------
// False if none of the templates of this choice is available
//
    public boolean isActive()
//------------------------------------------------------------------------------
    {
      // Active once markTemplate found at least one of its templates on the server.
      if (iCount <= 0)
      {
        return false;
      }

      return true;
    }


  } // class UserChoices


//------------------------------------------------------------------------------
// =================> Small data thread <=============================
//
  static class DetailsThread extends Thread
//------------------------------------------------------------------------------
  {
    String       sTmpl;
    String       sValue;
    final ConnWizard    owner;


//------------------------------------------------------------------------------
    public DetailsThread(ConnWizard cw, String sT, String sV)
//------------------------------------------------------------------------------
    {
      super("detailsConn");
      owner  = cw;
      sTmpl  = sT;
      sValue = sV;
    }


//------------------------------------------------------------------------------
    public void run()
//------------------------------------------------------------------------------
    {
      owner.wraplabel.setTextValue(" ");  // do not set to null!!!
      owner.wraplabel.doLayout();
      // prepareCard2 runs entirely on this thread, including its updates of the cards and the
      // details table.
      String sError = owner.prepareCard2(sTmpl, sValue);
      // On error the message is shown and the wizard returns to the environment card with Next
      // enabled, so the user can pick another row.
      if( sError != null )
      {
        owner.okMessage( sError );
        owner.btnPnl.setNextEnabled( true );
        owner.cardlayout.show( owner.Sub1Pnl, "Screen[1]" );
      }
    } // run


  } // class DetailsThread


//------------------------------------------------------------------------------
// =============> Datamodel to handle entire details table <===================
//
  static class ParamModel extends AbstractTableModel
//------------------------------------------------------------------------------
  {
    /**
     * The model keeps no data of its own; it reads the wizard's objDetails and vDetails, which
     * prepareDetails replaces before firing change events.
     */
    final ConnWizard  owner;

//------------------------------------------------------------------------------
    public ParamModel(ConnWizard cw)
//------------------------------------------------------------------------------
    {
      owner = cw;
    }


//------------------------------------------------------------------------------
    public int getColumnCount()
//------------------------------------------------------------------------------
    {
      return aHdet.length;
    }


//------------------------------------------------------------------------------
    public String getColumnName(int iCol)
//------------------------------------------------------------------------------
    {

      return aHdet[ iCol ];
    }


//------------------------------------------------------------------------------
    public int getRowCount()
//------------------------------------------------------------------------------
    {
      int iRet = 0;

      if (owner.objDetails == null)
      {
      }
      else
      {
        iRet = owner.objDetails.length;
      }

      return iRet;
    }


//------------------------------------------------------------------------------
    public boolean isCellEditable(int iRow, int iCol)
//------------------------------------------------------------------------------
    {
      boolean    bRet     = false;
      // Cells without a ParamData, including columns 0 and 1, are read-only.
      ParamData  pdWrk    = getParamValue(iRow, iCol);

      if (pdWrk == null)
      {
        return false;
      }

      // The value column follows the parameter's bEditable flag; the selection column is editable
      // only when it holds a combo box.
      if (iCol != 2)
      {
        return pdWrk.bEditable;
      }

//------------------------------------------------------------------------------
// col2 = selection
//
      if (pdWrk.jcbList == null)
      {
      }
      else
      {
        bRet = true;
      }

      return bRet;
    }


//------------------------------------------------------------------------------
    private ParamData getParamValue(int iRow, int iCol)
//------------------------------------------------------------------------------
    {
      // Resolves the ParamData behind an editable cell: columns 0 and 1, rows past the matrix and
      // empty cells yield null; otherwise the row's entry in vDetails, which shares the index.
      if (iCol <= 1)
      {
        return null;
      }
      if (owner.objDetails == null || iRow >= owner.objDetails.length)
      {
        return null;
      }

      ParamData  pdWr = null;
      Object     oD   = owner.objDetails[iRow][iCol];

      if (oD == null)
      {
        return null;
      }
      oD = owner.vDetails.elementAt(iRow);
      if (oD == null)
      {
        return null;
      }
      if (!(oD instanceof ParamData))
      {
        return null;
      }
      pdWr = (ParamData) oD;

      return pdWr;
    }


//------------------------------------------------------------------------------
    public Object getValueAt(int iRow, int iCol)
//------------------------------------------------------------------------------
    {
      if (owner.objDetails == null)
      {
        return "";
      }
      // Columns 0 to 2 return the stored cell, possibly a component that ParamRenderer draws.
      if (iCol <= 2)
      {
        return owner.objDetails[iRow][iCol];
      }

      ParamData  pdWr = getParamValue( iRow, iCol );

      if (pdWr == null)
      {
        return "?";
      }

      // The value column returns the text of its editor; "?" when no parameter stands behind the
      // cell.
      return pdWr.getValue( owner.objDetails[iRow][iCol] );
    }


//------------------------------------------------------------------------------
    public void setValueAt(Object val, int iRow, int iCol)
//------------------------------------------------------------------------------
    {
      if (iCol <= 1)
      {
        return;
      }
      ParamData  pdWr = getParamValue( iRow, iCol );

      if (pdWr == null)
      {
        return;
      }
      // In the selection column only the index is taken over here; the editor's item listener
      // calls changeValue for the rest.
      if (iCol == 2)
      {
        owner.doDbg("++ ParamModel.setValueAt: r = " + iRow + "; c = " + iCol + "; val = " + val);

        if (pdWr.jcbList != null)
        {
          pdWr.iSelected = pdWr.jcbList.getSelectedIndex();
        }

        return;
      }
      // The value column hands the edited text to the parameter, which stores it as its first
      // value.
      pdWr.changeValue( val );
      fireTableCellUpdated( iRow, iCol );

      return;
    }


//------------------------------------------------------------------------------
    private static Class string_class = null;
    private static Class cbox_class = null;
    private static Class label_class = null;


//------------------------------------------------------------------------------
    public Class getColumnClass (int iCol)
//------------------------------------------------------------------------------
    {
      Object oTmpVal = null;
      Class  cRet    = null;
      int    iRow    = -1;

      // The class reported depends on the selected row: columns 0 and 1 are String; columns 2 and
      // 3 take the class of the selected row's cell, or JComboBox and JLabel without a selection
      // or for an empty cell.
      if (owner.jtCard2 != null)
      {
        iRow = owner.jtCard2.getSelectedRow();
      }
      if (owner.objDetails == null)
      {
        iRow = -2;
      }
      else if (iRow >= owner.objDetails.length)
      {
        iRow = -3;
      }

      // Class objects are loaded on first use and cached in static fields; loadClass turns a
      // missing class into NoClassDefFoundError.
      if (iCol <= 1)
      {
        cRet = string_class != null ? string_class :
            (string_class = loadClass("java.lang.String"));
      }
      else
      {
        if (iRow >= 0)
        {
          oTmpVal = owner.objDetails[iRow][iCol];
        }
        if (oTmpVal == null)
        {
          iRow = -4;
          if (iCol == 2)
          {
            cRet = cbox_class != null ? cbox_class :
              (cbox_class = loadClass("javax.swing.JComboBox"));
          }
          else
          {
            cRet = label_class != null ? label_class :
              (label_class = loadClass("javax.swing.JLabel"));
          }
        }
        else
        {
          cRet = oTmpVal.getClass();
        }
      }
      owner.doDbg("++ getColumnClass: c = " + iCol + "; row = " + iRow + "; cls = " + cRet);

      return cRet;
    }


//------------------------------------------------------------------------------
    private static Class loadClass(String className)
//------------------------------------------------------------------------------
    {

      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError( e.getMessage() );
      }
    }


  } // class ParamModel


//------------------------------------------------------------------------------
// ==========> To handle editing of the details table <==================
//
  public class MyTableCellEditor extends AbstractCellEditor implements TableCellEditor, ItemListener
//------------------------------------------------------------------------------
  {
           /**
            * Component, position and parameter of the cell being edited, set by
            * getTableCellEditorComponent and read by the other methods.
            */
           JComponent  jComp;
           int         iRow;
           int         iCol;
           ParamData   pdWrk;


//------------------------------------------------------------------------------
// Take over the edited value of the value column
//
    public boolean stopCellEditing()
//------------------------------------------------------------------------------
    {
      // Leaving the value column passes the field stored in the matrix to changeValue, which reads
      // its text; selection changes are taken over by itemStateChanged.
      if (iCol == 3)
      {
        pdWrk.changeValue( objDetails[iRow][3] );
      }

      fireEditingStopped();
      return true;
    }


//------------------------------------------------------------------------------
// Returning the correct editing component
//
    public Component getTableCellEditorComponent(JTable table, Object obj, boolean bRow, int iR, int iC)
//------------------------------------------------------------------------------
    {
      // The state of the previous edit is reset first.
      jComp = null;
      iRow  = iR;
      iCol  = iC;
      pdWrk = null;

      if (objDetails == null || iRow >= objDetails.length)
      {
        return new JLabel("");
      }
      // Editing a cell also selects its row.
      table.setRowSelectionInterval(iRow, iRow);
      if (vDetails != null)
      {
        if (iRow >= 0 && iRow < vDetails.size())
        {
          pdWrk = (ParamData) vDetails.elementAt(iRow);
        }
      }

      // The editor is the very component stored in the matrix, so what the renderer draws and what
      // is edited are the same object.
      Object oCell = objDetails[iRow][iCol];
      if (oCell == null)
      {
      }
      else if (oCell instanceof eSwingComboBox)
      {
        int iSel = 0;

        // The combo box is synced to the parameter's selection before editing starts.
        JComboBox cboEdit = (eSwingComboBox) oCell;
        if (pdWrk != null)
        {
          iSel = pdWrk.iSelected;
        }
        if (iSel >= 0)
        {
          cboEdit.setSelectedIndex( iSel );
        }
        jComp = (JComponent) oCell;
        // Removing before adding keeps this editor registered once, even when the same box is
        // edited again.
        cboEdit.removeItemListener( this );
        cboEdit.addItemListener( this );
      }
      else if (oCell instanceof JPasswordField)
      {
        ((JPasswordField) oCell).setText( (String) obj );
        // Text and password fields get the cell's current text from getValueAt.
        jComp = (JComponent) oCell;
      }
      else if (oCell instanceof JTextField)
      {
        ((JTextField) oCell).setText( (String) obj );
        jComp = (JComponent) oCell;
      }
      if (jComp != null)
      {
        return jComp;
      }

      // Cells without a suitable component edit as an empty label.
      return new JLabel("");
    }


//------------------------------------------------------------------------------
// Listener for editor combobox
//
    public void itemStateChanged(ItemEvent event)
//------------------------------------------------------------------------------
    {
      // State change 1 is ItemEvent.SELECTED; the matching deselection events are ignored.
      if (event.getStateChange() != 1 || vDetails == null)
      {
        return;
      }
      if (iRow >= 0 && iRow < vDetails.size())
      {
        ParamData pd = (ParamData) vDetails.elementAt(iRow);

        // Passes the combo box itself, so changeValue takes over its selected index and text.
        pd.changeValue(objDetails[iRow][2]);
      }

      return;
    }

//------------------------------------------------------------------------------
// Standard constructor
//
    public MyTableCellEditor()
//------------------------------------------------------------------------------
    {
    }


//------------------------------------------------------------------------------
    public Object getCellEditorValue()
//------------------------------------------------------------------------------
    {
      Object  obj    = null;

      if (vDetails != null)
      {
        if (iRow >= 0 && iRow < vDetails.size())
        {
          ParamData pd = (ParamData) vDetails.elementAt(iRow);
        }
      }
      // An empty string is returned unless a text or password field is being edited.
      obj = new String("");

      if (jComp == null)
      {
      }
      else if (jComp instanceof JPasswordField)
      {
        // The password characters are turned into a String here.
        obj = new String(((JPasswordField) jComp).getPassword());
      }
      else if (jComp instanceof JTextField)
      {
        obj = ((JTextField) jComp).getText();
      }

      return obj;
    }


} // MyTableCellEditor


//------------------------------------------------------------------------------
// ==================> Datamodel for combination name/value <===================
//
  static class MyTableModel extends DefaultTableModel
//------------------------------------------------------------------------------
  {
    /**
     * Choice whose rows are shown; set by updateTable through setFriend.
     */
    UserChoices      chCur;
    final ConnWizard       owner;


//------------------------------------------------------------------------------
    public void setFriend(UserChoices ch)
//------------------------------------------------------------------------------
    {
      chCur = ch;

      return;
    }


//------------------------------------------------------------------------------
// Cls Constructor
    public MyTableModel(ConnWizard cw)
//------------------------------------------------------------------------------
    {
      super();
      owner = cw;
    }


//------------------------------------------------------------------------------
// Cls Constructor
    public MyTableModel(ConnWizard cw, Object[][] oo1, Object[] oo2)
//------------------------------------------------------------------------------
    {
      super( oo1, oo2 );
      owner = cw;
    }


//------------------------------------------------------------------------------
    public boolean isCellEditable(int row, int column)
//------------------------------------------------------------------------------
    {

      // Both columns are editable; setValueAt decides whether an edit is kept.
      return true;
    }


//------------------------------------------------------------------------------
// Set the value
//
    public void setValueAt(Object aValue, int row, int column)
//------------------------------------------------------------------------------
    {
      int  iRow = 0;

      if (chCur != null)
      {
        // The table's own copy changes only when the choice accepted the value, so rejected or
        // unchanged edits keep the old text; without a choice no edit is stored.
        if (chCur.setValue( aValue, row, column ))
        {
          super.setValueAt( aValue, row, column );
        }
      }

      return;
    }


//------------------------------------------------------------------------------
    private static Class string_class = null;


//------------------------------------------------------------------------------
    public Class getColumnClass (int i)
//------------------------------------------------------------------------------
    {

      return string_class != null ? string_class :
        (string_class = loadClass("java.lang.String"));
    }


//------------------------------------------------------------------------------
    private static Class loadClass(String className)
//------------------------------------------------------------------------------
    {
      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError( e.getMessage() );
      }
    }


  } // MyTableModel


//------------------------------------------------------------------------------
// =============> Small data thread <=============================
//
  static class TestThread extends Thread
//------------------------------------------------------------------------------
  {
    private String  sProf;
    final ConnWizard   owner;


//------------------------------------------------------------------------------
    public TestThread(ConnWizard cw, String s)
//------------------------------------------------------------------------------
    {
      super("testConn");
      owner = cw;
      sProf = s;
    }


//------------------------------------------------------------------------------
    public void run()
//------------------------------------------------------------------------------
    {
      String     sError  = null;
      boolean    bTest;
      LxmpError  lxErr;

      // Restarts the tick count and starts the timer that testNewConnection created.
      owner.iTmrActive = 0;
      owner.myCursor = LxPortal.LxCursor;
      owner.fr.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
      owner.eTmr.start();
      owner.eslWait.changeLabel("Please wait...");
      try
      {
        // Asks the server to test the profile; a false result prefers the server's error text,
        // with its details on a second line.
        bTest = owner.lxmp.LCM_TestProfile( sProf );
        if( !bTest )
        {
          sError = "Failure while testing connection " + sProf + ".";
          lxErr = owner.lxmp.getErrorInfo();
          if (lxErr != null)
          {
            sError = lxErr.Text;
            if (lxErr.Details != null)
            {
              sError += "\n" + lxErr.Details.Text;
            }
          }
        }
      }
      catch (IOException ioe)
      {
        sError = "IOException while testing connection " + sProf;
        String sMsg = ioe.getMessage();
        if (sMsg != null && sMsg.length() > 0)
        {
          sError += "\nError: " + sMsg;
        }
      }
      // Cursor, bar and timer are reset whatever the outcome; eTmr becomes null so timerTicked
      // ignores further ticks.
      if (owner.myCursor != null)
      {
        owner.fr.setCursor( owner.myCursor );
        owner.myCursor = null;
      }
      owner.epbTst.setComplete();

      owner.eTmr.stop();
      owner.eTmr = null;
      boolean bEnableCancel = true;
      if (sError != null)
      {
        // On failure the details card returns so the user can change values, and the profile
        // created on the server is deleted.
        owner.okMessage( sError );
        owner.btnPnl.setNextEnabled( true );
        owner.cardlayout.show( owner.Sub1Pnl, "Screen[3]" );
        owner.Sub1Pnl.doLayout();
        owner.deleteConnProfile( owner.prfNew );
      }
      else
      {
        sError = "Connection created.\n"
               + "Use 'Back' when you want to create more connections. Otherwise, use 'Finish' to stop the wizard.";
        Folder  fldA;

        // On success the profile is added to the current folder; a null folder means adding
        // failed.
        fldA = owner.lxal.addConnection( owner.prfNew, (Folder) owner.lxFld, owner.lxmp );
        if (fldA == null)
        {
          sError = "Failed to create connection";
        }
        else
        {
          // Once the connection is in the folder Cancel stays disabled, leaving Back to create
          // another connection or Finish to end.
          bEnableCancel = false;
          owner.lxal.showNewFolder( fldA );
        }
        // The wait text on the test card becomes the result, success or failure to add.
        owner.eslWait.changeLabel( sError );
        owner.btnPnl.setFinishEnabled( true );
      }
      owner.btnPnl.setCancelEnabled( bEnableCancel );
      owner.btnPnl.setBackEnabled( true );
      // Cleared on every path, after deletion or hand-off to the folder.
      owner.prfNew = null;
    } // run


  } // class TestThread


//------------------------------------------------------------------------------
// ================> Aligns contents in a row <=================
//
  static class TextRenderer extends DefaultTableCellRenderer
//------------------------------------------------------------------------------
  {
    final ConnWizard       owner;


//------------------------------------------------------------------------------
    public TextRenderer(ConnWizard cw, int alignment)
//------------------------------------------------------------------------------
    {
      // Only sets the horizontal alignment; drawing is left to DefaultTableCellRenderer.
      owner = cw;
      this.setHorizontalAlignment( alignment );
    }


  } // TextRenderer


//------------------------------------------------------------------------------
// ====================> Renderer for param editing <====================
//
  static class ParamRenderer extends DefaultTableCellRenderer
//------------------------------------------------------------------------------
  {
    final ConnWizard        owner;


//------------------------------------------------------------------------------
    public Component getTableCellRendererComponent(JTable table,
                                                   Object obj,
                                                   boolean bSelected,
                                                   boolean bFocus,
                                                   int iRow,
                                                   int iCol )
//------------------------------------------------------------------------------
    {

      // Columns 0 and 1 and rows outside the matrix use the default label.
      if (owner.objDetails == null || iRow >= owner.objDetails.length || iCol < 2)
      {
        return super.getTableCellRendererComponent( table, obj, bSelected, bFocus, iRow, iCol );
      }
      Object oCell = owner.objDetails[iRow][iCol];
      // String cells use the default label too.
      if (oCell instanceof String)
      {
        return super.getTableCellRendererComponent( table, obj, bSelected, bFocus, iRow, iCol );
      }

      // Otherwise the cell holds the combo box or text field itself, which is returned as the
      // drawn component.
      return (Component) oCell;
    }


//------------------------------------------------------------------------------
// Standard constructor
    ParamRenderer(ConnWizard cw)
//------------------------------------------------------------------------------
    {
      super();
      owner = cw;
    }


  } // ParamRenderer


//------------------------------------------------------------------------------
// =============> Datastore for each parameter <================
//
  class ParamData implements Cloneable
//------------------------------------------------------------------------------
  {
//------------------------------------------------------------------------------
// Attribute flags of template parameters:
//   m = mandatory, p = password, b = boolean, "?" = not from template
//------------------------------------------------------------------------------
    String       sName;           // Parameter name
    /**
     * [0] holds the attribute flags, [1] the prompt text.
     */
    String[]     sAttr    = new String[2]; // Attribute flags and prompt
    /**
     * Raw values are what validateName stores in the profile; display texts fill the combo box and
     * the value editor; children are the rows shown while that value is selected.
     */
    Vector       values   = new Vector();    // Object[] {value, display text, Vector children}
    /**
     * Kept at the same size as values with setSize; a null entry means that value has no error.
     */
    Vector       vErrorMsg = new Vector();   // Error message per value
    /**
     * The index is set to null once that value's display text was made unique.
     */
    Vector       vDescrs  = new Vector();    // Descriptions used, with index of first value
    int          iSelected;         // Index of selected value
    /**
     * Level of the parsed line this parameter came from, or the parent's level plus one for
     * filled-in copies.
     */
    int          iLevel;            // value indentation
    int          iRowIndex;         // Row in the details table
    eSwingComboBox  jcbList;            // For display selection and for value selection.

    JTextField        jtfValue;         // Value editor
    JPasswordField    jpfValue;         // Value editor for passwords
    String       sType;             // Type column text
    boolean      bUsed;             // Parameter already placed in the details list
    boolean      bMandatory;             // Boolean: mandatory, put in vMandatory vector
    boolean      bSpecial;          // Not defined by the template
    boolean      bPassWord;              // Password input if true
    boolean      bEditable;              // User may give his/her own input
    boolean      bEndNode;          // True if this node is the end of the subtree
    /**
     * Set once getSelectedParams has decided whether this multi-value leaf affects the rows, so
     * later passes keep the decision.
     */
    boolean      bEndNodeSet;       //
    boolean      bActiveChild;      // True if there is a selected child
    boolean      bSystemValue;           // System value or user input ?
    boolean      bIsBoolean;        // Fixed YES/NO values

//------------------------------------------------------------------------------
// Search a child of the last value with sName=sVal; null if not found
//
    public ParamData findChild(String sVal)
//------------------------------------------------------------------------------
    {
      int        i;
      ParamData  pdWrk  = null;
      Vector     vChild = null;
      Object[]   oVal   = null;

      if (values == null || values.size() <= 0)
      {
        return null;
      }
      // Only the last value is searched, since parsing attaches children to the value read most
      // recently.
      oVal = (Object[]) values.lastElement();
      if (oVal[ 2 ] == null)
      {
        return null;
      }

      vChild = (Vector) oVal[ 2 ];
      for (i=0; i<vChild.size(); i++)
      {
        pdWrk = (ParamData) vChild.elementAt( i );
        if (pdWrk.sName.equals(sVal))
        {
          return pdWrk;
        }
      }

      return null;
    }


//------------------------------------------------------------------------------
// Check if values other than the selected one have active children
//
    public boolean otherValuesBehaveDifferent()
//------------------------------------------------------------------------------
    {
      int           i, j;
      boolean       bAny   = false;
      Object[]      oo     = null;
      ParamData     pdC    = this;
      Vector        vC     = null;

      doDbg( "++ pd.otherValuesBehaveDifferent: " + pdC );

      // Scans every value except the selected one for a child marked bActiveChild; one such child
      // is enough.
      for (i=0; i<pdC.values.size(); i++)
      {
        if (i == pdC.iSelected)
        {
          continue;
        }
        oo = (Object[]) pdC.values.elementAt( i );
        if (oo == null || (oo[ 2 ]) == null)
        {
          continue; // No effecting children anyway
        }

//------------------------------------------------------------------------------
// If here, at least one vector of child params is present. Loop through it....
//
        vC = (Vector) oo[ 2 ];
        for (j=0; j<vC.size(); j++)
        {
          if (((ParamData) vC.elementAt( j )).bActiveChild)
          {
            bAny = true;

            break;
          }
        }
        if (bAny)
        {
          break;
        }
      } // for (i= ...

      return bAny;
    }


//------------------------------------------------------------------------------
// oVal may be of type eSwingComboBox, JPasswordField, JTextField or String
//
    public void changeValue(Object oVal)
//------------------------------------------------------------------------------
    {
      String     sVal  = null;
      Object[]   oNew  = null;
      ParamData  pdWrk = this;

doDbg("++ pd.changeValue: " + pdWrk);

      // Called from the table editor with the editing component; what is stored depends on the
      // kind of component.
      if (oVal instanceof eSwingComboBox)
      {
//------------------------------------------------------------------------------
// Only for combobox: take over selection and rebuild details if necessary
//
        pdWrk.iSelected = ((eSwingComboBox) oVal).getSelectedIndex();
        sVal            = (String) ((eSwingComboBox) oVal).getSelectedItem();
        // "<clear>" is shown as blank text in the value editor.
        if (sVal.equals( "<clear>"))
        {
          sVal = " ";
        }
        (pdWrk.bPassWord ? pdWrk.jpfValue : pdWrk.jtfValue).setText( sVal );
        // Both the value and the selection cell are refreshed at the row number the parameter got
        // in prepareRows.
        dtmCard2.fireTableCellUpdated( pdWrk.iRowIndex, 3 );
        dtmCard2.fireTableCellUpdated( pdWrk.iRowIndex, 2 );

        sVal = pdWrk.getErrorMsg( pdWrk.iSelected );
        // A selection on a non-end node can change which children are rows, so the whole table is
        // rebuilt.
        if (!pdWrk.bEndNode)
        {
          prepareDetails( true );
        }

        // If the newly selected value carries an error, it is shown after the rebuild.
        if (sVal == null)
        {
          return;
        }
        doDbg("++ pd.changeValue: iRow = " + pdWrk.iRowIndex + "; iSelected = " + pdWrk.iSelected);
        okMessage( sVal );

        return;

      } // oVal eSwingComboBox
      else if (oVal instanceof JPasswordField)
      {
        sVal = new String(((JPasswordField) oVal).getPassword());
      }
      else if (oVal instanceof JTextField)
      {
        sVal = ((JTextField) oVal).getText();
        // Typed text counts as user input from now on.
        bSystemValue = false;
      }
      else if (oVal instanceof String)
      {
        sVal = (String) oVal;
      }
      else
      {
        return;
      }

      // Text input goes into the first value; a parameter without values gets one, with vErrorMsg
      // grown to match. Typing "5433" where values held {"5432", "5432", null} leaves {"5433",
      // "5433", null}.
      if (pdWrk.values.size() <= 0)
      {
        oNew = new Object[3];
        oNew[0] = sVal;
        oNew[1] = oNew[ 0 ];
        oNew[2] = null;

        pdWrk.values.addElement( oNew );
        pdWrk.vErrorMsg.setSize( pdWrk.values.size() );
      }
      else
      {
        oNew = (Object[]) pdWrk.values.elementAt( 0 );
        oNew[0] = sVal;
        oNew[1] = sVal;

        pdWrk.values.setElementAt( oNew, 0 );
      }

//------------------------------------------------------------------------------
// Set the new value in the editing field as well
//
      if (pdWrk.jtfValue != null)
      {
        // The editor component gets the same text, so table and model agree.
        pdWrk.jtfValue.setText( sVal );
doDbg("++ pd.changeValue txt: sVal = " + sVal);
      }
      else if (pdWrk.jpfValue != null)
      {
        pdWrk.jpfValue.setText( sVal );
doDbg("++ pd.changeValue pwd: value changed");
      }
      dtmCard2.fireTableCellUpdated( pdWrk.iRowIndex, 3 );

      return;
    }


//------------------------------------------------------------------------------
// obj may be one of the following types:
//   1. A JPasswordField
//   2. A JTextField
//   3. An eSwingComboBox
//   4. A String
//
    public Object getValue(Object obj)
//------------------------------------------------------------------------------
    {
      Object  obj2 = null;

doDbg("++ pd.getValue [" + sName + "]: " + obj);

      // A null cell reads as "<NULL>"; other unknown kinds give their class name as text.
      if (obj == null)
      {
        obj2 = "<NULL>";
      }
      else if (obj instanceof JPasswordField)
      {
        obj2 = new String(((JPasswordField) obj).getPassword());
      }
      else if (obj instanceof JTextField)
      {
        obj2 = ((JTextField) obj).getText();
      }
      else if (obj instanceof eSwingComboBox)
      {
        obj2 = (String) ((eSwingComboBox) obj).getSelectedItem();
      }
      else if (obj instanceof String)
      {
        obj2 = (String) obj;
      }
      else
      {
        obj2 = "cls = " + obj.getClass();
      }

      return obj2;
    }


//------------------------------------------------------------------------------
// Check if used, if not return false and add vDescrs entry; true if descr
// already used
// false if descr is not yet used
//
    private boolean isDescrUsed(String sDescr)
//------------------------------------------------------------------------------
    {
      int        iIndex;
      boolean    bExists  = false;
      Object[]   o1       = null;
      Object[]   oVal     = null;
      String     sV      = "";

      // Looks for an earlier use of this description.
      for (iIndex=0; iIndex<vDescrs.size(); iIndex++)
      {
        o1 = (Object[]) vDescrs.elementAt( iIndex );
        if ((sV = (String) o1[0]).equals( sDescr ))
        {
          bExists = true;
          // On the second use the earlier value's display text gets its raw value appended once;
          // the index is then cleared, so a third use leaves it alone.
          if (o1[1] == null)
          {
          }
          else
          {
            // iIndex is reused for the value index; the loop ends right after with break.
            iIndex = ((Integer) o1[1]).intValue();
            o1[1] = null;
            oVal = (Object[]) values.elementAt( iIndex );
            sV = (String) oVal[ 1 ];
            oVal[ 1 ] = sV + " [" + (String) oVal[ 0 ] + "]";
          }
          break;
        }
      }
      if (bExists)
      {
        return true;
      }

      // First use: the description is recorded with the index the value about to be added will
      // get. With values A then B both described "Prod", A shows "Prod" until B arrives, then A
      // shows "Prod [A]" and B "Prod [B]"; a third value C shows "Prod [C]".
      o1 = new Object[2];
      o1[0] = sDescr;
      o1[1] = new Integer( values.size() );
      vDescrs.addElement( o1 );

      return false;
    }


//------------------------------------------------------------------------------
// Indicates current object by string of format:
// k=<name>; e=<end node>; a=<active child>; u=<used>; n=<nrVals>; l=<indent>;
// i=<row>; s=<iSelected>; v=<value>
//
    public String toString()
//------------------------------------------------------------------------------
    {
      String    sName = "";
      Object[]  sV    = null;

      if (values.size() > 0)
      {
        if (iSelected >= 0 && iSelected < values.size())
        {
          sV = (Object[]) values.elementAt( iSelected );
        }
        else
        {
          sV = (Object[]) values.elementAt( 0 );
        }
        if (sV == null || sV[ 0 ] == null)
        {
        }
        else
        {
          sName = (String) sV[ 0 ];
        }
      }
      if (bPassWord && sName.length() > 0)
      {
        sName = "***";
      }

      StringBuffer sb = new StringBuffer();
      sb.append("k=");
      sb.append(this.sName);
      sb.append("; e=");
      sb.append(dispChar(bEndNode));
      sb.append("; a=");
      sb.append(dispChar(bActiveChild));
      sb.append("; u=");
      sb.append(dispChar(bUsed));
      sb.append("; n=");
      sb.append(values.size());
      sb.append("; l=");
      sb.append(iLevel);
      sb.append("; i=");
      sb.append(iRowIndex);
      sb.append("; s=");
      sb.append(iSelected);
      sb.append("; v=");
      sb.append(sName);

      return sb.toString();
    }


//------------------------------------------------------------------------------
// Contructor
//
    public ParamData(String sName, String sValue, String sAttr, String sComment)
//------------------------------------------------------------------------------
    {
      this.sName = sName;
      this.sAttr[ 0 ] = sAttr;
      this.sAttr[ 1 ] = sComment;
      iSelected = 0;
      iLevel    = 0;
      bUsed     = false;
      bEditable = false; // Default ...
      sType     = "-"; // Default ...

      // Attribute letters: 'm' makes the parameter mandatory with type "+", and an attribute of
      // exactly "?" makes it special.
      if (this.sAttr[ 0 ].indexOf("m") >= 0)
      {
        bMandatory = true;
        sType      = "+";
      }
      else if (this.sAttr[ 0 ].equals("?"))
      {
        bSpecial   = true;
      }

      // Passwords start editable.
      if (this.sAttr[ 0 ].indexOf("p") >= 0) // Password
      {
        bPassWord = true;
        bEditable = true;
      }
      // Sets the wizard's shared row counter to -1 on every construction; prepareRows resets it to
      // 0 before numbering.
      iRowCnt = -1;

      // Booleans get the fixed values NO and YES instead of the given value; optional ones get a
      // leading blank first, so with iSelected 0 an optional boolean starts blank and a mandatory
      // one starts at NO.
      if (this.sAttr[ 0 ].indexOf("b") >= 0) // is_boolean, automatic YES/NO
      {
        bIsBoolean = true;
        if (!bMandatory)
        {
          Object[] oo = new Object[3];
          oo[ 0 ] = " ";
          oo[ 1 ] = oo[ 0 ];
          oo[ 2 ] = null;
          values.addElement( oo );
        }
        Object[] o2 = new Object[] {"NO", "No", null};
        values.addElement( o2 );
        Object[] o3 = new Object[] {"YES", "Yes", null};
        values.addElement( o3 );

        // vErrorMsg matches the three or two values.
        vErrorMsg.setSize( values.size() );
      }
      else
      {
        // Other parameters take sValue through addValue, which ignores null or empty text.
        addValue( sValue );
      }

      bEndNodeSet = false;

      // Every new parameter registers itself in vAllParams.
      vAllParams.addElement(this);
    }  // Constructor


//------------------------------------------------------------------------------
    public void addClearValue()
//------------------------------------------------------------------------------
    {
      if (bIsBoolean || bMandatory || bSpecial)
      {
        return;
      }
      if (values == null || values.size() <= 1)
      {
        return;
      }
      // Added once: a "<clear>" display text on the last entry means it is already there; its raw
      // value is a blank.
      String  sV = (String) ((Object[]) values.lastElement())[1];
      if (sV.equals( "<clear>"))
      {
        return;
      }

      Object[] oo = new Object[3];
      oo[ 0 ] = " ";
      oo[ 1 ] = "<clear>";
      oo[ 2 ] = null;
      values.addElement( oo );
      vErrorMsg.setSize( values.size() );

      return;
    }


//------------------------------------------------------------------------------
// Value may be of format value or value<0x19>description
// The added value becomes the selected one
//
    public  void addValue(String sValue)
//------------------------------------------------------------------------------
    {
      if (bIsBoolean)
      {
        return;
      }
      if (sValue == null || sValue.length() <= 0)
      {
        return;
      }
      char[]  cWrk  = new char[1];

      // Raw value and description are separated by the character with code 25.
      cWrk[0] = (char) 25;
      String sDel = new String(cWrk);

      String   sVal;
      String         sCurr;
      StringTokenizer stzTmp;
      int                              iToks;

      // Text made only of separators yields no token and is ignored.
      if ((iToks = (stzTmp = new StringTokenizer( sValue, sDel )).countTokens()) <= 0)
      {
        return;
      }

///////////////////////////////////////////////////////////////////////////////
// Token0 is current value at the system
///////////////////////////////////////////////////////////////////////////////
      sVal = stzTmp.nextToken().trim();
      // Without a description the display text equals the raw value.
      Object[] oVal = new Object[3];
      oVal[0] = sVal;
      oVal[1] = oVal[ 0 ];
      oVal[2] = null;

      if (iToks > 1)
      {
        sCurr = stzTmp.nextToken().trim();

/////////////////////////////////////////////////////////////////////////////////////
// Token1 is the display text of the value; if the description is already used,
// append the value itself
/////////////////////////////////////////////////////////////////////////////////////
        if (sCurr.length() > 0 && isDescrUsed( sCurr ))
        {
          // "PROD1", the code-25 separator and "Production" give {"PROD1", "Production", null}; a
          // second value with the same description shows as "Production [PROD2]".
          sCurr = sCurr + " [" + sVal + "]";
        }

//------------------------------------------------------------------------------
// For these parameters the display text is "value: description"
//
        if (sName.equals("BSE_COMPNR") || sName.equals("PACKAGE_COMB"))
        {
          // For these two names the display text is prefixed with the value, so value 7 with
          // description Sales shows "7: Sales".
          sCurr  = sVal + ": " + sCurr;
        }
        oVal[ 1 ] = sCurr;
      }

      // The added value becomes the selected one.
      iSelected = values.size();
      values.addElement( oVal );
      vErrorMsg.setSize( values.size() );
      // Values of a parameter named ERROR are stored as error messages of that value; an empty one
      // becomes "Unspecified error".
      if (sName.equals("ERROR"))
      {
        sCurr = sVal;
        if (sCurr.length() <= 0)
        {
          sCurr = "Unspecified error";
        }
        setError( sCurr, vErrorMsg.size() - 1 );

        return;
      }
      else if (sVal.length() > 0)
      {
        // A non-empty raw value from here counts as a system value, which buildMatrix uses for
        // read-only state and text display.
        bSystemValue = true;
      }

      return;
    }  // addValue


//------------------------------------------------------------------------------
// Adds a child parameter to the last value; an error of the child is
// reported at that value
//
    public void addChild(ParamData pdChild)
//------------------------------------------------------------------------------
    {
      // Children belong to the last value, the one read most recently.
      Object[] oV = (Object[]) values.lastElement();
      if (oV[2] == null)
      {
        oV[2] = new Vector();
      }
      ((Vector) oV[2]).addElement( pdChild );

      int        iX   = values.size() - 1;
      // The child's error on its first value is carried up as an error on this value, naming the
      // parameter and value and replacing any message stored there.
      String     sErr = pdChild.getErrorMsg( 0 );

      if (sErr == null)
      {
        return;
      }
      String sVal = "";

      if (oV[0] != null)
      {
        sVal = " " + ((String) oV[0]);
      }
      sVal = "Failed to obtain parameter values for " + sName + sVal 
           + ".\nReason: " + sErr;
      vErrorMsg.setElementAt( sVal, iX );

      return;
    }


//------------------------------------------------------------------------------
// Release value data and child vectors
//
    public void finalize()
//------------------------------------------------------------------------------
    {
      if (values == null)
      {
        return;
      }
      Object[]  oVal = null;
      for (int i=0; i<values.size(); i++)
      {
        oVal = (Object[]) values.elementAt( i );
        oVal[ 0 ] = null;
        oVal[ 1 ] = null;
        if (oVal[2] != null)
        {
          ((Vector) oVal[2]).removeAllElements();
        }
      }
    }


//------------------------------------------------------------------------------
    private String dispChar(boolean bSet)
//------------------------------------------------------------------------------
    {
      if (bSet)
      {
        return "T";
      }

      return "F";
    }


//------------------------------------------------------------------------------
// if iIndex < 0 then iIndex = iSelected for current param.
// Returns null if no error or the error message
//
    public String getErrorMsg(int iIndex)
//------------------------------------------------------------------------------
    {
      // -1 means the selected value; indices outside the list have no error.
      if (iIndex < 0)
      {
        iIndex = iSelected;
      }
      if (iIndex < 0 || iIndex >= vErrorMsg.size())
      {
        return null;
      }

      Object  oErr = vErrorMsg.elementAt( iIndex );
      if (oErr == null)
      {
        return null; /////
      }

      return (String) oErr;
    }


//------------------------------------------------------------------------------
    public Object clone()
//------------------------------------------------------------------------------
    {
      // Cloning marks the original as used, so getSelectedParams and prepareRows skip it.
      bUsed = true;
      // The copy gets the name and attributes but none of the values, selection, later flags or
      // children; booleans still get their fixed values.
      ParamData  pdNew = new ParamData( new String( sName ), null, new String( sAttr[0] ), new String( sAttr[1]) );

      vAllParams.addElement( pdNew );

      return pdNew;
    }


//------------------------------------------------------------------------------
// Sets the error message of a value, unless one is already set
    public void setError(String sS, int iI)
//------------------------------------------------------------------------------
    {
      // The first message stored for a value wins; later calls leave it.
      if (vErrorMsg.elementAt( iI ) == null)
      {
        vErrorMsg.setElementAt( sS, iI );
      }

      return;
    }


  } // ParamData


} // class ConnWizard
