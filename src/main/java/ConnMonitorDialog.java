import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * Modal dialog listing LxFolder entries with a checkbox each. After it closes, getSelectedCM
 * returns the chosen folders.
 */
public class ConnMonitorDialog
    extends JDialog
    implements ActionListener, WindowListener
{
 private eChoiceTable connMonSelTabel;
 private Vector connMonList;
 private Vector selectedCMList;
 private String columnNames[] = {"Connection","Select"};
 private eSwingButton ok, cancel,selectAll;
 private eSwingPanel  tabelPanel, bottomPanel, mainPanel;
 private eSwingPanelFrame topPanel;
 private OpeningSwingPanel msgPanel;
 private Object[][] dataSend, dataOut;
 
 public ConnMonitorDialog(Frame owner,Vector connMon,String title,String panelMsg,String topMsg,String colName)
 {
  super(LxPortal.parentFrame,title,true);
  LxFolder tmpFolder;
  setVisible(false);
  connMonList = connMon;
  
  // With a null or empty list the constructor returns before building any content, and
  // selectedCMList stays null.
  if ( (connMonList == null) || connMonList.size()<=0) return;
  this.setSize(400,300);
  LxPortal.setDialogLocation(this);
  this.setResizable(false);
  addWindowListener(this);
  String msgText=panelMsg;
  // Sort the list on the connectionname
  sortVector(connMonList);
  // columnNames is per instance, so changing the header here affects only this dialog.
  columnNames[0]=colName;
  dataSend= new Object[connMonList.size()][2];
  dataOut = new Object[connMonList.size()][2];
  for(int i=0;i<connMonList.size();i++)
  {
   tmpFolder= new LxFolder();
   tmpFolder=(LxFolder)connMonList.elementAt(i);
   dataSend[i][0]=tmpFolder.lxFolderName;
   // Every row starts unselected.
   dataSend[i][1]= new Boolean(false);
  }
  selectedCMList= new Vector(1);
  connMonSelTabel = new eChoiceTable(dataSend,columnNames);
  ok= new eSwingButton("OK");
  cancel= new eSwingButton("Cancel");
  selectAll= new eSwingButton("Select All");
  selectAll.setBounds(0,0,100,23);
  topPanel= new eSwingPanelFrame(new BorderLayout(),topMsg);
  bottomPanel= new eSwingPanel(false);
  bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER,20,5));
  bottomPanel.setMinimumSize(new Dimension(380,35));
  bottomPanel.setPreferredSize(new Dimension(380,35));
  bottomPanel.setSize(new Dimension(380,35));
  mainPanel = new eSwingPanel(false);
  mainPanel.setBackground(Color.red);
  mainPanel.setLayout(new BorderLayout());
  mainPanel.setMinimumSize(new Dimension(390,290));
  mainPanel.setPreferredSize(new Dimension(390,290));
  mainPanel.setSize(new Dimension(390,290));
  
  msgPanel = new OpeningSwingPanel(msgText,360,50);
  tabelPanel = new eSwingPanel(false); 
  tabelPanel.setLayout(new BorderLayout());
  tabelPanel.setPreferredSize(new Dimension(390,160));
  tabelPanel.setSize(new Dimension(390,160));
  tabelPanel.setSize(new Dimension(390,160));
   
  bottomPanel.add(selectAll);
  selectAll.addActionListener(this);
  bottomPanel.add(ok);
  ok.addActionListener(this);
  bottomPanel.add(cancel);
  cancel.addActionListener(this);
  tabelPanel.add(connMonSelTabel,BorderLayout.CENTER);
  topPanel.add(tabelPanel,BorderLayout.SOUTH);
  topPanel.add(msgPanel,BorderLayout.CENTER);
  mainPanel.add(bottomPanel,BorderLayout.SOUTH);
  mainPanel.add(topPanel,BorderLayout.CENTER);
  this.getContentPane().add(mainPanel);
 }
/**
 * Invoked when a window is in the process of being closed.
 * The close operation can be overridden at this point.
 */
public void windowClosing(WindowEvent e) {
	dispose();
}

/**
 * Returns null after Cancel or when the list was empty. After OK it holds the checked folders in
 * sorted order, possibly none. Closing the window leaves the vector empty.
 */
public Vector getSelectedCM()
{
 return selectedCMList;
}

public void actionPerformed(ActionEvent e)
{
 // Select All changes its own label, and the action command follows the label, so one button
 // serves both branches.
 if (e.getActionCommand().equals("Select All"))
 {
  for (int i=0; i<connMonList.size(); i++)
   connMonSelTabel.setValueAt(new Boolean(true),i,1);
  selectAll.setText("Unselect All");
  return;
 }
 else if (e.getActionCommand().equals("Unselect All"))
 {
  for (int i=0; i<connMonList.size(); i++)
   connMonSelTabel.setValueAt(new Boolean(false),i,1);
  selectAll.setText("Select All");
  return;
 }
 if (e.getSource()==ok)
 {
  dataOut=connMonSelTabel.getData();
  // Comparing the text form accepts both Boolean cells and cells holding the string "true".
  for (int i=0; i<dataOut.length; i++)
  {
   // If elementselected => store in selectedCMList
   if (dataOut[i][1].toString().equalsIgnoreCase("true"))
    selectedCMList.addElement((LxFolder)connMonList.elementAt(i));
  }
  dispose();
  return;
 }
 if (e.getSource()==cancel)
 {
  selectedCMList=null;
  dispose();
  return;
 }
}

public void windowOpened(WindowEvent e)
{
Dimension localDimension = Toolkit.getDefaultToolkit().getScreenSize();

int portalWidth = 0;
int portalHeight = 0;
// Centres the 400x300 dialog, then shifts it 50 right and 80 up, replacing the placement from
// setDialogLocation. On a 1280x1024 screen this gives x = 490, y = 282.
int windowX = (localDimension.width - 400) / 2 + 50;
int windowY = (localDimension.height - 300) / 2 - 80;
setLocation(new Point(windowX, windowY));
}

/**
 * Invoked when a window has been closed as the result
 * of calling dispose on the window.
 */
public void windowClosed(WindowEvent e) {}

/**
 * Invoked when a window is changed from a minimized
 * to a normal state.
 */
public void windowDeiconified(WindowEvent e) {}

/**
 * Invoked when the Window is set to be the active Window. Only a Frame or
 * a Dialog can be the active Window. The native windowing system may
 * denote the active Window or its children with special decorations, such
 * as a highlighted title bar. The active Window is always either the
 * focused Window, or the first Frame or Dialog that is an owner of the
 * focused Window.
 */
public void windowActivated(WindowEvent e) {}

/**
 * Invoked when a window is changed from a normal to a
 * minimized state. For many platforms, a minimized window
 * is displayed as the icon specified in the window's
 * iconImage property.
 */
public void windowIconified(WindowEvent e) {}

/**
 * Invoked when a Window is no longer the active Window. Only a Frame or a
 * Dialog can be the active Window. The native windowing system may denote
 * the active Window or its children with special decorations, such as a
 * highlighted title bar. The active Window is always either the focused
 * Window, or the first Frame or Dialog that is an owner of the focused
 * Window.
 */
public void windowDeactivated(WindowEvent e) {}
   
/**
 * Case-insensitive bubble sort on lxFolderName that repeats until a pass makes no swap. It reads
 * from connMonList and writes to v; the constructor passes connMonList itself.
 */
public void sortVector(Vector v)
{
 // Sort the inputbuffer alphabetical
 boolean sorted=false;
 LxFolder tmp1,tmp2;
 
 while(!sorted)
 {
  sorted=true;
  for (int i=0;i<v.size()-1;i++)
  {
   tmp1=new LxFolder();
   tmp2=new LxFolder();
   tmp1=(LxFolder)connMonList.elementAt(i);
   tmp2=(LxFolder)connMonList.elementAt(i+1);
   if (tmp1.lxFolderName.toLowerCase().compareTo(tmp2.lxFolderName.toLowerCase())>0)
   {
    tmp1= (LxFolder)connMonList.elementAt(i);
    v.setElementAt(tmp2,i);
    v.setElementAt(tmp1,i+1);
    sorted=false;
   }
  }
 }
}
}
