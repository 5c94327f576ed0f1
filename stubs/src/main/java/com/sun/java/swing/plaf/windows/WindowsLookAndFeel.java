// Stands in for the Windows look and feel (a JDK class only on Windows): jide-oss's styled labels
// (the Explorer tree's rows) ask whether the current look and feel is this one before painting.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public abstract class WindowsLookAndFeel extends BasicLookAndFeel {

	/** Mnemonics are hidden only by the Windows look and feel, which is never installed here. */
	public static boolean isMnemonicHidden() {
		return false;
	}
}
