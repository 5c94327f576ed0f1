package eye.swing.common;

import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.vodel.common.CashBoxVodel;

/**
 * An amount of money, edited as a number.
 */
@SuppressWarnings("serial")
public class CashBoxView extends FieldView<CashBoxVodel> {

	/**
	 * Amounts share the number editor used by every other number box.
	 */
	@Override
	protected ViewEditor getEditor() {
		return S.getNumberEditor();
	}
}
