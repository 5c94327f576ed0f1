/*
 * Table model for a ticker map: it wraps each new data table in a TickerTable, and also in a
 * RowFilterTable once a filter has been set. The ticker data is sorted into range categories
 * before the base model receives it. The filter must be set once, before the first data arrives,
 * and onSetTableData applies it. getTickerTable and updateSort reach the unfiltered TickerTable
 * beneath any filter.
 */
package eye.client.service.stock;

import eye.page.stock.HasWatchMapPage;
import eye.service.stock.PositionService;
import eye.service.stock.TickerTable;
import eye.swing.common.table.RowFilterTable;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.page.Env;

public final class TickerTableModel extends EyeTableModel {

	public TickerMapVodel owner;

	private RowFilterTable.RowFilter rowFilter;
	public boolean addPositions;

	public TickerTableModel(TickerMapVodel owner) {
		this.owner = owner;
	}

	/**
	 * The wrapper counts as a watch table only when the page has a watch map, positions exist, and
	 * this vodel is that page's tickers map.
	 */
	public static TickerTable createWrapper(EyeTable table, TickerMapVodel vodel) {
		boolean isWatch = false;
		if (Env.getPage() instanceof HasWatchMapPage) {
			if (PositionService.get().hasPositions()) {
				isWatch = (vodel == ((HasWatchMapPage) Env.getPage()).tickers);
			}
		}
		TickerTable table2 = new TickerTable(table, isWatch);
		return table2;

	}

	/**
	 * Returns quietly when no data has been set; otherwise the table must be a RowFilterTable.
	 */
	public void applyFilter() {
		if (table == null) {
			return;
		}
		assert rowFilter != null; // can only call apply if we have a filter
		assert null != (RowFilterTable) table;
		((RowFilterTable) table).applyFilter();
	}

	/**
	 * Unwraps a RowFilterTable to its source; any other table is taken to be a TickerTable itself.
	 */
	public TickerTable getTickerTable() {
		if (table instanceof RowFilterTable) {
			return (TickerTable) ((RowFilterTable) table).source;
		}
		return (TickerTable) table;

	}

	public boolean hasFilter() {
		return rowFilter != null;
	}

	public void setRowFilter(RowFilterTable.RowFilter rowFilter) {
		assert this.rowFilter == null; // each model can only have one filter
		assert rowFilter != null; // we set it, we don't clear it
		assert this.table == null; // set before first data is given
		this.rowFilter = rowFilter;
	}

	@Override
	public void setTableData(EyeTable table) {
		TickerTable wrapper = createWrapper(table, owner);
		EyeTable table2 = wrapper;
		if (rowFilter != null) {
			table2 = new RowFilterTable(table2, rowFilter);
		}
		// The sort runs on the unfiltered wrapper beneath any filter, and it finishes before the
		// base model gets the data.
		TickerSorterService.get().updateSort(wrapper, owner);
		super.setTableData(table2);
	}

	public void updateSort() {
		TickerTable table = getTickerTable();
		TickerSorterService.get().updateSort(table, owner);
	}

	@Override
	protected void onSetTableData() {
		assert rowFilter == null || table instanceof RowFilterTable; // if we have rowFilter then table should be one (sometimes table is null)
		if (table instanceof RowFilterTable) {
			((RowFilterTable) table).applyFilter();
		}
		super.onSetTableData();
	}
}
