import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Provides dialog window of wizard used to create new profiles and modify
 * profile parameter values.
 */
public class ParamDialog extends JDialog implements ActionListener
		,WindowListener, ItemListener, Runnable, KeyListener {

	/**
	 * Holds two cards: "FirstPanel" for choosing a connection, which is added only outside edit
	 * mode, and "SecondPanel" for the parameter fields.
	 */
	private CardLayout wizardLayout = new CardLayout(5, 5);
	private JPanel wizardPanel = new JPanel(wizardLayout);

	private Frame frame ;
	private Container fCursor;
	private Cursor myCursor = null;

	/**
	 * wHeight is the dialog height for the first card, lowered to 260 in add-existing mode;
	 * mHeight and oHeight are panel heights derived from the parameter counts.
	 */
	private int wHeight = 310, mHeight, oHeight;

	/**
	 * Parameter kinds are set from attribute letters in makeParametersForm: 'a' makes a parameter
	 * advanced, otherwise 'm' makes it mandatory, and anything else is optional.
	 */
	private static final int TYP_OPTIONAL = 0;
	private static final int TYP_MANDATORY = 1;
	static final int TYP_ADVANCED = 2;

	/**
	 * Sets the capacity of each label and field array; larger parameter counts are clipped to it
	 * after a warning message.
	 */
	private static final int MAX_PARAMS = 20;
	/**
	 * Created in initInstance and started by the constructors; run returns at once on any other
	 * thread.
	 */
	Thread loadingThread;

	private String ShLibTip = "Extends search path for shared libraries";

	// ============================================ frame 1
	private BorderLayout bl = new BorderLayout();
	private JPanel firstPanel;
	private JPanel secondPanel;
	private eSwingPanelFrame topPanel;
	private JPanel topMiddlePanel;
	private JPanel topMiddleDownPanel;
	private JPanel topMiddleUpPanel;
	private JPanel topMiddleUpPanelType;
	private JPanel bottomPanel;
	/**
	 * Minimum size given to password fields, which are built as plain JPasswordField rather than
	 * the sized eSwing text field.
	 */
	Dimension mpDimPas2 = new Dimension(120, 20);

	private GridBagLayout gb = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();
	private GridBagLayout gb1 = new GridBagLayout();
	private GridBagConstraints gbc1 = new GridBagConstraints();

	OptParaDialog optDlg;

	private eSwingPanelFrame topPanel2; // frame 2 Top
	private JScrollPane topUpPanel2SP;
	private JPanel topUpPanel2;
	private JPanel topMiddlePanel2;
	private JPanel bottomPanel2;
	private JPanel advancedPanel2;
	private JScrollPane advancedTopPanel2SP;
	private JPanel advancedTopPanel2;
	private JPanel advancedBottomPanel2;
	private eSwingPanelFrame advancedTopOuterPanel2; // Optional Parameters

	// first panel
	private eSwingLabel profileListLabel = new eSwingLabel("Connections", 70,
			22);
	private eSwingComboBox profileListChoice = new eSwingComboBox(100, 22);
	private eSwingLabel typeLabel = new eSwingLabel("Type", 95, 22);
	private eSwingComboBox templateChoice = new eSwingComboBox(90, 22);
	private eSwingComboBox typeChoice = new eSwingComboBox(90, 22);
	private eSwingLabel templateLabel = new eSwingLabel("Template", 95, 22);
	private eSwingButton next2 = new eSwingButton("Next >");
	private eSwingLabel profileName = new eSwingLabel("Connection Name", 95,
			22);
	private JTextField profileNameTF = new eSwingTextField(
			"New Connection Name", 155, 22);

	/**
	 * Component that receives focus after loading and again after Back; key typing and combo
	 * selections update it to the last control used.
	 */
	private Component firstFocus = null;
	/**
	 * First mandatory field on the parameter card, used as the initial focus there; it is null
	 * when every shown parameter is optional.
	 */
	private Component firstMand = null;
	// frame 2
	private eSwingButton ok = new eSwingButton("OK");
	eSwingButton btnAdvanced = new eSwingButton("Advanced", 90, 23);
	private eSwingButton cancel = new eSwingButton("Cancel");
	private eSwingButton back1 = new eSwingButton("< Back");
	private eSwingButton test = new eSwingButton("Test");
	private eSwingButton btnAll = new eSwingButton("All");

	/**
	 * Filled in display order (index j) with only the non-advanced parameters, so mParamTFs[j]
	 * need not match parameter index i.
	 */
	private eSwingLabel mParamLabels[] = new eSwingLabel[MAX_PARAMS];
	private JTextField mParamTFs[] = new JTextField[MAX_PARAMS];
	/**
	 * Indexed by parameter position i, in parallel with parametersArr.
	 */
	boolean[] bPasswordTypes;
	int[] paramTypes;

	private eSwingLabel oParamLabels[] = new eSwingLabel[MAX_PARAMS];
	/**
	 * Advanced fields in display order, read back by OptParaDialog.checkAdvParams.
	 */
	JTextField oParamTFs[] = new JTextField[MAX_PARAMS];

	// frame 2 advanced
	eSwingButton ok2 = new eSwingButton("OK");
	eSwingButton cancel2 = new eSwingButton("Cancel");

	/**
	 * Shown in the scroll pane instead of the field panel when there are no non-advanced
	 * parameters.
	 */
	WrappingLabel noMandFieldsLabel;
	JPanel noMandFieldsPanel;
	private JPanel jpWork;
	private LxmpConnection lxmpNetConnect;
	private String[] typesArr; // connection types

	/**
	 * Alternates a type name at each even index with a Vector of that type's template names at the
	 * following odd index, e.g. ["T1", [a, b], "T2", [c]]; lookups step by 2 and read index i + 1.
	 */
	private Vector templatesByTypesVector = new Vector(10, 3); // of all
																// Templates
	private ProfileList profileList;
	/**
	 * Number of server profiles held by profileList; recounted after filterConnectionsPresent
	 * removes entries.
	 */
	private int iKnownProfs;
	/**
	 * Parallel per-parameter arrays: valuesArr holds the edited values and valuesArrOld a snapshot
	 * used to detect changes and to restore earlier values.
	 */
	String[] parametersArr;
	String[] valuesArr;
	private String[] valuesArrOld;
	String[] attributesArr;
	private Vector templateFilter; //<String>

	private Profile profile;
	/**
	 * Set only by the All button; getProfiles returns it ahead of the single profile.
	 */
	private Profile[] profArr = null;
	/**
	 * Result of the last checkValues call; OK and Test stop when it is false.
	 */
	private boolean ALL_VALID_VALUES = true;


	public static final int PROF_CREATE = 0;
	public static final int PROF_EDIT = 1;
	public static final int PROF_ADD_EXISTING = 2;
	/**
	 * One of PROF_CREATE, PROF_EDIT or PROF_ADD_EXISTING, fixed by the constructor through
	 * initInstance.
	 */
	private int MODE;
	/**
	 * True while loading; paint then draws a placeholder text in place of the layout.
	 */
	private boolean loadingFlg = true;
	private boolean templates_filter = false;
	/**
	 * Set true only at the successful end of loadConnectionDialog; paint then lays out once and
	 * clears it, and run disposes the dialog when it was false after loading.
	 */
	private boolean layoutFlg = false;
	/**
	 * initInstance sets this false, so copyProfiles returns -1 and run shows no copy count.
	 */
	private boolean bCopyProfiles;
	private boolean bRelativeLocation = false;
	/**
	 * -1 means no copy took place; a value of 0 or more makes run report the count instead of
	 * sReportMsg.
	 */
	private int iProfsCopied;
	private String strPortalProfile;
	/**
	 * Error text collected during loading and shown by run once the lock is released.
	 */
	private String sReportMsg;
	/**
	 * Descriptions of tree connections that have no matching server profile, shown by
	 * showBadConnections.
	 */
	private Vector vBadConnections;
	/**
	 * Suffix "@" + portal profile + "@" + host name, appended to new connection names and passed
	 * as the name filter when the profile list is loaded.
	 */
	private String uniqueString;
	/**
	 * Count of non-advanced parameters after clipping to MAX_PARAMS; o_param is the same count for
	 * advanced ones.
	 */
	private int m_param;
	int o_param;
	boolean default_allowed = false;
	/**
	 * True once a test has passed with the current values; valuesChanged clears it, and OK skips
	 * the save and test only while it is true and nothing changed.
	 */
	private boolean bTestDone;
	LxActionListener lxer = null;
	private String title = "New Connection";
	/**
	 * Parent used for every message box this dialog raises.
	 */
	private JDialog myDialog;
	eSwingPanel msgPnl = new eSwingPanel(new FlowLayout(FlowLayout.LEFT, 15, 5),
			370, 35, false);
	/**
	 * Folder the connection is added to in add-existing mode; used for duplicate checks.
	 */
	private Folder fldCur;

	/**
	 * Runs on the loading thread while holding the dialog lock, and builds both cards. Outside
	 * edit mode it first loads the server profile list; in add-existing mode it then filters that
	 * list. Every path returns false: run reads success from layoutFlg, which is set only at the
	 * end, and error text from sReportMsg. Each early exit restores the cursor saved in myCursor.
	 */
	private boolean loadConnectionDialog() {
		myCursor = LxPortal.LxCursor;
		// Shows the wait cursor; errorReturn, the catch blocks and the normal end put back the
		// cursor saved in myCursor.
		fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		wizardPanel.setSize(400, wHeight);

		default_allowed = LxPortal.isDefaultConnectionAllowed;

		getContentPane().add(wizardPanel, BorderLayout.CENTER);
		JPanel firstPanel1;

		try {
			if (MODE != PROF_EDIT) {
				// Returns -1 unless bCopyProfiles is set, leaving iProfsCopied unchanged.
				iProfsCopied = copyProfiles("demo", "default");
				String user = null;
				// ProfileList receives 0 in create mode and 1 in add-existing mode; add-existing
				// mode also passes the "@default@" user for this host when default connections are
				// allowed.
				int all = PROF_CREATE;

				if (MODE == PROF_ADD_EXISTING) {
					if (default_allowed)
						user = "@default@"
								+ lxmpNetConnect.getShortHostName();
					all = 1;
				}
				profileList = new ProfileList(lxmpNetConnect, all);
				// A negative count means the list could not be loaded, and the list's error
				// details become the message run shows.
				iKnownProfs = profileList.getProfiles(uniqueString, user);
				if (iKnownProfs < 0)
					return errorReturn(profileList.getErrorDetails());
			}

			if (MODE == PROF_ADD_EXISTING) {
				filterConnectionsPresent();
				// If filtering removed every profile, loading ends with a message and the dialog
				// is disposed by run.
				if (iKnownProfs <= 0)
					return errorReturn(
							"All connections already present in your tree (or Recycle Bin).");
			}

			// Types are fetched only in create mode; in the other modes typesArr stays null and
			// the type width sizing below is skipped.
			if (!templates_filter) {
				typesArr = null;
				if (MODE == PROF_CREATE) {
					try {
						typesArr = TemplateList.getProfileTypes(lxmpNetConnect);
					} catch (JHLException e) {
						return errorReturn("Failed to get connection types.\nError: "	+ e.getMessage());
					}
				}
			}

			// Widens the type combo to fit its longest entry plus 32 px of padding, capped at 200
			// and never narrowed: a widest text of 150 px gives 182, one of 190 px gives 222,
			// which is capped to 200.
			FontMetrics effu = typeChoice.getFontMetrics(typeChoice.getFont());
			int max = 0, len;
			if (typesArr != null) {
				max = 0;
				for (int k = 0; k < typesArr.length; k++) {
					len = effu.stringWidth(typesArr[k]);
					if (len > max)
						max = len;
				}
				max += 32;
				if (max > 200)
					max = 200;
				if (max > typeChoice.getWidth())
					typeChoice.setBounds(typeChoice.getX(), typeChoice.getY(),
							max, typeChoice.getHeight());
			}
			//=============================================
			if (MODE == PROF_CREATE) {
				// For each type, appends the type name and then its Vector of non-null template
				// names, which keeps the pairs in templatesByTypesVector aligned; the width covers
				// the widest template of any type.
				max = 0;
				for (int k = 0; k < typesArr.length; k++) {
					Vector templatesVector = new Vector(2, 3);
					String[] temp = new String[100];
					String type = (String) typesArr[k]; 
					
					String[] templateList = TemplateList.getTemplatesByType(	type, lxmpNetConnect);
					templatesByTypesVector.addElement(type);

					for (int j = 0; j < templateList.length; j++) {
						if (templateList[j] != null) {
							templatesVector.addElement(templateList[j]);
							int len2 = effu.stringWidth(templateList[j]);
							if (len2 > max)
								max = len2;
						}
					}
					templatesByTypesVector.addElement(templatesVector);
				}
				max += 32;
				if (max > 200)
					max = 200;
				if (max > templateChoice.getWidth())
					templateChoice.setBounds(templateChoice.getX(),
							templateChoice.getY(), max, templateChoice.getHeight());
			}
		} catch (Exception e) {
			loadingFlg = false;
			fCursor.setCursor(myCursor);
			myCursor = null;
			String msg = e.getMessage();
			if (msg == null)
				msg = e.getClass().getName();
			sReportMsg = "Exception in loadConnectionDialog." + "\nDetails: "
					+ msg;
			LxmpUtils.ConsMesg(sReportMsg);
			e.printStackTrace();

			firstFocus = null;
			return false;
		}
		// ========================================
		String msg0;
		int iHeight;
		String strTitle;

		// Add-existing mode uses a taller message area (70 instead of 55) for its longer text.
		if (MODE == PROF_ADD_EXISTING) {
			msg0 = "All unused connections of portal user "	+ strPortalProfile	+ " are listed below. To add a connection: select one and press Next to proceed.";
			iHeight = 70;
			strTitle = "Existing Connections";
		} else {
			msg0 = "???";
			if (MODE == PROF_CREATE)
				msg0 = "To create a connection, choose a connection type followed by a template. "
						+ "Enter a name for this connection and press Next to proceed.";
			iHeight = 55;
			strTitle = "Connection Types";
		}
		firstPanel = new eSwingPanel(new BorderLayout(), 400, 300, false);
		firstPanel1 = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 5,5), 385,	iHeight, false);
		WrappingLabel message0 = new WrappingLabel(msg0);
		message0.setBounds(0, 0, 360, 55);
		firstPanel1.add(message0);
		topPanel = new eSwingPanelFrame(new BorderLayout(), strTitle);
		// middle Panel
		topMiddleDownPanel = new eSwingPanel(new FlowLayout(FlowLayout.LEFT, 10,
				15), 370, 40, false);
		// Bottom Panel
		bottomPanel = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 390, 40,
				false);
		bottomPanel.add(next2);
		// middle Panel
		if (MODE == PROF_CREATE) {
			topMiddleDownPanel.add(profileName);
			profileName.setRequestFocusEnabled(false);
			topMiddleDownPanel.add(profileNameTF);
			profileNameTF.addKeyListener(this);
			topMiddleUpPanel = new eSwingPanel(new FlowLayout(FlowLayout.LEFT,
					10, 15), 370, 40, false);
			topMiddleUpPanelType = new eSwingPanel(new FlowLayout(
					FlowLayout.LEFT, 10, 15), 370, 40, false);
			topMiddleUpPanel.setBounds(20, 0, 370, 40);
			topMiddleUpPanelType.setBounds(20, 0, 370, 40);
		} else if (MODE == PROF_ADD_EXISTING)
			topMiddleUpPanel = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 10, 15), 370, 80, false);

		topMiddlePanel = new eSwingPanel(new BorderLayout(), 380, 140, false);

		if (MODE == PROF_ADD_EXISTING) {
			topMiddleUpPanel.add(profileListLabel);
			topMiddleUpPanel.add(profileListChoice);
			topMiddlePanel.add(topMiddleUpPanel, BorderLayout.CENTER);
			// The All button appears only in debug mode.
			if (LsPars.DEBUG_MODE) {
				btnAll.addActionListener(this);
				btnAll.setToolTipText("Import all existing connections that are not yet present.");
				JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 2));
				jp.add(btnAll);
				topMiddlePanel.add(jp, BorderLayout.SOUTH); 
			}
			firstFocus = profileListChoice;
			profileListChoice.setNextFocusableComponent(next2);
			if (!templates_filter)
				for (int i = 0; i < iKnownProfs; i++) {
					String name1 = profileList.getProfileName(i);
					// A null profile name is listed as "conn?" followed by its index, so the combo
					// indices still match the profile list.
					if (name1 == null)
						name1 = "conn?" + i;
					profileListChoice.addItem(Profile.getSelectionName(name1));
				}
			int iLen = profileListChoice.getItemCount();
			// An empty list returns without setting layoutFlg, so run disposes the dialog.
			if (iLen <= 0) {
				firstFocus = null;
				return false;
			}
			FontMetrics effu = profileListChoice.getFontMetrics(profileListChoice.getFont());
			int max = 0;
			// Same width rule as the type combo, with a cap of 250: widest text + 32 px, and only
			// ever widened.
			for (int k = 0; k < iLen; k++) {
				int len = effu.stringWidth((String) profileListChoice.getItemAt(k));
				if (len > max)
					max = len;
			}
			max += 32;
			if (max > 250)
				max = 250;
			if (max > profileListChoice.getWidth())
				profileListChoice.setBounds(profileListChoice.getX(),
						profileListChoice.getY(), max, profileListChoice
								.getHeight());
			if (profileListLabel.isVisible() == false)
				profileListLabel.setVisible(true);
			profileListLabel.setRequestFocusEnabled(false);
		} else {
			profileListLabel.setVisible(false);
			profileListChoice.setVisible(false);
		}

		if (MODE == PROF_CREATE) {

			topMiddleUpPanel.add(typeLabel);
			typeLabel.setRequestFocusEnabled(false);

			// Fills the template combo for the first type. With more than one template nothing is
			// selected and Next stays disabled until the user picks one; with one or zero
			// templates the combo is disabled and Next is enabled, so the template passed on is
			// the single entry or null.
			for (int i = 0; i < typesArr.length; i++)
				typeChoice.addItem(typesArr[i]);
			typeChoice.addItemListener(this);
			topMiddleUpPanel.add(typeChoice);

			topMiddleUpPanelType.add(templateLabel);
			templateLabel.setRequestFocusEnabled(false);

			templateChoice.addItemListener(this);
			topMiddleUpPanelType.add(templateChoice);
			String type, name;
			for (int i = 0; i < templatesByTypesVector.size(); i = i + 2) {
				Vector temp;
				temp = new Vector(2, 3);

				int j = i + 1;

				type = (String) templatesByTypesVector.elementAt(i);
				if (((String) typeChoice.getItemAt(0)).equals(type)) {
					temp = (Vector) templatesByTypesVector.elementAt(j);
					for (int k = 0; k < temp.size(); k++) {
						name = (String) temp.elementAt(k);
						templateChoice.addItem(name);
					}
					if (temp.size() > 1) {
						templateChoice.setSelectedIndex(-1);
						next2.setEnabled(false);
						templateChoice.setEnabled(true);
					} else {
						next2.setEnabled(true);
						templateChoice.setEnabled(false);
					}
					break;
				}
			}
			topMiddlePanel.add(topMiddleUpPanel, BorderLayout.NORTH);
			topMiddlePanel.add(topMiddleUpPanelType, BorderLayout.CENTER);
			topMiddlePanel.add(topMiddleDownPanel, BorderLayout.SOUTH);
			firstFocus = typeChoice;
			// Tab order cycles type, template, name, Next and back to type.
			typeChoice.setNextFocusableComponent(templateChoice);
			templateChoice.setNextFocusableComponent(profileNameTF);
			profileNameTF.setNextFocusableComponent(next2);
			next2.setNextFocusableComponent(typeChoice);
		}
		next2.addActionListener(this);

		topPanel.add(firstPanel1, BorderLayout.NORTH);
		topPanel.add(topMiddlePanel, BorderLayout.SOUTH);

		firstPanel.add(topPanel, BorderLayout.NORTH);
		firstPanel.add(bottomPanel, BorderLayout.SOUTH);

		advancedBottomPanel2 = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 400, 40, false);
		advancedBottomPanel2.add(ok2);
		advancedBottomPanel2.add(cancel2);
		// The advanced scroll pane and panel are built here but shown only inside OptParaDialog
		// when Advanced is pressed.
		advancedTopPanel2SP = new JScrollPane();
		topUpPanel2SP = new JScrollPane();
		advancedTopPanel2SP.setSize(380, 250);
		topUpPanel2SP.setSize(380, 250);
		advancedTopPanel2 = new eSwingPanel(gb1, 330, 160, false);
		topUpPanel2 = new eSwingPanel(gb, 330, 130, false);

		// ===================
		noMandFieldsLabel = new WrappingLabel("There are no mandatory fields for this connection type and template."
								+ "\rTo handle optional fields, click Advanced.\rClick OK when all relevant parameter values are entered.");
		noMandFieldsLabel.setBounds(0, 0, 320, 80);
		noMandFieldsPanel =  new JPanel();
		Dimension mpDim = new Dimension(300, 100);
		noMandFieldsPanel.setMinimumSize(mpDim);
		noMandFieldsPanel.setPreferredSize(mpDim);
		noMandFieldsPanel.add(noMandFieldsLabel);
		// ====================
		topUpPanel2SP.getViewport().add(topUpPanel2);
		topUpPanel2SP.getViewport().add(noMandFieldsPanel);
		advancedTopPanel2SP.getViewport().add(advancedTopPanel2);

		advancedPanel2 = new eSwingPanel(new BorderLayout(), 400, 350, false);
		WrappingLabel msgLabel = new WrappingLabel("Additional parameters sometimes are requested by the component called via this connection.");
		msgLabel.setBounds(0, 0, 370, 35);
		msgPnl.add(msgLabel);

		topMiddlePanel2 = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 390, 40,
				false);
		topMiddlePanel2.add(btnAdvanced);
		btnAdvanced.addActionListener(this);

		secondPanel = new eSwingPanel(new BorderLayout(), 400, 360, false);

		topPanel2 = new eSwingPanelFrame(new BorderLayout(), "Connection Details");
		advancedTopOuterPanel2 = new eSwingPanelFrame(new BorderLayout(), 	"Optional Parameters");

		advancedTopOuterPanel2.add(advancedTopPanel2SP, BorderLayout.CENTER);
		advancedPanel2.add(advancedBottomPanel2, BorderLayout.SOUTH);
		advancedPanel2.add(advancedTopOuterPanel2, BorderLayout.CENTER);
		topPanel2.add(topUpPanel2SP, BorderLayout.CENTER);
		topPanel2.add(topMiddlePanel2, BorderLayout.SOUTH);
		// ======================================================

		if (MODE == PROF_EDIT)
			try {
				makeParametersForm();
			} catch (Exception e2) {
				loadingFlg = false;
				fCursor.setCursor(myCursor);
				myCursor = null;
				okMesg("Edit Connection", "Failed to retrieve attributes/values."); 
				return false;
			}

		bottomPanel2 = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 400, 40,
				false);
		// Back is offered only when a first card exists to go back to.
		if (MODE != PROF_EDIT) {
			bottomPanel2.add(back1);
			back1.addActionListener(this);
		}
		bottomPanel2.add(ok);

		ok.addActionListener(this);
		bottomPanel2.add(cancel);
		cancel.addActionListener(this);
		bottomPanel2.add(test);
		test.addActionListener(this);

		secondPanel.add(topPanel2, BorderLayout.CENTER);
		secondPanel.add(bottomPanel2, BorderLayout.SOUTH);

		// Edit mode opens directly on the parameter card.
		String nextCard = "SecondPanel";
		if (MODE != PROF_EDIT) {
			nextCard = "FirstPanel";
			wizardPanel.add(firstPanel, nextCard);
		}
		wizardPanel.add(secondPanel, "SecondPanel");

		loadingFlg = false;

		fCursor.setCursor(myCursor);
		myCursor = null;

		if (MODE == PROF_EDIT) {
			jpWork = topUpPanel2;
			// With no non-advanced parameters, the explanatory panel is shown in place of the
			// empty field grid.
			if (m_param == 0) jpWork = noMandFieldsPanel;
			topUpPanel2SP.getViewport().add(jpWork);
		}

		wizardLayout.show(wizardPanel, nextCard);

		if (!wizardPanel.isVisible()) wizardPanel.setVisible(true);

		// Deferred to paint, which lays out and validates once the components are in place.
		layoutFlg = true; // run doLayout () later

		return false;
	}  // end loadConnectionDialog

	/**
	 * Copies each profile whose name contains "@" + pre + "@" + host to a new name that keeps the
	 * text before that marker and appends "@" + post + "@" + host. For example, "x@demo@h" becomes
	 * "x@default@h". Returns the number of copies made, or -1 when copying is off; failed copies
	 * are only printed.
	 */
	private int copyProfiles(String pre, String post) {
		if (!bCopyProfiles) return -1;
		int iPost = 0;
		String defpre = "@" + pre + "@" + LxPortal.sHostName;
		String defpost = "@" + post + "@" + LxPortal.sHostName;
		ProfileList prlist = new ProfileList(lxmpNetConnect, 1);
		int iDef = prlist.getProfiles(defpre, null);
		for (int i = 0; i < iDef; i++) {
			String name = prlist.getProfileName(i);
			if (name == null) continue;
			int jj = name.indexOf(defpre);
			String toname = name.substring(0, jj) + defpost;
			try {
				Profile prof = prlist.getProfileObj(i);
				prof.copyProfile(toname, -1, null, lxmpNetConnect);
				iPost++;
			} catch (JHLException e) {
				System.out.println("++ copyProfiles: " + toname	+ " not created [" + e.getMessage() + "]");
			}
		}
		return iPost;
	}

	/**
	 * Returns the All-button array if one was built, otherwise a one-element array with the
	 * current profile, or null when there is none.
	 */
	public Profile[] getProfiles() {
		if (profArr != null) return profArr;
		if (profile == null) return null;
		Profile[] parr = new Profile[1];
		parr [0] = profile;
		return parr;
	}

	/**
	 * First records tree connections owned by the portal user whose names are missing from the
	 * server list, as vBadConnections. It then removes from profileList every server profile
	 * already present: either its name part before the first '@' is a duplicate in the current
	 * folder, or its full name matches, ignoring case, any connection in the tree. Walking indices
	 * downward means a removal does not move the entries still to be visited, provided
	 * removeFromList shifts later entries down.
	 */
	private void filterConnectionsPresent() {
		Vector connList = lxer.getConnectionsList(1, fldCur); // all conns in Tree
		if (connList != null) {
			Vector<String> vLost = new Vector <String> ();
			for (int k = 0; k < connList.size(); k++) {
				ConnectionFolder prFcon = (ConnectionFolder) connList.elementAt(k);
				String owner = prFcon.folderOwner;
				String name = prFcon.getConnectionProfile().getProfileName();
				boolean bMatch = false;
				for (int i = 0; i < iKnownProfs; i++) {
					String prName = profileList.getProfileName(i);
					if (prName.equals(name)) {
						bMatch = true;
						break;
					}
				}
				if (!bMatch && owner.equals(strPortalProfile)) {
					String fldName = prFcon.getParentFolder().lxFolderName;
					LxmpUtils.ConsMesg("Connection " + name + " existing in tree, not on server");
					vLost.addElement(Profile.getSelectionName(name) + " in folder " + fldName);
				}
			}
			if (vLost.size() > 0)	vBadConnections = vLost;
		}
		for (int i = iKnownProfs-1; i >= 0; i--) {
			String name = profileList.getProfileName(i);
			if (name != null) {
				String firstpart = name;
				int iii = firstpart.indexOf("@");				
				// Keeps the text before the first '@', so "sales@user@host" is checked as "sales";
				// a name that starts with '@' is checked whole.
				if (iii > 0) firstpart = firstpart.substring(0, iii);
				if (lxer.checkDuplicateName(fldCur, firstpart)) { // in current folder
					profileList.removeFromList(i);
				} else {
					if (connList != null) {
						for (int k = 0; k < connList.size(); k++) {
							ConnectionFolder prFcon = (ConnectionFolder) connList.elementAt(k);
							String prName = prFcon.getConnectionProfile()	.getProfileName();
							if (prName != null) {
								if (prName.equalsIgnoreCase(name)) { // in other folder
									profileList.removeFromList(i);
									break;
								}
							}
						}
					}
				}
			}
		}
		// Recounts after the removals, so later loops over iKnownProfs match the shortened list.
		iKnownProfs = profileList.getNrConnections();

	}

	// ========================================================
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() != ItemEvent.SELECTED) return;
		if (ie.getSource() == typeChoice) {
			firstFocus = typeChoice;
			templateChoice.removeAllItems();
			String type, tname;
			for (int i = 0; i < templatesByTypesVector.size(); i = i + 2) {
				Vector temp = new Vector(2, 3);
				int j = i + 1;
				type = (String) templatesByTypesVector.elementAt(i);

				if (((String) typeChoice.getSelectedItem()).equals(type)) {
					temp = (Vector) templatesByTypesVector.elementAt(j);

					for (int k = 0; k < temp.size(); k++) {
						tname = (String) temp.elementAt(k);
						templateChoice.addItem(tname);
					}
					if (temp.size() > 1) {
						templateChoice.setSelectedIndex(-1);

						templateChoice.setEnabled(true);
						next2.setEnabled(false);
					} else {
						templateChoice.setEnabled(false);
						next2.setEnabled(true);
					}
					break;
				}
			}
		} else if (ie.getSource() == templateChoice) {
			// Index -1, set while several templates are unselected, is ignored, so Next stays
			// disabled until a real choice is made.
			if (templateChoice.getSelectedIndex() >= 0) {
				next2.setEnabled(true);
				firstFocus = templateChoice;
			}
		}
	}

	public void keyPressed(KeyEvent ke) {

	}

//  ==================================================================
	public void windowClosing(WindowEvent we) {
		if (myCursor != null) {
			fCursor.setCursor(myCursor);
			myCursor = null;
		}
		boolean bljob = true;
		if (profile != null) {
			if (MODE == PROF_CREATE)
				deleteProfile();
			else if (valuesArr != null) {
				if (valuesChanged(valuesArr, valuesArrOld))
					saveProfile(valuesArrOld);
			}
			if (MODE == PROF_ADD_EXISTING) profile = null;
		}
		if (bljob)
			jobDone();
		else if (!isVisible())
			setVisible(true);
	}

	/**
	 * Builds the advanced labels and fields from the parameters typed TYP_ADVANCED, in parameter
	 * order, stopping at o_param. It borrows the font from mParamTFs[0], which makeParametersForm
	 * always creates before Advanced can be pressed. It then sets the grid constraints, the panel
	 * height and the focus chain.
	 */
	private void makeAdvParaForm() {
		int j = 0, k;
		Font eye = mParamTFs[0].getFont();
		for (int i = 0; i < parametersArr.length; i++) {
			if (paramTypes[i] == TYP_ADVANCED) {
				oParamLabels[j] = new eSwingLabel("O Parameter " + j);
				oParamLabels[j].setSize(120, 23);
				oParamLabels[j].setText(parametersArr[i]);
				oParamLabels[j].setRequestFocusEnabled(false);
				String str = oParamLabels[j].getText();
				if (str.startsWith("LIBRARY_PATH"))
					oParamLabels[j].setToolTipText(ShLibTip);
				else
					oParamLabels[j].setToolTipText(null);

				if (bPasswordTypes[i]) {
					oParamTFs[j] = new JPasswordField();
					oParamTFs[j].setFont(eye);
					oParamTFs[j].setMinimumSize(mpDimPas2);
				} else
					oParamTFs[j] = new eSwingTextField();
				oParamTFs[j].setSize(120, 20);
				oParamTFs[j].setText(valuesArr[i]);
				// Fixing the preferred and maximum size to the minimum keeps GridBagLayout from
				// stretching or shrinking the fields.
				Dimension preferredDim3 = oParamTFs[j].getMinimumSize();
				oParamTFs[j].setMaximumSize(preferredDim3);
				oParamTFs[j].setPreferredSize(preferredDim3);
				j++;
				if (j >= o_param)
					break;
			}
		}

		setFieldConstraints(gbc1, gb1, oParamLabels, oParamTFs, o_param);
		// Panel height from the count: 130 below 5 fields, 290 below 8, otherwise 380.
		oHeight = 380;
		if (o_param < 5)
			oHeight = 130;
		else if (o_param < 8)
			oHeight = 290;

		advancedTopPanel2.setBounds(0, 0, 330, oHeight);

		for (k = 0; k < o_param; k++) {
			advancedTopPanel2.add(oParamLabels[k]);
			advancedTopPanel2.add(oParamTFs[k]);
		}
		k = o_param - 1;

		// Focus runs through the fields, then ok2, cancel2 and back to the first field; with no
		// fields, ok2 and cancel2 point at each other.
		for (int ii = 0; ii < k; ii++)
			oParamTFs[ii].setNextFocusableComponent(oParamTFs[ii + 1]);

		ok2.setNextFocusableComponent(cancel2);

		if (o_param > 0) {
			oParamTFs[k].setNextFocusableComponent(ok2);
			cancel2.setNextFocusableComponent(oParamTFs[0]);
		} else
			cancel2.setNextFocusableComponent(ok2);
		advancedTopPanel2.doLayout();
		advancedTopPanel2SP.doLayout();
	}

	/**
	 * Reads the profile's parameter names (unless already loaded), attributes and values, then
	 * classifies each parameter by its attribute letters: 'p' marks a password, 'a' advanced, and
	 * otherwise 'm' mandatory, else optional. For example, "pm" is a mandatory password, "a" is
	 * advanced, and "" is optional. It then builds the labels and fields for the non-advanced
	 * parameters, sizes the panel and sets the focus chain.
	 */
	private void makeParametersForm() {
		btnAdvanced.setEnabled(true); 
		if (profile == null) { 
			okMesg(title, "Connection is undefined."); 
			return;
		}
		if (parametersArr == null) parametersArr = profile.getParameters(lxmpNetConnect);
		attributesArr = profile.getAttributes();
		valuesArr = profile.getValues();
		// valuesArr is replaced by a new array holding the same strings, and valuesArrOld by a
		// second one filled in the loop below, so the two can drift apart as fields are edited.
		valuesArrOld = new String[parametersArr.length];

		for (int i = 0; i < parametersArr.length; i++)
			valuesArrOld[i] = valuesArr[i];
		valuesArr = valuesArrOld;
		valuesArrOld = new String[parametersArr.length];

		int i, m = 0, o = 0;
		bPasswordTypes = new boolean[parametersArr.length];
		paramTypes = new int[parametersArr.length];
		for (i = 0; i < parametersArr.length; i++) {
			valuesArrOld[i] = valuesArr[i];
			boolean bPassword = false;
			if (attributesArr[i].indexOf('p') >= 0)
				bPassword = true;
			bPasswordTypes[i] = bPassword;
			if (attributesArr[i].indexOf('a') < 0) {
				m++;
				paramTypes[i] = TYP_MANDATORY;
				if (attributesArr[i].indexOf('m') < 0) paramTypes[i] = TYP_OPTIONAL;
			} else {
				o++;
				paramTypes[i] = TYP_ADVANCED;
			}
		}
		m_param = m;
		o_param = o;
		// Counts above the array capacity are clipped after a warning, and later loops stop at the
		// clipped count.
		if (o_param > oParamLabels.length) {
			okMesg(title, "Number of advanced parameters (" + o_param + ") exceeds maximum.\n" 
							+ "Only " + oParamLabels.length	+ " parameters will be handled.");
			o_param = oParamLabels.length;
		}
		if (m_param > mParamLabels.length) {
			okMesg(title, "Number of parameters (" + m_param + ") exceeds maximum.\n" 
					+ "Only " + mParamLabels.length	+ " parameters will be handled.");
			m_param = mParamLabels.length;
		}
		// Field 0 is created first so its default font can be reused for password fields.
		mParamTFs[0] = new eSwingTextField();
		Font eye = mParamTFs[0].getFont();
		firstMand = null;

		int j = 0;
		for (i = 0; i < parametersArr.length; i++) {
			if (paramTypes[i] != TYP_ADVANCED) {
				mParamLabels[j] = new eSwingLabel("M Parameter " + j);
				mParamLabels[j].setSize(120, 23);
				mParamLabels[j].setText(parametersArr[i]);
				mParamLabels[j].setRequestFocusEnabled(false);
				String str = mParamLabels[j].getText();
				String xxx;
				if (str.startsWith("LIBRARY_PATH"))
					xxx = ShLibTip;
				else if (paramTypes[i] == TYP_MANDATORY) xxx = "Mandatory parameter";
				else xxx = "Optional parameter";

				mParamLabels[j].setToolTipText(xxx);

				if (bPasswordTypes[i]) {
					mParamTFs[j] = new JPasswordField();
					mParamTFs[j].setFont(eye);
					mParamTFs[j].setMinimumSize(mpDimPas2);
				} else {
					mParamTFs[j] = new eSwingTextField();
				}
				mParamTFs[j].setSize(120, 20);
				// Mandatory labels are shown in red, and the first mandatory field becomes the
				// initial focus.
				if (paramTypes[i] == TYP_MANDATORY) {
					if (firstMand == null) firstMand = mParamTFs[j];
					mParamLabels[j].setForeground(Color.red);
				}

				// Create mode leaves fields empty; the other modes show the current values.
				if (MODE != PROF_CREATE)	mParamTFs[j].setText(valuesArr[i]);
				Dimension preferredDim3 = mParamTFs[j].getMinimumSize();
				mParamTFs[j].setMaximumSize(preferredDim3);
				mParamTFs[j].setPreferredSize(preferredDim3);
				j++;
				if (j >= m_param) break;
			}
		}  // end for

		// Panel height 130 below 5 fields, 290 below 8; at 8 or more the panel is 380 and the
		// dialog is resized to 400 by 380.
		mHeight = 380;
		if (m_param < 5)
			mHeight = 130;
		else if (m_param < 8)
			mHeight = 290;
		else
			setSize(400, mHeight);

		setFieldConstraints(gbc, gb, mParamLabels, mParamTFs, m_param);
		topUpPanel2.setBounds(0, 0, 330, mHeight);
		topUpPanel2.doLayout();
		topUpPanel2SP.doLayout();

		for (j = 0; j < m_param; j++) {
			topUpPanel2.add(mParamLabels[j]);
			topUpPanel2.add(mParamTFs[j]);
		}

		if (o_param == 0) btnAdvanced.setEnabled(false); 

		// Focus chain example with 2 fields and 1 advanced parameter: field 0, field 1, Advanced,
		// Back; and OK, Cancel, Test, field 0. With no advanced parameters the last field leads to
		// Back instead.
		int k = m_param - 1;

		for (j = 0; j < k; j++)	mParamTFs[j].setNextFocusableComponent(mParamTFs[j + 1]);

		if (m_param > 0) {
			if (o_param == 0)
				mParamTFs[k].setNextFocusableComponent(back1);
			else
				mParamTFs[k].setNextFocusableComponent(btnAdvanced);
		}
		if (o_param != 0)	btnAdvanced.setNextFocusableComponent(back1);

		ok.setNextFocusableComponent(cancel);
		cancel.setNextFocusableComponent(test);
		if (m_param > 0)
			test.setNextFocusableComponent(mParamTFs[0]);
		else {
			if (o_param != 0)
				test.setNextFocusableComponent(btnAdvanced);
			else
				test.setNextFocusableComponent(back1);
		}
	}

	/**
	 * Runs the profile's server test behind a wait cursor and a status line, restoring the earlier
	 * status text afterwards. On failure it shows the profile's error details; on success it sets
	 * bTestDone and shows a message only when bShow is true. A JHLException is reported and gives
	 * false.
	 */
	private boolean performTest(boolean bShow) {
		boolean bres = false;
		bTestDone = false;

		try {
			String status = LxPortal.statusGet();
			LxPortal.statusShow("Testing connection...");
			myCursor = LxPortal.LxCursor;
			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			bres = profile.testProfile(lxmpNetConnect);
			if (myCursor != null) {
				fCursor.setCursor(myCursor);
				myCursor = null;
			}
			LxPortal.statusShow(status);
			String errorDet = null;
			if (!bres)
				errorDet = profile.getErrorDetails(lxmpNetConnect);
			else {
				if (bShow) errorDet = "Test completed succesfully.";
				bTestDone = true;
			}
			if (errorDet != null) okMesg(title, errorDet);
		} catch (JHLException e4) {
			showJHLException("Test Profile", e4);
		}
		return bres;
	}
	
//public methods
	public void windowOpened(WindowEvent we) {
		// Edit mode is positioned next to its parent by its constructor, so only the other modes
		// are centered.
		if (!bRelativeLocation) newLocation(0, 0, this);
	}
	
public void windowDeiconified(WindowEvent we) {}

public void windowActivated(WindowEvent we) {}	

	/**
	 * Centers a 400 by 320 box, then moves it right by w and up by h. For example, a 1920 by 1080
	 * screen gives 760, 380 for offsets of 0.
	 */
	private void newLocation(int w, int h, JDialog mydialog) {
		Dimension xx = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (xx.width - 400) / 2;
		int y = (xx.height - 320) / 2;
		x = x + w;
		y = y - h;
		mydialog.setLocation(new Point(x, y));
	}
	
	public void actionPerformed(ActionEvent me) {
		actionMethod(me);
	}

	private void okMesg(String header, String message) {
		MessageDialog.okMessage(header, message, myDialog);
	}

	/**
	 * Dispatches on the event source; each branch returns, so only one action runs per event.
	 */
	private void actionMethod(ActionEvent me) {
		// adv
		Object mySource = me.getSource();
		if (mySource == btnAdvanced) {
			// A new OptParaDialog and a rebuilt advanced form are made on each press, so the
			// fields show the current valuesArr.
			optDlg = new OptParaDialog(this, frame, this, title);
			optDlg.setTitle("Advanced Parameters");
			if (advancedTopPanel2.getComponentCount() > 0)
				advancedTopPanel2.removeAll();
			makeAdvParaForm();
			optDlg.getContentPane().add(msgPnl, BorderLayout.NORTH);
			optDlg.getContentPane().add(advancedPanel2, BorderLayout.CENTER);
			if (!optDlg.isVisible()) optDlg.setVisible(true);
			return;
		}

		if (mySource == back1) { // back
			// Back discards the loaded parameters and fields so that Next rebuilds them, and in
			// create mode deletes the profile already made on the server.
			parametersArr = null;
			attributesArr = null;
			valuesArr = null;
			topUpPanel2.removeAll();
			advancedTopPanel2.removeAll();

			topUpPanel2SP.getViewport().removeAll();
			if (MODE == PROF_CREATE) deleteProfile();
			setSize(400, wHeight);
			wizardLayout.show(wizardPanel, "FirstPanel");
			firstFocus.requestFocus();
			return;
		}

		// add all
		if (mySource == btnAll) {
			// Adds every listed profile without checking values; profiles that fail to load are
			// skipped, and the dialog closes only if at least one was collected.
			int ib = okCancelMesg("Connections will be inserted without validation.");
			if (ib != JOptionPane.OK_OPTION) return;
			Vector pro = new Vector();
			for (int i = 0; i < iKnownProfs; i++) {
				try {
					profile = profileList.getProfileObj(i);
					if (profile != null) pro.addElement(profile);
				} catch (JHLException jexc) {	}
			} // end for i
			if (pro.size() > 0) {
				profArr = new Profile[pro.size()];
				for (int i = 0; i < profArr.length; i++)
					profArr[i] = (Profile) pro.elementAt(i);
				jobDone();
			}
			return;
		}
		// next
		boolean bBreak = false;
		if (mySource == next2) {
			if (MODE == PROF_EDIT) return;
			String sTemp;

			if (MODE == PROF_ADD_EXISTING) {
				try {
					// The combo indices match the profile list, since the list was filled from it
					// in order.
					profile = profileList.getProfileObj(profileListChoice.getSelectedIndex());
				} catch (JHLException e2) {
					profile = null;
				}

				sTemp = (String) profileListChoice.getSelectedItem();

				if ((profile == null)) {
					okMesg(title, "Failed to add connection " + sTemp + ".");
					return;
				}
				// A display name containing '#' after its first character closes the dialog
				// straight away instead of opening the parameter card.
				if (sTemp.indexOf("#") > 0) {
					setVisible(false);
					super.dispose();
				} else {
					makeParametersForm();
					jpWork = topUpPanel2;
					Component myFocus;
					if (m_param == 0) {
						jpWork = noMandFieldsPanel;
						myFocus = btnAdvanced;
					} else {
						myFocus = firstMand;
						if (firstMand == null)	myFocus = mParamTFs[0];
					}
					topUpPanel2SP.getViewport().add(jpWork);
					wizardLayout.show(wizardPanel, "SecondPanel");
					myFocus.requestFocus();
					return;
				}
			}

			else {
				String type, template;
				sTemp = profileNameTF.getText().trim();
				// check name
				int leng = sTemp.length();

				// Checks run in this order: only letters, digits and '_' are allowed, at most 50
				// characters, the name plus uniqueString must not match an existing profile
				// ignoring case, and at least 3 characters. For example, "ab" passes the first
				// three and fails the last; an empty name fails only the last.
				for (int i = 0; i < leng; i++) {
					char xx = sTemp.charAt(i);
					if (xx == '_' || Character.isLetterOrDigit(xx)) continue;
					profileNameTF.setText(sTemp);
					okMesg("New Connection", "Connection name cannot have space(s) or special characters.");
					profileNameTF.requestFocus();
					return;
				}
				if (leng > 50) {
					profileNameTF.setText(sTemp);
					okMesg(title, "Name exceeds maximum length of 50 characters.");
					profileNameTF.requestFocus();
					return;
				}
				type = (String) typeChoice.getSelectedItem();
				template = (String) templateChoice.getSelectedItem();
				sTemp = sTemp + uniqueString;
				// check duplicate name
				for (int i = 0; i < iKnownProfs; i++) {
					String profname = profileList.getProfileName(i);
					if (profname == null) continue;
					if (sTemp.equalsIgnoreCase(profname)) {
						bBreak = true;
						okMesg(title, "Connection name already exists.");
						profileNameTF.requestFocus();
						break;
					}
				}
				if (bBreak) return;
				if (leng < 3) {
					okMesg(title, "Name must be at least 3 characters long.");
					profileNameTF.requestFocus();
					return;
				}

				profile = null;
				try {
					// Creates the profile on the server from the chosen template and type. A
					// JHLException is shown and stops here; any other exception is logged and
					// leaves profile null, which is reported below.
					profile = new Profile(sTemp, false, template, type, lxmpNetConnect);

				} catch (JHLException e2) {
					showJHLException(title, e2);
					return;
				} catch (Exception e3) {
					LxPortal.writeLog(this, "failed to create connection " + sTemp,	32);
					e3.printStackTrace();
				}
				if (profile == null) {
					okMesg(title, "Connection not created.");
					return;
				}
				makeParametersForm();
				jpWork = topUpPanel2;
				Component myFocus;
				if (m_param == 0) {
					jpWork = noMandFieldsPanel;
					myFocus = btnAdvanced;
				} else {
					myFocus = firstMand;
					if (firstMand == null) myFocus = mParamTFs[0];
				}
				topUpPanel2SP.getViewport().add(jpWork);
				// The viewport is laid out again because its view was just replaced.
				topUpPanel2SP.getViewport().doLayout();
				wizardLayout.show(wizardPanel, "SecondPanel");
				myFocus.requestFocus();
			}
			return;
		}
		// =========================== cancel
		boolean bljob = true;
		if (mySource == cancel) {
			if (optDlg != null) {
				optDlg.setVisible(false);
				optDlg.dispose();
				optDlg = null;
			}
			// Cancel deletes a profile created in this session; in the other modes it saves
			// valuesArrOld back only if the values differ.
			if (MODE == PROF_CREATE)
				deleteProfile();
			else {
				if (valuesChanged(valuesArr, valuesArrOld))
					saveProfile(valuesArrOld);
			}
			if (MODE == PROF_ADD_EXISTING) profile = null;
			if (bljob) {
				jobDone();
			}
			return;
		}
		// test
		if (mySource == test) {
			checkValues();
			if (!ALL_VALID_VALUES) return;
			// Buttons stay disabled during the save and test. When the test fails outside create
			// mode, the earlier values are saved back to the server.
			setButtons(false);
			bBreak = saveProfile(valuesArr);
			if (bBreak) {
				if (!performTest	(true) && MODE != PROF_CREATE) {
					saveProfile(valuesArrOld);
				}
			}
			setButtons(true);
			return;
		} // end test

		// ok
		if (mySource == ok) {
			checkValues();
			if (!ALL_VALID_VALUES) return;

			// Unchanged values that have already passed a test close the dialog at once; otherwise
			// the dialog closes only when both the save and a silent test succeed, and stays open
			// with the buttons re-enabled if either fails.
			if (valuesChanged(valuesArr, valuesArrOld) || !bTestDone) {
				setButtons(false);

				if (saveProfile(valuesArr) && performTest(false)) {
					jobDone();
					return;
				} else {
					setButtons(true);
					return;
				}
			} else {
				jobDone();
				return;
			}
		} // end ok
	}


	/**
	 * Copies the non-advanced fields into valuesArr, walking parameters in the same order
	 * makeParametersForm used, so j tracks the field index. Password values are not trimmed. An
	 * empty mandatory value, or a boolean ('b') value other than yes or no, sets ALL_VALID_VALUES
	 * false, focuses the field and stops; values before it are already written. Boolean answers
	 * are stored as "YES" or "NO", and an empty optional one is kept.
	 */
	private void checkValues() {
		String val;
		ALL_VALID_VALUES = true;
		int j = 0;
		if (parametersArr == null) return;

		for (int i = 0; i < parametersArr.length; i++) {
			if (paramTypes[i] == TYP_ADVANCED) continue;
			if (j >= mParamTFs.length) return;
			val = mParamTFs[j].getText();
			if (!bPasswordTypes [i])
				val = val.trim();
			if (paramTypes[i] == TYP_MANDATORY) {
				if (val.length() <= 0) {
					okMesg(title, "Value for parameter " + parametersArr[i] + " is mandatory."); 

					ALL_VALID_VALUES = false;
					mParamTFs[j].requestFocus();
					return;
				}
			}
			if (attributesArr[i].indexOf('b') >= 0) {
				if (val.equalsIgnoreCase("yes"))	val = "YES";
				else if (val.equalsIgnoreCase("no"))val = "NO";
				else if (val.length() > 0) {
					okMesg(title, "Value for parameter " + parametersArr[i] + 	" must be Yes or No."); 
					ALL_VALID_VALUES = false;
					mParamTFs[j].requestFocus();
					return;
				}
			}
			j++;
			valuesArr[i] = val;
		}
	} // end checkValues;

	private String[] splitFields(String sVal) {
		int iCol1 = sVal.indexOf("@");
		if (iCol1 <= 0) return null;
		String sDesc = sVal.substring(0, iCol1);
		sVal = sVal.substring(iCol1 + 1);
		int iCol2 = sVal.indexOf("@");
		if (iCol2 <= 0) return null;
		String sName = sVal.substring(0, iCol2);
		String sTemp = sVal.substring(iCol2 + 1);
		String sArr[] = new String[3];
		sArr[0] = sDesc;
		sArr[1] = sName;
		sArr[2] = sTemp;
		return sArr;
	}


	/**
	 * Compares entry by entry over parametersArr.length, so entries of arrVal must be non-null;
	 * any difference also clears bTestDone, forcing a new test before OK can close.
	 */
	private boolean valuesChanged(String[] arrVal, String[] arrOld) {
		boolean bres = false;
		for (int i = 0; i < parametersArr.length; i++) {
			if (!arrVal[i].equals(arrOld[i])) {
				bres = true;
				bTestDone = false;
				break;
			}
		}
		return bres;
	}

	/**
	 * Shows the collected lost connections one per line as details; the list is cleared when the
	 * dialog's returnId is non-zero or the list is empty.
	 */
	private void showBadConnections() {
		if (vBadConnections == null)
			return;
		if (vBadConnections.size() <= 0) {
			vBadConnections = null;
			return;
		}
		String sMess = "Connection(s) present in tree, but not on server."	
				+ "\nUse Details button to view connection name(s)."
				+ "\nPlease remove bad connections from your tree.";
		String sDet = "";
		for (int i = 0; i < vBadConnections.size(); i++) {
			sDet = sDet + (String) vBadConnections.elementAt(i) + "\n";
		}
		ExceptionDialog dlg = new ExceptionDialog("Illegal Connections", sMess,	sDet);
		if (dlg.returnId != 0) vBadConnections = null;
	}

	/**
	 * Uses the exception message as the detail, or the class name when it has none; head names the
	 * failed step.
	 */
	private void showJHLException(String head, JHLException e) {
		e.printStackTrace();
		String detail;
		String msg = e.getMessage();
		if (msg == null)
			detail = "Class: " + e.getClass().getName();
		else
			detail = "Details: " + msg;

		okMesg(title, head + " gives JHL exception." + "\n" + detail);
	}

	private int okCancelMesg(String end) {
		return MessageDialog.okCancelMessage(title, end, myDialog);
	}

	//********************************************************************
public ParamDialog(Frame frame, LxmpConnection conn) {
		super(LxPortal.parentFrame, "New Connection", true);
		initInstance(frame, conn, null, PROF_CREATE);
		bTestDone = false;
		loadingThread.start();
	}

	public void windowDeactivated(WindowEvent we) {
	}
	
	/**
	 * Filters the connection name while typing: backspace always passes, further characters are
	 * blocked once the trimmed text reaches 50, and anything but letters, digits or '_' is
	 * dropped. Pasted text bypasses this, which is why Next checks again.
	 */
	public void keyTyped(KeyEvent ke) {
		if (ke.getSource() == profileNameTF) {
				char key = ke.getKeyChar();

					if (key == KeyEvent.VK_BACK_SPACE)	return;
				firstFocus = profileNameTF;
				String orig = profileNameTF.getText();
				if (orig != null) orig = orig.trim();
				if (orig != null && orig.length() >= 50) {
					ke.consume();  // block more input
					return;
				}
	
			if (!Character.isLetterOrDigit(key) && (key != '_')) {
				ke.consume();
			} 		
		}
	}

	/**
	 * Add-existing mode; lxer and fldCur must be set before the thread starts, because
	 * filterConnectionsPresent uses them while loading.
	 */
	public ParamDialog(Frame frame, LxmpConnection lxmpNetConnect, LxActionListener lxer,
			Folder fldCur) {
		super(LxPortal.parentFrame, "New Connection", true);
		initInstance(frame, lxmpNetConnect, null, PROF_ADD_EXISTING);
		this.lxer = lxer;
		this.fldCur = fldCur;
		bTestDone = true;
		loadingThread.start();
	}

	// =============================================
	public ParamDialog(JDialog frame, LxmpConnection con, Profile prof) {
		super(LxPortal.parentFrame, "New Connection", true);
		initInstance(JOptionPane.getFrameForComponent(frame), con, prof, PROF_EDIT);
		setLocation(frame.getLocation().x+100, frame.getLocation().y+70);
		bRelativeLocation = true;
		bTestDone = true;
		if (loadingThread != null) loadingThread.start();
	}

	  //============================================
	public void paint(Graphics g) {
		super.paint(g);
		if (loadingFlg) {
			g.drawString("Configuring...", 	getBounds().width/2 - 30, getBounds().height/2);
			if (myCursor != null) fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else if (layoutFlg) {
			doLayout();
			validate();
			fCursor.setCursor(LxPortal.LxCursor);
			layoutFlg = false;
		}
	}

	/*   ====================================================  */
	private boolean errorReturn(String message) {
		sReportMsg = message;
		loadingFlg = false;
		fCursor.setCursor(myCursor);
		myCursor = null;
		return false;
	}

	/**
	 * Writes every value into the profile and saves it on the server, showing error details from
	 * the connection when the save returns false. After a failed save or an exception, the
	 * profile's values are reset to valuesArrOld locally without saving. Returns whether the save
	 * succeeded.
	 */
	private boolean saveProfile(String [] vals) {
		boolean bres = false;
		if (profile == null) return bres;
		for (int i = 0; i < parametersArr.length; i++)
			profile.setValue(parametersArr[i], vals[i]);
		String details;
		try {
			bres = profile.saveProfile(lxmpNetConnect);
			if (!bres) {
				details = "Error while saving connection parameters.";
				LxmpError lxErr = lxmpNetConnect.getErrorInfo();
				if (lxErr != null) details = details + "\nDetails: " + lxErr.Text;
				okMesg(title, details);
			}
		} catch (JHLException p) {
			showJHLException("Save Profile", p);
		}
		if (!bres) {
			for (int i = 0; i < parametersArr.length; i++) profile.setValue(parametersArr[i], valuesArrOld[i]);
			return bres;
		}
 		return bres;
	}
	
public Profile getProfile() {
		return profile;
	}

	/**
	 * Places row j with the label in column 0 (left inset 30) and the field in column 1; a
	 * gridwidth of 0 is GridBagConstraints.REMAINDER, which ends the row after the field. The same
	 * constraints object is reused, which works because setConstraints copies it.
	 */
	private void setFieldConstraints(GridBagConstraints gbc1,
			GridBagLayout gbLayout, eSwingLabel[] mpLabels,
			JTextField[] mpTFs, int ix) {
		Insets ins1 = new Insets(0, 30, 0, 10);
		Insets ins2 = new Insets(0, 10, 0, 30);
		for (int j = 0; j < ix; j++) {
			setGbConstraints(gbc1, 0, j, 1, ins1, 0);
			gbLayout.setConstraints(mpLabels[j], gbc1);
			setGbConstraints(gbc1, 1, j, 0, ins2, 0);
			gbLayout.setConstraints(mpTFs[j], gbc1);
		}
	} // end setFieldConstraints

	/**
	 * Closes any open advanced dialog first, then hides and disposes this one; callers read the
	 * result through getProfile or getProfiles.
	 */
	private void jobDone() {
		if (optDlg != null) {
			optDlg.setVisible(false);
			optDlg.dispose();
			optDlg = null;
		}
		setVisible(false);
		super.dispose(); // call windowClosed ()
		return;
		
	} // end jobDone

	public void windowIconified(WindowEvent we) {}

	public void windowClosed(WindowEvent we) {}

	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * Disabled while saving and testing so the same action cannot be started twice.
	 */
	void setButtons(boolean bflag) {
		ok.setEnabled(bflag);
		back1.setEnabled(bflag);
		cancel.setEnabled(bflag);
		test.setEnabled(bflag);
	}

	/**
	 * Setup shared by all constructors: mode, title, size, centering, uniqueString and the loading
	 * thread. In edit mode a null profile shows a message and returns before the thread is
	 * created.
	 */
	public void initInstance(Frame frame, LxmpConnection lxmpNetConnect, Profile prof, int iMode) {

			myDialog = this;
			setVisible(false);
			
			fCursor = this;
			this.frame = LxPortal.parentFrame;
			this.lxmpNetConnect = lxmpNetConnect;
			vBadConnections = null;
			MODE = iMode;
			profile = prof;
			bCopyProfiles = false;  // just to be sure....
			iProfsCopied = -1;
			if (MODE == PROF_EDIT) {
				title = "Edit Connection";
				setTitle(title);
				if (profile == null) {
					okMesg(title, "Connection is not valid or does not exist."); 
					return;
				}
				parametersArr = profile.getParameters(this.lxmpNetConnect);
			} else if (MODE == PROF_ADD_EXISTING) { // ===================
				setTitle("List of Connections");
				title = "Existing Connection(s)";
				wHeight = 260; 
			} 

			setResizable(false);
			addWindowListener(this);
			setSize(400, wHeight);
			if (!bRelativeLocation) newLocation(0, 0, this);
			
			strPortalProfile = LxPortal.PROFILE;
			// For example, portal profile "u" on host "h" gives "@u@h", so a new connection named
			// "abc" is stored as "abc@u@h".
			uniqueString = "@" + strPortalProfile + "@" + LxPortal.sHostName;
			loadingThread = new Thread(this, "ParamDialog");  

	} 

	//  ======================
	private boolean copySpecialConnections() {
		boolean bb = false;
		if (MODE == PROF_ADD_EXISTING && LsPars.DEBUG_MODE) {
			if (!LxPortal.PROFILE.equalsIgnoreCase("default")) return bb;
			if (MessageDialog.yesNoMessage("Copy Connections",
					"Do you want to copy connections of user demo?",
					myDialog) == JOptionPane.OK_OPTION)
				bb = true;
			return bb;
		}
		return bb;
	} 

	/**
	 * Fill 0 is GridBagConstraints.NONE, so components keep their fixed sizes; a weighty of 1
	 * spreads the rows vertically.
	 */
	private void setGbConstraints(GridBagConstraints myGbc, int gridX,
			int gridY, int gridW, Insets insets, int ipadX) {
		myGbc.gridx = gridX;
		myGbc.gridy = gridY;
		myGbc.gridwidth = gridW;
		myGbc.gridheight = 1;
		myGbc.weightx = 0.0;
		myGbc.weighty = 1;
		myGbc.anchor = GridBagConstraints.CENTER;
		myGbc.fill = 0;
		myGbc.insets = insets;
		myGbc.ipadx = ipadX;
		myGbc.ipady = 0;
	}

    /**
     * Only the thread created in initInstance gets past the first check. Building happens under
     * the dialog lock; layoutFlg is read inside it and then decides, after the messages are shown,
     * whether the dialog stays open or is disposed.
     */
    public void run() {
		if (Thread.currentThread() != loadingThread) return;
		//==============================
		boolean bLF;
		synchronized(this) {
			loadingFlg = loadConnectionDialog();
			bLF = layoutFlg;
			if (myCursor != null) {
				fCursor.setCursor(myCursor);
				myCursor = null;
			}
			if (optDlg != null) {
				optDlg.setVisible(false);
				optDlg.dispose();
				optDlg = null;
			}
			if (firstFocus != null) firstFocus.requestFocus();
			repaint();
		}
		//==============================
		if (iProfsCopied >= 0) {
			// A copy count takes precedence over any loading error message.
			okMesg("Copy Connections", iProfsCopied	+ " connection(s) copied.");
		} else if (sReportMsg != null) okMesg(title, sReportMsg);
		showBadConnections();
		if (!bLF) {
			setVisible(false);
			super.dispose();
		}
    }


	/**
	 * Deletes the profile on the server and clears the field even when deletion fails.
	 */
	private void deleteProfile() {
		try {
			if (profile != null) profile.deleteProfile(lxmpNetConnect);
		} catch (JHLException e3) {
			showJHLException("Delete Profile", e3);
		}
		profile = null;
	}


/**
 * Modal dialog that hosts the advanced panel built by makeAdvParaForm and handles ok2 and cancel2.
 * OK validates and writes the advanced values into the outer valuesArr; Cancel or closing returns
 * without writing. Both paths go through backToMandatory, which removes this listener from the
 * shared buttons so the next instance is not notified twice.
 */
static class OptParaDialog extends JDialog implements WindowListener,
		ActionListener {
	int nHeight;
	String title;		

	final ParamDialog outer;
	
	public OptParaDialog(ParamDialog pdlg, Frame parentFrame, JDialog dlgMand, String sTitle) {
		super(JOptionPane.getFrameForComponent(dlgMand),
				"Optional Parameters", true);
		outer = pdlg;
		title = sTitle;
		setResizable(false);
		// Dialog height 290 below 5 advanced fields, 310 below 8, otherwise 380; the dialog opens
		// 30 px right of and below the parameter dialog.
		nHeight = 380;
			if (pdlg.o_param < 5)
				nHeight = 290;
			else if (pdlg.o_param < 8)
				nHeight = 310;
		setLocation(dlgMand.getLocation().x + 30, dlgMand.getLocation().y + 30);
		setSize(400, nHeight);
		pdlg.ok2.addActionListener(this);
		pdlg.cancel2.addActionListener(this);
		pdlg.ok2.setEnabled(true);
		pdlg.cancel2.setEnabled(true);
		addWindowListener(this);
	}

	public void windowDeactivated(WindowEvent we) {

	}

	public void windowClosing(WindowEvent we) {
		backToMandatory();
	}

	/**
	 * Walks the advanced parameters in the order makeAdvParaForm used, so k tracks the field
	 * index. Boolean ('b') values are normalized to "YES" or "NO", and empty ones are allowed; the
	 * first other value shows a message, focuses the field and returns false, leaving earlier
	 * values already written.
	 */
	private boolean checkAdvParams() {

		int k=0;  boolean bres = true;
		for (int i = 0; i < outer.parametersArr.length; i++) {
			if (outer.paramTypes[i] != TYP_ADVANCED) continue;
			if (k >= outer.oParamTFs.length) return bres;
				
			String val = outer.oParamTFs[k].getText();
			if (!outer.bPasswordTypes [i]) val = val.trim();
			if (outer.attributesArr[i].indexOf('b') >= 0) {
				if (val.length() > 0) {
					if (val.equalsIgnoreCase("yes")) val = "YES";
					else if (val.equalsIgnoreCase("no")) val = "NO";
					else {
						bres = false;
						MessageDialog.okMessage(title, 
								"When a value for parameter "	+ outer.parametersArr[i] + 
								" is specified,\nit must be Yes or No.", this);
						outer.oParamTFs[k].requestFocus();
						break;
					} 
				} 
			}
			outer.valuesArr[i] = val;
			k++;
		}
		return bres;
	}

	private void advActionMethod(ActionEvent pe) {
		boolean bBreak = false;
		// Only ok2 validates; cancel2 closes without copying the fields.
		if (pe.getSource() == outer.ok2) {
			bBreak = checkAdvParams();
			if (!bBreak) return;
		}
		backToMandatory();
	}
	public void windowOpened(WindowEvent we) {
	}

	public void windowClosed(WindowEvent we) {
	}

	public void windowIconified(WindowEvent we) {
	}

	public void windowDeiconified(WindowEvent we) {
	}

	public void windowActivated(WindowEvent we) {
	}

	public void actionPerformed(ActionEvent pe) {
		advActionMethod(pe);
	}
	

	/**
	 * Re-enables the outer buttons, disposes this dialog and clears outer.optDlg, detaches from
	 * ok2 and cancel2, and returns focus to Advanced.
	 */
	private void backToMandatory() {
			outer.btnAdvanced.setEnabled(true);
			outer.setButtons(true);
			outer.optDlg.setVisible(false);
			outer.optDlg.dispose();
			outer.optDlg = null;
			outer.ok2.removeActionListener(this);
            outer.cancel2.removeActionListener(this);
			outer.btnAdvanced.requestFocus();
	}
	
}   // end  Inner class OptParaDialog
} // end ParamDialog
