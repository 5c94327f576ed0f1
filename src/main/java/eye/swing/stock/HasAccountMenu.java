/*
 * Menu base that finds the view of the current page, or falls back to S.root when the page has no
 * widget.
 */
package eye.swing.stock;

import eye.swing.S;
import eye.swing.menu.EyeMenu;
import eye.vodel.page.Env;

public class HasAccountMenu extends EyeMenu {

	public HasAccountMenu(String title) {
		super(title);
	}
	
	protected HasAccountView getPageView() {
		HasAccountView vodel = (HasAccountView) Env.getPage().getWidget();
		// The fallback is cast too, so S.root is expected to be a HasAccountView.
		return vodel == null ? (HasAccountView) S.root : vodel;
	}
}
