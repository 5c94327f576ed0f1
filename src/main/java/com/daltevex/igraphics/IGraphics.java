package com.daltevex.igraphics;

/**
 * The unified interface for painting a 2D scene graph with concepts and a layer of like java.awt.Graphics2d.
 *
 */
public interface IGraphics<Color> {

    boolean isThreadSafe();

    /**
     * Begins a pick pass; shapes drawn with a mouse point afterwards are hit tested until endPick.
     */
    void beginPick();

    void setLineWidth(float width);

    void setColor(CPColor<Color> color);

    void drawShape(Shape shape);

    void drawPoint(Point point);

    void drawLine(int x1, int y1, int x2, int y2);

    void fillCircle(Rectangle2D rectangle);

    void fillRectange(Rectangle2D rectangle);

    void fillShape(Shape shape);

    <T> void draw(Shape shape, Point mouse, T value, ICallback<T> callback);

    <T> void fill(Shape shape, Point point, T value, ICallback<T> callback);

    /**
     * Ends the pick pass and reports the last hit to its callback, if any.
     */
    void endPick();


}
