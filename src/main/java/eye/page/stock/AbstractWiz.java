package eye.page.stock;

import eye.swing.PageView;
import eye.vodel.page.Env;

/**
 * Runs the page's wizard on its view; subclasses do the steps for each EqWizard.
 */
public abstract class AbstractWiz<V extends PageView> {
	public V view;
	public EqWizard wiz;

	public void activate(V view, EqWizard wiz) {
		this.view = view;
		this.wiz = wiz;
		// The fields are set before activate runs, so subclasses can use view and wiz there.
		activate();
	}

	protected abstract void activate();

	/**
	 * The user left the wizard: the page goes on without it.
	 */
	protected void cancelWizard() {
		((HasAccountPage) Env.getPage()).wizard = null;
		// The page's wizard is cleared first, so afterWizard sees a page without one.
		view.afterWizard();
	}
}
