/*
 * Balloon tip that hides the tip held in the shared S.tip field before it shows itself, and runs a
 * one-time init hook on its first show. It can show any panel content, or a single text label in
 * the alert color or a given color.
 */
package eye.util.swing;

import eye.swing.ColorService;
import eye.swing.S;
import eye.swing.widget.EyePanel;
import eye.util.logging.Log;

import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;

// indicate a balloon tip containing content
public class EyeBalloonTip extends AbstractBalloonTip {

	/**
	 * Set by doBegin, so init runs once per instance, on the first show for a visible component.
	 */
	private boolean inited = false;

	public EyePanel root;

	public EyeBalloonTip() {
		super();
	}

	public EyeBalloonTip(EyePanel panel) {
		super(panel);
	}

	/**
	 * Hook for subclasses, called once from doBegin before the first show; it does nothing here.
	 */
	public void init() {

	}

	public void show(JComponent comp, int x, int y) {
		// A hidden component is only logged at config level, so the previous tip stays shown and
		// this one is not registered.
		if (comp.isShowing()) {
			doBegin();
			super.show(comp, x, y);

		} else {
			Log.config(comp + " is not visible, so not showing popup", "control.flow");
		}

	}

	public void show(JComponent comp, Point point) {
		show(comp, point.x, point.y);

	}

	/**
	 * Removes all panel content and adds one label, so each call discards whatever a previous show
	 * added.
	 */
	public void show(String mess, JComponent owner) {
		panel.removeAll();
		panel.setBackground(ColorService.alertBackground);
		setBackground(ColorService.alertBackground);
		panel.add(new JLabel(mess));
		show(owner);
	}

	public void show(String mess, JComponent owner, Color color) {
		panel.removeAll();
		setColor(color);
		panel.add(new JLabel(mess));
		show(owner);
	}

	// hides the previously shown tip and initializes this one on first use
	protected void doBegin() {
		if (S.tip != null) {
			S.tip.hide();
		}
		S.tip = this;
		if (!inited) {
			inited = true;
			init();
		}
	}
}
