/*
 * Checks how LxPortal parses a version string and how LxmpError parses a semicolon-separated error
 * record.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Rules of the server's answers that logon and every request rest on. */
class VersionAndErrorRulesTest {

	@Test
	void versionSplitsNameAndMajorMinor() {
		// The last word is split at its last dot: 4.1 is the major version and 2 the minor.
		LxPortal.setVersionDetails("Stand In 4.1.2");
		assertEquals("Stand In", LxPortal.sPortalName);
		assertEquals("4.1", LxPortal.sPortalMajVersion);
		assertEquals("2", LxPortal.sPortalMinVersion);
	}

	@Test
	void errorRecordShiftsOverEmptyFieldsAndFillsTheRest() {
		// The empty second field is skipped, so E and the text each move up one place, and Text is
		// left as <empty>.
		LxmpError e = LxmpError.stringToObject("73;;E;Wrong password");
		assertEquals("73", e.Code);
		assertEquals("E", e.Comp);
		assertEquals("Wrong password", e.Type);
		assertEquals("<empty>", e.Text);
	}
}
