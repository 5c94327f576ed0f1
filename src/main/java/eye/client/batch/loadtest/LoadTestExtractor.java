/*
 * Times repeated backend requests for one item. loadData creates the summary and clones this
 * extractor repeat times, giving each clone its index. It queues the clones on
 * LoadTestClientJob.exec and moves the job on without waiting. Each run times either a home-page
 * fetch (testNav) or a backtest as of a date offset by its index. Finished runs are collected in
 * results. After the last one, the runs are sorted and the average time is written to the summary.
 */
package eye.client.batch.loadtest;

import com.google.common.base.Stopwatch;

import eye.client.batch.Extractor;
import eye.page.stock.EditorDataService;
import eye.page.stock.NavService;
import eye.service.AuthService;
import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.transfer.HttpConnectionService;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.kohsuke.args4j.Option;

/**
 * Executes repeated timed runs of the same request on the shared executor.
 */
public class LoadTestExtractor extends Extractor implements Cloneable, Runnable {
	@Option(name = "-testNav")
	public boolean testNav;

	@Option(name = "-repeat")
	int repeat = 30;

	@Option(name = "-reportMemory")
	boolean reportMemory;

	/**
	 * The run's position, from 0 to repeat - 1. It offsets the as-of date and orders the results.
	 */
	int index;

	/**
	 * Vector's methods are synchronized, so adds from executor threads do not interleave.
	 */
	private Vector results = new Vector();

	@Override
	public void run() {
		// Only run 0 logs the server's GC report.
		if (index == 0) {
			Log.info("Starting run for " + ref
					+ HttpConnectionService.get().getHtml("AdminControl/reportGC")
					+ " test nav: " + testNav);
		}
		// Once any run has recorded an error, later runs stop before sending a request.
		if (hadError.isTrue()) {
			Log.info("Skipping run " + index + " of  " + ref
					+ " as error has already been reported");
			return;
		}
		Log.config("Staring run " + index + " of " + ref, "capture");

		EditorDataService edataService = (EditorDataService) Env.getDataService();

		Stopwatch sw = Stopwatch.createStarted();

		if (testNav) {
			NavService.IGNORE_BACKTEST_DATA = true;
			AuthService.get().setUserName("support@vendor.example");

			EyeRecord home = Env.getConnectionService().get("AccountControl/getHome",
					null);
			assert home != null;
		} else {

			if (ref.recordId == null || ref.recordId <= 0) {
				throw new IllegalStateException(
						"Cannot currently backtest node without record id");
			}

			// Run i asks for the backtest i days after a fixed start date, so each run requests a
			// different as-of date. For example, run 3 asks for three days later.
			Date asOf = DateUtil.addDays(DateUtil.parseUserDate("2000"), index);
			try {
				EyeRecord table = edataService.getBacktestAsOf(ref.recordId, asOf);
				sw.stop();
				assert table.toYaml().length() > 500;

			} catch (Throwable e) {
				// A failing run adds no result, so after any error the results never reach repeat
				// and only the error is written.
				hadError.setTrue();
				assert summary != null;

				synchronized (summary) {
					summary.set("error", ExceptionUtil.getMessage(e));
					writeSummary();
				}

				return;
			}

		}

		long elapsed = sw.elapsed(TimeUnit.MILLISECONDS);

		Log.config("Finished " + ref.toHandle() + index + " in " + elapsed + " millis",
				"capture");
		results.add(new Results(
				index, elapsed));

		// Only the run whose add brings the count to repeat writes the final summary.
		if (results.size() == repeat) {
			Log.info("Done with all " + ref + " tests");
			synchronized (summary) {
				if (hadError.isFalse()) {
					// Runs finish out of order, so the entries are sorted back by index.
					Collections.sort(results);
					summary.set("entries", results);
					// the summary table's millis: the average time of a run
					double millis = 0;
					for (Object r : results) {
						// Each run contributes its time divided by repeat, which gives the mean.
						// For example, 30 runs of 200 ms each give 200.
						millis += ((Number) ((Results) r).get("elapsed")).doubleValue() / repeat;
					}
					summary.set("backtest_millis", millis);

					writeSummary();
				}
			}

		}

	}

	@Override
	protected void doExtract() {
	}

	@Override
	protected void loadData() {
		createSummary();

		summary.set("repeats", repeat);

		for (int i = 0; i < repeat; i++) {
			try {
				LoadTestExtractor next = (LoadTestExtractor) clone();
				next.index = i;
				LoadTestClientJob.exec.execute(next);

			} catch (CloneNotSupportedException e) {
				throw ExceptionUtil.wrap(e);
			}

		}
		// Moves the job to its next item right after queuing the runs, so they finish in the
		// background.
		job.extractNext();
	}

	/**
	 * One run's timing, named "run-" plus its index and ordered by index.
	 */
	private static class Results extends EyeData implements Comparable<Results> {

		public Results(int index, long elapsed) {
			super();
			this.index = index;
			setName("run-" + index);
			this.set("elapsed", elapsed);
		}

		@Override
		public int compareTo(Results o) {
			return Integer.compare(index, o.index);
		}

		public int index;

	}

}
