/*
 * Emits rows for up to four months, taken in order from getSortedScores, and maps each value back
 * to its month with getTimedIndex.
 */
package eye.service.stock.report;

import java.util.Arrays;

public class WorstMonthlyStory extends MonthlyStory {

	@Override
	protected boolean checkForVars() {
		return true;
	}

	@Override
	protected void emitReport() {
		result.addColumnNames("Worst Months", "Returns(Monthly)");
		emitBenchmarkColumn();
		double[] readonlyDev = getSortedScores();
		int number = Math.min(4, readonlyDev.length);
		// getTimedIndex writes NaN into the array it is given, so it works on this copy and scores
		// stays intact.
		double[] dev = Arrays.copyOf(scores, scores.length);
		for (int i = 0; i < number; i++) {
			double nextDev = readonlyDev[i];
			int month = getTimedIndex(nextDev, dev);
			emitMonthRange(month);
		}
	}
}
