package com.daltevex.igraphics.pressure;

/**
 * Counts map onto the palette in proportion. One hit maps to 0, as density layers expect of a
 * pressure: they scale transform(count) by transform(maxCount) - transform(1) without offset.
 */
public class LinearPressure implements Pressure {

    @Override
    public double transform(double count) {
        // One hit gives 0, and each further hit adds 1; e.g. 5 hits give 4.
        return count - 1;
    }
}
