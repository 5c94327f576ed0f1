/*
 * Base for actions on a navigation tree node. Each action is labelled with its action word
 * followed by the node's text and given a mnemonic, and the node is kept as target. DeleteAction
 * supplies the "Delete" label with mnemonic D.
 */
package eye.swing.stock;

import eye.page.stock.LoadTreeVodel;
import eye.swing.ViewAction;
import eye.swing.menu.EyePopupMenu;
import eye.vodel.common.screen.controltree.ControlNode;

import java.awt.event.KeyEvent;

public abstract class NavTreeAction extends ViewAction {
	ControlNode target;

	public NavTreeAction(LoadTreeVodel.LoadNode target, String action, int mnemonic) {
		// The label uses the node's toString, for example "Delete " plus the node text. The key
		// code is narrowed to a char, and VK_D gives 'D'.
		super(action + " " + target, (char) mnemonic);
		this.target = target;
	}

	public static void addActions(EyePopupMenu menu, LoadTreeVodel.LoadNode node) {
	}

	public void addActions() {
	}

	public static void delete() {

	}

	public static class DeleteAction extends NavTreeAction {
		public DeleteAction(LoadTreeVodel.LoadNode target) {
			super(target, "Delete", KeyEvent.VK_D);
		}

		public void doAction() {

		}
	}

}
