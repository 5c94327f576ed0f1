// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;

/** A point found on a chart: its model, its index there and the point itself. */
public class PointSelection {

	private final ChartModel model;
	private final int index;
	private final Chartable selected;

	public PointSelection(ChartModel model, int index, Chartable selected) {
		this.model = model;
		this.index = index;
		this.selected = selected;
	}

	public ChartModel getModel() {
		return model;
	}

	public int getIndex() {
		return index;
	}

	public Chartable getSelected() {
		return selected;
	}
}
