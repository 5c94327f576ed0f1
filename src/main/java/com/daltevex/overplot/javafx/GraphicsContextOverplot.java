/*
 * Adapts a JavaFX GraphicsContext to the overplot Graphics interface. render stores the context it
 * is given, then passes every object of the layer to the drawing together with an inner adapter.
 * The adapter forwards line width, point, circle and rectangle calls to the stored context. The
 * context must therefore be stored before any drawing call.
 */
package com.daltevex.overplot.javafx;

import com.daltevex.overplot.AbstractOverplot;
import com.daltevex.overplot.Drawing;
import com.daltevex.overplot.Graphics;
import com.daltevex.visual.VisualLayer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javafx.scene.canvas.GraphicsContext;

public class GraphicsContextOverplot<O> extends AbstractOverplot<GraphicsContext> {

    private final VisualLayer<O> layer;
    /**
     * Assigned by each render call and read by the adapter. It is null before the first render, so
     * the adapter can only be used from inside render.
     */
    private GraphicsContext context;
    private final Drawing drawing;
    private final boolean stacked;
    private Color color;
    private Composite composite;

    /**
     * The single adapter handed to the drawing for every object, so all objects share one context
     * and one line width setting.
     */
    private final Graphics graphics = new Graphics() {
        @Override
        public void setLineWidth(float lineWidth) {
            context.setLineWidth(lineWidth);
        }

        @Override
        public void setColor(Color color) {

        }

        @Override
        public void drawShape(Shape shape) {

        }

        @Override
        public void fillShape(Shape shape) {

        }

        @Override
        public void drawPoint(Point point) {
            // A null point is skipped rather than passed to the context.
            if (point != null) {
                // The last two arguments are absolute end coordinates, so the stroke ends one pixel
                // past the point.
                context.strokeLine(point.x, point.y, point.x + 1, point.y + 1);
            }
        }

        @Override
        public void fillCircle(Rectangle r) {
            // The rectangle is the oval's bounding box: r = (10, 20, 6, 4) fills an ellipse 6 wide
            // and 4 high whose upper left corner is at (10, 20).
            context.fillOval(r.x, r.y, r.width, r.height);
        }

        @Override
        public void fillRectange(Rectangle r) {
            context.fillRect(r.x, r.y, r.width, r.height);
        }

    };

    /**
     * Leaves color and composite null.
     */
    public GraphicsContextOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean stacked) {
        this.layer = layer;
        this.drawing = drawing;
        this.stacked = stacked;
    }

    public GraphicsContextOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean stacked, Color color, float opacity) {
        this(layer, drawing, stacked);
        this.color = color;
        // AlphaComposite.getInstance throws IllegalArgumentException when opacity is outside 0 to
        // 1.
        this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    @Override
    public void prepare(int width, int height) {
    }

    @Override
    public void render(GraphicsContext context) {
        // This must come before the loop because every adapter method reads this field.
        this.context = context;
        if (color != null) {

        }
        for (O o : layer) {
            drawing.draw(graphics, o);
        }
    }
}
