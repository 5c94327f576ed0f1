package com.daltevex.igraphics;

/**
 * String forms shared by every toolkit colour; written without String.format so GWT can compile
 * it.
 */
public abstract class AbstractCPColor<C> implements CPColor<C> {

    @Override
    public String toJavaScriptColor() {
        // Alpha goes from 0..255 to 0..1. For example, 255 gives 1.0 and 128 gives about 0.502.
        return "rgba(" + getRed() + ", " + getGreen() + ", " + getBlue() + ", " + getAlpha() / 255d + ")";
    }

    /**
     * "#rrggbb"; alpha is left out.
     */
    public String toHTMLColor() {
        // The mask drops alpha, and the loop pads to six digits. For example, 0xFF0000FF gives
        // "ff", which becomes "#0000ff".
        String hex = Integer.toHexString(getRGB() & 0xFFFFFF);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }
}
