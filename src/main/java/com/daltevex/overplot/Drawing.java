package com.daltevex.overplot;

/**
 * Draws one object of a visual layer.
 */
public interface Drawing<O> {

    /**
     * All output goes through graphics, which may only count coverage.
     */
    void draw(Graphics graphics, O object);
}
