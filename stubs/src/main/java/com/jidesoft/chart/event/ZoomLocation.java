// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.event;

/** Where a zoom is centred; without one, on the middle of the plot. */
public enum ZoomLocation {
	MOUSE_CURSOR
}
