/*
 * Captures screenshots of the backtest chart and its breakdown bar for three look-back periods
 * ending at end, saves an HTML report for each, and builds an HTML summary table of alpha, beta
 * and win percentage. createSummary opens the table in summaryDiv. doExtract shows the chart and
 * breakdown docks and then, after a delay, runs doCapture once per period. Each doCapture writes
 * its images and report and adds one row through createSummaryEntry. Finally the table is closed,
 * saved as summary.html, and finishExtract is called.
 */
package eye.client.batch.capture;

import eye.client.batch.Extractor;
import eye.page.stock.BackChartView;
import eye.page.stock.BacktestVodel;
import eye.service.stock.report.DailyStory;
import eye.service.stock.report.TableReportService;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.common.graph.TimeBreakdownSlave;
import eye.swing.common.graph.TimeChartView;
import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.logging.Log;
import eye.util.swing.ScreenshotUtil;
import eye.vodel.page.Env;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class CaptureExtractor extends Extractor {
	/**
	 * Summary HTML built up by emit. It is created in createSummary, so that must run before any
	 * emit.
	 */
	private StringBuilder summaryDiv;

	/**
	 * Starts a fresh summary record, shows the backtest, and makes the chart dock take its
	 * screenshot from the chart's own screenshot configuration.
	 */
	public void captureBacktest() {
		summary = new EyeRecord();
		backtestView.displayBacktest();
		final BackChartView backChart = (BackChartView) ((BacktestVodel) backtestView.vodel).chart.getWidget();
		backtestView.chartDock.screenshot = new Callable<JComponent>() {
			@Override
			public JComponent call() throws Exception {
				Log.warning("Is this ever called?");
				return backChart.configureForScreenshot();
			}
		};

		Env.getPage().setInitialDocks("Overview Backtest");

	}

	@Override
	public void doExtract() {
		final TimeChartView widget = (TimeChartView) ((BacktestVodel) backtestView.vodel).chart.getWidget();
		// This is a static flag, so the lower panel stays suppressed for every TimeChartView from
		// here on.
		TimeChartView.SUPRESS_LOWER_PANEL = true;
		TimeBreakdownSlave breakdownSlave = widget.breakdownSlave;

		S.docker.showFrame(widget.getDock());
		S.docker.showFrame(breakdownSlave.dock);

		// need a delay to let render (the bar in front: the chart and the bar are tabs of one area)
		new LazyAction() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					// Periods run shortest first. For example, "-1y" spans one year before end up
					// to end, and writes chart-1y.jpg, bar-1y.jpg, report-1y.html and one summary
					// row.
					doCapture("-3m", DateUtil.addMonths(end, -3), end);
					doCapture("-1y", DateUtil.addYears(end, -1), end);
					doCapture("-5y", DateUtil.addYears(end, -5), end);
					// Closes the table opened in createSummary, only after all three periods have
					// added their rows.
					emit("</table>");
					FileUtil.save(new File(path + "summary.html"),
							summaryDiv.toString());
					finishExtract();

				} catch (Throwable e) {
					// Any failure, including a failed file save, goes to the job's handler, and
					// finishExtract is then not reached.
					job.handleException(CaptureExtractor.this, e);
				}
			}
		};

	}

	/**
	 * Wraps the page label, the date range and the period's chart image in a heading table and
	 * hands it to the report slave. The image path is relative, so the report only shows the chart
	 * when it sits beside chart<period>.jpg under path.
	 */
	public void saveReport(String period, Date from, Date to) {
		String min = "<table id='backtest-data'><tr><td><h3>" + page.getLabel()
				+ "<br> <br>" + DateUtil.format(from, to) + "</h3></td><td width=65%>";

		String pinit = min + "<img width = 95% src=\"./chart" + period
				+ ".jpg\"/> </td></tr></table>";

		String html = backtestView.chart.reportSlave.updateReport(pinit);
		FileUtil.save(new File(path + "report" + period + ".html"), html);
	}

	@Override
	protected void createSummary() {
		try {
			super.createSummary();

			summaryDiv = new StringBuilder();
			// The header has a blank corner cell and then Alpha, Beta and Win%, matching the cells
			// createSummaryEntry emits. The table is left open here.
			emit("<div class='backtest-data'> <h3> Backtest as of ", new Date(),
					"</h3><table class='data-table'><tr><th/>"
							+ " <th title='Daily Alpha'>Alpha <br><span style='color:#33333'>(annualized)</span></th><th>Beta</th><th title='Percentage months that this strategy beat the S&P 500'>Win%</th></tr>");
		} catch (Throwable e) {
			Log.warning(e);
		}
	}

	/**
	 * Reads alpha, beta and percent beat from TableReportService's current results, so it must run
	 * after the chart has been set to this period's range.
	 */
	private void createSummaryEntry(String period, Date from, Date to) {

		EyeData cur = new EyeData(period);
		cur.set("begin", from);
		cur.set("end", to);
		DailyStory returnSeries = TableReportService.get().returnSeries;

		double alpha = returnSeries.getAlpha();
		cur.set("alpha", alpha);
		String alphaStr = NumberUtil.formatAsPercent(alpha);

		double beta = returnSeries.getBeta();
		cur.set("beta", beta);

		cur.set("report", "report" + period + ".html");
		((List) summary.require("entries")).add(cur);
		emit("<tr><td><a href='REPORT_URL/" + page.getRecordId() + "/report"
				+ period + ".html'" + " title='see report from ",
				DateUtil.format(from, to) + "'>" + period.replace("-", "") + "  </a></td>");
		emitCell(alphaStr);
		emitCell(beta);

		emitCell(NumberUtil.formatAsPercent(TableReportService.get().timeReportSummaryStory
				.getPercentBeat()));
		emit("</tr>");
	}

	private void doCapture(String period, Date from, Date to) {
		// Skips periods that begin before the backtest does. For example, a chart starting two
		// years before end gets -3m and -1y rows but no -5y row.
		if (from.before(start)) {
			Log.config(ObjectUtil.format("This backchart starts on ", start,
					" so can't include ", from), "capture");
			return;
		}

		assert SwingUtilities.isEventDispatchThread();
		File file = new File(path + "chart" + period + ".jpg");
		final TimeChartView widget = (TimeChartView) ((BacktestVodel) backtestView.vodel).chart.getWidget();

		JComponent chart;

		// If the chart has no widget, the period is skipped with a warning and gets no images,
		// report or summary row.
		if (((BacktestVodel) backtestView.vodel).chart.getWidget() == null) {
			Log.warning("Chart is not initialized for " + path
					+ DateUtil.format(from, to));
			return;
		}
		widget.chart.setLazyRenderingThreshold(Integer.MAX_VALUE);
		S.docker.showFrame(widget.getDock());
		// The range is set before validating and configuring the screenshot, so the image covers
		// only this period.
		widget.chart.setRange(from, to, true);
		widget.validate();
		widget.verifyChartAvailable();
		chart = widget.configureForScreenshot();
		assert chart.isVisible() && chart.isShowing()
				&& chart.getComponentCount() > 0;

		chart.validate();
		ScreenshotUtil.captureExternal(chart, file);

		TimeBreakdownSlave breakdownSlave = widget.breakdownSlave;
		// The breakdown is updated after the range change, so the bar image matches the chart's
		// period.
		breakdownSlave.triggerUpdate();
		S.docker.showFrame(breakdownSlave.dock);
		JComponent bar = breakdownSlave.configureForScreenshot();

		bar.validate();

		File barFile = new File(path + "bar" + period + ".jpg");
		ScreenshotUtil.captureExternal(bar, barFile);

		// The report and summary row come last, after both images are saved.
		saveReport(period, from, to);

		createSummaryEntry(period, from, to);

	}

	/**
	 * Joins all parts through ObjectUtil.format and appends the result to summaryDiv.
	 */
	private void emit(Object... parts) {
		summaryDiv.append(ObjectUtil.format(parts));

	}

	private void emitCell(Object... parts) {
		emit("<td>");
		emit(parts);
		emit("</td>");

	}

}
