package eye.swing.common;

import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.vodel.common.NumberVodel;

/**
 * A number (the views are found by type name up the vodel's classes, so this one shows every
 * number box without a view of its own: DoubleVodel, IntBoxVodel), edited as a number.
 */
@SuppressWarnings("serial")
public class NumberView extends FieldView<NumberVodel> {

	/**
	 * Also serves every number vodel subclass that has no view of its own.
	 */
	@Override
	protected ViewEditor getEditor() {
		return S.getNumberEditor();
	}
}
