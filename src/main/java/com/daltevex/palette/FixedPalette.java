package com.daltevex.palette;

import com.daltevex.igraphics.CPColor;

/**
 * A fixed list of colours. Over [0, 1] each colour takes an equal share, so with three colours
 * 0.5 gives the second one.
 */
public class FixedPalette<C> implements MutablePalette<C> {

    private final CPColor<C>[] colors;

    /**
     * The colours are used as given, in order; the array is not copied.
     */
    @SuppressWarnings("unchecked")
    public FixedPalette(CPColor<?>[] colors) {
        this.colors = (CPColor<C>[]) colors;
    }

    public int getColorCount() {
        return colors.length;
    }

    /**
     * An index past either end gives the colour at that end.
     */
    public CPColor<C> getColor(int index) {
        // Clamped, so -1 gives the first colour, while an empty palette throws.
        return colors[Math.max(0, Math.min(index, colors.length - 1))];
    }

    /**
     * With four colours, 0.3 gives floor(0.3 * 4) = 1, the second colour.
     */
    @Override
    public CPColor<C> getColor(double value) {
        // NaN is treated as 0, which gives the first colour.
        if (Double.isNaN(value)) {
            value = 0;
        }
        // Multiplying first and clamping the index keeps 1.0 on the last colour.
        return getColor((int) Math.floor(Math.max(0, Math.min(1, value)) * colors.length));
    }
}
