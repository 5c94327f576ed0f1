// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPointOHLC;
import com.jidesoft.chart.model.Chartable;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/** Draws an open-high-low-close point as a candle: a wick from high to low and a body from open to close. */
public class CandlestickPointRenderer implements PointRenderer {

	@Override
	public Shape renderPoint(Graphics g, Chart chart, ChartModel model, Chartable point, boolean isSelected,
			boolean isHighlighted, boolean isRollover, int x, int y) {
		if (!(point instanceof ChartPointOHLC)) {
			return null;
		}
		ChartPointOHLC candle = (ChartPointOHLC) point;
		Axis axis = chart.getYAxis(model);
		double time = candle.getX().position();
		int left = chart.toPixelX(time - candle.getWidth() / 2);
		int right = chart.toPixelX(time + candle.getWidth() / 2);
		int open = chart.toPixelY(axis, candle.getOpen());
		int close = chart.toPixelY(axis, candle.getClose());
		g.drawLine(x, chart.toPixelY(axis, candle.getHigh()), x, chart.toPixelY(axis, candle.getLow()));
		Rectangle body = new Rectangle(left, Math.min(open, close), Math.max(1, right - left),
				Math.max(1, Math.abs(open - close)));
		g.fillRect(body.x, body.y, body.width, body.height);
		if (isRollover || isSelected) {
			g.setColor(g.getColor().darker());
			g.drawRect(body.x, body.y, body.width, body.height);
		}
		return body;
	}
}
