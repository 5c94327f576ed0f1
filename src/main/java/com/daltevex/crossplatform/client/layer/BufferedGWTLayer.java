/*
 * Caches a drawing in an offscreen canvas. prepare sizes or clears the canvas and draws into it
 * through DirectGWTLayer.drawLayer with the optional palette. render copies the cached image onto
 * the target context, so repeated renders cost one image copy until the next prepare.
 */
package com.daltevex.crossplatform.client.layer;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.IDrawing;

public class BufferedGWTLayer implements GWTLayer {

    private final IDrawing drawing;

    private CPCanvas.PaletteProvider paletteProvider;

    private int width;

    private int height;

    private Canvas canvas;

    public BufferedGWTLayer(IDrawing drawing) {
        this.drawing = drawing;
        canvas = Canvas.createIfSupported();
    }

    public BufferedGWTLayer(IDrawing drawing, CPCanvas.PaletteProvider paletteProvider) {
        this.drawing = drawing;
        canvas = Canvas.createIfSupported();
        this.paletteProvider = paletteProvider;
    }

    @Override
    public void prepare(int newWidth, int newHeight) {
        if (drawing.isActive() && newWidth > 0 && newHeight > 0) {
            resize(newWidth, newHeight);
            DirectGWTLayer.drawLayer(canvas.getContext2d(), drawing, newWidth, newHeight, paletteProvider, null, null);
        }
    }

    void resize(int width, int height) {
        // Changing the coordinate space size resets the canvas bitmap under the HTML canvas
        // standard, so only an unchanged size needs the explicit clear.
        if (this.width != width || this.height != height) {
            canvas.setCoordinateSpaceWidth(width);
            canvas.setCoordinateSpaceHeight(height);
            this.width = width;
            this.height = height;
        } else {
            clear();
        }
    }

    void clear() {
        if (canvas != null) {
            final Context2d context2d = canvas.getContext2d();
            // Resets to the identity transform first, so clearRect covers the whole backing area
            // whatever transform the drawing left behind.
            context2d.setTransform(1, 0, 0, 1, 0, 0);
            context2d.clearRect(0, 0, canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight());
        }
    }

    @Override
    public void render(Context2d context) {
        if (drawing.isActive() && canvas != null) {
            context.drawImage(canvas.getCanvasElement(), 0, 0);
        }
    }
}
