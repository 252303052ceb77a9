/**
 * Session-wide settings of the portal: the "Java Debug Mode" that the
 * options panel switches and every logon resets. It is not saved.
 */
public class LsPars {

	public static boolean DEBUG_MODE = false;

	public static void setDebug(boolean debug) {
		DEBUG_MODE = debug;
	}
}
