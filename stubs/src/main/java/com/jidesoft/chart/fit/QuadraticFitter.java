// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.fit;

/** Fits a parabola. */
public class QuadraticFitter extends PolynomialFitter {

	private static final QuadraticFitter INSTANCE = new QuadraticFitter();

	private QuadraticFitter() {
		super(2);
	}

	public static CurveFitter getInstance() {
		return INSTANCE;
	}
}
