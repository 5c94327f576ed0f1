/*
 * Fills a page's bread-crumb bar with links to three mock pages named A, B and C, plus a plain
 * "Dummy" link, and keeps that page and the links in static fields. Each mock page has a button
 * that goes forward to a new instance of the remembered page. So addMockData must run before any
 * of those buttons is clicked.
 */
package eye.data.mock;

import eye.page.museum.vis.VisualsPage;
import eye.transfer.EyeType;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.common.screen.BreadCrumbsVodel;
import eye.vodel.common.screen.ButtonVodel;
import eye.vodel.common.screen.PageLinkVodel;
import eye.vodel.common.screen.SectionVodel;
import eye.vodel.event.ClickVodelEvent;
import eye.vodel.page.PageVodel;

public class MockBreadCrumbs {

	public static PageVodel breadCrumbsPage;

	public static PageLinkVodel crumbA;
	public static PageLinkVodel crumbB;
	public static PageLinkVodel crumbC;

	public static void addMockData(PageVodel page) {
		breadCrumbsPage = page;
		BreadCrumbsVodel breads = page.crumbs;

		// Only an empty crumb bar is filled, so repeated calls add no duplicate links, and crumbA
		// to crumbC keep the links from the first fill.
		if (breads.getChildCount() == 0) {
			breads.setLabel("Bread Nav Visuals");

			crumbA = create("A");
			crumbB = create("B");
			crumbC = create("C");

			breads.add(crumbA);
			breads.add(new PageLinkVodel("Dummy"));
			breads.add(crumbB);
			breads.add(crumbC);
		}

	}

	/**
	 * For example, create("B") gives a page named B and labelled "B page", which createVodel
	 * relabels "B Current Page".
	 */
	private static PageLinkVodel create(String name) {
		MockBreadPage page = new MockBreadPage();
		page.setName(name);
		page.setLabel(name + " page");
		return new PageLinkVodel(page);
	}

	public static class MockBreadPage extends VisualsPage {

		@Override
		public EyeType getRecordType() {
			return EyeType.visuals;
		}

		@Override
		protected void createVodel() {
			String name = getName();
			setLabel(name + " Current Page");
			SectionVodel Vodel = new SectionVodel();

			PageLinkVodel backButton = new PageLinkVodel(this);
			backButton.setName(name);
			backButton.setLabel(name);

			ButtonVodel buttonA = new ButtonVodel(name
					+ " button, go back to original page");
			buttonA.addClickVodelHandler(new ClickVodelEvent.ClickVodelHandler() {

				@Override
				public void onVodelClick(ClickVodelEvent event) {
					// Returns to a new run of the page given to addMockData (going to a crumb
					// killed it); addMockData must have been called before this is clicked.
					crumbs.goForwardTo(breadCrumbsPage.newInstance());
				}
			});

			TextBoxVodel buttonB = new TextBoxVodel("stateful button");
			buttonB.setValue("Random Value", false);

			Vodel.add(buttonA);
			Vodel.add(buttonB);

			add(Vodel);
		}
	}

}
