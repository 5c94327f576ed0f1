// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * Draws one point of a model whose style shows points, at pixel (x, y). The chart sets the
 * graphics colour to the point's colour (its highlight's, if it has one) beforehand.
 */
public interface PointRenderer {

	Shape renderPoint(Graphics g, Chart chart, ChartModel model, Chartable point, boolean isSelected,
			boolean isHighlighted, boolean isRollover, int x, int y);
}
