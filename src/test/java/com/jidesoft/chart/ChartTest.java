package com.jidesoft.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.axis.TimeAxis;
import com.jidesoft.chart.event.MouseDragPanner;
import com.jidesoft.chart.event.MouseWheelZoomer;
import com.jidesoft.chart.event.ZoomLocation;
import com.jidesoft.chart.fit.PolynomialFitter;
import com.jidesoft.chart.fit.QuadraticFitter;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.InvertibleTransform;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.math.linear.SingularMatrixException;
import org.junit.jupiter.api.Test;

class ChartTest {

	private static Chart chart(double xMin, double xMax, double yMin, double yMax) {
		Chart chart = new Chart();
		chart.setXAxis(new NumericAxis(xMin, xMax));
		chart.setYAxis(new NumericAxis(yMin, yMax));
		chart.setSize(400, 300);
		chart.getXStart(); // lays the plot out, which the pixel mapping uses
		return chart;
	}

	private static double[] bounds(Axis axis) {
		return new double[] { axis.getRange().minimum(), axis.getRange().maximum() };
	}

	@Test
	void axesMapValuesToPixelsAndBackAlsoThroughALogTransform() {
		Chart chart = chart(0, 100, 10, 20);
		int x0 = chart.getXStart(), y0 = chart.getYStart();
		assertEquals(x0, chart.toPixelX(0));
		assertEquals(x0 + chart.getChartWidth(), chart.toPixelX(100));
		assertEquals(y0 - chart.getChartHeight(), chart.toPixelY(chart.getYAxis(), 20));
		assertEquals(25, chart.toValueX(chart.toPixelX(25)), 100.0 / chart.getChartWidth());

		// log10(x + 100), as the program's log scale: 0, 900 and 9900 lie evenly spaced
		Axis log = chart.getYAxis();
		log.setRange(0, 9900);
		log.setAxisTransform(new InvertibleTransform<Double>() {
			public Double transform(Double x) {
				return Math.log10(x + 100);
			}

			public Double inverseTransform(Double y) {
				return Math.pow(10, y) - 100;
			}
		});
		assertEquals(2, log.getOutputRange().minimum(), 1e-12);
		assertEquals(4, log.getOutputRange().maximum(), 1e-12);
		assertEquals(y0 - chart.getChartHeight() / 2.0, chart.toPixelY(log, 900), 0.5);
		for (double v : new double[] { 0, 50, 900, 5000 }) {
			assertEquals(v, log.fromFraction(log.toFraction(v)), 1e-9 * (v + 1));
		}
	}

	@Test
	void ticksFallOnRoundStepsAndCalendarBoundaries() {
		Tick[] ticks = new NumericAxis(0.3, 0.95).calculateTicks();
		assertEquals(7, ticks.length);
		assertEquals(0.3, ticks[0].getPosition(), 1e-12);
		assertEquals(0.9, ticks[6].getPosition(), 1e-12);

		NumericAxis percent = new NumericAxis(0, 100);
		percent.setNumberFormat("#.#'%'");
		ticks = percent.calculateTicks();
		assertEquals(6, ticks.length);
		assertEquals("20%", ticks[1].getLabel());

		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2020, Calendar.JANUARY, 1);
		long start = c.getTimeInMillis();
		c.add(Calendar.YEAR, 1);
		ticks = new TimeAxis(new TimeRange(start, c.getTimeInMillis())).calculateTicks();
		assertEquals(5, ticks.length); // quarters: Jan, Apr, Jul, Oct and the next Jan
		for (int i = 0; i < ticks.length; i++) {
			c.setTimeInMillis((long) ticks[i].getPosition());
			assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
			assertEquals(3 * i % 12, c.get(Calendar.MONTH));
		}
	}

	@Test
	void autoRangeSpansThePointsOnWholeStepsAndFollowsTheModel() {
		Chart chart = chart(0, 1, 0, 1);
		DefaultChartModel model = new DefaultChartModel("points");
		model.addPoint(new ChartPoint(3, 10));
		model.addPoint(new ChartPoint(47, 20));
		chart.addModel(model, new ChartStyle(Color.red));
		chart.setAutoRanging(true);
		assertArrayEquals(new double[] { 0, 50 }, bounds(chart.getXAxis()));
		assertArrayEquals(new double[] { 10, 20 }, bounds(chart.getYAxis()));

		ZeroAlignedAutoRanger zero = new ZeroAlignedAutoRanger();
		zero.setAlwaysIncludeYZeros(true);
		chart.setAutoRanger(zero);
		model.addPoint(new ChartPoint(60, 25));
		assertArrayEquals(new double[] { 0, 60 }, bounds(chart.getXAxis()));
		assertArrayEquals(new double[] { 0, 25 }, bounds(chart.getYAxis()));
	}

	@Test
	void pointUnderTheMouseIsTheBarHoldingItOrTheNearestPoint() {
		Chart chart = chart(0, 10, 0, 10);
		DefaultChartModel dots = new DefaultChartModel("dots");
		dots.addPoint(new ChartPoint(2, 2));
		dots.addPoint(new ChartPoint(8, 8));
		chart.addModel(dots, new ChartStyle(Color.red, true, false));
		DefaultChartModel bars = new DefaultChartModel("bars");
		bars.addPoint(new ChartPoint(5, 6));
		chart.addModel(bars, new ChartStyle(Color.blue).withBars());

		Axis y = chart.getYAxis();
		PointSelection near = chart.nearestPoint(new Point(chart.toPixelX(8) + 3, chart.toPixelY(y, 8) - 3));
		assertSame(dots, near.getModel());
		assertEquals(1, near.getIndex());
		assertSame(bars.getPoint(0), chart.nearestPoint(new Point(chart.toPixelX(5), chart.toPixelY(y, 1))).getSelected());
		assertNull(chart.nearestPoint(new Point(chart.toPixelX(5), chart.toPixelY(y, 9))));
	}

	@Test
	void wheelZoomsAroundTheMouseAndDragPansWithinTheLimits() {
		Chart chart = chart(0, 100, 0, 10);
		MouseWheelZoomer zoomer = new MouseWheelZoomer(chart, true, false);
		zoomer.setZoomLocation(ZoomLocation.MOUSE_CURSOR);
		AtomicInteger told = new AtomicInteger();
		zoomer.addZoomListener(e -> told.incrementAndGet());
		int x = chart.toPixelX(25), y = chart.getYStart() - 10;

		zoomer.mouseWheelMoved(wheel(chart, x, y, -1));
		double[] range = bounds(chart.getXAxis());
		assertEquals(100 / 1.2, range[1] - range[0], 1e-9);
		assertEquals(25 - 25 / 1.2, range[0], 0.5);
		assertEquals(1, told.get());
		assertArrayEquals(new double[] { 0, 10 }, bounds(chart.getYAxis()));

		zoomer.setXLimits(new NumericRange(0, 100));
		zoomer.mouseWheelMoved(wheel(chart, x, y, 5));
		assertArrayEquals(new double[] { 0, 100 }, bounds(chart.getXAxis()));
		zoomer.setMinXRangeSize(50);
		zoomer.mouseWheelMoved(wheel(chart, x, y, -10));
		range = bounds(chart.getXAxis());
		assertEquals(50, range[1] - range[0], 1e-9);

		chart.getXAxis().setRange(0, 50);
		MouseDragPanner panner = new MouseDragPanner(chart, true, false);
		panner.setXLimits(new NumericRange(0, 100));
		AtomicInteger panned = new AtomicInteger();
		panner.addPanListener(e -> panned.incrementAndGet());
		int from = chart.getXStart() + chart.getChartWidth() / 2;
		panner.mousePressed(mouse(chart, MouseEvent.MOUSE_PRESSED, from, y));
		panner.mouseReleased(mouse(chart, MouseEvent.MOUSE_RELEASED, from - chart.getChartWidth() / 2, y));
		assertArrayEquals(new double[] { 25, 75 }, bounds(chart.getXAxis()), 0.5);
		panner.mousePressed(mouse(chart, MouseEvent.MOUSE_PRESSED, from, y));
		panner.mouseReleased(mouse(chart, MouseEvent.MOUSE_RELEASED, from - chart.getChartWidth(), y));
		assertArrayEquals(new double[] { 50, 100 }, bounds(chart.getXAxis()), 1e-9);
		assertEquals(2, panned.get());
	}

	private static MouseWheelEvent wheel(Chart chart, int x, int y, int notches) {
		return new MouseWheelEvent(chart, MouseEvent.MOUSE_WHEEL, 0, 0, x, y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches);
	}

	private static MouseEvent mouse(Chart chart, int id, int x, int y) {
		return new MouseEvent(chart, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	void polynomialFitFindsTheCoefficientsAndRefusesSingularPoints() {
		DefaultChartModel parabola = new DefaultChartModel("parabola");
		for (int x = 0; x <= 10; x++) {
			parabola.addPoint(new ChartPoint(x, 2 + 3 * x + 0.5 * x * x));
		}
		Range<Double> range = new NumericRange(-10, 20);
		ChartModel fit = QuadraticFitter.getInstance().performRegression("Regression", parabola, range, 4);
		assertEquals(4, fit.getPointCount());
		for (int i = 0; i < 4; i++) {
			double x = -10 + 10 * i;
			assertEquals(x, fit.getPoint(i).getX().position(), 1e-9);
			assertEquals(2 + 3 * x + 0.5 * x * x, fit.getPoint(i).getY().position(), 1e-6);
		}

		DefaultChartModel upright = new DefaultChartModel();
		for (int i = 0; i < 12; i++) {
			upright.addPoint(new ChartPoint(0, i));
		}
		assertThrows(SingularMatrixException.class, () -> new PolynomialFitter(3).performRegression("r", upright, range, 10));
	}
}
