/*
 * Demo page whose only content is a freshly built tool tree vodel.
 */
package eye.page.museum.vis;

import eye.page.stock.ToolTreeVodel;

public class VisualsForControlTreePage extends VisualsPage {

	@Override
	protected void createVodel() {
		ToolTreeVodel tree = new ToolTreeVodel();
		add(tree);

	}

}
