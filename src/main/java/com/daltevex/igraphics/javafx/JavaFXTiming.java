/*
 * Draws its timing text in red at x 5, with the baseline height pixels above the bottom of the
 * given size.
 */
package com.daltevex.igraphics.javafx;

import com.daltevex.igraphics.AbstractITiming;

import java.awt.Dimension;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class JavaFXTiming extends AbstractITiming {

    public JavaFXTiming(String text) {
        super(text);
    }

    public void draw(GraphicsContext context, Dimension size, int height) {
        context.setFill(Color.RED);
        context.fillText(getText(), 5, size.height - height);
    }
}
