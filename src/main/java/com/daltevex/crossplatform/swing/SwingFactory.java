/*
 * Swing implementation of the cross-platform factory, with JComponent, Font, Rectangle and Color
 * as the native types. Most create methods build the matching Swing wrapper from this package, or
 * SwingColor for colours. One shared instance is created when the class loads and is returned by
 * getInstance; the private constructor stops anyone else from creating one.
 */
package com.daltevex.crossplatform.swing;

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
import com.daltevex.igraphics.swing.SwingColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class SwingFactory extends AbstractCPFactory<JComponent, Font, Rectangle, Color> {

    /**
     * Created eagerly when the class is initialised, so getInstance needs no locking of its own.
     */
    private static SwingFactory instance = new SwingFactory();

    public static SwingFactory getInstance() {
        return instance;
    }

    private SwingFactory() {
    }

    @Override
    public AbsoluteCPContainer<JComponent, Rectangle> createAbsoluteContainer(Layout layout) {
        // The layout argument is not used; every container is a null-layout
        // SwingAbsoluteContainer.
        return new SwingAbsoluteContainer();
    }

    @Override
    public CPHorizontalPanel<JComponent> createHorizontalPanel() {
        return null;
    }

    @Override
    public CPTabPanel<JComponent> createTabPanel() {
        return new SwingTabPanel();
    }

    @Override
    public <C extends JComponent> CPComponent<C> createComponent(final C component) {
        // Wraps the given component as it is; getNativeComponent returns that same instance, typed
        // as C.
        return new CPComponent<C>() {
            public C getComponent() {
                return component;
            }

            @Override
            public C getNativeComponent() {
                return getComponent();
            }
        };
    }

    @Override
    public LabelCPComponent<JComponent, Font> createLabel(String text) {
        return new SwingLabel(text);
    }

    @Override
    public CPCanvas<JComponent> createCanvas() {
        return new SwingCanvas();
    }

    @Override
    public CPFont<Font> createFont(String fontName, int style, int size) {
        return new SwingFont(fontName, style, size);
    }

    @Override
    public CPRectangle<Rectangle> createRectangle(int x, int y, int width, int height) {
        return new SwingRectangle(x, y, width, height);
    }

    @Override
    public CPColor<Color> createColor(int red, int green, int blue, int alpha) {
        return new SwingColor(red, green, blue, alpha);
    }

    @Override
    public CPColor<Color> createColor(int rgb) {
        return new SwingColor(rgb);
    }


    @Override
    public CPColor<Color> createColor(Object color) {
        // Only a java.awt.Color is accepted; anything else, null included, gives null.
        if (color instanceof Color) {
            return new SwingColor((Color) color);
        } else {
            return null;
        }
    }

    @Override
    public CPTimer createTimer(int delay) {
        return new SwingTimer(delay);
    }

    @Override
    public boolean isAssignableFrom(Class type, Class otherType) {
        // Delegates to Class.isAssignableFrom, which is true when otherType is type itself or a
        // subclass or implementation of it; it throws NullPointerException if either argument is
        // null.
        return type.isAssignableFrom(otherType);
    }
}
