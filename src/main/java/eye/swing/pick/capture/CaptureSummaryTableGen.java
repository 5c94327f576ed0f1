/*
 * Builds one EyeTable that summarizes backtest captures. The table has one row per subdirectory of
 * the base directory, read from that subdirectory's summary.yyml. The first columns are screener,
 * account and label, followed by report, alpha, beta and period columns for each of -3m, -1y and
 * -5y. addSummary collects a row's values in accum in column order. cur and curEntry hold the
 * summary being read, so the helper methods can reach it.
 */
package eye.swing.pick.capture;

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
	private EyeData curEntry;
	private String urlPrefix;
	private final EyeTable table;
	private ArrayList  accum;

	public CaptureSummaryTableGen() {
		this(new File(EyeConstants.getEqDir() + "\\backtest_images\\Screener"), new ReportFeature());
	}

	public CaptureSummaryTableGen(File baseDir, CaptureFeature... cols) {
		// Throws IllegalStateException unless the directory exists and lists at least one entry.
		if (baseDir.isDirectory() && baseDir.listFiles().length != 0) {
			table = new EyeTable();
			table
					.addColumns("screener:pickFilter, account:String,label");

			// Columns are added in this period order, and rows are filled by position, so entries
			// must come in the same order to land under the right headings.
			emitColumns(table, "-3m");
			emitColumns(table, "-1y");
			emitColumns(table, "-5y");

			assert baseDir.isDirectory();
			// Plain files are skipped. A summary that fails to load or is missing a field is
			// logged, and the remaining directories still get their rows.
			for (File forScreener : baseDir.listFiles()) {
				if (!forScreener.isDirectory()) {
					continue;
				}
				try {
					addSummary(forScreener);
				} catch (Throwable e) {
					Log.warning(e);
				}
			}
		} else {
			throw new IllegalStateException(baseDir + " must be a non-empty directory");
		}
	}



	public void addSummary(File file) throws Exception {
		// Collects one row's values in column order: screener ref, account, label, then each
		// entry's columns.
		accum = new  ArrayList();
		cur = EyeRecord.load(new File(file.getAbsolutePath() + "//summary.yyml"));

		// The stored id is resolved through NavService into a reference for the screener column.
		Long id = cur.requireLong("id");
        accum.add(NavService.get().ensureRef(id));
		String name =(String) cur.require("account");
		accum.add(name);
		String label =(String) require("label");
 		accum.add(label);

		// Report links point into this capture's own directory, for example <canonical
		// dir>/report-1y.html.
		urlPrefix = file.getCanonicalPath() + "/";

        List<EyeData> val = (List<EyeData>) cur.require("entries");
        for (EyeData se : val) {
            String timeCode = se.getName();
            curEntry = se;
            // Each entry fills its period's columns: report, alpha, beta and period.
            accum.add(emitUrl("report" + timeCode + ".html"));
            emitScore("alpha");
            emitScore("beta");
            accum.add(timeCode);
        }
        // A summary without some periods leaves their columns empty.
        table.addRowWithNulls(accum);
		}

	Date requireDate(String which) {
		return cur.requireDate(which);
	}

	private void emitColumns(EyeTable table, String timeCode) {
		// Adds four columns per period; "-1y" yields report-1y, alpha-1y:Float, beta-1y:Float and
		// period-1y.
		table.addColumns(
				"report" + timeCode 
				+ ",alpha"
				+ timeCode 
				+ ":Float," + " beta"
				+ timeCode + ":Float, period"
				+ timeCode 
				+ "");
	}

	private void emitScore(String which) {
		// A missing score is stored as NaN rather than skipped, which keeps the values after it in
		// their columns.
		Double d = curEntry.getDouble(which, Double.NaN);
		accum.add(d);
	}


	private String emitUrl(String file) {
		String url = (urlPrefix + file);
		// The URL is not quoted, so a path containing spaces breaks the href.
		String html =  "<a href=" + url + ">" + file + "</a>";
		return html;
	}

	private String require(String name) {
		return (String) cur.require(name);
	}

}
