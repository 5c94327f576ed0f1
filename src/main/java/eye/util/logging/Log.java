package eye.util.logging;

import eye.util.FileUtil;
import eye.util.UtilException;
import eye.util.logging.handler.PrintStreamLogHandler;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * The program's logging. A message has a level and a category ("server", "focus", "drag" ...; the
 * general category "eye" when none is given). It goes, as a LogEvent, to every LogHandler when its
 * level is at least the level of its category: INFO unless setLevel gave the category another.
 * Until LogConfig sets up the log files, events are printed to System.err.
 */
public class Log {
	static final String GENERAL = "eye";
	/**
	 * Prints events until LogConfig.configure removes it; shared so both classes refer to the same
	 * instance.
	 */
	static final LogHandler STARTUP = new PrintStreamLogHandler(System.err);

	/** where the log files are, and where save writes */
	public static File loggingDir;

	/**
	 * A concurrent map, as levels may be set while other threads log.
	 */
	private static final Map<String, Level> levels = new ConcurrentHashMap<>();
	/**
	 * Copy-on-write, so adding or removing a handler while a message is logged does not disturb
	 * that loop.
	 */
	private static final List<LogHandler> handlers = new CopyOnWriteArrayList<>(new LogHandler[] { STARTUP });

	public static void addHandler(LogHandler handler) {
		handlers.add(handler);
	}

	public static void removeHandler(LogHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * Sets the level of the category named by the class's simple name (a service's category).
	 */
	public static void setLevel(Class<?> c, Level level) {
		// Simple names are not unique: two classes with the same simple name share one level.
		levels.put(c.getSimpleName(), level);
	}

	public static boolean isConfig(String category) {
		return isLoggable(Level.CONFIG, category);
	}

	public static boolean isFine(String category) {
		return isLoggable(Level.FINE, category);
	}

	public static boolean isInfo(String category) {
		return isLoggable(Level.INFO, category);
	}

	public static void config(String message, String category) {
		log(Level.CONFIG, category, message, null);
	}

	public static void config(String message, Throwable t, String category) {
		log(Level.CONFIG, category, message, t);
	}

	public static void config(Throwable t, String category) {
		// t.getMessage() may be null; the throwable itself is still passed on.
		log(Level.CONFIG, category, t.getMessage(), t);
	}

	public static void fine(String message, String category) {
		log(Level.FINE, category, message, null);
	}

	/**
	 * The message is only built when the category logs FINE.
	 */
	public static void fine(Supplier<String> message, String category) {
		if (isFine(category)) {
			fine(message.get(), category);
		}
	}

	public static void info(String message) {
		log(Level.INFO, null, message, null);
	}

	public static void info(String message, String category) {
		log(Level.INFO, category, message, null);
	}

	public static void info(Throwable t) {
		log(Level.INFO, null, t.getMessage(), t);
	}

	public static void info(Throwable t, String category) {
		log(Level.INFO, category, t.getMessage(), t);
	}

	/**
	 * A throwable is logged with its stack trace, anything else as text.
	 */
	public static void warning(Object o) {
		if (o instanceof Throwable) {
			log(Level.WARNING, null, ((Throwable) o).getMessage(), (Throwable) o);
		} else {
			// String.valueOf makes a null argument the text "null" instead of throwing.
			log(Level.WARNING, null, String.valueOf(o), null);
		}
	}

	public static void warning(String message, String category) {
		log(Level.WARNING, category, message, null);
	}

	public static void warning(String message, Throwable t) {
		log(Level.WARNING, null, message, t);
	}

	public static void severe(String message) {
		log(Level.SEVERE, null, message, null);
	}

	public static void severe(String message, String category) {
		log(Level.SEVERE, category, message, null);
	}

	public static void severe(String message, Throwable t) {
		log(Level.SEVERE, null, message, t);
	}

	public static void severe(Throwable t) {
		log(Level.SEVERE, null, t.getMessage(), t);
	}

	/**
	 * Logs a failure the program cannot go on from; "throw Log.fatal(..)" then ends the operation.
	 */
	public static RuntimeException fatal(String message) {
		// Logged here, before the caller throws, so the failure is recorded even if the exception
		// is caught later.
		severe(message);
		return new UtilException(message);
	}

	public static RuntimeException fatal(String message, Throwable t) {
		severe(message, t);
		return new UtilException(message, t);
	}

	/**
	 * Unlike the other fatal methods, it returns nothing to throw, so the caller goes on.
	 */
	public static void fatal(Throwable t) {
		severe(t);
	}

	/**
	 * Logs as severe; with assertions on (development and tests) it also throws an AssertionError.
	 */
	public static void fatalInAssert(String message) {
		severe(message);
		// With assertions off, only the severe message is logged and execution goes on.
		assert false : message;
	}

	public static void fatalInAssert(Throwable t) {
		severe(t);
		assert false : t;
	}

	/**
	 * For what should not happen but can be lived with: a warning, and an AssertionError when
	 * assertions are on.
	 */
	public static void maybeAssert(String message) {
		warning(message);
		// With assertions off, this is only a warning.
		assert false : message;
	}

	/**
	 * Writes the text to a file of that name in the logging directory (the temporary directory
	 * before there is one) and returns the file's path.
	 */
	public static String save(String fileName, String content, String category) {
		// Lets save work before LogConfig has set loggingDir.
		File file = new File(loggingDir != null ? loggingDir : new File(System.getProperty("java.io.tmpdir")), fileName);
		FileUtil.save(file, content);
		config("Saved " + file.getAbsolutePath(), category);
		return file.getAbsolutePath();
	}

	private static boolean isLoggable(Level level, String category) {
		// A null category counts as GENERAL, so Log.info(message) obeys the level set for "eye".
		Level min = levels.get(category == null ? GENERAL : category);
		// For example, with FINE (500) set for "focus", FINE and INFO (800) pass but FINEST (300)
		// does not.
		return level.intValue() >= (min == null ? Level.INFO : min).intValue();
	}

	private static void log(Level level, String category, String message, Throwable t) {
		if (isLoggable(level, category)) {
			// The event carries GENERAL instead of null, so handlers always get a category.
			LogEvent event = new LogEvent(level, category == null ? GENERAL : category, message, t);
			for (LogHandler handler : handlers) {
				handler.onLog(event);
			}
		}
	}
}
