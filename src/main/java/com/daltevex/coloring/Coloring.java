package com.daltevex.coloring;

/**
 * Elements E that were given a colour of the toolkit colour type C.
 */
public interface Coloring<C, E> {

    /**
     * Tells whether the element has been given a colour.
     */
    boolean isColored(E element);
}
