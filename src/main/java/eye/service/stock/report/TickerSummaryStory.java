/*
 * Summarizes a positions table, one row per trade with Start_Date, End_Date and score, into mean,
 * median and deviation of scores, holding period, positions held, share above zero and above
 * benchmark, and best and worst trade. Backtest dates come from the environment, and the return
 * series from the constructor gives benchmark returns. appendReport adds only the holding and
 * count rows to another table; emitReport builds the full table through TableStory.report.
 */
package eye.service.stock.report;

import eye.client.yaml.TimeTableModel;
import eye.swing.Styles;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.vodel.common.DateVodel;
import eye.vodel.page.Env;

import java.util.Date;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.rank.Median;

/***************************************************
 *  Summary of the traded positions
 * 
 ***************************************************/
public class TickerSummaryStory extends TickerTableStory {

  /**
   * Queried for the benchmark return over each position's dates.
   */
  TimeTableModel returns;
  
  public TickerSummaryStory(TimeTableModel returns) {
    this.returns = returns;
  }
  
  public void appendReport(EyeTableModel positions, EyeTable table){
    // setData runs TickerTableStory.init, loading scores and tickers before the averages.
    setData(positions, null);
    String value = NumberUtil.formatDecimal(calcAverageDaysHeld(), 1) + " days";
    table.addShortRow("<b>Average Holding Period </b>", 
        ObjectUtil.format(value));
    table.addShortRow("<b>Average Number of Positions </b>", 
        NumberUtil.formatDecimal(calcAveragePositionsHeld()));
  }

  /**
   * Sum of all holding spans over the backtest span, rounded: two positions each held half the
   * backtest give 0.5+0.5 = 1.
   */
  public double calcAveragePositionsHeld() {
    int startCol = table.findColumn("Start_Date");
    int endCol = table.findColumn("End_Date");
    // total time held across positions divided by the backtest length
    double sum = 0;
    final double total = getBacktestEnd() - getBacktestBegin();
    for (int row = 0; row < table.getRowCount(); row++) {
      Long start = (Long)table.getValueAt(row, startCol);
      Long end = (Long)table.getValueAt(row, endCol);
      sum += (end.longValue() - start.longValue());
    }
    return Math.round(sum/total);
  }

  /**
   * Counts positions whose score beats column 2 of the return series over the same dates; the
   * share is taken over the tickers array, one entry per row.
   */
  public int calcPercentAboveBench() {
    int startCol = table.findColumn("Start_Date");
    int endCol = table.findColumn("End_Date");
    double winCount = 0;
    final double total = tickers.length;
    for (int row = 0; row < table.getRowCount(); row++) {
      Date start = new Date((Long)table.getValueAt(row, startCol));
      Date end = new Date((Long)table.getValueAt(row, endCol));
      
      double tickerReturn = (Double) table.getValueAt(row, "score");
      double benchReturn = returns.getRangeFor(2, start, end);
      if (benchReturn < tickerReturn) {
        winCount++;
      }
    }
    return (int) Math.round(winCount/total * 100);
  }

  /**
   * An empty table gives 0/0 = NaN, which Math.round turns into 0.
   */
  public int calcPercentAboveZero() {
    double winCount = 0;
    double total = 0;
    for (int row = 0; row < table.getRowCount(); row++) {
      double tickerReturn = (Double) table.getValueAt(row, "score");
      total++;
      if (tickerReturn > 0) {
        winCount++;
      }
    }
    return (int) Math.round(winCount/total * 100);
  }

  /**
   * "backtestBegin" and "backtestEnd" must be registered DateVodels; times are milliseconds.
   */
  public double getBacktestBegin() {
    return ((DateVodel) Env.require("backtestBegin"))
        .getValue().getTime();
  }

  public double getBacktestEnd() {
    return ((DateVodel) Env.require("backtestEnd"))
        .getValue().getTime();
  }

  /**
   * Spans of 2 and 4 days sum to 518400000 ms, divide by 86400000 to 6, then by 2 rows to 3.0; no
   * rows gives 0/0 = NaN.
   */
  protected double calcAverageDaysHeld() {
    int startCol = table.findColumn("Start_Date");
    int endCol = table.findColumn("End_Date");
    double timeSum = 0;
    for (int row = 0; row < table.getRowCount(); row++) {
      Long start = (Long)table.getValueAt(row, startCol);
      Long end = (Long)table.getValueAt(row, endCol);
      timeSum += (end.longValue() - start.longValue());
    }
    // milliseconds per day
    timeSum = timeSum/8.64E07;
    return timeSum/table.getRowCount();
  }

  /**
   * A row whose ticker lookup failed shows its first-column id as "missing(...)".
   */
  protected String emitPos(int row) {
    if (tickers[row] == null) {
      return "missing(" + table.getValueAt(row, 0) + ")";
    } else {
      assert tickers != null;
      assert tickers[row] != null:"No index " + row + " length is " + tickers.length;
      assert scores != null;
      return tickers[row].getSymbol()  + "(" + NumberUtil.formatAsPercent(scores[row]) + ")";
    }
  }

  @Override
  protected void emitReport() {
    result.addColumnNames("Trade Summary", "Results");
    emitSummary();
    String value = NumberUtil.formatDecimal(calcAverageDaysHeld(), 1) + " days";
    result.addRow("<b>Average Holding Period </b>", 
        ObjectUtil.format(value));
    result.addRow("<b>Average Number Held</b>", 
            NumberUtil.formatDecimal(calcAveragePositionsHeld()));
    result.addShortRow("<b>Above 0 </b>", 
          NumberUtil.formatDecimal(calcPercentAboveZero()) + "%");
    result.addShortRow("<b> Above benchmark </b>", 
        NumberUtil.formatDecimal(calcPercentAboveBench()) + "%"); 
    calcBestWorst();
  }
  @Override
  protected void emitSummary() {
    emitSummaryRow("<b>Average</b> " + Styles.Fonts.emitHtml(12, "<br>across positions"), new Mean());
    emitSummaryRow("<b>Median</b>" + Styles.Fonts.emitHtml(12, "<br>across positions"), new Median());
    emitSummaryRow("<b>Standard Deviation</b>", new StandardDeviation());
  }

  /**
   * One pass keeps the rows with the highest and lowest score; strict comparisons keep the
   * earliest row on ties, and ±MAX_VALUE starts mean any finite score replaces them. An empty
   * table gets a placeholder row.
   */
  private void calcBestWorst() {
    if (table.getRowCount() == 0) {
      result.addRow("<b>No Results</b>", "");
      return;
    }
    int best = 0;
    int worst = 0;
    double high = -Double.MAX_VALUE;
    double num = Double.MAX_VALUE;
    for (int row = 0; row < table.getRowCount(); row++) {
      double target = scores[row];
      if (target > high) {
        high = target;
        best = row;
      }
      if (target < num) {
        worst = row;
        num = target;
      }
    }
    result.addRow("<b>Worst Position</b>", ObjectUtil.format(emitPos(worst)));
    result.addRow("<b>Best Position</b>", ObjectUtil.format(emitPos(best)));
  }

}
