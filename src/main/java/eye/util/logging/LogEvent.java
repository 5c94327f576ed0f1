package eye.util.logging;

import java.util.logging.Level;

/**
 * One message given to Log, with its level, category and throwable (which may be null).
 */
public class LogEvent {
	/**
	 * All fields are final and set once, so every handler receives the same unchanged event.
	 */
	private final Level level;
	private final String category;
	private final String message;
	private final Throwable thrown;

	public LogEvent(Level level, String category, String message, Throwable thrown) {
		this.level = level;
		this.category = category;
		this.message = message;
		this.thrown = thrown;
	}

	public String getCategory() {
		return category;
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getThrown() {
		return thrown;
	}
}
