/*
 * Collects the trading rule fields used in backtesting: rebalance, stop and plot-panel references,
 * trading cost, maximum holdings, fake tickers and benchmarks. The instance initializer blocks run
 * in order, and each one adds its child to this vodel. The block that loops over the children
 * gives "TradingRef" as the type of every RefVodel added so far. plotPanel is added after that
 * loop, so it keeps its own settings and is limited to macro records filtered by "Plot Panel".
 */
package eye.page.stock;

import eye.transfer.EyeType;
import eye.vodel.FieldVodel;
import eye.vodel.Vodel;
import eye.vodel.common.DoubleVodel;
import eye.vodel.common.IntBoxVodel;
import eye.vodel.common.IntVodel;

/** what to do with sells/buys */
public class TradingRulesVodel extends Vodel {

public RefVodel rebalance, tradingModel;
public RefVodel stopLoss, stopGain, plotPanel;

public IntVodel maxHoldings;
public DoubleVodel tradingCost;

public TickerListVodel benchmarks;
public FakeTickersVodel fakeTickers;

{
	add(rebalance = new RefVodel("ref-rebalance", "Rebalance"));
	rebalance.setInstructions("How often should you buy/sell stocks during backtesting");
	// supressClear is set on rebalance only.
	rebalance.supressClear = true;
}

{
	add(tradingCost = new DoubleVodel("trading-cost", "Trading Cost", 0.0));
	// The cost starts at 0.0 and is flagged as a percentage.
	tradingCost.percent = true;
	tradingCost.setLabel("Trading Costs: ");
	tradingCost.setToolTip("<HTML><body width=300>Indicates the % spread between the bid and the ask. On average trading costs are about .05% for high volume stocks and .15% for low volume stocks. ");
	tradingCost.setInstructions("% lost when you buy or sell");
	tradingCost.labelPos = FieldVodel.LabelPos.West;
}

{

	add(tradingModel = new RefVodel("tradingModel", EyeType.tradingModel));
	tradingModel.setInstructions("Apply a trading model that the stock must pass");
}

{

	add(stopLoss = new RefVodel("ref-stop_loss", "Stop Loss"));
	stopLoss.setInstructions("<HTML>Assumes the position was sold if it drops below its stop price. <br> <font color=red> Note: For shorts, use a Stop Gain term to avoid losses. ");
}

{

	add(stopGain = new RefVodel("ref-stop_gain", "Stop Gain"));
	stopGain.setInstructions("<HTML>Assumes the position was sold if it rises above its stop price. Note: For shorts, use a Stop Loss term to lock in gains. Also, use ");
}

{
	add(maxHoldings = new IntBoxVodel());
	maxHoldings.setName("max-holdings");
	maxHoldings.setLabel("Max Holdings");
	maxHoldings.labelPos = FieldVodel.LabelPos.Section;
	maxHoldings.setDefaultContent("Add max");
	// Starts with no value, so the "Add max" default content shows. nullValue is 0, which matches
	// the instruction that 0 means no maximum.
	maxHoldings.setValue(null, false);
	maxHoldings.setInstructions("<HTML><body>The maximum number of stocks allowed at a given time. <br>Use 0 to indicate no maximum <br>You must also create an <b> order_by </b> tab.");
	maxHoldings.nullValue = 0;

}

{
	// This loop covers only the RefVodels added by earlier blocks: rebalance, tradingModel,
	// stopLoss and stopGain.
	for (Vodel v : this)
		if (v instanceof RefVodel)
			((RefVodel) v).setType("TradingRef");
	add(plotPanel = new RefVodel("ref-plot-panel", "Plot Panel "));
	plotPanel.setInstructions("<HTML> Plot Panels represent useful sets of plotted terms."
			+ "<br/> Create your own plot panels by adding a formula under the"
			+ "<br/> <b>Plot Panel </b> category");
	plotPanel.filter = "Plot Panel";
	plotPanel.recordType = EyeType.macro;

}

{
	add(fakeTickers = new FakeTickersVodel());
	

	add(benchmarks = new TickerListVodel("meta-benchmarks"));
	// Benchmarks are not local. emptyText shows S&P 500 when no tickers are chosen.
	benchmarks.setLocal(false);
	benchmarks.emptyText = "S&P 500";
	benchmarks.inputLabel = "<HTML>Will use S&P 500 as default. <br/>Otherwise select tickers to compare against";

}
}
