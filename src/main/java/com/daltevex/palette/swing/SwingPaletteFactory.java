/*
 * Binds the shared palette factory to AWT colors by passing the Swing cross-platform factory to
 * PaletteFactory, with one instance built at class load.
 */
package com.daltevex.palette.swing;

import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.palette.PaletteFactory;

/**
 * Singleton for Swing.
 */
public class SwingPaletteFactory extends PaletteFactory<java.awt.Color> {

    private static SwingPaletteFactory instance = new SwingPaletteFactory();

    public static SwingPaletteFactory getInstance() {
        return instance;
    }

    private SwingPaletteFactory() {
        super(SwingFactory.getInstance());
    }

}
