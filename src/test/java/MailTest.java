/*
 * Mails the output of a finished scan over SMTP to a GreenMail server on a dynamic port, and
 * covers the refusals on the way. start starts the mail server first, then the portal server, and
 * writes a scan output container and customer details into the work folder. It then logs on and
 * waits until the portal has its login connection and a desktop pane. The tests run in the order
 * the Order annotations give them: first with no mail settings, then with settings pointing at
 * GreenMail, then with a recipient that GreenMail refuses. GreenMail's received messages build up
 * across the tests, so each count assertion depends on the tests before it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.mail.MailAddress;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.smtp.SmtpState;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import standin.Browser;
import standin.PortalServer;

/** The output of a finished scan mailed over SMTP to a GreenMail server, and its error paths. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MailTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Path work;
	static GreenMail smtp;
	static Browser browser;

	/** GreenMail takes every recipient; this one refuses the mailbox "nobody", as a real server does. */
	static class RefusingGreenMail extends GreenMail {
		RefusingGreenMail(ServerSetup setup) {
			super(setup);
		}

		@Override
		protected Map<String, AbstractServer> createServices(ServerSetup[] setup, Managers managers) {
			SmtpManager refusing = new SmtpManager(managers.getImapHostManager(), managers.getUserManager()) {
				@Override
				public String checkRecipient(SmtpState state, MailAddress rcpt) {
					return rcpt.getUser().equals("nobody") ? "550 5.1.1 <" + rcpt.getEmail() + ">: no such user" : null;
				}
			};
			return super.createServices(setup, new Managers() {
				@Override
				public SmtpManager getSmtpManager() {
					return refusing;
				}

				@Override
				public ImapHostManager getImapHostManager() {
					return managers.getImapHostManager();
				}

				@Override
				public UserManager getUserManager() {
					return managers.getUserManager();
				}
			});
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// dynamicPort picks a free port; writeMailSettings later reads the port actually used from
		// smtp.getSmtp().
		smtp = new RefusingGreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		server = PortalFixture.server(tempDir);
		work = tempDir.resolve("work");
		// a finished scan left its output container, and the user registered before
		Files.createDirectories(work.resolve("lcm/output/scan1"));
		Files.write(work.resolve("lcm/output/scan1/service.xml"), output());
		// The registered customer details supply the name that the second test expects to find in
		// service_info.xml.
		PortalFixture.registerCustomer(work);
		browser = PortalFixture.openPortal(server);
		PortalFixture.logon(browser, "admin", "admin");
		PortalFixture.click(PortalFixture.dialog("License missing"), "OK");
		// logon only posts the Enter key and returns, so this waits both for the login connection
		// to be set and for a desktop pane to show.
		PortalFixture.waitFor(() -> LxPortal.lxmpLogin != null && showing(JDesktopPane.class) != null);
	}

	@AfterAll
	static void stop() {
		server.stop();
		smtp.stop();
	}

	@Test
	@Order(1)
	void incompleteSettingsAreRefusedByTheWizardAndByTheSender() throws Exception {
		// no mail settings saved yet: the wizard opens with port -1, which Apply must refuse
		Mailer mailer = new Mailer(true);
		EventQueue.invokeLater(() -> new MailWizard(null, mailer).setVisible(true));
		JDialog wizard = PortalFixture.waitFor(() -> showing(MailWizard.class));
		// The fields are used by their position in findAll's depth-first order: server, port,
		// from, to.
		List<JTextField> fields = PortalFixture.findAll(wizard, JTextField.class);
		EventQueue.invokeAndWait(() -> {
			fields.get(0).setText("localhost");
			fields.get(2).setText("portal@localhost");
			fields.get(3).setText("support@localhost");
		});
		assertEquals("-1", fields.get(1).getText());
		PortalFixture.click(wizard, "Apply");
		PortalFixture.click(PortalFixture.dialog("Please specify a (positive) number for SMTP port."), "OK");
		PortalFixture.click(wizard, "Close");
		// The refused Apply must leave no mail settings file in the admin profile.
		assertTrue(Files.notExists(work.resolve("profiles/admin/CustomSetup.txt")));

		// sendMail returns its outcome as text instead of throwing; with incomplete settings
		// nothing reaches GreenMail.
		assertEquals("Mail cannot be sent [mail settings are incomplete].",
				PlanProgressStatus.sendMail(outputUrl(), mailer));
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	@Order(2)
	void theMailButtonOfAFinishedScanMailsItsOutputWithTheCustomerDetails() throws Exception {
		// From here on the settings point at GreenMail, with "support@localhost" as the recipient.
		writeMailSettings("support@localhost");
		LxmpConnection lxmp = PlansTest.connection();
		String local = "box@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
		// Saves a LOCAL UNIX profile so that the generic scan below has a connection to run
		// against.
		new Profile(local, false, "LOCAL", "UNIX", lxmp).saveProfile(lxmp);
		MultiplePlanCreator mpc = new MultiplePlanCreator("mail1", lxmp);
		mpc.appendData(new ServiceDefinition(null, lxmp).getPlanName("LOCAL", "UNIX", 0), local, "$");
		Plan plan = mpc.getPlan("");
		// The plan runs as a Download scan started now; waitReady then returns the status that
		// holds the output name.
		assertTrue(plan.executePlan(LxPortal.PROFILE, "mail1- Generic Scan", "Download", "Now"));
		String output = PlansTest.waitReady(plan).getPlanOutput();

		EventQueue.invokeLater(PortalFixture.menuItem(browser.window(), "Plan Progress Status")::doClick);
		PlanProgressStatus overview = PortalFixture.waitFor(() -> showing(PlanProgressStatus.class));
		JTable scans = PortalFixture.waitFor(() -> PortalFixture.find(overview, JTable.class, t -> t.getRowCount() > 0));
		// Row 0 is selected before Mail is clicked, as the Mail button works on the selected scan.
		EventQueue.invokeAndWait(() -> scans.setRowSelectionInterval(0, 0));
		PortalFixture.click(overview, "Mail");
		PortalFixture.click(PortalFixture.waitFor(() -> showing(CustomerDetailsDialog.class)), "OK");
		// Two dialogs come one after the other: a notice that the window is blocked while mailing,
		// then the sent notice.
		PortalFixture.click(PortalFixture.dialog("Window is blocked until mail process is ready."), "OK");
		PortalFixture.click(PortalFixture.dialog("Mail sent to SMTP server on localhost"), "OK");
		// The customer details confirmed in the dialog are written into the output's
		// service_info.xml.
		assertTrue(Files.readString(work.resolve("lcm/output/" + output + "/service_info.xml")).contains("Miller"));

		MimeMessage received = smtp.getReceivedMessages()[0];
		assertEquals("Scan output", received.getSubject());
		MimeMultipart parts = (MimeMultipart) received.getContent();
		assertEquals("Output attached.", ((String) parts.getBodyPart(0).getContent()).trim());
		BodyPart attachment = parts.getBodyPart(1);
		// The attachment is the output packed as a tar, named after the output, and its bytes must
		// match the tar left in lcm/tmp.
		assertEquals(output + ".tar", attachment.getFileName());
		assertArrayEquals(Files.readAllBytes(work.resolve("lcm/tmp/" + output + ".tar")),
				attachment.getInputStream().readAllBytes());

		// the scan window, as the Generic Scan applet shows a Download scan: a second Mail asks first
		PlanProgressComponent scan = new PlanProgressComponent(450, lxmp, false, null);
		EventQueue.invokeAndWait(() -> {
			JFrame window = new JFrame("Generic Scan");
			window.add(scan);
			window.pack();
			window.setVisible(true);
			scan.showPlanProgress(plan, PlanProgressComponent.CHANNEL, browser);
		});
		// esbMail is enabled once the window is ready to mail; each round waits for this before
		// clicking Mail.
		PortalFixture.waitFor(scan.esbMail::isEnabled);
		PortalFixture.click(scan, "Mail");
		PortalFixture.click(PortalFixture.waitFor(() -> showing(CustomerDetailsDialog.class)), "OK");
		PortalFixture.click(PortalFixture.dialog("Mail sent to SMTP server localhost"), "OK");
		PortalFixture.waitFor(() -> smtp.getReceivedMessages().length == 2);
		PortalFixture.waitFor(scan.esbMail::isEnabled);
		PortalFixture.click(scan, "Mail");
		// A second Mail on the same output asks first; answering Yes sends a third message.
		PortalFixture.click(PortalFixture.dialog("Output has been mailed already"), "Yes");
		PortalFixture.click(PortalFixture.waitFor(() -> showing(CustomerDetailsDialog.class)), "OK");
		PortalFixture.click(PortalFixture.dialog("Mail sent to SMTP server localhost"), "OK");
		PortalFixture.waitFor(() -> smtp.getReceivedMessages().length == 3);
		PortalFixture.waitFor(scan.esbMail::isEnabled);
		PortalFixture.click(scan, "Mail");
		// Answering No must send nothing and give the Mail button back.
		PortalFixture.click(PortalFixture.dialog("Output has been mailed already"), "No");
		PortalFixture.waitFor(scan.esbMail::isEnabled);   // nothing sent, the window usable again
		assertEquals(3, smtp.getReceivedMessages().length);
	}

	@Test
	@Order(3)
	void aRefusedRecipientIsReported() throws Exception {
		// GreenMail refuses "nobody", so the sender must report the SMTP error with its 550 code
		// and deliver nothing.
		writeMailSettings("nobody@localhost");
		int before = smtp.getReceivedMessages().length;
		String result = PlanProgressStatus.sendMail(outputUrl(), new Mailer(true));
		assertTrue(result.startsWith("Error during SMTP message exchange") && result.contains("550"), result);
		assertEquals(before, smtp.getReceivedMessages().length);
	}

	/**
	 * Encoded as ISO-8859-1, so the non-ASCII letter becomes a single byte in the file.
	 */
	private static byte[] output() {
		return "<service><result>disk 93% ü</result></service>\n".getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The URL of scan1's service.xml on the server of the portal's login connection.
	 */
	private static URLInfo outputUrl() {
		LxmpConnection lxmp = LxPortal.lxmpLogin;
		return new URLInfo("http", lxmp.getIPAddress(), lxmp.getHostName(), lxmp.getPort(),
				"/lcm/output/scan1/service.xml", lxmp.isRemote());
	}

	/**
	 * Overwrites the mail section on each call; every value sits between "#" marks, and the port
	 * is the one GreenMail actually bound.
	 */
	private static void writeMailSettings(String to) throws Exception {
		Files.writeString(work.resolve("profiles/admin/CustomSetup.txt"), String.join("\n", ":Mail:",
				"SMTP Server =\"#localhost#\";", "Port        =\"#" + smtp.getSmtp().getPort() + "#\";",
				"From        =\"#portal@localhost#\";", "To          =\"#" + to + "#\";",
				"Subject     =\"#Scan output#\";", "Body        =\"#Output attached.#\";",
				"MailSetting =\"#0#\";") + "\n");
	}

	/**
	 * The first showing component of that type found in any window, or null, so waitFor keeps
	 * polling.
	 */
	private static <T extends Component> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			T found = PortalFixture.find(w, type, Component::isShowing);
			if (found != null)
				return found;
		}
		return null;
	}
}
