package eye.vodel.common;

import com.jidesoft.chart.util.Pair;

import eye.util.DateUtil;
import eye.util.ObjectUtil;
import eye.vodel.HasValueVodel;
import eye.vodel.event.ValueChangeEvent;

import java.util.Date;

/**
 * Tracks a pair of dates (begin and end) held by two DateBoxVodels, optionally bounded by a data range held by two
 * further, never rendered DateBoxVodels.
 */
public class DateRangeVodel extends HasValueVodel<Pair<Date, Date>> {

	public boolean allowSingleDay = true;

	// label to use for the back/forward button
	private String backLabel;

	private String forwardLabel;

	public boolean supportsSingleDay = true;

	public String updateArgs;

	public DateBoxVodel dataLow, dataHigh;

	public final DateBoxVodel low;

	public final DateBoxVodel high;

	public DateRangeVodel() {
		this(new DateBoxVodel("begin-date", DateUtil.getPureDate()), new DateBoxVodel("end-date", DateUtil.getPureDate()));

	}

	public DateRangeVodel(DateBoxVodel lowBox, DateBoxVodel highBox) {
		setLocal(true);
		low = add(lowBox);
		high = add(highBox);
		// When the user edits the begin box, its new date is taken, the box is reverted to the old
		// date, and the pair then goes through setValue so the begin-after-end adjustment and the
		// range-level event both apply.
		low.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				if (event.userInput) {
					Date theHigh = low.getValue();
					low.setRawValue((Date) event.oldValue);
					setValue(theHigh, high.getValue(), true);
				}
			}
		});
		// Same as the begin handler: the typed end date is taken, the box is reverted, and the
		// date goes through setValue with the current begin.
		high.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				if (event.userInput) {
					Date theHigh = high.getValue();
					high.setRawValue((Date) event.oldValue);
					setValue(low.getValue(), theHigh, true);
				}
			}
		});
	}

	/**
	 * The data boxes are children that are never rendered; changes to them that are not user input
	 * pull the display range back inside them.
	 */
	public DateRangeVodel(DateBoxVodel lowBox, DateBoxVodel highBox, DateBoxVodel dataLowBox, DateBoxVodel dataHighBox) {
		this(lowBox, highBox);
		assert dataLowBox != null;
		dataLow = add(dataLowBox);
		dataLowBox.setNeverRendered(true);
		dataHigh = add(dataHighBox);
		assert dataHighBox != null;
		dataHighBox.setNeverRendered(true);
		dataLowBox.addValueChangeHandler(new DataUpdator());
		dataHighBox.addValueChangeHandler(new DataUpdator());
	}

	public DateRangeVodel(String prefix, Date begin, Date end) {
		this(new DateBoxVodel(prefix + "-begin", begin), new DateBoxVodel(prefix + "-end", end));
	}

	/**
	 * Fires a value change carrying the current begin and end dates.
	 */
	public void fireValueChange() {
		setValue(new Pair<Date, Date>(low.getValue(), high.getValue()), true);
	}

	public String getBackLabel() {
		return backLabel;
	}

	public Date getBeginDate() {
		return low.getValue();
	}

	public Date getEndDate() {
		return high.getValue();
	}

	public String getForwardLabel() {
		return forwardLabel;
	}

	public long getInterval(int factor) {
		long beginTime = low.getValue().getTime();
		// The span is at least one day, so a zero-length range still moves by a full day per
		// factor.
		long offset = Math.max(high.getValue().getTime() - beginTime, 86400000L);
		return offset * factor;
	}

	public int getRangeInDays() {
		// Whole days, truncated; for example, a span of 36 hours gives 1.
		return (int) ((high.getValue().getTime() - low.getValue().getTime()) / 86400000L);
	}

	public boolean isAtDataEnd() {
		return dataHigh.getValue().equals(high.getValue());
	}

	public boolean isFullRange() {
		boolean high = ObjectUtil.equals(dataHigh.getValue(), this.high.getValue());
		boolean low = ObjectUtil.equals(dataLow.getValue(), this.low.getValue());
		return high && low;
	}

	public boolean moveInterval(int factor) {
		return moveMillis(getInterval(factor));
	}

	/** Change begin/end date by millis. Ensure change event is fired */
	public boolean moveMillis(long millis) {
		return moveMillis(millis, true);
	}

	/** Return true if the change was allowed */
	public boolean moveMillis(long millis, boolean fire) {
		Date b = low.getValue();
		Date e = high.getValue();
		Date nb = new Date(b.getTime() + millis);
		Date ne = new Date(e.getTime() + millis);

		// Only the upper bound stops the move; a new begin below min is left to the box's own
		// clamping in DateVodel.setValue.
		if (high.max != null && ne.after(high.max))
			return false;
		else {
			setValue(nb, ne, fire);
			return true;
		}
	}

	/** Returns true if the move was accepted */
	public boolean moveMonth(int amount) {
		// Only forward moves are checked: the shifted end may not pass today's date.
		if (amount > 0) {
			Date newEnd = DateUtil.addMonths(high.getValue(), amount);
			if (newEnd.after(DateUtil.getPureDate()))
				return false;
		}
		setValue(DateUtil.addMonths(low.getValue(), amount), DateUtil.addMonths(high.getValue(), amount));
		return true;
	}

	@Override
	public void populate(String data) {
	}

	/**
	 * Makes the current display range the data range. This is done as non-user input to avoid recursively updating
	 * ourself.
	 */
	public void replaceDataRange() {
		dataLow.setValue(low.getValue(), false);
		dataHigh.setValue(high.getValue(), false);
	}

	public void setBackLabel(String backLabel) {
		this.backLabel = backLabel;
	}

	public void setForwardLabel(String label) {
		this.forwardLabel = label;
	}

	/** The user may NOT set the beginDate < minDate */
	public void setMinDate(Date minDate) {
		low.min = minDate;
		high.min = minDate;
	}

	/**
	 * User will not be able to move beyond a given data range.
	 */
	public void setValidRange(Date previousDate, Date today) {
		setMinDate(previousDate);
		low.max = today;
		high.max = today;
	}

	/**
	 * Set the beginDate and/or endDate. A value of null means don't set. If beginDate > endDate, we'll adjust.
	 */
	public void setValue(Date discussionStartDate, Date prettyEndDate) {
		setValue(discussionStartDate, prettyEndDate, true);
	}

	public boolean setValue(Date begin, Date end, boolean fire) {
		// This returns false and fires nothing when every non-null argument already equals the
		// current value.
		if ((begin != null && !begin.equals(low.getValue())) || (end != null && !end.equals(high.getValue()))) {

			if (begin != null) {
				// When begin is after end, the current span is kept. If end did not change, end is
				// moved to begin plus the span; otherwise begin is moved to end minus the span.
				if (end != null && begin.after(end)) {
					long diff = DateUtil.getRangeDiff(low.getValue(), high.getValue());
					if (end.equals(this.high.getValue())) {
						end = new Date(begin.getTime() + diff);
					} else {
						begin = new Date(end.getTime() - diff);
					}
				}
				// Both boxes are set without firing, so the handlers above are not re-entered, and
				// a single event is fired for the pair.
				this.low.setValue(begin, false);
			}
			if (end != null)
				this.high.setValue(end, false);
			setDirty(true);
			if (fire)
				fireValueChange();
			return true;
		} else {
			return false;
		}
	}

	public String toDataString() {
		return "Data Range " + dataLow + " to " + dataHigh;
	}

	public String toRangeString() {
		return DateUtil.formatServer(low.getValue(), high.getValue());
	}

	@Override
	public String toString() {
		return "Range " + low + " to " + high;
	}

	/**
	 * Returns true if we changed the data range (as a side effect of user input)
	 * 
	 * @param keepVisibleData
	 *            If true, ensure data range encompasses our display range. Otherwise, shrink our display range as
	 *            necessary to restrict it to within the data range.
	 */
	public boolean updateDataRange(boolean keepVisibleData) {
		boolean fire = false;
		if (keepVisibleData) {
			// The data range is widened with fire=true, but DataUpdator ignores those events
			// because they count as user input.
			if (low.getValue().before(dataLow.getValue())) {
				dataLow.setValue(low.getValue(), true);
				fire = true;
			}
			if (high.getValue().after(dataHigh.getValue())) {
				dataHigh.setValue(high.getValue(), true);
				fire = true;
			}
		} else {
			// Each end is clamped on its own, so a range lying wholly outside the data range
			// collapses to a single date.
			ensureInDataRange(low);
			ensureInDataRange(high);
		}
		return fire;
	}

	public void updateDisplayRange() {

		if (dataLow.getValue().after(low.getValue())) {
			// The whole range is first shifted forward to dataLow, keeping its length; if the
			// shift is refused by high.max, only the begin date is clamped.
			if (!moveMillis(dataLow.getValue().getTime() - low.getValue().getTime(), false)) {
				low.setValue(dataLow.getValue(), false);
			}
		}

		if (dataHigh.getValue().before(high.getValue())) {
			high.setValue(dataHigh.getValue(), false);
			if (low.after(high)) { // keep begin from passing end when we shrink the range
				low.setValue(dataLow.getValue(), false);
			}
		}
	}

	public void useDataRange() {
		setValue(dataLow.getValue(), dataHigh.getValue());
	}

	private void ensureInDataRange(DateBoxVodel box) {
		if (box.getValue().before(dataLow.getValue()))
			box.setValue(dataLow.getValue(), false);
		if (box.getValue().after(dataHigh.getValue()))
			box.setValue(dataHigh.getValue(), false);
	}

	private class DataUpdator implements ValueChangeEvent.ValueChangeHandler {
		@Override
		public void onVodelChange(ValueChangeEvent event) {
			// Only programmatic changes are handled here, so updateDataRange's fired changes do
			// not loop back.
			if (!event.userInput)
				updateDisplayRange(); // keep our display within our new data range
		}
	}

}
