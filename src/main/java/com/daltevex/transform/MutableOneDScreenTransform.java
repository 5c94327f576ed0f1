/*
 * Lets a one dimensional transform be changed: its world interval, screen size and margins.
 */
package com.daltevex.transform;

import com.daltevex.interval.BoundedInterval;

public interface MutableOneDScreenTransform extends OneDScreenTransform {

    void setWorldInterval(BoundedInterval interval);

    void setScreenSize(int screenSize);

    void setScreenMargins(int screenMargins);
}
