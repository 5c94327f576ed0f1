/*
 * Lists every month as one row: from date, to date, strategy return, benchmark return, then that
 * month's var values.
 */
package eye.service.stock.report;

import eye.transfer.EyeType;

import java.util.ArrayList;
import java.util.List;

public class AllMonthsStory extends MonthlyStory {
    protected boolean checkForVars() {
        return true;
    }

    protected void emitReport() {
        addColumns();
        emitBenchmarkColumn();
        assert scores.length == benchmarkScores.length : scores.length + " and " + benchmarkScores.length +
                " should match";

        // startDates and endDates are read at the same x as scores, so each must hold at least as
        // many entries.
        for (int x = 0; x < scores.length; x++) {
            ArrayList<Object> row = new ArrayList<Object>();

            double month = scores[x];
            double month2 = benchmarkScores[x];
            row.add(startDates.get(x));
            row.add(endDates.get(x));
            row.add(month);
            row.add(month2);
            emitVarValuesFor(row, x, false);

            result.addRow(row);

        }
    }

    public void addColumns() {
        result.addColumnNames("From", "To", "Monthly Returns");
        // Four types are set against three names; the fourth matches the benchmark value carried
        // in each row's fourth slot.
        result.addColumnTypes(EyeType.Date, EyeType.Date, EyeType.Percent, EyeType.Percent);
    }

    protected boolean includeAllVars() {
        return true;
    }

    protected boolean useTypedVars() {
        return true;
    }
}
