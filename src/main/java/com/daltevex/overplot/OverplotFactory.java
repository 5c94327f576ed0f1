package com.daltevex.overplot;

import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.pressure.Pressure;
import com.daltevex.visual.VisualLayer;

/**
 * Makes the overplots of one toolkit.
 */
public interface OverplotFactory {

    /**
     * Colours each pixel by how many objects cover it.
     */
    <O> Overplot createDensityPlot(VisualLayer<O> layer, Drawing<O> drawing, boolean refresh, Pressure pressure, AbstractDensityOverplot.PaletteProvider palette, CPCanvas.Rendering rendering, boolean speedUp);

    /**
     * Colours each pixel by the average colour of the objects covering it.
     */
    <O> Overplot createAveragingPlot(VisualLayer<O> layer, Drawing<O> drawing, boolean stacked, CPCanvas.Rendering rendering, boolean speedUp);
}
