// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.fit;

/** Fits a straight line. */
public class LineFitter extends PolynomialFitter {

	private static final LineFitter INSTANCE = new LineFitter();

	private LineFitter() {
		super(1);
	}

	public static LineFitter getInstance() {
		return INSTANCE;
	}
}
