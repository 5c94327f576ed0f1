package com.daltevex.igraphics;

/**
 * A "drawing" in the flow of 2D scene graph API.
 *
 */
public interface IDrawing {

    boolean isActive();

    /**
     * The point is the pick location for hit testing during this pass and may be null when only
     * painting.
     */
    void draw(IGraphics iGraphics, Point point, double x, double y);

    void addIDrawingListener(IDrawingListener listener);
}
