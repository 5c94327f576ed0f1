/*
 * Holds the program-wide Swing state as static fields and decides which input editor has editing
 * focus. setEditor first asks the input in lastFocused to finish, then moves focus to a display's
 * editor. It uses the allowFocus flag to refuse nested focus changes, and isAllowFocus also
 * refuses them while inRender is set. Each kind of editor is created lazily and shared as one
 * instance. Dialogs are kept in a weak-valued map so hideDialogs can cancel the visible ones.
 */
package eye.swing;

import com.google.common.collect.MapMaker;

import eye.swing.common.ComboEditor;
import eye.swing.common.HtmlEditor;
import eye.swing.common.HtmlPopupEditor;
import eye.swing.common.SimpleDateEditor;
import eye.swing.common.StringEditor;
import eye.swing.common.TextAreaEditor;
import eye.swing.common.TextNumberEditor;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.swing.menu.EyePopupMenu;
import eye.swing.pick.UpdateTimer;
import eye.swing.term.widget.T;
import eye.util.ExceptionUtil;
import eye.util.logging.Log;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.Vodel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**
 * All global variables should go here.
 * 
 * 
 */
public class S {

	/**
	 * Contract for anything that can hold the single editing focus in lastFocused; a false result
	 * from finish(force) makes setEditor keep focus where it is.
	 */
	public static interface EyeInput {
		void cancel();

		void checkLeftClick(MouseEvent e);

		boolean finish(boolean force);

		boolean isDirty();

		boolean isFinishing();
	}
	/**
	 * Keyed by the dialog's hashCode; weak values let a dialog that is no longer referenced
	 * elsewhere leave the map without removeDialog.
	 */
	private static Map<Integer, EyeDialog> dialogs = new MapMaker().weakValues()
			.makeMap();

	public static void addDialog(EyeDialog dialog) {
		dialogs.put(dialog.hashCode(), dialog);
	}

	/**
	 * For someone pressing a character to focus on a particular input component.
	 * 
	 * @param c
	 * @param target
	 */
	public static void addFocusShortcut(final char c, final JComponent target) {
		// Binds Alt plus the character's key in WHEN_IN_FOCUSED_WINDOW, so the shortcut works from
		// anywhere in the target's window; for example c='n' gives Alt+N. Each target has its own
		// input and action maps, so the shared action key does not collide.
		target.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar(c), InputEvent.ALT_DOWN_MASK),
				"focusShortcut");
		target.getActionMap().put("focusShortcut", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				target.requestFocus();
			}
		});
	}

	/**
	 * Cancels the focused input's edit but leaves lastFocused set; clearFocus is what drops it.
	 */
	public static void cleanupEditor() {
		if (lastFocused != null) {
			lastFocused.cancel();
		}
	}

	/**
	 * Also turns focus back on, which setEditor relies on after the previous input has finished.
	 */
	public static void clearFocus() {
		Log.config("Cleared focus", "focus");
		resetContextMenu();
		lastFocused = null;
		setAllowFocus(true);
	}

	public static void closeTip() {
		if (tip != null) {
			tip.hide();
		}
	}

	/**
	 * Created on first use; the same editor object serves every display of this kind, and
	 * setEditor rebinds it with setDisplay.
	 */
	public static ViewEditor getComboEditor() {
		if (comboEditor == null) {
			comboEditor = new ComboEditor();
		}
		return comboEditor;
	}

	/**
	 * Null until the page root and its concierge exist.
	 */
	public static ControlTreeView getConciergeTree() {
		if (root == null || root.concierge == null) {
			return null;
		}
		return root.concierge.controlTree;
	}

	public static SimpleDateEditor getDateEditor() {
		if (dateEditor == null) {
			dateEditor = new SimpleDateEditor();
		}
		return dateEditor;
	}

	public static ViewEditor getHtmlEditor() {
		if (htmlEditor == null) {
			htmlEditor = new HtmlPopupEditor();
		}
		return htmlEditor;
	}

	public static ViewEditor getHtmlInlineEditor() {
		if (htmlInlineEditor == null) {
			htmlInlineEditor = new HtmlEditor();
		}
		return htmlInlineEditor;
	}

	/**
	 * Unchecked cast: the caller's chosen type must match the display the last editor is bound to.
	 * Gives null when the focused input is not an AbstractViewEditor.
	 */
	public static <GDisplay extends JComponent & VodelDisplay> GDisplay getLastDisplay() {
		AbstractViewEditor e = getLastEditor();
		return e == null ? null : (GDisplay) e.getDisplay();
	}

	public static AbstractViewEditor getLastEditor() {
		// An input installed through setFocus need not be an AbstractViewEditor; such inputs give
		// null here.
		if (lastFocused instanceof AbstractViewEditor) {
			return (AbstractViewEditor) lastFocused;
		}
		return null;
	}

	public static Vodel getLastVodel() {
		AbstractViewEditor display = getLastEditor();
		return display == null ? null : display.vodel;
	}

	public static TextNumberEditor getNumberEditor() {
		if (numberEditor == null) {
			numberEditor = new TextNumberEditor();
		}
		return numberEditor;
	}

	public static StringEditor getStringEditor() {
		if (stringEditor == null) {
			stringEditor = new StringEditor();
		}
		return stringEditor;
	}

	public static ViewEditor getTextAreaEditor() {
		if (textAreaEditor == null) {
			textAreaEditor = new TextAreaEditor();
		}
		return textAreaEditor;
	}

	public static void hideDialogs() {
		// Iterates over a copy so that dialogs leaving the map during callCancel do not disturb
		// the loop.
		for (EyeDialog d : new ArrayList<EyeDialog>(dialogs.values())) {
			if (d.isVisible()) {
				d.callCancel();
			}
		}
	}

	public static boolean inRender() {
		return inRender;
	}

	public static boolean isAllowFocus() {
		// Rendering overrides the flag: focus is refused while inRender is true, even if
		// allowFocus is set.
		return allowFocus && !inRender;
	}

	public static boolean isFinishing() {
		return lastFocused != null && lastFocused.isFinishing();
	}

	public static boolean isWaiting() {
		if (S.root == null) {
			return false;
		}
		return S.root.waiting;
	}

	/**
	 * Requires root to be set.
	 */
	public static void refresh() {
		root.doLayout();
		root.revalidate();
		root.repaint();
	}

	public static void removeDialog(EyeDialog dialog) {
		// The two-argument remove drops the entry only if it still maps to this same dialog.
		dialogs.remove(dialog.hashCode(), dialog);
	}

	/**
	 * Here to remember to clear weird instance stuff.
	 */
	public static void resetConstants() {
		// Returns to start-up state. updateTimer is stopped if it exists, or created on the first
		// call, so it is not null after this.
		docker = null;
		root = null;
		setAllowFocus(true);
		lastFocused = null;

		stringEditor = null;
		textAreaEditor = null;
		numberEditor = null;
		comboEditor = null;

		dateEditor = null;
		htmlEditor = null;

		context = null;
		tip = null;

		hovered = null;
		if (updateTimer != null) {
			updateTimer.stop();
		}
		else {
			updateTimer = new UpdateTimer();
		}
	}

	public static void resetContextMenu() {
		if (context != null) {
			context.setVisible(false);
			context = null;
		}
	}

	public static void setAllowFocus(boolean b) {
		if (b != allowFocus) {
			Log.config("Allow focus set to " + b, "focus");
		}
		allowFocus = b;
	}

	public static boolean setEditor(VodelDisplay comp) {
		return setEditor(comp, false);
	}

	/**
	 * Returns true at once if comp is already the last display. Otherwise, with focus allowed, it
	 * clears the flag while it works so nested calls are refused. It then asks the previous input
	 * to finish, passing force on; on refusal it restores the flag and returns false. A null comp
	 * just clears focus. After a successful switch allowFocus stays false until clearFocus or
	 * setAllowFocus(true).
	 */
	public static boolean setEditor(VodelDisplay comp, boolean force) {
		try {
			if (Log.isConfig("focus")) {
				Log.config("set Editor " + comp + " forced:" + force + " current:"
						+ getLastDisplay(), "focus");
			}
			resetContextMenu();
			if (comp == getLastDisplay()) {
				return true;
			}
			if (isAllowFocus()) {
				setAllowFocus(false);

				if (lastFocused != null && !lastFocused.finish(force)) {
					Log.config("Focus on " + comp + "failed as last focused did not finish:"
							+ lastFocused, "focus");
					setAllowFocus(true);
					return false;
				}
				clearFocus();
				if (comp == null) {
					return true;

				}
				setAllowFocus(false);

				// A display that is not on screen is replaced by the one comp.getCurrent()
				// returns; if that is null the call returns false.
				if (!((JComponent) comp).isShowing()) {
					if (comp.getCurrent() == null) {
						assert comp.getCurrent() != null : comp + " unexpectedly disapeared";
						return false;
					}
					comp = (VodelDisplay) comp.getCurrent();
				}

				// Editors are shared, so setDisplay moves the single editor instance onto this
				// display.
				lastFocused = comp.getEditor();
				comp.getEditor().setDisplay((JComponent) comp);
			}
			else {
				Log.config("forbidden to focus on" + comp, "focus");
				return false;
			}
		}
		catch (Throwable e) {
			// Restores the flag before rethrowing the wrapped error, so a failure does not leave
			// focus locked.
			setAllowFocus(true);
			throw ExceptionUtil.wrap(e);
		}
		return true;
	}

	/**
	 * Force-clears any current editor, then installs comp directly as the focused input without
	 * checking isAllowFocus.
	 */
	public static void setFocus(EyeInput comp) {
		setEditor(null, true);
		lastFocused = comp;
	}

	public static void setHover(JLabel l) {
		if (hovered == l) {
			return;
		}
		// Restores the old label's font only if the label still has a parent.
		if (hovered != null && hovered.getParent() != null) {
			//don't remove underline if it's no longer being rendered..keep it
			hovered.setFont(Styles.Fonts.removeUnderline(hovered.getFont()));
		}
		hovered = l;
		if (l != null) {
			l.setFont(Styles.Fonts.addUnderline(l.getFont()));
		}
	}

	/**
	 * Entering render mode clears T's bolded variable and highlight and cancels the focused view
	 * editor; leaving it only clears the flag.
	 */
	public static void setInRender(boolean phase) {
		if (inRender == phase) {
			return;
		}
		inRender = phase;
		if (inRender) {
			//release some in progress work
			T.setBoldedVar(null);
			T.setHighlight(null);
			if (getLastEditor() != null) {
				getLastEditor().cancel();
			}
		}
	}

	/**
	 * Currently open popup menu; resetContextMenu hides it and clears this field.
	 */
	public static EyePopupMenu context;

	public static EyeBalloonTip tip;
	public static UpdateTimer updateTimer;

	public static Docker docker;

	public static DockerFrame frame;

	public static PageView root;
	/**
	 * Label currently drawn underlined by setHover.
	 */
	public static JLabel hovered;

	/**
	 * Many things are slow if false. Don't focus on editors. Ignore last focused
	 * things.
	 * 
	 * Turn back on once docker figures out what changed.
	 */
	private static boolean allowFocus;
	private static SimpleDateEditor dateEditor;
	private static StringEditor stringEditor;
	private static TextNumberEditor numberEditor;
	private static ViewEditor textAreaEditor;
	private static ViewEditor comboEditor;

	private static ViewEditor htmlEditor;
	private static ViewEditor htmlInlineEditor;
	private static ViewEditor fxEditor;

	/**
	 * The one input holding editing focus, or null; set by setEditor or setFocus.
	 */
	public static EyeInput lastFocused;
	private static final boolean USE_FX_EDITOR = false;
	/**
	 * Set by setInRender; while it is true, isAllowFocus returns false.
	 */
	private static boolean inRender;

}
