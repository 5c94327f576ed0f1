/*
 * Draws the drawing into an off-screen ARGB image through DirectSwingLayer's palette-aware helper,
 * then copies the finished pixels into a second image. render paints only display, which changes
 * only in copyPixels.
 */
package com.daltevex.crossplatform.swing.layer;

import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.IDrawing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 *
 * Layer that draws to an off-screen buffered image before rendering it
 *
 */
public class BufferedSwingLayer implements SwingLayer {

    private final IDrawing drawing;
    private final boolean antiAliased;

    private CPCanvas.PaletteProvider palette;
    private CPColor<java.awt.Color> color;
    private Composite composite;

    private int width;
    private int height;
    private BufferedImage offscreen;
    private BufferedImage display;


    public BufferedSwingLayer(IDrawing drawing, boolean antiAliased, CPCanvas.PaletteProvider palette) {
        this.drawing = drawing;
        this.antiAliased = antiAliased;
        this.palette = palette;
    }


    /**
     * Leaves palette null, so the helper skips its palette colour and alpha step.
     */
    public BufferedSwingLayer(IDrawing drawing, boolean antiAliased) {
        this.drawing = drawing;
        this.antiAliased = antiAliased;
    }

    @Override
    public void prepare(int w, int h) {
        if (drawing.isActive()
                && w > 0 && h > 0) {
            resize(w, h);
            Graphics2D graphics = offscreen.createGraphics();
            DirectSwingLayer.drawWithPalette(graphics, drawing, width, height, antiAliased, palette, color, composite);
            graphics.dispose();
            copyPixels(offscreen, display);
        }
    }

    void resize(int width, int height) {
        // Width and height start at 0 and prepare passes only positive sizes, so the first call
        // allocates.
        if (this.width != width || this.height != height) {
            offscreen = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            display = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            this.width = width;
            this.height = height;
        } else {
            // At the same size, offscreen is reused after being wiped. display needs no wipe
            // because the copy overwrites every pixel.
            clear();
        }
    }

    void clear() {
        if (offscreen != null) {
            Graphics2D graphics = offscreen.createGraphics();
            // The Clear rule zeroes colour and alpha of every covered pixel, whatever the paint
            // colour.
            graphics.setComposite(AlphaComposite.Clear);
            graphics.setColor(new Color(255, 255, 255, 0));
            graphics.fillRect(0, 0, offscreen.getWidth(), offscreen.getHeight());
            graphics.dispose();
        }
    }

    @Override
    public void render(Graphics2D g2) {
        // display is allocated together with offscreen, so this one check covers both.
        if (drawing.isActive() && offscreen != null) {
            g2.drawImage(display, 0, 0, null);
        }
    }

    /**
     * Both images are TYPE_INT_ARGB of the same size, so each is backed by an int buffer of equal
     * length.
     */
    private static void copyPixels(BufferedImage source, BufferedImage target) {
        int[] pixels = ((DataBufferInt) source.getRaster().getDataBuffer()).getData();
        System.arraycopy(pixels, 0, ((DataBufferInt) target.getRaster().getDataBuffer()).getData(), 0, pixels.length);
    }

}
