/*
 * Toolkit-neutral canvas on which IDrawing objects are stacked as layers of several kinds. Density
 * and averaging layers take a Rendering mode, and density layers also take a source of palettes.
 */
package com.daltevex.crossplatform;

import com.daltevex.igraphics.IDrawing;
import com.daltevex.palette.FixedPalette;

public interface CPCanvas<Component> extends CPComponent<Component> {
    enum Rendering {Density, AlphaBlended, Opaque}

    /**
     * Property name for the timing display that isShowTiming and setShowTiming control.
     */
    String PROPERTY_SHOW_TIMING = "showTiming";

    interface PaletteProvider {
        FixedPalette getPalette();
    }

    void addDensityLayer(Rendering rendering, IDrawing layer, PaletteProvider paletteProvider);

    void addAveragingLayer(Rendering rendering, IDrawing layer);

    void addLayer(IDrawing layer);

    void addBufferedLayer(IDrawing layer);

    double getWidth();

    double getHeight();

    void refresh();

    void repaint();

    boolean isShowTiming();

    void setShowTiming(boolean showTiming);
}
