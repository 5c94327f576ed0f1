// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

import com.jidesoft.range.Category;

/** A category of a category axis (jide-oss Category) that may carry a highlight for its bars. */
public class ChartCategory<T> extends Category<T> {

	private Highlight highlight;

	public ChartCategory(T value) {
		super(value);
	}

	public ChartCategory(T value, Highlight highlight) {
		super(value);
		this.highlight = highlight;
	}

	public Highlight getHighlight() {
		return highlight;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}
}
