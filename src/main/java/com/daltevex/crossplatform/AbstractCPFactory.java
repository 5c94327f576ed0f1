/*
 * Builds colors through one abstract entry point: the integer and float overloads funnel into the
 * four-int RGBA createColor, and hex strings into createColor(int). Float channels run from 0 to 1
 * and are scaled to 0 to 255.
 */
package com.daltevex.crossplatform;

import com.daltevex.igraphics.CPColor;

public abstract class AbstractCPFactory<Component, Font, Rectangle, Color> implements CPFactory<Component, Font, Rectangle, Color> {

    @Override
    public CPColor<Color> createColor(int red, int green, int blue) {
        return createColor(red, green, blue, 255);
    }

    @Override
    public CPColor<Color> createColor(float red, float green, float blue) {
        return createColor(red, green, blue, 1.0f);
    }

    @Override
    public CPColor<Color> createColor(float red, float green, float blue, float alpha) {
        // Rounds to the nearest step: 0.5 gives 0.5 × 255 + 0.5 = 128.0, which becomes 128.
        return createColor((int)(red * 255f + 0.5), (int)(green * 255f + 0.5), (int)(blue * 255f + 0.5), (int)(alpha * 255f + 0.5));
    }

    public CPColor<Color> createColor(String colorString) {
        if (colorString != null) {
            if (!colorString.trim().equals("")) {

                if (colorString.startsWith("#")) {
                    colorString = colorString.substring(1);
                }

                // More than six hex digits are read as including alpha; otherwise alpha is forced
                // opaque, e.g. "#FF0000" becomes 0xFFFF0000. Non-hex text makes parseLong throw
                // NumberFormatException.
                final boolean withAlpha = colorString.length() > 6;
                final long temp = Long.parseLong(colorString, 16);
                int argb = (int) temp;
                if (!withAlpha) {
                   argb |= 0xFF000000;
                }
                return createColor(argb);
            }
            else {
                // Blank and null input both give null rather than a color.
                return null;
            }
        }
        else {
            return null;
        }
    }

    @Override
    public CPColor<Color> getWhite() {
        return createColor(255, 255, 255);
    }

    @Override
    public CPColor<Color> getGray() {
        return createColor(127, 127, 127);
    }

    @Override
    public CPColor<Color> getBlack() {
        return createColor(0, 0, 0);
    }
}
