/**
 * A failure on the EPIC command channel (and of the SMTP dialogue in smtpLib).
 * Checked, and not an IOException: callers catch IOException before it.
 */
public class EpicException extends Exception {

	public EpicException(String message) {
		super(message);
	}
}
