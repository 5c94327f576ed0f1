// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

/** Anything a chart can place: an x and a y position. */
public interface Chartable {

	Positionable getX();

	Positionable getY();
}
