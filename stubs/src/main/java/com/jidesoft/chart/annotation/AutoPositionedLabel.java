// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.annotation;

/** A label that the chart places itself, such as an axis title; the text may be HTML. */
public class AutoPositionedLabel implements Annotation {

	private final String label;

	public AutoPositionedLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
