package eye.page.museum.vis;

import eye.data.mock.MockTimeChart;

public class VisualsForTimeChartPage extends VisualsPage {

	@Override
	protected void createVodel() {
		// Shows the mock chart with no extra setup.
		add(MockTimeChart.createTimeChart());
	}
}
