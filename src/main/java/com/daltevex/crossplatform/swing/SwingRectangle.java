/*
 * Adapts a java.awt.Rectangle with integer position and size to the cross-platform rectangle,
 * which uses doubles; the getters widen the ints. contains uses Rectangle's half-open test, so for
 * bounds 0,0,10,10, contains(10, 5) is false. getNativeRectangle returns the stored instance
 * itself.
 */
package com.daltevex.crossplatform.swing;

import com.daltevex.crossplatform.CPRectangle;

import java.awt.Rectangle;

public class SwingRectangle implements CPRectangle<Rectangle> {
    private final Rectangle rectangle;

    public SwingRectangle(int x, int y, int width, int height) {
        rectangle = new Rectangle(x, y, width, height);
    }

    @Override
    public double getX() {
        return rectangle.getX();
    }

    @Override
    public double getY() {
        return rectangle.getY();
    }

    @Override
    public double getWidth() {
        return rectangle.getWidth();
    }

    @Override
    public double getHeight() {
        return rectangle.getHeight();
    }

    @Override
    public boolean contains(double x, double y) {
        return rectangle.contains(x, y);
    }

    @Override
    public Rectangle getNativeRectangle() {
        return rectangle;
    }
}
