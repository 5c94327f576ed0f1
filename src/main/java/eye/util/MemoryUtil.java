/*
 * Reports and manages JVM heap use. A daemon timer can log a report periodically, gcIfFull forces
 * collections when the heap is nearly full, and memoryReport tries to make a collection happen
 * before it reads the Runtime figures.
 */
package eye.util;

import com.google.common.base.Stopwatch;

import eye.util.logging.Log;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MemoryUtil {
	private static class MemoryMonitor extends TimerTask {
		@Override
		public void run() {
			Log.info(memoryReport("\n####Memory Monitor#####\n\t", "\n\t"), "memory");
		}
	}

	public static final long FIVE_MINUTES = 300_000;

	/**
	 * Used heap in bytes, recorded at the end of the last gcIfFull call.
	 */
	static float lowwater = 0;

	private static Timer memoryTimer;

	/**
	 * Cancels any previous timer so only one monitor runs. The first report is logged immediately,
	 * then one every period milliseconds; the daemon timer does not keep the JVM alive.
	 */
	public static void addMemoryMonitor(long period) {
		if (memoryTimer != null)
			memoryTimer.cancel();
		memoryTimer = new Timer(true);
		memoryTimer.schedule(new MemoryMonitor(), 0, period);
	}

	public static void gcIfFull(float threshHold) {
		Runtime rt = Runtime.getRuntime();
		float total = (float) rt.totalMemory() / 1_000_000f;
		float used = ((float) rt.totalMemory() - rt.freeMemory()) / 1_000_000f;
		// threshHold is a fraction of the currently allocated heap. For example, 0.9 fires when
		// 950 of 1000 MB are in use, since 0.95 is above 0.9.
		if (used / total > threshHold && used > lowwater * 1.04f)
			for (int i = 0; i < 10; i++) {
				rt.gc();
				rt.runFinalization();
			}

		lowwater = (float) rt.totalMemory() - rt.freeMemory();
	}

	public static String memoryReport(String prefix) {
		// A prefix containing "<br" gets an h2 heading and also serves as the separator; any other
		// prefix is wrapped around a banner line.
		if (prefix.contains("<br"))
			return memoryReport("<h2>Memory Statistics[MB] </h2>", prefix);
		else
			return memoryReport(prefix + "#####  Memory statistics [MB] #####" + prefix, prefix);
	}

	public static String memoryReport(String prefix, String separator) {
		StringBuilder b = new StringBuilder();
		// force it to gc... does not always work
		Object obj = new Object();
		// The weakly referenced object is now unreachable, so its reference clears once a
		// collection has run. The loop keeps calling System.gc until that happens, or adds a
		// warning after 5 seconds.
		WeakReference ref = new WeakReference<>(obj);

		obj = null;
		Stopwatch s = Stopwatch.createStarted();
		while (ref.get() != null) {
			System.gc();
			if (s.elapsed(TimeUnit.SECONDS) > 5) {
				b.append(separator + "Warning:Could not get System.gc to trigger");
				break;
			}
		}
		Runtime rt = Runtime.getRuntime();
		// Figures are whole mebibytes, truncated, so 3,000,000 bytes shows as 2.
		final int MB = 1024 * 1024;
		b.append(prefix);
		b.append("Used Memory:" + (rt.totalMemory() - rt.freeMemory()) / MB);
		b.append(separator + "Free Memory:" + (rt.freeMemory() / MB));
		b.append(separator + "Max Memory:" + rt.maxMemory() / MB);
		return b.toString();
	}
}
