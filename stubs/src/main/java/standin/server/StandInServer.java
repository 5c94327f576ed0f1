// Stands in for the program's server, which is not in this repository: a plain HTTP server on this
// machine (loopback) that answers the desktop client's calls in its yyml format (the project's own
// eye.transfer classes), from an invented data set and state kept in memory. Start it with the port
// as argument (default 9080, BatchRun's default play URL); see the README.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.EyeYaml;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.logging.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.Accounts.Account;
import standin.server.Records.Saved;
import standin.server.Records.Task;

public class StandInServer {
	static final String NO_BROKERAGE = "No brokerage is connected to the stand-in server.";
	private static final List<String> CONTROLS = Arrays.asList("AccountControl", "HoldingControl",
			"PickFilterControl", "TradingModelControl", "StockPickControl", "WatchlistControl", "FormulaControl",
			"CourseControl", "PlayControl", "PortfolioWorld", "BackgroundControl", "PositionControl",
			"CustomPropControl", "AdminControl", "BrokerageControl", "TradeKingControl", "TradierControl",
			"AdminContentControl", "AdminWorld");

	/** an answer other than 200: 410 login refused, 411 a message to the user, 404 not served */
	static class Refusal extends RuntimeException {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	final Market market;
	final Accounts accounts;
	final Records records;
	final Portfolios portfolios;
	final Brokerages brokerages;
	final Picks picks;
	private final EyeYaml yaml = new EyeYaml();
	private final HttpServer http;
	private long lastId;

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
		server.start();
		Log.info("Stand-in server answering at " + server.getAddress());
	}

	/** port 0 takes a free one */
	public StandInServer(int port) throws IOException {
		this(port, new Market());
	}

	public StandInServer(int port, Market market) throws IOException {
		this.market = market;
		accounts = new Accounts(this);
		records = new Records(this);
		portfolios = new Portfolios(this);
		brokerages = new Brokerages(this);
		picks = new Picks(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** the client's play URL for this server */
	public String getAddress() {
		return "http://localhost:" + getPort() + "/";
	}

	/**
	 * Makes the account's subscription active. Only a test's own call does this: no request, setting
	 * or data file can, so every account the server serves is otherwise refused as unpaid.
	 */
	public synchronized void activate(String name) {
		accounts.get(name).status = Accounts.ACTIVE;
	}

	long nextId() {
		return ++lastId;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		// the request target as sent: the client's "/AccountControl/..." paths arrive as //AccountControl/...
		String[] target = exchange.getRequestURI().toString().split("\\?", 2);
		String path = URLDecoder.decode(target[0], StandardCharsets.UTF_8).replaceAll("/+", "/").replaceFirst("^/", "");
		try {
			Map<String, String> query = new HashMap<>();
			for (String pair : target.length < 2 ? new String[0] : target[1].split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = answer(path, query, body);
		} catch (Refusal r) {
			status = r.status;
			answer = r.getMessage();
		} catch (Throwable t) {
			Log.severe("While answering " + path, t);
			status = 417;
			answer = String.valueOf(t);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(answer.startsWith("<html>") ? "text/html" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	String answer(String path, Map<String, String> q, String body) {
		// files fetched without an account
		String[] parts = path.split("/");
		if (path.startsWith("company_metadata")) {
			return dump(market.metadata(path));
		}
		if (path.matches("backtest/\\d+/summary\\.html")) {
			return summary(Long.valueOf(parts[1]));
		}
		if (path.matches("portfolio/\\d+/report\\.html")) {
			return portfolios.report(Long.valueOf(parts[1]));
		}
		if (path.equals("brokerage/authorize")) {
			return brokerages.authorize(q);
		}
		if (path.equals("docs/data-smoke-test/export")) {
			return FileUtil.loadResource(StandInServer.class, "data-smoke-test.html");
		}
		// the tips (fetched as named) and the UI smoke test (its html export), where the settings
		// tips.url and smoketest.ui.url point
		if (path.equals("docs/tips/edit") || path.equals("docs/ui-smoke-test/export")) {
			return FileUtil.loadResource(StandInServer.class, parts[1] + ".html");
		}
		if (path.equals("wiki/admin/property-sorting-ranges")) {
			return FileUtil.loadResource(StandInServer.class, "property-sorting-ranges.html");
		}
		if (parts.length != 2 || !CONTROLS.contains(parts[0])) {
			throw new Refusal(404, "The stand-in server does not serve " + path);
		}
		String control = parts[0], action = parts[1];
		EyeRecord brokerage = brokerages.answer(control, action, q, body);
		if (brokerage != null) {
			return dump(brokerage);
		}
		// the client writes enum values tagged with their class (!!eye.transfer.EyeType 'pickFilter'), which
		// EyeYaml's safe constructor refuses: they are read as their names
		EyeRecord in = body.trim().isEmpty() ? new EyeRecord()
				: yaml.loadRecord(body.replaceAll("!!([a-z]\\w*\\.)+[A-Z][\\w$]*\\s+", ""));
		if (path.equals("TradeKingControl/findUserByBrokerageAccount")) {
			return dump(accounts.findByBrokerage(q.get("account")));
		}
		if (path.equals("TradeKingControl/registerUserByBrokerageAccount")) {
			EyeRecord registered = accounts.registerBrokerage(q.get("account"), q.get("email"), q.get("label"));
			brokerages.register(q.get("userName"), q.get("email"));
			return dump(registered);
		}
		Account a = accounts.login(q.get("userName"), q.get("password"));
		switch (path) {
		case "AccountControl/loadUserPrefs":
			return dump(accounts.prefs(a));
		case "AccountControl/websiteLogin":
			return "<html><body><h2>" + a.label + "</h2><p>Account " + a.name + ", page " + q.get("page") + ".</p><p>"
					+ (a.status == Accounts.ACTIVE ? "Your subscription is active." : Accounts.SUBSCRIPTION)
					+ "</p></body></html>";
		case "AccountControl/remoteLog":
			Log.info("Client log of " + a.name + " (" + in.get("errorLevel") + "): " + in.get("clientError"));
			return dump(new EyeRecord());
		}
		Accounts.requireActive(a);
		EyeRecord out;
		switch (control) {
		case "AccountControl":
			out = account(a, action, q, in);
			break;
		case "HoldingControl":
		case "PickFilterControl":
		case "TradingModelControl":
		case "StockPickControl":
		case "WatchlistControl":
		case "FormulaControl":
		case "CourseControl":
			out = page(a, Records.typeOf(control.replace("Control", "")), action, q, in);
			break;
		case "PlayControl":
			out = records.reply(records.read(a, q.get("id")));
			break;
		case "PortfolioWorld":
			out = portfolios.handle(a, action, q, in);
			break;
		case "BackgroundControl":
			out = background(a, action, q, in);
			break;
		case "PositionControl":
			out = new EyeRecord();
			if (action.equals("saveNote")) {
				a.notes.put(in.getName(), in.getDescription());
			} else {
				out.setDescription(a.notes.get(q.get("ticker")));
			}
			break;
		case "CustomPropControl":
			if (action.equals("getMeta")) {
				out = market.seriesMeta(q.get("name"));
			} else {
				out = new EyeRecord();
				out.add(market.series(q.get("key")));
			}
			break;
		case "AdminControl":
			out = admin(action);
			break;
		case "AdminContentControl":
		case "AdminWorld":
			return adminAction(a, action, q);
		default:
			throw new Refusal(411, NO_BROKERAGE);
		}
		return action.equals("reportGC") ? (String) out.get("result") : dump(out);
	}

	private String dump(EyeRecord record) {
		return yaml.dumpRecord(record);
	}

	/** the calls of a page's data service: <dataPath>Control/<action> */
	private EyeRecord page(Account a, EyeType type, String action, Map<String, String> q, EyeRecord in) {
		Object id = q.containsKey("id") ? q.get("id") : in.getId();
		EyeRecord out = new EyeRecord();
		switch (action) {
		case "load":
			if (type == EyeType.stockPick) {
				out = records.reply(records.read(a, id));
				out.add(picks.chart(out));
				return out;
			}
			return type == EyeType.holding ? home(a, in) : records.reply(a, records.read(a, id));
		case "save":
			if (type == EyeType.holding) {
				records.save(a, type, records.holding(a).id, in);
				return home(a, in);
			}
			Saved saved = records.save(a, type, id, in);
			out = records.saved(saved);
			if (type == EyeType.watchlist) {
				// the client turns each update of a saved watchlist into a save: it answers as update does
				out.add(records.watchTickers(a, saved.data, saved.id, market.dateIndex(saved.data.get("as-of-date"))));
			}
			return out;
		case "saveToTradingModel":
			return records.saved(records.save(a, EyeType.tradingModel, null, in));
		case "importObject":
			return records.saved(records.save(a, type, null, in));
		case "update":
			return update(a, type, in);
		case "backtest":
			return backtest(in, in.get("backtestEnd"), market.ids);
		case "backtestAsOf": {
			// the batch's backtest from the date (its start) to the last month end; from a date in the
			// last month or after it, the last month
			EyeData from = new EyeData();
			from.set("strategy", records.read(a, id).data.get("strategy"));
			from.set("backtestBegin", market.date(Math.min(Math.max(0, market.dateIndex(q.get("date"))), market.dates.length - 2)));
			return backtest(from, null, market.ids);
		}
		case "screenAsOf":
			out.add(market.screen(market.new Rule(records.read(a, id).data.get("strategy")),
					market.dateIndex(q.get("date")), -1));
			return out;
		case "getTearSheet": {
			out.add(market.tearSheet(tickerId(in.getString("ticker")), records.tearSheet(a, in.get("tearSheet")),
					market.dateIndex(in.get("as-of-date"))));
			return out;
		}
		case "loadFromTradingModel":
			return picks.fromTradingModel(records.read(a, q.get("tradingModelId")), q.get("ticker"), a.name);
		case "delete":
			records.delete(a, id);
			return out;
		case "updateRank": {
			Saved s = records.own(a, id);
			s.data.set("rank", s.data.get("rank", 0) + Integer.parseInt(q.get("rank")));
			return out;
		}
		case "ensureWatchlist":
			records.ensureWatchlist(a, in);
			return out;
		case "processSignal":
			out.set("userMessage", "The stand-in server noted \"" + in.get("signal") + "\" for " + in.get("tickerLabel")
					+ " on watchlist " + records.own(a, in.get("watchlistId")).label() + ".");
			return out;
		case "saveMacro":
		case "addGroupDescription": {
			Object existing = in.get("id");
			for (Saved s : records.byId.values()) {
				if (existing == null && s.type == EyeType.macro && s.owner.equals(a.name)
						&& s.label().equals(in.getLabel())) {
					existing = s.id;
				}
			}
			return records.saved(records.save(a, EyeType.macro, existing, in));
		}
		case "createCourse":
			return records.createCourse(a, q.get("name"));
		case "getHomeworks":
			out.add(records.grades(a, q.get("courseId")));
			return out;
		case "getHomeworksForImport":
			out.add(records.forImport(a));
			return out;
		case "importHomework":
			return records.importHomework(a, q.get("homeworkId"), q.get("courseId"));
		case "removeMember":
			records.removeMember(a, q.get("courseId"), q.get("studentAccount"));
			return out;
		case "workOnHomework":
			return records.workOnHomework(a, q.get("homeworkId"));
		default:
			throw new Refusal(404, "The stand-in server does not serve " + action + " of " + type.label());
		}
	}

	/** the values the server computes for a page: the tickers passing its rules, a course's tables */
	private EyeRecord update(Account a, EyeType type, EyeRecord in) {
		EyeRecord out = new EyeRecord();
		switch (type) {
		case holding:
			return home(a, in);
		case course:
			return in.getId() == null ? out : records.reply(a, records.read(a, in.getId()));
		case macro:
			return out;
		case tradingModel:
			out.add(picks.chart(in, true));
			return out;
		case watchlist:
			out.add(records.watchTickers(a, in, in.getId(), market.dateIndex(in.get("as-of-date"))));
			return out;
		case stockPick:
			out.add(picks.chart(in));
			return out;
		default:
			int at = market.dateIndex(in.get("filter-date") != null ? in.get("filter-date") : in.get("as-of-date"));
			EyeTable screened = market.screen(market.new Rule(in.get("strategy")), at, market.dateIndex(in.get("score-date")));
			// its rows with the terms of the tear sheet the page names, as of the date they are for
			market.addTearSheet(screened, records.tearSheet(a, in.get("tearSheet")), at);
			out.add(screened);
			return out;
		}
	}

	/** the home page's record and tables, its map's rows with the terms of the tear sheet the page names */
	private EyeRecord home(Account a, EyeRecord in) {
		EyeRecord out = records.reply(records.holding(a));
		out.add(records.holdings(a, in.get("tearSheet"), market.dates.length - 1));
		out.add(records.taskTable(a));
		return out;
	}

	/** the monthly backtest of the record's rules over all tickers, from backtestBegin to the date */
	private EyeRecord backtest(EyeData page, Object through, Collection<String> universe) {
		Market.Rule rule = market.new Rule(page.get("strategy"));
		Object from = page.get("backtestBegin");
		int begin = from == null ? 0 : Math.max(0, market.dateIndex(from)), end = market.dateIndex(through);
		if (end - begin < 1) {
			throw new Refusal(411, "The stand-in server's prices run from " + DateUtil.format(market.date(0)) + " to "
					+ DateUtil.format(market.date(market.dates.length - 1)) + "; choose a backtest range within them.");
		}
		Market.Backtest bt = market.backtest(rule, universe, begin, end);
		EyeRecord out = new EyeRecord();
		out.add(bt.graph("backtestGraph", rule.buy != null && rule.hold == null ? "trading model" : "screen"));
		out.add(bt.trades("tradeTable"));
		return out;
	}

	private EyeRecord background(Account a, String action, Map<String, String> q, EyeRecord in) {
		EyeRecord out = new EyeRecord();
		switch (action) {
		case "addTask": {
			Task task = new Task();
			task.started = in.get("date-started") instanceof Date ? in.get("date-started") : new Date();
			EyeRecord response = Records.values(in);
			response.setId(in.getId());
			response.set("recordAccount", a.name);
			try {
				response.addAll(backtest(in, in.get("backtestEnd"), market.ids));
				task.status = "ready";
				task.response = response;
			} catch (Refusal r) {
				task.status = "error";
				task.error = r.getMessage();
			}
			records.tasks(a).put(in.getLabel(), task);
			return out;
		}
		case "removeTask":
			records.tasks(a).remove(q.get("task"));
			return out;
		case "loadResponse": {
			Task task = records.tasks(a).get(q.get("label"));
			if (task == null || task.response == null) {
				throw new Refusal(411, "There is no finished backtest labelled " + q.get("label"));
			}
			return task.response;
		}
		default:
			out.add(records.taskTable(a));
			return out;
		}
	}

	private EyeRecord account(Account a, String action, Map<String, String> q, EyeRecord in) {
		EyeRecord out = new EyeRecord();
		switch (action) {
		case "load":
		case "save":
		case "update": {
			if (action.equals("save")) {
				a.label = in.getLabel() != null ? in.getLabel() : a.label;
				a.brokerage = in.get("brokerage") instanceof String ? in.get("brokerage") : a.brokerage;
			}
			out.addAll(accounts.prefs(a));
			// the account page's record is the user's own
			out.set("recordAccount", a.name);
			return out;
		}
		case "saveAcceptedTerms":
			a.acceptedTerms = true;
			return out;
		case "getHome":
			out.add(records.home(a));
			return out;
		case "getAvailableRecords":
			out.add(records.available(a, q.get("dataType")));
			return out;
		case "getCourses":
			out.add(records.courses());
			return out;
		case "joinCourse":
			return records.joinCourse(a, q.get("course"), q.get("studentId"));
		case "importObject":
			return page(a, EyeType.valueOf(q.get("dataType")), action, q, in);
		case "resetDB":
			records.resetDB(a);
			return out;
		case "addAccount":
		case "deleteAccount":
			if (!a.isAdmin()) {
				throw new Refusal(411, "Only an administrator may add or delete accounts");
			}
			if (action.equals("addAccount")) {
				accounts.add(in.getName(), in.getString("password"), in.getLabel(), "member");
			} else {
				accounts.remove(q.get("account"));
			}
			return out;
		case "rename":
		case "renameGroup":
		case "moveGroup":
		case "copyGroup":
		case "deleteGroup":
		case "replaceCat":
			records.group(a, action, in);
			return out;
		default:
			return page(a, EyeType.account, action, q, in);
		}
	}

	private EyeRecord admin(String action) {
		Runtime rt = Runtime.getRuntime();
		EyeRecord out = new EyeRecord();
		if (action.equals("reportGC")) {
			long before = rt.totalMemory() - rt.freeMemory();
			System.gc();
			long after = rt.totalMemory() - rt.freeMemory();
			out.set("result", "Memory in use before a collection " + before / 1048576 + " MB, after "
					+ after / 1048576 + " MB, of at most " + rt.maxMemory() / 1048576 + " MB");
			return out;
		}
		if (!action.equals("checkStatus")) {
			throw new Refusal(404, "The stand-in server does not serve AdminControl/" + action);
		}
		double used = 100.0 * (rt.totalMemory() - rt.freeMemory()) / rt.maxMemory();
		out.set("cpu_usage", used);
		out.set("is_slow", used > 90);
		out.set("memory_used_mb", (rt.totalMemory() - rt.freeMemory()) / 1048576);
		out.set("memory_max_mb", rt.maxMemory() / 1048576);
		return out;
	}

	/**
	 * AdminContentControl and AdminWorld: the action typed in the Admin section of Account
	 * Settings (help when none), as a page
	 */
	private String adminAction(Account a, String action, Map<String, String> q) {
		if (!a.isAdmin()) {
			throw new Refusal(411, "Only an administrator may run admin actions");
		}
		switch (action) {
		case "help":
			return "<html><body>The stand-in server's admin actions: <b>help</b>, <b>checkStatus</b>, <b>reportGC</b>, "
					+ "and <b>records</b> with account=<i>name</i> (Apply Action to Account): that account's saved records."
					+ "</body></html>";
		case "records": {
			Account of = accounts.get(q.get("account"));
			if (of == null) {
				throw new Refusal(411, "There is no account " + q.get("account"));
			}
			StringBuilder list = new StringBuilder("<html><body><h2>Records of " + of.name + "</h2>");
			for (Saved s : records.byId.values()) {
				if (s.owner.equals(of.name)) {
					list.append(s.type.label()).append(": ").append(s.label()).append("<br>");
				}
			}
			return list.append("</body></html>").toString();
		}
		default:
			EyeRecord out = admin(action);
			return action.equals("reportGC") ? (String) out.get("result") : dump(out);
		}
	}

	/** the ticker id of a symbol (or of an id) */
	String tickerId(String ticker) {
		EyeTable t = market.tickers;
		for (int r = 0; ticker != null && r < t.getRowCount(); r++) {
			if (ticker.equals(t.getValueAt(r, 0)) || ticker.equalsIgnoreCase((String) t.getValueAt(r, 1))) {
				return (String) t.getValueAt(r, 0);
			}
		}
		return ticker;
	}

	/** backtest/<id>/summary.html: the yearly returns of the record's rules over the whole data set */
	private String summary(long id) {
		Saved s = records.byId.get(id);
		if (s == null) {
			throw new Refusal(404, "No record " + id);
		}
		int end = market.dates.length - 1;
		Market.Backtest bt = market.backtest(market.new Rule(s.data.get("strategy")), market.ids, 0, end);
		double[] yearly = bt.yearly();
		return String.format("<html><body><p><b>Backtest %s to %s:</b> %.1f%% a year; all stocks %.1f%% a year; "
				+ "holds %d stocks at the end.</p></body></html>", DateUtil.format(market.date(0)),
				DateUtil.format(market.date(end)), yearly[0] * 100, yearly[1] * 100, bt.held.get(bt.held.size() - 1).size());
	}
}
