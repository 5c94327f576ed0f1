// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import java.awt.Color;
import java.awt.Graphics2D;

/** Shades the plot between two x values (times in milliseconds), see-through if the colour is opaque. */
public class IntervalMarker implements Drawable {

	private final Chart chart;
	private final long from;
	private final long to;
	private final Color color;

	public IntervalMarker(Chart chart, long from, long to, Color color) {
		this.chart = chart;
		this.from = from;
		this.to = to;
		this.color = color.getAlpha() == 255 ? new Color(color.getRed(), color.getGreen(), color.getBlue(), 64) : color;
	}

	@Override
	public void draw(Graphics2D g) {
		int left = chart.toPixelX(from), right = chart.toPixelX(to);
		g.setColor(color);
		g.fillRect(Math.min(left, right), chart.getYStart() - chart.getChartHeight(), Math.max(1, Math.abs(right - left)),
				chart.getChartHeight());
	}
}
