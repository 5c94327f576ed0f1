/*
 * Holds a filtered and optionally rewritten copy of a source table's rows. The constructor merges
 * the source into this table, and applyFilter rebuilds the rows through the RowFilter. Removals go
 * to the source, and the copy is then refiltered.
 */
package eye.swing.common.table;

import eye.transfer.EyeTable;

import java.util.ArrayList;

public class RowFilterTable extends EyeTable {
    public EyeTable source;

    RowFilter rowFilter;

    public RowFilterTable(EyeTable source, RowFilter rowFilter) {
        this.rowFilter = rowFilter;
        this.source = source;

        source.mergeInto(this);
    }

    /**
     * Calls init once, then passes each source row kept by isValueFiltered through customizeRow; a
     * null result drops the row. The rows built this way replace this table's rows.
     */
    public final void applyFilter() {
        ArrayList<Object[]> rows = new ArrayList<>();
        rowFilter.init(source);

        for (Object[] row : source.getRows()) {
            if (!rowFilter.isValueFiltered(row)) {
                // row and source are set just before customizeRow so that get() reads the current
                // row. isValueFiltered receives the row only as its argument.
                rowFilter.row = row;
                rowFilter.source = source;
                Object[] customizeRow = rowFilter.customizeRow();
                if (customizeRow != null) {
                    rows.add(customizeRow);
                }

            }
        }

        setRows(rows);
    }

    @Override
    public void removeRowById(Object id, boolean updateDisplay) {
        source.removeRowById(id, updateDisplay);

        // The copy is rebuilt only when updateDisplay is true; otherwise it keeps the removed row
        // until applyFilter is called again.
        if (updateDisplay) {
            applyFilter();
        }
    }

    /**
     * By default it keeps every row unchanged. Subclasses override isValueFiltered to drop rows
     * and customizeRow to reshape or drop them.
     */
    public static class RowFilter {
        public EyeTable source;
        public Object[] row;

        public Object[] customizeRow() {
            return row;
        }

        /**
         * allows you to set up things such as creating a hashMap or other prepartion for efficiency
         */
        public void init(EyeTable source) {
        }

        public boolean isValueFiltered(Object[] row) {
            return false;
        }

        /**
         * Looks up the column index by name in the source and casts the cell to the caller's type
         * without a check. It works only once row and source are set, that is, inside
         * customizeRow.
         */
        protected <X> X get(String columnName) {
            return (X) row[source.findColumn(columnName)];
        }
    }
}
