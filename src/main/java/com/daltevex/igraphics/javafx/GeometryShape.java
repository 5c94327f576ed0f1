/*
 * Wraps a library shape so it can be passed where a java.awt Shape is expected. None of its
 * methods read the wrapped shape: every containment and intersection test returns false, and both
 * bounds methods and both path iterator methods return null.
 */
package com.daltevex.igraphics.javafx;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GeometryShape implements Shape {
    /**
     * Set once in the constructor and never replaced.
     */
    private final com.daltevex.igraphics.Shape shape;

    public GeometryShape(com.daltevex.igraphics.Shape shape) {
        this.shape = shape;
    }

    public Rectangle getBounds() {
        return null;
    }

    public Rectangle2D getBounds2D() {
        return null;
    }

    public boolean contains(double x, double y) {
        return false;
    }

    public boolean contains(Point2D p) {
        return false;
    }

    public boolean intersects(double x, double y, double w, double h) {
        return false;
    }

    public boolean intersects(Rectangle2D r) {
        return false;
    }

    public boolean contains(double x, double y, double w, double h) {
        return false;
    }

    public boolean contains(Rectangle2D r) {
        return false;
    }

    public PathIterator getPathIterator(AffineTransform transform) {
        return null;
    }

    public PathIterator getPathIterator(AffineTransform transform, double flatness) {
        return null;
    }
}
