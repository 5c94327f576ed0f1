package eye.swing.common;

import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.vodel.common.TextBoxVodel;

/**
 * A text field, edited with the string editor.
 */
@SuppressWarnings("serial")
public class TextBoxView extends FieldView<TextBoxVodel> {

	/**
	 * Plain text uses the shared string editor.
	 */
	@Override
	protected ViewEditor getEditor() {
		return S.getStringEditor();
	}
}
