package eye.swing.menu;

import eye.swing.S;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Popup menu of the application. A shown menu becomes the current context menu, so
 * S.resetContextMenu closes it.
 */
@SuppressWarnings("serial")
public class EyePopupMenu extends JPopupMenu {

	@Override
	public void show(Component invoker, int x, int y) {
		super.show(invoker, x, y);
		S.context = this;
	}
}
