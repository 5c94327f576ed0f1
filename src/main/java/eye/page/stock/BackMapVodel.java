/*
 * Backtest ticker map whose rows are filtered to the chart's date range. Before each data update
 * it compares the chart range with the filter bounds; when they differ, it copies the range into
 * the filter and reapplies it. The filter hides rows whose Start_Date to End_Date span lies wholly
 * outside the range.
 */
package eye.page.stock;

import eye.swing.common.table.RowFilterTable;
import eye.transfer.EyeTable;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.common.graph.TimeChartVodel;

import java.util.Date;

public class BackMapVodel extends TickerMapVodel {

	public final BackMapFilter rowFilter = new BackMapFilter();
	public final BacktestVodel master;

	public BackMapVodel(String name, BacktestVodel master) {
		// Uses the backtest bad and good score columns for the map.
		super(name, "backBadScore", "backGoodScore");
		this.master = master;
		getSource().setRowFilter(rowFilter);
	}

	public boolean checkForTimeAdjust() {
		TimeChartVodel time = master.chart;
		// No adjustment is made until the chart has a begin date and the source has a table.
		if (time.range.getBeginDate() == null || getSource().getTable() == null) return false;
		Date begin = time.range.getBeginDate();
		Date end = time.range.getEndDate();
		if (rowFilter.begin != begin.getTime() || rowFilter.end != begin.getTime()) {
			rowFilter.begin = begin.getTime();
			rowFilter.end = end.getTime();
			// When the range reaches the end of the data, the upper bound becomes Long.MAX_VALUE,
			// so rows starting after the last chart point still show.
			if  (time.range.isAtDataEnd()) {
				rowFilter.end = Long.MAX_VALUE;
			}

			getSource().applyFilter();
			// True tells the caller the filter was reapplied.
			return true;
		}
		return false;
	}

	@Override
	public void configureNames() {
		sortBy.setLocal(true);
		sortByMax.setLocal(true);
		sizeCol.setLocal(true);
		sortByList.setLocal(true);
	}

	@Override
	public boolean isPrimary() {
		return false;
	}

	@Override
	public void updateData() {
		checkForTimeAdjust();
		super.updateData();
	}

	public final class BackMapFilter extends RowFilterTable.RowFilter {
		/**
		 * Bounds are in epoch milliseconds; a begin of 0 turns filtering off.
		 */
		public long begin;
		public long end;
		public int beginCol, endCol;

		@Override
		public void init(EyeTable table) {
			super.init(table);
			// Column indexes are found when the filter is bound to a table.
			beginCol = BackMapVodel.this.getSource().findColumn("Start_Date");
			endCol = BackMapVodel.this.getSource().findColumn("End_Date");
		}

		@Override
		public boolean isValueFiltered(Object[] values) {
			// With begin 100 and end 200, a row spanning 150–300 stays; 250–300 is hidden because
			// it starts after end, and 10–50 is hidden because it ends before begin.
			if (begin == 0) return false;
			if ((Long) values[beginCol] > end) return true;
			if ((Long) values[endCol] < begin) return true;
			return false;
		}
	}
}
