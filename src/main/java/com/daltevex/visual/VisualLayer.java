package com.daltevex.visual;

/**
 * The objects an overplot draws; iterating gives all of them.
 */
public interface VisualLayer<O> extends Iterable<O> {

    /**
     * The number of objects in the layer.
     */
    int getObjectCount();

    /**
     * The objects from index from to index to, both included.
     */
    Iterable<O> iterable(int from, int to);
}
