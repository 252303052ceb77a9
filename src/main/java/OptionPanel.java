/*
 * Shows a framed page of on/off options, each row holding a label, a checkbox and a scrolling
 * description, and writes changed settings to LxPortal and LsPars when Apply is pressed. The
 * constructor loads the current values into both bOptionsOld, the last applied snapshot, and
 * bOptions, the live state. itemStateChanged updates bOptions, and enableApplyButton turns Apply
 * on only while the two arrays differ. Apply stores each setting and copies bOptions into the
 * snapshot, which turns Apply off again; Close tears the page down through the parent ProfileMain.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class OptionPanel extends JPanel implements ActionListener, ItemListener
{
	private eSwingButton jbtApply, jbtClose;
	private int tpWidth, iWth;
	private Container cParent;
	private ProfileMain parent;
	private static boolean bFocus=true;
	/**
	 * Positions in labels, texts and jcbArr.
	 */
	private static final int OPT_CONN=0;
  private static final int OPT_PORT=1;
  private static final int OPT_TASK=2;
  private static final int OPT_DEBG=3;
  private static final int OPT_LOAD=4;

	/**
	 * labels and texts run in parallel: entry i of each describes checkbox jcbArr[i].
	 */
	private static final String[] labels={"Import Connection(s)","Fixed Port Number", "Use Task Executor", "Java Debug Mode", "Download Test"};
	private static final String[] texts={"When selected, connections of user Default (if any) are added automatically to a remote server that is added to the tree.",
                                        "When selected, all remote servers are accessed using the same (fixed) port number.",
                                        "When selected, services that need to execute at a later date are handed over to the task executor. Tasks are executed at the requested time, but only one after each other.",
                                        "When selected, Java debug code can be triggered during this session. Only relevant in combination with Java logging and/or console. To be selected only on specific request.",
                                        "When selected, Display button is acting like Download."}
																				;
	/**
	 * All three arrays take their size from labels, so they stay the same length.
	 */
	private eSwingCheckBox[] jcbArr=new eSwingCheckBox[labels.length];
	private boolean[] bOptions=new boolean[labels.length];
	private boolean[] bOptionsOld=new boolean[labels.length];

	private static final Font eFont=new Font("Dialog", Font.PLAIN, 11);

	/**
	 * Also creates every checkbox, so it must run before makeSubPanel; it returns the widest label
	 * plus 5 pixels, used as the label column width iWth.
	 */
	private int initArrays()
	{
		FontMetrics fm=getFontMetrics(eFont);
		int width=0;
		for (int i=0; i<labels.length; i++)
		{
			int wth=fm.stringWidth(labels[i]);
			if (wth>width) width=wth;
			jcbArr[i]=new eSwingCheckBox("", false);
		}
		return width+5;
	}

	private JPanel makeSubPanel (int ind)
	{
		eSwingCheckBox cb=jcbArr[ind];
		String szText=texts[ind];
		String szLabel=labels[ind];
		int hei=50;
	    eSwingLabel lbl=new eSwingLabel(szLabel,iWth,hei);
		lbl.setMinimumSize(new Dimension(iWth, hei));
		lbl.setPreferredSize(new Dimension(iWth, hei));
		lbl.dontWantFocus();
		JTextArea txta=new JTextArea(szText);
		// Description width is what is left of the page: with tpWidth 600, iWth 120 and a 20-pixel
		// checkbox it is 600-120-20-105 = 355, or 360 in Sun style.
		int txtWidth=tpWidth-iWth-cb.getPreferredSize().width-105;
		if (LxPortal.bSunStyle) txtWidth+=5;
		txta.setSize(new Dimension(txtWidth, hei-5));
		txta.setEditable(false);
		txta.setEnabled(true);
		txta.setLineWrap(true);
		txta.setWrapStyleWord(true);
		txta.setOpaque(false);
		dontWantFocus(txta);
		txta.setBackground(SystemColor.window);
		txta.setFont(eFont);
		cb.addItemListener(this);
		cb.setFont(eFont);
		cb.focusWanted();
		JPanel pItem=new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 5));
		pItem.setPreferredSize( new Dimension (tpWidth-50, hei+5));
		pItem.setMaximumSize( new Dimension (tpWidth-50, hei+5));
		pItem.add(lbl);
		pItem.add(cb);
		// The vertical scrollbar is always shown, so longer descriptions scroll inside the fixed
		// 50-pixel row height.
		JComponent pText=new JScrollPane(txta, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		pText.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		Dimension dim=new Dimension(txtWidth+20, hei);
		pText.setPreferredSize( dim);
		pText.setMaximumSize( dim);
		pItem.add(pText);
		return pItem;
	}

	public OptionPanel(ProfileMain mainPanel, int width, Container cParent)
	{
		this.parent=mainPanel;
		this.cParent=cParent;
		this.tpWidth=width;
		int mainWidth=0;
		int mainHeight=0;
		// Without a main panel, the sizes come from this panel's own bounds, which are 0 for a
		// component not yet laid out.
		if (null!=mainPanel) {
			mainWidth=mainPanel.getSize().width;
			mainHeight=mainPanel.getSize().height;
		}
		else {
			Rectangle rect=this.getBounds();
			mainWidth=rect.width;
			mainHeight=rect.height;
		}

		Container pBut=new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 2));
		jbtApply=new eSwingButton("Apply");
		jbtApply.setToolTipText("Press here to store changed settings");
		jbtApply.addActionListener(this);
		pBut.add(jbtApply);

		jbtClose=new eSwingButton("Close");
		jbtClose.setToolTipText("Press here to quit without including new changes");
		jbtClose.addActionListener(this);

		Container pButton=new JPanel();
		pButton.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		pButton.add(jbtClose);

		JPanel pMain=new JPanel(new GridLayout(0, 1, 15, 5));
		iWth=initArrays();

		// Rows are built only for indices 0 to 3, so only those checkboxes get this panel as item
		// listener.
		pMain.add(makeSubPanel(0));
		pMain.add(makeSubPanel(1));
		pMain.add(makeSubPanel(2));
		pMain.add(makeSubPanel(3));
		pMain.setPreferredSize( new Dimension(mainWidth-45, mainHeight-130));

		Container p=new eSwingPanelFrame(mainWidth, mainHeight, "Set/reset options");
		Container pp=new JPanel(new BorderLayout(15, 0));
		pp.add(pMain, "Center");
		pp.add(pBut, "South");
		p.add(pp);

		/*
		****
		* All options should be registered here
		****
		*/
		bOptionsOld[0]=LxPortal.isDefaultConnectionAllowed;
		bOptionsOld[2]=LxPortal.useTaskExecutor;
		bOptionsOld[3]=LsPars.DEBUG_MODE;
		bOptionsOld[1]=LxPortal.portNumberFixed;
		jcbArr[0].setSelected(LxPortal.isDefaultConnectionAllowed);
		jcbArr[2].setSelected(LxPortal.useTaskExecutor);
		jcbArr[3].setSelected(LsPars.DEBUG_MODE);
		jcbArr[1].setSelected(LxPortal.portNumberFixed);

		setLayout(new BorderLayout());
		add(p, "Center");
		add(pButton, "South");
		requestDefaultFocus();

		// The snapshot is copied into the live state last, which overwrites anything
		// itemStateChanged recorded while the checkboxes were being set, so Apply starts off.
		for (int i=0; i<bOptionsOld.length; i++) bOptions[i]=bOptionsOld[i];
		enableApplyButton();
	}
	public void itemStateChanged(ItemEvent e)
	{
		boolean bSelected=e.getStateChange()==ItemEvent.SELECTED;
		Object obj=e.getSource();
		int ind=-1;
		// The event source is matched against each checkbox to find the index to update.
		if (obj.equals(jcbArr[0])) ind=0;
		else if (obj.equals(jcbArr[1])) ind=1;
		else if (obj.equals(jcbArr[2])) ind=2;
		else if (obj.equals(jcbArr[3])) ind=3;
		else if (obj.equals(jcbArr[4])) ind=4;
		bOptions[ind]=bSelected;
		enableApplyButton();
	}
	private void enableApplyButton()
	{
		boolean bEnable=false;
		for (int i=0; i<bOptions.length; i++)
		{
			if (bOptions[i]!=bOptionsOld[i])
			{
				bEnable=true;
				break;
			}
		}
		jbtApply.setEnabled(bEnable);
	}

	public void actionPerformed (ActionEvent e) {
		// Any source other than Close is handled as Apply.
		if (e.getSource()==jbtClose) {
			parent.destroy();
			parent.edtl.unloadContent(parent.appletIndex);
		}
		else {
			// Each checkbox is stored as "1" when selected and "0" otherwise.
			String sVal="0";
			if (jcbArr[0].isSelected()) sVal="1";
			LxPortal.setupParams(0, "defConnection", sVal);

			sVal="0";
			if (jcbArr[2].isSelected()) sVal="1";
			LxPortal.setupParams(0, "tskExecution", sVal);

      sVal="0";
			if (jcbArr[1].isSelected()) sVal="1";
			LxPortal.setupParams(1, "portFixed", sVal);

			LsPars.setDebug(jcbArr[3].isSelected());
			LxPortal.bDownloadTest=jcbArr[4].isSelected();

			jbtApply.setEnabled(false);
			// The snapshot now matches the live state, so Apply stays off until a checkbox changes
			// again.
			for (int i=0; i<bOptionsOld.length; i++) bOptionsOld[i]=bOptions[i];
		}

	}
	private void dontWantFocus(JTextArea jta) {
	}

}
