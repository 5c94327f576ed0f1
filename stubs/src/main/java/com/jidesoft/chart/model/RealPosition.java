// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

/** A plain number as a position on an axis. */
public class RealPosition implements Positionable {

	private final double position;

	public RealPosition(double position) {
		this.position = position;
	}

	@Override
	public double position() {
		return position;
	}

	@Override
	public int compareTo(Positionable other) {
		return Double.compare(position, other.position());
	}

	@Override
	public String toString() {
		return String.valueOf(position);
	}
}
