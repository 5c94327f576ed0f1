/*
 * Backtest time chart that adds extra slaves: a money-manager slave for institutional users and a
 * MonteSlave once the environment holds a non-empty monteTable. Only its own setter can raise its
 * out-of-date flag, and each update clears it. Tooltips gain a button that reruns the filter page
 * as of the hovered time and shows the Results dock. A triggered update marks both the chart and
 * the page stale, then calls the backtest.
 */
package eye.page.stock;

import eye.EyeConstants;
import eye.client.service.stock.EqClientAuthService;
import eye.client.service.stock.TickerTableModel;
import eye.service.stock.report.TableReportService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.common.graph.ManagerTimeSlave;
import eye.swing.common.graph.MonteSlave;
import eye.swing.common.graph.TimeChartModel;
import eye.swing.common.graph.TimeChartView;
import eye.swing.pick.FilterView;
import eye.swing.stock.BacktestView;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.EyePanel;
import eye.util.logging.Log;
import eye.vodel.common.TableVodel;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.util.Date;

public class BackChartView extends TimeChartView {

	/**
	 * Called by triggerUpdate, so it must be set before an update is triggered.
	 */
	public BacktestView backtest;
	ManagerTimeSlave moneyManager;
	MonteSlave monteSlave;

	/**
	 * Creates the slave at most once, and only when monteTable exists and has rows; it runs at
	 * slave creation and after every update, so a table that arrives later is still picked up.
	 */
	public void checkForMonteSlave() {
		TableVodel monte = (TableVodel) Env.get("monteTable");
		if (monteSlave == null && monte != null && monte.getRowCount() > 0) {
			monteSlave = new MonteSlave(this);
		}

	}

	/**
	 * Ignores false, so outside code can mark the chart stale but not fresh; doUpdate clears the
	 * flag through super directly.
	 */
	@Override
	public void setOutOfDate(boolean outOfDate) {
		if (outOfDate) {
			super.setOutOfDate(true);
		}}

	@Override
	protected String createHighlightReport() {
		// Casts the current page to FilterPage; the report combines the chart's source, the
		// backtest map's ticker selection and the page label.
		FilterPage page = (FilterPage) Env.getPage();
		TickerTableModel selection = page.backtest.map.getSource();
		return TableReportService.get().createBacktestHighlightTimeReport(vodel.getSource(), selection,
		         Env.getPage().getSimpleLabel());
	}

	@Override
	protected void createSlaves() {
		super.createSlaves();
		if (EqClientAuthService.get().isInstitutional()) {
			moneyManager = new ManagerTimeSlave(this);
		}
		checkForMonteSlave();
	}

	@Override
	protected void doUpdate() {
		super.doUpdate();
		super.setOutOfDate(false);
		checkForMonteSlave();
	}

	@Override
	protected void extraTooltipContent(EyePanel panel, int row) {
		// The hovered time is the Long in the nearest model's x column at this row; it is later
		// passed to new Date as epoch milliseconds.
		final TimeChartModel model = (TimeChartModel) chart.nearest;
		final Long time = (Long) chart.getTableModel().getValueAt(row, model.getXColumn());
		FilterPage page2 = (FilterPage) Env.getPage();
		// The button is added only when the page has a tickers vodel.
		if (page2.tickers != null) {
			EyeButton button = new EyeButton("Show as of " + EyeConstants.dateFormat.format(time)) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The page is read again at click time instead of reusing page2.
					FilterPage page = (FilterPage) Env.getPage();
					if (page.tickers != null) {
						TickerMapView map = (TickerMapView) page.tickers.getWidget();
						if (map != null) {
							// The ticker map shows its loading state while the as-of update runs.
							map.switchToLoading();
						}

					}
					FilterView widget = (FilterView) page.getWidget();
					EyeDock dock = (EyeDock) S.docker.mgr.getFrame("Results");
					// A missing Results frame is logged, and the widget's result dock is moved to
					// the end of the docker before the update.
					if (dock == null) {
						Log.warning("Results are missing");
						S.docker.moveToEnd(widget.resultDock);
					}
					widget.updateAsOf(new Date(time));
					S.docker.showFrame("Results");
				}
			};
			button.setFont(Styles.Fonts.fieldLabel);
			panel.add(button);
		}
	}

	@Override
	protected void triggerUpdate() {
		// The chart and the page are both marked stale before the backtest is rerun.
		setOutOfDate(true);
		Env.getPage().setOutOfDate(true);
		backtest.callBacktest();
	}
}
