/*
 * Builds a percentile table of monthly returns. Each row is one percentile and holds the
 * strategy's value, the benchmark's value when a benchmark column exists, and one value per
 * variable series. The number of percentiles depends on how many months there are: 20 or fewer
 * give 5 rows, 21 to 29 give 9, and 30 or more give 11.
 */
package eye.service.stock.report;

import eye.transfer.EyeType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class PercentileMonthlyStory extends MonthlyStory {

	@Override
	protected boolean checkForVars() {
		return true;
	}

	// note expects score to be monthly
	@Override
	protected void emitReport() {
		init();
		result.addColumnNames("Percentile",  "Returns (Monthly)");
		result.addColumnDescription("Percentile", "1% = Worst 1% of all months are equal or below <br> 99% = Best 1% of all months are equal or above<br> Distributed over " + scores.length + " months");
		emitBenchmarkColumn();
		result.addColumnTypes( EyeType.String,EyeType.String, EyeType.String);


		// init percs

		Percentile sperc = new Percentile();
		// bperc stays null without a benchmark, and every later use checks the same benchmarkCol
		// condition.
		Percentile bperc = null;
		if (benchmarkCol > -1) {
			bperc = new Percentile();
			bperc.setData(benchmarkScores);
		}
		sperc.setData(scores);

		Percentile[] vperc = null;
		if (hasVars()) {
			vperc = new Percentile[varCols.size()];
			for (int i = 0; i < varScores.size(); i++) {
				Percentile p = new Percentile();
				// A variable series that is mostly zero is ranked without its zeros. For example,
				// 10 values with 6 zeros are ranked on the 4 nonzero ones, while a series with
				// exactly 5 zeros out of 10 keeps all of them.
				double[] vals = FinanceUtil.removeZerosIfMoreThenHalf(varScores
						.get(i));
				p.setData(vals);
				vperc[i] = p;
			}
		}

		double[] vals;
		// Example: 24 months fall into the middle band, giving 9 percentile rows.
		if (scores.length <= 20) {
			vals = new double[] { 1, 25, 50, 75, 99 };
		} else if (scores.length < 30) {
			vals = new double[] { 1, 5, 10, 25, 50, 75, 90, 95, 99 };
		} else {
			vals = new double[] { 1, 3, 5, 10, 25, 50, 75, 90, 95, 97, 99 };
		}

		for (double perc : vals) {
			sperc.setQuantile(perc);
			List c = new ArrayList();
			// The percentile itself is added as a raw number, and each return is formatted with
			// percent.
			c.add(perc);
			c.add(percent(sperc.evaluate()));
			if (benchmarkCol > -1) {
				bperc.setQuantile(perc);
				c.add(percent(bperc.evaluate()));
			}
			if (hasVars()) {
				for (Percentile vp : vperc) {
					vp.setQuantile(perc);
					c.add(percent(vp.evaluate()));
				}
			}

			result.addRow(c);
		}

	}


}
