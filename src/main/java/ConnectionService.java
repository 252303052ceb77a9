/**
 * A ConnectionFolder that also carries a plan name, which ConnectionFilter uses to keep one
 * wildcard connection per plan.
 */
public class ConnectionService extends ConnectionFolder {
	private String planname;
	
	public ConnectionService(int cType) {
		super(cType);
	}
	
	public void setPlanName(String name) {
		planname = name;
	}
	
	public String getPlanName() {
		return planname;
	}
}
