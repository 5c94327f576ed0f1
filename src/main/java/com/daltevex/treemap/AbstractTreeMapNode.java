package com.daltevex.treemap;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A node of a treemap: a group or a leaf. Its size is the size field's value for a leaf (0 when
 * that is not a positive number) and the sum of its children's sizes for a group; the view lays
 * it out in its bounds, with an area in proportion to its size among its siblings.
 */
public abstract class AbstractTreeMapNode {

    private final TreeMapModel<?> model;
    private final List<AbstractTreeMapNode> children = new ArrayList<AbstractTreeMapNode>();
    private AbstractTreeMapNode parent;
    private int level;
    private double size;
    /**
     * SquarifiedLayout writes this in place; getBounds hands out copies, so callers cannot move a
     * cell.
     */
    final Rectangle2D.Double bounds = new Rectangle2D.Double();
    /**
     * Set by the layout: the height of the group's header, 0 when it has none.
     */
    int headerHeight;

    protected AbstractTreeMapNode(TreeMapModel<?> model) {
        this.model = model;
    }

    public abstract String getLabelName();

    public abstract boolean isLeaf();

    public List<AbstractTreeMapNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Null for the root.
     */
    public AbstractTreeMapNode getParent() {
        return parent;
    }

    /**
     * 0 for the root, 1 for its children and so on.
     */
    public int getLevel() {
        return level;
    }

    /**
     * The row of the data a leaf shows; -1 for a group.
     */
    public int getRow() {
        return -1;
    }

    public double getSize() {
        return size;
    }

    /**
     * The cell in view coordinates, as last laid out.
     */
    public Rectangle2D getBounds() {
        return (Rectangle2D) bounds.clone();
    }

    /**
     * A group's value of a field, over its leaves: the sum for the size field, the mean of the
     * numbers for another field with numbers (null and NaN left out), else the value all leaves
     * share (as for a field grouped by), or null when they differ.
     */
    public Object getValue(TreeMapField field) {
        final List<AbstractTreeMapNode> leaves = new ArrayList<AbstractTreeMapNode>();
        collectLeaves(leaves);
        // common holds the first leaf's value; differ turns true once any later leaf's value is
        // not equal to it.
        Object common = null;
        boolean differ = false;
        double sum = 0;
        int numbers = 0;
        for (int i = 0; i < leaves.size(); i++) {
            final Object value = field.getValue(leaves.get(i));
            // Only non-NaN numbers count, e.g. the values 2, 4 and null give a mean of 3.
            if (value instanceof Number && !Double.isNaN(((Number) value).doubleValue())) {
                sum += ((Number) value).doubleValue();
                numbers++;
            }
            if (i == 0) {
                common = value;
            } else if (!Objects.equals(common, value)) {
                differ = true;
            }
        }
        if (numbers > 0) {
            // For the size field this is the raw sum, so a negative value counts here although the
            // leaf's size counts it as 0.
            return field.equals(model.getSettings().getSizeTreeMapField()) ? sum : sum / numbers;
        }
        // With no numbers, a group with no leaves gives null.
        return differ ? null : common;
    }

    @Override
    public String toString() {
        return getLabelName();
    }

    protected TreeMapModel<?> getModel() {
        return model;
    }

    /**
     * Adds a child of the given size, which counts into the size of this node and its ancestors.
     */
    void add(AbstractTreeMapNode child, double childSize) {
        // Only the child's own level is set, so add a node while it has no children yet.
        child.parent = this;
        child.level = level + 1;
        // Replaces the child's size rather than adding to it; a group goes in with 0 and grows as
        // leaves are added below it.
        child.size = childSize;
        children.add(child);
        // Starts at this node, so leaves of sizes 2 and 3 under a group add 5 to the group and to
        // every ancestor.
        for (AbstractTreeMapNode node = this; node != null; node = node.parent) {
            node.size += childSize;
        }
    }

    private void collectLeaves(List<AbstractTreeMapNode> leaves) {
        if (isLeaf()) {
            leaves.add(this);
        }
        for (AbstractTreeMapNode child : children) {
            child.collectLeaves(leaves);
        }
    }
}
