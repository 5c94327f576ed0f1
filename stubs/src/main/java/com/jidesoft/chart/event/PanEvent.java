// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.event;

import java.util.EventObject;

/** Sent after a drag moved a chart's axis ranges; the source is the chart. */
public class PanEvent extends EventObject {

	public PanEvent(Object chart) {
		super(chart);
	}
}
