// Stands in for JIDE Grids' CellStyle (commercial, not served): how a cell given by a StyleModel looks.
package com.jidesoft.grid;

import java.awt.Color;

public class CellStyle {

	private Color background;

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}
}
