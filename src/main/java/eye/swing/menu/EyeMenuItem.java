/*
 * A menu item that is its own action listener; subclasses supply only `actionPerformed`.
 * Constructors title-case the label, take the mnemonic from its first character, set an optional
 * accelerator from an alias, and attach the item to a menu. Attaching also registers the item as
 * its own listener, at most once. Every listener added is wrapped so that any exception it throws
 * goes to an admin report instead of out of the Swing event.
 */
package eye.swing.menu;

import eye.service.ServiceEnv;
import eye.swing.Sizes;
import eye.swing.ViewAction;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.util.swing.KeyStrokeUtil;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

public abstract class EyeMenuItem extends JMenuItem implements ActionListener {

	/**
	 * Registers itself as its listener but is not placed in any menu.
	 */
	public EyeMenuItem(String name) {
		super(formatName(name), name.charAt(0));

		this.listenToSelf();

	}

	public EyeMenuItem(String name, EyeMenu menu) {
		this(formatName(name), null, menu);

	}

	/**
	 * used for popup
	 **/
	public EyeMenuItem(String name, EyePopupMenu menu) {
		super(formatName(name), name.charAt(0));
		this.addToMenu(menu);
	}

	public EyeMenuItem(String name, String alias, EyeMenu menu) {
		super(formatName(name), name.charAt(0));
		if (alias != null) {
			setAccelerator(ViewAction.getKeyStroke(alias));

		}

		this.addToMenu(menu);

	}

	public EyeMenuItem(String name, String alias, EyePopupMenu menu) {
		super(formatName(name), name.charAt(0));
		if (alias != null) {
			setAccelerator(ViewAction.getKeyStroke(alias));

		}

		this.addToMenu(menu);

	}

	/**
	 * Labels starting with `<HTML` are kept as they are so the markup is not title-cased.
	 */
	protected static String formatName(String name) {
		if (name.startsWith("<HTML")) {
			return name;
		}
		return StringUtil.convertToTitleCase(name);
	}

	/**
	 * A null listener fails an assertion when assertions are on; otherwise it is logged and
	 * ignored.
	 */
	public void addActionListener(final ActionListener l) {
		if (l == null) {
			assert false : "How did we get a null action listener?";

			Log.warning(new Exception("How did we get a null action listener?"));
			return;
		}
		super.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				doAction(l, e);
			}

		});
	}

	private boolean selfListening;

	/**
	 * The guard stops repeated `addToMenu` calls from registering the item twice, which would run
	 * its action twice per click.
	 */
	private void listenToSelf() {
		if (!selfListening) {
			selfListening = true;
			this.addActionListener(this);
		}
	}

	public EyeMenuItem addToMenu(EyeMenu menu) {
		this.listenToSelf();
		menu.add(this);
		return this;

	}

	public void addToMenu(EyePopupMenu menu) {
		this.listenToSelf();
		menu.add(this);
	}

	/**
	 * Walks up the menu hierarchy, hiding each popup and continuing from the component that
	 * invoked it. It stops at the first ancestor that is not a menu element.
	 */
	public void closeMenu() {
		JComponent par = (JComponent) getParent();

		while (par instanceof MenuElement) {
			if (par instanceof JPopupMenu) {
				((JPopupMenu) par).setVisible(false);
				par = (JComponent) ((JPopupMenu) par).getInvoker();
			} else {
				par = (JComponent) par.getParent();
			}
		}
	}

	/**
	 * Moves the shortcut into the label as a two-column HTML table, with the key in grey, then
	 * removes the accelerator. Items without an accelerator are returned unchanged.
	 */
	public EyeMenuItem configureForPopup() {
		KeyStroke s = getAccelerator();
		String ref = getText();
		assert ref != null;

		if (s == null) {
			return this;
		}

		String key = KeyStrokeUtil.format(s);
		String markup = "<HTML><table border=0 width=100% cellpadding=0 cellspacing=0><tbody><tr><td width="
				+ Sizes.scale(100) + "px>" + ref + "</td><td><span color=gray>" + key + "</td></tr></tbody></table>";
		try {
			setText(markup);
		} catch (Throwable e) {
			Env.adminReport("While parsing " + markup, e);
			setText(ref);
		}
		setAccelerator(null);

		return this;
	}

	public String toString() {
		return getText();
	}

	/**
	 * Catches every `Throwable`, including errors, so one failing action cannot break event
	 * dispatch.
	 */
	protected void doAction(ActionListener listener, ActionEvent event) {
		try {
			listener.actionPerformed(event);
		} catch (Throwable e) {
			ServiceEnv.adminReport(e);
		}
	}

}
