/*
 * Edits a string-valued vodel in a single-line text field. configureInput sizes and fills the
 * field from the vodel's edit format, and doFinish writes the typed text back with setValue.
 */
package eye.swing.common;

import eye.swing.FieldEditor;
import eye.swing.Sizes;
import eye.vodel.common.StringVodel;

import java.awt.Dimension;

import javax.swing.JTextField;

public class StringEditor<V extends StringVodel> extends FieldEditor<V, JTextField> {

	public StringEditor() {
		super(new JTextField());
	}

	@Override
	protected void configureInput() {
		String stringValue = vodel.formatValueForEdit();
		if(stringValue != null) {
			input.setColumns(stringValue.length() + 1);
			// The minimum width is 7 pixels per character but never below the scaled 50, so a
			// 10-character value gives max(scale(50), 70).
			int w = Math.max(Sizes.scale(50), 7 * stringValue.length());
			input.setMinimumSize(new Dimension(w, Sizes.scale(20)));
		}
		// A null value clears the field even when the edit format returned text. Otherwise the
		// text is shown fully selected, so typing replaces it.
		if(vodel.getValue() == null) {
			input.setText("");
		}
		else {
			input.setText(stringValue);
			input.selectAll();
		}
	}

	@Override
	protected void doFinish() {
		vodel.setValue(input.getText(), true);
	}

}
