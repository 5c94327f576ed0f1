package eye.swing.common.graph;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.util.Pair;
import com.jidesoft.range.Range;

import eye.swing.Sizes;
import eye.transfer.EyeTableModel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

/**
 * A chart of points over an x and a y axis, drawn from the columns of a table. The point nearest
 * the mouse is selected (the model it belongs to is nearest); the arrow keys move the selection
 * along that model. Lines whose values differ much from the main axis get their own y axis.
 */
@SuppressWarnings("serial")
public abstract class XYChart extends EyeChart {

	/**
	 * A selected point of a model.
	 */
	public static class Selection {
		private final int index;
		private final Chartable point;

		Selection(int index, Chartable point) {
			this.index = index;
			this.point = point;
		}

		public int getIndex() {
			return index;
		}

		public Chartable getSelected() {
			return point;
		}
	}

	/**
	 * How far from a point, in pixels, the mouse may be to select it.
	 */
	private static final int REACH = 30;

	/**
	 * The model of the selected point.
	 */
	public ChartModel nearest;
	public Selection selection;
	/**
	 * The extra y axes, for lines not on the main one.
	 */
	public List<MyAxis> auxAxises = new ArrayList<MyAxis>();
	/**
	 * The table the points come from.
	 */
	public EyeTableModel source;

	public XYChart() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				select(e.getPoint());
			}
		});
	}

	/**
	 * Binds the keys that move the selection.
	 */
	public void addKeys() {
		setFocusable(true);
		bind(KeyEvent.VK_LEFT, "previous", -1);
		bind(KeyEvent.VK_RIGHT, "next", 1);
	}

	/**
	 * Makes a y axis for a line whose values span the range, or shares one whose range is alike.
	 */
	public Axis addYAxis(Pair<Double, Double> range, java.awt.Color color, String name,
			TimeChartModel model) {
		for (MyAxis axis : auxAxises) {
			if (axis.isAlike(range)) {
				axis.add(model, range, name);
				return axis;
			}
		}
		MyAxis axis = new MyAxis(range, name, model);
		formatLabel(axis);
		auxAxises.add(axis);
		return axis;
	}

	/**
	 * The chart pans and zooms within the axes' ranges; an auto ranging chart gets that once its
	 * points are in (ScatterChart).
	 */
	public void configureChart(Axis xAxis, Axis yAxis, EyeTableModel source) {
		this.source = source;
		super.configureChart(xAxis, yAxis);
		if (!isAutoRanging()) {
			addPan();
			addZoom();
		}
	}

	/**
	 * The description of the table column, or its label when it has none.
	 */
	public String getColumnDescription(String column) {
		String description = source == null || source.getTable() == null ? null : source
				.getTable().getColumnDescription(column);
		return description == null ? EyeTableModel.formatColumnLabel(column) : description;
	}

	/**
	 * The point under the mouse is the selected one.
	 */
	@Override
	public Chartable getCurrentChartPoint() {
		return selection == null ? null : selection.getSelected();
	}

	public TableModel getTableModel() {
		return source;
	}

	/**
	 * Shows the popup of the selected point next to it.
	 */
	protected void showSelection() {
		if (selection == null || nearest == null) {
			return;
		}
		createPopupContent();
		Point p = toPixel(nearest, selection.getSelected());
		if (p != null) {
			tip.show(this, p.x, p.y);
		}
	}

	private void bind(int key, String name, final int step) {
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key, 0), name);
		getActionMap().put(name, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				move(step);
			}
		});
	}

	private Axis getYAxisOf(ChartModel model) {
		if (model instanceof TimeChartModel && ((TimeChartModel) model).yAxis != null) {
			return ((TimeChartModel) model).yAxis;
		}
		return getYAxis();
	}

	private void move(int step) {
		if (selection == null || nearest == null || nearest.getPointCount() == 0) {
			return;
		}
		int index = Math.max(0, Math.min(nearest.getPointCount() - 1, selection.getIndex() + step));
		selection = new Selection(index, nearest.getPoint(index));
		showSelection();
	}

	/**
	 * Selects the point nearest the mouse, if near enough.
	 */
	private void select(Point mouse) {
		double best = Sizes.scale(REACH) * Sizes.scale(REACH);
		ChartModel bestModel = null;
		int bestIndex = -1;
		for (ChartModel model : getModels()) {
			for (int i = 0; i < model.getPointCount(); i++) {
				Point p = toPixel(model, model.getPoint(i));
				if (p == null) {
					continue;
				}
				double d = p.distanceSq(mouse);
				if (d <= best) {
					best = d;
					bestModel = model;
					bestIndex = i;
				}
			}
		}
		if (bestModel == null) {
			selection = null;
		} else {
			nearest = bestModel;
			selection = new Selection(bestIndex, bestModel.getPoint(bestIndex));
		}
	}

	/**
	 * Where the point of the model is drawn, or null if it has no position.
	 */
	private Point toPixel(ChartModel model, Chartable point) {
		if (point == null || point.getX() == null || point.getY() == null || getXAxis() == null) {
			return null;
		}
		Range xRange = getXAxis().getRange();
		Axis yAxis = getYAxisOf(model);
		Range yRange = yAxis == null ? null : yAxis.getRange();
		double x = point.getX().position(), y = point.getY().position();
		if (xRange == null || yRange == null || Double.isNaN(x) || Double.isNaN(y)
				|| xRange.size() == 0 || yRange.size() == 0) {
			return null;
		}
		double fx = (x - xRange.minimum()) / xRange.size();
		double fy = (y - yRange.minimum()) / yRange.size();
		return new Point((int) (getXStart() + fx * getChartWidth()),
				(int) (getYStart() - fy * getChartHeight()));
	}
}
