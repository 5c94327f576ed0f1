// Stands in for the market data and the screening and backtest engine of the program's server,
// which is not in this repository: a small invented data set (tickers.tsv, prices.tsv,
// fundamentals.tsv and series*.tsv beside this class) and the rules of a page record evaluated
// against it.
package standin.server;

import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.TsvLoader;
import eye.util.DateUtil;
import eye.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Market {
	/** the numeric properties the data set offers, as of any date */
	public static final List<String> PROPERTIES = Arrays.asList("Close", "MarketCap", "PE", "EPS", "Dividend",
			"DividendYield", "SharesOutstanding");
	/** the text properties, from the ticker metadata */
	public static final List<String> TEXT = Arrays.asList("Ticker", "Company", "Sector", "Industry", "Exchange");
	private static final List<String> COMPARISONS = Arrays.asList("<", "<=", ">", ">=", "equals", "not_equals");
	private static final List<String> ROOTS = Arrays.asList("var", "filter-stocks", "watchlist-stocks", "buy-after",
			"sell-after");

	/** ticker metadata in the columns TickerService reads, indexed by TickerId */
	final EyeTable tickers;
	final List<String> ids = new ArrayList<>();
	/** month ends, ascending */
	final long[] dates;
	private final Map<String, double[]> closes = new HashMap<>();
	/** TickerId, then year: EPS, Dividend, Shares */
	private final Map<String, Map<Integer, double[]>> fundamentals = new HashMap<>();
	private final EyeTable seriesIndex;

	public Market() {
		this(FileUtil.loadResource(Market.class, "prices.tsv"));
	}

	/** the data set with other month-end closes, in the columns of prices.tsv: date, then a column per TickerId */
	public Market(String monthEnds) {
		tickers = load("tickers.tsv", null);
		tickers.setName("tickers");
		for (int r = 0; r < tickers.getRowCount(); r++) {
			ids.add((String) tickers.getValueAt(r, 0));
		}
		EyeTable prices = load("prices.tsv", monthEnds, EyeType.Float);
		dates = new long[prices.getRowCount()];
		for (int r = 0; r < dates.length; r++) {
			dates[r] = (Long) prices.getValueAt(r, 0);
		}
		for (int c = 1; c < prices.getColumnCount(); c++) {
			double[] column = new double[dates.length];
			for (int r = 0; r < dates.length; r++) {
				column[r] = prices.getDoubleAt(r, c);
			}
			closes.put(prices.getName(c), column);
		}
		EyeTable f = load("fundamentals.tsv", EyeType.Float);
		for (int r = 0; r < f.getRowCount(); r++) {
			fundamentals.computeIfAbsent((String) f.getValueAt(r, 0), k -> new HashMap<>()).put(
					(int) f.getDoubleAt(r, 1), new double[] { f.getDoubleAt(r, 2), f.getDoubleAt(r, 3), f.getDoubleAt(r, 4) });
		}
		seriesIndex = load("series.tsv", null);
	}

	/**
	 * A tab separated file beside this class: the first column and any column named like a date
	 * keep their own type (String, Date); the others take the given type, or String when null.
	 */
	static EyeTable load(String resource, EyeType type) {
		return load(resource, FileUtil.loadResource(Market.class, resource), type);
	}

	static EyeTable load(String resource, String text, EyeType type) {
		EyeTable table = new EyeTable(resource);
		table.addColumnNames(text.substring(0, text.indexOf('\n')).split("\t"));
		EyeType[] types = new EyeType[table.getColumnCount()];
		for (int c = 0; c < types.length; c++) {
			String name = table.getName(c);
			types[c] = name.equals("date") ? EyeType.Date : (c == 0 || type == null) ? EyeType.String : type;
		}
		table.setColumnTypes(types);
		table.useIndex = true;
		TsvLoader.load(table, text);
		return table;
	}

	/** the index of the last month end on or before the date; the last one for null, -1 before the first */
	int dateIndex(Object date) {
		if (date == null) {
			return dates.length - 1;
		}
		long time = DateUtil.toDate(date).getTime();
		int i = dates.length - 1;
		while (i >= 0 && dates[i] > time) {
			i--;
		}
		return i;
	}

	Date date(int index) {
		return new Date(dates[index]);
	}

	boolean isProperty(String name) {
		return PROPERTIES.contains(name) || TEXT.contains(name) || name.equals("Price");
	}

	/** the property of the ticker as of the month end, NaN (or null for text) when there is none */
	Object value(String id, String property, int at) {
		if (TEXT.contains(property)) {
			return tickers.getValueById(id, property);
		}
		double close = at < 0 || !closes.containsKey(id) ? Double.NaN : closes.get(id)[at];
		// the client's Price (mprops.tsv) is the month-end close
		if (property.equals("Close") || property.equals("Price")) {
			return close;
		}
		// the figures of the last whole year before the date
		double[] year = at < 0 ? null : fundamentals.get(id).get(DateUtil.getYear(date(at)) - 1);
		if (year == null) {
			return Double.NaN;
		}
		switch (property) {
		case "EPS":
			return year[0];
		case "Dividend":
			return year[1];
		case "SharesOutstanding":
			return year[2];
		case "MarketCap":
			return close * year[2];
		case "PE":
			return year[0] > 0 ? close / year[0] : Double.NaN;
		default:
			return year[1] / close * 100;
		}
	}

	double close(String id, int at) {
		return (Double) value(id, "Close", at);
	}

	/** the record downloaded by TickerService: company_metadata[_ticker_table][_testing].yyml.txt */
	EyeRecord metadata(String file) {
		String core = file.replace("company_metadata", "").replace("_testing", "").replace(".yyml.txt", "");
		EyeRecord record = new EyeRecord();
		if (core.isEmpty()) {
			record.add(tickers);
		} else if (core.equals("_ticker_table")) {
			// no ticker of the data set has traded under another symbol
			EyeTable extra = new EyeTable("tickers");
			extra.addColumns("TickerId, Ticker, BeginDate:Date, EndDate:Date");
			record.add(extra);
		} else {
			throw new StandInServer.Refusal(404, file + " is not in the stand-in server's data set");
		}
		return record;
	}

	/** the tickers passing the rule at the month end, with their return from then to the other one */
	EyeTable screen(Rule rule, int at, int scoreAt) {
		EyeTable table = new EyeTable("tickers");
		table.addColumn("TickerId", EyeType.String);
		table.addColumn("score", EyeType.Float);
		for (String p : PROPERTIES) {
			table.addColumn(p, EyeType.Float);
		}
		// a column for each property the page shows in its results (the plot_ terms of its cuzRoot)
		for (Map.Entry<String, String> shown : rule.shown.entrySet()) {
			if (!isProperty(shown.getValue())) {
				throw new StandInServer.Refusal(411, "The stand-in server does not hold the property '" + shown.getValue()
						+ "'. It holds " + String.join(" ", PROPERTIES) + " " + String.join(" ", TEXT) + ".");
			}
			table.addColumn(shown.getKey(), TEXT.contains(shown.getValue()) ? EyeType.String : EyeType.Float);
		}
		for (String id : ids) {
			if (at >= 0 && rule.holds(id, at)) {
				Object[] row = new Object[table.getColumnCount()];
				row[0] = id;
				row[1] = scoreAt >= 0 ? (close(id, scoreAt) / close(id, at) - 1) * 100 : Double.NaN;
				for (int p = 0; p < PROPERTIES.size(); p++) {
					row[p + 2] = value(id, PROPERTIES.get(p), at);
				}
				int c = PROPERTIES.size() + 2;
				for (String shown : rule.shown.values()) {
					row[c++] = value(id, shown, at);
				}
				table.addRow(row);
			}
		}
		return table;
	}

	/** one row for the ticker when it passes the rule: its properties and the named terms of the rule */
	EyeTable tearSheet(String id, Rule rule, int at) {
		EyeTable table = new EyeTable("tickers");
		table.addColumn("TickerId", EyeType.String);
		if (!ids.contains(id) || at < 0 || !rule.holds(id, at)) {
			return table;
		}
		List<Object> row = new ArrayList<>();
		row.add(id);
		for (String p : TEXT) {
			table.addColumn(p, EyeType.String);
			row.add(value(id, p, at));
		}
		for (String p : PROPERTIES) {
			table.addColumn(p, EyeType.Float);
			row.add(value(id, p, at));
		}
		table.addRow(row);
		addTearSheet(table, rule, at);
		return table;
	}

	/**
	 * A column for each named term of a tear sheet's rule (its detail_ terms) that the table has
	 * not, valued for the ticker of each row as of the month end: what the tear sheet of a row reads.
	 */
	void addTearSheet(EyeTable table, Rule rule, int at) {
		for (String name : rule.named.keySet()) {
			List<Object> args = rule.args(rule.named.get(name));
			if (table.containsColumn(name) || args != null && ROOTS.contains(args.get(0))) {
				continue;
			}
			List<Object> values = new ArrayList<>();
			EyeType type = null;
			for (int r = 0; r < table.getRowCount(); r++) {
				Object v = rule.valueOf(name, (String) table.getValueAt(r, 0), at);
				EyeType t = v instanceof Number ? EyeType.Float : v instanceof Boolean ? EyeType.Boolean
						: v instanceof String ? EyeType.String : null;
				type = type != null ? type : t;
				values.add(t == null || t != type ? null : v instanceof Number ? (Object) ((Number) v).doubleValue() : v);
			}
			if (type != null) {
				int col = table.appendColumn(name, type, null);
				for (int r = 0; r < values.size(); r++) {
					table.setValueAt(values.get(r), r, col);
				}
			}
		}
	}

	/**
	 * Month by month from begin to end: the universe's tickers held by the rule, equal weight,
	 * rebalanced each month, beside the average of the whole universe. Each row holds the growth
	 * factor of the month that starts on its date (the last row 1).
	 */
	Backtest backtest(Rule rule, Collection<String> universe, int begin, int end) {
		Backtest bt = new Backtest();
		bt.rule = rule;
		bt.begin = Math.max(0, begin);
		bt.end = Math.max(bt.begin, Math.min(end, dates.length - 1));
		Map<String, Boolean> holding = new HashMap<>();
		for (int t = bt.begin; t <= bt.end; t++) {
			List<String> held = new ArrayList<>();
			for (String id : universe) {
				boolean was = holding.getOrDefault(id, false);
				boolean now = rule.hold != null || rule.buy == null ? rule.holds(id, t)
						: was ? !rule.sells(id, t) : rule.holds(id, t);
				holding.put(id, now);
				if (now) {
					held.add(id);
				}
			}
			bt.held.add(held);
			bt.strategy.add(t < bt.end ? growth(held, t) : 1.0);
			bt.all.add(t < bt.end ? growth(universe, t) : 1.0);
		}
		return bt;
	}

	private double growth(Collection<String> held, int t) {
		double sum = 0;
		int n = 0;
		for (String id : held) {
			double g = close(id, t + 1) / close(id, t);
			if (!Double.isNaN(g)) {
				sum += g;
				n++;
			}
		}
		// nothing held: the money stays in cash
		return n == 0 ? 1.0 : sum / n;
	}

	class Backtest {
		Rule rule;
		int begin, end;
		final List<List<String>> held = new ArrayList<>();
		final List<Double> strategy = new ArrayList<>(), all = new ArrayList<>();

		/** the chart the client's TimeChartDatum loads: date, the rule's growth, the universe's growth */
		EyeTable graph(String name, String column) {
			EyeTable table = new EyeTable(name);
			table.addColumn("date", EyeType.Date);
			table.addColumn(column, EyeType.Float);
			table.addColumn("all stocks", EyeType.Float);
			for (int i = 0; i < strategy.size(); i++) {
				table.addRow(dates[begin + i], strategy.get(i), all.get(i));
			}
			table.set(EyeTable.COLUMN_ZOOMS, new ArrayList<>(Arrays.asList(false, true, true)));
			table.set(EyeTable.COLUMN_COLORS, new ArrayList<>(Arrays.asList("datesDontHaveColors", "blue", "gray")));
			table.set(EyeTable.COLUMN_DESCRIPTIONS, new ArrayList<>(Arrays.asList("Month end",
					"Equal weight return of the stocks the rules hold, rebalanced each month",
					"Equal weight return of all stocks of the data set")));
			table.set("benchmarkColumnNames", new ArrayList<>(Arrays.asList("all stocks")));
			table.set("startDate", date(begin));
			return table;
		}

		/** each run of months a ticker was held, as a trade bought and sold at month end closes */
		EyeTable trades(String name) {
			EyeTable table = tradeTable(name);
			table.addColumn("Trading_Days", EyeType.Float);
			List<Integer> starts = new ArrayList<>();
			Map<String, Integer> since = new LinkedHashMap<>();
			for (int i = 0; i <= held.size(); i++) {
				List<String> now = i < held.size() ? held.get(i) : new ArrayList<>();
				for (String id : new ArrayList<>(since.keySet())) {
					if (!now.contains(id)) {
						int from = begin + since.remove(id), to = Math.min(begin + i, end);
						starts.add(from);
						addTrade(table, id, Double.NaN, from, to, i < held.size() ? "rebalance" : "still holding");
					}
				}
				for (String id : now) {
					since.putIfAbsent(id, i);
				}
			}
			// a homework's affirm_ criteria: a column for each one that a trade fails when it is bought
			for (String criterion : rule.named.keySet()) {
				List<Object> passed = new ArrayList<>();
				for (int r = 0; criterion.startsWith("affirm_") && r < table.getRowCount(); r++) {
					passed.add(rule.truth(rule.valueOf(criterion, (String) table.getValueAt(r, 0), starts.get(r))));
				}
				if (passed.contains(false)) {
					int col = table.appendColumn(criterion, EyeType.Boolean, null);
					for (int r = 0; r < passed.size(); r++) {
						table.setValueAt(passed.get(r), r, col);
					}
				}
			}
			return table;
		}

		/** the growth of the whole period, rule and universe, as yearly rates */
		double[] yearly() {
			double s = 1, a = 1;
			for (int i = 0; i < strategy.size(); i++) {
				s *= strategy.get(i);
				a *= all.get(i);
			}
			double years = Math.max(1, end - begin) / 12.0;
			return new double[] { Math.pow(s, 1 / years) - 1, Math.pow(a, 1 / years) - 1 };
		}
	}

	static EyeTable tradeTable(String name) {
		EyeTable table = new EyeTable(name);
		table.addColumns("TickerId, score:Float, Shares:Float, Start_Date:Date, End_Date:Date, Start_Price:Float, "
				+ "End_Price:Float, End_Type");
		return table;
	}

	void addTrade(EyeTable table, String id, double shares, int from, int to, String type) {
		double start = close(id, from), stop = close(id, to);
		table.addRow(id, (stop / start - 1) * 100, shares, dates[from], dates[to], start, stop, type, tradingDays(dates[from], dates[to]));
	}

	/** the weekdays from one day to the other: the days a trade was held */
	static double tradingDays(long from, long to) {
		int days = 0;
		Calendar day = Calendar.getInstance();
		for (day.setTimeInMillis(from); day.getTimeInMillis() < to; day.add(Calendar.DAY_OF_MONTH, 1)) {
			days += day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 0 : 1;
		}
		return days;
	}

	/** the label and description of a series of the data set */
	EyeRecord seriesMeta(String name) {
		Object[] row = seriesIndex.getRowById(name);
		if (row == null) {
			throw new StandInServer.Refusal(411, "The stand-in server's data set has no series named " + name
					+ "; it has " + seriesIndex.getIds());
		}
		EyeRecord record = new EyeRecord(name);
		record.setLabel((String) row[1]);
		record.setDescription((String) row[2]);
		return record;
	}

	EyeTable series(String name) {
		seriesMeta(name);
		EyeTable table = load("series-" + name + ".tsv", EyeType.Float);
		table.setName("table");
		// newest first, as the client reads a series (FinanceUtil.calcAvgRiskFreeRateMonthly)
		table.sortBy(0, true);
		return table;
	}

	/**
	 * The rules of a page record's strategy, as StrategyDatum writes them: each root is a map with
	 * args [operator, child...] (or that list itself), a child is a value, a term name, a property
	 * name, or a term written the same way; named terms are maps with a name.
	 */
	class Rule {
		final Map<String, Object> named = new LinkedHashMap<>();
		/** the filter of a screen or watchlist; the buy and sell rules of a trading model */
		Object hold, buy, sell;
		/** the properties shown in the results, by the name of their term (plot_...) */
		final Map<String, String> shown = new LinkedHashMap<>();
		/** month end, then the number of stocks the rule holds then */
		private final Map<Integer, Double> matched = new HashMap<>();

		Rule(EyeData strategy) {
			if (strategy == null) {
				return;
			}
			collect(strategy);
			for (Object root : strategy.getValues()) {
				List<Object> args = args(root);
				if (args == null || args.size() < 2) {
					continue;
				}
				switch (String.valueOf(args.get(0))) {
				case "filter-stocks":
				case "watchlist-stocks":
					hold = args.get(1);
					break;
				case "buy-after":
					buy = args.get(1);
					break;
				case "sell-after":
					sell = args.get(1);
					break;
				case "cuz-root":
					for (Object term : args.subList(1, args.size())) {
						shown.put(((EyeData) term).getName(), String.valueOf((Object) ((EyeData) term).get("value")));
					}
					break;
				}
			}
		}

		/** passes the filter, or the buy rule; every ticker passes a record with neither */
		boolean holds(String id, int at) {
			Object rule = hold != null ? hold : buy;
			return rule == null || truth(eval(rule, id, at, 0));
		}

		boolean sells(String id, int at) {
			return sell != null && truth(eval(sell, id, at, 0));
		}

		Object valueOf(String name, String id, int at) {
			try {
				return eval(named.get(name), id, at, 0);
			} catch (StandInServer.Refusal r) {
				return null;
			}
		}

		private void collect(Object node) {
			if (node instanceof EyeData) {
				EyeData data = (EyeData) node;
				if (data.getName() != null) {
					named.put(data.getName(), data);
				}
				for (Object child : data.getValues()) {
					collect(child);
				}
			} else if (node instanceof List) {
				for (Object child : (List<?>) node) {
					collect(child);
				}
			}
		}

		@SuppressWarnings("unchecked")
		private List<Object> args(Object node) {
			if (node instanceof EyeData) {
				return ((EyeData) node).get("args");
			}
			return node instanceof List ? (List<Object>) node : null;
		}

		private Object eval(Object node, String id, int at, int depth) {
			if (depth > 50) {
				throw new StandInServer.Refusal(411, "The rules refer to themselves");
			}
			List<Object> args = args(node);
			if (args != null) {
				return apply(String.valueOf(args.get(0)), args.subList(1, args.size()), id, at, depth + 1);
			}
			if (node instanceof EyeData) {
				return eval(((EyeData) node).get("value"), id, at, depth + 1);
			}
			if (node instanceof String) {
				String s = (String) node;
				if (named.containsKey(s)) {
					return eval(named.get(s), id, at, depth + 1);
				}
				// what a homework names: the stocks its filter matches, and the placeholders a
				// professor leaves for the student's own filter (any stock) and number (none)
				switch (s) {
				case "NumMatched":
					return matched(at);
				case "IsPlaceholder":
					return true;
				case "Placeholder":
					return Double.NaN;
				}
				return isProperty(s) ? value(id, s, at) : s;
			}
			return node instanceof Number ? ((Number) node).doubleValue() : node;
		}

		private double matched(int at) {
			if (!matched.containsKey(at)) {
				matched.put(at, Double.NaN);
				double n = 0;
				for (String id : ids) {
					n += holds(id, at) ? 1 : 0;
				}
				matched.put(at, n);
			}
			return matched.get(at);
		}

		private Object apply(String op, List<Object> args, String id, int at, int depth) {
			if (ROOTS.contains(op)) {
				return args.isEmpty() ? null : eval(args.get(0), id, at, depth);
			}
			switch (op) {
			case "and":
				for (Object arg : args) {
					if (!truth(eval(arg, id, at, depth))) {
						return false;
					}
				}
				return true;
			case "or":
				for (Object arg : args) {
					if (truth(eval(arg, id, at, depth))) {
						return true;
					}
				}
				return false;
			case "not":
				return !truth(eval(args.get(0), id, at, depth));
			case "classify-as":
				// the client saves a text typed as a value as its classification (Sector = Technology
				// as [equals, Sector, [classify-as, sector_technology]]): the codes, compared below
				return args;
			}
			if (!COMPARISONS.contains(op)) {
				throw new StandInServer.Refusal(411, "The stand-in server does not compute the operator '" + op
						+ "'. It computes comparisons (" + String.join(" ", COMPARISONS)
						+ ") of properties and numbers, combined with and, or and not.");
			}
			// a < b < c holds when each neighbouring pair does
			for (int i = 0; i + 1 < args.size(); i++) {
				if (!compare(op, eval(args.get(i), id, at, depth), eval(args.get(i + 1), id, at, depth))) {
					return false;
				}
			}
			return true;
		}

		private boolean compare(String op, Object a, Object b) {
			if (a instanceof Double && b instanceof Double) {
				double x = (Double) a, y = (Double) b;
				if (Double.isNaN(x) || Double.isNaN(y)) {
					return false;
				}
				switch (op) {
				case "<":
					return x < y;
				case "<=":
					return x <= y;
				case ">":
					return x > y;
				case ">=":
					return x >= y;
				case "equals":
					return x == y;
				default:
					return x != y;
				}
			}
			if (op.equals("equals") || op.equals("not_equals")) {
				boolean same = a != null && b != null && String.valueOf(a).equalsIgnoreCase(String.valueOf(b));
				if (a instanceof String && b instanceof List) {
					// a code names a kind and a value: sector_technology is the sector Technology
					for (Object code : (List<?>) b) {
						same |= code.toString().substring(code.toString().indexOf('_') + 1)
								.equalsIgnoreCase(((String) a).replace(' ', '_'));
					}
				}
				return op.equals("equals") == same;
			}
			return false;
		}

		private boolean truth(Object value) {
			if (value instanceof Boolean) {
				return (Boolean) value;
			}
			return value instanceof Double && !Double.isNaN((Double) value) && (Double) value != 0;
		}
	}
}
