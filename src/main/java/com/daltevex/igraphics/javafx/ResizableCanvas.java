/*
 * Lets layout panes resize this canvas, which a plain Canvas does not allow. It reports itself
 * resizable from zero up to Double.MAX_VALUE and prefers its current width and height.
 */
package com.daltevex.igraphics.javafx;

import javafx.scene.canvas.Canvas;

public class ResizableCanvas extends Canvas {

    public boolean isResizable() {
        return true;
    }


    public double minWidth(double height) {
        return 0;
    }

    public double minHeight(double width) {
        return 0;
    }

    public double prefWidth(double height) {
        return getWidth();
    }

    public double prefHeight(double width) {
        return getHeight();
    }

    public double maxWidth(double height) {
        return Double.MAX_VALUE;
    }

    public double maxHeight(double width) {
        return Double.MAX_VALUE;
    }
}
