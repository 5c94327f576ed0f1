/*
 * Writes each log event to the given print stream as its category, a colon and the text-formatted
 * event, then prints the throwable's stack trace if one is attached.
 */
package eye.util.logging.handler;

import eye.util.logging.LogEvent;
import eye.util.logging.LogFormatter;
import eye.util.logging.LogHandler;

import java.io.PrintStream;

public class PrintStreamLogHandler implements LogHandler{

	private final PrintStream stream;

	public PrintStreamLogHandler(PrintStream stream) {
		this.stream = stream;
	}

	public void onLog(LogEvent event) {
		stream.println(event.getCategory() + ":" + LogFormatter.TEXT.format(event));
		if (event.getThrown() != null) {
			event.getThrown().printStackTrace(stream);
		}
	}
}
