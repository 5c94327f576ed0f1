package eye.vodel.page;

import eye.page.stock.HasAccountPage;
import eye.page.stock.LoginPage;
import eye.service.AuthService;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceTask;
import eye.service.ServiceUtil;
import eye.util.Interupt;
import eye.util.LoginEx;
import eye.util.NamedMap;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.service.DataService;
import eye.vodel.service.RenderingService;
import eye.vodel.service.naming.NamingService;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The environment of one page: its services, the page, and the registry of its Vodels by name.
 * <p>
 * Running a page makes its Env the current one for every thread ({@link #get()}); killing the page
 * closes the Env. Global Vodels ({@link #ensureGlobal(Class)}) belong to no page and outlive them.
 */
public class Env extends ServiceEnv {

	/**
	 * Volatile, so a page made current on one thread is seen by every other thread; CURRENT hands
	 * it to ServiceEnv as its getter.
	 */
	private static volatile Env current;
	private static final Callable<ServiceEnv> CURRENT = new Callable<ServiceEnv>() {
		@Override
		public ServiceEnv call() {
			return current;
		}
	};
	/**
	 * Global Vodels outlive pages; every access is synchronized on this map.
	 */
	private static final Map<Class<?>, Vodel> globals = new HashMap<Class<?>, Vodel>();

	public static void adminReport(String message, Throwable e) {
		adminReport(new UserException(message, e));
	}

	/**
	 * Kills the global Vodels and closes the global services, so that everything is built again
	 * for the next page.
	 */
	public static void clear() {
		List<Vodel> old;
		// The map is copied and cleared under the lock and the kills run on the copy outside it,
		// so a kill that touches the globals does not change the list being walked.
		synchronized (globals) {
			old = new ArrayList<Vodel>(globals.values());
			globals.clear();
		}
		for (Vodel v : old) {
			v.kill(false);
		}
		ServiceUtil.clearGlobalServices();
	}

	/**
	 * The global Vodel of the given class, created on first use.
	 */
	@SuppressWarnings("unchecked")
	public static <G extends Vodel> G ensureGlobal(Class<G> type) {
		synchronized (globals) {
			Vodel global = globals.get(type);
			// A killed global is built anew with the class's no-argument constructor; a missing or
			// failing constructor becomes an IllegalStateException.
			if (global == null || global.killed) {
				try {
					global = type.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot create the global " + type, e);
				}
				globals.put(type, global);
			}
			return (G) global;
		}
	}

	/**
	 * The current Env, or null when no page runs.
	 */
	public static Env get() {
		ServiceEnv env = ServiceEnv.get();
		return env instanceof Env ? (Env) env : null;
	}

	/**
	 * The registered Vodel of that name, or null.
	 */
	@SuppressWarnings("unchecked")
	public static <V extends Vodel> V get(String name) {
		Env env = get();
		if (env == null) {
			return null;
		}
		synchronized (env.vodels) {
			return (V) env.vodels.get(name);
		}
	}

	public static ConnectionService getConnectionService() {
		Env env = get();
		return env == null ? null : env.ensureConnectionService();
	}

	public static DataService getDataService() {
		Env env = get();
		return env == null ? null : env.<DataService> getService(DataService.class);
	}

	/**
	 * The live global Vodel of the given class, or null.
	 */
	@SuppressWarnings("unchecked")
	public static <G extends Vodel> G getGlobal(Class<G> type) {
		synchronized (globals) {
			Vodel global = globals.get(type);
			return global == null || global.killed ? null : (G) global;
		}
	}

	/**
	 * The registry of the current page, empty when no page runs.
	 */
	public static NamedMap<Vodel> getMap() {
		Env env = get();
		// With no page the map is a fresh empty one, so anything put into it is lost.
		return env == null ? new NamedMap<Vodel>() : env.vodels;
	}

	public static NamingService getNamingService() {
		Env env = get();
		return env == null ? null : env.<NamingService> getService(NamingService.class);
	}

	public static PageVodel getPage() {
		Env env = get();
		return env == null ? null : env.page;
	}

	/**
	 * Identifies the current page, so work started for one page can tell when it is gone; 0 when
	 * there is none.
	 */
	public static int getPageHash() {
		Env env = get();
		return env == null ? 0 : env.getHash();
	}

	public static RenderingService getRenderingService() {
		Env env = get();
		return env == null ? null : env.<RenderingService> getService(RenderingService.class);
	}

	public static Collection<Vodel> getVodels() {
		Env env = get();
		if (env == null) {
			return new ArrayList<Vodel>();
		}
		synchronized (env.vodels) {
			// A copy, so callers may iterate while Vodels register or deregister.
			return new ArrayList<Vodel>(env.vodels.values());
		}
	}

	/**
	 * True while the page of that hash is the live, current page.
	 */
	public static boolean isRunning(int pageHash) {
		Env env = get();
		// A reloaded page is a new object with another identity hash, so work begun for the old
		// page sees false here.
		return env != null && !env.isClosed() && env.page != null && !env.page.killed
				&& env.getHash() == pageHash;
	}

	/**
	 * Registers the Vodel under its name in the current Env.
	 */
	public static void register(Vodel vodel) {
		Env env = get();
		if (env == null) {
			throw new IllegalStateException("No page to register " + vodel + " in");
		}
		env.put(vodel);
	}

	/**
	 * The registered Vodel of that name.
	 * 
	 * @throws IllegalStateException
	 *             when there is none
	 */
	public static <V extends Vodel> V require(String name) {
		V v = get(name);
		if (v == null) {
			throw new IllegalStateException(name + " is not a vodel of " + getPage());
		}
		return v;
	}

	/**
	 * Makes the page live again: a page that still has its Env is restored, any other is run.
	 */
	public static void restorePage(PageVodel page) {
		// Mothballed with an open Env: restored. Live without an Env: run as it is. Otherwise a
		// new instance of it is run.
		if (page.env != null && !page.env.isClosed() && page.isLive()) {
			page.doRestore();
		} else if (page.isLive() && page.env == null) {
			page.run();
		} else {
			page.newInstance().run();
		}
	}

	/**
	 * The current Env for every thread from now on.
	 */
	static void setCurrent(Env env) {
		current = env;
		// Only the first call installs CURRENT as the getter; later calls only change current.
		if (getter == null) {
			getter = CURRENT;
		}
	}

	PageVodel page;
	/** the page is hidden, to be restored later */
	boolean mothballed;

	/** the page has run; a login error reported before is kept for its run to throw */
	private boolean built;
	private LoginEx loginError;

	/**
	 * vodels and registered are guarded together by the lock of vodels.
	 */
	private final NamedMap<Vodel> vodels = new NamedMap<Vodel>();
	/** the name each Vodel is registered under, which may differ from its current name */
	private final IdentityHashMap<Vodel, String> registered = new IdentityHashMap<Vodel, String>();

	@Override
	public void close() {
		super.close();
		synchronized (vodels) {
			vodels.clear();
			registered.clear();
		}
		// current is cleared only while it is still this Env, so closing an old Env never unsets a
		// newer page.
		if (current == this) {
			current = null;
		}
	}

	/**
	 * Throws the login error reported while the page was being built; with built, later ones log
	 * out at once.
	 */
	synchronized void checkLogin(boolean built) {
		this.built = built;
		LoginEx e = loginError;
		// Cleared before throwing, so a stored error is thrown once.
		loginError = null;
		if (e != null) {
			throw e;
		}
	}

	public boolean contains(String name) {
		synchronized (vodels) {
			return vodels.containsKey(name);
		}
	}

	public void deregister(Vodel vodel) {
		synchronized (vodels) {
			String name = registered.remove(vodel);
			// Removed only while the name still maps to this Vodel, so another Vodel registered
			// since under that name stays.
			if (name != null && vodels.get(name) == vodel) {
				vodels.remove(name);
			}
		}
	}

	@Override
	public void emergencyReport(Object message) {
		RenderingService service = getService(RenderingService.class);
		if (service == null) {
			super.emergencyReport(message);
		} else {
			service.emergencyReport(message);
		}
	}

	@Override
	public ConnectionService ensureConnectionService() {
		return requireService(ConnectionService.class);
	}

	/**
	 * Drops the page: its Vodels (while their views still stand), its view and this Env with its
	 * services.
	 */
	public void killPage() {
		RenderingService service = getService(RenderingService.class);
		if (page != null) {
			// The page's Vodels die while their views still stand, then the view is dropped, then
			// the Env closes with its services.
			page.kill(false);
		}
		if (service != null) {
			service.doKillPage();
		}
		// An Env already closed is not closed again.
		if (!isClosed()) {
			close();
		}
	}

	/**
	 * Leaves the page, and with clearCredentials forgets the user, then clears everything global.
	 */
	public void logOut(boolean clearCredentials) {
		if (clearCredentials) {
			AuthService auth = getService(AuthService.class);
			if (auth != null) {
				auth.clear();
			}
		}
		killPage();
		// The page is dropped before the globals and global services are cleared.
		clear();
	}

	/**
	 * Hides the page, keeping it to be restored.
	 */
	public void mothballPage() {
		RenderingService service = getService(RenderingService.class);
		if (service != null) {
			service.doMothballPage();
		}
		// The Env stays open; run and doRestore of another page see mothballed and leave this page
		// alive.
		mothballed = true;
	}

	/**
	 * Keeps an open connection service of the same kind, which pages share.
	 */
	public void setConnectionService(ConnectionService connection) {
		EyeService existing = getService(ConnectionService.class);
		// An open service of the same class is kept and the given one is dropped, so pages share a
		// connection.
		if (existing != null && existing.getClass() == connection.getClass() && !existing.closed) {
			return;
		}
		replace(connection);
	}

	public void setDataService(DataService data) {
		replace(data);
	}

	public void setNamingService(NamingService naming) {
		replace(naming);
	}

	public void setRenderingService(RenderingService rendering) {
		replace(rendering);
	}

	@Override
	public String toString() {
		return "Env of " + page;
	}

	@Override
	protected boolean doAssertNotUIThread() {
		if (EventQueue.isDispatchThread()) {
			// Only logs: returns true on any thread.
			Log.warning(new IllegalStateException("Waiting for the server on the event thread"));
		}
		return true;
	}

	@Override
	public boolean doIsEventThread() {
		return EventQueue.isDispatchThread();
	}

	/**
	 * Waiting on the event thread freezes the screen, so it is logged.
	 */
	@Override
	protected void doNextWaitCheck() {
		// Only checked when the page shows a UI.
		if (isRunningUI() && EventQueue.isDispatchThread()) {
			Log.warning(new IllegalStateException("Waiting on the event thread"));
		}
	}

	/**
	 * Shows the problem to the user through the rendering service. A login error of a page that
	 * needs an account logs out and shows the login page, as HasAccountPage does for one thrown
	 * while it runs: one reported before the page is built is thrown to the page's run.
	 */
	@Override
	protected void doReport(Throwable e) {
		// Before the page is built, the error is stored for checkLogin to throw into run; after
		// that, the user is logged out and sent to the login page at once.
		if (e instanceof LoginEx && page instanceof HasAccountPage && !isClosed()) {
			synchronized (this) {
				if (!built) {
					loginError = (LoginEx) e;
					return;
				}
			}
			// Made before logOut so it can carry the error into its own run after everything is
			// cleared.
			LoginPage login = new LoginPage();
			login.loginException = (LoginEx) e;
			logOut(true);
			login.run();
			return;
		}
		RenderingService service = getService(RenderingService.class);
		// An Interupt goes to the base report and is never shown through the rendering service.
		if (service == null || e instanceof Interupt) {
			super.doReport(e);
		} else {
			service.report(e);
		}
	}

	@Override
	protected boolean isRunningUI() {
		return page != null && page.mode.useUi;
	}

	@Override
	protected void setHash(ServiceTask task) {
		task.currentHash = getHash();
	}

	private int getHash() {
		// The identity hash, so a new instance of the same page class counts as another page; 0
		// with no page, as getPageHash gives with no Env.
		return page == null ? 0 : System.identityHashCode(page);
	}

	private void put(Vodel vodel) {
		String name = vodel.getName();
		// A null name fails only with assertions enabled.
		assert name != null : vodel + " needs a name to be registered";
		synchronized (vodels) {
			String old = registered.get(vodel);
			// Registering again under the same name changes nothing; a renamed Vodel is first
			// removed from its old name.
			if (name.equals(old) && vodels.get(name) == vodel) {
				return;
			}
			deregister(vodel);
			vodels.put(vodel);
			registered.put(vodel, name);
		}
	}

	private void replace(EyeService service) {
		EyeService old = getService(service.getClass());
		// Only a different instance of the same class is removed; the same instance is just put
		// again.
		if (old != null && old != service) {
			removeService(old);
		}
		putService(service);
	}
}
