package eye.page.stock;

import eye.client.yaml.HasAccountDataService;
import eye.client.yaml.StrategyDatum;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.stock.Signal;
import eye.service.stock.TickerService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.HttpConnectionService;
import eye.util.DateUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.vodel.page.Env;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data service for EditorPage
 * 
 * 
 */
public class EditorDataService<E extends EditorPage> extends
		HasAccountDataService<E> {

	/**
	 * Time-critical signal-generating task
	 */
	public static final String TASK_SIGNAL = "signal";

	public static final String TASK_SAVE_MACRO = "saveMacro";

	public static EditorDataService get() {
		return (EditorDataService) Env.getDataService();
	}

	/**
	 * For debugging
	 */
	public static boolean POPULATE_DEBUG;

	public EditorDataService() {

		// A new instance turns the debug cache back off.
		POPULATE_DEBUG = false;
	}

	@Override
	public void addLocks() {
		super.addLocks();

		new EyeService.MyLock(TASK_SIGNAL);
		new EyeService.MyLock(TASK_SAVE_MACRO);
	}

	/**
	 * Takes a list of tickers and adds them to a watchlist.
	 * 
	 */
	public void ensureWatchlist(final String wlName,
			final List<TickerService.Ticker> tickers) {
		EyeRecord wlRecord = new EyeRecord();
		List<String> tickerIds = new ArrayList();
		for (TickerService.Ticker t : tickers) {
			tickerIds.add(t.getId());
		}
		wlRecord.set("tickers", tickerIds);
		wlRecord.setLabel(wlName);
		this.doEagerAction("ensureWatchlist", wlRecord, null);
	}

	public EyeRecord getBacktestAsOf(long btRecordId, Date asOfDate) {

		Map params = createParams();
		params.put("id", btRecordId + "");
		params.put("date", DateUtil.serverFormat.format(asOfDate));
		// Sets a static flag that lets this request run on the event thread without a warning; it
		// is not reset here.
		HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;
		return getUpdateRecord(null, params, this.root + "backtestAsOf");
	}

	public final EyeRecord getRecord(final EyeRef ref) {
		return getRecord(ref.getType(), ref.getRecordId());
	}

	/**
	 * Fetches the record of the given type and id from the server.
	 */
	public EyeRecord getRecord(final String type, final long id) {
		Map params = createParams();
		params.put("dataType", type);
		params.put("id", id + "");

		return this.get("PlayControl/getRecord", params);
	}

	/**
	 * Starts to get the signal. The signal is identified by its row in the
	 * ticker table.
	 * 
	 * Returns without doing anything if the row does not exist.
	 * 
	 * The signal is processed lazily. This is bound to be slow.
	 * 
	 */
	public void processLazySignal(Object rowId, final Signal signal) {

		EyeTable tickerTable = ((HasWatchMapPage) Env.getPage()).tickers
				.getTickerTable();

		if (tickerTable.getRowById(rowId) == null) {
			assert false : "rowIndex should exist:" + rowId + " max one is "
					+ tickerTable.getRowCount();
			return;
		}

		final String tickerId = (String) tickerTable.getValueById(rowId,
				"TickerId");

		final TickerService.Ticker ticker = TickerService.get().getTickerById(tickerId);

		// Read on the calling thread before the lazy task runs, while the row is known to exist.
		final Long watchlistId = getWatchlistId(tickerTable, rowId);

		final Long pickId = (Long) tickerTable.getValueById(rowId, "PickId");

		this.runLazy(TASK_SIGNAL, new Runnable() {

			@Override
			public void run() {
				processSignal(watchlistId, signal, tickerId, ticker.getSymbol(),
						pickId);
			}

			@Override
			public String toString() {
				return signal + " for ticker " + ticker + " and " + pickId;
			}
		});
	}

	/**
	 * Hook for subclasses.
	 */
	public String requestIndicator(String ticker, Date date1, Date date2) {

		return null;
	}

	/**
	 * 
	 * Sends the macro to the server and attempts to save.
	 * 
	 * @param root
	 */
	public final void saveMacro(final String label, final String description,
			final RootTermVodel root) {

		// Collect the root and every var root that its leaves reference; a
		// referenced variable must be defined within a var root.
		final List<TermVodel> roots = new ArrayList<TermVodel>();
		Set<RootTermVodel> set = new HashSet<RootTermVodel>();
		set.add(root);
		// Walk the references breadth-first. A root reached again after being processed is
		// skipped, so it appears once in roots.
		while (!set.isEmpty()) {
			RootTermVodel rt = set.iterator().next();
			for (ValueTermVodel leaf : rt.getLeaves()) {
				Object value = leaf.getValue();
				if (value instanceof TermVodel) {
					TermVodel t = (TermVodel) value;
					// Every referenced variable must belong to a var root; otherwise the save
					// stops before any request is sent.
					if (!t.getRootTerm().isVarRoot()) {
						throw new UserException("Cannot save " + label
								+ " because the variable " + t.getName()
								+ " is referenced within the formula but"
								+ " defined outside a variable", true);
					}
					if (!roots.contains(t.getRootTerm())) {
						set.add(t.getRootTerm());
					}
				}

			}
			set.remove(rt);
			roots.add(rt);
		}

		runLazy(TASK_SAVE_MACRO, new Runnable() {

			@Override
			public void run() {

				String name = StringUtil.javaNormalForm(label);

				EyeRecord data = new EyeRecord();
				data.set("label", label);
				data.set("description", description);

				Map params = createParams();
				params.put("name", name);

				EditorPage page = (EditorPage) Env.getPage();
				StrategyDatum.saveRootTerms(data, roots);
				String s = ConnectionService.getYaml().dumpRecord(data);
				autosave(s, "Formula");

				// The data is autosaved before the put, so it is kept locally even if the request
				// fails.
				final String url = page.dataPath + "Control/saveMacro";
				put(url, s, params);

				NavService.get().toolsNeedsUpdate = true;
				NavService.get().update();

			}
		});

	}

	/**
	 * Hook
	 */
	@Override
	protected EyeRecord getUpdateRecord(String label, Map<String, String> params,
			String url) {
		// While debugging, a saved server response in the logging dir is used instead of calling
		// the server.
		if (POPULATE_DEBUG) {
			String debugFileName = Log.loggingDir.getAbsolutePath()
					+ "/server/"
					+ HttpConnectionService.getAction(url)
					+ "_response.yyml.txt";
			File f = new File(debugFileName);
			if (f.exists()) {
				Log.info("Using cached version of " + url, "server");
				return EyeRecord.load(f);
			} else {
				Log.info("Could not find " + url, "server");
			}
		}
		return super.getUpdateRecord(label, params, url);
	}

	private long getWatchlistId(EyeTable tickerTable, final Object id) {
		Long watchlistId;
		// if this is a holderpage, get the hidden value
		if (Env.getPage() instanceof HoldingPage) {
			Number n = (Number) tickerTable.getValueById(id, "Watchlist");
			// A missing Watchlist value throws a NullPointerException on this line.
			watchlistId = n.longValue();
		}
		// if this is a watchmappage, it will just be the watchlist iself
		else {
			// Unboxed into the long return type, so a page with no record id throws a
			// NullPointerException.
			watchlistId = Env.getPage().getRecordId();
		}
		return watchlistId;
	}

}
