/*
 * Launches the pick filter page on its own in full mode.
 */
package eye.page.museum.vis;

import eye.page.stock.PickFilterPage;
import eye.vodel.page.PageVodel;

public class VisualsForPickFilterPage extends PickFilterPage {

	public static void main(String[] args) {
		// Clears any installed security manager before the page runs.
		System.setSecurityManager(null);
		new VisualsForPickFilterPage().run();
	}

	@Override
	protected void doConfigure() {
		// Only the mode is set; the superclass configuration is not called.
		mode = PageVodel.Mode.full;
	}

}
