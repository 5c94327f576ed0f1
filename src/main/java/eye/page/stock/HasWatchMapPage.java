/*
 * Filter page with a whitelist of bought tickers and a position service, which is a
 * PositionService without UI and a ClientPositionService with it. prepareForStockPick builds a
 * browsing slave WatchPickPage for the selected ticker, records it in slavePick and returns it.
 */
package eye.page.stock;

import eye.client.service.stock.ClientPositionService;
import eye.service.stock.PositionService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

/** position service filter support */
abstract public class HasWatchMapPage<SummaryType extends FilterSummaryVodel>
extends FilterPage<FilterSummaryVodel> {

	public TickerListVodel whitelist;

	abstract public boolean isInPast();

	/**
	 * Trading requires viewing one's own page and a saved record; the check reads the current Env
	 * page rather than this page.
	 */
	public boolean isTrading() {
		return !browsing && !Env.getPage().isNewRecord();
	}

	/** add a "never buy" temporary whitelist filter to page for current ticker */
	abstract public  void neverBuy(String ticker);

	@Override
	public
	StockPickPage prepareForStockPick() {

		WatchPickPage watch = new WatchPickPage();
		watch.setTicker(tickers.getSelectedTickerId());
		// A saved trading model is passed on by value. For an unsaved one, a strategy with no
		// variable roots gets an empty trading-model ref; otherwise the ref's recordData holds the
		// roots gathered by prepareStockPickRecord.
		if (getTradingModel().getRecordId() != null) {
			watch.tradingModel.setValue(getTradingModel().getValue(), false);
		} else {
			if (strategy.getVarRoots().size() == 0)
				watch.tradingModel.setValue(new EyeRef(EyeType.tradingModel), false);
			else {
				EyeRef t = new EyeRef(EyeType.tradingModel);
				EyeRecord rec = new EyeRecord();
				prepareStockPickRecord(rec);
				t.recordData = rec;
				watch.tradingModel.setValue(t, false);
			}
		}
		watch.browsing = true;
		watch.setSlave(true);
		slavePick = watch;
		return watch;
	}

   @Override
    protected void conf(Env env, Mode mode) {
	    super.conf(env, mode);
	    if (!mode.useUi) {
	       env.putService(new PositionService());
       } else {
           env.ensureService(ClientPositionService.class);
       }
    }

	@Override
	protected void createScaffold() {
		super.createScaffold();
		// The whitelist is added after the superclass scaffold and before the tear sheet loads.
		whitelist = add(new TickerListVodel("whitelist"));
		whitelist.setLabel("Stocks I bought");
		whitelist.inputLabel = "<HTML>Add stocks below. <br><i>Use "
		    + " commas to add multiple tickers.";
		whitelist.emptyText = "click to import stocks...";
		whitelist.setToolTip(
		    "<HTML><h3>Add individual stocks </h3> Click "
		        + "to add/remove stocks");
		loadTearSheet();
	}

}
