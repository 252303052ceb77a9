/*
 * Static helpers that call JavaScript functions in the page hosting the LxPortal applet through
 * the JSObject bridge: set_cookie_indirectly, get_cookie_indirectly and setTitle. Failures are
 * only printed to standard output, never thrown to the caller. getCookies returns null when the
 * window is missing or any exception occurs.
 */
import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * This class contains functions to set/get cookies (uid, pw,
 * hostname and port), and to set DocumentTitle via JS.
 */
public class Cookies {
	
	public static void setCookies(LxPortal x, String name, String val, int days) {
		Object o[] = new Object[3];
		o[0] = new String(name);
		o[1] = new String(val);
		// The lifetime in days is passed as the third call argument.
		o[2] = new Integer(days);
		try {
			JSObject.getWindow(x).call("set_cookie_indirectly", o);
		} catch(JSException e) {
			System.out.println("setCookies: "
				+"could not get window ["
				+e.getMessage()
				+"]");
		}
	}
	
	public static String getCookies(LxPortal x, String name) {
		Object o[] = new Object[1];
		// The page function receives the name with "|" appended.
		o[0] = new String(name+"|");
		String cookie = null;
		try {
			JSObject win = JSObject.getWindow(x);
			if(win==null)
				System.out.println("getCookies: error while retrieving "+name+" [window not found]");
			else cookie = (String) win.call("get_cookie_indirectly", o);
		} catch(JSException e) {
			System.out.println("getCookies: "
				+"could not get window ["
				+e.getMessage()
				+"]");
		} catch(Exception e) {
			System.out.println("getCookies: "
				+"exception while retrieving "+name+"\n"
				+LxmpUtils.getExceptionText(e));
		}
		return cookie;
	}
	
	public static void setDocTitle(LxPortal x, String title) {
		Object o[] = new Object[1];
		o[0] = new String(title);
		try {
			JSObject.getWindow(x).call("setTitle", o);
		} catch(JSException e) {
			System.out.println("setDocTitle: "
				+"could not get window ["
				+e.getMessage()
				+"]");
		}
	}
}
