package eye.util.swing;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Key strokes written as text ("control S", "alt LEFT", "shift QUOTE", "F1"), and modifier tests
 * where the Command key of a Mac counts as Control.
 */
public class KeyStrokeUtil {

	/**
	 * Text as KeyStroke.getKeyStroke reads it, except that the key may be in lower case
	 * ("control p", "shift left").
	 */
	public static KeyStroke parse(String text) {
		String s = text.trim();
		// The start of the last word, 0 when there is no space: in "control p" it is 8, so only
		// "p" becomes "P".
		int key = s.lastIndexOf(' ') + 1;
		KeyStroke stroke = KeyStroke.getKeyStroke(s.substring(0, key) + s.substring(key).toUpperCase());
		// getKeyStroke returns null for text it cannot read.
		if (stroke == null) {
			throw new IllegalArgumentException("'" + text + "' is not a key stroke");
		}
		return stroke;
	}

	/**
	 * How a menu shows the key: "Ctrl+S", "F1".
	 */
	public static String format(KeyStroke stroke) {
		String key = KeyEvent.getKeyText(stroke.getKeyCode());
		String modifiers = InputEvent.getModifiersExText(stroke.getModifiers());
		return modifiers.isEmpty() ? key : modifiers + "+" + key;
	}

	/**
	 * Control, Command or Alt is held; Shift alone does not count, as it only types capitals.
	 */
	public static boolean hasModifier(KeyEvent e) {
		return isControlDown(e) || isAltDown(e);
	}

	public static boolean isAltDown(KeyEvent e) {
		return e.isAltDown();
	}

	public static boolean isControlDown(KeyEvent e) {
		// Meta is the Mac's Command key, so Command shortcuts count as Control ones.
		return e.isControlDown() || e.isMetaDown();
	}
}
