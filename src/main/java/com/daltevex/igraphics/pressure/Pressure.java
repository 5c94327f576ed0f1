package com.daltevex.igraphics.pressure;

/**
 * Maps a hit count to the value density layers spread over the palette; one hit gives 0.
 */
public interface Pressure {

    /**
     * Density layers call this for each count and for the maximum count, which they scale by.
     */
    double transform(double count);
}
