/*
 * JLabel with chainable setters for color, font and text, so a label can be configured in one
 * expression.
 */
package eye.util.swing;

import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class EyeLabel extends JLabel {

	public EyeLabel() {
		super();
	}

	public EyeLabel(String text) {
		super(text);
	}

	public EyeLabel(String text, Font font) {
		super(text);
		setFont(font);
	}

	public EyeLabel color(Color c) {
		setForeground(c);
		return this;
	}

	public EyeLabel font(Font f) {
		setFont(f);
		return this;
	}
	/**
	 * An error from setText is reported to the admin together with the text and then swallowed, so
	 * the chain still returns this label.
	 */
	public EyeLabel text(String s) {
		try {
			setText(s);
		} catch (Throwable t) {
			Env.adminReport(s + " caused", t);
		} 
		return this;
	}

}
