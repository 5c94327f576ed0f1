/*
 * Defines the formula editor's editing actions as nested SingleTermAction subclasses. Each one
 * pairs doAction on a TermView with isActive, which decides when the action is offered. Several
 * edits snapshot a term before changing it, then mark it dirty and render it again. Static helpers
 * add hidden clones under other keys and a Variables menu. Each action acts on the view it was
 * given, or on T.getView() when none was set.
 */
package eye.swing.term.widget;

import eye.prop.OpType;
import eye.swing.S;
import eye.swing.ViewAction;
import eye.swing.VodelDisplay;
import eye.swing.common.AbstractNameDialog;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.term.AbstractRootOpJ;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.page.Env;
import eye.vodel.term.AbstractSeqOp;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * An editing action of the formula editor. It acts on the view it was given or, in the menu bar,
 * on the term the user is at.
 */
public abstract class TermAction extends ViewAction {

	public static class AddArgAction extends SingleTermAction {
		public AddArgAction() {
			super("add argument", "INSERT");
		}

		@Override
		public void doAction(TermView view) {
			view.callAddArg();
		}

		@Override
		protected boolean isActive(TermView view) {
			// Offered when either the term's own operator or its parent's takes a variable number
			// of arguments; at the top, parentTerm returns the term itself, so both checks test
			// the same operator.
			return isEditable(view) && (view.vodel.op.isVarArg() || parentTerm(view).op.isVarArg());
		}
	}

	/** adds a condition to the formula of the tab */
	public static class AddClauseAction extends SingleTermAction {
		public AddClauseAction() {
			super("add clause", "control ENTER");
		}

		@Override
		public void doAction(TermView view) {
			AbstractRootOpJ.addClause(view.vodel.getRootTerm());
		}

		@Override
		protected boolean isActive(TermView view) {
			// A clause needs a root with at least one child, whose type accepts booleans or whose
			// first child is a sequence operator.
			RootTermVodel root = view.vodel.getRootTerm();
			return root != null && root.getChildCount() > 0 && isEditable(view)
					&& (root.getCurrentType().accepts(OpType.boolOp) || root.getChild(0).op instanceof AbstractSeqOp);
		}
	}

	/** makes the term a variable */
	public static class AddNameAction extends SingleTermAction {
		public AddNameAction() {
			super("name term", "control QUOTE");
		}

		@Override
		public void doAction(TermView view) {
			view.callAddVar(null, false);
		}

		@Override
		protected boolean isActive(TermView view) {
			// Only local terms below the root can be named.
			return isEditable(view) && view.vodel.isLocal() && !view.vodel.isRootTerm();
		}
	}

	/** makes the term a variable shown in the results */
	public static class AddNamePlottedAction extends AddNameAction {
		/**
		 * Inherits AddNameAction's isActive; only the text, key and plot flag differ.
		 */
		public AddNamePlottedAction() {
			setText("Name And Plot Term");
			setAccelerator(getKeyStroke("control shift QUOTE"));
		}

		@Override
		public void doAction(TermView view) {
			view.callAddVar(null, true);
		}
	}

	public static class ClearClipboardAction extends SingleTermAction {
		public ClearClipboardAction() {
			super("clear clipboard", null);
		}

		@Override
		public void doAction(TermView view) {
			view.vodel.getStrategy().clipboard.clearAll();
		}

		@Override
		protected boolean isActive(TermView view) {
			StrategyVodel strategy = view.vodel.getStrategy();
			// Offered only while the strategy's clipboard holds a clip.
			return strategy != null && strategy.clipboard.peek() != null;
		}
	}

	/** puts a copy of the term on the clipboard, and its text on the system clipboard */
	public static class CopyAction extends SingleTermAction {
		public CopyAction() {
			super("copy", "control C");
		}

		@Override
		public void doAction(TermView view) {
			// snapshot fills copies, mapping each original term to its copy.
			HashMap<TermVodel, TermVodel> copies = new HashMap<TermVodel, TermVodel>();
			TermVodel copy = view.vodel.snapshot(copies);
			// references within the term go to the copied variables
			for (TermVodel c : copies.values()) {
				// A copy whose value is an original term inside the snapshot is pointed at that
				// term's copy; a reference to variable x within the term then refers to x's copy,
				// not the original x.
				if (copies.containsKey(c.getValue())) {
					((ValueTermVodel) c).setValue(copies.get(c.getValue()), false);
				}
			}
			// The editor's clipboard gets the copy, and the system clipboard gets the pretty text
			// of the original.
			view.vodel.getStrategy().clipboard.addClip(copy);
			// Failing to reach the system clipboard is only logged, and the internal clip is kept.
			try {
				Toolkit.getDefaultToolkit().getSystemClipboard()
						.setContents(new StringSelection(view.vodel.toPrettyString()), null);
			} catch (Throwable t) {
				Log.config("No system clipboard: " + t, "term");
			}
		}

		@Override
		protected boolean isActive(TermView view) {
			return !view.vodel.isRootTerm() && view.vodel.getStrategy() != null;
		}
	}

	/** takes the term out to the clipboard */
	public static class CutAction extends SingleTermAction {
		public CutAction() {
			super("cut", "control X");
		}

		@Override
		public void doAction(TermView view) {
			TermVodel term = view.vodel;
			StrategyVodel strategy = term.getStrategy();
			TermVodel parent = parentTerm(view);
			term.takeSnapshot();
			TermVodel replacement = parent.removeTerm(term, false);
			// The term goes to the clipboard only if removing it did not kill it; a replacement
			// that took its place is redrawn unless it was killed.
			if (!term.killed) {
				strategy.clipboard.addClip(term);
			}
			if (replacement != null && !replacement.killed) {
				replacement.becomeDirty();
				TermView.render(replacement, true);
			}
		}

		@Override
		protected boolean isActive(TermView view) {
			// Root terms, nailed-down terms and terms outside a strategy cannot be cut.
			return isEditable(view) && !view.vodel.isRootTerm() && !view.vodel.isNailedDown()
					&& view.vodel.getStrategy() != null;
		}
	}

	public static class DeleteAction extends SingleTermAction {
		public DeleteAction() {
			super("delete", "DELETE");
		}

		@Override
		public void doAction(TermView view) {
			view.callDelete();
		}

		@Override
		protected boolean isActive(TermView view) {
			return isEditable(view);
		}
	}

	/** switches the term off (or on again) without deleting it */
	public static class DisableAction extends SingleTermAction {
		public DisableAction() {
			super("disable or enable", null);
		}

		@Override
		public void doAction(TermView view) {
			TermVodel term = view.vodel;
			term.takeSnapshot();
			// Toggles, so the same action both disables and re-enables.
			term.setEnabled(!term.isEnabled());
			term.becomeDirty();
			TermView.render(term, true);
		}

		@Override
		protected boolean isActive(TermView view) {
			return isEditable(view) && !view.vodel.isRootTerm();
		}
	}

	/** goes to the variable a value refers to */
	public static class ExploreFormulaAction extends SingleTermAction {
		public ExploreFormulaAction() {
			super("go to definition", null);
		}

		@Override
		public void doAction(TermView view) {
			view.callExplore();
		}

		@Override
		protected boolean isActive(TermView view) {
			// Offered only when the value refers to another term, with no editable check.
			return view.vodel.getValue() instanceof TermVodel;
		}
	}

	/** puts the variable a value refers to in place of the reference */
	public static class InlineVarAction extends SingleTermAction {
		public InlineVarAction() {
			super("inline variable", null);
		}

		@Override
		public void doAction(TermView view) {
			// The variable and its root are read before inlining so they can be compared after it.
			TermVodel var = (TermVodel) view.vodel.getValue();
			RootTermVodel oldRoot = var.getRootTerm();
			((ValueTermVodel) view.vodel).callInline();
			// a tab left empty goes
			if (oldRoot != null && oldRoot != var.getRootTerm() && oldRoot.getChildCount() == 0 && !oldRoot.killed) {
				// The old tab is deleted only if the variable left it, it has no children and it
				// is not already killed.
				oldRoot.deleteTerm();
			}
			var.becomeDirty();
			TermView.render(var, true);
		}

		@Override
		protected boolean isActive(TermView view) {
			return isEditable(view) && view.vodel.getValue() instanceof TermVodel
					&& !((TermVodel) view.vodel.getValue()).isNailedDown();
		}
	}

	/** starts typing a saved formula to import */
	public static class InsertFormulaAction extends SingleTermAction {
		public InsertFormulaAction() {
			super("insert formula", null);
		}

		@Override
		public void doAction(TermView view) {
			// The value box is preset to "import " only when setEditor returns true.
			if (S.setEditor(view.value)) {
				T.getValueBox().setText("import ");
			}
		}

		@Override
		protected boolean isActive(TermView view) {
			return isEditable(view) && view.value != null;
		}
	}

	/** edits the operator (or, for a value, types one in) */
	public static class InsertOpAction extends SingleTermAction {
		public InsertOpAction() {
			this("insert operator");
		}

		public InsertOpAction(String name) {
			super(name, "control shift O");
		}

		@Override
		public void doAction(TermView view) {
			// Edits the operator button if there is one, otherwise the value button.
			JComponent button = view.op != null ? view.op : view.value;
			if (button != null) {
				S.setEditor((VodelDisplay) button);
			}
		}

		@Override
		protected boolean isActive(TermView view) {
			return isEditable(view) && (view.op != null || view.value != null);
		}
	}

	/** starts typing a property into a value */
	public static class InsertPropAction extends SingleTermAction {
		public InsertPropAction() {
			super("insert property", null);
		}

		@Override
		public void doAction(TermView view) {
			if (S.setEditor(view.value)) {
				// The value box starts empty, ready for a property name.
				T.getValueBox().setText("");
			}
		}

		@Override
		protected boolean isActive(TermView view) {
			return isEditable(view) && view.value != null;
		}
	}

	/** puts the last cut or copied term in place of this one */
	public static class PasteAction extends SingleTermAction {
		public PasteAction() {
			super("paste", "control V");
		}

		@Override
		public void doAction(TermView view) {
			// isActive requires a clip to be present before this runs.
			TermVodel clip = view.vodel.getStrategy().clipboard.popClip();
			TermVodel placed = view.vodel.callReplace(clip);
			TermView.render(placed, true);
		}

		@Override
		protected boolean isActive(TermView view) {
			StrategyVodel strategy = view.vodel.getStrategy();
			return isEditable(view) && !view.vodel.isRootTerm() && strategy != null
					&& strategy.clipboard.peek() != null;
		}
	}

	/** shows a variable in the results, or stops showing it */
	public static class PlotToggleAction extends SingleTermAction {
		public PlotToggleAction() {
			super("plot or unplot variable", null);
		}

		@Override
		public void doAction(TermView view) {
			view.setPlot(!view.vodel.isPlotted());
		}

		@Override
		protected boolean isActive(TermView view) {
			// Only named, non-root, non-nailed-down terms can be plotted.
			return isEditable(view) && !view.vodel.isLocal() && !view.vodel.isRootTerm() && !view.vodel.isNailedDown();
		}
	}

	/** saves a variable as a formula of its own */
	public static class SaveMacroAction extends SingleTermAction {
		public SaveMacroAction() {
			super("save as formula", null);
		}

		@Override
		public void doAction(TermView view) {
			RootTermVodel root;
			// A variable already under its own variable root is saved with that root; otherwise it
			// is wrapped in a new root as a step child.
			if (view.vodel.getParent() instanceof RootTermVodel && ((RootTermVodel) view.vodel.getParent()).isVarRoot()) {
				root = (RootTermVodel) view.vodel.getParent();
			} else {
				root = new RootTermVodel();
				root.getChildren().addStepChild(view.vodel);
			}
			new CreateFormulaDialog(root).display();
		}

		@Override
		protected boolean isActive(TermView view) {
			// There is no editable check, so this is offered on read-only formulas too.
			return !view.vodel.isLocal() && view.vodel.getName() != null && !view.vodel.isRootTerm();
		}
	}

	/** explains the term with a tooltip of the user's own */
	public static class SetToolTipAction extends SingleTermAction {
		public SetToolTipAction() {
			super("set tooltip", null);
		}

		@Override
		public void doAction(TermView view) {
			final TermVodel term = view.vodel;
			// The dialog is prefilled only with a custom tooltip, not with the term's default one.
			new AbstractNameDialog("Tooltip for " + term.getHandle(), term.hasCustomTooltip() ? term.getToolTip() : "") {
				@Override
				protected boolean run() {
					term.takeSnapshot();
					String tip = name.getText().trim();
					// Blank input stores null rather than empty text.
					term.setToolTip(StringUtil.isEmpty(tip) ? null : tip);
					term.becomeDirty();
					return true;
				}
			}.display();
		}

		@Override
		protected boolean isActive(TermView view) {
			return isEditable(view) && !view.vodel.isRootTerm();
		}
	}

	/** moves the term to a tab of its own */
	public static class TearOffVarAction extends SingleTermAction {
		public TearOffVarAction() {
			super("move to new tab", null);
		}

		@Override
		public void doAction(TermView view) {
			view.callTearOff();
		}

		@Override
		protected boolean isActive(TermView view) {
			// Offered only for terms nested inside another term, not for the direct children of a
			// root.
			return isEditable(view) && view.vodel.getParent() instanceof TermVodel
					&& !(view.vodel.getParent() instanceof RootTermVodel);
		}
	}

	/**
	 * Adds hidden copies of the clipboard and delete actions under their other usual keys.
	 */
	public static void addCloneObjects(JComponent menu, TermView view) {
		// Each clone carries a second key for the same action.
		addClone(menu, view, new DeleteAction(), "BACK_SPACE");
		addClone(menu, view, new CutAction(), "shift DELETE");
		addClone(menu, view, new CopyAction(), "control INSERT");
		addClone(menu, view, new PasteAction(), "shift INSERT");
	}

	/**
	 * Adds a "Variables" menu that puts a reference to a variable of the strategy into the term.
	 */
	public static void addVarShortcuts(JComponent menu, final TermView view) {
		// With no strategy in Env, no menu is added.
		Vodel strategy = Env.get(StrategyVodel.STRATEGY);
		if (!(strategy instanceof StrategyVodel)) {
			return;
		}
		EyeMenu vars = new EyeMenu("Variables");
		for (final TermVodel var : ((StrategyVodel) strategy).getVarTerms()) {
			// Skips the view's own term, any variable the term sits inside (which would make it
			// refer to itself), and variables whose type its operator does not accept.
			if (view != null && (var == view.vodel || view.vodel.isDescendantOf(var)
					|| !view.vodel.getOpType().accepts(var.getCurrentType()))) {
				continue;
			}
			new EyeMenuItem(var.getName(), vars) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// With no view given, the item acts on T.getView() when clicked.
					TermView target = view != null ? view : T.getView();
					if (target != null) {
						target.setValueToVar(var);
					}
				}
			};
		}
		// An empty Variables menu is not added.
		if (vars.getMenuComponentCount() > 0) {
			menu.add(vars);
		}
	}

	private static void addClone(JComponent menu, TermView view, final SingleTermAction original, String key) {
		// The original gets the view so the clone's delegated doAction and isActive see the same
		// target; the clone is hidden and only adds the key.
		original.setView(view);
		SingleTermAction clone = new SingleTermAction(original.getText(), key) {
			@Override
			public void doAction(TermView v) {
				original.doAction(v);
			}

			@Override
			protected boolean isActive(TermView v) {
				return original.isActive(v);
			}
		};
		clone.parentAction = original;
		clone.setView(view);
		clone.setVisible(false);
		menu.add(clone);
	}

	/** the term the view's term is an argument of */
	static TermVodel parentTerm(TermView view) {
		// When the parent is not a term, the term itself is returned.
		return view.vodel.getParent() instanceof TermVodel ? (TermVodel) view.vodel.getParent() : view.vodel;
	}

	/**
	 * Null means act on T.getView().
	 */
	private TermView view;

	public TermAction(String name, String keyStroke) {
		super(name, keyStroke);
	}

	/** the view given, else the term the user is at */
	public TermView getView() {
		return view != null ? view : T.getView();
	}

	/**
	 * Each subclass decides when the action is available.
	 */
	public abstract boolean isActive();

	public void setView(TermView view) {
		this.view = view;
	}
}
