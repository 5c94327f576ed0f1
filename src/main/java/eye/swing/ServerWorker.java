package eye.swing;

import java.awt.Cursor;

/**
 * A worker that waits on the server for the page (see PageView.doWaitingForServer). When it ends,
 * the page no longer waits and a new update may start.
 */
public abstract class ServerWorker extends EyeWorker {

	@Override
	protected void doCleanup() {
		// Resets S.root, the view shown at cleanup time, so its next shouldStart can succeed.
		super.doCleanup();
		PageView root = S.root;
		if (root != null) {
			root.waiting = false;
			root.setCursor(Cursor.getDefaultCursor());
			root.setPreparingUpdate(false);
		}
	}

	@Override
	protected void done() {
	}
}
