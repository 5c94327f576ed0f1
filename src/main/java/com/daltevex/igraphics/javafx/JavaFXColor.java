/*
 * Wraps a JavaFX Color, whose channels are doubles from 0 to 1, and converts them to and from
 * 0..255 integers by scaling by 255 and rounding.
 */
package com.daltevex.igraphics.javafx;

import com.daltevex.igraphics.AbstractCPColor;
import com.daltevex.igraphics.CPColor;

import javafx.scene.paint.Color;

/**
 * JavaFX Color
 */
public class JavaFXColor extends AbstractCPColor<Color> {

    private final Color _color;

    public JavaFXColor(Color color) {
        _color = color;
    }

    public JavaFXColor(int r, int g, int b, int a) {
        _color = Color.rgb(r, g, b, a / 255d);
    }

    private static int packChannels(int r, int g, int b, int a) {
        // Places alpha in the top byte, then red, green and blue, so r=255, g=128, b=0, a=255
        // gives 0xFFFF8000.
        return (((((a << 8) | r) << 8) | g) << 8) | b;
    }

    public int getRed() {
        return (int) Math.round(_color.getRed() * 255);
    }

    public int getGreen() {
        return (int) Math.round(_color.getGreen() * 255);
    }

    public int getBlue() {
        return (int) Math.round(_color.getBlue() * 255);
    }

    public int getAlpha() {
        return (int) Math.round(_color.getOpacity() * 255);
    }

    public int getRGB() {

        return packChannels((int) Math.round(_color.getRed() * 255), (int) Math.round(_color.getGreen() * 255), (int) Math.round(_color.getBlue() * 255), (int) Math.round(_color.getOpacity() * 255));

    }

    @Override
    public CPColor<Color> brightenAndSaturate(float brightness, float saturation) {
        // Saturation and brightness act as multiplying factors, and opacity is kept.
        return new JavaFXColor(_color.deriveColor(1, saturation, brightness, 1));
    }

    @Override
    public CPColor<Color> alpha(float alpha) {
        // alpha times 255 is truncated, and any alpha above 1 makes Color.rgb throw
        // IllegalArgumentException.
        return new JavaFXColor(getRed(), getGreen(), getBlue(), (int) ((alpha) * 255f));
    }


    @Override
    public Color getNativeColor() {
        return _color;
    }

}
