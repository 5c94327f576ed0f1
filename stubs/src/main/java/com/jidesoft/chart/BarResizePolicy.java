// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

/** How bars follow a change of size; this chart always sizes bars from their category slot. */
public enum BarResizePolicy {
	RESIZE_OFF
}
