/**
 * The application's general checked exception: a failed server request or a
 * bad answer. Callers read only its message.
 */
public class JHLException extends Exception {

	public JHLException(String message) {
		super(message);
	}
}
