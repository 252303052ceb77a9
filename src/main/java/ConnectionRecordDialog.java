/*
 * Dialog wrapping a ConnectionRecord editor with OK and Cancel buttons. A caller may seed it
 * through setRecord, which copies the rows and question arrays into the editor and keeps the
 * original question vector in vQueRef. Once the dialog closes, retrieveRecords,
 * retrieveQuestionVector and getLastProfile report the outcome. OK commits only when the editor's
 * checkRecords passes. Cancel and window closing restore the seeded question vector, and when
 * nothing was seeded they clear the records instead.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;

/**
 Dialog displaying a ConnectionRecord with OK and Cancel buttons.
*/
public class ConnectionRecordDialog extends JDialog implements ActionListener {
	Container contentPane;
	Container conPane;
	eSwingButton btnOK, btnCancel;
	eSwingPanel pnlButton, pnlMain;
	ConnectionRecord conRecord;

	Profile prfLast = null;

	Frame frame;
	LxActionListener lxAxnLis;
	LxmpConnection lxmp;

	Vector vQue, vQueRef;
	Object[][] dataRef;
	Vector vRecord;

	private Folder fldCur;

	/**
	 Constructor of ConnectionRecordDialog to display the dialog on the screen.
	*/
	public ConnectionRecordDialog(Frame frame, String title, boolean modal , int x, int y, LxActionListener lxAxnLis, LxmpConnection lxmp, Folder fldCur) {
super(LxPortal.parentFrame, title, modal);
		setResizable(false);
		setVisible(false);
		this.setSize(x, y);
		LxPortal.setDialogLocation(this);

		contentPane = getContentPane();
		conPane = contentPane;
		this.lxmp = lxmp;
		this.lxAxnLis = lxAxnLis;
		this.fldCur = fldCur;

		// Needs a Frame ancestor to end the loop; the frame field holds that ancestor, not the
		// frame argument.
		while(!(conPane instanceof Frame))
			conPane = conPane.getParent();
		this.frame = (Frame) conPane;

		contentPane.setLayout(new BorderLayout());

		// The editor is given 10 px less height than the dialog.
		conRecord = new ConnectionRecord(this, x, y-10, title, this.lxAxnLis, this.lxmp, true, fldCur);

		pnlMain = new eSwingPanel(false);
		pnlMain.setLayout(new FlowLayout());
		pnlMain.add(conRecord);

		btnOK = new eSwingButton("OK");
		btnCancel = new eSwingButton("Cancel");
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButton = new eSwingPanel(false);
		pnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pnlButton.add(btnOK);
		pnlButton.add(btnCancel);

		contentPane.add(pnlMain, BorderLayout.CENTER);
		contentPane.add(pnlButton, BorderLayout.SOUTH);

		this.addWindowListener(new WEH(this));

		// Hands the OK button to the editor.
		conRecord.setStatusButton(btnOK);
	}

	/**
	 Returns the profile last selected by the user.
	*/
	public Profile getLastProfile() {
		return prfLast;
	}

	/**
	 Returns the data retrieved from the user.
	*/
	public Object[][] retrieveRecords() {
		// Rows go into a fixed 6-column array. With no committed records, this returns whatever
		// dataRef holds: the copy made by setRecord, or null.
		if(vRecord != null) {
			int size = vRecord.size(); 
			dataRef = new Object[size][6];
			for(int i=0; i<size; i++) {
				Vector vecRec = (Vector) vRecord.elementAt(i);
				int sizeInner = vecRec.size();
				for(int j=0; j<sizeInner; j++) {
					dataRef[i][j] = vecRec.elementAt(j);
				}
			}
		}
		return dataRef;
	}

	/**
	 Notification of button events.
	*/
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnOK) {
			prfLast = conRecord.getLastProfile();
			// If the check fails the dialog stays open. A null record or question vector from the
			// editor discards the records and falls back to the seeded questions.
			if(conRecord.checkRecords()) {
				vRecord = conRecord.getRecords();
				vQue = conRecord.getQuestionVector();
				if(vRecord == null || vQue == null) {
					vRecord = null;
					vQue = vQueRef;
				}
				dispose();
			}
		} else if(e.getSource() == btnCancel) {
			prfLast = conRecord.getLastProfile();
			// Records are cleared only when nothing was seeded.
			if(vQueRef == null)
				vRecord = null;
			vQue = vQueRef;
			dispose();
		}
	}

	/**
	 Retrieve the question set selected by the user.
	*/
	public Vector retrieveQuestionVector() {
		return vQue;
	}

	/**
	 Set the values of the connection that are to be displayed in necessary.
	*/
	public void setRecord(Object[][] dRecord, Vector vQue) {
		this.dataRef = dRecord;
		this.vQueRef = vQue;
		Vector vvRecord = new Vector();
		// Requires at least one row, since the column count is read from row 0, and a non-null
		// question vector.
		int len = dataRef[0].length;
		int rowlen = dataRef.length;
		this.dataRef = new Object[rowlen][len];
		for(int i=0; i<rowlen; i++) {
			Vector vRec = new Vector();
			for(int j=0; j<len; j++) {
				this.dataRef[i][j] = dRecord[i][j];
				vRec.addElement(this.dataRef[i][j]);
			}
			vvRecord.addElement(vRec);
		}
		vQueRef.size();
		this.vQue = new Vector();
		// Each question String[] is copied element by element, so edits in the editor leave the
		// caller's arrays untouched.
		for(int i=0; i<vQueRef.size(); i++) {
			String[] strQue = (String[]) vQueRef.elementAt(i);
			String[] ques = new String[strQue.length];
			for(int j=0; j<strQue.length; j++) {
				ques[j] = strQue[j];
			}
			this.vQue.addElement(ques);
		}
		conRecord.setRecordValues(vvRecord, this.vQue);
	}
	/**
	* Disposes the widget.
	*/
	public void dispose() {
		// Nulling conRecord keeps a later dispose, such as a window close after OK, from disposing
		// the editor twice.
		if(conRecord != null) {
			conRecord.dispose();
			conRecord = null;
		}
		super.dispose();
	}
	public static class WEH extends WindowAdapter {
		final ConnectionRecordDialog dg;

		public WEH (ConnectionRecordDialog dlg) {
			this.dg = dlg;
		}

		/**
		 * Closing the window mirrors Cancel, except that without seeded questions both records and
		 * questions become null.
		 */
		public void windowClosing(WindowEvent e) {
			if(dg.vQueRef != null) {
				dg.vQue = dg.vQueRef;
			} else {
				dg.vRecord = null;
				dg.vQue = null;
			}
			dg.dispose();
		}
		public void windowOpened(WindowEvent e) {
		}
	}
	public void setPreviousProfile(Profile pf) {
		// After dispose conRecord is null, so the call is ignored and prfLast is not changed.
		if(conRecord != null) {
			conRecord.setPreviousProfile(pf);
			prfLast = pf;
		}
	}
}
