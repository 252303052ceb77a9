/*
 * Wraps an LxSelectionList in a modal dialog with OK and Cancel buttons. A caller loads combo-box
 * entries through newSelection, which shows the dialog and, because the dialog is modal, blocks
 * until a button hides it. getSelection then returns the confirmed indexes, or null.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LxSelectionDialog extends JDialog implements ActionListener {
	private LxSelectionList lxSelection;
	private Container contentPane;
	private eSwingButton btnOK, btnCancel;
	private JPanel pnlButton;
	private JPanel pnlNorth;
	/**
	 * Starts as null, is filled only when OK succeeds and is reset to null by Cancel.
	 */
	private Vector selections;
	private JDialog frame;
	private String Title;

	public void newSelection(eSwingComboBox cbo)
	{
		lxSelection.setOptions(cbo);
		// setVisible blocks here because the dialog was created modal, so the caller can read
		// getSelection as soon as this returns.
		setVisible(true);
	}

	public LxSelectionDialog(JDialog frame, String sTitle, int width, int height, String[] sLabels)
	{
		super(JOptionPane.getFrameForComponent(frame), sTitle, true);

		this.frame = frame;
		Title = sTitle;

		// The list starts with no values (null) and is filled later by newSelection.
		lxSelection =  new LxSelectionList (frame, width, height, Title, sLabels , null);

		setSize(width + 20, height + 20);
		LxPortal.setDialogLocation(this);

		contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		contentPane.add(lxSelection, BorderLayout.CENTER);


		pnlButton = new JPanel();
		pnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));

		btnOK = new eSwingButton("OK");
		btnOK.setToolTipText("Approve selection");
		btnOK.addActionListener(this);
		btnCancel = new eSwingButton("Cancel");
		btnCancel.setToolTipText("Cancel selection");
		btnCancel.addActionListener(this);

		pnlButton.add(btnOK);
		pnlButton.add(btnCancel);

		pnlButton.setMinimumSize(new Dimension(width, 35));
		pnlButton.setPreferredSize(new Dimension(width, 35));
		contentPane.add(pnlButton, BorderLayout.SOUTH);

	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == btnOK) {
			selections = lxSelection.getSelectedList();
			// An empty choice keeps the dialog open and shows a message instead of returning an
			// empty result.
			if (selections.size() <= 0) {
				OKmsg("Either use Cancel or make a selection");
				return;
			}
			setVisible(false);
		} else if (ae.getSource() == btnCancel) {
			selections = null;
			setVisible(false);
		}
	}

	private void OKmsg(String mText) {
		MessageDialog.okMessage(Title,  mText, frame);
	}

	/**
	 * The choice confirmed with OK, as Integer indexes into the loaded values; null after Cancel.
	 */
	public Vector getSelection() {
		return selections;
	}
}
