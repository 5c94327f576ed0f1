/*
 * Stores a shape as a list of segments, each an array of its type code and points, appended in
 * call order. Bounds and point tests both walk the outline flattened at 0.25.
 */
package com.daltevex.igraphics;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape built from moves, lines, quadratic curves and closes.
 */
public class Path implements Shape {

    /**
     * Each entry is the segment type followed by its coordinates.
     */
    private final List<double[]> segments = new ArrayList<double[]>();

    public void moveTo(double x, double y) {
        segments.add(new double[]{PathIterator.SEG_MOVETO, x, y});
    }

    public void lineTo(double x, double y) {
        segments.add(new double[]{PathIterator.SEG_LINETO, x, y});
    }

    public void quadTo(double controlX, double controlY, double x, double y) {
        segments.add(new double[]{PathIterator.SEG_QUADTO, controlX, controlY, x, y});
    }

    public void close() {
        segments.add(new double[]{PathIterator.SEG_CLOSE});
    }

    @Override
    public PathIterator getPathIterator() {
        // Reads the list live by index, so segments appended during a walk are walked too.
        return new PathIterator() {
            private int index = 0;

            @Override
            public boolean isDone() {
                return index >= segments.size();
            }

            @Override
            public void next() {
                index++;
            }

            @Override
            public int currentSegment(float[] coords) {
                // Fills only as many values as the segment holds: two for a move or line, four for
                // a curve, none for a close.
                double[] segment = segments.get(index);
                for (int i = 1; i < segment.length; i++) {
                    coords[i - 1] = (float) segment[i];
                }
                return (int) segment[0];
            }

            @Override
            public int currentSegment(double[] coords) {
                double[] segment = segments.get(index);
                System.arraycopy(segment, 1, coords, 0, segment.length - 1);
                return (int) segment[0];
            }
        };
    }

    @Override
    public PathIterator getPathIterator(double flatness) {
        return new FlatteningPathIterator(getPathIterator(), flatness);
    }

    /**
     * Bounds of the flattened outline; an empty path gives an empty rectangle at the origin.
     */
    @Override
    public Rectangle2D getBounds2D() {
        double minX = java.lang.Double.POSITIVE_INFINITY, minY = minX;
        double maxX = java.lang.Double.NEGATIVE_INFINITY, maxY = maxX;
        double[] coords = new double[6];
        // A curve counts by points on it, not by its control point.
        for (PathIterator it = getPathIterator(0.25); !it.isDone(); it.next()) {
            if (it.currentSegment(coords) != PathIterator.SEG_CLOSE) {
                minX = Math.min(minX, coords[0]);
                minY = Math.min(minY, coords[1]);
                maxX = Math.max(maxX, coords[0]);
                maxY = Math.max(maxY, coords[1]);
            }
        }
        // No point was seen, so minX is still positive infinity.
        if (minX > maxX) {
            return new Rectangle2D.Double(0, 0, 0, 0);
        }
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Even-odd rule over the flattened outline; every subpath counts as closed.
     */
    @Override
    public boolean contains(Point point) {
        double px = point.getX();
        double py = point.getY();
        boolean inside = false;
        // A path that opens with a move first tests a zero-length edge at (0, 0), which never
        // straddles py.
        double startX = 0, startY = 0, lastX = 0, lastY = 0;
        double[] coords = new double[6];
        for (PathIterator it = getPathIterator(0.25); ; it.next()) {
            boolean done = it.isDone();
            // Once done, acts as a final move, so the closing edge of the last subpath is still
            // tested.
            int type = done ? PathIterator.SEG_MOVETO : it.currentSegment(coords);
            // A move, a close or the end closes the subpath back to its start.
            double x = type == PathIterator.SEG_LINETO ? coords[0] : startX;
            double y = type == PathIterator.SEG_LINETO ? coords[1] : startY;
            // Ray cast toward growing x. An edge counts when exactly one end lies strictly beyond
            // py and its x at py exceeds px; that straddle also keeps y - lastY nonzero. For the
            // square (0,0)-(10,10) and point (5,5), only the edge (10,0)-(10,10) crosses, at x =
            // 10, so inside flips once.
            if ((lastY > py) != (y > py) && px < lastX + (py - lastY) * (x - lastX) / (y - lastY)) {
                inside = !inside;
            }
            if (done) {
                return inside;
            }
            if (type == PathIterator.SEG_MOVETO) {
                startX = coords[0];
                startY = coords[1];
                // The edge above closed the old subpath using the old start; the pen now jumps to
                // the new start with no edge.
                x = startX;
                y = startY;
            }
            lastX = x;
            lastY = y;
        }
    }
}
