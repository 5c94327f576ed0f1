/*
 * Runs BatchRun in a separate JVM against a StandInServer started once for the class. user.home
 * points into DIR, so job output lands under JOBS. Two tests drive CaptureClientJob in-process to
 * check its option parsing and summary file. Each batch call overwrites out.txt. The capture test
 * needs its order: first unactivated and refused, then activated.
 */
package eye.client.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.client.batch.capture.CaptureClientJob;
import eye.util.UserException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The batch command line (BatchRun.main in its own process, as a user starts it) against the stand-in. */
class BatchRunTest {
	/**
	 * The directory is deleted and recreated before all tests, so files from earlier runs cannot
	 * satisfy the checks.
	 */
	private static final File DIR = new File("target/batch-run");
	private static final File JOBS = new File(DIR, "home/.stockbench/batch");
	private static StandInServer server;

	@BeforeAll
	static void startServer() throws Exception {
		FileUtils.deleteDirectory(DIR);
		DIR.mkdirs();
		server = new StandInServer(0);
		server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/** runs BatchRun with the arguments against the stand-in; its exit code, then its output */
	private static List<String> batch(String... args) throws Exception {
		// The child uses the test's own java executable and class path, with -playUrl aimed at the
		// server before the test's arguments.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + new File(DIR, "home").getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				BatchRun.class.getName(), "-playUrl", server.getAddress()));
		command.addAll(Arrays.asList(args));
		File out = new File(DIR, "out.txt");
		// Stderr is merged into out.txt, and the working directory is DIR, so the relative logs
		// directory read later lies under DIR.
		Process p = new ProcessBuilder(command).directory(DIR).redirectErrorStream(true).redirectOutput(out).start();
		// After three minutes the process is killed, and the test fails with whatever output it
		// wrote.
		if (!p.waitFor(3, TimeUnit.MINUTES)) {
			p.destroyForcibly();
			throw new AssertionError("the batch did not end: " + Files.readString(out.toPath()));
		}
		// The exit code comes first as a string, then the output, which the assertions pass as
		// their failure message.
		return List.of(String.valueOf(p.exitValue()), Files.readString(out.toPath()));
	}

	private static String read(String path) throws Exception {
		return Files.readString(new File(JOBS, path).toPath());
	}

	@Test
	void eachObjectTakesItsOwnOptionsAndAnOptionNoneHasIsRefused() {
		CaptureClientJob job = new CaptureClientJob();
		// The whole option string is parsed at once into the job's public fields.
		job.setBatchArgs("-account support@vendor.example -filter Large -start 2015-01-01 -clear");
		assertEquals("support@vendor.example", job.account);
		assertTrue(job.clear);
		// -wait is not an option of the capture job; the UserException wraps a cause whose message
		// names it.
		UserException e = assertThrows(UserException.class, () -> job.setBatchArgs("-filter Large -wait 10"));
		assertTrue(e.getCause().getMessage().contains("\"-wait\" is not a valid option"), e.getCause().getMessage());
	}

	@Test
	void aDirectoryGivenWithoutItsSlashHoldsTheSummary() {
		File dir = new File(DIR, "given");
		ClientJob job = new CaptureClientJob();
		// The directory is given without a trailing separator, yet summary.tsv must land inside
		// it.
		job.setBatchArgs("-dir " + dir.getPath());
		job.setup();
		job.writeSummaryTable();
		assertTrue(new File(dir, "summary.tsv").exists(), Arrays.toString(DIR.list()));
	}

	@Test
	void mockWaitsEchoesAndLogsUnderItsName() throws Exception {
		// -name mockcheck chooses the log directory read below.
		List<String> run = batch("-type", "mock", "-wait", "10", "-echo", "hello batch", "-name", "mockcheck");
		assertEquals("0", run.get(0), run.get(1));
		String log = Files.readString(new File(DIR, "logs/batch/mockcheck/eye.0.log").toPath());
		assertTrue(log.contains("Started Mock Client Job with wait=10") && log.contains("hello batch"), log);
	}

	@Test
	void captureIsRefusedUnpaidThenWritesPicturesReportsAndSummaries() throws Exception {
		String account = "support@vendor.example";
		String[] capture = { "-type", "capture", "-account", account, "-filter", "Large", "-clear", "-start", "2015-01-01" };
		// The account is not yet activated, so the batch exits with 2 and the server's
		// subscription message.
		List<String> refused = batch(capture);
		assertEquals("2", refused.get(0), refused.get(1));
		assertTrue(refused.get(1).contains("You need a new subscription"), refused.get(1));

		server.activate(account);
		List<String> run = batch(capture);
		assertEquals("0", run.get(0), run.get(1));
		// Large Cap (the batch's first backtest) and the example of large companies, over the last five years
		String table = read("capture/summary.tsv");
		// Three lines: a header and one per screener.
		assertEquals(3, table.split("\n").length, table);
		assertTrue(table.contains("Large Cap\t" + account) && table.contains("Examples:Large companies"), table);
		for (File screener : new File(JOBS, "capture").listFiles(File::isDirectory)) {
			for (String period : List.of("-3m", "-1y", "-5y")) {
				assertTrue(new File(screener, "chart" + period + ".jpg").length() > 0, screener + " chart" + period);
				assertTrue(new File(screener, "bar" + period + ".jpg").length() > 0, screener + " bar" + period);
				String report = Files.readString(new File(screener, "report" + period + ".html").toPath());
				// Every report must carry the holdings column and no missing-column error.
				assertTrue(report.contains("Days held") && !report.contains("Cannot find column"), report);
			}
			assertTrue(Files.readString(new File(screener, "summary.html").toPath()).contains("5y"), screener.getName());
		}

		// -onlyList with -name "listed" writes a summary with only its header line into the
		// "listed" directory.
		List<String> list = batch("-type", "capture", "-account", account, "-onlyList", "-filter", "Examples", "-name", "listed");
		assertEquals("0", list.get(0), list.get(1));
		assertTrue(list.get(1).contains("Collected Global Stock Screeners:Examples:Dividend value"), list.get(1));
		assertEquals(1, read("listed/summary.tsv").split("\n").length);
	}

	@Test
	void loadTestRepeatsEachScreenersBacktestFrom2000AndSummarizesTheTimes() throws Exception {
		server.activate("Global");
		List<String> run = batch("-type", "loadTest", "-repeat", "3", "-filter", "Examples");
		assertEquals("0", run.get(0), run.get(1));
		String table = read("loadTest/summary.tsv");
		String[] rows = table.split("\n");
		assertEquals(3, rows.length, table);
		// Rows 1 and 2, past the header, one per example screener.
		for (String row : Arrays.asList(rows).subList(1, 3)) {
			// The -1 limit keeps trailing empty cells, so index 7 exists even when it is empty.
			String[] cells = row.split("\t", -1);
			assertTrue(Double.parseDouble(cells[3]) > 0, row);
			assertEquals("", cells[7], row);
			// The third cell is the screener's id, which also names its directory.
			String summary = read("loadTest/" + cells[2] + "/summary.yyml");
			assertTrue(summary.startsWith("id: " + cells[2]) && summary.contains("run-2"), summary);
		}
	}
}
