/*
 * Wraps a java.awt.Color as the library's color type, exposing its channels and deriving new
 * colors from it. brightenAndSaturate shifts brightness and saturation in HSB space while keeping
 * the original alpha. alpha replaces only the alpha channel. Both return a new SwingColor and
 * leave this one unchanged.
 */
package com.daltevex.igraphics.swing;

import com.daltevex.igraphics.AbstractCPColor;
import com.daltevex.igraphics.CPColor;

import java.awt.Color;

public class SwingColor extends AbstractCPColor<Color> {

    private final Color color;

    public SwingColor(Color color) {
        assert color != null;
        this.color = color;
    }

    /**
     * The int is read as packed ARGB with its alpha byte honoured, because the second argument is
     * true.
     */
    public SwingColor(int rgb) {
        this.color = new Color(rgb, true);
    }

    public SwingColor(int r, int g, int b) {
        this.color = new Color(r, g, b);
    }

    public SwingColor(int r, int g, int b, int a) {
        this.color = new Color(r, g, b, a);
    }

    @Override
    public int getRed() {
        return color.getRed();
    }

    @Override
    public int getGreen() {
        return color.getGreen();
    }

    @Override
    public int getBlue() {
        return color.getBlue();
    }

    @Override
    public int getAlpha() {
        return color.getAlpha();
    }

    @Override
    public int getRGB() {
        return color.getRGB();
    }

    @Override
    public Color getNativeColor() {
        return color;
    }

    @Override
    public CPColor<Color> brightenAndSaturate(float brightnessDiff, float saturationDiff) {
        // Index 0 is hue, 1 is saturation and 2 is brightness, each in the range 0 to 1.
        float[] hsb = Color.RGBtoHSB(getRed(), getGreen(), getBlue(), null);
        if (brightnessDiff != 0) {
            // The result is clamped to [0, 1]; for example, brightness 0.9 plus 0.3 becomes 1.0
            // rather than 1.2.
            hsb[2] = Math.max(0, Math.min(1, hsb[2] + brightnessDiff));
        }
        if (saturationDiff != 0) {
            hsb[1] = Math.max(0, Math.min(1, hsb[1] + saturationDiff));
        }
        // HSBtoRGB always yields an opaque alpha, so the mask keeps only RGB and the original
        // alpha is ORed back into the top byte; alpha 128 becomes 0x80 there.
        return new SwingColor((Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00FFFFFF) | (getAlpha() << 24));
    }

    @Override
    public CPColor<Color> alpha(float alpha) {
        // A float alpha from 0 to 1 is scaled to 0 to 255 and truncated, so 0.5 gives 127. Values
        // outside 0 to 1 make the Color constructor throw IllegalArgumentException.
        return new SwingColor(getRed(), getGreen(), getBlue(), (int) (alpha * 255));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SwingColor that = (SwingColor) o;

        // Equality depends only on the wrapped AWT color.
        if (color != null ? !color.equals(that.color) : that.color != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SwingColor{" +
                "nativeColor=" + color +
                '}';
    }
}
