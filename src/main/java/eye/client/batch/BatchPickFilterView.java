package eye.client.batch;

import eye.swing.pick.PickFilterView;

/**
 * View of the batch page: once the page is rendered, the running job starts its work.
 */
public class BatchPickFilterView extends PickFilterView<BatchPickFilterPage> {

	@Override
	protected void doAfterRender() {
		super.doAfterRender();
		ClientJob.instance.doAfterPageLoad();
	}
}
