package eye.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * paints a vertical gradient from topColor to bottomColor, rebuilt only when the height or a
 * color changes
 */
public class GradientPanelUI extends PanelUI {
	private Color topColor, bottomColor;
	public GradientPaint gradient;
	private int previousHeight;

	public GradientPanelUI(Color topColor, Color bottomColor) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	public GradientPanelUI copy() {
		return new GradientPanelUI(topColor, bottomColor);
	}

	public Color getBottomColor() {
		return bottomColor;
	}

	public Color getTopColor() {
		return topColor;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		int h = c.getHeight();
		// Rebuilds the paint only when height or a color changed; width is irrelevant because the
		// gradient is vertical.
		setHeight(h);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, c.getWidth(), h);
		// Disposes the Graphics handed in by the caller.
		g2d.dispose();
	}

	public PanelUI reverse() {
		return new GradientPanelUI(bottomColor, topColor);
	}

	public void setBottomColor(Color bottomColor) {
		this.bottomColor = bottomColor;
		previousHeight = -1;
	}

	public void setHeight(int h) {
		// previousHeight starts at 0, so a zero-height first paint leaves gradient null.
		if (previousHeight == h) {
			return;
		}
		previousHeight = h;
		// Top at y=0, bottom at y=h; e.g. h=200 spans the full 200 pixels.
		gradient = new GradientPaint(new Point(0, 0), topColor, new Point(0, h), bottomColor);
	}

	public void setTopColor(Color topColor) {
		this.topColor = topColor;
		previousHeight = -1;
	}
}
