package com.daltevex.treemap;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Gives the component that draws the label of a leaf over its cell.
 */
public interface TreeMapLabelRenderer {

    /**
     * @param field the label field of the settings
     * @param node  the leaf
     * @param size  the size of the leaf's cell
     */
    JComponent getTreeMapLabelRendererComponent(TreeMapView view, TreeMapField field, Object node, Dimension size);
}
