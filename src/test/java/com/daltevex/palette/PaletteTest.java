/*
 * Tests three colour lookups. A FixedPalette of red, green and blue maps values to whole colours.
 * An InterpolatedPalette built on it blends neighbouring stops. A SimpleColorMap spreads a
 * ClosedInterval over such a palette and tells its listeners when the interval changes.
 */
package com.daltevex.palette;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.SimpleColorMap;
import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.swing.SwingColor;
import com.daltevex.interval.ClosedInterval;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class PaletteTest {

    /**
     * Three stops shared by every test; the tests place red at 0, green at 0.5 and blue at 1.
     */
    private final FixedPalette<Color> stops = new FixedPalette<>(new SwingColor[]{
            new SwingColor(Color.RED), new SwingColor(Color.GREEN), new SwingColor(Color.BLUE)});

    @Test
    void aFixedPaletteGivesEachColourAnEqualShareAndClampsIndices() {
        assertEquals(Color.RED, stops.getColor(0.0).getNativeColor());
        assertEquals(Color.GREEN, stops.getColor(0.5).getNativeColor());
        assertEquals(Color.BLUE, stops.getColor(1.0).getNativeColor());
        // Values below 0 or above 1 clamp to the first or last colour, for doubles and whole
        // numbers alike.
        assertEquals(Color.RED, stops.getColor(-2.0).getNativeColor());
        assertEquals(Color.BLUE, stops.getColor(7).getNativeColor());
        assertEquals(Color.RED, stops.getColor(-1).getNativeColor());
    }

    @Test
    void anInterpolatedPaletteBlendsBetweenNeighbouringStops() {
        InterpolatedPalette<Color> palette = new InterpolatedPalette<>(SwingFactory.getInstance(), stops);
        assertEquals(Color.GREEN, palette.getColor(0.5).getNativeColor());
        // 0.25 lies halfway from red (0) to green (0.5), so red and green each get 255 × 0.5,
        // which rounds to 128.
        assertEquals(new Color(128, 128, 0), palette.getColor(0.25).getNativeColor());
        // 0.9 is 80% of the way from green (0.5) to blue (1): green keeps 255 × 0.2 = 51 and blue
        // gets 255 × 0.8 = 204.
        assertEquals(new Color(0, 51, 204), palette.getColor(0.9).getNativeColor());
        assertEquals(Color.BLUE, palette.getColor(3.0).getNativeColor());
    }

    @Test
    void aColorMapSpreadsItsIntervalOverThePaletteAndFollowsItsChanges() {
        ClosedInterval interval = new ClosedInterval(-10, 20);
        ColorMap<Color> map = new SimpleColorMap<>(SwingFactory.getInstance(), interval,
                new InterpolatedPalette<Color>(SwingFactory.getInstance(), stops));
        assertEquals(Color.GREEN, color(map, 0.0));
        // A value far below the interval's lower end still gets the first colour.
        assertEquals(Color.RED, color(map, -50));
        assertEquals(Color.BLUE, color(map, 10));
        // A value that is not a number gets this grey rather than an exception.
        assertEquals(new Color(127, 127, 127), color(map, "n/a"));
        // A one-element array lets the lambda count events, because a captured local must be
        // effectively final.
        int[] changes = {0};
        map.addColorMapListener(event -> changes[0]++);
        interval.setValue(0, 10);
        // Changing the interval fires exactly one event to the registered listener.
        assertEquals(1, changes[0]);
        assertEquals(Color.BLUE, color(map, 10));
    }

    private static Color color(ColorMap<Color> map, Object value) {
        CPColor<Color> color = map.getColor(value);
        return color.getNativeColor();
    }
}
