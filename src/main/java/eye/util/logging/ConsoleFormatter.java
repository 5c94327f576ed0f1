package eye.util.logging;

import eye.util.ExceptionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record for a console: time, level, the tag (such as " job=name"), the message, then
 * any stack trace.
 */
public class ConsoleFormatter extends Formatter {
	private final String tag;
	private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");

	public ConsoleFormatter(String tag) {
		this.tag = tag;
	}

	/**
	 * Synchronized because SimpleDateFormat keeps state and must not be used by two threads at
	 * once.
	 */
	@Override
	public synchronized String format(LogRecord record) {
		StringBuilder b = new StringBuilder();
		b.append(time.format(new Date(record.getMillis()))).append(' ').append(record.getLevel().getName());
		// The tag follows the level with no space added, so it brings its own: "12:03:05 INFO
		// job=name: text".
		b.append(tag).append(": ").append(record.getMessage()).append('\n');
		if (record.getThrown() != null) {
			b.append(ExceptionUtil.toStringWithStackTrace(record.getThrown()));
		}
		return b.toString();
	}
}
