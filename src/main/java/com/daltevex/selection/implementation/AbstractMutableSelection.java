package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSelection;

/**
 * Abstract implementation of a mutable selection.
 */
public abstract class AbstractMutableSelection<E> extends AbstractSelection<E> implements MutableSelection<E> {

    /**
     * Sets the enabled state. Disabling clears the selection.
     *
     * @param enabled <code>true</code> if selection is enabled, otherwise <code>false</code>
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Clearing runs before the state changes, because once disabled every mutator returns
        // without effect and the selection could no longer be emptied.
        if (!enabled) {
            clearSelection();
        }
        super.setEnabled(enabled);
    }

}
