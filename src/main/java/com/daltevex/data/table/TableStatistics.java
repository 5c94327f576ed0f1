/*
 * Computes and caches the minimum and maximum of the numeric cells in each column of a table
 * model. getValue looks in a two-level cache keyed first by Column and then by aggregator, and
 * runs the aggregator over every row only on a miss. A listener registered on the model drops one
 * column's entries, or the whole cache, whenever the model reports a change. Because Column
 * equality ignores the display name, renamed Column copies share cache entries with the originals.
 */
package com.daltevex.data.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableStatistics {

    /**
     * Maps each column to the results already computed for it, with one entry per aggregator.
     */
    private final Map<Column, Map<Aggregator, Number>> cache;
    private final TableModel model;

    private interface Aggregator {
        Number compute(TableModel model, int col, TableStatistics cache);
    }

    public static final Aggregator MIN = new Aggregator() {
        @Override
        public Number compute(TableModel model, int col, TableStatistics cache) {
            // Null and non-numeric cells are skipped; if no cell qualifies, the result is null.
            Number min = null;
            for (int row = 0; row < model.getRowCount(); row++) {
                Object value = model.getValueAt(row, col);
                if (value != null && value instanceof Number) {
                    Number n = (Number) value;
                    if (n instanceof Double) {
                        double d = n.doubleValue();
                        // NaN and infinite doubles are ignored, so a column holding 2.0, NaN and
                        // -Infinity yields 2.0.
                        if (Double.isNaN(d) || Double.isInfinite(d)) {
                            continue;
                        }
                        // Values of mixed Number types compare by doubleValue, and the cell's own
                        // object is returned rather than a converted copy.
                        if (min == null || n.doubleValue() < min.doubleValue()) {
                            min = n;
                        }
                    } else if (n instanceof Float) {
                        float f = n.floatValue();
                        if (Float.isNaN(f) || Float.isInfinite(f)) {
                            continue;
                        }
                        if (min == null || n.doubleValue() < min.doubleValue()) {
                            min = n;
                        }
                    } else if (min == null || n.doubleValue() < min.doubleValue()) {
                        min = n;
                    }
                }
            }
            return min;
        }
    };

    public static final Aggregator MAX = new Aggregator() {
        @Override
        public Number compute(TableModel model, int col, TableStatistics cache) {
            Number max = null;
            for (int row = 0; row < model.getRowCount(); row++) {
                Object value = model.getValueAt(row, col);
                if (value != null && value instanceof Number) {
                    Number n = (Number) value;
                    if (n instanceof Double) {
                        double d = n.doubleValue();
                        // As in MIN, NaN and infinite doubles and floats are skipped, so 3.5f and
                        // Float.NaN yield 3.5f.
                        if (Double.isNaN(d) || Double.isInfinite(d)) {
                            continue;
                        }
                        if (max == null || n.doubleValue() > max.doubleValue()) {
                            max = n;
                        }
                    } else if (n instanceof Float) {
                        float f = n.floatValue();
                        if (Float.isNaN(f) || Float.isInfinite(f)) {
                            continue;
                        }
                        if (max == null || n.doubleValue() > max.doubleValue()) {
                            max = n;
                        }
                    } else if (max == null || n.doubleValue() > max.doubleValue()) {
                        max = n;
                    }
                }
            }
            return max;
        }
    };

    public TableStatistics(final TableModel model) {
        this.model = model;

        cache = new HashMap<Column, Map<Aggregator, Number>>();

        // Listen to table model changes
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // A negative column, such as TableModelEvent.ALL_COLUMNS, clears every cached
                // result; otherwise only the changed column is dropped.
                if (e.getColumn() >= 0) {
                    // A freshly built Column works as the key because Column equality depends only
                    // on the model and the index.
                    cache.remove(new Column(model, e.getColumn()));
                } else {
                    cache.clear();
                }
            }
        });
    }

    public Number getMinimum(Column column) {
        return getValue(column, MIN);
    }

    public Number getMaximum(Column column) {
        return getValue(column, MAX);
    }

    public Number getValue(Column column, Aggregator aggregator) {
        if (cache.containsKey(column)) {
            Map aggregateToNumberMap = cache.get(column);
            if (aggregateToNumberMap.containsKey(aggregator)) {
                return (Number) aggregateToNumberMap.get(aggregator);
            }
        }

        // Computed against this object's model using only the column index, so the model held by
        // the Column is not consulted.
        Number value = aggregator.compute(model, column.getColumn(), this);
        
        // Add this column and aggregated value to the cache
        Map map;
        if (cache.containsKey(column)) {
            map = cache.get(column);
        } else {
            map = new HashMap();
            cache.put(column, map);
        }
        // A null result is cached too, so later calls return null without rescanning until the
        // model reports a change.
        map.put(aggregator, value);

        return value;
    }
}
