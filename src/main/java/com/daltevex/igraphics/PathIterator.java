package com.daltevex.igraphics;

/**
 * Walks the segments of a shape. currentSegment fills the coordinates the segment uses and
 * returns its type: 0 move, 1 line, 2 quadratic curve (control and end point), 3 cubic curve,
 * 4 close.
 */
public interface PathIterator {

    int SEG_MOVETO = 0;
    int SEG_LINETO = 1;
    int SEG_QUADTO = 2;
    /**
     * Path never makes this type, and FlatteningPathIterator splits only quadratic curves.
     */
    int SEG_CUBICTO = 3;
    int SEG_CLOSE = 4;

    boolean isDone();

    void next();

    int currentSegment(float[] coords);

    int currentSegment(double[] coords);
}
