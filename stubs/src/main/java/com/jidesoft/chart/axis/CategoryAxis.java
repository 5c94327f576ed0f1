// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.Range;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of the categories of a jide-oss CategoryRange, at positions 1, 2 ... with a tick named
 * after each category. Zooming and panning narrow a copy of the range; the categories stay.
 */
public class CategoryAxis<T> extends Axis {

	public CategoryAxis(final CategoryRange<T> categories) {
		super(categories);
		setTickCalculator(new TickCalculator<T>() {
			@Override
			public Tick[] calculateTicks(Range<T> range) {
				List<Tick> ticks = new ArrayList<Tick>();
				for (Category<T> category : categories) {
					double position = category.position();
					if (position >= range.minimum() && position <= range.maximum()) {
						ticks.add(new Tick(position, category.getName()));
					}
				}
				return ticks.toArray(new Tick[0]);
			}
		});
	}

	public CategoryAxis(CategoryRange<T> categories, String label) {
		this(categories);
		setLabel(label);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Range<?> createRange(double min, double max) {
		CategoryRange<T> range = new CategoryRange<T>((CategoryRange<T>) getRange());
		range.setMinimum(min);
		range.setMaximum(max);
		return range;
	}
}
