// Stands in for JIDE Grids' IFilterableTableModel (commercial, not served): a table model that shows
// only the rows its column filters let through.
package com.jidesoft.grid;

import java.util.List;

import javax.swing.table.TableModel;

public interface IFilterableTableModel extends TableModel {

	void addFilter(int column, AbstractTableFilter filter);

	void removeFilter(int column, AbstractTableFilter filter);

	void removeAllFilters();

	List<AbstractTableFilter> getFilters(int column);

	/** Applies the filters again, after they or the underlying rows changed. */
	void refresh();
}
