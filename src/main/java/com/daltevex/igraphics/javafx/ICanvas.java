package com.daltevex.igraphics.javafx;

import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Point;

import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseEvent;

/**
 * Canvas that repaints by handing a fresh graphics wrapper to render, with no mouse point.
 */
public abstract class ICanvas extends Canvas {

    public ICanvas() {
        setOnMouseMoved(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent) {
            }
        });
        // This runs during construction, before subclass fields are set, so render must cope with
        // them being null.
        render(new JavaFXIGraphics(getGraphicsContext2D()), null);
    }

    public void repaint() {
        render(new JavaFXIGraphics(getGraphicsContext2D()), null);
    }

    /**
     * point is null for every call made here.
     */
    public abstract void render(IGraphics graphics, Point point);

}
