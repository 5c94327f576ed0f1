/*
 * One-year windows that end at a month end and step back a whole year each time. Since every
 * window is already a year long, adjustToAnnual returns the score unchanged. emitRow writes the
 * score, benchmark and variables for one window.
 */
package eye.service.stock.report;

import eye.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class YearlyStory extends TimeTableStory {

	@Override
	protected double adjustToAnnual(double score) {
		return score;
	}

	@Override
	protected void emitReport() {
	}

	protected void emitRow(String label, int i, boolean isPeriod) {
		double score = scores[i];
		List obj = new ArrayList();
		obj.add(label);
		obj.add(percent(score, isPeriod));
		if (benchmarkCol > -1) {
			obj.add(percent(benchmarkScores[i], isPeriod));
		}
		if (hasVars()) {
			for (double[] var : varScores) {
				obj.add(percent(var[i], isPeriod));
			}
		}
		result.addRow(obj);
	}

	@Override
	protected void timeFrameInit() {
		// The first window ends at the month end on or before endRange and starts 12 months
		// earlier.
		curEnd = DateUtil.roundDownToEndOfMonth(endRange);
		curStart = DateUtil.addMonths(curEnd, -12);
		assert DateUtil.assertIsAboutYear(curStart, curEnd);
	}

	@Override
	protected void timeFrameUpdate() {
		curEnd = DateUtil.addYears(curEnd, -1);
		curStart = DateUtil.addYears(curStart, -1);
		assert DateUtil.assertIsAboutYear(curStart, curEnd);
	}
}
