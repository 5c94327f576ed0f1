package com.daltevex.selection.implementation;

import com.daltevex.selection.Selection;
import com.daltevex.selection.SelectionEvent;

import java.util.Set;

public class SimpleSelectionEvent<E> implements SelectionEvent<E> {

    private final Selection<E> model;
    /**
     * Stored as passed, so the event reflects the caller's set if it is later modified.
     */
    private final Set<E> affected;

    /**
     * Creates a new <code>SimpleSelectionEvent</code>.
     *
     * @param model     the <code>Selection</code> that was changed
     * @param affected  the elements whose selection state changed
     */
    public SimpleSelectionEvent(Selection<E> model, Set<E> affected) {
        this.model = model;
        this.affected = affected;
    }

    /**
     * Returns the <code>Selection</code> that fired the event.
     *
     * @return the selection
     */
    @Override
    public Selection<E> getModel() {
        return model;
    }

    @Override
    public boolean isAffected(E element) {
        return affected.contains(element);
    }

    @Override
    public Iterable<E> getAffected() {
        return affected;
    }

    @Override
    public String toString() {
        String changes = "";
        for (E e : affected) {
            // Shows each element's selection state at the moment toString runs, not at the moment
            // the event fired.
            changes += (e + "(" + model.isSelected(e) + "),");
        }
        return "SimpleSelectionEvent{" +
                "model=" + model +
                ", changes=" + changes +
                '}';
    }

}
