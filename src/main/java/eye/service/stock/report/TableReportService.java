/*
 * Builds HTML report pages from return series and position tables by running a chain of story
 * objects, each filling or extending an EyeTable, and appending the tables to an HtmlRepresenter
 * under section names before rendering them with toHtml. In the full time report one
 * WorstMonthlyStory feeds the best, summary, percentile, daily and yearly stories, so its range
 * and benchmark column frame all of them. The instance keeps the latest daily and monthly summary
 * stories in public fields for callers to read afterwards. dir is set by init, which getReportDir
 * calls; saveTimeReport reads dir directly and so depends on init having run.
 */
package eye.service.stock.report;

import eye.EyeConstants;
import eye.client.yaml.TimeTableModel;
import eye.page.stock.FilterPage;
import eye.page.stock.StrackPage;
import eye.page.stock.StrackSummaryVodel;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.swing.SwingRenderingService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.transfer.HtmlRepresenter;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.common.TableVodel;
import eye.vodel.page.Env;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/***************************************************************
 * Used to create HTML tables about model results or backtest/portfolio info.
 * 
 * ****************************************************************/
public class TableReportService extends EyeService {

  /** In this case is not global by default */
  public TableReportService() {
    globalService = false;
  }

	/**
	 * Base folder for saved reports, ending in "reports//"; it is null until init runs, and file
	 * names are concatenated onto it with no separator added.
	 */
	public String dir;

	/** Risk free interest between two dates, returned as a percent.
	 * @param b begin date
	 * @param e end date
	 * */
	public static double calcRiskFreeInterest(Date b, Date e) {
		double interestMultiplied = FinanceUtil.calcInterest(b, e);
		// calcInterest yields a growth multiplier, so 1.03 over the range becomes (1.03-1)*100 =
		// 3.0 percent.
		double percent = (interestMultiplied-1) *100d;
		// Only checked with assertions enabled; this bounds the multiplier below 101.
		assert percent < 10000: percent + " should neve be more then a 10000. Range was "
			+ DateUtil.format(b, e) + " value was " + interestMultiplied;
		return (percent);
	}

	public static TableReportService get() {
		return ServiceUtil.requireService(TableReportService.class);
	}
	
	/**
	 * Set by createDailySummary and cleared at the start of createTimeReport, so it holds the
	 * daily story of the latest report.
	 */
	public DailyStory returnSeries;
	/**
	 * Stays null when createTimeReport stops early on a model with fewer than two rows.
	 */
	public SummaryMonthlyStory timeReportSummaryStory;

	public void appendPositionsSection(HtmlRepresenter representer) {
		// Casts the current page to FilterPage, so this only works while a backtest page is shown;
		// the chart's selected range decides whether a warning banner is added.
		DateRangeVodel range = ((FilterPage) Env.getPage()).backtest.chart.range;
		if (range.isFullRange()) {
			representer.append("<div> <h2>Positions </h2>", "positions");
		} else {
      // For a partial range the header says positions overlapping it at any time are listed, e.g.
      // one held July to October 2002 appears when viewing August 2002.
      representer.append("<div> <h2>Positions </h2>"
          + "<h3 style='color:red' title='for example, if you held GE from July 2002 to October, "
          + "your GE position would be included if you are looking at Aug 2002'> "
          + "Only includes positions that were active anytime between "
          + DateUtil.format(range.getBeginDate(), range.getEndDate()) 
          + " </h3></div>",  "positions");

    }
	}
	
	public EyeTable comparePositions(EyeTable positions, EyeTable benchPositions) {
	  // The arguments 1 and 7 are passed as given to CompareTableStory.report.
	  return new CompareTableStory().report(positions, benchPositions, 1, 7);
	}
	
  public EyeTable comparePositions(File positions, File benchPositions) {
    // Each file must load as an EyeRecord holding a "tradeTable" entry, which is cast to EyeTable
    // before the comparison.
    EyeRecord r = EyeRecord.load(positions);
    EyeRecord b = EyeRecord.load(benchPositions);
    watch.report("Loaded record");
    return comparePositions((EyeTable) r.require("tradeTable"), (EyeTable) b.require("tradeTable"));
  }
	
	
	public String createBacktestHighlightTimeReport(TimeTableModel time, EyeTableModel tradeTable, String header) {
		config("Report for " + time);
		HtmlRepresenter representer = new HtmlRepresenter("highlight");
		EyeTable table = createScoreHighlights(time, header);
		TickerSummaryStory posSummary = new TickerSummaryStory(time);
		// With trades, holding-period and position-count rows from TickerSummaryStory go onto the
		// same highlights table.
		if (tradeTable.getRowCount() > 0) {
		  // Only have trades if we have a trading model
		  posSummary.appendReport(tradeTable, table);
		}
		// Column 0's label becomes "close" plus the first-to-last date range of the series.
		table.setLabel(0, "close " + DateUtil.format(
				time.getFirstDate(), time.getLastDate()));
		representer.append(table, "first");
		return representer.toHtml();
	}
	
	public DailyStory createDailySummary(TimeTableModel returns, HtmlRepresenter representer, TimeTableStory monthlySummary) {
				
		  // The absolute daily story builds the table from the returns and the monthly story it
		  // wraps; a DailyStory wrapping it then appends more rows to that same table.
		  AbsoluteDailyStory s = new AbsoluteDailyStory(monthlySummary);
		  EyeTable t = s.report(returns);
			
			returnSeries = new DailyStory(s);
			returnSeries.appendReport(returns, t);
			
			representer.append(t, "trailingYearly");
			return returnSeries;
	}

  public String createHighlightTimeReport(TimeTableModel returnTable, String header) {
    // Same as the backtest highlight report but without position rows; the first column label is
    // just the date range.
    config("Report for " + returnTable + " of " + header);
    HtmlRepresenter representer = new HtmlRepresenter("highlight");
    EyeTable table = createScoreHighlights(returnTable, header);
        table.setLabel(0, DateUtil.format(
          returnTable.getFirstDate(), returnTable.getLastDate()));
    representer.append(table, "first");
    return representer.toHtml();
  }
  
  /** Virtual portfolio summary */
  public String createPortfolioHighlightTimeReport(TimeTableModel returns, EyeTableModel tradeTable, String header) {
    // An empty trade table returns a fixed message before any table or environment lookup.
    if (tradeTable.getRowCount() == 0) {
      return "<p>Sorry, no positions are included in your time frame.</p>";
    }
    // Any Throwable is reported through the Swing rendering service and turned into an apology
    // string, so the caller always gets text back.
    try {
      HtmlRepresenter representer = new HtmlRepresenter("portfolio");
      // For an empty series the return rows are skipped, but the key/value overview below still
      // runs.
      if (returns.getRowCount() > 0) {
        TrailingYearlyStory summary = new TrailingYearlyStory(); 
        summary.setData(returns, null);
        EyeTable table = summary.createTable();
        config("Report for " + returns);
        // Column 1 is renamed to the caller's header, so the table must already have at least two
        // columns.
        table.getColumnNames().set(1, header);
        // Each later story wraps the previous one and appends to the same table, giving rows in
        // order: trailing yearly, absolute daily, daily, then position stats.
        AbsoluteDailyStory d1 = new AbsoluteDailyStory(summary);
        d1.appendReport(returns, table);
        DailyStory d2= new DailyStory(d1);
        d2.appendReport(returns, table);
        TickerSummaryStory position= new TickerSummaryStory(returns);  
        position.appendReport(tradeTable, table);
        
        representer.append(table, "positions");
      }
      // Both "summaryTable" and "overview" must be registered as TableVodels; their tables are
      // shown as key/value pairs in the "portfolio" section.
      TableVodel summaryVodel = (TableVodel) Env.require("summaryTable");
      EyeTable summary = ((TableVodel) Env.require("overview")).getSource().getTable();
      assert summary != null: "Overview table missing";
      EyeTable collective = summaryVodel.getSource().getTable();
      assert collective != null: "Summary table is missing";
      representer.appendAsKeyValueSet("portfolio", summary, collective);
      
      String toHtml = representer.toHtml();
      // With config logging on for "data.analysis", the HTML is also saved to a log file and its
      // path logged.
      if (Log.isConfig("data.analysis")) {
        String saved = Log.save("portfolio.html", toHtml, "data.analysis");
        Log.info("Saved config at " + saved);
      }
      return toHtml;
    } catch (Throwable t) {
      SwingRenderingService.get().report(t);
      return "Sorry, we had a problem generating your portfolio summary report. "
          + "Please send your logs to support@reports.example so we can figure out what the heck is going wrong!";
    }
  }

	
	public EyeTable createScoreHighlights(TimeTableModel returns, String header) {
		// The story gets its data before createHighlightsTable, then it and a DailyStory wrapping
		// it append rows to the renamed table.
		AbsoluteDailyStory s = new AbsoluteDailyStory();
		s.setData(returns, null);
		EyeTable table = s.createHighlightsTable();
		table.getColumnNames().set(1, header);
		s.appendReport(returns, table);
		new DailyStory(s).appendReport(returns, table);
		return table;
	}

	/** Full on summary report 
	 * 
	 * @param model model with dates and values
	 * @param positions trade table of the positions, may be null
	 * @param column index of the benchmark column
	 * @param header inserted before the tables when not null
	 * @param footer appended after the tables
	 * @return
	 */
  public String createTimeReport(TimeTableModel model, EyeTableModel positions, 
      int column, String header, String footer) {
		// First and last row times fix the range handed to every story below.
		Date b = new Date(model.getFirstDate());
		Date e = new Date(model.getLastDate());
		// Cleared before the row check so an early return leaves no stories from an earlier call.
		returnSeries = null;
		timeReportSummaryStory = null;
		
		config("Report for " + model + " from " + DateUtil.format(b, e));
		// A model with zero or one row gets an error page instead of tables.
		if(model.getRowCount() < 2) {
			return ("<HTML><h1>Must have at least two rows to create a summary report </h1>");
		}

		HtmlRepresenter representer = new HtmlRepresenter("time");
		if (header != null) {
			representer.insert(header);
		}
		
		// This story is the hub: its range, benchmark column and computed benchmark scores are
		// read by the best, summary, percentile and yearly stories, so it must report before any
		// of them.
		WorstMonthlyStory worst = new WorstMonthlyStory();
		
		worst.startRange = b;
		worst.endRange = e;
		worst.benchmarkCol = column;
		
		EyeTable table1 = worst.report(model);
		representer.append(table1, "worstMonthly");
		assert worst.benchmarkScores != null;
	
		EyeTable table2 = new BestMonthlyStory().report(worst);
		representer.append(table2, "bestMonthly");
		
    timeReportSummaryStory = new SummaryMonthlyStory();
    EyeTable table3 = timeReportSummaryStory.report(worst);
		representer.append(table3, "summaryMonthly");

    EyeTable table4 = new PercentileMonthlyStory().report(worst);
    representer.append(table4, "percentileMonthly");
    // Daily and yearly tables follow; returnSeries is set as a side effect.
    createDailySummary(model, representer, worst);
    createYearlySummary(model, representer, worst);
    // Position sections appear only when a trade table is given, and appendPositionsSection
    // assumes a FilterPage.
    if (positions != null) {
      
      appendPositionsSection(representer);
      
      EyeTable percentile = new TickerPercentileStory().report(positions);
      representer.append("<div id='percentile'>", "positions");
      representer.append(percentile, "percentile");
      EyeTable posSummary = new TickerSummaryStory(model).report(positions);
      representer.append("<div id='posSummary'>", "positions");
      representer.append(posSummary, "posSummary");
    }
		representer.append(footer);
		return representer.toHtml();
	}

	public TrailingYearlyStory createYearlySummary(TimeTableModel returns, HtmlRepresenter representer, 
			WorstMonthlyStory worst) {
		SummaryYearlyStory summarySummary = new SummaryYearlyStory();
		
		// The yearly story copies the monthly story's range and benchmark column so both cover the
		// same dates.
		summarySummary.startRange = worst.startRange;
		summarySummary.endRange = worst.endRange;
		summarySummary.benchmarkCol = worst.benchmarkCol;
		EyeTable table = summarySummary.report(returns);
		representer.append(table, "summaryYearly");

		TrailingYearlyStory trailingStory = new TrailingYearlyStory();
		// Use the first - last dates
		trailingStory.startRange = worst.startRange;
		trailingStory.endRange = worst.endRange;
		trailingStory.benchmarkCol = worst.benchmarkCol;
		table = trailingStory.report(returns);
		// Reassigning result is what makes the following emitSummary write into the trailing
		// table.
		summarySummary.result = table;
		// append the summary rows to the trailing table
		summarySummary.emitSummary();
		representer.append(table, "trailingYearly");
		return trailingStory;
	}
	
  public String getCss() {
		return (HtmlRepresenter.tableCss());
	}

	
	public File getCurrentBacktest() {
		// Fixed spot under the logging folder where the latest backtest response is expected.
		return new File(Log.loggingDir.getAbsolutePath() 
				+ "/server/backtest_response.yyml.txt");
	}
	
	public String getReportDir() {
		// init resets dir first, then a subfolder is added by page type: "backtest" for a filter
		// page, "model/" otherwise.
		init();
		String s = dir;
		if (Env.getPage() instanceof FilterPage) {
			s += "backtest";
		} else {
			s += "model/";
		}
		return s;
	}
	

	/** We can disable this service if it has trouble */
	@Override
	public boolean isCritical() {
		return false;
	}

	public File saveTimeReport(String text) {
		// The name comes from the page label and visible range: "backtest/label-from-range" on
		// backtest pages, otherwise "model/" plus security label, trading model (or " buy and
		// hold") and "-from-range".
		String label = Env.getPage().getSimpleLabel();
		if(Env.getPage() instanceof FilterPage) {
			String rangeStr = ((FilterPage)Env.getPage()).backtest.chart.range.toRangeString();
			label = "backtest/" + label + "-from-" + rangeStr;
		} else {
			// Any page that is not a FilterPage is cast to StrackPage.
			StrackPage sp = (StrackPage) Env.getPage();
			
			String modelSuffix = sp.getTradingModelLabel();
			if (modelSuffix == null) {
				modelSuffix = " buy and hold";
			} else {
				modelSuffix = " " + modelSuffix;
			}
			
			String s2 = "model/" + ((StrackSummaryVodel)sp.summary).sec.getValue().getLabel() + modelSuffix + "-from-";
			String rangeStr = sp.viewGraph.range.toRangeString();
			label = 
					s2 + rangeStr;
		}
		
		label = StringUtil.toFileName(label);
		String path = dir + label + ".html";
		File file = new File(path);
		// A taken name falls back to numbered variants, x.1.html, x.2.html and so on; the loop
		// stops at x.1000.html and uses that name whether or not it exists.
		int i = 0;
		for(;i < 1000 && file.exists();) {
			path = dir + label + "." + (++i) + ".html";
			file = new File(path);
		}
		FileUtil.save(file, text);
		// For backtests the log files are copied beside the report: dir/backtest/x.html gives
		// dir/backtest/yyml/x/response.yyml.txt, and the request copy goes in the same folder.
		if (Env.getPage() instanceof FilterPage) {
			// also keep copies of the backtest request and response
			File resp = getCurrentBacktest();
			if (resp.exists()) {
				try {
					String yymlPath = path.replace("backtest", "backtest/yyml");
					String responseFile = yymlPath.replace(".html", "/response.yyml.txt");
					FileUtils.copyFile(resp, new File(responseFile));
					File req = new File(Log.loggingDir.getAbsolutePath()
									+ "/server/backtest_request.yyml.txt");
					String s = responseFile.replace("response", "request.");
					FileUtils.copyFile(req, new File(s));
				} catch (Throwable e) {
					// Copy failures go to the admin report and do not undo the saved report.
					ServiceEnv.adminReport(e);
				}
			} else {
				assert false: "Should always have a siaved logging dir";
			}
		}
		try {
			// The canonical path only feeds the message; if it fails, the raw path is shown.
			path = file.getCanonicalPath();
		} catch (IOException e) {
			ServiceEnv.adminReport(e);
		}
		ServiceEnv.report("<HTML>Saved report in <br>" + path);
		return file;
	}

	
	@Override
	protected void init() {
		// Rebuilt on every call; getReportDir relies on this to set dir.
		dir = EyeConstants.getPublicEqDir() + "reports//";
	}
	


}
