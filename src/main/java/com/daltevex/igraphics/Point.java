/*
 * Defines a 2D point with Euclidean distance. Point.Double is an immutable double-precision
 * implementation of it.
 */
package com.daltevex.igraphics;

public interface Point {

    double getX();

    double getY();

    double distance(Point point);


    static class Double implements Point {

        private final double coordX;

        private final double coordY;

        public Double(double coordX, double coordY) {
            this.coordX = coordX;
            this.coordY = coordY;
        }

        public double getX() {
            return coordX;
        }

        public double getY() {
            return coordY;
        }

        /**
         * For example, from (0,0) to (3,4) gives dx=3 and dy=4, and the result is sqrt(9+16)=5.
         */
        public double distance(Point point) {
            double dx = point.getX() - getX();
            double dy = point.getY() - getY();
            return Math.sqrt(dx * dx + dy * dy);
        }

        @Override
        public String toString() {
            return "Point.Double{" +
                    "x=" + coordX +
                    ", y=" + coordY +
                    '}';
        }
    }
}
