/*
 * Draws library shapes through a JavaFX GraphicsContext, which may be null when ICanvas runs a
 * click pick pass. draw and fill build the current path from the shape's path iterator and then
 * stroke or fill it, and do nothing when there is no context. Colour and line width set earlier on
 * the context apply to them.
 */
package com.daltevex.igraphics.javafx;

import com.daltevex.igraphics.AbstractIGraphics;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.PathIterator;
import com.daltevex.igraphics.Rectangle2D;
import com.daltevex.igraphics.Shape;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class JavaFXIGraphics extends AbstractIGraphics<Color>  {
    private GraphicsContext context;

    public JavaFXIGraphics(GraphicsContext context) {
        this.context = context;
    }

    public void setLineWidth(float width) {
        // This call, like the other context calls outside draw and fill, needs a non-null context.
        context.setLineWidth(width);
    }

    @Override
    public void setColor(CPColor<Color> color) {
        context.setFill(color.getNativeColor());
        context.setStroke(color.getNativeColor());
    }

    public void draw(Shape shape) {

        if (context != null) {
            GraphicsContext context = getContext();
            drawPath(shape);
            context.stroke();
        }
    }

    public GraphicsContext getContext() {
        return context;
    }

    @Override
    public void fill(Shape item) {
        if (context != null) {
            GraphicsContext context = getContext();
            drawPath(item);
            context.fill();
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        context.strokeLine(x1, y1, x2, y2);
    }



    public void drawRectangle(Rectangle2D rectangle)  {
        // Adds a rect subpath only, without beginning a new path or painting it.
        getContext().rect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    public void drawPath(Shape shape) {

        GraphicsContext context = getContext();
        PathIterator pathIterator = shape.getPathIterator();
        // cubic segments use six coordinates
        final double[] coords = new double[6];
        // Starting a new path keeps segments from earlier shapes out of this stroke or fill.
        context.beginPath();
        while (!pathIterator.isDone()) {
            // Reads two coordinates for move and line, four for quadratic and six for cubic from
            // the reused array.
            int segment = pathIterator.currentSegment(coords);
            if (segment == 0) { // move to
                context.moveTo(coords[0], coords[1]);
            }
            else if (segment == 1) { // line to
                context.lineTo(coords[0], coords[1]);
            }
            else if (segment == 2) { // quadratic curve
                context.quadraticCurveTo(coords[0], coords[1],coords[2], coords[3]);

            }
            else if (segment == 3) { // cubic curve
                context.bezierCurveTo(coords[0], coords[1],coords[2], coords[3],coords[4], coords[5]);
            }
            else if (segment == 4) { // close
                context.closePath();
            }
            else {
                // Any code outside 0 to 4 aborts before painting, and the segments already added
                // stay in the current path.
                throw new RuntimeException("Unknown Segment " + segment);
            }

            pathIterator.next();
        }
    }


}
