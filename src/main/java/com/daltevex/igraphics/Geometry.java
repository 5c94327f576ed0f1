package com.daltevex.igraphics;

/**
 * Something a point can be tested against, as picking does.
 */
public interface Geometry {

    /**
     * True when the point is inside. Picking tests points against it.
     */
    boolean contains(Point point);
}
