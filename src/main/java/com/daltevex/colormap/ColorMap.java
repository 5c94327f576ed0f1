package com.daltevex.colormap;

import com.daltevex.igraphics.CPColor;
import com.daltevex.interval.MutableInterval;

/**
 * Maps values to colours.
 */
public interface ColorMap<C> {

    /**
     * Takes any object, because callers pass cell values of any type.
     */
    CPColor<C> getColor(Object value);

    /**
     * The range of values spread over the palette.
     */
    MutableInterval getInterval();

    /**
     * Listeners hear of every change in the colours the map gives out.
     */
    void addColorMapListener(ColorMapListener listener);

    void removeColorMapListener(ColorMapListener listener);
}
