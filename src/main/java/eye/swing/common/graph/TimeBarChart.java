/*
 * Builds a bar chart with one category for each time slice and one bar for each percent-scaled
 * column, whose height is that column's return over the slice. setup walks consecutive slice dates
 * and narrows the model to each slice. It adds a BarPoint for every nonzero return to the model
 * kept for that column's color, and tracks the smallest and largest values for the y axis. Mouse
 * wheel and drag events are sent on to the zoomer and panner of the view's main chart when that
 * chart exists.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.BarResizePolicy;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.range.CategoryRange;

import eye.client.yaml.TimeTableModel;
import eye.swing.ColorService;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.MigPanel;
import eye.util.DateUtil;
import eye.util.ObjectUtil;
import eye.vodel.term.TermVodel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;

public class TimeBarChart extends BarChart {

	String period = "zooming  ";
	CategoryAxis<String> xAxis;
	MigPanel header;
	EyeBorderPanel chartPanel;
	TimeChartView view;
	protected TimeTableModel model;

	TimeBarChart(TimeChartView view, TimeTableModel model,
			ArrayList<Date> slices, Format format) {
		this.view = view;
		assert view != null;
		this.model = view.vodel.getSource();
		setup(model, slices, format);
	}

	public void setup(TimeTableModel model, ArrayList<Date> slices,
			Format format) {
		final CategoryRange categories = new CategoryRange();
		// The bounds start at opposite extremes, so the first kept value sets both.
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < slices.size() - 1; i++) {
			Date start = slices.get(i);
			Date end = slices.get(i + 1);
			model.setRange(start, end, true);
			// Slices with fewer than 2 rows get no category; otherwise the category label is
			// format applied to the slice's start date.
			if (model.getRowCount() < 2) {
				continue;
			}

			assert format != null;
			String temp = format.format(start);
			TimeCategory category = new TimeCategory(temp, start);
			categories.add(category);
			assert categories.contains(category);
			for (int col = 0; col < model.getColumnCount(); col++) {
				if (!model.isScaled(col)) {
					continue;
				}
				String color = ColorService.get().getHTMLColor(model.getTable(), col);

				double value = calculateReturn(model, col);
				// A zero return adds no bar and does not move the range.
				if (value == 0.0) {
					continue;
				}

				if (value < min) {
					min = value;
				}
				if (value > max) {
					max = value;
				}
				BarPoint point = new BarPoint(category, value);
				assert categories.contains(category);
				String beginColor = value < 0 ? "<font color=red>"
						: "<font color=green>";
				// The tooltip shows the day before end as the slice's last day.
				String endDate = DateUtil.displayFormat.format(DateUtil
						.addDays(end, -1));

				point.setLabel(
						"<HTML><h2>" + TermVodel.getLabel(model.getColumnName(col))
								+ "</h2>" +
								"<p>"
								+ DateUtil.displayFormat.format(start) + " to "
								+ endDate + "</p>" +
								beginColor + "<p>Period Return: " +
								ObjectUtil.format(value) + "%");
				point.color = Color.decode(color);
				// Bars are grouped into one model per column color, so each column keeps its own
				// series across the categories.
				ensureModel(color).addPoint(point);
			}
		}
		
		// If no bar was added, the bounds are still at their starting extremes, so the axis falls
		// back to 0 to 0.
		if (max == -Double.MAX_VALUE){
			max = 0;
			min = 0;
		}
		
		// Clamping keeps zero on the axis: returns of 2.5 and 7 give a range of 0 to 7, and
		// returns of -3 and 4 give -3 to 4.
		min = Math.min(0, min);
		max = Math.max(0, max);

		xAxis = new CategoryAxis<String>(categories);
		xAxis.setLabelVisible(false);
		xAxis.setTickLabelRotation(.2 * Math.PI);
		xAxis.setTickFont(Styles.Fonts.small);
		NumericAxis leftAxis = new NumericAxis(min, max);
		leftAxis.setRange(min, max);
		leftAxis.setNumberFormat("#.#'%'");

		configureChart(xAxis, leftAxis);
		setAutoscrolls(false);
		setVerticalGridLinesVisible(false);
		setBorder(null);
		setBarResizePolicy(BarResizePolicy.RESIZE_OFF);
		// view.chart may be null; when it is present, wheel and drag over these bars zoom and pan
		// the main chart.
		if (view.chart != null) {
			addMouseWheelListener(view.chart.zoomer);
			addMouseMotionListener(view.chart.panner);
			addMouseListener(view.chart.panner);
		}
		xAxis.setTickLabelOffset(0);

	}

	/**
	 * The return is the column's last value within the range last set on the model; subclasses can
	 * override this.
	 */
	protected double calculateReturn(TimeTableModel model, int col) {
		return model.getLastValue(col);
	}

	/**
	 * Left empty, like hookupPan and doRightContext, so this class adds no zoom, pan or
	 * right-click handling of its own.
	 */
	@Override
	protected void hookupZoom() {

	}

	@Override
	protected void hookupPan() {

	}

	@Override
	protected void createPopupContent() {
		tip.panel.removeAll();
		BarPoint point = (BarPoint) getCurrentChartPoint();
		// With no current point, the tip panel stays empty after removeAll.
		if (point != null) {
			tip.setColor(point.color);
			tip.panel.add(new JLabel(point.toString()));
		}
	}

	@Override
	protected void doRightContext(MouseEvent e) {

	}

	public static final class TimeCategory extends ChartCategory<Date> {
		public String label;
		Date time;

		/**
		 * The label passes through Sizes.addSizesToHtml before it is stored, and getName returns
		 * it as the category's display name.
		 */
		public TimeCategory(String label, Date time) {
			super(time);
			label = Sizes.addSizesToHtml(label);
			this.label = label;

		}

		@Override
		public String getName() {
			return label;
		}
	}

}
