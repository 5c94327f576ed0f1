/*
 * Paints the drawing straight onto the caller's Graphics2D. prepare only records the view size,
 * and render draws with antialiasing but no palette, colour or composite. The static
 * drawWithPalette helper, shared with BufferedSwingLayer, saves the graphics state, applies hints,
 * colour and alpha, draws, and then restores the saved state.
 */
package com.daltevex.crossplatform.swing.layer;

import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.swing.SwingIGraphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Layer that directly draws to the component
 */
public class DirectSwingLayer implements SwingLayer {

    private final IDrawing drawing;
    /**
     * Both stay 0 until prepare runs, so an earlier render draws at zero size.
     */
    private double viewWidth = 0;
    private double viewHeight = 0;

    public DirectSwingLayer(IDrawing drawing) {
        this.drawing = drawing;
    }

    static void drawWithPalette(Graphics2D graphics, IDrawing drawing, double viewWidth, double viewHeight, boolean antiAliased, CPCanvas.PaletteProvider palette, CPColor<Color> color, Composite composite) {
        Composite oldComposite = graphics.getComposite();
        RenderingHints oldRenderingHints = graphics.getRenderingHints();
        if (antiAliased) {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        }
        java.awt.Color oldColor = graphics.getColor();
        // Alpha comes from the red channel of the palette's 0.0 and 1.0 colours. The drawing
        // colour is the 1.0 colour in both branches.
        if (palette != null) {
            CPColor firstColor = palette.getPalette().getColor(0.0);
            CPColor lastColor = palette.getPalette().getColor(1.0);
            float s1 = firstColor.getRed() / 255f;
            float s2 = lastColor.getRed() / 255f;
            if (s2 > s1) {
                color = lastColor;
                if (composite == null) {
                    // s2 > s1 keeps s2 above zero and the ratio within 0 to 1, as AlphaComposite
                    // requires. For example, reds 51 and 204 give 0.2 / 0.8 = 0.25.
                    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, s1 / s2));
                }
            } else {
                color = lastColor;
                // Here s2 <= s1, so 1 - s1 <= 1 - s2 and alpha stays within 0 to 1. For example,
                // reds 204 and 51 give 0.2 / 0.8 = 0.25.
                if (composite == null) {
                    // Otherwise alpha = (1 - s1) / (1 - s2). If s2 equals 1 here, s1 does too and alpha is 1.
                    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, s2 < 1 ? (1 - s1) / (1 - s2) : 1f));
                }
            }
        }
        if (color != null) {
            graphics.setColor(color.getNativeColor());
        }
        // A supplied composite takes the place of any palette-derived one.
        if (composite != null) {
            graphics.setComposite(composite);
        }
        drawing.draw(new SwingIGraphics(graphics), null, viewWidth, viewHeight);
        // Restoring hints, colour and composite leaves the caller's graphics as it was before the
        // call.
        graphics.setRenderingHints(oldRenderingHints);
        graphics.setColor(oldColor);
        graphics.setComposite(oldComposite);
    }

    @Override
    public void prepare(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void render(Graphics2D g2) {
        if (drawing.isActive()) {
            drawWithPalette(g2, drawing, viewWidth, viewHeight, true, null, null, null);
        }
    }

}
