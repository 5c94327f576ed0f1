package eye.swing;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class EyeSwingUtil {

	/**
	 * Prefers the first active JDialog so popups anchor to a focused dialog; falls back to S.frame
	 * when no dialog is active.
	 */
	public static Window getActiveWindow() {
		Window frame = S.frame;
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isActive()) {
				frame = w;
				break;
			}
		}
		return frame;
	}

	/**
	 * remember.. you need to do your own JScrollpane pane.setViewport(null) if you want to explicitly clean up
	 */

	public static JScrollPane wrapWithScrollPane(JComponent view) {
		// The view stays attached to the viewport; callers must detach it themselves to release
		// it.
		JScrollPane pane = new JScrollPane(view);
		ColorService.makeTransparentScrollPane(pane);
		return pane;
	}

}
