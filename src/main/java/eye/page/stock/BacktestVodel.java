/*
 * Builds the backtest section of a stock page: a time chart running from a start date to today, a
 * trade map and a non-local monte table, all added as children. It also checks that incoming
 * backtest data is usable. The constructor uses the default start date, and subclasses can call
 * the one-argument createBacktest with their own start.
 */
package eye.page.stock;

import eye.EyeConstants;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableUtil;
import eye.util.DateUtil;
import eye.util.ValidationException;
import eye.vodel.Vodel;
import eye.vodel.common.EyeTableVodel;
import eye.vodel.common.TableVodel;
import eye.vodel.common.graph.TimeChartVodel;

import java.util.Date;

/**
 * Backtest vodel: holds the backtest chart, the trade map and the monte table.
 */

public class BacktestVodel extends Vodel {

	public TimeChartVodel chart;

	public BackMapVodel map;

	public EyeTableVodel monte;

	public BacktestVodel() {
		createBacktest();
	}

	@Override
	public void checkValidChart() {

	}

	@Override
	public void validate(EyeRecord data) {
		// Rejects data whose backtestGraph table has fewer than two rows, then requires columns 1
		// and 2 to hold values.
		EyeTable t = (EyeTable) data.require("backtestGraph");
		if (t.getRowCount() < 2) {
			throw new ValidationException(
					"Backtest should have at least two rows!");
		}
		EyeTableUtil.validateColumnHasValue(t, 1);
		EyeTableUtil.validateColumnHasValue(t, 2);
	}

	protected void createBacktest() {

		createBacktest("2012/1/1");
	}

	protected void createBacktest(String start) {

		// The chart spans from the parsed start string to today's date without its time part; the
		// deprecated Date(String) constructor parses the slash-separated form.
		chart = TimeChartVodel
				.createGraph("backtest", "Backtest", new Date(start), DateUtil.getPureDate());

		chart.setType("BackChart");

		// Range changes are tagged with the backtest update argument. The range cannot be moved
		// before the global first date, even though the chart itself starts later.
		chart.range.updateArgs = "backtest";
		chart.range.setLabel("Backtest Range");
		chart.range.setMinDate(EyeConstants.firstDate);

		map = new BackMapVodel("tradeTable", this);
		// The map must be built over a filtered source; with assertions enabled, a source lacking
		// a filter fails here.
		assert map.getSource().hasFilter();

		monte = add(new TableVodel("monteTable"));
		monte.setLocal(false);

		add(map);
		add(chart);

	}

}
