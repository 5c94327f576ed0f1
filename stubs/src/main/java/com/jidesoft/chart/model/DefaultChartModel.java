// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A model holding its points in a list. */
public class DefaultChartModel implements AnnotatedChartModel {

	private final String name;
	private final List<Chartable> points = new ArrayList<Chartable>();
	private final List<ChartModelListener> listeners = new CopyOnWriteArrayList<ChartModelListener>();

	public DefaultChartModel() {
		this("");
	}

	public DefaultChartModel(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void addPoint(Chartable point) {
		points.add(point);
		for (ChartModelListener listener : listeners) {
			listener.chartModelChanged();
		}
	}

	@Override
	public Chartable getPoint(int index) {
		return points.get(index);
	}

	@Override
	public int getPointCount() {
		return points.size();
	}

	@Override
	public Iterator<Chartable> iterator() {
		return new ChartModelIterator(this);
	}

	@Override
	public void addChartModelListener(ChartModelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeChartModelListener(ChartModelListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String toString() {
		return name;
	}
}
