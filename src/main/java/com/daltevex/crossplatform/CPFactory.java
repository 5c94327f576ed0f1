/*
 * Abstract factory that builds the toolkit-specific containers, panels, labels, canvases, fonts,
 * rectangles, colours and timers. It also exposes a type-assignability check for client code. Its
 * type parameters tie each product to the toolkit's native classes.
 */
package com.daltevex.crossplatform;

import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.CPColorFactory;

public interface CPFactory<Component, Font, Rectangle, Color> extends CPColorFactory<Color> {
    AbsoluteCPContainer<Component, Rectangle> createAbsoluteContainer(Layout layout);

    CPHorizontalPanel<Component> createHorizontalPanel();

    CPTabPanel<Component> createTabPanel();

    <C extends Component> CPComponent<C> createComponent(C component);

    LabelCPComponent<Component, Font> createLabel(String text);

    CPCanvas<Component> createCanvas();

    CPFont<Font> createFont(String family, int style, int size);

    CPRectangle<Rectangle> createRectangle(int x, int y, int width, int height);

    @Override
    CPColor<Color> createColor(int r, int g, int b, int alpha);

    @Override
    CPColor<Color> createColor(int r, int g, int b);

    CPTimer createTimer(int delayInMillis);

    boolean isAssignableFrom(Class clazz, Class superClassOrInterface);
}
