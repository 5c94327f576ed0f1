package com.daltevex.molap.dataframe;

/**
 * Numeric range of the columns of a data frame, read afresh on every call so it follows changes
 * of the data.
 */
public class DataFrameStatistics {

    private final DataFrame dataFrame;

    public DataFrameStatistics(DataFrame dataFrame) {
        this.dataFrame = dataFrame;
    }

    /**
     * The smallest number in the column; null when the column holds no numbers (NaN is skipped).
     */
    public Number getMinimum(Object column) {
        return extreme(column, true);
    }

    /**
     * The largest number in the column; null when the column holds no numbers.
     */
    public Number getMaximum(Object column) {
        return extreme(column, false);
    }

    @SuppressWarnings("unchecked")
    private Number extreme(Object column, boolean minimum) {
        // Stays null until a number is found, so an empty or non-numeric column gives null.
        Double result = null;
        for (Object row : dataFrame.rows()) {
            final Object value = dataFrame.getValueAt(row, column);
            if (value instanceof Number) {
                // Every Number is compared as a double, so longs beyond 2^53 may lose precision.
                final double v = ((Number) value).doubleValue();
                // The explicit NaN check keeps a leading NaN from becoming the first result.
                if (!Double.isNaN(v) && (result == null || (minimum ? v < result : v > result))) {
                    result = v;
                }
            }
        }
        return result;
    }
}
