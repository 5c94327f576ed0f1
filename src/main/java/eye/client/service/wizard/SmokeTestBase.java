/*
 * Base for smoke-test wizards whose steps come from a document address that each subclass
 * supplies. launch readies the service in a background worker if needed, then opens its dialog.
 * init loads the steps and restores the last index stored under a per-class system key, and
 * setIndex writes each change back under that key.
 */
package eye.client.service.wizard;

import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.swing.EyeWorker;
import eye.util.StringUtil;

public abstract class SmokeTestBase extends WizardBase {

	public static SmokeTestBase get() {
		return ServiceUtil.requireService(SmokeTestBase.class);
	}

	public static void launch(
		final Class<? extends SmokeTestBase> clazz) {
		if (ServiceUtil.isReady(clazz)) {
			ServiceUtil.requireService(clazz).openDialog();
		} else {
			new EyeWorker() {
				@Override
				protected void doInBackground() {
					ServiceUtil.requireService(clazz).ready();
				}

				@Override
				protected void done() {
					ServiceUtil.requireService(clazz).openDialog();
				}

			}.execute();
		}
	}

	public SmokeTestBase() {
		globalService = true;
	}

	protected String getIndexKey() {
		// For example, UISmokeTestService uses the key UISmokeTestServiceIndex.
		return getClass().getSimpleName() + "Index";
	}

	protected abstract String getSourceUrl();

	@Override
	protected void init() {
		super.init();
		sourceUrl = getSourceUrl();
		setupData(getHtmlUrlFromSource(sourceUrl));
		String key = getIndexKey();
		String val = getSystemKey(key);
		if (StringUtil.hasContent(val)) {
			index = Integer.parseInt(val);
		}
		// A stored index past the end (for example 7 with 5 steps), or one of 0, restarts at step
		// 0 with a report.
		if (index >= data.size() || index <= 0) {
			ServiceEnv.report("Starting Smoketest over again");
			index = 0;
		}
	}

	@Override
	protected void setIndex(int ix) {
		super.setIndex(ix);
		String key = getIndexKey();
		setSystemKey(key, ix + "");
	}

}
