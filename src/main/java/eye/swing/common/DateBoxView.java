/*
 * Shows a date box and hands it the shared date editor from S whenever the field is edited.
 */
package eye.swing.common;

import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.vodel.common.DateBoxVodel;

/**
 * A date, edited as typed text.
 */
@SuppressWarnings("serial")
public class DateBoxView extends FieldView<DateBoxVodel> {

	@Override
	protected ViewEditor getEditor() {
		return S.getDateEditor();
	}
}
