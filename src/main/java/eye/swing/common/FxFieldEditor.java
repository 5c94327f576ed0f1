/*
 * Uses an EditorFxPanel as the input for a TextAreaVodel field; configuring and finishing do
 * nothing.
 */
package eye.swing.common;

import eye.swing.EditorFxPanel;
import eye.swing.FieldEditor;
import eye.vodel.common.TextAreaVodel;

public class FxFieldEditor extends
		FieldEditor<TextAreaVodel, EditorFxPanel> {

	public FxFieldEditor(){
		setInput(new EditorFxPanel());
	}
	
	
	@Override
	protected void configureInput() {

	}

	@Override
	protected void doFinish() {

	}

}
