package com.daltevex.igraphics;

/**
 * A colour of one toolkit, with its channels in 0..255 and the toolkit's own colour object behind
 * it.
 */
public interface CPColor<C> {

    int getRed();

    int getGreen();

    int getBlue();

    int getAlpha();

    /**
     * Packed ARGB: alpha in bits 24-31, then red, green and blue.
     */
    int getRGB();

    C getNativeColor();

    /**
     * Gives a new colour and leaves this one unchanged.
     */
    CPColor<C> brightenAndSaturate(float brightness, float saturation);

    /**
     * Alpha runs 0..1, as in the float colour factories.
     */
    CPColor<C> alpha(float alpha);

    /**
     * The colour as a CSS/canvas style string, e.g. "rgba(255, 0, 0, 1.0)".
     */
    String toJavaScriptColor();
}
