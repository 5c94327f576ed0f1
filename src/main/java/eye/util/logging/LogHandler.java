package eye.util.logging;

/**
 * Receives every event that Log lets through.
 */
public interface LogHandler {
	/**
	 * Runs on the thread that called Log, before that call returns.
	 */
	void onLog(LogEvent event);
}
