// Stands in for the record store of the program's server, which is not in this repository: each
// user's saved pages (screens, trading models, watchlists, formulas, courses, homework) kept in
// memory, the home listing, group operations, courses and background backtests. Shared records
// (owner Global) come from shared.yyml.txt beside this class.
package standin.server;

import eye.service.stock.PositionService;
import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.EyeYaml;
import eye.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import standin.server.Accounts.Account;

class Records {
	static final String GLOBAL = "Global";
	/** the types listed in the home tree, each under a root "My <plural>" */
	private static final List<EyeType> LISTED = Arrays.asList(EyeType.pickFilter, EyeType.tradingModel,
			EyeType.stockPick, EyeType.watchlist, EyeType.macro, EyeType.course, EyeType.homework);
	private static final List<String> PLURALS = Arrays.asList("Stock Screeners", "Trading Models", "Stock Picks",
			"Watchlists", "Formulas", "Courses", "Homeworks");

	static class Saved {
		long id;
		EyeType type;
		String owner;
		EyeRecord data;

		String label() {
			return data.getLabel() != null ? data.getLabel() : "Untitled " + type.label();
		}
	}

	static class Task {
		String status;
		Date started;
		EyeRecord response;
		String error;
	}

	private final StandInServer server;
	final Map<Long, Saved> byId = new LinkedHashMap<>();
	/** course id, then member name and student id */
	private final Map<Long, Map<String, String>> members = new HashMap<>();
	/** user, then backtest label */
	private final Map<String, Map<String, Task>> tasks = new HashMap<>();

	Records(StandInServer server) {
		this.server = server;
		EyeRecord shared = new EyeYaml().loadRecord(FileUtil.loadResource(Records.class, "shared.yyml.txt"));
		for (Object o : (List<?>) shared.get("records")) {
			EyeRecord r = new EyeRecord();
			r.contents.putAll(((EyeData) o).contents);
			store(null, EyeType.valueOf((String) r.remove("type")), GLOBAL, r);
		}
	}

	static EyeType typeOf(String dataPath) {
		switch (dataPath) {
		case "PickFilter":
			return EyeType.pickFilter;
		case "TradingModel":
			return EyeType.tradingModel;
		case "StockPick":
			return EyeType.stockPick;
		case "Watchlist":
			return EyeType.watchlist;
		case "Formula":
			return EyeType.macro;
		case "Course":
			return EyeType.course;
		case "Holding":
			return EyeType.holding;
		default:
			return EyeType.account;
		}
	}

	Saved store(Long id, EyeType type, String owner, EyeRecord data) {
		Saved s = new Saved();
		s.id = id != null ? id : server.nextId();
		s.type = type;
		s.owner = owner;
		s.data = data;
		data.setId(null);
		byId.put(s.id, s);
		return s;
	}

	boolean canRead(Account a, Saved s) {
		if (s.owner.equals(a.name) || s.owner.equals(GLOBAL)) {
			return true;
		}
		Long course = courseOf(s);
		Saved c = course == null ? null : byId.get(course);
		return c != null && (c.owner.equals(a.name) || members.getOrDefault(course, new HashMap<>()).containsKey(a.name));
	}

	/** the course of a course, of a homework, or of a student's copy of one (which names its homework only) */
	Long courseOf(Saved s) {
		Saved homework = s.data.getLong("master-homework") == null ? null : byId.get(s.data.getLong("master-homework"));
		return s.type == EyeType.course ? Long.valueOf(s.id)
				: homework != null ? homework.data.getLong("master-course") : s.data.getLong("master-course");
	}

	Saved read(Account a, Object id) {
		Saved s = id == null ? null : byId.get(Long.valueOf(id.toString()));
		if (s == null || !canRead(a, s)) {
			throw new StandInServer.Refusal(411, "There is no record " + id + " of yours");
		}
		return s;
	}

	Saved own(Account a, Object id) {
		Saved s = read(a, id);
		if (!s.owner.equals(a.name)) {
			throw new StandInServer.Refusal(411, "<HTML><b>" + s.label() + "</b> belongs to " + s.owner
					+ "; save it as your own first");
		}
		return s;
	}

	Long findShared(EyeType type, String label) {
		for (Saved s : byId.values()) {
			if (s.owner.equals(GLOBAL) && s.type == type && label.equals(s.data.getLabel())) {
				return s.id;
			}
		}
		return null;
	}

	/** the record as the client loads it: its page values, id and owner, without the client's dotted keys */
	EyeRecord reply(Saved s) {
		return reply(null, s);
	}

	/** the record as the account loads it: a course's homework with the status of the account's own copies */
	EyeRecord reply(Account a, Saved s) {
		EyeRecord r = values(s.data);
		r.setId(s.id);
		r.set("recordAccount", s.owner);
		if (s.type == EyeType.course) {
			r.add(homeworks(s, a));
			r.add(students(s.id));
		}
		return r;
	}

	/**
	 * what a save answers: the record's id, label, description and owner (the page keeps its own
	 * values; loading the strategy again would add its terms twice)
	 */
	EyeRecord saved(Saved s) {
		EyeRecord r = new EyeRecord();
		r.setId(s.id);
		r.setLabel(s.label());
		r.setDescription(s.data.getDescription());
		r.set("recordAccount", s.owner);
		return r;
	}

	/** the page values of a record, without the client's dotted keys, which it does not load */
	static EyeRecord values(EyeData data) {
		EyeRecord r = new EyeRecord();
		for (Map.Entry<String, Object> e : data.getEntries()) {
			if (!e.getKey().contains(".")) {
				r.set(e.getKey(), e.getValue());
			}
		}
		return r;
	}

	/** saves the page record the client sends: over the user's own record with that id, else as a new one */
	Saved save(Account a, EyeType type, Object id, EyeRecord body) {
		for (String key : new ArrayList<>(body.getKeys())) {
			if (key.contains(".") || key.equals("out-of-date") || key.equals("updateArgs")
					|| key.equals("recordAccount")) {
				body.remove(key);
			}
		}
		Saved s = id == null ? null : byId.get(Long.valueOf(id.toString()));
		if (s != null && s.owner.equals(a.name)) {
			s.data.contents.putAll(body.contents);
			s.data.setId(null);
			return s;
		}
		// a homework page saves through its screen's control; its record names its course
		boolean homework = s != null && s.type == EyeType.homework || body.get("master-course") != null;
		return store(null, homework ? EyeType.homework : type, a.name, body);
	}

	void delete(Account a, Object id) {
		byId.remove(own(a, id).id);
	}

	/** the user's home record, made on first use */
	Saved holding(Account a) {
		for (Saved s : byId.values()) {
			if (s.type == EyeType.holding && s.owner.equals(a.name)) {
				return s;
			}
		}
		EyeRecord r = new EyeRecord();
		r.setLabel(a.label + "'s account");
		return store(null, EyeType.holding, a.name, r);
	}

	/** AccountControl/getHome: roots first (label, description, owner, id 0, type), then the records under them */
	EyeTable home(Account a) {
		EyeTable home = listing("home");
		List<Object[]> leaves = new ArrayList<>();
		boolean[] shared = new boolean[LISTED.size()];
		for (Saved s : byId.values()) {
			int t = LISTED.indexOf(s.type);
			// a course the user joined and its homework are listed as the user's own
			Long course = courseOf(s);
			boolean joined = course != null && byId.containsKey(course) && s.owner.equals(byId.get(course).owner)
					&& members.getOrDefault(course, new HashMap<>()).containsKey(a.name);
			if (t >= 0 && (s.owner.equals(a.name) || s.owner.equals(GLOBAL) || joined)) {
				shared[t] |= s.owner.equals(GLOBAL);
				leaves.add(row(s, (s.owner.equals(GLOBAL) ? "Global " : "My ") + PLURALS.get(t)));
			}
		}
		for (int t = 0; t < LISTED.size(); t++) {
			home.addRow("My " + PLURALS.get(t), "Your own " + PLURALS.get(t).toLowerCase(), a.name, 0L,
					LISTED.get(t).name());
			if (shared[t]) {
				home.addRow("Global " + PLURALS.get(t), "Shared " + PLURALS.get(t).toLowerCase(), GLOBAL, 0L,
						LISTED.get(t).name());
			}
		}
		for (Object[] row : leaves) {
			home.addRow(row);
		}
		return home;
	}

	static EyeTable listing(String name) {
		EyeTable t = new EyeTable(name);
		t.addColumns("label, description, owner, id:Long, type");
		return t;
	}

	static Object[] row(Saved s, String owner) {
		return new Object[] { cell(s.label()), cell(s.data.getDescription()), owner, s.id, s.type.name() };
	}

	/** a text cell of a table: tabs and line breaks would split the row */
	static String cell(Object text) {
		return text == null ? null : text.toString().replaceAll("[\t\r\n]+", " ");
	}

	/** AccountControl/rename, renameGroup, moveGroup, copyGroup, deleteGroup and replaceCat */
	void group(Account a, String action, EyeRecord body) {
		if (action.equals("rename")) {
			own(a, body.get("id")).data.setLabel((String) body.get("newLabel"));
			return;
		}
		if (action.equals("replaceCat")) {
			String current = body.get("current"), rename = body.get("rename");
			for (Saved s : byId.values()) {
				if (s.owner.equals(a.name) && s.label().startsWith(current)) {
					s.data.setLabel(rename + s.label().substring(current.length()));
				}
			}
			return;
		}
		for (Object ref : (List<?>) body.require("typed-refs")) {
			Object id = ((List<?>) ref).get(1);
			switch (action) {
			case "deleteGroup":
				delete(a, id);
				break;
			case "copyGroup":
				Saved from = read(a, id);
				store(null, from.type, a.name, from.data.copy());
				break;
			case "moveGroup": {
				Saved s = own(a, id);
				String target = body.get("target");
				String[] path = s.label().split(" *: *");
				String leaf = path[path.length - 1];
				s.data.setLabel(target == null || target.isEmpty() ? leaf : target + ": " + leaf);
				break;
			}
			default: {
				Saved s = own(a, id);
				String[] path = s.label().split(" *: *");
				for (int i = 0; i < path.length; i++) {
					if (path[i].equals(body.get("original")) && (i == path.length - 1) == body.get("leaf", false)) {
						path[i] = body.get("replacement");
					}
				}
				s.data.setLabel(String.join(": ", path));
			}
			}
		}
	}

	/** AccountControl/getAvailableRecords: the readable records of a type, or the accounts for an admin */
	EyeTable available(Account a, String type) {
		EyeTable t;
		if (type.equals(EyeType.account.name())) {
			if (!a.isAdmin()) {
				throw new StandInServer.Refusal(411, "Only an administrator may list the accounts");
			}
			t = new EyeTable("listings");
			// the first column heads the rows; the Admin section reads the name from the others
			t.addColumns("label, name, status:Integer, role");
			for (Account each : server.accounts.all()) {
				t.addRow(cell(each.label), each.name, each.status, each.role);
			}
			return t;
		}
		t = listing("listings");
		for (Saved s : byId.values()) {
			if (s.type.name().equals(type) && canRead(a, s)) {
				t.addRow(row(s, s.owner));
			}
		}
		return t;
	}

	void resetDB(Account a) {
		byId.values().removeIf(s -> s.owner.equals(a.name));
		tasks.remove(a.name);
	}

	// ---- watchlists

	/** ensureWatchlist: the user's watchlist of that label holds these tickers */
	void ensureWatchlist(Account a, EyeRecord body) {
		Saved found = null;
		for (Saved s : byId.values()) {
			if (s.type == EyeType.watchlist && s.owner.equals(a.name) && s.label().equals(body.getLabel())) {
				found = s;
			}
		}
		if (found == null) {
			EyeRecord r = new EyeRecord();
			r.setLabel(body.getLabel());
			r.setDescription("Positions held in " + body.getLabel());
			found = store(null, EyeType.watchlist, a.name, r);
		}
		found.data.set("watch-tickers", body.get("tickers"));
	}

	/**
	 * The tickers of the user's watchlists and of the simulator portfolio the user works in (as the
	 * watchlist "Simulator"), held, with the watchlist's label and id (0 for a list of positions, which
	 * the brokerage or the simulator keeps), scored by their change over the month before (the home
	 * page's map reads them as a watchlist's map), with the terms of the tear sheet the page names.
	 */
	EyeTable holdings(Account a, Object tearSheet, int at) {
		EyeTable table = server.market.screen(server.market.new Rule(null), -1, -1);
		table.addColumn("action", EyeType.String);
		table.addColumn("reason", EyeType.StringList);
		table.addColumn("score_from", EyeType.Date);
		table.addColumn("Watchlist_Label", EyeType.String);
		table.addColumn("Watchlist", EyeType.Long);
		table.addColumn("PickId", EyeType.Long);
		int from = Math.max(0, at - 1);
		// each list's label, id and tickers
		List<Object[]> lists = new ArrayList<>();
		for (Saved s : byId.values()) {
			if (s.owner.equals(a.name) && s.data.get("watch-tickers") != null) {
				lists.add(new Object[] { s.label(), PositionService.isPositionWatchlist(s.label()) ? 0L : s.id,
						s.data.get("watch-tickers") });
			}
		}
		lists.add(new Object[] { "Simulator", 0L, server.portfolios.held(a) });
		for (Object[] list : lists) {
			for (Object id : (List<?>) list[2]) {
				if (server.market.ids.contains(id)) {
					Object[] row = new Object[table.getColumnCount()];
					row[0] = id;
					row[1] = (server.market.close((String) id, at) / server.market.close((String) id, from) - 1) * 100;
					for (int p = 0; p < Market.PROPERTIES.size(); p++) {
						row[p + 2] = server.market.value((String) id, Market.PROPERTIES.get(p), at);
					}
					row[row.length - 6] = "hold";
					row[row.length - 5] = new String[] { "whitelist" };
					row[row.length - 4] = server.market.dates[from];
					row[row.length - 3] = cell(list[0]);
					row[row.length - 2] = list[1];
					row[row.length - 1] = list[1];
					table.addRow(row);
				}
			}
		}
		server.market.addTearSheet(table, tearSheet(a, tearSheet), at);
		return table;
	}

	/** the rules of the tear sheet (a formula) that a page names: none for none */
	Market.Rule tearSheet(Account a, Object tearSheet) {
		return server.market.new Rule(tearSheet == null ? null : read(a, tearSheet).data.get("strategy"));
	}

	/**
	 * The stocks of a watchlist page record as of the month end: its own tickers (held), and with
	 * screeners that must all match, the stocks passing them and its filter (to buy); never its
	 * blacklisted tickers nor a stock of any blacklisting screener. Scored by their change over the
	 * month before, with the terms of the tear sheet the page names.
	 */
	EyeTable watchTickers(Account a, EyeData page, Object id, int at) {
		Market market = server.market;
		List<?> own = Objects.requireNonNullElse(page.get("whitelist"), List.of()),
				black = Objects.requireNonNullElse(page.get("blacklist"), List.of());
		List<Market.Rule> must = screeners(a, page.get("inFilters")), never = screeners(a, page.get("outFilters"));
		Market.Rule filter = market.new Rule(page.get("strategy"));
		EyeTable table = market.screen(filter, -1, -1);
		table.addColumn("action", EyeType.String);
		table.addColumn("reason", EyeType.StringList);
		table.addColumn("score_from", EyeType.Date);
		table.addColumn("PickId", EyeType.Long);
		int from = Math.max(0, at - 1);
		for (String t : at < 0 ? new ArrayList<String>() : market.ids) {
			boolean held = own.contains(t), buy = !held && !must.isEmpty() && filter.holds(t, at);
			for (Market.Rule r : must) {
				buy &= r.holds(t, at);
			}
			boolean out = black.contains(t);
			for (Market.Rule r : never) {
				out |= r.holds(t, at);
			}
			if ((held || buy) && !out) {
				List<Object> row = new ArrayList<>(Arrays.asList(t, (market.close(t, at) / market.close(t, from) - 1) * 100));
				for (String p : Market.PROPERTIES) {
					row.add(market.value(t, p, at));
				}
				row.addAll(Arrays.asList(held ? "hold" : "buy", new String[] { held ? "whitelist" : "infilters" },
						market.dates[from], id == null ? 0L : Long.valueOf(id.toString())));
				table.addRow(row.toArray());
			}
		}
		market.addTearSheet(table, tearSheet(a, page.get("tearSheet")), at);
		return table;
	}

	private List<Market.Rule> screeners(Account a, List<?> ids) {
		List<Market.Rule> rules = new ArrayList<>();
		for (Object id : ids == null ? List.of() : ids) {
			rules.add(server.market.new Rule(read(a, id).data.get("strategy")));
		}
		return rules;
	}

	// ---- courses and homework

	boolean isMember(String name) {
		for (Map<String, String> m : members.values()) {
			if (m.containsKey(name)) {
				return true;
			}
		}
		return false;
	}

	/** CourseControl/createCourse: a new course of that name, or a message when the name is taken */
	EyeRecord createCourse(Account a, String name) {
		if (name == null || name.isEmpty() || course(name) != null) {
			EyeRecord r = new EyeRecord();
			r.set("message", "There already is a course named " + name);
			return r;
		}
		EyeRecord r = new EyeRecord();
		r.setLabel(name);
		r.setDescription("Course " + name);
		r.set("course-name", name);
		return reply(store(null, EyeType.course, a.name, r));
	}

	private Saved course(String name) {
		for (Saved s : byId.values()) {
			if (s.type == EyeType.course && (name.equals(s.data.get("course-name")) || name.equals(s.label()))) {
				return s;
			}
		}
		return null;
	}

	/** AccountControl/getCourses: name, label, id and owner of every course */
	EyeTable courses() {
		EyeTable t = new EyeTable("listings");
		t.addColumns("name, label, id:Long, owner");
		for (Saved s : byId.values()) {
			if (s.type == EyeType.course) {
				t.addRow(cell(s.data.get("course-name")), cell(s.label()), s.id, s.owner);
			}
		}
		return t;
	}

	EyeRecord joinCourse(Account a, String name, String studentId) {
		Saved c = name == null ? null : course(name);
		if (c == null) {
			throw new StandInServer.Refusal(411, "There is no course named " + name);
		}
		members.computeIfAbsent(c.id, k -> new LinkedHashMap<>()).put(a.name, studentId);
		EyeRecord r = reply(a, c);
		r.set("userMessage", "You joined the course " + c.label());
		return r;
	}

	void removeMember(Account a, Object courseId, String student) {
		Saved c = own(a, courseId);
		members.getOrDefault(c.id, new HashMap<>()).remove(student);
		byId.values().removeIf(s -> s.owner.equals(student) && Long.valueOf(c.id).equals(courseOf(s)));
	}

	/** a course's homework, with the status of the asking student's own copy (any student's, for the professor) */
	private EyeTable homeworks(Saved course, Account a) {
		EyeTable t = new EyeTable("homeworks");
		t.addColumns("id:Long, label, description, homework status");
		for (Saved s : byId.values()) {
			if (s.owner.equals(course.owner) && s.type == EyeType.homework
					&& Long.valueOf(course.id).equals(s.data.getLong("master-course"))) {
				String status = "not started";
				for (Saved copy : copies(s.id)) {
					if (a == null || a.name.equals(course.owner) || copy.owner.equals(a.name)) {
						status = status(copy);
					}
				}
				t.addRow(s.id, cell(s.label()), cell(s.data.getDescription()), status);
			}
		}
		return t;
	}

	/** a student's copy is completed once submitted with a grade */
	private static String status(Saved copy) {
		return grade(copy) > 0 ? "completed" : "in process";
	}

	private static double grade(Saved copy) {
		return copy.data.getDouble("meta-homework-grade", 0);
	}

	private List<Saved> copies(long homework) {
		List<Saved> out = new ArrayList<>();
		for (Saved s : byId.values()) {
			if (Long.valueOf(homework).equals(s.data.getLong("master-homework"))) {
				out.add(s);
			}
		}
		return out;
	}

	private EyeTable students(long course) {
		EyeTable t = new EyeTable("student-table");
		t.addColumns("owner, label, email, Student ID");
		for (Map.Entry<String, String> m : members.getOrDefault(course, new HashMap<>()).entrySet()) {
			Account s = server.accounts.get(m.getKey());
			t.addRow(m.getKey(), s == null ? m.getKey() : cell(s.label), s == null ? null : s.email, m.getValue());
		}
		return t;
	}

	/**
	 * CourseControl/getHomeworks: a row per student with the status and grade (none before it is
	 * submitted) of each homework of the course
	 */
	EyeTable grades(Account a, Object courseId) {
		Saved c = own(a, courseId);
		EyeTable t = students(c.id);
		t.setName("grade-table");
		EyeTable hw = homeworks(c, a);
		for (int h = 0; h < hw.getRowCount(); h++) {
			long id = hw.getLongAt(h, 0);
			int col = t.appendColumn(hw.getValueAt(h, 1) + " status", EyeType.String, "not started");
			int grade = t.appendColumn(hw.getValueAt(h, 1) + " grade", EyeType.Float, Double.NaN);
			for (Saved copy : copies(id)) {
				for (int r = 0; r < t.getRowCount(); r++) {
					if (copy.owner.equals(t.getValueAt(r, 0))) {
						t.setValueAt(status(copy), r, col);
						t.setValueAt(grade(copy) > 0 ? grade(copy) : Double.NaN, r, grade);
					}
				}
			}
		}
		return t;
	}

	/** CourseControl/getHomeworksForImport: the user's screens and homework */
	EyeTable forImport(Account a) {
		EyeTable t = listing("listings");
		for (Saved s : byId.values()) {
			if (s.owner.equals(a.name) && (s.type == EyeType.pickFilter || s.type == EyeType.homework)) {
				t.addRow(row(s, "My " + PLURALS.get(LISTED.indexOf(s.type))));
			}
		}
		return t;
	}

	EyeRecord importHomework(Account a, Object homeworkId, Object courseId) {
		Saved from = read(a, homeworkId), c = own(a, courseId);
		EyeRecord r = from.data.copy();
		r.remove("master-homework");
		r.set("master-course", c.id);
		return reply(store(null, EyeType.homework, a.name, r));
	}

	/** CourseControl/workOnHomework: the student's own copy of the homework, made on first use */
	EyeRecord workOnHomework(Account a, Object homeworkId) {
		Saved hw = read(a, homeworkId);
		for (Saved copy : copies(hw.id)) {
			if (copy.owner.equals(a.name)) {
				return reply(copy);
			}
		}
		EyeRecord r = hw.data.copy();
		// the student's copy names its homework, not the course: the page shows it as the student's
		r.remove("master-course");
		r.set("master-homework", hw.id);
		return reply(store(null, EyeType.homework, a.name, r));
	}

	// ---- background backtests

	Map<String, Task> tasks(Account a) {
		return tasks.computeIfAbsent(a.name, k -> new LinkedHashMap<>());
	}

	/** BackgroundControl/loadBacktestTable: status, label and start of each of the user's backtests */
	EyeTable taskTable(Account a) {
		EyeTable t = new EyeTable("backtest-table");
		t.addColumn("status", EyeType.String);
		t.addColumn("label", EyeType.String);
		t.addColumn("started", EyeType.DateTime);
		EyeData errors = new EyeData();
		for (Map.Entry<String, Task> e : tasks(a).entrySet()) {
			t.addRow(e.getValue().status, cell(e.getKey()), e.getValue().started);
			if (e.getValue().error != null) {
				errors.set(e.getKey(), e.getValue().error);
			}
		}
		t.set("errors", errors);
		return t;
	}
}
