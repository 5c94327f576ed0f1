// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.event;

public interface PanListener {

	void panChanged(PanEvent event);
}
