// Stands in for JIDE Grids' SortableTableModel (commercial, not served): shows the rows of another
// model sorted by one column. The sorting is inside the model, so a table's row numbers are this
// model's row numbers.
package com.jidesoft.grid;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.TableModel;

public class SortableTableModel extends DefaultTableModelWrapper {

	private int sortedColumn = -1;
	private boolean ascending;

	public SortableTableModel(TableModel model) {
		super(model);
	}

	/** Each call on the same column goes: ascending, descending, unsorted; another column starts ascending. */
	public void toggleSort(int column) {
		if (column != sortedColumn) {
			sortedColumn = column;
			ascending = true;
		} else if (ascending) {
			ascending = false;
		} else {
			sortedColumn = -1;
		}
		refresh();
	}

	@Override
	protected int[] computeRows() {
		Integer[] rows = new Integer[model.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		if (sortedColumn >= 0 && sortedColumn < model.getColumnCount()) {
			Comparator<Integer> byValue = (a, b) -> compare(model.getValueAt(a, sortedColumn),
					model.getValueAt(b, sortedColumn));
			Arrays.sort(rows, ascending ? byValue : byValue.reversed());
		}
		return Arrays.stream(rows).mapToInt(Integer::intValue).toArray();
	}

	/** Values of one kind by their natural order, numbers by value, anything else by its text; nulls last. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? 1 : -1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareToIgnoreCase(b.toString());
	}
}
