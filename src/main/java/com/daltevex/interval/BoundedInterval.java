package com.daltevex.interval;

/**
 * An interval that stays within a minimum and a maximum.
 */
public interface BoundedInterval extends Interval {

    /**
     * The start and end stay within getMinimum() to getMaximum().
     */
    double getMinimum();

    /**
     * Together with getMinimum, this gives getMaximumExtent as maximum - minimum.
     */
    double getMaximum();

    /**
     * The largest extent the bounds allow: maximum - minimum.
     */
    double getMaximumExtent();

    void addBoundedIntervalListener(BoundedIntervalListener listener);

    /**
     * Holds the listener weakly, so the interval does not keep it from being collected.
     */
    void addWeakBoundedIntervalListener(BoundedIntervalListener listener);

    void removeBoundedIntervalListener(BoundedIntervalListener listener);

    void removeBoundedIntervalListeners();
}
