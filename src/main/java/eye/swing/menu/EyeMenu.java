/*
 * A `JMenu` with a title-cased label, a mnemonic from the raw label's first character, and no
 * opaque fill. Its `getItems` walks the sub-elements depth first and collects every nested
 * `EyeMenuItem`.
 */
package eye.swing.menu;

import eye.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.MenuElement;

public class EyeMenu extends JMenu {

	public EyeMenu(String label) {
		super(StringUtil.convertToTitleCase(label));

		setMnemonic(label.charAt(0));
		setOpaque(false);
	}

	/**
	 * Empty hook called by `EqMenuBar` for subclasses to override.
	 */
	public void doRenderWithData() {

	}

	/**
	 * return all the children recursively
	 */
	public List<EyeMenuItem> getItems() {
		List all = new ArrayList();
		gather(all, this);
		return all;
	}

	/**
	 * Checks the element itself, then recurses into each sub-element, so items in nested submenus
	 * are included.
	 */
	private void gather(List l, MenuElement e) {
		if (e instanceof EyeMenuItem) {
			l.add(e);
		}
		for (MenuElement each : e.getSubElements()) {
			gather(l, each);
		}

	}
}
