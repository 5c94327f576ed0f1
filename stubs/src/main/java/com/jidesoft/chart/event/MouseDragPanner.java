// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.event;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.range.Range;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Dragging with the left button moves a chart's x axis and/or y axes by the distance dragged, as
 * the drag goes (continuous) or on release, never past the limits; listeners are told after each
 * move. Add it as mouse listener and mouse motion listener.
 */
public class MouseDragPanner extends MouseAdapter {

	private final Chart chart;
	private boolean horizontal;
	private boolean vertical;
	private boolean continuous;
	private Range<?> xLimits;
	private Range<?> yLimits;
	private Point last;
	private final List<PanListener> listeners = new CopyOnWriteArrayList<PanListener>();

	public MouseDragPanner(Chart chart, boolean horizontal, boolean vertical) {
		this.chart = chart;
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		last = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (continuous) {
			pan(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		pan(e);
		last = null;
	}

	private void pan(MouseEvent e) {
		if (last == null || e.getPoint().equals(last)) {
			return;
		}
		double dx = (e.getX() - last.x) / (double) Math.max(1, chart.getChartWidth());
		double dy = (e.getY() - last.y) / (double) Math.max(1, chart.getChartHeight());
		last = e.getPoint();
		if (horizontal) {
			shift(chart.getXAxis(), -dx, xLimits);
		}
		if (vertical) {
			for (int i = 0; i < chart.getYAxisCount(); i++) {
				shift(chart.getYAxis(i), dy, i == 0 ? yLimits : null);
			}
		}
		PanEvent event = new PanEvent(chart);
		for (PanListener listener : listeners) {
			listener.panChanged(event);
		}
	}

	/** Moves the axis by a fraction of its length, stopping at the limits with its size kept. */
	private static void shift(Axis axis, double fraction, Range<?> limits) {
		double low = axis.fromFraction(fraction), high = axis.fromFraction(1 + fraction);
		if (limits != null && low < limits.minimum()) {
			high += limits.minimum() - low;
			low = limits.minimum();
		}
		if (limits != null && high > limits.maximum()) {
			low = Math.max(limits.minimum(), low - (high - limits.maximum()));
			high = limits.maximum();
		}
		axis.setRange(low, high);
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public void setHorizontalPan(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public void setVerticalPan(boolean vertical) {
		this.vertical = vertical;
	}

	public void setXLimits(Range<?> xLimits) {
		this.xLimits = xLimits;
	}

	/** Limits the first y axis. */
	public void setYLimits(Range<?> yLimits) {
		this.yLimits = yLimits;
	}

	public void addPanListener(PanListener listener) {
		listeners.add(listener);
	}
}
