/*
 * Drives the install page end to end: each test points the java.class.path property at a client
 * jar in a chosen folder, opens the page through Browser on a background future, and then answers
 * the AWT message boxes and install wizard that the page's checks raise. The helpers poll
 * Window.getWindows through PortalFixture.waitFor until the wanted window or button shows, and
 * they press buttons by posting ActionEvents to the event thread. Everything written to System.out
 * is also copied into a shared buffer, so tests can check which pages and script calls the page
 * produced. The server and temp folder are shared by all tests, while windows are disposed after
 * each one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** The install page checks the client jar of the CLASSPATH and installs it. */
class ClientInstallTest {

	/**
	 * Name the page looks for in the CLASSPATH folder, and also the name of the server's copy
	 * under work/jsetup that test one compares against.
	 */
	static final String JAR = "lxportal-1.0.jar";

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static String classPath;
	/** What the browser stand-in prints: the page script's calls and the pages it shows. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeAll
	static void start() throws Exception {
		server = PortalFixture.server(tempDir);
		// The original value is kept so that each visit adds exactly one jar entry to it,
		// replacing the previous visit's entry instead of piling them up.
		classPath = System.getProperty("java.class.path");
		PrintStream out = System.out;
		// Each byte goes to the real stream and to the buffer, and autoflush is on. The lock is
		// needed because the page may print from other threads while printed() reads.
		System.setOut(new PrintStream(new OutputStream() {
			@Override public void write(int b) {
				out.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@AfterEach
	void closeWindows() throws Exception {
		// invokeAndWait makes sure disposal has finished before the next test starts searching the
		// window list, so it cannot match a dialog left over from this test.
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	void installCopiesTheClientJarThatTheNextCheckFindsCurrent() throws Exception {
		Path folder = Files.createDirectories(tempDir.resolve("client files"));   // a name with a space
		CompletableFuture<Browser> first = visit(folder);
		// No jar exists in the folder yet, so the check reports it as missing before the wizard
		// appears.
		press(dialog("file not found"), "OK");
		Window wizard = installDialog();
		press(wizard, "Next >");
		// Pressing Next before the field holds the CLASSPATH folder would install into some other
		// target.
		PortalFixture.waitFor(() -> PortalFixture.find(wizard, TextField.class,
				f -> f.isShowing() && f.getText().equals(folder.toString())));
		press(wizard, "Next >");
		press(wizard, "Finish");
		press(dialog("Verify that you have set the CLASSPATH"), "OK");
		// Waits for the first Browser.open to return. A failure inside it surfaces here as an
		// ExecutionException.
		first.get(PortalFixture.WAIT_MS, TimeUnit.MILLISECONDS);
		// Only the sizes are compared, which is the same measure the page's check reports on.
		assertEquals(Files.size(tempDir.resolve("work/jsetup").resolve(JAR)), Files.size(folder.resolve(JAR)));
		assertTrue(Files.exists(folder.resolve("LxStartup.sh")));
		// the start script becomes executable by its owner, and is not writable by others
		Path script = folder.resolve("LxStartup.sh");
		PortalFixture.waitFor(() -> script.toFile().canExecute());
		assertFalse(Files.getPosixFilePermissions(script).contains(PosixFilePermission.OTHERS_WRITE),
				Files.getPosixFilePermissions(script).toString());
		assertTrue(printed().contains("/html/installsuccess.html"));

		// The buffer is cumulative and holds the output of both visits, and the second visit finds
		// a jar of the right size and raises no dialog.
		visit(folder).get(PortalFixture.WAIT_MS, TimeUnit.MILLISECONDS);
		assertTrue(printed().contains("script: openPortal(\"\")"));
	}

	@Test
	void aJarOfTheWrongSizeIsReported() throws Exception {
		Path folder = Files.createDirectories(tempDir.resolve("stale"));
		// Three bytes will not match the size of the server's jar.
		Files.write(folder.resolve(JAR), new byte[] { 1, 2, 3 });
		visit(folder);
		press(dialog("server file size difference"), "OK");
		installDialog();
	}

	@Test
	void aFolderThatCannotBeWrittenFailsTheCopy() throws Exception {
		// A plain file stands where the folder should be, so copying the jar into it cannot
		// succeed.
		Path folder = Files.write(tempDir.resolve("notAFolder"), new byte[] { 1 });
		visit(folder);
		press(dialog("file not found"), "OK");
		Window wizard = installDialog();
		press(wizard, "Next >");
		PortalFixture.waitFor(() -> PortalFixture.find(wizard, TextField.class,
				f -> f.isShowing() && f.getText().equals(folder.toString())));
		press(wizard, "Next >");
		press(dialog("Failed to copy a client file."), "OK");
	}

	/** Opens the install page with the client jar of folder on the CLASSPATH; init runs on its own thread. */
	static CompletableFuture<Browser> visit(Path folder) {
		// The ':' separator assumes a Unix-style class path.
		System.setProperty("java.class.path", classPath + ":" + folder.resolve(JAR));
		return CompletableFuture.supplyAsync(() -> {
			try {
				return Browser.open("http://localhost:" + server.port() + "/install.html");
			} catch (Exception e) {
				// supplyAsync takes a Supplier, which cannot throw checked exceptions, so they are
				// wrapped here.
				throw new CompletionException(e);
			}
		});
	}

	static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	static Window installDialog() throws Exception {
		// A null result means the wizard is not showing yet.
		return PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof InstallDialog && w.isShowing())
					return w;
			}
			return null;
		});
	}

	/** A showing AWT message box whose text holds text. */
	static Dialog dialog(String text) throws Exception {
		return PortalFixture.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()
						&& PortalFixture.find(w, Label.class, l -> l.getText().contains(text)) != null)
					return (Dialog) w;
			}
			return null;
		});
	}

	/** Presses the showing, enabled AWT button with that label, on the event thread. */
	static void press(Container in, String label) throws Exception {
		Button button = PortalFixture.waitFor(() -> PortalFixture.find(in, Button.class,
				b -> label.equals(b.getLabel()) && b.isShowing() && b.isEnabled()));
		// invokeLater rather than invokeAndWait is used so that a modal dialog opened by the
		// action does not block this test thread.
		EventQueue.invokeLater(() -> button.dispatchEvent(
				new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label)));
	}
}
