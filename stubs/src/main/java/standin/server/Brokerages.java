// Stands in for the brokerages the program's server connects its users to, which are not in this
// repository: Ally Invest (TradeKingControl/call passes a request of Ally's api on and answers Ally's
// xml) and Tradier (TradierControl answers in the program's records). The brokerages' sign-in is not
// rebuilt: getAuthUrl answers an address of this server, and once that address is called (by the
// user's browser) BrokerageControl/tokenPoll hands the client a token. Each brokerage account keeps
// its cash and shares in memory; its orders fill at the data set's last close.
package standin.server;

import eye.service.stock.OrderService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Brokerages {
	/** the name of a user logging in through Ally (TradeKingLoginView), who has no account yet */
	private static final String SIGN_IN = "TradeKing-";
	private static final List<String> ACTIONS = Arrays.asList("getAuthUrl", "tokenPoll", "clearToken", "call",
			"getAccount", "getPositions", "getBalances", "getQuote", "placeOrder");

	static class BrokerageAccount {
		final String number, brokerage;
		String owner;
		double cash = OrderService.INIT_CASH;
		/** symbol: shares (negative when short), cost per share */
		final Map<String, double[]> held = new LinkedHashMap<>();
		/** newest first: order id, symbol, shares (negative to sell), price, filled */
		final List<Object[]> orders = new ArrayList<>();

		BrokerageAccount(String number, String brokerage, String owner) {
			this.number = number;
			this.brokerage = brokerage;
			this.owner = owner;
		}
	}

	private final StandInServer server;
	private final Map<String, BrokerageAccount> byNumber = new LinkedHashMap<>();
	/** the key of each authorization address not called yet: the user who asked, the brokerage */
	private final Map<String, String[]> grants = new HashMap<>();
	/** each user's (or sign-in's) token, once authorized */
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, BrokerageAccount> byToken = new HashMap<>();

	Brokerages(StandInServer server) {
		this.server = server;
	}

	/** a call of TradeKingControl, TradierControl or BrokerageControl; null for those of the accounts */
	EyeRecord answer(String control, String action, Map<String, String> q, String body) {
		if (!control.matches("TradeKingControl|TradierControl|BrokerageControl") || !ACTIONS.contains(action)) {
			return null;
		}
		String user = q.get("userName"), brokerage = control.equals("TradierControl") ? "Tradier" : "Ally";
		if (user == null || !user.startsWith(SIGN_IN)) {
			Accounts.requireActive(server.accounts.login(user, q.get("password")));
		}
		EyeRecord r = new EyeRecord();
		switch (action) {
		case "getAuthUrl": {
			String grant = UUID.randomUUID().toString();
			grants.put(grant, new String[] { user, brokerage });
			r.set("url", server.getAddress() + "brokerage/authorize?grant=" + grant);
			return r;
		}
		case "tokenPoll":
			if (tokens.containsKey(user)) {
				r.set("token", tokens.get(user));
			}
			return r;
		case "clearToken":
			// the poll's token only: the client keeps using the one it got
			tokens.remove(user);
			return r;
		}
		BrokerageAccount b = byToken.get(q.get("token"));
		if (b == null) {
			throw new StandInServer.Refusal(411, "Not authorized at " + brokerage + "; connect again");
		}
		if (action.equals("call")) {
			r.set("xml", "<response>" + ally(b, q.get("api"), body) + "<error>Success</error></response>");
			return r;
		}
		return tradier(b, action, q);
	}

	/**
	 * brokerage/authorize: the user says yes to the brokerage in the browser. The account is the
	 * user's own at that brokerage (a new one the first time); one logging in through Ally may name
	 * the brokerage account (parameter account) it signs in to.
	 */
	String authorize(Map<String, String> q) {
		String[] grant = grants.remove(q.get("grant"));
		if (grant == null) {
			throw new StandInServer.Refusal(404, "This authorization address was used or never given");
		}
		BrokerageAccount b = byNumber.get(q.get("account"));
		for (BrokerageAccount each : byNumber.values()) {
			if (b == null && !q.containsKey("account") && each.owner.equals(grant[0]) && each.brokerage.equals(grant[1])) {
				b = each;
			}
		}
		if (b == null && q.containsKey("account")) {
			throw new StandInServer.Refusal(404, grant[1] + " has no account " + q.get("account"));
		}
		if (b == null) {
			b = new BrokerageAccount(String.valueOf(10000000 + server.nextId()), grant[1], grant[0]);
			byNumber.put(b.number, b);
		}
		String token = UUID.randomUUID().toString();
		tokens.put(grant[0], token);
		byToken.put(token, b);
		return "<html><body><p>Your " + grant[1] + " account " + b.number
				+ " is now connected to the program. You may close this page.</p></body></html>";
	}

	/**
	 * TradeKingControl/registerUserByBrokerageAccount: the Ally account that the sign-in (named
	 * "TradeKing-...") connected is the registered user's own from now on.
	 */
	void register(String signIn, String user) {
		for (BrokerageAccount each : byNumber.values()) {
			if (each.owner.equals(signIn)) {
				each.owner = user;
			}
		}
	}

	/** a request of Ally's api: the xml inside its response */
	private String ally(BrokerageAccount b, String api, String body) {
		String path = api.split("\\?")[0];
		int last = server.market.dates.length - 1;
		StringBuilder xml = new StringBuilder();
		if (path.equals("member/profile.xml")) {
			return "<userdata><account><account>" + b.number + "</account><stocktrading>true</stocktrading></account></userdata>";
		} else if (path.equals("accounts.xml")) {
			return "<accounts><accountsummary><account>" + b.number + "</account></accountsummary></accounts>";
		} else if (path.equals("market/clock.xml")) {
			return "<current>open</current>";
		} else if (path.equals("market/ext/quotes.xml")) {
			return "<quotes><quote><ask>" + close(api.replaceFirst(".*symbols=", "")) + "</ask></quote></quotes>";
		} else if (path.endsWith("/balances.xml")) {
			return "<accountbalance><accountvalue>" + value(b) + "</accountvalue><money><cash>" + b.cash
					+ "</cash></money></accountbalance>";
		} else if (path.endsWith("/holdings.xml") || path.endsWith("/history.xml")) {
			for (Map.Entry<String, double[]> h : b.held.entrySet()) {
				double price = close(h.getKey());
				xml.append(path.endsWith("/history.xml")
						? "<transaction><sym>" + h.getKey() + "</sym><tradedate>"
								+ DateUtil.serverFormat.format(server.market.date(last)) + "T00:00:00</tradedate></transaction>"
						: "<holding><sym>" + h.getKey() + "</sym><qty>" + h.getValue()[0] + "</qty><purchaseprice>"
								+ h.getValue()[1] + "</purchaseprice><price>" + price + "</price><marketvalue>"
								+ h.getValue()[0] * price + "</marketvalue></holding>");
			}
			return xml.toString();
		} else if (path.endsWith("/orders.xml") && body != null && !body.trim().isEmpty()) {
			// a FIXML order: side 1 buys (or covers), 2 sells, 5 sells short
			String side = attribute(body, "Side"), limit = attribute(body, "Px");
			double shares = Double.parseDouble(attribute(body, "Qty")) * (side.equals("1") ? 1 : -1);
			return "<clientorderid>" + order(b, attribute(body, "Sym"), shares, limit == null ? 0 : Double.parseDouble(limit))[0]
					+ "</clientorderid>";
		} else if (path.endsWith("/orders.xml")) {
			// stat 2 filled, 0 new
			for (Object[] o : b.orders) {
				xml.append("<order><execrpt stat=\"" + ((Boolean) o[4] ? "2" : "0") + "\" lastpx=\"" + o[3] + "\"></execrpt></order>");
			}
			return "<orderstatus>" + xml + "</orderstatus>";
		}
		throw new StandInServer.Refusal(404, "The stand-in server does not serve Ally's " + path);
	}

	private EyeRecord tradier(BrokerageAccount b, String action, Map<String, String> q) {
		EyeRecord r = new EyeRecord();
		switch (action) {
		case "getAccount":
			r.set("account", b.number);
			break;
		case "getPositions": {
			EyeTable t = new EyeTable("positions");
			t.addColumns("symbol, quantity:Float, cost:Float, date:DateOnly");
			for (Map.Entry<String, double[]> h : b.held.entrySet()) {
				t.addRow(h.getKey(), h.getValue()[0], h.getValue()[1], server.market.date(server.market.dates.length - 1));
			}
			r.add(t);
			break;
		}
		case "getQuote":
			r.set("ask", close(q.get("symbol")));
			r.set("open", true);
			break;
		case "getBalances": {
			EyeTable t = new EyeTable("balances");
			t.addColumns("Total Equity:Price, Cash:Price, Market Value:Price");
			t.addRow(value(b), b.cash, value(b) - b.cash);
			r.add(t);
			break;
		}
		default: {
			// placeOrder: side Buy, Sell, BuyShort or Cover
			String side = q.get("side");
			double shares = Double.parseDouble(q.get("quantity")) * (side.equals("Buy") || side.equals("Cover") ? 1 : -1);
			Object[] o = order(b, q.get("symbol"), shares, q.containsKey("limit") ? Double.parseDouble(q.get("limit")) : 0);
			r.set("status", (Boolean) o[4] ? "filled" : "open");
			r.set("price", o[3]);
		}
		}
		return r;
	}

	/** the order, filled at the last close unless its limit is not met (then it stays open) */
	private Object[] order(BrokerageAccount b, String symbol, double shares, double limit) {
		double price = close(symbol);
		boolean filled = limit <= 0 || (shares > 0 ? limit >= price : limit <= price);
		Object[] o = { server.nextId(), symbol, shares, filled ? price : limit, filled };
		b.orders.add(0, o);
		if (filled) {
			double[] h = b.held.computeIfAbsent(symbol, k -> new double[2]);
			if (h[0] * shares >= 0) {
				h[1] = (h[0] * h[1] + shares * price) / (h[0] + shares);
			}
			h[0] += shares;
			b.cash -= shares * price;
			if (h[0] == 0) {
				b.held.remove(symbol);
			}
		}
		return o;
	}

	/** the data set's last close of the symbol */
	private double close(String symbol) {
		String id = server.tickerId(symbol);
		if (!server.market.ids.contains(id)) {
			throw new StandInServer.Refusal(411, "The stand-in server has no prices of " + symbol);
		}
		return server.market.close(id, server.market.dates.length - 1);
	}

	private double value(BrokerageAccount b) {
		double value = b.cash;
		for (Map.Entry<String, double[]> h : b.held.entrySet()) {
			value += h.getValue()[0] * close(h.getKey());
		}
		return value;
	}

	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
