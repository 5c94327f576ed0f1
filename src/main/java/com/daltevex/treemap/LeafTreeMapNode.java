package com.daltevex.treemap;

/**
 * A leaf: one row of the table of a {@link DefaultTreeMapModel}.
 */
public class LeafTreeMapNode extends AbstractTreeMapNode {

    private final int row;

    public LeafTreeMapNode(int row, DefaultTreeMapModel<?> model) {
        super(model);
        this.row = row;
    }

    /**
     * The value of the label field in the row, as text; null when there is none.
     */
    @Override
    public String getLabelName() {
        final TreeMapField field = getModel().getSettings().getLabelTreeMapField();
        // Reads the leaf's own cell through getValue below, on every call rather than stored.
        final Object value = field == null ? null : getValue(field);
        return value == null ? null : value.toString();
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public Object getValue(TreeMapField field) {
        // Overrides the aggregating getValue: a leaf's value is its table cell, read each time,
        // and the field's index must be a column of the table.
        return ((DefaultTreeMapModel<?>) getModel()).getTableModel().getValueAt(row, field.getIndex());
    }
}
