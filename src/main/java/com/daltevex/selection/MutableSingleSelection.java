package com.daltevex.selection;

/**
 * Represents a selection that can have one element selected at most. Modification to the selection is possible too.
 */
public interface MutableSingleSelection<E> extends MutableSelection<E>, SingleSelection<E> {

    /**
     * Selects the given element.
     * 
     * <p>
     * Any previous selection will be canceled, and no event will be fired if the current selection contains the 
     * given element already.
     * </p>
     * 
     * @param index the element to be selected
     */
    @Override
    public void setSelected(E index);
}
