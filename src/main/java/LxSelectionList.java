/*
 * Two-list picker: values not yet chosen appear on the left, chosen ones on the right, and buttons
 * move the highlighted entries or all entries between them. The state lives in iStatus, which
 * holds one flag per entry of sAllValues. Every action edits those flags, then buildVectors
 * rebuilds both visible lists from them in the original order, and setButtonStatus enables only
 * the buttons that have something to move.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LxSelectionList extends JPanel implements ActionListener {
	private JList listOptions, listSelections;
	private Vector options = new Vector();
	private Vector selections = new Vector();
	/**
	 * Parallel to sAllValues: 0 means the value is still an option, and any other value means it
	 * is selected; it is reallocated whenever sAllValues changes.
	 */
	private int [] iStatus;

	private static final int HPOLICY = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
	private static final int VPOLICY = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
	private JScrollPane optionPane, selectionPane;
	private eSwingPanelFrame pnlOption, pnlSelection;
	private JPanel pnlButtons;
	private eSwingButton btnAdd, btnAddAll, btnRemove, btnRemoveAll;
	private JDialog frame;
	private String [] sAllValues;
	private String sTitle;

	private void setButtonStatus() {
		if (selections.size() <= 0) {
			btnRemove.setEnabled(false);
			btnRemoveAll.setEnabled(false);
		} else {
			btnRemove.setEnabled(true);
			btnRemoveAll.setEnabled(true);
		}

		if (options.size() <= 0) {
			btnAdd.setEnabled(false);
			btnAddAll.setEnabled(false);
		} else {
			btnAdd.setEnabled(true);
			btnAddAll.setEnabled(true);
		}
	}

	public LxSelectionList (JDialog frame, int width, int height, String sTitle, String[] sLabels, String [] sAllValues) {
		this.frame = frame;
		this.sTitle = sTitle;
		this.sAllValues = sAllValues;
		// A null value array becomes an empty one, so the loops over sAllValues and iStatus never
		// meet null.
		if (this.sAllValues == null) this.sAllValues = new String [0];

		setMinimumSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));

		// The components must exist before buildVectors and setButtonStatus run, because both
		// touch the lists and buttons.
		addGUIComponents(sLabels, width, height);

		iStatus = new int [this.sAllValues.length];
		buildVectors();

		btnAdd.addActionListener(this);
		btnAddAll.addActionListener(this);
		btnRemove.addActionListener(this);
		btnRemoveAll.addActionListener(this);
		setButtonStatus();
	}

	public void setOptions(eSwingComboBox cbo) {
		// The first combo entry is skipped, so index i here is combo item i + 1; a combo with
		// three items yields two values. An empty combo leaves the current values untouched.
		int count = cbo.getItemCount() - 1;
		if (count < 0) return;

		sAllValues = new String [count];
		for (int i = 0; i < count; i++) {
			sAllValues[i] = (String) (cbo.getItemAt(i + 1));
		}
		// A fresh status array clears any earlier selection.
		iStatus = new int [sAllValues.length];
		buildVectors();
		setButtonStatus();
	}

	public Vector getSelectedList() {
		Vector list = new Vector();

		for (int i = 0; i < sAllValues.length; i++) {
			// Returns positions in sAllValues, not rows in either visible list.
			if (iStatus[i] != 0) list.addElement(new Integer(i));
		}

		return list;
	}


	public void actionPerformed(ActionEvent ae) {
		int [] iSel = null;
		if (ae.getSource() == btnAdd) {
			iSel = listOptions.getSelectedIndices();
			if (iSel == null || iSel.length <= 0) {
				OKmsg("Please make a selection first");
				return;
			}
			// k is the row of value i in the options list, which holds the unselected values in
			// sAllValues order. With statuses [0,1,0,0] over A,B,C,D the options show A,C,D, and
			// selecting row 1 marks C (i = 2).
			int k = 0;
			for (int i = 0; i < sAllValues.length; i++) {
				if (iStatus[i] == 0) {
					if (checkSelected(iSel, k)) iStatus[i] = 1;
					k++;
				}
			}

		} else if (ae.getSource() == btnAddAll) {
			for (int i = 0; i < sAllValues.length; i++) {
				iStatus[i] = 1;
			}

		} else if (ae.getSource() == btnRemove) {
			iSel = listSelections.getSelectedIndices();
			if (iSel == null || iSel.length <= 0) {
				OKmsg("Please make a selection first");
				return;
			}
			// Same mapping for the selections list, counting only selected values.
			int k = 0;
			for (int i = 0; i < sAllValues.length; i++) {
				if (iStatus[i] != 0) {
					if (checkSelected(iSel, k)) iStatus[i] = 0;
					k++;
				}
			}

		} else if (ae.getSource() == btnRemoveAll) {
			for (int i = 0; i < sAllValues.length; i++) {
				iStatus[i] = 0;
			}
		}
		buildVectors();
		setButtonStatus();
	}

	/**
	 * Stops at the first index above iEntry, which relies on iList being ascending, as
	 * JList.getSelectedIndices returns it.
	 */
	private boolean checkSelected(int [] iList, int iEntry) {
		boolean b = false;
		for (int i = 0; i < iList.length; i++) {
			if (iList[i] == iEntry) {
				b = true;
				break;
			} else if (iList[i] > iEntry) {
				break;
			}
		}
		return b;
	}

	private void buildVectors() {
		if (options.size() >= 0) options.removeAllElements();
		if (selections.size() >= 0) selections.removeAllElements();

		if (sAllValues != null) {
			for (int i = 0; i < sAllValues.length; i++) {
				if (iStatus[i] != 0) {
					selections.addElement (sAllValues[i]);
				} else {
					options.addElement (sAllValues[i]);
				}
			}
		}

		listOptions.setListData(options);
		listSelections.setListData(selections);
	}

	private void OKmsg(String mText) {
		MessageDialog.okMessage(sTitle,  mText, frame);
	}

	private void addGUIComponents (String [] sLabels, int width, int height) {
		// Each list panel gets 3/7 of the width (the options panel 7 pixels less) and the button
		// column 1/7; e.g. width 420 gives 180, 173 and 60.
		int PANEL_WIDTH = (3 * width) / 7;
		int PANEL1_WIDTH = PANEL_WIDTH - 7;
		int PANEL_HEIGHT = height;
		int BUTTON_WIDTH = width / 7;
		setLayout(new GridBagLayout());

		// sLabels needs at least six entries: titles for the selected and option panels, then
		// tooltips for add, add all, remove and remove all.
		pnlSelection = new eSwingPanelFrame (sLabels[0]);
		pnlSelection.setMinimumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
		pnlSelection.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));

		pnlOption = new eSwingPanelFrame (sLabels[1]);
		pnlOption.setMinimumSize(new Dimension(PANEL1_WIDTH, PANEL_HEIGHT));
		pnlOption.setPreferredSize(new Dimension(PANEL1_WIDTH, PANEL_HEIGHT));

		pnlOption.setLayout(new BorderLayout());
		listOptions = new JList();
		optionPane = new JScrollPane(listOptions);
		optionPane.setHorizontalScrollBarPolicy(HPOLICY);
		optionPane.setVerticalScrollBarPolicy(VPOLICY);
		pnlOption.add(optionPane, BorderLayout.CENTER);

		pnlButtons = new JPanel();
		btnAdd = new eSwingButton(">");
		// The FlowLayout set below places the buttons itself with 20-pixel vertical gaps,
		// overriding these bounds.
		btnAdd.setBounds(0, 50, 50, 23);
		btnAdd.setToolTipText(sLabels[2]);
		btnAddAll = new eSwingButton(">>");
		btnAddAll.setBounds(0, 90, 50, 23);
		btnAddAll.setToolTipText(sLabels[3]);
		btnRemove = new eSwingButton("<");
		btnRemove.setBounds(0, 130, 50, 23);
		btnRemove.setToolTipText(sLabels[4]);
		btnRemoveAll = new eSwingButton("<<");
		btnRemoveAll.setBounds(0, 170, 50, 23);
		btnRemoveAll.setToolTipText(sLabels[5]);

		pnlButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 20));
		pnlButtons.setMinimumSize(new Dimension(BUTTON_WIDTH, PANEL_HEIGHT));
		pnlButtons.setPreferredSize(new Dimension(BUTTON_WIDTH, PANEL_HEIGHT));
		pnlButtons.add(btnAdd);
		pnlButtons.add(btnAddAll);
		pnlButtons.add(btnRemove);
		pnlButtons.add(btnRemoveAll);

		pnlSelection.setLayout (new BorderLayout());
		listSelections = new JList();
		selectionPane = new JScrollPane(listSelections);
		selectionPane.setHorizontalScrollBarPolicy(HPOLICY);
		selectionPane.setVerticalScrollBarPolicy(VPOLICY);
		pnlSelection.add(selectionPane, BorderLayout.CENTER);

		GridBagConstraints gc = new GridBagConstraints();
		// All three panels share one row with equal weights: options in column 1, buttons in
		// column 2, selections in column 3.
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 1;
		gc.weighty = 1;
		add(pnlOption, gc);

		gc.gridx = 2;
		add(pnlButtons, gc);

		gc.gridx = 3;
		add(pnlSelection, gc);

	}

}
