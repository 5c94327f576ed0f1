/*
 * Event naming the filter that changed and the elements whose filtered state changed. It keeps the
 * given set itself, so isAffected and getAffected both read that same set.
 */
package com.daltevex.filter;

import java.util.Set;

public class SimpleFilterEvent<E> implements FilterEvent<E> {

    private final Filter<E> source;
    private final Set<E> affected;

    public SimpleFilterEvent(Filter<E> source, Set<E> affected) {
        this.source = source;
        this.affected = affected;
    }

    @Override
    public Filter<E> getModel() {
        return source;
    }

    @Override
    public boolean isAffected(E e) {
        return affected.contains(e);
    }

    @Override
    public Iterable<E> getAffected() {
        return affected;
    }
}
