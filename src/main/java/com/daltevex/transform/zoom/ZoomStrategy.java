package com.daltevex.transform.zoom;

/**
 * Distorts normalized coordinates in [0, 1], e.g. to magnify a lens area.
 */
public interface ZoomStrategy {

    /**
     * Takes and gives values in [0, 1]; zoomedToNormalized undoes it.
     */
    double normalizedToZoomed(double normalized);

    /**
     * The inverse of normalizedToZoomed.
     */
    double zoomedToNormalized(double zoomed);

    void addZoomListener(ZoomListener listener);

    void removeZoomListener(ZoomListener listener);
}
