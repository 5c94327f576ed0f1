package com.daltevex.overplot;

import com.daltevex.igraphics.line.BresenhamLineDrawer;
import com.daltevex.igraphics.line.LineDrawer;
import com.daltevex.palette.FixedPalette;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;

/**
 * Counts per pixel how many objects cover it: the drawing draws through g, which adds one to
 * overlay (row-major, width columns) for each pixel a line passes or a filled shape covers with
 * its centre. Subclasses size overlay and the inclusive clip bounds cx1..cx2, cy1..cy2 and turn
 * the counts into colours.
 */
public abstract class AbstractDensityOverplot<G> extends AbstractOverplot<G> {

    /**
     * Supplies the colours the counts are mapped onto.
     */
    public interface PaletteProvider {
        /**
         * Counts are mapped onto these colours.
         */
        FixedPalette getPalette();
    }

    private static final LineDrawer lineDrawer = new BresenhamLineDrawer();

    protected int[] overlay;
    protected int width;
    protected int height;
    protected int cx1;
    protected int cy1;
    protected int cx2;
    protected int cy2;

    private final LineDrawer.LineVisitor counter = new LineDrawer.LineVisitor() {
        @Override
        public void process(int x, int y) {
            // The bounds are inclusive, so a pixel on cx2 or cy2 still counts.
            if (x >= cx1 && y >= cy1 && x <= cx2 && y <= cy2) {
                // The array is read once, so the lock and the increment use the same array even if
                // overlay is replaced meanwhile.
                final int[] counts = overlay;
                // Drawings run on several threads at once
                synchronized (counts) {
                    // The layout is row-major: pixel (3, 2) in an overlay 100 wide is index 2 *
                    // 100 + 3 = 203.
                    counts[y * width + x]++;
                }
            }
        }
    };

    /**
     * Colour and line width are ignored, only coverage counts.
     */
    protected final Graphics g = new Graphics() {
        @Override
        public void setLineWidth(float width) {
        }

        @Override
        public void setColor(Color color) {
        }

        /**
         * Curves are flattened first; each subpath's joints are counted once.
         */
        @Override
        public void drawShape(Shape shape) {
            // Flattened segments carry at most one point, but six entries fit any segment type.
            final float[] coords = new float[6];
            int lastX = 0;
            int lastY = 0;
            int startX = 0;
            int startY = 0;
            boolean first = true;
            // The flattened segments stay within about a third of a pixel of the curve.
            for (PathIterator it = shape.getPathIterator(null, 0.33333); !it.isDone(); it.next()) {
                final int type = it.currentSegment(coords);
                if (type == PathIterator.SEG_MOVETO) {
                    // A new subpath counts its first pixel again.
                    first = true;
                    startX = (int) coords[0];
                    // Coordinates are truncated toward zero, so 2.9 maps to 2 and -0.5 maps to 0.
                    startY = (int) coords[1];
                } else if (type == PathIterator.SEG_CLOSE) {
                    // This draws back to the subpath's start, leaving out the pixel where the
                    // previous segment ended.
                    lineDrawer.drawLine(lastX, lastY, startX, startY, width, height, counter, first);
                    first = false;
                    lastX = startX;
                    lastY = startY;
                    // This skips the update below, since coords hold no point for a close.
                    continue;
                } else if (type == PathIterator.SEG_LINETO) {
                    lineDrawer.drawLine(lastX, lastY, (int) coords[0], (int) coords[1], width, height, counter, first);
                    first = false;
                } else {
                    continue;
                }
                lastX = (int) coords[0];
                lastY = (int) coords[1];
            }
        }

        @Override
        public void fillShape(Shape shape) {
            // getBounds encloses the shape, so partly covered pixels are tested too.
            final Rectangle bounds = shape.getBounds();
            final int x1 = Math.max(bounds.x, cx1);
            final int y1 = Math.max(bounds.y, cy1);
            // x2 and y2 are inclusive, so the pixel just past the bounds is tested and contains
            // rejects it.
            final int x2 = Math.min(bounds.x + bounds.width, cx2);
            final int y2 = Math.min(bounds.y + bounds.height, cy2);
            for (int y = y1; y <= y2; y++) {
                for (int x = x1; x <= x2; x++) {
                    // A pixel counts only when its centre lies inside, so shapes sharing an edge
                    // count it once.
                    if (shape.contains(x + 0.5, y + 0.5)) {
                        counter.process(x, y);
                    }
                }
            }
        }

        @Override
        public void drawPoint(Point point) {
            // A null point counts nothing.
            if (point != null) {
                counter.process(point.x, point.y);
            }
        }

        @Override
        public void fillCircle(Rectangle rectangle) {
            fillShape(new Ellipse2D.Double(rectangle.x, rectangle.y, rectangle.width, rectangle.height));
        }

        @Override
        public void fillRectange(Rectangle rectangle) {
            fillShape(rectangle);
        }
    };
}
