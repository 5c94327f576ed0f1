// Stands in for JIDE Grids' FilterableTableModel (commercial, not served): shows the rows of another
// model that its column filters let through.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.TableModel;

public class FilterableTableModel extends DefaultTableModelWrapper implements IFilterableTableModel {

	private final Map<Integer, List<AbstractTableFilter>> filters = new TreeMap<>();

	public FilterableTableModel(TableModel model) {
		super(model);
	}

	@Override
	public void addFilter(int column, AbstractTableFilter filter) {
		filters.computeIfAbsent(column, c -> new ArrayList<>()).add(filter);
	}

	@Override
	public void removeFilter(int column, AbstractTableFilter filter) {
		List<AbstractTableFilter> list = filters.get(column);
		if (list != null && list.remove(filter) && list.isEmpty()) {
			filters.remove(column);
		}
	}

	@Override
	public void removeAllFilters() {
		filters.clear();
	}

	@Override
	public List<AbstractTableFilter> getFilters(int column) {
		List<AbstractTableFilter> list = filters.get(column);
		return list == null ? Collections.emptyList() : new ArrayList<>(list);
	}

	/**
	 * With no filter every row shows. Otherwise a row shows when, in one of the filtered columns, its
	 * value passes all of that column's filters: columns are or-ed, as a search over several columns
	 * (QuickTableFilterField) needs.
	 */
	@Override
	protected int[] computeRows() {
		int n = model.getRowCount();
		int[] kept = new int[n];
		int count = 0;
		for (int row = 0; row < n; row++) {
			if (filters.isEmpty() || passes(row)) {
				kept[count++] = row;
			}
		}
		int[] rows = new int[count];
		System.arraycopy(kept, 0, rows, 0, count);
		return rows;
	}

	private boolean passes(int row) {
		for (Map.Entry<Integer, List<AbstractTableFilter>> e : filters.entrySet()) {
			Object value = model.getValueAt(row, e.getKey());
			boolean all = true;
			for (AbstractTableFilter f : e.getValue()) {
				all &= !f.isValueFiltered(value);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}
}
