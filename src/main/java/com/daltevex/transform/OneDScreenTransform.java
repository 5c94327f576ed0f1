package com.daltevex.transform;

import com.daltevex.interval.Interval;

/**
 * Maps world coordinates of one dimension onto screen pixels and back.
 */
public interface OneDScreenTransform {

    double screenToWorld(int screen);

    /**
     * Rounds to a whole pixel; use worldToScreenPrecise to keep the fraction.
     */
    int worldToScreen(double world);

    /**
     * Like worldToScreen, without rounding to a pixel.
     */
    double worldToScreenPrecise(double world);

    Interval getWorldInterval();

    int getScreenSize();

    boolean isAffine();

    double getWorldMin();

    double getWorldMax();

    double getWorldRange();

    boolean isWorldCoordinatesInverted();
}
