/*
 * Builds the trading-rules panel as a MigLayout grid holding the model button, benchmarks,
 * backtest rules, max holdings and the plot panel. The three backtest rule dropdowns are kept in
 * customChecks, so checkForCustomUpdates can refresh their custom-term state together. A user edit
 * to max holdings ensures a global "order_by" term exists, creating it in a new variable tab if
 * needed.
 */
package eye.swing.strack;

import eye.swing.CCUtil;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.RefVodel;
import eye.page.stock.TradingRulesVodel;
import eye.prop.OpType;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.pick.TradingModelButton;
import eye.swing.stock.EditorView;
import eye.swing.stock.TickerListView;
import eye.swing.widget.EyePanel;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.term.Ops;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class TradingRulesView extends AbstractView<TradingRulesVodel> {
	public RefView plotPanelView;
	List<TradingRefView> customChecks = new ArrayList<TradingRefView>();

	public void checkForCustomUpdates() {
		for (TradingRefView check : customChecks) {
			check.checkForCustom();
		}
	}

	@Override
	public void display() {
		// NavService is readied before any child renders; render(rfv, name) and the dropdowns
		// later look up load nodes from it.
		NavService.get().ready();
		setUI(ColorService.sexyControlUI.copy());
		setLayout(new MigLayout(new LC().fill()));
		EyePanel backtestOptions = createBacktestOptions();
		EyePanel benchmarkOptions = createBenchmarkOptions();
		EyePanel maxHoldingsOptions = createMaxHoldingsOption();
		EyePanel plotOptions = createPlotPanelOptions();
		TradingModelButton model = new TradingModelButton();

		// Column 0 holds the model, max holdings and plot panel in rows 0 to 2; column 1 holds
		// benchmarks in row 0 and backtest rules from row 1 downward.
		add(model, new CC().cell(0, 0).grow());
		add(benchmarkOptions, new CC().cell(1, 0).growX());
		add(backtestOptions, new CC().cell(1, 1).spanY().grow());
		add(maxHoldingsOptions, new CC().cell(0, 1).growX().alignY("top").grow());
		add(plotOptions, new CC().cell(0, 2).grow());
	}

	protected EyePanel createBacktestOptions() {
		EyePanel rebalanceOps = new EyePanel(new MigLayout(new LC().fillX()));
		rebalanceOps.setBorder(new EyeTitledBorder("Backtest Trading Rules"));
		// Rebalance falls back to the "Rebalance Quarterly" load node when it is empty and
		// editable.
		RefView rebalance = render(vodel.rebalance, "Rebalance Quarterly");
		RefView profitTaking = render(vodel.stopGain);
		RefView stopLoss = render(vodel.stopLoss);
		// These must render as TradingRefView, or the cast in addCustomChecks throws
		// ClassCastException.
		addCustomChecks(rebalance, profitTaking, stopLoss);
		FieldView tradingCost = (FieldView) renderChild(vodel.tradingCost);
		// Each cell gets its own copy, so setting a cell never alters the shared base constraint.
		CC lc = new CC().alignX("left");
		// Arranged as a 2x2 grid: rebalance and trading cost on top, stop loss and profit taking
		// below.
		rebalanceOps.add(rebalance, CCUtil.copy(lc).cell(0, 0));
		rebalanceOps.add(tradingCost, CCUtil.copy(lc).cell(1, 0));
		rebalanceOps.add(stopLoss, CCUtil.copy(lc).cell(0, 1));
		rebalanceOps.add(profitTaking, CCUtil.copy(lc).cell(1, 1));

		return rebalanceOps;
	}

	protected EyePanel createBenchmarkOptions() {
		EyePanel benchmarkOps = new EyePanel(new MigLayout(new LC().fillX()));
		benchmarkOps.setBorder(new EyeTitledBorder("Backtest Benchmarks"));
		TickerListView list = (TickerListView) render(vodel.benchmarks);
		FakeTickersView faker = (FakeTickersView) render(vodel.fakeTickers);
		// Both benchmark lists take 45% of the width each, down to their own minimum where it is narrower.
		CC base = new CC().width(":45%:45%");
		benchmarkOps.add(list, base);
		benchmarkOps.add(faker, base);
		return benchmarkOps;
	}

	private void addCustomChecks(RefView... views) {
		for (RefView view : views) {
			customChecks.add((TradingRefView) view);
		}
	}

	private EyePanel createMaxHoldingsOption() {
		final FieldView maxHoldings = (FieldView) render(vodel.maxHoldings);
		vodel.maxHoldings.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				// Only user edits are handled, which also keeps the setValue(null, false) reset
				// below from being handled again.
				if (event.userInput) {
					Integer val = vodel.maxHoldings.getValue();
					// For example, 10 ensures an "order_by" numeric term exists and keeps an
					// existing one; 0, a negative value or null clears the field instead.
					if (val != null && val > 0) {
						TermVodel term = (TermVodel) Env.get("order_by");
						if (term == null) {
							TermVodel tm = new ValueTermVodel();
							tm.setLocal(false);
							tm.setName("order_by");
							tm.becomeOp(Ops.getValueFor(OpType.numOp));
							((EditorView) S.root).createVarTab(tm);
						}
					} else {
						vodel.maxHoldings.setValue(null, false);
					}

				}
			}
		});
		return maxHoldings;
	}

	private EyePanel createPlotPanelOptions() {
		plotPanelView = render(vodel.plotPanel);
		plotPanelView.setBorder(new EyeTitledBorder("Plot Panel"));
		return plotPanelView;
	}

	private RefView render(RefVodel rfv) {
		return (RefView) renderChild(rfv);
	}

	private RefView render(RefVodel rfv, String name) {
		// Populates only empty, editable refs; with assertions off, a missing node still reaches
		// populate.
		if (rfv.isEmpty() && !rfv.isReadOnly()) {
			LoadTreeVodel.LoadNode node = NavService.get().getLoadNode(name);
			assert node != null : name + " is null";
			rfv.populate(node, false);
		}
		return (RefView) renderChild(rfv);
	}
}
