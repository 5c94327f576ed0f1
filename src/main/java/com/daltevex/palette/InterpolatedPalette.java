/*
 * Finds the two neighbouring stops around a value and mixes each channel, alpha included, in
 * proportion, creating the result through the colour factory.
 */
package com.daltevex.palette;

import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.CPColorFactory;

/**
 * Blends linearly between the colours of a fixed palette, which sit at equal steps over [0, 1]:
 * with stops red and green, 0.5 gives the colour half way between them.
 */
public class InterpolatedPalette<C> implements MutablePalette<C> {

    private final CPColorFactory<?> colorFactory;
    private final FixedPalette<?> stops;

    public InterpolatedPalette(CPColorFactory<?> colorFactory, FixedPalette<?> stops) {
        this.colorFactory = colorFactory;
        this.stops = stops;
    }

    @Override
    @SuppressWarnings("unchecked")
    public CPColor<C> getColor(double value) {
        if (Double.isNaN(value)) {
            value = 0;
        }
        // Scales the clamped value onto stop positions: with five stops, 0.6 gives position 2.4,
        // so index 2 and fraction 0.4.
        final double position = Math.max(0, Math.min(1, value)) * (stops.getColorCount() - 1);
        final int index = (int) Math.floor(position);
        final double fraction = position - index;
        final CPColor<?> from = stops.getColor(index);
        // A value landing exactly on a stop returns that stop itself, with no new colour made; 1.0
        // lands on the last stop.
        if (fraction == 0) {
            return (CPColor<C>) from;
        }
        final CPColor<?> to = stops.getColor(index + 1);
        return (CPColor<C>) colorFactory.createColor(
                blend(from.getRed(), to.getRed(), fraction),
                blend(from.getGreen(), to.getGreen(), fraction),
                blend(from.getBlue(), to.getBlue(), fraction),
                blend(from.getAlpha(), to.getAlpha(), fraction));
    }

    private static int blend(int from, int to, double fraction) {
        // Rounds to the nearest integer: from 0 to 255 at fraction 0.4 gives 102.
        return (int) Math.round(from + (to - from) * fraction);
    }
}
