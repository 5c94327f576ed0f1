/*
 * Holds one colour as a packed 32-bit ARGB int and builds a matching GWT CssColor once, at
 * construction. Every constructor ends in the int one, so the channel getters, equality and
 * hashing read only that int, while the CssColor is what the canvas receives as the native colour.
 */
package com.daltevex.igraphics.gwt;

import com.google.gwt.canvas.dom.client.CssColor;
import com.daltevex.igraphics.AbstractCPColor;
import com.daltevex.igraphics.CPColor;

/**
 * GWT Color
 */
public class GWTColor extends AbstractCPColor<CssColor> {

    private final CssColor _color;
    private final int _value;

    public GWTColor(int rgba) {
        _value = rgba;
        // This must follow the assignment above, because convert reads the channels back through
        // getRGB and so needs _value to be set already.
        _color = convert(this);
    }

    public GWTColor(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public GWTColor(int r, int g, int b, int a) {
        // Each channel is masked to its low byte, so an out-of-range value wraps instead of
        // spilling into its neighbour; r=255, g=128, b=0, a=255 packs to 0xFFFF8000.
        this((a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF) << 0);
    }

    public GWTColor(float r, float g, float b) {
        // Adding 0.5 before truncating rounds to the nearest integer, so 0.5f gives 127.5 + 0.5 =
        // 128.
        this((int) ((r * 255) + 0.5), (int) ((g * 255) + 0.5), (int) ((b * 255) + 0.5));
    }

    public int getRed() {
        return (getRGB() >> 16) & 0xFF;
    }

    public int getGreen() {
        return (getRGB() >> 8) & 0xFF;
    }

    public int getBlue() {
        return (getRGB() >> 0) & 0xFF;
    }

    public int getAlpha() {
        // The mask removes the sign extension from the shift, since any alpha of 128 or more makes
        // the packed int negative.
        return (getRGB() >> 24) & 0xff;
    }

    public int getRGB() {
        return _value;
    }

    @Override
    public CPColor<CssColor> brightenAndSaturate(float brightness, float saturation) {
        return this;
    }

    @Override
    public CPColor<CssColor> alpha(float alpha) {
        return new GWTColor(getRed(), getGreen(), getBlue(), (int) ((alpha) * 255f));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GWTColor color = (GWTColor) o;

        if (_value != color._value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return _value;
    }
    @Override
    public String toString() {
        return "GWTColor{" +
                "value=" + toHTMLColor() +
                ", cssColor=" + _color.value() +
                '}';
    }

    public CssColor getNativeColor() {
        return _color;
    }

    public static CssColor convert(GWTColor color) {
        if (color.getAlpha() < 255) {
            // A translucent colour needs the rgba() form, with alpha scaled to 0..1, so 127
            // becomes 127/255, about 0.498.
            return CssColor.make("rgba(" + color.getRed() + ", " + color.getGreen() + "," + color.getBlue() + ", " + color.getAlpha()/255D + ")");
        }
        else {
            return CssColor.make(color.getRed(), color.getGreen(), color.getBlue());
        }
    }

}
