package com.daltevex.igraphics;

/**
 * An axis-aligned rectangle shape.
 */
public interface Rectangle2D extends Shape {

    double getX();

    double getY();

    double getWidth();

    double getHeight();

    /**
     * A {@link Rectangle} that is also a shape, so painters may treat it as either.
     */
    class Double extends Rectangle implements Rectangle2D {

        public Double(double x, double y, double width, double height) {
            super(x, y, width, height);
        }

        @Override
        public PathIterator getPathIterator() {
            return toPath().getPathIterator();
        }

        /**
         * A rectangle has no curves, so there is nothing to flatten.
         */
        @Override
        public PathIterator getPathIterator(double flatness) {
            // Flattening a rectangle would give back the same segments.
            return getPathIterator();
        }

        @Override
        public Rectangle2D getBounds2D() {
            // Returns this object itself, not a new rectangle.
            return this;
        }
    }
}
