/*
 * Titled border presets. The one-argument form draws a line in the label color and uses the block
 * title font; other constructors substitute a given border, font or color. Constructors that chain
 * through this(title) keep the default line and font unless they set their own.
 */
package eye.util.swing;

import com.jidesoft.swing.JideTitledBorder;

import eye.swing.ColorService;
import eye.swing.Styles;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class EyeTitledBorder extends JideTitledBorder {

	public EyeTitledBorder(String title) {
		super(new LineBorder(ColorService.label), title);
		setTitleColor(ColorService.label);
		setTitleFont(Styles.Fonts.block);
	}

	public EyeTitledBorder(String title, Border border, Color cLabel) {
		super(border, title);
		setTitleColor(cLabel);
	}

	public EyeTitledBorder(String title, Border border, Font font, Color color) {
		this(title, border, color);
		setTitleFont(font);
	}

	/**
	 * Uses the base class's default border rather than the labelled line border.
	 */
	public EyeTitledBorder(String title, Color color) {
		super(title);
		setTitleColor(color);
	}

	public EyeTitledBorder(String title, Font font) {
		this(title);
		setTitleFont(font);
	}

	public EyeTitledBorder(String title, Font font, Color color) {
		this(title, font);
		setTitleColor(color);
	}
}
