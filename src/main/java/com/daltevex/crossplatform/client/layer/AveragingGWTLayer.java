/*
 * Renders a drawing into an offscreen canvas by averaging colours per pixel. prepare resizes or
 * clears the per-pixel buffers and has the drawing draw through the inherited g. It then turns
 * each pixel's hit count in overlay and its colour sums in rgb into an RGBA value in imageData,
 * and puts that onto the canvas. render later copies the canvas onto the target context. Pixels
 * with at least one hit become opaque average colours and all others stay fully transparent;
 * nothing shows before the first prepare, since imageData stays null until then.
 */
package com.daltevex.crossplatform.client.layer;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.CanvasPixelArray;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.ImageData;
import com.daltevex.crossplatform.AbstractAveragingLayer;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.gwt.GWTColor;

import java.util.Arrays;

/**
 * Implements a transparent layer that uses averaging such that areas that are completely filled using the average color.
 */
public class AveragingGWTLayer extends AbstractAveragingLayer implements GWTLayer {

    private final IDrawing drawing;

    private final boolean applyFilter;

    /**
     * Pixel buffer sized to the canvas; null until the first resize, which is what render and
     * clearBuffers test to see whether the buffers exist.
     */
    private ImageData imageData;

    private final Canvas canvas;

    public AveragingGWTLayer(IDrawing drawing, boolean applyFilter, Canvas canvas) {
        this.drawing = drawing;
        this.applyFilter = applyFilter;
        this.canvas = Canvas.createIfSupported();
    }

    @Override
    public void prepare(int newWidth, int newHeight) {
        if (drawing.isActive()) {
            if (newWidth > 0 && newHeight > 0) {
                // Reallocates the buffers on a size change and otherwise zeroes them, so counts
                // from the previous prepare never add into this one.
                resize(newWidth, newHeight);
                drawing.draw(g, null, width, height);

                CanvasPixelArray pixels = imageData.getData();
                for (int i = 0; i < overlay.length; i++) {
                    int count = overlay[i];
                    int p = i * 4;
                    if (count > 0) {
                        // The average is the colour sum divided by the hit count; for example, a
                        // count of 4 and a red sum of 2.0 give r = 0.5.
                        final float[] color = rgb[i];
                        float r = color[0] / count;
                        float g = color[1] / count;
                        float b = color[2] / count;
                        assert r >= 0 && r <= 1 : r + ", " + color[0] + ", " + count;
                        assert g >= 0 && g <= 1 : g + ", " + color[1] + ", " + count;
                        assert b >= 0 && b <= 1 : b + ", " + color[2] + ", " + count;

                        // Pixels are written as four channel bytes (RGBA) starting at index 4*i.
                        int c = new GWTColor(r, g, b).getRGB();
                        // Channels are unpacked from the packed int: for c = 0x80FF40, red is (c
                        // >> 16) & 0xFF = 128, green 255 and blue 64, and alpha is fixed at fully
                        // opaque.
                        pixels.set(p, (c >> 16) & 0xFF);
                        pixels.set(p + 1, (c >> 8) & 0xFF);
                        pixels.set(p + 2, c & 0xFF);
                        pixels.set(p + 3, 255);
                    } else {
                        // Pixels with no hits are written as white with zero alpha (0x00FFFFFF).
                        pixels.set(p, 255);
                        pixels.set(p + 1, 255);
                        pixels.set(p + 2, 255);
                        pixels.set(p + 3, 0);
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
        // New arrays are allocated only when the size differs, and an equal size reuses them after
        // clearing; setting the coordinate space resets the canvas bitmap under the HTML canvas
        // standard.
        if (this.width != width || this.height != height) {
            canvas.setCoordinateSpaceWidth(width);
            canvas.setCoordinateSpaceHeight(height);

            final ImageData imageData_ = canvas.getContext2d().createImageData(width, height);
            final int[] buffer_ = new int[width * height];
            final float[][] rgb_ = new float[width * height][3];
            for (int i = 0; i < rgb_.length; i++) {
                rgb_[i] = new float[3];
            }

            this.width = width;
            this.height = height;
            this.imageData = imageData_;
            this.overlay = buffer_;
            this.rgb = rgb_;
            // These four fields are set to span the whole area, from (0, 0) to (width - 1, height
            // - 1).
            this.cx1 = 0;
            this.cy1 = 0;
            this.cx2 = width - 1;
            this.cy2 = height - 1;
        } else {
            clearBuffers();
        }
    }

    @Override
    public void render(Context2d context) {
        if (drawing.isActive() && imageData != null) {
            // Copies the canvas built by the last prepare at the origin; nothing is drawn for an
            // inactive drawing or before the first resize.
            context.drawImage(canvas.getCanvasElement(), 0, 0);
        }
    }

    private ImageData filter(ImageData imageData) {
        // TODO Apply image filter here
        return imageData;
    }

    void clearBuffers() {
        // The null test skips clearing before the first resize, when overlay and rgb have not been
        // allocated here.
        if (imageData != null) {
            Arrays.fill(overlay, 0);
            for (float[] color : rgb) {
                color[0] = color[1] = color[2] = 0;
            }
        }
    }
}
