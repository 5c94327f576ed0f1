/*
 * Runs the watchlist page on its own in full mode, setting only the mode during configuration.
 */
package eye.page.museum.vis;

import eye.page.stock.WatchlistPage;
import eye.vodel.page.PageVodel;

public class VisualsForWatchPage extends WatchlistPage {

	public static void main(String[] args) {
		new VisualsForWatchPage().run();
	}
	@Override
	protected void doConfigure() {
		mode = PageVodel.Mode.full;
	}

}
