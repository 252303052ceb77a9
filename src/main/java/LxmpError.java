/*
 * Holds one error record (code, component, type, text, extra information and an optional nested
 * error), parsed from semicolon-separated text and printed the same way. Both constructors finish
 * with checkFields, which fills missing fields with placeholders.
 */
import java.util.StringTokenizer;

public class LxmpError {
	public String Code;
	public String Comp;
	public String Type;
	public String Text;
	public LxmpError Details;
	public String ExtraInfo;
	
	public static final int ERRDTLSCOUNT = 5;

	public static final int ERR_CODE	 = 0;
	public static final int ERR_COMP	 = 1;
	public static final int ERR_TYPE	 = 2;
	public static final int ERR_TEXT	 = 3;
	public static final int ERR_DTLS	 = 4;

	public String toString() {
		return	Code + "; " +
				Comp + "; " +
				Type + "; " +
				Text + "; " +
				ExtraInfo + "; " + "d = " + Details;
	}

	/**
	 * Needs at least ERRDTLSCOUNT entries; index 4 goes to ExtraInfo.
	 */
	public LxmpError(String[] base) {
		Code	= base[ERR_CODE];
		Comp	= base[ERR_COMP];
		Type	= base[ERR_TYPE];
		Text	= base[ERR_TEXT];
		Details	= null;
		ExtraInfo = base[ERR_DTLS];
		checkFields();
	}
	
	/**
	 * Comp is fixed to "EPIC", Code and Type become "?", and ExtraInfo stays null.
	 */
	public LxmpError (String text) {
		this.Text = text;
		this.Comp = "EPIC";
		checkFields();
	}

	/**
	 * StringTokenizer skips empty fields, so "E1;;T" sets Code to E1 and Comp to T. Tokens after
	 * the fifth are ignored, and missing ones become placeholders.
	 */
	public static LxmpError stringToObject(String errorStr) {
		String[] err = new String[ERRDTLSCOUNT];
		StringTokenizer tk = new StringTokenizer(errorStr, ";", false);

		int i = 0;
		do {
			if (tk.hasMoreTokens())
				err[i] = tk.nextToken();
			else
				err[i] = null;
			i++;
		} while (i < ERRDTLSCOUNT);

		return new LxmpError(err);
	}

	public void finalize() {
		if (Details != null) {
			Details = null;
		}
	}
	
	private void checkFields() {
		if (Code == null) {
			Code = "?";
		}
		if (Comp == null) {
			Comp = "?";
		}
		if (Type == null) {
			Type = "?";
		}
		if (Text == null) {
			Text = "<empty>";
		}
		// Blank extra information becomes null.
		if (ExtraInfo != null && ExtraInfo.trim().length() <= 0) {
			ExtraInfo = null;
		}
	}
}
