// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

/** Chooses the ticks of an axis for its range. */
public interface TickCalculator<T> {

	Tick[] calculateTicks(Range<T> range);
}
