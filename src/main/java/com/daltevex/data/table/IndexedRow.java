/*
 * A row handle whose identity is the values of chosen columns, captured once when it is built.
 * Equality and hashing use only those captured values, so two different rows with the same values
 * in the indexed columns count as one key in a hash set. getValueAt still reads live from the
 * model.
 */
package com.daltevex.data.table;

import java.util.Arrays;

import javax.swing.table.TableModel;

/**
 * An indexed row indexes a couple of columns. It is meant to be used as the key for a hash set.
 */
public class IndexedRow implements Row {
    private final Object[] values;
    private final TableModel tableModel;
    private final int row;

    /**
     * Each value is read through the column's own model at this row index; later model changes do
     * not alter the captured key.
     */
    protected IndexedRow(TableModel tableModel, int row, Column... columns) {
        values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Column column = columns[i];
            values[i] = column.getValueAt(row);
        }

        this.tableModel = tableModel;
        this.row = row;
    }

    @Override
    public boolean isValid() {
        return row >= 0;
    }

    @Override
    public Object getValueAt(int column) {
        return tableModel.getValueAt(row, column);
    }

    @Override
    public TableModel getTableModel() {
        return tableModel;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public int compareTo(Object o) {
        Row row1 = (Row) o;

        if (tableModel != null && !tableModel.equals(row1.getTableModel())) {
            return hashCode() < tableModel.hashCode() ? -1 : (hashCode() == tableModel.hashCode() ? 0 : 1);
        } else {
            return row < row1.getRow() ? -1 : (row == row1.getRow() ? 0 : 1);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IndexedRow)) return false;

        final IndexedRow other = (IndexedRow) o;
        // Row index and model play no part, so rows 4 and 9 that both hold "a" and 1 are equal.
        if (!Arrays.equals(values, other.values)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return values != null ? Arrays.hashCode(values) : 0;
    }
}
