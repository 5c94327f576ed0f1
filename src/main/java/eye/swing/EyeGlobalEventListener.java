/*
 * One instance, registered by init with the default AWT toolkit, receives every mouse and key
 * event, plus focus events when focus logging is enabled. Presses and clicks hide tips, dialogs
 * and the docker's autohide frame, depending on where they land. Popup triggers go to the owner of
 * the enclosing ItemWrapper, and mouse-enter events record which dock the mouse is over. Any key
 * press or click allows focus again and releases a preparing update that has been held for more
 * than ten seconds. With RECORD_GLOBAL_EVENTS set, typed characters are buffered and logged as one
 * line at the next mouse press.
 */
package eye.swing;

import com.jidesoft.docking.AutoHideContainer;

import eye.swing.menu.EqMenuBar;
import eye.swing.term.widget.ItemWrapper;
import eye.swing.term.widget.TermButton;
import eye.util.logging.Log;
import eye.util.swing.AbstractBalloonTip;
import eye.util.swing.SwingUtil;
import eye.vodel.page.Env;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.filthy.GhostGlassPane;

/**
 * Global event listener for some irritating inconsistencies in events.
 */
public final class EyeGlobalEventListener extends MouseAdapter implements
		AWTEventListener {
	public static boolean RECORD_GLOBAL_EVENTS;
	private static EyeGlobalEventListener instance;
	
	// Down masks of mouse buttons 1-3 (1024, 2048, 4096)
	private final int buttonsDownMask=7168;
	
	/**
	 * Typed characters waiting to be logged; cleared by recordPressed.
	 */
	StringBuilder recordKey = new StringBuilder();

	/**
	 * Walks from c up to, but not including, the PageView or glass pane, and sets explicit default
	 * cursors to null so each component takes its parent's cursor. Skipped until S.root exists.
	 */
	public static void clearCursor(Component c) {
		if (S.root != null) {
			while (c != null && !(c instanceof PageView)
					&& !(c instanceof GhostGlassPane)) {
				
				Cursor cursor = c.getCursor();

				// clear explicit default cursors up to the page
				if (cursor != null && cursor.getType() == Cursor.DEFAULT_CURSOR) {
					c.setCursor(null);
				}

				c = c.getParent();
			}
		}
	}

	public static void init() {
		long eventMask = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK;
		if (Log.isConfig("focus")) {
			eventMask |= AWTEvent.FOCUS_EVENT_MASK;
		}

		instance = new EyeGlobalEventListener();
		Toolkit.getDefaultToolkit().addAWTEventListener(instance, eventMask);
	}

	/**
	 * A click in a dock that is not autohidden closes any open autohide frame and makes that dock
	 * current. Outside any dock, in the main window, any component except the autohide strip
	 * closes the frame.
	 */
	public void checkForHideDialog(MouseEvent e, Component c) {
		EyeDock dock = EyeDock.getDockFor(c);
		if (dock != null) {
			if (!dock.isAutohideShowing() && !dock.isAutohide()) {
				// click on dock, undo temp hide
				S.docker.hideAutohideFrame();
				S.docker.current = dock;
			}
		} else {
			// get rid of auto hide if open
			if (isMain(c)) {
				if (c instanceof AutoHideContainer) {
					return;
				}
				if (S.docker != null)
					S.docker.hideAutohideFrame();
			} else {
				// Outside the main window, a click on empty strip space closes the frame. A click
				// on the tab of the frame that is already showing closes it and consumes the
				// event.
				if (c instanceof AutoHideContainer) {
					AutoHideContainer ht = (AutoHideContainer) c;
					int index = ht.getSelectedItemIndex(e.getPoint());
					if (index == -1) {
						S.docker.hideAutohideFrame();
					} else {
						if (ht.getItemForIndex(index).getComponent()
								.isShowing()) {
							S.docker.hideAutohideFrame();
							e.consume();
						}
					}
				} else if (c instanceof EqMenuBar) {
					S.docker.hideAutohideFrame();
				}
			}
		}
	}

	@Override
	public void eventDispatched(AWTEvent e) {

		int id = e.getID();
		if (id == MouseEvent.MOUSE_PRESSED) {
			mousePressed((MouseEvent) e);
			checkForContextMenu((MouseEvent) e);
		}

		// popup trigger may come with the mouse release on some platforms
		else if (id == MouseEvent.MOUSE_PRESSED
				|| id == MouseEvent.MOUSE_RELEASED) {
			checkForContextMenu((MouseEvent) e);
		}

		else if (id == MouseEvent.MOUSE_ENTERED) {
			mouseEntered((MouseEvent) e);
		}

		else if (id == KeyEvent.KEY_PRESSED) {
			unlock();
			final KeyEvent key = (KeyEvent) e;
			// Key events whose source is not a component count as global and hide the tip.
			boolean global = true;
			if (e.getSource() instanceof Component) {
				global = isMain((Component) e.getSource());
			}
			if (S.tip != null && global) {
				S.tip.hide();
			}

			if (S.docker == null) {
				return;
			}
			if (S.docker.alertPanel != null) {
				S.docker.alertPanel.hideAlert();
			}
			if (key.getKeyCode() == 123) { // F12
				((PageView) Env.getPage().getWidget()).reload(true);
			}
		}

		else if (id == MouseEvent.MOUSE_CLICKED) {
			mouseClicked((MouseEvent) e);
		}

		else if (id == FocusEvent.FOCUS_GAINED) {
			if (Log.isConfig("focus")) {
				FocusEvent fe = (FocusEvent) e;
				Log.config(
						"focus tranfered " + fe.getOppositeComponent() + "->"
								+ fe.getComponent(), "focus");
			}
		}

		else {
			// Only key-typed events that reach this final branch are recorded.
			if (RECORD_GLOBAL_EVENTS) {
				if (id == KeyEvent.KEY_TYPED) {
					record((KeyEvent) e);
				}
			}
		}
	}

	/**
	 * True when c lies within the main frame, root, toolbar or bar. A balloon tip or dialog on the
	 * way up makes it false, as does reaching the top without a match.
	 */
	public boolean isMain(Component c) {
		while (c instanceof Component) {
			if (c == S.frame || c == S.root
					|| S.root != null && (S.root.toolBar == c || S.root.bar == c)) {
				return true;
			}
			if (c instanceof AbstractBalloonTip || c instanceof JDialog) {
				return false;
			}
			c = c.getParent();
		}
		return false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Log.fine("Mouse clicked", "control.flow");
		unlock();
		Component c = e.getComponent();
		if (isNotReady(c)) {
			return;
		}
		checkForHideDialog(e, c);
		if (e.getButton() == MouseEvent.BUTTON1) {
			if (S.lastFocused != null && S.isAllowFocus()) {
				S.lastFocused.checkLeftClick(e);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		Component c = e.getComponent();
		clearCursor(c);
		if ((e.getModifiersEx() & buttonsDownMask) != 0) { // if mouse button
			// down, exit
			return;
		}
		// Marks the nearest enclosing EyeDock as moused over and stops at the first ancestor that
		// is not a JComponent.
		while (c instanceof JComponent) {
			if (c instanceof EyeDock) {
				S.docker.setMousedOver((EyeDock) c);
				return;
			}
			c = c.getParent();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Component c = e.getComponent();
		// Recording comes before the readiness checks, so presses are logged even when they are
		// then ignored.
		if (RECORD_GLOBAL_EVENTS) {
			recordPressed(c);
		}
		if (isNotReady(c)) {
			return;
		}
		if (!isMain(c)) {
			return;
		}
		S.hideDialogs();
		// The tip stays open when the press is inside it or on a JTable.
		if (S.tip != null && !S.tip.isAncestorOf(e.getComponent())
				&& !(e.getComponent() instanceof JTable)) {
			S.tip.hide();
		}
		checkForHideDialog(e, c);
	}

	/**
	 * True while the root or its toolbar is missing, or when c is inside the concierge tree; the
	 * mouse handlers return early in these cases.
	 */
	protected boolean isNotReady(Component c) {
		return S.getConciergeTree() != null
				&& S.getConciergeTree().isAncestorOf(c)
				|| S.root == null || S.root.toolBar == null;
	}

	/**
	 * Allows focus again and releases a preparing update that has been held
	 * for more than ten seconds.
	 */
	protected void unlock() {
		
		S.setAllowFocus(true); 
		if (S.root != null) {
			if (S.root.isPreparingUpdate()) {
				// For example, an update started 12 seconds ago gives 12000 ms, which is over
				// 10000, so the flag is cleared.
				long duration = System.currentTimeMillis()
						- S.root.lastUpdateTime;
				if (duration > 10 * 1000) {
					Log.warning("Emergency unlock of preparing update");
					S.root.setPreparingUpdate(false);
				}
			}
		}
	}

	private void checkForContextMenu(MouseEvent e) {
		if (e.isPopupTrigger()) {
			Component c = e.getComponent();

			if (c instanceof TermButton) { // handled at a more specific
											// level
				return;
			}

			// Walks up from the clicked component; the first ItemWrapper's owner shows its context
			// menu.
			if (c instanceof JComponent) {
				while (c != null) {
					if (c instanceof ItemWrapper) {
						ItemWrapper<?> parent = (ItemWrapper) c;
						parent.owner.showContextMenu();
						return;
					}
					c = c.getParent();
				}
			}
		}
	}

	private void record(KeyEvent event) {

		// The first character of a run is prefixed with the component it was typed in.
		if (recordKey.length() == 0) {
			Component component = event.getComponent();
			if (component != null) {
				recordKey.append("typed in " + SwingUtil.format(component) + " ");
			} else {
				recordKey.append("typed ");
			}
		}

		recordKey.append(event.getKeyChar());
	}

	private void recordPressed(Component component) {
		// Flushes buffered typed text before logging the press, so the log lines keep the order of
		// events.
		if (recordKey.length() > 0) {
			Log.info(recordKey.toString(), "global_events");
			recordKey.setLength(0);
		}
		Log.info("pressed " + SwingUtil.format(component), "global_events");
	}
}
