/*
 * Ellipse given by its bounding rectangle. Walking its outline builds a closed Path of eight
 * quadratic curves around the centre, while point tests use the ellipse equation directly.
 */
package com.daltevex.igraphics;

/**
 * An ellipse inside a bounding rectangle.
 */
public interface Ellipse2D extends Shape {

    class Double implements Ellipse2D {

        private final double x;
        private final double y;
        private final double width;
        private final double height;

        public Double(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * The outline as eight quadratic curves, one per 45 degrees.
         */
        private Path toPath() {
            // Half axes and centre; each outline point is the centre plus a radius times the
            // cosine or sine of an angle.
            final double rx = width / 2;
            final double ry = height / 2;
            final double cx = x + rx;
            final double cy = y + ry;
            // The control point lies on the bisecting ray, pushed out so the curve touches the
            // ellipse half way.
            final double control = 1 / Math.cos(Math.PI / 8);
            Path path = new Path();
            path.moveTo(cx + rx, cy);
            for (int i = 1; i <= 8; i++) {
                double middle = (i - 0.5) * Math.PI / 4;
                double end = i * Math.PI / 4;
                // For a circle of radius 10 the first control point lies about 10.82 from the
                // centre at 22.5 degrees.
                path.quadTo(cx + rx * control * Math.cos(middle), cy + ry * control * Math.sin(middle),
                        cx + rx * Math.cos(end), cy + ry * Math.sin(end));
            }
            path.close();
            return path;
        }

        @Override
        public PathIterator getPathIterator() {
            // The path is rebuilt on every call; nothing is cached.
            return toPath().getPathIterator();
        }

        @Override
        public PathIterator getPathIterator(double flatness) {
            return toPath().getPathIterator(flatness);
        }

        @Override
        public Rectangle2D getBounds2D() {
            return new Rectangle2D.Double(x, y, width, height);
        }

        @Override
        public boolean contains(Point point) {
            // An empty or inverted box contains nothing, which also keeps the divisions below off
            // zero.
            if (width <= 0 || height <= 0) {
                return false;
            }
            // Maps the box onto a unit square around 0, turning the ellipse into a circle of
            // radius 0.5. For box (0, 0, 20, 10), point (15, 5) gives 0.0625 <= 0.25, so it is
            // inside.
            double nx = (point.getX() - x) / width - 0.5;
            double ny = (point.getY() - y) / height - 0.5;
            return nx * nx + ny * ny <= 0.25;
        }
    }
}
