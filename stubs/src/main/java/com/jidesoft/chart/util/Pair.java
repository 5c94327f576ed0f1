// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.util;

/** Two values; commons-math3's Pair does the work. */
public class Pair<A, B> extends org.apache.commons.math3.util.Pair<A, B> {

	public Pair(A first, B second) {
		super(first, second);
	}
}
