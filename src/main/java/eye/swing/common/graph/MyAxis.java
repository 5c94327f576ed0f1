package eye.swing.common.graph;

import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.util.Pair;
import com.jidesoft.range.NumericRange;

import eye.client.yaml.TimeTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An extra y axis of a chart, shared by the lines whose values span alike ranges.
 */
public class MyAxis extends NumericAxis {

	private final List<TimeChartModel> lines = new ArrayList<TimeChartModel>();
	private double min, max;

	MyAxis(Pair<Double, Double> range, String label, TimeChartModel line) {
		super(new NumericRange(range.getFirst(), range.getSecond()), label);
		min = range.getFirst();
		max = range.getSecond();
		lines.add(line);
	}

	/**
	 * Fits the axis to the values its lines have in the table's current range.
	 */
	public void adjustRange(TimeTableModel source) {
		// Starts inverted so any range narrows it. If no line has a range, low stays above high
		// and the axis keeps its range.
		double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
		for (TimeChartModel line : lines) {
			Pair<Double, Double> range = source.getRange(source.getColumnName(line.getYColumn()));
			if (range != null) {
				low = Math.min(low, range.getFirst());
				high = Math.max(high, range.getSecond());
			}
		}
		if (low <= high) {
			setRange(low, high);
		}
	}

	/**
	 * The number of lines on the axis.
	 */
	public int size() {
		return lines.size();
	}

	void add(TimeChartModel line, Pair<Double, Double> range, String label) {
		lines.add(line);
		// min and max only widen to the union of the ranges added. adjustRange does not change
		// them, so isAlike always compares against these.
		min = Math.min(min, range.getFirst());
		max = Math.max(max, range.getSecond());
		setRange(min, max);
		// The label grows only on an axis that was given one.
		if (getLabel() != null && getLabel().getLabel() != null) {
			setLabel(getLabel().getLabel() + ", " + label);
		}
	}

	/**
	 * Whether values spanning the range can share the axis: the ranges overlap and neither span is
	 * more than twice the other.
	 */
	boolean isAlike(Pair<Double, Double> range) {
		// With an axis of 0..10 (span 10), a range of 5..20 (span 15) is alike, but 5..30 (span
		// 25) is not. When the axis span is 0, only another zero span matches.
		double span = range.getSecond() - range.getFirst(), mine = max - min;
		return range.getFirst() <= max && range.getSecond() >= min && span <= 2 * mine
				&& mine <= 2 * span;
	}
}
