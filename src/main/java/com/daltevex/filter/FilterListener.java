/*
 * Told by a Filter, through a FilterEvent, when elements' filtered state changes.
 */
package com.daltevex.filter;

public interface FilterListener<E> {

    void filterChanged(FilterEvent<E> event);
}
