/*
 * Text-box editor for variable names. Its document filters every keystroke, offers
 * special-variable suggestions that fit the slot's type, and on finish renames the term through
 * its owner.
 */
package eye.swing.term.widget;

import eye.prop.OpType;
import eye.service.stock.SpecialVarService;
import eye.swing.ColorService;
import eye.transfer.EyeType;
import eye.util.DataEntryException;
import eye.vodel.term.OpService;
import eye.vodel.term.TermInfo;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.SortedMap;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class VarEditor extends BoxEditor<TermVodel> {

	SortedMap<String, String> suggestionMap;

	public VarEditor() {
		super(createTextBox());
		input.setForeground(ColorService.editorVar);

	}

	/**
	 * Insertions that fail the checks are silently dropped, and a space is turned into an
	 * underscore before checking.
	 */
	private static JTextField createTextBox() {
		final JTextField var = new JTextField();
		var.setDocument(new PlainDocument() {

			@Override
			public void insertString(int offset,
					String s, AttributeSet attributeSet)
					throws BadLocationException {
				boolean ok = false;
				if (" ".equals(s)) {
					s = "_";
				}
				// A hyphen is only allowed in a few places: anywhere after a leading "plot" when
				// no underscore comes before it, right after "assert" or "affirm", or right after
				// a leading "p". For example, "plot" plus "-" at offset 4 is accepted, but
				// "plot_a" plus "-" is refused.
				if ("-".equals(s)) {
					if (offset > 3
							&& "plot".equals(getText(0, 4))
							&& !getText(0, offset).contains("_")) {
						ok = true;
					} else if (offset == 6 && "assert".equals(getText(0, 6))) {
						ok = true;

					} else if (offset == 6 && "affirm".equals(getText(0, 6))) {
						ok = true;

					} else if (offset == 1 && "p".equals(getText(0, 1))) {
						ok = true;
					}

				} else if (offset == 0) {
					ok = TermInfo.var.matches(s);
				} else {
					ok = TermInfo.varBody.matches(s);
				}

				if (ok) {
					super.insertString(offset, s,
							attributeSet);
				}
			}

		});
		return var;

	}

	@Override
	protected ArrayList<String> createSuggestions(String startString) {

		ArrayList<String> suggestions = new ArrayList<String>();
		boolean boolOk = vodel.accepts(OpType.boolOp);
		boolean numOk = vodel.accepts(OpType.numOp);
		for (SpecialVarService.SpecialVar varInfo : SpecialVarService.get()
				.getSuggestions(startString)) {
			// Names containing "*" are never suggested.
			if (varInfo.getName().contains("*")) {
				continue;
			}

			// Boolean variables are offered only where the slot accepts boolean operators, and all
			// others only where it accepts numeric ones.
			if (varInfo.eyeType == EyeType.Boolean) {
				if (!boolOk) {
					continue;
				}
			} else {
				if (!numOk) {
					continue;
				}
			}
			suggestions.add(varInfo.getName());

		}
		return suggestions;
	}

	@Override
	protected void doFinish() {

		String label = input.getText();
		// "var" and any operator name are rejected with DataEntryException. Any other label is
		// passed to the owner's rename.
		if (!label.equals("var") && OpService.get().allOperators.get(label) == null) {
			((TermButton) display).owner.callRename(label);
		} else {
			throw new DataEntryException(label + " is not a valid variable name");
		}
	}

	@Override
	protected String getEditText() {
		return vodel.getName();
	}
}
