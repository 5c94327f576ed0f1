package com.daltevex.selection.implementation;

import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SingleSelection;

import java.util.HashSet;
import java.util.Set;

public class SingleSelectionEvent<E> implements SelectionEvent<E> {

    private final SingleSelection<E> model;
    private final E previousSelection;
    private final E currentSelection;

    /**
     * Built lazily on the first call to getAffected and cached, so later calls return the same
     * set.
     */
    private Set<E> affected;

    /**
     * Creates a new <code>SingleSelectionEvent</code>.
     *
     * @param model the <code>SingleSelection</code> that was changed
     */
    public SingleSelectionEvent(SingleSelection<E> model, E oldIndex, E newIndex) {
        this.model = model;
        this.previousSelection = oldIndex;
        this.currentSelection = newIndex;
    }

    /**
     * Returns the <code>SingleSelection</code> that fired the event.
     *
     * @return the selection
     */
    @Override
    public SingleSelection<E> getModel() {
        return model;
    }

    @Override
    public boolean isAffected(E element) {
        // Throws on a null argument; a null previous or current value simply never matches.
        return element.equals(previousSelection) || element.equals(currentSelection);
    }

    @Override
    public Iterable<E> getAffected() {
        if (affected == null) {
            affected = new HashSet<>();
            // A null old or new value is added to the set too, so clearing yields affected
            // elements that include null.
            affected.add(previousSelection);
            affected.add(currentSelection);
        }

        return affected;
    }

    /**
     * Returns the previously selected element.
     *
     * @return previous element
     */
    public E getPreviousSelection() {
        return previousSelection;
    }

    /**
     * Returns the currently selected element.
     *
     * @return current element
     */
    public E getCurrentSelection() {
        return currentSelection;
    }

}
