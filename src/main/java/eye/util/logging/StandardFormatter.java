/*
 * Formats a java.util.logging record as an entry that starts after two line breaks. The entry has
 * a header with the timestamp, service-environment fields, the level and an optional tag, then the
 * message and, where relevant, a stack trace. If building the header fails, the error's stack
 * trace goes into the entry and the message is still written. Any failure beyond that is printed
 * to standard error, and a fixed placeholder string is returned instead of the exception
 * propagating.
 */
package eye.util.logging;

import eye.service.ServiceEnv;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.UserException;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class StandardFormatter extends Formatter {
	/**
	 * Appended directly after the level field with no separator, so it must carry its own leading
	 * space if one is wanted.
	 */
	private String tag;

	public StandardFormatter() {
	}

	public StandardFormatter(String tag) {
		this.tag = tag;
	}

	@Override
	public String format(LogRecord record) {
		try {
			StringBuilder buf = new StringBuilder();
			ServiceEnv serviceEnv = null;
			try {
				// The environment lookup sits inside the inner try, so a failure here still leaves
				// the message and throwable to be logged.
				serviceEnv = ServiceEnv.get();
				buf.append("\n\n");
				buf.append(DateUtil.splunkLoggingFormat.format(record
						.getMillis()));
				buf.append(" ");
				if (serviceEnv != null) {
					serviceEnv.addToLog(buf);
				}
				buf.append(" level=" + record.getLevel().getName());
				if (tag != null) {
					buf.append(tag);
				}
			} catch (Throwable t) {
				// go ahead and log anyway. Just note an issue occurred
				buf.append("\n");
				buf.append(ExceptionUtil.toStringWithStackTrace(t));
				buf.append("\n");
			}
			// Runs whether or not the header step failed, so the entry keeps its message and
			// exception either way.
			emitMessageAndThrowable(record, buf);
			return buf.toString();
		} catch (Throwable t) {
			// Last resort: the formatting failure goes to standard error, and the logging
			// framework still receives a string.
			t.printStackTrace(System.err);
			return "error writing log";
		}
	}

	public void emitMessageAndThrowable(LogRecord record, StringBuilder buffer) {
		String msg = record.getMessage();
		if (msg != null) {
			int i = msg.indexOf("=");
			int ret = msg.indexOf("\n");
			// key=value messages stay on the header line
			if (i == -1 || i > ret) {
				buffer.append("\n");
			} else {
				buffer.append(" ");
			}
			buffer.append(msg);
		}
		// A UserException with no cause gets no stack trace and shows only through its message.
		// Any other throwable, or a UserException that wraps a cause, is printed in full.
		if (record.getThrown() != null) {
			if (!(record.getThrown() instanceof UserException)
					|| record.getThrown().getCause() != null) {
				buffer.append(ExceptionUtil.toStringWithStackTrace(record
						.getThrown()));
			}
		}
	}
}
