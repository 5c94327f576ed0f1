/*
 * Renders the root term of a strategy into a dockable panel, and offers an "add clause" button
 * that extends the root's first child. renderRoot looks up this root's renderer and calls render.
 * render builds a gradient panel and asks the subclass for a dock through createFrame. It then
 * builds a RootTermView inside a focus-cycle TermContainer, adds children, packs it, installs
 * focus navigation and sets the dock's screenshot and default-focus callbacks. Any throwable
 * during that build is reported and shown in the panel as an HTML stack trace in place of the
 * view.
 */
package eye.swing.term;

import eye.prop.OpType;
import eye.service.ServiceEnv;
import eye.swing.EditableWrapper;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.GradientPanelUI;
import eye.swing.LazyAction;
import eye.swing.term.widget.RootTermView;
import eye.swing.term.widget.TermContainer;
import eye.swing.term.widget.TermNavigator;
import eye.swing.term.widget.TermView;
import eye.swing.widget.EyePanel;
import eye.util.ExceptionUtil;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;
import eye.vodel.term.AbstractSeqOp;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.TermVodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.PanelUI;

public abstract class AbstractRootOpJ extends OpRenderer {

	/**
	 * Needs at least one child, since the first child is read without a check. The method refuses
	 * with a report when the root or that child is read only. If the child is a sequence op with
	 * boolean arguments, or a sequence op that is laid out vertically or whose type boolean does
	 * not accept, it gets a new argument. Otherwise an AND operator is inserted at the child's
	 * view.
	 */
	public static void addClause(final RootTermVodel vodel) {
		final TermVodel child = vodel.getChild(0);

		if (vodel.isReadOnly() || child.isReadOnly()) {
			ServiceEnv.report("Cannot add clause to " + child
					+ " it is read only");
			return;
		}

		TermView view = (TermView) child.getWidget();

		if (child.op instanceof AbstractSeqOp
				&& ((AbstractSeqOp) child.op).argType.equals(OpType.boolOp)) {
			view.callAddArg();
		} else if (child.op instanceof AbstractSeqOp
				&& (child.verticalLayout || !OpType.boolOp
				.accepts(child.op.opType))) {
			view.callAddArg();
		} else {
			view.callInsertOp(Ops.AND);
		}

		// The LazyAction is constructed but never stored or called here, so the focus request runs
		// only through LazyAction's own handling.
		new LazyAction() {
			@Override
			public void run() {
				view.requestFocus();
			}
		};

	}

	/**
	 * Roots flagged as never rendered are skipped. The service's renderer for a root is cast to
	 * AbstractRootOpJ, so the service must map root terms to a subclass of this type.
	 */
	public static void renderRoot(final RootTermVodel vodel) {
		if (!vodel.isNeverRendered()) {
			AbstractRootOpJ r = (AbstractRootOpJ) OpRendererService.get()
					.getRenderer(vodel);
			r.render(vodel);
		}
	}

	@Override
	public void addChildren(TermView view) {
		RootTermVodel vodel = (RootTermVodel) view.vodel;
		if (vodel.getCurrentType().accepts(OpType.boolOp)) {
			addClause(view, vodel);
		} else if (vodel.getChildCount() > 0
				&& vodel.getChild(0).op instanceof AbstractSeqOp) {
			addClause(view, vodel);
		}
	}

	/**
	 * The returned dock wraps the panel; returning null makes render stop before any view is
	 * built.
	 */
	protected abstract EyeDock createFrame(RootTermVodel vodel, JComponent panel);

	/**
	 * Installs a TermNavigator as the container's focus traversal policy and then runs
	 * TermNavigator.visit over the same container.
	 */
	protected void createNavigation(final TermView view) {
		TermNavigator n = new TermNavigator();
		view.getContainer().setFocusTraversalPolicy(n);
		TermNavigator.visit(view.getContainer());
	}

	protected void render(final RootTermVodel child) {
		// The assertions require a live root whose parent is its strategy; the watchlist root is
		// never given a panel.
		assert child.isLive() : child + " should not be rendered";
		assert child.getParent() == child.strategy : child
				+ " should be a child of strategy";
		if (child.op == Ops.WATCHLIST_ROOT) {
			return;
		}
		EyePanel panel = new EyePanel();
		// Gradient painting is skipped when EditableWrapper.IGNORE_PAINT is set.
		if (!EditableWrapper.IGNORE_PAINT) {
			panel.setUI(new GradientPanelUI(Color.white, Color
					.decode("#efefef")));
		}

		final EyePanel innerWrapper = new EyePanel();
		innerWrapper.setBorder(new EmptyBorder(10, 10, 10, 10));

		EyeDock dock = createFrame(child, panel);

		// A null dock ends rendering here and leaves the panel unused.
		if (dock == null) {
			return;
		}

		dock.pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		try {
			RootTermView view = new RootTermView(child);

			assert child.getParent() != null;

			TermContainer container = new TermContainer(view);
			view.setContainer(container);
			// Making the container a focus cycle root keeps keyboard traversal inside this root's
			// term.
			container.setFocusCycleRoot(true);
			addChildren(view);

			// screenshots are taken with the gradient UI, the real UI is restored afterwards
			dock.screenshot = new Callable<JComponent>() {
				@Override
				public JComponent call() throws Exception {
					PanelUI realUI = innerWrapper.getUI();
					innerWrapper.setUI(new GradientPanelUI(Color.white, Color
							.decode("#efefef")));
					new LazyAction() {
						@Override
						public void run() {
							innerWrapper.setUI(realUI);
						}
					};

					return innerWrapper;
				}
			};

			// The container is packed before it goes into the wrapper. The structure check and
			// navigation setup come after addChildren, so they see the added button.
			container.pack();

			innerWrapper.add(view.getContainer());
			panel.add(innerWrapper);
			view.checkStructure();
			createNavigation(view);
			// Focus goes to the primary button of the first term with an empty value. If no value
			// is empty, it goes to the first child's variable button, else that child's primary
			// button, else the root's widget if it is a JComponent, else null.
			dock.defaultFocus = new Callable<JComponent>() {

				@Override
				public JComponent call() throws Exception {
					TermVodel firstEmptyValueTerm = child
							.getFirstEmptyValueTerm();
					if (firstEmptyValueTerm == null) {
						TermView widget = (TermView) child.getChild(0)
								.getWidget();
						if (widget == null) {
							if (child.getWidget() instanceof JComponent) {
								return (JComponent) child.getWidget();
							}
							return null;
						} else if (widget.var != null) {
							return widget.var;
						} else {
							return widget.getPrimaryButton();

						}
					}
					TermView widget = (TermView) firstEmptyValueTerm
							.getWidget();
					assert widget != null : firstEmptyValueTerm
							+ " should have a widget:"
							+ firstEmptyValueTerm.getStrategy()
							.toPrettyString();
					assert widget.getPrimaryButton() != null : firstEmptyValueTerm
							+ " should have a primary button";
					return widget.getPrimaryButton();

				}
			};

			// The dock and view are linked both ways only after every earlier step has succeeded.
			dock.vodel = child;
			view.setDockFrame(dock);

		} catch (Throwable e) {
			// Catching Throwable means errors and assertion failures are reported too, and the
			// panel shows the stack trace instead of the view.
			Env.getRenderingService().report(e);
			panel.add(new JLabel(ExceptionUtil.toHTMLWithStackTrace(e)));
		}

	}

	/**
	 * Adds a styled add button to the view; clicking it runs the static addClause on this root.
	 */
	private void addClause(final TermView view, final RootTermVodel child) {
		EyeButton add = new EyeButton(ImageUtil.getIcon("Button-Add-icon.png",
				15), "Add new clause") {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractRootOpJ.addClause(child);

			}
		};
		add.setButtonStyle(3);
		add.setBorder(new EmptyBorder(25, 0, 20, 20));

		view.add(add);

	}
}
