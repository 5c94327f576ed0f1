package eye.service;

import eye.util.Interupt;
import eye.util.NamedObject;
import eye.util.ReflectUtil;
import eye.util.logging.Log;

import java.util.concurrent.Future;

/**
 * Named unit of work run under the service's per-name lock; a name containing "!" cancels the task
 * currently holding that lock on submit.
 */
public abstract class ServiceTask extends NamedObject implements Runnable {

	public ServiceTask(EyeService s, String name) {
		eyeService = s;
		setName(name);
	}

	/**
	 * make sure the lock is still housed in the eye service
	 * 
	 * @return
	 */
	public boolean assertHasLock() {
		assert !canceled : "Why are we asking about a canceled lock of " + this;
		assert !done : "Why are we asked for a lock when we are done?";
		EyeService.MyLock lock = eyeService.getLock(getName());
		ServiceTask previous = eyeService.getTask(getName());
		if (previous == null)
			assert false : this + " should not have a null lock";
		else
			assert previous.equals(this) : previous + " should be " + this;

		assert lock.isLocked();
		assert lock.isLockedByCurrent();
		// Assertions cover ownership; the return value is true only when this task is the lock's
		// recorded holder.
		return this == lock.current;
	}

	public void cancel() {
		// startedCancel is set before the other checks so a reentrant or repeated cancel returns
		// at once.
		if (startedCancel) {
			Log.severe(new IllegalStateException("Started cancel already " + this));
			return;
		}
		startedCancel = true;
		if (canceled) {
			Log.maybeAssert("Calling cancel on already canceled task " + this);
			return;
		}
		if (done) {
			Log.maybeAssert("Calling cancel on completed task " + this);
			return;
		}

		EyeService.MyLock lock = eyeService.getLock(getName());
		// Unlocks only when this task is the holder; another owner's lock is left untouched.
		if (this == lock.current) {
			lock.unlock();
			eyeService.configControl("canceled");
		} else
			Log.warning(new IllegalStateException("How come I am not the owner of my own lock?"));

		if (myFuture != null)
			try {
				// Interrupts the running thread if the future has started.
				myFuture.cancel(true);
				eyeService.configControl("request cancelation");
			} catch (Throwable e) {
				// sometimes the fetch hasn't started yet
				Log.config(e, "control.flow");
			}
		myFuture = null;
		canceled = true;
	}

	/**
	 * 
	 * basically, the lock is there for the entire run, so unlocking is the only
	 * way to cancel an update task
	 */
	public void ensureCanceled() {
		try {
			EyeService.MyLock lock = eyeService.getLock(this);
			// Acts if any trace of an active run remains: a held lock, a recorded holder, an
			// unfinished state or a live future.
			if (lock.isLocked() || lock.current != null || !(canceled || done) || myFuture != null) {
				// If another task holds the lock, it is left alone.
				if (lock.current != null && lock.current != this) {
					Log.warning("how did we get two update tasks?");
					return;
				}
				if (canceled || done) {
					if (done) {
						Log.warning("This was done before it could be canceled.");
					} else {
						Log.warning(this + " is in weird state, should have been canceled or done");
						try {
							lock.unlock();
						} catch (Throwable e) {
							// can't unlock something not locked
						}
						myFuture = null;
						canceled = true;
					}
				} else {
					cancel();
				}
			}
		} catch (Throwable e) {
			Log.warning(e);
		}
	}

	public boolean isCancelling() {
		return canceled || startedCancel || myFuture != null && myFuture.isCancelled();
	}

	public boolean isCancelPrevious() {
		return getName().contains("!");
	}

	public boolean isDone() {
		return done || canceled;
	}

	@Override
	final public void run() {
		try {
			// occassionally tasks don't make it to the top
			// for a long time, so keep checking
			if (isCancelling()) {
				eyeService.configControl("canceled before run");
				return;
			}

			eyeService.configControl("begin  " + getName());
			begin();
			eyeService.fineControl("Start run task " + getName());

			assert assertHasLock();

			runTask();

			eyeService.fineControl("Finished run task " + getName());
			eyeService.checkStatus(this);

			assert assertHasLock();
			finishTask();
		} catch (Throwable e) {
			// A failure after finishTask or after cancel is only logged, never reported twice.
			if (done) {
				Log.warning("How did we get here with " + this, e);
				return;
			} else if (isCancelling()) {
				Log.config("We already canceled " + this, e, "control.flow");
				return;
			}

			cancel();

			// Interupt is rethrown after cancel so it keeps propagating; other errors are logged
			// and reported.
			if (e instanceof Interupt)
				throw (Interupt) e;

			Log.warning("Finished with error " + getName() + "using " + ReflectUtil.getCallingMethod(), e);
			ServiceEnv.report(e);
		}
	}

	public synchronized void submit() {
		submit(null);
	}

	/**
	 * Submits this task; with a given future or without async mode it is run
	 * eagerly, otherwise it is queued lazily.
	 * 
	 * @param future
	 */
	public void submit(Future future) {

		ServiceEnv.get().setHash(this);

		EyeService.MyLock lock = eyeService.getLock(this);
		// A "!" task cancels the current holder before it is queued or run.
		if (lock.current != null)
			if (isCancelPrevious())
				lock.current.cancel();

		// A supplied future or sync mode runs the task on this thread; errors go to onThrowable
		// instead of the caller.
		if (future != null || !EyeService.USE_ASYNC) {
			// *****************************
			// synchronous callers, just execute in this thread
			try {
				myFuture = future;
				eyeService.doSubmitEager(this);
			} catch (Throwable e) {
				eyeService.onThrowable(e);
			}
		} else {
			// *****************************
			eyeService.fineControl("Submitting task " + getName());
			myFuture = eyeService.doSubmitLazy(this);
		}
	}

	@Override
	public String toString() {
		return getName() + "." + eyeService.getClass().getSimpleName() + "(" + timestamp + ")";
	}

	protected abstract void runTask();

	/**
	 * this script begins watching the run of the update task... the task may or may not execute the update code, there
	 * are many times when it doesn't.
	 * 
	 * @throws InterruptedException
	 */
	private void begin() throws InterruptedException {
		eyeService.checkStatus(this);
		timestamp = System.currentTimeMillis();
		// Blocks until this task owns the service lock for its name.
		eyeService.getLock(this).lock(this);
		eyeService.checkStatus(this);

		assert assertHasLock();
		if (EyeService.USE_ASYNC && myFuture == null) {
			// in async mode the executor may pick up the task before
			// the submitter has stored its future
			Thread.sleep(100);
			assert myFuture != null;
		}
		assert assertHasLock();
	}

	private void finishTask() {
		assert !done;
		assert !canceled;
		done = true;

		if (Log.isConfig("control.flow")
				&& (eyeService.getLock(getName()).hasQueuedThreads() || Log.isFine("control.flow")))
			eyeService.configControl("finished task <" + this + ">");
		try {
			// make sure future task is gone before it is unlocked
			myFuture = null;
			EyeService.MyLock lock = eyeService.getLock(this);
			assert lock.current == this;
			lock.unlock();
		} catch (Throwable e) {
			ServiceEnv.adminReport(e);
			return;
		}
		// Only the "init" and "update!" tasks drain pending work on completion.
		if (getName().equals("init") || getName().equals("update!"))
			eyeService.runPending();
	}

	public int currentHash;
	long timestamp;
	final EyeService eyeService;

	/**
	 * this is the future that starts the task, it may be null, or it may be complete
	 * 
	 */
	Future myFuture;
	boolean canceled = false;
	boolean startedCancel = false;

	boolean done;
}
