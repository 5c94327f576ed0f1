/*
 * Runs a minimal job: run applies setup, logs the optional echo text, sleeps for wait milliseconds
 * and returns, so the collector and extractor factories, which return null, are never asked to
 * collect or extract.
 */
package eye.client.batch;

import eye.util.logging.Log;

import org.kohsuke.args4j.Option;

public class MockClientJob extends ClientJob {


	@Option(name="-wait", usage="how long to wait for the job to finish")
	public long wait = 1000;
	
	@Option(name="-echo", usage="Echo the next argument")
	public String echo;
	

	@Override
	public Collector createCollector() {
		return null;
	}

	@Override
	public Extractor createExtractor() {

		return null;
	}
	

	@Override
	public void run() {
		setup();
		Log.info("Started Mock Client Job with wait="+wait);
		if (echo!=null) {
			Log.info(echo);
		}
		 try {
    	Thread.sleep(wait);
    } catch (InterruptedException e) {
   	 // An interrupted sleep is only logged, and the job still reports that it finished.
   	 Log.severe(e);
    }
		Log.info("Finished Mock Client Job");
	}

}
