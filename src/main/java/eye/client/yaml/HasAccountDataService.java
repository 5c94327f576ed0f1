/*
 * Client-side data service for account pages that turns the current page's data vodels into an
 * EyeRecord, sends it to the server under paths built from the page's dataPath plus "Control/",
 * and pours the returned record back into the vodels. Each vodel is converted by a WidgetDatum
 * found in the datums map, which init fills through addDatums before any other work. Save, update
 * and backtest build and validate the record on the calling thread, then run the request inside a
 * named ServiceTask. Replies go through populateFields, which checks that the task is still
 * current and then writes the values on the rendering thread. Smaller actions such as notes, rank
 * changes and item deletes go through submitAction, which runs them lazily and shows any
 * userMessage the server returns.
 */
package eye.client.yaml;

import eye.EyeConstants;
import eye.page.stock.FormulaPage;
import eye.page.stock.HasAccountPage;
import eye.page.stock.NavService;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceTask;
import eye.service.stock.Signal;
import eye.service.stock.TickerService;
import eye.swing.LazyAction;
import eye.swing.SwingRenderingService;
import eye.swing.stock.HasAccountView;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.HttpConnectionService;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.Interupt;
import eye.util.StringUtil;
import eye.util.TypedMap;
import eye.util.UserException;
import eye.util.charactoristic.HasDataSource;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.vodel.DataVodel;
import eye.vodel.Vodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.school.HomeworkFilterPage;
import eye.vodel.service.DataService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.logging.Level;

/**
 * P is the page type that getPage casts Env.getPage() to; the cast is unchecked, so the service
 * must run with a page of that type.
 */
public class HasAccountDataService<P extends HasAccountPage> extends DataService {
	private static final String TASK_SAVE_NOTE = "PositionControl/saveNote";
	private static final String TASK_UPDATE_RANK = "updateRank";
	/**
	 * Global switch for autosave; when false, no local yaml copy is written even for dirty pages.
	 */
	public static boolean SAVE_RECORD = true;
	@SuppressWarnings("unused")
	private static String TASK_BACKTEST = "backtest";
	private static String TASK_DELETE = "delete";
	@SuppressWarnings("unused")
	private static double PLAY_VERSION_CHECKED = EyeConstants.VERSION_NUM;

	/**
	 * Plain cast of the global data service, so a ClassCastException follows if the current
	 * service is a different DataService subclass.
	 */
	public static HasAccountDataService get() {
		return (HasAccountDataService) Env.getDataService();
	}

	/**
	 * True only while a task named "save" exists and is not done; having no service or no such
	 * task gives false.
	 */
	public static boolean isSaving() {
		DataService svc = Env.getDataService();
		if (svc == null) {
			return false;
		}
		ServiceTask task = svc.getTask("save");
		if (task == null) {
			return false;
		}
		return !task.isDone();
	}
	/**
	 * turn a name into an acceptable file name
	 * 
	 * @param thisName
	 * @return
	 */
	public static String toFileName(String thisName) {
		// Keeps only the trimmed text after the first colon, e.g. "Fund: My Plan" becomes "My
		// Plan".
		if (thisName.contains(":")) {
			thisName = thisName.substring(thisName.indexOf(":") + 1)
					.trim();
		}
		// Each run of non-word characters becomes one underscore, so "My Plan!" becomes
		// "My_Plan_", and a dash and the current date in fileDateExt form are then appended.
		String cleanName = thisName.replaceAll("\\W+", "_");
		return cleanName + "-" + EyeConstants.fileDateExt.format(new Date());
	}
	/**
	 * Maps vodels to their WidgetDatum; filled by addDatums during init and looked up with require
	 * for every vodel that is saved or loaded.
	 */
	public TypedMap<WidgetDatum> datums;
	protected String root; 
	private boolean updatedOnce;
	// record entries that are not bound to any vodel
	public List metaFields = ListUtil.create("updateArgs");

	public final void backtest(Future watcher) {
		// The record is built here, on the calling thread, so a validation UserException reaches
		// the caller instead of the task.
		EyeRecord updateRec = createUpdateRecord();
		BacktestTask backtestTask = new BacktestTask(this,
				TASK_BACKTEST, updateRec);
		backtestTask.submit(watcher);
	}

	public void cancelBacktest() {
		cancel(TASK_BACKTEST);
	}

	public void cancelUpdate() {
		// Every update overload submits its task under this "update!" name.
		cancel("update!");
	}

	/**
	 * Creates an update record flagged for a backtest
	 * 
	 * @return
	 */
	public EyeRecord createBacktestUpdateRecord() {
		EyeRecord updateRec = createUpdateRecord();
		assert isCurrent();
		updateRec.set("updateArgs", TASK_BACKTEST);
		return updateRec;
	}

	/**
	 * Takes alternating name/value pairs, e.g. ("dataType", type, "id", 5L) yields the page's
	 * record id under "id", then dataType as type.name(), then "id" overwritten with "5". Enums
	 * are sent by name() and other values by toString(), so a null value raises
	 * NullPointerException and an odd count runs past the array.
	 */
	public Map<String, String> createLocalArgs(Object... args) {
		Map params = createParams(getPage().getRecordId());
		if (args != null) {
			for (int i = 0; i < args.length; i = i + 2) {
				String name = (String) args[i];
				Object value = args[i + 1];
				String stringVal;
				if (value instanceof Enum) {
					stringVal = ((Enum) value).name();
				} else {
					stringVal = value.toString();
				}
				assert stringVal != null : name
						+ " should not have null value";
				params.put(name, stringVal);
			}
		}
		return params;
	}

	public Map<String, String> createParams(Long recordId) {
		Map params = createParams();
		// A null id, as for a new record, sends no id parameter at all.
		if (recordId != null) {
			params.put("id", recordId.toString());
		}
		return params;
	}

	/**
	 * 
	 * This validates the page
	 * 
	 */
	public EyeRecord createUpdateRecord() {
		List<DataVodel> list = getPage().getData();

		// Validation runs before anything is built; a non-null message aborts with a
		// UserException.
		String validation = getPage().validate(list);
		if (validation != null) {
			throw new UserException(validation, true);
		}

		EyeRecord out = new EyeRecord();
		out.setId(getPage().getRecordId());
		for (DataVodel v : list) {
			// Vodels not flagged as saved are left out of the outgoing record.
			if (!v.isSaved()) {
				continue;
			}
			WidgetDatum datum = datums.require(v);
			datum.save(v, out);
		}
		// The page's out-of-date flag always travels with the record.
		out.set("out-of-date", getPage().isOutOfDate());
		return out;
	}

	@Override
	public void delete() {
		Long recordId = getPage().getRecordId();
		// Both null and 0 mean the record was never stored, so the user is told and no request is
		// made.
		if (recordId == null || recordId == 0) {
			Env.getRenderingService().report(
					"Cannot delete a " + getPage().getRecordType().label()
							+ " that has not been saved.");
			return;
		}
		Map params = createParams(recordId);
		params.put("dataType", getPage().getRecordType().name());
		get(root + "delete", params);
		// After the delete request the crumbs are set to reload, nav is flagged for refresh and
		// the page navigates back.
		getPage().crumbs.updateOnReload();
		NavService.get().needsUpdate = true;
		getPage().crumbs.goBack();
	}

	public void deleteItem(EyeType type, Long id, Runnable afterDelete) {
		// Runs asynchronously through submitAction under the delete task name; afterDelete is then
		// queued on the rendering thread.
		Map<String, String> args = createLocalArgs("dataType",
				type, "id", id);
		submitAction(TASK_DELETE, null, args, afterDelete);
	}

	@Override
	public void doLoad(EyeRecord data) {
		watch.report("start load");
		// Checks currency against the current update! task before filling the vodels, then lets
		// the page react to the loaded record.
		populateFields(data);
		getPage().onLoadRecord();
		watch.report("finished load");
	}

	/**
	 * @param updateRec
	 * @return
	 */
	public EyeRecord doSave(EyeRecord updateRec) {
		HasAccountPage page = (HasAccountPage) Env.getPage();
		// Read before the request: a new record or an edited label means the navigation list must
		// refresh once the save completes.
		boolean navChanged = page.isNewRecord()
				|| page.summary.labelBox.isDirty();
		Map<String, String> args = createLocalArgs();
		String xml = updateRec.toYaml();
		// The local copy is written before the request, so a dirty page's yaml is on disk even if
		// the put fails.
		autosave(xml);
		String path = root + "save";
		assert isCurrent();
		EyeRecord rec = put(path, xml, args);
		// The reply is applied under the save task's currency check; then the page, the
		// out-of-date flag and every DataVodel in Env are marked clean.
		populateFields(rec, getTask("save"));
		getPage().setDirty(false);
		Env.getPage().setOutOfDate(false);
		markFieldAsClean();
		getPage().setRecord(rec);

		updatedOnce = true;
		page.crumbs.updateOnReload();
		if (navChanged) {
			Log.config("Changed nav", "nav");
			NavService.get().needsUpdate = true;
			// Formula pages also flag the tools list for refresh.
			if (Env.getPage() instanceof FormulaPage) {
				NavService.get().toolsNeedsUpdate = true;
			}
		}
		return rec;
	}

	public final String getNote(String id) {
		assert id != null;
		// The path contains a slash, so getPath leaves it as is instead of prefixing root; the
		// note text comes back as the record's description.
		String task = "PositionControl/getNote";
		EyeRecord rec = doEagerAction(task, null, createLocalArgs("ticker",
				id));
		return rec.getDescription();
	}

	@Override
	public boolean isUpdated() {
		return updatedOnce;
	}

	@Override
	public final void load(final Long recordId) {
		// ready() runs on the calling thread; the fetch itself runs lazily under the name "init"
		// through doLoad(String, Map).
		ready();
		runLazy("init", new Runnable() { 
			@Override
			public void run() {
				watch.report("start-load");
				Map<String, String> args = createParams(recordId);
				doLoad("load", args);
			}});
	}

	public EyeTable loadTearSheet(String ticker, Long tearId, Date date) {
		Map<String, String> params = createLocalArgs();

		// The request record carries ticker, tearSheet id and an optional as-of-date; the reply is
		// expected to hold an EyeTable under "tickers".
		EyeRecord table = new EyeRecord();
		table.set("ticker", ticker);
		table.set("tearSheet", tearId);
		table.setLabel("tearsheet-" + ticker + "-" + tearId);
		if (date != null) {
			table.set("as-of-date", date);
		}
		EyeRecord result = doEagerAction("getTearSheet", table, params);

		EyeTable eq = (EyeTable) result.require("tickers");
		return eq;
	}

	public List<DataVodel> populateBody(EyeRecord updated) {
		// Called on the rendering thread by populateFields; returns null once the service is no
		// longer current.
		if (!isCurrent()) {
			return null; // all done
		}
		watch.report("start populate");
		checkForWarning(updated);
		List<DataVodel> updatedList = new ArrayList<DataVodel>();
		Env.getPage().errorOnLoad = false;

		for (Map.Entry<String, Object> val : updated.getEntries()) {
			Object value = null;
			try {
				String name = val.getKey();
				// Entries listed in metaFields are not sent to any vodel.
				if (metaFields.contains(name)) {
					continue;
				}

				if (updated.isData(name)) {
					DataVodel v = (DataVodel) Env.get(name);
					// A data entry with no vodel registered under its name in Env is logged and
					// skipped rather than failing the load.
					if (v == null) {
						Log.config(name
								+ " has been given to the UI without a reciever",
								"data");
						continue;
					}
					WidgetDatum datum = datums.require(v);
					datum.load(v, val.getValue());
					// HasDataSource vodels are collected so populateFields can refresh them
					// afterwards.
					if (v instanceof HasDataSource) {
						updatedList.add(v);
					}
				} else if (updated.isRef(name)) {
					// Ref entries are not loaded here; the exception is caught below and rewrapped
					// with the key name.
					throw new IllegalStateException(
							"Where are we doing this with " + name);
				}
			} catch (Throwable e) {
				// Any failure flags errorOnLoad; if the service was superseded meanwhile it
				// becomes an Interupt, otherwise it is rethrown naming the offending key.
				Env.getPage().errorOnLoad = true;
				if (!isCurrent()) {
					throw new Interupt(e);
				}
				throw new IllegalStateException("server error while loading "
						+ val.getKey(), e);
			}
		}
		watch.report("end populate");
		// The page is marked up to date only after every entry has loaded without error.
		Env.getPage().setOutOfDate(false);
		return updatedList;
	}

	public final void populateFields(EyeRecord updated) {
		// Checks currency against whatever task is currently registered as update!.
		populateFields(updated, getTask("update!"));
	}

	public final void populateFields(final EyeRecord updated, final ServiceTask task) {
		// Currency is checked here on the calling thread and again inside the queued Runnable,
		// because a newer task may replace this one before the rendering thread runs it.
		if (!isCurrent(task)) {
			Log.config("Canceled " + task, "control.flow");
			return;
		}
		if(updated == null) {
			return;
		}
		if (task != null) {
			assert !task.isCancelling() : task + " should not be canceled";
			assert isCurrent(task) : "Should not be canceled";
		}
		Log.config("Update recieved", "server.update");
		// Ticker and nav services are made ready before any values are applied.
		TickerService.get().ready();
		NavService.get().ready();
		Env.getRenderingService().runOnRenderingThread(new Runnable() {
			@Override
			public void run() {
				if (isCurrent(task)) {
					List<DataVodel> updatedList = populateBody(updated);
					Log.fine("Updating: " + updatedList, "server.update");
					for (DataVodel v : updatedList) {
						// Only live vodels get a data refresh; the page itself is refreshed
						// afterwards regardless.
						if (v.isLive()) {
							v.refresh(VodelRefreshEvent.DATA);
						}
					}
					getPage().refresh(VodelRefreshEvent.DATA);
				}
			}}, true);
	}

	public String processSignal(Long id, Signal signal, String ticker,
			String label, Long pick) {
		// Uses a fixed path that is not under root and returns the server's userMessage, which may
		// be null.
		String taskName = "WatchlistControl/processSignal";
		assert ticker != null : "ticker is null";
		assert id != null : " watchlist id";
		assert label != null : " label is null";
		assert pick != null : "pick id is null";

		Map<String, String> args = createLocalArgs();
		EyeRecord rec = new EyeRecord();
		rec.set("ticker", ticker);
		rec.set("signal", signal.name());
		rec.set("tickerLabel", label);
		rec.set("watchlistId", id);
		rec.set("pickId", pick);
		EyeRecord result = put(taskName, rec, args);
		return (String) result.get("userMessage");
	}

	public final EyeRecord requestBacktest(EyeRecord updateRec) {
		// Synchronous counterpart of backtest: it runs on the calling thread and returns the
		// server's record without applying it to the vodels or setting updateArgs.
		String xml = updateRec.toYaml();
		autosave(xml);
		Map<String, String> args = createLocalArgs();
		String task = root + "backtest";
		Log.config("backtest request", "server.backtest");
		EyeRecord result = getUpdateRecord(xml, args, task);
		Log.config("backtest response", "server.backtest");
		return result;
	}

	@Override
	public final void save() {
		// A stale service or a page that declines to save ends in an Interupt; every failure,
		// these included, is reported to the user and rethrown wrapped.
		try {
			HasAccountPage page = (HasAccountPage) Env.getPage();

			ready();
			if (!isCurrent()) {
				throw new Interupt();
			}

			if (!page.shouldSave()) {
				throw new Interupt();
			}

			EyeRecord updateRec = createUpdateRecord();
			// Homework pages always send out-of-date as false, and a fake-student or browsing
			// session only gets a message, with nothing sent.
			if (Env.getPage() instanceof HomeworkFilterPage) {
				updateRec.set("out-of-date", false);
				HomeworkFilterPage sPage = (HomeworkFilterPage) Env.getPage();
				if (sPage.fakeStudent || sPage.browsing) {
					ServiceEnv
							.report("If you were really a student, your work would be saved");
					return;
				}
			}
			doSave(updateRec);
		} catch (Throwable e) {
			Env.getRenderingService().report(e);
			throw ExceptionUtil.wrap(e);
		}
	}

	public final void save(Future watcher) {
		// Validation and record building happen before submission; inside the task an Interupt
		// passes through, errors after the service was superseded are logged and become an
		// Interupt, and others are rethrown wrapped.
		final EyeRecord updateRec = createUpdateRecord();
		ServiceTask task = new ServiceTask(this, "save") {

			@Override
			protected void runTask() {
				try {
					assert HasAccountDataService.this.isCurrent();
					doSave(updateRec);
					assert this == HasAccountDataService.this.getTask("save");
				} catch (Throwable e) {
					if (e instanceof Interupt) {
						throw ExceptionUtil.wrap(e);
					}
					if (!HasAccountDataService.this.isCurrent()) {
						Log.warning(e);
						throw new Interupt(e);
					}
					throw ExceptionUtil.wrap(e);
				}
			}
		};
		task.submit(watcher);
	}

	public final void saveNote(TickerService.Ticker ticker, String note) {
		// The server call is queued asynchronously, but the ticker's notes field is updated right
		// away without waiting for the reply.
		setNote(ticker.getId(), note);
		ticker.notes = note;
		Log.config("Saving notes for " + ticker
				+ StringUtil.cutOff(note, 10), "note");
	}

	@Override
	public final void update() {
		update(null, null, "update!", null);
	}

	public final void update(Future watcher) {
		update(watcher, null, "update!", null);
	}

	public final void update(Future watcher, String updateTypes,
			Runnable onFinish) {
		update(watcher, updateTypes, "update!", onFinish);
	}

	/**
	 * If updateTypes is not null, it is sent as the record's updateArgs.
	 * 
	 * 
	 * @param watcher
	 * @param updateTypes
	 * @param name
	 * @param onFinish
	 */
	public void update(Future watcher, final String updateTypes,
			String name, final Runnable onFinish) {
		// ready() and record building, including validation, happen on the calling thread; only
		// the request and result handling run in the task.
		ready();
		setLogLevel(Level.FINE);
		final EyeRecord updateRec = createUpdateRecord();
		ServiceTask task = new ServiceTask(this, "update!") { 

			// Captured when the task is created and used only to label it in toString.
			Date started = new Date();

			@Override
			public String toString() {
				return "update-" + DateUtil.taskFormat.format(started);
			}

			@Override
			protected void runTask() {
				try {
					// A null updateTypes leaves any existing updateArgs untouched.
					if (updateTypes != null) {
						updateRec.set("updateArgs", updateTypes);
					}
					String xml = updateRec.toYaml();
					autosave(xml);
					Map<String, String> args = createLocalArgs();
					String task = root + "update";
					EyeRecord result = getUpdateRecord(xml, args, task);
					// The reply is dropped if this task is being cancelled or is no longer the
					// current update! task; onFinish runs only when the result was passed to
					// populateFields.
					if (isCancelling()) {
						return;
					}

					ServiceTask currentTask = HasAccountDataService.this.getTask("update!");
					assert currentTask != null;
					assert currentTask == this;
					if (!HasAccountDataService.this.isCurrent(currentTask)) {
						return;
					}
					populateFields(result, this);
					if (onFinish != null) {
						onFinish.run();
					}
				} catch (Throwable e) {
					// Interupts pass straight through; other errors are logged quietly when
					// superseded, otherwise reported to the user, and both end as an Interupt.
					if (e instanceof Interupt) {
						throw e;
					}
					if (!HasAccountDataService.this.isCurrent(this)) {
						Log.config(e, "control.flow");
						throw new Interupt(e);
					}
					ServiceEnv.report(e);
					throw new Interupt(e);
				} finally {
					// Set even on failure or cancellation, so isUpdated turns true after the first
					// update attempt of any outcome.
					updatedOnce = true;
				}
			}
		};
		task.submit(watcher);
	}

	public void updateRank(EyeType type, Long id, final int rankDir) {
		// rankDir is sent through toString; once the server replies, the nav service update is
		// queued on the rendering thread.
		Map<String, String> args = createLocalArgs("dataType", type,
				"id", id, "rank", rankDir);
		submitAction(TASK_UPDATE_RANK, null, args, new Runnable() { 

					@Override
					public void run() {
						NavService.get().update();
					}});
	}

	/**
	 * keywords:add datum
	 */
	protected void addDatums() {
		// datums.require looks vodels up among these entries, so a new vodel kind needs a matching
		// datum added here.
		datums = new TypedMap();
		datums.put(new TimeChartDatum());
		datums.put(new StrategyDatum());
		datums.put(new StringDatum());
		datums.put(new FieldDatum());
		datums.put(new EyeTableDatum());
		datums.put(new ChoiceSummaryDatum());
		datums.put(new DoubleDatum());
		datums.put(new HasListDatum());
		datums.put(new RefDatum());
		datums.put(new RefListDatum());
		datums.put(new IntDatum());
	}

	@Override
	protected void addLocks() {
		// Adds locks named after the backtest, delete, rank and note tasks to those of the base
		// class.
		super.addLocks();
		new MyLock(TASK_BACKTEST);
		new MyLock(TASK_DELETE);
		new MyLock(TASK_UPDATE_RANK);
		new MyLock(TASK_SAVE_NOTE);
	}

	protected void autosave(String xml) {
		autosave(xml, getPage().dataPath);
	}

	protected void autosave(String xml, String dataPath) {
		if (SAVE_RECORD && Env.getPage().isDirty()) {
			String name = toFileName(getPage().getLabel());
			String fname = EyeConstants.getEqDir() + "/autosave/"
					+ dataPath + "/" + name + ".yyml.txt";
			try {
				FileUtil.saveFile(fname, xml);
			} catch (Exception e1) {
				ExceptionUtil.throwWhenAssert(e1);
			}
		}
	}

	/**
	 * @return
	 */
	protected Map<String, String> createParams() {
		return new HashMap<String, String>();
	}

	protected EyeRecord doEagerAction(String task, EyeRecord param,
			Map<String, String> args) {
		// Runs on the calling thread: the path is resolved with getPath, then a get is issued
		// without a record or a put with one.
		task = getPath(task);
		EyeRecord result;
		if (param == null) {
			result = get(task, args);
		} else {
			result = put(task, param, args);
		}
		return result;
	}

	protected EyeRecord doEagerAction(String task, Object... value) {
		task = getPath(task);
		// The values become query parameters through HttpConnectionService.createParams, and the
		// request is always a get.
		return get(task, HttpConnectionService.createParams(value));
	}

	protected void doLoad(String urlPart, Map<String, String> params) {

		try {
			String fullUrl = root + urlPart;
			watch.mark();
			final EyeRecord rec = get(fullUrl, params);
			watch.report("got data");
			assert rec != null : params + " should have returned results";
			// The fetched record is stored on the page before the vodels are populated from it.
			getPage().setRecord(rec);
			doLoad(rec);
			watch.report("end-load");
			assert !getPage().isNewRecord();
		} catch (Throwable e) {
			// Any failure sets errorOnLoad; runtime exceptions are rethrown as is, and others are
			// passed to the rendering service's report, whose result is thrown.
			Env.getPage().errorOnLoad = true;
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw Env.getRenderingService().report(e);
		}
	}

	protected EyeRecord get(String task, Map<String, String> params) {
		return ConnectionService.get().get(task, params);
	}

	@SuppressWarnings("unchecked")
	protected P getPage() {
		return (P) Env.getPage();
	}

	protected EyeRecord getUpdateRecord(String xml,
			Map<String, String> args, String task) {
		Object widget = getPage().getWidget();
		// The view's preparing-update state is cleared before the request; a null xml means a get
		// instead of a put.
		if (widget instanceof HasAccountView) {
			HasAccountView wid = (HasAccountView) widget;
			wid.setPreparingUpdate(false);
		}
		EyeRecord updated;
		if (xml != null) {
			updated = put(task, xml, args);
		} else {
			updated = get(task, args);
		}
		return updated;
	}

	@Override
	protected void init() {
		// Order matters: datums are registered first, then the page type is checked, then root
		// becomes dataPath + "Control/", e.g. "fund" gives "fundControl/", the prefix for every
		// relative task path.
		addDatums();
		if (getPage().getType() == null) {
			throw new IllegalStateException(getPage() + " must have a name");
		}
		root = getPage().dataPath + "Control/";
		checkIfUIThread();
	}

	protected EyeRecord put(String path, EyeRecord rec,
			Map<String, String> params) {
		return ConnectionService.get().put(path, rec, params);
	}

	protected EyeRecord put(String path, String xml,
			Map<String, String> params) {
		return ConnectionService.get().put(path, xml, params);
	}

	/**
	 * only used as a convinience
	 * 
	 * @param task
	 * @param updateRec
	 * @param args
	 */
	protected void submitAction(String task, EyeRecord updateRec,
			Map<String, String> args) {
		submitAction(task, updateRec, args, null);
	}

	/**
	 * keywords:backend, action
	 * 
	 * @param task
	 * @param updateRec
	 * @param args
	 * @param run
	 *            - will run on the UI thread after the service completes
	 */
	protected void submitAction(final String task,
			final EyeRecord updateRec, final Map<String, String> args,
			final Runnable run) {
		get().runLazy(task, new Runnable() {
			@Override
			public void run() {
				try {
					// Runs lazily through the static get() service: the path is resolved, a get or
					// put is chosen by whether a record was given, any userMessage is shown and
					// run is queued; failures are reported, not rethrown, so callers never see
					// them.
					String taskName = HasAccountDataService.this
							.getPath(task);
					EyeRecord result;
					if (updateRec == null) {
						result = HasAccountDataService.this.get(taskName, args);
					} else {
						result = HasAccountDataService.this.put(taskName, updateRec,
								args);
					}
					String userMessage = (String) result.get("userMessage");
					if (userMessage != null) {
						Env.getRenderingService().report(userMessage);
					}
					if (run != null) {
						Env.getRenderingService().runOnRenderingThread(run, false);
					}
				} catch (Throwable e) {
					Env.getRenderingService().report(e);
				}
			}});
	}// submitAction

	private void checkForWarning(EyeRecord updateRecord) {
		// A warning from the server is handed to a LazyAction that shows it as a user warning;
		// every populate also checks the server's play-version.
		String warning = (String) updateRecord.get("user-warning-message");
		if (warning != null) {
			new LazyAction() {

				@Override
				public void run() {
					SwingRenderingService.get().userWarning(warning);
				}
			};
		}
		checkPlayVersion(updateRecord);
	}
	
	private void checkPlayVersion(EyeRecord updateRecord2) {
		// A missing play-version reads as -1; a newer version shows a platform-specific message
		// and raises PLAY_VERSION_CHECKED, e.g. checked 3.1 and server 3.2 warns once and later
		// 3.2 replies stay silent.
		double version = updateRecord2.getDouble("play-version", -1);
		if (version > PLAY_VERSION_CHECKED) {
			String msg = "<HTML> Uh oh, your Market Studio client is out of date.  We <b>HIGHLY</b> recommend you update your client. If you don't, Market Studio may crash, be missing functionality or even force your computer to do the chicken dance. ";
			if (FileUtil.isMac()) {
				msg = msg
						+ "<br><br> Go to <a href='https://www.market-studio.example/myaccount/'>My Account</a> to download a new version of Market Studio";
			} else {
				msg = msg
						+ "<br><br> Normally, simply closing and re-running Market Studio will trigger an update. If it doesn't, please download the new version at <a href='https://www.market-studio.example/myaccount/'>My Account</a>";
			}
			ServiceEnv.report(msg);
			PLAY_VERSION_CHECKED = version;
		}
	}

	private String getPath(String task) {
		String taskName;
		// A task containing a slash is used as a full path; otherwise root is prefixed, so
		// "getTearSheet" becomes root + "getTearSheet" while "PositionControl/getNote" is
		// unchanged.
		if (task.contains("/")) {
			taskName = task;
		} else {
			taskName = root + task;
		}
		return taskName;
	}

	/**
	 * keywords:clean vodel
	 */
	private void markFieldAsClean() {
		// Clears the dirty flag on every DataVodel registered in Env.
		for (Vodel v : Env.getMap()) {
			if (v instanceof DataVodel) {
				((DataVodel) v).setDirty(false);
			}
		}
	}

	/**
	 * keywords: set note
	 * 
	 * @param id
	 * @param note
	 */
	private void setNote(String id, String note) {
		Map<String, String> args = createLocalArgs();
		EyeRecord rec = new EyeRecord();
		// The ticker id goes as the record name and the note as description, sent asynchronously
		// to the PositionControl path.
		rec.set("name", id);
		rec.set("description", note);
		submitAction(TASK_SAVE_NOTE, rec, args);
	}

	/**
	 * Sets updateArgs to backtest, requests root + "backtest", and applies the reply only when not
	 * cancelling, still current and not closed; populateFields then checks currency against the
	 * update! task.
	 */
	public final class BacktestTask extends ServiceTask {
		private final EyeRecord updateRec;

		public BacktestTask(EyeService svc, String name, EyeRecord updateRec) {
			super(svc, name);
			this.updateRec = updateRec;
		}

		@Override
		protected void runTask() {
			assert HasAccountDataService.this.isCurrent();
			updateRec.set("updateArgs", TASK_BACKTEST);
			String xml = updateRec.toYaml();
			autosave(xml);
			Map<String, String> args = createLocalArgs();
			String task = root + "backtest";
			EyeRecord updated = getUpdateRecord(xml, args, task);
			if (isCancelling() || !HasAccountDataService.this.isCurrent() || HasAccountDataService.this.closed) { 
				return;
			}
			assert this == HasAccountDataService.this.getTask(TASK_BACKTEST);
			populateFields(updated);
		}

	}
}// HasAccountDataService
