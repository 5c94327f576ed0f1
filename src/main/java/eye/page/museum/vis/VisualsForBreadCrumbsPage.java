/*
 * Breadcrumb demo page: it adds mock crumb data to itself, relabels the crumb bar and adds an
 * instruction text box.
 */
package eye.page.museum.vis;

import eye.data.mock.MockBreadCrumbs;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.page.PageVodel;

public class VisualsForBreadCrumbsPage  extends VisualsPage {

	@Override
	protected void createVodel() {
		MockBreadCrumbs.addMockData(this);
		crumbs.setLabel("Bread Nav Visuals");
		add(new TextBoxVodel("clickBreadcrumbs", "Click on breadcrumbs"));
	}

	@Override
	protected void doConfigure() {
		// UI-only mode is set before the superclass configuration runs.
		mode = PageVodel.Mode.uiOnly;
		super.doConfigure();

	}

}
