package eye.util.logging;

import eye.util.FileUtil;
import eye.util.logging.handler.JavaLoggingHandler;

import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * Sets up the java.util.logging logger "eye" that Log writes to once configure has run: its
 * handlers write the log files (and the console when PRINT_LOG_TO_CONSOLE is set).
 */
public class LogConfig {
	public static boolean PRINT_LOG_TO_CONSOLE = true;
	/** the time stamp of formatters that write one */
	public static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/** the file the newest records are written to */
	public static String loggingFileName;
	public static Logger eye;

	/**
	 * A single instance, so configure can remove it before adding it again and never registers it
	 * twice.
	 */
	private static final LogHandler JAVA_LOGGING = new JavaLoggingHandler();

	/**
	 * Adds a handler to the "eye" logger.
	 */
	public static void addHandler(StreamHandler handler) {
		// Fails with NullPointerException until standardSetup has set eye.
		eye.addHandler(handler);
	}

	/**
	 * Resets the "eye" logger: its old handlers are removed (file handlers closed; console
	 * streams stay open), it takes every record that Log lets
	 * through, and it prints them to the console, with the given formatter, when
	 * PRINT_LOG_TO_CONSOLE is set.
	 */
	public static Logger commonSetup(StandardFormatter formatter) {
		Logger logger = Logger.getLogger("eye");
		for (Handler h : logger.getHandlers()) {
			// Closing a file handler releases its file and lock; System.out must stay open.
			if (h instanceof FileHandler) {
				h.close();
			}
			logger.removeHandler(h);
		}
		// Log filters by category before records get here, so the logger lets every level through.
		logger.setLevel(Level.ALL);
		// Keeps records from also reaching the root logger's console handler.
		logger.setUseParentHandlers(false);
		if (PRINT_LOG_TO_CONSOLE) {
			logger.addHandler(new FlushingHandler(System.out, formatter));
		}
		return logger;
	}

	/**
	 * Log's events go to the "eye" logger from now on, instead of to System.err.
	 */
	public static void configure() {
		Log.removeHandler(Log.STARTUP);
		// Removing it first keeps repeated configure calls from adding JAVA_LOGGING twice.
		Log.removeHandler(JAVA_LOGGING);
		Log.addHandler(JAVA_LOGGING);
	}

	public static void standardSetup(String dir) {
		standardSetup(dir, new StandardFormatter());
	}

	/**
	 * Logs of a batch or test run: the files "eye.0.log" (newest) to "eye.19.log" in dir.
	 */
	public static synchronized void standardSetup(String dir, StandardFormatter formatter) {
		try {
			Log.loggingDir = FileUtil.ensureDir(dir);
			eye = commonSetup(formatter);
			// Generation 0 of the pattern below, the file written to now.
			loggingFileName = dir + "/eye.0.log";
			// At most 20 files of about 1,000,000 bytes each, so roughly 20 MB in all; %g is the
			// generation.
			FileHandler files = new FileHandler(dir + "/eye.%g.log", 1000000, 20);
			files.setFormatter(formatter);
			eye.addHandler(files);
			configure();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write logs to " + dir, e);
		}
	}

	/**
	 * Flushes each record, so that console lines appear at once.
	 */
	private static class FlushingHandler extends StreamHandler {
		FlushingHandler(PrintStream out, Formatter formatter) {
			super(out, formatter);
			// StreamHandler defaults to INFO; ALL keeps FINE and CONFIG records from being dropped
			// here.
			setLevel(Level.ALL);
		}

		@Override
		public synchronized void publish(LogRecord record) {
			super.publish(record);
			flush();
		}
	}
}
