package com.daltevex.interaction;

import com.daltevex.coloring.Coloring;
import com.daltevex.filter.Filter;
import com.daltevex.selection.Selection;
import com.daltevex.selection.SingleSelection;

/**
 * What the user did to the elements E: probing (hovering) one, selecting, filtering and
 * colouring, with colours of type C.
 */
public interface Interaction<C, E> {

    /**
     * The one state that shows, in order of precedence: filtered, coloured, selected, probed.
     */
    enum State {Normal, Probed, Selected, Colored, Filtered}

    /**
     * Like State, keeping probing visible on selected and coloured elements.
     */
    enum ExtendedState {Normal, Probed, Selected, SelectedProbed, Colored, ColoredProbed, Filtered}

    SingleSelection<E> getProbing();

    Selection<E> getSelection();

    Filter<E> getFilter();

    Coloring<C, E> getColoring();

    /**
     * A filtered element reports Filtered even when it is also selected or coloured.
     */
    State getState(E element);

    /**
     * Probing shows alongside Selected and Colored, but a filtered element reports only Filtered.
     */
    ExtendedState getExtendedState(E element);
}
