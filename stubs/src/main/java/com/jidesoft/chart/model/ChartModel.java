// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

/** A named, ordered series of points that tells its listeners when it changes. */
public interface ChartModel extends Iterable<Chartable> {

	String getName();

	/** May be null for a point the model leaves out. */
	Chartable getPoint(int index);

	int getPointCount();

	void addChartModelListener(ChartModelListener listener);

	void removeChartModelListener(ChartModelListener listener);
}
