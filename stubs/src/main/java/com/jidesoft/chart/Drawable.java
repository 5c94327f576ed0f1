// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import java.awt.Graphics2D;

/** Something a chart draws over its plot area behind the models, such as a marker. */
public interface Drawable {

	/** g is clipped to the plot area. */
	void draw(Graphics2D g);
}
