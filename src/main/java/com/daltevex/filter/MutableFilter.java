/*
 * Filter whose elements can be marked or unmarked per filter group, and cleared wholly or one
 * group at a time.
 */
package com.daltevex.filter;

public interface MutableFilter<E> extends Filter<E> {

    void setEnabled(boolean enabled);

    void clearFilter();

    /**
     * Clears what the given group filtered.
     */
    void clearFilter(Object filterGroup);

    void setFiltered(E element, boolean filtered, Object filterGroup);

    void setFiltered(Iterable<E> elements, boolean filtered, Object filterGroup);
}
