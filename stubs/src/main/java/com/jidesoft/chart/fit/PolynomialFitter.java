// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart.fit;

import com.jidesoft.chart.model.AnnotatedChartModel;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.range.Range;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/** Least-squares fit of a polynomial of a given degree; commons-math3's OLS regression does the work. */
public class PolynomialFitter implements CurveFitter {

	private final int degree;

	public PolynomialFitter(int degree) {
		this.degree = degree;
	}

	@Override
	public ChartModel performRegression(String name, ChartModel model, Range<?> xRange, int numPoints) {
		return sample(new DefaultChartModel(name), fit(model), xRange, numPoints);
	}

	/** The polynomial sampled at numPoints evenly spread x values across the range. */
	public AnnotatedChartModel createModel(Polynomial polynomial, Range<?> xRange, int numPoints) {
		return sample(new DefaultChartModel(), polynomial, xRange, numPoints);
	}

	private Polynomial fit(ChartModel model) {
		List<double[]> xs = new ArrayList<double[]>();
		List<Double> ys = new ArrayList<Double>();
		for (Chartable point : model) {
			if (point == null) {
				continue;
			}
			double x = point.getX().position(), y = point.getY().position();
			if (Double.isNaN(x) || Double.isNaN(y)) {
				continue;
			}
			double[] powers = new double[degree];
			for (int j = 0; j < degree; j++) {
				powers[j] = Math.pow(x, j + 1);
			}
			xs.add(powers);
			ys.add(y);
		}
		double[] y = new double[ys.size()];
		for (int i = 0; i < y.length; i++) {
			y[i] = ys.get(i);
		}
		OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
		ols.newSampleData(y, xs.toArray(new double[0][]));
		try {
			return new Polynomial(ols.estimateRegressionParameters());
		} catch (org.apache.commons.math3.linear.SingularMatrixException e) {
			// the program's callers catch the commons-math 2 type
			throw new org.apache.commons.math.linear.SingularMatrixException();
		}
	}

	private static DefaultChartModel sample(DefaultChartModel model, Polynomial polynomial, Range<?> xRange,
			int numPoints) {
		double min = xRange.minimum(), step = numPoints > 1 ? (xRange.maximum() - min) / (numPoints - 1) : 0;
		for (int i = 0; i < numPoints; i++) {
			double x = min + i * step;
			model.addPoint(new ChartPoint(x, polynomial.eval(x)));
		}
		return model;
	}
}
