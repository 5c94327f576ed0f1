/*
 * Base for the demo pages: each is named after its class, labelled with that name minus the
 * VisualsFor prefix, and reports the visuals record type.
 */
package eye.page.museum.vis;

import eye.page.SwingPage;
import eye.transfer.EyeType;
import eye.vodel.page.PageVodel;

public abstract class VisualsPage extends SwingPage {

	/**
	 * Shared page that main runs; doConfigure replaces it with a new text box demo.
	 */
	public static PageVodel page = new VisualsForTextBoxPage();

	public VisualsPage() {
		setName(getClass().getSimpleName());
		// For VisualsForTablePage the label becomes TablePage.
		setLabel(getClass().getSimpleName().replace("VisualsFor", ""));
	}

	public static void main(String... args) { page.run();}

	@Override
	public EyeType getRecordType() {
		return EyeType.visuals;
	}

	@Override
	protected void doConfigure() {
		page = new VisualsForTextBoxPage();
	}

}
