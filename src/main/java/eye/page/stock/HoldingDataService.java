package eye.page.stock;

import eye.vodel.page.Env;

/**
 * Data service of the home page: the user's holding, served under HoldingControl/.
 */
public class HoldingDataService extends EditorDataService<HoldingPage> {

	/**
	 * The home page belongs to the account and cannot be deleted.
	 */
	@Override
	public void delete() {
		// Only reports to the user: nothing is deleted and no exception is thrown.
		Env.getRenderingService().report("Your home page cannot be deleted");
	}
}
