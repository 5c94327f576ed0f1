/*
 * Stacks drawing layers on one resizable JavaFX canvas and repaints them in two stages. Adding a
 * layer or changing the size schedules layers for prepare. A prepare timer on its own daemon
 * thread prepares the pending layers at the current canvas size and then schedules a render. The
 * render timer posts a task to the JavaFX thread that clears the canvas, renders every layer in
 * the order added and draws prepare and render timing overlays. Direct layers skip prepare and
 * only schedule a render, because they draw at render time.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.AbstractCanvas;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.javafx.layer.AveragingJavaFXLayer;
import com.daltevex.crossplatform.javafx.layer.BufferedJavaFXLayer;
import com.daltevex.crossplatform.javafx.layer.DensityJavaFXLayer;
import com.daltevex.crossplatform.javafx.layer.DirectJavaFXLayer;
import com.daltevex.crossplatform.javafx.layer.JavaFXLayer;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.IDrawingListener;
import com.daltevex.igraphics.javafx.JavaFXTiming;
import com.daltevex.igraphics.javafx.ResizableCanvas;
import com.daltevex.igraphics.pressure.LinearPressure;
import com.daltevex.timer.PostponingTimer;
import com.daltevex.timer.Timer;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.Node;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.StackPane;

public class JavaFXCanvas extends AbstractCanvas<Node> {

    /**
     * Layers in paint order, so later layers are drawn on top.
     */
    private final List<JavaFXLayer> layers = new ArrayList<>();

    private final StackPane stackPane;

    private final LayerCanvas surface;

    private JavaFXTiming prepareTiming = new JavaFXTiming("Prepare");

    private JavaFXTiming renderTiming = new JavaFXTiming("Render");

    /**
     * Registered for size changes: every layer is prepared again for the new size.
     */
    final InvalidationListener repaintListener = new InvalidationListener() {
        @Override
        public void invalidated(Observable observable) {
            refresh();
        }
    };

    protected JavaFXCanvas() {
        super();

        stackPane = new StackPane();
        // The listeners go on before the bindings, so size changes caused by the bindings also
        // call refresh.
        surface = new LayerCanvas();
        surface.widthProperty().addListener(repaintListener);
        surface.heightProperty().addListener(repaintListener);
        stackPane.getChildren().add(surface);
        surface.widthProperty().bind(stackPane.widthProperty());
        surface.heightProperty().bind(stackPane.heightProperty());
        // Ensures a first prepare even when binding leaves the size unchanged and fires no
        // invalidation.
        surface.scheduleAll();
    }

    @Override
    public void addDensityLayer(Rendering rendering, IDrawing drawing, CPCanvas.PaletteProvider paletteProvider) {
        final JavaFXLayer layer;
        // Density gives a density layer with linear pressure, AlphaBlended a buffered layer that
        // uses the palette, and Opaque a buffered layer without it; any other value throws
        // IllegalArgumentException.
        switch (rendering) {
            case Density:
                layer = new DensityJavaFXLayer(drawing, 0, 0, true, new LinearPressure(), paletteProvider);
                layers.add(layer);
                break;
            case AlphaBlended:
                layer = new BufferedJavaFXLayer(drawing, true, paletteProvider);
                layers.add(layer);
                break;
            case Opaque:
                layer = new BufferedJavaFXLayer(drawing, true);
                layers.add(layer);
                break;
            default:
                throw new IllegalArgumentException();
        }

        // Each change of the drawing re-prepares only this layer, which the listener captures
        // through the final variable.
        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                surface.scheduleLayer(layer);
            }
        });
        // Schedules the first prepare so the layer shows without waiting for a change.
        surface.scheduleLayer(layer);
    }

    @Override
    public void addAveragingLayer(Rendering rendering, IDrawing drawing) {
        final JavaFXLayer layer;
        // Only Density uses averaging; AlphaBlended and Opaque both get the same buffered layer.
        switch (rendering) {
            case Density:
                layer = new AveragingJavaFXLayer(drawing, true);
                layers.add(layer);
                break;
            case AlphaBlended:
                layer = new BufferedJavaFXLayer(drawing, true);
                layers.add(layer);
                break;
            case Opaque:
                layer = new BufferedJavaFXLayer(drawing, true);
                layers.add(layer);
                break;
            default:
                throw new IllegalArgumentException();
        }

        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                surface.scheduleLayer(layer);
            }
        });
        surface.scheduleLayer(layer);
    }

    @Override
    public void addLayer(IDrawing drawing) {
        final DirectJavaFXLayer layer = new DirectJavaFXLayer(drawing);
        layers.add(layer);
        // A direct layer draws during render, so a change needs only a render, not a prepare.
        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                surface.scheduleRender();
            }
        });
        surface.scheduleRender();
    }

    @Override
    public void addBufferedLayer(IDrawing drawing) {
        final BufferedJavaFXLayer layer = new BufferedJavaFXLayer(drawing, true);
        layers.add(layer);
        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                surface.scheduleLayer(layer);
            }
        });
        surface.scheduleLayer(layer);
    }

    @Override
    public void refresh() {
        surface.scheduleAll();
    }

    @Override
    public void repaint() {
        surface.scheduleRender();
    }

    @Override
    public double getWidth() {
        return surface.getWidth();
    }

    @Override
    public double getHeight() {
        return surface.getHeight();
    }

    @Override
    public Node getNativeComponent() {
        return stackPane;
    }

    private class LayerCanvas extends ResizableCanvas {

        /**
         * Layers waiting for prepare, kept as a set so that a layer scheduled twice before the
         * timer fires is prepared once. The scheduling callers and the prepare thread both use it,
         * so every access synchronizes on it.
         */
        private final Set<JavaFXLayer> pendingLayers = new HashSet<>();

        protected final Timer prepareTimer = new PostponingTimer(50, new Timer.TimerListner() {
            @Override
            public void timerTriggered() {
                prepareLayers();
            }
        });

        protected final Timer renderTimer = new PostponingTimer(10, new Timer.TimerListner() {
            @Override
            public void timerTriggered() {
                renderLayers();
            }
        });

        private LayerCanvas() {

            // Each timer runs on a daemon thread, so these threads do not keep the JVM alive on
            // exit.
            Thread prepareThread = new Thread(prepareTimer);
            prepareThread.setDaemon(true);
            prepareThread.start();

            Thread renderThread = new Thread(renderTimer);
            renderThread.setDaemon(true);
            renderThread.start();


        }

        private void scheduleLayer(JavaFXLayer layer) {
            synchronized (pendingLayers) {
                pendingLayers.add(layer);
            }
            // Restarting the prepare timer hands the pending set to prepareLayers when the timer
            // fires.
            prepareTimer.restart();
        }

        private void scheduleAll() {
            synchronized (pendingLayers) {
                for (JavaFXLayer layer : layers) {
                    pendingLayers.add(layer);
                }
            }
            prepareTimer.restart();
        }

        public void scheduleRender() {
            renderTimer.restart();
        }

        private void prepareLayers() {
            prepareTiming.start();
            final double width = getWidth();
            final double height = getHeight();

            final List<JavaFXLayer> layers_;
            // Copies and empties the set under the lock, so layers are prepared without holding it
            // and layers scheduled during preparation go into the next batch.
            synchronized (pendingLayers) {
                layers_ = new ArrayList<>(pendingLayers);
                pendingLayers.clear();
            }

            for (JavaFXLayer layer : layers_) {
                // Width and height are truncated to int, so a width of 640.7 prepares at 640.
                layer.prepare((int) width, (int) height);
            }
            prepareTiming.end();
            // Every finished prepare leads to a render, so the new layer images appear.
            scheduleRender();
        }

        private void renderLayers() {
            // Canvas drawing must happen on the JavaFX application thread, so the work is posted
            // there instead of running on the timer thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    renderTiming.start();
                    final GraphicsContext context = getGraphicsContext2D();
                    // Clearing first stops pixels from earlier frames showing through transparent
                    // layers.
                    context.clearRect(0, 0, surface.getWidth(), surface.getHeight());
                    for (Iterator<JavaFXLayer> it = layers.iterator(); it.hasNext(); ) {
                        JavaFXLayer layer = it.next();
                        layer.render(context);
                    }
                    final double width = getWidth();
                    final double height = getHeight();
                    renderTiming.end();
                    prepareTiming.draw(context, new Dimension((int) width, (int) height), 32);
                    renderTiming.draw(context, new Dimension((int) width, (int) height), 16);
                }
            });
        }
    }

}
