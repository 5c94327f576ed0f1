package com.daltevex.interval;

/**
 * Told when the bounds (minimum, maximum) change; value changes go to IntervalListeners.
 */
public interface BoundedIntervalListener {

    /**
     * Read the new minimum and maximum from event.getSource().
     */
    void boundedIntervalChanged(BoundedIntervalEvent event);
}
