package com.daltevex.selection;

/**
 * A selection of at most one element.
 */
public interface SingleSelection<E> extends Selection<E> {

    /**
     * Null when nothing is selected.
     */
    E getSelected();

    /**
     * Listeners here get a SingleSelectionEvent rather than a general SelectionEvent.
     */
    void addSingleSelectionListener(SingleSelectionListener<E> listener);

    void removeSingleSelectionListener(SingleSelectionListener<E> listener);
}
