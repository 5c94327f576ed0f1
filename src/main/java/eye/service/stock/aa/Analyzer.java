/*
 * Compares a set of trades against backtest and factor returns over shared time slices. The
 * constructor collects the distinct position start dates, createTimeSlicesFromScores cuts the
 * score series into slices at those dates, and processPositions then adds each position's weighted
 * price change and factor score into the slice for its start date. Calls must follow that order,
 * since slices is null until the slices are created.
 */
package eye.service.stock.aa;

import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.ObjectUtil;
import eye.util.UserException;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class Analyzer {
  public ArrayList <Date> dates;

  public LinkedHashMap<Date, TimeSlice> slices;

  private EyeTable positions;

  private int posDateCol;

  private int posWeightCol;

  private EyeTable scores;

  private int posStartPriceCol;

  private int posEndPriceCol;

  public Analyzer(EyeTable positions, EyeTable scores) {
    this.positions = positions;
    this.scores = scores;
    posDateCol = positions.findColumn("Start_Date");
    posWeightCol = positions.findColumn("Weight");
    posStartPriceCol = positions.findColumn("Start_Price");
    posEndPriceCol = positions.findColumn("End_Price");
    
    calcSlices();
  }

  public void calcSlices() {
    dates = new ArrayList();
    for (int i = 0; i < positions.size(); i++) {
      Date date = getPosDate(i);
      assert DateUtil.isPure(date);
      // Duplicates are dropped so each start date opens at most one slice.
      if (!dates.contains(date)) {
        dates.add(date);
      }
    }
    dates.sort(null);
  }

  public ArrayList <TimeSlice> createTimeSlicesFromScores() {
    assert dates.size() > 0;
    TimeSlicer finder = new TimeSlicer(dates);
    finder.scores = scores;
    // TimeSlicer removes dates from its list as it works, so it gets a copy and this list stays
    // intact.
    finder.dates = new ArrayList(dates);
    finder.process();
    slices = new LinkedHashMap();
    for (TimeSlice slice : finder.slices) {
      slices.put(slice.firstDate, slice);
    }
    return finder.slices;
  }

  public double getChange(int row) {
    double start = positions.getDouble(row, posStartPriceCol);
    double end = positions.getDouble(row, posEndPriceCol);
    // Ratio of end price to start price: 50 to 55 gives 1.1.
    double change = end / start;
    return change;
  }

  public void processPositions() {
    AAService factorService = AAService.get();
    for (int i = 0; i < positions.size(); i++) {
      Date posDate = getPosDate(i);
      TimeSlice slice = slices.get(posDate);
      // Every position start date was a slice boundary, so a miss means the scores ran out before
      // that slice could be closed.
      if (slice == null) {
        throw new UserException("Sorry, we don't have any data for " + ObjectUtil.format(posDate)
            + " so cannot factor analyze your trades for that period.", true);
      }
      
      double posPerfGeo = getChange(i);
      double weight = positions.getDouble(i, posWeightCol);

      slice.posScore += (weight * posPerfGeo);

      double factorScore = factorService.getFactorScore((String) positions.get(i, 0), slice);
      slice.factorScore += (weight * factorScore);

      slice.posCount++;
    }
    
    for (TimeSlice slice : slices.values()) {
      // The negated test also catches NaN from getFactorScore, and a slice with no positions still
      // has factorScore 0, so the division below never divides by a zero count.
      if (!(slice.factorScore > 0)) {
        throw new UserException("Sorry, we don't have any data for " 
            + DateUtil.format(slice.firstDate, slice.lastDate) +
               " so cannot factor analyze your trades for that period. Range was recorded as " 
              + DateUtil.format(factorService.startRange, factorService.endRange), true);
      }
      // Example: weights 0.5 and 0.5 with changes 1.1 and 0.9 sum to 1.0, and dividing by the
      // count of 2 gives 0.5.
      slice.posScore = slice.posScore / (double) slice.posCount;
      slice.factorScore = slice.factorScore / (double) slice.posCount;
    }
  }

  private Date getPosDate(int i) {
    Date posDate = positions.getDate(i, posDateCol);
    return posDate;
  }

}
