/*
 * Splits a date-ordered score series of date and growth-factor rows into TimeSlices at the given
 * boundary dates, multiplying each slice's factors into backtestScore. Set scores and dates, then
 * call process once, since it uses up the dates list.
 */
package eye.service.stock.aa;

import eye.transfer.EyeTable;
import eye.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class TimeSlicer {
  public EyeTable scores;
  public ArrayList <Date>dates;
  public ArrayList<TimeSlice> slices = new ArrayList();

  private Date startSlice;

  private Date endSlice;

  private long lastDate;

  private double gainLoss;

  public TimeSlicer(ArrayList <Date>dates) {
    this.dates = dates;
  }

  public void finishSlice() {
    TimeSlice slice = new TimeSlice();
    slice.firstDate = startSlice;
    slice.lastDate = new Date(lastDate);
    slice.backtestScore = gainLoss;
    assert startSlice.getTime() <= lastDate : DateUtil.format(startSlice, slice.lastDate);
    slices.add(slice);
  }

  public void process() {
    setupNewSlice();

    for (int i = 0; i < scores.getRowCount(); i++) {
      long date = (Long) scores.get(i, 0);

      if (lastDate == 0) {
        lastDate = date;
      }

      // Example: boundaries Jan1 and Jan3 with rows Jan1 1.01, Jan2 1.02, Jan3 0.99 close
      // Jan1–Jan2 at 1.0302, and Jan3 starts a new slice at 0.99.
      if (endSlice != null && endSlice.getTime() <= date) {

        finishSlice();
        setupNewSlice();
        // Skips boundaries that contain no rows, leaving one-day slices with a gain of 1.
        while (endSlice != null && endSlice.getTime() <= date) {
          finishSlice();
          setupNewSlice();
        }
        double value = scores.getDouble(i, 1);
        gainLoss *= value;

      } else {
        double value = scores.getDouble(i, 1);
        gainLoss *= value;
        lastDate = date;
      }
    }

    // The last slice is closed at the final row's date, and only when it starts on or before that
    // date.
    Date lastRowDate = scores.getDate(-1, 0);
    if (startSlice.getTime() <= lastRowDate.getTime()) {

      lastDate = lastRowDate.getTime();
      finishSlice();
    }
  }

  public void setupNewSlice() {
    // Throws if the list is empty; each boundary becomes a slice start and the following one its
    // end, so rows dated before the first boundary also fall into the first slice.
    startSlice = dates.remove(0);

    endSlice = null;
    if (dates.size() > 0) {
      endSlice = dates.get(0);
    }
    lastDate = startSlice.getTime();
    gainLoss = 1;
  }
}
