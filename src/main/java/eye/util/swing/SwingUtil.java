package eye.util.swing;

import eye.util.ReflectUtil;
import eye.util.logging.Log;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SwingUtil {

	/**
	 * Tells the user of a problem before the program's windows exist: a message box (or, with no
	 * screen, standard error), and a warning in the log.
	 */
	public static void emergencyStartupReport(String message) {
		Log.warning(message);
		// No dialog can be shown without a display; JOptionPane would throw HeadlessException.
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(message);
		} else {
			// A null parent centers the box on the screen, since no window exists yet.
			JOptionPane.showMessageDialog(null, message, "Startup", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * A component as a log names it: its class, its name and the text of a button or label.
	 */
	public static String format(Component c) {
		StringBuilder b = new StringBuilder(ReflectUtil.shortName(c));
		if (c.getName() != null) {
			b.append(" ").append(c.getName());
		}
		// Only buttons and labels add their text: name ok and text OK add " ok 'OK'".
		String text = c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JLabel ? ((JLabel) c).getText() : null;
		if (text != null) {
			b.append(" '").append(text).append("'");
		}
		return b.toString();
	}
}
