package eye.util.swing;

import eye.util.logging.Log;

import java.awt.Desktop;
import java.net.URI;

public class LaunchUtil {

	/**
	 * Opens the address in the system's browser.
	 *
	 * @return false when there is no browser to open it with
	 */
	public static boolean browse(URI uri) {
		try {
			// Checked first because browse throws on systems that lack the browse action.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
				return true;
			}
		} catch (Exception e) {
			Log.warning("Could not browse to " + uri, e);
		}
		return false;
	}
}
