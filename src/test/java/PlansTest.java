/*
 * Runs generic, service and customized scans through the program's plan classes, using the desktop
 * only to log on. start logs on as admin, opens one shared LxmpConnection and saves a LOCAL UNIX
 * profile "box@…", which every test uses as its target. The tests set no order, so each one uses
 * its own plan folder name. customPlan gives each customized plan a connection of its own, and
 * waitReady polls a plan's status until the plan reports that it is ready.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.nio.file.Path;
import java.util.Arrays;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.PortalServer;

/** Generic and service scans, customized scans and the scan overview. */
class PlansTest {

	@TempDir
	static Path tempDir;
	static PortalServer server;
	static Browser browser;
	/**
	 * Shared by the tests for status queries and aborts; customPlan's plans run on connections of
	 * their own.
	 */
	static LxmpConnection lxmp;
	static String local;

	@BeforeAll
	static void start() throws Exception {
		server = PortalFixture.server(tempDir);
		browser = PortalFixture.openPortal(server);
		PortalFixture.logonToDesktop(browser, "admin", "admin");
		lxmp = connection();
		local = "box@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
		new Profile(local, false, "LOCAL", "UNIX", lxmp).saveProfile(lxmp);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static LxmpConnection connection() throws Exception {
		LxmpConnection c = new LxmpConnection();
		c.openLxmpConnection();
		return c;
	}

	/**
	 * Returns null until isPlanReady is true, so waitFor keeps polling; a status error fails the
	 * test at once.
	 */
	static PlanStatus waitReady(Plan plan) throws Exception {
		return PortalFixture.waitFor(() -> {
			try {
				PlanStatus ps = plan.getPlanStatus();
				return ps.isPlanReady() ? ps : null;
			} catch (JHLException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** A customized scan of one row, as CustomChannelEdit writes it, opened on its own connection. */
	static Plan customPlan(String folder, String row) throws Exception {
		Channel ch = new Channel(Channel.FREE_CHANNEL);
		ch.setLxFolderName(folder);
		Plan plan = ch.getChannelPlan();
		plan.setLxmpConnection(connection());
		plan.setPlanType(Plan.EXISTING_CUSTOMIZED);
		// The plan type has to be set to EXISTING_CUSTOMIZED before openPlan, and the plan must be
		// opened before setPlanData and savePlan.
		plan.openPlan();
		plan.setPlanData(row.toCharArray());
		assertTrue(plan.savePlan());
		return plan;
	}

	@Test
	void aGenericServiceRunsToAnOutputThatDisplaysAndDownloads() throws Exception {
		ServiceDefinition sd = new ServiceDefinition(null, lxmp);
		// Asks the service definition for the first plan template of LOCAL UNIX, at index 0.
		String template = sd.getPlanName("LOCAL", "UNIX", 0);
		MultiplePlanCreator mpc = new MultiplePlanCreator("gen1", lxmp);
		mpc.appendData(template, local, "$");
		Plan plan = mpc.getPlan("");
		assertTrue(plan.executePlan(LxPortal.PROFILE, "gen1- Generic Scan", "Display", "Now"));
		int state = plan.getPlanStatus().getPlanStat();
		// Right after a start with "Now", the numeric state has to lie between 8 and 14 inclusive.
		assertTrue(state >= 8 && state <= 14, "running right after a now start: " + state);
		PlanStatus done = waitReady(plan);
		assertEquals("Execution finished", done.getPlanState());
		// The generic scan finishes with two steps, and the service XML below lists the output of
		// each one.
		assertEquals(2, done.getTotalSteps());
		assertEquals("Generic Scan", done.getShortUserService());
		String xml = Plan.getOutputExtended(lxmp, plan.getOutputName());
		BufferedReader service = lxmp.getFile("/" + xml);
		String all = service.lines().reduce("", String::concat);
		assertTrue(all.contains("s1r1/output.xml") && all.contains("s2r1/output.xml"), all);
		// getOutput gives the output packed as a tar file.
		assertTrue(Plan.getOutput(plan.getOutputName(), lxmp).endsWith(".tar"));
	}

	@Test
	void aServiceScanRunsNowOrBecomesATask() throws Exception {
		LxmpConnection c = connection();
		MultiplePlanCreator mpc = new MultiplePlanCreator("later1", c);
		mpc.appendData("inventory", local, "$");
		Plan plan = mpc.getPlan("");
		String info = LxPortal.PROFILE + "@" + LxPortal.sHostName + ";later1- Service Scan;Display";
		// The task is given the name later1, tied to the current profile and host, and createTask
		// schedules it one hour ahead with "now+3600".
		eTask task = new eTask("0;taskname=later1@" + LxPortal.PROFILE + "@" + LxPortal.sHostName);
		assertTrue(task.createTask(c, "now+3600", info, "Service Scan"));
		plan.closePlan();
		String[] active = Plan.getActivePlans(c, LxPortal.PROFILE + "@" + LxPortal.sHostName + ";" + plan.getPlanName() + "-");
		// The active list alternates plan name and state text, so index 1 holds the state of the
		// first matching plan.
		assertEquals("Step waiting", active[1]);
	}

	@Test
	void aCustomizedScanIsEditedCheckedAndExecuted() throws Exception {
		Plan plan = customPlan("cust1", "SHELL:loadavg:" + local + ":2:1:0:now:+500:\n");
		// The check result is compared as text; the plan with one valid row must give 1, 1, 0.
		assertEquals(Arrays.toString(new int[] { 1, 1, 0 }), Arrays.toString(plan.checkPlan()));
		assertTrue(plan.executePlan(LxPortal.PROFILE, plan.getPlanName() + "- CustomScan", "Display", null));
		String[] found = Plan.getActivePlans(lxmp,
				LxPortal.PROFILE + "@" + LxPortal.sHostName + ";" + plan.getPlanName() + "-");
		assertEquals(plan.getUniquePlanName(), found[0]);
		assertEquals("Execution finished", waitReady(plan).getPlanState());
	}

	@Test
	void theOverviewListsARunningScanAndKillsIt() throws Exception {
		Plan plan = customPlan("cpu1", "SHELL:cpu:" + local + ":1:1:0:now:+500:\n");
		assertTrue(plan.executePlan(LxPortal.PROFILE, plan.getPlanName() + "- CustomScan", "Display", null));
		String[] active = Plan.getActivePlans(lxmp, LxPortal.PROFILE + "@" + LxPortal.sHostName + ";");
		int at = Arrays.asList(active).indexOf(plan.getUniquePlanName());
		// The state comes right after the plan's name in the list; it is turned into a number to
		// test whether the plan is active.
		assertTrue(at >= 0 && PlanStatus.isPlanActive(PlanStatus.stateToInt(active[at + 1])), Arrays.toString(active));
		assertTrue(Plan.abortPlan(plan.getUniquePlanName(), lxmp));
		assertEquals("Scan killed", waitReady(plan).getPlanState());
	}

	@Test
	void aPlanWithAnUnknownQuestionIsRefusedByTheCheck() throws Exception {
		Plan plan = customPlan("bad1", "SHELL:nosuch:" + local + ":1:1:0:now:+500:\n");
		// A question missing from the repository gives 0 in the check's first element, and the log
		// says why.
		assertEquals(0, plan.checkPlan()[0]);
		String[] log = plan.getLogFile();
		assertNotNull(log);
		assertTrue(String.join("\n", log).contains("question nosuch is not in the repository"));
	}

	@Test
	void aSecondRunIsLimitedWhileOneIsActive() throws Exception {
		Plan plan = customPlan("cpu2", "SHELL:cpu:" + local + ":1:1:0:now:+500:\n");
		assertTrue(plan.executePlan(LxPortal.PROFILE, plan.getPlanName() + "- CustomScan", "Display", null));
		// limitExecution is called while the cpu plan is running; the plan is aborted before the
		// asserts run, so a failed assert cannot leave it active.
		String[] limited = plan.limitExecution("Generic Scan", false);
		Plan.abortPlan(plan.getUniquePlanName(), lxmp);
		assertNotNull(limited);
		assertEquals("Another service is already active.", limited[1]);
	}
}
