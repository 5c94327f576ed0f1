/*
 * Callback registered on a ZoomStrategy; zoomChanged receives a ZoomEvent.
 */
package com.daltevex.transform.zoom;

public interface ZoomListener {

    void zoomChanged(ZoomEvent event);
}
