// Stands in for the stock pick answers of the program's server, which is not in this repository:
// the chart of one stock under a trading model that the stock pick, watch pick, research and trading model pages
// draw (their "viewGraph"), computed from the stand-in's data set (Market, volumes.tsv) for the
// page's record.
package standin.server;

import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.server.Records.Saved;

class Picks {
	/** the lines' colours: the stock, the trading model, the alternative, the other benchmarks */
	private static final List<String> COLORS = Arrays.asList("#1f3fd0", "#d62728", "#2ca02c", "#ff7f0e", "#9467bd",
			"#8c564b", "#17becf");
	private final StandInServer server;
	private final Market market;
	/** shares traded in each month, in thousands: date, then a column per TickerId */
	private final EyeTable volumes = Market.load("volumes.tsv", EyeType.Float);

	Picks(StandInServer server) {
		this.server = server;
		market = server.market;
	}

	/**
	 * StockPickControl/loadFromTradingModel: the saved trading model's rules (and alternative)
	 * applied to the ticker, as the page's new record of the user, with its chart over the data set
	 */
	EyeRecord fromTradingModel(Saved model, String ticker, String account) {
		EyeRecord out = new EyeRecord();
		for (String key : Arrays.asList("strategy", "benchmark", "meta-benchmarks")) {
			if (model.data.get(key) != null) {
				out.set(key, model.data.get(key));
			}
		}
		out.set("security", server.tickerId(ticker));
		out.set("tradingModel", model.id);
		out.set("recordAccount", account);
		out.add(chart(out));
		return out;
	}

	/**
	 * The page's "viewGraph", month end by month end from viewBegin to viewEnd (the data set's whole
	 * span without them): as growth factors of the month that starts on the date (the client
	 * compounds them), the stock, the trading model (the stock while its rules hold it, else the
	 * alternative) and the alternative and the other benchmarks, and the properties the page shows;
	 * then, after the plotted columns as the client's chart expects, the stock's month as a candle
	 * (open: the close of the month before; high and low: the larger and smaller of open and close)
	 * and its volume. The periods the model holds the stock come as its indicator.
	 */
	EyeTable chart(EyeData page) {
		return chart(page, false);
	}

	/** the chart with the trading model's line first, on the trading model's own page (its report's column) */
	EyeTable chart(EyeData page, boolean modelFirst) {
		// a read-only ticker is not sent: the pick is labelled with its symbol
		String id = server.tickerId(page.get("security") != null ? page.getString("security") : page.getLabel());
		if (!market.ids.contains(id)) {
			throw new StandInServer.Refusal(411, id + " is not in the stand-in server's data set");
		}
		Object from = page.get("viewBegin");
		// the first month end on or after viewBegin, the last one on or before viewEnd
		int begin = from == null ? 0 : market.dateIndex(new Date(DateUtil.toDate(from).getTime() - 1)) + 1;
		int end = market.dateIndex(page.get("viewEnd"));
		if (end - begin < 1) {
			throw new StandInServer.Refusal(411, "The stand-in server's prices run from "
					+ DateUtil.format(market.date(0)) + " to " + DateUtil.format(market.date(market.dates.length - 1))
					+ "; choose a chart range within them.");
		}
		List<String> lines = new ArrayList<>(Arrays.asList(id, "trading model", alternative(page.getString("benchmark"))));
		if (modelFirst) {
			Collections.swap(lines, 0, 1);
		}
		List<?> others = page.get("meta-benchmarks") instanceof List ? page.get("meta-benchmarks") : Collections.emptyList();
		for (Object other : others) {
			String o = server.tickerId(String.valueOf(other));
			if (market.ids.contains(o) && !lines.contains(o)) {
				lines.add(o);
			}
		}
		EyeTable table = new EyeTable("viewGraph");
		table.addColumn("date", EyeType.Date);
		List<Boolean> zooms = new ArrayList<>(Collections.singletonList(false));
		List<String> descriptions = new ArrayList<>(Collections.singletonList("Month end"));
		List<String> colors = new ArrayList<>(Collections.singletonList("datesDontHaveColors"));
		for (String line : lines) {
			table.addColumn(label(line), EyeType.Float);
			zooms.add(true);
			colors.add(COLORS.get((colors.size() - 1) % COLORS.size()));
			descriptions.add(line.equals("trading model") ? "The stock while the trading model holds it, else the alternative"
					: "Growth of " + label(line));
		}
		// a column for each numeric property the page shows in its results (the plot_ terms of its
		// cuzRoot), the stock's as of each month end: the chart draws it on its own axis
		Market.Rule rule = market.new Rule(page.get("strategy"));
		List<String> shown = new ArrayList<>();
		for (Map.Entry<String, String> term : rule.shown.entrySet()) {
			if (market.isProperty(term.getValue()) && !Market.TEXT.contains(term.getValue())) {
				table.addColumn(term.getKey(), EyeType.Float);
				shown.add(term.getValue());
				zooms.add(false);
				colors.add(COLORS.get((colors.size() - 1) % COLORS.size()));
				descriptions.add(term.getValue() + " of " + label(id) + " at the month end");
			}
		}
		table.addColumns("Open:Float, High:Float, Low:Float, Close:Float, Volume:Float");
		zooms.addAll(Collections.nCopies(5, false));
		colors.addAll(Collections.nCopies(5, "datesDontHaveColors"));
		descriptions.addAll(Arrays.asList("Close of the month before", "Larger of open and close",
				"Smaller of open and close", "Close at the month end", "Shares traded in the month, thousands"));
		Market.Backtest bt = market.backtest(rule, Collections.singletonList(id), begin, end);
		for (int t = begin; t <= end; t++) {
			double close = market.close(id, t), open = t > 0 ? market.close(id, t - 1) : close;
			List<Object> row = new ArrayList<>(Collections.singletonList(market.dates[t]));
			boolean held = bt.held.get(t - begin).contains(id);
			for (String line : lines) {
				row.add(growth(line.equals("trading model") ? held ? id : lines.get(2) : line, t, end));
			}
			for (String property : shown) {
				row.add(market.value(id, property, t));
			}
			row.addAll(Arrays.asList(open, Math.max(open, close), Math.min(open, close), close, volume(id, t)));
			table.addRow(row);
		}
		table.set(EyeTable.COLUMN_ZOOMS, zooms);
		table.set(EyeTable.COLUMN_DESCRIPTIONS, descriptions);
		table.set(EyeTable.COLUMN_COLORS, colors);
		table.set("benchmarkColumnNames", new ArrayList<>(Collections.singletonList(label(lines.get(2)))));
		table.set("startDate", market.date(begin));
		table.set("indicators", new ArrayList<>(Collections.singletonList(held(bt))));
		return table;
	}

	/** where the money goes when the stock is sold: a stock of the data set, cash, else the average of all stocks */
	private String alternative(String benchmark) {
		String id = server.tickerId(benchmark);
		return market.ids.contains(id) ? id : "$".equals(benchmark) || "_cash".equals(benchmark) ? "cash" : "all stocks";
	}

	private String label(String line) {
		return market.ids.contains(line) ? (String) market.tickers.getValueById(line, "Ticker") : line;
	}

	/** the growth of the month that starts at t (1 for the last row, cash and no price) */
	private double growth(String line, int t, int end) {
		if (t >= end || line.equals("cash")) {
			return 1.0;
		}
		double sum = 0;
		int n = 0;
		for (String id : line.equals("all stocks") ? market.ids : Collections.singletonList(line)) {
			double g = market.close(id, t + 1) / market.close(id, t);
			if (!Double.isNaN(g)) {
				sum += g;
				n++;
			}
		}
		return n == 0 ? 1.0 : sum / n;
	}

	private double volume(String id, int t) {
		Object[] row = volumes.getRowById(market.dates[t]);
		return row == null || !volumes.containsColumn(id) ? Double.NaN : (Double) row[volumes.findColumn(id)];
	}

	/** the periods the model holds the stock, in days from the chart's first month end */
	private EyeTable held(Market.Backtest bt) {
		EyeTable table = new EyeTable("viewGraph_best_held");
		table.addColumns("start:Integer, end:Integer");
		int since = -1;
		for (int i = 0; i <= bt.held.size(); i++) {
			boolean held = i < bt.held.size() && !bt.held.get(i).isEmpty();
			if (held && since < 0) {
				since = i;
			} else if (!held && since >= 0) {
				// held from the month end it is bought to the one it is sold
				table.addRow(days(bt, since), days(bt, Math.min(i, bt.held.size() - 1)));
				since = -1;
			}
		}
		table.set("column", "trading model");
		table.set("label", "Held by the trading model");
		table.set("description", "The months the trading model holds the stock");
		return table;
	}

	private int days(Market.Backtest bt, int i) {
		return (int) ((market.dates[bt.begin + i] - market.dates[bt.begin]) / 86400000L);
	}
}
