/*
 * After the parent renders the data, runs the model's first update on a background EyeWorker and
 * then builds the chart. The chart is built both on normal completion and after a throwable is
 * handled.
 */
package eye.swing.strack;

import eye.page.stock.TradingModelPage;
import eye.swing.EyeWorker;

public class TradingModelView extends StrackView<TradingModelPage> {

	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		new EyeWorker() {
			@Override
			protected void doInBackground() {
				TradingModelView.this.vodel.doFirstUpdate(realWorker);

			}

			@Override
			protected void done() {
				initChart();
			}

			@Override
			protected void handleThrowable(Throwable inner) {

				super.handleThrowable(inner);
				initChart();
			}
		}.execute();
	}

}
