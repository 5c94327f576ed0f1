// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import com.jidesoft.chart.model.Highlight;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A colour with a highlight of its own: a chart draws points and bars carrying that highlight in
 * the colour, unless it holds another style for the highlight.
 */
public class ChartColor extends Color {

	private static final Map<Highlight, ChartColor> BY_HIGHLIGHT = new HashMap<Highlight, ChartColor>();

	public static final ChartColor red = new ChartColor(0xFF0000, "red");
	public static final ChartColor blue = new ChartColor(0x0000FF, "blue");
	public static final ChartColor lightGray = new ChartColor(0xC0C0C0, "lightGray");

	private final Highlight highlight;

	private ChartColor(int rgb, String name) {
		super(rgb);
		highlight = new Highlight(name);
		BY_HIGHLIGHT.put(highlight, this);
	}

	public Highlight getHighlight() {
		return highlight;
	}

	/** The colour whose highlight this is, or null. */
	static ChartColor of(Highlight highlight) {
		return BY_HIGHLIGHT.get(highlight);
	}
}
