/*
 * Time chart that draws one OHLC candle per row of a source table, with the timestamp in column 0
 * and columns named Open, High, Low, Close and Volume. configureChart must run first: it builds
 * the up and down styles, the price axis and the candles, then records the whole time span as the
 * zoom limit. doSetRange clamps requested ranges to that limit and refits the price axis to the
 * rows inside it. The popup describes the selected candle.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.ChartPointOHLC;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.render.CandlestickPointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.TimeRange;

import eye.swing.ColorService;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JLabel;

import org.jdesktop.swingx.color.ColorUtil;

public class CandlestickChart extends TimeChart {
	private Color green;
	private Color red;
	private ChartStyle greenStyle;
	private ChartStyle redStyle;
	private CandlestickPointRenderer candlestickRenderer;
	private NumericAxis yAxis;
	private DefaultChartModel ohlcModel;
	private Date from;
	private Date to;
	private Highlight upHighlight;
	private Highlight downHighlight;
	/**
	 * Time span captured by limitZoom. doSetRange never lets the view go outside it.
	 */
	TimeRange zoomRange;
	/**
	 * Price extremes over all rows, set by createCandles and shown in the popup.
	 */
	double minY;
	double maxY;

	public CandlestickChart() {}

	public void configureChart(EyeTableModel data, Long start, Long end) {
		// Alpha 150 makes the candles partly transparent. Rising candles use green and falling
		// ones red.
		green = new Color(70, 200, 70, 150);
		red = new Color(200, 80, 80, 150);
		greenStyle = new ChartStyle(green).withPoints();
		redStyle = new ChartStyle(red).withPoints();
		upHighlight = new Highlight("up");
		downHighlight = new Highlight("down");
		setHighlightStyle(upHighlight, greenStyle);
		setHighlightStyle(downHighlight, redStyle);

		candlestickRenderer = new CandlestickPointRenderer();
		setPointRenderer(candlestickRenderer);

		setRolloverEnabled(true);

		this.onlyHorizontalZoom = true;

		// Starts with an empty range. createCandles sets the real price range over all rows.
		yAxis = new NumericAxis(new NumericRange(0, 0), "Price ($)");
		configureChart(yAxis, data, start, end);

		ChartStyle style = new ChartStyle(Color.black, true, false);
		ohlcModel = createCandles();
		this.addModel(ohlcModel, style);
		// limitZoom runs after the candles are added, so zoomRange is taken from the x axis as it
		// stands at that point.
		limitZoom();
		addAdjustTimer();
	}

	@Override
	public void doSetRange(Date start, Date end, boolean force) {
		// A range outside the zoom limit is clamped and force is set, so the axis is reset to the
		// clamped bounds even when the caller did not ask for it.
		if(start.before(zoomRange.lower())) {
			start = zoomRange.lower();
			force = true;
		}
		if(end.after(zoomRange.upper())) {
			end = zoomRange.upper();
			force = true;
		}
		this.from = start;
		this.to = end;
		if(force) {
			xAxis.setRange(start.getTime(), end.getTime());
		}
		int h = source.findColumn("High");
		int l = source.findColumn("Low");
		int o = source.findColumn("Open");
		int c = source.findColumn("Close");

		// max starts at 0, so the top of the price axis is never below zero.
		double max = 0;
		double min = Double.MAX_VALUE;
		for(int row = 0; row < source.getRowCount(); row++) {
			Long timestamp = (Long)source.getValueAt(row, 0);
			// Only rows whose timestamp lies in the inclusive window from start to end count
			// toward the price range.
			if(timestamp >= start.getTime() && timestamp <= end.getTime()) {
				double high = (Double)source.getValueAt(row, h);
				double low = (Double)source.getValueAt(row, l);
				double close = (Double)source.getValueAt(row, c);
				double open = (Double)source.getValueAt(row, o);
				max = NumberUtil.max(high, low, close, open, max);
				min = NumberUtil.min(high, low, close, open, min);
				if(min > max) {
					throw new IllegalStateException("how did " + min + " get bigger then " + max + "? \n" +
							"Current values are " + high + ", " + low + ", " + open + " to " + close);
				}
			}
		}
		// A small positive minimum below 0.1 is dropped to 0. For example, a low of 0.05 gives an
		// axis starting at 0.
		if(min > 0 && min < .1) {
			min = 0;
		}
		yAxis.setRange(min, max);
	}

	@Override
	public void limitZoom() {
		super.limitZoom();
		TimeRange r = (TimeRange)getXAxis().getRange();
		// Stores a separate TimeRange built from the x-axis bounds at this moment.
		zoomRange = new TimeRange(r.lower().getTime(), r.upper().getTime());
	}

	/**
	 * Candle that also keeps its source row index and timestamp. The popup uses them to look up
	 * the row and print the date.
	 */
	public static class CandlePoint extends ChartPointOHLC{
		public int index;

		public int getIndex() {
			return index;
		}

		public long timestamp;

		public CandlePoint(long d, double width, double o, double h, double l, double c, int idx) {
			super(d, width, o, h, l, c);
			index = idx;
			timestamp = d;
		}
	}

	@Override
	protected void createPopupContent() {
		// Takes the point at the selected index from the nearest model, which must hold
		// CandlePoints for the cast to succeed.
		CandlePoint point = (CandlePoint)nearest.getPoint(selection.getIndex());
		StringBuilder b = new StringBuilder("<html><font color=white>");
		b.append(DateUtil.displayFormat.format(point.timestamp));
		b.append("</font><div style='background:#eeeeee'");
		StockChartView.createStockTip(point.index, source, b);
		b.append("</table></div><div style='background:#eeeeee'>");
		b.append(" Range " + DateUtil.format(from, to) +
				"<br><b>Min: </b>   $" + ObjectUtil.format(minY) + "<br><b>Max:</b>$" + ObjectUtil.format(maxY));
		JLabel label = new JLabel(b.toString());
		label.setBackground(ColorService.alertBackground);
		label.setOpaque(true);
		tip.setContent(label);
		// Open below close tints the tip green. Equal or falling prices use red.
		if(point.getOpen() < point.getClose()) {
			tip.setBackground(ColorUtil.setAlpha(green, 50));
			label.setBackground(ColorUtil.setAlpha(green, 250));
		}
		else {
			tip.setBackground(ColorUtil.setAlpha(red, 50));
			label.setBackground(ColorUtil.setAlpha(red, 250));
		}
	}

	protected void doRightContext(MouseEvent e) {}

	/**
	 * Builds one candle per row of the source table; the candle width scales with the row's volume.
	 */
	private DefaultChartModel createCandles() {
		DefaultChartModel ohlcModel = new DefaultChartModel("Summary");

		maxY = 0.0D;
		minY = Double.MAX_VALUE;
		int h = source.findColumn("High");
		int l = source.findColumn("Low");
		int o = source.findColumn("Open");
		int c = source.findColumn("Close");
		int v = source.findColumn("Volume");

		// The first pass finds the largest volume, so each candle's volume can be scaled to a
		// share between 0 and 1.
		double maxV = 0.0;
		for(int row = 0; row < source.getRowCount(); row++) {
			double vol = (Double)source.getValueAt(row, v);
			if(vol > maxV) {
				maxV = vol;
			}
		}

		for(int row = 0; row < source.getRowCount(); row++) {
			long date = ((Long)source.getValueAt(row, 0));
			double high = (Double)source.getValueAt(row, h);
			double low = (Double)source.getValueAt(row, l);
			double close = (Double)source.getValueAt(row, c);
			double open = (Double)source.getValueAt(row, o);
			double vol = (Double)source.getValueAt(row, v);
			double bar = vol / maxV;
			// Width is half a day plus up to another half day by volume share. The top-volume row
			// gets a full day (86,400,000 ms). A row with half that volume gets 21,600,000 +
			// 43,200,000 = 64,800,000 ms, three quarters of a day.
			double timept = 1000L * 60L * 60L * 24L * bar * 1.0D / 2.0D;
			double width = timept + (1000L * 60L * 60L * 24L / 2L);
			maxY = NumberUtil.max(high, low, close, open, maxY);
			minY = NumberUtil.min(high, low, close, open, minY);
			CandlePoint candle = new CandlePoint(date, width, open, high, low, close, row);
			// Close below open marks the candle as down (red), and otherwise as up (green).
			candle.setHighlight(close < open ? downHighlight : upHighlight);
			ohlcModel.addPoint(candle);
		}
		// The initial price axis covers every row.
		yAxis.setRange(minY, maxY);

		return ohlcModel;
	}
}
