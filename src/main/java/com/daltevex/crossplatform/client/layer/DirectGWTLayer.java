/*
 * Draws a drawing straight onto the target context at render time, with no offscreen buffer;
 * prepare only records the size to draw at. The static drawLayer is shared with BufferedGWTLayer.
 * It derives fill and stroke colour and global alpha from an optional palette or explicit
 * arguments, draws, and then restores the context's previous global alpha.
 */
package com.daltevex.crossplatform.client.layer;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.gwt.GWTIGraphics;

public class DirectGWTLayer implements GWTLayer {

    private final IDrawing drawing;

    private CPCanvas.PaletteProvider paletteProvider;

    /**
     * Size recorded by the last prepare; 0 until then.
     */
    private double canvasWidth = 0;

    private double canvasHeight = 0;

    public DirectGWTLayer(IDrawing drawing) {
        this.drawing = drawing;
    }

    public DirectGWTLayer(IDrawing drawing, CPCanvas.PaletteProvider paletteProvider) {
        this.drawing = drawing;
        this.paletteProvider = paletteProvider;
    }

    @Override
    public void prepare(int newWidth, int newHeight) {
        canvasWidth = newWidth;
        canvasHeight = newHeight;
    }

    @Override
    public void render(Context2d context2d) {
        if (drawing.isActive()) {
            drawLayer(context2d, drawing, canvasWidth, canvasHeight, paletteProvider, null, null);
        }
    }

    static void drawLayer(Context2d context2d, IDrawing drawing, double width, double height, CPCanvas.PaletteProvider paletteProvider, CPColor<CssColor> backColor, Double globalAlpha) {
        // Saved so the alpha changes below do not leak into whatever draws on this context
        // afterwards.
        final double globalAlpha_ = context2d.getGlobalAlpha();

        if (paletteProvider != null) {
            final CPColor colorLow = paletteProvider.getPalette().getColor(0.0);
            final CPColor colorHigh = paletteProvider.getPalette().getColor(1.0);
            // The red channels of the palette ends, scaled to 0..1, set the alpha ratio: red 51 at
            // 0.0 and 204 at 1.0 give 0.2 and 0.8, so alpha becomes 0.2 / 0.8 = 0.25.
            final float alphaLow = colorLow.getRed() / 255f;
            final float alphaHigh = colorHigh.getRed() / 255f;
            if (alphaHigh > alphaLow) {
                backColor = colorHigh;
                if (globalAlpha == null) {
                    context2d.setGlobalAlpha(alphaLow / alphaHigh);
                }
            } else {
                backColor = colorHigh;
                if (globalAlpha == null) {
                    context2d.setGlobalAlpha((1 - alphaLow) / (1 - alphaHigh));
                }
            }
        }

        if (backColor != null) {
            final String style = backColor.toJavaScriptColor();
            context2d.setFillStyle(style);
            context2d.setStrokeStyle(style);
        }
        // An explicit alpha overrides the palette-derived one.
        if (globalAlpha != null) {
            context2d.setGlobalAlpha(globalAlpha);

        }

        drawing.draw(new GWTIGraphics(context2d), null, width, height);

        context2d.setGlobalAlpha(globalAlpha_);
    }
}
