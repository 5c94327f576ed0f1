/*
 * Represents one chart line as a named column of a TimeTableModel, via EyeTableToChartAdapter,
 * with its legend text, style, axis and range. TimeChartLegend sets legendLabel, and kill detaches
 * the table once the chart is closed.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Range;
import com.jidesoft.swing.StyledLabel;

import eye.client.yaml.TimeTableModel;
import eye.service.ConnectionService;
import eye.transfer.EyeTableModel;
import eye.util.ExceptionUtil;
import eye.util.logging.Log;

/**
 * Holds data and attributes of a line
 * 
 */
public class TimeChartModel extends EyeTableToChartAdapter {

	public ChartStyle	style;
	/**
	 * Set from fullName in the constructor, and also returned by toString.
	 */
	public String		label;					// used as legend for line
	public Axis			yAxis;
	public Range		yRange;

	/**
	 * Null until TimeChartLegend.createLegendLabel assigns it.
	 */
	public StyledLabel	legendLabel;

	/**
	 * TimeTable model has relevant meta-data like last considered date
	 */
	public TimeChartModel(String columnName, String fullName, TimeTableModel model) {
		super(columnName, model);
		this.label = fullName;
	}

	/**
	 * Looks up this line's column by name in the delegate. In production any Throwable is logged
	 * and gives false; elsewhere it is rethrown wrapped. After kill the delegate is null, which
	 * takes the error path.
	 */
	public boolean isScaled() {
		try {
			EyeTableModel model = getDelegate();
			return model.isScaled(model.findColumn(getName()));
		} catch (Throwable e) {
			if (ConnectionService.get().isProd()) {
				Log.severe(e);
				return false;
			}
			throw ExceptionUtil.wrap(e);
		}
	}

	public void kill() {
		setDelegate(null);
	}

	@Override
	public String toString() {
		return label;
	}

}
