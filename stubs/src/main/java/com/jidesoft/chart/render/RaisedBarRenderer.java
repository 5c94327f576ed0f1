// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.render;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Fills a bar, with lit top and left and shaded bottom and right edges of the edge size (0: flat). */
public class RaisedBarRenderer {

	private int edgeSize;

	public void setEdgeSize(int edgeSize) {
		this.edgeSize = edgeSize;
	}

	public void renderBar(Graphics2D g, Rectangle r, Color color, boolean isRollover) {
		Color fill = isRollover ? color.brighter() : color;
		g.setColor(fill);
		g.fill(r);
		int e = Math.min(edgeSize, Math.min(r.width, r.height) / 4);
		if (e <= 0) {
			return;
		}
		int right = r.x + r.width, bottom = r.y + r.height;
		g.setColor(fill.brighter());
		g.fillPolygon(new int[] { r.x, right, right - e, r.x + e }, new int[] { r.y, r.y, r.y + e, r.y + e }, 4);
		g.fillPolygon(new int[] { r.x, r.x + e, r.x + e, r.x }, new int[] { r.y, r.y + e, bottom - e, bottom }, 4);
		g.setColor(fill.darker());
		g.fillPolygon(new int[] { r.x, r.x + e, right - e, right }, new int[] { bottom, bottom - e, bottom - e, bottom }, 4);
		g.fillPolygon(new int[] { right, right, right - e, right - e }, new int[] { r.y, bottom, bottom - e, r.y + e }, 4);
	}
}
