/*
 * Wraps a table model and a column index so callers can read that column's name, type and cell
 * values without passing the index around. An optional name from the copy constructor overrides
 * the model's column name. However, equals and hashCode use only the model and the index, so a
 * renamed copy still matches the original as a map key.
 */
package com.daltevex.data.table;

import javax.swing.table.TableModel;

/**
 * Direct access to a column.
 *
 */
public class Column {

    private final TableModel tableModel;
    private final int column;
    private final String name;

    /**
     * Copies the model and index from another column and replaces only the displayed name.
     */
    public Column(Column column, String name) {
        this.tableModel = column.getTableModel();
        this.column = column.getColumn();
        this.name = name;
    }

    public Column(TableModel tableModel, int column) {
        this.tableModel = tableModel;
        this.column = column;
        this.name = null;
    }

    /**
     * A negative index marks a column that points at no model column.
     */
    public boolean isValid() {
        return column >= 0;
    }

    public String getName() {
        if (name != null) {
            return name;
        }

        // With no override given, the name is read from the model on each call.
        return getTableModel().getColumnName(getColumn());
    }

    public Class getType() {
        return getTableModel().getColumnClass(getColumn());
    }

    public Object getValueAt(int row) {
        return tableModel.getValueAt(row, column);
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Column column1 = (Column) o;

        assert tableModel.equals(column1.tableModel) : tableModel + " != " + column1.tableModel;

        if (column != column1.column) return false;
        if (tableModel != null ? !tableModel.equals(column1.tableModel) : column1.tableModel != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (tableModel != null ? tableModel.hashCode() : 0);
        // For column 3 this yields 31 times the model hash plus 3; the name is left out so the
        // hash agrees with equals.
        result = 31 * result + column;
        return result;
    }

    @Override
    public String toString() {
        return "Column{" +
                "tableModel=" + tableModel +
                ", column=" + column +
                '}';
    }
}
