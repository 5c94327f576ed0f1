// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.axis;

import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.range.NumericRange;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/** A numeric axis whose tick labels follow a number format. */
public class NumericAxis extends Axis {

	public NumericAxis() {
	}

	public NumericAxis(double min, double max) {
		super(min, max);
	}

	public NumericAxis(NumericRange range, String label) {
		super(range);
		setLabel(label);
	}

	public NumericAxis(AutoPositionedLabel label) {
		setLabel(label.getLabel());
	}

	/** A DecimalFormat pattern. */
	public void setNumberFormat(String pattern) {
		setNumberFormat(new DecimalFormat(pattern));
	}

	public void setNumberFormat(NumberFormat format) {
		((DefaultNumericTickCalculator) getTickCalculator()).setNumberFormat(format);
	}
}
