package com.daltevex.selection;

public interface MutableSelection<E> extends Selection<E> {

    /**
     * A disabled selection ignores every change.
     */
    void setEnabled(boolean enabled);

    void clearSelection();

    void setSelected(E element);

    void setSelected(E element, boolean selected);

    /**
     * Applies the same selected state to every element given.
     */
    void setSelected(Iterable<E> elements, boolean selected);

    /**
     * Replaces the selection by the given elements.
     */
    void setSelectedElements(E... elements);

    /**
     * Afterwards the selection holds exactly these elements.
     */
    void setSelectedElements(Iterable<E> elements);
}
