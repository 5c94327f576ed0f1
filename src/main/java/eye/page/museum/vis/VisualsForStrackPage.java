/*
 * Trading model page variant whose configuration only sets full mode and skips the superclass
 * setup.
 */
package eye.page.museum.vis;

import eye.page.stock.TradingModelPage;
import eye.vodel.page.PageVodel;

public class VisualsForStrackPage extends TradingModelPage {

	@Override
	protected void doConfigure() {
		mode = PageVodel.Mode.full;

	}

}
