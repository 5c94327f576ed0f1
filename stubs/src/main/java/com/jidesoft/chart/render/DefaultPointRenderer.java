// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/** Draws the style's shape (circle or box) at its size; larger and outlined under the mouse or selected. */
public class DefaultPointRenderer implements PointRenderer {

	@Override
	public Shape renderPoint(Graphics g, Chart chart, ChartModel model, Chartable point, boolean isSelected,
			boolean isHighlighted, boolean isRollover, int x, int y) {
		ChartStyle style = chart.getStyle(model);
		int size = style.getPointSize() + (isRollover || isSelected ? 4 : 0);
		Shape shape = style.getPointShape() == PointShape.BOX
				? new Rectangle(x - size / 2, y - size / 2, size, size)
				: new Ellipse2D.Double(x - size / 2.0, y - size / 2.0, size, size);
		Graphics2D g2 = (Graphics2D) g;
		g2.fill(shape);
		if (isRollover || isSelected) {
			g2.setColor(g2.getColor().darker());
			g2.draw(shape);
		}
		return shape;
	}
}
