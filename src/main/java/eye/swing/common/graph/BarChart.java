/*
 * Base for bar charts that keep one bar model per color key. ensureModel creates or reuses a model
 * whose style is built from the decoded color, and render adds each stored model to the chart.
 * configureChart sets up horizontal-only zoom, panning, grouped raised bars and a dark line at
 * zero, then renders the models that exist at that point.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.LineMarker;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.render.RaisedBarRenderer;
import com.jidesoft.chart.style.ChartStyle;

import eye.swing.Sizes;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class BarChart extends EyeChart {
	/**
	 * Insertion-ordered, so render adds models in the order their colors were first requested.
	 */
	HashMap<String, BarModel> models = new LinkedHashMap<String, BarModel>();

	public BarChart() {

	}

	@Override
	public void configureChart(Axis xAxis, Axis yAxis) {
		super.configureChart(xAxis, yAxis);
		this.onlyHorizontalZoom = true;
		addPan();
		addZoom();
		RaisedBarRenderer r = new RaisedBarRenderer();
		r.setEdgeSize(12);
		setBarRenderer(r);
		setRolloverEnabled(true);
		setBarsGrouped(true);
		setBarGroupGapProportion(0.4);
		LineMarker lm = new LineMarker(this, Orientation.horizontal, 0D, Color.darkGray);
		addDrawable(lm);
		render();
	}

	public ChartStyle createStyle(Color c) {
		ChartStyle style = new ChartStyle(c);
		style.setLinesVisible(false);
		style.setPointsVisible(false);
		style.setBarsVisible(true);
		style.setBarWidthProportion(0.6);
		style.withBars();
		return style;
	}

	/**
	 * The color string is both the map key and the source of the style. It must be accepted by
	 * Color.decode, such as "#FF0000", or creating the model throws NumberFormatException.
	 */
	public DefaultChartModel ensureModel(String color) {
		String key = color;
		BarModel model = models.get(key);
		if(model != null) {
			return model;
		}
		BarModel barModel = new BarModel(color);
		models.put(key, barModel);
		return barModel;
	}

	public void render() {
		for(BarModel model : models.values()){
			addModel(model, model.style);
		}
	}

	public class BarModel extends DefaultChartModel {
		ChartStyle style;

		BarModel(String color) {
			super();
			style = createStyle(Color.decode(color));
		}

		public Chartable getPoint(int index) {
			return super.getPoint(index);
		}
	}

	public static class BarPoint extends ChartPoint {
		/**
		 * Keeps the value given to the constructor alongside the chart point's own coordinates.
		 */
		public double score;
		private String label;
		public Color color;

		public BarPoint(ChartCategory category, double score) {
			super(category, score);
			this.score = score;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			// The label is stored after passing through Sizes.addSizesToHtml, so getLabel and
			// toString return the adjusted text, not the raw argument.
			this.label = Sizes.addSizesToHtml(label);
		}

		public String toString() {
			return getLabel();
		}
	}

	public double round(double n) {
		// Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then gives 3.14.
		return ((double)Math.round(n * 100D)) / 100D;
	}
}
