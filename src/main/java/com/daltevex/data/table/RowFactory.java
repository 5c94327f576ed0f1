/*
 * Builds row handles for a table model and picks the row type per model from a static registry
 * that all callers share. Models with no registered creator get DirectRow handles. Registering an
 * IndexedRowCreator for a model makes its rows compare by the chosen column values.
 */
package com.daltevex.data.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Factory for instantiating rows and configuring the row type for a given table model.
*/
public class RowFactory {

    private static RowCreator defaultCreator = new DirectRowCreator();

    /**
     * A later setRowCreator call for the same model replaces the earlier creator.
     */
    private static Map<TableModel, RowCreator> creatorsByModel = new HashMap<TableModel, RowCreator>();

    public static Row createRow(TableModel tableModel, int row) {
        if (creatorsByModel.containsKey(tableModel)) {
            return creatorsByModel.get(tableModel).createRow(tableModel, row);
        } else {
            return defaultCreator.createRow(tableModel, row);
        }
    }

    public static void setRowCreator(TableModel tableModel, RowCreator rowCreator) {
        creatorsByModel.put(tableModel, rowCreator);
    }

    public static interface RowCreator {
        public Row createRow(TableModel tableModel, int row);
    }

    public static class DirectRowCreator implements RowCreator {

        @Override
        public DirectRow createRow(TableModel tableModel, int row) {
            return new DirectRow(tableModel, row);
        }
    }

    public static class IndexedRowCreator implements RowCreator {

        /**
         * The same column array is used for every row this creator builds.
         */
        private final Column[] columns;

        public IndexedRowCreator(Column... columns) {
            this.columns = columns;
        }

        @Override
        public IndexedRow createRow(TableModel tableModel, int row) {
            return new IndexedRow(tableModel, row, columns);
        }
    }
}
