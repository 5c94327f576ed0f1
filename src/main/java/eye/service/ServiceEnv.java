package eye.service;

import eye.transfer.EyeType;
import eye.transfer.FetchService;
import eye.util.ExceptionUtil;
import eye.util.Interupt;
import eye.util.StopWatch;
import eye.util.TypedMap;
import eye.util.UserException;
import eye.util.logging.Log;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Per-thread holder of local services plus static hooks shared by all environments; get() resolves
 * through getter when set, else the calling thread's contextHolder.
 */
public abstract class ServiceEnv implements Cloneable {

	/**
	 * Indicates we are running in a test environment.
	 */
	public static boolean TESTING;
	protected static TypedMap<EyeService> globalServices = new TypedMap<EyeService>();

	public static boolean WAIT_FOR_LOCAL_INITS = false;
	/**
	 * Unbounded cached pool used by submit(); resetExecutor replaces this reference after
	 * shutdownNow, so never cache it in a local for later use.
	 */
	protected static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	public static void adminReport(String message) {
		ServiceEnv env = get();
		if (env == null || env.closed)
			Log.warning(message);
		else
			env.doAdminReport(new UserException(message, false));
	}

	/**
	 * reports to the admin; if that fails, the exception is logged instead
	 * 
	 * @param e
	 */
	public static void adminReport(Throwable e) {
		// get() may return null or throw here; either way the catch falls back to logging both the
		// reporting failure and the original exception.
		try {
			get().doAdminReport(e);
		} catch (Throwable e2) {
			Log.warning("could not report", e2);
			Log.severe("Emergency logging", e);
		}
	}

	public static boolean assertNotUIThread() {
		ServiceEnv env = get();
		if (env == null || !env.isRunningUI()) {
			// this may be a non-ui thread.. just allow it.
			return true;
		} else {
			return env.doAssertNotUIThread();
		}
	}

	/**
	 * ends the application (in cases of true corruption)
	 * 
	 * @param e
	 */
	public static void fatalError(Throwable e) {
		if (TESTING)
			throw ExceptionUtil.wrap(e);
		else {
			Log.fatal(e);
			// Callers must have an env bound; get() returning null throws NullPointerException
			// here instead of exiting.
			if (get().isRunningUI()) {
				get().emergencyReport(e);
				// Admins keep the session after a fatal error and only get a report; everyone else
				// exits with status -1.
				if (!AuthService.isAdminUser())
					System.exit(-1);
				else
					adminReport("If you were a normal user, you would have been logged out");
			} else
				System.exit(-1);
		}
	}

	public static ServiceEnv get() {
		// With no getter installed, the env is thread-bound and null on threads never given one
		// via setEnv or doAssignToSlaveThread.
		if (getter == null)
			return contextHolder.get();
		try {
			return getter.call();
		} catch (Exception e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	public static boolean isEventThread() {
		ServiceEnv env = get();
		assert env != null;
		if (env != null)
			return env.doIsEventThread();
		else
			return false;
	}

	public static void report(String message) {
		report(new UserException(message, true));
	}

	/**
	 * default way to deal with an exception.
	 * 
	 * DO NOT report errors + callstacks to the user directly.
	 * 
	 * @param e
	 */
	public static void report(Throwable e) {
		// if the part that catches this is just allowed to exit
		// the code execution is really used to pass ONE (only one allowed)
		// informational exception. Any other exceptions are bugs
		// (usually) and cannot be caught
		if (ALL_REPORTED_EXCEPTIONS_FATAL && !(e instanceof UserException)) {
			// With ALL_REPORTED_EXCEPTIONS_FATAL set, only UserException is reported; anything
			// else is rethrown to the caller.
			throw ExceptionUtil.wrap(e);
		} else {
			try {
				// A failing doReport, or a null env causing NullPointerException, must not escape
				// a report call, so it is logged instead.
				ServiceEnv.get().doReport(e);
			} catch (Throwable e2) {
				Log.severe("Error while reporting " + e.getMessage(), e2);
			}
		}
	}

	/**
	 * Scale some length/width value for the correct resolution
	 */
	public static int scale(int i) {
		return get().doScale(i);
	}

	public static void setEnv(ServiceEnv env) {
		assert env == null || !env.isClosed() : "Why are we setting the env to the already closed " + env + "?";
		contextHolder.set(env);
	}

	/**
	 * Submit a thread to a new thread for potentially long running operations.
	 */
	public static void submit(final Runnable r) {
		// Captured on the submitting thread, because the pool thread has no env of its own until
		// doAssignToSlaveThread binds this one.
		final ServiceEnv cur = contextHolder.get();
		// Without async mode the runnable executes inline on the caller's thread and exceptions
		// propagate to the caller.
		if (!EyeService.USE_ASYNC)
			r.run();
		else
			executor.submit(new Runnable() {

				@Override
				public void run() {
					try {
						if (cur != null)
							cur.doAssignToSlaveThread();
						r.run();
					} catch (Throwable e) {
						Log.severe(e);
					} finally {
						contextHolder.remove();
					}
				}

			});
	}

	@SuppressWarnings("unchecked")
	static <EnvType extends ServiceEnv> EnvType getServiceEnv() {
		return (EnvType) contextHolder.get();
	}

	public void addToLog(StringBuilder builder) {
		// by default do nothing
	}

	public void close() {
		// A second close only logs; services were already closed and cleared the first time.
		if (closed) {
			Log.severe("Why are we closing " + this + " twice?");
			return;
		}
		closed = true;
		for (EyeService service : services) {
			service.close();
		}
		services.clear();
	}

	public boolean doIsEventThread() {
		return false;
	}

	public void emergencyReport(Object object) {
		Log.warning(object);
	}

	public abstract ConnectionService ensureConnectionService();

	public Object ensureRef(Long l, EyeType type) {
		throw new IllegalStateException("Not supported");
	}

	/**
	 * Looks up by default type name, so a subclass registered under the same name is returned
	 * instead of creating x.
	 */
	public final <X extends EyeService> X ensureService(Class<X> x) {
		X existing = (X) getService(ServiceUtil.getDefaultTypeName(x));
		if (existing != null)
			return existing;
		else
			try {
				X newone = x.newInstance();
				putService(newone);
				return newone;
			} catch (InstantiationException | IllegalAccessException e) {
				throw ExceptionUtil.wrap(e);
			}
	}

	public final <X extends EyeService> X ensureService(EyeService strong) {
		X existing = (X) getService(strong.getType());
		if (existing != null)
			return existing;
		else {
			putService(strong);
			return (X) strong;
		}
	}

	public String getLabelForId(long id) {
		throw new IllegalStateException("ID lookup not implemented");
	}

	public <TService extends EyeService> TService getService(Class<? extends TService> type) {
		assert type != null;
		return (TService) getService(ServiceUtil.getDefaultTypeName(type));
	}

	public void handleInitException(EyeService service, Exception e) {
		UserException ex = new UserException(service + " could not be initialized. See logs for more details", e);
		// In tests every init failure is thrown, even for critical services.
		if (TESTING)
			throw ex;
		if (service.isCritical())
			fatalError(ex);
		else
			throw ex;
	}

	public boolean isClosed() {
		return closed;
	}

	public <X extends EyeService> X putService(X s) {
		// Global services live in the static map shared by every env; local ones only in this env.
		TypedMap<EyeService> map = s.isGlobalService() ? globalServices : services;
		// under the lock that startServices copies the map with: a service's init on another thread
		// may add one while the page starts its services
		synchronized (map) {
			map.put(s);
		}
		return s;
	}

	public final void removeService(EyeService s) {
		if (s.isStarting())
			s.close();
		globalServices.remove(s);
		services.remove(s);
	}

	public final <W extends EyeService> W requireService(Class<? extends W> type) {
		// Locks on the Class object so two threads cannot both create and start the same service
		// type.
		synchronized (type) {
			W s = (W) getService(ServiceUtil.getDefaultTypeName(type));
			// Existing entry is reused only when it is an instance of type or has the same class
			// name; otherwise it is replaced through restartService.
			if (s == null || type.isInstance(s) || type.getName().equals(s.getName())) {
				if (s == null || s.closed) {

					if (Modifier.isAbstract(type.getModifiers()))
						throw new UserException("You must include a default binding for " + type
								+ " current services are " + services.keySet(), false);
					try {
						serviceWatch.mark();

						s = type.newInstance();
						putService(s);
						// Explicitly required services start eagerly; the flag is cleared before
						// start.
						s.useLazyInit = false;
						s.start(this);
					} catch (InstantiationException | IllegalAccessException e) {
						Throwable cause = ExceptionUtil.getRootCause(e);
						throw new RuntimeException("While creating " + type + ", we had a fatal exception", cause);
					}
				} else if (!s.isStarting()) {
					s.useLazyInit = false;
					s.start(this);
				}
			} else {
				// Replacing a service that is already ready is treated as a programming error when
				// assertions are enabled.
				assert !s.isReady() : type.getSimpleName() + " should not replace the active service "
						+ s.getClass().getSimpleName();
				return restartService(type);
			}
			return s;
		}
	}

	public final void requireServiceFromDefault(EyeService eyeService) {
		// Checks local services only, so a global service of the same name is still put and
		// started again.
		if (services.get(eyeService.getName()) == null) {
			putService(eyeService);
			eyeService.useLazyInit = false;
			eyeService.start(this);
		}
	}

	public final <W extends EyeService> W restartService(Class<? extends W> type) {
		EyeService s = getService(ServiceUtil.getDefaultTypeName(type));
		if (s != null)
			removeService(s);
		return requireService(type);
	}

	/**
	 * starts the local, then the global services whose lazy flag matches
	 * {@code lazy}
	 * 
	 * TODO: need to consider cases where non-lazy services depend on lazy
	 * services..
	 * 
	 * @param localList
	 * @param globalList
	 * @param lazy
	 */
	public void startLazyOrEager(ArrayList<EyeService> localList, ArrayList<EyeService> globalList, boolean lazy) {
		// Local services start before global ones within each pass.
		for (EyeService s : localList) {
			try {
				if (s.useLazyInit == lazy)
					s.start(this);
			} catch (Exception e) {
				handleInitException(s, e);
			}
		}

		for (EyeService s : globalList) {
			try {
				if (s.useLazyInit == lazy)
					s.start(this);
			} catch (Exception e) {
				handleInitException(s, e);
			}
		}

		Log.config("Services:" + localList, "services");
	}

	public void startServices() {
		// Called first, before any service lists are snapshotted.
		FetchService.get();

		// Snapshots so services added during start do not disturb iteration.
		ArrayList<EyeService> localList;
		ArrayList<EyeService> globalList;
		synchronized (services) {
			localList = new ArrayList<EyeService>(services.getMap().values());
		}
		synchronized (globalServices) {
			globalList = new ArrayList<EyeService>(globalServices.getMap().values());
		}
		// Lazy services are started in the first pass, eager ones in the second.
		startLazyOrEager(localList, globalList, true);
		startLazyOrEager(localList, globalList, false);
	}

	public void waitForInits() {
		// by default, only wait for global services.
		for (EyeService s : globalServices)
			s.ready();
		if (WAIT_FOR_LOCAL_INITS) {
			for (EyeService s : services) {
				s.ready();
				System.out.println(s.getName() + " is ready");
			}
		}
		Log.info("Waiting for inits to finish");
	}

	protected Interupt doAdminReport(Throwable e) {
		if (e instanceof Interupt)
			return (Interupt) e;
		else {
			Log.warning(e);
			return new Interupt(e);
		}
	}

	protected boolean doAssertNotUIThread() {
		return true;
	}

	protected void doAssignToSlaveThread() {
		// Binds this env to the current pool thread so get() works inside submitted work.
		contextHolder.set(this);
		assert getServiceEnv() != null;
	}

	protected abstract void doNextWaitCheck();

	protected void doReport(Throwable e) {
		Log.warning(e);
	}

	protected int doScale(int i) {
		return i;
	}

	protected boolean isRunningUI() {
		return false;
	}

	protected void setHash(ServiceTask task) {
		// by default do nothing
	}

	/**
	 * Local entries shadow global ones with the same name.
	 */
	private <TService extends EyeService> TService getService(String name) {
		EyeService s = services.get(name);
		if (s == null)
			s = globalServices.get(name);
		return (TService) s;
	}

	/**
	 * can be used for RPC/web services (where this is not associated with a
	 * thread)
	 */
	public static Callable<ServiceEnv> getter;
	private static ThreadLocal<ServiceEnv> contextHolder = new ThreadLocal<ServiceEnv>();
	public static boolean ALL_REPORTED_EXCEPTIONS_FATAL = false;

	protected TypedMap<EyeService> services = new TypedMap<EyeService>();

	public final StopWatch serviceWatch = new StopWatch("Services", true);

	private boolean closed;

	/**
	 * Set by ServiceUtil.suppressNextWaitCheck; checkWait never clears it, so once set every later
	 * check is skipped.
	 */
	boolean suppressNextWaitCheck;

}
