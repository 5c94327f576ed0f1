// Stands in for JIDE Grids' DefaultTableModelWrapper (commercial, not served): a table model over
// another one that shows some of its rows in another order; the columns are passed through.
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class DefaultTableModelWrapper extends AbstractTableModel implements TableModelListener {

	protected final TableModel model;
	/** Row i of this model is row rows[i] of the wrapped one; null until asked for again. */
	private int[] rows;

	protected DefaultTableModelWrapper(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	/** The row numbers of the wrapped model, in the order this model shows them. */
	protected abstract int[] computeRows();

	public TableModel getActualModel() {
		return model;
	}

	public int getActualRowAt(int row) {
		return rows()[row];
	}

	public void refresh() {
		rows = null;
		fireTableDataChanged();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		rows = null;
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	@Override
	public int getRowCount() {
		return rows().length;
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(getActualRowAt(row), column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(getActualRowAt(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, getActualRowAt(row), column);
	}

	private int[] rows() {
		if (rows == null) {
			rows = computeRows();
		}
		return rows;
	}
}
