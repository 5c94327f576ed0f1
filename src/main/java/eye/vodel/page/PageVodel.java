package eye.vodel.page;

import eye.page.stock.EyeRef;
import eye.page.stock.RefListVodel;
import eye.service.AuthService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.util.StopWatch;
import eye.util.StringUtil;
import eye.util.event.HandlerRegistration;
import eye.util.logging.Log;
import eye.vodel.DataVodel;
import eye.vodel.Vodel;
import eye.vodel.VodelVisitor;
import eye.vodel.common.screen.BreadCrumbsVodel;
import eye.vodel.common.screen.ButtonVodel;
import eye.vodel.common.screen.HeaderVodel;
import eye.vodel.event.DirtyVodelEvent;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.service.DataService;
import eye.vodel.service.RenderingService;

import java.awt.EventQueue;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The root of a page's Vodel tree, holding the record the page edits and driving its life cycle.
 * <p>
 * {@link #run()}: doConfigure, a new current {@link Env}, conf (services), the header and bread
 * crumbs, createVodel, normalize, then doRun: start the services, wait for the user's account,
 * loadData (the record, or onNewRecord for a new one) and render. Pages without a UI then do their
 * first update; with a UI the page's view does it.
 */
public abstract class PageVodel extends Vodel implements DirtyVodelEvent.HasDirtyVodelHandlers {

	/**
	 * Whether a page shows a UI and talks to the server; otherwise mocks stand in.
	 */
	public enum Mode {
		/**
		 * full: UI and server. uiOnly: UI without the server. mock: neither. serverOnly: server
		 * without UI, where doRun does the first update itself.
		 */
		full(true, true), uiOnly(true, false), mock(false, false), serverOnly(false, true);

		public final boolean useUi;
		public final boolean useServer;

		Mode(boolean useUi, boolean useServer) {
			this.useUi = useUi;
			this.useServer = useServer;
		}
	}

	public Mode mode = Mode.full;
	public BreadCrumbsVodel crumbs = new BreadCrumbsVodel();
	public HeaderVodel header;
	/** the server control of the page's records, such as "PickFilter" */
	public String dataPath;
	/** a record to load instead of asking the server for it */
	public EyeRecord recordData;
	/** showing someone else's record */
	public boolean browsing;
	public boolean errorOnLoad;
	/** the page should be brought up to date when it is shown again */
	public boolean updateOnReload;
	/** run once a new record has been set up */
	public Runnable onCreate;
	public StopWatch pageWatch = new StopWatch("page", Log.isFine("page"));

	Env env;

	private Long recordId;
	private boolean dirty;
	private boolean outOfDate;
	private boolean rendered;
	private boolean slave;
	private String initialDocks = "";

	public PageVodel() {
		setLocal(true);
	}

	@Override
	public HandlerRegistration addDirtyVodelHandler(DirtyVodelEvent.DirtyVodelHandler handler) {
		return addHandler(handler, DirtyVodelEvent.DirtyVodelHandler.class);
	}

	/**
	 * Runs leaveThePage unless the page has unsaved changes the user wants to keep.
	 */
	public void canLeavePage(Runnable leaveThePage) {
		RenderingService service = Env.getRenderingService();
		if (isDirty() && service != null) {
			service.canLeavePage(leaveThePage);
		} else {
			leaveThePage.run();
		}
	}

	/**
	 * Makes the page a new record, to be saved as a new one.
	 */
	public void clearRecord() {
		setRecordId(null);
		recordData = null;
	}

	/**
	 * The first update after the page is shown; none by default.
	 */
	public void doFirstUpdate(Future future) {
	}

	/**
	 * Makes this mothballed page the current one again (killing the page shown, unless that is
	 * mothballed too) and tells its views.
	 */
	public void doRestore() {
		Env shown = Env.get();
		// Another open page that is shown is killed; a mothballed one is kept for its own restore.
		if (shown != null && shown != env && !shown.isClosed() && !shown.mothballed) {
			shown.killPage();
		}
		// Made current before asking for the rendering service, which is looked up through the
		// current Env.
		Env.setCurrent(env);
		env.mothballed = false;
		RenderingService service = Env.getRenderingService();
		if (service != null) {
			service.doRestorePage();
		}
		refresh(VodelRefreshEvent.RENDER);
	}

	public String getBlankLabel() {
		EyeType type = getRecordType();
		// Example: with no record type this gives "New Page".
		return "New " + (type == null ? "Page" : type.label());
	}

	/**
	 * The named, non-local data Vodels of the page: what a record of the page holds.
	 */
	public List<DataVodel> getData() {
		final List<DataVodel> data = new ArrayList<DataVodel>();
		getChildren().visit(new VodelVisitor<DataVodel>(DataVodel.class) {
			@Override
			public boolean beginVisit(DataVodel vodel) {
				// Local, unnamed or dead DataVodels are skipped; returning true still walks into
				// their children, so nested data is found.
				if (!vodel.isLocal() && vodel.getName() != null && vodel.isLive()) {
					data.add(vodel);
				}
				return true;
			}
		});
		return data;
	}

	/**
	 * The names of the docks shown first.
	 */
	public String getInitialDocks() {
		return initialDocks;
	}

	/**
	 * The buttons placed directly on the page.
	 */
	public List<ButtonVodel> getPageButtons() {
		List<ButtonVodel> buttons = new ArrayList<ButtonVodel>();
		// Only direct children, not buttons deeper in the tree.
		for (Vodel child : this) {
			if (child instanceof ButtonVodel) {
				buttons.add((ButtonVodel) child);
			}
		}
		return buttons;
	}

	public Long getRecordId() {
		return recordId;
	}

	public abstract EyeType getRecordType();

	/**
	 * The label without a "kind:" prefix.
	 */
	public String getSimpleLabel() {
		String label = getLabel();
		if (label == null) {
			return getName();
		}
		return StringUtil.substring(label, ":", null).trim();
	}

	public String getTitle() {
		return getLabel() == null ? getName() : getLabel();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public boolean isNewRecord() {
		return recordId == null;
	}

	/**
	 * The shown results no longer match the page.
	 */
	public boolean isOutOfDate() {
		return outOfDate;
	}

	@Override
	public boolean isRendered() {
		return rendered || super.isRendered();
	}

	public boolean isSlave() {
		return slave;
	}

	@Override
	public void kill(boolean invokedByWidget) {
		super.kill(invokedByWidget);
		// Reset after super.kill, so isRendered falls back to the Vodel's own state.
		rendered = false;
	}

	/**
	 * Opens the record of that id (a new record for null) in a new page of this kind.
	 */
	public void load(Long id) {
		PageVodel page = newInstance();
		page.setRecordId(id);
		reload(page);
	}

	/**
	 * A new, not yet run page of the same class for the same record.
	 */
	public PageVodel newInstance() {
		PageVodel page;
		try {
			Constructor<? extends PageVodel> constructor = getClass().getDeclaredConstructor();
			// Lets pages whose constructor is private or package-private be copied.
			constructor.setAccessible(true);
			page = constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(getClass() + " needs a constructor without arguments to be copied", e);
		}
		// Only the record id and the mode carry over; recordData, label and the other flags do
		// not.
		page.setRecordId(getRecordId());
		page.mode = mode;
		return page;
	}

	public void onLoadRecord() {
	}

	public PageVodel reload() {
		return reload(false);
	}

	/**
	 * Runs a new instance of this page in its place; with all, everything global is built again
	 * too.
	 */
	public PageVodel reload(boolean all) {
		PageVodel page = newInstance();
		replaceWith(page, all);
		return page;
	}

	/**
	 * Runs the given page in the place of this one, with these bread crumbs.
	 */
	public void reload(PageVodel page) {
		replaceWith(page, false);
	}

	/**
	 * Runs the page's life cycle; see the class comment.
	 */
	public void run() {
		Env shown = Env.get();
		// Another open page that is shown is killed first; a mothballed one is left for
		// restorePage.
		if (shown != null && shown.page != null && shown.page != this && !shown.isClosed() && !shown.mothballed) {
			shown.killPage();
		}
		// Runs before the Env is built, so a mode set here reaches conf.
		doConfigure();
		env = new Env();
		env.page = this;
		// Made current before conf and createVodel, since services and Vodels find the Env through
		// Env.get().
		Env.setCurrent(env);
		conf(env, mode);
		if (Env.getRenderingService() != null) {
			// the look (sizes, fonts) is set up before the vodels, as some of them read it
			env.requireService(RenderingService.class);
		}
		header = createHeader();
		if (header != null) {
			// The header goes first and the crumbs right after it, ahead of the Vodels createVodel
			// adds.
			add(0, header);
		}
		add(header == null ? 0 : 1, crumbs);
		createVodel();
		normalize();
		doRun();
	}

	@Override
	public void setDirty(boolean dirty) {
		// Fires only on a real change, and only builds the event when a dirty handler listens.
		if (this.dirty == dirty) {
			return;
		}
		this.dirty = dirty;
		if (handlerManager.isEventHandled(DirtyVodelEvent.DirtyVodelHandler.class)) {
			new DirtyVodelEvent().fireOn(this);
		}
	}

	public void setInitialDocks(String initialDocks) {
		this.initialDocks = initialDocks;
	}

	/**
	 * Only editor pages keep a master list.
	 */
	public void setMasterList(RefListVodel list) {
	}

	public void setOutOfDate(boolean outOfDate) {
		if (this.outOfDate != outOfDate) {
			this.outOfDate = outOfDate;
			refresh("out_of_date");
		}
	}

	/**
	 * Points the page at the record of the reference.
	 */
	public void setRecord(EyeRef ref) {
		setRecordId(ref.getRecordId());
		if (ref.recordLabel != null) {
			setLabel(ref.recordLabel);
		}
	}

	/**
	 * Takes the id and label of a record from the server.
	 */
	public void setRecord(EyeRecord record) {
		setRecordId(record.getId());
		if (record.getLabel() != null) {
			setLabel(record.getLabel());
		}
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	/**
	 * A slave page belongs to another page, which shows it.
	 */
	public void setSlave(boolean slave) {
		this.slave = slave;
	}

	public String validate() {
		return validate(getData());
	}

	/**
	 * @return the first complaint of the Vodels, or null when all are valid
	 */
	public String validate(List<DataVodel> vodels) {
		for (DataVodel vodel : vodels) {
			String complaint = vodel.validate();
			if (complaint != null) {
				return complaint;
			}
		}
		return null;
	}

	/**
	 * Installs the page's services in its Env, before the Vodels are created.
	 */
	protected abstract void conf(Env env, Mode mode);

	protected HeaderVodel createHeader() {
		HeaderVodel h = new HeaderVodel();
		h.setLabel(getLabel());
		return h;
	}

	protected abstract void createVodel();

	/**
	 * Hook to set up the page (such as its mode) before anything is built.
	 */
	protected void doConfigure() {
	}

	/**
	 * Starts the services, waits for the user's account (which fails with a login error when there
	 * is none), loads the data and renders the page.
	 */
	protected void doRun() {
		env.startServices();
		AuthService auth = env.getService(AuthService.class);
		if (auth != null) {
			auth.ready();
		}
		// A login error reported while the services started is thrown here into run; built stays
		// false, so later ones are still stored.
		env.checkLogin(false);
		loadData();
		if (env.isClosed()) {
			// another page took over while this one loaded
			return;
		}
		RenderingService service = Env.getRenderingService();
		if (service != null) {
			service.renderPage();
		}
		// Set even with no rendering service, so isRendered holds for pages without a UI.
		rendered = true;
		// A login error stored during loading or rendering is thrown now; from here on, login
		// errors log out at once.
		env.checkLogin(true);
		// With a UI, the page's view does the first update.
		if (!mode.useUi) {
			doFirstUpdate(null);
		}
	}

	@Override
	protected String getTypeSuffix() {
		return "Page";
	}

	/**
	 * Loads the record given in recordData, or the page's record from the server, or sets up a new
	 * record.
	 */
	protected void loadData() {
		DataService data = Env.getDataService();
		if (recordData != null) {
			setRecord(recordData);
			if (data != null) {
				data.doLoad(recordData);
			}
		} else if (isNewRecord() || getRecordId() == null && getRecordType() != EyeType.holding) {
			// no record to load (a stock pick of a ticker says it is not new): the page sets itself up;
			// the home page's record is the account's, loaded without an id
			onNewRecord();
			if (onCreate != null) {
				onCreate.run();
			}
		} else if (data != null) {
			// With no data service, an existing record is not loaded.
			data.load(getRecordId());
		}
	}

	protected void onNewRecord() {
	}

	private void replaceWith(PageVodel page, boolean all) {
		Runnable replace = () -> {
			// The crumbs are copied first, while this page is still whole.
			page.crumbs.copyFrom(this);
			if (env != null && !env.isClosed()) {
				env.killPage();
			}
			if (all) {
				// The globals are cleared after this page is killed and before the new page builds
				// them again.
				Env.clear();
			}
			page.run();
		};
		// killing this page cancels its workers, so a worker that reloads it hands the work on
		RenderingService rendering = Env.getRenderingService();
		// Runs at once with no rendering service or on the event thread; otherwise it is handed to
		// the rendering thread.
		if (rendering == null || EventQueue.isDispatchThread()) {
			replace.run();
		} else {
			rendering.runOnRenderingThread(replace, false);
		}
	}
}
