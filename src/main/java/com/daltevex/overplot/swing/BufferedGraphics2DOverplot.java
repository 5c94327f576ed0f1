/*
 * Draws the layer's objects with Java2D onto a transparent ARGB scratch image, then copies the
 * finished pixels into a separate frame image that `render` paints. `prepare` saves the graphics
 * composite, hints and colour, then applies anti-aliasing hints, a colour and alpha derived from
 * the palette ends, or a fixed opacity. It then draws every object through `delegate` and restores
 * the saved state. The scratch image's pixels are copied into the frame, so `render` shows the
 * frame from the last `prepare`.
 */
package com.daltevex.overplot.swing;

import com.daltevex.igraphics.CPColor;
import com.daltevex.overplot.AbstractDensityOverplot;
import com.daltevex.overplot.AbstractOverplot;
import com.daltevex.overplot.Drawing;
import com.daltevex.overplot.Graphics;
import com.daltevex.visual.VisualLayer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class BufferedGraphics2DOverplot<O> extends AbstractOverplot<Graphics2D> {

    private final VisualLayer<O> layer;
    private Graphics2D g;
    private final Drawing drawing;
    private final boolean antiAlias;
    private int width;
    private int height;
    private BufferedImage scratch;
    private BufferedImage frame;
    private AbstractDensityOverplot.PaletteProvider palette;
    /**
     * When set, this fixed-opacity composite takes precedence over any alpha derived from the
     * palette.
     */
    private Composite composite;

    private BufferedGraphics2DOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean antiAlias) {
        this.layer = layer;
        this.drawing = drawing;
        this.antiAlias = antiAlias;
    }

    public BufferedGraphics2DOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean antiAlias, AbstractDensityOverplot.PaletteProvider palette) {
        this(layer, drawing, antiAlias);
        this.palette = palette;
    }

    public BufferedGraphics2DOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean antiAlias, AbstractDensityOverplot.PaletteProvider palette, float opacity) {
        this(layer, drawing, antiAlias);
        this.palette = palette;
        // SRC_OVER with the given opacity, so each object blends over the ones already drawn.
        this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    public BufferedGraphics2DOverplot(VisualLayer<O> layer, Drawing<O> drawing, boolean antiAlias, float opacity) {
        this(layer, drawing, antiAlias);
        this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    public void prepare(int w, int h) {
        resize(w, h);
        // Read after `resize`, so these are the settings of the current scratch image's graphics.
        final Composite originalComposite = g.getComposite();
        final RenderingHints originalHints = g.getRenderingHints();
        if (antiAlias) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        }
        final Color origColor = g.getColor();
        if (palette != null) {
            final CPColor firstColor = palette.getPalette().getColor(0.0);
            final CPColor lastColor = palette.getPalette().getColor(1.0);
            final float firstRed = firstColor.getRed() / 255f;
            final float lastRed = lastColor.getRed() / 255f;

            // Both branches draw in the palette's last colour; only the alpha differs. For
            // example, first red 0.2 and last red 0.8 give an alpha of 0.25.
            if (lastRed > firstRed) {
                g.setColor((Color) lastColor.getNativeColor());
                if (composite == null) {
                    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, firstRed / lastRed));
                }
            } else {
                g.setColor((Color) lastColor.getNativeColor());
                if (composite == null) {
                    // With first red 0.9 and last red 0.6 the alpha is 0.1 / 0.4 = 0.25. A last
                    // red of 1 would divide by zero, so the alpha is then 1. Here `firstRed` is at
                    // least `lastRed`, so the ratio never exceeds 1.
                    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, lastRed < 1 ? (1 - firstRed) / (1 - lastRed) : 1f));
                }
            }
        }
        // Applied after the palette branch, so an explicit opacity overrides the palette-derived
        // alpha.
        if (composite != null) {
            g.setComposite(composite);
        }
        for (final O o : layer) {
            drawing.draw(delegate, o);
        }

        g.setRenderingHints(originalHints);
        delegate.setColor(origColor);
        g.setComposite(originalComposite);

        // Both images were created together at the same size, so their int arrays have equal
        // length.
        copyPixels(scratch, frame);
    }

    void resize(int nwidth, int nheight) {
        // At the same size the images and graphics are kept and the scratch image is only wiped.
        if (width == nwidth && height == nheight) {
            clear();
            return;
        }
        scratch = new BufferedImage(nwidth, nheight, BufferedImage.TYPE_INT_ARGB);
        frame = new BufferedImage(nwidth, nheight, BufferedImage.TYPE_INT_ARGB);
        // All drawing through `delegate` goes to this graphics, which belongs to the scratch
        // image.
        g = scratch.createGraphics();
        g.setColor(Color.gray);
        width = nwidth;
        height = nheight;
    }

    void clear() {
        if (scratch != null) {
            // The Clear composite replaces pixels instead of blending, so the fill resets every
            // pixel to fully transparent.
            g.setComposite(AlphaComposite.Clear);
            g.setColor(new Color(255, 255, 255, 0));
            g.fillRect(0, 0, scratch.getWidth(), scratch.getHeight());
        }
    }

    /**
     * Render this overplot onto a specified graphics context.
     */
    public void render(Graphics2D graphics) {
        graphics.drawImage(frame, 0, 0, null);
    }

    /**
     * Passes each drawing call straight to `g`. Null shapes and points are skipped.
     */
    private final Graphics delegate = new Graphics() {
        public void setLineWidth(float width) {
            g.setStroke(new BasicStroke(width));
        }

        public void setColor(Color color) {
            g.setColor(color);
        }

        public void drawShape(Shape shape) {
            if (shape != null) {
                g.draw(shape);
            }
        }

        public void fillShape(Shape shape) {
            if (shape != null) {
                g.fill(shape);
            }
        }

        public void drawPoint(Point point) {
            if (point != null) {
                // A zero-length line paints a single pixel with the current colour and composite.
                g.drawLine(point.x, point.y, point.x, point.y);
            }
        }

        public void fillCircle(Rectangle bounds) {
            g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        public void fillRectange(Rectangle bounds) {
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    };

    private static void copyPixels(BufferedImage in, BufferedImage out) {
        final int[] sourceArray = ((DataBufferInt) in.getRaster().getDataBuffer()).getData();
        final int[] targetArray = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
        System.arraycopy(sourceArray, 0, targetArray, 0, sourceArray.length);
    }
}
