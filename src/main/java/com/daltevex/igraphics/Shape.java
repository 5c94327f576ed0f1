package com.daltevex.igraphics;

/**
 * An outline that can be walked segment by segment.
 */
public interface Shape extends Geometry {

    /**
     * Segments as they are, curves included.
     */
    PathIterator getPathIterator();

    /**
     * Curves are flattened into line segments that stray at most flatness from them, so only move,
     * line and close segments come back.
     */
    PathIterator getPathIterator(double flatness);

    /**
     * The smallest axis-aligned rectangle around the outline.
     */
    Rectangle2D getBounds2D();
}
