/**
 * An Item that is added on connection is of this type
 */
public class ConnectionMonitor extends Folder {
	/**
	 * Values for treeinfo, which starts at 0, the TREEINFO_DEFAULT value, until setTreeInfo is
	 * called.
	 */
	public static final int TREEINFO_DEFAULT = 0;
	public static final int TREEINFO_NORMAL = 1;
	public static final int TREEINFO_HIDDEN = 2;
	
	protected String question;
	protected String group;
	protected String component;
	protected String argument;

	private int treeinfo;


	public void setMonitorQuestion(String q) {
		question = q;
	}

	public String getMonitorQuestion() {
		return question;
	}

	public void setQuestionGroup(String grp) {
		group = grp;
	}

	public String getQuestionGroup() {
		return group;
	}

	public ConnectionMonitor() {
		// The same folder type that ConnectionFolder gives to the MONITOR kind.
		folderType = 10;
	}

	/**
	 * The argument is ignored; the call always sets target type 1 and enables opening.
	 */
	public void presetParams(String vd) {
		setTargetType(1);
		setOpenEnabled(true);
	}

	public void setQuestionComponent(String cmp) {
		component = cmp;
	}

	public String getQuestionComponent() {
		return component;
	}

	public int getTreeInfo() {
		return treeinfo;
	}

	public void setTreeInfo(int info) {
		treeinfo = info;
	}
	
}
