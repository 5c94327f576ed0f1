package eye.client.connection;

import eye.transfer.EyeRecord;

/**
 * Receives a server reply that was asked for in the background. The asker stores the reply in
 * response, then either runs this on the rendering thread (useDispatchThread) or calls onComplete
 * directly.
 */
public abstract class ClientResponse implements Runnable {

	public EyeRecord response;

	public abstract void onComplete(EyeRecord record);

	/**
	 * Override to have onComplete called on the rendering thread, e.g. to touch widgets.
	 */
	public boolean useDispatchThread() {
		return false;
	}

	@Override
	public void run() {
		// Whatever response holds when this runs, null included, is passed to onComplete.
		onComplete(response);
	}
}
