// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.style;

import com.jidesoft.chart.PointShape;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * How a model is drawn: as a line, as points and/or as bars. Points and bars take the style's
 * colour, the line its own line colour (the same until set apart).
 */
public class ChartStyle {

	private Color color = Color.black;
	private Color lineColor = Color.black;
	private boolean linesVisible = true;
	private boolean pointsVisible;
	private boolean barsVisible;
	private PointShape pointShape = PointShape.CIRCLE;
	private int pointSize = 6;
	private double barWidthProportion = 0.8;
	private BasicStroke lineStroke = new BasicStroke(1);

	public ChartStyle() {
	}

	public ChartStyle(Color color) {
		this.color = color;
		this.lineColor = color;
	}

	public ChartStyle(Color color, boolean pointsVisible, boolean linesVisible) {
		this(color);
		this.pointsVisible = pointsVisible;
		this.linesVisible = linesVisible;
	}

	public ChartStyle(Color color, PointShape shape) {
		this(color, shape, 6);
	}

	public ChartStyle(Color color, PointShape shape, int pointSize) {
		this(color, true, false);
		this.pointShape = shape;
		this.pointSize = pointSize;
	}

	public ChartStyle withBars() {
		barsVisible = true;
		return this;
	}

	public ChartStyle withPoints() {
		pointsVisible = true;
		return this;
	}

	public Color getColor() {
		return color;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public boolean isLinesVisible() {
		return linesVisible;
	}

	public void setLinesVisible(boolean linesVisible) {
		this.linesVisible = linesVisible;
	}

	public boolean isPointsVisible() {
		return pointsVisible;
	}

	public void setPointsVisible(boolean pointsVisible) {
		this.pointsVisible = pointsVisible;
	}

	public boolean isBarsVisible() {
		return barsVisible;
	}

	public void setBarsVisible(boolean barsVisible) {
		this.barsVisible = barsVisible;
	}

	public PointShape getPointShape() {
		return pointShape;
	}

	public int getPointSize() {
		return pointSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}

	public double getBarWidthProportion() {
		return barWidthProportion;
	}

	public void setBarWidthProportion(double barWidthProportion) {
		this.barWidthProportion = barWidthProportion;
	}

	public BasicStroke getLineStroke() {
		return lineStroke;
	}

	public void setLineStroke(BasicStroke lineStroke) {
		this.lineStroke = lineStroke;
	}

	/** Keeps the dashes of the stroke set so far. */
	public void setLineWidth(int width) {
		BasicStroke s = lineStroke;
		lineStroke = new BasicStroke(width, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(),
				s.getDashArray(), s.getDashPhase());
	}
}
