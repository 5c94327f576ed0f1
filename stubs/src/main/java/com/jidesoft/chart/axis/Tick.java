// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

/** A labelled mark at a position on an axis (for a time axis, milliseconds). */
public class Tick {

	private double position;
	private final String label;

	public Tick(double position, String label) {
		this.position = position;
		this.label = label;
	}

	public double getPosition() {
		return position;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	public String getLabel() {
		return label;
	}
}
