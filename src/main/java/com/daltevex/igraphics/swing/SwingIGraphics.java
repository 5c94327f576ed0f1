/*
 * Adapts a Graphics2D to the library's drawing interface. Stroke width and color settings are
 * passed straight to the Graphics2D. draw and fill convert library shapes into AWT shapes:
 * rectangles become AWT rectangles with the same bounds, and any other shape is wrapped in a
 * GeometryShape.
 */
package com.daltevex.igraphics.swing;

import com.daltevex.igraphics.AbstractIGraphics;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.Rectangle2D;
import com.daltevex.igraphics.Shape;
import com.daltevex.igraphics.javafx.GeometryShape;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class SwingIGraphics extends AbstractIGraphics<java.awt.Color> {

    private final Graphics2D graphics;

    public SwingIGraphics(Graphics2D graphics2D) {
        this.graphics = graphics2D;
    }

    /**
     * A new BasicStroke with default cap and join replaces whatever stroke was set before.
     */
    public void setLineWidth(float lineWidth) {
        graphics.setStroke(new BasicStroke(lineWidth));
    }

    public void setColor(CPColor<java.awt.Color> color) {
        graphics.setColor(color.getNativeColor());
    }

    @Override
    public void draw(Shape shape) {
        // Without a Graphics2D, draw does nothing.
        if (graphics != null) {
            if (shape instanceof Rectangle2D) {
                Rectangle2D rect = (Rectangle2D) shape;
                // Rectangles are copied field by field into an AWT Rectangle2D.Double with the
                // same x, y, width and height.
                graphics.draw(new java.awt.geom.Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
            } else {
                // Non-rectangle shapes are wrapped so that Graphics2D can render them as an AWT
                // shape.
                GeometryShape geometryShape = new GeometryShape(shape);
                graphics.draw(geometryShape);
            }
        }
    }

    @Override
    public void fill(Shape shape) {
        // Without a Graphics2D, fill does nothing, just as draw does.
        if (graphics != null) {
            if (shape instanceof Rectangle2D) {
                Rectangle2D rect = (Rectangle2D) shape;
                graphics.fill(new java.awt.geom.Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
            } else {
                GeometryShape geometryShape = new GeometryShape(shape);
                graphics.fill(geometryShape);
            }
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Returns the raw context, which may be null, so callers can set AWT properties directly.
     */
    public Graphics2D getContext() {
        return graphics;
    }
}
