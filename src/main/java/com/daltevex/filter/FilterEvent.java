package com.daltevex.filter;

public interface FilterEvent<E> {

    Filter<E> getModel();

    /**
     * True when the element's filtered state changed.
     */
    boolean isAffected(E element);

    /**
     * The elements whose filtered state changed.
     */
    Iterable<E> getAffected();
}
