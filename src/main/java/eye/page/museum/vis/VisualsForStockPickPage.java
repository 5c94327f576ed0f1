/*
 * Launches the stock pick page in full mode, starting with no ticker and an emptied trading model.
 */
package eye.page.museum.vis;

import eye.page.stock.StockPickPage;
import eye.vodel.page.PageVodel;

public class VisualsForStockPickPage extends StockPickPage {

	public static void main(String... args) {
		new VisualsForStockPickPage().run();
	}
	

	@Override
	protected void doConfigure() {
		mode = PageVodel.Mode.full;
		setTicker(null);
		tradingModel.clear(false);
	}
}
