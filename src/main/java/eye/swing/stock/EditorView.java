/*
 * A Swing view for editor pages. It creates variable tabs, imports saved formulas into the
 * strategy, and runs the save and save-as flows, with undo taken from the strategy's undo buffer.
 * Tabs are built either from a name dialog or from a term dropped on the "New tab" button. Each
 * path calls setupUndo before changing the strategy, then renders the new root term and shows its
 * frame. Saving goes through an optional name dialog and then a ServerWorker. The worker disables
 * the save button before the save and re-enables it in doCleanup. The blockUpdate flag is shared
 * with EditorPublisher and suppresses maybeUpdate while frames are being shown for export.
 */
package eye.swing.stock;

import eye.client.yaml.HasAccountDataService;
import eye.client.yaml.StrategyDatum;
import eye.page.stock.EditorDataService;
import eye.page.stock.EditorPage;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.prop.OpType;
import eye.service.AuthService;
import eye.service.stock.SpecialVarService;
import eye.service.stock.TickerService;
import eye.service.stock.report.FinanceUtil;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.EyeWorker;
import eye.swing.FieldView;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.common.AbstractNameDialog;
import eye.swing.common.NameDialog;
import eye.swing.common.screen.BreadCrumbsView;
import eye.swing.common.screen.controltree.ConciergeView;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.pick.WatchlistView;
import eye.swing.strack.EyeToolBar;
import eye.swing.term.AbstractRootOpJ;
import eye.swing.term.StrategyView;
import eye.swing.term.widget.AbstractTermTransferHandler;
import eye.swing.term.widget.TermButton;
import eye.swing.term.widget.TermView;
import eye.swing.term.widget.ValueTermEditor;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.util.DataEntryException;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.page.Env;
import eye.vodel.service.naming.TermNamer;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.LC;

public abstract class EditorView<GPage extends EditorPage> extends
		HasAccountView<GPage> {

	/**
	 * Null until createSaveButton runs and again after doNullifyFields, which is why each use
	 * below checks for null.
	 */
	protected EyeButton saveButton;

	protected EyeDock overview;
	/**
	 * Filled lazily in showNameDialog from the page's blank label when still null.
	 */
	public String defaultName; // blank or original name of saved vodel

	/**
	 * While true, maybeUpdate only logs instead of updating. EditorPublisher sets it around its
	 * frame walk.
	 */
	public boolean blockUpdate;

	public void createVarTab() {
		// When S.setEditor(null) returns false, no dialog is shown and nothing is created.
		if (!S.setEditor(null))
			return;

		new AbstractNameDialog("New Tab Name", "") {

			@Override
			protected boolean run() {
				String pre = name.getText().trim();
				if (StringUtil.isEmpty(pre)) {
					// An empty entry gets a fresh plotted name: plot_var, plot_var_2, ...
					pre = TermNamer.get().normalize("plot_var");
				}
				// The entry is trimmed, formatted and validated. A DataEntryException is shown to
				// the user and the method returns false, so no tab is made.
				String name = TermVodel.formatName(pre);

				try {
					TermVodel.checkName(name);
				} catch (DataEntryException e) {
					report("<HTML>" + e.getMessage());
					return false;
				}

				// The snapshot is taken before the term is built, so undo returns to the strategy
				// without the new tab.
				setupUndo();

				TermVodel term = new ValueTermVodel();
				term.setLocal(false);

				// Names starting with "assert-" are only allowed for admin users, and they turn
				// the term into a boolean op.
				if (name.startsWith("assert-")) {
					if (!AuthService.isAdminUser()) {
						return false;
					}
					term.becomeOp(Ops.getValueFor(OpType.boolOp));
				}

				else if (StringUtil.hasContent(name)) {
					// Characters other than letters, digits, % and - become underscores, and the
					// first letter is lowercased. A name "My Var!" reaching this line becomes
					// "my_Var_".
					name = StringUtil.lowerCaseFirstLetter(name.replaceAll(
							"[^a-zA-Z0-9%-]", "_"));
				} else {
					name = TermNamer.get().createName();
				}

				// For a name that is not plotted and that SpecialVarService gives a type, the term
				// is marked special. Boolean maps to boolCousin, Float and Integer map to
				// numCousin, and any other type throws a UserException.
				if (!TermVodel.isPlotted(name)) {
					EyeType x = SpecialVarService.get().getSpecialType(name);
					if (x != null) {
						term.special = true;

						// synthesize special ops/special var from special type
						if (x == EyeType.Boolean) {
							term.becomeOp(Ops.VALUE.boolCousin);
						} else if (x == EyeType.Float || x == EyeType.Integer) {
							term.becomeOp(Ops.VALUE.numCousin);
						} else {
							throw new UserException(x + " is not an expected type for " + name, false);
						}
					}
				}

				term.setName(name);

				createVarTab(term);
				return true;
			}
		}.display();
	}

	public void createVarTab(TermVodel term) {
		// The term is wrapped in a new root term, added to the strategy and rendered. Its frame,
		// looked up by the root's label, is shown from a LazyAction after the render.
		setupUndo();

		final RootTermVodel macro = new RootTermVodel();
		macro.add(term);

		((EditorPage) vodel).strategy.add(macro);
		AbstractRootOpJ.renderRoot(macro);

		new LazyAction() {

			@Override
			public void run() {
				S.docker.showFrame(macro.getLabel());
			}
		};
	}

	/**
	 * Adds a "Delete Tab" item to the right-click menu of a frame that shows
	 * a variable tab.
	 */
	@Override
	public void customizePopupMenu(JPopupMenu menu, final EyeDock frame) {
		super.customizePopupMenu(menu, frame);
		if (frame.vodel instanceof RootTermVodel) {
			final RootTermVodel root = (RootTermVodel) frame.vodel;
			if (root.isVarRoot()) {
				menu.add(new EyeMenuItem("Delete Tab") {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The tab is removed through its view's callDelete. If that throws, the
						// error goes to the admin report and the term is deleted from the model
						// directly.
						TermView view = (TermView) root.getChild(0).getWidget();
						try {
							view.callDelete();
						} catch (Throwable t) {
							Env.adminReport("error while deleting tab ", t);
							root.getChild(0).deleteTerm();
						}
					}
				});
			}
		}
	}

	@Override
	public void customizeToolBar(EyeToolBar bar) {
		bar.split();
		bar.add(createRefreshButton());
		bar.add(createSaveButton());
	}

	/**
	 * Imports the formula of the given node; it is plotted when this is a
	 * watchlist view.
	 * 
	 * @param n
	 */
	public void insertFormula(LoadTreeVodel.LoadNode n) {
		// Passes no target view, so the imported term is placed only when a value editor had the
		// last focus.
		insertFormula(n, null, this instanceof WatchlistView);
	}

	public final void insertFormula(final LoadTreeVodel.LoadNode n, final TermView toPlaceIn,
			final boolean plot) {

		new EyeWorker() {
			TermVodel primary;

			@Override
			protected void doInBackground() {
				EditorPage vodel = (EditorPage) Env.getPage();
				EditorDataService s = (EditorDataService) Env.getDataService();
				EyeRecord r;

				try {
					// The record is fetched by the node type's name and the node id. On failure,
					// the error is logged and reported to the user, and the worker is cancelled
					// before primary is set.
					r = s.getRecord(n.getType().name(), n.id);
				} catch (Throwable t) {
					Log.warning(t);
					SwingRenderingService.get().report(
							"<HTML>Cannot import <b>" + n.getName()
									+ "</b>. <br> Perhaps it was deleted?");
					cancel();
					return;

				}
				EyeData remoteStrategy = (EyeData) r.get("strategy");

				String var = n.toVarName();
				// For a node whose var name is "x", plotting merges it as "plot_x". That name is
				// then looked up with Env.require to get the primary term.
				if (plot) {
					var = "plot_" + var;
				}

				StrategyDatum.mergeInRootTerm(vodel.strategy, remoteStrategy,
						var);
				primary = (TermVodel) Env.require(var);
			}

			@Override
			protected void done() {

				for (RootTermVodel t : ((StrategyVodel) Env.require("strategy"))
						.getRootTerms()) {
					// Root terms that gained no widget from the merge are rendered here, except
					// those flagged as never rendered.
					if (t.getWidget() == null && !t.isNeverRendered()) {
						AbstractRootOpJ.renderRoot(t);
					}
				}

				// If a value editor had the last focus, its term's widget is fetched first, then
				// the editor is cleaned up and the widget's value is set to the imported var.
				// Otherwise the term goes into toPlaceIn when one was given.
				if (S.lastFocused instanceof ValueTermEditor) {
					TermView focus = (TermView) S.getLastVodel()
							.getWidget();
					((ValueTermEditor) S.lastFocused).doCleanup();
					focus.setValueToVar(primary);

				} else if (toPlaceIn != null) {
					toPlaceIn.setValueToVar(primary);
				}

				// if reach here then must have changed so is dirty
				((EditorPage) vodel).setDirty(true);
				((EditorPage) vodel).setOutOfDate(true);

			}
		}.execute();

	}

	@Override
	public final void maybeUpdate() {
		// Server updates are skipped while an export holds blockUpdate or while S reports a render
		// in progress.
		if (blockUpdate || S.inRender()) {
			Log.config("Block update is on", "server.update");
		} else {
			super.maybeUpdate();
		}
	}

	@Override
	public void savePage() {
		// A page being browsed is saved as a new copy. Otherwise, after shouldStart agrees, the
		// name dialog may ask for a label, then the button is disabled and the save runs.
		if (((EditorPage) vodel).browsing) {
			savePageAs();
		} else {
			if (shouldStart(true)) {
				Runnable callWhenReady = new Runnable() {
					@Override
					public void run() {
						if (saveButton != null) {
							saveButton.setEnabled(false);
						}
						doSavePage();
					}
				};
				showNameDialog(callWhenReady);
			}
		}
	}

	public void savePageAs() {
		if (shouldStart(true)) {
			new SaveAsDialog(((EditorPage) vodel).getRecordType(), this).display();
		}
	}

	/**
	 * we use this from SaveAsDialog:
	 * 
	 * @param name
	 */
	public void savePageAs(String name) {
		((EditorPage) vodel).summary.labelBox.setValue(name, true);
		((EditorPage) vodel).clearRecord();
		// The label is set and the record cleared before doSavePage sends the page.
		doSavePage();
	}

	public void showNameDialog(Runnable after) {
		// The callback runs from the dialog's cleanup, after super.cleanup, when a label is
		// needed. Otherwise it runs at once. A null callback is allowed in both cases.
		if (isLabelNeeded()) {
			if (defaultName == null) {
				defaultName = ((EditorPage) vodel).getBlankLabel();
			}
			new NameDialog(((EditorPage) vodel).getRecordType(), defaultName) {
				@Override
				protected void cleanup() {
					super.cleanup();
					if (after != null) {
						after.run();
					}
				}
			}.display();
		} else {
			if (after != null) {
				after.run();
			}
		}
	}

	public void undo() {
		try {
			assert SwingUtilities.isEventDispatchThread();
			// The inRender flag stays set during the re-render, so maybeUpdate is skipped. It is
			// cleared on every exit: nothing to undo, after the render, and on any Throwable.
			S.setInRender(true);

			StrategyVodel.UndoBuffer.UndoCell cell = StrategyVodel.get().undoBuffer.undo();
			if (cell == null) {
				S.setInRender(false);
				return;
			}

			assert !S.isAllowFocus();

			Log.config("strategy has been replaced with previous", "undo");
			StrategyView strategyWidget = (StrategyView)  ((EditorPage) vodel).strategy
					.getWidget();
			strategyWidget.render();

			S.setInRender(false);
			// Focus is requested only after inRender is cleared, and only when the snapshot
			// recorded a term.
			if (cell.focus instanceof TermVodel) {
				cell.focus.requestFocus();
			}

		} catch (Throwable t) {
			S.setInRender(false);
			SwingRenderingService.get().report(t);
		}

	}

	protected final EyeButton createLoadButton() {
		final EyeButton load = new EyeButton() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadPage();
			}
		};

		ImageIcon img = ImageUtil.getUnscaledIcon("Load-icon.png",
				Sizes.TOOL_BAR_ICON, Sizes.TOOL_BAR_ICON, true);

		load.setToolTipText("Load (F10)");
		load.setIcon(img);

		return load;
	}

	protected EyeButton createNewTabButton() {

		EyeButton newTab = new EyeButton("New tab") {

			@Override
			public void actionPerformed(ActionEvent e) {
				createVarTab();
			}
		};

		newTab.setForeground(Color.black);
		newTab.setButtonStyle(3);
		ImageIcon img = ImageUtil.getIcon("Button-Add-icon", 20);
		newTab.setToolTipText("<HTML>New Tab (Ctrl+T) <br/>  <br/><i> Click to create a new tab<p><b>or</b></p> Drop an expression here to move it to a new tab");
		newTab.setIcon(img);
		newTab.setTransferHandler(new AbstractTermTransferHandler(newTab, 0.4f) {
			@Override
			public boolean canImport(TransferSupport support) {
				try {
					if (support.isDataFlavorSupported(ControlTreeVodel.flavor)) {
						return true;
					} else if (!support.isDataFlavorSupported(termFlavor)) {
						return false;
					} else {

						// don't do anything if moving a root to root
						if (getTerm(support).getParent() instanceof RootTermVodel) {
							return false;
						} else {
							return true;
						}
					}
				} catch (Throwable t) {
					Env.adminReport("While tranfering from " + support, t);
					return false;
				}

			}

			@Override
			public boolean importData(TransferSupport support) {

				try {
					// Control-tree drops are refused here even though canImport accepted them. For
					// a term, its view's callTearOff runs, and errors are reported while true is
					// still returned.
					if (support.isDataFlavorSupported(ControlTreeVodel.flavor)) {
						return false;
					}

					TermView term = (TermView) getTerm(support).getWidget();
					term.callTearOff();
				} catch (Throwable t) {
					SwingRenderingService.get().report(t);
				}
				return true;
			}

			@Override
			protected void doStartDrag() {
			}

			// With no flavors and no transferable, the button only receives drops and never starts
			// a drag of its own.
			@Override
			public boolean isDataFlavorSupported(DataFlavor arg0) {
				return false;
			}

			@Override
			protected Transferable createTransferable(JComponent source) {
				// not used
				return null;
			}
		});

		newTab.setBorder(null);

		return newTab;
	}

	@Override
	protected EyeButton createSaveButton() {

		saveButton = new EyeButton() {
			@Override
			public void actionPerformed(ActionEvent e) {
				savePage();
			}

		};
		ImageIcon ico = ImageUtil.getScaledIcon("Save-icon.png", 20, 20);
		saveButton.setIcon(ico);

		saveButton.setToolTipText("<HTML>Save current strategy. <br><i> Hold down for save as options");

		// Sets the tool tip and, when not browsing, the "Save as..." pulldown.
		updateSaveButton();

		return saveButton;
	}

	@Override
	protected void doNullifyFields() {
		super.doNullifyFields();
		saveButton = null;
		overview = null;
	}

	@Override
	protected void doRenderBeforeData() {
		// top view is here
		overview = S.docker.north("Overview", "lib/images/Overview.png");

		S.root.concierge = new ConciergeView();

		super.doRenderBeforeData();
	}

	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();

		EditorPage orig = (EditorPage) vodel;
		if (orig.strategy != null) {

			// The summary is rendered into the overview before the concierge children and the
			// strategy, and only when the page has a strategy.
			renderSummary();

			StrategyVodel strategy = orig.strategy;
			S.root.concierge.doRenderChildren();

			renderChild(strategy);
		}

		Callable<JComponent> trailing = new Callable<JComponent>() {
			@Override
			public JComponent call() throws Exception {

				MigPanel p = new MigPanel(new LC().fillX().noVisualPadding()
						.height("20").noGrid().insets("0 0p 0 5"));

				p.add(createNewTabButton());
				return p;
			}
		};

		// The docker builds its trailing area through this Callable, which places the "New tab"
		// button in a 20-high MigPanel.
		docker.setTrailing(trailing);

		if (S.docker.getActiveFrame() != null) {
			S.docker.getActiveFrame().init();
		}

	}

	protected void doSavePage() {
		doWaitingForServer(new ServerWorker() {

			@Override
			public void doCleanup() {
				// Runs after the save whether or not it succeeded, and re-enables the button that
				// savePage disabled.
				super.doCleanup();
				if (saveButton != null) {
					saveButton.setEnabled(true);
				}
			}

			@Override
			protected void doInBackground() {
				HasAccountDataService page = (HasAccountDataService) Env
						.getDataService();
				page.save();
			}

			@Override
			protected void done() {
				// A browsed page that has been saved is no longer browsed, so its title is
				// refreshed and the save button gains the Save tool tip and pulldown.
				if (((EditorPage) vodel).browsing) {

					((EditorPage)  vodel).browsing = false;
					((BreadCrumbsView) ((EditorPage)  vodel).crumbs.getWidget())
							.updateTitle();
					updateSaveButton();
				}
				NavService.get().maybeUpdate(); // update the cached version

			}
		});
	}

	@Override
	protected void doWizard() {

		// A new record first goes through the name dialog, and afterWizard runs from its cleanup.
		// Existing records use the superclass wizard.
		if (((EditorPage) vodel).isNewRecord()) {
			Runnable call = () -> afterWizard();

			showNameDialog(call);
		} else {
			super.doWizard();
		}
	}

	protected boolean isLabelNeeded() {
		// A label is needed when the current label is still the blank label or the literal "New".
		return ((EditorPage) vodel).getLabel().equals(((EditorPage) vodel).getBlankLabel())
				|| ((EditorPage) vodel).getLabel().equals("New");
	}

	protected void renderSummary() {
		JComponent d = renderChild(((EditorPage) vodel).summary);
		d.setBackground(Color.white);
		overview.setContentPane(d);

		// The label field becomes the overview's default focus only when it already has a widget.
		FieldView fv = (FieldView) ((EditorPage) vodel).summary.labelBox.getWidget();
		if (fv != null) {
			overview.setDefaultFocusComponent( (JComponent) fv.getDisplay());
		}
	}

	/**
	 * setup undo data to start now. One of these points must be hit at the
	 * BEGINNING of editing a page.
	 * 
	 */
	protected void setupUndo() {

		TermVodel f = null;

		// The focused term is taken from the active frame's default focus when that is a
		// TermButton. If the call fails, the error is logged and the snapshot is taken with a null
		// focus.
		EyeDock frame = S.docker.getActiveFrame();
		if (frame.defaultFocus != null) {
			try {
				JComponent c = frame.defaultFocus.call();
				if (c instanceof TermButton)
				{
					f = ((TermButton) c).getVodel();
				}
			} catch (Exception e) {
				Log.severe(e);
			}

		}

		((EditorPage) vodel).strategy.undoBuffer.takeSnapshot(f);
	}

	/**
	 * Updates the save button's tool tip and, unless browsing, its "Save
	 * as..." pulldown.
	 */
	protected final void updateSaveButton() {
		if (saveButton != null) {
			// While browsing, only the tool tip changes. Otherwise a new pulldown with a "Save
			// as..." item is built on each call.
			if (((EditorPage) vodel).browsing) {
				saveButton.setToolTipText("<HTML>Save As (ctrl-S)");
			} else {
				saveButton.setToolTipText("<HTML>Save (Ctrl S) <br><i> Hold down for <b> Save As </b> option");
				EyePopupMenu p = new EyePopupMenu();
				new EyeMenuItem("Save as...", p) {
					@Override
					public void actionPerformed(ActionEvent e) {
						savePageAs();
					}
				};

				saveButton.setPulldown(p);
			}

		}
	}

	@Override
	protected void waitingFor() {
		FinanceUtil.ensureTreasury(); // b4 super!!
		super.waitingFor();
		// After the superclass wait, the ticker, navigation and editor data services are readied
		// in that order.
		TickerService.get().ready();

		NavService.get().ready();

		EditorDataService.get().ready();
	}
}
