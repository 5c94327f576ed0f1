// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

/** FLOATING draws an axis through the zero of the other axis instead of along the plot's edge. */
public enum AxisPlacement {
	FLOATING
}
