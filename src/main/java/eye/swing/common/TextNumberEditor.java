/*
 * Edits a number vodel in a text field whose document drops insertions that don't match
 * TermInfo.numberPart, so both typing and pasting are filtered. The vodel's edit format fills the
 * field, and on finish the text, with commas removed, is handed to populate.
 */
package eye.swing.common;

import eye.swing.FieldEditor;
import eye.vodel.common.NumberVodel;
import eye.vodel.term.TermInfo;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextNumberEditor extends FieldEditor<NumberVodel, JTextField> {
	public TextNumberEditor() {
		setInput(createTextBox());
	}

	private static JTextField createTextBox() {
		JTextField text = new JTextField();
		PlainDocument doc = new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// The whole inserted string is tested at once, so a paste is kept or dropped as a
				// unit. Rejected input is ignored without an error.
				if(TermInfo.numberPart.matches(str)) {
					super.insertString(offs, str, a);					
				}
			}
		};
		text.setDocument(doc);
		return text;
	}

	@Override
	protected void configureInput() {
		String text = vodel.formatValueForEdit();
		if(text != null) {
			input.setText(text);
			input.setColumns(text.length() + 1);
			input.selectAll();
		}
		else {
			input.setText(null);
		}
	}

	@Override
	protected void doFinish() {
		// Commas are stripped, so grouped input such as 1,250 reaches populate as 1250.
		String s = input.getText().replace(",", "");
		vodel.populate(s, true);
	}
}
