package com.daltevex.selection;

import java.util.Set;

/**
 * A set of selected elements; iterating gives them.
 */
public interface Selection<E> extends Iterable<E> {

    boolean isEnabled();

    /**
     * True when anything is selected.
     */
    boolean isActive();

    boolean isSelected(E element);

    int getSelectedCount();

    Set<E> getSelectedSet();

    /**
     * See addWeakSelectionListener for a listener the selection should not keep alive.
     */
    void addSelectionListener(SelectionListener<E> listener);

    /**
     * Holds the listener weakly, so the selection does not keep it from being collected.
     */
    void addWeakSelectionListener(SelectionListener<E> listener);

    void removeSelectionListener(SelectionListener<E> listener);

    void removeSelectionListeners();
}
