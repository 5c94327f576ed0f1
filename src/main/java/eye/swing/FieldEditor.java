/*
 * Swaps a field view's display for an input component while the user edits it, then swaps back.
 * doBegin takes the FieldView from the vodel's widget, lets the subclass configure the input,
 * copies the view's font and installs itself in the view. doCleanup undoes this and refreshes the
 * view.
 */
package eye.swing;

import eye.swing.term.widget.T;
import eye.util.swing.KeyStrokeUtil;
import eye.vodel.FieldVodel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class FieldEditor<GField extends FieldVodel, GInput extends JComponent> extends
        ViewEditor<GField, GInput, JLabelDisplay> {

	protected FieldView view;
	/**
	 * note input must not = current display!!
	 * 
	 */

	protected FieldEditor() {
		super(new GridLayout());
	}

	protected FieldEditor(final GInput component) {
		this();
		setInput(component);
	}

	@Override
	public final String toString() {
		return this.getClass().getSimpleName();
	}

	protected abstract void configureInput();

	@Override
	protected void doBegin() {
		// The view must be stored before configureInput, because doCleanup and doKeyPressed work
		// on this field.
		view = (FieldView) vodel.getWidget();
		configureInput();
		input.setFont(view.getFont());
		view.setEditor(this);
		input.requestFocus();
		// TRICK to not cause focus lost mode...
		S.setAllowFocus(true);

		Component root = SwingUtilities.getRoot(view);
		if (root != null) {
			root.repaint();
		}
	}

	/**
	 * by default, just switch view back in place.
	 */
	@Override
	protected void doCleanup() {
		view.setEditor(null);
		view.setVisible(true);
		if (vodel.isLive()) {
			T.setHighlight(null);
			S.resetContextMenu();
			S.clearFocus();
		}

		view.fullRefresh();
		// Clearing the view here is why doKeyPressed keeps its own local copy before calling
		// finish.
		view = null;

	}

	@Override
	protected void doKeyPressed(KeyEvent e) {
		// keep the view locally, finishing cleans up this.view
		FieldView view = this.view;
		if (!KeyStrokeUtil.hasModifier(e)) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_TAB:
			case KeyEvent.VK_ENTER:
				// Focus stays disallowed if finish fails, so the edit keeps the focus; it is
				// allowed again only before moving to the next display.
				S.setAllowFocus(false);
				e.consume();
				if (finish()) {
					S.setAllowFocus(true);
					view.gotoNext();
				}
				e.consume();
				break;
			case KeyEvent.VK_ESCAPE:
				cancel();
				break;
			}
		}
		super.doKeyPressed(e);
	}
}
