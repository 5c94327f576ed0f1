package com.jidesoft.swing;

import java.awt.Dimension;

/**
 * A read-only wrapping text label (jide-oss MultilineLabel) that knows its height before it is laid
 * out: with columns set, wrapped text is measured at the width of those columns, so a popup sized to
 * it shows all the lines.
 */
public class EyeMultilineLabel extends MultilineLabel {

	public EyeMultilineLabel(String text) {
		super(text);
	}

	@Override
	public Dimension getPreferredSize() {
		if (getLineWrap() && getColumns() > 0 && getWidth() == 0) {
			// Only while unsized: the columns fix the width, and the height of Short.MAX_VALUE
			// keeps height from cutting lines off. Once laid out, the real width governs.
			setSize(getColumns() * getColumnWidth(), Short.MAX_VALUE);
		}
		return super.getPreferredSize();
	}
}
