/*
 * A mutable axis-aligned rectangle given by its corner (x, y) plus width and height. It can test
 * whether it contains a point and convert itself to a closed Path.
 */
package com.daltevex.igraphics;

public class Rectangle implements Geometry {

    private double x;
    private double y;
    private double width;
    private double height;


    /**
     * Leaves every field at 0.
     */
    public Rectangle() {
    }

    public Rectangle(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Edges count as inside, so with x=0 and width=10 both x=0 and x=10 pass. A negative width or
     * height makes no point match.
     */
    @Override
    public boolean contains(Point point) {
        return point.getY() >= y &&
                point.getY() <= y + height &&
                point.getX() >= x &&
                point.getX() <= x + width;
    }

    /**
     * Traces the corners (x,y), (x+width,y), (x+width,y+height) and (x,y+height) in that order,
     * then closes the path back to the start.
     */
    public Path toPath() {
        Path path = new Path();
        path.moveTo(this.x, this.y);
        path.lineTo(this.x + this.width, this.y);

        path.lineTo(this.x + this.width, this.y + this.height);
        path.lineTo(this.x, this.y + this.height);

        path.close();

        return path;
    }

    @Override
    public String toString() {
        return "Rectangle{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
