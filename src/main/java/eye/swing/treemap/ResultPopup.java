package eye.swing.treemap;

import eye.util.swing.EyeBalloonTip;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A balloon popup about one result (a ticker of a map, a row of a table). Enter runs the popup's
 * action, which closes it when done.
 */
@SuppressWarnings("serial")
public abstract class ResultPopup extends EyeBalloonTip {

	public ResultPopup() {
		// Bound for the panel's whole subtree, so Enter works wherever focus is inside the popup.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "run");
		panel.getActionMap().put("run", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The popup stays open when run reports it was not done.
				if (run()) {
					hide();
				}
			}
		});
	}

	/**
	 * The popup's action on its result; returns whether it was done, so the popup can close.
	 */
	public abstract boolean run();
}
