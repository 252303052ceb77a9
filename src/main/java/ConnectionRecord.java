import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 *	This class describes the window to add records.
 *
 * @see		eSwingPanel
 * @see		eSwingPanelFrame
 */

public class ConnectionRecord extends eSwingPanel implements
	ActionListener, ItemListener, KeyListener, MouseListener
	{

	/**
	 * Titled frame holding the eight-row grid of inputs built in the constructor.
	 */
	eSwingPanelFrame	pnlDetails;
	eSwingPanel			pnlTemp;
	eSwingPanel			pnlTemp2;
	eSwingPanel			pnlSpaceFillPanel;
	eSwingPanel			pnlConnection;
	eSwingPanel			pnlSubDetails;
	eSwingPanel			pnlMainDetails;
	eSwingPanel			pnlMain;

	/**
	 * Captions of the six labelled grid rows, in the order the constructor's switch fills them.
	 */
	String label [] = {
		"Connection", "Questions", "Repeating", "Interva"+"l (secs)",
		"Start Time", "End Time"
		};

	/**
	 * Connection chooser; its selected index minus one is used as the index into connections.
	 */
	eSwingComboBox		jCbCon;
	eSwingButton		btnNewCon;
	eSwingButton		btnRefresh;
	eSwingButton		btnExCon;
	/**
	 * Question chooser, also led by "Select"; addQuestionItems fills it in step with vDetails, so
	 * item k shows vDetails element k-1.
	 */
	eSwingComboBox		jCbQue;
	eSwingTextField		jTfRep;
	eSwingTextField		jTfIntr;
	eSwingTextField		jTfStart;
	/**
	 * Start-time chooser: item 0 ("Current") sets the start to now and item 1 opens the calendar
	 * dialog; actionPerformed reacts to its action events.
	 */
	eSwingComboBox		btnStart;
	eSwingTextField		jTfEnd;
	eSwingButton		btnEnd;

	eSwingButton		btnRecFirst;
	eSwingButton		btnRecBck;
	eSwingButton		btnRecNxt;
	eSwingButton		btnRecLast;
	eSwingButton		btnRecDef;
	eSwingButton		btnRecDel;
	eSwingButton		btnRecChg;
	eSwingLabel			selRec;
	/**
	 * Holds the record numbers 1..n, so its index equals the record position and can be compared
	 * directly with reference.
	 */
	eSwingComboBox		jCbRec;
	LxActionListener	lxAxnLis;

	/**
	 * One Vector per record with six strings in collectParams order: connection text, question
	 * text, repeat, interval, start, end.
	 */
	Vector record;
	/**
	 * Parallel to record: each entry is a String[4] of profile name, component, question and a
	 * status that saveRecord sets to "OK" or "ID".
	 */
	Vector vQuest;
	/**
	 * Question objects behind the jCbQue items after "Select", rebuilt by addQuestionItems.
	 */
	Vector vDetails;
	/**
	 * ConnectionFolder list for the current host and port, replaced on each addConnectionItems
	 * call.
	 */
	Vector connections;

	private static final	int		iBtnWidth = 128;
	/**
	 * Index of the record shown in the form, or -1 when the form describes a record not yet added.
	 */
	private					int		reference = -1;

	/**
	 * Relative end value; validateDateTime accepts "+N" for an end field when N is a positive
	 * integer.
	 */
	private final static	String DEF_END_TIME = "+500";
	private final static	String DEF_REP = "1";
	private final static	String DEF_INTR = "1";

	private final static	int	iWjmp = 40;
	private final static	int	iWjmpL = 50;
	private final static	int	iHjmp = 23;

	private final static boolean TRACE_FUNCS = false;

	/**
	 * Set while a connection change rebuilds the question list, so the question combo's item
	 * events are ignored meanwhile.
	 */
	private		boolean			bAdjustConnections;
	/**
	 * Set around selections made by the code; itemStateChanged returns at once and setJumpButtons
	 * leaves jCbRec alone while it is true.
	 */
	private		boolean			bRecordSelection;
	/**
	 * True after Add Question or Multiple Questions until a record is picked explicitly; while
	 * set, Apply does nothing, performAddTask reports success without saving, and enableJumpPanel
	 * keeps Delete and Apply off.
	 */
	private		boolean			bImplicitSelection;
	/**
	 * Set for the span of setJumpButtons(int) so its own jCbRec change is not handled as a user
	 * pick.
	 */
	private		boolean			bInsideJumper;
	/**
	 * Set by setEditMode; setReference then leaves the navigation buttons and Apply state alone.
	 */
	private		boolean			bEditOnly;
				/**
				 * Set while addConnectionItems refills the connection combo, muting
				 * itemStateChanged.
				 */
				boolean			conFlag;
	LxmpConnection	lxmp;

	/**
	 * Question objects last returned by the RepCache for profSelected.
	 */
	private RepObject	repObj[];
	/**
	 * Profile of the last connection whose questions were loaded; setPreviousProfile only seeds it
	 * while it is still null.
	 */
	private Profile		profSelected;
	private CalDialog	calDlg = null;
	private String		strDtStart = "now";
	private String		strDtEnd;
	/**
	 * True while a record button handler or setReference runs; itemStateChanged then skips jCbRec
	 * events and leaves the reference button state alone.
	 */
	boolean		isBtnFlag;
	/**
	 * Marks that the user touched the form since the last save or move; changesAccepted only
	 * offers to save when it is set.
	 */
	boolean		mouseFlag = false;
	String	title = "Customized Scan";
	/**
	 * Caller's button, set through setStatusButton; it may be null, so every access goes through
	 * setRefEnabled and getRefEnabled.
	 */
	eSwingButton btnReference;
	eSwingButton btnRecAdd;
	eSwingButton btnMultiple;
	private JDialog		jDlg;
	/**
	 * Fetched lazily by getRepCache from the action listener.
	 */
	private RepCache	repCached;
	private Folder		fldCur;

	private LxSelectionDialog qstSel;
	/**
	 * Captions handed to the question selection dialog.
	 */
	private static final String sText [] = {
		"Selected Questionl(s)", "Select Question(s)",
		"Add selected questions", "Add all questions to selection",
		"Remove selected questions", "Remove all questions from selection"
		};

/*****************************************************************************/

	private boolean validateDateTime(eSwingTextField fld, String field,
											boolean start)
		{
		// The boolean is forwarded as the static rule's end-field switch, so validateData passes
		// true only for the end field.
		String txt = fld.getText();
		boolean b = validateDateTime(txt, start);

		//	If the value in the field is not validated,
		//	show a message box and put the focus on the field in error.
		if (!b)
			{
			// Focus moves to the dialog, this panel and finally the field, so the cursor ends up
			// on the value to correct.
			myMsg("Please enter a (valid) value for " + field, -1);
			jDlg.requestFocus();
			requestFocus();
			fld.requestFocus();
			}
		return b;
		}

/*****************************************************************************/

	public void setPreviousProfile(Profile prof)
		{
		// Reselects the connection matching prof: an exact profile-name match wins and stops the
		// search, otherwise the first connection for which matchingProfiles holds is kept. The
		// question list is emptied first so it is rebuilt for the new choice.
		jCbQue.removeAllItems();
		getRepCache();
		repCached.setConnections(connections);
		// addQuestionItems overwrites this once a connection is chosen.
		if (profSelected == null)
			profSelected = prof;

		if (prof != null && connections != null)
			{
			int itm = -1, i;
			for (i = 0; i < connections.size(); i++)
				{
				ConnectionFolder cf = (ConnectionFolder)connections.elementAt(i);
				if (cf.getConnectionProfile().getProfileName().equals( prof.getProfileName() ) )
					{
					itm = i;
					break;
					}
				else if (prof.matchingProfiles(cf.getConnectionProfile()) &&
						itm < 0)
					itm = i;
				}
			// The +1 skips "Select". Example: a match at connections index 2 selects combo index
			// 3, which fires itemStateChanged and loads that connection's questions.
			if (itm >= 0)
				jCbCon.setSelectedIndex(itm + 1);
			}

		// If selecting fired no item event, because that index was already chosen or nothing
		// matched, the question list is still empty, so it is filled directly.
		if (jCbQue.getItemCount() <= 0)
			addQuestionItems();
		}

/*****************************************************************************/

	private boolean saveWanted()
		{
		boolean save = false;
		// A result of 0 is taken as yes; any other result as no.
		int n = MessageDialog.Message(jDlg, "Do you want to save changes?",
										title, -1, 0);
		if (n == 0)
			save = true;

		return save;
		}

/*****************************************************************************/

	public void itemStateChanged(ItemEvent e)
		{
		// Only selections matter; the deselection event that accompanies each change is ignored.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;

		// Changes made under bRecordSelection or conFlag come from the code, not the user, and
		// must not reset the form.
		if (bRecordSelection || conFlag)
			return;

		if (e.getSource() == jCbCon)
			{
			// The reference button is enabled whenever any records exist.
			if (!isBtnFlag)
				setRefEnabled(record.size() > 0);

			// Mutes jCbQue events while addQuestionItems clears and refills it and the first item
			// is selected below.
			bAdjustConnections = true;
			if (jCbCon.getSelectedIndex() <= 0)
				{
				//	Disable buttons to add questions
				btnMultiple.setEnabled(false);
				btnRecAdd.setEnabled(false);
				jCbQue.setEnabled(false);
				}
			else
				{
				addQuestionItems();
				// More than one item means at least one question besides "Select"; Add stays off
				// until a real question is picked, and Multiple Questions is offered instead.
				if (jCbQue.getItemCount() > 1)
					{
					jCbQue.setEnabled(true);
					jCbQue.setSelectedIndex(0);
					btnMultiple.setEnabled(true);
					btnRecAdd.setEnabled(false);
					}
				}

			bAdjustConnections = false;
			// Disables navigation, Defaults, Delete and Apply through enableJumpPanel(false).
			setJumpButtons(false);
			}
		else if (e.getSource() == jCbQue)
			{
			if (bAdjustConnections)
				return;

			if (!isBtnFlag)
				setRefEnabled(false);

			//	Toggle the Add question button depending on which list
			//	is active.

			boolean b = false;
			// Picking a real question switches the form to new-record mode (reference -1) with Add
			// on; returning to "Select" with a connection chosen turns Add off and offers Multiple
			// Questions.
			if (jCbQue.getSelectedIndex() > 0)
				{
				reference = -1;
				enableAddQuestion();
				}
			else if (jCbCon.getSelectedIndex() > 0)
				b = true;

			if (b)
				btnRecAdd.setEnabled(false);

			btnMultiple.setEnabled(b);
			}
		else if (e.getSource() == jCbRec)
			{
			// Ignores the echo of setJumpButtons' own selection change and any change made during
			// a button handler.
			if (bInsideJumper)
				return;

			if (isBtnFlag)
				return;

			// Offers to save edits to the record being left before reference moves to the picked
			// row; showExistingRecord(false) does not touch jCbRec again, and bRecordSelection
			// keeps setJumpButtons from reselecting it.
			changesAccepted();
			reference = jCbRec.getSelectedIndex();
			showExistingRecord(false);
			bRecordSelection = true;
			setJumpButtons(reference);
			bRecordSelection = false;
			// An explicit pick ends the post-add state, so Apply works again.
			bImplicitSelection = false;
			}
		}

/*****************************************************************************/

	public void keyPressed(KeyEvent e)
		{
		}

/*****************************************************************************/

	public void mouseReleased(MouseEvent e)
		{
		}

/*****************************************************************************/

	private void addConnectionItems(boolean flag)
		{
		// Mutes itemStateChanged while the connection combo is emptied and refilled.
		conFlag = true;
		connections = lxAxnLis.getConnectionsList( lxmp.getShortHostName(),
								lxmp.getPort());

		getRepCache();
		repCached.setConnections(connections);

		String pn;
		Object obj = null, obj2 = null;
		int i;

		// With flag set, the current connection and question are remembered by value and
		// reselected after the refill, so a refresh keeps the user's choice when those items still
		// exist.
		if (flag)
			{
			obj = jCbCon.getSelectedItem();
			obj2 = jCbQue.getSelectedItem();
			}

		if ( (i = jCbCon.getItemCount()) > 0)
			jCbCon.removeAllItems();

		// An empty or missing list leaves the combo without even the "Select" item.
		if (connections != null && connections.size() > 0)
			{
			i = connections.size();
			jCbCon.addItem("Select");
			for (int j = 0; j < i; j++)
				{
				if (connections.elementAt(j) != null)
					{
					ConnectionFolder con =
								(ConnectionFolder) connections.elementAt(j);
					pn = con.getConnectionProfile().getProfileName();

					jCbCon.addItem( Profile.getSelectionName(pn) );
					}
				}

			if (flag)
				{
				jCbCon.setSelectedItem(obj);
				jCbQue.setSelectedItem(obj2);
				}
			else
				{
				// A fresh fill starts on "Select" with Multiple Questions off.
				jCbCon.setSelectedIndex(0);
				btnMultiple.setEnabled(false);
				}
			}
		conFlag = false;
		}

/*****************************************************************************/

	private void addQuestionItems()
		{
		int		i;
		int		conIdx;
		String	strComp;
		String	strQst;

		// A connection must be chosen; index 0 is "Select", so the connections index is the combo
		// index minus one.
		if (connections == null || connections.size() <= 0)
			return;

		if ( (conIdx = jCbCon.getSelectedIndex()) <= 0)
			return;

		--conIdx;

		if ( (i = jCbQue.getItemCount()) > 0)
			jCbQue.removeAllItems();

		try
			{
			ConnectionFolder con =  (ConnectionFolder) connections.elementAt(conIdx);
			profSelected = con.getConnectionProfile();

			if (profSelected != null)
				{
				getRepCache();
				// Questions for the selected profile are read through the RepCache.
				repObj = (RepObject[]) repCached.
											findCachedQuestions(profSelected, lxmp);
				jCbQue.addItem("Select");
				if (repObj != null)
					{
					// When the form shows an existing record, its component and question become
					// the match target; otherwise the "#" placeholder stands in.
					strComp = strQst = "#";
					if (reference >= 0 && reference < vQuest.size())
						{
						String qst[] = (String[]) vQuest.elementAt(reference);

						strComp = qst[1];
						strQst = qst[2];
						}

					// vDetails is rebuilt in step with the combo; objects that are null or lack a
					// description are skipped in both.
					vDetails.removeAllElements();
					//	Preselect the question of the current record, if any.
					int sel = 0;
					for (i = 0, conIdx = repObj.length; i < conIdx; i++)
						{
						if (repObj[i] != null)
							if (repObj[i].getdescription() != null)
								{
								jCbQue.addItem( repObj[i].getdescription() );
								vDetails.addElement(repObj[i]);
								if (sel == 0 && repObj[i].getComponent().equals(strComp) &&
											repObj[i].getQuestion().equals(strQst) )
									{
									// vDetails.size() right after the add equals the new item's
									// combo index. Example: if the third accepted object matches,
									// vDetails holds 3 entries and combo index 3 is chosen. Only
									// the first match counts.
									sel = vDetails.size();
									}
								}
					}
					// sel stays 0 ("Select") when nothing matches.
					jCbQue.setSelectedIndex(sel);
					}
				}
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}

/*****************************************************************************/

	private void showRecordItem()
		{
		// Moves jCbRec to reference without it counting as a user pick; does nothing with no
		// current record or when it is already there.
		int i = jCbRec.getSelectedIndex();

		if (reference < 0 || reference == i)
			return;

		bRecordSelection = true;

		jCbRec.setSelectedIndex(reference);

		bRecordSelection = false;
		}

/*****************************************************************************/

	private void adjustRecordItems()
		{
		// Appends numbers until the item count equals the record count, never removing any.
		// Example: with items 1 and 2 and five records it adds 3, 4 and 5; Delete trims the list
		// itself.
		int	i = jCbRec.getItemCount();
		int j = record.size();

		while (i < j)
			jCbRec.addItem(new Integer(++i));
		}

/*****************************************************************************/

	private boolean addMultipleQuestions(Vector quest)
		{
		// Appends one record and one vQuest entry per selected index, all sharing the current
		// connection, repeat, interval, start and end; jCbRec is not extended here, so the caller
		// runs adjustRecordItems.
		if (quest == null || quest.size() <= 0)
			return false;

		int conIdx = jCbCon.getSelectedIndex() - 1;
		if (conIdx < 0)
			return false;

		String pn = ((ConnectionFolder)connections.
									elementAt(conIdx)).getConnectionProfile().
									getProfileName();
		String txt = jCbCon.getSelectedItem().toString();
		String rep = jTfRep.getText().trim();
		String interval = jTfIntr.getText().trim();
		String start = jTfStart.getText().trim();
		String end = jTfEnd.getText().trim();

		for (int k = 0; k < quest.size();k++)
			{
			// Each Integer is used as a vDetails index and, plus one for "Select", as a jCbQue
			// index; conIdx is reused for it once the profile name is known.
			conIdx = ((Integer)quest.elementAt(k)).intValue();

			RepObject ro = (RepObject)vDetails.elementAt(conIdx);
			String qst[] = new String[4];
			qst[0] = pn;
			qst[1] = ro.getComponent();
			qst[2] = ro.getQuestion();
			qst[3] = "OK";
			vQuest.addElement(qst);

			Vector vRec = new Vector();
			vRec.addElement(txt);
			vRec.addElement( jCbQue.getItemAt(conIdx + 1).toString());
			vRec.addElement(rep);
			vRec.addElement(interval);
			vRec.addElement(start);
			vRec.addElement(end);
			record.addElement(vRec);
			}

		return true;
		}

/*****************************************************************************/

	private void enableAddQuestion()
		{
		// Puts the buttons into add mode: Apply and Defaults off, Add on, post-add state cleared.
		btnRecChg.setEnabled(false);
		btnRecDef.setEnabled(false);
		btnRecAdd.setEnabled(true);
		bImplicitSelection = false;
		}

/*****************************************************************************/

	private void traceExit(String s)
		{
		}

/*****************************************************************************/

	public void actionPerformed(ActionEvent e)
		{
		boolean b;

		// Defaults refills the fields and marks the form as touched, so leaving the record will
		// offer to save.
		if (e.getSource() == btnRecDef)
			{
			mouseFlag = true;
			setDefaultRecordValues();
			return;
			}

		if (e.getSource() == btnNewCon)
			{
			LxPortal.writeLog(this, "New Con Button is pressed", 64);
			// The new connection appears only after Refresh, which is enabled here and refills the
			// connection combo.
			lxAxnLis.createNewConnection(true, fldCur);
			btnRefresh.setEnabled(true);
			return;
			}

		if (e.getSource() == btnExCon)
			{
			lxAxnLis.addExistingConnection(true, fldCur);
			btnRefresh.setEnabled(true);
			return;
			}

		if (e.getSource() == btnRefresh)
			{
			// true keeps the current connection and question selected across the refill.
			btnRefresh.setEnabled(false);
			addConnectionItems(true);
			return;
			}

		if (e.getSource() == btnStart)
			{
			// The reference button's prior state is kept so it can be restored if the chosen start
			// is rejected.
			b = getRefEnabled();

			setRefEnabled(false);
			// Index 0 ("Current") leaves strDtStart null, which becomes "now" below; other indexes
			// open the calendar.
			strDtStart = null;

			if (btnStart.getSelectedIndex() > 0)
				{
				if (calDlg == null)
					calDlg = new CalDialog(jDlg);
				strDtStart = calDlg.showThis();

				// A relative date from the dialog takes precedence over the absolute one.
				String str = calDlg.getRelativeDate();

				if (str != null)
					strDtStart = str;

				//	Validate the start and end times
				if (absoluteTime(jTfEnd.getText()))
					if (strDtStart != null)
						{
						// Checked only when the end is an absolute time: a start of "now" always
						// passes, any other start must come before the end; on failure the field
						// keeps its old value.
						boolean bOk = false;
						if (strDtStart.equalsIgnoreCase("now") ||
								CalDialog.startBeforeEnd(strDtStart,
								jTfEnd.getText() ) )
							bOk = true;

						if (!bOk)
							{
							myMsg("Please enter Start Time before End Time.", -1);
							setRefEnabled(b);
							return;
							}
						}
				}

			if (strDtStart == null)
				strDtStart = "now";

			// A changed value counts as an edit: mouseFlag makes a later move offer to save, and
			// Apply becomes available.
			if (!jTfStart.getText().trim().equals(strDtStart))
				{
				mouseFlag = true;
				enableChangeQuestion();
				}

			jTfStart.setText(strDtStart);
			return;
			}

		if (e.getSource() == btnEnd)
			{
			setRefEnabled(false);

			if (calDlg == null)
				calDlg = new CalDialog(jDlg);
			strDtEnd = calDlg.showThis();
			setRefEnabled(false);

			strDtEnd = calDlg.getRelativeDate();
			// An absolute end not after the start is rejected and the calendar is shown again,
			// until showThis returns null, a relative value or a later absolute one.
			while (strDtEnd != null && absoluteTime(strDtEnd) && 
					 !CalDialog.startBeforeEnd(jTfStart.getText(), strDtEnd) )
				{
				//	Show an error dialog if the end time doesn't
				//	conform to the start time.
				myMsg("Please enter an End Time greater than Start Time.", -1);
				strDtEnd = calDlg.showThis();
				}

			// No end becomes the default "+500"; "now+N" is shortened to "+N", e.g. "now+60"
			// becomes "+60", the form validateDateTime accepts for an end field.
			if (strDtEnd == null)
				strDtEnd = DEF_END_TIME;
			else if (strDtEnd.startsWith("now+"))
				strDtEnd = strDtEnd.substring(3); 

			if (!jTfEnd.getText().trim().equals(strDtEnd))
				{
				mouseFlag = true;
				enableChangeQuestion();
				}

			jTfEnd.setText(strDtEnd);
			return;
			}

		// The remaining handlers run with isBtnFlag set, so jCbRec changes they cause are not
		// handled again by itemStateChanged; each exit restores the previous value.
		b = isBtnFlag;
		isBtnFlag = true;

		if (e.getSource() == btnRecNxt)
			{
			bImplicitSelection = false;
			// If changesAccepted's save fails the move is abandoned; showExistingRecord resets
			// reference to -1 if it runs past either end.
			if (changesAccepted())
				{
				//	Show the next record
				++reference;
				showExistingRecord(true);
				setJumpButtons(reference);
				}
			}
		else if (e.getSource() == btnRecBck)
			{
			bImplicitSelection = false;
			if (changesAccepted())
				{
				--reference;
				showExistingRecord(true);
				setJumpButtons(reference);
				}
			}
		else if (e.getSource() == btnRecFirst)
			{
			bImplicitSelection = false;
			if (changesAccepted())
				{
				reference = 0;
				showExistingRecord(true);
				setJumpButtons(reference);
				}
			}
		else if (e.getSource() == btnRecLast)
			{
			bImplicitSelection = false;
			if (changesAccepted())
				{
				reference = record.size() - 1;
				showExistingRecord(true);
				setJumpButtons(reference);
				}
			}
		else if (e.getSource() == btnRecDel)
			{
			bImplicitSelection = false;

			// The record shown in jCbRec is removed from both parallel vectors; the numbers are
			// just positions 1..n, so the last one is dropped.
			reference = jCbRec.getSelectedIndex();

			//	Remove item and decrement reference
			record.removeElementAt(reference);
			vQuest.removeElementAt(reference);
			jCbRec.removeItemAt(jCbRec.getItemCount() - 1);

			//	Show the next or the previous record if the current is deleted.
			int cnt = jCbRec.getItemCount();

			mouseFlag = false;
			// After deleting the last record the previous one is shown. Example: with three
			// records, deleting index 2 leaves two, so reference drops to 1.
			if (reference >= cnt)
				--reference;

			if (reference >= 0)
				{
				//	Selection in jCbRec is done in: showExistingRecord().
				showExistingRecord(true);
				}
			else
				{
				//	No records left
				reference = -1;
				jCbRec.setSelectedIndex(-1);
				jCbQue.setSelectedIndex(0);

				setRefEnabled(false);
				}

			showRecordItem();
			setJumpButtons(reference >= 0);
			}
		else if (e.getSource() == btnRecAdd)
			{
			//	Validate the data first
			if (!validateData(true))
				{
				isBtnFlag = b;
				return;
				}

			//	Save the current values
			saveRecord(true);
			// saveRecord appended, so the new record is the last one.
			reference = record.size() - 1;
			// Advancing to the next question lets a run of questions be added one click each; past
			// the end the combo returns to "Select" and both add buttons are disabled.
			int idx = jCbQue.getSelectedIndex() + 1;
			if (idx < jCbQue.getItemCount())
				jCbQue.setSelectedIndex(idx);
			else
				{
				//	End of the questions have been reached.
				jCbQue.setSelectedIndex(0);
				btnRecAdd.setEnabled(false);
				btnMultiple.setEnabled(false);
				}

			// Enters the post-add state, in which Apply is ignored and checkRecords accepts a
			// non-empty list as is.
			bImplicitSelection = true;

			//	Set buttons
			btnRecChg.setEnabled(false);
			setJumpButtons(true);
			mouseFlag = false;
			}
		else if (e.getSource() == btnRecChg)
			{
			mouseFlag = false;
			if (!validateData(true))
				{
				isBtnFlag = b;
				return;
				}

			// Apply is ignored in the post-add state until a record is picked explicitly.
			if (bImplicitSelection)
				{
				isBtnFlag = b;
				return;
				}

			// A valid current record is overwritten in place; otherwise the form is a new record
			// and the add buttons are offered instead.
			if (reference >= 0 && reference < record.size())
				{
				//	Save this record
				saveRecord(false);
				setRefEnabled(true);
				btnRecChg.setEnabled(false);
				}
			else
				{
				// this means that a record is not selected.
				if (jCbQue.getSelectedIndex() > 0)
					enableAddQuestion();
				else
					{
					btnMultiple.setEnabled(true);
					}
				}
			}
		else if (e.getSource() == btnMultiple)
			{
			// Multiple Questions needs a valid connection and values but no single question.
			if (!validateData(false))
				{
				isBtnFlag = b;
				return;
				}

			//	Active basic question selection
			qstSel.newSelection(jCbQue);
			addMultipleQuestions(qstSel.getSelection());
			mouseFlag = false;
			adjustRecordItems();
			if (record.size() > 0)
				{
				setRefEnabled(true);
				setJumpButtons(true);
				}
			bImplicitSelection = true;
			}
		isBtnFlag = b;
		}

/*****************************************************************************/

	public void mouseEntered(MouseEvent e)
		{
		}

/*****************************************************************************/

	public void mouseExited(MouseEvent e)
		{
		}

/*****************************************************************************/

	private String[] makeQuestionDetails(int qIdx, int conIdx)
		{
		// Both indexes arrive already reduced by one for the "Select" items; the status starts as
		// "OK".
		String qst[] = new String[4];
		qst[0] = ((ConnectionFolder)connections.
									elementAt(conIdx)).getConnectionProfile().
									getProfileName();
		RepObject ro = (RepObject)vDetails.elementAt(qIdx);
		qst[1] = ro.getComponent();
		qst[2] = ro.getQuestion();
		qst[3] = "OK";

		return qst;
		}

/*****************************************************************************/

	private boolean changesAccepted()
		{
		// Returns true unless the user agreed to save and the save failed. It asks only when
		// mouseFlag is set, a current record exists, the form validates and differs from it;
		// mouseFlag is cleared once seen, so one touch prompts once.
		boolean b = true;
		if (mouseFlag)
			{
			mouseFlag = false;
			if (reference >= 0 && reference < record.size() )
				if (validateData(false) )
					if (valuesChanged(reference) )
						if (saveWanted())
							b = saveRecord(false);
			}
		return b;
		}

/*****************************************************************************/

	public static boolean validateNumber(String str, boolean bMinus)
		{
		// Accepts only a positive integer, e.g. "5"; "0", "-3", "abc" and null fail. With bMinus a
		// lone "-" is accepted as well.
		boolean b = false;
		if (str != null)
			{
			b = true;
			if (str.equals("-"))
				if (bMinus)
					return b;
			int i = -1;
			try
				{
				i = Integer.parseInt(str);
				}
			catch(NumberFormatException e)
				{
				b = false;
				}
			// A failed parse leaves i at -1, so this keeps b false too.
			if (i <= 0)
				b = false;
			}
		return b;
		}

/*****************************************************************************/

	private boolean validateNumber(eSwingTextField fld, String field)
		{
		String txt = fld.getText();
		// On failure the message is shown and focus returns to the field, as in the date check.
		boolean b = validateNumber(txt, true);
		if (!b)
			{
			myMsg("Please enter a (valid) value for " + field, -1);
			jDlg.requestFocus();
			requestFocus();
			fld.requestFocus();
			}
		return b;
		}

/*****************************************************************************/

	private void setDefaultRecordValues()
		{
		//	Set defaults
		jTfRep.setText(DEF_REP);
		jTfIntr.setText(DEF_INTR);
		jTfStart.setText("now");
		jTfEnd.setText(DEF_END_TIME);
		}

/*****************************************************************************/

	public void setRecordValues(Vector vRec, Vector vQst)
		{
		boolean b = false;

		// The caller's vectors themselves are kept, so later adds, edits, deletes and resetPanel
		// act on them directly.
		record = vRec;
		vQuest = vQst;

		if (vRec != null && record.size() > 0 &&
			vQst != null && record.size() > 0)
			{
			// isBtnFlag mutes jCbRec handling while the first record is loaded and the numbers are
			// filled in.
			b = isBtnFlag;
			isBtnFlag = true;

			reference = 0;

			//	Show the first record here.
			adjustRecordItems();
			showExistingRecord(true);
			isBtnFlag = b;
			b = true;
			}
		setJumpButtons(b);
		}

/*****************************************************************************/

	public Vector getSelectedQuestions()
		{
		// Returns the live vQuest, the same vector as getQuestionVector.
		return vQuest;
		}

/*****************************************************************************/

	private void myMsg(String msg, int iType)
		{
		MessageDialog.Message(jDlg, msg, title, iType, -1);
		}

/*****************************************************************************/

	private boolean errorMsg(Object obj, String msg)
		{
		// Returns false so validateData can return this result directly.
		myMsg(msg, 1);

		if (obj instanceof eSwingTextField)
			((eSwingTextField)obj).requestFocus();
		else if (obj instanceof eSwingComboBox)
			((eSwingComboBox)obj).requestFocus();

		return false;
		}

/*****************************************************************************/

	private boolean valuesChanged(int recIdx)
		{
		// Compares the stored record column by column with collectParams. A difference in the
		// connection or question column is ignored when the form shows "Select" there. Example:
		// stored question "Q1" against "Select" is no change; against "Q2" it is.
		boolean b = false;

		Vector vRec = (Vector)record.elementAt(recIdx);
		Vector vNew = collectParams();

		for (int i = 0; i < vRec.size();i++)
			{
			String recStr = (String)vRec.elementAt(i);
			String newStr = (String)vNew.elementAt(i);

			if (!recStr.equals(newStr) )
				if (i > 1 || !newStr.equals("Select") )
					{
					b = true;
					break;
					}
				}
		return b;
		}

/*****************************************************************************/

	private Vector collectParams()
		{
		// Order must match the record layout, which valuesChanged, showExistingRecord and
		// addMultipleQuestions rely on.
		Vector vNew = new Vector();
		vNew.addElement(jCbCon.getSelectedItem().toString());
		vNew.addElement(jCbQue.getSelectedItem().toString());
		vNew.addElement(jTfRep.getText().trim());
		vNew.addElement(jTfIntr.getText().trim());
		vNew.addElement(jTfStart.getText().trim());
		vNew.addElement(jTfEnd.getText().trim());

		return vNew;
		}

/*****************************************************************************/

	private void getRepCache()
		{
		// Fetched once and reused.
		if (repCached == null)
			repCached = lxAxnLis.getRepCache(lxmp);
		}

/*****************************************************************************/

	private boolean validateData(boolean bQuest)
		{
		// Checks connection, question (only when bQuest), repeat, interval, start, end and their
		// order; the first failure shows its message and returns false.
		if (jCbCon.getSelectedIndex() <= 0)
			return errorMsg(jCbCon, "Please select a valid connection");

		if (bQuest)
			if (jCbQue.getSelectedIndex() <= 0)
				return errorMsg(jCbQue, "Please select a valid question");

		if (!validateNumber(jTfRep, "Repeating") )
			return false;

		if (!validateNumber(jTfIntr, "Interval") )
			return false;

		if (!validateDateTime(jTfStart, "Start Time", false))
			return false;

		if (!validateDateTime(jTfEnd, "End Time", true))
			return false;

		// Rejects a pair whose start is not before the end according to CalDialog.
		if (!CalDialog.startBeforeEnd(jTfStart.getText(), jTfEnd.getText()))
			return errorMsg(jTfStart, "Value in Start Time conflicts with value in End Time");

		return true;
		}

/*****************************************************************************/

	public void setReference(int ref)
		{
		// Clears every transient flag so the panel starts from a known state before showing record
		// ref.
		bAdjustConnections = false; 
		bRecordSelection = false; 
		bImplicitSelection = false;
		bInsideJumper = false;
		mouseFlag = false;

		// Mutes jCbRec handling while the record is shown and selected.
		isBtnFlag = true;

		reference = -1;
		// An out-of-range ref leaves the form as a new record (reference -1).
		if (ref >= 0 && ref < record.size() )
			{
			reference = ref;
			showExistingRecord(true);
			showRecordItem();
			setRefEnabled(true);
			}
		enableChangeQuestion();

		// In edit-only mode the buttons set by setEditMode are left as they are.
		if (!bEditOnly)
			{
			btnRecChg.setEnabled(false);
			setJumpButtons(reference >= 0);
			}

		isBtnFlag = false;
		}

/*****************************************************************************/

	public void mouseClicked(MouseEvent e)
		{}

/*****************************************************************************/

	public void mousePressed(MouseEvent e)
		{
		// Clicking repeat or interval on an explicitly chosen record with a question offers Apply;
		// any click there enables Defaults and marks the form as touched.
		if (e.getSource() == jTfIntr || e.getSource() == jTfRep)
			{
			if (!bImplicitSelection)
				if (jCbQue.getSelectedIndex() > 0)
					if (reference >= 0 && reference < record.size())
						{
						enableChangeQuestion();
						}

			btnRecDef.setEnabled(true);
			mouseFlag = true;
			}
		else if (e.getSource() == jCbCon)
			mouseFlag = true;
		else if (e.getSource() == jCbQue)
			mouseFlag = true;
		}

/*****************************************************************************/

	private void setRefEnabled(boolean b)
		{
		if (btnReference != null)
			btnReference.setEnabled(b);
		}

/*****************************************************************************/

	private boolean getRefEnabled()
		{
		boolean b = false;
		if (btnReference != null)
			b = btnReference.isEnabled();

		return b;
		}

/*****************************************************************************/

	public ConnectionRecord(JDialog dlg, int wd,int ht, String ttl,
				LxActionListener lxLstn, LxmpConnection lxConn,
					boolean bUseQuestions, Folder fldCur)
		{
		// Sizes derive from the requested size. Example: wd 700 and ht 500 give a 520 x 400
		// details frame (wd_1, ht_1) and rows 500 wide (wd_2) and 50 high (ht_2).
		int wd_1 = wd - 180, wd_2 = wd - 200, ht_1 = ht - 100;
		int ht_2 = ht / 10;

		lxAxnLis = lxLstn;
		record = new Vector();
		vQuest = new Vector();
		vDetails = new Vector();
		connections = new Vector();

		this.fldCur = fldCur;

		if (ttl != null)
			title = ttl;

		lxmp = lxConn;
		jDlg = dlg;
		setLayout(new FlowLayout());

		pnlMain = new eSwingPanel(false);
		pnlMain.setLayout(new FlowLayout());

		pnlMainDetails = new eSwingPanel(true);
		pnlMainDetails.setLayout(new BorderLayout());

		pnlSubDetails = new eSwingPanel(false);
		pnlSubDetails.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
		
		pnlDetails = new eSwingPanelFrame(wd_1, ht_1, ttl);
		pnlDetails.setMinimumSize(new Dimension(wd_1, ht_1));
		pnlDetails.setPreferredSize(new Dimension(wd_1, ht_1));
		// Eight rows: six labelled inputs, the navigation row and the Defaults/Delete/Apply row.
		pnlDetails.setLayout(new GridLayout(8, 1));

		jCbCon = new eSwingComboBox(130, iHjmp);
		jCbCon.setToolTipText("Select a connection");
		btnNewCon = new eSwingButton("New Connection", iBtnWidth, iHjmp);
		btnNewCon.setToolTipText("Click here to add a new connection");
		btnExCon = new eSwingButton("Existing Connection", iBtnWidth, iHjmp);
		btnExCon.setToolTipText("Click here to add an existing connection");
		btnRefresh = new eSwingButton("Refresh", iBtnWidth, iHjmp);
		btnRefresh.setToolTipText("Click here to refresh connections");
		btnRefresh.setEnabled(false);
		jCbQue = new eSwingComboBox(200, iHjmp);
		jCbQue.setToolTipText("Select a question");

		jTfRep = new eSwingTextField(DEF_REP, 100, iHjmp);
		jTfIntr = new eSwingTextField(DEF_INTR, 100, iHjmp);
		jTfStart = new eSwingTextField("", 100, iHjmp);
		// Start and end are read-only; they change only through their adjacent chooser.
		jTfStart.setEditable(false);
		jTfStart.setToolTipText("Click the adjacent button to edit 'start time'");
		btnStart = new eSwingComboBox(95, iHjmp);
		btnStart.addItem("Current");
		btnStart.addItem("Select Time");
		btnStart.setToolTipText("Click here to adjust 'start time' ");
		jTfEnd = new eSwingTextField("", 100, iHjmp);
		jTfEnd.setEditable(false);

		jTfStart.dontWantFocus();
		jTfEnd.dontWantFocus();

		jTfEnd.setToolTipText("Click the adjacent button to edit 'end time'");
		btnEnd = new eSwingButton("Edit", 52, iHjmp);
		btnEnd.setToolTipText("Click here to edit 'end time'");

		btnRecFirst = new eSwingButton("<<", iWjmpL, iHjmp);
		btnRecFirst.setToolTipText("Click here for first record");
		btnRecBck = new eSwingButton("<", iWjmp, iHjmp);
		btnRecBck.setToolTipText("Click here for previous record");
		btnRecNxt = new eSwingButton(">", iWjmp, iHjmp);
		btnRecNxt.setToolTipText("Click here for next record");
		btnRecLast = new eSwingButton(">>", iWjmpL, iHjmp);
		btnRecLast.setToolTipText("Click here for last record");

		btnRecDef = new eSwingButton("Defaults");
		btnRecDef.setToolTipText("Set default parameter values");
		btnRecDef.addActionListener(this);

		btnRecChg = new eSwingButton("Apply");
		btnRecChg.setToolTipText("Confirm changed parameter values of selected question");
		btnRecChg.setEnabled(false);
		btnRecChg.addActionListener(this);

		btnRecDel = new eSwingButton("Delete");
		btnRecDel.setToolTipText("Delete selected question");

		jTfIntr.setToolTipText("Enter the interval (in seconds) after which question needs to be repeated");
		jTfRep.setToolTipText("Enter the number of repetitions that should be made for this question");

		selRec = new eSwingLabel("Go to Record", 70, iHjmp);

		jCbRec = new eSwingComboBox(70, iHjmp);
		jCbRec.setToolTipText("Show selected question");

		btnRecAdd = new eSwingButton("Add Question", iBtnWidth, iHjmp);
		btnRecAdd.setToolTipText("Add selected question"); 
		btnRecAdd.addActionListener(this); 

		btnMultiple = new eSwingButton("Multiple Questions", iBtnWidth,
			iHjmp);
		btnMultiple.setToolTipText("Select one or more questions"); 
		btnMultiple.addActionListener(this);

		qstSel = new LxSelectionDialog(jDlg, "Question Selection", 500,
									400, sText);

		// One grid row per pass; rows 0-5 get a caption and an inner left-aligned panel one third
		// of wd wide.
		int i = 0;
		do	{
			// The navigation row is made 100 wider than the others; the width is restored right
			// after its panel is created.
			if (i == 6)
				wd_2 += 100;

			pnlTemp = new eSwingPanel(wd_2, ht_2, false);
			pnlTemp.setMinimumSize(new Dimension(wd_2, ht_2));
			pnlTemp.setPreferredSize(new Dimension(wd_2, ht_2));

			if (i < 6)
				{
				eSwingLabel lbl = new eSwingLabel(label[i], 70, iHjmp);
				pnlTemp.setLayout(new FlowLayout
										(FlowLayout.LEFT, 30, 0)); 
				pnlTemp.add(lbl); 
				pnlTemp2 = new eSwingPanel(wd/3, ht_2, false);
				pnlTemp2.setLayout(new FlowLayout
										(FlowLayout.LEFT, 5, 0));
				}
			else if (i == 6)
				wd_2 -= 100;

			switch (i)
				{
				case 0:
					pnlTemp2.add(jCbCon);
					pnlTemp.add(pnlTemp2);
					break;
				case 1:
					pnlTemp2.add(jCbQue);
					pnlTemp.add(pnlTemp2);
					break;
				case 2:
					pnlTemp2.add(jTfRep);
					pnlTemp.add(pnlTemp2);
					break;
				case 3:
					pnlTemp2.add(jTfIntr);
					pnlTemp.add(pnlTemp2);
					break;
				case 4:
					pnlTemp2.add(jTfStart);
					pnlTemp2.add(btnStart);
					pnlTemp.add(pnlTemp2);
					break;
				case 5:
					pnlTemp2.add(jTfEnd);
					pnlTemp2.add(btnEnd);
					pnlTemp.add(pnlTemp2);
					break;
				case 6:
					pnlTemp.setLayout(new FlowLayout(FlowLayout.CENTER));
					pnlTemp.add(btnRecFirst);
					pnlTemp.add(btnRecBck);
					pnlTemp.add(btnRecNxt);
					pnlTemp.add(btnRecLast);
					pnlTemp.add(selRec);
					pnlTemp.add(jCbRec);
					break;
				case 7:
					pnlTemp.setLayout(new FlowLayout(FlowLayout.RIGHT,
												5, 10));
					pnlTemp.add(btnRecDef);
					pnlTemp.add(btnRecDel);
					pnlTemp.add(btnRecChg);
					break;
				}

			pnlDetails.add(pnlTemp); 
			} while (++i < 8);

		pnlSubDetails.add(pnlDetails);
		pnlMainDetails.add(pnlSubDetails, BorderLayout.CENTER);

		// The right-hand column panels are (ht-100)/4+15 high. Example: ht 500 gives 115 for both
		// the add panel and the connection panel.
		ht_1 /= 4;
		ht_1 += 15;
		pnlConnection = new eSwingPanel(140, ht_1, false);
		pnlConnection.setMinimumSize(new Dimension(140, ht_1));
		pnlConnection.setPreferredSize(new Dimension(140, ht_1));

		pnlConnection.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
		pnlConnection.add(btnNewCon);
		pnlConnection.add(btnExCon);
		pnlConnection.add(btnRefresh);

		eSwingPanel pnl = new eSwingPanel(140, ht_1, false);
		pnl.setMinimumSize(new Dimension(140, ht_1));
		pnl.setPreferredSize(new Dimension(140, ht_1));

		pnl.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));

		// wd_1 now holds 4 * ((ht-100)/4), e.g. 400, used as the height of the 5-wide spacer on
		// the left.
		ht_1 -= 15;
		wd_1 = ht_1 * 4;

		pnl.add(btnRecAdd);
		pnl.add(btnMultiple);
		Container temp = new JPanel(new BorderLayout());
		temp.add(pnl, BorderLayout.NORTH);
		temp.add(pnlConnection, BorderLayout.SOUTH);

		pnlMainDetails.add(temp, BorderLayout.EAST);
		pnlSpaceFillPanel = new eSwingPanel(5, wd_1, false);
		pnlSpaceFillPanel.setMinimumSize(new Dimension(5, wd_1));
		pnlSpaceFillPanel.setPreferredSize(new Dimension(5, wd_1));
		pnlMainDetails.add(pnlSpaceFillPanel, BorderLayout.WEST);
		pnlMain.add(pnlMainDetails);

		add(pnlMain);

		btnRecFirst.addActionListener(this);
		btnRecBck.addActionListener(this);
		btnRecNxt.addActionListener(this);
		btnRecLast.addActionListener(this);
		btnRecDel.addActionListener(this);
		btnEnd.addActionListener(this);
		btnStart.addActionListener(this);
		jTfRep.addKeyListener(this);
		jTfIntr.addKeyListener(this);
		btnRecFirst.setEnabled(false);
		btnRecNxt.setEnabled(false);
		btnRecBck.setEnabled(false);
		btnRecLast.setEnabled(false);
		btnRecDel.setEnabled(false);
			
		btnRefresh.addActionListener(this);
		btnNewCon.addActionListener(this);
		btnExCon.addActionListener(this);
		jCbCon.addItemListener(this);
		jCbQue.addItemListener(this);
		jCbRec.addItemListener(this);

		// conFlag mutes the item events this fill fires on the listeners just attached.
		addConnectionItems(false);

		if (bUseQuestions)
			addQuestionItems();

		jCbRec.addMouseListener(this);
		jCbCon.addMouseListener(this);
		jCbQue.addMouseListener(this);
		jTfIntr.addMouseListener(this);
		jTfRep.addMouseListener(this);
		// resetPanel sets the starting defaults and button state.
		resetPanel();
		}

/*****************************************************************************/

	public void keyTyped(KeyEvent e)
		{
		// Only digits reach the repeat and interval fields; backspace passes, other characters are
		// consumed. A digit turns the reference button off and Apply on.
		if (!(e.getSource() == jTfIntr || e.getSource() == jTfRep))
			return;

		char kc = e.getKeyChar();
		if (kc == KeyEvent.VK_BACK_SPACE)
			return;

		if (kc < '0' || kc > '9')
			e.consume();
		else
			{
			setRefEnabled(false);
			btnRecChg.setEnabled(true);
			}
		}

/*****************************************************************************/

	public void setEditMode(int ref)
		{
		// Locks connection and question choice, adding and navigation, then shows record ref;
		// bEditOnly makes setReference keep navigation off.
		bEditOnly = true;
		enableJumpPanel(false);

		jCbCon.setEnabled(false);
		jCbQue.setEnabled(false);
		btnRecAdd.setEnabled(false);
		btnMultiple.setEnabled(false);
		btnNewCon.setEnabled(false);
		btnExCon.setEnabled(false);
		setReference(ref);
		}

/*****************************************************************************/

	public Profile getLastProfile()
		{
		return profSelected;
		}

/*****************************************************************************/

	private boolean absoluteTime(String txt)
		{
		// Any non-empty text not starting with "-", "+" or "now+" counts as absolute, including
		// "now"; the start-time handler tests for "now" separately.
		if (txt == null)
			return false;

		txt = txt.trim();
		if (txt.length() <= 0)
			return false;

		if (txt.startsWith("-") || txt.startsWith("+"))
			return false;

		if (txt.startsWith("now+"))
			return false;

		return true;
		}

/*****************************************************************************/

	public Vector getRecords()
		{
		// Returns the live record vector.
		return record;
		}

/*****************************************************************************/

	public void keyReleased(KeyEvent e)
		{
		}

/*****************************************************************************/

	public Vector getQuestionVector()
		{
		return vQuest;
		}

/*****************************************************************************/

	private void showExistingRecord(boolean bSel)
		{
		// An out-of-range reference is normalised to -1, the new-record state, before anything is
		// shown.
		if (reference < 0 || reference >= record.size() )
			{
			reference = -1;
			return;
			}

		try
			{
			// Showing a stored record leaves add mode.
			btnRecAdd.setEnabled(false);
			btnMultiple.setEnabled(false);
			Vector vRec = (Vector) record.elementAt(reference);
			if (vRec == null)
				return;

			// Muted so that these selections are not taken as user choices; the question list is
			// rebuilt only when the connection changes, and the question is matched by text.
			bRecordSelection = true;

			int conOld = jCbCon.getSelectedIndex();
			jCbCon.setSelectedItem(vRec.elementAt(0).toString());
			// addQuestionItems reads reference to preselect this record's question, so reference
			// must be set before this call.
			if (jCbCon.getSelectedIndex() != conOld)
				addQuestionItems();
			jCbQue.setSelectedItem(vRec.elementAt(1).toString());

			bRecordSelection = false;

			// Columns 2-5 fill the free fields in collectParams order.
			jTfRep.setText(vRec.elementAt(2).toString());
			jTfIntr.setText(vRec.elementAt(3).toString());
			jTfStart.setText(vRec.elementAt(4).toString());
			jTfEnd.setText(vRec.elementAt(5).toString());

			// bSel is false when jCbRec itself triggered the display and is already on the right
			// row.
			if (!bSel)
				return;

			//	Show this record.
			showRecordItem();
			}
		catch(ArrayIndexOutOfBoundsException ae)
			{
			ae.printStackTrace();
			}
		}

/*****************************************************************************/

	private boolean saveRecord(boolean bAdd)
		{
		// Both combo indexes drop the "Select" offset; with either on "Select" nothing is saved.
		int qIdx = jCbQue.getSelectedIndex() - 1;
		int conIdx = jCbCon.getSelectedIndex() - 1;

		if (qIdx < 0 || conIdx < 0)
			return false;

		if (!validateData(true))
			return false;

		Vector vNew = collectParams();

		String qst[] = makeQuestionDetails(qIdx, conIdx);
		// Adding appends to both parallel vectors and extends jCbRec; otherwise the entry at
		// reference is replaced.
		if (bAdd)
			{
			record.addElement(vNew);
			vQuest.addElement(qst);

			setRefEnabled(true);
			adjustRecordItems();
			}
		else
			{
			qIdx = reference;
			record.setElementAt(vNew, qIdx);
			String old[] = (String[])vQuest.elementAt(qIdx);
			// If the old status is not "OK" and component and question are unchanged, the new
			// entry is stored with "ID"; otherwise with "OK".
			if (!old[3].equals("OK"))
				if (old[1].equals(qst[1]) && 
					old[2].equals(qst[2]) )
					{
					qst[3] = "ID";
					}
			vQuest.setElementAt(qst, qIdx);
			}
		return true;
		}

/*****************************************************************************/

	private void setJumpButtons(boolean b)
		{
		// Enables navigation only when asked and records exist, then lets the position decide each
		// button; otherwise enableJumpPanel(false) also turns off Delete, Apply and Defaults.
		if (b && record.size() > 0)
			{
			jCbRec.setEnabled(true); 
			enableJumpPanel(true); 
			setJumpButtons(reference); 
			return;
			}
		enableJumpPanel(false);
		}

/*****************************************************************************/

	private void setJumpButtons(int phase)
		{
		// Mutes itemStateChanged for the jCbRec change made below.
		bInsideJumper = true;

		int iEnd = record.size();
		boolean	bFirst = false, bLast = false,
				bNext = false, bBack = false;

		btnRecDel.setEnabled(false);
		--iEnd;
		// With last index iEnd: no records turns all off; phase < 0 or a single record turns on
		// First and Last; phase > 0 adds First and Back; phase below iEnd adds Next and Last.
		// Example: four records give Next/Last at 0, all four at 1, First/Back at 3.
		if (iEnd >= 0)
			{
			if (phase < 0 ||iEnd == 0)
				bFirst = bLast = true;
			else if (phase > 0)
				bFirst = bBack = true;

			if (phase >= 0 && phase < iEnd)
				bLast = bNext = true;
			}

		btnRecFirst.setEnabled(bFirst);
		btnRecBck.setEnabled(bBack);
		btnRecNxt.setEnabled(bNext);
		btnRecLast.setEnabled(bLast);

		if (phase >= 0 && phase <= iEnd)
			{
			if (!bRecordSelection)
				{
				// jCbRec is moved only when it already shows a row that differs, and never under
				// bRecordSelection.
				int idx = jCbRec.getSelectedIndex();
				if (idx >= 0)
					if (idx != phase)
						jCbRec.setSelectedIndex(phase);
				}

			btnRecDel.setEnabled(true);

			// The reference button comes on only when neither add button is enabled.
			if (!btnRecAdd.isEnabled() &&
				 !btnMultiple.isEnabled() )
				{
				setRefEnabled(true);
				}
			}
		else if (phase < 0)
			{
			// No current record leaves jCbRec without a selection.
			jCbRec.setSelectedIndex(-1);
			}

		bInsideJumper = false;
		}

/*****************************************************************************/

	private void enableChangeQuestion()
		{
		// Edit mode for a stored record: add buttons off, Apply and Defaults on.
		btnRecAdd.setEnabled(false);
		btnMultiple.setEnabled(false);
		btnRecChg.setEnabled(true);
		btnRecDef.setEnabled(true);
		}

/*****************************************************************************/

	public void setStatusButton(eSwingButton btn)
		{
		btnReference = btn;
		}

/*****************************************************************************/

	public void dispose()
		{
		// Releases the question selection dialog; a second call does nothing.
		if (qstSel != null)
			{
			qstSel.dispose();
			qstSel = null;
			}
		}

/*****************************************************************************/

	public boolean checkRecords()
		{
		// After an add with records present the list is accepted as is. Otherwise the form must
		// validate, then it is appended as a new record if none is current, or changesAccepted
		// offers to save edits to the current one; false means validation or a save failed.
		boolean b = false;
		if (record.size() > 0 && bImplicitSelection)
			return true;

		if (validateData(true) )
			{
			if (reference < 0)
				{
				mouseFlag = false;
				b = saveRecord(true);
				}
			else
				b = changesAccepted();
			}

		return b;
		}

/*****************************************************************************/

	public boolean performAddTask()
		{
		// Returns true in the post-add state. Otherwise a current record must exist and the form
		// must validate without a question; changed values are saved if the user agrees, and the
		// save's result is returned.
		boolean b = true;
		if (bImplicitSelection)
			return b;

		if (reference >= 0 && reference < record.size() )
			if (validateData(false) )
				{
				if (valuesChanged(reference) )
					if (saveWanted())
						{
						mouseFlag = false;
						b = saveRecord(false);
						}
				}
			else
				b = false;
		else
			b = false;

		return b;
		}

/*****************************************************************************/

   private void traceEntry(String s)
      {
      }

/*****************************************************************************/

	private void enableJumpPanel(boolean b)
		{
		// Navigation buttons, jCbRec and Defaults follow b; Delete and Apply also need the
		// post-add state off, and Delete a valid current record.
		boolean bFlag = b;

		if (bImplicitSelection)
			bFlag = false;
		btnRecDef.setEnabled(b);

		btnRecDel.setEnabled(bFlag);
		if (bFlag)
			{
			enableChangeQuestion();
			}
		else
			btnRecChg.setEnabled(false);

		if (reference < 0 || reference >= record.size() )
			bFlag = false;
		btnRecDel.setEnabled(bFlag);
		btnRecBck.setEnabled(b);
		btnRecNxt.setEnabled(b);
		btnRecFirst.setEnabled(b);
		btnRecLast.setEnabled(b);

		jCbRec.setEnabled(b);
		}

/*****************************************************************************/

	public void resetPanel()
		{
		// Empties the form: defaults, add and navigation buttons off, record numbers removed and
		// both record vectors emptied, which also empties vectors passed in through
		// setRecordValues.
		setDefaultRecordValues();
		btnRecAdd.setEnabled(false);
		btnMultiple.setEnabled(false);
		enableJumpPanel(false);
		btnRefresh.setEnabled(false);

		if (jCbRec.getItemCount() > 0)
			jCbRec.removeAllItems();
		if (record.size() > 0)
			{
			record.removeAllElements();
			vQuest.removeAllElements();
			}
		}

/*****************************************************************************/

	public static boolean validateDateTime(String txt, boolean bEnd)
		{
		// Accepted forms: "now+N" and, for an end field, "+N" with N a positive integer; "now" for
		// a start field; any text containing a space; or a bare positive integer. Null, empty text
		// and anything starting with "-" fail. Example: end "+500" passes, end "now" fails as it
		// is no number.
		boolean b = false;
		if (txt != null)
			{
			txt = txt.trim();
			if (txt.length() <= 0)
				txt = null;
			}

		if (txt != null && !txt.startsWith("-"))
			{
			if (txt.startsWith("now+"))
				return validateNumber(txt.substring(4), false);

			if (bEnd)
				{
				if (txt.startsWith("+"))
					return validateNumber(txt.substring(1), false);
			 }
			 else if (txt.equalsIgnoreCase("now"))
				return true;

			if (txt.indexOf(" ") < 0)
				b = validateNumber(txt, false);
			else
				b = true;
			}
		return b;
		}
	}

/* class ConnectionRecord */
