package com.daltevex.filter;

/**
 * Elements filtered out, each for one or more reasons (filter groups); iterating gives the
 * filtered elements.
 */
public interface Filter<E> extends Iterable<E> {

    /**
     * Disabled means switched off as a whole. isActive says whether anything is filtered.
     */
    boolean isEnabled();

    /**
     * True when anything is filtered.
     */
    boolean isActive();

    boolean isFiltered(E element);

    /**
     * Filtered by the given group.
     */
    boolean isFiltered(E element, Object filterGroup);

    /**
     * Filtered by the given group and by no other.
     */
    boolean isOnlyFiltered(E element, Object filterGroup);

    /**
     * The number of elements filtered for at least one reason.
     */
    int getFilteredCount();

    void addFilterListener(FilterListener<E> listener);

    /**
     * Holds the listener weakly, so the filter does not keep it from being collected.
     */
    void addWeakFilterListener(FilterListener<E> listener);

    void removeFilterListener(FilterListener<E> listener);

    void removeFilterListeners();
}
