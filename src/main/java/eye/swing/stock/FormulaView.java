/*
 * Editor view for formula pages: it adds File and Editor menus, does nothing on page update, and
 * shows the "my_formula" frame when the record is new.
 */
package eye.swing.stock;

import eye.page.stock.FormulaPage;
import eye.swing.EyeButton;
import eye.swing.S;
import eye.swing.menu.EqMenuBar;
import eye.transfer.EyeType;
import eye.vodel.page.Env;

public class FormulaView extends EditorView<FormulaPage> {
	@Override
	public void addMenuBarItems(EqMenuBar menuBar) {
		menuBar.add(new EyeFileMenu(this, EyeType.macro));
		menuBar.add(new EditorMenu(this));
		super.addMenuBarItems(menuBar);
	}
	
	@Override
	public void updatePage(boolean force) {
	}
	
	/**
	 * Returns null, so no refresh button is created for this view.
	 */
	protected EyeButton createRefreshButton() {
		return null;
	}
	
	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		if (Env.getPage().isNewRecord()) {
			S.docker.showFrame("my_formula");
		}
	}	
}
