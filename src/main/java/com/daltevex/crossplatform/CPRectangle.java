/*
 * Rectangle in double coordinates that also hands out the toolkit's own rectangle.
 */
package com.daltevex.crossplatform;

public interface CPRectangle<Rectangle> {

    double getX();

    double getY();

    double getWidth();

    double getHeight();

    boolean contains(double x, double y);

    Rectangle getNativeRectangle();
}
