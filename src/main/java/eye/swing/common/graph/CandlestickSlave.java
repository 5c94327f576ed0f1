/*
 * Dock slave that rebuilds a candlestick chart from the stock view's source table on each update
 * and disables the chart while the data is out of date.
 */
package eye.swing.common.graph;

import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;

import java.util.Date;

public class CandlestickSlave extends TimeChartSlave {
	CandlestickChart chart;

	CandlestickSlave(TimeChartView timeChartView) {
		super(timeChartView, "Results Candlestick", "candle.png");
	}

	@Override
	public void setOutOfDate(boolean outOfDate) {
		super.setOutOfDate(outOfDate);
		if(chart != null) {
			chart.setEnabled(!outOfDate);
		}
	}

	@Override
	protected void update() {
		chart = new CandlestickChart();
		StockChartView v = (StockChartView)view;
		dock.setContentPane(chart);
		EyeTable table = v.vodel.getSource().getTable();
		// Start and end come from the first and last rows, so the table is read as being in time
		// order. The end gets two extra days of room.
		Long start = (Long)table.getValueAt(0, 0);
		Long end = (Long)table.getValueAt(table.getRowCount() - 1, 0) + 1000 * 60L * 60L * 24L * 2L;
		long _3months = DateUtil.addMonths(new Date(end), -3).getTime();
		chart.configureChart(new EyeTableModel(table), start, end);
		// A history longer than three months opens zoomed to the last three months before the
		// padded end.
		if(_3months > start) {
			chart.setRange(new Date(_3months), new Date(end), true);
		}
	}
}
