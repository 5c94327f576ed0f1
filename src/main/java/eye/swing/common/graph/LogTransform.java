/*
 * Maps chart values to a base-10 log scale shifted by 100 so values down to -100 can be plotted.
 * transform gives log10(x + 100) and inverseTransform gives 10^y - 100, so 0 maps to 2 and back to
 * 0. main round-trips a range of values through both and throws on a mismatch.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.model.InvertibleTransform;

import eye.service.ServiceEnv;
import eye.util.NumberUtil;

class LogTransform implements InvertibleTransform<Double> {

  private boolean negativeWarning;

  public LogTransform() {
  }

  public static void main(String... strings) {
    LogTransform log = new LogTransform();
    for (double i = -4000; i < 2000; i += .1) {
      double t = log.transform(i);
      double t1 = log.inverseTransform(t);
      if (!NumberUtil.equal(i, t1)) {
        throw new RuntimeException(i + " did not transform correctly, answer was " + i + "->" + t + " -> " + t1);
      }
    }
  }

  @Override
  public Double inverseTransform(Double y) {
    return Math.pow(10, y) - 100;
  }

  @Override
  public Double transform(Double x) {
    // Null, NaN or values below -100 map to 0.0, which inverts to -99. The report is made only
    // once per instance.
    if (x == null || x < -100 || x.isNaN()) {
      if (!negativeWarning) {
        negativeWarning = true;
        ServiceEnv.report("When using log scale, negative numbers below -100 are rounded up to -100");
      }
      return 0.0;
    }
    return Math.log10(x + 100);
  }

}
