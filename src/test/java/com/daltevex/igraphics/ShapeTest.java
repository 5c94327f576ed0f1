/*
 * Tests the geometry types: point containment for rectangles, ellipses and closed paths, path
 * iteration of an ellipse with and without flattening, and ellipse bounds.
 */
package com.daltevex.igraphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ShapeTest {

    @Test
    void rectanglesContainTheirEdgesAndEllipsesOnlyWhatIsInsideTheCurve() {
        // The rectangle spans x 10..40 and y 20..60. Both edges count as inside, so the far corner
        // (40,60) is contained, but 40.5 lies past the right edge.
        Rectangle2D rectangle = new Rectangle2D.Double(10, 20, 30, 40);
        assertTrue(rectangle.contains(new Point.Double(10, 20)));
        assertTrue(rectangle.contains(new Point.Double(40, 60)));
        assertFalse(rectangle.contains(new Point.Double(40.5, 30)));

        // The centre is (20,10) with radii 20 and 10. (39,10) gives 0.95 squared, which is inside.
        // (2,2) gives 0.81 + 0.64 = 1.45, which is above 1, so it is outside.
        Shape ellipse = new Ellipse2D.Double(0, 0, 40, 20);
        assertTrue(ellipse.contains(new Point.Double(20, 10)));
        assertTrue(ellipse.contains(new Point.Double(39, 10)));
        assertFalse(ellipse.contains(new Point.Double(2, 2)));

        Path triangle = new Path();
        triangle.moveTo(0, 0);
        triangle.lineTo(10, 0);
        triangle.lineTo(0, 10);
        triangle.close();
        // The hypotenuse is x + y = 10: (2,2) sums to 4 and lies inside, while (8,8) sums to 16
        // and lies outside.
        assertTrue(triangle.contains(new Point.Double(2, 2)));
        assertFalse(triangle.contains(new Point.Double(8, 8)));
    }

    @Test
    void flatteningTurnsCurvesIntoLinesThatStayOnTheEllipse() {
        Shape ellipse = new Ellipse2D.Double(0, 0, 200, 100);
        Set<Integer> rawTypes = new HashSet<>();
        double[] coords = new double[6];
        for (PathIterator it = ellipse.getPathIterator(); !it.isDone(); it.next()) {
            rawTypes.add(it.currentSegment(coords));
        }
        // Without a flatness, the ellipse's outline comes back as quadratic curve segments.
        assertTrue(rawTypes.contains(PathIterator.SEG_QUADTO));

        int lines = 0;
        // With flatness 0.1, only move, line and close segments appear. Each line end, scaled by
        // the centre (100,50) and radii (100,50), must lie at distance 1 within 0.01.
        for (PathIterator it = ellipse.getPathIterator(0.1); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            assertTrue(type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO || type == PathIterator.SEG_CLOSE);
            if (type == PathIterator.SEG_LINETO) {
                lines++;
                double nx = (coords[0] - 100) / 100;
                double ny = (coords[1] - 50) / 50;
                assertEquals(1, Math.sqrt(nx * nx + ny * ny), 0.01);
            }
        }
        assertTrue(lines > 16, "each of the 8 curves is split, got " + lines);

        // The bounds equal the ellipse's frame: x 5 and height 8.
        Rectangle2D bounds = new Ellipse2D.Double(5, 6, 7, 8).getBounds2D();
        assertEquals(5, bounds.getX());
        assertEquals(8, bounds.getHeight());
    }
}
