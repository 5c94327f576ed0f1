package eye.swing.term.widget;

import eye.swing.EditableWrapper;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.swing.VodelDisplay;
import eye.util.UserException;
import eye.vodel.term.TermVodel;

import java.awt.FlowLayout;

import javax.swing.JComponent;

/**
 * Edits a term in place: while editing, the editor takes the place of the term's button in the
 * button's wrapper.
 */
public abstract class TermEditor<T extends TermVodel, I extends JComponent, D extends JComponent & VodelDisplay>
		extends ViewEditor<T, I, D> {

	/** the container of the button being edited */
	public TermContainer parentContainer;

	private EditableWrapper wrapper;

	/**
	 * Set while finish runs, so a nested finish call made during doFinish or cleanup returns true
	 * at once and does nothing.
	 */
	private boolean finishing;

	public TermEditor() {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
	}

	@Override
	public void cancel() {
		cleanup();
	}

	/** puts the button back in place of the editor */
	public void cleanup() {
		if (display != null) {
			doCleanup();
		}
	}

	@Override
	public void doCleanup() {
		// Wrapper and display are cleared before the wrapper lets go of the editor, so a cleanup
		// reached again from setEditor(null) finds display null and stops.
		EditableWrapper old = wrapper;
		wrapper = null;
		display = null;
		if (old != null) {
			old.setEditor(null);
		}
		eye.swing.term.widget.T.setHighlight(null);
		if (S.lastFocused == this) {
			S.clearFocus();
		}
	}

	@Override
	public boolean finish() {
		return finish(false);
	}

	/**
	 * Applies the edit and puts the button back. A refused edit is shown on the editor, which
	 * stays, unless forced, when the edit is dropped.
	 */
	@Override
	public boolean finish(boolean force) {
		if (finishing || display == null) {
			return true;
		}
		finishing = true;
		try {
			// A killed term gets no edit applied, but the button is still put back.
			if (vodel != null && !vodel.killed) {
				doFinish();
			}
			cleanup();
			return true;
		} catch (UserException e) {
			// Forcing drops a refused edit and closes the editor; otherwise the message is shown
			// and the editor stays open for another try.
			if (force) {
				cleanup();
				return true;
			}
			reportKey(e.getMessage());
			return false;
		} catch (RuntimeException e) {
			// Other failures still put the button back before the exception goes on.
			cleanup();
			throw e;
		} finally {
			finishing = false;
		}
	}

	@Override
	public boolean isFinishing() {
		return finishing;
	}

	@Override
	protected void doBegin() {
		// Stays null unless the edited display is a TermButton.
		parentContainer = display instanceof TermButton ? ((TermButton) display).getTermContainer() : null;
		if (display.getParent() instanceof EditableWrapper) {
			wrapper = (EditableWrapper) display.getParent();
			wrapper.setEditor(this);
		}
		if (vodel.getWidget() instanceof TermView) {
			eye.swing.term.widget.T.setHighlight((TermView) vodel.getWidget());
		}
		// the wrapper switched focus off while swapping in the editor
		S.setAllowFocus(true);
	}
}
