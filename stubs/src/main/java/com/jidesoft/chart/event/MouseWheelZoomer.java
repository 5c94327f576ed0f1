// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.event;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.range.Range;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mouse wheel zooms a chart's x axis and/or y axes: each notch towards the user widens the
 * range by a fifth, each away narrows it, around the mouse (MOUSE_CURSOR) or the plot's middle.
 * Ranges stay within the limits and size bounds; listeners are told after each zoom.
 */
public class MouseWheelZoomer implements MouseWheelListener {

	private static final double STEP = 1.2;

	private final Chart chart;
	private boolean horizontal;
	private boolean vertical;
	private ZoomLocation location;
	private Range<?> xLimits;
	private Range<?> yLimits;
	private double minXSize;
	private double maxXSize = Double.MAX_VALUE;
	private double maxYSize = Double.MAX_VALUE;
	private final List<ZoomListener> listeners = new CopyOnWriteArrayList<ZoomListener>();

	public MouseWheelZoomer(Chart chart, boolean horizontal, boolean vertical) {
		this.chart = chart;
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		double factor = Math.pow(STEP, e.getPreciseWheelRotation());
		if (factor == 1 || !(horizontal || vertical)) {
			return;
		}
		boolean atMouse = location == ZoomLocation.MOUSE_CURSOR;
		if (horizontal) {
			double at = atMouse ? (e.getX() - chart.getXStart()) / (double) Math.max(1, chart.getChartWidth()) : 0.5;
			zoom(chart.getXAxis(), at, factor, xLimits, minXSize, maxXSize);
		}
		if (vertical) {
			double at = atMouse ? (chart.getYStart() - e.getY()) / (double) Math.max(1, chart.getChartHeight()) : 0.5;
			for (int i = 0; i < chart.getYAxisCount(); i++) {
				zoom(chart.getYAxis(i), at, factor, i == 0 ? yLimits : null, 0, i == 0 ? maxYSize : Double.MAX_VALUE);
			}
		}
		ChartSelectionEvent event = new ChartSelectionEvent(chart);
		for (ZoomListener listener : listeners) {
			listener.zoomChanged(event);
		}
	}

	/** Scales the axis range by factor around the fraction at of its length. */
	private static void zoom(Axis axis, double at, double factor, Range<?> limits, double minSize, double maxSize) {
		at = Math.max(0, Math.min(1, at));
		double anchor = axis.fromFraction(at);
		double low = axis.fromFraction(at - at * factor), high = axis.fromFraction(at + (1 - at) * factor);
		double size = high - low, bounded = Math.max(minSize, Math.min(maxSize, size));
		if (bounded != size && size > 0) {
			low = anchor - (anchor - low) * bounded / size;
			high = low + bounded;
		}
		if (limits != null) {
			low = Math.max(low, limits.minimum());
			high = Math.min(high, limits.maximum());
		}
		if (high > low) {
			axis.setRange(low, high);
		}
	}

	public void setHorizontalZoom(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public void setVerticalZoom(boolean vertical) {
		this.vertical = vertical;
	}

	public void setZoomLocation(ZoomLocation location) {
		this.location = location;
	}

	public void setXLimits(Range<?> xLimits) {
		this.xLimits = xLimits;
	}

	/** Limits the first y axis. */
	public void setYLimits(Range<?> yLimits) {
		this.yLimits = yLimits;
	}

	public void setMinXRangeSize(double minXSize) {
		this.minXSize = minXSize;
	}

	public void setMaxXRangeSize(double maxXSize) {
		this.maxXSize = maxXSize;
	}

	public void setMaxYRangeSize(double maxYSize) {
		this.maxYSize = maxYSize;
	}

	public void addZoomListener(ZoomListener listener) {
		listeners.add(listener);
	}
}
