// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.event;

import java.util.EventObject;

/** Sent after a zoom changed a chart's axis ranges; the source is the chart. */
public class ChartSelectionEvent extends EventObject {

	public ChartSelectionEvent(Object chart) {
		super(chart);
	}
}
