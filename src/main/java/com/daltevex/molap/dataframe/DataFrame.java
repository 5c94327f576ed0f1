package com.daltevex.molap.dataframe;

/**
 * A table of values V addressed by row R and column C.
 */
public interface DataFrame<R, C, V> {

    V getValueAt(R row, C column);

    Iterable<R> rows();

    Iterable<C> columns();

    /**
     * The class that the values of the column are declared to have.
     */
    Class getColumnClass(C column);
}
