package eye.swing;

/**
 * A server worker running the given task in the background.
 */
public class RunningWorker extends ServerWorker {

	private final Runnable task;

	/**
	 * The task runs on the worker's background thread, not on the event thread.
	 */
	public RunningWorker(Runnable task) {
		this.task = task;
	}

	@Override
	protected void doInBackground() {
		task.run();
	}
}
