package com.daltevex.treemap;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Gives the header drawn across the top of a group: the group's name on a light strip. The
 * view makes the header as tall as the component's preferred height.
 */
public class DefaultTreeMapHeaderRenderer<N extends AbstractTreeMapNode> {

    /**
     * One label serves every group, so a caller must paint it before asking for the next header.
     */
    private final JLabel label = new JLabel();

    public DefaultTreeMapHeaderRenderer() {
        label.setOpaque(true);
        label.setBackground(new Color(0xE0E0E0));
        // The 1 pixel top and bottom border adds to the preferred height the view makes the
        // header.
        label.setBorder(new EmptyBorder(1, 4, 1, 4));
    }

    public JComponent getTreeMapHeaderRendererComponent(TreeMapModel<N> model, N node, Dimension size) {
        // A blank keeps an unnamed group's header as tall as the others.
        label.setText(node.getLabelName() == null ? " " : node.getLabelName());
        return label;
    }
}
