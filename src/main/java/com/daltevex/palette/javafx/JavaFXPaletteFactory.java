/*
 * Binds the shared palette factory to JavaFX colors by passing the JavaFX cross-platform factory
 * to PaletteFactory, with one instance built at class load.
 */
package com.daltevex.palette.javafx;

import com.daltevex.crossplatform.javafx.JavaFXFactory;
import com.daltevex.palette.PaletteFactory;

/**
 * Singleton for JavaFX.
 */
public class JavaFXPaletteFactory extends PaletteFactory<javafx.scene.paint.Color> {

    private static JavaFXPaletteFactory instance = new JavaFXPaletteFactory();

    public static JavaFXPaletteFactory getInstance() {
        return instance;
    }

    private JavaFXPaletteFactory() {
        super(JavaFXFactory.getInstance());
    }

}
