// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

/** Which way a LineMarker runs. */
public enum Orientation {
	/**
	 * Only horizontal here; JIDE also has vertical.
	 */
	horizontal
}
