/*
 * Shows a term's variable name as a label and builds its context menu: plotting, removing, tearing
 * off, saving a macro, narrowing a filter page, and replacing the term from the clipboard. Labels
 * are styled differently for special variables, and the shared var box edits the name unless the
 * variable is read-only. The child field links the label to the term container whose colours the
 * wrapper paints.
 */
package eye.swing.term.widget;

import eye.page.stock.EditorDataService;
import eye.page.stock.PickFilterPage;
import eye.prop.OpType;
import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.ViewEditor;
import eye.swing.VodelDisplay;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.pick.PickMapView;
import eye.util.Interupt;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class VarButton extends TermButton {

	public final TermContainer child;

	public VarButton(TermVodel var, TermContainer child) {
		super(var);
		// A public name is ensured before the name is read for the label below.
		var.ensurePublicName();

		setFont(Styles.Fonts.input);
		this.setForeground(ColorService.editorVar);
		this.child = child;

		setTransferHandler(new TermTransferHandler(this, var));

		setBorder(Styles.varPadding);

		setValue(var.getName());
	}

	@Override
	public EyePopupMenu createContextMenu() {
		if(vodel.isReadOnly()) {
			return null;
		}
		EyePopupMenu menu = createContextMenuWidget();
		// Nailed-down variables skip the plot, remove, tear-off and macro items.
		if(!vodel.isNailedDown()) {
		String varName = vodel.getName();
		// While this label is being edited, the var box text is used, so the plot choice follows
		// the name as typed.
		if (S.getLastDisplay() == this) {
			varName = eye.swing.term.widget.T.getVarBox().getText();
		}
		if(varName.startsWith("plot_") || varName.startsWith("plot-")) {
			// A name made only of the five-character prefix, such as "plot_", gets no Unplot item;
			// "plot_x" (six characters) does.
			if(varName.length() > 5) {			
				new EyeMenuItem("Unplot Variable",  "QUOTE", menu) {
					@Override
					public void actionPerformed(ActionEvent e) {
						S.setEditor(null);
						VarButton.this.owner.setPlot(false);
					}
				};
			}
		}else {
			if(varName.length() > 0) {
			new EyeMenuItem("Plot Variable", "shift QUOTE", menu) {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (VarButton.this == S.getLastDisplay()) {
						S.setEditor(null);	
					}
					
					S.setEditor(null);

					VarButton.this.owner.setPlot(true);
				}
			};
			}
		}
		
		// A variable whose parent is the variable root cannot be removed.
		if (!isVarRootVariable()) {
			new EyeMenuItem("Remove Variable", menu) {
				@Override
				public void actionPerformed(ActionEvent e) {
					S.setEditor(null, true);
					VarButton.this.vodel.callBecomeLocal();
					VarButton.this.rerender();
				}
			};
		}

		menu.add(new TermAction.TearOffVarAction());
		menu.add(new TermAction.SaveMacroAction());
		}
		addActionsToMenu(menu);

		if (Env.getPage() instanceof PickFilterPage) {
			// A missing vodel, or a named one that is no longer live, means the editor is stale.
			// The page is reloaded, and throwing Interupt stops the menu build.
			if (vodel == null
					|| (vodel.getName() != null && !vodel.isLive())) {
				ServiceEnv
						.report("Sorry, we had a problem with the editor. Reloading now");
				Env.getPage().reload();
				throw new Interupt("Killed page, so exiting");
			}
			// Boolean variables other than "filter" can narrow the pick list to this variable
			// alone. After the server update, the limit label is shown on the event thread.
			if (vodel.getOpType() == OpType.boolOp
					&& !vodel.getName().equals("filter")) {
				menu.addSeparator();
				new EyeMenuItem("Filter using ONLY this", menu) {

					@Override
					public void actionPerformed(ActionEvent e) {
						S.root.doWaitingForServer(new ServerWorker() {
							@Override
							protected void doInBackground() {
								((EditorDataService) Env.getDataService())
										.update(realWorker, "narrowed="
												+ VarButton.this.vodel.getName(),
												new Runnable() {
													@Override
													public void run() {
														SwingRenderingService
																.runOnEventThread(new Runnable() {
																	@Override
																	public void run() {
																		PickMapView widget = (PickMapView) ((PickFilterPage) Env
																				.getPage()).tickers.getWidget();
																		widget.limitTo
																				.setText("Matching "
																						+ " "
																						+ VarButton.this.vodel.getName());
																		widget.limitTo
																				.setVisible(true);
																	}
																}, true);
													}
												});
							}
						});
					}

				};
			}

		}
		// The clipboard top is only peeked, and it is removed only if the replace item is chosen.
		final TermVodel top = ((TermVodel) vodel).strategy.clipboard
				.peek();

		if (top != null) {
			new EyeMenuItem("Replace contents with paste buffer", menu) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The parent view is captured before replaceWith, then rerendered after it, so
					// the replaced term is redrawn.
					final TermView parent = VarButton.this.owner.getParent();
					VarButton.this.vodel.replaceWith(top, true);
					((TermVodel) VarButton.this.vodel).strategy.clipboard
							.removeClip(top);
					parent.rerender();
					top.requestFocus();

				}
			};
		}

		return menu;
	}

	@Override
	public VodelDisplay getCurrent() {
		assert !isShowing();
		if (((TermVodel) vodel).killed) {
			return null;
		}
		return ((TermView) vodel.getWidget()).var;
	}

	@Override
	public int getDepth() {
		// Depth is one less than the term's own depth.
		return ((TermVodel) vodel).depth - 1;
	}

	@Override
	public ViewEditor getEditor() {
		return eye.swing.term.widget.T.getVarBox();
	}

	@Override
	public String getToolTipText() {
		// In debug mode the default tooltip is shown. Otherwise only special variables or ones
		// with a custom tooltip show one.
		if (TermNavigator.DEBUG) {
			return super.getToolTipText();
		}
		if (((TermVodel) vodel).special
				|| vodel.hasCustomTooltip()) {
			return vodel.getToolTip();
		} else {
			return null;
		}
	}

	public boolean isVarRootVariable() {
		return ((TermVodel) vodel.getParent())
				.isVarRoot();
	}

	@Override
	public void setValue(final Object value) {
		super.setValue(value);
		// Special variables are italic in their own colour. Other names get the normal font and
		// colour back, so a label that stops being special does not keep italic.
		if (((TermVodel) vodel).special) {
			setForeground(ColorService.specialEditorVar);
			setFont(Styles.Fonts.input.deriveFont(Font.ITALIC));

		} else {
			setFont(Styles.Fonts.input);
			setForeground(ColorService.editorVar);

		}
	}

	@Override
	public boolean showEditor() {
		// Read-only variables never open the editor; false tells the caller nothing was shown.
		if (!vodel.isReadOnlyVar()) {
			return super.showEditor();
		} else {
			return false;
		}
	}
}
