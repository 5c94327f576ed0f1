package com.daltevex.treemap;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.JToolTip;

/**
 * The tip of a node, painted by the view over its cells: next to the mouse as the mouse-over tip
 * (the popup location), below the node's cell as the selection tip (the preferred location),
 * either kept inside the view.
 */
public class TreeMapToolTip extends JToolTip {

    public enum ToolTipType {
        /**
         * Painted by the view's UI.
         */
        Painted
    }

    private static final int OFFSET = 16;

    private Point popupLocation;
    private Point preferredLocation;

    public ToolTipType getType() {
        return ToolTipType.Painted;
    }

    /**
     * Where the tip goes as the mouse-over tip; null while it is hidden.
     */
    public Point getPopupLocation() {
        return popupLocation;
    }

    /**
     * Where the tip goes as the selection tip; null while it is hidden.
     */
    public Point getPreferredLocation() {
        return preferredLocation;
    }

    /**
     * Shows the tip of a node, with the mouse at point; a null node hides it.
     */
    public void setNode(TreeMapView view, AbstractTreeMapNode node, Point point) {
        setComponent(view);
        if (node == null) {
            popupLocation = null;
            preferredLocation = null;
            return;
        }
        setTipText(createTipText(view, node));
        final Dimension size = getPreferredSize();
        final Rectangle2D cell = node.getBounds();
        // The tip sits 16 px right of and below the mouse, so the cursor doesn't cover it: a mouse
        // at (100, 50) gives (116, 66), unless fit pulls it back inside the view.
        popupLocation = fit(view, size, point.x + OFFSET, point.y + OFFSET);
        // The selection tip hangs from the bottom left corner of the node's cell; the casts
        // truncate the fractional bounds.
        preferredLocation = fit(view, size, (int) cell.getX(), (int) cell.getMaxY());
    }

    /**
     * The node's name with its values of the size and the colour field.
     */
    protected String createTipText(TreeMapView view, AbstractTreeMapNode node) {
        final StringBuilder html = new StringBuilder("<html><b>").append(node.getLabelName()).append("</b>");
        final TreeMapSettings settings = view.getModel().getSettings();
        final TreeMapField size = settings.getSizeTreeMapField();
        final TreeMapField color = settings.getColorTreeMapField();
        // When the size and colour fields are the same field, it is listed once; a null field adds
        // no line.
        for (TreeMapField field : color == size ? new TreeMapField[] {size} : new TreeMapField[] {size, color}) {
            if (field != null) {
                html.append("<br>").append(field.getName()).append(": ").append(field.getValue(node));
            }
        }
        return html.toString();
    }

    private static Point fit(TreeMapView view, Dimension size, int x, int y) {
        // Keeps the whole tip inside the view: in a view 300 wide, a tip 120 wide asked for at x
        // 250 goes to 180. When the tip is larger than the view, max wins and pins it to the left
        // or top edge.
        return new Point(Math.max(0, Math.min(x, view.getWidth() - size.width)), Math.max(0, Math.min(y, view.getHeight() - size.height)));
    }
}
