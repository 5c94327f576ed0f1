package eye.util.logging;

/**
 * Turns a LogEvent into text.
 */
public class LogFormatter {
	/** the level and the message: "WARNING Could not connect" */
	public static LogFormatter TEXT = new LogFormatter();

	public String format(LogEvent event) {
		// getName gives the level's non-localized name, such as "WARNING".
		return event.getLevel().getName() + " " + event.getMessage();
	}
}
