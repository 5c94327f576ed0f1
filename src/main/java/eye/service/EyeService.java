package eye.service;

import eye.util.ClassUtil;
import eye.util.Interupt;
import eye.util.StopWatch;
import eye.util.TypedObject;
import eye.util.logging.Log;
import eye.vodel.page.Env;
import eye.vodel.service.RenderingService;

import java.awt.EventQueue;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.prefs.Preferences;

/**
 * A service of an environment ({@link ServiceEnv}), found there by its type name.
 * <p>
 * Starting a service runs its init as the task "init": at once on the starting thread, or, with
 * useLazyInit, as background work. {@link #ready()} waits for the latest "init" task. Work runs as
 * named {@link ServiceTask}s, one task of a name at a time under that name's {@link MyLock}; with
 * USE_ASYNC off every task runs at once on the calling thread. Pending work waits until the service
 * is ready and no update runs.
 */
public abstract class EyeService extends TypedObject {

	/**
	 * Lazy tasks run on background threads; when off, every task runs on the calling thread.
	 */
	public static boolean USE_ASYNC = true;

	/**
	 * The lock of the tasks of one name. Creating it registers it with the service. It may be
	 * released by another thread only to cancel the task holding it.
	 */
	public class MyLock {
		/** the task holding the lock */
		public volatile ServiceTask current;

		private final String name;
		/**
		 * A single fair permit, so waiting tasks get the lock in arrival order.
		 */
		private final Semaphore permit = new Semaphore(1, true);
		/**
		 * Tasks replaced by a reentrant lock(); unlock() restores them in reverse order.
		 */
		private final Deque<ServiceTask> outer = new ArrayDeque<ServiceTask>();
		private Thread owner;
		/**
		 * How many times the owner holds the lock; 0 means free.
		 */
		private int depth;

		public MyLock(String name) {
			this.name = name;
			synchronized (locks) {
				// Replaces any lock already registered under that name.
				locks.put(name, this);
			}
		}

		public boolean hasQueuedThreads() {
			return permit.hasQueuedThreads();
		}

		public synchronized boolean isLocked() {
			return depth > 0;
		}

		public synchronized boolean isLockedByCurrent() {
			return depth > 0 && owner == Thread.currentThread();
		}

		/**
		 * Waits for the lock and makes the task its holder; a thread holding it already takes it
		 * again. A thread interrupted while it waits (the work it does was cancelled) stops with
		 * an Interupt and stays interrupted.
		 */
		public void lock(ServiceTask task) throws InterruptedException {
			synchronized (this) {
				// Reentry: the owning thread does not touch the semaphore, which would block it on
				// its own permit.
				if (depth > 0 && owner == Thread.currentThread()) {
					outer.push(current);
					depth++;
					current = task;
					ran(task);
					return;
				}
			}
			try {
				// Waits outside the monitor, so unlock, which is synchronized, can run in the
				// meantime.
				permit.acquire();
			} catch (InterruptedException e) {
				// Catching cleared the interrupt flag; setting it again lets callers see the
				// cancel.
				Thread.currentThread().interrupt();
				throw new Interupt(e);
			}
			synchronized (this) {
				owner = Thread.currentThread();
				depth = 1;
				current = task;
			}
			ran(task);
		}

		@Override
		public String toString() {
			return name + " lock of " + getName() + " held by " + current;
		}

		public synchronized void unlock() {
			// Extra unlocks on a free lock are ignored, so the permit count never exceeds one.
			if (depth == 0) {
				return;
			}
			// Another thread may release the lock only while the holding task is cancelling; any
			// other foreign release is logged and ignored.
			if (owner != Thread.currentThread() && (current == null || !current.isCancelling())) {
				Log.warning(new IllegalStateException("Only the holder may release " + this));
				return;
			}
			// Inner release: the permit stays with the owner and the outer task becomes current
			// again.
			if (--depth > 0) {
				current = outer.pop();
				return;
			}
			// Only the outermost release frees the permit for the next waiter.
			owner = null;
			current = null;
			permit.release();
		}
	}

	public boolean closed;
	public boolean useLazyInit;
	public boolean globalService;
	public String catName;
	public StopWatch watch;

	private final Map<String, MyLock> locks = new HashMap<String, MyLock>();
	/** per name, the tasks submitted and not yet done, and the last task that ran */
	private final Map<String, List<ServiceTask>> submitted = new HashMap<String, List<ServiceTask>>();
	private final Map<String, ServiceTask> lastRun = new HashMap<String, ServiceTask>();
	private final List<Runnable> pending = new ArrayList<Runnable>();
	private ServiceEnv env;
	/**
	 * Volatile because isStarting and ready read it without the service's monitor.
	 */
	private volatile boolean started;
	/**
	 * Written by the thread that runs init and read by the threads waiting in ready().
	 */
	private volatile Throwable initError;

	public EyeService() {
		catName = ServiceUtil.getCat(getNamedClass());
		watch = new StopWatch(ClassUtil.getSimpleName(this), Log.isFine(catName));
	}

	/**
	 * Runs the work once the service is ready and no update runs, on the rendering thread if
	 * there is one.
	 */
	public void addPending(Runnable work) {
		boolean now;
		synchronized (pending) {
			// Checked and queued under the same monitor that runPending takes to drain the list.
			now = isReady() && !isBusy("update!");
			if (!now) {
				pending.add(work);
			}
		}
		if (now) {
			// Runs outside the monitor, so work that adds more pending work does not block on it.
			runPendingWork(work);
		}
	}

	/**
	 * Cancels the tasks of that name, running or waiting.
	 */
	public void cancel(String name) {
		for (ServiceTask task : getOpenTasks(name)) {
			// Tasks that are done or already cancelling are skipped, so each task is cancelled
			// once.
			if (!task.isDone() && !task.isCancelling()) {
				task.cancel();
			}
		}
		// a canceled update no longer holds the pending work back
		if (isReady() && !isBusy("update!")) {
			runPending();
		}
	}

	public void checkIfUIThread() {
		if (EventQueue.isDispatchThread()) {
			Log.config(getName() + " works on the event thread", "control.flow");
		}
	}

	/**
	 * Stops the tasks (except one running on this thread) and the pending work, then doClose.
	 */
	public void close() {
		if (closed) {
			return;
		}
		// Set first, so a second close returns at once and checkStatus stops tasks from here on.
		closed = true;
		List<ServiceTask> open = new ArrayList<ServiceTask>();
		// Collected under the locks monitor and cancelled outside it.
		synchronized (locks) {
			for (String name : locks.keySet()) {
				open.addAll(getOpenTasks(name));
			}
		}
		for (ServiceTask task : open) {
			MyLock lock = getLock(task);
			// A task that holds its lock on this thread is the caller of close; it is left to
			// finish.
			if (task.isDone() || task.isCancelling() || lock.current == task && lock.isLockedByCurrent()) {
				continue;
			}
			try {
				// A failing cancel is logged, and the remaining tasks are still cancelled.
				task.cancel();
			} catch (Throwable e) {
				Log.config(e, "control.flow");
			}
		}
		synchronized (pending) {
			// Pending work is dropped, not run.
			pending.clear();
		}
		try {
			// Runs even if cancels failed above; its own failure is logged, not thrown.
			doClose();
		} catch (Throwable e) {
			Log.warning(e);
		}
	}

	public void config(String message) {
		Log.config(message, catName);
	}

	public void configControl(String message) {
		Log.config(getName() + ": " + message, "control.flow");
	}

	public void fine(String message) {
		Log.fine(message, catName);
	}

	public void fineControl(String message) {
		if (Log.isFine("control.flow")) {
			Log.fine(getName() + ": " + message, "control.flow");
		}
	}

	@Override
	public String getDefaultType() {
		return ServiceUtil.getDefaultTypeName(getNamedClass());
	}

	public MyLock getLock(ServiceTask task) {
		return getLock(task.getName());
	}

	/**
	 * The lock of that name, made when first asked for.
	 */
	public MyLock getLock(String name) {
		synchronized (locks) {
			MyLock lock = locks.get(name);
			if (lock == null) {
				// The constructor registers the lock in locks; this thread already holds that
				// monitor, and monitors are reentrant.
				lock = new MyLock(name);
			}
			return lock;
		}
	}

	/**
	 * The name the service is found by in its environment.
	 */
	public String getName() {
		return getType();
	}

	public String getSystemKey(String key) {
		try {
			// A failed read gives null, as if the key had never been kept.
			return getPreferences().get(key, null);
		} catch (Exception e) {
			Log.warning("Could not read " + key, e);
			return null;
		}
	}

	/**
	 * The task of that name that runs, else the last one waiting, else the last one that ran.
	 */
	public ServiceTask getTask(String name) {
		MyLock lock;
		synchronized (locks) {
			lock = locks.get(name);
		}
		if (lock != null) {
			// A running task comes first; current is volatile and is read without the lock's
			// monitor.
			ServiceTask running = lock.current;
			if (running != null) {
				return running;
			}
		}
		synchronized (submitted) {
			List<ServiceTask> open = submitted.get(name);
			if (open != null) {
				open.removeIf(t -> t.isDone());
				if (!open.isEmpty()) {
					// The most recently submitted of the tasks still open.
					return open.get(open.size() - 1);
				}
			}
			return lastRun.get(name);
		}
	}

	public void info(String message) {
		Log.info(message, catName);
	}

	/**
	 * A critical service that cannot start stops the program.
	 */
	public boolean isCritical() {
		return true;
	}

	public boolean isGlobalService() {
		return globalService;
	}

	/**
	 * True once the latest "init" task is done, unless init failed.
	 */
	public boolean isReady() {
		if (!isStarting()) {
			return false;
		}
		ServiceTask init = getTask("init");
		// A failed init is done but never ready; ready() throws its error.
		return init != null && init.isDone() && initError == null;
	}

	/**
	 * Started and not closed.
	 */
	public boolean isStarting() {
		return started && !closed;
	}

	/**
	 * Whether the service has its data; by default once it is ready.
	 */
	public boolean isUpdated() {
		return isReady();
	}

	/**
	 * Waits until the latest "init" task is done (starting the service if needed) and returns the
	 * service.
	 * 
	 * @throws RuntimeException
	 *             the failure of init
	 */
	@SuppressWarnings("unchecked")
	public <T extends EyeService> T ready() {
		if (closed) {
			// A closed service is returned as it is, without starting or waiting.
			return (T) this;
		}
		if (!started) {
			// Starts in the environment it had, else in the current thread's.
			start(env != null ? env : ServiceEnv.get());
		}
		MyLock initLock = getLock("init");
		while (true) {
			ServiceTask init = getTask("init");
			// Stops waiting when init is done, when this thread is running init itself (waiting
			// would never end), or on close.
			if (init == null || init.isDone() || initLock.isLockedByCurrent() || closed) {
				break;
			}
			// Loops because a newer init may have been submitted meanwhile; getTask always gives
			// the latest.
			waitFor(init);
		}
		Throwable failure = initError;
		// Unchecked failures are rethrown as they are; any other failure is wrapped.
		if (failure instanceof RuntimeException) {
			throw (RuntimeException) failure;
		} else if (failure instanceof Error) {
			throw (Error) failure;
		} else if (failure != null) {
			throw new IllegalStateException(getName() + " could not start", failure);
		}
		return (T) this;
	}

	/**
	 * Reports the problem to the user.
	 * 
	 * @return an Interupt to end the work that failed
	 */
	public Interupt report(Throwable t) {
		ServiceEnv.report(t);
		return t instanceof Interupt ? (Interupt) t : new Interupt(t);
	}

	/**
	 * Runs a task of that name, in the background when asynchronous.
	 */
	public void runLazy(String name, final Runnable work) {
		new ServiceTask(this, name) {
			@Override
			protected void runTask() {
				work.run();
			}
		}.submit();
	}

	public void runPending() {
		List<Runnable> work;
		synchronized (pending) {
			// Copied and cleared under the monitor and run outside it; work added meanwhile waits
			// for the next call.
			work = new ArrayList<Runnable>(pending);
			pending.clear();
		}
		for (Runnable r : work) {
			runPendingWork(r);
		}
	}

	public void setLogLevel(Level level) {
		Log.setLevel(getNamedClass(), level);
	}

	/**
	 * Keeps the value for this service across runs of the program; null removes it.
	 */
	public void setSystemKey(String key, String value) {
		try {
			Preferences preferences = getPreferences();
			if (value == null) {
				// Preferences.put does not accept null, so null removes the key instead.
				preferences.remove(key);
			} else {
				preferences.put(key, value);
			}
			// Flushed at once so the value reaches the backing store; any failure is logged, not
			// thrown.
			preferences.flush();
		} catch (Exception e) {
			Log.warning("Could not keep " + key, e);
		}
	}

	/**
	 * Makes the locks and runs init (see the class comment); once only.
	 */
	public void start(ServiceEnv env) {
		synchronized (this) {
			// Under the service's monitor, so two threads calling start run init only once.
			if (started || closed) {
				return;
			}
			this.env = env;
			addLocks();
			// The locks exist before started is set, so code that sees started finds them.
			started = true;
		}
		// Submitted outside the monitor, so an init that runs here does not hold the service's
		// monitor.
		submitInit(!useLazyInit);
	}

	protected void addLocks() {
		// Each constructor registers itself. An override of addLocks that skips super leaves these
		// locks to be made on first getLock.
		new MyLock("init");
		new MyLock("update!");
		new MyLock("save");
	}

	protected void checkForClose() {
		if (closed) {
			throw new Interupt(getName() + " is closed");
		}
	}

	/**
	 * Called before and after a task takes its lock, and after it ran.
	 * 
	 * @throws Interupt
	 *             to stop the task
	 */
	protected void checkStatus(ServiceTask task) {
		if (closed) {
			throw new Interupt(task + " stopped as " + getName() + " is closed");
		}
	}

	protected void doClose() {
	}

	/**
	 * Runs the task now on this thread.
	 */
	protected void doSubmitEager(ServiceTask task) {
		submitted(task);
		// A task that already has a future, or any task with USE_ASYNC off, simply runs.
		if (task.myFuture != null || !USE_ASYNC) {
			task.run();
			return;
		}
		// Gives the task a future so that ready() on other threads can wait on it through waitFor.
		CompletableFuture<Object> done = new CompletableFuture<Object>();
		task.myFuture = done;
		try {
			task.run();
		} finally {
			// Completed even when the task throws, so threads waiting on it do not hang.
			done.complete(null);
		}
	}

	/**
	 * Queues the task for a background thread, which gets this thread's environment.
	 */
	protected Future doSubmitLazy(final ServiceTask task) {
		submitted(task);
		// Captured on the submitting thread; the worker takes on this environment.
		final ServiceEnv submitter = ServiceEnv.get();
		return ServiceEnv.executor.submit(new Runnable() {
			@Override
			public void run() {
				if (submitter != null) {
					submitter.doAssignToSlaveThread();
				}
				try {
					task.run();
				} finally {
					// Cleared so the pooled thread carries no environment into its next job.
					ServiceEnv.setEnv(null);
				}
			}

			@Override
			public String toString() {
				return task.toString();
			}
		});
	}

	protected abstract void init();

	protected void onThrowable(Throwable t) {
		if (t instanceof Interupt) {
			Log.config(t, "control.flow");
		} else {
			report(t);
		}
	}

	@Override
	protected String getTypeSuffix() {
		return "Service";
	}

	@SuppressWarnings("unchecked")
	private Class<? extends EyeService> getNamedClass() {
		Class<?> c = getClass();
		// An anonymous subclass is named after its superclass, so new X() {...} is found as X.
		while (c.isAnonymousClass()) {
			c = c.getSuperclass();
		}
		return (Class<? extends EyeService>) c;
	}

	private List<ServiceTask> getOpenTasks(String name) {
		List<ServiceTask> open = new ArrayList<ServiceTask>();
		ServiceTask running = getTask(name);
		if (running != null && !running.isDone()) {
			open.add(running);
		}
		synchronized (submitted) {
			List<ServiceTask> waiting = submitted.get(name);
			if (waiting != null) {
				for (ServiceTask t : waiting) {
					// Skips the running task, which is already in the list.
					if (!t.isDone() && !open.contains(t)) {
						open.add(t);
					}
				}
			}
		}
		return open;
	}

	private Preferences getPreferences() {
		// One preferences node per service name under this package's node.
		return Preferences.userNodeForPackage(EyeService.class).node(getName());
	}

	private boolean isBusy(String name) {
		ServiceTask task = getTask(name);
		return task != null && !task.isDone();
	}

	private void ran(ServiceTask task) {
		synchronized (submitted) {
			lastRun.put(task.getName(), task);
		}
	}

	private void runPendingWork(final Runnable work) {
		Runnable guarded = new Runnable() {
			@Override
			public void run() {
				try {
					// An Interupt ends the work quietly and other failures are reported; neither
					// propagates to the thread that runs the work.
					work.run();
				} catch (Interupt e) {
					Log.config(e, "control.flow");
				} catch (Throwable e) {
					ServiceEnv.report(e);
				}
			}
		};
		RenderingService rendering = Env.getRenderingService();
		// Without a live rendering service the work runs on this thread.
		if (rendering == null || rendering.closed) {
			guarded.run();
		} else {
			rendering.runOnRenderingThread(guarded, false);
		}
	}

	private void submitInit(boolean eager) {
		ServiceTask init = new ServiceTask(this, "init") {
			@Override
			protected void runTask() {
				try {
					init();
				} catch (RuntimeException | Error e) {
					// Kept before rethrowing, so isReady and ready() still see the failure after
					// the task has ended.
					initError = e;
					throw e;
				}
			}
		};
		ServiceEnv current = ServiceEnv.get();
		if (current == null) {
			current = env;
		}
		if (current != null) {
			current.setHash(init);
		}
		// An eager init's failure is handled here instead of reaching start()'s caller.
		if (eager || !USE_ASYNC) {
			try {
				doSubmitEager(init);
			} catch (Throwable e) {
				onThrowable(e);
			}
		} else {
			// The future is kept so ready() can wait for the background init.
			init.myFuture = doSubmitLazy(init);
		}
	}

	private void submitted(ServiceTask task) {
		synchronized (submitted) {
			List<ServiceTask> open = submitted.get(task.getName());
			if (open == null) {
				open = new ArrayList<ServiceTask>();
				submitted.put(task.getName(), open);
			}
			// Done tasks are pruned on each submit, so the list holds only open tasks and the new
			// one.
			open.removeIf(t -> t.isDone());
			open.add(task);
		}
	}

	private void waitFor(ServiceTask task) {
		try {
			Future future = task.myFuture;
			if (future != null) {
				try {
					future.get();
				} catch (Exception e) {
					// the task reports its own failures; only its end matters here
					if (e instanceof InterruptedException) {
						throw (InterruptedException) e;
					}
				}
			}
			// Polls in 20 ms steps while the task is not yet marked done, with or without a
			// future; ready() loops until it is.
			if (!task.isDone()) {
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			// An interrupted wait becomes an Interupt, ending the work that waited.
			throw new Interupt(e);
		}
	}
}
