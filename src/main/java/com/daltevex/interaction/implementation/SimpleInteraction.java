/*
 * Combines four interaction components: a single probed object, a multi-selection, a filter and a
 * coloring. It reports each object's state by checking them in a fixed order of precedence. The
 * mutators delegate straight to the matching component. Colors are handled as AWT colors and
 * wrapped in SwingColor when stored in the coloring.
 */
package com.daltevex.interaction.implementation;

import com.daltevex.coloring.Coloring;
import com.daltevex.coloring.MutableColoring;
import com.daltevex.filter.Filter;
import com.daltevex.filter.MutableFilter;
import com.daltevex.igraphics.swing.SwingColor;
import com.daltevex.interaction.Interaction;
import com.daltevex.interaction.MutableInteraction;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.Selection;
import com.daltevex.selection.SingleSelection;

import java.awt.Color;
import java.util.List;

public final class SimpleInteraction<E> extends AbstractInteraction<Color,E> implements MutableInteraction<Color,E> {

    private final MutableSingleSelection<E> probing;
    private final MutableSelection<E> selection;
    private final MutableFilter<E> filter;
    private final MutableColoring<Color,E> coloring;

    /**
     * The four components are kept as given, so changes made through these same objects elsewhere
     * appear in later state queries.
     */
    public SimpleInteraction(MutableSingleSelection<E> probing, MutableSelection<E> selection, MutableFilter<E> filterList, MutableColoring<Color, E> coloring) {
        this.probing = probing;
        this.selection = selection;
        this.filter = filterList;
        this.coloring = coloring;
    }

    @Override
    public SingleSelection<E> getProbing() {
        return probing;
    }

    @Override
    public Selection<E> getSelection() {
        return selection;
    }

    @Override
    public Filter<E> getFilter() {
        return filter;
    }

    @Override
    public Coloring<Color, E> getColoring() {
        return coloring;
    }

    /**
     * Precedence runs filtered, then colored, then selected, then probed, then normal. An object
     * that is both selected and probed reports Selected, and a colored one reports Colored
     * whatever its selection.
     */
    @Override
    public Interaction.State getState(E object) {
        if (filter.isFiltered(object)) {
            return Interaction.State.Filtered;
        } else {
            if (coloring.isColored(object)) {
                return Interaction.State.Colored;
            } else {
                if (selection.isSelected(object)) {
                    return Interaction.State.Selected;
                } else {
                    if (probing.isSelected(object)) {
                        return Interaction.State.Probed;
                    } else {
                        return Interaction.State.Normal;
                    }
                }
            }
        }
    }

    /**
     * Like getState, except that probing is combined with the colored or selected case, while
     * filtered still overrides everything. For example, an object that is colored, selected and
     * probed yields ColoredProbed, and its selection is not reported.
     */
    @Override
    public Interaction.ExtendedState getExtendedState(E object) {
        if (filter.isFiltered(object)) {
            return Interaction.ExtendedState.Filtered;
        } else {
            if (coloring.isColored(object)) {
                if (probing.isSelected(object)) {
                    return Interaction.ExtendedState.ColoredProbed;
                } else {
                    return Interaction.ExtendedState.Colored;
                }
            } else {
                if (selection.isSelected(object)) {
                    if (probing.isSelected(object)) {
                        return Interaction.ExtendedState.SelectedProbed;
                    } else {
                        return Interaction.ExtendedState.Selected;
                    }
                } else {
                    if (probing.isSelected(object)) {
                        return Interaction.ExtendedState.Probed;
                    } else {
                        return Interaction.ExtendedState.Normal;
                    }
                }
            }
        }
    }

    @Override
    public void setProbed(E object) {
        // Probing is a single selection, so the probed object is set through its setSelected.
        probing.setSelected(object);
    }

    @Override
    public void setSelected(E object, boolean selected) {
        selection.setSelected(object, selected);
    }

    /**
     * Each listed element is marked selected; elements not in the list keep their current state,
     * and an empty list changes nothing.
     */
    @Override
    public void setSelected(List<E> list) {
        for (Object object : list)
            selection.setSelected((E)object, true);
    }

    @Override
    public void setColoring(E object, Color color) {
        // The raw AWT color is wrapped because the coloring stores the library's color type.
        coloring.setColor(object, new SwingColor(color));
    }

    @Override
    public void setFiltered(E object, boolean filtered, Object reason) {
        // The reason is passed through to the filter unchanged.
        filter.setFiltered(object, filtered, reason);
    }
}
