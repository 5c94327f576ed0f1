/*
 * Combines two one-dimensional zooming transforms, one per axis, into point and rectangle mappings
 * between world and screen. The y transform is built with device inversion, so larger world y
 * values land nearer screen row 0, which is why rectangles swap their y bounds in both directions.
 * The screen size is passed down to the axis transforms, and keeping the aspect ratio works only
 * by giving one axis margins. This transform and its axis transforms listen to the same intervals,
 * so an interval change raises a change event from each.
 */
package com.daltevex.transform.zoom;

import com.daltevex.interval.BoundedInterval;
import com.daltevex.interval.Interval;
import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.transform.AbstractMutableTwoDScreenTransform;
import com.daltevex.transform.MutableOneDScreenTransform;
import com.daltevex.transform.ScreenTransformEvent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A two dimensional screen transform that zooms one or more of its dimensions.
 */
public class ZoomingTwoDScreenTransform extends AbstractMutableTwoDScreenTransform {

    /**
     * Bounds in world coordinates
     */
    private Interval xInterval;
    private Interval yInterval;

    /**
     * The available screen space for drawing
     */
    private Dimension screenSize;

    /**
     * Hold the per-axis interval, screen length, margins and zoom strategy; getX and getY hand out
     * these same objects, so changes made through them alter this transform's mapping.
     */
    private final ZoomingOneDScreenTransform xTransform;
    private final ZoomingOneDScreenTransform yTransform;

    /**
     * Off by default; when on, applyAspectRatio gives one axis margins.
     */
    private boolean maintainAspectRatio = false;

    /**
     * Target width-to-height ratio of the drawing; the screen height is multiplied by it before
     * being compared with the width.
     */
    private final double aspectRatio;

    /**
     * Turns changes of either interval into a change event of this transform.
     */
    private final IntervalListener intervalListener = new IntervalListener() {
        @Override
        public void intervalChanged(IntervalEvent e) {
            notifyTransformChanged(new ScreenTransformEvent());
        }

    };

    /**
     * No zoom strategies and an aspect ratio of 1.0.
     */
    public ZoomingTwoDScreenTransform(BoundedInterval xInterval, BoundedInterval yInterval, Dimension screenSize) {
        this(xInterval, yInterval, screenSize, 1.0, null, null);
    }

    /**
     * Zoom strategies are installed only when both are non-null; with one null, neither axis is
     * zoomed. The intervals and screen size must be non-null.
     */
    public ZoomingTwoDScreenTransform(BoundedInterval xInterval, BoundedInterval yInterval, Dimension screenSize, double aspectRatio, ZoomStrategy xZoomStrategy, ZoomStrategy yZoomStrategy) {
        this.xInterval = xInterval;
        this.yInterval = yInterval;

        // Create one dimensional transforms
        this.xTransform = new ZoomingOneDScreenTransform(xInterval, screenSize.width);
        // Only y gets device inversion, so screen row 0 maps to the top end of the y window.
        this.yTransform = new ZoomingOneDScreenTransform(yInterval, screenSize.height, true, false);

        this.screenSize = screenSize;
        this.aspectRatio = aspectRatio;
        this.xInterval.addIntervalListener(intervalListener);
        this.yInterval.addIntervalListener(intervalListener);

        if (xZoomStrategy != null && yZoomStrategy != null) {
            setZoomStrategies(xZoomStrategy, yZoomStrategy);
        }
    }

    /**
     * Each axis moves its own listener and fires its own change event; passing null clears that
     * axis's zoom.
     */
    public void setZoomStrategies(final ZoomStrategy xZoomStrategy, final ZoomStrategy yZoomStrategy) {
        xTransform.setZoomStrategy(xZoomStrategy);
        yTransform.setZoomStrategy(yZoomStrategy);
    }

    /**
     * Listeners leave the current intervals first, so those must be non-null. A null argument is
     * stored but neither listened to nor passed on, so that axis transform keeps its previous
     * interval.
     */
    @Override
    public void setIntervals(BoundedInterval xInterval, BoundedInterval yInterval) {
        this.xInterval.removeIntervalListener(intervalListener);
        this.yInterval.removeIntervalListener(intervalListener);

        this.xInterval = xInterval;
        this.yInterval = yInterval;

        if (xInterval != null) {
            this.xInterval.addIntervalListener(intervalListener);
            xTransform.setWorldInterval(xInterval);
        }
        if (yInterval != null) {
            this.yInterval.addIntervalListener(intervalListener);
            yTransform.setWorldInterval(yInterval);
        }
    }

    @Override
    public Point2D screenToWorld(Point screenCoords) {
        return new Point2D.Double(xTransform.screenToWorld(screenCoords.x), yTransform.screenToWorld(screenCoords.y));
    }

    /**
     * Screen y grows downward here, so the rectangle's top edge gives the larger world y. Example
     * with y window 0 to 100, height 101, no margins: screen y 0 with height 50 gives ymin 100 and
     * ymax 50, so the result has y 50 and height 50.
     */
    @Override
    public Rectangle2D screenToWorld(Rectangle screenRect) {
        final double xmin = xTransform.screenToWorld(screenRect.x);
        final double ymin = yTransform.screenToWorld(screenRect.y);
        final double xmax = xTransform.screenToWorld(screenRect.x + screenRect.width);
        final double ymax = yTransform.screenToWorld(screenRect.y + screenRect.height);

        return new Rectangle2D.Double(xmin, ymax, xmax - xmin, ymin - ymax);
    }

    @Override
    public Point worldToScreen(Point2D worldCoords) {
        return new Point(xTransform.worldToScreen(worldCoords.getX()), yTransform.worldToScreen(worldCoords.getY()));
    }

    /**
     * Mirror of the previous case: world y 0 with height 50 on the same axis gives screen rows 100
     * and 50, so the rectangle starts at y 50 with height 50; each corner is truncated to whole
     * pixels.
     */
    @Override
    public Rectangle worldToScreen(Rectangle2D worldRect) {
        final int xmin = xTransform.worldToScreen(worldRect.getX());
        final int ymin = yTransform.worldToScreen(worldRect.getY());
        final int xmax = xTransform.worldToScreen(worldRect.getX() + worldRect.getWidth());
        final int ymax = yTransform.worldToScreen(worldRect.getY() + worldRect.getHeight());

        return new Rectangle(xmin, ymax, xmax - xmin, ymin - ymax);
    }

    @Override
    public Interval getXWorldInterval() {
        return xInterval;
    }

    @Override
    public Interval getYWorldInterval() {
        return yInterval;
    }

    @Override
    public Dimension getScreenSize() {
        return screenSize;
    }

    /**
     * Affine only when neither axis has a zoom strategy.
     */
    @Override
    public boolean isAffine() {
        return xTransform.isAffine() && yTransform.isAffine();
    }

    /**
     * The check compares object identity, so a new Dimension with equal values still recomputes.
     * Margins are set before the axis sizes, and each axis setter may fire its own event before
     * this one.
     */
    @Override
    public void setScreenSize(Dimension screenSize) {
        if (this.screenSize != screenSize) {
            this.screenSize = screenSize;
            applyAspectRatio();
            xTransform.setScreenSize(screenSize.width);
            yTransform.setScreenSize(screenSize.height);
            notifyTransformChanged(new ScreenTransformEvent());
        }
    }

    @Override
    public MutableOneDScreenTransform getX() {
        return xTransform;
    }

    @Override
    public MutableOneDScreenTransform getY() {
        return yTransform;
    }

    /**
     * Recomputes margins and notifies only on a real change of the flag.
     */
    @Override
    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        if (this.maintainAspectRatio != maintainAspectRatio) {
            this.maintainAspectRatio = maintainAspectRatio;

            applyAspectRatio();

            notifyTransformChanged(new ScreenTransformEvent());
        }
    }

    /**
     * Example: 200 by 400 with ratio 1 is tall, so y margins become 400 - 200 = 200 and y spans
     * 199 pixels starting at row 100; 400 by 200 gives x margins of 200 instead. When the flag is
     * off or the scaled sizes match, the current margins are left as they are.
     */
    private void applyAspectRatio() {
        double screenWidth = screenSize.width;
        double screenHeight = screenSize.height * aspectRatio;
        if (maintainAspectRatio && screenWidth != screenHeight) {
            // Widget has different dimensions than the rectangle to be drawn. Center the drawing into the widget.
            if (screenWidth < screenHeight) {
                // Widget is tall
                xTransform.setScreenMargins(0);
                yTransform.setScreenMargins((int) (screenSize.height - (screenSize.width / aspectRatio)));
            } else {
                // Widget is wide
                xTransform.setScreenMargins((int) (screenSize.width - screenSize.height * aspectRatio));
                yTransform.setScreenMargins(0);
            }
        }

    }

    @Override
    public String toString() {
        return "ZoomingTwoDScreenTransform{" +
                "screenSize=" + screenSize +
                ", xInterval=" + xInterval +
                ", yInterval=" + yInterval +
                '}';
    }
}
