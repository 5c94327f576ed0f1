/*
 * Produces the annualized return, alpha and beta rows of a daily report on top of an
 * AbsoluteDailyStory, whose total returns, var returns and last benchmark value the constructor
 * copies in. calcTimeRows reloads the model's raw values and turns each from geo into percent
 * form, and beta is computed over those daily series. Totals are turned back into geo form before
 * being annualized over startRange to endRange or passed to TimeSeriesUtil.alpha. Alpha and beta
 * are cached in fields that start as NaN, so getBeta only has a value after getAlpha or calcAlpha
 * has run.
 */
package eye.service.stock.report;

import eye.client.yaml.TimeTableModel;
import eye.transfer.EyeTable;
import eye.util.ExceptionUtil;
import eye.util.NumberUtil;
import eye.util.charactoristic.GeoRange;
import eye.util.charactoristic.PercentRange;
import eye.util.collection.ArrayUtil;
import eye.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@PercentRange
public class DailyStory extends TimeTableStory {
    /**
     * These totals are treated as percent values by returnHelper and alpha, which convert them to
     * geo form.
     */
    double totalReturns;
    List<Double> varReturns;
    double benchReturn;

    /**
     * NaN means not yet computed; calcAlpha fills both.
     */
    private double beta = Double.NaN;
    private double alpha = Double.NaN;

    public DailyStory(AbsoluteDailyStory daily) {
        this.totalReturns = daily.getTotalReturns();
        this.varReturns = daily.getVarReturns();
        this.benchmarkCol = daily.benchmarkCol;
        this.benchReturn = daily.benchmarkScores[daily.benchmarkScores.length - 1];
    }

    /**
     * setData runs first so later reads of scores see this model. Alpha and beta rows are added
     * only when there are more than two rows, that is three or more daily values.
     */
    public void appendReport(TimeTableModel model, EyeTable toAddTo) {
        setData(model, null);
        List<Object> row =
                ListUtil.<Object>create("<b title=''>Annualized " +
                        "Returns</b>", returnHelper(totalReturns), returnHelper(benchReturn));
        if (varReturns != null) {
            for (Double score : varReturns) {
                row.add(returnHelper(score));
            }
        }
        toAddTo.addRowWithNulls(row);
        if (scores.length > 2) {
            assert !Double.isNaN(totalReturns) : totalReturns + " should not " +
                    "generate a nan return";
            emitAnnualAlpha(toAddTo);
        }
    }

    @GeoRange
    public double calcAlpha() {

        // Two values pass this check, though appendReport only asks for alpha at three or more.
        if (scores.length < 2) {
            throw new IllegalStateException("Cannot compute alpha with only 1 data point");
        }
        // Beta is stored in the field before alpha is worked out, which is how getBeta gets its
        // value.
        beta = TimeSeriesUtil.beta(scores, benchmarkScores);
        assert !Double.isNaN(beta);
        {
            alpha = alpha(totalReturns, beta);
            assert !Double.isNaN(alpha) : totalReturns + " should not generate a nan alpha";
            return alpha;
        }

    }


    /**
     * Unlike emitAnnualAlpha, puts the beta values in as raw doubles rather than formatted text.
     */
    public void emitAlphaAndBeta(EyeTable toAddTo) {
        double alphaAnnualized;
        double beta;

        {
            // getAlpha must run before the beta field is read, since it is what fills that field.
            alphaAnnualized = getAlpha();
            assert !Double.isNaN(alphaAnnualized);
            beta = this.beta;
        }
        List<Object> betaRow = ListUtil.<Object>create("<b title='Beta Return, using daily Beta " +
                "against " +
                "benchmark '>" +
                "Beta (Daily) " +
                "</b>", beta, null);
        List<Object> alphaRow = ListUtil.<Object>create("<b title='Annual Alpha Returns, using " +
                "Daily Beta " +
                "against benchmark and 1y treasury for risk free calculation'>Annualized Alpha</b>",
                NumberUtil.formatAsPercent(alphaAnnualized), null);

        if (hasVars()) {
            // varReturns and varScores are walked in step, both in varCols order, so varReturns
            // needs at least as many entries as there are var series.
            Iterator<Double> i = varReturns.iterator();
            for (double[] score : varScores) {
                assert score.length == benchmarkScores.length : score.length + " should have been " + benchmarkScores.length +
                        " for:\n" + ArrayUtil.toString(score);

                {
                    // The local beta is overwritten for each var; the strategy's beta is already
                    // in betaRow.
                    beta = TimeSeriesUtil.beta(score, benchmarkScores);
                }
                betaRow.add(beta);

                double alpha2 = alpha(i.next(), beta);
                alphaRow.add(NumberUtil.formatAsPercent(alpha2));
            }
        }

        toAddTo.addRowWithNulls(betaRow);
        toAddTo.addRowWithNulls(alphaRow);
    }

    /**
     * Computes on the first call and returns the cached value after that.
     */
    public double getAlpha() {
        if (Double.isNaN(alpha)) {
            return calcAlpha();
        } else {
            return alpha;
        }
    }

    public double getBeta() {
        return beta;
    }

    public EyeTable report(DailyStory daily) {
        copy(daily);
        return report(daily.table);

    }

    @SuppressWarnings({"RefusedBequest", "ProhibitedExceptionThrown", "InstanceMethodNamingConvention"})
    @Override
    protected double adjustToAnnual(double in) {
        throw ExceptionUtil.throwUnsupported();
    }

    /**
     * Unlike the AbsoluteDailyStory version, reads raw cell values, converts each to percent form,
     * and leaves varScores untouched when there are no vars.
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
        }
        for (int x = 0; x < count; x++) {
            Double next = (Double) model.getRawValueAt(x, columnIndex);
            scores[x] = NumberUtil.toPercentFromGeo(next);
            benchmarkScores[x] = NumberUtil.toPercentFromGeo((Double) model.getRawValueAt(x,
                    benchmarkCol));
            startDates.add(new Date((Long) model.getValueAt(x, 0)));
            if (hasVars()) {
                int y = 0;
                for (Integer varCol : varCols) {
                    double[] array = varScores.get(y++);
                    array[x] = NumberUtil.toPercentFromGeo((Double) model.getRawValueAt(x, varCol));
                    assert !Double.isNaN(array[x]) : model.getRawValueAt(x, varCol) + " is nan from " +
                            startDates.get(startDates.size() - 1);
                }
            }
        }
        assert startDates.size() == scores.length;
        return count;
    }

    protected boolean checkForVars() {
        return true;
    }

    @GeoRange
    protected double convertToAnnualFromTotal(double in) {
        return FinanceUtil.adjustToAnnual(startRange, endRange, in);
    }

    /**
     * Only sets up the headers; the rows come from appendReport.
     */
    protected void emitReport() {
        result.addColumnNames("Summary", "Returns");
        emitBenchmarkColumn();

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
     * table must be a TimeTableModel, whose first and last dates bound the period; both returns go
     * from percent to geo form before the call.
     */
    private double alpha(double totalReturn, double beta) {
        TimeTableModel model = (TimeTableModel) table;
        return TimeSeriesUtil.alpha(beta, new Date(model.getFirstDate().longValue()),
                new Date(model.getLastDate().longValue()),
                NumberUtil.toGeoFromPercent(totalReturn),
                NumberUtil.toGeoFromPercent(benchReturn));
    }

    private void emitAnnualAlpha(EyeTable toAddTo) {
        double alphaAnnualized;
        double beta;

        // Must come before this.beta is read below, since getAlpha is what fills it; the beta row
        // is added ahead of the alpha row.
        alphaAnnualized = getAlpha();
        assert !Double.isNaN(alphaAnnualized);

        List<Object> alphaRow =
                ListUtil.<Object>create("<b title='Annual Alpha Returns, using Daily Beta against benchmark and 1y treasury for risk free calculation'>Annualized Alpha</b>",
                        NumberUtil.formatAsPercent(alphaAnnualized), null);
        List<Object> betaRow = ListUtil.<Object>create("<b title='Daily Beta Returns, note this " +
                "will be slightly different then monthly beta returns'>Daily Beta</b>", NumberUtil.formatDecimal(
                this.beta), null);

        if (hasVars()) {
            Iterator<Double> i = varReturns.iterator();
            for (double[] score : varScores) {
                assert score.length == benchmarkScores.length : score.length + " should have been " + benchmarkScores.length +
                        " for:\n" + ArrayUtil.toString(score);
                {
                    beta = TimeSeriesUtil.beta(score, benchmarkScores);
                }
                alphaRow.add(NumberUtil.formatAsPercent(alpha(i.next(), beta)));
                betaRow.add(NumberUtil.formatDecimal(beta));
            }
        }

        toAddTo.addRowWithNulls(betaRow);
        toAddTo.addRowWithNulls(alphaRow);
    }

    @GeoRange
    private String formatTotalAsAnnual(double in) {
        String nakedString = NumberUtil.formatGeoAsPercent(convertToAnnualFromTotal(in));
        return emitAnnualized(nakedString);
    }

    /**
     * Takes a percent-form total, converts it to geo, annualizes it and formats the result as a
     * percent.
     */
    private String returnHelper(double total) {
        String nakedString = NumberUtil.formatGeoAsPercent(convertToAnnualFromTotal
                (NumberUtil.toGeoFromPercent(total)));

        return emitAnnualized(nakedString);
    }
}
