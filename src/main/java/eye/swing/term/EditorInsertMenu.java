/*
 * Builds an "Add Content" menu of term editing actions plus a "wrap with" submenu of operator
 * groups. With no view, every action is added as is, and a chosen operator goes to whatever view
 * T.getView returns. With a view, actions are added only when active for it, operator groups keep
 * only operators whose type matches the view's in both directions, and the menu refills itself
 * when selected while empty. Choosing an operator clears the editor, inserts the operator at the
 * view and hides the enclosing popup.
 */
package eye.swing.term;

import eye.prop.OpType;
import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.term.widget.T;
import eye.swing.term.widget.TermAction;
import eye.swing.term.widget.TermView;
import eye.vodel.term.CompoundOp;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;
import eye.vodel.term.ValueTermVodel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class EditorInsertMenu extends EyeMenu implements MenuListener {
	private final TermView view;
	/**
	 * Replaced by a new submenu each time addOpShortcuts runs.
	 */
	public EyeMenu wrap;

	public static void clearCache() {
		/*
				 * noop
				 */}

	/**
	 * Without a view, maybeFilter keeps every operator and doOp resolves its target from T.getView
	 * when clicked.
	 */
	public EditorInsertMenu() {
		super("Add Content");
		add(new TermAction.InsertPropAction());
		add(new TermAction.InsertOpAction());
		add(new TermAction.InlineVarAction());
		TermAction.addVarShortcuts(this, null);
		addOpShortcuts();
		this.view = null;
	}

	public EditorInsertMenu(TermView view) {
		super("Add Content");
		this.view = view;
		setOpaque(true);

		addMenuListener(this);
		addIfActive(new TermAction.InsertPropAction());
		add(new TermAction.InsertOpAction());
		addIfActive(new TermAction.InlineVarAction());
		TermAction.addVarShortcuts(this, view);

		addOpShortcuts();
	}

	@Override
	public void menuCanceled(MenuEvent e) {
	}

	@Override
	public void menuDeselected(MenuEvent e) {
	}

	/**
	 * Content is rebuilt only for a view-bound menu that is currently empty. Prop, formula, op and
	 * variable entries need an existing control tree, and prop and formula entries also need a
	 * value term.
	 */
	@Override
	public void menuSelected(MenuEvent e) {
		if (view == null) {
			return;
		}
		if (getMenuComponentCount() == 0) {
			if (S.root.concierge.controlTree != null) {
				if (view.vodel instanceof ValueTermVodel) {
					add(new TermAction.InsertPropAction().configureForPopup());
					add(new TermAction.InsertFormulaAction().configureForPopup());
				}
				add(new TermAction.InsertOpAction().configureForPopup());
				TermAction.addVarShortcuts(this, view);
				addSeparator();
			}
			addOpShortcuts();
		}

	}

	protected void createOpItem(EyeMenu parent, Operator... ops) {
		createOpItem(parent, null, ops);
	}

	/**
	 * Groups that filter down to nothing are skipped. With no label, the group submenu shows the
	 * first operator's label, applies that operator on a click and stores it as client property
	 * "op". With a label, the submenu is a decorative heading. Each kept operator then gets a
	 * leaf.
	 */
	protected void createOpItem(EyeMenu parent, String label, Operator... ops) {
		ops = maybeFilter(ops);
		if (ops.length == 0) {
			return;
		}
		final EyeMenu item;
		if (label == null) {
			final Operator op = ops[0];
			item = new EyeMenu(op.getLabel());
			item.setText(op.getLabel());
			item.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					doOp(op);
				}
			});
			item.putClientProperty("op", op);

		} else {
			item = new EyeMenu(label);
			item.setFont(Styles.Fonts.decorative);
			item.setForeground(ColorService.decorative);

		}

		parent.add(item);

		for (Operator operator : ops) {
			createLeaf(item, operator);
		}
		item.addSeparator();

	}

	private void addIfActive(TermAction action) {
		if (this.view == null) {
			add(action);
			return;
		}
		action.setView(this.view);
		if (action.isActive()) {
			add(action);
		}
	}

	private void addOpShortcuts() {
		wrap = new EyeMenu("wrap with ");
		add(wrap);

		createOpItem(wrap, Ops.AND, Ops.OR, Ops.NOT, Ops.EQUALS,
				Ops.NOT_EQUALS);
		createOpItem(wrap, Ops.DIV, Ops.MULT, Ops.MINUS, Ops.PLUS, Ops.ABS,
				Ops.ROUND_MULT, Ops.ROUND_POWER);
		createOpItem(wrap, Ops.GREATER_THAN, Ops.LESS_THAN);
		createOpItem(wrap, Ops.AVG, Ops.COUNT, Ops.MAX, Ops.MIN, Ops.RANK,
				Ops.STDDEV);
		createOpItem(wrap, Ops.RANK_ACROSS, Ops.RANK_TOP, Ops.RANK_BOTTOM);
		createOpItem(wrap, Ops.CHANGE, Ops.EMA, Ops.GROWTH_YEARLY,
				Ops.AVERAGE_YEARLY);
		createOpItem(wrap, Ops.ONLYIF, Ops.ELSE_IF, Ops.AS_OF, Ops.AT,
				Ops.HAS_VALUE, Ops.VALUE);
		wrap.addSeparator();
		// Ends the wrap submenu with a disabled hint item.
		new EyeMenuItem(
				"<HTML> Type to enable <b>wrap</b> <br>using <b>shift Enter</b>",
				null, wrap) {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		}.setEnabled(false);
	}

	/**
	 * A compound op with an inner operator also gets a leaf for that inner operator, recursively,
	 * right after its own.
	 */
	private void createLeaf(final EyeMenu item, final Operator op) {
		new EyeMenuItem(Operator.createOpSignature(op), item) {

			@Override
			public void actionPerformed(ActionEvent e) {
				EditorInsertMenu.this.doOp(op);
			}
		};
		if (op instanceof CompoundOp && op.opWithin != null) {
			createLeaf(item, op.opWithin);
		}
	}

	/**
	 * Exceptions are reported, not thrown. The parent is cast to JPopupMenu, so a different parent
	 * type raises ClassCastException, which is reported the same way.
	 */
	private void doOp(final Operator op) {

		try {
			TermView view = this.view;
			if (view == null) {
				view = T.getView();
			}
			if (view == null) {
				return;
			}
			S.setEditor(null);

			view.callInsertOp(op, true);

			JPopupMenu parent = (JPopupMenu) getParent();
			if (parent != null) {
				parent.setVisible(false);
			}
		} catch (Exception e) {
			ServiceEnv.report(e);
		}
	}

	/**
	 * A wildcard-typed view keeps every operator. Otherwise an operator stays only if its type and
	 * the view's type each accept the other. For example, five operators of which two pass both
	 * checks give a two-element array, so the group shows two leaves.
	 */
	private Operator[] maybeFilter(Operator[] ops) {
		if (this.view != null) {
			OpType opType = this.view.vodel.getOpType();
			if (opType == OpType.wildcardOp) {
				return ops;
			}
			ArrayList a = new ArrayList();
			for (Operator operator : ops) {

				if (operator.opType.accepts(opType)
						&& opType.accepts(operator.opType)) {
					a.add(operator);
				}
			}

			return (Operator[]) a.toArray(new Operator[0]);
		} else {
			return ops;
		}

	}

}
