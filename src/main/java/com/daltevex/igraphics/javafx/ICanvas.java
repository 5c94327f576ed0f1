package com.daltevex.igraphics.javafx;

import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Point;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseEvent;

/**
 * Canvas that repaints by handing a fresh graphics wrapper to render, with no mouse point; a click
 * renders once more without a context as a pick pass at the mouse point.
 */
public abstract class ICanvas extends Canvas {

    public ICanvas() {
        setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent) {
                JavaFXIGraphics graphics = new JavaFXIGraphics(null);
                graphics.beginPick();
                render(graphics, new Point.Double(mouseEvent.getX(), mouseEvent.getY()));
                graphics.endPick();
            }
        });
        // A canvas starts with no size, so it is painted again whenever it grows or shrinks.
        InvalidationListener resized = new InvalidationListener() {
            public void invalidated(Observable observable) {
                repaint();
            }
        };
        widthProperty().addListener(resized);
        heightProperty().addListener(resized);
        // This runs during construction, before subclass fields are set, so render must cope with
        // them being null.
        render(new JavaFXIGraphics(getGraphicsContext2D()), null);
    }

    public void repaint() {
        render(new JavaFXIGraphics(getGraphicsContext2D()), null);
    }

    /**
     * point is the pick location during a pick pass, otherwise null.
     */
    public abstract void render(IGraphics graphics, Point point);

}
