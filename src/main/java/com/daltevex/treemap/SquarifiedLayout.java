package com.daltevex.treemap;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Squarified treemap layout: fills a rectangle with one rectangle per node, each with an area in
 * proportion to the node's size. The nodes, largest first, are laid in rows along the shorter
 * side; a row takes the next node as long as that does not make its most elongated rectangle
 * more elongated. Nodes of size 0, and all nodes in an empty rectangle, get an empty rectangle at
 * the corner.
 */
final class SquarifiedLayout {

    private SquarifiedLayout() {
    }

    static void layout(List<? extends AbstractTreeMapNode> nodes, Rectangle2D bounds) {
        final List<AbstractTreeMapNode> sorted = new ArrayList<AbstractTreeMapNode>();
        double total = 0;
        for (AbstractTreeMapNode node : nodes) {
            // Nodes left out here keep their empty rectangle; the rest share the whole area.
            if (node.getSize() > 0 && !bounds.isEmpty()) {
                sorted.add(node);
                total += node.getSize();
            } else {
                node.bounds.setRect(bounds.getX(), bounds.getY(), 0, 0);
            }
        }
        // Largest first, which the row test relies on: a row's first node is its largest and the
        // newest one its smallest.
        Collections.sort(sorted, new Comparator<AbstractTreeMapNode>() {
            @Override
            public int compare(AbstractTreeMapNode a, AbstractTreeMapNode b) {
                return Double.compare(b.getSize(), a.getSize());
            }
        });
        // Area per unit of size. total may be 0, but then sorted is empty and scale is never used.
        final double scale = bounds.getWidth() * bounds.getHeight() / total;
        double x = bounds.getX(), y = bounds.getY(), w = bounds.getWidth(), h = bounds.getHeight();
        int start = 0;
        while (start < sorted.size()) {
            final double side = Math.min(w, h);
            int end = start + 1;
            double rowArea = sorted.get(start).getSize() * scale;
            while (end < sorted.size()) {
                final double area = sorted.get(end).getSize() * scale;
                // The next node joins the row only if the row's worst aspect ratio does not grow.
                if (worst(rowArea + area, area, sorted.get(start).getSize() * scale, side)
                        > worst(rowArea, sorted.get(end - 1).getSize() * scale, sorted.get(start).getSize() * scale, side)) {
                    break;
                }
                rowArea += area;
                end++;
            }
            // The last row takes what is left, so rounding leaves no gap.
            final boolean last = end == sorted.size();
            // Rows go along the shorter side, so a wide rectangle gets a column.
            if (w >= h) {
                // a column at the left
                final double thickness = last ? w : rowArea / h;
                double offset = y;
                for (int i = start; i < end; i++) {
                    // The row's last rectangle runs to the end of the side, so rounding leaves no
                    // gap.
                    final double length = i == end - 1 ? y + h - offset : sorted.get(i).getSize() * scale / thickness;
                    sorted.get(i).bounds.setRect(x, offset, thickness, length);
                    offset += length;
                }
                x += thickness;
                w -= thickness;
            } else {
                // a row at the top
                final double thickness = last ? h : rowArea / w;
                double offset = x;
                for (int i = start; i < end; i++) {
                    final double length = i == end - 1 ? x + w - offset : sorted.get(i).getSize() * scale / thickness;
                    sorted.get(i).bounds.setRect(offset, y, length, thickness);
                    offset += length;
                }
                y += thickness;
                h -= thickness;
            }
            start = end;
        }
    }

    /**
     * The greatest aspect ratio in a row of the given area laid along side, whose smallest
     * rectangle has area min and largest max.
     */
    private static double worst(double rowArea, double min, double max, double side) {
        // E.g. rowArea 6, min and max 6 and side 2 give max(4 * 6 / 36, 36 / 24) = 1.5, a cell of
        // 3 by 2.
        final double s2 = side * side;
        final double r2 = rowArea * rowArea;
        return Math.max(s2 * max / r2, r2 / (s2 * min));
    }
}
