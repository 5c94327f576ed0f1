// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.fit;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

/** c[0] + c[1] x + c[2] x^2 ...; commons-math3's PolynomialFunction does the work. */
public class Polynomial extends PolynomialFunction {

	public Polynomial(double[] coefficients) {
		super(coefficients);
	}

	public double eval(double x) {
		return value(x);
	}
}
