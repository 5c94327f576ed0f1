/*
 * Draws the timing text in red on a Swing graphics, five pixels from the left edge.
 */
package com.daltevex.igraphics.swing;

import com.daltevex.igraphics.AbstractITiming;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

public class SwingITiming extends AbstractITiming {

    public SwingITiming(String text) {
        super(text);
    }

    public void draw(Graphics2D graphics, Dimension size, int height) {
        graphics.setColor(Color.RED);
        // The baseline sits height pixels above the bottom; a 400 high component with height 20
        // draws at y 380.
        graphics.drawString(getText(), 5, size.height - height);
    }
}
