/*
 * Edits a text-area vodel in a JIDE auto-resizing text area with a lowered bevel border.
 * configureInput copies the view's size and the vodel's row and column settings onto the input.
 * doFinish stores the trimmed text, or null when it is empty, converted to HTML for HTML vodels.
 * doCleanup then resizes the view to the input's final height.
 */
package eye.swing.common;

import com.jidesoft.swing.AutoResizingTextArea;

import eye.swing.FieldEditor;
import eye.util.StringUtil;
import eye.vodel.common.TextAreaVodel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class TextAreaEditor extends FieldEditor<TextAreaVodel, AutoResizingTextArea> {

	public TextAreaEditor() {
		super(new AutoResizingTextArea() {
			@Override
			public String toString() {
				return "TextAreaEditor Input";
			}
		});
		CompoundBorder cb = new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, Color.black, Color.LIGHT_GRAY), new EmptyBorder(4, 4, 4, 4));
		input.setBorder(cb);
		input.setWrapStyleWord(true);
	}

	protected void configureInput() {
		setLayout(new FlowLayout());
		Dimension d = view.getSize();
		input.setSize(d);
		String text = vodel.getValue();
		input.setText(text);
		// A zero or negative setting leaves the area's current rows or columns unchanged.
		if(vodel.getVisibleLines() > 0) {
			input.setRows(vodel.getVisibleLines());
		}
		if(vodel.getCharacterWidth() > 0) {
			input.setColumns(vodel.getCharacterWidth());
		}
	}

	@Override
	protected void doCleanup() {
		// Keeps the view's width but takes the input's height, which may have grown while typing,
		// before the base cleanup runs.
		view.setSize(view.getWidth(), input.getHeight());
		super.doCleanup();
	}

	protected void doFinish() {
		String s = input.getText().trim();
		// Text that is empty after trimming is stored as null rather than as an empty string.
		if(StringUtil.isEmpty(s)) {
			vodel.setValue(null, true);
		}
		else {
			if(vodel.isHtml) {
				s = StringUtil.toHtml(s);
			}
			vodel.setValue(s, true);
		}
	}

	@Override
	protected void doKeyPressed(KeyEvent e) {
		// Enter is withheld from the base key handling, while every other key still goes through
		// it.
		if(e.getKeyCode() != KeyEvent.VK_ENTER) {
			super.doKeyPressed(e);
		}
	}
}
