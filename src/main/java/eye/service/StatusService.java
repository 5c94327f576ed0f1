package eye.service;

import com.google.common.base.Stopwatch;

import eye.transfer.EyeRecord;
import eye.util.logging.Log;

import java.util.concurrent.TimeUnit;

/**
 * Tracks whether the server reports itself as slow or overloaded.
 */
public abstract class StatusService extends EyeService {

	public StatusService() {
		// Marked global so one status checker is shared across envs.
		globalService = true;
	}

	/**
	 * This is longer term checking for the client connection to deal with slow
	 * servers (really, when a server will be replaced)
	 */
	public boolean checkForSlowServer() {
		doCheckForSlowServer();
		return isSlow;
	}

	/**
	 * checks if the server status has changed
	 * 
	 */
	public synchronized void doCheckForSlowServer() {
		// Calls isCheckNeeded, which stops the watch once it returns true, so repeated calls
		// cannot queue a second check.
		if (!isCheckNeeded())
			return;

		ServiceEnv.submit(new Runnable() {

			@Override
			public void run() {

				try {
					EyeRecord serviceStatus = getServiceStatus();
					processServerStatus(serviceStatus);
				} catch (Throwable e) {
					Log.warning(e);
					isSlow = true;
				} finally {
					// Restarting the watch in finally opens the next 60 second window even when
					// the check fails.
					checkWatch.reset().start();
				}
			}

		});
	}

	/**
	 * if a server is too loaded, it starts slowing down. If the server is too
	 * slow, we just pause here until things get better.
	 * 
	 * @param backgroundTask
	 *            : a runnable to call before and after each 30s pause
	 */
	public void suspendThreadIfSlow(Runnable backgroundTask) {
		ServiceUtil.checkWait();

		boolean suspend = checkForSlowServer();
		if (suspend) {
			Log.info("Suspending due to slow server");
			// Re-checks every 30 s; the flag clears once a later status check reports normal load.
			while (suspend) {
				try {
					if (backgroundTask != null)
						backgroundTask.run();

					final int thirtySeconds = 30 * 1000;
					Thread.sleep(thirtySeconds);

					if (backgroundTask != null)
						backgroundTask.run();

					suspend = checkForSlowServer();
				} catch (Throwable e) {
					Log.warning(e);
					return;
				}
			}
			Log.info("Resuming now");
		}
	}

	abstract protected EyeRecord getServiceStatus();

	@Override
	protected void init() {
		// do nothing
	}

	protected void processServerStatus(EyeRecord status) {
		// retrieve via field names
		Double requireDouble = status.requireDouble("cpu_usage");
		// CPU usage above 75 marks the server slow; a missing field makes requireDouble fail and
		// the caller marks it slow.
		boolean slow = requireDouble > 75;

		Boolean onSlowServer = status.getBoolean("is_slow");
		isSlow = slow || Boolean.TRUE.equals(onSlowServer);
	}

	/**
	 * true on the first call, and afterwards once more than 60 seconds have
	 * passed since the last status check finished
	 * 
	 * @return
	 */
	private boolean isCheckNeeded() {
		if (checkWatch == null) {
			checkWatch = Stopwatch.createUnstarted();
			return true;
		}
		// A stopped watch means a check is in flight, so no new check is needed.
		if (!checkWatch.isRunning())
			return false;

		// otherwise, we're available to refresh
		if (checkWatch.elapsed(TimeUnit.SECONDS) > 60) {
			checkWatch.stop();
			return true;
		}
		return false;
	}

	/**
	 * set when the server reports high load or the status check fails
	 */
	private boolean isSlow;

	private Stopwatch checkWatch;
}
