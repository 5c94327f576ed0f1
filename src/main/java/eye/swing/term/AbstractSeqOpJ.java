/*
 * Base renderer for sequence operators. Vertical layout draws each child in its own gradient
 * container inside a bordered container, while horizontal layout is left to subclasses through
 * addHChildren.
 */
package eye.swing.term;

import com.jidesoft.swing.PartialLineBorder;

import eye.swing.GradientPanelUI;
import eye.swing.Styles;
import eye.swing.term.widget.OpButton;
import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;
import eye.vodel.term.AbstractSeqOp;
import eye.vodel.term.TermVodel;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public abstract class AbstractSeqOpJ extends OpRenderer {

	@Override
	public final void addChildren(TermView view) {
		TermVodel vodel = view.vodel;
		if (vodel.verticalLayout) {

			verticalLayout(view, vodel);

		} else {
			addHChildren(view);
		}
	}

	/**
	 * The operator button is recorded as the view's op and added first, so the separator label
	 * always follows it.
	 */
	public void addOperator(TermVodel vodel, String sep, TermView view) {
		OpButton button = new OpButton(vodel);
		view.op = button;

		view.add(button);

		view.add(new DecorativeLabel(sep));
	}

	/**
	 * The op button is created first but added after all children, so it sits below them. When the
	 * operator defines a verticalLabel, that text and the op font replace the button's own text.
	 * Each child is checked for being dead before it is rendered.
	 */
	public void verticalLayout(TermView view, TermVodel vodel) {
		view.op = new OpButton(vodel);

		PartialLineBorder pl = new PartialLineBorder(view.getTabColor(), 2);
		pl.setRoundedCornerSize(3);
		pl.setSides(10);
		view.container.setBorder(new CompoundBorder(pl, new EmptyBorder(0, 0,
				0, 30)));
		final GradientPanelUI ui = new GradientPanelUI(view.topColor,
				Color.white);
		view.container.setUI(ui);
		for (TermVodel child : vodel.iter()) {

			child.checkDead();
			renderVerticalChild(view, child);

		}
		String verticalLabel = ((AbstractSeqOp) view.vodel.op).verticalLabel;
		if (verticalLabel != null) {
			view.op.setText(verticalLabel);
			view.op.setFont(Styles.Fonts.op);
		}
		view.add(view.op);
	}

	protected abstract void addHChildren(TermView view);

	/**
	 * Renders the child through the service, then overrides that child's container UI with a fixed
	 * white-based gradient.
	 */
	protected final void renderVerticalChild(TermView view, TermVodel child) {
		TermView childView = renderChild(child, view);
		childView.container.setUI(
				new GradientPanelUI(Color.white, Color.decode("#efefef")));
	}

}
