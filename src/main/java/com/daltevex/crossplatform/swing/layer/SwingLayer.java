package com.daltevex.crossplatform.swing.layer;

import java.awt.Graphics2D;

/**
 * Two-phase contract: prepare builds content for a size, then render paints it.
 */
public interface SwingLayer {

    void prepare(int width, int height);

    /**
     * Paints what the last prepare built for the current size.
     */
    void render(Graphics2D graphics);
}
