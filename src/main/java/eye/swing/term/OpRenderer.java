/*
 * Base of the operator renderers. Given a term and its parent view, render creates a child view
 * and fills it through the subclass's addChildren in one of three ways. A vertical parent gives an
 * etched container, with a variable button for non-local terms. A local term stays on the parent's
 * line in parentheses, unless it is an only child or has no children. Any other term gets its own
 * packed container, added as a child line. rerender rebuilds a view's children in place, and a
 * nesting counter kept on the container owner picks the bracket style.
 */
package eye.swing.term;

import eye.swing.ColorService;
import eye.swing.Styles;
import eye.swing.term.widget.TermContainer;
import eye.swing.term.widget.TermView;
import eye.swing.term.widget.VarButton;
import eye.swing.widget.DecorativeLabel;
import eye.util.TypedObject;
import eye.util.logging.Log;
import eye.vodel.term.TermVodel;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public abstract class OpRenderer extends TypedObject {

	/**
	 * For example, "AS_OF" becomes "AS OF". The contains check only skips the regex when there is
	 * nothing to replace, and a null label throws NullPointerException.
	 */
	public static String getHTMLLabel(String label) {
		if (label.contains("_")) {
			label = label.replaceAll("_", " ");
		}
		return label;
	}

	public static TermView renderChild(TermVodel vodel, TermView view) {
		return OpRendererService.get().renderChild(vodel, view);
	}

	public static void rerenderChild(TermView view) {
		OpRendererService.get().rerenderChild(view);
	}

	public abstract void addChildren(TermView view);

	/**
	 * Clears the term's old widget first. The parent view's verticalLayout flag is tested before
	 * the term's locality, and the widget the term holds afterwards is checked.
	 */
	public void render(TermVodel vodel, TermView view) {
		Log.config("Render " + vodel, "render");
		vodel.clearWidget();

		assert vodel.getParent() != null : vodel + " should have a parent";
		assert !vodel.isRootTerm() : " Should no longer get here";

		if (view.vodel.verticalLayout) {
			renderVertical(vodel, view);
		} else if (vodel.isLocal()) {
			renderOnSameLine(vodel, view);
		} else {
			renderOnNextLine(vodel, view);
		}
		((TermView) vodel.getWidget()).checkStructure();

	}

	/**
	 * Only views whose startIndex is zero are supported. Child widgets are cleared and the
	 * container reset before addChildren runs on the container's owner; the container is then
	 * packed and revalidated so the new layout shows.
	 */
	public final void rerender(TermView view) {
		Log.config("Rerender " + view, "render");
		view.checkStructure();

		assert view.vodel.isNormalized();
		assert view.startIndex == 0 : "Currently only support rerendering widgets with variables, not widget:"
				+ view;
		TermContainer container = view.getContainer();
		view.vodel.getChildren().clearWidgets();
		container.reset();
		addChildren(container.owner);

		container.pack();
		container.revalidate();
		view.checkStructure();

	}

	/**
	 * The depth is raised before the label is styled, so an outermost "(" is drawn at depth 1. A
	 * high weight with an east anchor pushes the bracket toward the content on its right.
	 */
	protected void addLeftSep(String sep, TermView view) {
		view.container.owner.childParens++;
		view.getStyle().anchor = GridBagConstraints.EAST;
		view.getStyle().weightx = 1000;
		DecorativeLabel l = createSep(sep, view);
		view.add(l).setBorder(Styles.leftParen);
	}

	/**
	 * The label is styled before the depth is lowered, so ")" gets the same depth as its "(" when
	 * the calls are paired.
	 */
	protected void addRightSep(String sep, TermView view) {
		DecorativeLabel l = createSep(sep, view);
		view.getStyle().weightx = 1000;
		view.getStyle().anchor = GridBagConstraints.WEST;
		view.add(l).setBorder(Styles.rightParen);
		view.container.owner.childParens--;
	}

	@Override
	protected String getTypeSuffix() {
		return "OpJ";
	}

	/**
	 * Depth 1 uses the editor paren colour and depth 2 dark grey. Any other depth, including 0 or
	 * more than 2, uses light grey.
	 */
	private DecorativeLabel createSep(String sep, TermView view) {
		// style depends on the parenthesis nesting depth
		int parens = view.container.owner.childParens;
		DecorativeLabel l = new DecorativeLabel(sep);
		if (parens == 1) {
			l.setFont(Styles.Fonts.paren1);
			l.setForeground(ColorService.editorParen);
		} else if (parens == 2) {
			l.setFont(Styles.Fonts.paren2);
			l.setForeground(Color.darkGray);
		} else {
			l.setFont(Styles.Fonts.paren3);
			l.setForeground(Color.lightGray);
		}
		return l;
	}

	private void renderOnNextLine(TermVodel vodel, TermView view) {
		final TermView childView = view.getContainer().createWidget(vodel);
		final TermContainer container = new TermContainer(childView);

		addChildren(childView);
		container.pack();

		view.getContainer().addChild(childView, view);
	}

	private void renderOnSameLine(TermVodel vodel, TermView view) {
		// For example, one of two siblings that has children of its own is wrapped as "(" ... ")".
		boolean onlyChild = vodel.isOnlyChild() || vodel.getChildCount() == 0;
		final TermView childView = view.getContainer().createWidget(vodel);

		if (!onlyChild) {
			addLeftSep("(", childView);
		}

		addChildren(childView);
		if (!onlyChild) {
			addRightSep(")", childView);
		}
	}

	private void renderVertical(TermVodel vodel, TermView view) {
		final TermView childView = view.getContainer().createWidget(vodel);
		TermContainer container = new TermContainer(childView);
		if (!childView.vodel.isLocal()) {
			childView.var = new VarButton(childView.vodel,
					childView.getContainer());
		}

		addChildren(childView);
		container.pack();
		// A container whose row counter is above zero after packing gets padding inside the etched
		// border; one still at row zero gets the etched border alone.
		if (container.style.gridy > 0) {
			Border e = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			EmptyBorder b = new EmptyBorder(5, 10, 5, 10);
			CompoundBorder r = new CompoundBorder(e, b);
			container.setBorder(r);
		} else {
			container.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED));
		}
		view.getContainer().addVerticalChild(childView, view);
	}
}
