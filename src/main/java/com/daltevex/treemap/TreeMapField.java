package com.daltevex.treemap;

/**
 * A column of the treemap's data: what sizes, colours, labels or groups the nodes.
 */
public interface TreeMapField {

    /**
     * The value of a node (an {@link AbstractTreeMapNode}): a leaf's own value, or a group's
     * value aggregated from its leaves.
     */
    Object getValue(Object node);

    /**
     * The index of the column in the data.
     */
    int getIndex();

    String getName();

    Class getType();
}
