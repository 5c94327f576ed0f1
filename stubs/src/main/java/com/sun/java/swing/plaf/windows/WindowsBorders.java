// Stands in for the Windows look and feel's WindowsBorders (a JDK package only on Windows): only its
// one pixel dashed line border is used.
package com.sun.java.swing.plaf.windows;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.LineBorder;

public class WindowsBorders {

	public static class DashedBorder extends LineBorder {

		public DashedBorder(Color color) {
			super(color, 1);
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(lineColor);
			g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 1f, 1f }, 0f));
			g2.drawRect(x, y, width - 1, height - 1);
			g2.dispose();
		}
	}
}
