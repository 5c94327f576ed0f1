/*
 * Produces the monthly summary table. emitReport sets the headers and returns early when there are
 * no scores. Otherwise it appends rows in a fixed order: summary, CVaR, beta, Sharpe ratio with
 * the risk-free rate, and the percentage of months that beat the benchmark. Each row holds the
 * strategy, the benchmark and, when variables exist, one value per variable series. The Sharpe row
 * takes its risk-free rate from FinanceUtil's treasury average over startRange to endRange.
 */
package eye.service.stock.report;

import eye.transfer.EyeType;
import eye.util.NumberUtil;
import eye.util.collection.ArrayUtil;
import eye.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple data generation stage. basically accepts historical data and
 * then throws up a table with the result
 */
public class SummaryMonthlyStory extends MonthlyStory {

	/**
	 * NaN means the value is not computed yet, and getPercentBeat fills it on first use. A result
	 * that is itself NaN, such as 0/0 from an empty series, is recomputed on every call.
	 */
	private double percentBeat = Double.NaN;
	
	public double emitBeta() {
		double beta = beta();
		List list = ListUtil.create("<b title='beta of monthly returns'>Monthly Beta</b>", beta,
				null
		);
		if (hasVars())
			for (double[] var : varScores)
			{
				assert var.length == benchmarkScores.length : var.length
						+ " should have been " + benchmarkScores.length
						+ " for:\n" + ArrayUtil.toString(var);
				// Each variable's beta is taken against the benchmark series, which the assert
				// requires to have the same length.
				list.add(beta(var));
			}

		result.addRow(list);
		return beta;
	}

	public void emitCVar() {
		double[] cvars = cvar(scores);
		assert benchmarkScores != null;
		double[] benchmarkCvars = cvar(benchmarkScores);
		String title = "<b title='conditional value at risk'>Monthly CVaR 5%</b>";
		
		List c = new ArrayList();
		c.add(title);
		// Only element 1 of the cvar result is reported. The strategy and benchmark values are
		// formatted as percents, while the variable values are added as raw doubles.
		c.add(EyeType.Percent.format(cvars[1]));
		c.add(EyeType.Percent.format(benchmarkCvars[1]));
		if (hasVars())
			for (double[] var : varScores) {
				assert var.length == scores.length : var.length
						+ " should have been " + scores.length;
				c.add(cvar(var)[1]);
			}
		result.addRow(c);
	}

	public double getBeta() {
		return beta();
	}

	public double getCvar() {
		return cvar(scores)[1];
	}

	public double getPercentBeat() {
		if (Double.isNaN(percentBeat))
			percentBeat = calcPercentBeat(scores);
		return percentBeat;
	}

	protected double beta() {
		return beta(scores);
	}

	/**
	 * Beta of any series against benchmarkScores, computed by TimeSeriesUtil.
	 */
	protected double beta(double[] s) {
		return TimeSeriesUtil.beta(s, benchmarkScores);
	}

	@Override
	protected boolean checkForVars() {
		return true;
	}

	protected double[] cvar(double[] scores) {
		return TimeSeriesUtil.cvar(scores);
	}

	@Override
	protected void emitReport() {
		// The header is added before the empty check, so a report with no scores still has its
		// columns.
		result.addColumnNames("Monthly, " + emitUpTo(),  "Returns");
		
		if (scores.length == 0)
			return;
		emitBenchmarkColumn();
		emitSummary();

		emitCVar();

		emitBeta();

		emitSharp();

		List b = ListUtil
				.create(("<span title='percentage of months where performance is better than benchmark'> <b>% Outperforms</b></span>"),
						EyeType.Percent
								.format(getPercentBeat()), null);
		if (hasVars())
			for (double[] var : varScores) {

				b.add(percent(calcPercentBeat(var)));
			}
		result.addRow(b);
	}

	private double calcPercentBeat(double[] scores) {
		assert scores.length == benchmarkScores.length : "Scores and Benchmark should have same number of elements";

		assert scores.length == endDates.size() : "Should have as many dates as scores";
		// Example: 12 months with 9 above the benchmark give 9/12·100 = 75. A month equal to the
		// benchmark does not count as beating it.
		int count = scores.length;
		double div = 0;
		for (int i = 0; i < count; i++) {
			double val = scores[i];
			if (val > benchmarkScores[i])
				div++;
		}
		div = div / count;
		div = div * 100.0;
		return div;

	}

	private double calcSharp(double riskFree, int idx) {
		double std = stdDevs.get(idx);
		// A standard deviation below 0.001 yields NaN instead of dividing by a near-zero value.
		if (std < 0.001)
			return Double.NaN;
		// Index 0 is the strategy, 1 is the benchmark and i+2 is variable i, as emitSharp passes
		// them.
		return (avgs.get(idx) - riskFree) / std;
	}

	/**
	 * Emits the monthly Sharpe ratios, using the average monthly risk free
	 * rate over the report range
	 */
	private void emitSharp() {
		double riskFree = FinanceUtil.calcAvgRiskFreeRateMonthly(startRange,
				endRange); 

		// The average is a geometric mean of 1 + rate/100 monthly factors, so subtracting 1 leaves
		// a fraction: 1.002 becomes 0.002.
		riskFree = riskFree - 1; // remove extra 1 +
		List b = ListUtil.create(
				"<b title='Sharpe ratio'>Monthly Sharpe Ratio</b>",
				percent(calcSharp(riskFree, 0)), percent(calcSharp(riskFree, 1)));
		if (hasVars())
			for (int i = 0; i < varCols.size(); i++) {

				b.add(percent(calcSharp(riskFree, i + 2)));
			}
		result.addRow(b);
		
		// The rate is shown with three decimals: 0.002 is printed as 0.200%.
		result.addRowWithNulls("<span title='Avg Monthly return of 1 Year Treasury'><b>Monthly Risk Free</b>",
				NumberUtil.formatDecimal(riskFree * 100.0, 3) + "%");

	}

}
