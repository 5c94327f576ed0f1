/*
 * Holds interval listeners and calls each one, in the order added, whenever a subclass reports a
 * change through notifyIntervalChanged.
 */
package com.daltevex.interval;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the interval listeners; copy-on-write lets a listener remove itself while being notified.
 */
public abstract class AbstractMutableInterval implements MutableInterval {

    private final List<IntervalListener> listeners = new CopyOnWriteArrayList<IntervalListener>();

    @Override
    public void addIntervalListener(IntervalListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeIntervalListener(IntervalListener listener) {
        // List.remove drops only the first equal entry, so a listener added twice still hears once
        // more.
        listeners.remove(listener);
    }

    /**
     * Runs every listener synchronously on the caller's thread before returning.
     */
    protected void notifyIntervalChanged(IntervalEvent event) {
        for (IntervalListener listener : listeners) {
            listener.intervalChanged(event);
        }
    }
}
