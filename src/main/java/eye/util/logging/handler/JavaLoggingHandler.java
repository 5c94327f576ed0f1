/*
 * Forwards each log event's level, message and throwable to the java.util.logging logger named
 * "eye".
 */
package eye.util.logging.handler;

import eye.util.logging.LogEvent;
import eye.util.logging.LogHandler;

import java.util.logging.Logger;

public class JavaLoggingHandler implements LogHandler {

	private final Logger eye = Logger.getLogger("eye");

	public void onLog(LogEvent event) {
		eye.log(event.getLevel(), event.getMessage(), event.getThrown());
	}


}
