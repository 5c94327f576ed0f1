/*
 * Builds the tree from a Swing TableModel lazily and drops it when the table or a setting that
 * shapes the tree changes, so the next getRoot builds it again. Column fields read cells through
 * the nodes, and group nodes find or make a child per value. The settings made here derive each
 * column's default colour map from its current cells. The model's change listeners are told after
 * every drop.
 */
package com.daltevex.treemap;

import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.data.table.Column;
import com.daltevex.palette.swing.SwingPaletteFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A treemap of a table: one field per column, one leaf per row (made by
 * {@link #createLeafNode(int)}), under a group per value of each group-by field, in the order the
 * values first appear. The tree is built when first asked for, and again after the table or the
 * grouping, size or label field changes.
 */
public class DefaultTreeMapModel<L extends LeafTreeMapNode> extends TreeMapModel<AbstractTreeMapNode> {

    private final TableModel tableModel;
    /**
     * The built tree, or null when it must be built again; read and written only under this
     * model's lock.
     */
    private AbstractTreeMapNode root;

    public DefaultTreeMapModel(TableModel tableModel) {
        super(createSettings(tableModel));
        this.tableModel = tableModel;
        // Any table change, even to one cell, throws away the whole tree.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                invalidate();
            }
        });
        getSettings().addTreeMapSettingsListener(new TreeMapSettingsListener() {
            @Override
            public void settingsChanged(TreeMapSettings settings, String property) {
                // Depth, rendering, colour field and colour map changes keep the tree; only
                // grouping, size and label changes rebuild it.
                if (property.equals(TreeMapSettings.PROPERTY_GROUP_BY_FIELD) || property.equals(TreeMapSettings.PROPERTY_SIZE_FIELD)
                        || property.equals(TreeMapSettings.PROPERTY_LABEL_FIELD)) {
                    invalidate();
                }
            }
        });
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    @Override
    public synchronized AbstractTreeMapNode getRoot() {
        if (root == null) {
            root = build();
        }
        return root;
    }

    /**
     * The leaf of a row, or null to leave the row out.
     */
    protected AbstractTreeMapNode createLeafNode(int row) {
        return new LeafTreeMapNode(row, this);
    }

    /**
     * Clears the tree under the lock but notifies outside it, so listeners run without holding
     * this model's lock.
     */
    private void invalidate() {
        synchronized (this) {
            root = null;
        }
        fireModelChanged();
    }

    /**
     * Walks the rows in order. Each leaf goes down one group level per group-by field, with groups
     * made the first time a value appears. For group-by fields A then B and a row with A=x, B=y,
     * the leaf lands under top, then x, then y, and its size raises all three groups.
     */
    private AbstractTreeMapNode build() {
        final TreeMapField[] groupBy = getSettings().getGroupByTreeMapFields();
        final TreeMapField sizeField = getSettings().getSizeTreeMapField();
        final GroupNode top = new GroupNode(this, null);
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            final AbstractTreeMapNode leaf = createLeafNode(row);
            // A skipped row adds nothing to any group's size.
            if (leaf == null) {
                continue;
            }
            GroupNode parent = top;
            for (TreeMapField field : groupBy) {
                // A null cell is a key too, so all rows with null in a field share one group.
                parent = parent.group(field.getValue(leaf));
            }
            // With no size field every leaf counts 1, so areas follow row counts.
            double size = 1;
            // A null, non-numeric or non-positive value gives size 0; for example -3 and "n/a"
            // both become 0, and the layout then gives the leaf an empty cell.
            if (sizeField != null) {
                final Object value = sizeField.getValue(leaf);
                // NaN fails the comparison too
                size = value instanceof Number && ((Number) value).doubleValue() > 0 ? ((Number) value).doubleValue() : 0;
            }
            parent.add(leaf, size);
        }
        return top;
    }

    /**
     * Settings whose default colour map spreads a column of numbers from its least to its
     * greatest value over the continuous palette, and gives other columns a colour per value.
     */
    private static TreeMapSettings createSettings(final TableModel tableModel) {
        // Field index equals column index, which getIndex and the settings' lookup by index rely
        // on.
        final List<TreeMapField> fields = new ArrayList<TreeMapField>();
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            fields.add(new ColumnField(tableModel, column));
        }
        return new TreeMapSettings(fields) {
            @Override
            protected ColorMap<?> createColorMap(TreeMapField field) {
                final ColorMapFactory<Color> factory = new ColorMapFactory<Color>(SwingFactory.getInstance(), SwingPaletteFactory.getInstance());
                final Set<Object> values = new LinkedHashSet<Object>();
                // Stays true while every non-null cell is a Number; one string makes the map
                // categorical.
                boolean numbers = true;
                double min = Double.POSITIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                for (int row = 0; row < tableModel.getRowCount(); row++) {
                    final Object value = tableModel.getValueAt(row, field.getIndex());
                    if (value instanceof Number) {
                        final double d = ((Number) value).doubleValue();
                        // A NaN cell does not widen the range, but it still joins the value set.
                        if (!Double.isNaN(d)) {
                            min = Math.min(min, d);
                            max = Math.max(max, d);
                        }
                    } else if (value != null) {
                        numbers = false;
                    }
                    // Each distinct cell, null included, is kept once, in the order it first
                    // appears.
                    values.add(value);
                }
                if (numbers) {
                    // min stays above max only when no non-NaN number was seen (no rows, or only
                    // nulls and NaN), and the range is then passed as null, null. Cells 3, NaN and
                    // 7 give 3 to 7.
                    return min <= max ? factory.createContinuousColorMap(min, max) : factory.createContinuousColorMap(null, null);
                }
                return factory.createCategoricalColorMap(new ArrayList<Object>(values));
            }
        };
    }

    /**
     * A node's value comes from the node itself: a leaf reads its table cell, while a group
     * aggregates over its leaves.
     */
    private static final class ColumnField extends Column implements TreeMapField {

        ColumnField(TableModel tableModel, int column) {
            super(tableModel, column);
        }

        @Override
        public Object getValue(Object node) {
            // Anything but an AbstractTreeMapNode throws ClassCastException.
            return ((AbstractTreeMapNode) node).getValue(this);
        }

        @Override
        public int getIndex() {
            return getColumn();
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Inner node standing for one group-by value; the top node has key null.
     */
    private static final class GroupNode extends AbstractTreeMapNode {

        private final Object key;
        /**
         * Finds child groups by equals and hashCode, null included; the children list keeps the
         * order of first appearance.
         */
        private final Map<Object, GroupNode> groups = new HashMap<Object, GroupNode>();

        GroupNode(TreeMapModel<?> model, Object key) {
            super(model);
            this.key = key;
        }

        GroupNode group(Object key) {
            GroupNode group = groups.get(key);
            if (group == null) {
                group = new GroupNode(getModel(), key);
                groups.put(key, group);
                // Starts at size 0 and grows as leaves are added below, since add raises every
                // ancestor.
                add(group, 0);
            }
            return group;
        }

        @Override
        public String getLabelName() {
            // A null key gives a null label, which the default header renderer draws as a blank.
            return key == null ? null : key.toString();
        }

        @Override
        public boolean isLeaf() {
            return false;
        }
    }
}
