/*
 * Dropdown view for a trading-rule reference that a custom term can replace. The term name is the
 * vodel name without its first four characters. While Env holds a term under that name, activate
 * refuses with a message, and checkForCustom clears the value and shows "Using Custom" content.
 * Once the term is gone, the content reverts to "Add". The load dialog gets an extra button that
 * creates a ValueTermVodel under that name in a new variable tab.
 */
package eye.swing.strack;

import com.jidesoft.dialog.ButtonPanel;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.RefVodel;
import eye.swing.EyeButton;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.stock.EditorView;
import eye.vodel.page.Env;
import eye.vodel.term.ImportProp;
import eye.vodel.term.Ops;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.awt.event.ActionEvent;

public class TradingRefView extends RefView {

	@Override
	public void activate() {
		TermVodel existing = (TermVodel) Env.get(getRealName());
		if (existing != null) {
			SwingRenderingService
					.get()
					.report(
							"You have a custom " + getRealName() + " term, "
									+ "you must delete it before you can use this dropdown");
		} else {
			super.activate();
		}
	}

	@Override
	public void display() {
		super.display();
		// The tooltip comes from the "Template:" load node for this filter, when one exists.
		LoadTreeVodel.LoadNode node = NavService.get().getLoadNode("Template:" + vodel.filter);
		if (node != null) {
			button.setToolTipText("<HTML><body width=240px>"
					+ node.getDescription());
		}
		checkForCustom();
	}

	/**
	 * if a custom term has been created, set the value and CONTENT of the view to reflect that.
	 */
	protected void checkForCustom() {
		TermVodel existing = (TermVodel) Env.get(getRealName());
		// A term with no parent does not count as custom.
		if (existing != null && existing.getParent() != null) {
			vodel.setValue(null, false);
			vodel.setDefaultContent("Using Custom "
					+ vodel.filter);
			onRefresh(null);
		} else if (vodel.getDefaultContent().contains("Using Custom")) {
			vodel.setValue(null, false);
			vodel.setDefaultContent("Add " + vodel.filter);
			onRefresh(null);
		}
	}

	@Override
	protected void customizeButtonPanel(ButtonPanel pane,
			final RefLoadDialog dialog) {
		super.customizeButtonPanel(pane, dialog);
		EyeButton custom = new EyeButton("Create Custom " + vodel.filter) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is cleaned up first, so it closes even when the term already exists
				// and nothing is created.
				dialog.cleanup();
				if (Env.get(getRealName()) != null) {
					return;
				}
				// This local shadows the field, which is why the field is reached as
				// TradingRefView.this.vodel below.
				TermVodel vodel = new ValueTermVodel();
				vodel.setLocal(false);
				String name = getRealName();
				vodel.setName(name);
				// The operator type is guessed from the filter text.
				vodel.becomeOp(Ops.getValueFor(ImportProp
						.guessType(TradingRefView.this.vodel.filter)));
				((EditorView) S.root).createVarTab(vodel);
				// Refreshes this view right away, so it shows the new custom term.
				checkForCustom();
			}
		};
		custom.asRaised();
		// Index 0 places the button first in the panel.
		pane.add(custom, 0);
	}

	protected String getRealName() {
		// For example, a name "abcdstop" yields "stop"; a name shorter than four characters throws
		// StringIndexOutOfBoundsException.
		return vodel.getName().substring(4);
	}

}
