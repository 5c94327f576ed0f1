/*
 * Converts points and rectangles both ways between screen and world. setIntervals sets both world
 * intervals at once, and getX and getY give the per-axis transforms that can be changed directly.
 */
package com.daltevex.transform;

import com.daltevex.interval.BoundedInterval;
import com.daltevex.interval.Interval;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Maps a two dimensional world onto the screen through one transform per axis.
 */
public interface MutableTwoDScreenTransform {

    void setIntervals(BoundedInterval xInterval, BoundedInterval yInterval);

    Point2D screenToWorld(Point screen);

    Rectangle2D screenToWorld(Rectangle screen);

    Point worldToScreen(Point2D world);

    Rectangle worldToScreen(Rectangle2D world);

    Interval getXWorldInterval();

    Interval getYWorldInterval();

    Dimension getScreenSize();

    boolean isAffine();

    void setScreenSize(Dimension screenSize);

    MutableOneDScreenTransform getX();

    MutableOneDScreenTransform getY();

    /**
     * Whether both axes keep one scale, as the name says; how this is done depends on the
     * implementation.
     */
    void setMaintainAspectRatio(boolean maintainAspectRatio);
}
