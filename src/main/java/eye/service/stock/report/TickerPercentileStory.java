/*
 * Builds a percentile table over a positions table: for eleven fixed quantiles from 1 to 99 it
 * lists the score column as a percent, Trading_Days as a whole number and, when a MarketCap column
 * exists, market cap as a whole number. Scores and tickers come from TickerTableStory.init.
 */
package eye.service.stock.report;

import eye.swing.Styles;
import eye.transfer.EyeType;
import eye.util.NumberUtil;
import eye.util.collection.ListUtil;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/***************************************************
 *  Emit percentiles of returns, days held and market cap
 * 
 ***************************************************/
public class TickerPercentileStory extends TickerTableStory {

		/**
		 * The quantile stays set on the Percentile after this returns.
		 */
		protected  String emit(Percentile p, double quant) {
			p.setQuantile(quant);
			return EyeType.Percent.format(p.evaluate());	
		}

    @Override
    protected void emitReport() {
      init(); // inits data
      assert NumberUtil.hasFiniteValue(scores);
      result.addColumnNames("Percentile", "Returns", "Days Held ");
      result.setLabel(1, "Returns <br>" + Styles.Fonts.emitHtml(8, "per position"));
      result.setLabel(2, "Days held <br>" + Styles.Fonts.emitHtml(8, "shortest to longest"));
      // The market cap column and label are added only when present, so each row has three or four
      // cells.
      final boolean marketCap = table.containsColumn("MarketCap");
      if (marketCap) {
        result.addColumnNames("MarketCap");
        result.setLabel(3, "Market Cap <br>" + Styles.Fonts.emitHtml(8, "low to high"));
      }
      Percentile returns = new Percentile();
      returns.setData(scores);
      Percentile days = new Percentile();
      double[] doubleColumn = table.createDoubleColumn("Trading_Days");
      days.setData(doubleColumn);
      Percentile marketCapDollars = new Percentile();
      if (marketCap) {
        // MarketCap values pass through NumberUtil.selectNonFinite before percentiles are taken.
        double array[] = NumberUtil.selectNonFinite(table.createDoubleColumn("MarketCap"));
        marketCapDollars.setData(array);
      }
      
      for (double quant : new double[]{1.0, 2.5, 5.0, 10.0, 25.0, 50.0, 75.0, 90.0, 95.0, 97.5, 99.0}) {
        String ret = emit(returns, quant);
        days.setQuantile(quant);
        String day = EyeType.Integer.format(days.evaluate());
        // The first cell is the quantile itself, formatted as a percent.
        List row = ListUtil.create(EyeType.Percent.format(quant), ret, day);
        if (marketCap) {
          marketCapDollars.setQuantile(quant);
          row.add(EyeType.Integer.format(marketCapDollars.evaluate()));
        }
        result.addRow(row);
      }
    }
  }
