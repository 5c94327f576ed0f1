/*
 * Configures a batch client job that pairs a ScreenerCollector as its collector with a
 * CaptureExtractor as its extractor; setup adds nothing to the parent's.
 */
package eye.client.batch.capture;

import eye.client.batch.ClientJob;
import eye.client.batch.Collector;
import eye.client.batch.Extractor;
import eye.client.batch.ScreenerCollector;

public class CaptureClientJob extends ClientJob {



	@Override
	public Collector createCollector() {
		return new ScreenerCollector();
	}



	@Override
	protected void setup() {
		super.setup();

	}



	@Override
	public Extractor createExtractor() {
		return new CaptureExtractor();
	}



}
