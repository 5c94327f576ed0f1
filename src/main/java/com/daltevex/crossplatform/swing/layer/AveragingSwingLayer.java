/*
 * Rasterises a drawing by averaging colour per pixel. prepare sizes or clears the inherited
 * hit-count array overlay and colour-sum array rgb, and lets the drawing draw through g. It then
 * divides each pixel's summed red, green and blue by its count and writes the result into an
 * int-backed ARGB image. When antiAliased is set, a filtered copy replaces image, and render
 * paints image while the drawing is active.
 */
package com.daltevex.crossplatform.swing.layer;

import com.daltevex.crossplatform.AbstractAveragingLayer;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.overplot.filter.AntiAliasingBufferedImageOp;
import com.daltevex.utils.ConcurrentUtils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;

public class AveragingSwingLayer extends AbstractAveragingLayer implements SwingLayer {

    /**
     * Clamped to at least one. The pool below gets half of it rounded down and all of it, e.g. 4
     * processors give 2 and 4, and one processor gives 0 and 1.
     */
    private static final int processorCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    private static final ExecutorService executor = ConcurrentUtils.newFixedThreadPool(
            AveragingSwingLayer.class.getSimpleName(),
            processorCount / 2, processorCount);


    private final IDrawing drawing;
    private final boolean antiAliased;
    private BufferedImage image;

    public AveragingSwingLayer(IDrawing drawing, boolean antiAliased) {
        this.drawing = drawing;
        this.antiAliased = antiAliased;
    }

    @Override
    public void prepare(int w, int h) {
        // An inactive drawing or an empty size converts nothing, so image keeps its previous
        // frame.
        if (drawing.isActive()
                && w > 0 && h > 0) {
                // Runs before drawing so counts and sums start from zero at the current size.
                resize(w, h);
                drawing.draw(g, null, width, height);

                // The cast relies on resize building image on an int data buffer, one packed ARGB
                // int per pixel, indexed like overlay and rgb.
                int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

                // Average the accumulated colour of each pixel over its hit count
                for (int i = 0; i < overlay.length; i++) {
                    int count = overlay[i];
                    // Example: two hits summing to (1.0, 0.5, 0.0) average to (0.5, 0.25, 0.0),
                    // stored as an opaque colour.
                    if (count > 0) {
                        float[] rgbi = rgb[i];
                        float r = rgbi[0]/count;
                        float g = rgbi[1]/count;
                        float b = rgbi[2]/count;
                        // Each average must lie in 0 to 1, because the float Color constructor
                        // throws IllegalArgumentException outside that range.
                        assert (r >= 0 && r <= 1) : r + ", " + rgbi[0] + ", " + count;
                        assert (g >= 0 && g <= 1) : g + ", " + rgbi[1] + ", " + count;
                        assert (b >= 0 && b <= 1) : b + ", " + rgbi[2] + ", " + count;
                        pixels[i] = new java.awt.Color(r, g, b).getRGB();
                    } else {
                        // The alpha byte is zero, so under the image's alpha mask this is fully
                        // transparent white.
                        pixels[i] = 0xffffff;
                    }
                }

            if (antiAliased) {
                image = applyAntiAliasing(image);
            }
        }
    }

    /**
     * An unchanged or non-positive size reuses the buffers after clearing them. Otherwise new
     * buffers of width times height entries are built, and cx1 to cy2 are set to the first and
     * last columns and rows.
     */
    void resize(int width, int height) {
        if (this.width == width && this.height == height || width <= 0 || height <= 0) {
            clearBuffers();
        } else {
            // Red, green, blue and alpha masks pack one int per pixel, matching the
            // non-premultiplied DirectColorModel below.
            WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, new int[]{0xff0000, 0xff00, 0xff, 0xff000000}), new Point(0, 0));
            BufferedImage im = new BufferedImage(new DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000), raster, false, new Hashtable());
            int[] counts = new int[width * height];
            float[][] rgb = new float[width * height][3];

            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = new float[3];
            }

            this.width = width;
            this.height = height;
            image = im;
            overlay = counts;
            this.rgb = rgb;
            cx1 = 0;
            cy1 = 0;
            cx2 = width - 1;
            cy2 = height - 1;
        }
    }

    @Override
    public void render(Graphics2D g2) {
        if (drawing.isActive()) {
            if (image != null) {
                g2.drawImage(image, 0, 0, null);
            }
        }
    }

    private BufferedImage applyAntiAliasing(BufferedImage src) {
        return (src != null) ? new AntiAliasingBufferedImageOp().filter(src, null) : null;
    }

    /**
     * Zeroes counts and sums in place. It is skipped until resize has allocated them along with
     * image.
     */
    void clearBuffers() {
        if (image != null) {
            Arrays.fill(overlay, 0);

            for (float[] rgb1 : rgb) {
                rgb1[0] = 0;
                rgb1[1] = 0;
                rgb1[2] = 0;
            }
        }
    }

}
