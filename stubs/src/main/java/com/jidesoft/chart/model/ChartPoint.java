// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

/** A point with an optional highlight; points order by their x position. */
public class ChartPoint implements Chartable, Comparable<ChartPoint> {

	/**
	 * Whether a model's change is passed to all of its listeners rather than the first only
	 * (EyeTableToChartAdapter reads it); a chart and a legend may both listen, so it is true.
	 */
	public static boolean e = true;

	private final Positionable x;
	private Positionable y;
	private Highlight highlight;

	public ChartPoint(double x, double y) {
		this(new RealPosition(x), new RealPosition(y));
	}

	public ChartPoint(Positionable x, double y) {
		this(x, new RealPosition(y));
	}

	public ChartPoint(Positionable x, Positionable y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Positionable getX() {
		return x;
	}

	@Override
	public Positionable getY() {
		return y;
	}

	public void setY(Positionable y) {
		this.y = y;
	}

	public Highlight getHighlight() {
		return highlight;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}

	@Override
	public int compareTo(ChartPoint other) {
		return Double.compare(x.position(), other.x.position());
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
