package com.daltevex.crossplatform.client;

import com.daltevex.crossplatform.CPRectangle;

/**
 * Integer rectangle that serves as its own native value, since GWT has no rectangle type.
 */
public class GWTRectangle implements CPRectangle<GWTRectangle> {

    /**
     * The fields are public and mutable. Since getNativeRectangle returns this, a change is seen
     * by every holder.
     */
    public int x;
    public int y;
    public int width;
    public int height;

    public GWTRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    /**
     * Left and top edges are inside, right and bottom edges are not, as in java.awt.Rectangle.
     */
    @Override
    public boolean contains(double px, double py) {
        // With x 0 and width 10, 9.9 is inside and 10 is not. A width of zero contains nothing.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    @Override
    public GWTRectangle getNativeRectangle() {
        return this;
    }
}
