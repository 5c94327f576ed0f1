// Stands in for GhostGlassPane of the "Filthy Rich Clients" examples (not served): a glass pane that
// draws a translucent picture of a dragged component under the mouse.
package org.filthy;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GhostGlassPane extends JPanel {

	/** Where the mouse is, in this pane's coordinates. */
	public Point location = new Point();
	/** How far right of the picture's left edge the mouse holds it; Integer.MAX_VALUE counts as 0. */
	public int x;
	private final float alpha;
	private BufferedImage image;

	public GhostGlassPane(float alpha) {
		this.alpha = alpha;
		setOpaque(false);
	}

	public void setImage(JComponent component) {
		setImage(component, component);
	}

	/** Takes the picture of the component, cut to the area of the other component (inside it). */
	public void setImage(JComponent component, Component area) {
		Rectangle r = area == component ? new Rectangle(component.getSize())
				: SwingUtilities.convertRectangle(area.getParent(), area.getBounds(), component);
		image = new BufferedImage(Math.max(1, r.width), Math.max(1, r.height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(-r.x, -r.y);
		component.paint(g);
		g.dispose();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		int dx = x == Integer.MAX_VALUE ? 0 : x;
		g2.drawImage(image, location.x - dx, location.y - image.getHeight() / 2, null);
		g2.dispose();
	}
}
