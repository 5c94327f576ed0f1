/*
 * Holds one period's compounded growth factors from the backtest, the positions and the factors,
 * and prints each one as a percentage.
 */
package eye.service.stock.aa;

import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.PrettyPrintable;
import eye.util.charactoristic.GeoRange;

import java.util.Date;

/** 
 *  | == backtest  == |
 *   
 *    | === positions === |
 */
class TimeSlice implements PrettyPrintable, Cloneable {
  public Date firstDate;
  public Date lastDate;
  
  /**
   * Scores are growth factors where 1.0 means no change, which is why formatScore converts them
   * with toPercentFromGeo before printing.
   */
  @GeoRange
  public double backtestScore;
  
  @GeoRange
  public double posScore;
  
  @GeoRange
  public double factorScore;
  
  /**
   * Number of positions added to the slice; Analyzer divides by it to get the averages.
   */
  public int posCount;


  public void toPrettyString(String indent, StringBuilder buf) {
    buf.append(indent).append(toString());
  }


  public String toString() {
    return DateUtil.format(firstDate, lastDate) + ":backtest(" 
          + formatScore(backtestScore) + " from pos("
          + formatScore(posScore) + ")  from factors(" + formatScore(factorScore) + ")";
  }

  public void validate() {
  }

  private String formatScore(double score) {
    score = NumberUtil.toPercentFromGeo(score);
    return NumberUtil.formatAsPercent(score);
  }


}
