/*
 * Eagerly created singleton that hands the JavaFX platform factory and JavaFX palette factory to
 * the shared ColorMapFactory constructor.
 */
package com.daltevex.colormap.javafx;

import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.crossplatform.javafx.JavaFXFactory;
import com.daltevex.palette.javafx.JavaFXPaletteFactory;

public class JavaFXColorMapFactory extends ColorMapFactory {

    private static JavaFXColorMapFactory instance = new JavaFXColorMapFactory();

    static public JavaFXColorMapFactory getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance returns the only instance.
     */
    private JavaFXColorMapFactory() {
        super(JavaFXFactory.getInstance(), JavaFXPaletteFactory.getInstance());
    }

}
