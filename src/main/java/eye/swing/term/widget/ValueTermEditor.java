/*
 * Text-box editor for a value slot: it loads the vodel's editable text and, on finish, sends the
 * trimmed input back through the term view. Pasting and dropping into the box go through a
 * ValueTermEditorTransferHandler.
 */
package eye.swing.term.widget;

import eye.util.StringUtil;
import eye.vodel.term.ValueTermVodel;

import javax.swing.JTextField;

public class ValueTermEditor extends BoxEditor<ValueTermVodel> {

	@Override
	public void doFinish() {
		String newExp = input.getText().trim();
		// Nothing is sent when the trimmed input equals the original text, or when both are empty.
		// For example, an original of "12" edited to " 12 " trims to "12" and makes no call.
		if (newExp.equals(originalText)
				|| (StringUtil.isEmpty(newExp) && StringUtil
						.isEmpty(originalText))) {
		} else {

			assert display != null;
			assert display.getTermContainer() == parentContainer;
			((TermView) vodel.getWidget()).callSetValue(newExp);
		}
	}

	@Override
	protected String getEditText() {
		return vodel.getValueToEdit();
	}

	@Override
	public void setInput(JTextField real) {
		super.setInput(real);
		real.setTransferHandler(new ValueTermEditorTransferHandler(this, null));

	}

	public ValueTermButton view() {
		return (ValueTermButton) display;
	}

}
