package eye.swing;

import eye.service.EyeService;
import eye.util.charactoristic.Cancelable;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import javax.swing.SwingWorker;

/**
 * custom worker which runs doInBackground off the event thread and then done, unless the page changed or it was
 * canceled
 * 
 */
public abstract class EyeWorker implements Cancelable {

	public boolean disable = false;// set to true if you want this worker to not run at all
	/**
	 * whether or not use/don't use event thread -- very handy for exciting stack traces if set to true
	 */
	public boolean useEventThread;
	public Throwable throwable;
	public boolean canceled;
	public boolean registerAsWorker = true;
	public SwingWorker realWorker;

	/**
	 * Subclasses supply doInBackground and done; execute wires them into a SwingWorker tied to the
	 * page current at that moment.
	 */
	public EyeWorker() {
	}

	@Override
	public void cancel() {

		// Cancel is idempotent and a no-op on a disabled worker, which never created realWorker.
		if (canceled) {
			return;
		}
		if (disable) {
			return;
		}
		canceled = true;
		realWorker.cancel(true);
	}

	public void execute() {
		execute(0);
	}

	protected abstract void doInBackground();

	protected abstract void done();

	public void execute(final int wait) {
		if (disable) {
			return;
		}
		if (canceled) {
			Log.warning("How did we get to canceled?");
			return;
		}
		// Captured before starting so both phases can tell if the page changed meanwhile; a
		// mismatch skips done entirely.
		final int currentPageHash = Env.getPageHash();
		realWorker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				if (wait > 0) {
					Thread.sleep(wait);
				}
				try {
					// Checked after the optional sleep so a delayed worker still drops out when
					// the page moved on.
					if (currentPageHash != Env.getPageHash()) {
						EyeWorker.this.cancel();
						Log.config("Exiting worker due to different page hash", "control.flow");
						return null;
					}
					if (canceled) {
						return null;
					}
					EyeWorker.this.doInBackground();
				} catch (Throwable e) {
					// Only the first failure is kept; an exception after cancel is swallowed.
					if (!canceled) {
						throwable = e;
						canceled = true;
					}
				}
				return null;
			}

			@Override
			protected final void done() {
				if (currentPageHash != Env.getPageHash()) {
					Log.config("Exiting worker not on current page", "control.flow");
					canceled = true;
					return;
				}
				// Deregistered here, not on the page-change path above, so stale workers stay in
				// the list.
				if (S.root != null && S.root.workers != null && registerAsWorker) {
					S.root.workers.remove(EyeWorker.this);
				}
				// dont call done if state is bad or if there was a throwable
				if (throwable != null) {
					handleThrowable(throwable);
					return;
				}
				// Canceled without a throwable: cleanup runs but done is skipped.
				if (isCanceled()) {
					doCleanup();
					return;
				}
				try {
					EyeWorker.this.done();
					doCleanup();
				} catch (Throwable e) {
					handleThrowable(e);
				}
			}
		};
		if (registerAsWorker) {
			// Dereferences S.root.workers without the null checks done uses.
			S.root.workers.add(this);
		}
		// The synchronous branch leaves realWorker unstarted and bypasses the page-hash and
		// throwable handling.
		if (EyeService.USE_ASYNC && !useEventThread) {
			realWorker.execute();
		} else {
			doInBackground();
			done();
      doCleanup();
		}
	}

	public boolean isCanceled() {
		// Throws if execute returned early before realWorker was assigned.
		return canceled || realWorker.isCancelled();
	}

	public boolean isInProgress() {
		return !disable && !canceled && !realWorker.isCancelled() && !realWorker.isDone();

	}

  protected void doCleanup(){
  }

	/**
	 * Cleanup precedes the report; the throwable is kept so callers can inspect it afterwards.
	 */
	protected void handleThrowable(Throwable throwable) {
		doCleanup();
    Env.getRenderingService().report(throwable);
    // restuff it for later
    this.throwable = throwable;
	}

}
