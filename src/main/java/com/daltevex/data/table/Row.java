package com.daltevex.data.table;

import javax.swing.table.TableModel;

/**
 * One row of a table model.
 */
public interface Row extends Comparable {

    /**
     * False for a row that stands for no row, e.g. index -1.
     */
    boolean isValid();

    Object getValueAt(int column);

    TableModel getTableModel();

    /**
     * The index of the row in its table model.
     */
    int getRow();
}
