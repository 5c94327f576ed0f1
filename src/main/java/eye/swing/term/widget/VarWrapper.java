/*
 * Wrapper that paints the rounded, coloured tab behind a variable label, using the colours of the
 * label's child term container. Its border depends on whether the term is local, and vertical
 * variables skip painting entirely.
 */
package eye.swing.term.widget;

import eye.swing.Sizes;
import eye.swing.Styles;
import eye.vodel.term.TermVodel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class VarWrapper extends TermWrapper {

	public VarWrapper(VarButton content) {
		super(content);
	}

	public boolean verticalVar;

	@Override
	protected void configureBorder() {
		// A local parent always gets the compact border. A vertical, non-local variable keeps
		// whatever border it already has.
		if(((TermVodel)((TermButton) content).vodel.getParent()).isLocal()) {
			setBorder(Styles.varCompact);
		} else if(!verticalVar) {
			setBorder(Styles.varNormal);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {

		if (IGNORE_PAINT) {
			super.paintComponent(g);
			return;
		}
		// Vertical and killed terms paint nothing, not even the default background.
		if (verticalVar) {
			return;
		}
		if (vodel.killed) {
			return;
		}
		VarButton content = (VarButton) this.content;
		// During drag painting the default background is left out, so only the tab shapes are
		// drawn.
		if (!AbstractTermTransferHandler.paintingForDrag) {
			super.paintComponent(g);
		}
		Color c2 = content.child.owner.topColor;

		// Without a top colour, the default painting is used.
		if (c2 == null) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2d = (Graphics2D) g;

		int leftX = content.getX();
		int topY = content.getY();

		int width = content.getWidth() - 2;
		int height = getHeight() - topY;
		Color c1 = content.child.owner.getTabColor();
		if (verticalVar) {
			GradientPaint rainbow = new GradientPaint(0, 0, c1, width, 0,
					c2, false);

			g2d.setPaint(rainbow);
			g2d.fillRoundRect(leftX, topY + 1, width, height - 4, 4, 4);
		} else {
			g2d.setPaint(c1);
			// Drawing twice the height pushes the lower rounded corners past the bottom edge, so
			// only the top corners look round.
			g2d.fillRoundRect(leftX - 2, topY, width + 4, height * 2, 15, 15);

			// The gradient runs vertically from the tab colour to the top colour over TERM_HEIGHT
			// - 15 pixels.
			GradientPaint rainbow = new GradientPaint(0, 0, c1, 0,
					Sizes.TERM_HEIGHT - 15, c2, false);
			g2d.setPaint(rainbow);
			g2d.fillRoundRect(leftX, topY + 1, width, height * 2, 15, 15);

		}

	}
}
