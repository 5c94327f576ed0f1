/*
 * Callback handed a SelectionEvent naming the model and the changed elements.
 */
package com.daltevex.selection;

public interface SelectionListener<E> {

    void selectionChanged(SelectionEvent<E> event);
}
