package eye.swing.term.widget;

import javax.swing.JComponent;

/**
 * The wrapper of a term's button: shows the button, or the button's editor while it is edited.
 */
public class TermWrapper extends ItemWrapper<JComponent> {

	/**
	 * TermView.add uses this wrapper for every TermButton.
	 */
	public TermWrapper(TermButton button) {
		super(button);
	}
}
