/*
 * Callback for a single selection's changes, taking the implementation package's
 * SingleSelectionEvent.
 */
package com.daltevex.selection;

import com.daltevex.selection.implementation.SingleSelectionEvent;

public interface SingleSelectionListener<E> {

    void selectionChanged(SingleSelectionEvent<E> event);
}
