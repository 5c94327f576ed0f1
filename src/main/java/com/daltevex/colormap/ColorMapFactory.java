package com.daltevex.colormap;

import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.CPColorFactory;
import com.daltevex.interval.ClosedInterval;
import com.daltevex.palette.FixedPalette;
import com.daltevex.palette.PaletteFactory;

import java.util.List;

/**
 * Makes colour maps of one toolkit over the palettes of its palette factory.
 */
public class ColorMapFactory<C> {

    private final CPColorFactory<C> colorFactory;
    private final PaletteFactory<C> paletteFactory;

    public ColorMapFactory(CPColorFactory<C> colorFactory, PaletteFactory<C> paletteFactory) {
        this.colorFactory = colorFactory;
        this.paletteFactory = paletteFactory;
    }

    /**
     * Blends smoothly from min to max. A missing min or max gives the range 0 to 1.
     */
    public MutableColorMap<C> createContinuousColorMap(Number min, Number max) {
        // Each call makes a new palette and interval, so maps made here never share state.
        return new SimpleColorMap<C>(colorFactory, createInterval(min, max), paletteFactory.createContinuousPalette());
    }

    /**
     * Splits min to max into equal steps of one colour each.
     */
    public MutableColorMap<C> createSegmentedColorMap(Number min, Number max) {
        return new SimpleColorMap<C>(colorFactory, createInterval(min, max), paletteFactory.createSegmentedPalette());
    }

    /**
     * One colour per category, by its place in the list; with more categories than colours the
     * colours repeat. Values not in the list get gray.
     */
    public MutableColorMap<C> createCategoricalColorMap(final List<?> categories) {
        final FixedPalette<C> palette = paletteFactory.createQualitativePalette();
        // The interval runs 0 to categories - 1, for example 0 to 4 for five categories. The max
        // keeps it at 0 for an empty list, where every value gets gray.
        return new SimpleColorMap<C>(colorFactory, new ClosedInterval(0, Math.max(0, categories.size() - 1)), palette) {
            @Override
            public CPColor<C> getColor(Object value) {
                // Matching uses equals, so a null category matches a null value.
                final int index = categories.indexOf(value);
                // With 10 colours, category 12 gets colour 2.
                return index < 0 ? colorFactory.getGray() : palette.getColor(index % palette.getColorCount());
            }
        };
    }

    /**
     * Takes start and width. For example, min 2 and max 10 give 2 and 8.
     */
    private static ClosedInterval createInterval(Number min, Number max) {
        if (min == null || max == null) {
            return new ClosedInterval(0, 1);
        }
        return new ClosedInterval(min.doubleValue(), max.doubleValue() - min.doubleValue());
    }
}
