// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** Ticks on the multiples of a round step (1, 2 or 5 times a power of ten) inside the range. */
public class DefaultNumericTickCalculator implements TickCalculator<Double> {

	/** About how many ticks an axis gets. */
	static final int TICK_COUNT = 8;

	private NumberFormat numberFormat;

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	@Override
	public Tick[] calculateTicks(Range<Double> range) {
		double min = range.minimum(), max = range.maximum(), step = niceStep(max - min);
		NumberFormat format = numberFormat;
		if (format == null) {
			format = NumberFormat.getNumberInstance();
			format.setMaximumFractionDigits(Math.max(0, (int) -Math.floor(Math.log10(step))));
		}
		List<Tick> ticks = new ArrayList<Tick>();
		double first = Math.ceil(min / step - 1e-9);
		for (int i = 0; i <= 2 * TICK_COUNT && (first + i) * step <= max + step * 1e-9; i++) {
			double value = (first + i) * step + 0.0; // + 0.0 turns -0 into 0
			ticks.add(new Tick(value, format.format(value)));
		}
		return ticks.toArray(new Tick[0]);
	}

	/** The tick step for a span: a TICK_COUNT-th of it rounded up to 1, 2 or 5 times a power of ten. */
	public static double niceStep(double span) {
		if (!(span > 0) || Double.isInfinite(span)) {
			return 1;
		}
		double raw = span / TICK_COUNT;
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / power;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
	}
}
