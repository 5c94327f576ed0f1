/*
 * Static helpers that move between percent returns, growth factors (1 plus the fraction) and plain
 * fractional returns, and that compute risk figures from them: beta as covariance over index
 * variance, alpha from annualized percent returns, the largest peak-to-trough drawdown with its
 * dates, the 5th percentile with the mean of the tail below it, and the chained growth over a date
 * window found with findIndex. No state is shared between calls.
 */
package eye.service.stock.report;

import eye.util.DateUtil;
import eye.util.charactoristic.GeoRange;
import eye.util.charactoristic.PercentRange;
import eye.util.collection.ArrayUtil;
import eye.util.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.stat.correlation.Covariance;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class TimeSeriesUtil {

  public static double[] adjustPercentToGeo(double[] v) {
    // turn percent into a geometric series
    ArrayRealVector av = new ArrayRealVector(v);
    // The vector works on its own copy of the input, so the caller's array is left unchanged; 5
    // becomes 0.05 and then 1.05, and -20 becomes 0.8.
    av.mapDivideToSelf(100);
    av.mapAddToSelf(1);
    return av.getDataRef();
  }

  public static double alpha(double beta, Date start, Date end,
      @GeoRange double stockRet, @GeoRange double indexRet) {
    // The risk-free return is computed for the same start and end window as the other two returns
    // and then handed to the overload below.
    double riskFree = FinanceUtil.calcInterest(start, end);
    return alpha(beta, start, end, stockRet, indexRet, riskFree);
  }

  @GeoRange
  public static double alpha(double beta, Date start, Date end,
      double stockRet, double indexRet, double riskFree) {
    if (Log.isFine("data.analysis"))
      Log.fine("\nReturn :" + stockRet + "\nRisk Free Return: " + riskFree
          + "\nBench Return: " + indexRet + "\nBeta: " + beta, "data.analysis");

    // All three values are annualized over the same window before any are turned into percent, so
    // the subtraction below compares figures on one scale.
    riskFree = FinanceUtil.adjustToAnnual(start, end, riskFree);
    stockRet = FinanceUtil.adjustToAnnual(start, end, stockRet);
    indexRet = FinanceUtil.adjustToAnnual(start, end, indexRet);
    if (Log.isFine("data.analysis"))
      Log.fine("\nAnnual Return :" + stockRet + "\nAnnual Risk Free: "
          + riskFree + "\nAnnual Bench: " + indexRet, "data.analysis");

    riskFree = FinanceUtil.convertGeoToPercent(riskFree);
    stockRet = FinanceUtil.convertGeoToPercent(stockRet);
    indexRet = FinanceUtil.convertGeoToPercent(indexRet);
    if (Log.isFine("data.analysis"))
      Log.fine("\nPercent Return :" + stockRet + "\nPercent Risk Free: "
          + riskFree + "\nPercent Bench: " + indexRet, "data.analysis");

    // Excess stock return minus beta times excess index return; for example stock 12, risk free 2,
    // index 8 and beta 1.5 give 10 - 6 * 1.5 = 1.
    double a = stockRet - riskFree - (indexRet - riskFree) * beta;

    if (Log.isConfig("data.analysis"))
      Log.config("\nReturn :" + stockRet + "\nRisk Free Return: " + riskFree
          + "\n bench Return: " + indexRet + "\nBeta: " + beta + "\nAlpha:" + a,
          "data.analysis");

    return a;
  }

  @PercentRange
  public static double beta(double[] al, double[] adjustedIndex) {
    // Commons Math covariance rejects arrays shorter than two, so such input gives NaN instead.
    if (al.length < 2) {
      return Double.NaN;
    }

    Covariance cc = new Covariance();
    double covariance = cc.covariance(al, adjustedIndex);
    assert !Double.isNaN(covariance) : " \ntarget:" + Arrays.toString(al)
        + " vs \n bench: " + Arrays.toString(adjustedIndex);
    // A flat index has both zero covariance and zero variance, so returning here also avoids the
    // 0/0 division below.
    if (covariance == 0)
      return 0;

    Variance varianceCalculator = new Variance();
    double variance = varianceCalculator.evaluate(adjustedIndex);
    assert !Double.isNaN(variance);
    // Covariance and Variance both use the n-1 correction by default, so it cancels out of the
    // ratio; a covariance of 2 over a variance of 4 gives a beta of 0.5.
    double beta = (covariance / variance);

    return beta;
  }

  public static PeriodScore calcMaxDrawDown(ArrayList<Date> dates,
      double[] percentDraws) {
    if (percentDraws.length < 2) {
      return null;
    }
    int maxEnd = -1;
    int maxStart = -1;
    int startI = -1;
    assert dates.size() == percentDraws.length : " dates(" + dates.size()
        + ") should equal values(" + percentDraws.length + ")";
    // Starting both at the lowest double makes the first value the peak and lets the first
    // drawdown always be recorded.
    double maxDrawdown = -Double.MAX_VALUE;
    double peak = -Double.MAX_VALUE;
    for (int i = 0; i < percentDraws.length; i++) {
      double current = percentDraws[i];
      // Only a strictly higher value starts a new peak; a value equal to the peak goes to the else
      // branch with a drawdown of 0.
      if (current > peak) {
        peak = current;
        startI = i;
      } else {
        // Values are cumulative percent returns, so the loss is measured between the levels 100 +
        // value; a peak of 20 and a current value of -4 give (96 / 120 - 1) * -100 = 20. With >=,
        // a later equal drawdown replaces an earlier one.
        double drawdown = -1
            * (((100.0d + current) / (100.0d + peak)) - 1)
            * 100.0;
        if (drawdown >= maxDrawdown) {
          maxDrawdown = drawdown;
          maxStart = startI;
          maxEnd = i;
        }
      }
    }
    // This stays -1 only when every value was a new peak, so a series that only rises gives null.
    if (maxEnd == -1) {
      return null;
    }
    PeriodScore ds = new PeriodScore(maxDrawdown, dates.get(maxStart),
        dates.get(maxEnd));
    return ds;
  }

  /** returns the 5th percentile and the CVaR below it */
  public static double[] cvar(double[] mat) {
    assert mat != null;
    Percentile perc = new Percentile();
    // The tail holds every value at or below the 5th percentile, ties included, and its mean is
    // the CVaR. The percentile is returned as it is, but the CVaR is returned as a positive loss,
    // cut to zero when the tail mean is not negative: p = -6 and a tail mean of -8 give {-6, 8}.
    // Empty input gives NaN for both.
    perc.setQuantile(5);
    double p = perc.evaluate(mat);
    ArrayList<Double> tail = new ArrayList();

    for (double v : mat) {
      if (v <= p) {
        tail.add(v);
      }
    }
    double[] tailsMat = ArrayUtil.toDoubleArray(tail);
    Mean mean = new Mean();
    double c = mean.evaluate(tailsMat);
    double p1 = Math.min(p, 0) * -1;
    double c2 = Math.min(c, 0) * -1;
    return new double[] { p, c2 };
  }

  public static double[] divideBy100(double[] bb) {
    // Same copying as adjustPercentToGeo but without adding 1, so 5 becomes 0.05.
    ArrayRealVector av = new ArrayRealVector(bb);
    av.mapDivideToSelf(100);
    return av.getDataRef();
  }

  public static double findChange(double[] vector, List<Date> dates,
      Date start, Date end) {
    assert DateUtil.isPure(start);
    // Each date is mapped to the first index at or after it, and the vector is read as growth
    // factors to multiply: 1.1 and 0.9 give 0.99. When both dates map to the same index the result
    // is 0, and an end index below the start index leaves the loop empty and returns 1.
    int startIdx = findIndex(dates, start);
    int endIdx = findIndex(dates, end);
    // The product covers startIdx up to one before the end date's index.
    if (startIdx == endIdx)
      return 0;
    double total = 1;
    for (int i = startIdx; i < endIdx; i++) {
      double value = vector[i];
      total *= value;
    }
    return total;
  }

  public static int findIndex(List<Date> dates, final Date date) {
    // Both the target and each list entry must already equal DateUtil.getPure of themselves. The
    // loop returns the first index whose date is not before the target, and dates.size() if there
    // is none; with Jan 1, Feb 1 and Mar 1, Jan 15 gives 1 and Apr 1 gives 3.
    assert date.getTime() == DateUtil.getPure(date).getTime();
    assert date != null : "Why are we trying to find a null date?";
    for (int i = 0; i < dates.size(); i++) {
      Date d = dates.get(i);
      assert d.getTime() == DateUtil.getPure(d).getTime();
      assert d != null : "Why is there no date on line " + i;
      if (d.equals(date))
        return i;
      else if (d.after(date))
        return i;
    }
    return dates.size();
  }

  public static double[] geoToReturn(double[] geo) {
    ArrayRealVector av = new ArrayRealVector(geo);
    // The reverse of the +1 in adjustPercentToGeo, without the percent scaling: 1.05 becomes 0.05.
    av.mapSubtractToSelf(1);
    return av.getDataRef();
  }

  public static double std(double[] prices) {
    // Commons Math gives the n-1 sample deviation by default, so a single value gives 0 and an
    // empty array gives NaN.
    StandardDeviation sd = new StandardDeviation();
    double dev = sd.evaluate(prices);
    return dev;
  }
}
