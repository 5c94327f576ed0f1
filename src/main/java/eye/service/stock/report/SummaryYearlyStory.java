/*
 * Emits a yearly table with one row per period, built from startDates and endDates. Each row holds
 * the year range, the score, the benchmark score, the per-variable values and the risk-free
 * interest over the same dates. When there are no scores it returns before adding any headers.
 */
package eye.service.stock.report;

import eye.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryYearlyStory extends YearlyStory {

	@Override
	protected boolean checkForVars() {
		return true;
	}

	@Override
	protected void emitReport() {
		init();
		
		if (scores.length == 0)
			return;
		result.addColumnNames(
				emitUpTo(),  "Returns");
		// The benchmark header is the source table's label at benchmarkCol.
		result.addColumnNames( table.getColumnLabel(benchmarkCol));

		if (hasVars())
			emitVarHeaders();
		// Risk Free comes last, after any variable headers, which matches the order of the cells
		// in emitRowWithRiskFree.
		result.addColumnNames("Risk Free");

		for (int i = 0; i < startDates.size(); i++) {
			emitRowWithRiskFree(i);
		}
	}

	protected void emitRowWithRiskFree(int idx) {
		double score = this.scores[idx];

		Date sd = (Date) this.startDates.get(idx);
		Date ed = (Date) this.endDates.get(idx);

		double bscore = benchmarkScores[idx];

		String draw = DateUtil.formatYearRange(sd, ed);

		// The risk-free interest is computed over the same start and end dates as the row's score.
		double rf = TableReportService.calcRiskFreeInterest(sd, ed);

		ArrayList c = new ArrayList();
		c.add(draw);
		c.add(percent(score, true));
		c.add(percent(bscore, true));
		emitVarValuesFor(c, idx, true); 
		c.add(percent(rf, false));

		result.addRow(c);

	}

	/**
	 * Builds a short text giving the number of scores and the report's date range.
	 */
	protected String toPrettyScore() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nSize:" + scores.length);
		sb.append(" Range:" + DateUtil.format(startRange, endRange));
		return sb.toString();
	}
}
