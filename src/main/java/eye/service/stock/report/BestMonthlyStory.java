package eye.service.stock.report;

import java.util.Arrays;

public class BestMonthlyStory extends MonthlyStory {
    protected boolean checkForVars() {
        return true;
    }

    protected void emitReport() {
        result.addColumnNames("Best Months", "Returns(Monthly)");
        emitBenchmarkColumn();

        double[] sorted = getSortedScores();
        // The loop runs down to min inclusive, so at most the top five months are emitted; with five
        // scores, indexes 4 down to 0 are used.
        int min = Math.max(0, sorted.length - 5);

        // Works on a copy, so getTimedIndex can change it while matching equal scores without
        // touching scores.
        double[] copy = Arrays.copyOf(scores, scores.length);
        for (int x = sorted.length - 1; x >= min; x--) {
            double best = sorted[x];
            emitMonthRange(getTimedIndex(best, copy));
        }
    }
}
