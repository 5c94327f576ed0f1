/*
 * The write side of an interaction, changing which elements are probed, selected, coloured or
 * filtered.
 */
package com.daltevex.interaction;

import java.util.List;

public interface MutableInteraction<C, E> extends Interaction<C, E> {

    void setProbed(E element);

    void setSelected(E element, boolean selected);

    /**
     * Adds the elements to the selection.
     */
    void setSelected(List<E> elements);

    void setColoring(E element, C color);

    void setFiltered(E element, boolean filtered, Object filterGroup);
}
