package com.daltevex.overplot;

/**
 * Draws many objects in two phases: prepare builds the picture for a size, render puts it on the
 * graphics G.
 */
public interface Overplot<G> {

    void prepare(int width, int height);

    /**
     * Call this after prepare has built the picture for the current size.
     */
    void render(G graphics);
}
