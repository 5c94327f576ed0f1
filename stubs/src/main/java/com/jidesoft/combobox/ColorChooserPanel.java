// Stands in for JIDE Grids' ColorChooserPanel (commercial, not served): only its dialog is used, which
// is Swing's color chooser dialog.
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

public class ColorChooserPanel {

	/** The color picked, or null when the dialog was cancelled. */
	public static Color showColorChooserDialog(Component parent, String title, Color initial) {
		return JColorChooser.showDialog(parent, title, initial);
	}
}
