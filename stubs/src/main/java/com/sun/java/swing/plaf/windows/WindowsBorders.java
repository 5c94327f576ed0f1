// Stands in for the Windows look and feel's WindowsBorders (a JDK package only on Windows): only its
// one pixel dashed line border is used.
package com.sun.java.swing.plaf.windows;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.border.StrokeBorder;

public class WindowsBorders {

	public static class DashedBorder extends StrokeBorder {

		public DashedBorder(Color color) {
			super(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 1f, 1f }, 0f),
					color);
		}
	}
}
