/*
 * Builds a sample scene through any CPFactory: an absolute container holding a label, and a
 * drawing that fills a red rectangle. Callers fetch the drawing and the native container through
 * the two getters.
 */
package com.daltevex.crossplatform;

import com.daltevex.igraphics.AbstractIDrawing;
import com.daltevex.igraphics.IDrawing;
import com.daltevex.igraphics.IGraphics;
import com.daltevex.igraphics.Point;
import com.daltevex.igraphics.Rectangle2D;

public class CPTest<Component, Font, Rectangle, Color> {
    AbsoluteCPContainer<Component, Rectangle> container;
    IDrawing drawing;

    public CPTest(final CPFactory<Component, Font, Rectangle, Color> factory) {
        container = factory.createAbsoluteContainer(null);

        // The label is placed at (10, 10) with size 400 by 100, in a size-40 font of style 0.
        LabelCPComponent<Component, Font> component = factory.createLabel("This is a test");
        component.setFont(factory.createFont("Courrier", 0, 40));
        container.addComponent(component);
        container.setBounds(component, factory.createRectangle(10,10, 400, 100));

        drawing = new AbstractIDrawing() {
            @Override
            public void draw(IGraphics graphics, Point topLeft, double width, double height) {
                graphics.setColor(factory.createColor(255, 0, 0));
                System.err.println(width + ", " + height);
                // Insets the fill by 20 on every side, so a 300 by 200 area yields a 260 by 160
                // rectangle at (20, 20); the last three arguments are null.
                graphics.fill(new Rectangle2D.Double(20, 20, width - 40, height - 40), null, null, null);
            }
        };
    }

    public IDrawing getIDrawing() {
        return drawing;
    }

    public Component getNativeComponet() {
        return container.getNativeComponent();
    }
}
