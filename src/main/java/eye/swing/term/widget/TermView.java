package eye.swing.term.widget;

import eye.prop.Prop;
import eye.swing.ColorGen;
import eye.swing.ColorService;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.VodelDisplay;
import eye.swing.term.AbstractRootOpJ;
import eye.swing.term.OpRenderer;
import eye.util.DataEntryException;
import eye.vodel.page.Env;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;
import eye.vodel.service.naming.TermNamer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The widget of one term: the buttons and labels its renderer lays out in a TermContainer, which
 * it either owns (variables and vertical terms) or shares with its parent (inline terms). The
 * call* methods are the editing commands of the formula editor.
 */
public class TermView {

	/**
	 * Renders the change made at v: the nearest view at or above v that owns its container is
	 * rebuilt. With focus, v is focused afterwards.
	 */
	public static TermView render(TermVodel v, boolean focus) {
		// Walks up from v to the first live view that owns its container; inline views share their
		// parent's container and cannot be rebuilt alone.
		TermVodel t = v;
		while (t != null) {
			TermView w = (TermView) t.getWidget();
			if (w != null && !t.killed && w.container != null && w.container.owner == w) {
				OpRenderer.rerenderChild(w);
				break;
			}
			t = t.getParent() instanceof TermVodel ? (TermVodel) t.getParent() : null;
		}
		// No owning view was found on the way up, so the whole root is rendered.
		if (t == null && v.getRootTerm() != null) {
			AbstractRootOpJ.renderRoot(v.getRootTerm());
		}
		// Focus is skipped when the change killed v.
		if (focus && !v.killed) {
			v.requestFocus();
		}
		return (TermView) v.getWidget();
	}

	public TermVodel vodel;
	public VarButton var;
	public OpButton op;
	public ValueTermButton value;
	public TermContainer container;
	public Color topColor;
	/** where this view's items start in its container */
	public int startIndex;
	/** parenthesis depth while children are laid out in this view's container */
	public int childParens;

	/** the wrapped buttons and labels this view added */
	final List<ItemWrapper<JComponent>> items = new ArrayList<ItemWrapper<JComponent>>();

	private boolean dark;

	public TermView(TermVodel vodel) {
		this.vodel = vodel;
		vodel.setWidget(this);
		ColorGen colors = getColors();
		// The shade alternates with depth, so nested terms differ from their parents.
		topColor = colors == null ? null : colors.genEvenOdd(vodel.depth);
	}

	public <C extends JComponent> C add(C c) {
		return add(c, false);
	}

	/**
	 * Wraps c and puts it next in the container.
	 * 
	 * @param lastOnLine c ends this term's row
	 */
	public <C extends JComponent> C add(C c, boolean lastOnLine) {
		ItemWrapper<JComponent> wrapper;
		if (c instanceof TermButton) {
			((TermButton) c).owner = this;
			wrapper = new TermWrapper((TermButton) c);
		} else {
			wrapper = new ItemWrapper<JComponent>(c);
		}
		wrapper.setOwner(this);
		items.add(wrapper);
		container.addItem(wrapper, lastOnLine);
		return c;
	}

	/**
	 * Adds an argument after the last one or, for a term in a sequence, after this term.
	 */
	public void callAddArg() {
		TermVodel host = vodel;
		TermVodel after = vodel.getLastChild();
		// A fixed-arity term inside a term that takes any number of arguments adds a sibling right
		// after itself, not a child.
		if (!vodel.op.isVarArg() && vodel.getParent() instanceof TermVodel
				&& ((TermVodel) vodel.getParent()).op.isVarArg()) {
			host = (TermVodel) vodel.getParent();
			after = vodel;
		}
		vodel.takeSnapshot();
		TermVodel added = host.op.addArg(host, after);
		host.becomeDirty();
		render(added, true);
	}

	/**
	 * Makes this term a variable, named name (or a generated name), plotted if asked.
	 */
	public void callAddVar(String name, boolean plot) {
		// Only local terms can be made variables; a named one raises a DataEntryException.
		if (!vodel.isLocal()) {
			throw new DataEntryException(vodel.getName() + " is already a variable");
		}
		String newName = name == null ? TermNamer.get().genName(vodel) : TermVodel.formatName(name);
		// The prefix is added only if the name is not already plotted. Example: "x" becomes
		// "plot_x".
		if (plot && !TermVodel.isPlotted(newName)) {
			newName = "plot_" + newName;
		}
		vodel.callRename(newName);
		render(vodel, true);
	}

	public void callDelete() {
		vodel.takeSnapshot();
		TermVodel replacement = vodel.deleteTerm();
		// deleteTerm can leave no live replacement, and then nothing is rendered or focused.
		if (replacement != null && !replacement.killed) {
			replacement.becomeDirty();
			render(replacement, true);
		}
	}

	/** shows the variable this value refers to */
	public void callExplore() {
		// Only a value that refers to a term can be explored.
		if (!(vodel.getValue() instanceof TermVodel)) {
			return;
		}
		TermVodel target = (TermVodel) vodel.getValue();
		RootTermVodel root = target.getRootTerm();
		if (root != null && root.isVarRoot() && S.docker != null) {
			S.docker.showFrame(root.getLabel());
		}
		if (target.getWidget() != null) {
			T.setBoldedVar(target);
			target.requestFocus();
		}
	}

	/** wraps this term in the default operator of its type */
	public void callInsertOp() {
		callInsertOp(Ops.getInfixFor(vodel.getCurrentType()), true);
	}

	public void callInsertOp(Operator op) {
		callInsertOp(op, false);
	}

	/**
	 * Puts op here: a compound term whose arguments suit op takes it in place of its own operator,
	 * unless wrap is asked for; otherwise the term becomes an argument of a new op term.
	 */
	public void callInsertOp(Operator op, boolean wrap) {
		TermVodel result;
		// A value never swaps its operator. A compound term keeps its arguments and changes
		// operator only when they fit op's signature.
		if (!wrap && !(vodel instanceof ValueTermVodel) && vodel.op.isCompatibleSignature(op, vodel)) {
			vodel.takeSnapshot();
			result = vodel.becomeOp(op);
		} else {
			result = vodel.callToExpr(op, !wrap);
		}
		result.becomeDirty();
		render(result, true);
	}

	/**
	 * A value takes the property; an operator taking any number of arguments gets it as a new one;
	 * otherwise it fills the first empty value.
	 */
	public void callInsertProp(Prop prop) {
		TermVodel result;
		if (vodel instanceof ValueTermVodel) {
			result = vodel.callSetValue(prop);
		} else {
			ValueTermVodel target = null;
			// For an operator taking any number of arguments, a new argument is added and its
			// first empty value is filled.
			if (vodel.op.isVarArg()) {
				vodel.takeSnapshot();
				target = vodel.op.addArg(vodel, vodel.getLastChild()).getFirstEmptyValueTerm();
			} else {
				target = vodel.getFirstEmptyValueTerm();
			}
			// No empty value to fill raises a DataEntryException with the property's label.
			if (target == null) {
				throw new DataEntryException("<HTML>There is no empty place for <b>" + prop.getLabel() + "</b> in "
						+ vodel.getHandle());
			}
			result = target.callSetValue(prop);
		}
		result.becomeDirty();
		render(result, true);
	}

	public void callRename(String name) {
		vodel.callRename(name);
		// Shows the name the term ended up with, which can differ from the name passed in.
		if (var != null) {
			var.setValue(vodel.getName());
		}
		RootTermVodel root = vodel.getRootTerm();
		// Only the top term of a variable's root names the tab. Underscores are shown as spaces,
		// e.g. "plot_x" becomes "plot x".
		if (root != null && root.isVarRoot() && vodel.getParent() == root
				&& root.getWidget() instanceof RootTermView) {
			EyeDock dock = ((RootTermView) root.getWidget()).getDockFrame();
			if (dock != null) {
				dock.setTabTitle(vodel.getName().replace("_", " "));
			}
		}
	}

	public void callSetValue(Object value) {
		TermVodel result = vodel.callSetValue(value);
		// Focus moves only when setting the value produced a different term.
		render(result, result != vodel);
	}

	/**
	 * Moves this term into a tab of its own, leaving a reference to it in its place.
	 */
	public void callTearOff() {
		TermVodel term = vodel;
		// Only a term nested inside another term can be torn off; one directly under a root, or
		// not under a term, already has its own tab.
		if (!(term.getParent() instanceof TermVodel) || term.getParent() instanceof RootTermVodel) {
			throw new DataEntryException(term.getHandle() + " already has a tab");
		}
		StrategyVodel strategy = term.getStrategy();
		// The snapshot and public name come first. The reference then takes the term's place
		// before the term moves under the new root and that root joins the strategy.
		term.takeSnapshot();
		term.ensurePublicName();
		ValueTermVodel ref = new ValueTermVodel(term.getOpType());
		term.replaceWith(ref, false);
		RootTermVodel root = new RootTermVodel();
		root.strategy = strategy;
		root.add(term);
		strategy.add(root);
		ref.setValue(term, true);
		// The new tab is rendered, then the old place, which now shows the reference.
		AbstractRootOpJ.renderRoot(root);
		render(ref, false);
		if (S.docker != null) {
			S.docker.showFrame(root.getLabel());
		}
	}

	public void checkStructure() {
		// These checks run only when assertions are enabled.
		assert vodel.getWidget() == this : vodel + " is shown by " + vodel.getWidget() + " not " + this;
		assert container != null : this + " has no container";
		for (ItemWrapper<JComponent> item : items) {
			assert item.owner == this : item + " belongs to " + item.owner;
		}
	}

	public void darken() {
		dark = true;
		recolor();
	}

	public TermContainer getContainer() {
		return container;
	}

	/** the view of the parent term */
	public TermView getParent() {
		if (vodel.getParent() instanceof TermVodel && ((TermVodel) vodel.getParent()).getWidget() instanceof TermView) {
			return (TermView) ((TermVodel) vodel.getParent()).getWidget();
		}
		return null;
	}

	/** the button that stands for the term: its value, else its operator, else its name */
	public JComponent getPrimaryButton() {
		if (value != null) {
			return value;
		}
		if (op != null) {
			return op;
		}
		return var;
	}

	public GridBagConstraints getStyle() {
		return container.style;
	}

	/**
	 * With no colour set, the tab takes the top colour.
	 */
	public Color getTabColor() {
		ColorGen colors = getColors();
		if (colors == null) {
			return topColor;
		}
		return dark ? colors.genDarkTabEvenOdd(vodel.depth) : colors.genTabEvenOdd(vodel.depth);
	}

	public boolean isDark() {
		return dark;
	}

	public void lighten() {
		dark = false;
		recolor();
	}

	public void requestFocus() {
		final JComponent button = getPrimaryButton();
		if (button == null) {
			return;
		}
		// A button not yet showing is focused later by a LazyAction, which checks again that it is
		// showing by then.
		if (button.isShowing()) {
			button.requestFocus();
		} else {
			new LazyAction() {
				@Override
				public void run() {
					if (button.isShowing()) {
						button.requestFocus();
					}
				}
			};
		}
	}

	public void rerender() {
		OpRenderer.rerenderChild(this);
	}

	public void setContainer(TermContainer container) {
		this.container = container;
	}

	/** plots the variable (a plot_ name) or stops plotting it */
	public void setPlot(boolean plot) {
		String name = vodel.getName();
		// Does nothing for an unnamed term, or when the plotted state already matches.
		if (name == null || plot == vodel.isPlotted()) {
			return;
		}
		// Unplotting drops everything up to the first underscore, e.g. "plot_my_var" becomes
		// "my_var"; a name without an underscore stays whole.
		callRename(plot ? "plot_" + name : name.substring(name.indexOf('_') + 1));
	}

	/** makes this term refer to the given variable */
	public void setValueToVar(TermVodel var) {
		TermVodel result = vodel.callSetValue(var);
		render(result, true);
	}

	public void showContextMenu() {
		JComponent button = getPrimaryButton();
		if (button instanceof VodelDisplay) {
			((VodelDisplay) button).showContextMenu();
		}
	}

	@Override
	public String toString() {
		return "view of " + vodel;
	}

	private ColorGen getColors() {
		if (!vodel.isEnabled()) {
			return ColorService.disabledTerms;
		}
		// isReadOnly is a Boolean; null counts as editable.
		if (Boolean.TRUE.equals(vodel.isReadOnly())) {
			return ColorService.readOnlyTerms;
		}
		return ColorService.editableTerms;
	}

	private void recolor() {
		ColorGen colors = getColors();
		// A view that got no top colour at construction stays without one.
		if (topColor == null || colors == null) {
			return;
		}
		topColor = dark ? colors.genDarkEvenOdd(vodel.depth) : colors.genEvenOdd(vodel.depth);
		if (container != null) {
			container.repaint();
		}
	}
}
