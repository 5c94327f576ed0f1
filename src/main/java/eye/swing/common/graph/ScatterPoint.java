/*
 * Chart point that carries its drawing colors, its label and its source row index, and reads any
 * column of that row through its model's table.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.model.ChartPoint;

import java.awt.Color;

public class ScatterPoint extends ChartPoint {

	public Color darker = Color.black;
	public Color color =  Color.black;
	
	public String name;
	public int index;
	public String label;

	private final ScatterChartModel scatterChartModel;

	public ScatterPoint(ScatterChartModel scatterChartModel, double x, double y) {
		super(x, y);
		this.scatterChartModel = scatterChartModel;
	}
	
	/**
	 * index must hold the point's table row; populate sets it.
	 */
	public double getValueAt(int colIndex) {
		return ((Number)scatterChartModel.model.getValueAt(index, colIndex)).doubleValue();
	}
}
