package eye.client.batch.loadtest;

import eye.client.batch.ClientJob;
import eye.client.batch.Collector;
import eye.client.batch.Extractor;
import eye.client.batch.ScreenerCollector;
import eye.service.ServiceEnv;
import eye.util.logging.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Load test: for each collected screener, LoadTestExtractor queues repeated timed backtest
 * requests on exec, which runs them side by side. The job ends once all queued runs are done.
 */
public class LoadTestClientJob extends ClientJob {

	/**
	 * as many runs at a time as the connection pool serves one server
	 */
	private static final int RUNS_AT_ONCE = 10;

	/**
	 * runs each request in the environment of the thread that queued it
	 */
	public static ExecutorService exec;

	@Override
	public Collector createCollector() {
		return new ScreenerCollector();
	}

	@Override
	public Extractor createExtractor() {
		return new LoadTestExtractor();
	}

	/**
	 * The collector is empty, but runs may still be queued: wait for them before the summary.
	 */
	@Override
	protected void done() {
		// Takes no new runs; runs already queued still finish.
		exec.shutdown();
		// The wait is on its own thread so done() returns at once. super.done() follows once all
		// runs end, a day passes, or the wait is interrupted.
		new Thread(() -> {
			try {
				exec.awaitTermination(1, TimeUnit.DAYS);
			} catch (InterruptedException e) {
				Log.warning(e);
			}
			super.done();
		}, "load test").start();
	}

	@Override
	protected void setup() {
		super.setup();
		// Ten threads that never end while the pool is open, with an unbounded queue; any number
		// of runs can be queued.
		exec = new ThreadPoolExecutor(RUNS_AT_ONCE, RUNS_AT_ONCE, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>()) {
			@Override
			public void execute(final Runnable run) {
				// The environment is taken on the queuing thread, since the pool's threads don't
				// otherwise have it.
				final ServiceEnv env = ServiceEnv.get();
				super.execute(() -> {
					ServiceEnv.setEnv(env);
					try {
						run.run();
					} catch (Throwable e) {
						Log.severe(e);
					}
				});
			}
		};
	}
}
