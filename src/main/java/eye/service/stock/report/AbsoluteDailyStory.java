/*
 * Builds the summary rows of a daily report from a time table whose value columns hold running
 * totals. calcTimeRows copies the strategy, benchmark and each var column into parallel double
 * arrays and the dates into startDates, and every report method reads those arrays. The total
 * return of a series is its last value, and drawdowns are found over the whole series against
 * startDates. DailyStory later reads this state through getTotalReturns, getVarReturns and
 * benchmarkScores.
 */
package eye.service.stock.report;

import eye.client.yaml.TimeTableModel;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AbsoluteDailyStory extends TimeTableStory {
    public AbsoluteDailyStory() {
    }

    /**
     * Copies only the range and column settings; varCols ends up as the same list instance as the
     * source's, so a change to one list shows in both.
     */
    public AbsoluteDailyStory(TimeTableStory story) {
        this.startRange = story.startRange;
        this.endRange = story.endRange;
        this.benchmarkCol = story.benchmarkCol;
        this.varCols = story.varCols;
    }

    /**
     * The label is taken from the dates in the first and last rows of table, so table needs at
     * least one row. Strategy goes in slot 1, benchmark in slot 2 and vars from slot 3 in
     * varScores order. The total-returns row is added before the drawdown row even though the
     * drawdown row is built first.
     */
    public void addRows(EyeTable toAddTo) {

        Date start = DateUtil.toDate(table.getValueAt(0, 0));
        Date end = DateUtil.toDate(table.getValueAt(table.getRowCount() - 1, 0));
        toAddTo.setLabel(0, "Close on " + DateUtil.format(start, end));

        Object[] row = new Object[toAddTo.getColumnCount()];
        row[0] = "<b title='Largest peak to value loss. ex. 20% means that from a peak, the portfolio lost 20%'>Drawdown</b>";
        PeriodScore dd = calcMaxDrawDown(scores);
        // A null PeriodScore means no drawdown was found, shown as None.
        if (dd == null) {
            row[1] = "None";
        } else {
            row[1] = dd.toString();
        }
        dd = calcMaxDrawDown(benchmarkScores);
        if (dd == null) {
            row[2] = "None";
        } else {
            row[2] = dd.toString();

        }
        if (hasVars()) {
            int x = 3;
            for (double[] score : varScores) {
                dd = calcMaxDrawDown(score);
                row[x++] = dd == null ? "None" : dd.toString();
            }
        }
        emitTotalReturns(toAddTo);
        toAddTo.addRow(row);
    }

    public void appendReport(TimeTableModel model, EyeTable toAddTo) {
        setData(model, null);
        addRows(toAddTo);
    }

    public PeriodScore calcMaxDrawDown(double[] in) {
        return TimeSeriesUtil.calcMaxDrawDown(startDates, in);
    }

    public EyeTable createHighlightsTable() {
        result.addColumnNames("", "Returns");
        emitBenchmarkColumn();
        return result;
    }

    public double getDrawdown() {
        PeriodScore dd = TimeSeriesUtil.calcMaxDrawDown(startDates, scores);
        if (dd == null) {
            return Double.NaN;
        }
        return dd.result;
    }

    /**
     * Scores are running totals, so the last one is the whole-period return: for scores 0.0, 0.05,
     * 0.12 this gives 0.12.
     */
    public double getTotalReturns() {
        if (scores.length == 0) {
            return Double.NaN;
        }
        return scores[scores.length - 1];
    }

    /**
     * Gives each var's last value in varCols order, or null when there are no vars; DailyStory's
     * constructor reads this.
     */
    public List<Double> getVarReturns() {
        if (hasVars()) {
            int x = scores.length - 1;
            List<Double> returns = new ArrayList<Double>();
            for (double[] score : varScores) {
                returns.add(score[x]);
            }
            return returns;
        }
        return null;
    }

    public EyeTable report(AbsoluteDailyStory daily) {
        copy(daily);
        return report(daily.table);
    }

    @SuppressWarnings({"RefusedBequest", "ProhibitedExceptionThrown", "InstanceMethodNamingConvention"})
    @Override
    protected double adjustToAnnual(double in) {
        throw ExceptionUtil.throwUnsupported();
    }

    /**
     * startDates is appended to rather than replaced, so it must be empty beforehand for the
     * closing assert to hold. Each read cell is unboxed, so a null score, benchmark, var or
     * column-0 date cell throws.
     */
    protected int calcTimeRows(TimeTableModel model) {

        int count = model.getRowCount();
        scores = new double[count];
        benchmarkScores = new double[count];
        if (hasVars()) {
            varScores = new ArrayList<double[]>();
            for (int x = 0; x < varCols.size(); x++) {
                varScores.add(new double[scores.length]);
            }
        } else {
            // Null marks the no-vars case for emitTotalReturns, which tests varScores rather than
            // hasVars.
            varScores = null;
        }

        for (int x = 0; x < model.getRowCount(); x++) {
            Double next = (Double) model.getValueAt(x, columnIndex);
            scores[x] = next;
            benchmarkScores[x] = (Double) model.getValueAt(x, benchmarkCol);
            startDates.add(new Date((Long) model.getValueAt(x, 0)));
            if (varScores != null) {
                int y = 0;
                for (Integer varCol : varCols) {
                    varScores.get(y++)[x] = (Double) model.getValueAt(x, varCol);
                }
            }
        }
        assert startDates.size() == scores.length;
        return count;
    }

    protected boolean checkForVars() {
        return true;
    }

    protected void emitReport() {
        result.addColumnNames("Summary", "Returns");
        emitBenchmarkColumn();
        addRows(result);
    }


    protected boolean includeAllVars() {
        return false;
    }

    protected void timeFrameInit() {
    }

    protected void timeFrameUpdate() {

    }

    protected boolean useTypedVars() {
        return false;
    }

    /**
     * On empty scores only the strategy and benchmark slots get a placeholder and var slots are
     * left out.
     */
    private void emitTotalReturns(EyeTable table) {
        int x = scores.length - 1;
        if (scores.length == 0) {
            table.addRow("<b>Total Returns </b>", "Not Available", "Not Available");
            return;
        }
        List<Object> row = ListUtil.<Object>create("<b>Total Returns</b>",
                percent(scores[x]),
                percent(benchmarkScores[x]));
        if (varScores != null) {
            for (double[] score : varScores) {
                row.add(percent(score[x]));
            }
        }
        table.addRow(row);
    }
}
