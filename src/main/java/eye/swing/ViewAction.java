package eye.swing;

import eye.swing.menu.EyeMenuItem;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.util.swing.KeyStrokeUtil;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A menu item for user actions. Subclasses implement doAction; errors thrown
 * by it are reported through the rendering service.
 */

public abstract class ViewAction  extends EyeMenuItem {

	private List<ViewAction> childActions;
	public ViewAction parentAction;
	public KeyStroke pending;
	protected ActionEvent currentEvent;
	
	public ViewAction(String actionName) {
		super(StringUtil.convertToTitleCase(actionName));
	}
	
	/**
	 * 
	 * @param actionName
	 * @param accelerator The key stroke or null like getKeyStroke("ctrl shift pressed F") or getKeyStroke("ctrl pressed c")
	 */
	public ViewAction(String actionName, String accelerator) {
		// A null accelerator leaves the item without a shortcut.
		this(actionName);
		if (accelerator != null)
		this.setAccelerator( getKeyStroke(accelerator));
	}
	public ViewAction(String actionName, char shortCutLetter) {
		this(actionName);
		
		// Uses the platform menu shortcut modifier, so the letter pairs with Ctrl or Command as
		// the system dictates.
		this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar(shortCutLetter), 
		        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	
	public static KeyStroke getKeyStroke(String nameProperty) {
		return KeyStrokeUtil.parse(nameProperty);
	}
	
	  
	
	/**
	 * The text is HTML escaped before wrapping in bold tags.
	 */
	static String htmlify(String string) {
        return "<html>" + "<b>" +  StringEscapeUtils.escapeHtml4(string) + "</b></html>";
    }
	
	/**
	 * Any Throwable from doAction is reported instead of propagating; if reporting itself fails,
	 * the original error is logged.
	 */
	public final void actionPerformed() {
		try {
		doAction();
		}
		catch (Throwable t) {
			try {
			SwingRenderingService.get().report(t);
			}
			catch (Throwable e2) {
				Log.severe("Could not report error message", t);
			}
		}
	}
	
	abstract public void doAction();

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// the same event may arrive more than once; handle it only once
		if (e != null) {
			// A null event is always handled; only an identical event object repeats are skipped.
			if (currentEvent == e) {
				return;
			}
			currentEvent = e;
		}
		actionPerformed();
	}
	

	public List<ViewAction> getChildActions() {
		return childActions;
	}
	
	@Override  public String getLabel() {
		return getName();
	}
	
	/**
	 * Walks up the parent chain looking for a JMenuBar; a popup menu is followed to its
	 * invoker.
	 */
	public boolean isInMenu() {
		Component checkMe = getParent();
		while(checkMe != null) {
			if (checkMe instanceof JMenuBar)
				return true;
			if (checkMe instanceof JPopupMenu)
				checkMe = ((JPopupMenu) checkMe).getInvoker();
			else
				checkMe = checkMe.getParent();
		}
		return false;
	}

	public void setChildActions(List<ViewAction> childActions) {
		this.childActions = childActions;
	}

	
}
