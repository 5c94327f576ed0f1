/*
 * Stock screener page whose boolean "filter" term decides which securities appear in a read-only
 * PickMapVodel of tickers. createScaffold installs that PickMapVodel as tickers, and getRange,
 * customizeDates and onLoadRecord cast to it, so they depend on createScaffold having run. A new
 * record creates the filter before the base setup runs. Loading a record expects "filter" in Env
 * and rebuilds it, after an admin report, if it is missing. prepareForStockPick opens a
 * StockPickPage for the selected ticker with a trading model that is either copied or derived from
 * the filter.
 */
package eye.page.stock;

import eye.client.yaml.StrategyDatum;
import eye.prop.OpType;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.page.Env;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.util.Date;

/**
 * A prototype stock screen page
 * 
 * At core, is a list of tickers with dates
 * That match an expression
 */
public class PickFilterPage extends FilterPage<PickFilterSummaryVodel> {
	/**
	 * Negative month offset for the start of the range: with -3, customizeDates puts the Bought on
	 * date three months before today's Returned on date.
	 */
	public int scoringMonths = -3;
	public EyeRef defaultWatchlist;

	public PickFilterPage() {
		setName("PickFilterPage");
		dataPath = "PickFilter";
		setInitialDocks("Overview Results");
	}

	public DateRangeVodel getRange() {
		return ((PickMapVodel) tickers).range;
	}

	/** override for specify data type */
	@Override
	public EyeType getRecordType() {
		return EyeType.pickFilter;
	}

	@Override
	public void onLoadRecord() {
		super.onLoadRecord();

		/** score is an optional term describing the return score */
		TermVodel t = (TermVodel) Env.get("score");
			// "score" is optional, so the tooltip is set only when the term exists.
			if (t != null)
				t.setToolTip("<HTML>Return score applied to all securities that match your filter.   <br>"
					+ "For return scores that do not range between 0 and 2, adjust the Bad/Great return fields.");
		TermVodel f;
		try {
			// Env.require throws IllegalStateException when the term is absent; the catch reports
			// it and creates a new filter so loading can continue.
			f = (TermVodel) Env.require("filter");
		} catch (IllegalStateException ex) {
			ServiceEnv.get().adminReport(ex);
			assert false : "Cannot find filter";
			f = createFilter();
		}

		// Marks the loaded filter as a read-only variable and nails it down.
		f.readOnlyVar = true;
		f.setNailedDown(true);
		f.setToolTip("Filter used to determine if a security should be included in your results");

		// This runs after super.onLoadRecord, so the date range is set back to today and
		// scoringMonths after the record loads.
		customizeDates();

	}

	/**
	 *  Return a stock pick page
	 */
	@Override
	public StockPickPage prepareForStockPick() {
		String id = tickers.getSelectedTickerId();
		StockPickPage pg = new StockPickPage();

		pg.setTicker(id);
		// A null record id means the trading model has no saved record of its own, so one is built
		// from the current filter.
		if (getTradingModel().getRecordId() == null) {
			// this model is chained to filter
			pg.tradingModel.setValue(createSlaveTradingModel(), false);
		} else {
			// model is distinct.  copy from current	
			pg.tradingModel.setValue(getTradingModel().getValue(), false);
		}

		// The new page is only returned, not shown; the caller decides what to do with it.
		pg.browsing = true;

		return pg;
	}

	protected ValueTermVodel createFilter() {
		ValueTermVodel filter = new ValueTermVodel(OpType.boolOp);
		filter.setName("filter");
		filter.setToolTip("Filter used to determine if a security should be included in the securities window");
		// Not local, so the filter goes into the strategy data under screenRoot.
		filter.setLocal(false);
		screenRoot.add(filter);
		return filter;
	}

	@Override
	protected void createScaffold() {
		super.createScaffold();
		tickers = new PickMapVodel("tickers");
		add(tickers);

		customizeDates();
		// New records open on the tool and editor docks instead of the Overview and Results docks
		// set in the constructor.
		if (isNewRecord())
			setInitialDocks("Tools Editor");
	}

	@Override
	protected void createStrategy() {
		super.createStrategy();
		screenRoot = new RootTermVodel("root", Ops.FILTER_ROOT.getLabel(), null, Ops.FILTER_ROOT);
		strategy.add(screenRoot);

		// Builds the default label from the signed-in user's label.
		strategy.setLabel(AuthService.get().getUserLabel() + "'s Default Stock Filter");

	}

	@Override
	protected PickFilterSummaryVodel createSummary() {
		header.setLabel("Stock Screener");
		return new PickFilterSummaryVodel(
				"summary",
				"<HTML>Add a description of your stock screener <b>here</b>. <br/> Please read our <a href=StockScreenerQuickStartOverview> quick start guide </a> to learn how to create Stock Screeners  </HTML>");

	}

	@Override
	protected void onNewRecord() {
			// The filter has to exist before the base class finishes setting up the new record.
			createFilter();
			super.onNewRecord();
	}

	/** 
	 * Generate a trading  ref for our filter
	 */
	private EyeRef createSlaveTradingModel() {
		// Copies every variable root term, then the current filter saved as a root, into one
		// record that is labelled after this screener.
		EyeRef ref = new EyeRef(EyeType.tradingModel);
		EyeRecord r = new EyeRecord();
		// add root rules
		for (RootTermVodel t : strategy.getRootTerms()) {
			if (t.isVarRoot())
				StrategyDatum.saveRootTerm(strategy, r, t);
		}
		// save current value of filter
		TermVodel filter = (TermVodel) Env.require("filter");
		StrategyDatum.saveVarAsRoot(strategy, r, filter);

		ref.recordData = r;
		ref.recordLabel = "Member of " + getLabel();
		ref.recordDescription = "Buys when your stock is a member of the " + getLabel() + " Stock Screener";
		return ref;
	}

	private void customizeDates() {
		PickMapVodel t = (PickMapVodel) tickers;
		// Uses a pure date so the range ends on today's date as DateUtil defines it.
		Date today = DateUtil.getPureDate();
		t.range.high.setValue(today, false);
		Date then;
		then = DateUtil.addMonths(today, scoringMonths);
		t.range.low.setValue(then, false);
	}

}
