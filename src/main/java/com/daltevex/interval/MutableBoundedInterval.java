/*
 * A bounded interval whose value and bounds can both be changed.
 */
package com.daltevex.interval;

public interface MutableBoundedInterval extends BoundedInterval, MutableInterval {

    void setMinMax(double minimum, double maximum);
}
