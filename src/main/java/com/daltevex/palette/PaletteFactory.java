package com.daltevex.palette;

import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.CPColorFactory;

/**
 * Makes the standard palettes in the colours of one toolkit.
 */
public abstract class PaletteFactory<C> {

    /**
     * Blue through near white to red, low to high.
     */
    private static final int[] DIVERGING = {0x2166AC, 0x67A9CF, 0xF7F7F7, 0xEF8A62, 0xB2182B};

    /**
     * Clearly different hues for categories.
     */
    private static final int[] QUALITATIVE = {0xE41A1C, 0x377EB8, 0x4DAF4A, 0x984EA3, 0xFF7F00, 0xFFFF33, 0xA65628, 0xF781BF};

    private final CPColorFactory<C> colorFactory;

    protected PaletteFactory(CPColorFactory<C> colorFactory) {
        this.colorFactory = colorFactory;
    }

    /**
     * The diverging colours as steps.
     */
    public FixedPalette<C> createSegmentedPalette() {
        return createFixedPalette(DIVERGING);
    }

    /**
     * The diverging colours blended smoothly.
     */
    public InterpolatedPalette<C> createContinuousPalette() {
        // Each call builds a new fixed palette, so palettes never share their colour arrays.
        return new InterpolatedPalette<C>(colorFactory, createSegmentedPalette());
    }

    public FixedPalette<C> createQualitativePalette() {
        return createFixedPalette(QUALITATIVE);
    }

    private FixedPalette<C> createFixedPalette(int[] rgbs) {
        final CPColor<?>[] colors = new CPColor<?>[rgbs.length];
        for (int i = 0; i < rgbs.length; i++) {
            // The tables hold RGB only, and OR-ing in 0xFF000000 makes every colour opaque.
            colors[i] = colorFactory.createColor(0xFF000000 | rgbs[i]);
        }
        return new FixedPalette<C>(colors);
    }
}
