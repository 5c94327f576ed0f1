/*
 * Measures elapsed time with System.nanoTime from a start point and from a moving mark, and writes
 * timing lines to a Logger named "eye." plus the watch name, or to standard output when the logger
 * is set to null. report checks the time since the mark against an optional threshold, formats and
 * emits the line, then moves the mark to now. reset restarts both start and mark, while start()
 * moves only the start.
 */
package eye.util;

import eye.util.logging.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * java high-resolution clock system for timed performance reports
 * 
 * <ul>
 * <li>report() takes moment to print message; reset()/start()/mark() don't
 * <li>report(,reset) also does reset()
 * <li>report(), no reset() : 'mark' is set to current
 * </ul>
 * 
 */
public class StopWatch extends NamedObject implements Cloneable {
	// *** fields
	public boolean FIND_LIVE_STOPWATCH = false;
	private long reportThreshold = 0;
	private boolean enabled = true;
	long start = System.nanoTime();
	long mark = start;
	Logger logOut;

	// *** init methods
	public StopWatch(Object obj, boolean enabled) {
		this(obj.getClass().getSimpleName());
		setEnabled(enabled);
	}

	public StopWatch(String string) {
		setName(string);
		logOut = Logger.getLogger("eye." + string);
	}

	public StopWatch(String string, boolean enabled) {
		this(string);
		setEnabled(enabled);
	}

	public static String getSeconds(long from) {
		// Formats nanoseconds as seconds with three decimals, so 1,500,000,000 ns gives "1.500".
		double secs = (System.nanoTime() - from) / 1e9;
		String string = String.format("%.3f", secs);
		return string;
	}

	public StopWatch copy() {
		// A disabled watch returns itself rather than a clone.
		if (isEnabled())
			try {
				return (StopWatch) this.clone();
			} catch (CloneNotSupportedException e) {
				throw ExceptionUtil.wrap(e);
			} else
			return this;
	}

	public long getMark() {
		// Returns nanoseconds since the mark, not seconds.
		return System.nanoTime() - mark;
	}

	public long getReportThreshold() {
		return reportThreshold;
	}

	public String getSeconds() {
		return getSeconds(mark);
	}

	public long getStart() {
		return start;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void mark() {
		mark = System.nanoTime();
	}

	public void report(String strOut) {
		report(strOut, false);
	}

	public void report(String strOut, boolean reset) {
		if (enabled) {
			// A zero threshold reports every call.
			if ((reportThreshold == 0) || (System.nanoTime() - mark) > reportThreshold) {
				// Formatting is skipped when the logger would drop INFO messages anyway.
				if ((logOut == null) || logOut.isLoggable(Level.INFO)) {
					String str2 = getSeconds(start);
					// mark equal to start means no earlier report or mark, so the mark column
					// would repeat the total.
					if (reset || mark == start) {
						strOut = StringUtil.fixedLength(//
								"---" + getName() + "---" + strOut, 50)
								+ "from start:" + str2;
					} else {
						strOut = StringUtil.fixedLength(//
								"---" + getName() + "---" + strOut, 50)//
								+ StringUtil.fixedLength("mark:" + getSeconds(mark), 50)//
								+ "started:" + str2;
					}
				}
				if (logOut != null) {
					logOut.info(strOut);
				} else {
					System.out.println(strOut);
				}
			}
			// The mark advances even when the threshold suppressed output, so the threshold
			// measures only the gap since the previous call.
			mark();
			if (reset) {
				reset();
			}
		}
	}

	public void report(String strOut, long mark_) {
		// The value must be a System.nanoTime reading for the elapsed times to make sense.
		mark = mark_;
		report(strOut, false);
	}

	public void reset() {
		start = System.nanoTime();
		mark = start;
	}

	public void setEnabled(boolean enabled) {
		if (enabled && FIND_LIVE_STOPWATCH) { // just to find
			Log.warning(new IllegalStateException(this + " should not be alive"));
		}
		this.enabled = enabled;
	}

	public void setOutput(Logger logOut) {
		this.logOut = logOut;
	}

	public void setReportThreshold(long millis) {
		// Converts milliseconds to nanoseconds, so 5 becomes 5,000,000.
		reportThreshold = millis * 1000000;
	}

	public void start() {
		start = System.nanoTime();
	}

	@Override
	protected String getTypeSuffix() {
		return "Watch";
	}
}
