/*
 * Watchlist editor view built on the filter view. It adds a trading-rules dock and Buy and
 * Blacklist sub-tabs, which the summary view fills. It renders the watchlist's trading rules and
 * runs the watchlist wizard when the vodel carries one. updateAsOf sets the shared as-of date and
 * then asks the account data service for a "past" update on a server worker.
 */
package eye.swing.pick;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.WatchlistPage;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.stock.BacktestView;
import eye.swing.widget.MigPanel;
import eye.util.ObjectUtil;
import eye.util.logging.Log;
import eye.vodel.common.DateVodel;
import eye.vodel.page.Env;

import java.util.Date;

public class WatchlistView extends FilterView<WatchlistPage> {

	public WatchlistView() {
		// The backtest view is set in the constructor, so it exists before any render step.
		backtest = new BacktestView();

	}

	@Override
	public String getIcon() {
		return "watchlist.png";
	}
	@Override
	public void updateAsOf(final Date asOf) {

		// When shouldStart(true) is false, no request is made and nothing is logged.
		if (!shouldStart(true)) {
			return;
		}
		Log.config("Request update as of  " +ObjectUtil.format(asOf), "server.update");

		doWaitingForServer(new ServerWorker() {
			@Override
			protected void doInBackground() {
				HasAccountDataService dataService = (HasAccountDataService) Env.getDataService();
				((DateVodel) Env.require("as-of-date")).setValue(asOf,false);
				dataService.update(realWorker, "past",
						null);
			}
		});
	}

	/**
	 * Created in doRenderBeforeData and null until then. WatchSummaryView fills both panels with
	 * filter and ticker lists.
	 */
	public MigPanel buy;
	public MigPanel blacklist;

	@Override
	protected void doRenderBeforeData() {

		// The trading-rules dock is created before the base render step runs.
		tradingDock = S.docker.north("Trading Rules",
				"tradingModel.png");
		super.doRenderBeforeData();

		buy = subTab("Buy", "Buy Criteria", "cashIn.png",
				"<HTML>Specifies what stocks  <b> should </b>"
						+ " be included in this watchlist."
						+ "  We will add these stocks to our watchlist unless they are"
						+ " forbidden by the <b>Sell </b> tab.");
		blacklist = subTab("Blacklist", "Blacklist Criteria", "cashOut.png",
						"<HTML>Specifies what stocks should <b> not </b>"
								+ " be included in this watchlist."
								+ " Any stock here will never be added to the watchlist, "
								+ "and will be imidiately sold if already owned");
		assert blacklist != null;

	}

	 

	@Override
	protected void doRenderWithData() {
		super.doRenderWithData();
		renderTradingRules("Rules for trading within this watchlist",  "<HTML>Specifies how stocks should be traded within this watchlist");
		 
	}

	@Override
	protected void doWizard() {
		Log.config("Do Wizard", "control.flow");
		// With no wizard on the vodel, the base wizard runs instead.
		if (this.vodel.wizard != null) {
			WatchlistWiz wiz = new WatchlistWiz();
			
			wiz.activate(this,vodel.wizard);
			
		} else {
			super.doWizard();
		}

	}

}
