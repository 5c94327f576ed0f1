// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

/**
 * A mark on points or categories; a chart draws marked points in the style it holds for the mark.
 * Marks are told apart by identity, not by name.
 */
public class Highlight {

	private final String name;

	public Highlight(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
