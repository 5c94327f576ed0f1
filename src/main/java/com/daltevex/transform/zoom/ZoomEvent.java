/*
 * Immutable value handed to zoom listeners, holding the object that raised the change and the
 * strategy involved. The fisheye zoom passes itself for both, and neither field changes after
 * construction.
 */
package com.daltevex.transform.zoom;

public class ZoomEvent {

    private final Object source;
    private final ZoomStrategy zoomStrategy;

    public ZoomEvent(Object source, ZoomStrategy zoomStrategy) {
        this.source = source;
        this.zoomStrategy = zoomStrategy;
    }

    public Object getSource() {
        return this.source;
    }

    public ZoomStrategy getZoomStrategy() {
        return this.zoomStrategy;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[source=" + this.source + ", zoomStrategy=" + zoomStrategy + ']';
    }
}
