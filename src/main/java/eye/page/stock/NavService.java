/*
 * Keeps the account's saved screens as a map from record id to tree node, filled from the server's
 * "AccountControl/getHome" table, and uses it to look up records, build references and move
 * between account pages. The service is global and lazily initialised: init calls populate, which
 * hands the table to the shared nav tree, whose populate swaps in a new empty refs map before its
 * super populate runs. Group edits, renames and deletes send a request to the server and then call
 * populate again inside runLazy "save" tasks. Each populate also schedules a lazy task that
 * fetches backtest summaries for pick filter rows into the matching nodes' metaData.
 */
package eye.page.stock;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.LoadTreeVodel.LoadNode;
import eye.prop.OpType;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.swing.EyeWorker;
import eye.swing.S;
import eye.swing.pick.HoldingView;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.FetchService;
import eye.transfer.HttpConnectionService;
import eye.util.FileUtil;
import eye.util.NamedMap;
import eye.util.StringUtil;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.vodel.common.screen.BreadCrumbsVodel;
import eye.vodel.common.screen.PageLinkVodel;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.school.CoursePage;
import eye.vodel.school.HomeworkFilterPage;
import eye.vodel.term.ImportOp;
import eye.vodel.term.ImportProp;
import eye.vodel.term.OpService;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * saved navigation information, pulled from the account home
 */
public class NavService extends EyeService {

	/**
	 * When true, addBacktestData(EyeTable) returns at once, so no summaries are fetched after a
	 * populate.
	 */
	public static boolean IGNORE_BACKTEST_DATA = false;

	/**
	 * we give all requests an id so we can later use the id to load the record on demand
	 */
	public LinkedHashMap<Long, LoadNode> refs;
	/**
	 * Cleared by populate and rebuilt by ensureFormulaMap from the leaf, non-internal macro nodes
	 * in refs.
	 */
	NamedMap<EyeRef> formulaMap;
	public NavTreeVodel navTree;
	/**
	 * Set when ensureRef misses an id and cleared near the end of populate; maybeUpdate
	 * repopulates only while this is true and the service is ready.
	 */
	public boolean needsUpdate;
	/**
	 * When true, the next populate asks the global tool tree and filter control tree, if present,
	 * to update their formulas, then clears it so this happens once.
	 */
	public boolean toolsNeedsUpdate;
	
	/**
	 * Clears the environment, then runs a new home page.
	 */
	public static void emergencyReset() {
		Env.clear();
		new HoldingPage().run();
	}
	
	/**
	 * Marks the service global and lazily initialised; init is what fills refs.
	 */
	public NavService() {
		this.globalService = true;
		this.useLazyInit = true;
	}
	
	public static NavService get() {
		return Env.get().requireService(NavService.class);
	}

	/**
	 * true if each name of the path matches the node or one of its ancestors, going up in order
	 */
	private static boolean isPath(LoadNode ln, String[] path) {
		// Example: "segment:sector:basic materials" arrives reversed as {basic materials, sector,
		// segment}; the first name matches the node itself, then the search climbs to sector, then
		// on up to segment. The node is not reset between names, so names must be found in
		// strictly upward order, and "sector:segment:basic materials" fails because sector is not
		// above segment.
		ControlNode node = ln;
		for (String s : path) {
			boolean found = false;
			// Reaching a parent that is not a ControlNode, such as the root, ends the whole check
			// with false.
			while (node != null)
				if (s.equalsIgnoreCase(node.getName())) {
					found = true;
					break;
				} else if (node.getParent() instanceof ControlNode)
					node = (ControlNode) node.getParent();
				else
					return false;
			if (!found)
				return false;
		}
		return true;
	}
	
	/**
	 * lazily fetches the backtest summaries for the pick filters in the table
	 */
	public void addBacktestData(final EyeTable table) {
		if (IGNORE_BACKTEST_DATA)
			return;
		// Runs under the "backtestData!" lock registered in addLocks; it first waits five seconds,
		// and an interrupt during any wait ends the task quietly.
		this.runLazy("backtestData!", new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// terminated
					return;
				}
				// closed is checked before and after each slow step so a closed service stops the
				// task early.
				if (closed) {
					Log.info("NavService closed so exiting adding backtest data");
					return;
				}
				// ready() is called before refs is read, as in the other lookups of this service.
				ready();
				if (closed)
					return;
				// Polls every 100 ms until a ServiceEnv exists, giving up if the service closes
				// meanwhile.
				ServiceEnv s = ServiceEnv.get();
				while (s == null) {
					if (closed)
						return;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// terminated
						return;
					}
					s = ServiceEnv.get();
				}
				// Base URL for the summary requests, which become base + "/" + id +
				// "/summary.html".
				String url = HttpConnectionService.get().getAddress() + "backtest";
				FetchService fetch = FetchService.get();
				// check bugs
				assert ServiceEnv.getter != null;
				assert ServiceEnv.get() != null;

				// Column 4 holds the record type name and column 3 the record id; rows of other
				// types are skipped.
				for (int row = 0; row < table.getRowCount(); row++)
					try {
						// valueOf throws on a null or unknown name; the catch below logs that row
						// and moves on unless the service is closed.
						EyeType type = EyeType.valueOf((String) table.getValueAt(row, 4));
						if (type != EyeType.pickFilter)
							continue;
						if (closed) {
							Log.info("NavService closed so exiting adding backtest data");
							return;
						}
						addBacktestData((Long) table.getValueAt(row, 3), url, fetch);
						if (closed)
							return;
					} catch (Throwable t) {
						// just being closed
						if (closed) {
							Log.info("exiting backtest data provisioning as nav service is closed");
							return;
						}
						// report but continue
						Log.severe("while processing " + table.toPrettyStringRow(row, true), t);
					}
				Log.info("Finished adding backtest Data");
			}
		});
	}

	/**
	 * Ids of zero or below are skipped. The fetched page has each "REPORT_URL" replaced by the
	 * base URL and is stored as the node's metaData; a missing page is expected and ignored, while
	 * other errors go to Log.fatalInAssert.
	 */
	public void addBacktestData(long recordId, String url, FetchService fetch) {
		if (recordId <= 0)
			return;
		try {
			ServiceEnv s = ServiceEnv.get();
			while (s == null) {
				if (closed)
					return;
				Thread.sleep(100);
				s = ServiceEnv.get();
			}

			// The node must already be in refs from the last populate; otherwise only a warning is
			// logged.
			LoadNode l = refs.get(recordId);
			if (l == null) {
				Log.warning("missing ref for " + recordId + " so not adding data");
				return;
			}

			l.metaData = fetch.get(url + "/" + recordId + "/summary.html").replaceAll("REPORT_URL", url);
		} catch (FileUtil.NotFoundException e) {
			// normal case. server just can't find it
		} catch (Throwable t) {
			Log.fatalInAssert(t);
		}
	}

	/**
	 * Strips "import " and "$", so "import $Foo" looks up the prefix "Foo" in the freshly rebuilt
	 * macro map; input that is empty after stripping adds nothing.
	 */
	public void addFormulaSuggestions(List items, String input) {
		ready();
		String in = input.replace("import ", "").replace("$", "").trim();
		if (in.equals(""))
			return;
		ensureFormulaMap().fillPrefixKeys(in, items, 10);
	}


	/**
	 * links each visible user operator to its example screen
	 */
	public void associateOpsWithExamples() {
		// Hidden and non-user operators are skipped; an operator with no example node keeps its
		// example unchanged.
		for (Operator o : OpService.get().getUserList()) {
			if (!o.isUserOp() || o.isHidden())
				continue;
			LoadNode ln = getLoadNodeForOperator(o);
			if (ln != null)
				o.example = ln.createRef();
		}
	}

	/**
	 * Maps a record type to a new, empty page of the matching kind for goForward and teleportTo;
	 * any other type throws IllegalStateException.
	 */
	public HasAccountPage createPage(EyeType key) {
		switch (key) {
		case pickFilter:
			return new PickFilterPage();
		case stockPick:
			return new StockPickPage();
		case tradingModel:
			return new TradingModelPage();
		case watchlist:
			return new WatchlistPage();
		case macro:
			return new FormulaPage();
		case course:
			return new CoursePage();
		case homework:
			return new HomeworkFilterPage();
		default:
			throw new IllegalStateException("Cannot interpret " + key);
		}
	}

	/**
	 * Each call gives a path and whether it should resolve; a line is printed only when the lookup
	 * disagrees.
	 */
	public void debugCheckPaths() {
		debugCheck("operator 101:average since", EyeType.pickFilter, true);
		debugCheck("segment:basic materials", EyeType.pickFilter, true);
		debugCheck("sector:basic materials", EyeType.pickFilter, true);
		debugCheck("segment:sector:basic materials", EyeType.pickFilter, true);
		// Same names in the wrong order, which isPath must reject.
		debugCheck("sector:segment:basic materials", EyeType.pickFilter, false);
		
		debugCheck("operator 101:when since", EyeType.tradingModel, true);
		System.out.println("Done with debug path");
	}

	/**
	 * Sends the refs as "typed-refs" to the server, then repopulates; any failure is reported to
	 * the environment.
	 */
	public void deleteGroup(final ArrayList<EyeRef> refs) {
		this.runLazy("save", () -> {
			try {
				ConnectionService service = ConnectionService.get();
				service.put("/AccountControl/deleteGroup", createRefs(refs).toYaml(), null);
				populate();
			} catch (Throwable t) {
				Env.get().report(t);
			}
		});
	}
	
	/**
	 * The data service deletes the record; its callback then drops the node from refs and the
	 * tree, refreshes the nav tree, and updates the holding view when a watchlist was deleted
	 * while the holding page is shown.
	 */
	public void deleteNode(final LoadNode load) {
		HasAccountDataService das = (HasAccountDataService) Env.getDataService();
		get().ready();
		das.deleteItem(load.getType(), load.id, new Runnable() {

			@Override
			public void run() {
				NavService.get().ready();
				// The node is expected to be present in refs, as the assert states.
				LoadNode remove = refs.remove(load.id);
				assert (remove != null);
				removeNode(load);
				ensureHome().refresh(VodelRefreshEvent.DATA);

				if (Env.getPage() instanceof HoldingPage && load.getType().equals(EyeType.watchlist)) {
					if (S.root instanceof HoldingView)
						((HoldingView) S.root).updatePage(true);
				}
			}

			/**
			 * removes the node, or its nearest ancestor that would otherwise be left childless.
			 */
			protected void removeNode(ControlNode n) {
				// Example: deleting the only leaf under group "A" removes "A" instead, and the
				// climb continues while each parent has exactly one child, so no empty groups
				// remain.
				ControlNode parent = (ControlNode) n.getParent();
				if (parent != null && parent.getChildCount() == 1)
					removeNode(parent);
				else
					n.removeFromParent();
			}
		});
	}

	/**
	 * rebuilds the map of user macros on every call
	 */
	public NamedMap<EyeRef> ensureFormulaMap() {
		formulaMap = null;
		if (formulaMap == null) {
			formulaMap = new NamedMap<EyeRef>();
			for (LoadNode ln : refs.values()) 
				// only leaf macros that are not internal
				if (ln.getType() == EyeType.macro && !ln.internal && ln.isLeaf()) {
					EyeRef n = ln.createRef();
					formulaMap.put(n);
				}
		}
		return formulaMap;
	}

	/**
	 * Creates the global nav tree once and reattaches it whenever the current page is not already
	 * its parent.
	 */
	public NavTreeVodel ensureHome() {
		if (navTree == null)
			navTree = Env.ensureGlobal(NavTreeVodel.class);
		if (navTree.getParent() != Env.getPage())
			Env.getPage().add(navTree);
		return navTree;
	}
	
	/**
	 * generate a control operator designed to reference the source data
	 */
	public Operator ensureImportOp(EyeRef source) {
		// Cache key built as the label in restricted ASCII, "-", the record id and "_Macro"; an
		// operator already registered under that name is returned unchanged.
		String fakeName = StringUtil.toRestrictedAscii(source.recordLabel) + "-" + source.recordId + "_Macro";
		Operator out = OpService.get().allOperators.get(fakeName);
		if (out != null) 
			return out;
		// The description is parsed as HTML and must contain an h1, whose text becomes both
		// display names; the first h2, when present, becomes the operator description.
		Document doc = Jsoup.parse(source.recordDescription);
		String formattedName = doc.getElementsByTag("h1").first().text();
		OpType type = ImportProp.guessType(source.recordLabel);

		Elements elements = doc.getElementsByTag("h2");
		ImportOp op = new ImportOp(fakeName, type, formattedName, formattedName, source.recordLabel);
		op.source = source;
		if (elements.size() > 0) 
			op.setDescription(elements.first().text());
		return op;
	}
	
	/**
	 * look for "Macro-2782682_Macro" etc. etc.
	 */
	public Operator ensureImportOp(String longName) {
		// Takes the text between "-" and "_" as the id, as in the example above; text that is not
		// a number throws NumberFormatException, while an id with no macro node is reported and
		// replaced by the placeholder operator.
		String idOnly = StringUtil.substring(longName, "-", "_", false);
		long synopsisId = Long.parseLong(idOnly);
		LoadNode synopsis = getLoadNode(synopsisId, EyeType.macro);
		Operator op;
		if (synopsis == null) {
			Env.report("Cannot find macro " + longName + " so replacing it with placeholder");
			op = Ops.PLACEHOLDER;
		} else 
			op = ensureImportOp(synopsis.createRef());
		return op;
	}


	public EyeRef ensureRef(LoadNode ln) {
		return ensureRef(ln.id);
	}
	
	/**
	 * A missing id sets needsUpdate so the next maybeUpdate repopulates, and then throws.
	 */
	public EyeRef ensureRef(Long id) {
		get().ready();
		assert (refs != null);
		LoadNode ln = refs.get(id);
		if (ln == null) {
			needsUpdate = true;
			throw new IllegalStateException("Cannot find " + id);
		}
		return ln.createRef();
	}

	/**
	 * falls back to a ref labelled "link" when the service is not ready or the node is missing
	 */
	public EyeRef ensureRef(Long recordId, EyeType type) {
		// When not ready or not found, a bare ref is still returned so callers can always render a
		// link.
		if (isReady()) {

			LoadNode ln = getLoadNode(recordId, type);
			if (ln != null) {
				EyeRef out = ln.createRef();
				out.recordLabel = out.getLabel();
				return out;
			}
		}
		EyeRef ref = new EyeRef(type);
		ref.recordId = recordId;
		ref.recordLabel = "link";
		return ref;
	}

	/**
	 * Expects a macro node named "Synopsis"; when none exists the call fails with a
	 * NullPointerException.
	 */
	public EyeRef ensureSynopsisRef() {
		return getLoadNode("Synopsis", EyeType.macro).createRef();
	}

	public EyeRef getFirstWatchlist() {
		ready();
		// refs keeps insertion order, so this is the first watchlist in the order the tree was
		// populated.
		for (LoadNode load : refs.values())
			if (load.getType() == EyeType.watchlist)
				return load.createRef();
		return null;
	}

	/**
	 * The home page is the target of the first crumb; no crumbs, a null or killed target, or any
	 * error, such as a first crumb that is not a holding page, yields a new HoldingPage, and
	 * errors are also sent to the admin report.
	 */
	public HoldingPage getHome() {
		try {
			PageVodel p = Env.getPage();
			if (p.crumbs.getChildCount() == 0) {
				return new HoldingPage();
			}
			// can be null
			HoldingPage out = (HoldingPage) (((PageLinkVodel) p.crumbs.getChild(0)).target);
			if (out == null || out.killed) {
				Log.warning("why is the first link not a home page?");
				out = new HoldingPage();
			}
			return out;
		} catch (Throwable t) {
			ServiceEnv.adminReport(t);
			return new HoldingPage();
		}
	}

	/**
	 * Needs no ready call and returns null while refs is unset; the typed overload below calls
	 * ready first and returns null when the type differs.
	 */
	public LoadNode getLoadNode(long macroId) {
		return refs == null ? null : refs.get(macroId);
	}

	public LoadNode getLoadNode(Long macroId, EyeType type) {
		ready();
		assert (this.refs != null);
		LoadNode load = getLoadNode(macroId);
		if (load != null && load.getType() == type)
			return load;
		return null;
	}

	final public LoadNode getLoadNode(String name) {
		return getLoadNode(name, EyeType.macro);
	}

	public LoadNode getLoadNode(String name, EyeType type) {
		return getLoadNode(name, type, false);
	}
	
	public LoadNode getLoadNodeForOperator(Operator o) {
		LoadNode out = null;
		// Example: operator "when_since" becomes "Operator 101:when since". The lookup order is
		// pick filter by name (only for names longer than one character), pick filter by first
		// alias when syn is set, trading model by name, then trading model by alias.
		String name = "Operator 101:" + o.getName().replaceAll("[_]", " ");

		if (o.getName().length() > 1) {
			out = getLoadNode(name, EyeType.pickFilter);
		}

		String alternate = null;
		if (out == null && o.syn != null) {
			alternate = "Operator 101:" + o.getAliases()[0];
			out = getLoadNode(alternate, EyeType.pickFilter);
		}
		if (out == null) {
			out = getLoadNode(name, EyeType.tradingModel);
			if (out == null && alternate != null) 
				out = getLoadNode(alternate, EyeType.tradingModel);
		}
		if (out == null) {
			StringBuilder msg = new StringBuilder("Missing example for operator " + o.getName());
			if (alternate != null)
				msg.append(". Could also be known as "  + alternate);
			Log.info(msg.toString());
		}
		return out;
	}

	/**
	 * Only nodes of the type that isMine accepts, in refs order.
	 */
	public List<LoadNode> getMyLoadNodes(EyeType type) {
		ArrayList<LoadNode> out = new ArrayList<LoadNode>();
		for (LoadNode i : refs.values()) {
			if (i.getType() == type && i.isMine())
				out.add(i);
		}
		return out;
	}
	
	public LoadNode getMyNode(String name, EyeType type) {
		return getLoadNode(name, type, true);
	}

	/**
	 * the page behind the last bread crumb, or a new home page if there is none
	 */
	public <X extends HasAccountPage> X getParentPage() {
		// Assumes the current page is a HasAccountPage; with no crumbs a new home page stands in.
		PageLinkVodel last = (PageLinkVodel) ((HasAccountPage) Env.getPage()).crumbs.getLastChild();
		if (last == null)
			return (X) new HoldingPage();
		return (X) last.target;
	}
	
	public void goBack() {
		Env.restorePage(getParentPage());
	}

	public final void goForward(EyeRef ref) {
		goForward(ref.recordType, ref.getRecordId());
	}

	public final void goForward(EyeType type) {
		teleportTo(type, null);
	}
	
	/**
	 * The current account page first updates for the child, then the child is pushed onto the
	 * crumbs.
	 */
	public void goForward(HasAccountPage page) {
		if (Env.getPage() instanceof HasAccountPage)
			((HasAccountPage) Env.getPage()).doUpdateChildPage(page);
		BreadCrumbsVodel crumbs = Env.getPage().crumbs;
		crumbs.goForwardTo(page);
	}

	public final void goForward(LoadNode operator) {
		Long id = operator.id;
		goForward(operator.getType(), id);
	}

	/**
	 * ensureRef throws when the id is unknown, so nothing is navigated in that case.
	 */
	public final void goForward(Long id) {
		EyeRef ref = ensureRef(id);
		goForward(ref);

	}

	public void goHome() {
		Env.restorePage(getHome());
	}

	public void groupAddDescription(final String name, final String description) {
		this.runLazy("save", () -> {
			// Because the label contains ':', getLoadNode treats it as a path: it finds a macro
			// named name with an ancestor called "Template", and only then sends its id so the
			// server can target that node.
			String label = "Template:" + name;
			LoadNode load = getLoadNode(label);
			ConnectionService connection = ConnectionService.get();
			EyeRecord params = new EyeRecord();
			params.set("label", label);
			params.set("description", description);
			if (load != null)
				params.set("id", load.id);
			connection.put("/FormulaControl/addGroupDescription", params.toYaml(), null);
			populate();
		});

	}

	public void groupCopy(final ArrayList<EyeRef> refs) {
		this.runLazy("save", () -> {
			try {
				ConnectionService service = ConnectionService.get();
				service.put("/AccountControl/copyGroup", createRefs(refs).toYaml(), null);
				populate();
			} catch (Throwable t) {
				Env.get().report(t);
			}
		});
	}
	/**
	 * The refs are moved under newParent, sent as "target".
	 */
	public void groupMove(final String newParent, final List<EyeRef> refs) {
		this.runLazy("save", () -> {
			try {
				ConnectionService service = ConnectionService.get();
				EyeRecord params = createRefs(refs);
				params.set("target", newParent);
				service.put("/AccountControl/moveGroup", params.toYaml(), null);
				populate();
			} catch (Throwable t) {
				Env.get().report(t);
			}
		});
	}

	public void groupRename(final String original, final String replacement, final List<EyeRef> refs) {
		this.runLazy("save", () -> {
			try {
				ConnectionService service = ConnectionService.get();
				EyeRecord params = createRefs(refs);
				params.set("original", original);
				params.set("replacement", replacement);
				service.put("/AccountControl/renameGroup", params.toYaml(), null);
				populate();
			} catch (Throwable t) {
				Env.get().report(t);
			}
		});
	}

	/**
	 * Always true for this service.
	 */
	public boolean isCritical() {
		return true;
	}
	
	public void maybeUpdate() {
		// Runs first so the nav tree stays attached to the current page even when no update is
		// made.
		ensureHome();
		if (isReady() && needsUpdate) {
			Log.config("request update", "nav");
			update();
		} else
			Log.config("refuse update as ready:" + isReady() + " needsUpdate:" + needsUpdate, "nav");
	}

	public void populate() {
		Log.config("start populate", "nav");
		// Cleared so the next formula lookup rebuilds from the new nodes.
		formulaMap = null;
		ensureHome();
		// The server's reply holds the listing table under the key "home"; require is expected to
		// fail if it is absent.
		EyeTable listings = (EyeTable) requestHome().require("home");
		ensureHome().populate(listings);
		// just once
		if (toolsNeedsUpdate) {
			ToolTreeVodel t = Env.getGlobal(ToolTreeVodel.class);
			if (t != null)
				t.updateFormulas();
			FilterControlTreeVodel f = Env.getGlobal(FilterControlTreeVodel.class);
			if (f != null)
				f.updateFormulas();
			toolsNeedsUpdate = false;
			Log.config("tools updated", "nav");
		}
		Log.config("end populate", "nav");
		// Cleared only after the tree and tools are updated; the lazy backtest fetch for the same
		// listings follows.
		needsUpdate = false;
		get().addBacktestData(listings);
		assert (refs.size() > 0) : "uh oh, we did not get any items";
	}
	
	/**
	 * Sends the id, current name, new label and type, then repopulates.
	 */
	public void rename(final LoadNode node, final String newLabel) {
		this.runLazy("save", () -> {
			try {
				ConnectionService service = ConnectionService.get();
				EyeRecord params = new EyeRecord();
				params.set("id", node.id);
				params.set("label", node.getName());
				params.set("newLabel", newLabel);
				params.set("type", node.getType());
				service.put("/AccountControl/rename", params.toYaml(), null);
				populate();
			} catch (Throwable t) {
				Env.get().report(t);
			}
		});
	}

	/**
	 * Renames one ref through the group endpoint, with "leaf" set to true.
	 */
	public void rename(final String original, final String replacement, EyeRef n) {
		final List<EyeRef> refs = ListUtil.create(n);
		this.runLazy("save", () -> {
			try {
				ConnectionService service = ConnectionService.get();
				EyeRecord params = createRefs(refs);
				params.set("original", original);
				params.set("replacement", replacement);
				params.set("leaf", true);
				service.put("/AccountControl/renameGroup", params.toYaml(), null);
				populate();
			} catch (Throwable t) {
				Env.get().report(t);
			}
		});
	}

	public void teleportTo(HasAccountPage page) {
		// The page must not be rendered yet. With no current page it simply runs; when the current
		// page is home for it the crumb trail is extended, otherwise the crumbs teleport to it.
		assert (!page.isRendered());
		if (Env.getPage() == null) {
			page.run();
			Log.info("We lost our environments before swapping to " + page);
			return;
		}
		BreadCrumbsVodel crumbs = Env.getPage().crumbs;
		HasAccountPage current = (HasAccountPage) Env.getPage();
		if (current != null && current.isHomeFor(page)) {

			crumbs.goForwardTo(page);
		} else
			crumbs.teleportTo(page);
	}

	public void teleportTo(LoadNode ln) {
		Long id = ln.id;
		teleportTo(ln.getType(), id);
	}

	public void update() {
		// Queued under "update!", which updateWithNotify cancels before populating on a background
		// worker and reporting responseDesc when done.
		runLazy("update!", new Runnable() {
			
			@Override
			public void run() {
				populate();
				
			}
		});
		
	}

	public void updateWithNotify(final String responseDesc) {
		cancel("update!");
		new EyeWorker() {
			protected void doInBackground() {
				NavService.get().populate();
			}
			protected void done() {
				ServiceEnv.report(responseDesc);
			}
		}.execute();
	}
	
	@Override
	protected void addLocks() {
		super.addLocks();
		// Registers the lock name used by the backtest task.
		new MyLock("backtestData!");
	}

	protected EyeRecord createRefs(List<EyeRef> refs) {
		// Each ref becomes [type name, id, label], e.g. [["watchlist", 7, "Mine"]], under
		// "typed-refs".
		EyeRecord params = new EyeRecord();
		List<List> out = new ArrayList();
		for (EyeRef e : refs) {
			List l1 = new ArrayList();
			l1.add(e.recordType.name());
			l1.add(e.getRecordId());
			l1.add(e.recordLabel);
			out.add(l1);
		}
		params.set("typed-refs", out);
		return params;
	}

	protected final void goForward(EyeType type, Long id) {
		HasAccountPage page = createPage(type);
		page.setRecordId(id);
		goForward(page);
	}

	/**
	 * populates refs on first use
	 */
	@Override
	protected void init() {
		// Runs once, before the service is ready and before refs is set, as the asserts require.
		assert (refs == null);
		assert (!isReady());
		populate();
	}
	protected EyeRecord requestHome() {
		return Env.getConnectionService().get("AccountControl/getHome", null);
	}
	
	protected final void teleportTo(EyeType type, Long id) {
		HasAccountPage page = createPage(type);
		page.setRecordId(id);
		teleportTo(page);
	}

	private void debugCheck(String name, EyeType type, boolean isGood) {
		LoadNode match = this.getLoadNode(name, type);
		if (isGood && match == null)
			System.out.println("Missing " + name);
		else if (!isGood && match != null)
			System.out.println("path " + name + " should not match " + match);
	}

	/**
	 * names containing ':' are also matched against the node's path
	 */
	private LoadNode getLoadNode(String name, EyeType type, boolean mineOnly) {
		// Example: "segment : sector:basic materials" splits on colons with surrounding spaces and
		// is reversed to {basic materials, sector, segment}; the node's own name must equal "basic
		// materials" ignoring case, isPath checks the rest, and the first match in refs order
		// wins.
		String[] path = null;
		if (name.contains(":")) {
			path = name.split(" *: *");
			ArrayUtils.reverse(path);
			name = path[0];
		}
		assert (refs != null);
		assert (refs.values() != null);
		for (LoadNode l : refs.values())
			if (l.getType() == type && l.getName().equalsIgnoreCase(name))
				if (!mineOnly || l.isMine()) {
					if (path == null)
						return l;
					if (isPath(l, path))
						return l;
				}
		return null;
	}


}
