/*
 * Tells bounded interval listeners which interval's minimum or maximum changed.
 */
package com.daltevex.interval;

public class BoundedIntervalEvent {

    private final BoundedInterval source;

    public BoundedIntervalEvent(BoundedInterval source) {
        this.source = source;
    }

    public BoundedInterval getSource() {
        return source;
    }
}
