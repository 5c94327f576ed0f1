/*
 * Adds the mock bread crumbs to the current page, then returns a new control tree. It also builds
 * a text field whose instructions follow its value.
 */
package eye.data.mock;

import eye.util.StringUtil;
import eye.vodel.FieldVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

public class MockControlTree {

	public static ControlTreeVodel create() {
		ControlTreeVodel tree = new ControlTreeVodel();

		MockBreadCrumbs.addMockData(Env.getPage());

		final FieldVodel field = new TextBoxVodel();
		field.setInstructions("Select new filter");
		field.setValue("My Filter", false);

		ValueChangeEvent.ValueChangeHandler h = new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent vce) {
				// An empty value brings back the prompt; other text is shown after the prefix, for
				// example "Current filter:My Filter".
				if (StringUtil.isEmpty((String) field.getValue())) {
					field.setInstructions("Select new filter");
				} else {
					field.setInstructions("Current filter:"
							+ (String) field.getValue());
				}
			}
		};
		field.addValueChangeHandler(h);

		return tree;
	}

}
