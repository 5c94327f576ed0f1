/*
 * Receives the events an interval fires when its value changes.
 */
package com.daltevex.interval;

public interface IntervalListener {

    void intervalChanged(IntervalEvent event);
}
