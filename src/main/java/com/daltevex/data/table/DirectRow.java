/*
 * A row handle that keeps only the table model and row index and reads every cell live from the
 * model, so its values follow model changes. Two handles are equal when they share the model and
 * index.
 */
package com.daltevex.data.table;

import javax.swing.table.TableModel;

public class DirectRow implements Row {

    private final TableModel tableModel;
    private final int row;

    protected DirectRow(TableModel tableModel, int row) {
        this.tableModel = tableModel;
        this.row = row;
    }

    @Override
    public boolean isValid() {
        // A negative index marks a handle that points at no model row.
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final DirectRow row1 = (DirectRow) o;

        assert tableModel.equals(row1.tableModel) : tableModel + " != " + row1.tableModel;

        if (row != row1.row) return false;
        if (tableModel != null ? !tableModel.equals(row1.tableModel) : row1.tableModel != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (tableModel != null ? tableModel.hashCode() : 0);
        // Row 5 hashes to 31 times the model hash plus 5, built from the same fields that equals
        // compares.
        result = 31 * result + row;
        return result;
    }

    @Override
    public int compareTo(Object o) {
        DirectRow row1 = (DirectRow) o;

        if (tableModel != null && !tableModel.equals(row1.tableModel)) {
            return hashCode() < tableModel.hashCode() ? -1 : (hashCode() == tableModel.hashCode() ? 0 : 1);
        } else {
            // Within one model, rows order by index, so row 2 sorts before row 7.
            return row < row1.row ? -1 : (row == row1.row ? 0 : 1);
        }
    }

    @Override
    public String toString() {
        return "Row{" +
                "tableModel=" + tableModel +
                ", row=" + row +
                '}';
    }
}
