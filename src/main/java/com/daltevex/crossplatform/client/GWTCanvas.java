/*
 * Draws a stack of layers, each fed by an IDrawing, onto one HTML canvas held in a
 * DockLayoutPanel. Each add method creates a layer, keeps it in add order, registers a listener on
 * the drawing and queues the layer at once. Queuing puts the layer in a pending set and runs
 * prepare, which sizes each pending layer to the canvas and then repaints. A repaint wipes the
 * canvas and has every layer render in add order, then draws the two timing overlays on top. A
 * resize of the panel, or refresh, queues every layer again.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.daltevex.crossplatform.AbstractCanvas;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.client.layer.AveragingGWTLayer;
import com.daltevex.crossplatform.client.layer.BufferedGWTLayer;
import com.daltevex.crossplatform.client.layer.DensityGWTLayer;
import com.daltevex.crossplatform.client.layer.DirectGWTLayer;
import com.daltevex.crossplatform.client.layer.GWTLayer;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.IDrawingListener;
import com.daltevex.igraphics.gwt.GWTTiming;
import com.daltevex.igraphics.pressure.LinearPressure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GWTCanvas extends AbstractCanvas<Widget> {

    /**
     * Render order: the first layer added is painted first, so later layers cover it.
     */
    private final List<GWTLayer> layers = new ArrayList<GWTLayer>();
    /**
     * A set, so a layer queued several times before prepare runs is prepared only once; iteration
     * order here is not add order.
     */
    private final Set<GWTLayer> pendingLayers = new HashSet<GWTLayer>();
    private GWTTiming prepareTiming = new GWTTiming("Prepare");
    private GWTTiming renderTiming = new GWTTiming("Render");
    private final DockLayoutPanel panel;
    private final Canvas canvas;

    public GWTCanvas() {
        canvas = Canvas.createIfSupported();
        // Anonymous subclass so that any resize of the panel re-prepares every layer at the new
        // canvas size after the dock layout has run.
        panel = new DockLayoutPanel(Style.Unit.PX) {
            @Override
            public void onResize() {
                super.onResize();
                refresh();
            }
        };
        canvas.setSize("100%", "100%");
        panel.add(canvas);
        // No layers exist yet, so this only clears the canvas to its current size.
        refresh();
    }

    @Override
    public void addDensityLayer(CPCanvas.Rendering rendering, IDrawing drawing, CPCanvas.PaletteProvider paletteProvider) {
        // Final so the listener below can capture it.
        final GWTLayer layer;
        switch (rendering) {
            case Density:
                // The density layer is the only one here given the canvas itself.
                layer = new DensityGWTLayer(drawing, 0, 0, true, new LinearPressure(), paletteProvider, canvas);
                layers.add(layer);
                break;
            case AlphaBlended:
                layer = new BufferedGWTLayer(drawing, paletteProvider);
                layers.add(layer);
                break;
            case Opaque:
                layer = new BufferedGWTLayer(drawing, paletteProvider);
                layers.add(layer);
                break;
            // Any other Rendering constant is rejected; a null rendering fails earlier, with a
            // NullPointerException from the switch.
            default:
                throw new IllegalArgumentException();
        }
        drawing.addIDrawingListener(new IDrawingListener() {
            public void iDrawingChanged() {
                queueLayer(layer);
            }
        });
        queueLayer(layer);
    }

    @Override
    public void addAveragingLayer(CPCanvas.Rendering rendering, IDrawing drawing) {
        final AveragingGWTLayer layer = new AveragingGWTLayer(drawing, true, canvas);
        layers.add(layer);
        drawing.addIDrawingListener(new IDrawingListener() {
            public void iDrawingChanged() {
                queueLayer(layer);
            }
        });
        queueLayer(layer);
    }

    @Override
    public void addLayer(IDrawing drawing) {
        // A direct layer is prepared only when first added or on refresh; later drawing changes
        // just repaint.
        final DirectGWTLayer layer = new DirectGWTLayer(drawing);
        layers.add(layer);
        drawing.addIDrawingListener(new IDrawingListener() {
            public void iDrawingChanged() {
                // Repaint only, without re-preparing this layer.
                scheduleRender();
            }
        });
        queueLayer(layer);
    }

    @Override
    public void addBufferedLayer(IDrawing drawing) {
        final BufferedGWTLayer layer = new BufferedGWTLayer(drawing);
        layers.add(layer);
        drawing.addIDrawingListener(new IDrawingListener() {
            public void iDrawingChanged() {
                queueLayer(layer);
            }
        });
        queueLayer(layer);
    }

    public double getWidth() {
        // Offset size in CSS pixels, 0 while the canvas is not attached or not shown; callers cast
        // it to int.
        return canvas.getOffsetWidth();
    }

    public double getHeight() {
        return canvas.getOffsetHeight();
    }

    private void queueLayer(GWTLayer layer) {
        // Queued layers are prepared and repainted right away, not deferred.
        pendingLayers.add(layer);
        prepare();
    }

    private void prepareAllLayers() {
        // Every layer is marked pending, so the next prepare rebuilds them all for the current
        // size.
        for (GWTLayer layer : layers) {
            pendingLayers.add(layer);
        }
        prepare();
    }

    @Override
    public void refresh() {
        prepareAllLayers();
    }

    public void prepare() {
        prepareTiming.start();

        // Copied and cleared before the loop, so a layer queued while preparing lands in the
        // emptied set instead of the one being iterated.
        List<GWTLayer> list = new ArrayList<GWTLayer>(pendingLayers);
        pendingLayers.clear();
        for (GWTLayer layer : list) {
            layer.prepare((int) getWidth(), (int) getHeight());
        }
        prepareTiming.end();

        scheduleRender();
    }

    public void scheduleRender() {
        // Runs the repaint synchronously.
        repaint();
    }

    public void repaint() {
        renderTiming.start();
        // Setting the coordinate size also resets the canvas state and clears its bitmap.
        canvas.setCoordinateSpaceWidth((int) getWidth());
        // Both dimensions are truncated to whole pixels, for example an offset width of 300.0
        // gives a 300 pixel wide bitmap.
        canvas.setCoordinateSpaceHeight((int) getHeight());
        Context2d context2d = canvas.getContext2d();
        context2d.setTransform(1, 0, 0, 1, 0, 0); // make sure we start fresh
        context2d.clearRect(0, 0, getWidth(), getHeight());
        // Layers draw onto the same context, in add order.
        for (GWTLayer layer : layers) {
            layer.render(context2d);
        }
        renderTiming.end();
        // Drawn after all layers, at offsets 32 and 16, so the two timings sit on top of the
        // picture.
        prepareTiming.draw(context2d, (int) getWidth(), (int) getHeight(), 32);
        renderTiming.draw(context2d, (int) getWidth(), (int) getHeight(), 16);
    }

    /**
     * Clears the entire drawing area to transparency and resets the transform.
     *
     * @param canvas canvas
     * @return context
     */
    public static Context2d clear(Canvas canvas) {
        // Same reset as the start of repaint, but sized from the given canvas, so any layer can
        // clear its own canvas and draw on the returned context.
        canvas.setCoordinateSpaceWidth(canvas.getOffsetWidth());
        canvas.setCoordinateSpaceHeight(canvas.getOffsetHeight());

        Context2d context2d = canvas.getContext2d();
        context2d.setTransform(1, 0, 0, 1, 0, 0); // make sure we start fresh
        context2d.clearRect(0, 0, canvas.getOffsetWidth(), canvas.getOffsetHeight());
        return context2d;
    }

    public Widget getNativeComponent() {
        return panel;
    }

}
