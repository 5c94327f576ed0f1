/*
 * Builds a java.awt AffineTransform that maps world coordinates onto the screen from two
 * one-dimensional screen transforms, scaling each axis by its screen size divided by its world
 * range.
 */
package com.daltevex.transform;

import java.awt.geom.AffineTransform;

public class ScreenTransformHelper {

    /**
     * Returns a transform from world to screen coordinates.
     */
    public static AffineTransform worldToScreen(final OneDScreenTransform x, final OneDScreenTransform y) {
        // When this flag is set, screen y grows with world y starting from worldMin; otherwise y
        // is flipped so that worldMin lands at the screen size. Example: height 400, min 0 and
        // range 100 map world y 25 to 300.
        if (y.isWorldCoordinatesInverted()) {
            final double scaleX = x.getScreenSize() / x.getWorldRange();
            final double scaleY = y.getScreenSize() / y.getWorldRange();
            AffineTransform result = new AffineTransform();
            result.setToScale(scaleX, scaleY);
            result.translate(-x.getWorldMin(), -y.getWorldMin());
            return result;
        } else {
            final double m00 = x.getScreenSize() / x.getWorldRange();
            final double m10 = 0;
            final double m01 = 0;
            final double m11 = -(y.getScreenSize() / y.getWorldRange());
            final double m02 = -x.getWorldMin() * m00;
            final double m12 = y.getWorldMin() * (y.getScreenSize() / y.getWorldRange()) + y.getScreenSize();
            return new AffineTransform(m00, m10, m01, m11, m02, m12);
        }
    }
}
