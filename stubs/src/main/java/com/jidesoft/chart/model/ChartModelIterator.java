// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks a model's points by index. */
public class ChartModelIterator implements Iterator<Chartable> {

	private final ChartModel model;
	private int next;

	public ChartModelIterator(ChartModel model) {
		this.model = model;
	}

	@Override
	public boolean hasNext() {
		return next < model.getPointCount();
	}

	@Override
	public Chartable next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return model.getPoint(next++);
	}
}
