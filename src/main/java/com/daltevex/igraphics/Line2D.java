package com.daltevex.igraphics;

/**
 * Static helpers for line segments.
 */
public class Line2D {

    /**
     * Squared distance from (px, py) to the segment (x1, y1)-(x2, y2); beyond either end it is the
     * distance to that end.
     */
    public static double ptSegDistSq(double x1, double y1, double x2, double y2, double px, double py) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSq = dx * dx + dy * dy;
        // t is the projection of the point onto the line, as a fraction of the segment. A
        // zero-length segment uses its first end.
        double t = lengthSq == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / lengthSq;
        t = Math.max(0, Math.min(1, t));
        double ex = x1 + t * dx - px;
        double ey = y1 + t * dy - py;
        // For the segment (0,0)-(10,0) and the point (15,3), t is 1.5, clamped to 1. That gives 5²
        // + 3² = 34.
        return ex * ex + ey * ey;
    }
}
