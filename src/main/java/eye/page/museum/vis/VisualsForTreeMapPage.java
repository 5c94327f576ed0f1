/*
 * Demo page that fills a ticker tree map from mock scored tickers and can be run on its own
 * through main.
 */
package eye.page.museum.vis;

import eye.data.mock.MockTreeMapData;
import eye.vodel.common.TickerMapVodel;

public class VisualsForTreeMapPage extends VisualsPage {

	TickerMapVodel vodel;
	
	/**
	 * Overrides the class-name default set by the superclass constructor, which runs first.
	 */
	public VisualsForTreeMapPage() {
		setName("TreeMapVisuals");
	}
	
	public static void main(String... args) {
		new VisualsForTreeMapPage().run();
	}

	@Override
	protected void createVodel() {
		vodel = MockTreeMapData.createTickersWithScores();
		// Checked only when assertions are enabled.
		assert vodel != null;
		add(vodel);
	}
}
