package com.daltevex.igraphics;

import java.util.ArrayDeque;

/**
 * Walks another iterator and replaces each quadratic curve by line segments, halving the curve
 * until its control point lies within flatness of the chord (at most 10 halvings deep).
 */
public class FlatteningPathIterator implements PathIterator {

    /**
     * Ten halvings give at most 2^10 = 1024 segments per curve. This bounds both recursion and
     * work when the flatness is 0 or tiny.
     */
    private static final int MAX_DEPTH = 10;

    private final PathIterator source;
    /**
     * The squared flatness is compared with a squared distance, which saves a square root per
     * test.
     */
    private final double flatnessSq;

    /**
     * End points of the line segments of the curve being flattened, still to be returned.
     */
    private final ArrayDeque<double[]> pending = new ArrayDeque<double[]>();
    /**
     * Six slots hold the largest segment a source can give out, a cubic curve.
     */
    private final double[] coords = new double[6];

    private boolean done;
    private int type;
    private double x, y;
    private double moveX, moveY;

    public FlatteningPathIterator(PathIterator source, double flatness) {
        this.source = source;
        this.flatnessSq = flatness * flatness;
        // Loading in the constructor makes the first segment ready before the first currentSegment
        // call.
        load();
    }

    /**
     * Turns the source's current segment into the current output segment. It must leave x and y at
     * that segment's end, because the next curve starts there.
     */
    private void load() {
        if (source.isDone()) {
            done = true;
            return;
        }
        int sourceType = source.currentSegment(coords);
        if (sourceType == SEG_QUADTO) {
            // The curve starts at the end of the previous segment.
            flatten(new double[]{x, y, coords[0], coords[1], coords[2], coords[3]}, 0);
            // flatten always adds at least one point, so poll finds one here.
            takePending();
        } else {
            type = sourceType;
            if (type == SEG_CLOSE) {
                // A close returns to the last move point. The next curve then starts from there.
                x = moveX;
                y = moveY;
            } else {
                x = coords[0];
                y = coords[1];
            }
            if (type == SEG_MOVETO) {
                moveX = x;
                moveY = y;
            }
        }
    }

    private void flatten(double[] curve, int depth) {
        // The chord of a flat enough piece is emitted as one line to its end point.
        if (depth >= MAX_DEPTH || QuadCurve2D.getFlatnessSq(curve, 0) <= flatnessSq) {
            pending.add(new double[]{curve[4], curve[5]});
        } else {
            double[] left = new double[6];
            double[] right = new double[6];
            QuadCurve2D.subdivide(curve, 0, left, 0, right, 0);
            // Left before right, so the points come out in path order.
            flatten(left, depth + 1);
            flatten(right, depth + 1);
        }
    }

    private void takePending() {
        double[] point = pending.poll();
        type = SEG_LINETO;
        x = point[0];
        y = point[1];
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void next() {
        if (!pending.isEmpty()) {
            takePending();
        } else {
            source.next();
            load();
        }
    }

    @Override
    public int currentSegment(float[] coords) {
        // Only the end point is filled in, even for a close, which reports the point it returns
        // to.
        coords[0] = (float) x;
        coords[1] = (float) y;
        return type;
    }

    @Override
    public int currentSegment(double[] coords) {
        coords[0] = x;
        coords[1] = y;
        return type;
    }
}
