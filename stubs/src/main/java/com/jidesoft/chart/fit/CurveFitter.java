// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.fit;

import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.range.Range;

/** Fits a curve to a model's points and samples it across a range. */
public interface CurveFitter {

	/**
	 * The fitted curve as a model named name, sampled at numPoints evenly spread x values from the
	 * range's minimum to its maximum. Throws commons-math's SingularMatrixException when the
	 * points fix no curve (all x the same, say).
	 */
	ChartModel performRegression(String name, ChartModel model, Range<?> xRange, int numPoints);
}
