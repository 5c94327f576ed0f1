// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;

/** An axis of times in milliseconds, with ticks on calendar boundaries. */
public class TimeAxis extends Axis {

	public TimeAxis(TimeRange range) {
		super(range);
		setTickCalculator(new DefaultTimeTickCalculator());
	}

	@Override
	protected Range<?> createRange(double min, double max) {
		return new TimeRange((long) min, (long) max);
	}
}
