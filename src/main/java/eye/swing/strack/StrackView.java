/*
 * Base view for trading-model pages, generic over the page type. Before data arrives it adds Buy
 * and Sell docks and a Results dock sized to a quarter of the frame height. Once data has rendered
 * it can watch the security, alternative and benchmark fields for user edits. initChart renders
 * the view graph into the Results dock. Out-of-date state is forwarded to the chart once it
 * exists, and doNullifyFields clears the chart and both trade docks.
 */
package eye.swing.strack;

import eye.page.stock.StrackPage;
import eye.page.stock.StrackSummaryVodel;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.Sizes;
import eye.swing.common.graph.TimeChartView;
import eye.swing.menu.EqMenuBar;
import eye.swing.stock.DataEditorView;
import eye.swing.stock.EditorMenu;
import eye.swing.stock.EyeFileMenu;
import eye.swing.stock.ResultsMenu;
import eye.transfer.EyeType;
import eye.vodel.event.ValueChangeEvent;

import java.awt.Dimension;
import java.util.concurrent.Callable;

import javax.swing.JComponent;

public class StrackView<GPage extends StrackPage> extends DataEditorView<GPage> {
	protected TimeChartView chart;

	public EyeDock buyDock;

	public EyeDock sellDock;

	@Override
	public void addMenuBarItems(EqMenuBar bar) {
		fileMenu = new EyeFileMenu(this, EyeType.tradingModel);
		bar.add(fileMenu);
		resultMenu = new ResultsMenu(this, EyeType.tradingModel);
		bar.add(resultMenu);
		bar.add(new EditorMenu(this));
		// The parent's items are added after these three menus.
		super.addMenuBarItems(bar);

	}

	@Override
	public void doWaitingForServer(ServerWorker worker) {
		// The chart exists only after initChart, so it may still be null here.
		if (chart != null) {
			chart.setOutOfDate(true);
		}
		super.doWaitingForServer(worker);
	}

	/**
	 * Left empty, so action keys do nothing in this view.
	 */
	@Override
	protected void onActionKey(int key) {
	}

	@Override
	protected void setOutOfDate(boolean isOutOfDate) {
		if (chart != null) {
			chart.setOutOfDate(isOutOfDate);
		}
	}

	@Override
	protected void doNullifyFields() {
		super.doNullifyFields();
		chart = null;
		buyDock = null;
		sellDock = null;
	}

	/**
	 * This renders everything but the data.
	 */
	@Override
	protected void doRenderBeforeData() {
		super.doRenderBeforeData();

		buyDock = S.docker.north("Buy", "lib/images/cashIn.png");
		sellDock = S.docker.north("Sell", "lib/images/cashOut.png");
		resultDock = S.docker.south("Results", "lib/images/chart210.png",
				createLoadingLabel());
		// For example, an 800 px tall frame gives a 200 px docked height, with preferred width
		// Sizes.PAGE_WIDTH.
		final int height = (int) (S.frame.getHeight() * 0.25);
		resultDock.setDockedHeight(height);
		resultDock.setPreferredSize(new Dimension(Sizes.PAGE_WIDTH, height));
	}
	
	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		// Handlers are attached only when the security field is editable.
		if (!vodel.summary.sec.isReadOnly()) {
			for (ValueChangeEvent.HasValueChangeHandlers v : new ValueChangeEvent.HasValueChangeHandlers[]{vodel.summary.sec, vodel.summary.alternative,
					vodel.summary.benchmarks }) {
				// Null fields in the array are skipped.
				if (v != null) {
					v.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

						@Override
						public void onVodelChange(ValueChangeEvent event) {
							// Only user edits trigger maybeUpdate; programmatic value changes do
							// not.
							if (event.userInput) {
								S.root.maybeUpdate();
							}
						}
					});
				}
			}
		}
	}

	protected void initChart() {
		chart = (TimeChartView) renderChild(vodel.viewGraph);
		// Checked only when assertions are enabled.
		assert chart.vodel.isRendered();
		resultDock.setContentPane(chart);
		// The screenshot is built on demand by the chart when the dock calls this.
		resultDock.screenshot = new Callable<JComponent>() {
			@Override
			public JComponent call() throws Exception {
				return chart.configureForScreenshot();
			}
		};
		maybeShowResults(resultDock);
	}

}
