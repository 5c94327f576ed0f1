/*
 * Tests the Swing drawing layers on a 10 by 10 area. Each layer is prepared from a drawing, its
 * per-pixel overlay array is read in row-major order (index y * 10 + x), and then it is rendered
 * into a transparent ARGB image whose pixels are sampled.
 */
package com.daltevex.crossplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.crossplatform.swing.layer.AveragingSwingLayer;
import com.daltevex.crossplatform.swing.layer.BufferedSwingLayer;
import com.daltevex.crossplatform.swing.layer.DensitySwingLayer;
import com.daltevex.igraphics.AbstractIDrawing;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Path;
import com.daltevex.igraphics.Point;
import com.daltevex.igraphics.Rectangle2D;
import com.daltevex.igraphics.pressure.LinearPressure;
import com.daltevex.palette.FixedPalette;
import com.daltevex.igraphics.swing.SwingColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class LayersTest {

    /**
     * The first colour fills pixels 0..3 on both axes and the second fills 2..5, so pixels (2..3,
     * 2..3) are hit twice. The line then runs along row 7 from x 0 to 9.
     */
    private static IDrawing drawing(final Color first, final Color second) {
        return new AbstractIDrawing() {
            @Override
            public void draw(IGraphics graphics, Point point, double width, double height) {
                graphics.setColor(SwingFactory.getInstance().createColor(first));
                graphics.fill(new Rectangle2D.Double(0, 0, 4, 4), null, null, null);
                graphics.setColor(SwingFactory.getInstance().createColor(second));
                graphics.fill(new Rectangle2D.Double(2, 2, 4, 4), null, null, null);
                graphics.drawLine(0, 7, 9, 7);
            }
        };
    }

    @Test
    void aDensityLayerCountsTheHitsOfEachPixelAndColoursThemByCount() {
        FixedPalette<Color> palette = new FixedPalette<>(new SwingColor[]{new SwingColor(Color.YELLOW), new SwingColor(Color.RED)});
        DensitySwingLayer layer = new DensitySwingLayer(drawing(Color.BLACK, Color.BLACK), 0, 0, false, new LinearPressure(), () -> palette);
        layer.prepare(10, 10);

        // (0,0) lies only in the first square, so 1; (3,3) lies in both, so 2; (5,5) lies only in
        // the second, so 1; (6,6) lies outside both, so 0; (9,7) is the end of the line, so the
        // line includes its last pixel.
        assertEquals(1, layer.overlay[0]);
        assertEquals(2, layer.overlay[3 * 10 + 3]);
        assertEquals(1, layer.overlay[5 * 10 + 5]);
        assertEquals(0, layer.overlay[6 * 10 + 6]);
        assertEquals(1, layer.overlay[7 * 10 + 9]);
        BufferedImage image = render(layer::render);
        // Counts here run from 1 to 2: the one-hit pixel takes the first palette colour and the
        // two-hit pixel takes the last.
        assertEquals(Color.YELLOW.getRGB(), image.getRGB(0, 0));
        assertEquals(Color.RED.getRGB(), image.getRGB(3, 3));
    }

    @Test
    void anAveragingLayerAveragesTheColoursThatHitAPixel() {
        AveragingSwingLayer layer = new AveragingSwingLayer(drawing(Color.RED, Color.BLUE), false);
        layer.prepare(10, 10);

        assertEquals(2, layer.overlay[3 * 10 + 3]);
        BufferedImage image = render(layer::render);
        assertEquals(Color.RED.getRGB(), image.getRGB(1, 1));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(5, 5));
        // (3,3) is hit by red (1,0,0) and blue (0,0,1), which average to (0.5,0,0.5). (8,1) is
        // never hit, so its alpha is 0.
        assertEquals(new Color(0.5f, 0, 0.5f).getRGB(), image.getRGB(3, 3));
        assertEquals(0, image.getRGB(8, 1) >>> 24);
    }

    @Test
    void anAveragingLayerFillsAPathOfTwoOpenOutlinesWithManyPoints() {
        // The first outline walks the top edge from 0 to 4 in 96 steps of 1/24, goes down to (4,4)
        // and left to (0,4), and is left open. The second outline is the open corner (6,6), (9,6),
        // (9,9). The fill must close both outlines.
        final Path path = new Path();
        path.moveTo(0, 0);
        for (int i = 1; i <= 96; i++) {
            path.lineTo(i / 24.0, 0);
        }
        path.lineTo(4, 4);
        path.lineTo(0, 4);
        path.moveTo(6, 6);
        path.lineTo(9, 6);
        path.lineTo(9, 9);
        AveragingSwingLayer layer = new AveragingSwingLayer(new AbstractIDrawing() {
            @Override
            public void draw(IGraphics graphics, Point point, double width, double height) {
                graphics.setColor(SwingFactory.getInstance().createColor(Color.RED));
                graphics.fill(path, null, null, null);
            }
        }, false);
        layer.prepare(10, 10);

        // (2,1) lies inside the first square. (8,7) lies inside the triangle closed from the
        // second outline, since 6 <= 7 <= 8.
        assertEquals(1, layer.overlay[1 * 10 + 2]);
        assertEquals(1, layer.overlay[7 * 10 + 8]);
    }

    @Test
    void aBufferedLayerDrawsWithAPaletteFromWhiteToRed() {
        FixedPalette<Color> palette = new FixedPalette<>(new SwingColor[]{new SwingColor(Color.WHITE), new SwingColor(Color.RED)});
        BufferedSwingLayer layer = new BufferedSwingLayer(drawing(Color.BLACK, Color.BLACK), false, () -> palette);
        layer.prepare(10, 10);

        BufferedImage image = render(layer::render);
        // The pixel keeps the drawing's own black, even though the palette given to the layer runs
        // from white to red.
        assertEquals(Color.BLACK.getRGB(), image.getRGB(1, 1));
    }

    private static BufferedImage render(java.util.function.Consumer<Graphics2D> layer) {
        // ARGB starts fully transparent, so any pixel a layer does not paint reads as alpha 0.
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        layer.accept(graphics);
        graphics.dispose();
        return image;
    }
}
