/*
 * Draws one or more IDrawing instances, stacked as layers on a single Swing component. Each add
 * method creates a layer, appends it to the shared layers list and subscribes to the drawing's
 * changes. Direct layers only trigger a repaint, while every other layer is queued in LayerPanel's
 * pending set. The pending set is drained when a PostponingTimer with delay 50 fires on its own
 * daemon thread; each queued layer is prepared at the panel's current size, and then a repaint
 * renders all layers in the order they were added. Resizing the panel, or a change in whether it
 * is showing, queues every layer again.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.AbstractCanvas;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.swing.layer.AveragingSwingLayer;
import com.daltevex.crossplatform.swing.layer.BufferedSwingLayer;
import com.daltevex.crossplatform.swing.layer.DensitySwingLayer;
import com.daltevex.crossplatform.swing.layer.DirectSwingLayer;
import com.daltevex.crossplatform.swing.layer.SwingLayer;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.IDrawingListener;
import com.daltevex.igraphics.pressure.LinearPressure;
import com.daltevex.igraphics.swing.SwingITiming;
import com.daltevex.timer.PostponingTimer;
import com.daltevex.timer.Timer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Main drawing area for an {@link com.daltevex.igraphics.IDrawing}.
 * This will contain one or several different layers and prepares pending layers after a short delay.
 */
public class SwingCanvas extends AbstractCanvas<JComponent> {

    /**
     * Layers that are displayed
     */
    private final List<SwingLayer> layers = new ArrayList<SwingLayer>();

    /**
     * Panel that layers are displayed on
     */
    private final LayerPanel layerPanel = new LayerPanel();

    /**
     * These timings measure how long preparing and painting take; paint draws them over the canvas
     * when isShowTiming is true.
     */
    private SwingITiming prepareTiming = new SwingITiming("Prepare");
    private SwingITiming renderTiming = new SwingITiming("Render");

    /**
     * Protected, so outside this package and its subclasses a canvas is obtained through
     * SwingFactory.createCanvas.
     */
    protected SwingCanvas() {
    }

    @Override
    public void addDensityLayer(CPCanvas.Rendering rendering, IDrawing drawing, PaletteProvider paletteProvider) {
        // Final so the anonymous listener below can capture it; every case either assigns it or
        // throws.
        final SwingLayer layer;
        // Density gives a density layer, AlphaBlended a buffered layer with the palette, and
        // Opaque a buffered layer without it. Any other value throws before anything is added or
        // subscribed.
        switch (rendering) {

            case Density: {
                layer = new DensitySwingLayer(drawing, 0, 0, true, new LinearPressure(), paletteProvider);
                layers.add(layer);
                break;
            }

            case AlphaBlended: {
                layer = new BufferedSwingLayer(drawing, true, paletteProvider);
                layers.add(layer);
                break;
            }

            case Opaque: {
                layer = new BufferedSwingLayer(drawing, true);
                layers.add(layer);
                break;
            }

            default:
                throw new IllegalArgumentException();
        }

        // A change in the drawing re-queues only this layer, not the whole canvas.
        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                layerPanel.scheduleLayer(layer);
            }
        });

        // Queued once now, so the layer is prepared even if the drawing never changes. While the
        // panel is not showing, it just waits in the queue until the hierarchy listener restarts
        // the timer.
        layerPanel.scheduleLayer(layer);
    }

    @Override
    public void addAveragingLayer(CPCanvas.Rendering rendering, IDrawing drawing) {
        final SwingLayer layer;
        // Follows the pattern of addDensityLayer, but Density gives an averaging layer and neither
        // buffered case takes a palette.
        switch (rendering) {

            case Density: {
                layer = new AveragingSwingLayer(drawing, true);
                layers.add(layer);
                break;
            }

            case AlphaBlended: {
                layer = new BufferedSwingLayer(drawing, true);
                layers.add(layer);
                break;
            }

            case Opaque: {
                layer = new BufferedSwingLayer(drawing, true);
                layers.add(layer);
                break;
            }

            default:
                throw new IllegalArgumentException();
        }

        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                layerPanel.scheduleLayer(layer);
            }
        });

        layerPanel.scheduleLayer(layer);
    }

    @Override
    public void addLayer(IDrawing drawing) {
        // A direct layer is never queued for preparation; changes to its drawing only ask for a
        // repaint.
        final DirectSwingLayer layer = new DirectSwingLayer(drawing);
        layers.add(layer);

        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                layerPanel.requestRepaint();
            }
        });

        layerPanel.requestRepaint();
    }

    @Override
    public void addBufferedLayer(IDrawing drawing) {
        // Buffered layers go through the same pending queue as the other prepared layers.
        final BufferedSwingLayer layer = new BufferedSwingLayer(drawing, true);
        layers.add(layer);

        drawing.addIDrawingListener(new IDrawingListener() {
            @Override
            public void iDrawingChanged() {
                layerPanel.scheduleLayer(layer);
            }
        });

        layerPanel.scheduleLayer(layer);
    }

    @Override
    public double getWidth() {
        return layerPanel.getWidth();
    }

    @Override
    public double getHeight() {
        return layerPanel.getHeight();
    }

    @Override
    public void refresh() {
        // Queues every layer for preparation, the same as a resize does.
        layerPanel.scheduleAllLayers();
    }

    @Override
    public void repaint() {
        // Repaints only; no layer is prepared again, so render works with whatever each layer last
        // prepared.
        layerPanel.requestRepaint();
    }

    @Override
    public JComponent getNativeComponent() {
        return layerPanel;
    }

    /**
     * Swing component that owns the pending-layer queue and its timer, and paints the outer
     * canvas's layers list.
     */
    private class LayerPanel extends JComponent {
        /**
         * Timer before last repaints are scheduled, so we don't repaint too often
         */
        protected final Timer refreshTimer = new PostponingTimer(50, new Timer.TimerListner() {
            @Override
            public void timerTriggered() {
                // Prepare the pending layers
                prepareLayers();
            }

        });

        /**
         * List of pending layer re-preparations
         */
        private final Set<SwingLayer> pendingLayers = new HashSet<SwingLayer>();

        /**
         * The timer's run loop gets its own daemon thread, so it does not keep the JVM alive. The
         * listeners below queue every layer again when the size changes or visibility changes,
         * because prepare depends on width and height.
         */
        private LayerPanel() {
            // Start thread responsible for spawning the processing task
            final Thread t = new Thread(refreshTimer);
            t.setDaemon(true);
            t.start();

            addComponentListener(new ComponentListener() {
                @Override
                public void componentResized(ComponentEvent componentEvent) {
                    scheduleAllLayers();
                }

                @Override
                public void componentMoved(ComponentEvent componentEvent) {
                }

                @Override
                public void componentShown(ComponentEvent componentEvent) {
                }

                @Override
                public void componentHidden(ComponentEvent componentEvent) {
                }
            });

            addHierarchyListener(new HierarchyListener() {
                @Override
                public void hierarchyChanged(HierarchyEvent hierarchyEvent) {
                    // SHOWING_CHANGED fires both when the panel is shown and when it is hidden.
                    // When hidden, isShowing is false, so layers are only queued and the timer is
                    // not restarted.
                    if ((hierarchyEvent.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0x0) {
                        scheduleAllLayers();
                    }
                }
            });
        }

        private void scheduleLayer(SwingLayer layer) {
            // pendingLayers is shared with prepareLayers, which runs from the timer, so every
            // access locks on it. Because it is a Set, scheduling the same layer several times
            // before the timer fires leads to a single prepare.
            synchronized (pendingLayers) {
                pendingLayers.add(layer);
            }
            // While the panel is not showing, the layer stays queued and the timer is not started;
            // the hierarchy listener restarts it once the panel is shown.
            if (isShowing()) {
                refreshTimer.restart();
            }
        }

        private void scheduleAllLayers() {
            synchronized (pendingLayers) {
                for (final SwingLayer layer : layers) {
                    pendingLayers.add(layer);
                }
            }
            if (isShowing()) {
                refreshTimer.restart();
            }
        }

        private void prepareLayers() {
            prepareTiming.start();
            // The size is read once, before the queue is taken, so every layer in this batch is
            // prepared at the same size; a panel of zero size passes 0 and 0.
            final int width = this.getWidth();
            final int height = this.getHeight();

            final List<SwingLayer> tmpLayers;
            // The queue is copied and cleared under the lock and prepared outside it, so
            // scheduling calls made during a slow prepare are not blocked and go into the next
            // batch.
            synchronized (pendingLayers) {
                tmpLayers = new ArrayList<SwingLayer>(pendingLayers);
                pendingLayers.clear();
            }
            for (SwingLayer layer : tmpLayers) {
                layer.prepare(width, height);
            }

            prepareTiming.end();
            // We've finished the drawing. Request a redraw
            requestRepaint();
        }

        public void requestRepaint() {
            // JComponent.repaint only posts a paint request to the event thread, so it can be
            // called from the timer's thread.
            this.repaint();
        }

        @Override
        public void paint(Graphics graphics) {
            renderTiming.start();
            final Graphics2D g2 = (Graphics2D) graphics;

            // Layers paint in the order they were added, so later layers draw over earlier ones.
            for (SwingLayer layer : layers) {
                layer.render(g2);
            }
            double width = getWidth();
            double height = getHeight();

            // Introspection if desired
            renderTiming.end();
            // The timing overlays are drawn after renderTiming.end, so drawing them is not counted
            // in the render time.
            if (isShowTiming()) {
                prepareTiming.draw(g2, new Dimension((int) width, (int) height), 32);
                renderTiming.draw(g2, new Dimension((int) width, (int) height), 16);
            }
        }
    }
}
