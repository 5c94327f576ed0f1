/*
 * Wraps one piece of a term widget and paints its background as part of a joined row. pos says
 * whether the piece is first, last, only or in the middle, and paintComponent rounds only the
 * outer ends. While a drag image is painted, paint skips pieces whose owner is not dark.
 */
package eye.swing.term.widget;

import eye.swing.ColorService;
import eye.swing.EditableWrapper;
import eye.swing.Sizes;
import eye.swing.Styles;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class ItemWrapper<GContent extends JComponent> extends EditableWrapper {

	public TermView owner;

	private TermContainer.Pos pos;

	final GContent content;

	public int gridX;
	public int gridY;

	public int globalX;
	public int globalY;

	public ItemWrapper(GContent content) {
		this.content = content;
		setDisplay(content);
		setPos(TermContainer.Pos.middle);
	}

	public TermContainer.Pos getPos() {
		return pos;
	}

	@Override
	public final Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();

		if (IGNORE_PAINT)
			return d;

		// Height is fixed at TERM_HEIGHT; a lone piece whose owner has a var is widened to the
		// var's width plus both corners.
		d.height = Sizes.TERM_HEIGHT;
		if (owner.var != null && pos == TermContainer.Pos.only) {
			d.width = Math.max(d.width, owner.var.getWidth()
					+ Sizes.TERM_CORNERS * 2);
		}

		return d;
	}

	@Override
	public void paint(Graphics g1) {

		// hide stuff that is not part of this layer
		if (AbstractTermTransferHandler.paintingForDrag) {

			// only dark pieces, and variables holding a dark piece, are
			// painted while dragging
			if (!owner.isDark()) {
				// A VarWrapper still paints when the term held by its VarButton is dark.
				if (!(this instanceof VarWrapper)
						|| !((VarButton) display).child.owner.isDark())
					return;
			}

			// track the left-most position within the dragged container
			else if (owner.getContainer() == TermTransferHandler.dragContainer) {
				// dragX keeps the smallest x of the dark pieces in the dragged container.
				TermTransferHandler.dragX = Math.min(
						TermTransferHandler.dragX, this.getX());
			}
		}

		super.paint(g1);
	}

	public void setOwner(TermView owner) {
		this.owner = owner;
		configureBorder();
	}

	public void setPos(TermContainer.Pos pos) {
		this.pos = pos;
	}

	@Override
	public String toString() {
		return "wrapper for " + content;
	}

	protected void configureBorder() {

		// Needs owner to be set, which is why it runs from setOwner.
		if (owner.vodel.isLocal())
			setBorder(Styles.normalBorder);
		else
			setBorder(Styles.compact);
	}

	@Override
	protected void paintComponent(Graphics g1) {
		if (owner.topColor == null
				|| owner.vodel.verticalLayout) {
			return;
		}

		if (IGNORE_PAINT) {
			super.paintComponent(g1);
			return;
		}

		Graphics2D g = (Graphics2D) g1;
		g.setPaint(ColorService.getTermPaint(owner.topColor));

		int w = getWidth();
		int h = Sizes.TERM_CORNERS;

		// For w = 50, half is 26, so the square fill over one half passes the centre and the
		// rounded rectangle curves only the outer end: last squares the left side, first the
		// right.
		int half = w / 2 + 1;

		if (pos != null)
			switch (pos) {
			case last:
				g.fillRect(0, 0, half, getHeight());
				g.fillRoundRect(0, 0, w, getHeight(), h, h);
				break;

			case first:
				g.fillRect(half, 0, half, getHeight());
				g.fillRoundRect(0, 0, w, getHeight(), h, h);
				break;

			case only:
				g.fillRoundRect(0, 0, w, getHeight(), h, h);
				break;

			default:
				g.fillRect(0, 0, w, getHeight());
			}

	}
}
