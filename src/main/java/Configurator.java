/*
 * Builds a two-tab configuration applet: one tab edits a list of partner names and picks a
 * selected partner, and the other shows optional services in a table with an active flag. init
 * takes the applet bounds, works out the tab sizes, and then builds both panes, which read
 * tpWidth. Every button reports to actionPerformed, which branches on the lowercased button label
 * and updates the shared Parameters object cfgParams, then keeps the widgets in step with it.
 * saveData is called from Save, and from Close after the user confirms; Close and Cancel both call
 * destroy and then unload the applet through the desktop listener.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class Configurator extends eSwingApplet implements ActionListener
{
 private JPanel pnlPartners;
 private JPanel pnlServices;
 private eSwingLabel eslIntro;

 /**
  * Tab indices in the order init adds the tabs; actionPerformed compares the selected tab with
  * CARD_PARTNERS.
  */
 private static final int CARD_PARTNERS = 0;
 private static final int CARD_SERVICES = 1;

 private JPanel pnlButtons;
 private eSwingLabel eslAddPartner;
 private eSwingTextField estfAddPartner;
 private eSwingLabel eslSelPartner;
 private eSwingLabel eslLstPartner;
 private eSwingTextField estfSelPartner;
 private eSwingComboBox escbLstPartner;
 private eSwingButton btnSelPartner;
 private eSwingButton btnLstPartner;
 private eSwingButton btnDelPartner;
 private eSwingButton btnSave;
 private JTabbedPane tabbedPane;
 private Container contentPane;
 private eChoiceTable serviceSelTable;
 private int wt;
 /**
  * init sets these from the applet bounds before it builds the panes, because both pane builders
  * size their info labels from tpWidth.
  */
 private int tpHeight;
 private int tpWidth;
 private int appHeight;
 private int appWidth;
 private eDesktopListener edtl;
 private long appletIndex;
 private Parameters cfgParams = new Parameters();
 /**
  * Sizes for the services table, read by makeServicePane: the preferred widths of the service and
  * active columns, then the viewport width and height; 302 + 96 = 398 fits inside the 400-pixel
  * viewport.
  */
 private int iParams[] = {302,96,400,50};
 private String title="Configurator";
 private String columnNames[] = {"Service","Active"};

 /**
  * Builds three rows (add, selected, list) from cfgParams, plus a Save button that starts
  * disabled; the partner branches of actionPerformed enable it.
  */
 private void makePartnerPane()
 {
 Dimension dim1 = new Dimension(120,20);
 int nLeftWidth = 85;
 int spacing = 10;
 JPanel p1;
 eSwingPanel p2server = null;
 eSwingPanel p2client = null;
 JPanel flowPanel = null;

  pnlPartners = new JPanel(new BorderLayout());
  pnlPartners.setBorder(LxPortal.makeTitledBorder("Manage Partners"));

  // add partner
  eslAddPartner = new eSwingLabel("New Partner",nLeftWidth,30);
  estfAddPartner = new eSwingTextField("",150,20);
  estfAddPartner.setToolTipText("Enter name of partner");
  eSwingButton btnAddPartner = new eSwingButton("Add");
  btnAddPartner.setToolTipText("Add specified partner");
  btnAddPartner.addActionListener(this);

  // selected partner
  eslSelPartner = new eSwingLabel("Selected Partner",nLeftWidth,30);
  String pName = cfgParams.getPartnerName();
  // A missing partner name becomes empty text, so Reset starts disabled below.
  if (pName == null)
   pName = "";
  estfSelPartner = new eSwingTextField(pName,150,20);
  estfSelPartner.setFont(estfAddPartner.getFont());
  estfSelPartner.setMinimumSize(dim1);
  estfSelPartner.setPreferredSize(dim1);
  estfSelPartner.setEditable(false);
  estfSelPartner.setEnabled(false);
  estfSelPartner.setToolTipText("Selected partner");
  btnSelPartner = new eSwingButton("Reset");
  btnSelPartner.setToolTipText("Remove selected partner");
  btnSelPartner.addActionListener(this);
  if (pName.length() <= 0)
   btnSelPartner.setEnabled(false);
  
  // partner list
  eslLstPartner = new eSwingLabel("Partner List",nLeftWidth,30);
  escbLstPartner = new eSwingComboBox(150,20);
  escbLstPartner.setFont(estfAddPartner.getFont());
  escbLstPartner.setToolTipText("List of partners");
  escbLstPartner.setMinimumSize(dim1);
  escbLstPartner.setPreferredSize(dim1);
  Vector pv = cfgParams.getPartners();
  // A null vector leaves the combo empty and disables Select and Delete further down; an empty but
  // non-null vector leaves them enabled, and actionPerformed then reports that nothing is
  // selected.
  if (pv != null)
  {
   for (int i=0;i<pv.size();i++)
    escbLstPartner.addItem(pv.elementAt(i));
  }
  btnLstPartner = new eSwingButton("Select");
  btnLstPartner.setToolTipText("Select this partner");
  btnLstPartner.addActionListener(this);

  btnDelPartner = new eSwingButton("Delete");
  btnDelPartner.setToolTipText("Delete partner from list");
  btnDelPartner.addActionListener(this);

  flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,20,10));
  String sInfo = "When scan results are controlled by a partner, generated scan output has to be tagged with "+
      " a known partner identification.\nAdd a partner identification as necessary and select the involved partner.\n"+
      "When used without agreement, scan results will not be processed as intended.";
  WrappingLabel pl = new WrappingLabel(sInfo);
  // For an applet 600 wide, tpWidth is 590, so the label gets 540 pixels and its panel 515.
  pl.setBounds(15,15,tpWidth - 50,70);
  p1 = new JPanel();
  p1.setBounds(0,0,tpWidth - 75,70);
  p1.setLayout(new FlowLayout(FlowLayout.LEFT));
  p1.add(pl);
  flowPanel.add(p1);

  pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
  JPanel gridPanel = new JPanel(new GridLayout(3,1));
  // A JPanel that has not been laid out has zero bounds, so nRow is 0 here.
  int nRow = gridPanel.getBounds().width;
  p2server = new eSwingPanel(nRow,30,false);
  p2server.setLayout(new FlowLayout(FlowLayout.LEFT,spacing, 1));
  p2server.add(eslAddPartner);
  p2server.add(estfAddPartner);
  p2server.add(btnAddPartner);
  gridPanel.add(p2server);
  p2client = new eSwingPanel(nRow,30,false);
  p2client.setLayout(new FlowLayout(FlowLayout.LEFT,spacing, 1));
  p2client.add(eslSelPartner);
  p2client.add(estfSelPartner);
  p2client.add(btnSelPartner);
  gridPanel.add(p2client);
  // The variable is reused for the third row; the second row has already been added to the grid.
  p2client = new eSwingPanel(nRow,30,false);
  p2client.setLayout(new FlowLayout(FlowLayout.LEFT,spacing, 1));
  p2client.add(eslLstPartner);
  p2client.add(escbLstPartner);
  p2client.add(btnLstPartner);
  p2client.add(btnDelPartner);
  gridPanel.add(p2client);
  pnlButtons.add(gridPanel);
  
  JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,10));
  btnSave = new eSwingButton("Save");
  btnSave.setToolTipText("Save partner data to server");
  btnSave.setEnabled(false);
  btnSave.addActionListener(this);
  buttonPanel.add(btnSave);
  if (pv == null)
  {
   btnLstPartner.setEnabled(false);
   btnDelPartner.setEnabled(false);
  }

  pnlPartners.add(flowPanel,BorderLayout.NORTH);
  pnlPartners.add(pnlButtons,BorderLayout.CENTER);
  pnlPartners.add(buttonPanel,BorderLayout.SOUTH);

  // Sets a closed Tab order that runs from the add field through the buttons to Save and back.
  estfAddPartner.setNextFocusableComponent(btnAddPartner);
  btnAddPartner.setNextFocusableComponent(btnSelPartner);
  btnSelPartner.setNextFocusableComponent(escbLstPartner);
  escbLstPartner.setNextFocusableComponent(btnLstPartner);
  btnLstPartner.setNextFocusableComponent(btnDelPartner);
  btnDelPartner.setNextFocusableComponent(btnSave);
  btnSave.setNextFocusableComponent(estfAddPartner);
  estfAddPartner.requestFocus();
 }

 /**
  * The table is built only when cfgParams reports optional services; otherwise serviceSelTable
  * stays null and the centre panel stays empty. The Save button here is a local one, separate from
  * the btnSave field, so it is always enabled and no setEnabled call in actionPerformed reaches
  * it.
  */
 private void makeServicePane()
 {
 JPanel flowPanel = null;

  pnlServices = new JPanel(new BorderLayout());
  pnlServices.setBorder(LxPortal.makeTitledBorder("Activate/Deactivate Optional Services"));
  flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,20,10));
  String sInfo = "Optional services can be set active or inactive as agreed upon.\nWhen no agreement is in effect, "+
      "scan results (from an optional, active scan) will not be processed.";
  WrappingLabel pl = new WrappingLabel(sInfo);
  pl.setBounds(15,15,tpWidth - 50,60);
  JPanel p1 = new JPanel();
  p1.setBounds(0,0,tpWidth - 75,60);
  p1.setLayout(new FlowLayout(FlowLayout.CENTER));
  p1.add(pl);
  flowPanel.add(p1);

  JPanel fPanel = new eSwingPanel(new BorderLayout(),tpWidth-50,75,false);
  if (cfgParams.nrOptionalServices() > 0)
  {
   Object os[][] = cfgParams.buildServiceTable();
   serviceSelTable = new eChoiceTable(os,columnNames);
   // With auto-resize off, the column widths set below (302 and 96) are kept, and the 400x50
   // viewport scrolls instead of squeezing the columns.
   serviceSelTable.table1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
   Dimension pSize=null;
   pSize=new Dimension(iParams[2],iParams[3]);
   serviceSelTable.table1.setPreferredScrollableViewportSize(pSize);
   p1 = new JPanel(new FlowLayout(FlowLayout.CENTER,20,0));
   p1.add(serviceSelTable);
   fPanel.add(p1);
   TableColumnModel tcm = serviceSelTable.table1.getTableHeader().getColumnModel();
   tcm.getColumn(0).setPreferredWidth(iParams[0]);
   tcm.getColumn(0).setMinWidth(100);
   tcm.getColumn(1).setPreferredWidth(iParams[1]);
   tcm.getColumn(1).setMinWidth(20);
  }
  
  JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,10));
  eSwingButton btnSave = new eSwingButton("Save");
  btnSave.setToolTipText("Save service definitions on server");
  btnSave.addActionListener(this);
  buttonPanel.add(btnSave);

  pnlServices.add(flowPanel,BorderLayout.NORTH);
  pnlServices.add(fPanel,BorderLayout.CENTER);
  pnlServices.add(buttonPanel,BorderLayout.SOUTH);
 }

 public void paint(Graphics g)
 {
  super.paint(g);
 }
 /**
  * Turns the configurator tool entry back on; the Close and Cancel branches call this before they
  * unload the applet.
  */
 public void destroy()
 {
  ToolObj.setToolEnabled(ToolObj.TOOL_CONFIGURATOR,true);
 }

 /**
  * Every button label doubles as its command, so both tabs' Save, Close and Cancel buttons end up
  * in the same branches.
  */
 public void actionPerformed(ActionEvent ae) 
 {
 String what = ae.getActionCommand().toLowerCase();
 String s;
 String pName;

  if (what.equals("cancel"))
  {
   destroy();
   edtl.unloadContent(appletIndex);
   return;
  }
  else if (what.equals("close"))
  {
   // the service table only exists when optional services are present
   if (serviceSelTable != null)
    cfgParams.saveServiceData(serviceSelTable.getData());
   // Unchanged data closes without asking; changed data asks, and a failed save shows a message
   // but still closes.
   if (cfgParams.dataChanged())
   {
    s = "Do you want to save changes?";
    if (MessageDialog.yesNoMessage(title,s) == JOptionPane.YES_OPTION)
    {
     if (!cfgParams.saveData())
      okMessage("Failure saving changes.");
    }
   }
   destroy();
   edtl.unloadContent(appletIndex);
  }
  else if (what.equals("save"))
  {
   if (serviceSelTable != null)
    cfgParams.saveServiceData(serviceSelTable.getData());
   if (!cfgParams.dataChanged())
    return;
   if (!cfgParams.saveData())
   {
    s = "Failed to save data.";
    okMessage(s);
    return;
   }
   // if save pressed in partner tab disable save button
   if (tabbedPane.getSelectedIndex() == CARD_PARTNERS)
    btnSave.setEnabled(false);
  }
  else if (what.equals("reset"))
  {
   // clear the selected partner
   estfSelPartner.setText("");
   btnSelPartner.setEnabled(false);
   // -1 clears the selection inside cfgParams, and Save is enabled so the cleared state can be
   // stored.
   cfgParams.setSelectedPartner(-1);
   btnSave.setEnabled(true);
   return;
  }
  else if (what.equals("add"))
  {
   pName = estfAddPartner.getText().trim();
   if (pName.length() <= 0)
   {
    s = "Please enter the name of a partner";
    okMessage(s);
    return;
   }
   // false means the name is already listed, and nothing is added to the combo.
   if (!cfgParams.addPartner(pName))
   {
    s = "Partner "+pName+" already present in list of partners";
    okMessage(s);
    return;
   }
   escbLstPartner.addItem(pName);
   // Selects the new last entry so that Select and Delete act on it straight away.
   escbLstPartner.setSelectedIndex(escbLstPartner.getItemCount()-1);
   btnLstPartner.setEnabled(true);
   btnDelPartner.setEnabled(true);
   btnSave.setEnabled(true);
  }
  if (what.equals("select"))
  {
   int nIndex = escbLstPartner.getSelectedIndex();
   if (nIndex < 0)
   {
    s = "Please select a partner from the list";
    okMessage(s);
    return;
   }
   // The combo index is used as the cfgParams partner index; this holds because add appends to
   // both lists and delete removes the same index from both.
   cfgParams.setSelectedPartner(nIndex);
   pName = cfgParams.getSelectedPartnerName();
   estfSelPartner.setText(pName);
   btnSelPartner.setEnabled(true);
   btnSave.setEnabled(true);
   return;
  }
  else if (what.equals("delete"))
  {
   int nIndex = escbLstPartner.getSelectedIndex();
   if (nIndex < 0)
   {
    s = "Please select a partner first";
    okMessage(s);
    return;
   }
   // When this returns true, the selected-partner field is cleared and Reset is disabled.
   if (cfgParams.deletePartner(nIndex))
   {
    estfSelPartner.setText("");
    btnSelPartner.setEnabled(false);
   }
   escbLstPartner.removeItemAt(nIndex);
   int nr = escbLstPartner.getItemCount();
   if (nr <= 0)
   {
    btnLstPartner.setEnabled(false);
    btnDelPartner.setEnabled(false);
    nIndex = -1;
   }
   else
   {
    // Keeps the selection in range. With 3 items, deleting index 2 leaves nr 2, so the selection
    // moves to index 1. Deleting the only item gives -1, which clears the combo selection.
    if (nIndex >= nr)
     nIndex = nr - 1;
   }
   btnSave.setEnabled(true);
   escbLstPartner.setSelectedIndex(nIndex);
   return;
  }
 }

 private void okMessage(String s)
 {
  MessageDialog.okMessage(title,s);
 }
 
 /**
  * The order matters: sizes first, then both panes, then the tabs, then disabling Services when
  * there are none.
  */
 public void init()
 {
  edtl = getDesktopListener();
  appletIndex = getIndex();
  setStyle(title);
  contentPane = getContentPane();
  tabbedPane = new JTabbedPane();
  LxPortal.setMainFont(tabbedPane);

  // sizes
  Rectangle r = getBounds();
  appHeight = r.height;
  appWidth = r.width;

  // For example, a 600x400 applet gives tpWidth 590 and tpHeight 385.
  tpHeight = appHeight - 15;
  tpWidth = appWidth - 10;
  wt = tpWidth - 10;

  makePartnerPane();
  makeServicePane();

  tabbedPane.setSize(tpWidth,tpHeight);
  tabbedPane.addTab("Partners",addCloseButton(pnlPartners));
  tabbedPane.addTab("Services",addCloseButton(pnlServices));
  contentPane.add(tabbedPane, BorderLayout.CENTER);
  // if no optional services, disable the services tab
  if (cfgParams.nrOptionalServices() <= 0)
   tabbedPane.setEnabledAt(1,false);
  
  tabbedPane.requestDefaultFocus();
 }

 /**
  * Builds a new Close/Cancel pair for each call, so each tab gets its own buttons, all handled by
  * actionPerformed.
  */
 private JPanel makeClosePanel()
 {
  eSwingButton btnClose = new eSwingButton("Close");
  btnClose.setToolTipText("Press here to close configurator");
  btnClose.addActionListener(this);
  eSwingButton btnCancel = new eSwingButton("Cancel");
  btnCancel.setToolTipText("Press here to cancel configurator");
  btnCancel.addActionListener(this);
  JPanel bottomPanel = new JPanel();
  bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
  bottomPanel.add(btnClose);
  bottomPanel.add(btnCancel);
  return bottomPanel;
 }

 private JPanel addCloseButton(JPanel ServicePanel)
 {
  JPanel dialogPanel = new JPanel();
  dialogPanel.setLayout(new BorderLayout());
  dialogPanel.add(ServicePanel, BorderLayout.CENTER);
  dialogPanel.add(makeClosePanel(),BorderLayout.SOUTH);
  return dialogPanel;
 }
}
