package eye.swing;

/**
 * A worker for the current page that starts as soon as it is made: doInBackground runs off the
 * event thread, then done on it, unless the page changed meanwhile.
 */
public abstract class PageWorker extends EyeWorker {

	public PageWorker() {
		// The worker registers with the page only when a page view exists. It starts at once, from
		// this constructor.
		registerAsWorker = S.root != null;
		execute();
	}

	@Override
	protected void done() {
	}
}
