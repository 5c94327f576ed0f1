/*
 * Adapts an IGraphics target to the overplot Graphics interface. render stores the target, then
 * hands each object of the layer to the drawing along with an inner adapter. The adapter converts
 * the integer java.awt points and rectangles into double-based igraphics shapes before forwarding
 * them. The target must be stored before any drawing call.
 */
package com.daltevex.overplot.javafx;

import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Rectangle2D;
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

public class IGraphicsOverplot<O> extends AbstractOverplot<IGraphics> {

    private final VisualLayer<O> layer;
    /**
     * Assigned by each render call and read by the adapter. It stays null until the first render.
     */
    private IGraphics graphics;
    private final Drawing drawing;
    private final boolean stacked;
    private Color color;
    private Composite composite;

    /**
     * Shared by all objects of one render pass, so every call lands on the same target.
     */
    private final Graphics graphics2 = new Graphics() {
        @Override
        public void setLineWidth(float lineWidth) {
            graphics.setLineWidth(lineWidth);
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
            // A null point is skipped.
            if (point != null) {
                // The int coordinates widen to double without loss, so (3, 7) becomes (3.0, 7.0).
                graphics.drawPoint(new com.daltevex.igraphics.Point.Double(point.x, point.y));
            }
        }

        @Override
        public void fillCircle(Rectangle r) {
            // The rectangle is copied field by field into a new Rectangle2D.Double on each call.
            graphics.fillCircle(new Rectangle2D.Double(r.x, r.y, r.width, r.height));
        }

        @Override
        public void fillRectange(Rectangle r) {
            graphics.fillRectange(new Rectangle2D.Double(r.x, r.y, r.width, r.height));
        }

    };

    public IGraphicsOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean stacked) {
        this.layer = layer;
        this.drawing = drawing;
        this.stacked = stacked;
    }

    /**
     * Chains to the three-argument constructor first, so layer, drawing and stacked are set before
     * color and composite.
     */
    public IGraphicsOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean stacked, Color color, float opacity) {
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
    public void render(IGraphics graphics) {
        // This must be set before the loop, since graphics2 reads the field on every call.
        this.graphics = graphics;
        if (color != null) {
        }
        for (O o : layer) {
            drawing.draw(graphics2, o);
        }
    }
}
