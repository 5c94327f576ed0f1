/*
 * Creates the JavaFX implementations of the cross-platform UI types through one shared, eagerly
 * created instance. Containers, tab panels, labels, canvases, fonts, rectangles, colours and
 * timers each map to a JavaFX wrapper class. Generic nodes are wrapped so that their native
 * component is the node itself.
 */
package com.daltevex.crossplatform.javafx;

import com.daltevex.crossplatform.AbsoluteCPContainer;
import com.daltevex.crossplatform.AbstractCPFactory;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPFont;
import com.daltevex.crossplatform.CPHorizontalPanel;
import com.daltevex.crossplatform.CPRectangle;
import com.daltevex.crossplatform.CPTabPanel;
import com.daltevex.crossplatform.CPTimer;
import com.daltevex.crossplatform.LabelCPComponent;
import com.daltevex.crossplatform.Layout;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.javafx.JavaFXColor;

import javafx.scene.Node;

public class JavaFXFactory extends AbstractCPFactory<Node, javafx.scene.text.Font, javafx.scene.shape.Rectangle, javafx.scene.paint.Color> {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static JavaFXFactory instance = new JavaFXFactory();

    public static JavaFXFactory getInstance() {
        return instance;
    }

    private JavaFXFactory() {

    }

    public AbsoluteCPContainer<Node, javafx.scene.shape.Rectangle> createAbsoluteContainer(Layout layout) {
        return new JavaFXAbsoluteContainer(layout);
    }

    public CPHorizontalPanel<Node> createHorizontalPanel() {
        return null;
    }

    public CPTabPanel<Node> createTabPanel() {
        return new JavaFXTabPanel();
    }

    public <C extends Node> CPComponent<C> createComponent(final C component) {
        return new CPComponent<C>() {

            public C getComponent() {
                return component;
            }

            public C getNativeComponent() {
                return getComponent();
            }
        };
    }

    public LabelCPComponent<Node, javafx.scene.text.Font> createLabel(String text) {
        return new JavaFXLabel(text);
    }

    public CPCanvas<Node> createCanvas() {
        return new JavaFXCanvas();
    }

    public CPFont<javafx.scene.text.Font> createFont(String name, int style, int size) {
        return new JavaFXFont(name, style, size);
    }

    public CPRectangle createRectangle(int x, int y, int width, int height) {
        return new JavaFXRectangle(x, y, width, height);
    }

    public CPColor<javafx.scene.paint.Color> createColor(int red, int green, int blue, int alpha) {
        return new JavaFXColor(red, green, blue, alpha);
    }

    public CPColor<javafx.scene.paint.Color> createColor(int argb) {
        // Unpacks ARGB: for 0x80FF0000, red is 255, green 0, blue 0 and alpha (argb >> 24) & 0xFF
        // = 128; the mask also removes the sign extension that >> brings for alpha values of 128
        // and above.
        return new JavaFXColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, (argb >> 0) & 0xFF, (argb >> 24) & 0xFF);
    }

    public CPColor<javafx.scene.paint.Color> createColor(Object color) {
        // Only JavaFX colours are wrapped; any other object, including null, yields null.
        if (color instanceof javafx.scene.paint.Color) {
            return new JavaFXColor((javafx.scene.paint.Color)color);
        }
        return null;
    }

    public CPTimer createTimer(int delay) {
        return new JavaFXTimer(delay);
    }

    public boolean isAssignableFrom(Class baseType, Class anotherClass) {
        // True when anotherClass is baseType itself or a subtype or implementation of it.
        return baseType.isAssignableFrom(anotherClass);
    }
}
