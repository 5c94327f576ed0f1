/*
 * Base for stock-filter pages that builds the scaffold of current security, trading rules, tear
 * sheet and backtest, sets up an Ops-based strategy, and copies chosen root terms into records for
 * stock-pick pages. A page counts as backtested once the backtest chart's source has rows, and
 * then the superclass's first update is skipped. The static get() casts the current Env page, so
 * it works only while a FilterPage is active.
 */
package eye.page.stock;

import eye.client.yaml.StrategyDatum;
import eye.transfer.EyeRecord;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.common.screen.PageLinkVodel;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.OpService;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;

import java.util.concurrent.Future;

/** screen that uses my formalized Stock filter ui */
public abstract class FilterPage<SummaryType extends FilterSummaryVodel> extends
DataEditorPage<SummaryType> {

	public RootTermVodel screenRoot;
	public TickerMapVodel tickers;

	public SecVodel currentSec;
	public TradingRulesVodel trading;
	public BacktestVodel backtest;
	public PageVodel slavePick;
	public EyeRef slaveTradingModel;

	public static FilterPage get() {
    	return (FilterPage) Env.getPage();
    }

	/**
	 * Marks the page behind the first breadcrumb to update on reload, which requires crumb 0 to be
	 * a PageLinkVodel.
	 */
	public void accountNeedsReload() {

		((PageLinkVodel) crumbs.getChild(0)).target.updateOnReload = true;
	}

	@Override
    public void doFirstUpdate(Future task) {
		if (!isBacktested())
			super.doFirstUpdate(task);
    }

	/** override to empty top */
	@Override
    public ToolTreeVodel ensureControlTree() {
		return (ToolTreeVodel) Env.ensureGlobal(FilterControlTreeVodel.class);
    }

	public TickerMapVodel getPrimaryTickers() {
    	return tickers;
    }

	public RefVodel getTradingModel() {
    	return trading.tradingModel;
    }

	public boolean isBacktested() {
    	// Needs createScaffold to have run, since backtest is assigned there.
    	return backtest.chart.getSource().getRowCount() > 0;
    }

	/** for managing my homepage */
	@Override
    public boolean isHomeFor(PageVodel page) {
		return page instanceof FormulaPage;
	}

	public boolean isScoreCustom() {

		return Env.get("score") != null;
	}

	public int popupTabIndex = 0;

	abstract public StockPickPage prepareForStockPick();

	public void setTradingModel(RefVodel value) {
    	trading.tradingModel = value;
    }

	@Override
	protected void createScaffold() {
		currentSec = add(new SecVodel("currentSec", true));
		currentSec.setReadOnly(true);
		currentSec.setIgnoreForOutOfDate(true);
		trading = add(new TradingRulesVodel());
		createTearSheet();
		backtest = add(new BacktestVodel());
	}

	@Override
	protected void createStrategy() {
		OpService.get(); // Now we are in world of Ops
		strategy = new StrategyVodel();
		add(strategy);
	}

	protected void prepareStockPickRecord(EyeRecord rec) {
		for (RootTermVodel root : strategy.getRootTerms()) {

			// Only variable roots and CUZ_ROOT roots are saved into the record, and every other
			// root is skipped.
			if (root.isVarRoot() || root.op.equals(Ops.CUZ_ROOT)) {
				StrategyDatum.saveRootTerm(strategy, rec, root);
			}
		}
	}

}
