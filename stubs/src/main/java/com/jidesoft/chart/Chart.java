// Stand-in for the commercial JIDE Charts package (com.jidesoft.chart), which no registry serves;
// written from the program's own calls only.
package com.jidesoft.chart;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.AxisPlacement;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartModelListener;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.render.PointRenderer;
import com.jidesoft.chart.render.RaisedBarRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Range;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Draws its models' points on its axes: as lines, points (through the point renderer) and bars
 * (side by side when grouped), over the grid and the drawables (markers), with the axes, their
 * ticks and labels around the plot. The first y axis sits left of the plot, further ones (added
 * with a model) right of it. The plot's origin is (getXStart(), getYStart()), its bottom left
 * corner. It follows the mouse: getCurrentChartPoint is the point under it, drawn as rollover.
 */
public class Chart extends JPanel {

	private static final int PAD = 8;
	private static final PointRenderer DEFAULT_RENDERER = new DefaultPointRenderer();

	private Axis xAxis = new NumericAxis();
	private final List<Axis> yAxes = new ArrayList<Axis>();
	private final List<ChartModel> models = new ArrayList<ChartModel>();
	private final Map<ChartModel, ChartStyle> styles = new HashMap<ChartModel, ChartStyle>();
	private final Map<ChartModel, Axis> modelAxes = new HashMap<ChartModel, Axis>();
	private final Map<Highlight, ChartStyle> highlightStyles = new HashMap<Highlight, ChartStyle>();
	private final List<Drawable> drawables = new ArrayList<Drawable>();
	private PointRenderer pointRenderer = DEFAULT_RENDERER;
	private RaisedBarRenderer barRenderer = new RaisedBarRenderer();
	private ZeroAlignedAutoRanger autoRanger = new ZeroAlignedAutoRanger();
	private boolean autoRanging;
	private boolean barsGrouped;
	private double barGroupGapProportion = 0.2;
	private boolean rolloverEnabled;
	private boolean verticalGridLinesVisible = true;
	private boolean allowTickLabelOverlap;
	private int axisLabelPadding = 4;
	private int tickLength = 5;
	private int lazyRenderingThreshold = 1000;
	private Font tickFont;
	private Color gridColor = Color.lightGray;
	private Paint panelBackground;
	private Paint chartBackground = Color.white;
	private Border chartBorder;
	private PointSelection current;
	private PointSelection selected;
	private int xStart, yStart, chartWidth, chartHeight;
	private final JLabel stamp = new JLabel();
	private final CellRendererPane stamper = new CellRendererPane();
	private final PropertyChangeListener axisListener = e -> repaint();
	private final ChartModelListener modelListener = new ChartModelListener() {
		@Override
		public void chartModelChanged() {
			if (autoRanging) {
				autoRanger.adjust(Chart.this);
			}
			repaint();
		}
	};

	public Chart() {
		setLayout(null);
		setPreferredSize(new Dimension(400, 300));
		add(stamper);
		stamp.setForeground(Color.darkGray);
		xAxis.addPropertyChangeListener(axisListener);
		yAxes.add(new NumericAxis());
		yAxes.get(0).addPropertyChangeListener(axisListener);
		MouseAdapter tracker = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				track(e.getPoint());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				track(e.getPoint());
			}

			@Override
			public void mousePressed(MouseEvent e) {
				track(e.getPoint());
				selected = current;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				track(null);
			}
		};
		addMouseListener(tracker);
		addMouseMotionListener(tracker);
	}

	// ---- axes

	public Axis getXAxis() {
		return xAxis;
	}

	public void setXAxis(Axis axis) {
		xAxis.removePropertyChangeListener(axisListener);
		xAxis = axis;
		axis.addPropertyChangeListener(axisListener);
		update();
	}

	public Axis getYAxis() {
		return yAxes.get(0);
	}

	public Axis getYAxis(int index) {
		return yAxes.get(index);
	}

	/** The y axis a model is drawn on. */
	public Axis getYAxis(ChartModel model) {
		Axis axis = modelAxes.get(model);
		return axis == null ? getYAxis() : axis;
	}

	public int getYAxisCount() {
		return yAxes.size();
	}

	public void setYAxis(Axis axis) {
		yAxes.get(0).removePropertyChangeListener(axisListener);
		yAxes.set(0, axis);
		axis.addPropertyChangeListener(axisListener);
		update();
	}

	// ---- models

	public void addModel(ChartModel model, ChartStyle style) {
		addModel(model, null, style);
	}

	/** Draws the model on the given y axis, which becomes one of the chart's y axes if new. */
	public void addModel(ChartModel model, Axis yAxis, ChartStyle style) {
		if (yAxis != null) {
			if (!yAxes.contains(yAxis)) {
				yAxes.add(yAxis);
				yAxis.addPropertyChangeListener(axisListener);
			}
			modelAxes.put(model, yAxis);
		}
		if (!models.contains(model)) {
			models.add(model);
		}
		styles.put(model, style);
		model.addChartModelListener(modelListener);
		update();
	}

	public void removeModel(ChartModel model) {
		models.remove(model);
		styles.remove(model);
		modelAxes.remove(model);
		model.removeChartModelListener(modelListener);
		update();
	}

	/** A copy, so callers may remove models while going through it. */
	public List<ChartModel> getModels() {
		return new ArrayList<ChartModel>(models);
	}

	public ChartModel getModel(int index) {
		return models.get(index);
	}

	public ChartModel getModel(String name) {
		for (ChartModel model : models) {
			if (model.getName() != null && model.getName().equals(name)) {
				return model;
			}
		}
		return null;
	}

	public ChartStyle getStyle(ChartModel model) {
		return styles.get(model);
	}

	/** Re-ranges the axes if auto-ranging, and redraws. */
	public void update() {
		if (autoRanging) {
			autoRanger.adjust(this);
		}
		revalidate();
		repaint();
	}

	public void addDrawable(Drawable drawable) {
		drawables.add(drawable);
		repaint();
	}

	public void removeDrawables() {
		drawables.clear();
		repaint();
	}

	// ---- settings

	public void setPointRenderer(PointRenderer pointRenderer) {
		this.pointRenderer = pointRenderer;
		repaint();
	}

	public void setBarRenderer(RaisedBarRenderer barRenderer) {
		this.barRenderer = barRenderer;
		repaint();
	}

	/** Points and bars carrying the highlight (on the point or its category) take the style's colour. */
	public void setHighlightStyle(Highlight highlight, ChartStyle style) {
		highlightStyles.put(highlight, style);
		repaint();
	}

	/** Grouped bars of several models stand side by side in their category instead of over each other. */
	public void setBarsGrouped(boolean barsGrouped) {
		this.barsGrouped = barsGrouped;
	}

	/** The part of a category's slot left free between groups of bars. */
	public void setBarGroupGapProportion(double barGroupGapProportion) {
		this.barGroupGapProportion = barGroupGapProportion;
	}

	public void setBarResizePolicy(BarResizePolicy policy) {
		// nothing to set: bars are always sized from their category slot
	}

	/** Draws the point or bar under the mouse raised. */
	public void setRolloverEnabled(boolean rolloverEnabled) {
		this.rolloverEnabled = rolloverEnabled;
	}

	public void setVerticalGridLinesVisible(boolean verticalGridLinesVisible) {
		this.verticalGridLinesVisible = verticalGridLinesVisible;
	}

	/** Without it, a tick label that would overlap the one before is left out. */
	public void setAllowTickLabelOverlap(boolean allowTickLabelOverlap) {
		this.allowTickLabelOverlap = allowTickLabelOverlap;
	}

	/** Pixels between the tick labels and the axis label. */
	public void setAxisLabelPadding(int axisLabelPadding) {
		this.axisLabelPadding = axisLabelPadding;
	}

	public void setTitleVisible(boolean visible) {
		// nothing to hide: this chart draws no title
	}

	/** A border drawn around the plot area. */
	public void setChartBorder(Border chartBorder) {
		this.chartBorder = chartBorder;
	}

	public void setTickLength(int tickLength) {
		this.tickLength = tickLength;
	}

	/** The tick font of axes that have none of their own. */
	public void setTickFont(Font tickFont) {
		this.tickFont = tickFont;
	}

	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}

	public void setAnimateOnShow(boolean animate) {
		// nothing to switch: this chart never animates
	}

	public void setShadowVisible(boolean visible) {
		// nothing to switch: this chart draws no shadows
	}

	public void setRecordingShapes(boolean recording) {
		// nothing to switch: points are found by their pixel distance, not by recorded shapes
	}

	/** Lines of models with more points than this skip points that fall on the pixel column drawn last. */
	public void setLazyRenderingThreshold(int lazyRenderingThreshold) {
		this.lazyRenderingThreshold = lazyRenderingThreshold;
	}

	/** Paints the whole panel. */
	public void setPanelBackground(Paint panelBackground) {
		this.panelBackground = panelBackground;
	}

	/** Paints the plot area. */
	public void setChartBackground(Paint chartBackground) {
		this.chartBackground = chartBackground;
	}

	public void setAutoRanger(ZeroAlignedAutoRanger autoRanger) {
		this.autoRanger = autoRanger;
	}

	public boolean isAutoRanging() {
		return autoRanging;
	}

	/** Auto-ranging sets the axes to the models' points whenever the models change or on update. */
	public void setAutoRanging(boolean autoRanging) {
		this.autoRanging = autoRanging;
		update();
	}

	// ---- geometry

	public int getXStart() {
		layoutChart();
		return xStart;
	}

	public int getYStart() {
		layoutChart();
		return yStart;
	}

	public int getChartWidth() {
		layoutChart();
		return chartWidth;
	}

	public int getChartHeight() {
		layoutChart();
		return chartHeight;
	}

	/** The pixel column of an x value, in the layout of the last paint or geometry call. */
	public int toPixelX(double x) {
		return (int) Math.round(pixelX(x));
	}

	/** The pixel row of a value of a y axis, in the layout of the last paint or geometry call. */
	public int toPixelY(Axis axis, double y) {
		return (int) Math.round(pixelY(axis, y));
	}

	public double toValueX(int pixel) {
		return xAxis.fromFraction((pixel - xStart) / (double) chartWidth);
	}

	public double toValueY(Axis axis, int pixel) {
		return axis.fromFraction((yStart - pixel) / (double) chartHeight);
	}

	private double pixelX(double x) {
		return xStart + xAxis.toFraction(x) * chartWidth;
	}

	private double pixelY(Axis axis, double y) {
		return yStart - axis.toFraction(y) * chartHeight;
	}

	// ---- the point under the mouse

	/** The point under the mouse, or null. */
	public Chartable getCurrentChartPoint() {
		return current == null ? null : current.getSelected();
	}

	/**
	 * The point at a pixel: the bar holding it, or else the nearest point within ten pixels (or
	 * half the point size), whatever the model shows; null if none.
	 */
	public PointSelection nearestPoint(Point at) {
		layoutChart();
		List<ChartModel> bars = barModels();
		PointSelection best = null;
		double bestDistance = Double.MAX_VALUE;
		for (ChartModel model : models) {
			ChartStyle style = styles.get(model);
			Axis axis = getYAxis(model);
			double reach = Math.max(10, style.getPointSize() / 2.0 + 2);
			for (int i = 0; i < model.getPointCount(); i++) {
				Chartable point = model.getPoint(i);
				if (point == null) {
					continue;
				}
				if (style.isBarsVisible()) {
					if (barRect(point, axis, style, bars.indexOf(model), bars.size()).contains(at)) {
						return new PointSelection(model, i, point);
					}
					continue;
				}
				double d = at.distance(pixelX(point.getX().position()), pixelY(axis, point.getY().position()));
				if (d <= reach && d < bestDistance) {
					bestDistance = d;
					best = new PointSelection(model, i, point);
				}
			}
		}
		return best;
	}

	private void track(Point at) {
		PointSelection now = at == null ? null : nearestPoint(at);
		boolean changed = (now == null ? null : now.getSelected()) != getCurrentChartPoint();
		current = now;
		if (changed && rolloverEnabled) {
			repaint();
		}
	}

	// ---- layout and painting

	private void layoutChart() {
		Insets insets = getInsets();
		int left = insets.left + PAD, right = getWidth() - insets.right - PAD;
		int top = insets.top + PAD, bottom = getHeight() - insets.bottom - PAD;
		if (xAxis.isVisible()) {
			bottom -= band(xAxis, true);
		}
		for (int i = 0; i < yAxes.size(); i++) {
			if (yAxes.get(i).isVisible()) {
				if (i == 0) {
					left += band(yAxes.get(i), false);
				} else {
					right -= band(yAxes.get(i), false);
				}
			}
		}
		xStart = left;
		yStart = bottom;
		chartWidth = Math.max(0, right - left);
		chartHeight = Math.max(0, bottom - top);
	}

	/** The room an axis takes beside the plot: its ticks, tick labels and label. */
	private int band(Axis axis, boolean horizontal) {
		int labels = 0;
		if (axis.isTicksVisible()) {
			double rotation = axis.getTickLabelRotation();
			for (Tick tick : axis.calculateTicks()) {
				Dimension d = textSize(tick.getLabel(), tickFont(axis));
				labels = (int) Math.max(labels, horizontal ? extent(d.height, d.width, rotation) : d.width);
			}
		}
		int band = tickLength + axis.getTickLabelOffset() + labels + 2;
		String label = labelOf(axis);
		if (label != null) {
			band += textSize(label, getFont()).height + axisLabelPadding;
		}
		return band;
	}

	/** The height a text of the given height and width takes when turned by the rotation. */
	private static double extent(double along, double across, double rotation) {
		return along * Math.abs(Math.cos(rotation)) + across * Math.abs(Math.sin(rotation));
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (panelBackground != null) {
			g.setPaint(panelBackground);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
		layoutChart();
		Rectangle plot = new Rectangle(xStart, yStart - chartHeight, chartWidth, chartHeight);
		if (chartBackground != null) {
			g.setPaint(chartBackground);
			g.fill(plot);
		}
		paintGrid(g, plot);
		Graphics2D inside = (Graphics2D) g.create();
		inside.clip(plot);
		for (Drawable drawable : drawables) {
			drawable.draw(inside);
		}
		paintModels(inside);
		inside.dispose();
		paintXAxis(g);
		paintYAxes(g);
		if (chartBorder != null) {
			chartBorder.paintBorder(this, g, plot.x, plot.y, plot.width, plot.height);
		}
		g.dispose();
	}

	private void paintGrid(Graphics2D g, Rectangle plot) {
		g.setColor(gridColor);
		for (Tick tick : getYAxis().calculateTicks()) {
			if (inside(getYAxis(), tick.getPosition())) {
				int y = toPixelY(getYAxis(), tick.getPosition());
				g.drawLine(plot.x, y, plot.x + plot.width, y);
			}
		}
		if (verticalGridLinesVisible) {
			for (Tick tick : xAxis.calculateTicks()) {
				if (inside(xAxis, tick.getPosition())) {
					int x = toPixelX(tick.getPosition());
					g.drawLine(x, plot.y, x, plot.y + plot.height);
				}
			}
		}
	}

	private void paintModels(Graphics2D g) {
		List<ChartModel> bars = barModels();
		for (ChartModel model : models) {
			ChartStyle style = styles.get(model);
			Axis axis = getYAxis(model);
			if (style.isBarsVisible()) {
				for (int i = 0; i < model.getPointCount(); i++) {
					Chartable point = model.getPoint(i);
					if (point != null) {
						barRenderer.renderBar(g, barRect(point, axis, style, bars.indexOf(model), bars.size()),
								colorOf(point, style), isCurrent(point));
					}
				}
			}
			if (style.isLinesVisible()) {
				paintLine(g, model, style, axis);
			}
			if (style.isPointsVisible()) {
				Graphics2D pg = (Graphics2D) g.create();
				for (int i = 0; i < model.getPointCount(); i++) {
					Chartable point = model.getPoint(i);
					if (point != null && !Double.isNaN(point.getY().position())) {
						pg.setColor(colorOf(point, style));
						pointRenderer.renderPoint(pg, this, model, point,
								selected != null && selected.getSelected() == point, highlightOf(point) != null,
								isCurrent(point), toPixelX(point.getX().position()),
								toPixelY(axis, point.getY().position()));
					}
				}
				pg.dispose();
			}
		}
	}

	/** Joins the points in order, breaking the line at a missing value. */
	private void paintLine(Graphics2D g, ChartModel model, ChartStyle style, Axis axis) {
		boolean lazy = model.getPointCount() > lazyRenderingThreshold;
		Path2D.Double path = new Path2D.Double();
		boolean drawing = false;
		int lastX = Integer.MIN_VALUE;
		for (int i = 0; i < model.getPointCount(); i++) {
			Chartable point = model.getPoint(i);
			if (point == null) {
				continue;
			}
			double y = point.getY().position();
			if (Double.isNaN(y)) {
				drawing = false;
				continue;
			}
			int px = toPixelX(point.getX().position());
			if (lazy && drawing && px == lastX) {
				continue;
			}
			if (drawing) {
				path.lineTo(px, pixelY(axis, y));
			} else {
				path.moveTo(px, pixelY(axis, y));
			}
			drawing = true;
			lastX = px;
		}
		g.setColor(style.getLineColor());
		g.setStroke(style.getLineStroke());
		g.draw(path);
	}

	private List<ChartModel> barModels() {
		List<ChartModel> bars = new ArrayList<ChartModel>();
		for (ChartModel model : models) {
			if (styles.get(model).isBarsVisible()) {
				bars.add(model);
			}
		}
		return bars;
	}

	/**
	 * A bar from zero (or the nearer end of the axis) to the point's value, in a slot one x unit
	 * wide; grouped bars of several models share the slot, less the group gap.
	 */
	private Rectangle barRect(Chartable point, Axis axis, ChartStyle style, int index, int count) {
		double x = point.getX().position(), center = pixelX(x);
		double slot = Math.abs(pixelX(x + 0.5) - pixelX(x - 0.5)), width = slot * style.getBarWidthProportion();
		if (barsGrouped && count > 1) {
			double group = slot * (1 - barGroupGapProportion);
			width = group / count * style.getBarWidthProportion();
			center += -group / 2 + (index + 0.5) * group / count;
		}
		Range<?> range = axis.getRange();
		double base = pixelY(axis, Math.max(range.minimum(), Math.min(range.maximum(), 0)));
		double top = pixelY(axis, point.getY().position());
		return new Rectangle((int) Math.round(center - width / 2), (int) Math.round(Math.min(base, top)),
				(int) Math.max(1, Math.round(width)), (int) Math.round(Math.abs(base - top)));
	}

	private boolean isCurrent(Chartable point) {
		return rolloverEnabled && getCurrentChartPoint() == point;
	}

	private static Highlight highlightOf(Chartable point) {
		Highlight highlight = point instanceof ChartPoint ? ((ChartPoint) point).getHighlight() : null;
		if (highlight == null && point.getX() instanceof ChartCategory) {
			highlight = ((ChartCategory<?>) point.getX()).getHighlight();
		}
		return highlight;
	}

	/** The colour of the point's highlight, else of the model's style. */
	private Color colorOf(Chartable point, ChartStyle style) {
		Highlight highlight = highlightOf(point);
		if (highlight != null) {
			ChartStyle highlighted = highlightStyles.get(highlight);
			if (highlighted != null) {
				return highlighted.getColor();
			}
			if (ChartColor.of(highlight) != null) {
				return ChartColor.of(highlight);
			}
		}
		return style.getColor();
	}

	private void paintXAxis(Graphics2D g) {
		Axis axis = xAxis;
		if (!axis.isVisible()) {
			return;
		}
		int y = yStart;
		if (axis.getPlacement() == AxisPlacement.FLOATING && inside(getYAxis(), 0)) {
			y = toPixelY(getYAxis(), 0);
		}
		g.setColor(Color.gray);
		g.drawLine(xStart, y, xStart + chartWidth, y);
		if (axis.isTicksVisible()) {
			double rotation = axis.getTickLabelRotation();
			int end = Integer.MIN_VALUE;
			for (Tick tick : axis.calculateTicks()) {
				if (!inside(axis, tick.getPosition())) {
					continue;
				}
				int x = toPixelX(tick.getPosition());
				g.setColor(Color.gray);
				g.drawLine(x, y, x, y + tickLength);
				Dimension d = textSize(tick.getLabel(), tickFont(axis));
				double width = extent(d.width, d.height, rotation);
				int from = rotation == 0 ? (int) (x - width / 2) : x;
				if (allowTickLabelOverlap || from >= end) {
					end = (int) (from + width) + 4;
					drawText(g, tick.getLabel(), tickFont(axis), x, y + tickLength + axis.getTickLabelOffset() + 2,
							rotation == 0 ? 0.5 : 0, 0, rotation);
				}
			}
		}
		String label = labelOf(axis);
		if (label != null) {
			drawText(g, label, getFont(), xStart + chartWidth / 2.0, getHeight() - getInsets().bottom - PAD, 0.5, 1, 0);
		}
	}

	private void paintYAxes(Graphics2D g) {
		int right = xStart + chartWidth;
		for (int i = 0; i < yAxes.size(); i++) {
			Axis axis = yAxes.get(i);
			if (!axis.isVisible()) {
				continue;
			}
			boolean left = i == 0;
			int x = left ? xStart : right, side = left ? -1 : 1, band = band(axis, false);
			if (left && axis.getPlacement() == AxisPlacement.FLOATING && inside(xAxis, 0)) {
				x = toPixelX(0);
			}
			g.setColor(Color.gray);
			g.drawLine(x, yStart, x, yStart - chartHeight);
			if (axis.isTicksVisible()) {
				int top = Integer.MAX_VALUE;
				for (Tick tick : axis.calculateTicks()) {
					if (!inside(axis, tick.getPosition())) {
						continue;
					}
					int y = toPixelY(axis, tick.getPosition());
					g.setColor(Color.gray);
					g.drawLine(x, y, x + side * tickLength, y);
					int height = textSize(tick.getLabel(), tickFont(axis)).height;
					if (allowTickLabelOverlap || y + height / 2 <= top) {
						top = y - height / 2;
						drawText(g, tick.getLabel(), tickFont(axis), x + side * (tickLength + axis.getTickLabelOffset() + 2),
								y, left ? 1 : 0, 0.5, 0);
					}
				}
			}
			String label = labelOf(axis);
			if (label != null) {
				int height = textSize(label, getFont()).height;
				int edge = left ? xStart - band : right + band;
				drawText(g, label, getFont(), edge - side * height / 2.0, yStart - chartHeight / 2.0, 0.5, 0.5,
						side * Math.PI / 2);
			}
			if (!left) {
				right += band;
			}
		}
	}

	private static boolean inside(Axis axis, double value) {
		double f = axis.toFraction(value);
		return f >= -1e-9 && f <= 1 + 1e-9;
	}

	private static String labelOf(Axis axis) {
		return axis.isLabelVisible() && axis.getLabel() != null ? axis.getLabel().getLabel() : null;
	}

	private Font tickFont(Axis axis) {
		return axis.getTickFont() != null ? axis.getTickFont() : tickFont != null ? tickFont : getFont();
	}

	/** The size of a text (plain or HTML) as a label draws it. */
	private Dimension textSize(String text, Font font) {
		stamp.setFont(font);
		stamp.setText(text);
		return stamp.getPreferredSize();
	}

	/**
	 * Draws a text turned by the rotation around (x, y), where the point (ax, ay) of its box (in
	 * fractions of its width and height) lands.
	 */
	private void drawText(Graphics2D g, String text, Font font, double x, double y, double ax, double ay,
			double rotation) {
		Dimension d = textSize(text, font);
		Graphics2D t = (Graphics2D) g.create();
		t.translate(x, y);
		t.rotate(rotation);
		stamper.paintComponent(t, stamp, this, (int) (-ax * d.width), (int) (-ay * d.height), d.width, d.height);
		t.dispose();
	}
}
