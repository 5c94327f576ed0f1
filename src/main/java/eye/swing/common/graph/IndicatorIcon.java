/*
 * Paints a colour swatch, white until setColor is called, with a grey outline and sizes scaled
 * through Sizes.
 */
package eye.swing.common.graph;

import eye.swing.Sizes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small swatch in the colour of a time indicator, for its legend.
 */
public class IndicatorIcon implements Icon {

	private Color color = Color.white;

	@Override
	public int getIconHeight() {
		return Sizes.scale(12);
	}

	@Override
	public int getIconWidth() {
		return Sizes.scale(16);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// If scale(16) is 16 and scale(2) is 2, the box is 12 wide and 11 high. The minus one
		// keeps the outline's bottom edge inside the icon's height.
		int gap = Sizes.scale(2);
		g.setColor(color);
		g.fillRect(x + gap, y, getIconWidth() - 2 * gap, getIconHeight() - 1);
		g.setColor(Color.gray);
		g.drawRect(x + gap, y, getIconWidth() - 2 * gap, getIconHeight() - 1);
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
