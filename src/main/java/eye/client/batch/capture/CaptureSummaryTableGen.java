/*
 * Builds an EyeTable that summarises earlier capture runs, with one row per subdirectory of the
 * given directory. Each row is read from that subdirectory's summary.yyml and holds the screener
 * reference, account and label, followed by four columns per period. Fields cur, entry, urlPrefix
 * and accum hold the state for the subdirectory being read and are reset in addSummary. A
 * subdirectory that fails to load is logged and skipped.
 */
package eye.client.batch.capture;

import eye.EyeConstants;
import eye.page.stock.NavService;
import eye.swing.pick.capture.feature.CaptureFeature;
import eye.swing.pick.capture.feature.ReportFeature;
import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.util.logging.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaptureSummaryTableGen {

	private EyeData cur;
	private EyeData entry;
	private String urlPrefix;
	private final EyeTable table;
	private ArrayList accum;

	public CaptureSummaryTableGen() {
		this(new File(EyeConstants.getEqDir()
				+ "/backtest_images/Screener"), new ReportFeature());
	}

	public CaptureSummaryTableGen(File file, CaptureFeature... features) {
		// Rejects a path that is not a directory or that is empty.
		if (!file.isDirectory() || (file.listFiles().length == 0)) {
			throw new IllegalStateException(file
					+ " must be a non-empty directory");
		}

		table = new EyeTable();
		table.addColumns("screener:pickFilter, account:String,label");
		// Three leading columns plus four for each of three periods give fifteen columns.
		emitColumns(table, "-3m");
		emitColumns(table, "-1y");
		emitColumns(table, "-5y");

		assert file.isDirectory();
		for (File sub : file.listFiles()) {
			if (!sub.isDirectory()) {
				continue;
			}
			try {
				addSummary(sub);
			} catch (Throwable e) {
				Log.warning(e);
			}
		}

	}

	public void addSummary(final File sub) throws Exception {
		// Reset for each subdirectory; it collects the id reference, account, label and the
		// columns of each entry.
		accum = new ArrayList();

		cur = EyeRecord.load(new File(sub.getAbsolutePath() + "//summary.yyml"));

		Long id = cur.requireLong("id");
		accum.add(NavService.get().ensureRef(id));

		String account = (String) cur.require("account");

		accum.add(account);
		String label = require("label");
		accum.add(label);

		urlPrefix = sub.getCanonicalPath() + "/";
		EyeData cur1;

		// Entries fill columns in file order, so the first entry lands in the -3m columns, the
		// second in -1y and the third in -5y.
		for (Object x : (List<EyeData>) cur.require("entries")) {
			cur1 = (EyeData) x;
			entry = cur1;
			String name = cur1.getName();
			// Each entry fills its period's columns: report, alpha, beta and period.
			accum.add(emitUrl("report" + name + ".html"));
			emitScore("alpha");
			emitScore("beta");
			accum.add(name);
		}
		// A summary without some periods leaves their columns empty.
		table.addRowWithNulls(accum);

	}

	Date requireDate(String key) {
		return cur.requireDate(key);
	}

	private void emitColumns(EyeTable table, String period) {
		table.addColumns("report"
				+ period
				+ ",alpha"
				+ period
				+ ":Float, beta"
				+ period
				+ ":Float"
				+ ", period" + period);
	}

	private void emitScore(String key) {
		// A missing score becomes NaN rather than failing the row.
		Double dbl = entry.getDouble(key, Double.NaN);
		accum.add(dbl);

	}

	/**
	 * The link to a file in the subdirectory, by its canonical path.
	 */
	private String emitUrl(String key) {
		String url = urlPrefix + key;
		return "<a href=" + url + ">" + key + "</a>";
	}

	private String require(String key) {
		return (String) cur.require(key);
	}

}
