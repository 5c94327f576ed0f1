package com.daltevex.overplot;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * The drawing calls an overplot offers a drawing, in AWT terms.
 */
public interface Graphics {

    void setLineWidth(float width);

    void setColor(Color color);

    /**
     * Strokes the outline of the shape, while fillShape covers its inside.
     */
    void drawShape(Shape shape);

    void fillShape(Shape shape);

    /**
     * Marks the single pixel at the point.
     */
    void drawPoint(Point point);

    /**
     * Fills the circle inscribed in the rectangle.
     */
    void fillCircle(Rectangle rectangle);

    void fillRectange(Rectangle rectangle);
}
