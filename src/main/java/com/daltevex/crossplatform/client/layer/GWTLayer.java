package com.daltevex.crossplatform.client.layer;

import com.google.gwt.canvas.dom.client.Context2d;

/**
 * A canvas layer: prepare does any costly offscreen work for a size, render paints onto the shared
 * context.
 */
public interface GWTLayer {

    /**
     * Prepares the underlying drawing if it is active.
     */
    public void prepare(int newWidth, int newHeight);

    /**
     * Renders the underlying data source.
     */
    public void render(Context2d context);
}
