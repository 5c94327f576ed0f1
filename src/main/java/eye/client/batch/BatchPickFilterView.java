package eye.client.batch;

import eye.swing.pick.PickFilterView;

/**
 * View of the batch page: once the page is rendered, the running job starts its work.
 */
public class BatchPickFilterView extends PickFilterView<BatchPickFilterPage> {

	@Override
	protected void doAfterRender() {
		// The page is rendered first, so the job's work starts on a finished page.
		super.doAfterRender();
		ClientJob.instance.doAfterPageLoad();
	}

	/**
	 * No one is there to name the batch's new page: it opens the screeners the job works on.
	 */
	@Override
	protected void doWizard() {
	}
}
