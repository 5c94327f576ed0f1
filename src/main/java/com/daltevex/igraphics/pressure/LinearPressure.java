package com.daltevex.igraphics.pressure;

/**
 * Counts map onto the palette in proportion.
 */
public class LinearPressure implements Pressure {

    @Override
    public double transform(double count) {
        return count;
    }
}
