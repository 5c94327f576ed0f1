package com.daltevex.selection;

public interface SelectionEvent<E> {

    /**
     * The selection whose change this event reports.
     */
    Selection<E> getModel();

    boolean isAffected(E element);

    /**
     * The elements whose selected state changed.
     */
    Iterable<E> getAffected();
}
