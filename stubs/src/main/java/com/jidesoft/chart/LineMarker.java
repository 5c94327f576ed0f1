// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import java.awt.Color;
import java.awt.Graphics2D;

/** A line across the plot at a value of the first y axis. */
public class LineMarker implements Drawable {

	private final Chart chart;
	private final double value;
	private final Color color;

	/**
	 * Orientation is ignored here; JIDE honours it.
	 */
	public LineMarker(Chart chart, Orientation orientation, double value, Color color) {
		this.chart = chart;
		this.value = value;
		this.color = color;
	}

	@Override
	public void draw(Graphics2D g) {
		int y = chart.toPixelY(chart.getYAxis(), value);
		g.setColor(color);
		g.drawLine(chart.getXStart(), y, chart.getXStart() + chart.getChartWidth(), y);
	}
}
