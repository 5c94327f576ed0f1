package com.daltevex.palette;

import com.daltevex.igraphics.CPColor;

/**
 * Colours spread over the unit range [0, 1].
 */
public interface MutablePalette<C> {

    /**
     * The colour at position value; values outside [0, 1] give the colour at the nearer end.
     */
    CPColor<C> getColor(double value);
}
