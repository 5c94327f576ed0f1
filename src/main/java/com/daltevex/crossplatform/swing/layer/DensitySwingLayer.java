/*
 * Turns a drawing into a density map. After the drawing draws through g, the inherited overlay
 * holds a count per pixel. prepare maps each count through pressure onto a palette index and
 * writes that colour into an int-backed ARGB image. resize must run before drawing so counts start
 * at zero, and render paints image while the drawing is active.
 */
package com.daltevex.crossplatform.swing.layer;

import com.daltevex.crossplatform.AbstractDensityLayer;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.pressure.Pressure;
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

public class DensitySwingLayer extends AbstractDensityLayer implements SwingLayer {

    private static final int processorCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    private static final ExecutorService executor = ConcurrentUtils.newFixedThreadPool(
            DensitySwingLayer.class.getSimpleName(),
            processorCount / 2, processorCount);


    private final IDrawing drawing;
    private final boolean antiAliased;
    private BufferedImage image;
    private final Pressure pressure;
    private final CPCanvas.PaletteProvider palette;

    public DensitySwingLayer(IDrawing drawing, int width, int height, boolean antiAliased, Pressure pressure, CPCanvas.PaletteProvider palette) {
        this.drawing = drawing;
        this.antiAliased = antiAliased;
        // Called before pressure and palette are set, which works because resize uses neither. A
        // non-positive size leaves image null.
        resize(width, height);
        this.pressure = pressure;
        this.palette = palette;
    }

    @Override
    public void prepare(int w, int h) {
        // Runs even for an inactive drawing, so the counts are reset on every call.
        resize(w, h);
        if (drawing.isActive()
                && w > 0 && h > 0) {
            drawing.draw(g, null, width, height);

            // Scanned after drawing, so it is this frame's largest count, or 0 if nothing was hit.
            int maxCount = getMaxCount();

            double minTransform = pressure.transform(1.0);
            double maxTransform = pressure.transform(maxCount);

            int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

            // Span of transformed counts between a single hit and the maximum; the index below
            // divides by it.
            double range = maxTransform - minTransform;
            // Map each pixel's hit count to a palette colour
            for (int i = 0; i < overlay.length; i++) {
                int count = overlay[i];
                if (count > 0) {
                    // The transformed count is scaled by the last palette index over range, then
                    // truncated toward zero by the int cast.
                    int colorIndex = (int) ((pressure.transform(count) * (palette.getPalette().getColorCount() - 1)) / range);
                    pixels[i] = palette.getPalette().getColor(colorIndex).getRGB();
                } else {
                    // A zero alpha byte gives transparent white under the image's alpha mask.
                    pixels[i] = 0xffffff;
                }
            }
            // Applied only when a frame was drawn, since it sits inside the active check.
            if (antiAliased) {
                image = applyAntiAliasing(image);
            }
        }
    }

    void resize(int width, int height) {
        // At the same or a non-positive size, counts are cleared in place. Otherwise a new
        // int-backed image and count array are built, and cx1 to cy2 span the whole image.
        if (this.width == width && this.height == height || width <= 0 || height <= 0) {
            clearBuffers();
        } else {
            WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, new int[]{0xff0000, 0xff00, 0xff, 0xff000000}), new Point(0, 0));
            BufferedImage im = new BufferedImage(new DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000), raster, false, new Hashtable());
            int[] counts = new int[width * height];

            this.width = width;
            this.height = height;
            image = im;
            overlay = counts;
            cx1 = 0;
            cy1 = 0;
            cx2 = width - 1;
            cy2 = height - 1;
        }
    }

    @Override
    public void render(Graphics2D g2) {
        if (image != null && drawing.isActive()) {
            g2.drawImage(image, 0, 0, null);
        }
    }

    private BufferedImage applyAntiAliasing(BufferedImage src) {
        return (src != null) ? new AntiAliasingBufferedImageOp().filter(src, null) : null;
    }

    void clearBuffers() {
        // overlay is allocated only alongside image, so the null check guards the fill.
        if (image != null) {
            Arrays.fill(overlay, 0);
        }
    }

    /**
     * Linear scan for the largest count; it returns 0 when every entry is zero.
     */
    int getMaxCount() {
        int maxCount = 0;
        for (int v : overlay) {
            if (v > maxCount) {
                maxCount = v;
            }
        }
        return maxCount;
    }

}
