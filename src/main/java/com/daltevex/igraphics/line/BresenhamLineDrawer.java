package com.daltevex.igraphics.line;

/**
 * Bresenham's line algorithm, with the line first clipped to the area (Liang-Barsky) so lines
 * reaching far outside cost no more than their visible part.
 */
public class BresenhamLineDrawer implements LineDrawer {

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int width, int height, LineVisitor visitor, boolean first) {
        // An empty area has no visible pixels.
        if (width <= 0 || height <= 0) {
            return;
        }
        final double dx = x2 - x1;
        final double dy = y2 - y1;
        // Liang-Barsky works on the parametric line x1 + t*dx, y1 + t*dy, with t from 0 to 1. p
        // and q are the left, right, top and bottom edges of the pixel area 0..width-1 by
        // 0..height-1.
        final double[] p = {-dx, dx, -dy, dy};
        final double[] q = {x1, width - 1 - x1, y1, height - 1 - y1};
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    // Parallel to this edge and outside it
                    return;
                }
            } else {
                final double t = q[i] / p[i];
                if (p[i] < 0) {
                    // Crossing an edge from outside to inside raises the visible start t0.
                    t0 = Math.max(t0, t);
                } else {
                    // Crossing an edge from inside to outside lowers the visible end t1.
                    t1 = Math.min(t1, t);
                }
            }
        }
        // The line enters after it leaves, so no part of it is inside.
        if (t0 > t1) {
            return;
        }

        // Rounding the clipped ends can land a pixel just outside, so the visit below still checks
        // bounds.
        int x = (int) Math.round(x1 + t0 * dx);
        int y = (int) Math.round(y1 + t0 * dy);
        final int endX = (int) Math.round(x1 + t1 * dx);
        final int endY = (int) Math.round(y1 + t1 * dy);
        final int stepX = x < endX ? 1 : -1;
        final int stepY = y < endY ? 1 : -1;
        final int adx = Math.abs(endX - x);
        // ady is negative, so one signed error term measures the distance in both axes.
        final int ady = -Math.abs(endY - y);
        int error = adx + ady;
        // A clipped start is not the shared joint, so it is always visited.
        boolean skip = !first && t0 == 0;
        while (true) {
            if (!skip && x >= 0 && y >= 0 && x < width && y < height) {
                visitor.process(x, y);
            }
            skip = false;
            if (x == endX && y == endY) {
                break;
            }
            final int error2 = 2 * error;
            // Step in x while twice the error still allows it. For a 45° line, x and y both step
            // each time.
            if (error2 >= ady) {
                error += ady;
                x += stepX;
            }
            if (error2 <= adx) {
                error += adx;
                y += stepY;
            }
        }
    }
}
