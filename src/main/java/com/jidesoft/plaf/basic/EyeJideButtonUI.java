package com.jidesoft.plaf.basic;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.UIDefaultsLookup;

import javax.swing.JComponent;

/**
 * The UI of every EyeButton: JIDE's basic button painting, which keeps the button's own background
 * and the foreground of each state. EyeButton installs it directly, bypassing JideButton's check for
 * JIDE's look and feel extension, so the extension is installed here when missing; without its theme
 * painter no rollover or pressed background would be painted under the black text that EyeButton's
 * toolbar styles give those states.
 */
public class EyeJideButtonUI extends BasicJideButtonUI {

	@Override
	public void installUI(JComponent c) {
		// Installs the extension only when the UI defaults have no theme painter yet, and before
		// super.installUI, which needs it.
		if (UIDefaultsLookup.get("Theme.painter") == null) {
			LookAndFeelFactory.installJideExtension();
		}
		super.installUI(c);
	}
}
