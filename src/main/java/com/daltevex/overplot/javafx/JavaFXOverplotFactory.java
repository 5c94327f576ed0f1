/*
 * Singleton factory for JavaFX overplots. Density requests get a JavaFXDensityOverplot built at
 * size 0 by 0. Averaging requests get an IGraphicsOverplot built without color or opacity.
 */
package com.daltevex.overplot.javafx;

import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.igraphics.pressure.Pressure;
import com.daltevex.overplot.AbstractDensityOverplot;
import com.daltevex.overplot.Drawing;
import com.daltevex.overplot.Overplot;
import com.daltevex.overplot.OverplotFactory;
import com.daltevex.visual.VisualLayer;

public class JavaFXOverplotFactory implements OverplotFactory {

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static JavaFXOverplotFactory instance = new JavaFXOverplotFactory();

    public static JavaFXOverplotFactory getInstance() {
        return instance;
    }

    private JavaFXOverplotFactory() {
    }

    @Override
    public <O> Overplot createDensityPlot(VisualLayer<O> layer, Drawing<O> drawing, boolean refresh, Pressure pressure, AbstractDensityOverplot.PaletteProvider palette, CPCanvas.Rendering rendering, boolean speedUp) {
        // The real size is applied later by prepare, which calls resize with the current width and
        // height.
        return new JavaFXDensityOverplot<O>(layer, drawing, 0, 0, refresh, pressure, palette);
    }

    @Override
    public <O> Overplot createAveragingPlot(VisualLayer<O> layer, Drawing<O> drawing, boolean stacked, CPCanvas.Rendering rendering, boolean speedUp) {
        return new IGraphicsOverplot<>(layer, drawing, stacked);
    }

}
