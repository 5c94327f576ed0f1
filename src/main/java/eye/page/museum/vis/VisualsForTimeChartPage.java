package eye.page.museum.vis;

import eye.data.mock.MockTimeChart;
import eye.vodel.page.PageVodel;

public class VisualsForTimeChartPage extends VisualsPage {

	@Override
	protected void createVodel() {
		// Shows the mock chart with no extra setup.
		add(MockTimeChart.createTimeChart());
	}

	@Override
	protected void doConfigure() {
		// offline: the report's treasury rates are the reply saved under conf/
		mode = PageVodel.Mode.uiOnly;
		super.doConfigure();
	}
}
