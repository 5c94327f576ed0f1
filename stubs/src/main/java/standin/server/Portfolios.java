// Stands in for the stock simulator of the program's server (PortfolioWorld), which is not in this
// repository: virtual portfolios kept in memory, whose orders are filled at the data set's month-end
// close on or before the order's date.
package standin.server;

import eye.service.stock.OrderService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Accounts.Account;

class Portfolios {
	static class Portfolio {
		long id;
		String label, code, owner;
		double cash = OrderService.INIT_CASH;
		Double grade;
		final List<String> members = new ArrayList<>();
		/** order id, ticker id, shares (negative to sell), price, date, pending, the client's OrderType name */
		final List<Object[]> orders = new ArrayList<>();
	}

	private final StandInServer server;
	private final Map<Long, Portfolio> byId = new LinkedHashMap<>();
	/** the portfolio each user works in */
	private final Map<String, Long> active = new LinkedHashMap<>();

	Portfolios(StandInServer server) {
		this.server = server;
	}

	EyeRecord handle(Account a, String action, Map<String, String> q, EyeRecord body) {
		Portfolio p = active.containsKey(a.name) ? byId.get(active.get(a.name)) : null;
		EyeRecord r = new EyeRecord();
		switch (action) {
		case "retrieveAll": {
			EyeTable t = new EyeTable("portfolios");
			t.addColumns("id:Long, label, secret-code");
			for (Portfolio each : byId.values()) {
				if (each.members.contains(a.name)) {
					t.addRow(each.id, Records.cell(each.label), each.code);
				}
			}
			r.add(t);
			return r;
		}
		case "hasPortfolio":
			r.set("result", p != null);
			return r;
		case "create":
			p = new Portfolio();
			p.id = server.nextId();
			p.label = q.get("label");
			p.code = UUID.randomUUID().toString();
			p.owner = a.name;
			p.members.add(a.name);
			byId.put(p.id, p);
			active.put(a.name, p.id);
			return load(p);
		case "setActive":
			for (Portfolio each : byId.values()) {
				if (each.code.equals(q.get("code"))) {
					if (!each.members.contains(a.name)) {
						each.members.add(a.name);
					}
					active.put(a.name, each.id);
					return load(each);
				}
			}
			throw new StandInServer.Refusal(411, "No portfolio has that secret key");
		case "browsePortfolio":
			return load(byId.get(Long.valueOf(q.get("id"))));
		case "retrieveCourseOverview":
			r.add(courseOverview((EyeTable) body.require("student-table")));
			return r;
		case "saveGrade":
			byId.get(Long.valueOf(q.get("portId"))).grade = Double.valueOf(q.get("grade"));
			return r;
		case "importTradesForIB":
			throw new StandInServer.Refusal(411, StandInServer.NO_BROKERAGE);
		}
		if (p == null) {
			throw new StandInServer.Refusal(411, "You have no portfolio yet; create or join one first");
		}
		switch (action) {
		case "addOrders":
			fill(p, (EyeTable) body.require("orders"), false);
			return r;
		case "updateOrders":
			fill(p, (EyeTable) body.require("orders"), true);
			return r;
		case "deleteOrder":
			p.orders.removeIf(o -> o[0].equals(Long.valueOf(q.get("orderId"))));
			recount(p);
			return r;
		case "requestOverview":
			r.add(overview(p));
			return r;
		case "retrieveTrades":
			r.add(orders(p));
			return r;
		case "leave":
			p.members.remove(a.name);
			active.remove(a.name);
			return r;
		case "delete":
			if (!p.owner.equals(a.name)) {
				throw new StandInServer.Refusal(411, "Only " + p.owner + " may delete " + p.label);
			}
			byId.remove(p.id);
			active.values().remove(p.id);
			return r;
		case "clear":
			p.orders.clear();
			p.cash = OrderService.INIT_CASH;
			return r;
		case "createSummaryReport":
			r.set("url", server.getAddress() + "portfolio/" + p.id + "/report.html");
			return r;
		default:
			// loadPortfolio and the page's load, update and save
			return load(p);
		}
	}

	/** the orders of the table, each filled at the data set's close of its date */
	private void fill(Portfolio p, EyeTable table, boolean replace) {
		for (int r = 0; r < table.getRowCount(); r++) {
			String ticker = (String) table.getValueAt(r, "ticker-id");
			int at = server.market.dateIndex(table.getDate(r, "date"));
			if (!server.market.ids.contains(ticker) || at < 0) {
				throw new StandInServer.Refusal(411, "The stand-in server has no price of " + ticker + " on that date");
			}
			long id = table.getLongAt(r, 0) != null && table.getLongAt(r, 0) > 0 ? table.getLongAt(r, 0) : server.nextId();
			if (replace) {
				p.orders.removeIf(o -> o[0].equals(id));
			}
			double shares = table.getDoubleAt(r, "shares"), price = server.market.close(ticker, at);
			p.orders.add(new Object[] { id, ticker, shares, price, server.market.date(at),
					Boolean.TRUE.equals(table.getValueAt(r, "is-pending")), table.getValueAt(r, "order-type") });
		}
		recount(p);
	}

	/** the cash left after the portfolio's orders */
	private static void recount(Portfolio p) {
		p.cash = OrderService.INIT_CASH;
		for (Object[] o : p.orders) {
			p.cash -= (Double) o[2] * (Double) o[3];
		}
	}

	/** what SimBrokerageService.loadPortfolio and the portfolio page read */
	private EyeRecord load(Portfolio p) {
		if (p == null) {
			throw new StandInServer.Refusal(411, "There is no such portfolio");
		}
		EyeRecord r = new EyeRecord();
		r.setId(p.id);
		r.setLabel(p.label);
		r.set("cash", p.cash);
		r.set("secret-code", p.code);
		r.set("recordAccount", p.owner);
		r.add(positions(p));
		r.add(orders(p));
		r.add(overview(p));
		if (!p.orders.isEmpty()) {
			Market.Backtest growth = growth(p);
			r.add(growth.graph("backtestGraph", "portfolio"));
			r.add(summary(p, growth));
		}
		return r;
	}

	/**
	 * The portfolio's growth each month end from its first order: the shares and cash it holds after
	 * that month's orders, valued at the next month end's closes; all stocks beside it.
	 */
	private Market.Backtest growth(Portfolio p) {
		Market m = server.market;
		int last = m.dates.length - 1, begin = last;
		for (Object[] o : p.orders) {
			begin = Math.min(begin, m.dateIndex(o[4]));
		}
		Market.Backtest bt = m.backtest(m.new Rule(null), m.ids, begin, last);
		bt.strategy.clear();
		bt.held.clear();
		for (int t = begin; t <= last; t++) {
			Map<String, Double> shares = new LinkedHashMap<>();
			double cash = OrderService.INIT_CASH, now = 0, next = 0;
			for (Object[] o : p.orders) {
				if (m.dateIndex(o[4]) <= t) {
					shares.merge((String) o[1], (Double) o[2], Double::sum);
					cash -= (Double) o[2] * (Double) o[3];
				}
			}
			for (Map.Entry<String, Double> e : shares.entrySet()) {
				now += e.getValue() * m.close(e.getKey(), t);
				next += t < last ? e.getValue() * m.close(e.getKey(), t + 1) : 0;
			}
			bt.held.add(new ArrayList<>(shares.keySet()));
			bt.strategy.add(t < last ? (cash + next) / (cash + now) : 1.0);
		}
		return bt;
	}

	/** summaryTable: the portfolio's value now, its gain, the spread and worst fall of its monthly growth, its trades */
	private EyeTable summary(Portfolio p, Market.Backtest growth) {
		double value = 1, peak = 1, drawdown = 0, sum = 0, squares = 0;
		int months = growth.strategy.size() - 1;
		for (int i = 0; i < months; i++) {
			double g = growth.strategy.get(i) - 1;
			sum += g;
			squares += g * g;
			value *= 1 + g;
			peak = Math.max(peak, value);
			drawdown = Math.min(drawdown, value / peak - 1);
		}
		double mean = months == 0 ? 0 : sum / months;
		EyeTable t = new EyeTable("summaryTable");
		t.addColumns("Value:Price, Gain/Loss:Percent, Standard Deviation:Percent, Max Drawdown:Percent, "
				+ "Number of Trades:Integer");
		t.addRow(value * OrderService.INIT_CASH, (value - 1) * 100,
				Math.sqrt(months == 0 ? 0 : squares / months - mean * mean) * 100, drawdown * 100, p.orders.size());
		return t;
	}

	/** tradeTable: each ticker's shares held now, bought at the average cost of its orders */
	private EyeTable positions(Portfolio p) {
		EyeTable t = Market.tradeTable("tradeTable");
		t.addColumn("Trading_Days", EyeType.Float);
		Map<String, double[]> held = new LinkedHashMap<>();
		Map<String, Date> since = new LinkedHashMap<>();
		for (Object[] o : p.orders) {
			double[] h = held.computeIfAbsent((String) o[1], k -> new double[2]);
			h[0] += (Double) o[2];
			h[1] += (Double) o[2] * (Double) o[3];
			since.putIfAbsent((String) o[1], (Date) o[4]);
		}
		int last = server.market.dates.length - 1;
		for (Map.Entry<String, double[]> e : held.entrySet()) {
			double shares = e.getValue()[0];
			if (Math.abs(shares) > 1e-9) {
				double cost = e.getValue()[1] / shares, now = server.market.close(e.getKey(), last);
				t.addRow(e.getKey(), (now / cost - 1) * 100, shares, since.get(e.getKey()).getTime(),
						server.market.dates[last], cost, now, "still holding",
						Market.tradingDays(since.get(e.getKey()).getTime(), server.market.dates[last]));
			}
		}
		return t;
	}

	/** the tickers the portfolio the user works in holds now */
	List<Object> held(Account a) {
		List<Object> held = new ArrayList<>();
		EyeTable t = active.containsKey(a.name) ? positions(byId.get(active.get(a.name))) : new EyeTable();
		for (int r = 0; r < t.getRowCount(); r++) {
			held.add(t.getValueAt(r, 0));
		}
		return held;
	}

	private EyeTable orders(Portfolio p) {
		EyeTable t = OrderService.createOrderTable();
		for (Object[] o : p.orders) {
			double shares = (Double) o[2];
			t.addRow(o[0], o[6], o[1], shares, o[3], o[4], Records.cell(p.label),
					-shares * (Double) o[3], o[5]);
		}
		return t;
	}

	private EyeTable overview(Portfolio p) {
		EyeTable t = OrderService.createOverviewTable();
		t.addRow(Records.cell(p.label), new ArrayList<>(p.members), p.cash);
		return t;
	}

	/** PortfolioWorld/retrieveCourseOverview: each student's portfolio, trades and grade */
	private EyeTable courseOverview(EyeTable students) {
		EyeTable t = OrderService.createCourseOverviewTable();
		for (int r = 0; r < students.getRowCount(); r++) {
			String student = (String) students.getValueAt(r, "owner");
			Portfolio p = active.containsKey(student) ? byId.get(active.get(student)) : null;
			t.addRow(students.getValueAt(r, "email"), students.getValueAt(r, "Student ID"),
					p == null ? null : Records.cell(p.label), p == null ? 0 : p.orders.size(),
					p == null || p.grade == null ? Double.NaN : p.grade, p == null ? null : p.id, null);
		}
		return t;
	}

	/** the page behind createSummaryReport's url */
	String report(long id) {
		Portfolio p = byId.get(id);
		if (p == null) {
			throw new StandInServer.Refusal(404, "No portfolio " + id);
		}
		StringBuilder html = new StringBuilder("<html><body><h2>" + p.label + "</h2><p>Cash: " + p.cash + "</p><table>");
		EyeTable t = positions(p);
		for (int r = 0; r < t.getRowCount(); r++) {
			html.append("<tr><td>" + t.getValueAt(r, 0) + "</td><td>" + t.getValueAt(r, "Shares") + " shares</td><td>"
					+ String.format("%.1f%%", t.getDoubleAt(r, "score")) + "</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}
}
