// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.DefaultNumericTickCalculator;
import com.jidesoft.chart.axis.TimeAxis;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets each axis of an auto-ranging chart to the span of its models' points, taking in zero where
 * asked; numeric ranges are widened to whole tick steps, time ranges are taken as they are and
 * category axes keep their categories.
 */
public class ZeroAlignedAutoRanger {

	private boolean includeXZero;
	private boolean includeYZeros;

	public void setAlwaysIncludeXZero(boolean includeXZero) {
		this.includeXZero = includeXZero;
	}

	public void setAlwaysIncludeYZeros(boolean includeYZeros) {
		this.includeYZeros = includeYZeros;
	}

	void adjust(Chart chart) {
		List<ChartModel> models = chart.getModels();
		fit(chart.getXAxis(), models, true, includeXZero);
		for (int i = 0; i < chart.getYAxisCount(); i++) {
			Axis axis = chart.getYAxis(i);
			List<ChartModel> own = new ArrayList<ChartModel>();
			for (ChartModel model : models) {
				if (chart.getYAxis(model) == axis) {
					own.add(model);
				}
			}
			fit(axis, own, false, includeYZeros);
		}
	}

	private static void fit(Axis axis, List<ChartModel> models, boolean x, boolean zero) {
		if (axis instanceof CategoryAxis) {
			return;
		}
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (ChartModel model : models) {
			for (int i = 0; i < model.getPointCount(); i++) {
				Chartable point = model.getPoint(i);
				double v = point == null ? Double.NaN : (x ? point.getX() : point.getY()).position();
				if (!Double.isNaN(v) && !Double.isInfinite(v)) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		}
		if (min > max) {
			return;
		}
		if (zero) {
			min = Math.min(min, 0);
			max = Math.max(max, 0);
		}
		if (!(axis instanceof TimeAxis)) {
			if (min == max) {
				min -= 1;
				max += 1;
			}
			double step = DefaultNumericTickCalculator.niceStep(max - min);
			min = Math.floor(min / step) * step;
			max = Math.ceil(max / step) * step;
		}
		axis.setRange(min, max);
	}
}
