/*
 * Draws library shapes onto a GWT canvas 2D context. Colour and line width are set on the context
 * first and apply to later calls. draw and fill then build the current path, either as one rect
 * subpath for rectangles or by walking the shape's path iterator, and stroke or fill it.
 * fillRectange paints directly without touching the current path.
 */
package com.daltevex.igraphics.gwt;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.daltevex.igraphics.AbstractIGraphics;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.PathIterator;
import com.daltevex.igraphics.Rectangle2D;
import com.daltevex.igraphics.Shape;

public class GWTIGraphics extends AbstractIGraphics<CssColor> {
    private final Context2d context;

    public GWTIGraphics(Context2d context) {
        this.context = context;
    }

    @Override
    public void setLineWidth(float width) {
        context.setLineWidth(width);
    }

    @Override
    public void setColor(CPColor<CssColor> color) {
        String javaScriptColor = color.toJavaScriptColor();
        // One colour serves as both fill and stroke, so a following draw or fill needs no further
        // setup.
        context.setFillStyle(javaScriptColor);
        context.setStrokeStyle(javaScriptColor);
    }

    @Override
    public void draw(Shape shape) {
        // Rectangles are added as a rect subpath on a fresh path, so earlier segments are not
        // stroked again.
        if (shape instanceof Rectangle2D) {
            context.beginPath();
            drawRectangle((Rectangle2D) shape);
            context.stroke();
        }
        else {
            drawPath(shape);
            context.stroke();
        }
    }

    @Override
    public void fill(Shape shape) {
        if (shape instanceof Rectangle2D) {
            context.beginPath();
            drawRectangle((Rectangle2D) shape);
            context.fill();
        }
        else {
            drawPath(shape);
            context.fill();
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // A fresh path keeps earlier segments from being stroked along with this line.
        context.beginPath();
        context.moveTo(x1, y1);
        context.lineTo(x2, y2);
        context.closePath();
        context.stroke();
    }

    /**
     * This only adds a rect subpath, so the caller must begin the path and then stroke or fill it,
     * as draw and fill do.
     */
    public void drawRectangle(Rectangle2D rectangle) {
        context.rect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    @Override
    public void fillRectange(Rectangle2D rectangle) {
        context.fillRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    /**
     * Starts a new path and replays each segment into it, but neither strokes nor fills it; draw
     * and fill do that afterwards.
     */
    public void drawPath(Shape shape) {
        PathIterator pathIterator = shape.getPathIterator();
        // cubic segments use six coordinates
        final double[] coords = new double[6];
        context.beginPath();
        while (!pathIterator.isDone()) {
            // The array is reused for every segment, and only the leading entries the segment type
            // needs are read: two for move and line, four for quadratic, six for cubic.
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
                // Any code outside 0 to 4 aborts, and the segments added so far stay in the
                // context's current path.
                throw new RuntimeException("Unknown Segment " + segment);
            }

            pathIterator.next();
        }

    }
}
