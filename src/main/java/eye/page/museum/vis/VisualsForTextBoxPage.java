/*
 * Demo page holding two text boxes, hello and goodbye, each with its own greeting text.
 */
package eye.page.museum.vis;

import eye.vodel.common.TextBoxVodel;

public class VisualsForTextBoxPage extends VisualsPage {

	@Override
	public void createVodel() {
		add(new TextBoxVodel("hello", "hello world"));
		add(new TextBoxVodel("goodbye", "goodbye world"));
	}
}
