/*
 * Tooltip whose width comes either from a column count or from a fixed width, drawn by
 * MultiLineToolTipUI.
 */
package eye.swing.term.widget;

import javax.swing.JToolTip;

public class JMultiLineToolTip extends javax.swing.JToolTip {

	protected int columns = 0;
	protected int fixedwidth = 0;

	public JMultiLineToolTip() {
		updateUI();
	}

	public JMultiLineToolTip(int fixedWidth) {
		this.setFixedWidth(fixedWidth);
	}

	public int getColumns() {
		return columns;
	}

	public int getFixedWidth() {
		return fixedwidth;
	}

	public void setColumns(int columns) {
		// Columns and fixed width exclude each other: setting one resets the other to 0.
		this.columns = columns;
		this.fixedwidth = 0;
	}

	public void setFixedWidth(int width) {
		this.fixedwidth = width;
		this.columns = 0;
	}

	@Override
	public void updateUI() {
		setUI(MultiLineToolTipUI.createUI(this));
	}
}
