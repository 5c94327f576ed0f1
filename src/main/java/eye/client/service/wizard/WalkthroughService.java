/*
 * Opens a wizard dialog for a walkthrough link, first checking the link and reusing the loaded
 * steps when it maps to the current URL; otherwise a background worker clears earlier steps, loads
 * new ones and opens the dialog when done.
 */
package eye.client.service.wizard;

import eye.service.ServiceUtil;
import eye.swing.PageWorker;
import eye.util.UserException;

/**
 * Wizard loaded from a walkthrough link to a Google document.
 */
public class WalkthroughService extends WizardBase {

	private boolean isDataLoaded;

	public static WalkthroughService get() {
		return ServiceUtil.requireService(
				WalkthroughService.class);
	}

	public void handleWalkthroughUrl(String url) {
		String newUrl = url.replace("walkthrough.","");
		if (!newUrl.endsWith("/edit")) {
			throw new UserException("Sorry, your walkthrough link " + newUrl + " is not correct", false);
		}
		
		String cachedUrl = getHtmlUrlFromSource(newUrl);
		if (cachedUrl.equals(this.url)) {
			// A match before any load has finished returns without opening a dialog or starting a
			// second load.
			if (isDataLoaded) {
				openDialog();				
			}
			return;
		}
		
		isDataLoaded = false;
		new PageWorker() {
			@Override
			protected void doInBackground() {
				// the steps of another walkthrough replace those loaded before
				data.clear();
				index = 0;
				setupData(cachedUrl);
				sourceUrl = newUrl;
			};

			@Override
			protected void done() {
				isDataLoaded = true;
				openDialog();
			}

			@Override
			protected void handleThrowable(Throwable e) {
				super.handleThrowable(e);
				// Clearing url lets a later request for the same link retry the load instead of
				// returning early.
				WalkthroughService.this.url = null;
			};

		};
	}


	@Override
	protected int getDialogHeight() {
		return 300;
	}

}
