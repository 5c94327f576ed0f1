/*
 * Renders a drawing as a density map in an offscreen canvas. prepare resizes or clears the overlay
 * hit-count buffer and has the drawing draw through the inherited g. It maps each pixel's count
 * through the Pressure transform to a palette index, writes that palette colour into imageData and
 * puts the result onto the canvas. render copies the canvas onto the target context, and pixels
 * without hits stay transparent white. The palette is fetched from the provider at each use, so a
 * changed palette applies on the next prepare.
 */
package com.daltevex.crossplatform.client.layer;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.CanvasPixelArray;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.ImageData;
import com.daltevex.crossplatform.AbstractDensityLayer;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.pressure.Pressure;

import java.util.Arrays;

/**
 * Implements a transparent layer that uses density coloring.
 */
public class DensityGWTLayer extends AbstractDensityLayer implements GWTLayer {

    private final IDrawing drawing;

    private final boolean applyFilter;

    private ImageData imageData;

    private final Pressure pressure;

    private final CPCanvas.PaletteProvider paletteProvider;

    private final Canvas canvas;

    public DensityGWTLayer(IDrawing drawing, int width, int height, boolean applyFilter, Pressure pressure, CPCanvas.PaletteProvider paletteProvider, Canvas canvas) {
        this.drawing = drawing;
        this.applyFilter = applyFilter;
        this.pressure = pressure;
        this.paletteProvider = paletteProvider;
        this.canvas = Canvas.createIfSupported();
    }

    @Override
    public void prepare(int newWidth, int newHeight) {
        if (drawing.isActive()) {
            if (newWidth > 0 && newHeight > 0) {
                resize(newWidth, newHeight);
                drawing.draw(g, null, width, height);

                // The maximum count over the whole overlay fixes the top of the scale, so colours
                // are relative to the densest pixel in this pass.
                int maxCount = maxCount();
                double minPressure = pressure.transform(1.0);
                double maxPressure = pressure.transform(maxCount);
                double density;

                CanvasPixelArray pixels = this.imageData.getData();

                // Width of the transformed range that the palette index is scaled against.
                double base = maxPressure - minPressure;

                for (int i = 0; i < overlay.length; i++) {
                    int count = overlay[i];
                    if (count > 0) {
                        final int integerPressure;
                        density = pressure.transform(count);
                        // Index = transformed count times (colour count - 1) divided by base,
                        // truncated; for example, density 6, base 8 and a 9-colour palette give 6
                        // * 8 / 8 = 6.
                        integerPressure = (int) ((density * (paletteProvider.getPalette().getColorCount() - 1) / base));

                        // The four channels go at i * 4 + 0 to 3 in the RGBA order of ImageData,
                        // with alpha taken from the palette colour.
                        pixels.set(i * 4 + 0, paletteProvider.getPalette().getColor(integerPressure).getRed());
                        pixels.set(i * 4 + 1, paletteProvider.getPalette().getColor(integerPressure).getGreen());
                        pixels.set(i * 4 + 2, paletteProvider.getPalette().getColor(integerPressure).getBlue());
                        pixels.set(i * 4 + 3, paletteProvider.getPalette().getColor(integerPressure).getAlpha());
                    } else {
                        // Pixels with no hits are written as white with zero alpha.
                        pixels.set(i * 4 + 0, 255);
                        pixels.set(i * 4 + 1, 255);
                        pixels.set(i * 4 + 2, 255);
                        pixels.set(i * 4 + 3, 0);
                    }
                }
                if (applyFilter) {
                    imageData = filter(imageData);
                }

                if (imageData != null) {
                    final Context2d context = canvas.getContext2d();
                    context.putImageData(imageData, 0, 0);
                }
            }
        }
    }

    void resize(int width, int height) {
        // Buffers are reallocated only when the size changes; otherwise only the counts are
        // zeroed.
        if (this.width != width || this.height != height) {
            canvas.setCoordinateSpaceWidth(width);
            canvas.setCoordinateSpaceHeight(height);

            final ImageData imageData_ = canvas.getContext2d().createImageData(width, height);
            final int[] buffer_ = new int[width * height];

            this.width = width;
            this.height = height;
            this.imageData = imageData_;
            this.overlay = buffer_;
            this.cx1 = 0;
            this.cy1 = 0;
            this.cx2 = width - 1;
            this.cy2 = height - 1;
        } else {
            clear();
        }
    }

    @Override
    public void render(Context2d context) {
        if (drawing.isActive() && imageData != null) {
            context.drawImage(canvas.getCanvasElement(), 0, 0);
        }
    }

    private ImageData filter(ImageData imageData) {
        // TODO Apply image filter here
        return imageData;
    }

    void clear() {
        // Before the first resize overlay is not allocated here, so the null imageData check skips
        // the fill.
        if (imageData != null) {
            Arrays.fill(overlay, 0);
        }
    }

    /**
     * Linear scan over every pixel, returning 0 when no pixel was hit.
     */
    int maxCount() {
        int max = 0;
        for (int count : overlay) {
            if (count > max) {
                max = count;
            }
        }
        return max;
    }
}
