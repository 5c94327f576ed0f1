/*
 * Builds and colors the scatter points for a ScatterChart from rows of an EyeTableModel. populate
 * makes a ScatterPoint for each row whose x and y lie inside the axis ranges, keeping its row
 * index. It then calls addHighlight, which either cycles a fixed palette over the points or sorts
 * one column's values into quantile buckets, each with its own color. Each color comes paired with
 * a derived shade used for outlines. xAxis and yAxis must be assigned before populate.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.chart.util.Pair;
import com.jidesoft.range.Range;
import com.jidesoft.utils.ColorUtils;

import eye.EyeConstants;
import eye.transfer.EyeTableModel;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class ScatterChartModel extends DefaultChartModel {

	/**
	 * Source table; ScatterPoint.getValueAt reads other columns of a point's row from it.
	 */
	final EyeTableModel model;

	public Axis xAxis;
	public Axis yAxis;

	final HashMap<Integer, ScatterPoint> eyePoints = new HashMap<Integer, ScatterPoint>();

	public ScatterChartModel(String title, EyeTableModel model) {
		super(title);
		this.model = model;
	}

	/**
	 * Assumes every point is a ScatterPoint; a null columnName throws at the equals call.
	 */
	public void addHighlight(String columnName) {

		int pointCount = getPointCount();
		
		// TODO: move color centralization
		if (columnName.equals(EyeConstants.UNUSED)) {
			// Six colors assigned in turn: point 7 takes index 7 % 6 = 1.
			String[] colors = "FF0000 78632A 078C00 008C7A 001EFF B045A7".split(" ");
			
			Pair<Color, Color>[] colorPairs = createColors(colors);
			for (int ix=0; ix< getPointCount(); ix++) {
				ScatterPoint point = (ScatterPoint) getPoint(ix);
				//set color
				if (point != null)  {
					int col = ix % colors.length;
					point.color = colorPairs[col].getFirst();
					point.darker = colorPairs[col].getSecond();
				}
			}

		} else {
			// from green to red for severity
			String [] colors = "2FEB1A 3FCC2F 46993D 4A8044 394D37 7A4242 9E3A3A CC2929 EB1515 FF0000".split(" ");
			// After reversing, bucket 0 (the smallest values) takes the color listed last, and the
			// top bucket the one listed first.
			ArrayUtils.reverse(colors);
					
			Pair<Color, Color>[] colorPairs = createColors(colors);
			
			int dataColumn = model.getTable().findColumn(columnName);
			double[] data = new double[pointCount];
			for (int ix=0; ix<pointCount; ix++)
				data[ix] = getPoint(ix).getValueAt(dataColumn);

			// The sorted values supply the quantile thresholds.
			Arrays.sort(data);
			if (pointCount == 0)
				return;

			// Points per bucket, rounded up: 25 points over 10 colors gives 3.
			int divisions = (int) Math.ceil(pointCount / (double) colorPairs.length);
			double[] thresholds = new double [colorPairs.length];
			for (int j=0; j<thresholds.length; j++)
			  thresholds [j] = data[Math.min(pointCount-1, (j+1)*divisions)];
			
			for (int ix=0; ix< getPointCount(); ix++) {

				ScatterPoint point = (ScatterPoint) getPoint(ix);
				double val =  point.getValueAt(dataColumn);
				int bucket=0;
				// A point gets the first bucket whose threshold is at least its value, and the
				// last bucket if none is.
				while (val > thresholds[bucket] && bucket < thresholds.length-1) 
					  bucket++;
				
				point.color = colorPairs[bucket].getFirst();
				point.darker = colorPairs[bucket].getSecond();
			}

		}

	}

	/**
	 * Decodes each hex string into a pair of the color and a derived shade (0.3) used for
	 * outlines.
	 */
	public Pair<Color, Color>[] createColors(String[] hex) {
		@SuppressWarnings("unchecked")
		Pair<Color, Color>[] colorPairs = (Pair<Color, Color>[]) new Pair[hex.length];
		for (int j = 0; j < colorPairs.length; j++) {
			Color c = Color.decode("#" + hex[j]);
			ChartStyle style2 = new ChartStyle(c, PointShape.BOX, 3);
			style2.setPointsVisible(true);
			Color derived = ColorUtils.getDerivedColor(c, .3f);
			colorPairs[j] = new Pair<Color, Color>(c, derived);
		}
		return colorPairs;
	}

	@Override
	public ScatterPoint getPoint(int xIndex) {
		return (ScatterPoint) super.getPoint(xIndex);
	}

	/**
	 * Specify columns which we pick up x, y, dateLabel, highlightColumn
	 * highlight column is a data column name or "unused" for none in scatter
	 * plots. Only rows inside the axis ranges are added.
	 */
	public void populate(int xIndex, int yIndex, int labelIndex, String highlightColumn) {
		// Ranges are read once, so rows are filtered against the axes as they stand at this call.
		Range xRange = xAxis.getRange();
		Range yRange = yAxis.getRange();
		for (int ix = 0; ix < model.getRowCount(); ix++) {
			// The x and y columns must hold Numbers and the label column Strings.
			Number numX = (Number) model.getValueAt(ix, xIndex);
			Number numY = (Number) model.getValueAt(ix, yIndex);
			String label = (String) model.getValueAt(ix, labelIndex);
			if (xRange.contains(numX.doubleValue())
					&& yRange.contains(numY.doubleValue())) {
				ScatterPoint point = new ScatterPoint(this, numX.doubleValue(), numY.doubleValue());
				// The row index lets addHighlight read other columns of this point's row.
				point.index = ix;
				point.label = label;
				addPoint(point);
			}
		}
		// Coloring runs after every point is added, since the buckets depend on the whole set.
		addHighlight(highlightColumn);
	}

}
