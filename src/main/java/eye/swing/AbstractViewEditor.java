package eye.swing;

import eye.swing.widget.EyePanel;
import eye.util.DataEntryException;
import eye.vodel.Vodel;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Edits the vodel of a display in place of the display. Editing starts with setDisplay (doBegin)
 * and ends with finish, which stores the input through doFinish, or cancel, which drops it; both
 * end in doCleanup.
 *
 * @param <V> the vodel edited
 * @param <D> the display being edited
 */
@SuppressWarnings("serial")
public abstract class AbstractViewEditor<V extends Vodel, D extends JComponent> extends EyePanel
		implements S.EyeInput {

	public V vodel;
	public D display;

	/**
	 * Set when a warning is shown; the next key press clears it.
	 */
	public boolean hideErrorOnNextKey;

	/**
	 * Guards finish against being entered again while doFinish or the cleanup runs.
	 */
	private boolean finishing;

	public AbstractViewEditor(LayoutManager layout) {
		super(layout);
	}

	/**
	 * Ends editing without storing the input.
	 */
	@Override
	public void cancel() {
		// With no display, editing has already ended and cancel does nothing.
		if (display != null) {
			end();
		}
	}

	/**
	 * A left click outside the editor finishes the edit.
	 */
	@Override
	public void checkLeftClick(MouseEvent e) {
		if (display != null && !isChildComponent(e.getComponent())) {
			S.setEditor(null);
		}
	}

	public boolean finish() {
		return finish(false);
	}

	/**
	 * Stores the input and ends editing. Input the vodel refuses is reported and editing goes on,
	 * unless forced, when it is dropped. Returns whether editing ended.
	 */
	@Override
	public boolean finish(boolean force) {
		if (display == null) {
			// Editing has already ended, which counts as finished.
			return true;
		}
		if (finishing) {
			// A nested call while finishing does not end editing; the outer call decides.
			return false;
		}
		finishing = true;
		try {
			// isDirty is always true here; a subclass that overrides it skips storing unchanged
			// input.
			if (isDirty()) {
				doFinish();
			}
			end();
			return true;
		} catch (DataEntryException e) {
			if (force) {
				end();
				return true;
			}
			// The display is kept and editing goes on, so the user can correct the input.
			reportKey(e.getMessage());
			return false;
		} catch (RuntimeException e) {
			// Any other failure still ends editing before the exception is passed on.
			end();
			throw e;
		} finally {
			// Reset in every case, so a later finish can run.
			finishing = false;
		}
	}

	public D getDisplay() {
		return display;
	}

	@Override
	public boolean isDirty() {
		return true;
	}

	@Override
	public boolean isFinishing() {
		return finishing;
	}

	/**
	 * Shows the message with a warning border until the next key press.
	 */
	public void reportKey(String message) {
		setBorder(Styles.warningBorder);
		hideErrorOnNextKey = true;
		SwingRenderingService.get().report(message);
	}

	public void setDisplay(D display) {
		this.display = display;
		// display is set before doBegin, which works on it.
		doBegin();
	}

	protected abstract void doBegin();

	protected void doCleanup() {
	}

	/**
	 * Stores the input in the vodel; throws DataEntryException when the input is refused.
	 */
	protected abstract void doFinish();

	protected boolean isChildComponent(Component src) {
		// The display counts as inside the editor even when it is not one of its children.
		return src != null && (src == display || SwingUtilities.isDescendingFrom(src, this));
	}

	private void end() {
		try {
			// The display is dropped even if doCleanup throws, so editing counts as ended.
			doCleanup();
		} finally {
			display = null;
			// The focus is released only if it still points at this editor.
			if (S.lastFocused == this) {
				S.lastFocused = null;
			}
		}
	}
}
