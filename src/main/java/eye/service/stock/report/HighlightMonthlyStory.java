/*
 * Builds a short monthly table: a benchmark column, an annualized geometric-average row and a
 * standard-deviation row, then a 5% CVaR row and a beta row. It relies on the cvar and beta
 * helpers it inherits from SummaryMonthlyStory and adds no per-variable columns.
 */
package eye.service.stock.report;

import eye.transfer.EyeType;

import org.apache.commons.math3.stat.descriptive.moment.GeometricMean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class HighlightMonthlyStory extends SummaryMonthlyStory {

	@Override
	public void emitReport() {
		result.addColumnNames("Monthly",  "Returns");

		emitBenchmarkColumn();
		emitGeoSummaryRow("<b>Average</b>, Annualized ", new GeometricMean(), true);
		emitSummaryRow("<b>Standard Deviation</b>", new StandardDeviation());

		// Only element 1 of each cvar result is shown, for the strategy and the benchmark alike.
		double[] scor = cvar(scores);
		assert benchmarkScores!=null;
		double[] lilB = cvar(benchmarkScores);
		result.addRow(
			"<b title='conditional value at risk'>Monthly CVaR 5%</b>", 
				EyeType.Percent.format(scor[1]), 
				EyeType.Percent.format(lilB[1])
				 );
		// The benchmark cell of the beta row is passed null.
		result.addRow("<b title='beta of monthly returns'>Monthly Beta</b>", beta(), null);
	}
}
