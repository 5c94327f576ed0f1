/*
 * Eagerly created singleton that hands the GWT platform factory and GWT palette factory to the
 * shared ColorMapFactory constructor.
 */
package com.daltevex.colormap.gwt;

import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.crossplatform.client.GWTFactory;
import com.daltevex.palette.gwt.GWTPaletteFactory;

public class GWTColorMapFactory extends ColorMapFactory {

    private static GWTColorMapFactory instance = new GWTColorMapFactory();

    static public GWTColorMapFactory getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance returns the only instance.
     */
    private GWTColorMapFactory() {
        super(GWTFactory.getInstance(), GWTPaletteFactory.getInstance());
    }
}
