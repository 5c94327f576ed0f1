package eye.client.service.wizard;

import eye.client.connection.ClientConnectionService;

/**
 * The data smoke test: the steps of its document (numbered lists under headings, as for the UI
 * smoke test) are walked through one at a time. The setting smoketest.data.url names the document
 * (a link ending in /edit); by default it is served by the program's server.
 */
public class DataSmokeTestService extends SmokeTestBase {

	@Override
	protected String getSourceUrl() {
		// The smoketest.data.url system property replaces the default. The default appends to
		// PLAY_URL, so that URL must end in a slash.
		return System.getProperty("smoketest.data.url",
				ClientConnectionService.PLAY_URL + "docs/data-smoke-test/edit");
	}

}
