// Stands in for JIDE Components' BalloonTip (commercial, not served): a balloon around a content
// component, shown in a jide-oss JidePopup with the balloon's arrow pointing at a spot of an owner.
package com.jidesoft.tooltip;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class BalloonTip extends JComponent {

	private static final int PAD = 8;
	private JComponent content;
	private RoundedRectangularBalloonShape shape = new RoundedRectangularBalloonShape();
	private Object shadowStyle = Boolean.TRUE;
	private JidePopup popup;

	public BalloonTip() {
		setLayout(null);
		setOpaque(false);
		setBackground(new Color(255, 255, 225));
		setForeground(Color.darkGray);
	}

	public void setContent(JComponent content) {
		if (this.content != null) {
			remove(this.content);
		}
		this.content = content;
		add(content);
		revalidate();
	}

	public Dimension getContentSize() {
		return content == null ? new Dimension() : content.getPreferredSize();
	}

	public RoundedRectangularBalloonShape getBalloonShape() {
		return shape;
	}

	public void setBalloonShape(RoundedRectangularBalloonShape shape) {
		this.shape = shape;
		revalidate();
	}

	/** Any style draws a soft shadow under the balloon; null draws none. */
	public void setShadowStyle(Object shadowStyle) {
		this.shadowStyle = shadowStyle;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension c = getContentSize();
		return shape.getSize(new Dimension(c.width + 2 * PAD, c.height + 2 * PAD));
	}

	@Override
	public void doLayout() {
		if (content != null) {
			Rectangle box = shape.getBox(getSize());
			content.setBounds(box.x + PAD, box.y + PAD, box.width - 2 * PAD, box.height - 2 * PAD);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape s = shape.createShape(getSize());
		if (shadowStyle != null) {
			g2.setColor(new Color(0, 0, 0, 40));
			g2.translate(2, 2);
			g2.fill(s);
			g2.translate(-2, -2);
		}
		g2.setColor(getBackground());
		g2.fill(s);
		g2.setColor(getForeground());
		g2.draw(s);
		g2.dispose();
	}

	/** Shows the balloon with its arrow's tip at (x, y) of the owner. */
	public void show(JComponent owner, int x, int y) {
		hide();
		popup = new JidePopup();
		// drawn in the window's layered pane where it fits, so the corners and beside the arrow stay clear
		popup.setPopupType(JidePopup.LIGHT_WEIGHT_POPUP);
		popup.setPopupBorder(BorderFactory.createEmptyBorder());
		popup.setOpaque(false);
		((JComponent) popup.getContentPane()).setOpaque(false);
		popup.getContentPane().setLayout(new BorderLayout());
		popup.getContentPane().add(this);
		customizePopup(popup);
		Dimension size = getPreferredSize();
		setSize(size);
		Point vertex = shape.getVertex(size);
		Point at = new Point(x, y);
		SwingUtilities.convertPointToScreen(at, owner);
		popup.showPopup(at.x - vertex.x, at.y - vertex.y, owner);
	}

	/** Closes the balloon's popup. */
	@Override
	public void hide() {
		JidePopup p = popup;
		popup = null;
		if (p != null) {
			p.hidePopup();
		}
	}

	/** Called on each new popup before it shows. */
	protected void customizePopup(JidePopup popup) {
	}
}
