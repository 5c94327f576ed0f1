/*
 * Builds the GWT versions of every cross-platform element: containers, panels, canvas, label,
 * font, rectangle, colors and timers. One eagerly created instance serves all callers through
 * getInstance. Most create methods simply return a new GWT-backed object for the given values. It
 * also supplies a class-hierarchy check that works by walking superclasses.
 */
package com.daltevex.crossplatform.client;

import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.user.client.ui.Widget;
import com.daltevex.crossplatform.AbsoluteCPContainer;
import com.daltevex.crossplatform.AbstractCPFactory;
import com.daltevex.crossplatform.CPCanvas;
import com.daltevex.crossplatform.CPComponent;
import com.daltevex.crossplatform.CPFont;
import com.daltevex.crossplatform.CPHorizontalPanel;
import com.daltevex.crossplatform.CPRectangle;
import com.daltevex.crossplatform.CPTabPanel;
import com.daltevex.crossplatform.CPTimer;
import com.daltevex.crossplatform.GWTTimer;
import com.daltevex.crossplatform.LabelCPComponent;
import com.daltevex.crossplatform.Layout;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.gwt.GWTColor;

public class GWTFactory extends AbstractCPFactory<Widget, GWTFont, GWTRectangle, CssColor> {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static GWTFactory instance = new GWTFactory();

    public static GWTFactory getInstance() {
        return instance;
    }

    private GWTFactory() {
    }

    @Override
    public AbsoluteCPContainer<Widget, GWTRectangle> createAbsoluteContainer(Layout layout) {
        return new GWTAbsoluteContainer(layout);
    }

    @Override
    public CPHorizontalPanel<Widget> createHorizontalPanel() {
        return new GWTHorizontalPanel();
    }

    @Override
    public CPTabPanel<Widget> createTabPanel() {
        return new GWTTabPanel();
    }

    @Override
    public <C extends Widget> CPComponent<C> createComponent(final C component) {
        // Adapts an existing widget without copying it: both getters return the same object passed
        // in.
        return new CPComponent<C>() {
            public C getComponent() {
                return component;
            }

            public C getNativeComponent() {
                return getComponent();
            }
        };
    }

    @Override
    public LabelCPComponent<Widget, GWTFont> createLabel(String text) {
        return new GWTLabel(text);
    }

    @Override
    public CPCanvas<Widget> createCanvas() {
        return new GWTCanvas();
    }

    @Override
    public CPFont<GWTFont> createFont(String name, int style, int size) {
        return new GWTFont();
    }

    @Override
    public CPRectangle<GWTRectangle> createRectangle(int x, int y, int width, int height) {
        return new GWTRectangle(x, y, width, height);
    }

    @Override
    public CPColor<CssColor> createColor(int red, int green, int blue, int alpha) {
        return new GWTColor(red, green, blue, alpha);
    }

    @Override
    public CPColor<CssColor> createColor(int rgb) {
        return new GWTColor(rgb);
    }

    @Override
    public CPColor<CssColor> createColor(Object object) {
        return null;
    }

    public CPTimer createTimer(int interval) {
        return new GWTTimer(interval);
    }

    /**
     * Checks whether otherType is type or a subclass of it: equal classes return true on the first
     * pass, and a null otherType returns false without looping.
     */
    @Override
    public boolean isAssignableFrom(Class type, Class otherType) {
        // Walks the whole superclass chain; interfaces are not reflected in GWT, so an interface
        // gives false.
        for (Class c = otherType; c != null; c = c.getSuperclass()) {
            // Identity comparison is enough, as each class has a single Class object.
            if (c == type) {
                return true;
            }
        }
        return false;
    }

}
