package com.daltevex.igraphics;

/**
 * Creates the colours of one toolkit.
 */
public interface CPColorFactory<C> {

    /**
     * Channels run 0..255.
     */
    CPColor<C> createColor(int r, int g, int b, int alpha);

    CPColor<C> createColor(int r, int g, int b);

    /**
     * Channels in 0..1.
     */
    CPColor<C> createColor(float r, float g, float b);

    CPColor<C> createColor(float r, float g, float b, float alpha);

    /**
     * Packed ARGB.
     */
    CPColor<C> createColor(int argb);

    /**
     * Wraps a native colour of the toolkit; anything else gives null.
     */
    CPColor<C> createColor(Object nativeColor);

    CPColor<C> getWhite();

    /**
     * The colour given to values a colour map cannot place.
     */
    CPColor<C> getGray();

    CPColor<C> getBlack();
}
