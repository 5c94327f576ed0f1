/*
 * Static helpers that act on whatever ServiceEnv the current thread or the static getter supplies,
 * plus the static global-service map and executor held by ServiceEnv. Lookups go through the name
 * getDefaultTypeName derives, so a subclass and the service type it stands in for share one slot.
 * The helpers start, replace, close or clear services, reset the background executor, and stamp
 * per-id version keys so data written under another version can be dropped.
 */
package eye.service;

import eye.EyeConstants;
import eye.util.ExceptionUtil;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.TypedMap;
import eye.util.logging.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

public class ServiceUtil {

	/**
	 * TODO: this should really only be checked by the task with lock ownership.
	 * 
	 */
	public static boolean checkWait() {
		ServiceEnv env = ServiceEnv.get();
		// Once set, the flag is never cleared here, so every later check is skipped; the result is
		// true either way.
		if (env.suppressNextWaitCheck)
			return true;
		else
			env.doNextWaitCheck();
		return true;
	}

	public static void clearEnv() {
		ServiceEnv env = ServiceEnv.get();
		if (env != null)
			env.close();
		// The env is detached only after closing, and even when it was null, so this thread no
		// longer resolves to a closed env.
		ServiceEnv.setEnv(null);
	}

	public static void clearGlobalServices() {
		try {
			for (EyeService s : ServiceEnv.globalServices)
				s.close();
		} catch (Throwable e) {
			ServiceEnv.report(e);
		}
		// The map is replaced even when a close threw, because the catch only reports and then
		// falls through.
		ServiceEnv.globalServices = new TypedMap<>();
	}

	public static void clearLocalServices() {
		TypedMap<EyeService> services = ServiceEnv.get().services;
		for (EyeService s : services) {
			s.close();
		}
		services.clear();
	}

	/**
	 * Closes the service of the given type if it is open and started
	 * 
	 * @param class1
	 */
	public static void ensureClosed(Class<? extends EyeService> class1) {
		EyeService existing = ServiceEnv.get().getService(class1);
		if (existing == null || existing.closed)
			return;
		if (existing.isStarting())
			existing.close();
	}

	public static String getCat(Class<? extends EyeService> c) {
		return "services." + getDefaultTypeName(c);
	}

	/**
	 * Walks up superclasses while they end in "Service", stopping below EyeService, any
	 * PageService, or an Abstract class. For example, FooService extends BarService extends
	 * EyeService gives "BarService", so both classes resolve to one slot; a class not ending in
	 * "Service" keeps its own simple name.
	 */
	public static String getDefaultTypeName(Class<? extends EyeService> c) {
		assert c != null;
		Class<?> loop = c;
		if (loop.getName().endsWith("Service")) {

			// see if the parent is something interesting.
			// if so, recurse. Otherwise stop at the current type

			Class<?> parent;
			assert loop != null;
			do {
				parent = loop.getSuperclass();

				// keep going up parent stack
				if (parent.equals(EyeService.class))
					break;
				else if (parent.getName().endsWith("PageService"))
					break;
				else if (parent.getSimpleName().startsWith("Abstract"))
					break;
				else if (parent.getName().endsWith("Service"))
					loop = parent;
				else
					break;
			} while (true);
		}
		return loop.getSimpleName();
	}

	public static <Z extends EyeService> Z getServiceIfStarted(Class<? extends Z> s) {
		if (ServiceEnv.get() == null)
			return null;
		EyeService given = ServiceEnv.get().getService(s);
		if (given != null && given.isStarting())
			return (Z) given;
		else
			return null;
	}

	public static boolean hasEnv() {
		// The thread-local is read directly, so a missing env or a failing getter gives false
		// instead of a wrapped exception.
		if (ServiceEnv.getter == null)
			return ServiceEnv.getServiceEnv() != null;
		else
			try {
				return ServiceEnv.getter.call() != null;
			} catch (Exception e) {
				return false;
			}
	}

	public static boolean isReady(Class<? extends EyeService> s) {
		if (ServiceEnv.get() == null)
			return false;
		EyeService s2 = ServiceEnv.get().getService(s);
		if (s2 == null)
			return false;
		return s2.isReady();
	}

	public static boolean isSameVersion(EyeService s, String idOnly) {
		// Ids without this substring are always accepted as the current version.
		if (!idOnly.contains("equitieslab"))
			return true;
		// The key comes from the id's hashCode, so two ids with equal hashes share one stamp.
		String key = "v-" + idOnly.hashCode();
		String version = s.getSystemKey(key);
		if (ObjectUtil.equals(version, EyeConstants.VERSION)) {
			return true;
		} else {
			Log.info(s.getName() + " is invalidating key " + idOnly + " due to incompatable versions. \n written in:"
					+ version + " current:" + EyeConstants.VERSION);
		}
		// A missing stamp is treated as data from before stamping: it is stamped now and accepted,
		// while a different non-empty stamp returns false.
		if (StringUtil.isEmpty(version)) {
			Log.warning(idOnly + " should have been updated with a version");
			updateVersion(s, idOnly);
			return true;
		} else
			return false;
	}

	public static <T extends EyeService> T replaceService(T sub, boolean start) {
		// Only a started service is removed first, which also closes it if it is starting.
		EyeService existing = getServiceIfStarted(sub.getClass());
		if (existing != null)
			ServiceEnv.get().removeService(existing);
		ServiceEnv.get().putService(sub);
		if (start) {
			sub.useLazyInit = false;
			sub.start(ServiceEnv.get());
		}
		return sub;
	}

	public static <S extends EyeService> S reqService(Class<S> c) {
		return ServiceEnv.get().requireService(c);
	}

	public static <T extends EyeService> T requireService(Class<T> c) {
		T x = (T) ServiceEnv.get().requireService(c);
		// The shared slot can hold an instance that is not a c, for example one of a sibling type;
		// it is removed and a fresh one is required.
		if (!c.isAssignableFrom(x.getClass())) {
			Log.warning("Classpath for " + c + " has changed, need a new instance");
			ServiceEnv.get().removeService(x);
			x = ServiceEnv.get().requireService(c);
		}
		return x;
	}

	/**
	 * Something has gone wrong, so we want to stop running in
	 * progress background updates.
	 */
	public static void resetExecutor() {
		try {
			System.out.println("start shutdown of running executor tasks: ");
			// shutdownNow interrupts running work and returns the queued tasks that never started;
			// a new pool is swapped in so later submits still have an executor.
			List<Runnable> runningTasks = ServiceEnv.executor.shutdownNow();
			ServiceEnv.executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
			System.out.println(runningTasks.size() + " tasked stopped");
			for (Runnable r : runningTasks)
				System.out.println("Stopped " + r);
		} catch (Exception e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	public static void setConfig(Class<? extends EyeService> c) {
		Log.setLevel(c, Level.CONFIG);
	}

	public static void shutdownGlobalServices() {
		try {
			// Unlike clearGlobalServices, the closed services stay in the map.
			for (EyeService s : ServiceEnv.globalServices)
				s.close();
		} catch (Throwable e) {
			Log.severe(e);
		}
	}

	public static void suppressNextWaitCheck() {
		ServiceEnv.get().suppressNextWaitCheck = true;
	}

	public static void updateVersion(EyeService s, String idOnly) {
		s.setSystemKey("v-" + idOnly.hashCode(), EyeConstants.VERSION);
	}

}
