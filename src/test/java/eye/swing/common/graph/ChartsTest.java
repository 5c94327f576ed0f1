/*
 * Checks the charts against a single time chart built once in a page, and against scatter charts
 * made for each check. The tests run in method-name order, so the drawing check reads the time
 * chart before the wheel check zooms its time axis, and both scatter checks run before either. The
 * time chart is polled until it is showing, its pixels and axis ranges are read on the event
 * thread, and the page's date range is expected to follow a zoom. Scatter charts are built from
 * tab-separated YAML tables with fixed axes, and their fitted lines and point counts are checked.
 */
package eye.swing.common.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.range.Range;

import eye.EyeConstants;
import eye.client.yaml.TimeChartDatum;
import eye.page.museum.vis.VisualsPage;
import eye.service.ConnectionService;
import eye.swing.S;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.page.Env;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleUnaryOperator;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The program's charts: a time chart on a page (drawn, then zoomed), a scatter chart's regression line. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ChartsTest {
	/**
	 * Five data rows follow the marker line, one per month end, which is the point count the
	 * drawing test expects of the model's line.
	 */
	private static final String TABLE = "TimeChart:\n  name: TimeChart\n  dataType: Table\n  startDate: 2024-01-31\n"
			+ "  columnNames: [date, model, benchmark]\n  columnTypes: [Date, Float, Float]\n"
			+ "  columnDescriptions: [Month end, The model, The benchmark]\n  columnZooms: [false, true, true]\n"
			+ "  benchmarkColumnNames: [benchmark]\n##########TimeChart##########\ndate\tmodel\tbenchmark\n"
			+ "2024-01-31\t1.02\t1.01\n2024-02-29\t0.97\t1.005\n2024-03-31\t1.04\t1.02\n2024-04-30\t1.08\t1.03\n"
			+ "2024-05-31\t1.06\t1.025\n";
	/**
	 * Set inside the page's createVodel and read by every test; chart is taken from the vodel's
	 * view once it shows.
	 */
	private static TimeChartVodel vodel;
	private static TimeChart chart;

	@BeforeAll
	static void showATimeChartOnAPage() throws Exception {
		new VisualsPage() {
			@Override
			protected void createVodel() {
				// the returns of a model and its benchmark, as a backtest's results chart them
				vodel = TimeChartVodel.createGraph("example", "Example", new Date(124, 0, 1), new Date(124, 11, 31));
				new TimeChartDatum().load(vodel, (EyeTable) ConnectionService.loadYaml(TABLE).get("TimeChart"));
				add(vodel);
			}
		}.run();
		// The view and its chart appear after run returns, so the check is polled on the event
		// thread until the chart is showing.
		await(() -> vodel.getWidget() != null && ((TimeChartView) vodel.getWidget()).chart != null
				&& ((TimeChartView) vodel.getWidget()).chart.isShowing());
		chart = ((TimeChartView) vodel.getWidget()).chart;
	}

	@AfterAll
	static void leaveNoPageOrWindowOpen() throws Exception {
		// The window is disposed and the static frame cleared on the event thread before the page
		// is killed.
		SwingUtilities.invokeAndWait(() -> {
			S.frame.dispose();
			S.frame = null;
		});
		Env.get().killPage();
	}

	@Test
	void theTimeChartDrawsTheModelsLineThroughItsPointsInsideThePlot() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Paints into an offscreen image of the chart's own size so single pixels can be read
			// back.
			BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
			chart.paint(image.getGraphics());
			Range<?> xs = chart.getXAxis().getRange(), ys = chart.getYAxis().getRange();
			assertEquals(2, chart.getModels().size());
			ChartModel line = chart.getModels().get(0);
			int color = chart.getStyle(line).getLineColor().getRGB();
			assertEquals(5, line.getPointCount());
			for (int i = 0; i < 5; i++) {
				// Each point becomes a fraction of its axis range: a time at minimum + size/2
				// gives fx = 0.5, which maps to XStart + half the chart width; y is measured
				// upward, so it is subtracted from YStart.
				double fx = (line.getPoint(i).getX().position() - xs.minimum()) / xs.size();
				double fy = (line.getPoint(i).getY().position() - ys.minimum()) / ys.size();
				assertTrue(fx >= 0 && fx <= 1 && fy >= 0 && fy <= 1);
				int x = chart.getXStart() + (int) (fx * chart.getChartWidth());
				int y = chart.getYStart() - (int) (fy * chart.getChartHeight());
				// The line colour is looked for within three pixels either way, allowing for the
				// int truncation above and the line's width.
				assertTrue(drawnNear(image, x, y, color), "point " + i);
			}
		});
	}

	/**
	 * Scans the 7 by 7 box centred on (x, y) and returns at the first pixel of exactly the given
	 * colour.
	 */
	private static boolean drawnNear(BufferedImage image, int x, int y, int color) {
		for (int dx = -3; dx <= 3; dx++) {
			for (int dy = -3; dy <= 3; dy++) {
				if (image.getRGB(x + dx, y + dy) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void theWheelNarrowsTheTimeAxisAroundTheMouseAndThePagesRangeFollows() throws Exception {
		Range<?> x = chart.getXAxis().getRange(), y = chart.getYAxis().getRange();
		// underMouse is the time a quarter of the way along the axis, matching the wheel event's x
		// of a quarter of the chart width past XStart.
		double yMin = y.minimum(), size = x.size(), underMouse = x.minimum() + size / 4;
		Date[] zoomed = new Date[2];
		SwingUtilities.invokeAndWait(() -> {
			// One unit of wheel rotation toward zooming in: the range is expected to shrink by
			// 1.2, so a span of 12,000,000 ms becomes 10,000,000, give or take 1000 ms.
			chart.dispatchEvent(new MouseWheelEvent(chart, MouseEvent.MOUSE_WHEEL, 0, 0, chart.getXStart()
					+ chart.getChartWidth() / 4, chart.getYStart() - 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			Range<?> now = chart.getXAxis().getRange();
			assertEquals(size / 1.2, now.size(), 1000);
			// The time under the mouse must stay a quarter of the way along, within two pixels'
			// worth of time; the y axis must not move.
			assertEquals(underMouse, now.minimum() + now.size() / 4, 2 * size / chart.getChartWidth());
			assertEquals(yMin, chart.getYAxis().getRange().minimum());
			zoomed[0] = new Date((long) now.minimum());
			zoomed[1] = new Date((long) now.maximum());
		});
		// once the gesture rests, the page's date range takes the dates shown
		await(() -> DateUtil.getPure(zoomed[0]).equals(vodel.range.low.getValue()));
		assertEquals(DateUtil.getPure(zoomed[1]), vodel.range.high.getValue());
	}

	@Test
	void theScatterChartsRegressionLineFitsThePoints() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// a parabola: the default cubic fit finds it, sampled over the x axis
			ScatterChart fitted = scatter(12, i -> i, x -> 2 + 3 * x + 0.5 * x * x);
			assertEquals(100, fitted.fittedLine.getPointCount());
			for (int i : new int[] { 0, 50, 99 }) {
				double x = fitted.fittedLine.getPoint(i).getX().position();
				assertEquals(2 + 3 * x + 0.5 * x * x, fitted.fittedLine.getPoint(i).getY().position(), 1e-6);
			}
			// The fitted line starts at the x axis minimum of -2 set in scatter.
			assertEquals(-2, fitted.fittedLine.getPoint(0).getX().position(), 1e-9);
			// no line for fewer than ten points, nor for points the fit cannot solve
			assertNull(scatter(9, i -> i, x -> x).fittedLine);
			assertNull(scatter(12, i -> 3, x -> x).fittedLine);
		});
	}

	@Test
	void aScatterChartColouredByAColumnShowsNoPointWhenNoRowIsInsideItsAxes() throws Exception {
		// Both rows have x of 1 and 2, outside the x axis of 10 to 20, so no point is kept even
		// though a colour column is named.
		EyeTableModel source = new EyeTableModel(ConnectionService.loadTable("points:\n  name: points\n  dataType: Table\n"
				+ "  columnNames: [Ticker, x, y, score]\n  columnTypes: [String, Float, Float, Float]\n"
				+ "##########points##########\nTicker\tx\ty\tscore\nT0\t1.0\t2.0\t5.0\nT1\t2.0\t3.0\t7.0\n"));
		ScatterChartModel model = new ScatterChartModel("scatter chart", source);
		model.xAxis = new Axis(10, 20);
		model.yAxis = new Axis(-100, 1000);
		model.populate(1, 2, 0, "score");
		assertEquals(0, model.getPointCount());
	}

	/** The chart of the points (x(i), y(x(i))), i = 0 .. count-1, as ScatterChartSlave builds it. */
	private static ScatterChart scatter(int count, DoubleUnaryOperator x, DoubleUnaryOperator y) {
		// Builds the same YAML table form as above, with a Ticker, x and y column and one row Ti
		// per point.
		StringBuilder rows = new StringBuilder("points:\n  name: points\n  dataType: Table\n"
				+ "  columnNames: [Ticker, x, y]\n  columnTypes: [String, Float, Float]\n##########points##########\nTicker\tx\ty\n");
		for (int i = 0; i < count; i++) {
			double xi = x.applyAsDouble(i);
			rows.append("T" + i + "\t" + xi + "\t" + y.applyAsDouble(xi) + "\n");
		}
		EyeTableModel source = new EyeTableModel(ConnectionService.loadTable(rows.toString()));
		ScatterChartModel model = new ScatterChartModel("scatter chart", source);
		// The axes leave two units either side of the x values; for twelve points x runs from -2
		// to 14, and y up to 1000 holds the parabola's largest value, 95.5 at x = 11.
		model.xAxis = new Axis(-2, count + 2);
		model.yAxis = new Axis(-100, 1000);
		model.populate(1, 2, 0, EyeConstants.UNUSED);
		// The popup content is overridden to build nothing.
		ScatterChart chart = new ScatterChart(ScatterChart.CUBIC_REGRESSION) {
			@Override
			protected void createPopupContent() {
			}
		};
		chart.chartModel = model;
		chart.configureChart(model.xAxis, model.yAxis, source, 0.6f);
		return chart;
	}

	/**
	 * Checks the condition on the event thread after each 50 ms sleep, at most 200 times, so about
	 * ten seconds before the assertion fails.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		boolean[] now = new boolean[1];
		for (int i = 0; i < 200 && !now[0]; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> now[0] = done.getAsBoolean());
		}
		assertTrue(now[0]);
	}
}
