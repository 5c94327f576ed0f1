package eye.swing.common;

import eye.swing.FieldEditor;
import eye.util.DataEntryException;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.vodel.common.DateBoxVodel;

import javax.swing.JTextField;

/**
 * Edits a date as text: a date, a year such as "2010", or words such as "last week". Empty text
 * clears the date.
 */
@SuppressWarnings("serial")
public class SimpleDateEditor extends FieldEditor<DateBoxVodel, JTextField> {

	public SimpleDateEditor() {
		super(new JTextField());
	}

	@Override
	protected void configureInput() {
		String text = vodel.formatValueForEdit();
		input.setText(text);
		// At least 10 columns, with room for one more character: "2010" gives 10 columns, a
		// 14-character text gives 15.
		input.setColumns(Math.max(10, text.length() + 1));
		input.selectAll();
	}

	@Override
	protected void doFinish() {
		String text = input.getText().trim();
		// Empty text clears the date rather than failing to parse.
		if (StringUtil.isEmpty(text)) {
			vodel.setValue(null, true);
			return;
		}
		try {
			vodel.setValue(vodel.parseValue(text), true);
		} catch (UserException e) {
			// Parse failures are rethrown as a DataEntryException with the same message.
			throw new DataEntryException(e.getMessage(), e);
		}
	}
}
