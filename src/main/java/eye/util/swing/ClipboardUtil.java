/*
 * Puts text on the system clipboard.
 */
package eye.util.swing;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class ClipboardUtil {

	public static void copyToClipboard(String text) {
		StringSelection selection = new StringSelection(text);
		// The selection is passed as its own owner, since StringSelection implements
		// ClipboardOwner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}
}
