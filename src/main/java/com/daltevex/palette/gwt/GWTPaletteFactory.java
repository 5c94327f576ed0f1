/*
 * Binds the shared palette factory to GWT's CssColor by passing the GWT cross-platform factory to
 * PaletteFactory; getInstance returns one eagerly built instance, though the public constructor
 * still allows more.
 */
package com.daltevex.palette.gwt;

import com.google.gwt.canvas.dom.client.CssColor;
import com.daltevex.crossplatform.client.GWTFactory;
import com.daltevex.palette.PaletteFactory;

/**
 * GWT factory.
 */
public class GWTPaletteFactory extends PaletteFactory<CssColor> {

    private static PaletteFactory<CssColor> instance = new GWTPaletteFactory();

    public static PaletteFactory<CssColor> getInstance() {
        return instance;
    }

    public GWTPaletteFactory() {
        super(GWTFactory.getInstance());
    }

}
