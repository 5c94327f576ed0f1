package com.daltevex.igraphics;

/**
 * {@code QuadCurve2D} provides static helpers for quadratic parametric curve
 * segments in {@code (x,y)} coordinate space.
 *
 */
public class QuadCurve2D {

    /**
     * Returns the squared distance from the control point to the chord between the end points, a
     * measure of how far the curve bows. The offset must leave six values in coords.
     */
    public static double getFlatnessSq(double coords[], int offset) {
        return Line2D.ptSegDistSq(coords[offset + 0], coords[offset + 1],
                coords[offset + 4], coords[offset + 5],
                coords[offset + 2], coords[offset + 3]);
    }

    /**
     * Subdivides the quadratic curve specified by the points
     * <code>src[srcOff]</code>, <code>src[srcOff+1]</code>,
     * <code>src[srcOff+2]</code>, <code>src[srcOff+3]</code>,
     * <code>src[srcOff+4]</code>, and <code>src[srcOff+5]</code>
     * into two quadratic curves which are stored respectively into:
     * <code>left[leftOff]</code>, <code>left[leftOff+1]</code>,
     * <code>left[leftOff+2]</code>, <code>left[leftOff+3]</code>,
     * <code>left[leftOff+4]</code>, <code>left[leftOff+5]</code>,
     * and<code>right[rightOff]</code>, <code>right[rightOff+1]</code>,
     * <code>right[rightOff+2]</code>, <code>right[rightOff+3]</code>,
     * <code>right[rightOff+4]</code>, <code>right[rightOff+5]</code>.
     * The end point of the left curve, <code>left[leftOff+4]</code> and
     * <code>left[leftOff+5]</code>, is the same as the start point of the
     * right curve, <code>right[rightOff]</code> and
     * <code>right[rightOff+1]</code>. Either destination array may be
     * null. The result is safe if
     * <code>left</code> is the same as <code>right</code> with
     * <code>srcOff</code> equal to <code>leftOff</code> or
     * <code>rightOff</code>.
     */
    public static void subdivide(double src[], int srcOff,
                                 double left[], int leftOff,
                                 double right[], int rightOff) {
        double x1 = src[srcOff + 0];
        double y1 = src[srcOff + 1];
        double ctrlx = src[srcOff + 2];
        double ctrly = src[srcOff + 3];
        double x2 = src[srcOff + 4];
        double y2 = src[srcOff + 5];
        // The end points are written before any midpoint is computed because they are already in
        // locals; with overlapping arrays, later src slots may be overwritten.
        if (left != null) {
            left[leftOff + 0] = x1;
            left[leftOff + 1] = y1;
        }
        if (right != null) {
            right[rightOff + 4] = x2;
            right[rightOff + 5] = y2;
        }
        // de Casteljau at t equals 0.5: first midpoints of each end point and the control point.
        x1 = (x1 + ctrlx) / 2.0;
        y1 = (y1 + ctrly) / 2.0;
        x2 = (x2 + ctrlx) / 2.0;
        y2 = (y2 + ctrly) / 2.0;
        // The midpoint of the two new control points lies on the curve and becomes the shared
        // split point. Example: from (0,0) with control (2,2) to (4,0), the controls become (1,1)
        // and (3,1), and the split point is (2,1).
        ctrlx = (x1 + x2) / 2.0;
        ctrly = (y1 + y2) / 2.0;
        if (left != null) {
            left[leftOff + 2] = x1;
            left[leftOff + 3] = y1;
            left[leftOff + 4] = ctrlx;
            left[leftOff + 5] = ctrly;
        }
        if (right != null) {
            right[rightOff + 0] = ctrlx;
            right[rightOff + 1] = ctrly;
            right[rightOff + 2] = x2;
            right[rightOff + 3] = y2;
        }
    }
}
