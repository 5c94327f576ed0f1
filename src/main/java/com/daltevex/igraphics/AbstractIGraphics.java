/*
 * Base for IGraphics back ends that reduces the convenience calls to abstract draw and fill of
 * shapes, and adds picking. Between beginPick and endPick, each draw or fill given a point records
 * the value and callback of a shape containing that point. A later hit overwrites an earlier one,
 * so endPick reports the last shape drawn under the point.
 */
package com.daltevex.igraphics;

public abstract class AbstractIGraphics<Color> implements IGraphics<Color> {

    protected Object value;

    protected ICallback callback;

    @Override
    public boolean isThreadSafe() {
        return false;
    }

    @Override
    public void drawShape(Shape shape) {
        draw(shape);
    }

    @Override
    public void drawPoint(Point point) {
        // points are not drawn
    }

    @Override
    public void fillCircle(Rectangle2D rectangle) {
        // The rectangle serves as the ellipse's bounding box, so a non-square rectangle fills an
        // ellipse rather than a circle.
        fill(new Ellipse2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight()));
    }

    @Override
    public void fillRectange(Rectangle2D rectangle) {
        fill(rectangle);
    }

    @Override
    public void fillShape(Shape shape) {
        fill(shape);
    }

    @Override
    public <T> void draw(Shape shape, Point point, T value, ICallback<T> callback) {
        // The hit test runs before drawing, and a null point skips picking altogether.
        recordPickIfHit(shape, point, value, callback);

        draw(shape);
    }

    @Override
    public <T> void fill(Shape shape, Point point, T value, ICallback<T> callback) {
        recordPickIfHit(shape, point, value, callback);

        fill(shape);
    }

    private <T> void recordPickIfHit(Shape shape, Point point, T value, ICallback<T> callback) {
        if (point != null && shape.contains(point)) {
            this.value = value;
            this.callback = callback;
        }
    }

    protected abstract void draw(Shape shape);

    protected abstract void fill(Shape shape);

    @Override
    public void beginPick() {
        this.value = null;
        this.callback = null;
    }

    @Override
    public void endPick() {
        // Nothing is called back when no shape was hit since the last beginPick.
        if (callback != null)
            callback.callingBack(value);
    }

}
