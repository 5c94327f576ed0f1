package com.daltevex.colormapping;

import com.daltevex.colormap.MutableColorMap;
import com.daltevex.igraphics.CPColor;
import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.selection.MutableSingleSelection;

import java.text.Format;

/**
 * Colours the rows R of a table by the values in one of its columns C, chosen through the colour
 * selection; each column has its own colour maps. Iterating gives the coloured rows.
 */
public interface MutableColorMapping<Color, R, C> extends Iterable<R> {

    /**
     * Tells whether the mapping currently colours rows.
     */
    boolean isActive();

    void setActive(boolean active);

    /**
     * Null when no column is chosen.
     */
    CPColor<Color> getColor(R row);

    MutableSingleSelection<C> getColorSelection();

    MutableColorMap<Color> getCurrentColorMap(C column);

    /**
     * The current map is the one getColor and getCurrentBoundedInterval use for that column.
     */
    void setCurrentColorMap(C column, MutableColorMap<Color> colorMap);

    /**
     * Each column has its own categorical, custom and predefined maps. Any of them can be made
     * current.
     */
    MutableColorMap<Color> getCategoricalColorMap(C column);

    MutableColorMap<Color> getCustomColorMap(C column);

    MutableColorMap<Color> getPredefinedColorMap(C column);

    /**
     * The current map's interval, bounded by the column's numeric range.
     */
    MutableBoundedInterval getCurrentBoundedInterval(C column);

    Format getFormat(C column);

    /**
     * The smallest number in the column. getNumericMax gives the largest.
     */
    Number getNumericMin(C column);

    Number getNumericMax(C column);

    Class getType(C column);
}
