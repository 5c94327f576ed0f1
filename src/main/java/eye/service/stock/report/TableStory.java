package eye.service.stock.report;

import eye.client.yaml.TimeTableModel;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.transfer.EyeType;

import java.util.Arrays;

import org.apache.commons.math3.stat.descriptive.AbstractUnivariateStatistic;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.jsoup.nodes.Element;

/*********************************************************************
 *  Emits a table of stats over one column of a table
 *  
 *********************************************************************/
public abstract class TableStory extends AbstractTableStory {

	public Element root;
	  public int columnIndex;
	  public EyeTableModel table;
	protected double[] scores;

	public double[] getSortedScores() {
		// Sorts a copy so that scores keeps row order, which other code indexes by row.
		double[] ret = Arrays.copyOf(scores, scores.length);
		Arrays.sort(ret);
		return ret;
	}

	/** Convenience method to call */
	public final EyeTable report(EyeTableModel table) {
		return report(table, null);
	}
	
	/**
	 * Sets the data and emits the report, unless there are no scores.
	 * 
	 * @param column is an object
	 *          •integer index, 
	 *          •string column name,
	 *          •null for the default column
	 * */
	public final EyeTable report(EyeTableModel source, Object column) {
		this.setData(source, column);
		// With no scores nothing is emitted, and result is returned as setData left it.
		if (scores.length == 0) {
			return result;
		}
		emitReport();
		return result;
	}
	
	
	/** Uses the given returns with the default column */ 
	public void setSource(TimeTableModel returns) {
		this.setData(returns, null);
	}
	
	protected void calcDataColumn(Object column) {
		if(column instanceof String) {
			columnIndex = table.findColumn((String) column);
		} else if (column == null) {
			  columnIndex = getDefaultColumn();
		} else {
			// Any other type must be an Integer, or the cast throws ClassCastException.
			columnIndex = (Integer) column;
		}
	}

  protected void emitPercentiles(double[] data) {
    Percentile p = new Percentile();
    p.setData(data);
    // Quantiles are on the 0 to 100 scale Percentile expects; the quantile itself is the row
    // label.
    for (double d : new double[]  {1.0, 2.5, 5.0, 10.0, 25.0, 50.0, 75.0, 90.0, 95.0, 97.5, 99.0 }){
      p.setQuantile(d);
      result.addRow(d, EyeType.Percent.format(p.evaluate()));
    }
  }

	protected void emitSummary() {
		emitSummaryRow("<b>Average</b> ", new Mean());
		emitSummaryRow("<b>Median</b> ", new Median());
		emitSummaryRow("<b>Standard Deviation</b>", new StandardDeviation());
	}

	protected void emitSummaryRow(String name, AbstractUnivariateStatistic stat) {
		double d = stat.evaluate(scores);
		result.addRow(name, EyeType.Percent.format(d));
	}

	
	/**
	 * Column used when none is specified.
	 * 
	 */
	protected int getDefaultColumn() {
	  return 1;
	}

	/** Most base classes don't need to override this. */
	protected void init() {
  }

  /**
   * Order counts: table must be set before the column is resolved, and init may rely on
   * columnIndex.
   */
  protected void setData(EyeTableModel source, Object column) {
	  // Phase 1 assigning
	  this.table = source;
	  // Phase 2 calculation 
	  calcDataColumn(column);
	  // Phase 3 final init
	  init();
	}

}
