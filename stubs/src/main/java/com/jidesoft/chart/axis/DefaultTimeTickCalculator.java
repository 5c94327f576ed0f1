// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Ticks on calendar boundaries: days, weeks, the 1st of every 1, 3 or 6 months, or January 1st of
 * every 1, 2, 5 ... years, the finest spacing that gives at most about eight ticks.
 */
public class DefaultTimeTickCalculator implements TickCalculator<Date> {

	private static final long DAY = 86400000L;
	/** Calendar field, step and rough length in days, finest first. */
	private static final int[][] STEPS = { { Calendar.DAY_OF_MONTH, 1, 1 }, { Calendar.DAY_OF_MONTH, 2, 2 },
			{ Calendar.DAY_OF_MONTH, 7, 7 }, { Calendar.MONTH, 1, 31 }, { Calendar.MONTH, 3, 92 },
			{ Calendar.MONTH, 6, 183 }, { Calendar.YEAR, 1, 366 }, { Calendar.YEAR, 2, 731 },
			{ Calendar.YEAR, 5, 1827 }, { Calendar.YEAR, 10, 3653 }, { Calendar.YEAR, 50, 18263 } };

	private DateFormat dateFormat;

	@Override
	public Tick[] calculateTicks(Range<Date> range) {
		long min = (long) range.minimum(), max = (long) range.maximum();
		int[] step = STEPS[STEPS.length - 1];
		for (int[] s : STEPS) {
			if (s[2] * DAY * DefaultNumericTickCalculator.TICK_COUNT >= max - min) {
				step = s;
				break;
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(min);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (step[0] != Calendar.DAY_OF_MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		if (step[0] == Calendar.MONTH) {
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) / step[1] * step[1]);
		}
		if (step[0] == Calendar.YEAR) {
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.YEAR, c.get(Calendar.YEAR) / step[1] * step[1]);
		}
		DateFormat format = dateFormat != null ? dateFormat : new SimpleDateFormat(
				step[0] == Calendar.DAY_OF_MONTH ? "MMM d" : step[0] == Calendar.MONTH ? "MMM yyyy" : "yyyy");
		List<Tick> ticks = new ArrayList<Tick>();
		for (; c.getTimeInMillis() <= max; c.add(step[0], step[1])) {
			if (c.getTimeInMillis() >= min) {
				ticks.add(new Tick(c.getTimeInMillis(), format.format(c.getTime())));
			}
		}
		return ticks.toArray(new Tick[0]);
	}

	/** Null until set: the format then follows the tick spacing. */
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}
}
