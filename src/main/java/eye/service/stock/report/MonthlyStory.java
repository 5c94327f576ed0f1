/*
 * Base for reports that walk a time table one month at a time. timeFrameInit sets the first window
 * to the month that ends at endRange rounded down to a month end. Each timeFrameUpdate then moves
 * both ends back one month, so the windows run from the latest month to the earliest. Scores are
 * annualized by compounding them monthly.
 */
package eye.service.stock.report;

import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MonthlyStory extends TimeTableStory {

	public EyeTable report(MonthlyStory g) {
		copy(g);
		return report(g.table);
	}

	@Override
	protected double adjustToAnnual(double score) {
		// Compounds a monthly percent over 12 periods: 1% gives (1.01^12 − 1)·100 ≈ 12.68%.
		return FinanceUtil.monthlyToAnnualRate(score);
	}

	protected void emitMonthRange(int i) {
		String range = DateUtil.monthFormat.format(endDates.get(i));
		String annual = EyeType.Percent.format(scores[i]);

		// With no benchmark column (-1) the row holds only the month and the score. Otherwise the
		// benchmark value and the per-variable values follow.
		if (benchmarkCol == -1) {
			result.addRow(range, annual);
		} else {
			ArrayList c = new ArrayList();
			c.add(range);
			c.add(annual);
			c.add(percent(benchmarkScores[i]));
			emitVarValuesFor(c, i, false);
			result.addRow(c);
		}
	}

	@Override
	protected void timeFrameInit() {
		// The start is exactly one month before the rounded end, so each window spans one whole
		// month.
		curEnd = DateUtil.roundDownToEndOfMonth(endRange);
		curStart = DateUtil.addMonths(curEnd, -1);
	}

	@Override
	protected void timeFrameUpdate() {
		curEnd = DateUtil.addMonths(curEnd, -1);
		curStart = DateUtil.addMonths(curStart, -1);
	}

}
